/*
 * Final states of a bill-sync record ("syncstatus" of hcdm_appbillsyncrecord). A new record is
 * saved with "1", and the sync task picks up records in "1" or "2", so success and failure use
 * "3" and "4".
 */
package kd.sdk.swc.hcdm.common.enums;

public enum ApplyBillSyncStatusEnum {
    SUCCESS("3"),
    FAILED("4");

    private final String code;

    ApplyBillSyncStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
