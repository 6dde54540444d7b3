/*
 * Response envelope carrying a single EffectRankVo in data.
 */
package org.telegram.common.model;

public class EffectRankItemResp {

    public int code;
    public String msg;
    public EffectRankVo data;
}
