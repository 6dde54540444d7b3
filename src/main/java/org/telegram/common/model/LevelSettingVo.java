/*
 * Pairs a level number with an integer minEffectValue threshold.
 */
package org.telegram.common.model;

public class LevelSettingVo {
    public int level;
    public int minEffectValue;
}
