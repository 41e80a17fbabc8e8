/*
 * Tests for the adjustment-file service calls, run against an in-memory data store that each test
 * clears and refills. The helpers build fixtures in layers. employee adds an employee with a
 * primary assignment and position relation. currentFile adds that employee's current file. version
 * adds past versions whose boid points at that file. The tests then call saveAdjFile,
 * unableAdjFile, abandonAdjFile, matchAdjFileVersion, matchAdjFileVersionNew,
 * checkIsAdjFileVersionChanged and the paging queries. Most calls return rows keyed by a unique
 * code, and the tests read them column by column.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.data;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.put;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.request;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjFileInfoSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileInfoServiceHelper;

class AdjFileInfoSpiServiceImplTest {
    /**
     * Ids of the org and country rows that most fixture files and request rows point at; they are
     * refreshed before each test.
     */
    private long org;
    private long country;

    @BeforeEach
    void putOrgAndCountry() {
        // Clearing first means every test starts from an empty store, so ids and row counts like
        // filesOf(...).size() are not affected by other tests.
        DataStore.clear();
        org = put("bos_org", "number", "ORG1");
        country = put("bd_country", "number", "CN");
    }

    @Test
    void saveAdjFileAddsANewFileChangesAnExistingOneAndRefusesARowWithoutBsed() {
        // Anna has no file yet, so u1 is expected to create one. Ben gets a file dated 2024-01-01,
        // so u2 is expected to change it rather than add another.
        long anna = employee("Anna", "E001");
        long ben = employee("Ben", "E002");
        long bensAssignment = assignmentOf(ben);
        long bensFile = put("hcdm_adjfileinfo", "employee", ben, "assignment", bensAssignment, "org", org,
                "country", country, "bsed", day(2024, 1, 1), "status", "C", "filestatus", "C", "enable", "1",
                "iscurrentversion", true);

        List<Map<String, Object>> result = data(IAdjFileInfoSpiService.get().saveAdjFile(request(
                row("u1", "employee", anna, "org", org, "country", country, "bsed", day(2025, 3, 1)),
                row("u2", "employee", ben, "org", org, "country", country, "bsed", day(2025, 4, 1)),
                row("u3", "employee", anna, "org", org, "country", country))));

        // u3 fails only because it lacks bsed; its failure does not stop u1 and u2 from
        // succeeding, so rows are judged one at a time.
        assertEquals(List.of(true, true, false), column(result, "success"));
        assertEquals(List.of("new", "change", "error_000"), column(result, "optype"));
        assertEquals("请填写“生效日期”。", result.get(2).get("message"));
        // The new file takes its name from the employee and starts with status A, while the
        // existing file's status C row is updated in place: same id, bsed moved to 2025-04-01.
        DynamicObject annasFile = file((Long) result.get(0).get("adjfile"));
        assertEquals("Anna", annasFile.getString("name"));
        assertEquals("A", annasFile.getString("status"));
        assertEquals(bensFile, result.get(1).get("adjfile"));
        assertEquals(day(2025, 4, 1), file(bensFile).getDate("bsed"));
    }

    @Test
    void saveAdjFileMatchesByNumberAndTreatsAnUnauditedFileAsNewWhenCalledFromCoordination() {
        long anna = employee("Anna", "E001");
        long ben = employee("Ben", "E002");
        long annasFile = put("hcdm_adjfileinfo", "number", "F1", "employee", anna, "org", org, "country", country,
                "bsed", day(2024, 1, 1), "status", "C", "filestatus", "C", "iscurrentversion", true);
        put("hcdm_adjfileinfo", "employee", ben, "assignment", assignmentOf(ben), "org", org, "country", country,
                "bsed", day(2024, 1, 1), "status", "A", "filestatus", "A", "iscurrentversion", true);

        // The row numbered F1 matches Anna's existing file and becomes a change. F2 matches
        // nothing and becomes a new file, which is why Anna ends with two files.
        List<Map<String, Object>> byNumber = data(IAdjFileInfoSpiService.get().saveAdjFile(request(
                row("known", "number", "F1", "employee", anna, "org", org, "country", country, "bsed", day(2025, 1, 1)),
                row("unknown", "number", "F2", "employee", anna, "org", org, "country", country, "bsed", day(2025, 1, 1)))));
        Map<String, Object> fromCoord = request(
                row("ben", "employee", ben, "org", org, "country", country, "bsed", day(2025, 1, 1)));
        // Ben's only file has status A. With isFromCoord set, the call is expected to add a new
        // file instead of changing that one, giving Ben two files.
        fromCoord.put("isFromCoord", "true");
        List<Map<String, Object>> coordinated = data(IAdjFileInfoSpiService.get().saveAdjFile(fromCoord));

        assertEquals(List.of("change", "new"), column(byNumber, "optype"));
        assertEquals(annasFile, byNumber.get(0).get("adjfile"));
        assertEquals("new", coordinated.get(0).get("optype"));
        assertEquals(2, filesOf(anna).size());
        assertEquals(2, filesOf(ben).size());
    }

    @Test
    void saveAdjFileRefusesUnknownBaseDataNewFilesOnUnableDealAndBadRequests() {
        long anna = employee("Anna", "E001");
        long ben = employee("Ben", "E002");
        put("hcdm_adjfileinfo", "employee", ben, "assignment", assignmentOf(ben), "org", org, "country", country,
                "bsed", day(2024, 1, 1), "status", "C", "filestatus", "C", "iscurrentversion", true);
        Map<String, Object> unableDeal = request(
                row("new", "employee", anna, "org", org, "country", country, "bsed", day(2025, 1, 1)),
                row("change", "employee", ben, "org", org, "country", country, "bsed", day(2025, 1, 1)),
                row("nocountry", "employee", anna, "org", org, "country", 999L, "bsed", day(2025, 1, 1)));
        // With _isunabledeal set, the row for Anna (no file) is refused as a new file, while Ben's
        // row, which has a file, still succeeds.
        unableDeal.put("_isunabledeal", Boolean.TRUE);

        List<Map<String, Object>> result = data(IAdjFileInfoSpiService.get().saveAdjFile(unableDeal));

        // The row with country 999 fails on the unknown country, and its message names the id it
        // could not find.
        assertEquals(List.of(false, true, false), column(result, "success"));
        assertEquals(Arrays.asList("不允许新增失效的档案。", null, "薪酬管理属地“999”不存在或不可用。"),
                column(result, "message"));
        // Errors that concern the whole request, a repeated _uniquecode or an empty row list, come
        // back as one top-level message rather than per-row results.
        assertEquals("_uniquecode is repeat", IAdjFileInfoSpiService.get().saveAdjFile(
                request(row("x", "employee", anna), row("x", "employee", ben))).get("message"));
        assertEquals("data is null", IAdjFileInfoSpiService.get().saveAdjFile(request()).get("message"));
    }

    @Test
    void saveAdjFileRefusesOnlyTheRowOfAnEmployeeWithoutAPosition() {
        long anna = employee("Anna", "E001");
        // Carl has an employee row but no assignment or position relation, unlike those made by
        // employee(). Only his row is expected to fail.
        long noPosition = put("hsbs_employee", "name", "Carl", "empnumber", "E003");

        List<Map<String, Object>> result = data(IAdjFileInfoSpiService.get().saveAdjFile(request(
                row("u1", "employee", anna, "org", org, "country", country, "bsed", day(2025, 3, 1)),
                row("u2", "employee", noPosition, "org", org, "country", country, "bsed", day(2025, 3, 1)))));

        assertEquals(List.of(true, false), column(result, "success"));
    }

    @Test
    void unableSetsTheEndDateAndAbandonMarksTheFileWhileBadRowsAreReported() {
        long anna = employee("Anna", "E001");
        long annasFile = currentFile(anna);

        // Row c2 has no bsled, so it is expected to fail on the missing date rather than on the
        // unknown file 777.
        List<Map<String, Object>> closed = data(IAdjFileInfoSpiService.get().unableAdjFile(request(
                row("c1", "adjfile", annasFile, "bsled", day(2025, 6, 30)), row("c2", "adjfile", 777L))));
        // Abandoning is keyed by file id; 888 does not exist and gets its own failure row, while
        // annasFile is marked with filestatus E.
        List<Map<String, Object>> abandoned = data(IAdjFileInfoSpiService.get().abandonAdjFile(List.of(annasFile, 888L)));

        assertEquals(List.of(true, false), column(closed, "success"));
        assertEquals("请填写“失效日期”。", closed.get(1).get("message"));
        assertEquals(List.of(true, false), column(abandoned, "success"));
        assertEquals("定调薪档案不存在或不可用。", abandoned.get(1).get("message"));
        assertEquals(day(2025, 6, 30), file(annasFile).getDate("bsled"));
        assertEquals("E", file(annasFile).getString("filestatus"));
        assertEquals("adjFileBoIds is null", IAdjFileInfoSpiService.get().abandonAdjFile(List.of()).get("message"));
    }

    @Test
    void matchAdjFileVersionPicksTheVersionInEffectAtTheGivenDates() {
        long file = currentFile(employee("Anna", "E001"));
        // Two enabled versions split the timeline at 2024-07-01. m1 (2024-08-01 to 2024-08-31)
        // lies inside the second and m2 (2024-03-01) inside the first.
        long first = version(file, day(2024, 1, 1), day(2024, 6, 30), "1");
        long second = version(file, day(2024, 7, 1), day(2999, 12, 31), "1");

        List<Map<String, Object>> matched = data(IAdjFileInfoSpiService.get().matchAdjFileVersion(request(
                row("m1", "adjFileBoId", file, "bsed", day(2024, 8, 1), "bsled", day(2024, 8, 31)),
                row("m2", "adjFileBoId", file, "bsed", day(2024, 3, 1), "bsled", day(2024, 3, 1)))));

        assertEquals(List.of(true, true), column(matched, "success"));
        assertEquals(second, ((DynamicObject) matched.get(0).get("adjFile")).getLong("id"));
        assertEquals(first, ((DynamicObject) matched.get(1).get("adjFile")).getLong("id"));
    }

    @Test
    void matchAdjFileVersionReportsMissingFilesEarlyDatesAndDisabledVersionsInTheRange() {
        long file = currentFile(employee("Anna", "E001"));
        // Only the first range is enabled, so any request reaching 2024-07-01 or later touches a
        // disabled version.
        version(file, day(2024, 1, 1), day(2024, 6, 30), "1");
        version(file, day(2024, 7, 1), day(2999, 12, 31), "0");

        List<Map<String, Object>> matched = data(IAdjFileInfoSpiService.get().matchAdjFileVersion(request(
                row("early", "adjFileBoId", file, "bsed", day(2023, 5, 1), "bsled", day(2023, 5, 1)),
                row("numbered", "adjFileBoId", 999L, "adjFileNumber", "F9", "bsed", day(2024, 3, 1), "bsled", day(2024, 3, 1)),
                row("unknown", "adjFileBoId", 999L, "bsed", day(2024, 3, 1), "bsled", day(2024, 3, 1)),
                row("crossing", "adjFileBoId", file, "bsed", day(2024, 6, 1), "bsled", day(2024, 7, 15)),
                row("noend", "adjFileBoId", file, "bsed", day(2024, 3, 1)))));

        // Expected codes: early gives 2 because 2023-05-01 precedes the first bsed of 2024-01-01.
        // Both unknown ids give 1, with F9 quoted when a number is sent. crossing gives 5 because
        // 2024-06-01 to 2024-07-15 runs into the disabled range. noend fails on the missing bsled
        // with no code.
        assertEquals(List.of(false, false, false, false, false), column(matched, "success"));
        assertEquals(Arrays.asList("2", "1", "1", "5", null), column(matched, "errorCode"));
        assertEquals(List.of("工号为E001的员工的生效日期早于定调薪档案的最早生效日期，无法匹配定调薪档案。",
                "未找到定调薪档案（F9）。", "未找到定调薪档案。",
                "工号为E001的员工的定调薪档案在2024-07-01~2999-12-31期间未启用（启用期间：2024-01-01~2024-06-30），无法匹配定调薪档案。",
                "请填写“失效日期”。"), column(matched, "message"));
    }

    @Test
    void aFetchConfigWithNearbyFetchingLetsADateBeforeTheFileMatchItsFirstEnabledVersion() {
        long file = currentFile(employee("Anna", "E001"));
        version(file, day(2024, 1, 1), day(2024, 3, 31), "0");
        long enabled = version(file, day(2024, 4, 1), day(2999, 12, 31), "1");
        DynamicObject config = fetchConfig();
        // With nearbyfetchtype set to 1, the 2023-05-01 request is expected to match the version
        // enabled from 2024-04-01, skipping the disabled first version.
        config.set("nearbyfetchtype", "1");
        new HRBaseServiceHelper("hcdm_adjfetchcfg").saveOne(config);

        List<Map<String, Object>> matched = data(IAdjFileInfoSpiService.get().matchAdjFileVersion(request(
                row("early", "adjFileBoId", file, "bsed", day(2023, 5, 1), "bsled", day(2023, 5, 1)))));

        assertEquals(enabled, ((DynamicObject) matched.get(0).get("adjFile")).getLong("id"));
    }

    @Test
    void matchAdjFileVersionNewFindsTheFileByAssignmentAndEmployeeFilters() {
        long anna = employee("Anna", "E001");
        long assignment = assignmentOf(anna);
        long file = put("hcdm_adjfileinfo", "employee", anna, "assignment", assignment, "org", org, "country", country,
                "bsed", day(2024, 1, 1), "status", "C", "filestatus", "C", "enable", "1", "iscurrentversion", true);
        DynamicObject config = fetchConfig();
        // One filter entry compares assignment.id and one compares employee.id, both with =. The
        // test expects matchAdjFileVersionNew to use them with the row's employeeId and
        // assignmentId to reach Anna's file.
        for (String[] filter : new String[][] {{"assignment.id", "3"}, {"employee.id", "2"}}) {
            DynamicObject entry = config.getDynamicObjectCollection("filterentry").addNew();
            entry.set("filterfield", filter[0]);
            entry.set("condition", "=");
            entry.set("valuetype", "1");
            entry.set("comparevalue", filter[1]);
            entry.set("filterdatatype", "id");
        }
        new HRBaseServiceHelper("hcdm_adjfetchcfg").saveOne(config);

        List<Map<String, Object>> matched = data(new AdjFileInfoServiceHelper().matchAdjFileVersionNew(request(
                row("m", "employeeId", anna, "assignmentId", assignment))));

        // The failure message is passed as the assertion text so a failed match shows why.
        assertEquals(true, matched.get(0).get("success"), String.valueOf(matched.get(0).get("message")));
        assertEquals(file, ((DynamicObject) matched.get(0).get("adjFile")).getLong("id"));
    }

    /** An enabled, audited fetch config of the adjustment type that fetches the adjustment file (1530_S). */
    private static DynamicObject fetchConfig() {
        // Builds a config for the file entity with fetchdatatype, enable and status set and one
        // fetch field entry. Callers may add fields before saving it.
        DynamicObject config = new HRBaseServiceHelper("hcdm_adjfetchcfg").generateEmptyDynamicObject();
        config.set("fetchsource_id", "hcdm_adjfileinfo");
        config.set("fetchdatatype", ",1,");
        config.set("enable", "1");
        config.set("status", "C");
        config.getDynamicObjectCollection("fetchfieldentry").addNew()
                .set("personprop_id", put("hcdm_personprop", "number", "1530_S"));
        return config;
    }

    @Test
    void checkIsAdjFileVersionChangedTellsWhichVersionsStillMatch() {
        long file = currentFile(employee("Anna", "E001"));
        long first = version(file, day(2024, 1, 1), day(2024, 6, 30), "1");
        long second = version(file, day(2024, 7, 1), day(2999, 12, 31), "1");
        IHcdmCommonSpiService service = IHcdmCommonSpiService.get();

        // Results are keyed by version id. With both requests at 2024-08-01, only second, whose
        // range contains that date, maps to true.
        assertEquals(Map.of(first, false, second, true), service.checkIsAdjFileVersionChanged(Map.of(
                first, matchParam("a", file, day(2024, 8, 1)), second, matchParam("b", file, day(2024, 8, 1)))));
        // When both requests share the union id "same", both versions map to false, even though
        // each date lies inside its own version.
        assertEquals(Map.of(first, false, second, false), service.checkIsAdjFileVersionChanged(Map.of(
                first, matchParam("same", file, day(2024, 3, 1)), second, matchParam("same", file, day(2024, 8, 1)))));
    }

    @Test
    void getAdjFileInfosPagesAllFilesAndGetEffectAdjFileInfosOnlyAuditedEnabledOnes() {
        long anna = employee("Anna", "E001");
        long ben = employee("Ben", "E002");
        put("hcdm_adjfileinfo", "number", "F1", "employee", anna, "org", org, "filestatus", "C", "enable", "1");
        put("hcdm_adjfileinfo", "number", "F2", "employee", anna, "org", org, "filestatus", "A", "enable", "1");
        put("hcdm_adjfileinfo", "number", "F3", "employee", ben, "org", org, "filestatus", "C", "enable", "0");
        put("hcdm_adjfileinfo", "number", "F4", "employee", ben, "org", org, "filestatus", "C", "enable", "1");
        IAdjFileInfoSpiService service = IAdjFileInfoSpiService.get();

        // The null in the filter list sits next to the org filter. The 1 and 2 act as start row
        // and row count: the numbers in descending order are F4, F3, F2, F1, so skipping one and
        // taking two gives F3, F2.
        List<DynamicObject> page = service.getAdjFileInfos(List.of("number", "employee.name"),
                Arrays.asList(null, new QFilter("org", "=", org)), "number desc", 1, 2);
        // Only F1 and F4 have filestatus C with enable 1; F2 has status A and F3 is disabled.
        List<DynamicObject> effect = service.getEffectAdjFileInfos(List.of("number"), null, "number asc", 0, 10);

        assertEquals(List.of("F3", "F2"), column(page, "number"));
        assertEquals(List.of("Ben", "Anna"), column(page, "employee.name"));
        assertEquals(List.of("F1", "F4"), column(effect, "number"));
    }

    private long employee(String name, String number) {
        long employee = put("hsbs_employee", "name", name, "empnumber", number);
        // The primary assignment and the primary position relation from 2020-01-01 are what a save
        // needs. The test of Carl's row shows a bare employee fails.
        long assignment = put("hsbs_assignment", "employee", employee, "isprimary", true);
        long adminOrg = put("haos_adminorghrf7", "name", "Dept of " + name);
        put("hsbs_empposorgrel", "employee", employee, "assignment", assignment, "adminorg", adminOrg,
                "isprimary", true, "startdate", day(2020, 1, 1));
        return employee;
    }

    /** The employee's current file: audited, enabled, in effect from 2024-01-01. */
    private long currentFile(long employee) {
        return put("hcdm_adjfileinfo", "employee", employee, "org", org, "country", country,
                "bsed", day(2024, 1, 1), "status", "C", "filestatus", "C", "enable", "1", "iscurrentversion", true);
    }

    /** A past version of the file (boid = the file's id), audited, valid, enabled or not. */
    private long version(long file, Date bsed, Date bsled, String enable) {
        // The version copies the employee from the current file, so messages built from it name
        // the same employee number, E001.
        DynamicObject current = file(file);
        // Versions are non-current rows with datastatus 1 whose boid is the file id; the match
        // tests choose among these by their bsed and bsled range.
        return put("hcdm_adjfileinfo", "boid", file, "employee", current.getLong("employee.id"), "org", org,
                "country", country, "bsed", bsed, "bsled", bsled, "status", "C", "filestatus", "C",
                "enable", enable, "datastatus", "1", "iscurrentversion", false);
    }

    private static AdjFileMatchParam matchParam(String unionId, long file, Date date) {
        // Sets bsed and bsled to the same date so the request covers exactly one day.
        AdjFileMatchParam param = new AdjFileMatchParam();
        param.setUnionId(unionId);
        param.setAdjFileBoId(file);
        param.setBsed(date);
        param.setBsled(date);
        return param;
    }

    private long assignmentOf(long employee) {
        // Takes the employee's assignment row; with employee() only one is created per employee.
        return new HRBaseServiceHelper("hsbs_assignment").queryOriginalOne("id",
                new QFilter[] {new QFilter("employee", "=", employee)}).getLong("id");
    }

    private static List<DynamicObject> filesOf(long employee) {
        return new HRBaseServiceHelper("hcdm_adjfileinfo").queryOriginalCollection("id",
                new QFilter[] {new QFilter("employee", "=", employee)});
    }

    private static DynamicObject file(long id) {
        return new HRBaseServiceHelper("hcdm_adjfileinfo").loadOne(id);
    }

    private static List<Object> column(List<?> rows, String key) {
        List<Object> values = new ArrayList<>();
        // Works for both kinds of result: map rows from the service calls and DynamicObject rows
        // from the queries, where a key like employee.name reads through a reference.
        rows.forEach(row -> values.add(row instanceof Map ? ((Map<?, ?>) row).get(key) : ((DynamicObject) row).get(key)));
        return values;
    }

    private static Date day(int year, int month, int day) {
        // Midnight in the system default zone, the same way every date here is made, so dates read
        // back from the store compare equal to those built by the test.
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
