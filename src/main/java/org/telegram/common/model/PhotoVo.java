package org.telegram.common.model;

import java.io.File;

public class PhotoVo {
    public long id;//图片ID
    public String name;
    public int size; //图片大小
    public boolean pinned;//图片置顶
    public File file;//图片本地路径
    public long photo_id;//缩略图ID
    /**
     * Snake_case names must stay as they are to match the JSON keys.
     */
    public long access_hash;
    public int updateTime;//更新时间
}
