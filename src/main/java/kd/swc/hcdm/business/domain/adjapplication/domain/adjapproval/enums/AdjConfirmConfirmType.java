/*
 * Defines the two confirmation channels, online with code "0" and offline with code "1", each
 * carrying a localisable name, and resolves a stored code back to its constant.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum AdjConfirmConfirmType {

    ON_LINE("0", new SWCI18NParam("线上确认", "AdjConfirmConfirmType_0", "swc-hcdm-business")),OFF_LINE("1", new SWCI18NParam("线下确认", "AdjConfirmConfirmType_1", "swc-hcdm-business"));

    private String code;

    private SWCI18NParam nameParam;

    AdjConfirmConfirmType(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Scans the constants and compares codes with null-safe equality. An unknown or null code
     * yields null, so callers must check the result.
     */
    public static AdjConfirmConfirmType getByCode(String code) {
        for (AdjConfirmConfirmType value : values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

}
