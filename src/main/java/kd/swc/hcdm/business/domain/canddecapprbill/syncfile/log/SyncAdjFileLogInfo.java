/*
 * Holds the outcome of syncing one salary-adjustment file for an application bill and employee, as
 * plain fields plus a log method that records success, error code and message.
 * SyncAdjFileLogService later copies these fields, except uniqueCode, into a log record that can
 * be saved.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile.log;

import org.apache.commons.lang3.StringUtils;

/**
 * 同步调薪档案-日志信息
 */
public class SyncAdjFileLogInfo {

    private String uniqueCode;
    private String applyBillType;
    private long applyBillId;
    private String applBillNum;
    private long employeeId;
    private long adjFileId;
    private String operation;
    /**
     * Starts true, so a record that is never passed to log reads as successful.
     */
    private boolean isSuccess = true;
    private String errorCode;
    private String errorMsg;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getApplyBillType() {
        return applyBillType;
    }

    public void setApplyBillType(String applyBillType) {
        this.applyBillType = applyBillType;
    }

    public long getApplyBillId() {
        return applyBillId;
    }

    public void setApplyBillId(long applyBillId) {
        this.applyBillId = applyBillId;
    }

    public String getApplBillNum() {
        return applBillNum;
    }

    public void setApplBillNum(String applBillNum) {
        this.applBillNum = applBillNum;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * 记录日志，错误信息截取前255个字符后以分号追加
     */
    public void log(boolean isSuccessNew, String errorCodeNew, String errorMsgNew) {
        // Each call overwrites the success flag and the error code, so only the last call's values
        // survive, while messages accumulate.
        this.isSuccess = isSuccessNew;
        this.errorCode = errorCodeNew;
        // Messages longer than 255 characters are cut to their first 255; a 300-character message
        // keeps characters 0 through 254.
        if (!StringUtils.isEmpty(errorMsgNew) && errorMsgNew.length() > 255) {
            errorMsgNew = errorMsgNew.substring(0, 255);
        }
        // The first message is stored as is and later ones are appended after a semicolon, so
        // calls with a and then b give a;b. Each piece is capped, not the joined total.
        if (this.errorMsg != null) {
            this.errorMsg = this.errorMsg + ';' + errorMsgNew;
        } else {
            this.errorMsg = errorMsgNew;
        }
    }
}
