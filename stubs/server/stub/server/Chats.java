// Stand-in for the messaging server, used by the tests and the start command (state in memory):
// dialogs and messages (with session keys, mute, pin, read and self-destruct), group chats,
// contacts, contact requests, remark names and tags.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Chats {

    static class Msg {
        int id, from, to, date, during;
        long destroyAt;
        String text;
        TLRPC.MessageMedia media;
        ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        final Set<Integer> hiddenFor = new LinkedHashSet<>();
    }

    /** One side of a dialog. */
    static class Dlg {
        int unread, muteUntil;
        boolean pinned, listed;
    }

    /** A group chat; its messages are sent to minus its id, and its dialogs have that id. */
    static class Group {
        int id;
        String title;
        final Set<Integer> members = new LinkedHashSet<>();

        /** The chat as this user sees it: left when not a member. */
        TLRPC.Chat view(int user) {
            TLRPC.Chat c = new TLRPC.Chat();
            c.id = id;
            c.title = title;
            c.participants_count = members.size();
            c.left = !members.contains(user);
            return c;
        }
    }

    /** A contact request; state 0 pending, 1 agreed, 2 refused, 3 invalid. */
    static class Req {
        int from, to, state;
        String note;
    }

    private final StandInServer s;
    final List<Msg> messages = new ArrayList<>();
    private final Map<Long, Dlg> dialogs = new HashMap<>();
    private final Map<Long, String> keys = new HashMap<>();
    final List<Req> requests = new ArrayList<>();
    final Map<Integer, Group> groups = new HashMap<>();
    private int nextMessageId = 1;

    Chats(StandInServer s) {
        this.s = s;
    }

    JsonObject tree(TLObject o) {
        return ConnectionsManager.gson.toJsonTree(o, TLObject.class).getAsJsonObject();
    }

    static JsonObject obj(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("_", type);
        return o;
    }

    <T extends TLObject> T parse(JsonObject json, String field, Class<T> type) {
        JsonElement e = json.get(field);
        if (e == null || !e.isJsonObject()) return null;
        TLObject o = ConnectionsManager.gson.fromJson(e, TLObject.class);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    private static int num(JsonObject json, String field) {
        JsonElement e = json.get(field);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsInt();
    }

    /** The peer user named by a request field (InputPeer, InputDialogPeer or InputNotifyPeer with "peer" inside). */
    private Accounts.Account peer(JsonObject json) {
        Accounts.Account a = s.accounts.byId.get(num(inputPeer(json), "user_id"));
        if (a == null) throw new StandInServer.Fail(400, "PEER_ID_INVALID");
        return a;
    }

    private static JsonObject inputPeer(JsonObject json) {
        JsonElement e = json.get("peer");
        while (e != null && e.isJsonObject() && e.getAsJsonObject().has("peer")) {
            e = e.getAsJsonObject().get("peer");
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The dialog named by a request field: the peer user's id, or minus the id of a group that me is in. */
    private int peerId(JsonObject json, Accounts.Account me) {
        int chat = num(inputPeer(json), "chat_id");
        return chat == 0 ? peer(json).id : -group(chat, me).id;
    }

    /** The group, when me is one of its members. */
    Group group(int id, Accounts.Account me) {
        Group g = groups.get(id);
        if (g == null || !g.members.contains(Accounts.need(me).id)) throw new StandInServer.Fail(400, "CHAT_ID_INVALID");
        return g;
    }

    /** A group with these members, each of whom has its dialog. */
    Group group(String title, int... members) {
        Group g = new Group();
        g.id = groups.size() + 1;
        g.title = title;
        for (int id : members) {
            g.members.add(s.accounts.get(id).id);
            dialog(id, -g.id).listed = true;
        }
        groups.put(g.id, g);
        return g;
    }

    private static long pair(int a, int b) {
        return ((long) a << 32) | (b & 0xffffffffL);
    }

    Dlg dialog(int owner, int peer) {
        return dialogs.computeIfAbsent(pair(owner, peer), k -> new Dlg());
    }

    String key(int a, int b) {
        return keys.computeIfAbsent(pair(Math.min(a, b), Math.max(a, b)), k -> {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 4; i++) key.append(String.format("%08x", Accounts.random.nextInt()));
            return key.toString();
        });
    }

    void link(Accounts.Account a, Accounts.Account b) {
        a.contacts.add(b.id);
        b.contacts.add(a.id);
    }

    /** A message to a user, or (to below zero) to a group, where each member but the sender gets it unread. */
    Msg send(Accounts.Account from, int to, String text, TLRPC.MessageMedia media, ArrayList<TLRPC.MessageEntity> entities) {
        Msg m = new Msg();
        m.id = nextMessageId++;
        m.from = from.id;
        m.to = to;
        m.date = Accounts.now();
        m.text = text == null ? "" : text;
        m.media = media;
        if (entities != null) m.entities = entities;
        for (TLRPC.MessageEntity e : m.entities) {
            if (e instanceof TLRPC.TL_messageEntitySelfDestruct) m.during = ((TLRPC.TL_messageEntitySelfDestruct) e).during;
        }
        messages.add(m);
        dialog(from.id, to).listed = true;
        for (int reader : to < 0 ? groups.get(-to).members : Collections.singleton(to)) {
            Dlg other = dialog(reader, to < 0 ? to : from.id);
            other.listed = true;
            if (to > 0 || reader != from.id) other.unread++;
        }
        if (to > 0) key(from.id, to);
        return m;
    }

    /** The message as user sees it: to_id is the other side of the dialog, or the group. */
    TLRPC.Message view(Msg m, int user) {
        TLRPC.TL_message v = new TLRPC.TL_message();
        v.id = m.id;
        v.date = m.date;
        v.message = m.text;
        v.media = m.media;
        v.entities = m.entities;
        v.from_id = m.from;
        v.out = m.from == user;
        v.to_id = m.to < 0 ? new TLRPC.TL_peerChat() : new TLRPC.TL_peerUser();
        if (m.to < 0) v.to_id.chat_id = -m.to;
        else v.to_id.user_id = v.out ? m.to : m.from;
        return v;
    }

    /** Drops the self-destruct messages whose time has come. */
    private void purge() {
        long now = System.currentTimeMillis();
        messages.removeIf(m -> m.destroyAt != 0 && m.destroyAt <= now);
    }

    /** The messages between owner and peer (or of the group minus peer) that owner still sees, newest first. */
    List<Msg> history(int owner, int peer) {
        purge();
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            boolean between = peer < 0 ? m.to == peer : m.from == owner && m.to == peer || m.from == peer && m.to == owner;
            if (between && !m.hiddenFor.contains(owner)) list.add(m);
        }
        Collections.reverse(list);
        return list;
    }

    /** The messages with the peer user, or the group's messages with its members. */
    private JsonObject messagesAnswer(Accounts.Account me, int peer, List<Msg> list) {
        JsonObject answer = obj("TL_messages_messages");
        JsonArray array = new JsonArray();
        for (Msg m : list) array.add(tree(view(m, me.id)));
        answer.add("messages", array);
        JsonArray users = new JsonArray();
        for (int id : peer < 0 ? groups.get(-peer).members : Collections.singleton(peer)) users.add(tree(s.accounts.user(s.accounts.get(id), me)));
        answer.add("users", users);
        return answer;
    }

    private TLRPC.TL_dialog dialogView(Accounts.Account me, int peer) {
        Dlg d = dialog(me.id, peer);
        TLRPC.TL_dialog v = new TLRPC.TL_dialog();
        v.id = peer;
        v.unread_count = d.unread;
        v.pinned = d.pinned;
        v.notify_settings = new TLRPC.TL_peerNotifySettings();
        v.notify_settings.mute_until = d.muteUntil;
        v.keys = keys.get(pair(Math.min(me.id, peer), Math.max(me.id, peer)));
        List<Msg> h = history(me.id, peer);
        v.top_message = h.isEmpty() ? 0 : h.get(0).id;
        return v;
    }

    private TLRPC.ReturnUnifyResponse unify(int code) {
        TLRPC.ReturnUnifyResponse r = new TLRPC.ReturnUnifyResponse();
        r.is_success = code;
        return r;
    }

    private Req request(int from, int to) {
        for (Req r : requests) {
            if (r.from == from && r.to == to) return r;
        }
        return null;
    }

    Object handle(String name, JsonObject json, TLObject req, Accounts.Account me) {
        switch (name) {
            case "TL_messages_getDialogs": {
                Accounts.need(me);
                List<Integer> peers = new ArrayList<>();
                for (Map.Entry<Long, Dlg> e : dialogs.entrySet()) {
                    if ((int) (e.getKey() >> 32) == me.id && e.getValue().listed) peers.add((int) (long) e.getKey());
                }
                List<TLRPC.TL_dialog> list = new ArrayList<>();
                for (int p : peers) list.add(dialogView(me, p));
                list.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Integer.compare(b.top_message, a.top_message));
                JsonObject answer = obj("TL_messages_dialogs");
                JsonArray ds = new JsonArray(), ms = new JsonArray(), us = new JsonArray(), cs = new JsonArray();
                for (TLRPC.TL_dialog d : list) {
                    ds.add(tree(d));
                    List<Msg> h = history(me.id, (int) d.id);
                    if (!h.isEmpty()) ms.add(tree(view(h.get(0), me.id)));
                    if (d.id < 0) cs.add(tree(groups.get((int) -d.id).view(me.id)));
                    else us.add(tree(s.accounts.user(s.accounts.get((int) d.id), me)));
                }
                answer.add("dialogs", ds);
                answer.add("chats", cs);
                answer.add("messages", ms);
                // Every signed-in user knows the service account, with or without a dialog with it.
                if (!peers.contains(777000)) us.add(tree(s.accounts.user(s.accounts.get(777000), me)));
                answer.add("users", us);
                return answer;
            }
            case "TL_messages_getHistory": {
                int peer = peerId(json, me);
                int offset = num(json, "offset_id"), limit = num(json, "limit");
                List<Msg> list = new ArrayList<>();
                for (Msg m : history(Accounts.need(me).id, peer)) {
                    if ((offset == 0 || m.id < offset) && (limit <= 0 || list.size() < limit)) list.add(m);
                }
                return messagesAnswer(me, peer, list);
            }
            case "TL_messages_search": {
                int peer = peerId(json, me);
                String q = json.has("q") ? json.get("q").getAsString() : "";
                JsonElement filter = json.get("filter");
                boolean photos = filter != null && filter.toString().contains("Photo");
                List<Msg> list = new ArrayList<>();
                for (Msg m : history(Accounts.need(me).id, peer)) {
                    if (photos ? m.media != null && m.media.photo != null : !q.isEmpty() && m.text.toLowerCase().contains(q.toLowerCase())) list.add(m);
                }
                return messagesAnswer(me, peer, list);
            }
            case "TL_messages_sendMessage": {
                int peer = peerId(json, me);
                String text = json.has("message") ? json.get("message").getAsString() : "";
                TLRPC.MessageMedia media = parse(json, "media", TLRPC.MessageMedia.class);
                if (text.trim().isEmpty() && media == null) throw new StandInServer.Fail(400, "MESSAGE_EMPTY");
                ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
                if (json.has("entities") && json.get("entities").isJsonArray()) {
                    for (JsonElement e : json.getAsJsonArray("entities")) entities.add((TLRPC.MessageEntity) ConnectionsManager.gson.fromJson(e, TLObject.class));
                }
                return view(send(Accounts.need(me), peer, text, media, entities), me.id);
            }
            case "TL_messages_readHistory": {
                dialog(Accounts.need(me).id, peerId(json, me)).unread = 0;
                return new TLRPC.TL_boolTrue();
            }
            case "TL_messages_readSelfDestructHistory": {
                TLRPC.TL_messages_readSelfDestructHistory r = (TLRPC.TL_messages_readSelfDestructHistory) req;
                Accounts.need(me);
                for (Msg m : messages) {
                    if (r.ids.contains(m.id) && m.to == me.id && r.peer != null && m.from == r.peer.user_id && m.during > 0 && m.destroyAt == 0) {
                        m.destroyAt = System.currentTimeMillis() + m.during * 1000L;
                    }
                }
                return new TLRPC.TL_boolTrue();
            }
            case "TL_messages_deleteMessages": {
                Accounts.need(me);
                Set<Integer> ids = new LinkedHashSet<>();
                for (JsonElement e : json.getAsJsonArray("id")) ids.add(e.getAsInt());
                boolean revoke = json.has("revoke") && json.get("revoke").getAsBoolean();
                for (Msg m : new ArrayList<>(messages)) {
                    if (!ids.contains(m.id) || m.from != me.id && m.to != me.id) continue;
                    if (revoke) messages.remove(m);
                    else m.hiddenFor.add(me.id);
                }
                return new TLRPC.TL_boolTrue();
            }
            case "TL_messages_deleteHistory": {
                Accounts.Account peer = peer(json);
                for (Msg m : history(Accounts.need(me).id, peer.id)) m.hiddenFor.add(me.id);
                Dlg d = dialog(me.id, peer.id);
                d.unread = 0;
                if (!(json.has("just_clear") && json.get("just_clear").getAsBoolean())) d.listed = false;
                return new TLRPC.TL_boolTrue();
            }
            case "TL_messages_toggleDialogPin": {
                Accounts.Account peer = peer(json);
                Dlg d = dialog(Accounts.need(me).id, peer.id);
                d.pinned = json.has("pinned") && json.get("pinned").getAsBoolean();
                d.listed = true;
                return new TLRPC.TL_boolTrue();
            }
            case "TL_account_updateNotifySettings": {
                int peer = peerId(json, me);
                JsonElement settings = json.get("settings");
                dialog(Accounts.need(me).id, peer).muteUntil = settings != null && settings.isJsonObject() ? num(settings.getAsJsonObject(), "mute_until") : 0;
                return new TLRPC.TL_boolTrue();
            }
            case "TL_contacts_getContacts": {
                JsonObject answer = obj("TL_contacts_contacts");
                JsonArray cs = new JsonArray(), us = new JsonArray();
                for (int id : Accounts.need(me).contacts) {
                    JsonObject c = obj("TL_contact");
                    c.addProperty("user_id", id);
                    c.addProperty("mutual", s.accounts.get(id).contacts.contains(me.id));
                    cs.add(c);
                    us.add(tree(s.accounts.user(s.accounts.get(id), me)));
                }
                answer.add("contacts", cs);
                answer.add("users", us);
                return answer;
            }
            case "TL_contacts_deleteContacts": {
                Accounts.need(me);
                for (JsonElement e : json.getAsJsonArray("id")) {
                    int id = num(e.getAsJsonObject(), "user_id");
                    me.contacts.remove(id);
                    Accounts.Account other = s.accounts.byId.get(id);
                    if (other != null) other.contacts.remove(me.id);
                }
                return new TLRPC.TL_boolTrue();
            }
            case "UserAddContactsRequest": {
                Accounts.Account to = s.accounts.byId.get(num(json, "user_id"));
                if (to == null || to == Accounts.need(me)) return unify(1);
                if (me.contacts.contains(to.id)) return unify(0);
                Req r = request(me.id, to.id);
                if (r == null) {
                    r = new Req();
                    r.from = me.id;
                    r.to = to.id;
                    requests.add(r);
                }
                r.state = 0;
                r.note = json.has("verify_info") ? json.get("verify_info").getAsString() : "";
                return unify(0);
            }
            case "UserAddOkContactsRequest": {
                TLRPC.UserAddOkContactsRequest r = (TLRPC.UserAddOkContactsRequest) req;
                Req q = request(r.user_id, Accounts.need(me).id);
                if (q == null || q.state != 0 || r.state != 1 && r.state != 2) return unify(1);
                q.state = r.state;
                if (r.state == 1) link(me, s.accounts.get(q.from));
                return unify(0);
            }
            case "UserListAddContactsRequest": {
                TLRPC.UserListAddContactsResponse answer = new TLRPC.UserListAddContactsResponse();
                for (int i = requests.size() - 1; i >= 0; i--) {
                    Req r = requests.get(i);
                    if (r.from != Accounts.need(me).id && r.to != me.id) continue;
                    TLRPC.User u = s.accounts.user(s.accounts.get(r.from == me.id ? r.to : r.from), me);
                    u.state = r.state;
                    u.is_self_add = r.from == me.id ? 1 : 0;
                    u.verify_info = r.note;
                    answer.users.add(u);
                }
                return answer;
            }
            case "Tl_hilamg_getRequestContacts": {
                TLRPC.TL_hilamg_requestContacts answer = new TLRPC.TL_hilamg_requestContacts();
                for (int i = requests.size() - 1; i >= 0; i--) {
                    Req r = requests.get(i);
                    if (r.from != Accounts.need(me).id && r.to != me.id || r.state > 1) continue;
                    TLRPC.TL_hilamg_Contact c = new TLRPC.TL_hilamg_Contact();
                    c.user = s.accounts.user(s.accounts.get(r.from == me.id ? r.to : r.from), me);
                    c.content = r.note;
                    c.status = r.state == 1 ? 0 : r.from == me.id ? 1 : 2;
                    answer.requestContacts.add(c);
                }
                return answer;
            }
            case "TL_messages_getFullChat": {
                Group g = groups.get(((TLRPC.TL_messages_getFullChat) req).chat_id);
                if (g == null) throw new StandInServer.Fail(400, "CHAT_ID_INVALID");
                TLRPC.TL_messages_chatFull answer = new TLRPC.TL_messages_chatFull();
                answer.chats.add(g.view(Accounts.need(me).id));
                return answer;
            }
            case "TLContactsEditRemarkNonFriendReq": {
                TLRPC.TLContactsEditRemarkNonFriendReq r = (TLRPC.TLContactsEditRemarkNonFriendReq) req;
                if (r.peer == null || s.accounts.byId.get(r.peer.user_id) == null) throw new StandInServer.Fail(400, "PEER_ID_INVALID");
                if (r.remark_name == null || r.remark_name.trim().isEmpty()) Accounts.need(me).remarks.remove(r.peer.user_id);
                else Accounts.need(me).remarks.put(r.peer.user_id, r.remark_name.trim());
                return new TLRPC.TL_boolTrue();
            }
            case "UserListTagRequest": {
                TLRPC.UserListTagResponse answer = new TLRPC.UserListTagResponse();
                for (Map.Entry<Long, String> e : Accounts.need(me).tags.entrySet()) answer.tags.add(tag(e.getKey(), e.getValue()));
                return answer;
            }
            case "UserGetContactsTagRequest": {
                int user = ((TLRPC.UserGetContactsTagRequest) req).user_id;
                TLRPC.UserGetContactsTagResponse answer = new TLRPC.UserGetContactsTagResponse();
                for (Map.Entry<Long, String> e : Accounts.need(me).tags.entrySet()) {
                    Set<Integer> members = me.tagUsers.get(e.getKey());
                    if (members != null && members.contains(user)) answer.tags.add(tag(e.getKey(), e.getValue()));
                }
                return answer;
            }
            case "UserListAllUserTagRequest": {
                TLRPC.UserListAllUserTagResponse answer = new TLRPC.UserListAllUserTagResponse();
                for (Long id : Accounts.need(me).tags.keySet()) {
                    TLRPC.UserTagUsers tu = new TLRPC.UserTagUsers();
                    tu.tag_id = id;
                    for (int u : me.tagUsers.getOrDefault(id, Collections.emptySet())) tu.add_user_ids.add((long) u);
                    answer.tag_users.add(tu);
                }
                answer.is_whole = 1;
                answer.version = ((TLRPC.UserListAllUserTagRequest) req).version + 1;
                return answer;
            }
            case "UserUpeTagRequest": {
                TLRPC.UserUpeTagRequest r = (TLRPC.UserUpeTagRequest) req;
                long id = r.tag_id;
                if (id == 0) {
                    if (r.tag_name == null || r.tag_name.trim().isEmpty()) return unify(1);
                    id = Collections.max(Accounts.need(me).tags.keySet()) + 1;
                }
                if (r.tag_name != null && !r.tag_name.trim().isEmpty()) Accounts.need(me).tags.put(id, r.tag_name.trim());
                if (!Accounts.need(me).tags.containsKey(id)) return unify(1);
                Set<Integer> members = new LinkedHashSet<>();
                for (Long u : r.user_ids) members.add((int) (long) u);
                me.tagUsers.put(id, members);
                return unify(0);
            }
            default:
                return null;
        }
    }

    private static TLRPC.UserTag tag(long id, String name) {
        TLRPC.UserTag t = new TLRPC.UserTag();
        t.tag_id = id;
        t.tag_name = name;
        return t;
    }
}
