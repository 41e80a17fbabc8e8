/*
 * Lists the nearest-value fetch directions, each with a string code and a localizable display
 * name, and lets a stored code be mapped back to its constant.
 */
package kd.swc.hcdm.business.domain.decadj.fetchdata.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum NearByFetchTypeEnum {

    BACKWARD_ONLY_FIRST("1", new SWCI18NParam("往后取就近-仅首段", "NearByFetchTypeEnum_0", "swc-hcdm-business")),
    BACKWARD("2", new SWCI18NParam("往后取就近", "NearByFetchTypeEnum_1", "swc-hcdm-business")),
    FORWARD("3", new SWCI18NParam("往前取就近", "NearByFetchTypeEnum_2", "swc-hcdm-business"));

    private String code;

    private SWCI18NParam nameParam;

    NearByFetchTypeEnum(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    /**
     * Scans the constants in declaration order and compares codes with a null-safe equals; for
     * example "2" gives BACKWARD, while an unknown or null code gives null, so callers must handle
     * a null result.
     */
    public static NearByFetchTypeEnum getByCode(String code) {
        for (NearByFetchTypeEnum value : NearByFetchTypeEnum.values()) {
            if (StringUtils.equals(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
