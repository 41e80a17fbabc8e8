/*
 * Monetary units of a salary standard table's amounts ("monetaryunit"), with localized names. The
 * codes are those of kd.sdk.swc.hcdm.common.enums.StdMonetaryUnitEnum, which holds the factors.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum SalaryStandardMonetaryUnitEnum {
    YUAN("1", new SWCI18NParam("元", "SalaryStandardMonetaryUnitEnum_0", "swc-hcdm-common")),
    THOUSAND("2", new SWCI18NParam("千元", "SalaryStandardMonetaryUnitEnum_1", "swc-hcdm-common")),
    TEN_THOUSAND("3", new SWCI18NParam("万元", "SalaryStandardMonetaryUnitEnum_2", "swc-hcdm-common"));

    private final String code;

    private final SWCI18NParam i18NParam;

    SalaryStandardMonetaryUnitEnum(String code, SWCI18NParam i18NParam) {
        this.code = code;
        this.i18NParam = i18NParam;
    }

    public String getCode() {
        return code;
    }

    public SWCI18NParam getI18NParam() {
        return i18NParam;
    }

    /**
     * A table without a known unit keeps its amounts in plain currency units, so an unknown or
     * empty code gives YUAN.
     */
    public static SalaryStandardMonetaryUnitEnum getFromCode(String code) {
        for (SalaryStandardMonetaryUnitEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return YUAN;
    }
}
