// Plain stand-in for voice calls: a call needs a device and a call server, which this program does
// not have, so starting one only says that calls are not available.
package org.telegram.ui.Components.voip;

import android.app.Activity;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;

public class VoIPHelper {

    public static void startCall(TLRPC.User user, Activity activity, TLRPC.TL_userFull userFull) {
        ToastUtil.show(LocaleController.getString("CallsNotAvailable", R.string.CallsNotAvailable));
    }
}
