// Stand-in for the messaging server, used by the tests and the start command (state in memory):
// the TL_hilamg_api methods (digital ids, invites, effect ranks and records, effect and level
// settings), the VIP state of TL_hilamg_getUserExtra and the online-state privacy choice.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class Social {

    private static final int[][] LEVELS = {{1, 0}, {2, 50}, {3, 200}, {4, 500}, {5, 1000}};
    /** The effect rules that getEffectSetting lists; a test may swap them (StandInServer.setEffectSettings). */
    String[][] effectSettings = {
            {"10", "Invite a friend", "Invite", "Each friend who binds your invite code"},
            {"2", "Bind an invite code", "Invite", "Once, when you bind an inviter"},
            {"1", "Daily sign-in", "Coins", "Once a day"},
            {"5", "Open VIP", "VIP", "Each VIP purchase"}};
    private final StandInServer s;
    private int nextPretty = 1;
    private int nextChoiceId = 1;

    Social(StandInServer s) {
        this.s = s;
    }

    void effect(Accounts.Account a, float value, String remark) {
        a.effects.add(new Object[]{value, remark, System.currentTimeMillis()});
    }

    /** A paid nice-number order gives five numbers (five digits each, as the id cards show) to choose one from. */
    void grantChoices(Accounts.Account a, long orderId) {
        for (int i = 0; i < 5; i++) {
            String pretty;
            do {
                int n = nextPretty++;
                pretty = repeat((char) ('1' + n % 9), 3) + repeat((char) ('0' + n / 9 % 10), 2);
            } while (taken(pretty));
            JsonObject vo = new JsonObject();
            vo.addProperty("id", nextChoiceId++);
            vo.addProperty("prettyNum", pretty);
            vo.addProperty("orderId", String.valueOf(orderId));
            vo.addProperty("createTime", 0);
            a.choices.add(vo);
        }
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    private boolean taken(String pretty) {
        for (Accounts.Account a : s.accounts.byId.values()) {
            for (JsonObject vo : a.ownedIds) if (pretty.equals(vo.get("prettyNum").getAsString())) return true;
            for (JsonObject vo : a.choices) if (pretty.equals(vo.get("prettyNum").getAsString())) return true;
        }
        return false;
    }

    private static JsonObject resp(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private static float sum(Accounts.Account a, long since) {
        float total = 0;
        for (Object[] e : a.effects) if ((Long) e[2] >= since) total += (Float) e[0];
        return total;
    }

    private static long since(String type) {
        if ("all".equals(type)) return 0;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if ("week".equals(type)) c.add(Calendar.DAY_OF_MONTH, -6);
        return c.getTimeInMillis();
    }

    /** Users in the ranking, highest effect of that period first. */
    private List<Accounts.Account> ranking(String type) {
        List<Accounts.Account> list = new ArrayList<>();
        for (Accounts.Account a : s.accounts.byId.values()) if (a.rankActive && a.id != 777000) list.add(a);
        long since = since(type);
        list.sort((x, y) -> x.id == y.id ? 0 : Float.compare(sum(y, since), sum(x, since)) != 0 ? Float.compare(sum(y, since), sum(x, since)) : Integer.compare(x.id, y.id));
        return list;
    }

    private JsonObject rankVo(Accounts.Account a) {
        JsonObject vo = new JsonObject();
        vo.addProperty("userId", a.id);
        vo.addProperty("firstName", a.firstName);
        vo.addProperty("photos", a.extras.avatar_url == null ? "" : a.extras.avatar_url);
        vo.addProperty("about", a.about == null ? "" : a.about);
        float all = sum(a, 0);
        int level = 1;
        for (int[] l : LEVELS) if (all >= l[1]) level = l[0];
        vo.addProperty("level", level);
        String[][] kinds = {{"day", "rowNum", "effectDay"}, {"week", "rowWeekNum", "effectWeek"}, {"all", "rowAllNum", "effectAll"}};
        for (String[] k : kinds) {
            vo.addProperty(k[1], a.rankActive ? ranking(k[0]).indexOf(a) + 1 : -1);
            vo.addProperty(k[2], sum(a, since(k[0])));
        }
        vo.addProperty("isVip", a.vipUntil > Accounts.now() ? 1 : 0);
        return vo;
    }

    private JsonObject api(String method, JsonObject body, Accounts.Account me) {
        switch (method) {
            case "choiceNum":
                return resp(0, "", array(me.choices));
            case "allNum": {
                List<JsonObject> others = new ArrayList<>();
                for (JsonObject vo : me.ownedIds) if (!vo.get("prettyNum").getAsString().equals(me.digitalId)) others.add(vo);
                return resp(0, "", array(others));
            }
            case "confirmNum":
            case "displayNum": {
                int id = body.has("id") ? body.get("id").getAsInt() : -1;
                JsonObject chosen = null;
                for (JsonObject vo : "confirmNum".equals(method) ? me.choices : me.ownedIds) if (vo.get("id").getAsInt() == id) chosen = vo;
                if (chosen == null) return resp(301, "", null);
                if ("confirmNum".equals(method)) {
                    String order = chosen.get("orderId").getAsString();
                    me.choices.removeIf(vo -> vo.get("orderId").getAsString().equals(order));
                    chosen.addProperty("createTime", System.currentTimeMillis());
                    me.ownedIds.add(chosen);
                }
                me.digitalId = chosen.get("prettyNum").getAsString();
                JsonObject data = new JsonObject();
                data.addProperty("createTime", chosen.get("createTime").getAsLong());
                return resp(0, "", data);
            }
            case "getMyInvite":
                return resp(0, "", new com.google.gson.JsonPrimitive(me.inviterId));
            case "bindUserInvite": {
                String code = body.has("hilamgId") ? body.get("hilamgId").getAsString().trim() : "";
                if (code.isEmpty() || me.inviterId != 0) return resp(301, "", null);
                Accounts.Account inviter = s.accounts.byLogin(code);
                if (inviter == null) return resp(302, "", null);
                if (inviter == me) return resp(303, "", null);
                me.inviterId = inviter.id;
                me.invitedAt = System.currentTimeMillis();
                effect(inviter, 10, "Invite a friend");
                effect(me, 2, "Bind an invite code");
                return resp(0, "", null);
            }
            case "getInviteList": {
                List<Accounts.Account> invited = new ArrayList<>();
                for (Accounts.Account a : s.accounts.byId.values()) if (a.inviterId == me.id) invited.add(a);
                invited.sort((x, y) -> Long.compare(y.invitedAt, x.invitedAt));
                JsonArray list = new JsonArray();
                int pageNo = Math.max(1, body.has("pageNo") ? body.get("pageNo").getAsInt() : 1);
                int pageSize = Math.max(1, body.has("pageSize") ? body.get("pageSize").getAsInt() : 10);
                for (int i = (pageNo - 1) * pageSize; i < invited.size() && i < pageNo * pageSize; i++) {
                    JsonObject vo = new JsonObject();
                    vo.addProperty("userId", invited.get(i).id);
                    vo.addProperty("createTime", invited.get(i).invitedAt);
                    list.add(vo);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", invited.size());
                data.addProperty("pageSize", pageSize);
                data.addProperty("totalPage", (invited.size() + pageSize - 1) / pageSize);
                data.add("list", list);
                return resp(0, "", data);
            }
            case "getEffectSort": {
                String type = body.has("type") ? body.get("type").getAsString() : "all";
                int pageNo = Math.max(1, body.has("pageNo") ? body.get("pageNo").getAsInt() : 1);
                int pageSize = Math.max(1, body.has("pageSize") ? body.get("pageSize").getAsInt() : 100);
                List<Accounts.Account> ranking = ranking(type);
                JsonArray list = new JsonArray();
                for (int i = (pageNo - 1) * pageSize; i < ranking.size() && i < pageNo * pageSize; i++) list.add(rankVo(ranking.get(i)));
                JsonObject data = new JsonObject();
                data.addProperty("pageSize", pageSize);
                data.addProperty("totalPage", (ranking.size() + pageSize - 1) / pageSize);
                data.add("list", list);
                return resp(0, "", data);
            }
            case "getMyEffect":
                return resp(0, "", rankVo(me));
            case "updateEffectActive":
                me.rankActive = !me.rankActive;
                return resp(0, "", null);
            case "getMyEffectRecord": {
                JsonArray list = new JsonArray();
                long today = since("day");
                for (int i = me.effects.size() - 1; i >= 0; i--) {
                    Object[] e = me.effects.get(i);
                    if ((Long) e[2] < today) continue;
                    JsonObject vo = new JsonObject();
                    vo.addProperty("effectValue", (Float) e[0]);
                    vo.addProperty("remark", (String) e[1]);
                    list.add(vo);
                }
                return resp(0, "", list);
            }
            case "getEffectSetting": {
                JsonArray list = new JsonArray();
                for (String[] e : effectSettings) {
                    JsonObject vo = new JsonObject();
                    vo.addProperty("effectValue", e[0]);
                    vo.addProperty("remark", e[1]);
                    vo.addProperty("effectSource", e[2]);
                    vo.addProperty("effectExplain", e[3]);
                    list.add(vo);
                }
                return resp(0, "", list);
            }
            case "getLevelSetting": {
                JsonArray list = new JsonArray();
                for (int[] l : LEVELS) {
                    JsonObject vo = new JsonObject();
                    vo.addProperty("level", l[0]);
                    vo.addProperty("minEffectValue", l[1]);
                    list.add(vo);
                }
                return resp(0, "", list);
            }
            default:
                return resp(301, "unknown method " + method, null);
        }
    }

    private static TLRPC.TL_dataJSON data(JsonElement json) {
        TLRPC.TL_dataJSON d = new TLRPC.TL_dataJSON();
        d.data = json.toString();
        return d;
    }

    Object handle(String name, JsonObject json, TLObject req, Accounts.Account me) {
        switch (name) {
            case "TL_hilamg_api": {
                TLRPC.TL_hilamg_api r = (TLRPC.TL_hilamg_api) req;
                JsonObject body = r.body == null || r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
                return data(api(r.method == null ? "" : r.method, body, Accounts.need(me)));
            }
            case "TL_hilamg_getUserExtra": {
                JsonObject extra = new JsonObject();
                extra.addProperty("server_time", Accounts.now());
                JsonObject vip = new JsonObject();
                boolean active = Accounts.need(me).vipUntil > Accounts.now();
                vip.addProperty("start_time", active ? me.vipStart : 0);
                vip.addProperty("valid_time", active ? me.vipUntil - me.vipStart : 0);
                extra.add("vip", vip);
                return data(extra);
            }
            case "TL_account_getPrivacy":
            case "TL_account_setPrivacy": {
                if (name.endsWith("setPrivacy")) {
                    int rule = json.has("rule") ? json.get("rule").getAsInt() : -1;
                    if (rule < 0 || rule > 2) throw new StandInServer.Fail(400, "PRIVACY_VALUE_INVALID");
                    Accounts.need(me).privacy = rule;
                }
                JsonObject answer = Chats.obj("TL_account_privacyRules");
                answer.addProperty("key", 0);
                answer.addProperty("rule", Accounts.need(me).privacy);
                return answer;
            }
            default:
                return null;
        }
    }
}
