/*
 * Runs a payment screen that shows the amount of the first entry in the "payments" list and lets
 * the user pick WeChat (type 1) or Alipay (type 2) from the types that list offers. Tapping the
 * pay button runs the chosen SDK call on a background "pay" thread. Alipay's result is checked on
 * that thread, and a successful trade is confirmed to the server through sendPayment. WeChat
 * completion arrives later as a paymentFinished notification, which also leads to sendPayment. A
 * successful server reply refreshes the current user and closes the screen, and the observer
 * registered at create time is removed at destroy, together with the background looper.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.android.exoplayer2.util.Log;
import com.vellalix.hilamg.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.pay.AlipayResp;
import org.telegram.pay.PaymentInfo;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class HilamgPaymentActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Holds the large amount line; setAmountText fills it once, at the end of createView.
     */
    private TextView amountText;
    /**
     * Payment entries from the bundle; the amount shown is read from element 0, and each pay path
     * uses the first entry whose paytype matches.
     */
    private ArrayList<PaymentInfo> paymentInfoList;
    private TextView wechatType;
    private TextView alipayType;
    /**
     * Selected method: 1 for WeChat, 2 for Alipay. The default of 1 matches the tick that
     * createView puts on the WeChat row.
     */
    private int payType = 1;
    /**
     * Created lazily by goToPay on its own HandlerThread. It stays null until the first tap, which
     * is why onFragmentDestroy checks it.
     */
    private Handler handler;
    /**
     * Created on the first WeChat payment and then reused for later taps.
     */
    IWXAPI api;
    /**
     * 0 selects the standard sendPaymentForm with credentials; any other value selects the
     * TL_hilamg_payments_sendPaymentForm variant in sendPayment.
     */
    private int productType;


    /**
     * Reads the payment list and product type, with 0 as the type when the key is absent.
     * createView needs the list to be non-null and non-empty, because setAmountText reads element
     * 0.
     */
    public HilamgPaymentActivity (Bundle bundle){
        //实例化产品
        paymentInfoList = bundle.getParcelableArrayList("payments");
        // Defaults to 0 when "product_type" is absent, which picks the standard request in
        // sendPayment.
        productType = bundle.getInt("product_type", 0);

    }



    @Override
    public boolean onFragmentCreate() {
        // Registers the observer so that WeChat completion reaches didReceivedNotification; it
        // must be removed in onFragmentDestroy.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.paymentFinished);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.paymentFinished);
        // quitSafely lets already queued pay tasks finish before the pay thread stops.
        if(handler != null)
            handler.getLooper().quitSafely();
        super.onFragmentDestroy();
    }


    /**
     * Builds a vertical column: amount, label, method rows with dividers, then the pay button.
     * Both method rows start GONE, and only those whose paytype appears in the list are made
     * visible.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(LocaleController.getString("Payment", R.string.Payment));
        actionBar.setCastShadows(false);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button reports id -1, so only that closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;

        amountText = new TextView(context);
        amountText.setTextSize(17);
        amountText.setTextColor(0xff000000);
        amountText.setGravity(Gravity.CENTER);
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        linearLayout.addView(amountText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 56, 0, 0));

        TextView t = new TextView(context);
        t.setTextSize(14);
        t.setGravity(Gravity.CENTER);
        t.setText(LocaleController.getString("PayAmountLabel", R.string.PayAmountLabel));
        linearLayout.addView(t, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 14, 0, 0));

        t = new TextView(context);
        t.setTextSize(14);
        t.setText(LocaleController.getString("SelectPayType", R.string.SelectPayType));
        linearLayout.addView(t, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 76, 0, 14));

        // Horizontal padding shared by both method rows: 20dp before the icon and 32dp after the
        // marker.
        int left = AndroidUtilities.dp(20), right = AndroidUtilities.dp(32);

        wechatType = new TextView(context);
        wechatType.setTextSize(14);
        wechatType.setGravity(Gravity.CENTER_VERTICAL);
        wechatType.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        wechatType.setText(LocaleController.getString("Wechat", R.string.Wechat));
        // true gives WeChat the initial tick, consistent with payType starting at 1.
        setDrawable(wechatType, R.drawable.ic_wechat, true);
        wechatType.setPadding(left, 0, right, 0);
        wechatType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(1);
            }
        });
        linearLayout.addView(wechatType, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, Gravity.CENTER));
        // Stays hidden unless a "wechat" entry turns it visible in the loop below.
        wechatType.setVisibility(View.GONE);

        View wechatDivider = new View(context);
        wechatDivider.setBackgroundColor(Theme.getColor(Theme.key_divider));
        linearLayout.addView(wechatDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 16, 0, 0, 0));
        wechatDivider.setVisibility(View.GONE);

        alipayType = new TextView(context);
        alipayType.setTextSize(14);
        alipayType.setGravity(Gravity.CENTER_VERTICAL);
        alipayType.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        alipayType.setText(LocaleController.getString("Alipay", R.string.Alipay));
        // false gives Alipay the grey marker until the user selects it.
        setDrawable(alipayType, R.drawable.ic_alipay, false);
        alipayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(2);
            }
        });
        alipayType.setPadding(left, 0, right, 0);
        linearLayout.addView(alipayType, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, Gravity.CENTER));
        alipayType.setVisibility(View.GONE);

        View alipayDivider = new View(context);
        alipayDivider.setBackgroundColor(Theme.getColor(Theme.key_divider));
        linearLayout.addView(alipayDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 16, 0, 0, 0));
        alipayDivider.setVisibility(View.GONE);

        TextView textView = new TextView(context);
        textView.setText(LocaleController.getString("Payment", R.string.Payment));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        textView.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), 0xFF1DA2F1, 0xFF0D88D2));
        textView.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 20));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay();
            }
        });

        setAmountText();
        // Shows each row whose paytype appears at least once. Repeated entries just set VISIBLE
        // again, and any other paytype values are ignored.
        for (int i=0; i<paymentInfoList.size(); ++i) {
            if ("wechat".equals(paymentInfoList.get(i).paytype)) {
                wechatType.setVisibility(View.VISIBLE);
                wechatDivider.setVisibility(View.VISIBLE);
            } else if ("alipay".equals(paymentInfoList.get(i).paytype)) {
                alipayType.setVisibility(View.VISIBLE);
                alipayDivider.setVisibility(View.VISIBLE);
            }
        }

        return fragmentView;
    }

    /**
     * Posts the payment to one background thread, so the SDK calls do not block the UI thread.
     * Repeated taps queue tasks that run one after another on that same thread.
     */
    private void goToPay() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("pay");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // payType is read when the task runs, not when the button was tapped.
                if(payType == 2)
                    payByAlipay();
                else if(payType == 1)
                    payByWechat();
            }
        });
    }

    /**
     * Stops early with a toast if the WeChat package has no launch intent. Otherwise the token of
     * the first "wechat" entry is parsed as JSON into a PayReq and sent. The outcome comes back
     * later through the paymentFinished notification, not here.
     */
    private void payByWechat() {
        if(!checkAppInstalledFirst("com.tencent.mm", LocaleController.getString("WechatNotInstalled",R.string.WechatNotInstalled)))
            return;

        // If no "wechat" entry exists, nothing is sent and no message is shown.
        for(int i=0; i<paymentInfoList.size(); ++i) {
            PaymentInfo paymentInfo = paymentInfoList.get(i);
            if(!"wechat".equals(paymentInfo.paytype))
                continue;

            if (api == null) {
                api = WXAPIFactory.createWXAPI(getParentActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID");
            }

            // The token string must be JSON whose fields match PayReq for the request to be
            // filled.
            PayReq request = JSON.parseObject(paymentInfo.token, PayReq.class);
            api.sendReq(request);
            break;
        }
    }

    //验证app是否安装
    private boolean checkAppInstalledFirst(String app_package, String toast_msg) {
        // An app counts as installed only if the package manager returns a launch intent for it.
        // Any exception is logged and treated as not installed, and every false result shows
        // toast_msg.
        boolean isInstalled = false;
        try {
            PackageManager packageManager = getParentActivity().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(app_package);
            if (intent != null) {
                isInstalled = true;
            }
        } catch (Throwable e) {
            FileLog.e(e);
        }

        if (!isInstalled) {
            ToastUtils.showShort(toast_msg);
        }

        return isInstalled;
    }

    /**
     * After the install check, payV2 runs the Alipay flow for the first "alipay" entry's token and
     * blocks until it returns, which is why it must stay on the pay thread. The returned map is
     * then checked in two stages: the SDK status first, then the parsed trade response.
     */
    private void payByAlipay() {
        if(!checkAppInstalledFirst("com.eg.android.AlipayGphone",LocaleController.getString("AlipayNotInstalled" ,R.string.AlipayNotInstalled)))
            return;

        for(int i=0; i<paymentInfoList.size(); ++i) {
            PaymentInfo paymentInfo = paymentInfoList.get(i);
            if(!"alipay".equals(paymentInfo.paytype))
                continue;

            Map<String,String> result = new PayTask(getParentActivity()).payV2(paymentInfo.token,true);
            // Logs the whole result map as JSON for debugging.
            Log.e("kai",JSON.toJSONString(result));
            // A null map, or any resultStatus other than "9000", ends the payment. The SDK's memo
            // is shown when present, otherwise the generic unknown-result text.
            if(result ==null|| !"9000".equals(result.get("resultStatus"))){
                String msg = null;
                if (result != null) {
                    msg = result.get("memo");
                }

                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShort(msg);
                } else {
                    ToastUtils.showShort(LocaleController.getString("PaymentUnknown",R.string.PaymentUnknown)); //"支付结果未知"
                }

                return;
            }
            // The "result" value is parsed into AlipayResp. Only code "10000" leads to server
            // confirmation with the trade_no. A missing response shows the unknown-result text,
            // and any other code shows its msg when it is not empty.
            String resultJson = result.get("result");
            AlipayResp aliPayResp = JSON.parseObject(resultJson,AlipayResp.class);
            if(aliPayResp == null || aliPayResp.alipay_trade_app_pay_response==null){
                ToastUtils.showShort(LocaleController.getString("PaymentUnknown",R.string.PaymentUnknown)); //"支付结果未知"
            }else if("10000".equals(aliPayResp.alipay_trade_app_pay_response.code)){
                //验证支付结果
                sendPayment("alipay", aliPayResp.alipay_trade_app_pay_response.trade_no);
            }else{
                //验证失败
                if(!TextUtils.isEmpty(aliPayResp.alipay_trade_app_pay_response.msg))
                    ToastUtils.showShort(aliPayResp.alipay_trade_app_pay_response.msg);
                else
                    ToastUtils.showShort(LocaleController.getString("PaymentUnknown",R.string.PaymentUnknown)); //"支付结果未知"
            }
            // Only the first "alipay" entry is ever attempted.
            break;
        }
    }

    /**
     * Selecting the already active method does nothing. Otherwise both rows are redrawn, so
     * exactly one of them carries the tick marker.
     */
    private void setPayType(int payType) {
        if (this.payType == payType)
            return;

        this.payType = payType;
        setDrawable(wechatType, R.drawable.ic_wechat, this.payType == 1);
        setDrawable(alipayType, R.drawable.ic_alipay, this.payType == 2);
    }

    /**
     * Puts the method icon at its intrinsic size on the left and a 16dp tick or grey circle on the
     * right. setBounds is required because setCompoundDrawables uses the bounds as given.
     */
    private void setDrawable(TextView button, int res, boolean checked) {
        Drawable drawable = button.getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Drawable marker = button.getResources().getDrawable(checked ? R.drawable.ic_circle_tick : R.drawable.ic_circle_gray);
        int size = AndroidUtilities.dp(16);
        marker.setBounds(0, 0, size, size);
        button.setCompoundDrawables(drawable, null, marker, null);
    }


    /**
     * Uses element 0's cost for every method. For a cost of "30", str is "¥ 30" and the span
     * covers indices 2 to 4, so "30" is drawn at twice the size while "¥ " stays normal.
     */
    private void setAmountText() {
        String str = "¥ " + paymentInfoList.get(0).amount.cost;
        SpannableString s = new SpannableString(str);
        s.setSpan(new RelativeSizeSpan(2f), 2, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        amountText.setText(s);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // WeChat completion arrives as this global notification. The trade_no is sent empty, and
        // only out_trade_no identifies the order.
        if (NotificationCenter.paymentFinished == id) {
            sendPayment("wechat", "");
        }
    }

    /**
     * productType 0 builds the standard form with fresh credentials; other values build the hilamg
     * subtype, whose credentials stay null. The first entry matching paytype contributes
     * {"out_trade_no": id, "trade_no": trade_no}. If no entry matches, the request is sent without
     * that JSON.
     */
    private void sendPayment(final String paytype, String trade_no) {
        TLRPC.TL_payments_sendPaymentForm req;
        if(productType == 0){
            req = new TLRPC.TL_payments_sendPaymentForm();
            req.credentials = new TLRPC.TL_inputPaymentCredentials();
        }else{
            req =   new TLRPC.TL_hilamg_payments_sendPaymentForm();
        }

        for (int a=0; a<paymentInfoList.size(); ++a) {
            PaymentInfo paymentInfo = paymentInfoList.get(a);
            if(!paytype.equals(paymentInfo.paytype))
                continue;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("out_trade_no", paymentInfo.id);
            jsonObject.put("trade_no", trade_no);
            TLRPC.TL_dataJSON data = new TLRPC.TL_dataJSON();
            data.data = jsonObject.toString();

            // A null credentials field marks the hilamg subtype, so the cast is reached only for
            // that type.
            if(req.credentials == null){
                ((TLRPC.TL_hilamg_payments_sendPaymentForm)req).json = data;
            }else{
                req.credentials.data = data;
            }
            break;
        }

        // The callback runs off the UI thread, so closing the screen is posted to the UI thread,
        // while toasts are shown directly from here.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error == null ) {
                    updateCurrentUser(response);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            finishFragment();
                        }
                    });

                } else {
                    // Shows the server's error text when present; otherwise ErrorHandler maps the
                    // numeric code.
                    if(!TextUtils.isEmpty(error.text)){
                        ToastUtils.showShort(error.text);
                    }else {
                        ErrorHandler.handleError(error.code);
                    }
                }
            }
        });
    }

    /**
     * Accepts either a payments result that wraps Updates or a bare Updates, and returns if it
     * finds neither or the user list is empty. For the first user whose id equals the selected
     * account's clientUserId, it stores the user and posts updateInterfaces with mask 4 on the UI
     * thread, then stops.
     */
    private void updateCurrentUser(TLObject response) {
        TLRPC.Updates u = null;
        if (response instanceof TLRPC.TL_payments_paymentResult) {
            u = ((TLRPC.TL_payments_paymentResult) response).updates;
        } else if (response instanceof TLRPC.Updates) {
            u = (TLRPC.Updates) response;
        }

        if (u == null) { return; }
        if (u.users.isEmpty()) { return; }
        for (final TLRPC.User user : u.users) {
            // Only the first matching user is applied, because the method returns right after
            // posting.
            if (user.id == UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        MessagesController.getInstance(currentAccount).putUser(user, false);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 4);
                    }
                });
                return;
            }
        }
    }
}
