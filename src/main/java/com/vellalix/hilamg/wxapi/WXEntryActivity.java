/*
 * Receives results sent back from WeChat through its SDK and turns them into broadcasts inside the
 * app. Each launch or new intent is passed to the IWXAPI instance, which calls back onResp on this
 * object. onResp picks a path by error code and response type, broadcasts only to this app's
 * package, and finishes the activity. Login outcomes go out under the "authlogin" action with a
 * "code" extra. Payment outcomes go out under "wx_pay_result" with a "StatusCode" extra.
 */
package com.vellalix.hilamg.wxapi;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import com.vellalix.hilamg.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.support.util.ToastUtil;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    /**
     * Assigned only in onStart and reused by onNewIntent, so onNewIntent relies on onStart having
     * run at least once.
     */
    private IWXAPI api;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The SDK reads the launching intent and dispatches to onReq or onResp on this handler.
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launching one.
        setIntent(intent);
        api.handleIntent(intent,this);
        // Finishes right after dispatch, even though most onResp branches also call finish.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Every branch finishes the activity. ERR_OK with a type other than auth or payment, and
        // the default case, send no broadcast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, LocaleController.getString("AuthFail",R.string.AuthFail), Toast.LENGTH_LONG).show();
                Intent deniedIntent = new Intent();
                deniedIntent.setAction("authlogin");
                // The values -100 (denied) and -2 (cancelled) share the "authlogin" action with
                // real auth codes, so receivers must tell them apart by value.
                deniedIntent.putExtra("code", "-100");
                // setPackage limits delivery to receivers inside this app.
                deniedIntent.setPackage(getPackageName());
                sendBroadcast(deniedIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                    // The type check above ensures resp is a SendAuth.Resp here.
                    String code = ((SendAuth.Resp)resp).code;
                    Intent	intent = new Intent();
                    intent.setAction("authlogin");
                    intent.putExtra("code", code);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                }else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
                    Intent intent = new Intent("wx_pay_result");
                    intent.putExtra("StatusCode",resp.errCode);
                    ToastUtil.show(resp.transaction);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // Also posts payment completion through NotificationCenter, so in-process
                    // observers learn of it without a broadcast receiver.
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.paymentFinished);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Intent cancelIntent = new Intent();
                cancelIntent.setAction("authlogin");
                cancelIntent.putExtra("code", "-2");
                cancelIntent.setPackage(getPackageName());
                sendBroadcast(cancelIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // Any ERR_COMM result is reported on "wx_pay_result", whatever the response type.
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                Intent failIntent = new Intent("wx_pay_result");
                failIntent.putExtra("StatusCode",resp.errCode);
                failIntent.setPackage(getPackageName());
                sendBroadcast(failIntent);
                finish();

                break;
            default:
                Toast.makeText(this, "发送返回", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }
}
