/*
 * Status of a salary-adjustment file ("filestatus"): saved, submitted, audited (in force),
 * expired and discarded, with localized display names.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum AdjFileStatusEnum {
    SAVE("A", new SWCI18NParam("暂存", "AdjFileStatusEnum_0", "swc-hcdm-common")),
    SUBMIT("B", new SWCI18NParam("已提交", "AdjFileStatusEnum_1", "swc-hcdm-common")),
    AUDIT("C", new SWCI18NParam("已审核", "AdjFileStatusEnum_2", "swc-hcdm-common")),
    INVALID("D", new SWCI18NParam("已失效", "AdjFileStatusEnum_3", "swc-hcdm-common")),
    DISCARD("E", new SWCI18NParam("已废弃", "AdjFileStatusEnum_4", "swc-hcdm-common"));

    private final String code;

    private final SWCI18NParam nameParam;

    AdjFileStatusEnum(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return code;
    }

    /**
     * The localized name of the status code; an unknown or null code gives an empty string.
     */
    public static String getDisplayNameByCode(String code) {
        for (AdjFileStatusEnum value : values()) {
            if (StringUtils.equals(value.code, code)) {
                return value.nameParam.loadKDString();
            }
        }
        return "";
    }
}
