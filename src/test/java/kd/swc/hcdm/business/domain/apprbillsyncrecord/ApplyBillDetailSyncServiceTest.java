/*
 * Checks the batch sync that pushes apply-bill entries into decision records, driven by sync
 * records for a bill, file and item. Each test saves an employee, assignment, file, item and two
 * adjustment reasons. It then builds bills whose entries are mirrored one-to-one by
 * decision-detail rows that share the entry id. executeBatchSync takes sync record ids and returns
 * a result for each pushed row. The assertions cover the created decision record, the entries that
 * are skipped, a per-row rejection, a salary parameter deciding whether older open records are
 * ended, and pushing confirmed persons.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.outcomes;
import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class ApplyBillDetailSyncServiceTest {
    /**
     * The start date of every entry. The ending test expects older records to end on the day
     * before it.
     */
    private static final Date START = new Date(1704067200000L);
    private long employee;
    private long assignment;
    private long file;
    private long item;
    private long adjust;
    private long decide;

    @BeforeEach
    void putFile() {
        DataStore.clear();
        employee = save("hsbs_employee", "empnumber", "E1", "name", "张三", "iscurrentversion", true);
        assignment = save("hsbs_assignment", "employee", employee);
        file = file(true);
        item = save("hsbs_standarditem", "number", "I1");
        // adjust has attributiontype "2" and decide has "1", matching the codes the validation
        // tests use for the two reason types.
        adjust = save("hsbs_salaryadjustrsn", "attributiontype", "2");
        decide = save("hsbs_salaryadjustrsn", "attributiontype", "1");
    }

    /** A current file that is its own business object, with an enabled version over all time when asked. */
    private long file(boolean withVersion) {
        long id = save("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "assignment", assignment,
                "iscurrentversion", true, "status", "C", "filestatus", "C", "enable", "1");
        DynamicObject row = DataStore.find("hcdm_adjfileinfo", id);
        // Setting boid to the row's own id makes it its own business object, which the version row
        // below points to.
        row.set("boid", id);
        DataStore.save(row);
        if (withVersion) {
            // The non-current version row, enabled and with data status "1", whose bsed and bsled
            // bound the period it covers. Without it the file is rejected, as the rejection test
            // shows.
            save("hcdm_adjfileinfo", "number", "F-1", "employee", employee, "assignment", assignment, "boid", id,
                    "iscurrentversion", false, "status", "C", "filestatus", "C", "enable", "1", "datastatus", "1",
                    "bsed", new Date(0L), "bsled", new Date(4102358400000L));
        }
        return id;
    }

    /** An apply bill with one entry per file, and the decision-detail row each entry is pushed from. */
    private long bill(String status, long reason, String synStatus, long scheme, long... files) {
        DynamicObject bill = new SWCDataServiceHelper("hcdm_applybill").generateEmptyDynamicObject();
        // The bill number is AB- plus the first file id, which the decision record later carries
        // as biznumber.
        bill.set("billno", "AB-" + files[0]);
        bill.set("billstatus", status);
        bill.set("salaryadjrsn", reason);
        for (long fileId : files) {
            DynamicObject entry = bill.getDynamicObjectCollection("applybillent").addNew();
            Object[] values = {"adjfile", fileId, "employee", employee, "assignment", assignment, "standarditem", item,
                "entsalaryadjrsn", reason, "amount", new BigDecimal("6000"), "startdate", START, "synstatus", synStatus,
                "entsalaryadjscm", scheme};
            for (int i = 0; i < values.length; i += 2) {
                entry.set((String) values[i], values[i + 1]);
            }
        }
        // Entries get their ids on save, so the bill is read back before the details are built.
        long billId = (Long) DataStore.save(bill);
        for (DynamicObject entry : DataStore.find("hcdm_applybill", billId).getDynamicObjectCollection("applybillent")) {
            DynamicObject detail = new SWCDataServiceHelper("hcdm_decadjdetail").generateEmptyDynamicObject();
            // Each detail takes its entry's id, so an entry and its detail share one id.
            detail.set("id", entry.getLong("id"));
            detail.set("applybill", billId);
            for (String field : new String[] {"adjfile", "employee", "assignment", "standarditem", "entsalaryadjrsn",
                "amount", "startdate", "synstatus"}) {
                detail.set(field, entry.get(field));
            }
            DataStore.save(detail);
        }
        return billId;
    }

    private long record(long billId, long fileId, long itemId) {
        // Every record starts with syncstatus "1". The confirmation test passes item id 0.
        return save("hcdm_appbillsyncrecord", "billid", billId, "adjfile", fileId, "standarditem", itemId, "syncstatus", "1");
    }

    private static List<String> detailStatuses() {
        // Detail statuses in store order, one per entry across all saved bills.
        return DataStore.rows("hcdm_decadjdetail").stream().map(row -> row.getString("synstatus")).collect(Collectors.toList());
    }

    @Test
    void anApprovedEntryBecomesADecisionRecordAndItsDetailIsMarkedSynced() {
        long billId = bill("C", adjust, "0", 0L, file);
        long record = record(billId, file, item);

        List<ApplyBillSyncResult> results = new ApplyBillDetailSyncService().executeBatchSync(List.of(record));

        // One successful result for the one record.
        assertEquals(List.of(record + "|true|success"), outcomes(results));
        assertEquals(List.of(billId + "|" + file), List.of(results.get(0).getApplyBillId() + "|" + results.get(0).getAdjFileId()));
        List<DynamicObject> records = DataStore.rows("hcdm_decadjrecord");
        assertEquals(1, records.size());
        DynamicObject decision = records.get(0);
        assertEquals(List.of(file, employee, assignment, item, adjust), List.of(decision.getLong("adjfile.id"),
                decision.getLong("employee.id"), decision.getLong("assignment.id"), decision.getLong("standarditem.id"),
                decision.getLong("salaryadjustrsn.id")));
        // The decision record keeps amount 6000, datasource "1", the bill id as business id, the
        // bill entity and the bill number.
        assertEquals("6000|1|" + billId + "|hcdm_applybill|AB-" + file, decision.getBigDecimal("amount").intValue() + "|"
                + decision.getString("datasource") + "|" + decision.getString("bussinessid") + "|"
                + decision.getString("bizentity") + "|" + decision.getString("biznumber"));
        // The detail's synstatus moves from "0" to "1".
        assertEquals(List.of("1"), detailStatuses());
    }

    @Test
    void onlyApprovedUnsyncedEntriesThatTheirSchemeLetsSyncAndThatHaveARecordArePushed() {
        // An approval scheme with datasyncondition "2", expected to keep its entries from being
        // pushed.
        long blocking = save("hcdm_adjapprovescm", "datasyncondition", "2");
        long submitted = bill("B", adjust, "0", 0L, file);
        long synced = bill("C", adjust, "1", 0L, file);
        long schemeBlocked = bill("C", adjust, "0", blocking, file);
        // Each bill differs from the passing case in one way: status "B", an already synced entry,
        // the blocking scheme, or a record with file 0.
        long withoutFile = bill("C", adjust, "0", 0L, file);

        List<ApplyBillSyncResult> results = new ApplyBillDetailSyncService().executeBatchSync(List.of(
                record(submitted, file, item), record(synced, file, item), record(schemeBlocked, file, item),
                record(withoutFile, 0L, item)));

        // None of the four is pushed: there are no results and no decision records, and the detail
        // statuses stay as saved.
        assertEquals(List.of(), outcomes(results));
        assertEquals(0, DataStore.rows("hcdm_decadjrecord").size());
        assertEquals(List.of("0", "1", "0", "0"), detailStatuses());
    }

    @Test
    void aRowTheRecordServiceRejectsLeavesItsDetailFailedForARetry() {
        long fileWithoutVersion = file(false);
        long billId = bill("C", adjust, "0", 0L, file, fileWithoutVersion);
        long pushed = record(billId, file, item);
        long rejected = record(billId, fileWithoutVersion, item);

        List<ApplyBillSyncResult> results = new ApplyBillDetailSyncService().executeBatchSync(List.of(pushed, rejected));

        // the reply as a whole succeeded, so the rejected row carries no message of its own
        assertEquals(List.of(pushed + "|true|success", rejected + "|false|null"), outcomes(results));
        // The rejected row's detail gets "2" rather than "1", and only the pushed row creates a
        // decision record.
        assertEquals(List.of("1", "2"), detailStatuses());
        assertEquals(1, DataStore.rows("hcdm_decadjrecord").size());
    }

    @Test
    void decisionEntriesFirstEndTheAssignmentsOpenRecordsUnlessTheParameterSaysNotTo() {
        // An open record on the same file and assignment for another item, whose end date a
        // decision bill may cut.
        long older = save("hcdm_decadjrecord", "adjfile", file, "employee", employee, "assignment", assignment,
                "standarditem", save("hsbs_standarditem", "number", "I0"), "startdate", new Date(0L),
                "enddate", new Date(4102358400000L), "isdeleted", false);
        Date dayBefore = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(START, -1L));

        // With needcuttdata false, the older record keeps its end date. The parameter is set back
        // to true in finally.
        SWCSalaryParameterServiceHelper.put("hsbs_salaryadjparam", "needcuttdata", false);
        try {
            long kept = bill("C", decide, "0", 0L, file);
            new ApplyBillDetailSyncService().executeBatchSync(List.of(record(kept, file, item)));
        } finally {
            SWCSalaryParameterServiceHelper.put("hsbs_salaryadjparam", "needcuttdata", true);
        }
        assertEquals(new Date(4102358400000L), SWCDateTimeUtils.getDayDate(DataStore.find("hcdm_decadjrecord", older).getDate("enddate")));

        // With the parameter true, a decision-type bill starting at START ends the older record on
        // the day before.
        long ended = bill("C", decide, "0", 0L, file);
        List<ApplyBillSyncResult> results = new ApplyBillDetailSyncService().executeBatchSync(List.of(record(ended, file, item)));

        assertEquals(true, results.get(0).isSuccess());
        assertEquals(dayBefore, SWCDateTimeUtils.getDayDate(DataStore.find("hcdm_decadjrecord", older).getDate("enddate")));
    }

    @Test
    void confirmedPersonsOfABillArePushedAndTheirConfirmationMarkedSynced() {
        // A bill with status "B" is skipped for an item record, as the skip test shows. A
        // confirmed person on the file (confirmstatus "1") is still pushed, through a record with
        // item 0.
        long billId = bill("B", adjust, "0", 0L, file);
        long confirm = save("hcdm_decadjconfirm", "bizbillid", billId, "bizbillentity", "hcdm_applybill", "adjfile", file,
                "employee", employee, "confirmstatus", "1", "synstatus", "0");
        long record = record(billId, file, 0L);

        List<ApplyBillSyncResult> results = new ApplyBillDetailSyncService().executeBatchSync(List.of(record));

        assertEquals(List.of(record + "|true|success"), outcomes(results));
        // Both the confirmation and the entry's detail end with synstatus "1".
        assertEquals("1", DataStore.find("hcdm_decadjconfirm", confirm).getString("synstatus"));
        assertEquals(List.of("1"), detailStatuses());
    }
}
