/*
 * Tests the candidate approval bill helper's three jobs: computing salary ratios, matching bills
 * against a scheme version, and mapping applies to open adjustment files. Each test first puts
 * scheme, bill, onboarding and file rows through the base service helper. It then feeds bills,
 * with the match params and common params built from them, into calculate or matchStdInfo, or
 * feeds applies into getValidateRepeatAdjFileMap. Finally it reads the per-row result maps those
 * calls return, including their error lists. Salary parameters are global switches, so a test that
 * turns one off restores it before it ends.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hcdm.common.applybill.constants.ApplyBillConstants;
import kd.swc.hcdm.common.applybill.enums.PersonAdjBizMsg;
import kd.swc.hcdm.common.entity.PersonAdjErrorEntity;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class CandidateDecApprovalBillServiceHelperTest {
    /**
     * Both ids are recreated before each test, and every scheme version and bill built here points
     * at this structure and item.
     */
    private long structure;
    private long item;

    @BeforeEach
    void clear() {
        // The store is emptied before the structure and item are put, so each test works only on
        // the rows it puts itself.
        DataStore.clear();
        structure = put("hcdm_salaystructure", "name", "Sales");
        item = put("hsbs_standarditem", "name", "Base pay", "enable", "1");
    }

    /** A scheme version of the given data status that lists the item for candidate bills ("2") or for others. */
    private long putSchemeVersion(String dataStatus, String appScope) {
        // The version holds one entry joining the structure and item, with the given appscope such
        // as ",2," or ",1,".
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject version = helper.generateEmptyDynamicObject();
        version.set("datastatus", dataStatus);
        DynamicObject row = version.getDynamicObjectCollection("entryentity").addNew();
        row.set("salstructurent", structure);
        row.set("standarditem", item);
        row.set("appscope", appScope);
        // A second hcdm_stdscm row whose sourcevid is the version id is what gets returned, so a
        // bill refers to that row and the helper has to follow sourcevid to reach the version's
        // data status and entries.
        long id = (Long) helper.saveOne(version);
        return put("hcdm_stdscm", "sourcevid", id);
    }

    /**
     * The bill gets a single entry row. entryValues are name/value pairs set on it after
     * standarditem, so an odd-length array fails with an index error on the last key.
     */
    private DynamicObject bill(long scheme, Object... entryValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("salarystructure", structure);
        bill.set("stdscm", scheme);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("standarditem", item);
        for (int i = 0; i < entryValues.length; i += 2) {
            row.set((String) entryValues[i], entryValues[i + 1]);
        }
        helper.saveOne(bill);
        return bill;
    }

    @Test
    void calculateRatesTheAmountAgainstTheGradeOfItsRow() {
        // Both ratio parameters are switched on first, so the first calculate call computes both
        // ratios.
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salarypercent", true);
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salaryseeprate", true);
        // The expected ratios follow from these numbers: 9000 / 10000 = 0.9000 for salarypercent,
        // and (9000 − 8000) / (12000 − 8000) = 1000 / 4000 = 0.2500 for salaryseeprate.
        List<DynamicObject> bills = List.of(bill(putSchemeVersion("1", ",2,"), "amount", new BigDecimal("9000"),
                "stdmiddlevalue", new BigDecimal("10000"), "intervalmin", new BigDecimal("8000"),
                "intervalmax", new BigDecimal("12000"), "salarystdv", 77L, "graderankrange", "0110",
                "matchtype", ApplyBillConstants.MatchType.STD_DATA_VALUE));
        // The same common params map is reused for both calculate calls below.
        Map<String, Object> common = CandidateDecApprovalBillServiceHelper.getCommonParams("calc", Set.of());

        Map<String, Map<String, Object>> rows = CandidateDecApprovalBillServiceHelper.calculate(bills,
                CandidateDecApprovalBillServiceHelper.getMatchParams(bills, null, null), common);

        // One bill with one entry gives exactly one row map, so the first value is the only one.
        Map<String, Object> row = rows.values().iterator().next();
        assertEquals(new BigDecimal("0.9000"), row.get("salarypercent"));
        assertEquals(new BigDecimal("0.2500"), row.get("salaryseeprate"));
        assertTrue(PersonAdjHelper.isAllStepSuccess(row));

        // a ratio whose parameter is switched off is not calculated: the row keeps the bill's empty value
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salaryseeprate", false);
        // The finally switches the parameter back on even if calculate throws, so the off state
        // cannot reach later tests.
        try {
            row = CandidateDecApprovalBillServiceHelper.calculate(bills,
                    CandidateDecApprovalBillServiceHelper.getMatchParams(bills, null, null), common).values().iterator().next();
        } finally {
            SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salaryseeprate", true);
        }
        assertEquals(new BigDecimal("0.9000"), row.get("salarypercent"));
        // signum ignores scale, so an empty value stored as 0, 0.00 or 0.0000 all pass.
        assertEquals(0, ((BigDecimal) row.get("salaryseeprate")).signum());
    }

    /**
     * Every row's _errorMsgList is flattened into one list of messages in row order. The cast is
     * unchecked, and a row without that key fails with a NullPointerException.
     */
    private static List<PersonAdjBizMsg> errors(Map<String, Map<String, Object>> rows) {
        return rows.values().stream().flatMap(row -> ((List<PersonAdjErrorEntity>) row.get("_errorMsgList")).stream())
                .map(PersonAdjErrorEntity::getErrorMsg).collect(Collectors.toList());
    }

    @Test
    void matchingRejectsAnUnauditedSchemeAndItemsItDoesNotListForCandidates() {
        // Each bill differs from a matching one in one way only: data status "0" instead of "1" in
        // the first, and appscope ",1," instead of ",2," in the second.
        List<DynamicObject> unaudited = List.of(bill(putSchemeVersion("0", ",2,")));
        List<DynamicObject> notForCandidates = List.of(bill(putSchemeVersion("1", ",1,")));
        Map<String, Object> common = CandidateDecApprovalBillServiceHelper.getCommonParams("match", Set.of());

        // Comparing whole lists means each bill must produce exactly that one error and no other.
        assertEquals(List.of(PersonAdjBizMsg.ERROR_005), errors(CandidateDecApprovalBillServiceHelper.matchStdInfo(unaudited,
                CandidateDecApprovalBillServiceHelper.getMatchParams(unaudited, null, null), common)));
        assertEquals(List.of(PersonAdjBizMsg.ERROR_009), errors(CandidateDecApprovalBillServiceHelper.matchStdInfo(notForCandidates,
                CandidateDecApprovalBillServiceHelper.getMatchParams(notForCandidates, null, null), common)));
    }
    @Test
    void anApplyWhoseNewAssignmentHasAnOpenFileIsMappedToThatFile() {
        // The change records below name hrpi_assignment as their chgentity, so that number is put
        // into bos_entityobject first.
        CandidateRows.putEntityObjects("hrpi_assignment");
        long[] applies = new long[2];
        for (int i = 0; i < 2; i++) {
            // Each of the two onboarding bills gets a change record whose entry (chgmode "0")
            // points at assignment 501 or 502, plus an apply linked to that bill.
            long onBrd = put("hom_onbrdinfo", "billno", "ONB-" + i);
            DynamicObject record = new HRBaseServiceHelper("hpfs_chgrecord").generateEmptyDynamicObject();
            record.set("bill", onBrd);
            DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
            entry.set("chgentity", "hrpi_assignment");
            entry.set("chgmode", "0");
            entry.set("dataid", 501L + i);
            new HRBaseServiceHelper("hpfs_chgrecord").saveOne(record);
            applies[i] = put("hcdm_canddecapprbill", "onbrdinfo", onBrd);
        }
        // Only assignment 501 gets a current, enabled file, so only the first apply should find
        // one.
        long file = put("hcdm_adjfileinfo", "assignment", 501L, "bsled", new Date(), "iscurrentversion", true,
                "datastatus", "1", "status", "A", "enable", "1");

        Map<Long, DynamicObject> files = CandidateDecApprovalBillServiceHelper.getValidateRepeatAdjFileMap(new DynamicObject[] {
            DataStore.find("hcdm_canddecapprbill", applies[0]), DataStore.find("hcdm_canddecapprbill", applies[1])});

        // The map is keyed by apply id, and applies[1] is absent because assignment 502 has no
        // file.
        assertEquals(Set.of(applies[0]), files.keySet());
        assertEquals(file, files.get(applies[0]).getLong("id"));
    }
}
