/*
 * Outcome of syncing one apply bill sync record, returned by an IApplyBillSyncRecordService.
 */
package kd.sdk.swc.hcdm.common.dto.applybillsyncrecord;

import java.io.Serializable;

import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;

/**
 * One result is expected per record id passed to executeBatchSync; recordId is what ties it back
 * to that input.
 */
public class ApplyBillSyncResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long recordId;
    private Long applyBillId;
    private Long adjFileId;
    private String uniqueCode;
    /**
     * A primitive boolean defaults to false, so a result whose setter was never called reads as a
     * failure.
     */
    private boolean success;
    private String message;
    /**
     * Set separately from success, and nothing here keeps the two consistent; null when never set.
     */
    private ApplyBillSyncStatusEnum status;
    /**
     * Free String carried back with the outcome; not generated here.
     */
    private String traceId;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getApplyBillId() {
        return applyBillId;
    }

    public void setApplyBillId(Long applyBillId) {
        this.applyBillId = applyBillId;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ApplyBillSyncStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ApplyBillSyncStatusEnum status) {
        this.status = status;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
