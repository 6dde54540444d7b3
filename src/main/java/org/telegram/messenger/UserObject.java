package org.telegram.messenger;

import android.text.TextUtils;

import com.vellalix.hilamg.R;

import org.telegram.common.model.DigitalIdVo;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/** Read-outs of a user: display name, contact state, VIP state and digital id. */
public class UserObject {

    /** First and last name; else the nickname; else the username; "" for none or no user. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ((user.first_name != null ? user.first_name : "") + " " + (user.last_name != null ? user.last_name : "")).trim();
        if (name.length() == 0) {
            name = !TextUtils.isEmpty(user.nick_name) ? user.nick_name : (user.username != null ? user.username : "");
        }
        return name;
    }

    public static String getFirstName(TLRPC.User user) {
        if (user != null && !TextUtils.isEmpty(user.first_name)) {
            return user.first_name.trim();
        }
        return getUserName(user);
    }

    public static boolean isContact(TLRPC.User user) {
        return user != null && user.contact;
    }

    /** VIP while vip_until (seconds) is in the future. */
    public static boolean isVip(TLRPC.User user) {
        return user != null && user.vip_until > ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime();
    }

    /** The drawable of the VIP mark, 0 for a user who is not VIP. */
    public static int getVipIcon(TLRPC.User user) {
        return isVip(user) ? R.drawable.ic_vip_mark : 0;
    }

    public static boolean hasDigitalId(TLRPC.User user) {
        return user != null && !TextUtils.isEmpty(user.digital_id);
    }

    /** The displayed digital id, null when the user has none. */
    public static String getDigitalId(TLRPC.User user) {
        return hasDigitalId(user) ? user.digital_id : null;
    }

    /** Sets the displayed digital id; for the signed-in user it is also saved. */
    public static void setDigitalId(TLRPC.User user, DigitalIdVo vo) {
        if (user == null) {
            return;
        }
        user.digital_id = vo != null ? vo.prettyNum : null;
        UserConfig userConfig = UserConfig.getInstance(UserConfig.selectedAccount);
        if (userConfig.getCurrentUser() == user) {
            userConfig.saveConfig(false);
        }
    }
}
