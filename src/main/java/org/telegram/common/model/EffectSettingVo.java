/*
 * One effect setting, with every field, including the value, kept as a string.
 */
package org.telegram.common.model;

public class EffectSettingVo {

    public String effectValue;
    public String remark;
    public String effectSource;
    public String effectExplain;
}
