/*
 * One effect entry: a float value and its remark text.
 */
package org.telegram.common.model;

public class EffectRecordVo {

    public float effectValue;
    public String remark;
}
