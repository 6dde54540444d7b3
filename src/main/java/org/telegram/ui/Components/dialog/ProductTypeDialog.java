/*
 * Shows a bottom sheet with a three-column grid driven by one TypeAdapter, which the dialog owns
 * from construction. setItemTypes and setOnItemClickListener only forward to that adapter, so they
 * can be called before or after initView builds the views. initView stacks a title above a
 * RecyclerView and binds that same adapter to it.
 */
package org.telegram.ui.Components.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellalix.hilamg.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.TypeAdapter;
import org.telegram.ui.Components.LayoutHelper;

/** The goods categories at the bottom of the screen, three a row; a tap reports its position. */
public class ProductTypeDialog extends BaseBottomDialog {

    /**
     * Created with the dialog rather than in initView, so item types and a listener given early
     * are kept and reach the grid once it is built.
     */
    private final TypeAdapter adapter = new TypeAdapter();

    public ProductTypeDialog(Activity activity) {
        super(activity);
    }

    public void setItemTypes(List<TLRPC.ItemType> itemTypes) {
        adapter.setItemTypes(itemTypes);
    }

    public void setOnItemClickListener(TypeAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    @Override
    protected View initView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);
        // 12dp converted to pixels for the screen density, applied on all four sides.
        int pad = AndroidUtilities.dp(12);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getContext());
        title.setText(LocaleController.getString("Categories", R.string.Categories));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(0xff131313);
        // The title gets 6dp margins on its left and bottom, setting it in from the edge and apart
        // from the grid.
        layout.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 6, 0, 0, 6));
        RecyclerView list = new RecyclerView(getContext());
        // Three columns fill rows left to right, so seven categories make rows of 3, 3 and 1.
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(adapter);
        layout.addView(list, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return layout;
    }
}
