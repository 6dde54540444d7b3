package org.telegram.common.model;

/**
 * The plain answer of a TL_hilamg_api method: a code (0 is success), a message, and data of any
 * JSON shape (getMyInvite gives the inviter's id, or 0 when none is bound).
 */
public class CommonResp {

    public int code;
    public String msg;
    public Object data;
}
