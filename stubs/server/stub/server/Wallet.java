// Stand-in for the messaging server, used by the tests and the start command (state in memory):
// wallet balance and bills, real-name state, pay password, VIP packages and purchases, payment
// orders (paid only when the Alipay stand-in says that the order's trade was paid; WeChat, which
// nothing here confirms, never), coins, sign-in and tasks.
package stub.server;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Wallet {

    static final int TX_RECHARGE = 1, TX_VIP = 19, TX_DIGITAL_ID = 20, TX_COIN = 30;
    private static final int DAY = 24 * 60 * 60;

    /** A payment order; paid only when the payment provider, asked, says that its trade was paid. */
    static class Order {
        long id;
        int userId, subId, days;
        String title, paytype;
        long cents;
        boolean digitalId, paid;
        String tradeNo;
    }

    private final StandInServer s;
    final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, List<TLRPC.Bill>> bills = new HashMap<>();
    private final List<TLRPC.VipPackages> packages = new ArrayList<>();
    private final Map<Long, Integer> packageDays = new HashMap<>();
    private final List<TLRPC.Task> tasks = new ArrayList<>();
    long nextOrderId = 1001;
    private int nextBillId = 1;

    Wallet(StandInServer s) {
        this.s = s;
        addPackage(1, "Monthly VIP", 3000, 30, "VIP for 30 days");
        addPackage(2, "Quarterly VIP", 8000, 90, "VIP for 90 days");
        addPackage(3, "Yearly VIP", 28800, 365, "VIP for 365 days");
        String[][] t = {{"Sign in daily", "Sign in every day", "10"}, {"Invite a friend", "Invite a friend to register", "50"}, {"Publish a moment", "Share your first moment", "20"}};
        for (int i = 0; i < t.length; i++) {
            TLRPC.Task task = new TLRPC.Task();
            task.id = i + 1;
            task.title = t[i][0];
            task.desc = t[i][1];
            task.rewards = Integer.parseInt(t[i][2]);
            task.picture = "";
            task.start_time = "2020-01-01";
            task.end_time = "2099-12-31";
            tasks.add(task);
        }
    }

    private void addPackage(long id, String name, long cents, int days, String remark) {
        TLRPC.VipPackages p = new TLRPC.VipPackages();
        p.package_id = id;
        p.package_name = name;
        p.prices = cents;
        p.remark = remark;
        String[] rights = {"VIP badge", "No ads", "Bigger album"};
        for (int i = 0; i < rights.length; i++) {
            TLRPC.VipRights r = new TLRPC.VipRights();
            r.right_type = i + 1;
            r.name = rights[i];
            r.icon = "";
            p.package_rights.add(r);
        }
        packages.add(p);
        packageDays.put(id, days);
    }

    void bill(Accounts.Account a, int txType, long amount, String title) {
        TLRPC.Bill b = new TLRPC.Bill();
        b.id = nextBillId++;
        b.tx_type = txType;
        b.amount = amount;
        b.title = title;
        b.date = Accounts.now();
        bills.computeIfAbsent(a.id, k -> new ArrayList<>()).add(0, b);
    }

    private void extendVip(Accounts.Account a, int days, long packageId) {
        int now = Accounts.now();
        if (a.vipUntil <= now) {
            a.vipStart = now;
            a.vipUntil = now;
        }
        a.vipUntil += days * DAY;
        a.vipPackage = packageId;
        s.social.effect(a, 5, "VIP");
    }

    TLRPC.TL_getVipPackagesResp packages(TLRPC.TL_getVipPackagesReq q, Accounts.Account me) {
        TLRPC.TL_getVipPackagesResp resp = new TLRPC.TL_getVipPackagesResp();
        for (TLRPC.VipPackages p : packages) {
            if (q.flags == 1 && (p.package_id != me.vipPackage || me.vipUntil <= Accounts.now())) continue;
            TLRPC.VipPackages copy = Accounts.plain.fromJson(Accounts.plain.toJson(p), TLRPC.VipPackages.class);
            copy.until_time = q.flags == 1 ? me.vipUntil : Math.max(me.vipUntil, Accounts.now()) + (long) packageDays.get(p.package_id) * DAY;
            resp.vip_packages.add(copy);
        }
        return resp;
    }

    /** Buys a package from the balance after a right pay password; answers the ret_code. */
    int purchase(TLRPC.TL_purchaseVipPackageReq q, Accounts.Account me) {
        TLRPC.VipPackages p = null;
        for (TLRPC.VipPackages each : packages) if (each.package_id == q.package_id) p = each;
        if (p == null) return 1013;
        if (!me.payAuthorized) return 1001;
        if (me.balance < p.prices) return 1006;
        me.payAuthorized = false;
        me.balance -= p.prices;
        bill(me, TX_VIP, -p.prices, p.package_name);
        extendVip(me, packageDays.get(p.package_id), p.package_id);
        return 0;
    }

    private JsonObject info(Order o, String title, String price) {
        JsonObject info = new JsonObject();
        info.addProperty("id", o.id);
        info.addProperty("sub_id", String.valueOf(o.subId));
        info.addProperty("title", title);
        info.addProperty("paytype", o.paytype);
        JsonObject amount = new JsonObject();
        amount.addProperty("cost", String.format("%d.%02d", o.cents / 100, o.cents % 100));
        amount.addProperty("price", price);
        info.add("amount", amount);
        if ("alipay".equals(o.paytype)) {
            info.addProperty("token", "app_id=stand-in&out_trade_no=" + o.id + "&total_amount=" + amount.get("cost").getAsString());
        } else {
            JsonObject pay = new JsonObject();
            pay.addProperty("appId", "stand-in");
            pay.addProperty("partnerId", "stand-in");
            pay.addProperty("prepayId", "prepay" + o.id);
            pay.addProperty("packageValue", "Sign=WXPay");
            pay.addProperty("nonceStr", Long.toHexString(Accounts.random.nextLong()));
            pay.addProperty("timeStamp", String.valueOf(Accounts.now()));
            pay.addProperty("sign", "stand-in");
            info.addProperty("token", pay.toString());
        }
        return info;
    }

    /** New orders, one per option and pay type, as the PaymentInfo JSON array. */
    private String form(Accounts.Account me, boolean digitalId) {
        JsonArray array = new JsonArray();
        Object[][] options = digitalId ? new Object[][]{{1, "Nice digital id", 8800L, "128.00", 0}}
                : new Object[][]{{1, "1 month", 3000L, "45.00", 30}, {2, "3 months", 8000L, "135.00", 90}, {3, "12 months", 28800L, "540.00", 365}};
        for (Object[] option : options) {
            for (String paytype : new String[]{"wechat", "alipay"}) {
                Order o = new Order();
                o.id = nextOrderId++;
                o.userId = me.id;
                o.subId = (Integer) option[0];
                o.title = (String) option[1];
                o.cents = (Long) option[2];
                o.days = (Integer) option[4];
                o.paytype = paytype;
                o.digitalId = digitalId;
                orders.put(o.id, o);
                array.add(info(o, o.title, (String) option[3]));
            }
        }
        return array.toString();
    }

    Object handle(String name, JsonObject json, TLObject req, Accounts.Account me) {
        switch (name) {
            case "GetUserWalletRequest": {
                TLRPC.GetUserWalletResponse r = new TLRPC.GetUserWalletResponse();
                r.state = !Accounts.need(me).realName ? 0 : me.payPassword == null ? 1 : 2;
                r.balance = me.balance;
                r.virtual_coin = me.coins;
                return r;
            }
            case "WalletRealNameAuthRequest": {
                String real = json.has("real_name") ? json.get("real_name").getAsString().trim() : "";
                String number = json.has("id_number") ? json.get("id_number").getAsString().trim() : "";
                TLRPC.WalletCommonResponse r = new TLRPC.WalletCommonResponse();
                if (real.isEmpty() || !number.matches("\\d{17}[\\dXx]")) {
                    r.error_code = 1006;
                } else {
                    Accounts.need(me).realName = true;
                    me.realNameText = real;
                    me.idNumber = number;
                }
                return r;
            }
            case "WalletSetPayPasswordRequest": {
                String password = json.has("password") ? json.get("password").getAsString() : "";
                TLRPC.WalletCommonResponse r = new TLRPC.WalletCommonResponse();
                if (!Accounts.need(me).realName) r.error_code = 1001;
                else if (!password.matches("\\d{6}")) r.error_code = 1005;
                else me.payPassword = Accounts.md5(password);
                return r;
            }
            case "WalletCheckPayPasswordRequest": {
                String password = ((TLRPC.WalletCheckPayPasswordRequest) req).password;
                TLRPC.WalletCommonResponse r = new TLRPC.WalletCommonResponse();
                Accounts.need(me).payAuthorized = me.payPassword != null && password != null && me.payPassword.equals(Accounts.md5(password));
                r.error_code = me.payAuthorized ? 0 : 1005;
                return r;
            }
            case "WalletGetBillsRequest": {
                TLRPC.WalletGetBillsRequest r = (TLRPC.WalletGetBillsRequest) req;
                List<TLRPC.Bill> list = new ArrayList<>();
                for (TLRPC.Bill b : bills.getOrDefault(Accounts.need(me).id, new ArrayList<>())) {
                    if (r.tx_type == 0 ? b.tx_type != TX_COIN : b.tx_type == r.tx_type) list.add(b);
                }
                int size = r.page_size <= 0 ? 20 : r.page_size;
                TLRPC.WalletGetBillsResponse answer = new TLRPC.WalletGetBillsResponse();
                for (int i = r.page_no * size; i < list.size() && i < (r.page_no + 1) * size; i++) {
                    TLRPC.Bill b = list.get(i);
                    answer.bills.add(b);
                    if (b.amount > 0) answer.total_income += b.amount;
                    else answer.total_expend -= b.amount;
                }
                return answer;
            }
            case "TL_walletUserClockInReq": {
                int today = Accounts.now() / DAY;
                if (Accounts.need(me).lastSignDay != today) {
                    me.signCount = me.lastSignDay == today - 1 ? me.signCount + 1 : 1;
                    me.lastSignDay = today;
                    long coins = Math.min(10, me.signCount * 2);
                    me.coins += coins;
                    bill(me, TX_COIN, coins, "Sign in");
                    s.social.effect(me, 1, "Sign in");
                }
                return clockInfo(me);
            }
            case "TL_walletUserClockInInfoReq":
                return clockInfo(Accounts.need(me));
            case "TL_walletGetTaskListReq": {
                Accounts.need(me);
                JsonObject answer = Chats.obj("TL_walletGetTaskListResp");
                JsonArray array = new JsonArray();
                for (TLRPC.Task t : tasks) array.add(s.chats.tree(t));
                answer.add("tasks", array);
                return answer;
            }
            case "TL_payments_getPaymentForm": {
                TLRPC.TL_payments_paymentForm form = new TLRPC.TL_payments_paymentForm();
                form.native_params = new TLRPC.TL_dataJSON();
                form.native_params.data = form(Accounts.need(me), false);
                return form;
            }
            case "TL_hialmg_payments_getPaymentForm": {
                TLRPC.TL_dataJSON data = new TLRPC.TL_dataJSON();
                data.data = form(Accounts.need(me), true);
                return data;
            }
            case "TL_payments_sendPaymentForm":
            case "TL_hilamg_payments_sendPaymentForm": {
                TLRPC.TL_payments_sendPaymentForm r = (TLRPC.TL_payments_sendPaymentForm) req;
                TLRPC.TL_dataJSON data = r instanceof TLRPC.TL_hilamg_payments_sendPaymentForm ? ((TLRPC.TL_hilamg_payments_sendPaymentForm) r).json
                        : r.credentials == null ? null : r.credentials.data;
                if (data == null || data.data == null) throw new StandInServer.Fail(400, "PAYMENT_CREDENTIALS_INVALID");
                JsonObject c = com.google.gson.JsonParser.parseString(data.data).getAsJsonObject();
                Order o = c.has("out_trade_no") ? orders.get(c.get("out_trade_no").getAsLong()) : null;
                if (o == null || o.userId != Accounts.need(me).id) throw new StandInServer.Fail(400, "ORDER_NOT_FOUND");
                if (o.paid) throw new StandInServer.Fail(400, "ORDER_ALREADY_PAID");
                // As a merchant server does, ask the provider, not the client; no provider here confirms WeChat.
                String tradeNo = "alipay".equals(o.paytype) ? PayTask.queryPaidTrade(String.valueOf(o.id)) : null;
                if (tradeNo == null) throw new StandInServer.Fail(400, "PAYMENT_NOT_CONFIRMED");
                o.paid = true;
                o.tradeNo = tradeNo;
                bill(me, o.digitalId ? TX_DIGITAL_ID : TX_VIP, -o.cents, o.title);
                if (o.digitalId) s.social.grantChoices(me, o.id);
                else extendVip(me, o.days, o.subId);
                TLRPC.TL_payments_paymentResult result = new TLRPC.TL_payments_paymentResult();
                result.updates = new TLRPC.Updates();
                result.updates.users.add(s.accounts.user(me, me));
                return result;
            }
            default:
                return null;
        }
    }

    private static TLRPC.TL_walletUserClockInInfoResp clockInfo(Accounts.Account me) {
        TLRPC.TL_walletUserClockInInfoResp r = new TLRPC.TL_walletUserClockInInfoResp();
        boolean current = me.lastSignDay >= Accounts.now() / DAY - 1;
        r.sign_count = current ? me.signCount : 0;
        r.next_coin = (int) Math.min(10, (r.sign_count + 1) * 2L);
        return r;
    }
}
