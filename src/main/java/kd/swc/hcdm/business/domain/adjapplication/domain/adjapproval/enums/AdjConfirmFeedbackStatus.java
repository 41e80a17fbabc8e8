/*
 * Maps the stored feedback codes "0", "1" and "2" to the not-confirmed, confirmed and refused
 * constants, each with a localisable name, and resolves codes back to constants.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪确认反馈状态
 **/
public enum AdjConfirmFeedbackStatus {

    NOT_CONFIRM("0", new SWCI18NParam("未确认", "AdjConfirmFeedbackStatus_0", "swc-hcdm-business")),
    CONFIRMED("1", new SWCI18NParam("已确认", "AdjConfirmFeedbackStatus_1", "swc-hcdm-business")),
    REFUSED("2", new SWCI18NParam("已放弃", "AdjConfirmFeedbackStatus_2", "swc-hcdm-business"));

    private String code;

    private SWCI18NParam nameParam;

    AdjConfirmFeedbackStatus(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return this.code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    /**
     * Does a linear scan over the three constants. For example, "1" returns CONFIRMED, while "3"
     * or null returns null, so callers must handle a missing match.
     */
    public static AdjConfirmFeedbackStatus getByCode(String code) {
        for (AdjConfirmFeedbackStatus value : values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

}
