/*
 * Kinds of salary standard table: broadband and salary-count; the code is the value stored in the
 * standard's "type" field.
 */
package kd.sdk.swc.hcdm.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum SalaryStandardTypeEnum {
    /** 宽带 */
    BROADBAND("1"),
    /** 薪时 */
    SALARYCOUNT("2");

    private final String code;

    SalaryStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for a code that names no type, null included.
     */
    public static SalaryStandardTypeEnum getFromCode(String code) {
        for (SalaryStandardTypeEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
