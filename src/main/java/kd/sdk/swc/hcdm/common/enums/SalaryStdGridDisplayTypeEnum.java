/*
 * Display layouts of the salary standard grid; the code is the stored display grade style
 * (1 grouped by item, 2 grouped by rank, 3 tabular).
 */
package kd.sdk.swc.hcdm.common.enums;

public enum SalaryStdGridDisplayTypeEnum {
    GROUPITEMS(1),
    GROUPRANK(2),
    TABULAR(3);

    private final int code;

    SalaryStdGridDisplayTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
