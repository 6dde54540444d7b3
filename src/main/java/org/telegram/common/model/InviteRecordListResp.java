/*
 * Response envelope for a paged list of invite records, with the total count, page size and page
 * count.
 */
package org.telegram.common.model;

import java.util.List;

public class InviteRecordListResp {

    public int code;
    public String msg;
    public InviteRecordListVo data;

    public static class InviteRecordListVo {

        public int total;
        public int pageSize;
        public int totalPage;
        public List<InviteRecordVo> list;

    }
}
