/*
 * Runs CandDecApplyBillSyncFileService.executeBatchSync on sync records of candidate salary bills
 * and checks what it writes back: per-record results, the bill's file status and file link, the
 * adjustment file and the decision records. Each test rebuilds an emptied DataStore with one
 * employee, an assignment, a position relation, organisations and an enabled standard item, then
 * saves bills and records that point at them. The tests set up whether the payroll-side
 * hsbs_assignment exists and whether the file's history version covers the bill's start date.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.outcomes;
import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CandDecApplyBillSyncFileServiceTest {
    /**
     * Bill effect date and entry start date; the version made by fileWithVersion starts at
     * Date(0), before this instant, until the third test moves it.
     */
    private static final Date START = new Date(1704067200000L);
    private long employee;
    private long assignment;
    private long relation;
    private long org;
    private long country;
    private long adminOrg;
    private long item;

    @BeforeEach
    void putPerson() {
        DataStore.clear();
        employee = save("hsbs_employee", "empnumber", "E1", "name", "张三", "iscurrentversion", true);
        assignment = save("hrpi_assignment", "employee", employee);
        relation = save("hsbs_empposorgrel", "employee", employee, "assignment", assignment);
        org = save("bos_org", "number", "ORG");
        country = save("bd_country", "number", "CN");
        adminOrg = save("haos_adminorghrf7", "number", "ADM");
        item = save("hsbs_standarditem", "number", "I1", "enable", "1", "status", "C");
    }

    /** The candidate's file, current and with one enabled version over all time; the payroll side knows the assignment. */
    private long existingFile() {
        // Saves the payroll-side assignment under the same id as the hrpi one; without it the
        // service refuses the file, as the second test shows.
        save("hsbs_assignment", "id", assignment, "employee", employee);
        return SyncRecordRows.fileWithVersion(employee, assignment, relation, org, country, adminOrg);
    }

    /**
     * Saves a candidate bill with the given synchstatus and syncfilestatus 0, plus one entry of
     * the standard item for 8000 from START, and returns its id.
     */
    private long candidateBill(String onboardStatus) {
        DynamicObject bill = new SWCDataServiceHelper("hcdm_canddecapprbill").generateEmptyDynamicObject();
        Object[] header = {"billno", "CD-1", "billstatus", "C", "synchstatus", onboardStatus, "syncfilestatus", "0",
            "org", org, "country", country, "assignment", assignment, "empposorgrel", relation, "manageadminorg", adminOrg,
            "adminorg", adminOrg, "deceffectdate", START, "empname", "张三", "empnumber", "E1"};
        // header holds field/value pairs, so it is walked two at a time; an odd length would throw
        // when reading past the end.
        for (int i = 0; i < header.length; i += 2) {
            bill.set((String) header[i], header[i + 1]);
        }
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("amount", new BigDecimal("8000"));
        entry.set("startdate", START);
        return (Long) DataStore.save(bill);
    }

    @Test
    void anApprovedCandidateBillIsFiledAndItsItemsBecomeDecisionRecords() {
        long file = existingFile();
        long billId = candidateBill("30");
        // One sync record for the bill's item, still at syncstatus 1, is what the service is given
        // to process.
        long record = save("hcdm_appbillsyncrecord", "billid", billId, "standarditem", item, "syncstatus", "1");

        List<ApplyBillSyncResult> results = new CandDecApplyBillSyncFileService().executeBatchSync(List.of(record));

        // One record gives exactly one result, marked successful.
        assertEquals(List.of(record + "|true|success"), outcomes(results));
        DynamicObject bill = DataStore.find("hcdm_canddecapprbill", billId);
        // syncfilestatus moves from 0 to 1 and the bill now links the existing file rather than a
        // new one.
        assertEquals("1|" + file, bill.getString("syncfilestatus") + "|" + bill.getLong("adjfile.id"));
        // The existing file is updated with the bill number as its biznumber.
        assertEquals("CD-1", DataStore.find("hcdm_adjfileinfo", file).getString("biznumber"));
        List<DynamicObject> records = DataStore.rows("hcdm_decadjrecord");
        assertEquals(1, records.size());
        DynamicObject decision = records.get(0);
        // The single decision record copies the file, person, assignment, item and amount 8000,
        // and tags its source as datasource 2 with the bill entity and number.
        assertEquals(file + "|" + employee + "|" + assignment + "|" + item + "|8000|2|hcdm_canddecapprbill|CD-1",
                decision.getLong("adjfile.id") + "|" + decision.getLong("employee.id") + "|" + decision.getLong("assignment.id")
                        + "|" + decision.getLong("standarditem.id") + "|" + decision.getBigDecimal("amount").intValue() + "|"
                        + decision.getString("datasource") + "|" + decision.getString("bizentity") + "|"
                        + decision.getString("biznumber"));
    }

    @Test
    void aFileTheFileServiceRefusesFailsTheItemRecordsButLeavesTheBillAndUnconfirmedCandidatesWait() {
        // Without existingFile there is no hsbs_assignment and no file, so the bill at synchstatus
        // 30 fails; the one at 10 is the candidate the test name calls unconfirmed.
        long refused = candidateBill("30");
        long waiting = candidateBill("10");
        long refusedRecord = save("hcdm_appbillsyncrecord", "billid", refused, "standarditem", item, "syncstatus", "1");
        long waitingRecord = save("hcdm_appbillsyncrecord", "billid", waiting, "standarditem", item, "syncstatus", "1");

        // The waiting record yields no result at all, so only one outcome comes back for two
        // records.
        List<ApplyBillSyncResult> results = new CandDecApplyBillSyncFileService()
                .executeBatchSync(List.of(refusedRecord, waitingRecord));

        // the payroll side does not know the candidate's assignment yet
        assertEquals(List.of(refusedRecord + "|false|任职“" + assignment + "”不存在或不可用。"), outcomes(results));
        // with no file saved in the batch the bill status is not written
        assertEquals(List.of("0", "0"), List.of(DataStore.find("hcdm_canddecapprbill", refused).getString("syncfilestatus"),
                DataStore.find("hcdm_canddecapprbill", waiting).getString("syncfilestatus")));
        // No decision record is written for either bill.
        assertEquals(0, DataStore.rows("hcdm_decadjrecord").size());
    }
    @Test
    void anItemWhoseFileHasNoVersionOnItsStartDateFailsItsOwnRecordWithTheMatchMessage() {
        long file = existingFile();
        // fileWithVersion stores the file and then a copy of it as a new row, its history version;
        // the row whose id differs from the file is that copy.
        DynamicObject version = DataStore.rows("hcdm_adjfileinfo").stream().filter(row -> row.getLong("id") != file)
                .findFirst().orElseThrow();
        // Moving the version's start past START leaves the file with no version on the item's
        // start date.
        version.set("bsed", new Date(1893456000000L));
        DataStore.save(version);
        long billId = candidateBill("30");
        long record = save("hcdm_appbillsyncrecord", "billid", billId, "standarditem", item, "syncstatus", "1");

        List<ApplyBillSyncResult> results = new CandDecApplyBillSyncFileService().executeBatchSync(List.of(record));

        // the first result of a record is the one written back to it
        assertEquals(record + "|false|工号为E1的员工的生效日期早于定调薪档案的最早生效日期，无法匹配定调薪档案。", outcomes(results).get(0));
        // The failed match also keeps any decision record from being saved.
        assertEquals(0, DataStore.rows("hcdm_decadjrecord").size());
    }
}
