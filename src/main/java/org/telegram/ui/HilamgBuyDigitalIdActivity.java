/*
 * A purchase screen for a digital ID: it loads payment options from the server, shows a price, and
 * sends the user on either to a payment screen or to a list of ID choices. onFragmentCreate
 * subscribes to closeDigital, and onFragmentDestroy unsubscribes. createView builds the page with
 * the activate button disabled and starts getPaymentList, which groups the returned PaymentInfo
 * entries by sub_id into mPaymentInfoMap and shows the first entry's price. Each onResume calls
 * getChoiceNum; any reply enables the button. If the server already has choices, this fragment is
 * replaced by HilamgDigitalIdsActivity. Otherwise a click on the button passes the filtered
 * payment entries to HilamgPaymentActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellalix.hilamg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telegram.common.model.ChoiceNumResp;
import org.telegram.common.model.DigitalIdVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.pay.PaymentInfo;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class HilamgBuyDigitalIdActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The four description views; createView gives each of them the same rounded stroke
     * background.
     */
    private static final int[] tvDescIds = new int[]{R.id.tv_desc0, R.id.tv_desc1, R.id.tv_desc2, R.id.tv_desc3};

    private TextView tvPrice;
    private TextView tvDigestOpen;
    /**
     * Payment entries grouped by sub_id and refilled by getPaymentList. It stays empty until that
     * response arrives, so clicks on the activate button before then do nothing.
     */
    private Map<String, ArrayList<PaymentInfo>> mPaymentInfoMap = new ArrayMap<>();

    @Override
    public boolean onFragmentCreate() {
        // Paired with removeObserver in onFragmentDestroy, so a closeDigital notification can
        // remove this fragment while it is alive.
        NotificationCenter.getInstance(currentAccount).addObserver(this, org.telegram.messenger.NotificationCenter.closeDigital);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // The stock action bar is hidden and dropped because the inflated layout has its own title
        // bar with a back button.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_buy_digital_id, null);
        TextView tvTitle = fragmentView.findViewById(R.id.tv_title);
        tvTitle.setText(LocaleController.getString("NiceDigitalId", R.string.NiceDigitalId));

        fragmentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include system decorations, so the width used for the intro height below is
        // the full screen width.
        getParentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        final int actionBarHeight = 52;
        // Converts 52dp to pixels (at density 3.0 that is 156px) and sets it as the bottom margin
        // of the content container's parent.
        final int actionBarTvHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, actionBarHeight, fragmentView.getResources().getDisplayMetrics());
        LinearLayout linearLayout = fragmentView.findViewById(R.id.ll_content_container);
        View underbar = (View) linearLayout.getParent();
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) underbar.getLayoutParams();
        marginParams.bottomMargin = actionBarTvHeight;
        underbar.setLayoutParams(marginParams);

        Drawable drawable = Theme.createGradientTopRoundRectDrawable(AndroidUtilities.dp(6), Color.parseColor("#ECD5AC"), Color.parseColor("#F3C280"));
        fragmentView.findViewById(R.id.fl_menu_container).setBackground(drawable);

        View flTitleBar = fragmentView.findViewById(R.id.fl_title_bar);
        marginParams = (ViewGroup.MarginLayoutParams) flTitleBar.getLayoutParams();
        // With the action bar gone, the title bar is pushed down by the status bar height so it is
        // not drawn under the status bar.
        marginParams.topMargin = (AndroidUtilities.statusBarHeight);
        flTitleBar.setLayoutParams(marginParams);

        View vwIntro = fragmentView.findViewById(R.id.vw_intro);
        marginParams = (ViewGroup.MarginLayoutParams) vwIntro.getLayoutParams();
        // Keeps a 720:966 ratio to the screen width. Multiplying before dividing avoids early
        // truncation: a width of 1080 gives 1080*966/720 = 1449px.
        marginParams.height =  dm.widthPixels * 966 / 720;
        vwIntro.setLayoutParams(marginParams);

        tvPrice = fragmentView.findViewById(R.id.tv_price);

        tvDigestOpen = fragmentView.findViewById(R.id.tv_digest_open);
        // Stays disabled until getChoiceNum gets a reply, so the user cannot start a payment
        // before it is known whether choices already exist.
        tvDigestOpen.setEnabled(false);
        tvDigestOpen.setText(LocaleController.getString("ActivateDigitalId", R.string.ActivateDigitalId));
        tvDigestOpen.setBackground(Theme.createGradientRoundRectDrawable(AndroidUtilities.dp(3), Color.parseColor("#D66B49"), Color.parseColor("#A44633")));
        tvDigestOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaymentInfoMap.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                ArrayList<PaymentInfo> paymentInfos = new ArrayList<>();
                Set<String> keySet = mPaymentInfoMap.keySet();
                // Flattens all sub_id groups into one list and keeps only entries whose paytype
                // equals one of the two checked values. The order follows the map's key iteration,
                // not necessarily the server's order.
                for (String key : keySet) {
                    ArrayList<PaymentInfo> infos = mPaymentInfoMap.get(key);
                    if (infos != null && !infos.isEmpty()) {
                        for (PaymentInfo info : infos) {
                            if ("alipay".equals(info.paytype) || "wechat".equals(info.paytype)) {
                                paymentInfos.add(info);
                            }
                        }
                    }
                }
                bundle.putParcelableArrayList("payments", paymentInfos);
                // Passes product type 1 to the payment screen together with the filtered entries.
                bundle.putInt("product_type", 1);
                presentFragment(new HilamgPaymentActivity(bundle));
            }
        });

        int count = tvDescIds.length;
        TextView textView;
        Drawable strokeDrawable;
        for (int i = 0; i < count; i++) {
            textView = fragmentView.findViewById(tvDescIds[i]);
            strokeDrawable = Theme.createGradientRoundRectStrokeDrawable(AndroidUtilities.dp(6), AndroidUtilities.dp(1), Color.parseColor("#E7BB94"), Color.parseColor("#262427"));
            textView.setBackground(strokeDrawable);
        }

        // tvPrice is already assigned at this point, which the response handler's
        // updatePaymentView relies on.
        getPaymentList();

        ((TextView) fragmentView.findViewById(R.id.tv_label0)).setText(LocaleController.getString("WhatIsDigitalId", R.string.WhatIsDigitalId));
        ((TextView) fragmentView.findViewById(R.id.tv_desc0)).setText(LocaleController.getString("DigitalIdDesc", R.string.DigitalIdDesc));
        ((TextView) fragmentView.findViewById(R.id.tv_label1)).setText(LocaleController.getString("DigitalIdPrivilege", R.string.DigitalIdPrivilege));
        ((TextView) fragmentView.findViewById(R.id.tv_desc1)).setText(LocaleController.getString("DigitalIdPrivilegeDesc", R.string.DigitalIdPrivilegeDesc));
        ((TextView) fragmentView.findViewById(R.id.tv_label2)).setText(LocaleController.getString("CollectValue", R.string.CollectValue));
        ((TextView) fragmentView.findViewById(R.id.tv_desc2)).setText(LocaleController.getString("CollectValueDesc", R.string.CollectValueDesc));
        ((TextView) fragmentView.findViewById(R.id.tv_label3)).setText(LocaleController.getString("BuyDigitalIdRule", R.string.BuyDigitalIdRule));
        ((TextView) fragmentView.findViewById(R.id.tv_desc3)).setText(LocaleController.getString("BuyDigitalIdRuleDesc", R.string.BuyDigitalIdRuleDesc));
        return fragmentView;
    }

    /**
     * Requests the payment form for the nice-number payment type. On failure it shows the server's
     * error text, or a generic message when the response is empty or unparsable.
     */
    private void getPaymentList() {
        TLRPC.TL_hialmg_payments_getPaymentForm orderReq = new TLRPC.TL_hialmg_payments_getPaymentForm();
        orderReq.type = new TLRPC.TL_hilamg_inputPaymentTypeNumberNice();
        ConnectionsManager.getInstance(currentAccount).sendRequest(orderReq, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                    }
                    return;
                }
                TLRPC.TL_dataJSON resp = (TLRPC.TL_dataJSON) response;
                if (resp != null && !TextUtils.isEmpty(resp.data)) {
                    List<PaymentInfo> rs = JSON.parseArray(resp.data, PaymentInfo.class);
                    if (rs == null || rs.isEmpty()) {
                        ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                        return;
                    }
                    // Cleared before refilling so that a repeated load does not append duplicates
                    // to the existing groups.
                    mPaymentInfoMap.clear();
                    ArrayList<PaymentInfo> infos;
                    for (int i = 0; i < rs.size(); i++) {
                        final PaymentInfo item = rs.get(i);
                        // Groups entries by sub_id. For example, three entries with sub_ids A, B,
                        // A become A to [first, third] and B to [second].
                        infos = mPaymentInfoMap.get(item.sub_id);
                        if (infos == null) {
                            infos = new ArrayList<>();
                            mPaymentInfoMap.put(item.sub_id, infos);
                        }
                        infos.add(item);
                        // Only the first entry's price is shown, posted to the UI thread because
                        // this code runs inside the request callback.
                        if (i == 0) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePaymentView(item);
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                }
            }
        });
    }

    /**
     * Formats the amount with the PriceFormat string, then enlarges everything from the first "¥"
     * to the end by 1.6 times. If the formatted text were "Price ¥30", the span would cover "¥30".
     */
    private void updatePaymentView(PaymentInfo item) {
        String price = LocaleController.formatString("PriceFormat", R.string.PriceFormat, String.valueOf(item.amount.price));
        SpannableString priceStr = new SpannableString(price);
        priceStr.setSpan(new RelativeSizeSpan(1.6F), price.indexOf("¥"), priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrice.setText(priceStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches the status bar out of light mode 200 ms after resume; onFragmentDestroy sets
        // light mode back.
        fragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
            }
        }, 200);

        // Runs on every resume, so returning to this screen re-checks whether choices already
        // exist.
        getChoiceNum();
    }

    /**
     * Calls the generic API with method "choiceNum". The fail-on-server-errors flag makes server
     * errors arrive as error instead of as a response.
     */
    private void getChoiceNum() {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "choiceNum";
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // The button is enabled whatever the outcome, success or error, so a failed check
                // does not block purchase.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tvDigestOpen.setEnabled(true);
                    }
                });
                handleChoiceNum(response, error);
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Validates the reply step by step. An error or a malformed reply gives a toast. A non-zero
     * code or an empty choice list returns quietly and leaves the purchase flow in place. Only a
     * non-empty list leads on to the choices screen.
     */
    private void handleChoiceNum(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
            return;
        }
        if (!(response instanceof TLRPC.TL_dataJSON)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }
        String data = ((TLRPC.TL_dataJSON) response).data;
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }
        final ChoiceNumResp resp = JSON.parseObject(data, ChoiceNumResp.class);
        if (resp == null) {
            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            return;
        }
        if (resp.code != 0) {
            return;
        }
        List<DigitalIdVo> choices = resp.data;
        if (choices == null || choices.isEmpty()) {
            return;
        }
        // This disable is queued after the enable posted in getChoiceNum's callback, because
        // handleChoiceNum runs after that post. The button therefore ends up disabled while the
        // loading dialog shows.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tvDigestOpen.setEnabled(false);
                showLoadingDialog();
            }
        });
        // After 500 ms, presents the choices screen with the list and type 1. The true flag
        // removes this fragment from the stack.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("choice_list", new ArrayList<Parcelable>(resp.data));
                bundle.putInt("type", 1);
                presentFragment(new HilamgDigitalIdsActivity(bundle), true);
            }
        }, 500);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Restores light status bar mode and hides any loading dialog shown by handleChoiceNum,
        // since this fragment may be destroyed while that dialog is up.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, org.telegram.messenger.NotificationCenter.closeDigital);
        hideLoadingDialog();
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        // A closeDigital notification removes this fragment from the stack without running an exit
        // animation of its own.
        if (id == org.telegram.messenger.NotificationCenter.closeDigital) {
            removeSelfFromStack();
        }
    }
}
