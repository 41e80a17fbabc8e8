/*
 * Extension point that carries out pending apply bill sync records of one apply type. The class is
 * named as the plugin of the apply type's sync config.
 */
package kd.sdk.swc.hcdm.common.api;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;

public interface IApplyBillSyncRecordService {

    /**
     * @param applyBillSyncRecordIds ids of the sync records to carry out
     * @return the outcome of each record, carrying its record id
     */
    List<ApplyBillSyncResult> executeBatchSync(List<Long> applyBillSyncRecordIds);
}
