/*
 * Shows a one-button tip dialog whose layout is inflated on the first show and reused afterwards;
 * tapping the "got it" view dismisses it, and each show sizes the window to the screen width minus
 * a 90dp margin with height wrapping the content.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;

public class VerifiyCodeTipDialog extends Dialog {

    private TextView gotIt;
    private View root;

    public VerifiyCodeTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Inflation and listener wiring happen only once, so later calls to show reuse the same
        // view tree.
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_verif_phone_tip, null);
            gotIt = root.findViewById(R.id.got_it);
            gotIt.setOnClickListener(v -> {
                dismiss();
            });
        }
        setContentView(root);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is recomputed on every show from the display width; for example a 1080px-wide
        // screen at density 3 gives 1080 - 270 = 810px.
        layoutParams.width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() - AndroidUtilities.dp(90);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        super.show();
    }
}
