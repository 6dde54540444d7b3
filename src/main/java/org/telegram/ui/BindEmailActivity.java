/*
 * Lets the user enter an email address, checks it locally, and sends it to the server either as a
 * first binding or as a change of the current address. A valid tap shows a loading dialog, and the
 * shared delegate dismisses it on the UI thread. On reply code 0 the delegate stores the email on
 * the current user, saves the config and opens SentEmailActivity; other codes go to ErrorHandler,
 * and transport errors show their text.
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
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.util.ErrorHandler;

public class BindEmailActivity extends BaseFragment implements View.OnClickListener {

    private EditText etEmail;

    @Override
    public View createView(Context context) {
        // Inflated with no parent and used directly as the whole fragment view.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_bind_email, null, false);
        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View view) {
        etEmail = view.findViewById(R.id.et_email);
        view.findViewById(R.id.tv_send_email).setOnClickListener(this);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Email", R.string.Email));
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
        // The send button is the only view wired to this listener.
        if (v.getId() == R.id.tv_send_email) {
            bindEmail();
        }
    }

    private void bindEmail() {
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(LocaleController.getString("EmailCannotBeNull", R.string.EmailCannotBeNull));
        } else if (!email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtil.show(LocaleController.getString("InvalidEmail", R.string.InvalidEmail));
        } else {
            bindEmail(email);
        }
    }

    private void bindEmail(String email) {
        // One delegate serves both request kinds and dismisses the loading dialog first, so the
        // dialog closes on success and on failure alike.
        RequestDelegate requestDelegate = (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            dismissLoadingDialog();
            if (error != null) {
                ToastUtil.show(error.text);
            } else {
                TLRPC.TL_hilamg_resp resp = (TLRPC.TL_hilamg_resp) response;
                if (resp.code == 0) {
                    // The local user record changes only after the server answers code 0, and
                    // saveConfig persists it.
                    UserConfig.getInstance(currentAccount).getCurrentUser().email = email;
                    UserConfig.getInstance(currentAccount).saveConfig(false);
                    ToastUtil.show(LocaleController.getString("BindEmailSuccess", R.string.BindEmailSuccess));
                    // Passing true closes this form as the next screen opens.
                    presentFragment(new SentEmailActivity(), true);
                } else {
                    ErrorHandler.handleError(resp.code);
                }
            }
        });

        // Rebind when the account already has an email, otherwise bind a first one
        String originEmail = UserConfig.getInstance(currentAccount).getCurrentUser().getEmail();
        if (TextUtils.isEmpty(originEmail)) {
            TLRPC.TL_hilamg_bind_mail req = new TLRPC.TL_hilamg_bind_mail();
            req.email = email;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, requestDelegate, 10);
        } else {
            // A rebind sends the stored address alongside the new one.
            TLRPC.TL_hilamg_rebind_mail req = new TLRPC.TL_hilamg_rebind_mail();
            req.email = originEmail;
            req.new_email = email;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, requestDelegate, 10);
        }
        // The dialog is shown once the request has been sent and is closed only by the delegate
        // above.
        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }
}
