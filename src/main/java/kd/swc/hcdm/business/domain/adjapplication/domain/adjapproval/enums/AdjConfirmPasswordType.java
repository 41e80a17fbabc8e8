/*
 * Distinguishes the two password kinds, adjustment confirmation with code "1" and payslip with
 * code "2", each with a localisable name, and looks constants up by code.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum AdjConfirmPasswordType {

    ADJCONFIRM("1", new SWCI18NParam("定调薪确认密码", "AdjConfirmPasswordType_0", "swc-hcdm-business")),
    PAYSLIP("2", new SWCI18NParam("工资条密码", "AdjConfirmPasswordType_1", "swc-hcdm-business"));

    private String code;

    private SWCI18NParam nameParam;

    AdjConfirmPasswordType(String code, SWCI18NParam nameParam) {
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
     * Matching uses only the code field, so "0" finds nothing and returns null. A null input also
     * returns null.
     */
    public static AdjConfirmPasswordType getByCode(String code) {
        for (AdjConfirmPasswordType value : values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

}
