/*
 * Service that queues bill-sync records for the salary decision module.
 * The host finds the implementation registered for this interface in META-INF/services.
 */
package kd.sdk.swc.hcdm.business.internal.spi;

import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncRecordSaveParam;

public interface IApplyBillSyncRecordSpiService {
    /** The implementation registered for this interface (META-INF/services). */
    static IApplyBillSyncRecordSpiService get() {
        return ServiceLoader.load(IApplyBillSyncRecordSpiService.class).findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation registered for " + IApplyBillSyncRecordSpiService.class.getName()));
    }

    Map<String, Object> batchSaveApplyBillSyncRecords(List<ApplyBillSyncRecordSaveParam> applyBillSyncRecordSaveParams);
}
