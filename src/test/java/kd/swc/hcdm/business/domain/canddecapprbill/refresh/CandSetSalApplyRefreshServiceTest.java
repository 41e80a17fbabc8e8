/*
 * Tests the refresh of an apply from its onboarding bill. putOnboardingSources stores a fetch
 * config that maps the onboarding name to the apply's empname through a person property. It also
 * stores an admin org whose type and salary business unit the refresh should copy. Refreshes
 * change the apply in memory, and the result message lists the changed fields or explains the
 * refusal. Other test classes call these public static builders, and they use the shared adminOrg
 * field.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.putEntityObjects;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;

public class CandSetSalApplyRefreshServiceTest {
    /**
     * These ids are fixed so that other tests can compare against them.
     */
    public static final long ADMIN_ORG_BOID = 3001L;
    public static final long ADMIN_ORG_TYPE = 3101L;
    public static final long ADMIN_ORG_BU = 3201L;
    /**
     * This static field is set by putOnboardingSources and read by apply, so apply must come after
     * that call.
     */
    private static long adminOrg;

    /**
     * The candidate fetch configuration: an apply's empname comes from its onboarding bill's name, and the
     * onboarding admin org (boid ADMIN_ORG_BOID) has the type ADMIN_ORG_TYPE and the HR business unit
     * ADMIN_ORG_BU for salary (business type 107020). Returns the admin org's id.
     */
    public static long putOnboardingSources() {
        putEntityObjects("hom_onbrdinfo", "hcdm_canddecapprbill");
        // The contrast config links its own id, which is later used as the person property id, to
        // the apply field empname.
        HRBaseServiceHelper contrasts = new HRBaseServiceHelper("hcdm_contrastpropconf");
        DynamicObject contrast = contrasts.generateEmptyDynamicObject();
        contrast.set("status", "C");
        contrast.set("enable", "1");
        DynamicObject applyField = contrast.getDynamicObjectCollection("entryentity").addNew();
        applyField.set("applyentity", "hcdm_canddecapprbill");
        applyField.set("applyfield", "empname");
        long prop = (Long) contrasts.saveOne(contrast);
        // The person property row reuses the contrast row's id, so one id links the apply field,
        // the property and the fetch field.
        put("hcdm_personprop", "id", prop, "name", "Name");

        HRBaseServiceHelper configs = new HRBaseServiceHelper("hcdm_adjfetchcfg");
        DynamicObject config = configs.generateEmptyDynamicObject();
        // The fetch field copies the onboarding bill's name into that property. The filter entry's
        // value type and compare value are stored as given.
        config.set("fetchsource", "hom_onbrdinfo");
        config.set("fetchdatatype", ",2,");
        config.set("status", "C");
        config.set("enable", "1");
        DynamicObject field = config.getDynamicObjectCollection("fetchfieldentry").addNew();
        field.set("personprop", prop);
        field.set("field", "name");
        DynamicObject byOnboarding = config.getDynamicObjectCollection("filterentry").addNew();
        byOnboarding.set("filterfield", "id");
        byOnboarding.set("valuetype", "1");
        byOnboarding.set("comparevalue", "4");
        configs.saveOne(config);

        // The admin org has the type ADMIN_ORG_TYPE. The management strategy row gives it the HR
        // business unit ADMIN_ORG_BU for business type 107020.
        put("haos_adminorgtype", "id", ADMIN_ORG_TYPE, "name", "Sales department");
        put("bos_org", "id", ADMIN_ORG_BU, "name", "HR unit");
        adminOrg = put("haos_adminorghrf7", "boid", ADMIN_ORG_BOID, "adminorgtype", ADMIN_ORG_TYPE);
        put("hrcs_empmanagestrategy", "adminorg", adminOrg, "businesstype", 107020L, "hrbu", ADMIN_ORG_BU);
        return adminOrg;
    }

    /** An apply of the onboarding bill, in the admin org of putOnboardingSources. */
    public static DynamicObject apply(String billStatus, String empName, long onbrdId) {
        HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");
        DynamicObject apply = applies.generateEmptyDynamicObject();
        // The bill number is built from the employee name, which the export test expects in its
        // rows.
        apply.set("billno", "CA-" + empName);
        apply.set("billstatus", billStatus);
        apply.set("empname", empName);
        apply.set("onbrdinfo", onbrdId);
        apply.set("adminorg", adminOrg);
        applies.saveOne(apply);
        return apply;
    }

    @BeforeEach
    void putSources() {
        DataStore.clear();
        putOnboardingSources();
    }

    @Test
    void refreshTakesTheOnboardingNameAndTheOrgTypeInMemory() {
        DynamicObject apply = apply("A", "Old name", put("hom_onbrdinfo", "name", "Lin Na"));

        // The refresh compares the stored onboarding name with the apply's empname and the admin
        // org's type with the apply's empty adminorgtype, so both fields count as changed.
        RefreshResult result = CandSetSalApplyRefreshService.validateAndRefreshPersonByApply(apply);

        assertEquals("入职信息有更新，更新字段为：姓名、部门类型。", CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(result));
        assertEquals("Lin Na", apply.getString("empname"));
        assertEquals(ADMIN_ORG_TYPE, apply.getLong("adminorgtype.id"));
        assertTrue(apply.getBoolean("isdraft"));
        // Only the in-memory apply changed; the stored row still has the old name.
        assertEquals("Old name", new HRBaseServiceHelper("hcdm_canddecapprbill").loadOne(apply.getLong("id")).getString("empname"));
    }

    @Test
    void onlyDraftAppliesWithAnOnboardingBillAreRefreshed() {
        long onbrd = put("hom_onbrdinfo", "name", "Lin Na");
        DynamicObject audited = apply("C", "Old name", onbrd);
        // Onboarding bill 999 does not exist. This apply goes through the single-apply method, not
        // the batch.
        DynamicObject orphan = apply("G", "Old name", 999L);
        DynamicObject current = apply("A", "Lin Na", onbrd);
        // This apply already matches the name and the org type, so it has nothing to update.
        current.set("adminorgtype", ADMIN_ORG_TYPE);

        Map<Long, RefreshResult> results = CandSetSalApplyRefreshService.validateAndRefreshPersonByApplies(
                List.of(audited, current));

        assertEquals("候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。",
                CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(results.get(audited.getLong("id"))));
        assertEquals("找不到对应的入职单，无法更新信息。",
                CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(CandSetSalApplyRefreshService.validateAndRefreshPersonByApply(orphan)));
        assertEquals("入职单无变化，无需更新入职信息。",
                CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(results.get(current.getLong("id"))));
        // The status-C apply is refused before anything is copied, so its name is unchanged.
        assertEquals("Old name", audited.getString("empname"));
    }
}
