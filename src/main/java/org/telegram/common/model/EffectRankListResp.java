/*
 * Response envelope for one page of EffectRankVo entries, together with the page size and total
 * page count.
 */
package org.telegram.common.model;

import java.util.List;

public class EffectRankListResp {

    public int code;
    public String msg;
    public EffectRankListVo data;

    public static class EffectRankListVo {

        public int pageSize;
        public int totalPage;
        public List<EffectRankVo> list;
    }
}
