/*
 * Base for wallet screens that post a two-field form. A subclass builds its two EditTexts and
 * passes them with a title to createForm, which stacks them above a rounded Submit button whose
 * click calls the subclass's submit. submit validates its fields and then calls sendForm with a
 * request. sendForm sends the request for currentAccount and, back on the UI thread, shows one of
 * three toasts depending on the transport error and the response's error_code, closing the screen
 * only on success.
 */
package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A wallet form of two fields and a submit button; the server answers its request with a WalletCommonResponse. */
public abstract class WalletFormActivity extends BaseFragment {

    protected View createForm(Context context, String title, EditText first, EditText second) {
        createBackActionBar(title);
        LinearLayout layout = createVerticalLayout(context);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);

        layout.addView(first, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The top margin of 12 separates the second field from the first.
        layout.addView(second, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));

        TextView tvSubmit = new TextView(context);
        tvSubmit.setText(LocaleController.getString("Submit", R.string.Submit));
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvSubmit.setTextColor(0xffffffff);
        tvSubmit.setGravity(Gravity.CENTER);
        // The 4dp rounded background uses the first colour normally and the second when pressed.
        tvSubmit.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xff1da2f1, 0xff0d88d2));
        // Each tap calls submit again, so every subclass decides on its own whether the form is
        // valid and what it sends.
        tvSubmit.setOnClickListener(v -> submit());
        layout.addView(tvSubmit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0, 32, 0, 0));
        return fragmentView;
    }

    protected abstract void submit();

    /** Sends the form; on success shows successText and closes, on a refusal shows refusedText. */
    protected void sendForm(TLObject req, String successText, String refusedText) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply without a transport error is cast to WalletCommonResponse, so any request
            // sent here must be answered with that type; error_code 0 counts as accepted.
            if (error == null && ((TLRPC.WalletCommonResponse) response).error_code == 0) {
                ToastUtil.show(successText);
                finishFragment();
            } else if (error == null) {
                // Any non-zero error_code, such as 1, counts as a refusal; the screen stays open
                // so the user can try again.
                ToastUtil.show(refusedText);
            } else {
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        }));
    }
}
