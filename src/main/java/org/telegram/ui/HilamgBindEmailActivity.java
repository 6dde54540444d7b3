/*
 * Lets the signed-in user set or replace the recovery email on their account. createView builds
 * the action bar and a vertical layout holding one input field and a note. The done item calls
 * bindEmail(), which checks the text before bindEmail(String) sends a bind or a rebind request,
 * chosen by whether the cached user already has an email. On a success code, the cached user's
 * email is updated and saved, and SentEmailActivity replaces this screen; failures are shown as
 * toasts or passed to ErrorHandler.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgBindEmailActivity extends BaseFragment {
    private EditText emailText;

    /**
     * Id of the done menu item, matched in onItemClick; it must stay different from -1, which the
     * back button sends.
     */
    private int done_button = 1;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        // The title reads the cached user's email once, at view creation; bindEmail(String) makes
        // the same empty check to choose between bind and rebind.
        if(TextUtils.isEmpty(getUserConfig().getCurrentUser().email)) {
            actionBar.setTitle(LocaleController.getString("SetRecoveryEmail", R.string.SetRecoveryEmail));
        } else {
            actionBar.setTitle(LocaleController.getString("ChangeRecoveryEmail", R.string.ChangeRecoveryEmail));
        }
        actionBar.setAllowOverlayTitle(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    bindEmail();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItemWithWidth(done_button, R.drawable.ic_done, AndroidUtilities.dp(56), LocaleController.getString("Done", R.string.Done));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;

        emailText = new EditText(context);
        emailText.setInputType(InputType.TYPE_CLASS_TEXT);
        emailText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        emailText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        emailText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        emailText.setPadding(0, 0, 0, 0);
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailText.setMaxLines(1);
        emailText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Only the keyboard key is configured; no editor action listener is attached, so the done
        // menu item is the only path to bindEmail().
        emailText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        emailText.setHint(LocaleController.getString("InputEmail", R.string.InputEmail));
        linearLayout.addView(emailText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 16, 16, 0));

        TextView textView = new TextView(context);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
        textView.setText(LocaleController.getString("WillSendVerifyLink", R.string.WillSendVerifyLink));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 12, 12, 12, 0));

        return fragmentView;
    }

    private void bindEmail() {
        String email = emailText.getText().toString();
        if(TextUtils.isEmpty(email)) {
            ToastUtils.showShort(LocaleController.getString("EmailCannotBeNull", R.string.EmailCannotBeNull));
            return;
        }
        if(!email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")) {
            ToastUtils.showShort(LocaleController.getString("InvalidEmail", R.string.InvalidEmail));
            return;
        }
        bindEmail(email);
    }

    private void bindEmail(String email) {
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        // With no current address, the request carries only the new one; otherwise the rebind
        // request sends the old address alongside the new one.
        String oldEmail = user.email;
        TLObject req;
        // No email bound yet: bind a new one; otherwise replace the current one
        if(TextUtils.isEmpty(oldEmail)) {
            TLRPC.TL_hilamg_bind_mail bind_mail = new TLRPC.TL_hilamg_bind_mail();
            bind_mail.email = email;
            req = bind_mail;
        } else {
            TLRPC.TL_hilamg_rebind_mail rebind_mail = new TLRPC.TL_hilamg_rebind_mail();
            rebind_mail.email = oldEmail;
            rebind_mail.new_email = email;
            req = rebind_mail;
        }

        // The callback can arrive off the UI thread, so all handling is posted to it. Going by
        // their names, the flags let the request go out without login and make server errors fail
        // it.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if(error != null) {
                    ToastUtils.showShort(error.text);
                } else {
                    // The cast assumes every non-error response is this type. Code 0 means
                    // success; any other code goes to ErrorHandler, and the cached email is left
                    // unchanged.
                    TLRPC.Tl_hilamg_Resp resp = (TLRPC.Tl_hilamg_Resp) response;
                    if(resp.code != 0) {
                        ErrorHandler.handleError(resp.code);
                    } else {
                        // user is the object read before the request, so this updates the cached
                        // user in place and saveConfig persists it. Passing true to
                        // presentFragment removes this screen from the back stack.
                        user.email = email;
                        UserConfig.getInstance(currentAccount).saveConfig(false);
                        presentFragment(new SentEmailActivity(), true);
                    }
                }
            });
        }, ConnectionsManager.RequestFlagWithoutLogin | ConnectionsManager.RequestFlagFailOnServerErrors);
    }

}
