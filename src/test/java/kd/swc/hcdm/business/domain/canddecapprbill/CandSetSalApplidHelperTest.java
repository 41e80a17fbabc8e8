/*
 * Checks that updateCandSetSalApplid links each candidate salary activity to the newest candidate
 * bill of its onboarding record and resets activities that have none. Activities are saved with a
 * stale bill id and number plus a status on their activity base, so the test sees both the
 * overwrite and the reset.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CandSetSalApplidHelperTest {
    private final HRBaseServiceHelper acts = new HRBaseServiceHelper("hcdm_candsetsalact");
    private final HRBaseServiceHelper bases = new HRBaseServiceHelper("hcdm_activitybase");
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /**
     * Saves a candidate bill for the onboarding id; createtime is what marks the newest bill.
     */
    private void putApply(long onbrdId, String billNo, long createTime) {
        DynamicObject apply = applies.generateEmptyDynamicObject();
        apply.set("onbrdinfo", onbrdId);
        apply.set("billno", billNo);
        apply.set("createtime", new Date(createTime));
        applies.saveOne(apply);
    }

    /**
     * Saves an activity base with the status, then an activity pointing at it and at the
     * onboarding id, preset to bill 1 and number OLD so any change is visible.
     */
    private long putActivity(long onbrdId, String status) {
        DynamicObject base = bases.generateEmptyDynamicObject();
        base.set("activitystatus", status);
        DynamicObject act = acts.generateEmptyDynamicObject();
        act.set("activitybase", bases.saveOne(base));
        act.set("onbrdinfoid", onbrdId);
        act.set("candsetsalapplid", 1L);
        act.set("candsetsalapplnum", "OLD");
        return (Long) acts.saveOne(act);
    }

    @Test
    void activitiesTakeTheNewestApplyOfTheirOnboardingBill() {
        // Onboarding 501 has two bills, the later being CA-2 at 2000 ms; CA-9 belongs to another
        // onboarding and must not be picked.
        putApply(501L, "CA-1", 1_000L);
        putApply(501L, "CA-2", 2_000L);
        putApply(777L, "CA-9", 3_000L);
        long linked = putActivity(501L, "40");
        long unlinked = putActivity(502L, "10");

        // An empty filter array loads every activity.
        CandSetSalApplidHelper.updateCandSetSalApplid(acts.loadDynamicObjectArray(new QFilter[0]));

        DynamicObject linkedAct = acts.loadOne(linked);
        assertEquals("CA-2", linkedAct.getString("candsetsalapplnum"));
        assertEquals(applies.loadDynamicObject(new QFilter("billno", "=", "CA-2")).getLong("id"),
                linkedAct.getLong("candsetsalapplid"));
        // Linking also moves the base status from 40 to 10.
        assertEquals("10", linkedAct.getString("activitybase.activitystatus"));
        DynamicObject unlinkedAct = acts.loadOne(unlinked);
        // With no bill for onboarding 502, the id becomes 0, the number null and the status 0.
        assertEquals(0L, unlinkedAct.getLong("candsetsalapplid"));
        assertNull(unlinkedAct.getString("candsetsalapplnum"));
        assertEquals("0", unlinkedAct.getString("activitybase.activitystatus"));
    }
}
