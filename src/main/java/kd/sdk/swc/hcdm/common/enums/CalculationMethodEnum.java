/*
 * Calculation methods of a broadband standard; the code is the value stored in the standard's
 * "calcmethod" combo ("1" grade-rank, "2" median and width, "3" median and gear difference).
 */
package kd.sdk.swc.hcdm.common.enums;

public enum CalculationMethodEnum {
    /** 薪等薪档 */
    GRADE_RANK(1),
    /** 中位值、幅宽 */
    MEDIAN_WIDTH(2),
    /** 中位值、档差 */
    MEDIAN_GEAR(3);

    private final int code;

    CalculationMethodEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
