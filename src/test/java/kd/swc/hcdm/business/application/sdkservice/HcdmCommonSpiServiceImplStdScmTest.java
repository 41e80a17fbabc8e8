/*
 * Tests standard-scheme item lookup and coefficient matching on a shared fixture built before each
 * test. The fixture holds a scheme whose two item entries have different scopes and rank use, a
 * standard table with its source version, a small org tree and a job. It also holds two
 * coefficient tables that read the person's admin org and job through property configs tied to the
 * apply entity. Matching returns one result list per parameter and one result per table. The last
 * test checks the status rules that decide which coefficient tables count as usable.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;
import kd.swc.hcdm.business.domain.coefficient.CoefficientTabServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class HcdmCommonSpiServiceImplStdScmTest {
    /**
     * The only apply entity the property configs name with the plain field, so matching for other
     * entities finds no config.
     */
    private static final String APPLY_ENTITY = "hcdm_decadjapprbill";

    private long item1;
    private long item2;
    private long structure;
    private long strategy;
    private long standard;
    private long standardVersion;
    private long orgTable;
    private long jobTable;
    private long stdScm;
    private long orgA;
    private long orgA1;
    private long orgRoot;
    private long job;

    /**
     * Each call uses a new helper for the entity, so rows for any entity can be built without
     * keeping helpers around.
     */
    private static DynamicObject newRow(String entity) {
        return new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
    }

    private static long named(String entity, String name) {
        DynamicObject row = newRow(entity);
        row.set("name", name);
        return save(row);
    }

    private static long org(String number, Long parent) {
        DynamicObject row = newRow("haos_adminorghrf7");
        row.set("number", number);
        row.set("parentorg", parent);
        return save(row);
    }

    /** A contrast property config that the apply entity reads from the person field. */
    private static long personProp(String field) {
        DynamicObject conf = newRow("hcdm_contrastpropconf");
        DynamicObject entry = conf.getDynamicObjectCollection("entryentity").addNew();
        entry.set("applyentity", APPLY_ENTITY);
        entry.set("applyfield", field);
        DynamicObject other = conf.getDynamicObjectCollection("entryentity").addNew();
        other.set("applyentity", "hcdm_adjfileinfo");
        other.set("applyfield", "other" + field);
        return save(conf);
    }

    /**
     * The dimension's index orders the tables in queryAllCoeTable; status and enable decide
     * whether the status check accepts the table.
     */
    private static long table(String number, long propConf, int dimIndex, String status, String enable) {
        DynamicObject dim = newRow("hcdm_coefficientdim");
        dim.set("index", dimIndex);
        dim.set("contrastpropconf", propConf);
        DynamicObject table = newRow("hcdm_coefficienttab");
        table.set("number", number);
        table.set("coefficientdim", save(dim));
        table.set("status", status);
        table.set("enable", enable);
        table.set("createtime", new Date());
        return save(table);
    }

    /**
     * sourcevid is the version id that matching returns; only rows with current set to true are
     * expected to match.
     */
    private static void coefficient(long table, String dimClass, long dimValue, boolean includeSub, String value,
            long versionId, boolean current) {
        DynamicObject row = newRow("hcdm_coefficient");
        row.set("coefficienttab", table);
        row.set("dimclass", dimClass);
        row.set("dimvalue", dimValue);
        row.set("isincludesub", includeSub);
        row.set("coefficientvalue", new BigDecimal(value));
        row.set("sourcevid", versionId);
        row.set("iscurrentversion", current);
        row.set("enable", "1");
        row.set("datastatus", "1");
        save(row);
    }

    /**
     * appScope is a comma-wrapped list of scope codes, and the tables are added in the order
     * given.
     */
    private void addScmEntry(DynamicObject scm, long item, String appScope, String matchType, long... coeTables) {
        DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
        entry.set("salstructurent", structure);
        entry.set("standarditem", item);
        entry.set("salarystandard", standard);
        entry.set("matchstrategyid", strategy);
        entry.set("excesscontrol", "1");
        entry.set("appscope", appScope);
        entry.set("matchtype", matchType);
        for (long coeTable : coeTables) {
            entry.getDynamicObjectCollection("stdscmcoetab").addNew().set("fbasedataid", coeTable);
        }
    }

    @BeforeEach
    void putSchemeStandardAndCoefficients() {
        DataStore.clear();
        item1 = named("hsbs_standarditem", "基本工资");
        item2 = named("hsbs_standarditem", "岗位津贴");
        structure = named("hcdm_salaystructure", "薪酬结构");
        strategy = named("hcdm_stdmatchstrategy", "匹配策略");

        DynamicObject version = newRow("hcdm_salarystandard");
        version.set("name", "标准表");
        // item1 uses rank range "ALL" and item2 "NO"; this decides whether each item reports rank
        // use.
        for (Object[] itemRange : new Object[][] {{item1, "ALL"}, {item2, "NO"}}) {
            DynamicObject stdItem = version.getDynamicObjectCollection("salarystditem").addNew();
            stdItem.set("salaryitem", itemRange[0]);
            stdItem.set("userankrange", itemRange[1]);
        }
        standardVersion = save(version);
        // The standard row links to the version row through sourcevid, and lookups return both
        // ids.
        DynamicObject std = newRow("hcdm_salarystandard");
        std.set("name", "标准表");
        std.set("sourcevid", standardVersion);
        std.set("datastatus", "1");
        std.set("type", "1");
        standard = save(std);

        // A metadata row whose id is the apply entity itself.
        DynamicObject entityObject = newRow("bos_entityobject");
        entityObject.set("id", APPLY_ENTITY);
        new SWCDataServiceHelper("bos_entityobject").saveOne(entityObject);
        // Tree R → A → A1, so A1 must climb one level to reach A's record.
        orgRoot = org("R", null);
        orgA = org("A", orgRoot);
        orgA1 = org("A1", orgA);
        job = named("hbjm_jobhr", "工程师");
        // The job table's dimension index 1 is below the org table's 2, which puts it first in
        // queryAllCoeTable.
        orgTable = table("COE-ORG", personProp("adminorg"), 2, "C", "1");
        jobTable = table("COE-JOB", personProp("job"), 1, "C", "1");
        // The org coefficient sits on A and includes subordinates, so it also covers A1.
        coefficient(orgTable, "haos_adminorghrf7", orgA, true, "1.2", 501L, true);
        coefficient(jobTable, "hbjm_jobhr", job, false, "0.8", 503L, true);
        // A second, non-current job row with value 9 and version 504 must be ignored.
        coefficient(jobTable, "hbjm_jobhr", job, false, "9", 504L, false);

        DynamicObject scm = newRow("hcdm_stdscm");
        // item1 covers scopes A and B with both tables; item2 covers B and C with none.
        addScmEntry(scm, item1, ",A,B,", "1", orgTable, jobTable);
        addScmEntry(scm, item2, ",B,C,", "2");
        stdScm = save(scm);
    }

    @Test
    void stdScmItemsOfTheScopeComeBackWithTheirTablesAndRankUse() {
        Map<String, StdScmItemEntity> result = IHcdmCommonSpiService.get().matchStdScmItemEntity(List.of(
                new StdScmItemEntityParam("u1", stdScm, structure, item1),
                new StdScmItemEntityParam("u2", stdScm, structure, item2)), "A");

        // Scope "A" is not in item2's ",B,C,", so u2 gets no entry.
        assertEquals(Set.of("u1"), result.keySet());
        StdScmItemEntity entity = result.get("u1");
        assertEquals(stdScm, entity.getStdScmId());
        assertEquals(standard, entity.getStdTableId());
        assertEquals(standardVersion, entity.getStdTableVid());
        assertEquals("标准表", entity.getStdTableName());
        assertEquals(strategy, entity.getMatchStrategyId());
        // Table ids come back in entry order: org first, then job.
        assertEquals(List.of(orgTable, jobTable), entity.getCoefficientTableIds());
        assertTrue(entity.isStdUseRank());
    }

    @Test
    void coefficientsAreMatchedPerTableClimbingTheOrgTree() {
        StdCoefficientMatchParam underA = param("p1", Map.of("adminorg", orgA1, "job", job), orgTable, jobTable);
        StdCoefficientMatchParam atRoot = param("p2", Map.of("adminorg", orgRoot), orgTable);

        List<List<StdCoefficientMatchResult>> results = IHcdmCommonSpiService.get()
                .matchCoefficientVersion(List.of(underA, atRoot), APPLY_ENTITY);

        // For A1 the org table climbs to A (501, 1.2); the job table takes the current version 503
        // (0.8), not 504.
        assertEquals(List.of("p1:501:1.2", "p1:503:0.8"), shown(results.get(0)));
        // The root has no record at or above it, so the result still appears, with null version
        // and value.
        assertEquals(List.of("p2:null:null"), shown(results.get(1)));
    }

    @Test
    void itemsFoundByIdAreKeyedByTheirTripleAndGetTheirOwnRankUse() {
        HcdmCommonSpiServiceImpl service = (HcdmCommonSpiServiceImpl) IHcdmCommonSpiService.get();

        // Scope "B" is in both entries' lists, so both items are returned.
        Map<String, StdScmItemEntity> result = service.matchStdScmItemEntityByIds(List.of(stdScm), "B");

        // Keys are scheme id, structure id and item id joined by "#".
        String key1 = stdScm + "#" + structure + "#" + item1;
        String key2 = stdScm + "#" + structure + "#" + item2;
        assertEquals(Set.of(key1, key2), result.keySet());
        assertTrue(result.get(key1).isStdUseRank());
        assertFalse(result.get(key2).isStdUseRank());
        assertEquals("2", result.get(key2).getMatchType());
        // An empty scope or one no entry lists ("D") matches nothing.
        assertTrue(service.matchStdScmItemEntityByIds(List.of(stdScm), "").isEmpty());
        assertTrue(service.matchStdScmItemEntityByIds(List.of(stdScm), "D").isEmpty());
    }

    @Test
    void theOrgSearchClimbsToTheNearestAncestorWithRecordsThatIncludeSubordinates() {
        long orgB = org("B", orgRoot);
        long orgB1 = org("B1", orgB);
        coefficient(orgTable, "haos_adminorghrf7", orgRoot, true, "1.1", 500L, true);
        // B's record does not include subordinates, so B1 cannot use it.
        coefficient(orgTable, "haos_adminorghrf7", orgB, false, "1.5", 502L, true);

        List<List<StdCoefficientMatchResult>> results = IHcdmCommonSpiService.get().matchCoefficientVersion(List.of(
                param("a1", Map.of("adminorg", orgA1), orgTable),
                param("b1", Map.of("adminorg", orgB1), orgTable)), APPLY_ENTITY);

        // A1 stops at A, the nearest ancestor with an including record, and never reaches the
        // root's 500.
        assertEquals(List.of("a1:501:1.2"), shown(results.get(0)));
        // B1 skips B's non-including record and climbs to the root's 500 (1.1).
        assertEquals(List.of("b1:500:1.1"), shown(results.get(1)));
    }

    @Test
    void tablesWithoutConfigPersonValueOrEnabledRecordsAreSkipped() {
        IHcdmCommonSpiService service = IHcdmCommonSpiService.get();
        // "p" has a job but no admin org; "none" names no tables.
        List<StdCoefficientMatchParam> params = List.of(param("p", Map.of("job", job), orgTable, jobTable),
                param("none", Map.of("job", job)));

        // No property config names this entity, so both parameters get empty lists.
        assertEquals(List.of(List.of(), List.of()), service.matchCoefficientVersion(params, "hcdm_adjfileinfo_x"));
        // With the right entity, the org table is skipped because the person has no admin org,
        // leaving only job 503.
        assertEquals(List.of("p:503:0.8"), shown(service.matchCoefficientVersion(params, APPLY_ENTITY).get(0)));
        SWCDataServiceHelper tables = new SWCDataServiceHelper("hcdm_coefficienttab");
        DynamicObject disabled = tables.load("id,enable", new QFilter("id", "=", jobTable).toArray())[0];
        disabled.set("enable", "0");
        tables.saveOne(disabled);
        // With the job table disabled, no usable table remains for "p", so it comes back empty
        // too.
        assertEquals(List.of(List.of(), List.of()), service.matchCoefficientVersion(params, APPLY_ENTITY));
    }

    @Test
    void onlyAuditedEnabledCoefficientTablesPassTheStatusCheck() {
        // Status "A" instead of the audited "C".
        long draft = table("COE-DRAFT", personProp("job"), 0, "A", "1");
        long disabled = table("COE-OFF", personProp("job"), 0, "C", "0");

        // An empty string means the table passes; any failure gives a non-empty message.
        assertEquals("", CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(orgTable)));
        assertFalse(CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(draft)).isEmpty());
        assertEquals("", CoefficientTabServiceHelper.getStatusErrorMsgByPkId(List.of(orgTable, jobTable)));
        // In the list form, one failing table is enough for a message.
        assertFalse(CoefficientTabServiceHelper.getStatusErrorMsgByPkId(List.of(orgTable, disabled)).isEmpty());
        // usable tables only, in the order of their dimension's index
        assertEquals(List.of(jobTable, orgTable), Arrays.stream(CoefficientTabServiceHelper.queryAllCoeTable(null))
                .map(row -> row.getLong("id")).collect(Collectors.toList()));
        // Of the three numbers, only the audited, enabled table is returned.
        assertEquals(List.of("COE-ORG"), CoefficientTabServiceHelper.queryCoefTabByNumbers(
                Set.of("COE-ORG", "COE-DRAFT", "COE-OFF"), null).stream().map(row -> row.getString("number"))
                .collect(Collectors.toList()));
    }

    private static StdCoefficientMatchParam param(String unionId, Map<String, Object> person, Long... tables) {
        StdCoefficientMatchParam param = new StdCoefficientMatchParam();
        param.setUnionId(unionId);
        // The person map is copied into a mutable HashMap before it is handed to the parameter.
        param.setPsersonDataMap(new HashMap<>(person));
        param.setMatchDate(new Date());
        // The tables are kept in argument order, which sets the order of the results for this
        // parameter.
        param.setCoefficientTableList(Arrays.asList(tables));
        return param;
    }

    private static List<String> shown(List<StdCoefficientMatchResult> results) {
        // Null version or value prints as "null", which is how the root case is asserted.
        return results.stream().map(r -> r.getUnionId() + ":" + r.getCoefficientVId() + ":" + r.getCoefficientValue())
                .collect(Collectors.toList());
    }
}
