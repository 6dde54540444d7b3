/*
 * One-button notice dialog: callers set the content text and the button label, a touch outside
 * does not cancel it, and the button dismisses it.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;

public class TipDialog extends Dialog {

    private View root;

    private TextView content;

    private TextView btn;

    public TipDialog(@NonNull Context context) {
        super(context);
        if (root == null) {
            // The views are built in this constructor, so setContent and setBtn may be called
            // before show.
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null);
            content = root.findViewById(R.id.content);
            setCanceledOnTouchOutside(false);
            btn = root.findViewById(R.id.btn);
            btn.setOnClickListener(v -> {
                dismiss();
            });
        }
    }

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void show() {
        setContentView(root);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width less 72 dp, leaving a margin on each side; the height
        // wraps the content.
        params.width = AndroidUtilities.getDisplayWidth(getContext(), getContext().getResources().getConfiguration()) - AndroidUtilities.dp(72);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        super.show();
    }

    public void setContent(String con) {
        content.setText(con);
    }

    public void setBtn(String btnStr){
        btn.setText(btnStr);
    }
}
