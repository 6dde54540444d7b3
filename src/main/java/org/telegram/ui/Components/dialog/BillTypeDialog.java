/*
 * Lists four transaction types in a bottom dialog; tapping one closes the dialog and reports that
 * type's code and its localized name. TYPES, KEYS and NAMES are parallel arrays read with the same
 * index, so a new type needs an entry in all three. The list is built on the first show and reused
 * after that.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Picks the transaction type that the bill list shows. The listener gets the type (0 all, 1
 * recharge, 19 VIP, 20 digital id) and its name.
 */
public class BillTypeDialog extends BaseBottomDialog {

    public interface onChooseTypeListener {
        void onChooseType(int type, String name);
    }

    /**
     * Type codes in the order they are shown; index i matches KEYS[i] and NAMES[i].
     */
    private static final int[] TYPES = {0, 1, 19, 20};
    private static final String[] KEYS = {"BillTypeAll", "BillTypeRecharge", "BillTypeVip", "BillTypeDigitalId"};
    private static final int[] NAMES = {R.string.BillTypeAll, R.string.BillTypeRecharge, R.string.BillTypeVip, R.string.BillTypeDigitalId};

    private onChooseTypeListener listener;
    private View root;

    public BillTypeDialog(Context context) {
        super(context);
    }

    public void setOnChooseTypeListener(onChooseTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected View initView() {
        // Built only on the first show; later shows return the same view.
        if (root == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xffffffff);
            for (int i = 0; i < TYPES.length; i++) {
                TextView item = new TextView(getContext());
                String name = LocaleController.getString(KEYS[i], NAMES[i]);
                // Copied into locals so each click lambda keeps its own row's name and code.
                int type = TYPES[i];
                item.setText(name);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setTextColor(0xff131313);
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onChooseType(type, name);
                    }
                });
                layout.addView(item, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52));
            }
            root = layout;
            root.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        }
        return root;
    }
}
