/*
 * Data of one apply bill sync record to save: the bill, person, file and item it concerns, the
 * business entity code, the operation code and the sync config of its apply type.
 */
package kd.sdk.swc.hcdm.common.dto.applybillsyncrecord;

import java.io.Serializable;

/**
 * Mutable bean with only the default constructor; every field is a wrapper or a String, so
 * anything left unset reads as null.
 */
public class ApplyBillSyncRecordSaveParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long billId;
    /**
     * Kept beside billId with no check that the two name the same bill.
     */
    private String billNo;
    private Long employeeId;
    private Long adjFileId;
    private Long stdItemId;
    /**
     * Held as a free String; no code here checks it against known entities.
     */
    private String bizEntityName;
    /**
     * Operation code stored as given, without validation.
     */
    private String operation;
    /**
     * Ties the record to its apply type's sync config, whose plugin names the
     * IApplyBillSyncRecordService class that later carries the record out.
     */
    private Long appTypeSyncConfigId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public String getBizEntityName() {
        return bizEntityName;
    }

    public void setBizEntityName(String bizEntityName) {
        this.bizEntityName = bizEntityName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Long getAppTypeSyncConfigId() {
        return appTypeSyncConfigId;
    }

    public void setAppTypeSyncConfigId(Long appTypeSyncConfigId) {
        this.appTypeSyncConfigId = appTypeSyncConfigId;
    }
}
