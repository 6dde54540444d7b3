/*
 * Acts on a scanned QR string by parsing it as a URI and reading its user_id and chat_id query
 * parameters. A user id opens that user's profile: at once if the cached user is a contact,
 * otherwise after fetching the user from the server. A chat id starts a full-chat load instead.
 * When both are present, user_id wins, and the signed-in user's own id does nothing.
 */
package org.telegram.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellalix.hilamg.R;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.profile.NewProfileActivity;

public class QrcodeHandler {

    public static void handle(final BaseFragment fragment, String code) {
        Uri data = Uri.parse(code);
        // Android's Uri throws on getQueryParameter for opaque URIs, which have no query part, so
        // they are rejected here with a toast.
        if (data.isOpaque()) {
            ToastUtils.showShort(LocaleController.getString("InvalidLink", R.string.InvalidLink));
            return;
        }
        String userId = data.getQueryParameter("user_id");
        int user_id = 0;
        // Only all-digit values are parsed. A value too large for int, such as 99999999999, still
        // matches the regex, but parseInt throws and the id stays 0.
        if (!TextUtils.isEmpty(userId) && userId.matches("\\d+")) {
            try {
                user_id = Integer.parseInt(userId);
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }

        String chatId = data.getQueryParameter("chat_id");
        int chat_id = 0;
        if (!TextUtils.isEmpty(chatId) && chatId.matches("\\d+")) {
            try {
                chat_id = Integer.parseInt(chatId);
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }

        // An id of 0 means the parameter was absent, non-numeric or overflowed, so that branch is
        // skipped.
        if (user_id > 0) {
            if (user_id == UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) {
                return;
            }
            Bundle args = new Bundle();
            args.putInt("user_id", user_id);
            TLRPC.User userCache = MessagesController.getInstance(UserConfig.selectedAccount).getUser(user_id);
            // If the user is not a cached contact, it is fetched and stored with putUser before
            // the profile opens.
            if (UserObject.isContact(userCache)) {
                fragment.presentFragment(new NewProfileActivity(args));
            } else {
                final TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
                final TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
                inputUser.user_id = user_id;
                req.id.add(inputUser);
                fragment.getConnectionsManager().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        // On an error or an empty result nothing happens, and no message is shown.
                        if (error == null) {
                            final TLRPC.Vector vector = (TLRPC.Vector) response;
                            if (vector.objects.isEmpty()) {
                                return;
                            }
                            // The cache write and the navigation are posted to the UI thread.
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessagesController.getInstance(UserConfig.selectedAccount).putUser((TLRPC.User) vector.objects.get(0), false);
                                    Bundle args = new Bundle();
                                    // The id is read from inputUser because user_id is reassigned
                                    // above and so cannot be captured by the anonymous class.
                                    args.putInt("user_id", inputUser.user_id);
                                    fragment.presentFragment(new NewProfileActivity(args));
                                }
                            });
                        }
                    }
                });
            }
        } else if (chat_id > 0) {
            // This branch only loads the chat and opens no screen.
            MessagesController.getInstance(UserConfig.selectedAccount).loadFullChat(chat_id, 2000, true);
        }
    }
}
