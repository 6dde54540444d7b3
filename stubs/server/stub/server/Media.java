// Stand-in for the messaging server, used by the tests and the start command (state in memory):
// uploaded files and the photos made from them, the personal album and suggested chats, moments,
// the mall's goods, delivery tracking and ads.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Media {

    private static final int ALBUM_LIMIT = 9, PINNED_LIMIT = 3;
    private final StandInServer s;
    private final List<TLRPC.ItemType> itemTypes = new ArrayList<>();
    private final List<TLRPC.GoodsInfo> goods = new ArrayList<>();
    private final Map<Integer, Integer> categories = new LinkedHashMap<>();
    private final Map<String, TLRPC.GetLogisticsRsp> deliveries = new LinkedHashMap<>();
    /** The ads, oldest first; the server gives the newest. */
    final List<TLRPC.Ad> ads = new ArrayList<>();
    private long nextPhotoId = 5000001;
    private int nextItemId = 1, nextAlbumId = 1;
    long nextAdId = 1;

    Media(StandInServer s) {
        this.s = s;
        String[] names = {"Digital", "Clothes", "Books", "Home"};
        for (int i = 0; i < names.length; i++) {
            TLRPC.ItemType t = new TLRPC.ItemType();
            t.type_id = t.category = i + 1;
            t.type_name = names[i];
            itemTypes.add(t);
        }
    }

    private static int[] size(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) return new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception ignore) {
        }
        return new int[]{320, 320};
    }

    /** Stores an uploaded file under a path per size ("/<stem>_<size>_<w>_<h>.jpg"); answers their list. */
    JsonArray store(byte[] data) {
        int[] wh = size(data);
        String stem = Long.toHexString(Accounts.random.nextLong() & Long.MAX_VALUE);
        JsonArray paths = new JsonArray();
        for (int size : new int[]{0, 800, 640, 320}) {
            String path = "/" + stem + "_" + size + "_" + wh[0] + "_" + wh[1] + ".jpg";
            s.files.put(StandInServer.strip(path), data);
            JsonObject p = new JsonObject();
            p.addProperty("path", path);
            paths.add(p);
        }
        return paths;
    }

    /** A photo made from an uploaded file, its sizes stored as "<volume_id>_<local_id>.jpg". */
    TLRPC.Photo photo(TLRPC.InputFile file) {
        byte[] data = file == null ? null : s.files.get(StandInServer.strip(file.name));
        if (data == null) throw new StandInServer.Fail(400, "FILE_PARTS_INVALID");
        int[] wh = size(data);
        TLRPC.TL_photo photo = new TLRPC.TL_photo();
        photo.id = nextPhotoId++;
        photo.access_hash = Accounts.random.nextLong();
        photo.dc_id = 1;
        String[] types = {"s", "x"};
        int[] sides = {160, 1000};
        for (int i = 0; i < 2; i++) {
            TLRPC.TL_photoSize size = new TLRPC.TL_photoSize();
            size.type = types[i];
            float scale = Math.min(1f, sides[i] / (float) Math.max(wh[0], wh[1]));
            size.w = Math.max(1, Math.round(wh[0] * scale));
            size.h = Math.max(1, Math.round(wh[1] * scale));
            size.size = data.length;
            size.location = new TLRPC.TL_fileLocationToBeDeprecated();
            size.location.dc_id = 1;
            size.location.volume_id = photo.id;
            size.location.local_id = i + 1;
            s.files.put(photo.id + "_" + (i + 1) + ".jpg", data);
            photo.sizes.add(size);
        }
        return photo;
    }

    TLRPC.GoodsInfo addGoods(Accounts.Account seller, int category, String desc, long money, String... photos) {
        TLRPC.GoodsInfo g = new TLRPC.GoodsInfo();
        g.item_id = nextItemId++;
        g.desc = desc;
        g.money = money;
        for (String p : photos) g.photos.add(p);
        g.user_info = new TLRPC.UserInfo();
        g.user_info.user_id = seller.id;
        g.user_info.user_name = seller.firstName;
        // A seller without an avatar has an empty photo, as users do.
        g.user_info.user_photo = seller.photo != null ? seller.photo : new TLRPC.TL_userProfilePhoto();
        goods.add(0, g);
        categories.put(g.item_id, category);
        return g;
    }

    List<TLRPC.GoodsInfo> goodsOf(int sellerId) {
        List<TLRPC.GoodsInfo> list = new ArrayList<>();
        for (TLRPC.GoodsInfo g : goods) if (g.user_info.user_id == sellerId) list.add(g);
        return list;
    }

    void addDelivery(String id, String company, String... statusAndTime) {
        TLRPC.GetLogisticsRsp r = new TLRPC.GetLogisticsRsp();
        r.logistics_name = company;
        for (int i = 0; i + 1 < statusAndTime.length; i += 2) {
            TLRPC.LogisticsStatus st = new TLRPC.LogisticsStatus();
            st.exp_status = statusAndTime[i];
            st.exp_time = statusAndTime[i + 1];
            r.logistics_list.add(st);
        }
        deliveries.put(id, r);
    }

    private TLRPC.TL_dataJSON album(Accounts.Account me) {
        JsonObject resp = new JsonObject();
        JsonArray chats = new JsonArray();
        for (int id : me.deployChats) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(id));
            c.addProperty("chatId", id);
            c.addProperty("updateTime", Accounts.now());
            chats.add(c);
        }
        resp.add("chats", chats);
        JsonArray photos = new JsonArray();
        for (JsonObject p : me.album) photos.add(p);
        resp.add("info", photos);
        resp.addProperty("limit", ALBUM_LIMIT);
        resp.addProperty("pinned_limit", PINNED_LIMIT);
        TLRPC.TL_dataJSON d = new TLRPC.TL_dataJSON();
        d.data = resp.toString();
        return d;
    }

    private JsonObject albumPhoto(Accounts.Account me, long offset) {
        for (JsonObject p : me.album) if (p.get("id").getAsLong() == offset) return p;
        throw new StandInServer.Fail(400, "PHOTO_NOT_FOUND");
    }

    Object handle(String name, JsonObject json, TLObject req, Accounts.Account me) {
        switch (name) {
            case "TL_hilamg_photoCompleted": {
                Accounts.need(me);
                TLRPC.TL_photos_photo answer = new TLRPC.TL_photos_photo();
                answer.photo = photo(((TLRPC.TL_hilamg_photoCompleted) req).file);
                return answer;
            }
            case "TL_hilamg_getPhotoAlbum":
                return album(Accounts.need(me));
            case "TL_hilamg_setPhotoAlbum": {
                TLRPC.TL_hilamg_setPhotoAlbum r = (TLRPC.TL_hilamg_setPhotoAlbum) req;
                Accounts.need(me);
                for (TLRPC.TL_hilamg_photoAlbumOffset o : r.photo_ids) {
                    if (r.pinned || r.unpinned) {
                        int pinned = 0;
                        for (JsonObject p : me.album) if (p.get("pinned").getAsBoolean()) pinned++;
                        if (r.pinned && pinned >= PINNED_LIMIT) throw new StandInServer.Fail(400, "PINNED_LIMIT");
                        JsonObject p = albumPhoto(me, o.offset);
                        p.addProperty("pinned", r.pinned);
                        p.addProperty("updateTime", Accounts.now());
                        continue;
                    }
                    byte[] data = s.files.get(o.photo_id + "_2.jpg");
                    if (data == null) throw new StandInServer.Fail(400, "PHOTO_NOT_FOUND");
                    if (me.album.size() >= ALBUM_LIMIT) throw new StandInServer.Fail(400, "ALBUM_FULL");
                    JsonObject p = new JsonObject();
                    p.addProperty("id", nextAlbumId++);
                    p.addProperty("name", o.photo_id + ".jpg");
                    p.addProperty("size", data.length);
                    p.addProperty("pinned", false);
                    p.addProperty("photo_id", o.photo_id);
                    p.addProperty("access_hash", 0);
                    p.addProperty("updateTime", Accounts.now());
                    s.files.put(o.photo_id + "_" + data.length + ".jpg", data);
                    me.album.add(p);
                }
                return album(me);
            }
            case "TL_hilamg_deletePhotoAlbum": {
                Accounts.need(me);
                for (TLRPC.TL_hilamg_photoAlbumOffset o : ((TLRPC.TL_hilamg_deletePhotoAlbum) req).offsets) me.album.remove(albumPhoto(me, o.offset));
                return album(me);
            }
            case "TL_hilamg_updateDeployChats": {
                TLRPC.TL_hilamg_updateDeployChats r = (TLRPC.TL_hilamg_updateDeployChats) req;
                Accounts.need(me);
                for (int id : r.chat_id) {
                    if (r.pinned) me.deployChats.add(s.chats.group(id, me).id);
                    else if (r.unpinned) me.deployChats.remove(id);
                }
                return new TLRPC.TL_boolTrue();
            }
            case "TL_friend_circle_publishDynamic": {
                TLRPC.TL_friend_circle_publishDynamic r = (TLRPC.TL_friend_circle_publishDynamic) req;
                boolean noPhoto = r.media_urls == null || !r.media_urls.contains("\"small\"") && !r.media_urls.contains("\"raw\"");
                if ((r.content == null || r.content.trim().isEmpty()) && noPhoto) throw new StandInServer.Fail(400, "MESSAGE_EMPTY");
                if (r.visible_range < 0 || r.visible_range > 2) throw new StandInServer.Fail(400, "RANGE_INVALID");
                Accounts.need(me).moments.add(r);
                return new TLRPC.TL_boolTrue();
            }
            case "ItemTypeListRequest": {
                TLRPC.ItemTypeListResponse answer = new TLRPC.ItemTypeListResponse();
                answer.item_types.addAll(itemTypes);
                return answer;
            }
            case "SearchItemRequest": {
                TLRPC.SearchItemRequest r = (TLRPC.SearchItemRequest) req;
                List<TLRPC.GoodsInfo> list = new ArrayList<>();
                for (TLRPC.GoodsInfo g : goods) {
                    if ((r.category == 0 || categories.get(g.item_id) == r.category) && (r.user_id == 0 || g.user_info.user_id == r.user_id)) list.add(g);
                }
                int per = r.per_page <= 0 ? 12 : r.per_page, page = Math.max(1, r.page);
                TLRPC.SearchItemResponse answer = new TLRPC.SearchItemResponse();
                for (int i = (page - 1) * per; i < list.size() && i < page * per; i++) answer.item_list.add(list.get(i));
                return answer;
            }
            case "GetItemRequest": {
                int id = json.has("item_id") ? json.get("item_id").getAsInt() : 0;
                for (TLRPC.GoodsInfo g : goods) if (g.item_id == id) return g;
                throw new StandInServer.Fail(400, "ITEM_NOT_FOUND");
            }
            case "PostItemRequest": {
                String desc = json.has("desc") ? json.get("desc").getAsString().trim() : "";
                long money = json.has("money") ? json.get("money").getAsLong() : 0;
                int category = json.has("category") ? json.get("category").getAsInt() : 0;
                if (desc.isEmpty() || money <= 0 || category < 1 || category > itemTypes.size()) throw new StandInServer.Fail(400, "ITEM_INVALID");
                List<String> photos = new ArrayList<>();
                if (json.has("photos")) json.getAsJsonArray("photos").forEach(p -> photos.add(p.getAsString()));
                return addGoods(Accounts.need(me), category, desc, money, photos.toArray(new String[0]));
            }
            case "AdReq": {
                TLRPC.AdResp answer = new TLRPC.AdResp();
                answer.ad = ads.isEmpty() ? null : ads.get(ads.size() - 1);
                return answer;
            }
            case "GetLogisticsReq": {
                TLRPC.GetLogisticsRsp r = deliveries.get(((TLRPC.GetLogisticsReq) req).delivery_id);
                if (r == null) throw new StandInServer.Fail(400, "DELIVERY_NOT_FOUND");
                return r;
            }
            default:
                return null;
        }
    }
}
