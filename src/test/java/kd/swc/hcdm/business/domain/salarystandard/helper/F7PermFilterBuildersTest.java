/*
 * Tests the F7 permission filters and related lookups of several helpers. Permissions live in the
 * in-memory store as plain rows: perm_datarule rows (user, entity, property key, data id, org) and
 * perm_grant rows (user, app, entity, permission item, org). Each test starts with the store
 * cleared and SUPER_USER as the current user, saves its fixture data, then switches
 * RequestContext's user to see the results change; @AfterEach switches back. numbers() runs the
 * returned filters against an entity and returns the sorted record numbers, so no assertion
 * depends on store order.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.common.perm.HasPermIdResult;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillPermCommonHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hcdm.business.domain.decadjrecord.DecAdjRecordHelper;
import kd.swc.hcdm.common.entity.OpResultEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class F7PermFilterBuildersTest {
    /**
     * APP is the app id for every grant and helper call; VIEW_ITEM and NEW_ITEM are permission
     * item ids for grants and queries.
     */
    private static final String APP = "0VO5EV13=I9W";
    private static final String VIEW_ITEM = "47150e89000000ac";
    private static final String NEW_ITEM = "47156aff000000ac";
    private static final long SUPER_USER = 1L;
    private static final long CLERK = 2L;
    private static final long ORG1 = 501L;
    private static final long ORG2 = 502L;
    private long china;
    private long usa;

    @BeforeEach
    void putCountries() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(SUPER_USER);
        china = save("bd_country", Map.of("number", "CN"));
        usa = save("bd_country", Map.of("number", "US"));
    }

    @AfterEach
    void backToTheSuperUser() {
        RequestContext.get().setCurrUserId(SUPER_USER);
    }

    @Test
    void gradePickListShowsTheGrantedUsableGradesOfTheCountryAndTheOrg() {
        // Arguments are number, country, area type and enable flag; G3 is disabled, and G5 is
        // ruled under ORG2 instead of ORG1.
        long g1 = grade("G1", china, "0", "1");
        long g2 = grade("G2", usa, "1", "1");
        long g3 = grade("G3", china, "0", "0");
        long g4 = grade("G4", usa, "0", "1");
        long g5 = grade("G5", china, "0", "1");
        for (long grade : new long[] {g1, g2, g3, g4}) {
            dataRule(CLERK, "hsbs_salarygrade", "", grade, ORG1);
        }
        dataRule(CLERK, "hsbs_salarygrade", "", g5, ORG2);
        // Data rules on the standard's stdgradeperm property, with org 0, grant the clerk G1 and
        // G5 for standards.
        dataRule(CLERK, "hcdm_salarystandard", "stdgradeperm", g1, 0L);
        dataRule(CLERK, "hcdm_salarystandard", "stdgradeperm", g5, 0L);
        RequestContext.get().setCurrUserId(CLERK);

        HasPermIdResult permitted = GradeRankHelper.getStdGradeF7PermIds(APP);

        assertFalse(permitted.hasAllIdPerm());
        assertEquals(Set.of(g1, g5), permitted.getHasPermIds());
        // Run as the clerk: G1 qualifies, and G2 is included despite its country being usa, with
        // area type 1, while G4 (usa, area type 0) is not. G3 is disabled, and G5 is ruled only
        // under ORG2.
        assertEquals(List.of("G1", "G2"), numbers("hsbs_salarygrade", GradeRankHelper.getSalaryGradeF7ListFilter(china, ORG1)));
    }

    @Test
    void superUserSeesEveryRankAndItemOfTheTypeAndCountry() {
        rank("R1", china, "STANDARD");
        rank("R2", usa, "STANDARD");
        rank("RS", china, "SPECIAL");
        item("BASE", china, "STANDARD", ",1,");
        item("TAX", china, "STANDARD", ",2,");
        item("SPECIAL", china, "SPECIAL", ",1,");

        // No user switch here, so both permission results are expected to cover all ids.
        assertTrue(GradeRankHelper.getStdRankF7PermIds(APP, NEW_ITEM).hasAllIdPerm());
        assertTrue(SalaryStdItemHelper.getStdItemF7PermIds().hasAllIdPerm());
        // R2's country and RS's type exclude them from the rank list.
        assertEquals(List.of("R1"), numbers("hsbs_salaryrank", GradeRankHelper.getSalaryRankF7ListFilter(china, ORG1, "STANDARD")));
        // TAX, with business type ",2,", and SPECIAL, with another type, are both left out.
        assertEquals(List.of("BASE"), numbers("hsbs_standarditem", SalaryStdItemHelper.getSalaryItemF7ListFilter(china, ORG1, "STANDARD")));
        assertEquals(List.of("BASE"), numbers("hsbs_standarditem", CommonHcdmBizHelper.getSalaryItemBizFilter()));
    }

    @Test
    void entryPermissionTellsNoAccessFromAllAccessAndRuledAccess() {
        long bill1 = 801L;
        long bill2 = 802L;
        long d1 = detail(bill1, 100);
        long d2 = detail(bill1, 200);
        long d3 = detail(bill2, 300);
        // The clerk has both items granted with org 0 and data rules on d1 and d3; user 4 has only
        // the view grant and no data rules.
        grant(CLERK, "hcdm_decadjdetail", VIEW_ITEM, 0L);
        grant(CLERK, "hcdm_decadjdetail", NEW_ITEM, 0L);
        dataRule(CLERK, "hcdm_decadjdetail", "", d1, 0L);
        dataRule(CLERK, "hcdm_decadjdetail", "", d3, 0L);
        grant(4L, "hcdm_decadjdetail", VIEW_ITEM, 0L);

        // As the super user, the id list comes back empty while the row queries return every
        // detail of the bills.
        assertEquals(List.of(), ApplyBillPermCommonHelper.getBillEntryPermDataId(bill1, APP, VIEW_ITEM));
        assertEquals(2, ApplyBillPermCommonHelper.getBillEntryPermData(bill1, APP).size());
        assertEquals(Map.of(bill1, Set.of(d1, d2), bill2, Set.of(d3)),
                ApplyBillPermCommonHelper.batchGetBillEntryPermData(Set.of(bill1, bill2), APP));

        RequestContext.get().setCurrUserId(CLERK);
        assertEquals(List.of(d1), ApplyBillPermCommonHelper.getBillEntryPermDataId(bill1, APP, VIEW_ITEM));
        // Bill 803 has no saved details, yet the expectation is [1L].
        assertEquals(List.of(1L), ApplyBillPermCommonHelper.getBillEntryPermDataId(803L, APP, VIEW_ITEM));
        assertEquals(List.of(100), ApplyBillPermCommonHelper.getBillEntryPermData(bill1, APP).stream()
                .map(row -> row.getBigDecimal("amount").intValue()).collect(Collectors.toList()));
        assertEquals(Map.of(bill1, Set.of(d1), bill2, Set.of(d3)),
                ApplyBillPermCommonHelper.batchGetBillEntryPermData(Set.of(bill1, bill2), APP));

        RequestContext.get().setCurrUserId(4L);
        // User 4 has no data rule, so all of bill1's entries are expected, while the row query
        // gives null.
        assertEquals(Set.of(d1, d2), Set.copyOf(ApplyBillPermCommonHelper.getBillEntryPermDataId(bill1, APP, VIEW_ITEM)));
        assertNull(ApplyBillPermCommonHelper.getBillEntryPermData(bill1, APP));

        // User 3 has no grant at all: null ids and an empty map.
        RequestContext.get().setCurrUserId(3L);
        assertNull(ApplyBillPermCommonHelper.getBillEntryPermDataId(bill1, APP, VIEW_ITEM));
        assertEquals(Map.of(), ApplyBillPermCommonHelper.batchGetBillEntryPermData(Set.of(bill1, bill2), APP));
    }

    @Test
    void gradeAndRankFiltersOfRecordsFollowTheMatchTypeAndTheScheme() {
        grade("G1", china, "0", "1");
        grade("G2", china, "0", "0");

        // G2 is disabled, so the case that does return grades returns only G1.
        assertEquals(List.of(), numbers("hsbs_salarygrade",
                DecAdjRecordHelper.getSalaryGradeFilter("", 0L, 0L, null, ORG1, 9001L, china)));
        assertEquals(List.of("G1"), numbers("hsbs_salarygrade",
                DecAdjRecordHelper.getSalaryGradeFilter(null, 0L, 0L, null, ORG1, 0L, china)));
        rank("R1", china, "STANDARD");
        assertEquals(List.of("R1"), numbers("hsbs_salaryrank",
                DecAdjRecordHelper.getSalaryRankFilter("3", 0L, 0L, null, 0L, ORG1, 0L, china)));
        assertEquals(List.of(), numbers("hsbs_salaryrank",
                DecAdjRecordHelper.getSalaryRankFilter("1", 0L, 0L, null, 0L, ORG1, 0L, china)));
        assertEquals(List.of(), numbers("hsbs_salaryrank",
                DecAdjRecordHelper.getSalaryRankFilter(null, 0L, 0L, null, 0L, ORG1, 9001L, china)));
    }

    @Test
    void standardItemsAreThoseOfTheStructureInTheSchemeScopeAndTheOrg() {
        long base = item("BASE", china, "STANDARD", ",1,");
        long bonus = item("BONUS", china, "STANDARD", ",1,");
        long tax = item("TAX", china, "STANDARD", ",2,");
        SWCDataServiceHelper structures = new SWCDataServiceHelper("hcdm_salaystructure");
        DynamicObject structure = structures.generateEmptyDynamicObject();
        structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", base);
        structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", bonus);
        structures.saveOne(structure);
        SWCDataServiceHelper schemes = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scheme = schemes.generateEmptyDynamicObject();
        // Each scheme entry pairs an item with its application-scope string.
        for (Object[] entry : new Object[][] {{base, ",1,2,"}, {bonus, ",3,"}, {tax, ",1,"}}) {
            DynamicObject row = scheme.getDynamicObjectCollection("entryentity").addNew();
            row.set("standarditem", entry[0]);
            row.set("appscope", entry[1]);
        }
        schemes.saveOne(scheme);
        long structureId = structure.getLong("id");
        long schemeId = scheme.getLong("id");

        // BONUS's scope ",3," lacks 1, and TAX is not in the structure, so only BASE is left.
        assertEquals(List.of("BASE"), numbers("hsbs_standarditem",
                DecAdjRecordHelper.getStandardItemFilter(structureId, schemeId, ORG1, "1")));
        assertEquals(List.of("BASE", "BONUS"), numbers("hsbs_standarditem",
                DecAdjRecordHelper.getStandardItemFilter(structureId, 0L, ORG1, "1")));
        // No entry's scope contains 4.
        assertEquals(List.of(), numbers("hsbs_standarditem",
                DecAdjRecordHelper.getStandardItemFilter(0L, schemeId, ORG1, "4")));
        dataRule(CLERK, "hsbs_standarditem", "", bonus, ORG1);
        RequestContext.get().setCurrUserId(CLERK);
        // As the clerk, only BONUS has a data rule under ORG1.
        assertEquals(List.of("BONUS"), numbers("hsbs_standarditem",
                DecAdjRecordHelper.getStandardItemFilter(structureId, 0L, ORG1, "1")));
    }

    @Test
    void commonBaseDataIsLimitedToThePermittedOrgsUnlessAllOrgsArePermitted() {
        long raise = reason("RAISE", "1");
        long promote = reason("PROMOTE", "1");
        // OLD is disabled and appears in no result.
        reason("OLD", "0");
        dataRule(CLERK, "hsbs_salaryadjustrsn", "", raise, ORG1);
        dataRule(CLERK, "hsbs_salaryadjustrsn", "", promote, ORG2);
        // The clerk may view records on the pay entity only in ORG1, and on the record entity only
        // in ORG2.
        grant(CLERK, "hcdm_decadjrecord_pay", VIEW_ITEM, ORG1);
        grant(CLERK, "hcdm_decadjrecord", VIEW_ITEM, ORG2);
        RequestContext.get().setCurrUserId(CLERK);

        // The pay entity's grant gives ORG1, where only RAISE is ruled; naming the record entity
        // switches to ORG2 and PROMOTE.
        assertEquals(List.of("RAISE"), numbers("hsbs_salaryadjustrsn",
                CommonHcdmBizHelper.getCommonBaseDataFilter("hsbs_salaryadjustrsn", APP)));
        assertEquals(List.of("PROMOTE"), numbers("hsbs_salaryadjustrsn",
                CommonHcdmBizHelper.getCommonBaseDataFilterByPayRollCdm("hsbs_salaryadjustrsn", "hcdm_decadjrecord", APP)));
        // A grant with org 0 lifts the org limit, so both ruled reasons show.
        grant(CLERK, "hcdm_decadjrecord_pay", VIEW_ITEM, 0L);
        assertEquals(List.of("PROMOTE", "RAISE"), numbers("hsbs_salaryadjustrsn",
                CommonHcdmBizHelper.getCommonBaseDataFilter("hsbs_salaryadjustrsn", APP)));
    }

    @Test
    void candidateStructuresNeedTheUseOrgAndTheBillDataRule() {
        long s1 = structure("S1", china);
        long s2 = structure("S2", china);
        long s3 = structure("S3", usa);
        for (long structure : new long[] {s1, s2, s3}) {
            dataRule(CLERK, "hcdm_salaystructure", "", structure, ORG1);
        }
        // Bill-level rules on salarystructure cover S1 and S3.
        dataRule(CLERK, "hcdm_canddecapprbill", "salarystructure", s1, 0L);
        dataRule(CLERK, "hcdm_canddecapprbill", "salarystructure", s3, 0L);

        // As the super user, only the country limits the list: S3 belongs to usa.
        assertEquals(List.of("S1", "S2"), numbers("hcdm_salaystructure",
                CandidateSetSalApplyHelper.getSalaryStructureFilterByCountryIdAndOrgId(china, ORG2, APP)));
        RequestContext.get().setCurrUserId(CLERK);
        // S2 lacks the bill rule and S3 has the wrong country; under ORG2, the clerk has no
        // structure rule at all.
        assertEquals(List.of("S1"), numbers("hcdm_salaystructure",
                CandidateSetSalApplyHelper.getSalaryStructureFilterByCountryIdAndOrgId(china, ORG1, APP)));
        assertEquals(List.of(), numbers("hcdm_salaystructure",
                CandidateSetSalApplyHelper.getSalaryStructureFilterByCountryIdAndOrgId(china, ORG2, APP)));
    }

    @Test
    void fileFiltersOfPersonAdjustmentFollowTheEntityTheyServe() {
        long f1 = save("hcdm_adjfileinfo", Map.of("number", "F1"));
        long f2 = save("hcdm_adjfileinfo", Map.of("number", "F2"));
        // Each entity reads its rule from its own property: adjfilev for records and
        // adjfileinfoperm for apply bills.
        dataRule(CLERK, "hcdm_decadjrecord", "adjfilev", f1, 0L);
        dataRule(CLERK, "hcdm_applybill", "adjfileinfoperm", f2, 0L);

        // As the super user, no filter is returned; an entity with no matching property also gets
        // an empty list.
        assertEquals(List.of(), PersonAdjHelper.getAdjFileInfoPerm("hcdm_decadjrecord"));
        RequestContext.get().setCurrUserId(CLERK);
        assertEquals(List.of("F1"), numbers("hcdm_adjfileinfo",
                PersonAdjHelper.getAdjFileInfoPerm("hcdm_decadjrecord").toArray(new QFilter[0])));
        assertEquals(List.of("F2"), numbers("hcdm_adjfileinfo",
                PersonAdjHelper.getAdjFileInfoPerm("hcdm_applybill").toArray(new QFilter[0])));
        assertEquals(List.of(), PersonAdjHelper.getAdjFileInfoPerm("hcdm_decadjtemp"));
    }

    @Test
    void hrBusinessUnitComesFromTheNearestOrgWithAStrategyOfTheType() {
        // DEPT sits under COMPANY, which sits under GROUP; LONELY has no parent and no strategy.
        long group = save("haos_adminorghrf7", Map.of("number", "GROUP"));
        long company = save("haos_adminorghrf7", Map.of("number", "COMPANY", "parentorg", group));
        long dept = save("haos_adminorghrf7", Map.of("number", "DEPT", "parentorg", company));
        long lonely = save("haos_adminorghrf7", Map.of("number", "LONELY"));
        long groupBu = save("bos_org", Map.of("number", "BU-GROUP"));
        long otherBu = save("bos_org", Map.of("number", "BU-OTHER"));
        save("hrcs_empmanagestrategy", Map.of("adminorg", group, "businesstype", 1050L, "hrbu", groupBu));
        save("hrcs_empmanagestrategy", Map.of("adminorg", company, "businesstype", 1060L, "hrbu", otherBu));

        // The one-argument form is expected to pass over COMPANY's strategy of type 1060 and take
        // GROUP's strategy of type 1050; the two-argument form with 1060 stops at COMPANY.
        assertEquals("BU-GROUP", CommonHcdmBizHelper.getHrbuFromOrg(dept).getString("number"));
        assertEquals("BU-OTHER", CommonHcdmBizHelper.getHrbuFromOrg(dept, 1060L).getString("number"));
        assertNull(CommonHcdmBizHelper.getHrbuFromOrg(lonely));
    }

    @Test
    void amountMatchWarnsOfMissingInputsReportsAFailedMatchAndTheViewShowsTheResult() {
        // Match type "3" with interval values: the call is expected to clear both bounds.
        Map<String, Object> unmatched = new HashMap<>(Map.of("matchtype", "3", "intervalmin", 1, "intervalmax", 9));
        DecAdjRecordHelper.matchAmountInfo(unmatched, new OpResultEntity());
        assertNull(unmatched.get("intervalmin"));
        assertNull(unmatched.get("intervalmax"));

        OpResultEntity noTable = new OpResultEntity();
        DecAdjRecordHelper.matchAmountInfo(new HashMap<>(Map.of("matchtype", "2", "standarditem", 7L)), noTable);
        OpResultEntity noRank = new OpResultEntity();
        // A standard id is given, and ranks are in use, but no salary rank is given.
        DecAdjRecordHelper.matchAmountInfo(new HashMap<>(Map.of("matchtype", "1", "salarystdv", 999L, "standarditem", 7L,
                "salarygrade", 8L, "isusesalaryrank", true)), noRank);
        OpResultEntity failed = new OpResultEntity();
        Map<String, Object> row = new HashMap<>(Map.of("matchtype", "2", "salarystdv", 999L, "standarditem", 7L,
                "salarygrade", 8L, "isusesalaryrank", false));
        // No standard was saved in this test, so the match fails and no amount is written.
        DecAdjRecordHelper.matchAmountInfo(row, failed);

        assertEquals(List.of("标准表为空，无法匹配标准表金额信息。"), noTable.doSummarize());
        assertEquals(List.of("薪档为空，无法匹配标准表金额信息。"), noRank.doSummarize());
        assertFalse(failed.isSuccess());
        assertFalse(row.containsKey("amount"));

        // The same view collects every notification, so each expectation below reflects all four
        // calls.
        PlainFormView view = new PlainFormView("page-f7", new AbstractFormDataModel(null), new FormShowParameter());
        DecAdjRecordHelper.handleOpResult(view, failed, "保存");
        DecAdjRecordHelper.handleOpResult(view, noTable, "保存");
        DecAdjRecordHelper.handleOpResult(view, new OpResultEntity(), "保存");
        OpResultEntity two = new OpResultEntity();
        two.addWarnMessage("a");
        two.addWarnMessage("b");
        DecAdjRecordHelper.handleOpResult(view, two, "保存");
        assertEquals(failed.doSummarize(), view.getNotifications("error"));
        assertEquals(List.of("标准表为空，无法匹配标准表金额信息。"), view.getNotifications("tip"));
        // With no message at all, success is shown as the operation name followed by 成功.
        assertEquals(List.of("保存成功"), view.getNotifications("success"));
        // Two warnings open a form carrying both messages instead of a tip.
        assertEquals(List.of(List.of("a", "b")), view.getShownForms().stream()
                .map(form -> form.getCustomParam("messages")).collect(Collectors.toList()));
    }

    // ---- fixture builders

    private static long save(String entity, Map<String, Object> values) {
        // Map.of rules out null values and duplicate keys; the id is read back from the row after
        // saveOne.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        values.forEach(row::set);
        helper.saveOne(row);
        return row.getLong("id");
    }

    private static void dataRule(long user, String entity, String prop, long dataId, long org) {
        // An empty property key puts the rule on the entity's own records; a non-empty key names
        // the property through which another entity is ruled.
        save("perm_datarule", Map.of("user", user, "entitynumber", entity, "propkey", prop, "dataid", dataId, "org", org));
    }

    private static void grant(long user, String entity, String permItem, long org) {
        save("perm_grant", Map.of("user", user, "appid", APP, "entitynumber", entity, "permitem", permItem, "org", org));
    }

    private static long grade(String number, long country, String areaType, String enable) {
        // Every grade is saved with status "C"; the callers vary country, area type and enable
        // flag.
        return save("hsbs_salarygrade", Map.of("number", number, "country", country, "areatype", areaType, "enable",
                enable, "status", "C"));
    }

    private static long rank(String number, long country, String type) {
        return save("hsbs_salaryrank", Map.of("number", number, "country", country, "areatype", "0", "type", type,
                "enable", "1", "status", "C"));
    }

    private static long item(String number, long country, String type, String bizType) {
        return save("hsbs_standarditem", Map.of("number", number, "country", country, "areatype", "0", "type", type,
                "biztype", bizType, "enable", "1", "status", "C"));
    }

    private static long reason(String number, String enable) {
        return save("hsbs_salaryadjustrsn", Map.of("number", number, "enable", enable, "status", "C"));
    }

    private static long structure(String number, long country) {
        return save("hcdm_salaystructure", Map.of("number", number, "country", country, "enable", "1", "status", "C"));
    }

    private static long detail(long bill, int amount) {
        return save("hcdm_decadjdetail", Map.of("applybill", bill, "amount", amount));
    }

    private static List<String> numbers(String entity, QFilter... filters) {
        // The TreeSet sorts the numbers and drops duplicates before they are copied into a list.
        return new TreeSet<>(List.of(new SWCDataServiceHelper(entity).query("number", filters)).stream()
                .map(row -> row.getString("number")).collect(Collectors.toList())).stream().collect(Collectors.toList());
    }
}
