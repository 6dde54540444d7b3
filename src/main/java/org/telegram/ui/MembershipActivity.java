/*
 * Shows the membership plans on sale in a two-column grid, and the rights of the chosen plan in a
 * three-column grid below it, then takes the user through paying for a plan from their wallet. On
 * creation it asks for two plan lists inside a JSON envelope: flag 1 for plans already opened and
 * flag 0 for plans on sale. Each result reaches handleResult on the UI thread, which fills
 * mOpenedList or mPlanList and then disables every plan not priced above the first opened plan.
 * Buying goes submit click, wallet check, password dialog, password check, purchase, then a fresh
 * fetch of the opened list. mSelectedIndex and mViewArray share their plan indexes with mPlanList.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellalix.hilamg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.dialog.PayDialog;
import org.telegram.ui.Components.dialog.WalletAuthDialog;
import org.telegram.util.GsonUtil;
import org.telegram.util.UrlUtils;

public class MembershipActivity extends BaseFragment {

    /**
     * Index into mPlanList and mViewArray of the chosen plan, or -1 when none can be bought; the
     * submit button, getWalletInfo and buyPlan each read it at the moment they run.
     */
    private int mSelectedIndex = -1;
    /**
     * Holds one plan tile per entry of mPlanList at the same index; handleResult allocates it and
     * the grid builder fills it before disableCheaperPlans reads it.
     */
    private View[] mViewArray;
    /**
     * Plans on sale, fetched with flag 0; handleResult appends to it while it is still empty, so
     * its indexes line up with mViewArray and the tiles.
     */
    private List<TLRPC.VipPackages> mPlanList = new ArrayList<>();
    /**
     * Plans already opened, fetched with flag 1; each non-empty result replaces it, and only its
     * first entry drives the status text and the price threshold.
     */
    private List<TLRPC.VipPackages> mOpenedList = new ArrayList<>();

    private LinearLayout llPlanList;
    private LinearLayout llRightList;

    private TextView tvInfo;
    private TextView tvDuration;
    private TextView tvTips;
    private TextView tvState;

    /**
     * Password entry dialog: finishing the input calls checkPassword, and closing it clears what
     * was typed.
     */
    private PayDialog mPayDialog;
    private WalletAuthDialog authDialog;

    @Override
    public View createView(Context context) {
        // Item id 10 is the one matched in the click handler below to open the bill history.
        ActionBarMenuItem item = actionBar.createMenu().addItem(10, LocaleController.getString("Record", R.string.Record), R.color.black);
        item.getTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("OpenMembership", R.string.OpenMembership));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id; id 10 opens BillActivity with tx_type 19 in its
                // bundle.
                if (id == -1) {
                    finishFragment();
                } else if (id == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tx_type", 19);
                    presentFragment(new BillActivity(bundle));
                }
            }
        });

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_membership, null);
        initView(fragmentView);
        // Both requests are asynchronous and may return in either order. handleResult calls
        // disableCheaperPlans after each one, so the disabling applies once both lists are present.
        getPlanList(1);
        getPlanList(0);
        return fragmentView;
    }

    private void initView(View fragmentView) {
        llPlanList = fragmentView.findViewById(R.id.llPlanList);
        llRightList = fragmentView.findViewById(R.id.llRightList);
        tvInfo = fragmentView.findViewById(R.id.tvInfo);
        tvDuration = fragmentView.findViewById(R.id.tvDuration);
        tvTips = fragmentView.findViewById(R.id.tvTips);
        tvState = fragmentView.findViewById(R.id.tvState);

        // The status area starts in the not-opened state and stays so until a flag 1 result with
        // at least one plan arrives.
        setUnOpenState();

        fragmentView.findViewById(R.id.tvSubmit).setOnClickListener(v -> {
            // mSelectedIndex stays -1 when disableCheaperPlans found no plan to move the selection
            // to, so the buy flow is blocked with a toast.
            if (mSelectedIndex >= 0) {
                getWalletInfo();
            } else {
                ToastUtil.show(LocaleController.getString("NoAvailablePlan", R.string.NoAvailablePlan));
            }
        });

        mPayDialog = new PayDialog(getParentActivity());
        mPayDialog.isHide(true);
        // The typed password goes straight into checkPassword, which closes the dialog whatever
        // the outcome.
        mPayDialog.setOnInputFinishListener(this::checkPassword);
        mPayDialog.setOnCloseListener(() -> mPayDialog.clear());

        authDialog = new WalletAuthDialog(getParentActivity());
        authDialog.setOnSureListener(new WalletAuthDialog.OnSureListener() {
            @Override
            public void onSure() {
                presentFragment(new RealNameAuthActivity());
            }
        });
    }

    /**
     * 获取钱包信息
     */
    private void getWalletInfo() {
        TLRPC.GetUserWalletRequest req = new TLRPC.GetUserWalletRequest();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.GetUserWalletResponse walletInfo = (TLRPC.GetUserWalletResponse) response;
                // The plan is looked up through mSelectedIndex when the response arrives, not when
                // submit was pressed.
                TLRPC.VipPackages plan = mPlanList.get(mSelectedIndex);

                // The wallet state is checked in order: no real-name auth opens the auth dialog,
                // no pay password opens SetPasswordActivity, enough balance opens the pay dialog,
                // and anything else gets the balance toast.
                if (walletInfo.state == 0) {//未实名
                    ToastUtil.show(LocaleController.getString("NoAuth", R.string.NoAuth));
                    authDialog.show();
                } else if (walletInfo.state == 1) {//未设置支付密码
                    ToastUtil.show(LocaleController.getString("PSetPaymentPassword", R.string.PSetPaymentPassword));
                    presentFragment(new SetPasswordActivity());
                } else if (walletInfo.balance >= plan.prices) {//余额足够支付商品金额
                    mPayDialog.setTitle(plan.package_name);
                    mPayDialog.setAmount(plan.prices);
                    mPayDialog.show();
                } else {//余额不足
                    ToastUtil.show(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough));
                }
            } else {
                // Error code 900 gets a timeout message and every other transport error a generic
                // one; both are logged.
                if (error.code == 900) {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoTimeOut", R.string.GetWalletInfoTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("GetWalletInfoError", R.string.GetWalletInfoError));
                }
                Log.e("Error", "ErrorCode:" + error.code + "  ErrorText:" + error.text);
            }
        }), 10);
    }

    /**
     * 校验支付密码
     *
     * @param password 支付密码
     */
    private void checkPassword(String password) {
        TLRPC.WalletCheckPayPasswordRequest request = new TLRPC.WalletCheckPayPasswordRequest();
        request.password = password;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // The dialog is cleared and dismissed before the result is read, so after a rejected
            // password the user must press submit again to get it back.
            mPayDialog.clear();
            mPayDialog.dismiss();
            if (error == null) {
                TLRPC.WalletCommonResponse res = (TLRPC.WalletCommonResponse) response;
                // error_code 0 means the password was accepted and the purchase starts; any other
                // code goes through the shared showError table, for example 1005 shows
                // InvalidPassword.
                if (res.error_code == 0) {
                    buyPlan();
                } else {
                    showError(res.error_code);
                }
            } else {
                if (error.code == 900) {
                    ToastUtil.show(LocaleController.getString("CheckPasswordTimeOut", R.string.CheckPasswordTimeOut));
                } else {
                    ToastUtil.show(LocaleController.getString("CheckPasswordError", R.string.CheckPasswordError));
                }
                FileLog.e("ErrorCode:" + error.code + " ErrorMsg:" + error.text);
            }
        }));
    }

    /**
     * 购买套餐
     */
    private void buyPlan() {
        // The purchase travels as a generic JSON envelope: body_constructor names the inner
        // request type, body_json carries it serialized with Gson, and header_json carries the app
        // id with zip_type 0; getPlanList builds the same envelope.
        TLRPC.TL_mtp2jsonRequest request = new TLRPC.TL_mtp2jsonRequest();
        request.body_constructor = TLRPC.TL_purchaseVipPackageReq.constructor;

        TLRPC.TL_purchaseVipPackageReq body = new TLRPC.TL_purchaseVipPackageReq();
        body.flags = 0;
        // package_id comes from the plan at mSelectedIndex when buyPlan runs.
        body.package_id = mPlanList.get(mSelectedIndex).package_id;
        request.body_json = GsonUtil.GetGson().toJson(body);

        TLRPC.TL_mtp2jsonHeader head = new TLRPC.TL_mtp2jsonHeader();
        head.zip_type = 0;
        head.app_id = BuildVars.APP_ID;
        request.header_json = GsonUtil.GetGson().toJson(head);

        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Transport errors and empty responses are only logged; the user sees no toast for
                // them.
                if (error != null) {
                    FileLog.e("TL_purchaseVipPackageReq error : " + error.code + " = " + error.text);
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_purchaseVipPackageReq response is null");
                    return;
                }

                TLRPC.TL_mtp2jsonResponse res = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_purchaseVipPackageReq ret_code is " + res.ret_code.code);
                int code = res.ret_code.code;
                // A nonzero ret_code is a server-side failure, mapped to a message by showError.
                if (code != 0) {
                    showError(code);
                } else {
                    ToastUtil.show(LocaleController.getString("BuyPlanSuccess", R.string.BuyPlanSuccess));
                    FileLog.d("TL_purchaseVipPackageReq body_json is " + res.body_json);
                    // Success fetches only the opened list again; handleResult then updates the
                    // validity date and disables plans that are now priced at or below it.
                    getPlanList(1);
                }
            }
        }, 10);
    }

    /**
     * 选择套餐
     *
     * @param v 待选择的套餐
     */
    private void setSelectPlan(View v) {
        // Walks every tile so that only the clicked one ends up selected; the rights grid is
        // rebuilt only when the clicked tile was not already selected, so tapping the current plan
        // changes nothing visible.
        for (int i = 0; i < mViewArray.length; i++) {
            View view = mViewArray[i];
            if (v == view) {
                mSelectedIndex = i;
                if (!view.isSelected()) {
                    addView(llRightList, mPlanList.get(i));
                }
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * 设置未开通状态下的信息
     */
    private void setUnOpenState() {
        tvInfo.setText(LocaleController.getString("OpenSuggest", R.string.OpenSuggest));
        tvDuration.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        tvState.setText(LocaleController.getString("NotOpen", R.string.NotOpen));
        tvState.setSelected(false);
    }

    /**
     * 设置已开通状态下的信息
     */
    private void setOpenState(TLRPC.VipPackages plan) {
        tvInfo.setText(LocaleController.getString("ValidDuration", R.string.ValidDuration));
        tvDuration.setVisibility(View.VISIBLE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // until_time is in seconds; multiplying by 1000L gives the milliseconds Date expects and
        // does the math in long, so 2,000,000,000 seconds becomes 2,000,000,000,000 ms without int
        // overflow. The date is formatted in the device's default time zone.
        tvDuration.setText(format.format(new Date(plan.until_time * 1000L)));
        tvTips.setVisibility(View.VISIBLE);
        tvTips.setText(plan.remark);
        tvState.setText(LocaleController.getString("HasOpen", R.string.HasOpen));
        tvState.setSelected(true);
    }

    /**
     * 获取套餐列表
     */
    private void getPlanList(int vipFlag) {
        TLRPC.TL_mtp2jsonRequest request = new TLRPC.TL_mtp2jsonRequest();
        request.body_constructor = TLRPC.TL_getVipPackagesReq.constructor;

        TLRPC.TL_getVipPackagesReq body = new TLRPC.TL_getVipPackagesReq();
        // flags picks which list comes back: handleResult treats 0 as the plans on sale and 1 as
        // the plans already opened; package_type is always 0 here.
        body.flags = vipFlag;
        body.package_type = 0;
        request.body_json = GsonUtil.GetGson().toJson(body);

        TLRPC.TL_mtp2jsonHeader head = new TLRPC.TL_mtp2jsonHeader();
        head.zip_type = 0;
        head.app_id = BuildVars.APP_ID;
        request.header_json = GsonUtil.GetGson().toJson(head);

        ConnectionsManager.getInstance(currentAccount).sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Transport errors and empty responses are only logged and handleResult is not
                // called, so the screen keeps what it had.
                if (error != null) {
                    FileLog.e("TL_getVipPackagesReq error : " + error.code + " = " + error.text);
                    return;
                }
                if (response == null) {
                    FileLog.e("TL_getVipPackagesReq response is null");
                    return;
                }

                TLRPC.TL_mtp2jsonResponse res = (TLRPC.TL_mtp2jsonResponse) response;
                FileLog.d("TL_getVipPackagesReq ret_code is " + res.ret_code.code);
                int code = res.ret_code.code;
                if (code != 0) {
                    showError(code);
                } else {
                    FileLog.d("TL_getVipPackagesReq body_json is " + res.body_json);
                    // body_json is parsed on the callback's thread, and only the list is handed to
                    // the UI thread, where all the view fields are touched.
                    TLRPC.TL_getVipPackagesResp resp = GsonUtil.GetGson().fromJson(res.body_json, TLRPC.TL_getVipPackagesResp.class);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(resp.vip_packages, vipFlag);
                        }
                    });
                }
            }
        }, 10);
    }

    /**
     * 处理套餐列表数据
     */
    private void handleResult(List<TLRPC.VipPackages> list, int vipFlag) {
        // A null or empty list changes nothing, so the previous plans or open state stay on
        // screen; disableCheaperPlans still runs.
        if (list != null && list.size() > 0) {
            if (vipFlag == 0) {
                // The first plan starts selected, matching the selected flag given to the tile at
                // position 0 and the rights grid built from list.get(0).
                mSelectedIndex = 0;
                mViewArray = new View[list.size()];
                // mPlanList must hold the plans before the grid is built, because the tile builder
                // reads plans from mPlanList by position, not from list.
                mPlanList.addAll(list);
                addView(llPlanList, list);
                addView(llRightList, list.get(0));
            } else if (vipFlag == 1) {
                mOpenedList.clear();
                mOpenedList.addAll(list);
                // Only the first opened plan is shown, and it is also the one disableCheaperPlans
                // measures prices against.
                setOpenState(mOpenedList.get(0));
            }
        }
        disableCheaperPlans();
    }

    /**
     * 价格不高于已开通套餐的套餐设为不可用
     */
    private void disableCheaperPlans() {
        // Needs both lists, so it does real work only once both responses have arrived, whichever
        // came second.
        if (mOpenedList.size() > 0 && mPlanList.size() > 0) {
            TLRPC.VipPackages openedPlan = mOpenedList.get(0);
            for (int i = 0; i < mPlanList.size(); i++) {
                // A plan priced at or below the first opened plan is disabled. If it held the
                // selection, the selection moves to the next index, and the loop moves it on again
                // when that tile is cheap too. With an opened price of 3000 and plans 1000, 3000,
                // 5000 with index 0 selected, index 0 passes to 1, 1 passes to 2, and 5000 stays
                // enabled and selected.
                if (openedPlan.prices >= mPlanList.get(i).prices) {
                    View view = mViewArray[i];
                    if (view.isSelected()) {
                        view.setSelected(false);
                        int priceIndex = i + 1;
                        // When the disabled plan is the last one, nothing follows it:
                        // mSelectedIndex becomes -1 and the rights grid shows that last plan's
                        // rights.
                        if (priceIndex < mViewArray.length) {
                            setSelectPlan(mViewArray[priceIndex]);
                        } else {
                            mSelectedIndex = -1;
                            addView(llRightList, mPlanList.get(i));
                        }
                    }
                    view.setEnabled(false);
                }
            }
        }
    }

    /**
     * 添加套餐
     *
     * @param vg   容器
     * @param list 套餐集合
     */
    private void addView(ViewGroup vg, List<TLRPC.VipPackages> list) {
        // The row count is the list size divided by 2, rounded up; 5 plans give 2 + 1 = 3 rows.
        int row = (list.size() / 2) + ((list.size() % 2 == 0) ? 0 : 1);
        for (int i = 0; i < row; i++) {
            LinearLayout ll = new LinearLayout(llPlanList.getContext());

            // Each horizontal row is spacer, tile 2i, spacer, tile 2i+1, spacer; the equal-weight
            // spacers spread the two tiles across the width, and only position 0 starts selected.
            addView(ll);
            addView(ll, i == 0, i * 2);
            addView(ll);
            addView(ll, false, i * 2 + 1);
            addView(ll);

            vg.addView(ll);
        }
    }

    /**
     * 添加会员权益
     *
     * @param vg   容器
     * @param plan 套餐(含有会员权益)
     */
    private void addView(ViewGroup vg, TLRPC.VipPackages plan) {
        vg.removeAllViews();
        List<TLRPC.VipRights> list = plan.package_rights;
        // Three rights per row, rounded up: 7 rights give 2 + 1 = 3 rows, the last holding index 6
        // and two null slots.
        int row = (list.size() / 3) + ((list.size() % 3 == 0) ? 0 : 1);
        for (int i = 0; i < row; i++) {
            LinearLayout ll = new LinearLayout(llRightList.getContext());

            addView(ll);
            // The first slot of each row always exists, because i * 3 is below the size for every
            // i under the row count.
            addView(ll, list.get(i * 3));
            addView(ll);
            int rightIndex = i * 3 + 1;
            // Indexes past the end pass null, which yields an invisible cell that keeps the three
            // columns aligned.
            addView(ll, (rightIndex) < list.size() ? list.get(rightIndex) : null);
            addView(ll);
            rightIndex++;
            addView(ll, (rightIndex) < list.size() ? list.get(rightIndex) : null);
            addView(ll);

            vg.addView(ll);
        }
    }

    /**
     * 添加会员套餐
     *
     * @param vg       容器
     * @param selected 是否选中
     * @param pos      对应索引
     */
    private void addView(ViewGroup vg, boolean selected, int pos) {
        // Inflated against the row without attaching, then added, so item_plan's own layout params
        // apply inside the row.
        View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_plan, vg, false);
        vg.addView(v);

        // Positions past the end of mPlanList, such as the second slot of an odd-sized list, stay
        // invisible so the lone tile keeps its column width, and they get no mViewArray entry.
        TLRPC.VipPackages plan = pos >= mPlanList.size() ? null : mPlanList.get(pos);
        if (plan == null) {
            v.setVisibility(View.INVISIBLE);
        } else {
            // Registering the tile here is what lets setSelectPlan and disableCheaperPlans find it
            // by plan index.
            mViewArray[pos] = v;
            v.setSelected(selected);
            TextView tvName = v.findViewById(R.id.tvName);
            TextView tvPrice = v.findViewById(R.id.tvPrice);
            TextView tvDesc = v.findViewById(R.id.tvDesc);

            tvName.setText(plan.package_name);
            // prices is divided by 100 for display; the undivided value is what getWalletInfo
            // compares with the balance and passes to the pay dialog.
            tvPrice.setText(String.format("¥%s", plan.prices / 100));
            tvDesc.setText(plan.remark);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPlan(v);
                }
            });
        }
    }

    /**
     * 添加会员权益
     *
     * @param vg    容器
     * @param right 会员权益
     */
    private void addView(ViewGroup vg, TLRPC.VipRights right) {
        View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_right, vg, false);
        vg.addView(v);

        // A null right, the padding at the end of the last row, becomes an invisible placeholder
        // of the same size.
        if (right == null) {
            v.setVisibility(View.INVISIBLE);
        } else {
            TextView tvName = v.findViewById(R.id.tvName);
            ImageView ivLogo = v.findViewById(R.id.ivLogo);

            // Without an icon URL, a built-in drawable is picked by right_type, with a default for
            // unlisted types; with one, Glide loads the image from the URI that UrlUtils.parseUri
            // builds.
            if (TextUtils.isEmpty(right.icon)) {
                switch (right.right_type) {
                    case 5:
                        ivLogo.setImageResource(R.drawable.ic_advert_suggest);
                        break;
                    case 2:
                        ivLogo.setImageResource(R.drawable.ic_more_visit);
                        break;
                    case 6:
                        ivLogo.setImageResource(R.drawable.ic_relate_suggest);
                        break;
                    case 1:
                        ivLogo.setImageResource(R.drawable.ic_goods_suggest);
                        break;
                    case 7:
                        ivLogo.setImageResource(R.drawable.ic_withdraw_benefit);
                        break;
                    case 8:
                        ivLogo.setImageResource(R.drawable.ic_exclusive_service);
                        break;
                    case 4:
                        ivLogo.setImageResource(R.drawable.ic_sync_moment);
                        break;
                    case 3:
                        ivLogo.setImageResource(R.drawable.ic_exchange_protect);
                        break;
                    default:
                        ivLogo.setImageResource(R.drawable.ic_right_default);
                        break;
                }
            } else {
                Glide.with(ivLogo).load(UrlUtils.parseUri(right.icon)).into(ivLogo);
            }
            tvName.setText(right.name);
        }
    }

    /**
     * 添加占位符
     *
     * @param vg 容器
     */
    private void addView(ViewGroup vg) {
        View v = new View(vg.getContext());
        // Zero width with weight 1 gives every spacer in a row an equal share of the space the
        // items leave over.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1);
        lp.weight = 1;
        vg.addView(v, lp);
    }

    private void showError(int code) {
        // Maps codes 1000 to 1014 to localized toasts and any other code to UnknownError; the
        // password check, the purchase and the plan list results all use it.
        switch (code) {
            case 1000:
                ToastUtil.show(LocaleController.getString("UnsupportedReq", R.string.UnsupportedReq));
                break;
            case 1001:
                ToastUtil.show(LocaleController.getString("NoPermission", R.string.NoPermission));
                break;
            case 1002:
                ToastUtil.show(LocaleController.getString("NotFound", R.string.NotFound));
                break;
            case 1003:
                ToastUtil.show(LocaleController.getString("DatabaseError", R.string.DatabaseError));
                break;
            case 1004:
                ToastUtil.show(LocaleController.getString("ServerError", R.string.ServerError));
                break;
            case 1005:
                ToastUtil.show(LocaleController.getString("InvalidPassword", R.string.InvalidPassword));
                break;
            case 1006:
                ToastUtil.show(LocaleController.getString("InvalidParams", R.string.InvalidParams));
                break;
            case 1007:
                ToastUtil.show(LocaleController.getString("InvalidReceipt", R.string.InvalidReceipt));
                break;
            case 1008:
                ToastUtil.show(LocaleController.getString("ThirdPartyError", R.string.ThirdPartyError));
                break;
            case 1009:
                ToastUtil.show(LocaleController.getString("InvalidJson", R.string.InvalidJson));
                break;
            case 1010:
                ToastUtil.show(LocaleController.getString("OutTodayLimit", R.string.OutTodayLimit));
                break;
            case 1011:
                ToastUtil.show(LocaleController.getString("OutPlanLimit", R.string.OutPlanLimit));
                break;
            case 1012:
                ToastUtil.show(LocaleController.getString("InvalidRightsType", R.string.InvalidRightsType));
                break;
            case 1013:
                ToastUtil.show(LocaleController.getString("InvalidPlan", R.string.InvalidPlan));
                break;
            case 1014:
                ToastUtil.show(LocaleController.getString("PlanExpire", R.string.PlanExpire));
                break;
            default:
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
                break;
        }
    }
}
