/*
 * Exercises the adjustment-record SPI against an in-memory store: saving rows with per-row
 * validation, ending records by file, assignment or item, finding the previous record, paged
 * queries and earliest business dates. Each test starts from a cleared store with one employee,
 * two assignments, two standard items, a current file per assignment and one extra non-current
 * version of the first file. Records are either saved through the service or written directly with
 * putRecord. Results are read back as maps of start date to end date, so each assertion shows
 * which periods were cut, kept or removed.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.request;
import static kd.swc.hcdm.business.application.sdkservice.SpiRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjRecordSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.lineoftime.LineOfTimeParam;
import kd.bos.host.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjRecordSpiServiceImplTest {
    /**
     * Helper bound to the record entity; fixtures write through it, and the period readers and
     * queries read back through it.
     */
    private final SWCDataServiceHelper records = new SWCDataServiceHelper("hcdm_decadjrecord");
    private final IDecAdjRecordSpiService service = IDecAdjRecordSpiService.get();
    /**
     * Ids assigned in setup; they differ per run, so assertions build expected keys from these
     * fields, never from literals.
     */
    private long employee;
    private long assignment;
    private long otherAssignment;
    private long base;
    private long bonus;
    private long file;
    private long fileVersion;
    private long otherFile;

    /**
     * Order matters: the assignments need the employee id, and each file needs its assignment id.
     */
    @BeforeEach
    void putFileAndItems() {
        DataStore.clear();
        employee = save("hsbs_employee", Map.of("number", "E001", "empnumber", "E001"));
        assignment = save("hsbs_assignment", Map.of("number", "A001", "employee", employee));
        otherAssignment = save("hsbs_assignment", Map.of("number", "A002", "employee", employee));
        base = save("hsbs_standarditem", Map.of("number", "BASE", "name", "Base pay"));
        bonus = save("hsbs_standarditem", Map.of("number", "BONUS", "name", "Bonus"));
        file = adjFile(assignment);
        // This version points at file, not otherFile, so a row that pairs it with otherFile is
        // rejected.
        fileVersion = adjFileVersion(file, assignment);
        otherFile = adjFile(otherAssignment);
    }

    @Test
    void saveThenTerminateByFileCutsOpenRecordAndDeletesLaterOne() {
        // r1 passes its start date as a "2023-01-01" string and the rest pass Date values, showing
        // both forms are accepted; r4 omits standarditem.
        Map<String, Object> saved = service.saveDecAdjRecords(request(
                row("r1", "adjfile", file, "standarditem", base, "startdate", "2023-01-01", "enddate", day("2023-12-31"),
                        "amount", 5000),
                row("r2", "adjfile", file, "standarditem", base, "startdate", day("2024-01-01"), "enddate",
                        day("2999-12-31")),
                row("r3", "adjfile", file, "standarditem", base, "startdate", day("2024-09-01"), "enddate",
                        day("2999-12-31")),
                row("r4", "adjfile", file, "startdate", day("2024-01-01"))));

        // Results are matched by _uniquecode; only r4 fails, and the other three rows are still
        // saved.
        assertEquals(Map.of("r1", true, "r2", true, "r3", true, "r4", false), successByCode(saved));
        assertEquals("请填写“定调薪项目”。", messageOf(saved, "r4"));
        DynamicObject first = recordStarting("2023-01-01");
        // r1 gave only adjfile, so employee and assignment must be filled from that file's data.
        assertEquals(employee, first.getLong("employee.id"));
        assertEquals(assignment, first.getLong("assignment.id"));
        assertEquals(5000, first.getBigDecimal("amount").intValue());

        Map<String, Object> result = service.terminateByFile(Map.of("data",
                List.of(new HashMap<>(Map.of("adjFileBoId", file, "endDate", day("2024-06-30"))))));

        assertEquals(true, result.get("success"));
        // Ending the file at 2024-06-30 leaves the 2023 period as it was, cuts r2 (2024-01-01 to
        // 2999-12-31) to end on 2024-06-30, and removes r3, which starts on 2024-09-01, after the
        // new end date.
        assertEquals(Map.of("2023-01-01", "2023-12-31", "2024-01-01", "2024-06-30"), periods());
    }

    @Test
    void saveRejectsRowsWhoseFileVersionItemOrDatesDoNotFit() {
        // Each row breaks one rule except byversion, which is valid; all six go in one request to
        // show that failures are reported per row.
        Map<String, Object> saved = service.saveDecAdjRecords(request(
                row("wrongversion", "adjfile", otherFile, "adjfilev", fileVersion, "standarditem", base, "startdate",
                        day("2024-01-01")),
                row("nofile", "adjfile", 999L, "standarditem", base, "startdate", day("2024-01-01")),
                row("noitem", "adjfile", file, "standarditem", 998L, "startdate", day("2024-01-01")),
                row("reversed", "adjfile", file, "standarditem", base, "startdate", day("2024-02-01"), "enddate",
                        day("2024-01-01")),
                row("baddate", "adjfile", file, "standarditem", base, "startdate", "01.02.2024"),
                row("byversion", "adjfile", file, "adjfilev", fileVersion, "standarditem", base, "startdate",
                        day("2024-01-01"), "enddate", day("2999-12-31"))));

        assertEquals("定调薪档案版本不存在或不可用。", messageOf(saved, "wrongversion"));
        assertEquals("定调薪档案“999”不存在或不可用。", messageOf(saved, "nofile"));
        assertEquals("定调薪项目“998”不存在或不可用。", messageOf(saved, "noitem"));
        assertEquals("生效日期必须早于失效日期。", messageOf(saved, "reversed"));
        // "01.02.2024" is not in yyyy-MM-dd form, so the start date cannot be parsed.
        assertEquals("生效日期格式不正确，请传入Date类型或yyyy-MM-dd格式字符串。", messageOf(saved, "baddate"));
        assertNull(messageOf(saved, "byversion"));
        // byversion gave no assignment; it takes the first assignment from the version it named.
        assertEquals(assignment, recordStarting("2024-01-01").getLong("assignment.id"));
        // Only byversion was stored, so a row that fails validation writes nothing.
        assertEquals(1, records.queryOriginalCollection("id", null).size());
        // A repeated _uniquecode rejects the whole request with a top-level message instead of
        // per-row results.
        assertEquals("_uniquecode is repeat", service.saveDecAdjRecords(request(row("x"), row("x"))).get("message"));
    }

    @Test
    void terminateWithSeveralEndDatesCutsEachAssignmentAtItsOwnDate() {
        putRecord(file, assignment, base, "2024-01-01", "2999-12-31");
        putRecord(otherFile, otherAssignment, base, "2024-01-01", "2999-12-31");
        // This second record for otherAssignment starts after the end date used below, so it is
        // expected to disappear.
        putRecord(otherFile, otherAssignment, base, "2024-05-01", "2999-12-31");

        // Each entry carries its own end date; the third entry uses assignment id 0, which counts
        // as missing.
        Map<String, Object> result = service.terminateByAssignment(Map.of("data", List.of(
                new HashMap<>(Map.of("assignmentId", assignment, "endDate", day("2024-03-31"))),
                new HashMap<>(Map.of("assignmentId", otherAssignment, "endDate", day("2024-04-30"))),
                new HashMap<>(Map.of("assignmentId", 0L, "endDate", day("2024-04-30"))))));

        // The result list follows request order, so index 2 is the id-0 entry.
        assertEquals(List.of(true, true, false), dataOf(result).stream().map(r -> r.get("success")).collect(Collectors.toList()));
        assertEquals("请填写“组织分配”。", dataOf(result).get(2).get("message"));
        // The first assignment is cut at 03-31 and the other at 04-30. The other's 2024-05-01
        // record is gone, so exactly two keys remain.
        assertEquals(Map.of(assignment + "@2024-01-01", "2024-03-31", otherAssignment + "@2024-01-01", "2024-04-30"),
                periodsByAssignment());
        // Two entries for the same assignment reject the whole call, even though their end dates
        // differ.
        assertEquals("assignmentId is repeat", service.terminateByAssignment(Map.of("data", List.of(
                Map.of("assignmentId", assignment, "endDate", day("2024-03-31")),
                Map.of("assignmentId", assignment, "endDate", day("2024-04-30"))))).get("message"));
    }

    @Test
    void terminateByItemLeavesOtherItemsOfTheFileOrAssignment() {
        putRecord(file, assignment, base, "2024-01-01", "2999-12-31");
        putRecord(file, assignment, bonus, "2024-01-01", "2999-12-31");
        putRecord(file, assignment, bonus, "2024-08-01", "2999-12-31");

        // Ending only bonus on the file at 06-30 cuts the first bonus record and removes the
        // 2024-08-01 one; base stays open until 2999-12-31.
        service.terminateByFileItem(Map.of("data", List.of(new HashMap<>(Map.of("_uniquecode", "1", "adjFileBoId", file,
                "standardItemId", bonus, "endDate", day("2024-06-30"))))));
        assertEquals(Map.of(base + "@2024-01-01", "2999-12-31", bonus + "@2024-01-01", "2024-06-30"), periodsByItem());

        // The bonus record already ends on 06-30 and is cut again to the earlier date 01-31, so an
        // existing end date does not block a later cut.
        Map<String, Object> result = service.terminateByAssignmentItem(Map.of("data", List.of(
                new HashMap<>(Map.of("_uniquecode", "1", "assignmentId", assignment, "standardItemId", base,
                        "endDate", day("2024-03-31"))),
                new HashMap<>(Map.of("_uniquecode", "2", "assignmentId", assignment, "standardItemId", bonus,
                        "endDate", day("2024-01-31"))))));
        assertEquals(2, dataOf(result).size());
        assertEquals(Map.of(base + "@2024-01-01", "2024-03-31", bonus + "@2024-01-01", "2024-01-31"), periodsByItem());
    }

    @Test
    void lastRecordCoversTheDayBeforeTheStartAndTakesTheBoundaryOnlyWhenAsked() {
        // The two periods touch: the first ends 2023-12-31 and the second starts 2024-01-01.
        putRecord(file, assignment, base, "2023-01-01", "2023-12-31");
        putRecord(file, assignment, base, "2024-01-01", "2024-06-30");

        // Every row asks for the record before its startdate; the rows vary the date, the item and
        // the _isTakeBoundary flag.
        Map<String, Object> result = service.getLastDecAdjRecords(request(
                row("after", "assignment", assignment, "standarditem", base, "startdate", day("2024-07-01")),
                row("boundary", "assignment", assignment, "standarditem", base, "startdate", day("2024-01-01"),
                        "_isTakeBoundary", true),
                row("noboundary", "assignment", assignment, "standarditem", base, "startdate", day("2024-01-01")),
                row("gap", "assignment", assignment, "standarditem", base, "startdate", day("2024-07-02")),
                row("otheritem", "assignment", assignment, "standarditem", bonus, "startdate", day("2024-07-01")),
                row("noitem", "assignment", assignment, "startdate", day("2024-07-01"))));

        // The second record ends 2024-06-30, the day before 2024-07-01, so it counts as the
        // previous one.
        assertEquals("2024-01-01", startOfLast(result, "after"));
        // With _isTakeBoundary true, the record that starts on the requested date itself is
        // returned.
        assertEquals("2024-01-01", startOfLast(result, "boundary"));
        // Without the flag, the same 2024-01-01 request falls back to the record ending the day
        // before, 2023-12-31.
        assertEquals("2023-01-01", startOfLast(result, "noboundary"));
        // No record ends on 2024-07-01, the day before 2024-07-02, so one free day between records
        // means no previous record.
        assertEquals("没有上一次调薪信息。", messageOf(result, "gap"));
        assertEquals("没有上一次调薪信息。", messageOf(result, "otheritem"));
        assertEquals("请填写“定调薪项目”。", messageOf(result, "noitem"));
    }

    @Test
    void recordQueriesPageAndLeaveOutDeletedRecordsWhenAskedForEffectiveOnes() {
        putRecord(file, assignment, base, "2023-01-01", "2023-12-31");
        putRecord(file, assignment, base, "2024-01-01", "2999-12-31");
        putRecord(otherFile, otherAssignment, base, "2024-01-01", "2999-12-31");
        // A deleted record starting 2022-01-01, earlier than every live one, shows which queries
        // include deleted rows.
        DynamicObject deleted = records.generateEmptyDynamicObject();
        fill(deleted, Map.of("adjfile", file, "assignment", assignment, "standarditem", bonus, "startdate",
                day("2022-01-01"), "enddate", day("2999-12-31"), "isdeleted", true));
        records.saveOne(deleted);
        List<String> select = List.of("adjfile", "startdate");
        List<QFilter> byItem = new ArrayList<>();
        // The filter list holds a single null, which the query calls accept as no filter.
        byItem.add(null);

        // This query keeps deleted rows: sorted by start date, the first two are the deleted 2022
        // record and the 2023 one.
        assertEquals(List.of("2022-01-01", "2023-01-01"),
                starts(service.getDecAdjRecordInfos(select, byItem, "startdate", 0, 2)));
        // The effective query drops the deleted row. Offset 1 skips the 2023 record, and a count
        // of 0 still returns both 2024 records.
        assertEquals(List.of("2024-01-01", "2024-01-01"),
                starts(service.getEffectDecAdjRecordInfos(select, byItem, "startdate", 1, 0)));
        // The filter on otherFile leaves its single record.
        assertEquals(List.of("2024-01-01"), starts(service.getEffectDecAdjRecordInfos(select,
                List.of(new QFilter("adjfile", "=", otherFile)), "startdate", 0, 10)));
        // By business-object id only the file's live records come back, newest first under
        // "startdate desc"; the deleted one is left out.
        assertEquals(List.of("2024-01-01", "2023-01-01"), starts(service.getEffectDecAdjRecordInfosByAdjFileBoId(
                select, List.of(file), null, "startdate desc", 0, 10)));
    }

    @Test
    void lineOfBusinessDateIsTheEarliestDateOfEachKeyUnion() {
        putRecord(file, assignment, base, "2024-01-01", "2999-12-31");
        // This record starts earlier than the 2024 one for the same assignment and item, so it is
        // the earliest date for that union.
        putRecord(file, assignment, base, "2023-03-01", "2023-12-31");
        putRecord(file, assignment, bonus, "2022-05-01", "2999-12-31");
        // Its assignment is in no requested union, so it must not add a key.
        putRecord(otherFile, otherAssignment, base, "2021-01-01", "2999-12-31");
        // A LinkedHashSet keeps the key order, which fixes each result key as assignment id, "#",
        // item id, "#".
        Set<String> keys = new LinkedHashSet<>(List.of("assignment", "standarditem"));
        List<List<LineOfTimeParam>> params = List.of(
                List.of(logic("assignment", assignment), logic("standarditem", base)),
                List.of(logic("assignment", assignment), logic("standarditem", bonus)));

        Map<String, Date> dates = IHcdmCommonSpiService.get().getLineOfBusinessDate("hcdm_decadjrecord",
                List.of(new QFilter("isdeleted", "=", false)), params, keys, "startdate");

        // Each union maps to its own earliest start, e.g. the base pair to 2023-03-01, not
        // 2024-01-01.
        assertEquals(Map.of(assignment + "#" + base + "#", day("2023-03-01"), assignment + "#" + bonus + "#",
                day("2022-05-01")), dates);
        // With no logic keys, nothing forms a union key and the map comes back empty.
        assertTrue(IHcdmCommonSpiService.get().getLineOfBusinessDate("hcdm_decadjrecord", null, params,
                Set.of(), "startdate").isEmpty());
    }

    // ---- fixture builders

    private long save(String entity, Map<String, Object> values) {
        // A fresh helper per entity lets one method seed any entity; the id is read after saveOne,
        // because it is assigned during the save.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        fill(row, values);
        helper.saveOne(row);
        return row.getLong("id");
    }

    private static void fill(DynamicObject row, Map<String, Object> values) {
        values.forEach(row::set);
    }

    /**
     * Saves a current file and then sets boid to its own new id, since that id is only known after
     * the first save.
     */
    private long adjFile(long assignmentId) {
        long id = save("hcdm_adjfileinfo", Map.of("employee", employee, "assignment", assignmentId, "iscurrentversion",
                true, "status", "C", "filestatus", "C", "datastatus", "1", "bsed", day("2020-01-01"), "bsled",
                day("2999-12-31")));
        DynamicObject row = DataStore.find("hcdm_adjfileinfo", id);
        row.set("boid", id);
        DataStore.save(row);
        return id;
    }

    /**
     * A non-current row sharing the file's boid, i.e. another version of that file.
     */
    private long adjFileVersion(long boId, long assignmentId) {
        return save("hcdm_adjfileinfo", Map.of("boid", boId, "employee", employee, "assignment", assignmentId,
                "iscurrentversion", false, "status", "C", "datastatus", "1", "bsed", day("2020-01-01"), "bsled",
                day("2999-12-31")));
    }

    private void putRecord(long fileId, long assignmentId, long itemId, String start, String end) {
        // isdeleted is set to false explicitly so the effective queries and the deleted-flag
        // filter include these records.
        save("hcdm_decadjrecord", Map.of("adjfile", fileId, "employee", employee, "assignment", assignmentId,
                "standarditem", itemId, "startdate", day(start), "enddate", day(end), "isdeleted", false));
    }

    private static LineOfTimeParam logic(String key, Object value) {
        LineOfTimeParam param = new LineOfTimeParam();
        param.setLogicKey(key);
        param.setLogicValue(value);
        return param;
    }

    /**
     * Parses in the default time zone; text reverses it with the same pattern, so dates round-trip
     * within a run.
     */
    static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String text(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> dataOf(Map<String, Object> result) {
        return (List<Map<String, Object>>) result.get("data");
    }

    private static Map<String, Boolean> successByCode(Map<String, Object> result) {
        // toMap throws on a repeated _uniquecode, which fails the test instead of hiding a
        // duplicate result.
        return dataOf(result).stream().collect(Collectors.toMap(r -> (String) r.get("_uniquecode"),
                r -> (Boolean) r.get("success")));
    }

    private static String messageOf(Map<String, Object> result, String code) {
        // orElseThrow fails the test when no result row has the code.
        return (String) dataOf(result).stream().filter(r -> code.equals(r.get("_uniquecode"))).findFirst()
                .orElseThrow().get("message");
    }

    private static String startOfLast(Map<String, Object> result, String code) {
        Map<String, Object> row = dataOf(result).stream().filter(r -> code.equals(r.get("_uniquecode"))).findFirst()
                .orElseThrow();
        // The row's message is the assertion text, so a failed lookup shows why.
        assertTrue((Boolean) row.get("success"), String.valueOf(row.get("message")));
        return text(((DynamicObject) row.get("data")).getDate("startdate"));
    }

    private DynamicObject recordStarting(String start) {
        // Matches by start date alone, so each test using it keeps start dates unique among
        // records.
        return records.loadDynamicObject(new QFilter("startdate", "=", day(start)));
    }

    private Map<String, String> periods() {
        return periodsKeyedBy(r -> text(r.getDate("startdate")));
    }

    private Map<String, String> periodsByAssignment() {
        return periodsKeyedBy(r -> r.getLong("assignment.id") + "@" + text(r.getDate("startdate")));
    }

    private Map<String, String> periodsByItem() {
        return periodsKeyedBy(r -> r.getLong("standarditem.id") + "@" + text(r.getDate("startdate")));
    }

    private Map<String, String> periodsKeyedBy(java.util.function.Function<DynamicObject, String> key) {
        // A later record with the same key overwrites an earlier one; keys include start dates, so
        // in these tests each record gets its own key.
        Map<String, String> periods = new TreeMap<>();
        // A null filter reads every record the query returns, so removed records show up as
        // missing keys.
        for (DynamicObject r : records.query("assignment,standarditem,startdate,enddate", null)) {
            periods.put(key.apply(r), text(r.getDate("enddate")));
        }
        return periods;
    }

    private static List<String> starts(DynamicObjectCollection rows) {
        return rows.stream().map(r -> text(r.getDate("startdate"))).collect(Collectors.toList());
    }
}
