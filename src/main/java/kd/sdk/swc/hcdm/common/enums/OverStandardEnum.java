/*
 * Where an amount or salary count lies against a standard's range ("overstandardtype").
 */
package kd.sdk.swc.hcdm.common.enums;

public enum OverStandardEnum {
    /** 低于下限 */
    BELOW_LIMIT("1"),
    /** 在范围内 */
    WITHIN_LIMIT("2"),
    /** 高于上限 */
    UPPER_LIMIT("3");

    private final String code;

    OverStandardEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
