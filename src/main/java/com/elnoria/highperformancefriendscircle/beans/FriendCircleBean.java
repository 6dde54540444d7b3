/*
 * Builds the display model for one friend-circle post from a TLRPC.friend_circle_UserDynamic. The
 * constructor parses the media JSON into full-size and thumbnail URL lists, wraps the text in a
 * SpannableStringBuilder, reads the location JSON and sorts the info list into comments and likes.
 * The getters then serve a list adapter: getViewType picks the layout and the isShow methods
 * decide which sections appear. The wrapped userDynamic stays the source for time, ids and view
 * type. The comment and like lists are owned here and replaced in place by their setters.
 */
package com.elnoria.highperformancefriendscircle.beans;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.elnoria.highperformancefriendscircle.adapters.FriendCircleAdapter;
import com.elnoria.highperformancefriendscircle.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.util.GsonUtil;
import org.telegram.util.TimeUtils;
import org.telegram.util.UrlUtils;

/**
 * 朋友圈数据bean
 */
public class FriendCircleBean implements Serializable {

    /**
     * 用于缓存RecycleView的ViewHolder
     */
    public FriendCircleAdapter.BaseFriendCircleViewHolder holder;

    // 评论列表
    private List<CommentBean> commentList = new ArrayList<>();
    // 点赞列表
    private List<PraiseBean> praiseList = new ArrayList<>();
    /**
     * Parsed from userDynamic.location in the constructor; when that parses to null, getLocation
     * returns null.
     */
    private LocationBean locationBean;
    //内容
    private SpannableStringBuilder contentSpan;
    // 图片地址列表
    private List<String> imageUrlList = new ArrayList<>();
    //缩略图
    private List<String> smallImageUrlList = new ArrayList<>();
    /**
     * 是否展开全文
     */
    private boolean isExpanded;
    private TLRPC.friend_circle_UserDynamic userDynamic;

    public FriendCircleBean(TLRPC.friend_circle_UserDynamic userDynamic) {
        this.userDynamic = userDynamic;
        imageUrlList.clear();
        FileLog.d("publish_urls : " + userDynamic.publish_urls);
        // With no publish_urls both URL lists stay empty, so getViewType falls back to the text or
        // empty type.
        if (!TextUtils.isEmpty(userDynamic.publish_urls)) {
            try {
                JSONObject jsonObject = new JSONObject(userDynamic.publish_urls);
                JSONArray jsonArray = jsonObject.optJSONArray("media_urls");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject img = jsonArray.optJSONObject(i);
                        // A null array element adds to neither list; every other element adds
                        // exactly one entry to each, keeping the full-size and thumbnail lists
                        // index-aligned.
                        if (img != null) {
                            // optString returns an empty string for a missing key, so absent sizes
                            // are caught by the TextUtils.isEmpty checks below.
                            String raw = img.optString("raw");
                            String big = img.optString("big");
                            String middle = img.optString("middle");
                            String small = img.optString("small");
                            imageUrlList.add(UrlUtils.parseUri(raw));
                            // A lone image picks its thumbnail from middle, then big, then raw;
                            // with two or more images small is tried first. For example, an entry
                            // with only big and raw set yields big in either case.
                            if (jsonArray.length() == 1) {
                                String smallImg;
                                if (TextUtils.isEmpty(middle)) {
                                    if (TextUtils.isEmpty(big)) {
                                        smallImg = raw;
                                    } else {
                                        smallImg = big;
                                    }
                                } else {
                                    smallImg = middle;
                                }
                                smallImageUrlList.add(UrlUtils.parseUri(smallImg));
                            } else {
                                String smallImg;
                                if (TextUtils.isEmpty(small)) {
                                    if (TextUtils.isEmpty(middle)) {
                                        if (TextUtils.isEmpty(big)) {
                                            smallImg = raw;
                                        } else {
                                            smallImg = big;
                                        }
                                    } else {
                                        smallImg = middle;
                                    }
                                } else {
                                    smallImg = small;
                                }
                                smallImageUrlList.add(UrlUtils.parseUri(smallImg));
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                // A malformed JSON string stops parsing here, and entries added before the failure
                // remain in both lists.
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(userDynamic.publish_content)) {
            contentSpan = new SpannableStringBuilder(userDynamic.publish_content);
        }
        locationBean = GsonUtil.GetGson().fromJson(userDynamic.location, LocationBean.class);
        // Only message_type 2 becomes a CommentBean and 3 a PraiseBean; any other type is dropped.
        for (TLRPC.friend_circle_DynamicInfo info : userDynamic.info_list) {
            if (info.message_type == 2) {
                commentList.add(new CommentBean(info));
            } else if (info.message_type == 3) {
                praiseList.add(new PraiseBean(info));
            }
        }
    }

    public String getLocation() {
        return locationBean == null ? null : locationBean.title;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isShowCheckAll() {
        // Null or empty content never shows the expand link; otherwise
        // Utils.calculateShowCheckAllText decides from the plain text.
        if (TextUtils.isEmpty(contentSpan)) {
            return false;
        }
        return Utils.calculateShowCheckAllText(contentSpan.toString());
    }

    /**
     * item 的类型
     * 0 -- 仅有文字
     * 1 -- 含有图片
     * 2 -- 无图片也无文字
     */
    public int getViewType() {
        // Images take priority, so a post with both text and images is type 1.
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            return 1;
        } else if (!TextUtils.isEmpty(userDynamic.publish_content)) {
            return 0;
        } else {
            return 2;
        }
    }

    public SpannableStringBuilder getContentSpan() {
        return contentSpan;
    }

    /**
     * 获取图片列表
     */
    public List<String> getImageUrlList() {
        // Returns the live internal list, so changes made by the caller affect this bean.
        return imageUrlList;
    }

    public List<String> getSmallImageUrlList() {
        return smallImageUrlList;
    }

    public String getTime() {
        return TimeUtils.formatTime(userDynamic.publish_time);
    }

    public String getDateTime() {
        if (TextUtils.isEmpty(userDynamic.publish_time)) {
            return "";
        }
        // publish_time must match yyyy-MM-dd HH:mm:ss; an unparsable value is logged and, like an
        // empty one, yields an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date date = sdf.parse(userDynamic.publish_time);
            // Output is the two-digit day, then the two-digit month, then the 月 character.
            return new SimpleDateFormat("ddMM月", Locale.CHINA).format(date);
        } catch (ParseException ex) {
            FileLog.e(ex);
        }
        return "";
    }

    public int getUserId() {
        return userDynamic.publish_user_id;
    }

    public long getMessageId() {
        return userDynamic.publish_message_id;
    }

    public boolean isShowComment() {
        return commentList != null && !commentList.isEmpty();
    }

    /**
     * 获取评论列表
     */
    public List<CommentBean> getCommentList() {
        return commentList;
    }

    /**
     * 设置评论列表
     */
    public void setCommentList(List<CommentBean> commentBeanList) {
        // The list is cleared and refilled instead of reassigned, so references handed out earlier
        // by getCommentList see the new contents; null or empty input leaves it empty.
        commentList.clear();
        if (commentBeanList != null && !commentBeanList.isEmpty()) {
            commentList.addAll(commentBeanList);
        }
    }

    public boolean isShowPraise() {
        return praiseList != null && !praiseList.isEmpty();
    }

    /**
     * 获取点赞列表
     */
    public List<PraiseBean> getPraiseList() {
        return praiseList;
    }

    /**
     * 设置点赞列表
     */
    public void setPraiseList(List<PraiseBean> praiseBeanList) {
        // Same in-place replacement as setCommentList, applied to the like list.
        praiseList.clear();
        if (praiseBeanList != null && !praiseBeanList.isEmpty()) {
            praiseList.addAll(praiseBeanList);
        }
    }
}
