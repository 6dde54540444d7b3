/*
 * Collects a numeric pay password typed twice and sends it through the shared wallet form.
 * createView builds the two password fields and hands them to createForm, whose Submit button
 * calls submit. submit checks the first entry's format, then compares it with the second, and only
 * then passes a WalletSetPayPasswordRequest to sendForm, which reports the server's answer.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;

/** Sets the wallet's 6-digit pay password, typed twice, on the server. */
public class SetPasswordActivity extends WalletFormActivity {

    /**
     * Both fields are set in createView and read in submit, so submit relies on createView having
     * run first.
     */
    private EditText etPassword;
    private EditText etAgain;

    @Override
    public View createView(Context context) {
        etPassword = passwordField(context, LocaleController.getString("PayPasswordHint", R.string.PayPasswordHint));
        etAgain = passwordField(context, LocaleController.getString("PayPasswordAgainHint", R.string.PayPasswordAgainHint));
        return createForm(context, LocaleController.getString("SetPayPassword", R.string.SetPayPassword), etPassword, etAgain);
    }

    private static EditText passwordField(Context context, String hint) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter only stops typing past six characters; fewer are still possible, which
        // is why submit checks the length again.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        return editText;
    }

    @Override
    protected void submit() {
        String password = etPassword.getText().toString();
        // Exactly six ASCII digits are required: "12345" is rejected, while "123456" passes on to
        // the match check.
        if (!password.matches("\\d{6}")) {
            ToastUtil.show(LocaleController.getString("PayPasswordSixDigits", R.string.PayPasswordSixDigits));
            return;
        }
        // The second entry is compared only after the format check, so a bad first entry always
        // shows the six-digit message first.
        if (!password.equals(etAgain.getText().toString())) {
            ToastUtil.show(LocaleController.getString("PayPasswordMismatch", R.string.PayPasswordMismatch));
            return;
        }
        TLRPC.WalletSetPayPasswordRequest req = new TLRPC.WalletSetPayPasswordRequest();
        req.password = password;
        // The last text is shown when the server answers with a non-zero error_code.
        sendForm(req, LocaleController.getString("SetPayPasswordSuccess", R.string.SetPayPasswordSuccess), LocaleController.getString("NoPermission", R.string.NoPermission));
    }
}
