/*
 * A base dialog inflates the given layout into mRootView while it is being constructed and uses a
 * frameless style unless another style is passed. Each dismiss also hides the soft keyboard.
 */
package org.telegram.ui.Components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;

public abstract class IDialog extends Dialog {
    public Context mContext;
    public View mRootView;

    protected IDialog(Context context, int idRes) {
        this(context, idRes, R.style.common_dialog_no_frame);
    }

    protected IDialog(Context context, int idRes, int style) {
        super(context, style);
        mContext = context;
        setContentViewBefore();
        setContentView(mRootView = View.inflate(context, idRes, null));
    }

    /**
     * This hook runs before inflation, so mRootView is still null inside it.
     */
    void setContentViewBefore() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AndroidUtilities.hideIME(mContext);
    }
}
