/*
 * Shows a two-button confirmation dialog whose layout is inflated on its first show and reused
 * after that. The dialog itself handles both the cancel and sure clicks; only sure forwards to the
 * OnSureListener registered through setOnSureListener. Either button then dismisses the dialog,
 * and each show makes the window width wrap its content.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellalix.hilamg.R;

public class WalletAuthDialog extends Dialog implements View.OnClickListener {

    private OnSureListener onSureListener;
    private View root;

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }



    public WalletAuthDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void show() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.wallet_auth_dialog, null);
            root.findViewById(R.id.cancel).setOnClickListener(this);
            root.findViewById(R.id.sure).setOnClickListener(this);
        }
        setContentView(root);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        super.show();
    }

    /**
     * Cancel matches no case and so only dismisses; sure calls the listener first, then dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                onSureListener.onSure();
                break;
        }
        dismiss();
    }

    /**
     * Callback run when the sure button is tapped, just before the dialog closes.
     */
    public interface OnSureListener {
        void onSure();
    }
}
