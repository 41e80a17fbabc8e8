/*
 * Maps the sync status codes of effective details to constants, with a reverse lookup by code.
 */
package kd.swc.hcdm.business.domain.applybill.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 生效明细同步定调薪档案信息状态枚举
 */
public enum ApplyBillDetailSynStatusEnum {
    /**
     * NULL stands for a single space, not an empty string.
     */
    NULL(" "), UNSYNC("0"), SYNCSUCC("1"), SYNCFAIL("2");
    ApplyBillDetailSynStatusEnum(String code) {
        this.code = code;
    }

    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Compares with a null-safe equals and returns null when no constant matches, including for a
     * null code.
     */
    public static ApplyBillDetailSynStatusEnum getByCode(String code) {
        for (ApplyBillDetailSynStatusEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }



}
