/*
 * Enumerates the send states of a confirmation, with codes "0" to "3" for not sent, sent, offline
 * confirmation and revoked, each with a localisable name, and converts stored codes back into
 * constants.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum AdjConfirmSendStatus {
    NOT_SENT("0", new SWCI18NParam("未发送", "AdjConfirmSendStatus_0", "swc-hcdm-business")),HAS_SENT("1", new SWCI18NParam("已发送", "AdjConfirmSendStatus_1", "swc-hcdm-business")),HAS_SENT_OFF_LINE("2", new SWCI18NParam("线下确认", "AdjConfirmSendStatus_2", "swc-hcdm-business")),SENT_REVOKE("3", new SWCI18NParam("已撤回", "AdjConfirmSendStatus_3", "swc-hcdm-business"));

    private String code;

    private SWCI18NParam nameParam;

    AdjConfirmSendStatus(String code, SWCI18NParam nameParam) {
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
     * Compares each constant's code with null-safe equality and returns the first match. Codes
     * outside "0" to "3", and null, give null.
     */
    public static AdjConfirmSendStatus getByCode(String code) {
        for (AdjConfirmSendStatus value : values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }

}
