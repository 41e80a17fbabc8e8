/*
 * Label of a salary item: standard or special. The code equals the constant name, which is the
 * value stored in the salary item's "type" field.
 */
package kd.sdk.swc.hcdm.common.enums;

public enum SalaryItemLabelEnum {
    STANDARD("STANDARD"),
    SPECIAL("SPECIAL");

    private final String code;

    SalaryItemLabelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
