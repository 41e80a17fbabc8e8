/*
 * How a standard-scheme item finds the grade and rank of a person ("matchtype"): by contrast
 * properties, by the standard table data, or chosen by hand without matching.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum StdScmMatchTypeEnum {
    /** 按对照属性匹配 */
    CONTRAST_PROP_MATCH("1"),
    /** 按标准表数据匹配 */
    STANDARD_DATA_MATCH("2"),
    /** 选择薪等薪档，不匹配 */
    SEL_GRADE_RANK_NO_MATCH("3");

    private final String code;

    StdScmMatchTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
