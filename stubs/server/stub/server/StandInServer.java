// Stand-in for the messaging server, used by the tests and the start command: a small HTTP server
// on loopback that keeps its state in memory. Requests come as JSON {"_": "<TLRPC class>", ...}
// with the user's id in X-User-Id; the answer is the JSON of a TLRPC class or a TL_error.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** An error answer: {"_":"TL_error","code":..,"text":..}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    final Accounts accounts = new Accounts(this);
    final Chats chats = new Chats(this);
    final Wallet wallet = new Wallet(this);
    final Social social = new Social(this);
    final Media media = new Media(this);
    /** Stored files by name, served under downloadUrl(). */
    final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;
    private String base;

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/api", server::api);
        server.http.createContext("/upload", server::upload);
        server.http.createContext("/files", server::download);
        server.http.start();
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        return server;
    }

    public String apiUrl() {
        return base + "/api";
    }

    public String uploadUrl() {
        return base + "/upload";
    }

    /** Without a trailing slash; stored paths start with "/". */
    public String downloadUrl() {
        return base + "/files";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests: read and seed state ----

    /** Creates an account (password in plain text, kept as its MD5) and returns its user id. */
    public synchronized int createAccount(String login, String password, String nickname, String email) {
        return accounts.create(login, Accounts.md5(password), nickname, email).id;
    }

    /** The account's user as it sees itself. */
    public synchronized TLRPC.User user(int userId) {
        return accounts.user(accounts.get(userId), accounts.get(userId));
    }

    public synchronized int userIdOf(String login) {
        Accounts.Account a = accounts.byLogin(login);
        return a == null ? 0 : a.id;
    }

    public synchronized boolean checkPassword(int userId, String password) {
        return accounts.get(userId).passwd.equalsIgnoreCase(Accounts.md5(password));
    }

    public synchronized String lastPhoneCode(String phone) {
        return accounts.phoneCodes.get(phone);
    }

    /** The last link mailed to this address (verify or password reset), or null. */
    public synchronized String lastMailLink(String email) {
        return accounts.mails.get(email == null ? null : email.toLowerCase());
    }

    public synchronized List<TLRPC.AuthFeedBackRequest> feedback() {
        return new ArrayList<>(accounts.feedback);
    }

    public synchronized void makeContacts(int a, int b) {
        chats.link(accounts.get(a), accounts.get(b));
    }

    public synchronized boolean isContact(int owner, int other) {
        return accounts.get(owner).contacts.contains(other);
    }

    /** A pending contact request with its note, as the client's UserAddContactsRequest sends it. */
    public synchronized void requestContact(int from, int to, String note) {
        Chats.Req r = new Chats.Req();
        r.from = from;
        r.to = to;
        r.note = note;
        chats.requests.add(r);
    }

    /** Sends a text message from one user to another or, to minus its id, to a group, as the client's send does. */
    public synchronized TLRPC.Message sendMessage(int from, int to, String text) {
        return chats.view(chats.send(accounts.get(from), to < 0 ? to : accounts.get(to).id, text, null, null), from);
    }

    /** Sends a photo message made from the image bytes, as the client's send of an uploaded photo does. */
    public synchronized TLRPC.Message sendPhoto(int from, int to, byte[] image) {
        TLRPC.TL_messageMediaPhoto photo = new TLRPC.TL_messageMediaPhoto();
        photo.photo = media.photo(upload(image));
        return chats.view(chats.send(accounts.get(from), accounts.get(to).id, "", photo, null), from);
    }

    /** Gives the account a profile photo made from the image bytes, as TL_photos_uploadProfilePhoto does. */
    public synchronized void setProfilePhoto(int userId, byte[] image) {
        TLRPC.Photo photo = media.photo(upload(image));
        Accounts.Account a = accounts.get(userId);
        a.photo = new TLRPC.TL_userProfilePhoto();
        a.photo.photo_id = photo.id;
        a.photo.photo_small = photo.sizes.get(0).location;
        a.photo.photo_big = photo.sizes.get(1).location;
    }

    private TLRPC.InputFile upload(byte[] image) {
        TLRPC.TL_inputFile file = new TLRPC.TL_inputFile();
        file.name = "/test_" + files.size() + ".jpg";
        files.put(strip(file.name), image);
        return file;
    }

    /** Makes a group chat with these members, as the server's own setup does, and returns its id. */
    public synchronized int createGroup(String title, int... members) {
        return chats.group(title, members).id;
    }

    /** The messages of the dialog (peer minus a group's id for a group) as owner sees them, oldest first. */
    public synchronized List<TLRPC.Message> messages(int owner, int peer) {
        List<TLRPC.Message> list = new ArrayList<>();
        for (Chats.Msg m : chats.history(owner, peer)) {
            list.add(0, chats.view(m, owner));
        }
        return list;
    }

    public synchronized String sessionKey(int a, int b) {
        return chats.key(a, b);
    }

    public synchronized int muteUntil(int owner, int peer) {
        return chats.dialog(owner, peer).muteUntil;
    }

    public synchronized boolean isPinned(int owner, int peer) {
        return chats.dialog(owner, peer).pinned;
    }

    public synchronized void setBalance(int userId, long cents) {
        accounts.get(userId).balance = cents;
    }

    public synchronized long balance(int userId) {
        return accounts.get(userId).balance;
    }

    /** Sets the real-name state and the pay password, as the wallet screens do. */
    public synchronized void setPayPassword(int userId, String password) {
        Accounts.Account a = accounts.get(userId);
        a.realName = true;
        a.payPassword = Accounts.md5(password);
    }

    public synchronized boolean realNameVerified(int userId) {
        return accounts.get(userId).realName;
    }

    /** Adds a bill (amount in cents, below zero for an expense). */
    public synchronized void addBill(int userId, int txType, long amount, String title) {
        wallet.bill(accounts.get(userId), txType, amount, title);
    }

    /** The online-state privacy choice: 0 everybody, 1 contacts, 2 nobody. */
    public synchronized int privacy(int userId) {
        return accounts.get(userId).privacy;
    }

    /** The profile extras, as the profile editor saves them. */
    public synchronized TLRPC.TL_userExtras extras(int userId) {
        return accounts.get(userId).extras;
    }

    public synchronized void setPhone(int userId, String phone) {
        accounts.get(userId).phone = phone;
    }

    public synchronized void setCoins(int userId, long coins) {
        accounts.get(userId).coins = coins;
    }

    public synchronized boolean isVip(int userId) {
        return accounts.get(userId).vipUntil > Accounts.now();
    }

    public synchronized boolean isPaid(long orderId) {
        Wallet.Order o = wallet.orders.get(orderId);
        return o != null && o.paid;
    }

    public synchronized String digitalId(int userId) {
        return accounts.get(userId).digitalId;
    }

    public synchronized void addEffect(int userId, float value, String remark) {
        social.effect(accounts.get(userId), value, remark);
    }

    /** Sets the effect rules that getEffectSetting lists; returns the ones it had. */
    public synchronized String[][] setEffectSettings(String[][] settings) {
        String[][] old = social.effectSettings;
        social.effectSettings = settings;
        return old;
    }

    public synchronized int inviterOf(int userId) {
        return accounts.get(userId).inviterId;
    }

    /** Records that inviter invited userId (as binding the invite code does). */
    public synchronized void setInviter(int userId, int inviterId) {
        Accounts.Account a = accounts.get(userId);
        a.inviterId = inviterId;
        a.invitedAt = System.currentTimeMillis();
    }

    public synchronized List<TLRPC.TL_friend_circle_publishDynamic> moments(int userId) {
        return new ArrayList<>(accounts.get(userId).moments);
    }

    public synchronized int albumSize(int userId) {
        return accounts.get(userId).album.size();
    }

    /** The chats that the user suggests on the personal gallery page. */
    public synchronized List<Integer> suggestedChats(int userId) {
        return new ArrayList<>(accounts.get(userId).deployChats);
    }

    /** Adds goods for sale and returns the item id. */
    public synchronized int addGoods(int sellerId, int category, String desc, long money, String... photos) {
        return media.addGoods(accounts.get(sellerId), category, desc, money, photos).item_id;
    }

    /** The goods that a user put on sale, newest first. */
    public synchronized List<TLRPC.GoodsInfo> goodsOf(int sellerId) {
        return media.goodsOf(sellerId);
    }

    /** Adds delivery tracking: statuses and times alternate ("Sent", "2024-01-01 10:00", ...). */
    public synchronized void addDelivery(String deliveryId, String company, String... statusAndTime) {
        media.addDelivery(deliveryId, company, statusAndTime);
    }

    /** Adds an ad; the server gives the newest one. Returns its id. */
    public synchronized long addAd(String content) {
        TLRPC.Ad ad = new TLRPC.Ad();
        ad.id = media.nextAdId++;
        ad.ad_content = content;
        media.ads.add(ad);
        return ad.id;
    }

    public synchronized void removeAd(long id) {
        media.ads.removeIf(ad -> ad.id == id);
    }

    /** Stores a file under downloadUrl() + "/" + name. */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized byte[] file(String name) {
        return files.get(strip(name));
    }

    // ---- HTTP ----

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int uid = 0;
        try {
            uid = Integer.parseInt(exchange.getRequestHeaders().getFirst("X-User-Id"));
        } catch (Exception ignore) {
        }
        reply(exchange, 200, "application/json; charset=utf-8", answer(body, uid).getBytes(StandardCharsets.UTF_8));
    }

    synchronized String answer(String body, int uid) {
        Object out;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            String name = json.has("_") ? json.get("_").getAsString() : "";
            TLObject req = ConnectionsManager.gson.fromJson(json, TLObject.class);
            Accounts.Account me = accounts.byId.get(uid);
            out = accounts.handle(name, json, req, me);
            if (out == null) out = chats.handle(name, json, req, me);
            if (out == null) out = wallet.handle(name, json, req, me);
            if (out == null) out = social.handle(name, json, req, me);
            if (out == null) out = media.handle(name, json, req, me);
            if (out == null) throw new Fail(400, "METHOD_NOT_SUPPORTED");
        } catch (Fail f) {
            TLRPC.TL_error error = new TLRPC.TL_error();
            error.code = f.code;
            error.text = f.getMessage();
            out = error;
        } catch (RuntimeException e) {
            TLRPC.TL_error error = new TLRPC.TL_error();
            error.code = 400;
            error.text = "BAD_REQUEST " + e;
            out = error;
        }
        return out instanceof JsonElement ? out.toString() : ConnectionsManager.gson.toJson(out, TLObject.class);
    }

    /** multipart/form-data: "file_names" lists the names (comma separated), each a file part's field name. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        JsonObject answer = new JsonObject();
        int i = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || i < 0) {
            answer.addProperty("error", 1);
            answer.addProperty("message", "not a multipart upload");
        } else {
            String boundary = type.substring(i + 9).replace("\"", "").split(";")[0].trim();
            Map<String, byte[]> parts = parts(new String(body, StandardCharsets.ISO_8859_1), boundary);
            byte[] names = parts.get("file_names");
            JsonObject data = new JsonObject();
            synchronized (this) {
                for (String name : names == null ? new String[0] : new String(names, StandardCharsets.UTF_8).split(",")) {
                    byte[] file = parts.get(name.trim());
                    if (file != null) {
                        data.add(name.trim(), media.store(file));
                    }
                }
            }
            answer.addProperty("error", data.size() == 0 ? 2 : 0);
            answer.add("data", data);
        }
        reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> parts(String body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String delimiter = "--" + boundary;
        int pos = body.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            int next = body.indexOf("\r\n" + delimiter, start);
            if (next < 0 || body.startsWith("--", start)) {
                break;
            }
            String part = body.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = new String(headers.substring(n + 6, headers.indexOf('"', n + 6)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    parts.put(name, part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(strip(exchange.getRequestURI().getPath().substring("/files".length())));
        }
        if (data == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "image/jpeg", data);
        }
    }

    static String strip(String name) {
        while (name != null && name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
