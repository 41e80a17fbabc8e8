/*
 * Checks the in-transit check for salary files, which reports adjustment apply bills and candidate
 * pay bills still open for a file or its employee. Apply bills are found through the adjfile set
 * on their entry, and candidate bills through the employee number. Rows are built unsaved with
 * row() and then written straight to the DataStore, which each test clears first.
 */
package kd.swc.hcdm.business.domain.decadj.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.decadj.intransit.DecAdjInTransitCheckParam;
import kd.sdk.swc.hcdm.common.dto.decadj.intransit.DecAdjInTransitCheckResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjInTransitCheckHelperTest {

    private static DynamicObject row(String entity, Object... fieldsAndValues) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    /**
     * The id comes back as a Number and is widened to long.
     */
    private static long save(DynamicObject row) {
        return ((Number) DataStore.save(row)).longValue();
    }

    private static DecAdjInTransitCheckParam param(long file, long employee) {
        DecAdjInTransitCheckParam param = new DecAdjInTransitCheckParam();
        param.setAdjFileBoId(file);
        param.setEmployeeId(employee);
        return param;
    }

    @Test
    void auditedBillsNeverSyncedAreInTransitWhileSyncedOnesAreNot() {
        DataStore.clear();
        long[] employees = new long[2];
        long[] files = new long[2];
        // Creates two employees, each with a file, an audited apply bill whose entry points at the
        // file, and an audited candidate bill with the same employee number.
        for (int i = 0; i < 2; i++) {
            employees[i] = save(row("hsbs_employee", "empnumber", "E" + i));
            files[i] = save(row("hcdm_adjfileinfo", "employee", employees[i]));
            DynamicObject bill = row("hcdm_applybill", "billno", "TJ-" + i, "billstatus", "C");
            DynamicObject entry = bill.getDynamicObjectCollection("applybillent").addNew();
            entry.set("adjfile", files[i]);
            DynamicObject payList = row("hcdm_canddecapprbill", "billno", "CD-" + i, "billstatus", "C", "empnumber", "E" + i);
            // Only index 1 gets synstatus "1" on the apply entry and syncfilestatus "1" on the
            // candidate bill, and that is the only difference between the two sets of rows.
            if (i == 1) {
                entry.set("synstatus", "1");
                payList.set("syncfilestatus", "1");
            }
            save(bill);
            save(payList);
        }

        // Results come back one per parameter in the same order, which is why get(0) and get(1)
        // match the two employees. The second argument is an empty list here.
        List<DecAdjInTransitCheckResult> results = DecAdjInTransitCheckHelper.inTransitCheckForApplyBill(
                List.of(param(files[0], employees[0]), param(files[1], employees[1])), List.of());

        // The first employee's unsynced bills are listed per entity by bill number. The second,
        // with both bills synced, is not in transit.
        assertEquals(Map.of("hcdm_applybill", List.of("TJ-0"), "hcdm_canddecapprbill", List.of("CD-0")),
                results.get(0).getBillEntityBillNoMap());
        assertFalse(results.get(1).isInTransit());
    }

    @Test
    void everyInTransitPayListOfAnEmployeeNumberIsReported() {
        DataStore.clear();
        long employee = save(row("hsbs_employee", "empnumber", "E0"));
        long file = save(row("hcdm_adjfileinfo", "employee", employee));
        // Bill statuses A and B both count as in transit, and no apply bill exists in this test.
        save(row("hcdm_canddecapprbill", "billno", "CD-1", "billstatus", "A", "empnumber", "E0"));
        save(row("hcdm_canddecapprbill", "billno", "CD-2", "billstatus", "B", "empnumber", "E0"));

        List<DecAdjInTransitCheckResult> results = DecAdjInTransitCheckHelper.inTransitCheckForApplyBill(
                List.of(param(file, employee)), List.of());

        // Compared as a set, since the test does not fix the order of the two bill numbers.
        assertEquals(Set.of("CD-1", "CD-2"),
                Set.copyOf(results.get(0).getBillEntityBillNoMap().get("hcdm_canddecapprbill")));
    }
}
