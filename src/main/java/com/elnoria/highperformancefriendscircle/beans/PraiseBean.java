package com.elnoria.highperformancefriendscircle.beans;

import java.io.Serializable;

import org.telegram.tgnet.TLRPC;

/**
 * A like of a moment (a DynamicInfo of message_type 3): who liked it, and when.
 */
public class PraiseBean implements Serializable {

    public int userId;
    public String createAt;

    public PraiseBean(TLRPC.friend_circle_DynamicInfo info) {
        userId = info.user_id;
        createAt = info.create_at;
    }
}
