/*
 * Common part of the standard-table match results: whether the request succeeded and, if not (or
 * with a warning), the message code, level and text. A result is successful until a check marks
 * it otherwise.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;

import kd.sdk.swc.hcdm.common.enums.HCDMMsgLevelEnum;

public abstract class BaseMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success = true;
    private String code;
    private HCDMMsgLevelEnum msgLevel;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public HCDMMsgLevelEnum getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(HCDMMsgLevelEnum msgLevel) {
        this.msgLevel = msgLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
