/*
 * Exercises the scheduled apply-bill sync task. Each test stores sync configurations that name a
 * plugin class, plus sync records that point at them. It dispatches the task as a realtime job run
 * by a fixed user, then reads back each record's status and error message. The cases cover records
 * a plugin handles, records that are skipped, a class that is not a sync plugin, and a plugin
 * class that cannot be found.
 */
package kd.swc.hcdm.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ApplyBillDetailSyncTaskTest {
    /**
     * Fully qualified class name stored in a configuration's plugin field; the last test shows
     * that the task resolves the plugin by this name.
     */
    private static final String TEMP_SYNC = "kd.swc.hcdm.business.domain.apprbillsyncrecord.DecAdjTempSyncService";

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    private static long config(String plugin) {
        DynamicObject config = new SWCDataServiceHelper("hcdm_apptypesyncconfig").generateEmptyDynamicObject();
        config.set("plugin", plugin);
        return (Long) DataStore.save(config);
    }

    private static long record(long configId, long billId, String status) {
        DynamicObject record = new SWCDataServiceHelper("hcdm_appbillsyncrecord").generateEmptyDynamicObject();
        record.set("apptypesyncconfig", configId);
        record.set("billid", billId);
        record.set("syncstatus", status);
        return (Long) DataStore.save(record);
    }

    /**
     * Joins status and error message with a bar so one assertion compares both; a record without a
     * message reads back as, for example, "3|".
     */
    private static String state(long recordId) {
        DynamicObject row = DataStore.find("hcdm_appbillsyncrecord", recordId);
        return row.getString("syncstatus") + "|" + row.getString("errormsg");
    }

    /**
     * The run-by user 4242 is the value the first test expects in the modifier of every record the
     * run writes.
     */
    private static void runScheduledTask() {
        JobInfo job = new JobInfo();
        job.setJobType(JobType.REALTIME);
        job.setAppId("hcdm");
        job.setRunByUserId(4242L);
        job.setTaskClassname(ApplyBillDetailSyncTask.class.getName());
        JobClient.dispatch(job);
    }

    @Test
    void pendingRecordsGoToTheirConfiguredPluginAndGetItsOutcome() {
        long tempSync = config(TEMP_SYNC);
        long noPlugin = config("");
        // Status 1 and 2 records are both picked up, the status 3 record is left as it is, and the
        // record whose configuration has an empty plugin stays at 1.
        long waiting = record(tempSync, 0L, "1");
        long retrying = record(tempSync, 0L, "2");
        long done = record(tempSync, 0L, "3");
        long unconfigured = record(noPlugin, 0L, "1");

        runScheduledTask();

        // With bill id 0, both pending records end in status 4 with the message that the bill id
        // is empty.
        assertEquals(List.of("4|单据id为空，无法下推。", "4|单据id为空，无法下推。", "3|", "1|"),
                List.of(state(waiting), state(retrying), state(done), state(unconfigured)));
        DynamicObject written = DataStore.find("hcdm_appbillsyncrecord", waiting);
        assertEquals(4242L, written.getLong("modifier.id"));
        assertEquals(RequestContext.get().getTraceId(), written.getString("traceid"));
        assertEquals(true, written.getDate("modifytime") != null);
    }

    @Test
    void recordsThePluginGaveNoResultForFailAndBrokenPluginsLeaveTheirRecordsPending() {
        long sharedSheetFirst = record(config(TEMP_SYNC), 777L, "1");
        // The second record reuses the first record's configuration and the same bill 777, so both
        // go through one plugin for one bill.
        long sharedSheetLast = record(DataStore.find("hcdm_appbillsyncrecord", sharedSheetFirst).getLong("apptypesyncconfig.id"), 777L, "1");
        long notAPlugin = record(config("java.lang.Object"), 0L, "1");

        runScheduledTask();

        // The two records for bill 777 get different failure messages, while the record whose
        // plugin class is Object stays pending with no message.
        assertEquals(List.of("4|下推错误", "4|单据id对应数据不存在，无法下推。", "1|"),
                List.of(state(sharedSheetFirst), state(sharedSheetLast), state(notAPlugin)));
    }

    @Test
    void anUnknownPluginClassStopsTheRun() {
        long pending = record(config("kd.swc.hcdm.NoSuchSyncPlugin"), 0L, "1");

        // A class that cannot be found aborts the whole run with a business exception whose
        // message ends in the class name, and its record is not touched.
        KDBizException error = assertThrows(KDBizException.class, ApplyBillDetailSyncTaskTest::runScheduledTask);

        assertEquals("申请单类型下推配置插件异常kd.swc.hcdm.NoSuchSyncPlugin", error.getMessage());
        assertEquals("1|", state(pending));
    }
}
