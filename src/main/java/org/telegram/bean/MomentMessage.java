/*
 * Wraps one moment entry as a pair of records. The poster's id, message type, comment text and
 * time come from dynamicInfo, while the published text and media come from userDynamic.
 * getMomentPhotoUrl parses userDynamic's JSON media list and returns a single image URL.
 */
package org.telegram.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.TimeUtils;
import org.telegram.util.UrlUtils;

public class MomentMessage {
    /**
     * Source for user id, message type, comment text and creation time.
     */
    private TLRPC.friend_circle_DynamicInfo dynamicInfo;
    public TLRPC.friend_circle_UserDynamic userDynamic;

    public MomentMessage(TLRPC.friend_circle_UserDynamic item, TLRPC.friend_circle_DynamicInfo dynamicInfo) {
        this.userDynamic = item;
        this.dynamicInfo = dynamicInfo;
    }

    public int getUserId(){
        return dynamicInfo.user_id;
    }

    public int getMsgType(){
        return dynamicInfo.message_type;
    }

    public String getCommentContent(){
        return dynamicInfo.content;
    }

    public String getCreateTime(){
        return TimeUtils.formatTime(dynamicInfo.create_at);
    }

    public String getMomentPhotoUrl(){
        // Null or empty JSON skips parsing and yields null.
        if (!TextUtils.isEmpty(userDynamic.publish_urls)){
            try {
                JSONObject json = new JSONObject(userDynamic.publish_urls);
                JSONArray mediaUrls = json.optJSONArray("media_urls");
                if (mediaUrls!=null && mediaUrls.length()>0){
                    // Only the first object entry is used: entries that are not objects are
                    // skipped, and the loop returns on the first object it finds.
                    for (int i = 0; i < mediaUrls.length(); i++) {
                        JSONObject urlsJson = mediaUrls.optJSONObject(i);
                        if (urlsJson==null){
                            continue;
                        }
                        // optString gives an empty string for a missing key. The checks prefer
                        // small, then middle, then big, and raw is kept only when all three are
                        // empty; for example, {"raw":"r","big":"b"} yields "b".
                        String url = urlsJson.optString("raw");
                        String big = urlsJson.optString("big");
                        String middle = urlsJson.optString("middle");
                        String small = urlsJson.optString("small");
                        if (TextUtils.isEmpty(small)){
                            if (TextUtils.isEmpty(middle)){
                                if (!TextUtils.isEmpty(big)){
                                    url = big;
                                }
                            }else {
                                url = middle;
                            }
                        }else {
                            url = small;
                        }
                        return UrlUtils.parseUri(url);
                    }
                }
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Also reached when media_urls is missing, empty or holds no objects.
        return null;
    }

    public String getMomentContent(){
        return userDynamic.publish_content;
    }
}
