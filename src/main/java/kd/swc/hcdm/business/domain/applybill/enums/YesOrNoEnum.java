/*
 * Pairs "1" and "0" codes with localized yes and no labels and resolves a code back to its
 * constant.
 */
package kd.swc.hcdm.business.domain.applybill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum YesOrNoEnum {
    /**
     * YES carries code "1" and NO carries code "0".
     */
    YES("1", new SWCI18NParam("是", "YesOrNoEnum_0", "swc-hcdm-business")),
    NO("0", new SWCI18NParam("否", "YesOrNoEnum_1", "swc-hcdm-business"));

    YesOrNoEnum(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    private String code;
    private SWCI18NParam nameParam;

    public String getCode() {
        return code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    /**
     * Only the exact strings "1" and "0" match; any other input, including null, returns null.
     */
    public static YesOrNoEnum getByCode(String code) {
        for (YesOrNoEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }

}
