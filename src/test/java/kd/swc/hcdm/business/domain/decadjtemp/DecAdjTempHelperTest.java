/*
 * Checks that DecAdjTempHelper.isUseAdjFile decides from the current org's
 * "hpfs_salarymaintainparam" rows. A row for another org, an unselected row, and a selected row
 * for another business type leave the answer false, and the selected upper-case onboarding key
 * turns it true.
 */
package kd.swc.hcdm.business.domain.decadjtemp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.swc.hcdm.common.enums.HrDecSalaryBizType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjTempHelperTest {

    /**
     * Saves one parameter row per call; repeated calls for the same org and key add rows rather
     * than replace them.
     */
    private static void setting(long org, String key, boolean selected) {
        DynamicObject row = new SWCDataServiceHelper("hpfs_salarymaintainparam").generateEmptyDynamicObject();
        row.set("org", org);
        row.set("paramkey", key);
        row.set("selected", selected);
        DataStore.save(row);
    }

    @Test
    void theAdjustmentFileIsUsedOnlyWhereTheCurrentOrgSelectsACompFlag() {
        DataStore.clear();
        long org = RequestContext.get().getOrgId();
        // A selected flag for a different org must not count for the current one.
        setting(org + 1, "salary_comp_onbrd", true);
        setting(org, "salary_comp_onbrd", false);

        assertFalse(DecAdjTempHelper.isUseAdjFile(HrDecSalaryBizType.ONBRD));

        setting(org, "SALARY_COMP_ONBRD", true);
        assertTrue(DecAdjTempHelper.isUseAdjFile(HrDecSalaryBizType.ONBRD));

        // The selected "nocomp" offer key changes neither result: ONBRD stays on and OFFER stays
        // off.
        setting(org, "salary_nocomp_offer", true);
        assertTrue(DecAdjTempHelper.isUseAdjFile(HrDecSalaryBizType.ONBRD));
        assertFalse(DecAdjTempHelper.isUseAdjFile(HrDecSalaryBizType.OFFER));
    }
}
