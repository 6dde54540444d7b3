package org.telegram.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import org.telegram.tgnet.TLRPC;

/**
 * One invited user of getInviteList: the user's id and when the invite was bound (milliseconds).
 */
public class InviteRecordVo {

    public int userId;
    public long createTime;

    /**
     * Left out of JSON; set once the user has been fetched.
     */
    @JSONField(serialize = false, deserialize = false)
    public TLRPC.User user;
}
