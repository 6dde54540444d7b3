/*
 * Shows the signed-in user's email in masked form and lets the user move on to BindEmailActivity
 * only after one of two checks passes. Tapping the change link reveals the confirm-email panel,
 * where the typed address must equal the stored one. The other button checks the typed password
 * with the server instead. Both paths end in confirmChangeEmail. The stored email is read fresh
 * from UserConfig for the current account each time it is needed, not cached in a field.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.common.utils.DigestUtils;
import org.telegram.util.ErrorHandler;

public class ChangeEmailActivity extends BaseFragment implements View.OnClickListener {

    private View llChangeEmail;
    private View llConfirmEmail;
    /**
     * Receives the masked email built in onResume.
     */
    private TextView tvEmail;

    private EditText etPassword;
    private EditText etEmail;

    @Override
    public View createView(Context context) {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_change_email, null, false);

        initView(fragmentView);
        return fragmentView;
    }

    private void initView(View parent) {
        tvEmail = parent.findViewById(R.id.tv_email);
        llChangeEmail = parent.findViewById(R.id.ll_change_email);
        llConfirmEmail = parent.findViewById(R.id.ll_confirm_email);

        etPassword = parent.findViewById(R.id.et_password);
        etEmail = parent.findViewById(R.id.et_email);

        parent.findViewById(R.id.tv_confirm_change).setOnClickListener(this);
        parent.findViewById(R.id.tv_confirm_email).setOnClickListener(this);
        parent.findViewById(R.id.tv_change_email).setOnClickListener(this);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("ChangeEmail", R.string.ChangeEmail));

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
    public void onResume() {
        super.onResume();

        String email = UserConfig.getInstance(currentAccount).getCurrentUser().getEmail();
        StringBuilder sb = new StringBuilder();
        sb.append(email.substring(0, Math.min(2, email.indexOf("@"))));
        int index = email.indexOf("@");
        for (int i = 0; i < index - 2; i++) {
            sb.append("*");
        }
        sb.append(email.substring(index));
        tvEmail.setText(sb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_email:
                // Hides the tapped link itself and shows the panel that asks the user to retype
                // the address.
                v.setVisibility(View.GONE);
                llConfirmEmail.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_confirm_change:
                checkPassword();
                break;

            case R.id.tv_confirm_email:
                confirmEmail();
                break;
        }
    }

    private void confirmEmail() {
        String email = UserConfig.getInstance(currentAccount).getCurrentUser().getEmail();
        String inputEmail = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(inputEmail)) {
            ToastUtil.show(LocaleController.getString("EmailCannotBeNull", R.string.EmailCannotBeNull));
            return;
        }

        // Exact, case-sensitive comparison. Only the typed value is trimmed, so the stored address
        // must match character for character.
        if (!email.equals(inputEmail)) {
            ToastUtil.show(LocaleController.getString("InputEmailNotMatch", R.string.InputEmailNotMatch));
            return;
        }

        // A matching address counts as proof on its own, with no server call.
        confirmChangeEmail();
    }

    private void checkPassword() {
        String password = etPassword.getText().toString();

        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }

        checkPassword(password);
    }

    /**
     * Sends the account email and the DigestUtils.md5sum digest of the password bytes, using the
     * platform default charset. The loading dialog is shown after the request is queued, and the
     * UI-thread callback dismisses it before handling either outcome.
     */
    private void checkPassword(String text) {
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();

        TLRPC.TL_hilamg_authIn authIn = new TLRPC.TL_hilamg_authIn();
        authIn.hilamgID = user.getEmail();
        authIn.passwd = DigestUtils.md5sum(text.getBytes());

        ConnectionsManager.getInstance(currentAccount).sendRequest(authIn, (response, error) -> AndroidUtilities.runOnUIThread(() -> {

            dismissLoadingDialog();
            // Transport or RPC errors show the server's text, or a generic server error when that
            // text is empty.
            if (error != null) {
                if (TextUtils.isEmpty(error.text)) {
                    ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                } else {
                    ToastUtil.show(error.text);
                }
                return;
            }

            TLRPC.TL_hilamg_authIn_resp authIn_resp = (TLRPC.TL_hilamg_authIn_resp) response;
            int code = authIn_resp.code;
            // Any nonzero code in the response goes to ErrorHandler, and the user stays on this
            // screen.
            if (code == 0) {//成功
                confirmChangeEmail();
            } else {
                ErrorHandler.handleError(code);
            }
        }), 10);

        showLoadingDialog(LocaleController.getString("WaitForMoment", R.string.WaitForMoment));
    }

    private void confirmChangeEmail() {
        // The single end point shared by the retyped-email path and the password path.
        presentFragment(new BindEmailActivity(), true);
    }


}
