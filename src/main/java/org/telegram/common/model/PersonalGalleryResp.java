/*
 * JSON model for a gallery holding chats and photos, where photos is read from the JSON key "info"
 * rather than "photos".
 */
package org.telegram.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PersonalGalleryResp {
    public List<ChatVo> chats;//会话列表
    @JSONField(name = "info")
    public List<PhotoVo> photos;
    public int limit;//容量
    public int pinned_limit;//置顶上限
}
