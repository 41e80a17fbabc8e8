/*
 * Service that queues bill-sync records for the salary decision module.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncRecordSaveParam;

public interface IApplyBillSyncRecordSpiService {
    Map<String, Object> batchSaveApplyBillSyncRecords(List<ApplyBillSyncRecordSaveParam> applyBillSyncRecordSaveParams);
}
