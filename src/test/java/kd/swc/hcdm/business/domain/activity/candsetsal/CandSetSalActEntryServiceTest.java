/*
 * Tests onboarding-entry confirmation for candidate salary applies. DataStore rows model two
 * onboarding bills: one already has an audited apply, the other only has a started salary
 * activity. Change records list the assignment, position relation and employee created on entry.
 * confirmEntryTryPushCandidateBill receives a map from onboarding bill to change-record id, plus
 * the records themselves. The test then checks that the existing apply is updated and synced, and
 * that a new apply is pushed, submitted and linked back to the activity.
 */
package kd.swc.hcdm.business.domain.activity.candsetsal;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.putEntityObjects;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class CandSetSalActEntryServiceTest {
    /**
     * Shared accessor for the apply entity; it is used to edit the audited apply and to find the
     * pushed one.
     */
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");

    @BeforeEach
    void putEntities() {
        DataStore.clear();
        putEntityObjects("hrpi_assignment", "hrpi_empposorgrel", "hrpi_employee");
    }

    /** An entry change record of the onboarding bill creating assignment, position relation and employee. */
    private DynamicObject entryRecord(long onbrdId, long assignment, long empPosOrgRel, long employee) {
        HRBaseServiceHelper records = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("bill", onbrdId);
        record.set("chgcategory", put("hpfs_chgcategory", "chgevent", 1010L));
        Object[][] created = {{"hrpi_assignment", assignment}, {"hrpi_empposorgrel", empPosOrgRel}, {"hrpi_employee", employee}};
        // Adds one entry row per created entity, each carrying the entity number, the id and
        // change mode "0".
        for (Object[] data : created) {
            DynamicObject row = record.getDynamicObjectCollection("entryentity").addNew();
            row.set("chgentity", data[0]);
            row.set("dataid", data[1]);
            row.set("chgmode", "0");
        }
        records.saveOne(record);
        return record;
    }

    @Test
    void entryConfirmationUpdatesTheApplyOrPushesANewOneAndSubmitsIt() {
        // Under this parameter the pushed apply is expected to end up with billstatus C and not as
        // a draft.
        SWCSalaryParameterServiceHelper.put(1944179397447685120L, "pushcandsetsalstatus", "audit");
        long auditedBill = put("hom_onbrdinfo", "billno", "OB-A");
        long startedBill = put("hom_onbrdinfo", "billno", "OB-B");
        long audited = put("hcdm_canddecapprbill", "billno", "CA-A", "billstatus", "C", "synchstatus", "10",
                "onbrdinfo", auditedBill);
        DynamicObject apply = applies.loadOne(audited);
        // Gives the audited apply one entry with standard item 71, which the test later expects on
        // its sync record.
        apply.getDynamicObjectCollection("entryentity").addNew().set("standarditem", 71L);
        applies.saveOne(apply);
        long act = put("hcdm_candsetsalact", "onbrdinfoid", startedBill, "iscandsetsal", true,
                "activitybase", put("hcdm_activitybase", "activitystatus", "0"));
        // Assignment 601 points to employee 603, the same employee listed in the audited bill's
        // change record.
        put("hrpi_assignment", "id", 601L, "employee", 603L);
        DynamicObject auditedRecord = entryRecord(auditedBill, 601L, 602L, 603L);
        DynamicObject startedRecord = entryRecord(startedBill, 611L, 612L, 613L);
        // The LinkedHashMap iterates the audited bill first, yet the expected result lists the
        // started bill's record first.
        Map<Long, Long> onbrdToRecord = new LinkedHashMap<>();
        onbrdToRecord.put(auditedBill, auditedRecord.getLong("id"));
        onbrdToRecord.put(startedBill, startedRecord.getLong("id"));
        Map<Long, DynamicObject> records = Map.of(auditedRecord.getLong("id"), auditedRecord,
                startedRecord.getLong("id"), startedRecord);

        List<Long> result = new CandSetSalActEntryService().confirmEntryTryPushCandidateBill(onbrdToRecord, records);

        assertEquals(List.of(startedRecord.getLong("id"), auditedRecord.getLong("id")), result);
        DynamicObject updated = applies.loadOne(audited);
        // Sync status moves from 10 to 30, and the assignment and position relation are taken from
        // the change record's ids 601 and 602.
        assertEquals("30", updated.getString("synchstatus"));
        assertEquals(601L, updated.getLong("assignment.id"));
        assertEquals(602L, updated.getLong("empposorgrel.id"));
        DynamicObject syncRecord = new HRBaseServiceHelper("hcdm_appbillsyncrecord").loadDynamicObject(new QFilter("billid", "=", audited));
        assertEquals(603L, syncRecord.getLong("employee.id"));
        assertEquals(71L, syncRecord.getLong("standarditem.id"));

        // The started bill had no apply before the call, so the pushed one is looked up by its
        // onboarding bill.
        DynamicObject pushed = applies.loadDynamicObject(new QFilter("onbrdinfo", "=", startedBill));
        assertEquals("C", pushed.getString("billstatus"));
        assertEquals("30", pushed.getString("synchstatus"));
        assertEquals(611L, pushed.getLong("assignment.id"));
        assertFalse(pushed.getBoolean("isdraft"));
        DynamicObject startedAct = new HRBaseServiceHelper("hcdm_candsetsalact").loadOne(act);
        assertEquals(pushed.getLong("id"), startedAct.getLong("candsetsalapplid"));
        assertEquals(pushed.getString("billno"), startedAct.getString("candsetsalapplnum"));
        // The activity now holds the new apply's id and number, and its base activity status moved
        // from 0 to 10.
        assertEquals("10", startedAct.getString("activitybase.activitystatus"));
    }
}
