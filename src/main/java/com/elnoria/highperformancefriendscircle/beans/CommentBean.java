package com.elnoria.highperformancefriendscircle.beans;

import java.io.Serializable;

import org.telegram.tgnet.TLRPC;

/**
 * A comment on a moment (a DynamicInfo of message_type 2): who wrote what, and when.
 */
public class CommentBean implements Serializable {

    public int userId;
    public String content;
    public String createAt;

    public CommentBean(TLRPC.friend_circle_DynamicInfo info) {
        userId = info.user_id;
        content = info.content;
        createAt = info.create_at;
    }
}
