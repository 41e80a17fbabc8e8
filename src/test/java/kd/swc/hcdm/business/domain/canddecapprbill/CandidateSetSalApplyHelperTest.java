/*
 * Checks the candidate apply validations in CandidateSetSalApplyHelper against one scheme, its
 * version, a structure and an item put before each test. Unsaved applies built around those ids
 * are altered in one field at a time. Each check then either succeeds or returns the exact message
 * for the first wrong entry. The tests also cover the totals formatting and the lookup of existing
 * applies by candidate status.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;

class CandidateSetSalApplyHelperTest {
    /**
     * These ids are rebuilt for each test, and every apply made by the apply helper refers to
     * them.
     */
    private long structure;
    private long stdScm;
    private long stdScmVersion;
    private long baseItem;

    @BeforeEach
    void putStandards() {
        DataStore.clear();
        structure = put("hcdm_salaystructure", "name", "Sales");
        // The scheme is saved twice. The first save yields its id, and the second stores that id
        // as its own boid. The version row, by contrast, has its own id and a boid pointing at the
        // scheme. The id-versus-boid checks in checkStdScm rely on this difference.
        HRBaseServiceHelper stdScms = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject scm = stdScms.generateEmptyDynamicObject();
        scm.set("name", "Scheme");
        scm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        stdScm = (Long) stdScms.saveOne(scm);
        scm.set("boid", stdScm);
        stdScms.saveOne(scm);
        stdScmVersion = put("hcdm_stdscm", "boid", stdScm);
        baseItem = put("hsbs_standarditem", "name", "Base pay");
    }

    /**
     * The apply is not saved. entryValues are name/value pairs applied to its single entry after
     * standarditem and stdscmv, so a pair can overwrite stdscmv.
     */
    private DynamicObject apply(Object... entryValues) {
        DynamicObject apply = new HRBaseServiceHelper("hcdm_canddecapprbill").generateEmptyDynamicObject();
        apply.set("billno", "CA-1");
        apply.set("empname", "Lin");
        apply.set("stdscm", stdScm);
        apply.set("salarystructure", structure);
        DynamicObject row = apply.getDynamicObjectCollection("entryentity").addNew();
        row.set("standarditem", baseItem);
        row.set("stdscmv", stdScmVersion);
        for (int i = 0; i < entryValues.length; i += 2) {
            row.set((String) entryValues[i], entryValues[i + 1]);
        }
        return apply;
    }

    /**
     * The helper asserts failure before returning the message, so each expected message also
     * asserts that the check failed.
     */
    private static String msg(ValidateResult<String> result) {
        assertFalse(result.isSuccess());
        return result.getMessage();
    }

    @Test
    void aFilledApplyPassesTheChecksAndTotalsItsAmounts() {
        // amtprecision 2 is why the total below shows two decimals.
        long cny = put("bd_currency", "sign", "¥", "amtprecision", 2);
        long monthly = put("hsbs_calfrequency", "name", "月");
        DynamicObject apply = apply("startdate", new Date(1_000L), "enddate", new Date(1_000L),
                "currency", cny, "frequency", monthly, "amount", new BigDecimal("1000.5"));
        // The second entry has no standarditem, but it shares currency and frequency with the
        // first. The result is a single string summing 1000.5 + 2000.25 = 3000.75, printed as
        // ¥3,000.75/月.
        DynamicObject second = apply.getDynamicObjectCollection("entryentity").addNew();
        second.set("stdscmv", stdScmVersion);
        second.set("currency", cny);
        second.set("frequency", monthly);
        second.set("amount", new BigDecimal("2000.25"));
        DynamicObject onbrd = new HRBaseServiceHelper("hom_onbrdinfo").generateEmptyDynamicObject();
        // Enroll status "3" passes the enrollment check, while "1" and "4" fail in the next test.
        onbrd.set("enrollstatus", "3");

        assertTrue(CandidateSetSalApplyHelper.checkStdScm(apply).isSuccess());
        assertTrue(CandidateSetSalApplyHelper.checkStartDateAndEndDate(apply).isSuccess());
        assertTrue(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apply, onbrd).isSuccess());
        // An empty string is the no-error result of this check.
        assertEquals("", CandidateSetSalApplyHelper.validSalStructAndStdScm(apply));
        assertEquals(List.of("¥3,000.75/月"),
                CandidateSetSalApplyHelper.getDifferentTotalAmountStrList(apply.getDynamicObjectCollection("entryentity")));
    }

    @Test
    void schemeChecksNameTheFirstWrongEntry() {
        // This row's boid is 1, not stdScm, so used as an entry version it belongs to another
        // scheme.
        long otherScm = put("hcdm_stdscm", "boid", 1L);
        DynamicObject versionOnHeader = apply();
        // The header holds the version id instead of the scheme id.
        versionOnHeader.set("stdscm", stdScmVersion);

        assertEquals("薪酬体系落存的是版本id，请调整成对象id。", msg(CandidateSetSalApplyHelper.checkStdScm(versionOnHeader)));
        assertEquals("Base pay未匹配到生效中的薪酬体系版本，无法更新薪酬体系相关信息。",
                msg(CandidateSetSalApplyHelper.checkStdScm(apply("stdscmv", null))));
        assertEquals("Base pay：薪酬体系版本落存的是对象id，请调整成版本id。",
                msg(CandidateSetSalApplyHelper.checkStdScm(apply("stdscmv", stdScm))));
        assertEquals("Base pay：薪酬体系版本与薪酬体系不属于同一个对象。",
                msg(CandidateSetSalApplyHelper.checkStdScm(apply("stdscmv", otherScm))));

        // The structure is swapped for one the scheme's entry does not contain; the message names
        // both the scheme and the structure.
        DynamicObject otherStructure = apply();
        otherStructure.set("salarystructure", put("hcdm_salaystructure", "name", "R&D"));
        assertEquals("“Scheme”薪酬体系未包含“R&D”薪酬结构，请调整。",
                CandidateSetSalApplyHelper.validSalStructAndStdScm(otherStructure));
    }

    @Test
    void datesEnrollmentAndExistingAppliesAreChecked() {
        assertEquals("定薪明细信息中，定调薪项目：Base pay中的定薪生效日期应早于或等于失效日期。",
                msg(CandidateSetSalApplyHelper.checkStartDateAndEndDate(apply("startdate", new Date(2_000L),
                        "enddate", new Date(1_000L)))));
        DynamicObject onbrd = new HRBaseServiceHelper("hom_onbrdinfo").generateEmptyDynamicObject();
        assertEquals("申请单CA-1中的候选人Lin未发现对应的入职单，请确认。",
                msg(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apply(), null)));
        onbrd.set("enrollstatus", "1");
        assertTrue(msg(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apply(), onbrd)).contains("待启动入职"));
        onbrd.set("enrollstatus", "4");
        assertTrue(msg(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apply(), onbrd)).contains("终止入职"));

        long candidate = 9001L;
        // Applies in status E and F do not count as existing, but one in status B does. Candidate
        // id 0 finds nothing.
        put("hcdm_canddecapprbill", "candidate", candidate, "billstatus", "E");
        put("hcdm_canddecapprbill", "candidate", candidate, "billstatus", "F");
        assertFalse(CandidateSetSalApplyHelper.checkExistedCandSetSalaryAppl(candidate));
        put("hcdm_canddecapprbill", "candidate", candidate, "billstatus", "B");
        assertTrue(CandidateSetSalApplyHelper.checkExistedCandSetSalaryAppl(candidate));
        assertFalse(CandidateSetSalApplyHelper.checkExistedCandSetSalaryAppl(0L));
    }
}
