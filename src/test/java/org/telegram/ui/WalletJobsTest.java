/*
 * Robolectric tests of the wallet screens against the AppHarness server: membership purchase, the
 * bills list, the VIP and payment screens, the OpenSDK entry activity, gold coins, the receipt
 * amount editor and the withdrawal chooser. Every test calls signIn first, which sets activity and
 * uid. The private helpers then act on the top fragment of that activity and idle the main looper
 * after each click or present. Server state is seeded and checked directly through the harness
 * server. What the app shows is checked through toasts, dialogs and visible texts. tearDown clears
 * PayTask's canned result and restarts the harness server after every test.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.AppHarness.find;
import static org.telegram.AppHarness.server;
import static org.telegram.AppHarness.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vellalix.hilamg.R;
import com.vellalix.hilamg.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppHarness;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.pay.PaymentInfo;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.dialog.PayDialog;
import org.telegram.ui.Components.dialog.WalletAuthDialog;
import org.telegram.ui.Components.dialog.WithdrawalPaymentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Set by signIn; every helper that reads the top fragment goes through this field.
     */
    private LaunchActivity activity;
    /**
     * The signed-in user's server id, used to seed and check that user's wallet state.
     */
    private int uid;

    @After
    public void tearDown() throws Exception {
        // Tests that set an Alipay result through PayTask.setTestResult leave it behind unless it
        // is cleared here.
        PayTask.setTestResult(null);
        // Restarting the server after every test also undoes serverDown-style changes and seeded
        // data.
        AppHarness.startServer();
    }

    private void signIn() throws Exception {
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            UserConfig.getInstance(UserConfig.selectedAccount).clearConfig();
        }
        // AppHarness.signIn() without arguments signs into a harness-chosen account, and
        // AppHarness.userId() then reports its id.
        activity = AppHarness.signIn();
        uid = AppHarness.userId();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private void present(BaseFragment fragment) {
        activity.getActionBarLayout().presentFragment(fragment, false);
        ShadowLooper.idleMainLooper();
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void openMine(int row) {
        click(activity.findViewById(R.id.bt_mine));
        // The row is looked up in the top fragment's view, which after the tab click is the me
        // page.
        click(top().getFragmentView().findViewById(row));
    }

    private TextView text(View root, String text) {
        // Waits for a TextView with exactly this text, then returns the last match in the order
        // find lists the views.
        waitFor(() -> find(root, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(text)));
        return find(root, TextView.class).stream().filter(t -> t.getText().toString().equals(text)).reduce((a, b) -> b).get();
    }

    private TextView text(String text) {
        return text(top().getFragmentView(), text);
    }

    private static String str(String key, int res) {
        // Resolving expected strings through LocaleController matches the app's own lookup, so the
        // checks hold in whatever locale the app resolves.
        return LocaleController.getString(key, res);
    }

    private static void toast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View dialogView(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private int rows() {
        RecyclerView list = top().getFragmentView().findViewById(R.id.bill);
        // A list with no adapter yet counts as zero rows, so waitFor can poll before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    // ---- Membership (me page): VIP through the wallet ----

    @Test
    public void membershipAsksForRealNameThenPayPassword() throws Exception {
        signIn();
        openMine(R.id.mine_membership);
        assertTrue(top() instanceof MembershipActivity);
        // Waits until at least one plan row has been added before submitting.
        waitFor(() -> ((android.view.ViewGroup) top().getFragmentView().findViewById(R.id.llPlanList)).getChildCount() > 0);
        click(top().getFragmentView().findViewById(R.id.tvSubmit));
        // A new account has no real-name record, so the first submit shows NoAuth and a
        // WalletAuthDialog.
        toast(str("NoAuth", R.string.NoAuth));
        WalletAuthDialog auth = (WalletAuthDialog) ShadowDialog.getLatestDialog();
        click(auth.findViewById(R.id.sure));
        assertTrue(top() instanceof RealNameAuthActivity);
        List<EditText> fields = find(top().getFragmentView(), EditText.class);
        fields.get(0).setText("Li Lei");
        // An ID number this short is rejected with InvalidParams, and the server stays unverified.
        fields.get(1).setText("12345");
        click(text(str("Submit", R.string.Submit)));
        toast(str("InvalidParams", R.string.InvalidParams));
        assertFalse(server.realNameVerified(uid));
        fields.get(1).setText("11010519491231002X");
        click(text(str("Submit", R.string.Submit)));
        waitFor(() -> top() instanceof MembershipActivity);
        // A well-formed ID number passes, and the app returns to the membership screen.
        assertTrue(server.realNameVerified(uid));

        click(top().getFragmentView().findViewById(R.id.tvSubmit));
        waitFor(() -> top() instanceof SetPasswordActivity);
        fields = find(top().getFragmentView(), EditText.class);
        fields.get(0).setText("123456");
        // Two differing entries are refused with PayPasswordMismatch before any password is saved.
        fields.get(1).setText("123457");
        click(text(str("Submit", R.string.Submit)));
        toast(str("PayPasswordMismatch", R.string.PayPasswordMismatch));
        fields.get(1).setText("123456");
        click(text(str("Submit", R.string.Submit)));
        waitFor(() -> top() instanceof MembershipActivity);

        click(top().getFragmentView().findViewById(R.id.tvSubmit));
        // With real name and pay password set but no balance seeded, the third submit reaches
        // BalanceNotEnough.
        toast(str("BalanceNotEnough", R.string.BalanceNotEnough));
    }

    @Test
    public void membershipBuysPlanWithPayPasswordAndShowsRecord() throws Exception {
        signIn();
        // The pay password and a balance of 10000 are seeded directly on the server instead of
        // through the screens.
        server.setPayPassword(uid, "123456");
        server.setBalance(uid, 10000);
        openMine(R.id.mine_membership);
        waitFor(() -> ((android.view.ViewGroup) top().getFragmentView().findViewById(R.id.llPlanList)).getChildCount() > 0);
        click(top().getFragmentView().findViewById(R.id.tvSubmit));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        PayDialog pay = (PayDialog) ShadowDialog.getLatestDialog();
        // Setting the text alone submits the password, with no button click. A wrong password
        // closes the dialog, shows InvalidPassword, and leaves VIP off and the balance at 10000.
        find(dialogView(pay), EditText.class).get(0).setText("654321");
        toast(str("InvalidPassword", R.string.InvalidPassword));
        assertFalse(pay.isShowing());
        assertFalse(server.isVip(uid));
        assertEquals(10000, server.balance(uid));

        click(top().getFragmentView().findViewById(R.id.tvSubmit));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // The dialog is fetched again because submitting opens a new one.
        find(dialogView(ShadowDialog.getLatestDialog()), EditText.class).get(0).setText("123456");
        toast(str("BuyPlanSuccess", R.string.BuyPlanSuccess));
        assertTrue(server.isVip(uid));
        // The first plan costs 3000, so 10000 - 3000 leaves 7000. Bills show -3000 as ￥30.00, so
        // amounts are in cents.
        assertEquals(7000, server.balance(uid));
        TextView state = top().getFragmentView().findViewById(R.id.tvState);
        waitFor(() -> str("HasOpen", R.string.HasOpen).contentEquals(state.getText()));

        // The first menu item of the action bar opens the bill list.
        click(find(top().getActionBar(), ActionBarMenuItem.class).get(0));
        assertTrue(top() instanceof BillActivity);
        // The purchase is the only bill, and the type filter is hidden on this screen.
        waitFor(() -> rows() == 1);
        assertEquals(View.GONE, top().getFragmentView().findViewById(R.id.bill_type).getVisibility());
    }

    // ---- BillActivity ----

    @Test
    public void billsShowTotalsFilterRefreshAndLoadMore() throws Exception {
        signIn();
        // 22 bills of +100 of type 1 and one bill of -3000 of type 19 give 23 rows in all.
        for (int i = 0; i < 22; i++) {
            server.addBill(uid, 1, 100, "recharge " + i);
        }
        server.addBill(uid, 19, -3000, "Monthly VIP");
        present(new BillActivity(null));
        // The first page holds 20 rows.
        waitFor(() -> rows() == 20);
        View root = top().getFragmentView();
        // Totals follow the rows loaded so far. The first page has the -3000 bill and 19 of the
        // +100 bills, giving ￥19.00 in and ￥30.00 out.
        text(str("InCome", R.string.InCome) + " ￥19.00");
        text(str("Expend", R.string.Expend) + " ￥30.00");
        SmartRefreshLayout refresh = root.findViewById(R.id.refresh);
        refresh.autoLoadMore();
        waitFor(() -> rows() == 23);
        // After the second page all 22 income bills are loaded: 22 × 100 = ￥22.00.
        text(str("InCome", R.string.InCome) + " ￥22.00");
        refresh.autoLoadMore();
        // All 23 rows are already loaded, so a further load shows NoMore and the count stays at
        // 23.
        toast(str("NoMore", R.string.NoMore));
        assertEquals(23, rows());

        click(root.findViewById(R.id.bill_type));
        click(text(dialogView(ShadowDialog.getLatestDialog()), str("BillTypeVip", R.string.BillTypeVip)));
        // Filtering by BillTypeVip keeps only the type-19 bill.
        waitFor(() -> rows() == 1);
        assertEquals(str("BillTypeVip", R.string.BillTypeVip), ((TextView) root.findViewById(R.id.text_type)).getText().toString());

        server.addBill(uid, 19, -8000, "Quarterly VIP");
        refresh.autoRefresh();
        // Refreshing keeps the VIP filter and picks up the new type-19 bill, giving two rows.
        waitFor(() -> rows() == 2);
        ClassicsHeader header = find(refresh, ClassicsHeader.class).get(0);
        waitFor(() -> "Refresh complete".contentEquals(header.getText()));
    }

    @Test
    public void failedLoadMoreDoesNotSkipAPage() throws Exception {
        signIn();
        // 45 bills fill two pages of 20 and a third of 5.
        for (int i = 0; i < 45; i++) {
            server.addBill(uid, 1, 100, "bill " + i);
        }
        present(new BillActivity(null));
        waitFor(() -> rows() == 20);
        SmartRefreshLayout refresh = top().getFragmentView().findViewById(R.id.refresh);
        // With the connection's user id set to 0, the next bills request fails and GetBillsError
        // is shown.
        ConnectionsManager.getInstance(0).setUserId(0);
        refresh.autoLoadMore();
        toast(str("GetBillsError", R.string.GetBillsError));
        ConnectionsManager.getInstance(0).setUserId(uid);
        refresh.autoLoadMore();
        // Once the id is restored, the next load brings rows 21 to 40, showing the failed load did
        // not move the page forward.
        waitFor(() -> rows() == 40);
        refresh.autoLoadMore();
        waitFor(() -> rows() == 45);
    }

    // ---- HilamgVipActivity (nothing in the build opens it) and HilamgPaymentActivity ----

    private void openVip() {
        present(new HilamgVipActivity());
        ShadowLooper.idleMainLooper();
        // Waits for the first plan's price, so the plan list has loaded before any test acts on
        // it.
        text("¥30.00");
    }

    @Test
    public void vipShowsPlansOpensPaymentBillsAndPrivacy() throws Exception {
        signIn();
        openVip();
        text(str("OpenVipTips", R.string.OpenVipTips));
        // Clicking the parent of the ¥80.00 price selects that plan; the pay label then starts
        // with "Pay" and ends with its price.
        click((View) text("¥80.00").getParent());
        assertTrue(find(top().getFragmentView(), TextView.class).stream().anyMatch(t -> t.getText().toString().endsWith("80.00") && t.getText().toString().startsWith("Pay")));

        click(text(str("OrderRecord", R.string.OrderRecord)));
        assertTrue(top() instanceof BillActivity);
        activity.getActionBarLayout().getLastFragment().finishFragment();
        ShadowLooper.idleMainLooper();

        // The list is scrolled first so the HideOnlineState row is on screen before it is looked
        // up.
        find(top().getFragmentView(), RecyclerView.class).get(0).scrollToPosition(3);
        click((View) text(str("HideOnlineState", R.string.HideOnlineState)).getParent());
        assertTrue(top() instanceof PrivacyControlActivity);
        // The check mark shows the current privacy choice has loaded before a new one is picked.
        waitFor(() -> find(top().getFragmentView(), TextView.class).stream().anyMatch(t -> "✓".contentEquals(t.getText())));
        click((View) text(str("PrivacyNobody", R.string.PrivacyNobody)).getParent());
        // Picking PrivacyNobody is saved on the server as value 2.
        waitFor(() -> server.privacy(uid) == 2);
        activity.getActionBarLayout().getLastFragment().finishFragment();
        ShadowLooper.idleMainLooper();

        TextView pay = text(str("OpenNow", R.string.OpenNow));
        // OpenNow becomes enabled only after loading, so the test waits before clicking it.
        waitFor(pay::isEnabled);
        click(pay);
        assertTrue(top() instanceof HilamgPaymentActivity);
        // The payment screen shows the plan chosen earlier, ¥80.00, not the first plan.
        text(top().getFragmentView(), "¥ 80.00");
    }

    static void installApp(String packageName) {
        // Registers a launcher-style activity for the package with Robolectric's package manager,
        // so the app sees the package as installed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    /** Alipay's answer that the trade was paid, for PayTask.setTestResult. */
    static Map<String, String> alipayPaid(String tradeNo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // The result string nests the trade number inside alipay_trade_app_pay_response, next to
        // its code.
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"trade_no\":\"" + tradeNo + "\"}}");
        return result;
    }

    @Test
    public void paymentEndsUnpaidWithStandInsAndPaysWhenAlipayAnswersPaid() throws Exception {
        signIn();
        openVip();
        TextView open = text(str("OpenNow", R.string.OpenNow));
        waitFor(open::isEnabled);
        click(open);
        View root = top().getFragmentView();
        TextView payButton = text(str("Payment", R.string.Payment));
        click(payButton);
        // The default method is WeChat, and with no WeChat app present the app stops at a toast.
        toast(str("WechatNotInstalled", R.string.WechatNotInstalled));
        click(text(root, str("Alipay", R.string.Alipay)));
        click(payButton);
        toast(str("AlipayNotInstalled", R.string.AlipayNotInstalled));
        installApp("com.eg.android.AlipayGphone");
        click(payButton);
        // With Alipay present but no canned PayTask result, the payment ends unpaid and VIP stays
        // off.
        toast("Payment not made");
        assertFalse(server.isVip(uid));

        // The canned result carries a trade number built from uid, and paying with it makes the
        // user VIP and leaves the payment screen.
        PayTask.setTestResult(alipayPaid("T" + uid));
        click(payButton);
        waitFor(() -> server.isVip(uid));
        waitFor(() -> !(top() instanceof HilamgPaymentActivity));

        // opened again, the VIP screen shows the membership: the renew label and the badge by the name
        openVip();
        text(str("RechargeNow", R.string.RechargeNow));
        String name = org.telegram.messenger.UserObject.getUserName(UserConfig.getInstance(0).getCurrentUser());
        // Index 2 of getCompoundDrawables is the right drawable, which holds the badge next to the
        // name.
        assertTrue(text(name).getCompoundDrawables()[2] != null);
    }

    @Test
    public void digitalIdPaymentIsRefusedUnconfirmedAndRecordedWhenAlipayAnswersPaid() throws Exception {
        signIn();
        AtomicReference<TLRPC.TL_dataJSON> form = new AtomicReference<>();
        // Fetches the payment form straight from the server; its JSON data lists one PaymentInfo
        // per pay type.
        ConnectionsManager.getInstance(0).sendRequest(new TLRPC.TL_hialmg_payments_getPaymentForm(), (response, error) -> form.set((TLRPC.TL_dataJSON) response));
        waitFor(() -> form.get() != null);
        ArrayList<PaymentInfo> payments = new ArrayList<>(JSON.parseArray(form.get().data, PaymentInfo.class));
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelableArrayList("payments", payments);
        // The payment screen receives these payments and product type 1 through its arguments.
        args.putInt("product_type", 1);
        long alipayOrder = payments.stream().filter(p -> "alipay".equals(p.paytype)).findFirst().get().id;

        // A form with a made-up trade number, which Alipay never answered paid, is refused.
        TLRPC.TL_hilamg_payments_sendPaymentForm madeUp = new TLRPC.TL_hilamg_payments_sendPaymentForm();
        madeUp.json = new TLRPC.TL_dataJSON();
        // out_trade_no is written as a bare number and trade_no as a string, the form the server
        // expects.
        madeUp.json.data = "{\"out_trade_no\":" + alipayOrder + ",\"trade_no\":\"made-up\"}";
        AtomicReference<TLRPC.TL_error> refused = new AtomicReference<>();
        ConnectionsManager.getInstance(0).sendRequest(madeUp, (response, error) -> refused.set(error));
        waitFor(() -> refused.get() != null);
        assertEquals("PAYMENT_NOT_CONFIRMED", refused.get().text);
        assertFalse(server.isPaid(alipayOrder));

        present(new HilamgPaymentActivity(args));
        ShadowLooper.idleMainLooper();
        installApp("com.eg.android.AlipayGphone");
        click(text(str("Alipay", R.string.Alipay)));
        PayTask.setTestResult(alipayPaid("D" + uid));
        click(text(str("Payment", R.string.Payment)));
        // Paying through the screen with a canned Alipay answer marks the order paid, while VIP
        // stays off.
        waitFor(() -> server.isPaid(alipayOrder));
        assertFalse(server.isVip(uid));
    }

    // ---- WXEntryActivity: the OpenSDK's answers ----

    @Test
    public void wechatAnswersAreRelayedAndItsPaymentIsRefused() throws Exception {
        signIn();
        openVip();
        TextView open = text(str("OpenNow", R.string.OpenNow));
        waitFor(open::isEnabled);
        click(open);
        assertTrue(top() instanceof HilamgPaymentActivity);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        // A failed payment answer is relayed as a wx_pay_result broadcast carrying its code, and
        // the payment screen stays open.
        wx.onResp(failed);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("wx_pay_result", sent.get(sent.size() - 1).getAction());
        assertEquals(BaseResp.ErrCode.ERR_COMM, sent.get(sent.size() - 1).getIntExtra("StatusCode", 0));
        assertTrue(top() instanceof HilamgPaymentActivity);

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "auth-code";
        wx.onResp(login);
        // Each answer's broadcast is read as the last entry of the list.
        assertEquals("auth-code", sent.get(sent.size() - 1).getStringExtra("code"));
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(cancelled);
        // A cancelled sign-in is relayed with the error code as the code string, -2 for
        // ERR_USER_CANCEL.
        assertEquals("-2", sent.get(sent.size() - 1).getStringExtra("code"));
        assertFalse(server.isVip(uid));

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.transaction = "wx-transaction";
        wx.onResp(paid);
        // A successful payment is relayed with StatusCode 0, and the entry activity finishes.
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("StatusCode", -1));
        assertTrue(wx.isFinishing());
        // No provider here confirms a WeChat trade, so the server refuses the form and the app shows it.
        toast("PAYMENT_NOT_CONFIRMED");
        assertFalse(server.isVip(uid));
        assertTrue(top() instanceof HilamgPaymentActivity);
    }

    // ---- EarnGoldActivity (me page) ----

    @Test
    public void earnGoldShowsCoinsStreakTasksAndLinks() throws Exception {
        signIn();
        server.setCoins(uid, 120);
        // A type-30 bill of 6 is what the gold record screen later shows as "+6".
        server.addBill(uid, 30, 6, "Sign in");
        openMine(R.id.mine_earn_gold);
        assertTrue(top() instanceof EarnGoldActivity);
        View root = top().getFragmentView();
        waitFor(() -> "120".contentEquals(((TextView) root.findViewById(R.id.tv_coin_num)).getText()));
        // The streak label is matched against its full exact text.
        text("连续签到0天 明天继续签到赚2金币");
        RecyclerView tasks = root.findViewById(R.id.recyclerView);
        // Three task rows are expected from the server.
        waitFor(() -> tasks.getAdapter().getItemCount() == 3);
        // The title's grandparent is the clickable task row.
        click((View) text(root, "Invite a friend").getParent().getParent());
        assertTrue(top() instanceof TaskDetailActivity);
        text("Invite a friend to register");
        top().finishFragment();
        ShadowLooper.idleMainLooper();

        click(root.findViewById(R.id.tv_gold_record));
        assertTrue(top() instanceof GoldCoinCenterActivity);
        text("+6");
        top().finishFragment();
        ShadowLooper.idleMainLooper();
        click(root.findViewById(R.id.iv_question));
        assertTrue(top() instanceof GoldCoinRuleActivity);
        top().finishFragment();
        ShadowLooper.idleMainLooper();

        SmartRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        // autoRefresh and autoLoadMore return true when the layout accepts the request.
        assertTrue(refresh.autoRefresh());
        ClassicsHeader header = find(refresh, ClassicsHeader.class).get(0);
        waitFor(() -> "Refresh complete".contentEquals(header.getText()));
        assertTrue(refresh.autoLoadMore());
    }

    // ---- EditAmountActivity (me page) ----

    @Test
    public void editAmountKeepsCapAndZeroChecksAndSendsCentsWithNote() throws Exception {
        signIn();
        openMine(R.id.mine_edit_amount);
        assertTrue(top() instanceof EditAmountActivity);
        View root = top().getFragmentView();
        EditText amount = root.findViewById(R.id.etAmount);
        View confirm = root.findViewById(R.id.tvConfirm);
        amount.setText("0");
        // An amount of zero leaves confirm disabled.
        assertFalse(confirm.isEnabled());
        amount.setText("300000");
        // Input above 200000 does not stay as typed; the field is held at 200000 or below.
        assertTrue(Double.parseDouble(amount.getText().toString()) <= 200000);
        amount.setText("0.531");
        // More than two decimal places is rejected, and the field is left empty.
        assertEquals("", amount.getText().toString());

        click(root.findViewById(R.id.tvRemarkLabel));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.et_content)).setText("Lunch");
        click(note.findViewById(R.id.tv_done));
        assertEquals("Lunch", ((TextView) root.findViewById(R.id.tvRemarkContent)).getText().toString());
        // Once a note is saved, the label changes to Modify.
        assertEquals(str("Modify", R.string.Modify), ((TextView) root.findViewById(R.id.tvRemarkLabel)).getText().toString());

        // A one-element array lets the lambda store the notification's arguments.
        Object[][] received = new Object[1][];
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> received[0] = args;
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.setReceiptAmount);
        amount.setText("0.53");
        assertTrue(confirm.isEnabled());
        click(confirm);
        // The observer is removed before the assertions, so a failure does not leave it
        // registered.
        NotificationCenter.getInstance(0).removeObserver(observer, NotificationCenter.setReceiptAmount);
        // 0.53 is sent as 53 cents, with the note as the second argument, and the editor then
        // closes.
        assertEquals(53, received[0][0]);
        assertEquals("Lunch", received[0][1]);
        assertFalse(top() instanceof EditAmountActivity);
    }

    @Test
    public void editAmountSendsNoNoteOnceTheNoteIsCleared() throws Exception {
        signIn();
        openMine(R.id.mine_edit_amount);
        View root = top().getFragmentView();
        // A note is saved and then cleared, to check that clearing it really removes it.
        for (String note : new String[]{"Lunch", ""}) {
            click(root.findViewById(R.id.tvRemarkLabel));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_content)).setText(note);
            click(dialog.findViewById(R.id.tv_done));
        }
        Object[][] received = new Object[1][];
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> received[0] = args;
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.setReceiptAmount);
        ((EditText) root.findViewById(R.id.etAmount)).setText("12.5");
        click(root.findViewById(R.id.tvConfirm));
        NotificationCenter.getInstance(0).removeObserver(observer, NotificationCenter.setReceiptAmount);
        // 12.5 is sent as 1250 cents, and the cleared note arrives as an empty string.
        assertEquals(1250, received[0][0]);
        assertEquals("", received[0][1]);
    }

    // ---- WithdrawalPaymentDialog (nothing opens it) ----

    @Test
    public void withdrawalDialogChoosesWechatOrAlipay() throws Exception {
        signIn();
        int[] chosen = {0};
        WithdrawalPaymentDialog dialog = new WithdrawalPaymentDialog(activity, 1);
        dialog.setOnChooseListener(index -> chosen[0] = index);
        dialog.show();
        // With type 1 the WeChat option is visible and the choose_alipay view is gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.choose_wechat).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.choose_alipay).getVisibility());
        click(dialog.findViewById(R.id.alipay));
        // Clicking alipay reports index 2 and closes the dialog; after showing it again, wechat
        // reports index 1.
        assertEquals(2, chosen[0]);
        assertFalse(dialog.isShowing());
        dialog.show();
        click(dialog.findViewById(R.id.wechat));
        assertEquals(1, chosen[0]);
    }
}
