/*
 * Response envelope wrapping a list of LevelSettingVo entries.
 */
package org.telegram.common.model;

import java.util.List;

public class LevelSettingListResp {

    public int code;
    public String msg;
    public List<LevelSettingVo> data;
}
