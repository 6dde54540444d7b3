/*
 * Runs a two-step exchange with the server. sendCode asks for a code for the typed number and
 * keeps the phone_code_hash from the answer. bindPhone then sends the number, that hash and the
 * typed code to change the account's phone. bindPhone reads phoneHash, which only a successful
 * sendCode sets, so the steps must run in that order. On success the returned user becomes the
 * current user in UserConfig, is saved and put into MessagesController, and the chat list opens
 * with afterSignup set; both answers are handled on the UI thread.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/** Binds a phone number to the new account with a code that the server sends, then opens the chats. */
public class HilamgBindPhoneActivity extends BaseFragment {

    private EditText phoneText;
    private EditText codeText;
    /**
     * Set by a successful sendCode and sent back by bindPhone. Each later successful sendCode
     * replaces it with the newest hash.
     */
    private String phoneHash;

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        phoneText = new EditText(context);
        // Shows the phone keyboard. The text is sent only trimmed, with no format check here.
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneText.setHint(LocaleController.getString("PhoneNumber", R.string.PhoneNumber));
        layout.addView(phoneText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView sendCode = new TextView(context);
        sendCode.setText(LocaleController.getString("GetCode", R.string.GetCode));
        sendCode.setTextColor(0xff1da2f1);
        sendCode.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
        sendCode.setOnClickListener(v -> sendCode());
        layout.addView(sendCode, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        codeText = new EditText(context);
        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeText.setHint(LocaleController.getString("Code", R.string.Code));
        layout.addView(codeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView bind = new TextView(context);
        bind.setText(LocaleController.getString("Done", R.string.Done));
        bind.setTextColor(0xffffffff);
        bind.setBackgroundColor(0xff1da2f1);
        bind.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        bind.setOnClickListener(v -> bindPhone());
        layout.addView(bind, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 24, 0, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void sendCode() {
        String phone = phoneText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // Only an empty field is stopped here; any other text goes to the server.
            ToastUtils.showShort(LocaleController.getString("PleaseInputPhoneNumber", R.string.PleaseInputPhoneNumber));
            return;
        }
        TLRPC.TL_account_sendChangePhoneCode req = new TLRPC.TL_account_sendChangePhoneCode();
        req.phone_number = phone;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                // A successful answer is read as TL_auth_sentCode, and its hash ties the code the
                // user types to this request.
                phoneHash = ((TLRPC.TL_auth_sentCode) response).phone_code_hash;
                ToastUtils.showShort(LocaleController.getString("CodeSent", R.string.CodeSent));
            } else {
                // The server's error text is shown as it is.
                ToastUtils.showShort(error.text);
            }
        }));
    }

    private void bindPhone() {
        TLRPC.TL_account_changePhone req = new TLRPC.TL_account_changePhone();
        // The number is read from the field again now, not kept from sendCode, so editing it
        // between the two steps sends the edited text.
        req.phone_number = phoneText.getText().toString().trim();
        req.phone_code_hash = phoneHash;
        req.phone_code = codeText.getText().toString().trim();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                // As ChangePhoneFinalActivity: a number that another account holds, else a wrong code.
                ToastUtils.showShort("PHONE_NUMBER_OCCUPIED".equals(error.text) ? LocaleController.getString("CodeDuplicatePhone", R.string.CodeDuplicatePhone) : LocaleController.getString("InvalidCode", R.string.InvalidCode));
                return;
            }
            TLRPC.User user = (TLRPC.User) response;
            // The returned user becomes the current user and is saved right away, then is also put
            // into MessagesController.
            UserConfig.getInstance(currentAccount).setCurrentUser(user);
            UserConfig.getInstance(currentAccount).saveConfig(true);
            MessagesController.getInstance(currentAccount).putUser(user, false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("afterSignup", true);
            // Passing true opens the chat list in place of this screen, so back does not return to
            // the binding form. afterSignup is passed as true in its arguments.
            presentFragment(new HilamgDialogsActivity(bundle), true);
        }));
    }
}
