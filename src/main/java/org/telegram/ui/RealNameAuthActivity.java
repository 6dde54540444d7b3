/*
 * Adds a name field and an id-number field to the form built by WalletFormActivity. On submit it
 * sends both, trimmed, as WalletRealNameAuthRequest through the base's sendForm.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;

/** Real-name verification of the wallet: the name and the id card number go to the server. */
public class RealNameAuthActivity extends WalletFormActivity {

    private EditText etName;
    private EditText etIdNumber;

    @Override
    public View createView(Context context) {
        etName = new EditText(context);
        etName.setHint(LocaleController.getString("RealNameHint", R.string.RealNameHint));
        etIdNumber = new EditText(context);
        etIdNumber.setHint(LocaleController.getString("IdNumberHint", R.string.IdNumberHint));
        // createForm gets the title and the two fields in display order.
        return createForm(context, LocaleController.getString("RealNameAuth", R.string.RealNameAuth), etName, etIdNumber);
    }

    @Override
    protected void submit() {
        String name = etName.getText().toString().trim();
        String number = etIdNumber.getText().toString().trim();
        // A field that is blank after trimming stops here with the InvalidParams toast, and no
        // request goes out.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            ToastUtil.show(LocaleController.getString("InvalidParams", R.string.InvalidParams));
            return;
        }
        TLRPC.WalletRealNameAuthRequest req = new TLRPC.WalletRealNameAuthRequest();
        req.real_name = name;
        req.id_number = number;
        // Hands sendForm the request with the success text and the InvalidParams text as its two
        // messages.
        sendForm(req, LocaleController.getString("RealNameAuthSuccess", R.string.RealNameAuthSuccess), LocaleController.getString("InvalidParams", R.string.InvalidParams));
    }
}
