/*
 * Tests SalaryAdjFileServiceHelper. buildAdjFileRelateLog names, for each requested adjustment
 * file, the apply bills that still reference it while their status and entry sync state count as
 * in progress. queryAdjFileInfoByFileId loads a file together with its salary structure reference.
 * Bills are saved with one applybillent entry per file, and the store is cleared before each test.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class SalaryAdjFileServiceHelperTest {
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("hcdm_applybill");

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    @Test
    void buildAdjFileRelateLogNamesTheOpenAndUnsyncedApplyBillsOfEachFile() {
        // Of the bills naming files 11 to 13, only B1 (status B) and B2 (status C) should count.
        // B3 is synced ("1") and B4 has status E; B5 names file 14, which is not requested.
        bill("B1", "B", "0", 11L);
        bill("B2", "C", "0", 11L, 12L);
        bill("B3", "C", "1", 13L);
        bill("B4", "E", "0", 13L);
        bill("B5", "A", "0", 14L);

        Map<String, Map<Long, String>> log = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(Set.of(11L, 12L, 13L), "禁用");

        Map<Long, String> relate = log.get("apprBillRelateLog");
        assertEquals(Set.of(11L, 12L), relate.keySet());
        // Bill numbers are joined with "、" in no fixed order, so either order of B1 and B2 is
        // accepted.
        assertTrue(Set.of("被正在进行中的员工定调薪申请单B1、B2引用，无效进行禁用。", "被正在进行中的员工定调薪申请单B2、B1引用，无效进行禁用。")
                .contains(relate.get(11L)), relate.get(11L));
        assertEquals("被正在进行中的员工定调薪申请单B2引用，无效进行禁用。", relate.get(12L));
        // An empty file set gives an empty map, without even an "apprBillRelateLog" key.
        assertEquals(Map.of(), SalaryAdjFileServiceHelper.buildAdjFileRelateLog(Set.of(), "禁用"));
    }

    @Test
    void queryAdjFileInfoByFileIdGivesTheFileWithItsStructure() {
        HRBaseServiceHelper files = new HRBaseServiceHelper("hcdm_adjfileinfo");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("number", "F1");
        file.set("salarystructure_id", 31L);
        long id = (Long) files.saveOne(file);

        DynamicObject found = SalaryAdjFileServiceHelper.queryAdjFileInfoByFileId(id);
        // The reference set through salarystructure_id reads back as "salarystructure.id".
        assertEquals(List.of("F1", 31L), List.of(found.getString("number"), found.getLong("salarystructure.id")));
    }

    /**
     * All of a bill's entries share the same sync status.
     */
    private void bill(String billNo, String billStatus, String synStatus, long... adjFiles) {
        DynamicObject bill = bills.generateEmptyDynamicObject();
        bill.set("billno", billNo);
        bill.set("billstatus", billStatus);
        for (long adjFile : adjFiles) {
            DynamicObject entry = bill.getDynamicObjectCollection("applybillent").addNew();
            entry.set("adjfile_id", adjFile);
            entry.set("synstatus", synStatus);
        }
        bills.saveOne(bill);
    }
}
