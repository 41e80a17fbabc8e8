/*
 * Tests a message consumer that, given an onboarding bill and a task instance, creates a
 * salary-setting activity row for them. Before each test the store is cleared and one onboarding
 * bill (billno OB-001) is saved; tests then save task instances that point at that bill and name
 * one handler user. The first test sends the same message twice and checks that one activity is
 * created, linked both ways to the instance, and announced by a create event and a start notice to
 * the handler. It then checks that a message for a second instance of the same bill adds a new
 * activity and sets the first one's status to "40". The second test checks that a message naming a
 * bill or an instance that is not stored throws KDBizException and is denied rather than acked.
 */
package kd.swc.hcdm.business.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.EventHost;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CandSetSalActConsumerTest {
    /**
     * Reads back the activity rows that the consumer creates.
     */
    private final HRBaseServiceHelper acts = new HRBaseServiceHelper("hcdm_candsetsalact");
    private final HRBaseServiceHelper instances = new HRBaseServiceHelper("hrcs_activityins");
    /**
     * Primary key of the bill saved in putOnboardingBill, so each test gets a fresh value.
     */
    private long onbrdId;

    @BeforeEach
    void putOnboardingBill() {
        // The activity counts asserted below assume that no rows are left from an earlier test.
        DataStore.clear();
        HRBaseServiceHelper onbrds = new HRBaseServiceHelper("hom_onbrdinfo");
        DynamicObject onbrd = onbrds.generateEmptyDynamicObject();
        onbrd.set("billno", "OB-001");
        // The key that saveOne returns is the bill id that the instances and messages refer to.
        onbrdId = (Long) onbrds.saveOne(onbrd);
    }

    /**
     * Saves a task instance bound to the onboarding bill, with the given user as its only handler,
     * and returns the instance's id; the first test expects that user to get the start notice.
     */
    private long putInstance(long handlerId) {
        DynamicObject instance = instances.generateEmptyDynamicObject();
        instance.set("bizbillid", onbrdId);
        instance.set("bizkey", "hom_onbrdinfo");
        instance.getDynamicObjectCollection("handlers").addNew().set("fbasedataid", handlerId);
        return (Long) instances.saveOne(instance);
    }

    /** The MQ message that starts a salary-setting activity of the onboarding bill on the task instance. */
    public static String message(long billId, long instanceId) {
        JSONObject message = new JSONObject();
        message.put("bizBillId", billId);
        message.put("bizBillKey", "hom_onbrdinfo");
        // The same entity that the acts helper reads.
        message.put("bindBizKey", "hcdm_candsetsalact");
        message.put("instanceId", instanceId);
        return message.toJSONString();
    }

    private List<DynamicObject> activities() {
        // An empty filter array loads every activity row; the first test reads index 0 as the
        // older activity and index 1 as the newer one, so it relies on rows coming back in the
        // order they were saved.
        return List.of(acts.loadDynamicObjectArray(new QFilter[0]));
    }

    @Test
    void messageCreatesActivityOnceAndANewInstanceReplacesIt() {
        long firstIns = putInstance(7001L);
        MessageAcker acker = new MessageAcker();
        CandSetSalActConsumer consumer = new CandSetSalActConsumer();

        // The same message is sent under two message ids: both must be acked, but only one
        // activity may exist afterwards.
        consumer.onMessage(message(onbrdId, firstIns), "m1", false, acker);
        consumer.onMessage(message(onbrdId, firstIns), "m2", false, acker);

        assertEquals(List.of("m1", "m2"), acker.getAcked());
        DynamicObject act = activities().get(0);
        assertEquals(1, activities().size());
        assertEquals(onbrdId, act.getLong("onbrdinfoid"));
        assertEquals("OB-001", act.getString("onbrdinfonum"));
        assertEquals(firstIns, act.getLong("activitybase.activityins.id"));
        assertEquals("0", act.getString("activitybase.activitystatus"));
        assertFalse(act.getString("activitybase.number").isEmpty());
        // Back link: the instance's bindbillid must hold the new activity's id.
        assertEquals(act.getLong("id"), instances.loadOne(firstIns).getLong("bindbillid"));
        // An event number has the form "<entity>.<operation>", and business keys are strings,
        // hence getString("id").
        assertTrue(EventHost.published().stream().anyMatch(event -> "hcdm_candsetsalact.create".equals(event.getEventNumber())
                && ((EntityEvent) event).getBusinesskeys().contains(act.getString("id"))));
        assertTrue(MessageCenterServiceHelper.getSentMessages().stream().anyMatch(msg -> msg.getBizDataId() == onbrdId
                && msg.getUserIds().contains(7001L) && "hcdm_candsetsalact_start".equals(msg.getTplScene())));

        // A new instance for the same bill, with the same handler.
        long secondIns = putInstance(7001L);
        consumer.onMessage(message(onbrdId, secondIns), "m3", false, acker);

        assertEquals(List.of("m1", "m2", "m3"), acker.getAcked());
        // Worked case: after m3 there are two activities; the first goes from "0" to "40" and the
        // new one starts at "0".
        assertEquals(List.of("40", "0"), activities().stream().map(a -> a.getString("activitybase.activitystatus"))
                .collect(Collectors.toList()));
        assertEquals(secondIns, activities().get(1).getLong("activitybase.activityins.id"));
    }

    @Test
    void messageForAMissingBillOrInstanceIsDenied() {
        long instanceId = putInstance(7002L);
        MessageAcker acker = new MessageAcker();
        CandSetSalActConsumer consumer = new CandSetSalActConsumer();

        // onbrdId + 999 is taken as a bill id that is not stored, while the instance exists; the
        // next line reverses this, with a stored bill and an instance id that is not stored.
        assertThrows(KDBizException.class, () -> consumer.onMessage(message(onbrdId + 999, instanceId), "m1", false, acker));
        assertThrows(KDBizException.class, () -> consumer.onMessage(message(onbrdId, instanceId + 999), "m2", false, acker));

        // Both failed messages are recorded as denied, in the order they were sent.
        assertEquals(List.of("m1", "m2"), acker.getDenied());
        assertTrue(acker.getAcked().isEmpty());
        // At least one error notice must name the stored bill; only the second message refers to
        // it.
        assertTrue(MessageCenterServiceHelper.getSentMessages().stream().anyMatch(msg -> msg.getBizDataId() == onbrdId
                && "hcdm_activity_generate_start_error".equals(msg.getTplScene())));
    }
}
