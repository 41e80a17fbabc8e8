/*
 * Tests how a stop event on change records (hpfs_chgrecord) affects candidate salary-setting
 * activities. Each activity is started through the MQ consumer and linked to an apply in approval.
 * A change record points to its onboarding bill and, through its category, to a change event id.
 * Only the record carrying event 1010 cancels its activity, apply and workflow task. An activity
 * already cancelled whose task termination failed gets the task terminated on a later stop.
 */
package kd.swc.hcdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.EventHost;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.mq.CandSetSalActConsumer;
import kd.swc.hcdm.business.mq.CandSetSalActConsumerTest;

class CandidateStopEventServicePluginTest {
    /**
     * Helpers over the activity, apply and workflow-instance entities; their rows live in
     * DataStore, which is cleared before each test.
     */
    private final HRBaseServiceHelper acts = new HRBaseServiceHelper("hcdm_candsetsalact");
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");
    private final HRBaseServiceHelper instances = new HRBaseServiceHelper("hrcs_activityins");

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /** An onboarding bill with an activity started through the MQ consumer, linked to an apply in approval. */
    private long startActivity(String billNo) {
        HRBaseServiceHelper onbrds = new HRBaseServiceHelper("hom_onbrdinfo");
        DynamicObject onbrd = onbrds.generateEmptyDynamicObject();
        onbrd.set("billno", billNo);
        long onbrdId = (Long) onbrds.saveOne(onbrd);
        DynamicObject instance = instances.generateEmptyDynamicObject();
        instance.set("bizbillid", onbrdId);
        long instanceId = (Long) instances.saveOne(instance);
        // The consumer creates the activity row that is loaded by onboarding id below, so the
        // apply can only be linked after this call.
        new CandSetSalActConsumer().onMessage(CandSetSalActConsumerTest.message(onbrdId, instanceId), billNo, false,
                new MessageAcker());

        DynamicObject apply = applies.generateEmptyDynamicObject();
        apply.set("billstatus", "B");
        apply.set("onbrdinfo", onbrdId);
        long applyId = (Long) applies.saveOne(apply);
        DynamicObject act = acts.loadDynamicObject(new QFilter("onbrdinfoid", "=", onbrdId));
        act.set("candsetsalapplid", applyId);
        acts.saveOne(act);
        return onbrdId;
    }

    /**
     * The change event sits on the category, not on the record. The record id is returned as a
     * string because EntityEvent carries string ids.
     */
    private String putChangeRecord(long billId, long chgEventId) {
        HRBaseServiceHelper categories = new HRBaseServiceHelper("hpfs_chgcategory");
        DynamicObject category = categories.generateEmptyDynamicObject();
        category.set("chgevent", chgEventId);
        HRBaseServiceHelper records = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("bill", billId);
        record.set("chgcategory", categories.saveOne(category));
        return String.valueOf(records.saveOne(record));
    }

    /**
     * The assertions compare these values by position, in the order the two started activities
     * were created.
     */
    private List<String> column(HRBaseServiceHelper helper, String field) {
        return Arrays.stream(helper.loadDynamicObjectArray(new QFilter[0])).map(row -> row.getString(field))
                .collect(Collectors.toList());
    }

    @Test
    void stopOfAnEntryChangeCancelsItsActivityApplyAndTask() {
        long entryBill = startActivity("OB-1");
        long otherBill = startActivity("OB-2");

        // One event carries both records: OB-1 with event 1010 and OB-2 with event 1020.
        List<Object> results = EventHost.publish(new EntityEvent("hpfs_chgrecord", "stop",
                List.of(putChangeRecord(entryBill, 1010L), putChangeRecord(otherBill, 1020L))));

        // The publish result is asserted to be a list holding a single null.
        assertEquals(Arrays.asList((Object) null), results);
        // Only the 1010 bill changes: its activity goes to "40" and its apply to "E", and its task
        // to "50". The 1020 bill keeps "0", "B" and a blank task status.
        assertEquals(List.of("40", "0"), column(acts, "activitybase.activitystatus"));
        assertEquals(List.of("E", "B"), column(applies, "billstatus"));
        assertEquals(List.of("50", " "), column(instances, "taskstatus"));
    }

    @Test
    void aTaskWhoseTerminationFailedIsTerminatedOnTheNextStop() {
        long onbrd = startActivity("OB-1");
        HRBaseServiceHelper bases = new HRBaseServiceHelper("hcdm_activitybase");
        DynamicObject base = bases.loadOne(acts.loadDynamicObject(new QFilter("onbrdinfoid", "=", onbrd)).getLong("activitybase.id"));
        // Simulates an earlier cancellation whose task termination failed: status "40", isactright
        // false, error type "4".
        base.set("activitystatus", "40");
        base.set("isactright", false);
        base.set("errortype", "4");
        bases.saveOne(base);

        EventHost.publish(new EntityEvent("hpfs_chgrecord", "stop", List.of(putChangeRecord(onbrd, 1010L))));

        // The retry only terminates the task; the apply stays "B". It also clears the error mark
        // and sets isactright back to true.
        assertEquals(List.of("50"), column(instances, "taskstatus"));
        assertEquals(List.of("B"), column(applies, "billstatus"));
        DynamicObject retried = bases.loadOne(base.getLong("id"));
        assertTrue(retried.getBoolean("isactright"));
        assertNull(retried.getString("errortype"));
    }
}
