/*
 * A dialog asks for a lock code through a CustomPasswordInputView. Views are looked up in
 * onCreate, which runs on the first show, so setTitle and clear have no effect before then. Cancel
 * dismisses and then notifies the listener. Confirm notifies only once the input reaches four
 * characters, and it leaves the dialog open, so the listener must dismiss or clear it.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.Components.CustomPasswordInputView;

public class InputViewDialog extends Dialog {
    private TextView mTvTitle, mTvCancel, mTvConfirm;
    private CustomPasswordInputView mInputView;
    public InputViewListener mConfirmListener;

    public InputViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pwd_input);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(LocaleController.getString("SetLockCode", R.string.SetLockCode));
        mInputView = findViewById(R.id.custom_pwd);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvConfirm.setText(LocaleController.getString("OK", R.string.OK));
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancelClick runs, so the listener sees it
                // already closing.
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onCancelClick();
                }
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shorter input is ignored silently, with no message and no listener call.
                if (mInputView.getText().length() < 4) {   //每次都验证是不是4位数
                    return;
                }
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirmClick(mInputView.getText().toString());
                }
            }
        });
    }

    /**
     * Before onCreate has run, the text is dropped, and onCreate later sets the default title.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setConfirmListener(InputViewListener listener) {
        this.mConfirmListener = listener;
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public CustomPasswordInputView getInputView() {
        return mInputView;
    }

    /**
     * Nothing happens before onCreate has found the input view.
     */
    public void clear() {
        if (mInputView != null) {
            mInputView.clear();
        }
    }


    public interface InputViewListener {
        void onConfirmClick(String s);

        void onCancelClick();
    }
}
