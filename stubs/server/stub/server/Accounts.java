// Stand-in for the messaging server, used by the tests and the start command (state in memory):
// accounts (MD5 passwords, emails, phones), sign-in, users, mail links, phone codes, profile
// photo, profile extras and feedback.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Keeps every account in memory in byId. New accounts get ids counting up from 100001, and the
 * constructor moves one service account to id 777000, which user marks as verified. handle
 * dispatches on the request's class name: it casts req, or reads the raw json for some fields, and
 * returns a response object or result code. It returns null for any name it does not handle.
 * Errors that need a status are thrown as StandInServer.Fail, and need(me) throws 401 when there
 * is no signed-in account. Sign-in compares the given password case-insensitively with the stored
 * one. Mail links and phone codes are only recorded in the mails and phoneCodes maps, where
 * callers can read them. Requests wrapped in TL_mtp2jsonRequest have their body_json decoded with
 * Gson according to body_constructor. VIP requests go to s.wallet, and an unknown constructor gets
 * ret_code 1000.
 */
class Accounts {

    /** One user with everything the server keeps for it. */
    static class Account {
        int id;
        long accessHash;
        String login, passwd, email, phone, firstName, lastName, nickName, username, about, ip;
        TLRPC.UserProfilePhoto photo;
        TLRPC.TL_userExtras extras = new TLRPC.TL_userExtras();
        // contacts and tags
        final Set<Integer> contacts = new LinkedHashSet<>();
        final Map<Integer, String> remarks = new HashMap<>();
        final Map<Long, String> tags = new LinkedHashMap<>();
        final Map<Long, Set<Integer>> tagUsers = new HashMap<>();
        int privacy;
        // wallet, VIP, coins
        boolean realName, payAuthorized;
        String realNameText, idNumber, payPassword;
        long balance, coins, vipPackage;
        int vipStart, vipUntil, signCount, lastSignDay;
        // digital ids, invites, ranking
        String digitalId;
        final List<JsonObject> ownedIds = new ArrayList<>();
        final List<JsonObject> choices = new ArrayList<>();
        int inviterId;
        long invitedAt;
        boolean rankActive = true;
        final List<Object[]> effects = new ArrayList<>();
        // album and moments
        final List<JsonObject> album = new ArrayList<>();
        final Set<Integer> deployChats = new LinkedHashSet<>();
        final List<TLRPC.TL_friend_circle_publishDynamic> moments = new ArrayList<>();
    }

    static final Gson plain = new Gson();
    static final Random random = new Random();
    private final StandInServer s;
    final Map<Integer, Account> byId = new LinkedHashMap<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> codeHashes = new HashMap<>();
    final Map<String, String> mails = new HashMap<>();
    final List<TLRPC.AuthFeedBackRequest> feedback = new ArrayList<>();
    private int nextId = 100001;

    Accounts(StandInServer s) {
        this.s = s;
        Account service = create("hilamg", md5(Long.toHexString(random.nextLong())), "Hilamg", null);
        byId.remove(service.id);
        service.id = 777000;
        byId.put(service.id, service);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Account need(Account me) {
        if (me == null) {
            throw new StandInServer.Fail(401, "AUTH_KEY_UNREGISTERED");
        }
        return me;
    }

    Account get(int id) {
        Account a = byId.get(id);
        if (a == null) {
            throw new IllegalArgumentException("no user " + id);
        }
        return a;
    }

    Account create(String login, String passwdMd5, String nick, String email) {
        Account a = new Account();
        a.id = nextId++;
        a.accessHash = random.nextLong();
        a.login = login;
        a.username = login;
        a.passwd = passwdMd5;
        a.email = email == null || email.isEmpty() ? null : email;
        a.firstName = a.nickName = nick;
        a.lastName = "";
        a.extras.user_id = a.id;
        a.extras.nick_name = nick;
        a.tags.put(1L, "Family");
        a.tags.put(2L, "Friends");
        a.tags.put(3L, "Colleagues");
        byId.put(a.id, a);
        return a;
    }

    Account byLogin(String login) {
        for (Account a : byId.values()) {
            if (login != null && (login.equals(a.login) || login.equals(a.username))) {
                return a;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : byId.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** The user a as the viewer sees it. */
    TLRPC.User user(Account a, Account viewer) {
        TLRPC.User u = new TLRPC.User();
        u.id = a.id;
        u.access_hash = a.accessHash;
        String remark = viewer == null ? null : viewer.remarks.get(a.id);
        u.first_name = remark != null ? remark : a.firstName;
        u.last_name = remark != null ? "" : a.lastName;
        u.username = a.username;
        u.phone = a.phone;
        u.email = a.email;
        u.nick_name = a.nickName;
        u.about = a.about != null ? a.about : a.extras.signature;
        u.photo = a.photo;
        u.self = viewer == a;
        u.contact = viewer != null && viewer.contacts.contains(a.id);
        u.verified = a.id == 777000;
        u.digital_id = a.digitalId;
        u.vip_until = a.vipUntil;
        return u;
    }

    private TLRPC.TL_hilamg_authIn_resp signIn(String login, String passwd) {
        TLRPC.TL_hilamg_authIn_resp resp = new TLRPC.TL_hilamg_authIn_resp();
        Account a = login != null && login.contains("@") ? byEmail(login) : byLogin(login);
        if (a == null) {
            resp.code = login != null && login.contains("@") ? 1001 : 1000;
        } else if (passwd == null || !passwd.equalsIgnoreCase(a.passwd)) {
            resp.code = 1002;
        } else {
            resp.authorization = new TLRPC.TL_auth_authorization();
            resp.authorization.user = user(a, a);
        }
        return resp;
    }

    private static TLRPC.TL_hilamg_resp code(int code) {
        TLRPC.TL_hilamg_resp resp = new TLRPC.TL_hilamg_resp();
        resp.code = code;
        return resp;
    }

    private String mail(String email, String kind) {
        String link = "http://mail.example/" + kind + "?token=" + Long.toHexString(random.nextLong());
        mails.put(email.toLowerCase(), link);
        return link;
    }

    Object handle(String name, JsonObject json, TLObject req, Account me) {
        switch (name) {
            case "TL_hilamg_register": {
                TLRPC.TL_hilamg_register r = (TLRPC.TL_hilamg_register) req;
                if (r.hilamgID == null || r.hilamgID.trim().isEmpty()) return code(1008);
                if (r.passwd == null || r.passwd.isEmpty()) return code(1015);
                if (byLogin(r.hilamgID) != null) return code(1003);
                if (r.email != null && !r.email.isEmpty() && byEmail(r.email) != null) return code(1004);
                create(r.hilamgID, r.passwd, r.nickName == null || r.nickName.isEmpty() ? r.hilamgID : r.nickName, r.email).ip = r.ip;
                return code(0);
            }
            case "TL_hilamg_authIn":
                return signIn(((TLRPC.TL_hilamg_authIn) req).hilamgID, ((TLRPC.TL_hilamg_authIn) req).passwd);
            case "TL_hilamg_signIn":
                return signIn(((TLRPC.TL_hilamg_signIn) req).hilamgId, ((TLRPC.TL_hilamg_signIn) req).passwd);
            case "TL_hilamg_bind_mail": {
                String email = ((TLRPC.TL_hilamg_bind_mail) req).email;
                need(me);
                Account other = byEmail(email);
                if (email == null || !email.contains("@")) return code(1007);
                if (other != null && other != me) return code(1004);
                me.email = email;
                mail(email, "verify");
                return code(0);
            }
            case "TL_hilamg_rebind_mail": {
                TLRPC.TL_hilamg_rebind_mail r = (TLRPC.TL_hilamg_rebind_mail) req;
                if (need(me).email == null || !me.email.equalsIgnoreCase(r.email)) return code(1001);
                if (r.new_email == null || !r.new_email.contains("@")) return code(1007);
                if (byEmail(r.new_email) != null) return code(1004);
                me.email = r.new_email;
                mail(r.new_email, "verify");
                return code(0);
            }
            case "TL_hilamg_passwd_link": {
                String email = ((TLRPC.TL_hilamg_passwd_link) req).email;
                if (byEmail(email) == null) return code(1001);
                mail(email, "reset");
                return code(0);
            }
            case "TL_account_updateProfile": {
                TLRPC.TL_account_updateProfile r = (TLRPC.TL_account_updateProfile) req;
                if ((r.flags & 1) != 0) {
                    if (r.first_name == null || r.first_name.trim().isEmpty()) throw new StandInServer.Fail(400, "FIRSTNAME_INVALID");
                    need(me).firstName = r.first_name.trim();
                }
                if ((r.flags & 2) != 0) need(me).lastName = r.last_name == null ? "" : r.last_name.trim();
                return user(need(me), me);
            }
            case "TL_account_updateUsername": {
                String username = json.has("username") ? json.get("username").getAsString().trim() : "";
                Account other = byLogin(username);
                if (other != null && other != need(me)) throw new StandInServer.Fail(400, "USERNAME_OCCUPIED");
                if (!username.matches("[A-Za-z0-9_]{5,32}")) throw new StandInServer.Fail(400, "USERNAME_INVALID");
                need(me).username = username;
                return user(me, me);
            }
            case "TL_account_sendChangePhoneCode": {
                String phone = ((TLRPC.TL_account_sendChangePhoneCode) req).phone_number;
                if (phone == null || phone.trim().isEmpty()) throw new StandInServer.Fail(400, "PHONE_NUMBER_INVALID");
                need(me);
                String code = String.valueOf(10000 + random.nextInt(90000));
                String hash = Long.toHexString(random.nextLong());
                phoneCodes.put(phone, code);
                codeHashes.put(hash, phone);
                TLRPC.TL_auth_sentCode sent = new TLRPC.TL_auth_sentCode();
                sent.phone_code_hash = hash;
                return sent;
            }
            case "TL_account_changePhone": {
                TLRPC.TL_account_changePhone r = (TLRPC.TL_account_changePhone) req;
                need(me);
                if (r.phone_number == null || !r.phone_number.equals(codeHashes.get(r.phone_code_hash))) throw new StandInServer.Fail(400, "PHONE_CODE_EXPIRED");
                if (!phoneCodes.get(r.phone_number).equals(r.phone_code)) throw new StandInServer.Fail(400, "PHONE_CODE_INVALID");
                for (Account a : byId.values()) {
                    if (a != me && r.phone_number.equals(a.phone)) throw new StandInServer.Fail(400, "PHONE_NUMBER_OCCUPIED");
                }
                me.phone = r.phone_number;
                me.extras.phone = r.phone_number;
                phoneCodes.remove(r.phone_number);
                codeHashes.remove(r.phone_code_hash);
                return user(me, me);
            }
            case "TL_users_getUsers": {
                TLRPC.Vector v = new TLRPC.Vector();
                for (TLRPC.InputUser in : ((TLRPC.TL_users_getUsers) req).id) {
                    Account a = in instanceof TLRPC.TL_inputUserSelf ? me : byId.get(in.user_id);
                    if (a != null) v.objects.add(user(a, me));
                }
                return v;
            }
            case "TL_users_getFullUser": {
                TLRPC.InputUser in = s.chats.parse(json, "id", TLRPC.InputUser.class);
                Account a = in == null || in instanceof TLRPC.TL_inputUserSelf ? need(me) : byId.get(in.user_id);
                if (a == null) throw new StandInServer.Fail(400, "USER_ID_INVALID");
                JsonObject full = s.chats.tree(new TLRPC.TL_userFull());
                full.addProperty("about", user(a, me).about);
                full.add("user", s.chats.tree(user(a, me)));
                return full;
            }
            case "TL_photos_uploadProfilePhoto": {
                TLRPC.Photo photo = s.media.photo(((TLRPC.TL_photos_uploadProfilePhoto) req).file);
                need(me).photo = new TLRPC.TL_userProfilePhoto();
                me.photo.photo_id = photo.id;
                me.photo.photo_small = photo.sizes.get(0).location;
                me.photo.photo_big = photo.sizes.get(1).location;
                TLRPC.TL_photos_photo answer = new TLRPC.TL_photos_photo();
                answer.photo = photo;
                return answer;
            }
            case "AuthFeedBackRequest": {
                TLRPC.AuthFeedBackRequest r = (TLRPC.AuthFeedBackRequest) req;
                need(me);
                if (r.feedback_type == 1 && (r.content == null || r.content.trim().isEmpty())) throw new StandInServer.Fail(400, "MESSAGE_EMPTY");
                if (r.content != null && r.content.length() > 2000) throw new StandInServer.Fail(400, "MESSAGE_OUT_OF_LENGTH");
                feedback.add(r);
                return new TLRPC.TL_boolTrue();
            }
            case "TL_mtp2jsonRequest":
                return mtp2json((TLRPC.TL_mtp2jsonRequest) req, need(me));
            default:
                return null;
        }
    }

    private TLRPC.TL_mtp2jsonResponse mtp2json(TLRPC.TL_mtp2jsonRequest r, Account me) {
        TLRPC.TL_mtp2jsonResponse resp = new TLRPC.TL_mtp2jsonResponse();
        resp.ret_code = new TLRPC.TL_mtp2jsonRetCode();
        resp.body_constructor = r.body_constructor;
        Object body = null;
        switch (r.body_constructor) {
            case TLRPC.TL_getUserExtrasReq.constructor: {
                TLRPC.TL_getUserExtrasReq q = plain.fromJson(r.body_json, TLRPC.TL_getUserExtrasReq.class);
                Account a = byId.get(q.peer_id);
                if (a == null) {
                    resp.ret_code.code = 1002;
                } else {
                    a.extras.user_id = a.id;
                    body = a.extras;
                }
                break;
            }
            case TLRPC.TL_editUserExtrasReq.constructor: {
                TLRPC.TL_editUserExtrasReq q = plain.fromJson(r.body_json, TLRPC.TL_editUserExtrasReq.class);
                TLRPC.TL_userExtras x = q.user_extras;
                if (x == null || x.nick_name == null || x.nick_name.trim().isEmpty()) {
                    resp.ret_code.code = 1006;
                    break;
                }
                if ((q.flags & (1 << 16)) == 0) {
                    x.avatar_url = me.extras.avatar_url;
                }
                x.user_id = me.id;
                me.extras = x;
                me.nickName = x.nick_name;
                me.about = x.signature;
                resp.body_constructor = TLRPC.TL_boolTrue.constructor;
                break;
            }
            case TLRPC.TL_getLabelsReq.constructor: {
                TLRPC.TL_getLabelsResp labels = new TLRPC.TL_getLabelsResp();
                for (String n : new String[]{"Sunny", "Quiet", "Sporty", "Bookworm", "Foodie", "Traveller", "Gamer", "Music lover", "Movie fan"}) {
                    TLRPC.TL_userLabel label = new TLRPC.TL_userLabel();
                    label.label_name = n;
                    labels.labels.add(label);
                }
                body = labels;
                break;
            }
            case TLRPC.TL_getCityListReq.constructor: {
                TLRPC.TL_getCityListResp list = new TLRPC.TL_getCityListResp();
                String[][] provinces = {{"北京", "北京"}, {"广东", "广州", "深圳", "珠海"}, {"浙江", "杭州", "宁波"}, {"四川", "成都", "绵阳"}};
                int id = 1;
                for (String[] p : provinces) {
                    TLRPC.Province province = new TLRPC.Province();
                    province.name = p[0];
                    for (int i = 1; i < p.length; i++) {
                        TLRPC.City city = new TLRPC.City();
                        city.id = id++;
                        city.name = p[i];
                        province.cities.add(city);
                    }
                    list.provinces.add(province);
                }
                body = list;
                break;
            }
            case TLRPC.TL_getVipPackagesReq.constructor:
                body = s.wallet.packages(plain.fromJson(r.body_json, TLRPC.TL_getVipPackagesReq.class), me);
                break;
            case TLRPC.TL_purchaseVipPackageReq.constructor:
                resp.ret_code.code = s.wallet.purchase(plain.fromJson(r.body_json, TLRPC.TL_purchaseVipPackageReq.class), me);
                break;
            default:
                resp.ret_code.code = 1000;
        }
        resp.body_json = body == null ? "" : plain.toJson(body);
        return resp;
    }
}
