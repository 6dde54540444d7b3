/*
 * Reads a scanned QR code into a Bundle of string parameters and then opens the screen the code
 * points to. parse accepts either a bare query such as "qrcode_type=1&owner_id=7" or a URL with an
 * http, https or hilamg scheme, from which it uses the text after the first '?'. handleQrcodeArgs
 * then reads qrcode_type and, for a user or a group, opens an existing chat for the current
 * account, or else a profile or group info screen.
 */
package org.telegram.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.vellalix.hilamg.R;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.AddFriendProfileActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.group.GroupInfoActivity;

public class IntentHandler {

    public static Bundle parse(String qrcode) {
        FileLog.d("qrcode : " + qrcode);
        if (TextUtils.isEmpty(qrcode)) {
            return null;
        }
        // Only the text between the first and second '?' is kept. A URL with no query, including
        // one ending in a bare '?', yields null, because split drops the trailing empty part.
        if (qrcode.startsWith("http://") || qrcode.startsWith("https://") || qrcode.startsWith("hilamg://")) {
            String[] parts =  qrcode.split("\\?");
            if (parts.length <= 1) {
                return null;
            }
            qrcode = parts[1];
        }
        String[] pairs = qrcode.split("&");
        // A code made only of '&' characters splits into an empty array, which is the case caught
        // here.
        if (pairs.length <= 0) {
            FileLog.e("qrcode has no parameter");
            return null;
        }
        Bundle args = new Bundle();
        for (String pair : pairs) {
            // Each pair is split on every '=', so "a=b=c" stores a -> "b". A pair with no '=' maps
            // its key to "", and a pair of only '=' maps "" to "". A repeated key keeps the last value.
            String[] keyValue = pair.split("=", -1);
            args.putString(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return args;
    }

    public static void handleQrcodeArgs(BaseFragment fragment, Bundle args) {
        String type = args.getString("qrcode_type");
        int currentAccount = fragment.getCurrentAccount();
        if ("1".equals(type)) {
            // user
            int userId = NumberUtils.toInt(args.getString("owner_id"));
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
            // The chat opens directly only for a cached user who is a contact and not deleted. A
            // missing, non-contact or deleted user goes to the add-friend screen with the raw
            // args.
            if (user != null && user.contact && !user.deleted) {
                args.putInt("user_id", userId);
                fragment.presentFragment(new ChatActivity(args));
            } else {
                fragment.presentFragment(new AddFriendProfileActivity(args));
            }
        } else if ("2".equals(type)) {
            // group
            int chatId = NumberUtils.toInt(args.getString("chat_id"));
            TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
            // A cached group the account has not left opens as a chat; otherwise the group info
            // screen gets the args.
            if (chat != null && !chat.left) {
                args.putInt("chat_id", chatId);
                fragment.presentFragment(new ChatActivity(args));
            } else {
                fragment.presentFragment(new GroupInfoActivity(args));
            }
        } else {
            // not found
            ToastUtil.show(LocaleController.getString("NotFoundQrcode", R.string.NotFoundQrcode));
        }
    }
}
