/*
 * Password recovery by email: the user enters an address and taps send. The address is checked
 * locally before a TL_hilamg_passwd_link request goes out. A loading dialog covers the wait. The
 * UI-thread callback dismisses it, then does one of three things: shows the error text, hands a
 * nonzero result code to ErrorHandler, or on code 0 replaces this screen with SentEmailActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.util.ErrorHandler;

public class ForgetPasswordActivity extends BaseFragment implements View.OnClickListener {
    private EditText etEmail;

    @Override
    public View createView(Context context) {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_forget_password, null, false);
        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_send_email).setOnClickListener(this);
        etEmail = view.findViewById(R.id.et_email);

        actionBar.setBackButtonImage(R.drawable.ic_arrow_left_hl);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_email) {
            sendEmail();
        }
    }

    private void sendEmail() {
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(LocaleController.getString("EmailCannotBeNull", R.string.EmailCannotBeNull));
            return;
        }

        if (!email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtil.show(LocaleController.getString("InvalidEmail", R.string.InvalidEmail));
            return;
        }

        final TLRPC.TL_hilamg_passwd_link req = new TLRPC.TL_hilamg_passwd_link();
        req.email = email;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();
            if (error != null) {
                ToastUtil.show(error.text);
                return;
            }

            // Once error is null, the response is cast to TL_hilamg_resp without a type check.
            TLRPC.TL_hilamg_resp resp = (TLRPC.TL_hilamg_resp) response;
            int code = resp.code;
            if (code == 0) {//发送成功
                ToastUtil.show(LocaleController.getString("SendSuccess", R.string.SendSuccess));
                // The true flag removes this screen from the stack, so going back from the
                // sent-email screen skips the form.
                presentFragment(new SentEmailActivity(), true);
            } else {
                ErrorHandler.handleError(code);
            }
        }), 10);
        // Shown after the request is queued; the callback dismisses it on every outcome, success
        // or error.
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }
}
