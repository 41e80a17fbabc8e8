/*
 * Checks that one batch save through the apply-bill sync record SPI writes one row per parameter
 * into the hcdm_appbillsyncrecord store. Each row must carry sync status "1", and the call must
 * report success with no message. The test reads the stored rows back and compares every field of
 * the second row with the values its parameter carried.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.business.internal.spi.IApplyBillSyncRecordSpiService;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncRecordSaveParam;

class ApplyBillSyncRecordSpiServiceImplTest {

    @BeforeEach
    void clearStore() {
        // The store is shared by all tests, so clearing it keeps the row count at exactly the rows
        // this test writes.
        DataStore.clear();
    }

    /**
     * Only the bill, employee and file ids vary between calls; item 7, config 55 and the "1"
     * strings are fixed, so the second row's fixed fields can be checked against these constants.
     */
    private static ApplyBillSyncRecordSaveParam param(long billId, String billNo, long employeeId, long adjFileId) {
        ApplyBillSyncRecordSaveParam param = new ApplyBillSyncRecordSaveParam();
        param.setBillId(billId);
        param.setBillNo(billNo);
        param.setEmployeeId(employeeId);
        param.setAdjFileId(adjFileId);
        param.setStdItemId(7L);
        param.setAppTypeSyncConfigId(55L);
        param.setBizEntityName("1");
        param.setOperation("1");
        return param;
    }

    @Test
    void batchSaveQueuesOnePendingRecordPerParam() {
        Map<String, Object> result = IApplyBillSyncRecordSpiService.get().batchSaveApplyBillSyncRecords(
                List.of(param(1L, "B-1", 11L, 21L), param(2L, "B-2", 12L, 22L)));

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals(null, result.get("message"));
        // The rows are expected in save order, so index 1 holds the row built from bill 2 / "B-2".
        List<DynamicObject> rows = DataStore.rows("hcdm_appbillsyncrecord");
        assertEquals(2, rows.size());
        DynamicObject second = rows.get(1);
        // No parameter sets a status, so the "1" on both rows must be set by the save itself.
        assertEquals(List.of("1", "1"), List.of(rows.get(0).getString("syncstatus"), second.getString("syncstatus")));
        assertEquals("B-2", second.getString("billno"));
        assertEquals(2L, second.getLong("billid"));
        // The employee, file, item and config values are stored as references and read back
        // through their ".id" paths, e.g. employee id 12 arrives as employee.id 12.
        assertEquals(12L, second.getLong("employee.id"));
        assertEquals(22L, second.getLong("adjfile.id"));
        assertEquals(7L, second.getLong("standarditem.id"));
        assertEquals(55L, second.getLong("apptypesyncconfig.id"));
        assertEquals("1", second.getString("bizentityname"));
        assertEquals("1", second.getString("operation"));
    }
}
