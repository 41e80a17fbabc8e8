/*
 * Checks how approved or confirmed salary-adjustment bills become rows of hcdm_appbillsyncrecord,
 * and how the parameters for saving adjustment files are built. Each test starts from an emptied
 * DataStore holding two sync configs, one per bill entity. It then saves the schemes, bills and
 * scheduled sch_task rows it needs and reads the queued records back as pipe-joined strings. The
 * scheduled tasks decide whether the helper leaves a record queued at syncstatus 1 or runs the
 * sync within the same call, which the third test sees through the record's final status.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import static kd.swc.hcdm.business.domain.apprbillsyncrecord.SyncRecordRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ApplyBillSyncRecordServiceHelperTest {
    /**
     * Id of the hcdm_applybill config; every expected record carries it as apptypesyncconfig.id,
     * so a record pointing at the candidate-bill config fails the asserts.
     */
    private long applyBillConfigId;

    @BeforeEach
    void putConfigs() {
        // DataStore is static, so it is emptied before each test; otherwise rows from an earlier
        // test would show up in records().
        DataStore.clear();
        applyBillConfigId = config("hcdm_applybill", "C", "1");
        // With this second config present, the asserts also check that records of hcdm_applybill
        // bills take the hcdm_applybill config and not this one.
        config("hcdm_canddecapprbill", "B", "1");
    }

    /**
     * Saves one hcdm_apptypesyncconfig row naming DecAdjTempSyncService as its plugin, with status
     * and enable stored as given, and returns its id.
     */
    private static long config(String bizBillEntity, String status, String enable) {
        return save("hcdm_apptypesyncconfig", "bizbillentity", bizBillEntity,
                "plugin", "kd.swc.hcdm.business.domain.apprbillsyncrecord.DecAdjTempSyncService", "status", status, "enable", enable);
    }

    /**
     * Saves one sch_task row of app hcdm whose scheduletime lies minutesFromNow minutes from now,
     * negative meaning in the past, with the given status.
     */
    private static void queueSyncTask(int minutesFromNow, String status) {
        DynamicObject task = new SWCDataServiceHelper("sch_task").generateEmptyDynamicObject();
        task.set("appid", "hcdm");
        task.set("schedule", "4Z6D6JJVKA6L");
        task.set("job", "4Z6CHUDDTXJB");
        task.set("status", status);
        // The long literal makes the product a long before it is added: 5 minutes gives 5 * 60000
        // = 300000 ms, and large minute counts cannot overflow int.
        task.set("scheduletime", new Date(System.currentTimeMillis() + minutesFromNow * 60_000L));
        DataStore.save(task);
    }

    /**
     * Saves an approval scheme with the given datasyncondition; the first test shows that an entry
     * under condition "2" gets no record while one under "1" does.
     */
    private static long scheme(String dataSynCondition) {
        return save("hcdm_adjapprovescm", "datasyncondition", dataSynCondition);
    }

    /**
     * Builds and saves one bill APPLY-1 with one applybillent row per scheme id, then reloads it
     * so the helper gets the stored object. Employees count up from 501 and each adjfile is
     * employee + 100, so three schemes give rows 501/601, 502/602 and 503/603; 0L names no saved
     * scheme row.
     */
    private static DynamicObject[] applyBill(long... schemeIds) {
        SWCDataServiceHelper bills = new SWCDataServiceHelper("hcdm_applybill");
        DynamicObject bill = bills.generateEmptyDynamicObject();
        bill.set("billno", "APPLY-1");
        long employee = 500L;
        for (long schemeId : schemeIds) {
            DynamicObject entry = bill.getDynamicObjectCollection("applybillent").addNew();
            entry.set("employee", ++employee);
            entry.set("adjfile", employee + 100);
            entry.set("standarditem", 9L);
            entry.set("entsalaryadjscm", schemeId);
        }
        return bills.loadDynamicObjectArray(new Object[] {DataStore.save(bill)});
    }

    /**
     * Reads every queued sync record as the listed fields joined by '|', in stored order; a dotted
     * field such as employee.id reads the id of the referenced row.
     */
    private static List<String> records(String fields) {
        return DataStore.rows("hcdm_appbillsyncrecord").stream().map(row -> {
            StringBuilder text = new StringBuilder();
            for (String field : fields.split(",")) {
                text.append(text.length() == 0 ? "" : "|").append(row.getString(field));
            }
            return text.toString();
        }).collect(Collectors.toList());
    }

    @Test
    void approvedApplyBillQueuesOneRecordPerSyncedEntryAndLeavesTheQueuedTaskAlone() {
        // A scheduled task five minutes ahead counts as a run near now, so unlike the third test
        // the records stay at syncstatus 1.
        queueSyncTask(5, "SCHEDULED");

        // The entries use schemes with conditions "1" and "2" and no scheme; only records for
        // employees 501 and 503 come back, so the "2" entry is the one skipped.
        ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForApplyBill(applyBill(scheme("1"), scheme("2"), 0L),
                "wfauditpass", "hcdm_applybill", "applybillent");

        assertEquals(List.of("APPLY-1|501|601|9|1|1|1|" + applyBillConfigId, "APPLY-1|503|603|9|1|1|1|" + applyBillConfigId),
                records("billno,employee.id,adjfile.id,standarditem.id,bizentityname,operation,syncstatus,apptypesyncconfig.id"));
    }

    @Test
    void confirmationsWithATransferConditionAreQueuedUnderTheirBillsConfig() {
        // A task that began 20 minutes ago also holds the run back, as the record below still has
        // syncstatus 1.
        queueSyncTask(-20, "BEGIN");
        SWCDataServiceHelper confirms = new SWCDataServiceHelper("hcdm_decadjconfirm");
        DynamicObject[] persons = new DynamicObject[3];
        // Only the first person, whose condition list "1,3" holds 1, gets a record; the single "3"
        // and the null condition give none.
        String[] conditions = {"1,3", "3", null};
        for (int i = 0; i < persons.length; i++) {
            persons[i] = confirms.generateEmptyDynamicObject();
            persons[i].set("transcondition", conditions[i]);
            persons[i].set("bizbillid", 70L + i);
            persons[i].set("bizbillno", "APPLY-" + i);
            persons[i].set("bizbillentity", "hcdm_applybill");
            persons[i].set("employee", 80L + i);
            persons[i].set("adjfile", 90L + i);
        }

        // The record takes billid, billno, employee and adjfile from the confirmation row, and its
        // config is picked through bizbillentity hcdm_applybill.
        ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForConfirm(persons, "1");

        assertEquals(List.of("70|APPLY-0|80|90|2|5|1|" + applyBillConfigId),
                records("billid,billno,employee.id,adjfile.id,bizentityname,operation,syncstatus,apptypesyncconfig.id"));
    }

    @Test
    void withoutAQueuedRunNearNowTheSyncTaskRunsAtOnce() {
        // Neither task counts as a run near now: one lies 40 minutes ahead and the other is due
        // now but already END.
        queueSyncTask(40, "SCHEDULED");
        queueSyncTask(0, "END");

        // syncstatus 4 instead of the queued 1 shows that the run happened within this call.
        ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForApplyBill(applyBill(0L), "submiteffect",
                "hcdm_applybill", "applybillent");

        // the run hands the record to the configured plugin, which finds no temp sheet with the bill's id
        assertEquals(List.of("0|4|单据id对应数据不存在，无法下推。"), records("operation,syncstatus,errormsg"));
    }

    @Test
    void fileSaveParamsAreThePersonMapsWithOpenEndDatesFilledIntoTheirItems() {
        // Any fixed instant works here; the test only checks that an end date that is already set
        // is kept.
        Date own = new Date(1704067200000L);
        Map<String, Object> person = new HashMap<>(Map.of("_uniquecode", "1"));
        Map<String, Object> missing = new HashMap<>(Map.of("_uniquecode", "11"));
        // Map.of rejects null values, so this map is built with put; a null enddate and an absent
        // key are checked as separate cases.
        Map<String, Object> nullEnd = new HashMap<>();
        nullEnd.put("enddate", null);
        Map<String, Object> ownEnd = new HashMap<>(Map.of("enddate", own));
        CandDecApprBillSyncFileParam param = new CandDecApprBillSyncFileParam();
        param.setPersonDataParam(person);
        param.setItemParams(List.of(missing, nullEnd, ownEnd));

        // Returns the person maps themselves and fills open end dates into the item maps in place,
        // which is why the asserts read the same map objects afterwards.
        List<Map<String, Object>> personData = ApplyBillSyncRecordServiceHelper.buildAdjFileSaveParams(List.of(param));

        assertEquals(List.of(person), personData);
        // Both the absent and the null enddate become getMaxBsled(), while the item's own date is
        // left as it was.
        assertEquals(List.of(SWCDateTimeUtils.getMaxBsled(), SWCDateTimeUtils.getMaxBsled(), own),
                List.of(missing.get("enddate"), nullEnd.get("enddate"), ownEnd.get("enddate")));
    }
}
