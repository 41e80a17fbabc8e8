/*
 * Attribution type of a salary adjustment reason ("attributiontype"): a salary decision or a
 * salary adjustment.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum AdjAttributionTypeEnum {
    /** 定薪 */
    DECATTRTYPE("1"),
    /** 调薪 */
    ADJATTRTYPE("2");

    private final String code;

    AdjAttributionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
