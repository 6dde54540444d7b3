/*
 * Ranking row for one user, with day, week and overall ranks and effect values plus profile
 * fields. It is Serializable so it can be passed whole.
 */
package org.telegram.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.telegram.tgnet.TLRPC;

public class EffectRankVo implements Serializable {

    /**
     * effectDay 24h有效值
     * effectWeek 一周有效值
     */
    //rowNum 24小时排名
    //rowAllNum 总排名
    //rowWeekNum 周排名

    public int userId;
    public String firstName;
    public String photos;
    public int level;
    public int rowNum;
    public float effectDay;
    public String about;
    public int rowWeekNum;
    public float effectWeek;
    public int rowAllNum;
    public float effectAll;
    public int isVip;
    /**
     * Excluded from fastjson in both directions, so user is never filled from JSON and must be set
     * in code.
     */
    @JSONField(serialize = false, deserialize = false)
    public TLRPC.User user;
}
