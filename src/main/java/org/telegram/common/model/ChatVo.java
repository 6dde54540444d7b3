package org.telegram.common.model;

public class ChatVo {

    /**
     * Missing JSON keys leave id null and the ints zero.
     */
    public String id;//频道|群组|机器人|会话ID
    public int chatId;//频道|群组ID
    public int updateTime;//更新时间
}
