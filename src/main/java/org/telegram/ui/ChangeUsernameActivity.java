/*
 * Lets the user edit the account's username in a single field and save it. The field starts with
 * the current username when one is known. On Done, saveName trims the text and rejects an empty
 * value with a toast, and otherwise sends an update request. On success the reply becomes the
 * current user: it is stored, written to disk, put into the shared user cache, and the screen
 * closes. On failure the server's error text is shown and the screen stays open so the user can
 * try again.
 */
package org.telegram.ui;

import android.content.Context;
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
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/** Sets the account's username on the server, then closes. */
public class ChangeUsernameActivity extends BaseFragment {

    private EditText usernameText;

    @Override
    public View createView(Context context) {
        createBackActionBar(new BackDrawable(false), LocaleController.getString("Username", R.string.Username));
        LinearLayout layout = createVerticalLayout(context);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), 0);
        usernameText = new EditText(context);
        usernameText.setSingleLine(true);
        usernameText.setHint(LocaleController.getString("Username", R.string.Username));
        // Prefilled only when the current user is known and has a username; otherwise the field
        // starts empty and shows the hint.
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (user != null && user.username != null) {
            usernameText.setText(user.username);
        }
        layout.addView(usernameText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView done = new TextView(context);
        done.setText(LocaleController.getString("Done", R.string.Done));
        done.setTextColor(0xffffffff);
        done.setBackgroundColor(0xff1da2f1);
        done.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        done.setOnClickListener(v -> saveName());
        layout.addView(done, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 24, 0, 0));
        return fragmentView;
    }

    private void saveName() {
        // Trimming means a value of only spaces counts as empty and is refused without any request
        // being sent.
        String username = usernameText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
            return;
        }
        TLRPC.TL_account_updateUsername req = new TLRPC.TL_account_updateUsername();
        req.username = username;
        // The reply handler moves to the UI thread before touching toasts, config or the fragment
        // stack.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                ToastUtils.showShort(error.text);
                return;
            }
            // The reply is taken to be the updated user object, carrying the new username.
            TLRPC.User user = (TLRPC.User) response;
            // These steps run in order: set the in-memory current user, write the config to disk,
            // then update the shared user cache so other screens see the new name.
            UserConfig.getInstance(currentAccount).setCurrentUser(user);
            UserConfig.getInstance(currentAccount).saveConfig(true);
            MessagesController.getInstance(currentAccount).putUser(user, false);
            finishFragment();
        }));
    }
}
