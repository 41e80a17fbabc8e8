/*
 * Drives the coordination helper that turns a verification bill (hpdi_verifbill) into a salary
 * adjustment file (hcdm_adjfileinfo), withdraws it, and finds the files an incoming bill should
 * update. Each test starts from an empty DataStore holding one employee, Anna, with a primary
 * assignment, a position relation in a Sales unit and a coordination rule row with event 1010 and
 * both primary flags set. bill() builds a complete, done bill on that rule row, and existingFile()
 * and version() add current and past file rows on the same assignment and position. The static
 * put() lets every fixture pass plain ids for basedata fields.
 */
package kd.swc.hcdm.business.domain.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.model.CoordBizContext;
import kd.hr.hbp.business.coordination.model.CoordBizContext.CoordBizStage;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AdjFileCoordServiceHelperTest {
    private long org;
    private long country;
    private long anna;
    private long assignment;
    private long empposorgrel;
    private long ruleParam;

    @BeforeEach
    void putAnnaAndHerOrgs() {
        DataStore.clear();
        org = put("bos_org", "number", "ORG1");
        country = put("bd_country", "number", "CN");
        anna = put("hsbs_employee", "name", "Anna", "empnumber", "E001");
        assignment = put("hsbs_assignment", "employee", anna, "isprimary", true);
        long dept = put("haos_adminorghrf7", "name", "Sales");
        empposorgrel = put("hsbs_empposorgrel", "employee", anna, "assignment", assignment, "adminorg", dept,
                "isprimary", true, "startdate", day(2020, 1, 1));
        ruleParam = put("hpdi_coordruleparam", "employee", anna, "assignment", assignment, "chgevent_z", 1010L,
                "isprimary_b", true, "isprimary_c", true);
    }

    @Test
    void saveBizObjectSavesAnAuditedFileFromTheBillAndCallsTheHandlersOfEachStage() {
        // Each handler records its stage with the number of files stored at that moment. The list
        // therefore shows the file is written after BEGIN_OPERATE and before END_OPERATE, e.g.
        // "BEGIN_OPERATE:0" then "END_OPERATE:1".
        List<String> calls = new ArrayList<>();
        CoordBizContext context = new CoordBizContext();
        for (CoordBizStage stage : CoordBizStage.values()) {
            context.addHandler(stage, (exist, params, bill, ctx) -> {
                calls.add(stage.name() + ":" + files().length);
                return Map.of();
            });
        }

        Map<String, Object> result = AdjFileCoordServiceHelper.saveBizObject(bill(day(2025, 1, 1)), context);

        assertEquals(Map.of("success", true), result);
        assertEquals(List.of("BEFORE_OPERATE:0", "BEGIN_OPERATE:0", "END_OPERATE:1", "AFTER_OPERATE:1"), calls);
        DynamicObject file = files()[0];
        // The new file is audited (status C) and takes name, org and country from the employee and
        // the bill. It takes bsed from bsed_r21, datasource "8" and job level 77 from the bill's
        // job level row.
        assertEquals(List.of("C", "Anna", org, country, day(2025, 1, 1), "8", 77L), List.of(file.getString("status"),
                file.getString("name"), file.getLong("org.id"), file.getLong("country.id"), file.getDate("bsed"),
                file.getString("datasource"), file.getLong("joblevel.id")));
    }

    @Test
    void saveBizObjectChangesTheExistingFileAndClosesItAtTheBillsDateWhenTheBillAsksForAnEndedFile() {
        long file = existingFile(day(2024, 1, 1));
        DynamicObject bill = bill(day(2025, 1, 1));
        // fileoperate_r22 "1" is saved on the bill before the call, and with it the helper is
        // expected to change the 2024 file instead of adding one.
        bill.set("fileoperate_r22", "1");
        new HRBaseServiceHelper("hpdi_verifbill").saveOne(bill);

        Map<String, Object> result = AdjFileCoordServiceHelper.saveBizObject(bill, new CoordBizContext());

        assertEquals(Map.of("success", true), result);
        DynamicObject changed = new HRBaseServiceHelper("hcdm_adjfileinfo").loadOne(file);
        // Both bsed and bsled become the bill date, 2025-01-01, and the file count stays 1.
        assertEquals(List.of(day(2025, 1, 1), day(2025, 1, 1)), List.of(changed.getDate("bsed"), changed.getDate("bsled")));
        assertEquals(1, files().length);
    }

    @Test
    void saveBizObjectRefusesIncompleteOrOlderBillsAndStopsOnFailingHandlers() {
        // The current file starts on 2025-01-01. Every call below fails, and the last assertion
        // checks that this date was left as is.
        existingFile(day(2025, 1, 1));
        DynamicObject incomplete = bill(day(2025, 6, 1));
        // Clearing stdscm_r21 alone makes the bill incomplete, and the helper answers with a fixed
        // message about the empty salary scheme.
        incomplete.set("stdscm_r21", null);
        new HRBaseServiceHelper("hpdi_verifbill").saveOne(incomplete);
        CoordBizContext refusing = new CoordBizContext();
        refusing.addHandler(CoordBizStage.BEFORE_OPERATE, (exist, params, bill, ctx) -> Map.of("success", false, "message", "no"));
        CoordBizContext failing = new CoordBizContext();
        failing.addHandler(CoordBizStage.BEGIN_OPERATE, (exist, params, bill, ctx) -> Map.of("success", false, "message", "no"));

        assertEquals(Map.of("success", false, "message", "薪酬体系为空，请调整。"),
                AdjFileCoordServiceHelper.saveBizObject(incomplete, new CoordBizContext()));
        // A bill dated 2024-06-01, before the file's 2025-01-01, is refused with a message quoting
        // that date.
        assertEquals(Map.of("success", false, "message", "生效日期早于档案最新版本生效日期（2025-01-01），不允许覆盖。"),
                AdjFileCoordServiceHelper.saveBizObject(bill(day(2024, 6, 1)), new CoordBizContext()));
        DynamicObject sameDay = bill(day(2025, 1, 1));
        // With versioncovertype_r22 "0", even a bill on the same date as the latest version is
        // refused, with a wording that includes equality.
        sameDay.set("versioncovertype_r22", "0");
        new HRBaseServiceHelper("hpdi_verifbill").saveOne(sameDay);
        assertEquals(Map.of("success", false, "message", "生效日期早于等于档案最新版本生效日期（2025-01-01），不允许覆盖。"),
                AdjFileCoordServiceHelper.saveBizObject(sameDay, new CoordBizContext()));
        // The map from a failing BEFORE_OPERATE handler is returned unchanged, while a failing
        // BEGIN_OPERATE handler yields a generic failure message instead.
        assertEquals(Map.of("success", false, "message", "no"),
                AdjFileCoordServiceHelper.saveBizObject(bill(day(2025, 6, 1)), refusing));
        assertEquals(Map.of("success", false, "message", "确认生效失败,详情请查看日志。"),
                AdjFileCoordServiceHelper.saveBizObject(bill(day(2025, 6, 1)), failing));
        assertEquals(day(2025, 1, 1), files()[0].getDate("bsed"));
    }

    @Test
    void saveBizObjectSkipsANonPrimaryAssignmentWithoutARuleForIt() {
        // Clearing isprimary_b on the rule row makes the helper report success but save no file.
        DynamicObject rule = new HRBaseServiceHelper("hpdi_coordruleparam").loadOne(ruleParam);
        rule.set("isprimary_b", false);
        new HRBaseServiceHelper("hpdi_coordruleparam").saveOne(rule);

        assertEquals(Map.of("success", true), AdjFileCoordServiceHelper.saveBizObject(bill(day(2025, 1, 1)), new CoordBizContext()));
        assertEquals(0, files().length);
    }

    @Test
    void revokeOfADoneFirstEntryBillAbandonsTheEmployeesCurrentFiles() {
        long file = existingFile(day(2024, 1, 1));
        DynamicObject done = bill(day(2024, 1, 1));
        // The withdrawal row points through revokedbillid at the done bill (dealresult "1" from
        // bill()) and carries dealresult "0" itself. Revoking it sets the 2024 file's filestatus
        // to "E".
        long withdrawal = put("hpdi_verifbill", "revokedbillid", done.getLong("id"), "dealresult", "0");

        Map<String, Object> result = AdjFileCoordServiceHelper.revoke(new HRBaseServiceHelper("hpdi_verifbill").loadOne(withdrawal));

        assertEquals(Map.of("success", true), result);
        assertEquals("E", new HRBaseServiceHelper("hcdm_adjfileinfo").loadOne(file).getString("filestatus"));
    }

    @Test
    void revokeLeavesFilesAloneForBillsNotDoneOrOfOtherEvents() {
        long file = existingFile(day(2024, 1, 1));
        DynamicObject open = bill(day(2024, 1, 1));
        // A bill left at dealresult "0" is revoked with plain success. A bill whose rule row has
        // event 1020 gets success plus a note that only first entry can be withdrawn. The file
        // keeps filestatus "C" in both cases.
        open.set("dealresult", "0");
        DynamicObject transfer = bill(day(2024, 1, 1));
        transfer.set("coordruleparam_id", put("hpdi_coordruleparam", "employee", anna, "chgevent_z", 1020L));

        assertEquals(Map.of("success", true), AdjFileCoordServiceHelper.revoke(open));
        assertEquals(Map.of("success", true, "message", "只支持首次入职撤回。"), AdjFileCoordServiceHelper.revoke(transfer));
        assertEquals("C", new HRBaseServiceHelper("hcdm_adjfileinfo").loadOne(file).getString("filestatus"));
    }

    @Test
    void matchExistBizObjectFindsFilesByThePositionOrElseByTheAssignmentsPastVersions() {
        long file = existingFile(day(2024, 1, 1));
        // Two past versions with no gap between them, 2024-01-01 to 2024-05-31 and 2024-06-01
        // onward, give the assignment a history to match when the bill has no position.
        version(file, day(2024, 1, 1), day(2024, 5, 31));
        version(file, day(2024, 6, 1), day(2999, 12, 31));
        DynamicObject withoutPosition = bill(day(2025, 1, 1));
        withoutPosition.set("empposorgrel", null);

        Map<String, List<DynamicObject>> byPosition = AdjFileCoordServiceHelper.matchExistBizObject(bill(day(2025, 1, 1)),
                new DefaultAdjFileOldMatcher(), new HashMap<>());
        Map<String, List<DynamicObject>> byAssignment = AdjFileCoordServiceHelper.matchExistBizObject(withoutPosition,
                new DefaultAdjFileOldMatcher(), new HashMap<>());

        assertEquals(List.of(file), ids(byPosition.get("hcdm_adjfileinfo")));
        assertEquals(List.of(file), ids(byAssignment.get("hcdm_adjfileinfo")));
        // Pointing the bill at a rule row of another employee, Ben, leaves nothing to match, so
        // the result is an empty map rather than a map holding an empty list.
        withoutPosition.set("coordruleparam_id", put("hpdi_coordruleparam", "employee", put("hsbs_employee", "name", "Ben")));
        assertEquals(Map.of(), AdjFileCoordServiceHelper.matchExistBizObject(withoutPosition,
                new DefaultAdjFileOldMatcher(), new HashMap<>()));
    }

    @Test
    void defaultMatcherTakesPerFileTheVersionFollowedWithoutGapAndKeepsTheFilesWithTheLatestSuchDate() {
        long first = existingFile(day(2024, 1, 1));
        long second = existingFile(day(2024, 1, 1));
        HRBaseServiceHelper files = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // The versions are passed out of order. first has a gapless chain starting 2024-01-01 and
        // second starts 2024-03-01. Only second is expected, which fits first being dated
        // 2024-01-01 and the later date winning.
        DynamicObject[] versions = files.loadDynamicObjectArray(new Object[] {
                version(first, day(2024, 6, 1), day(2999, 12, 31)), version(first, day(2024, 1, 1), day(2024, 5, 31)),
                version(second, day(2024, 3, 1), day(2999, 12, 31))});

        assertEquals(List.of(second), ids(new DefaultAdjFileOldMatcher().match(versions, null)));
        // Rows of another entity, here employees, yield an empty list.
        assertEquals(List.of(), new DefaultAdjFileOldMatcher().match(
                new HRBaseServiceHelper("hsbs_employee").loadDynamicObjectArray(new Object[] {anna}), null));
    }

    /**
     * The id exists only after the first save, so the row is loaded again, boid is set to its own
     * id, and it is saved a second time. The row is also marked as the current version with status
     * and filestatus C.
     */
    private long existingFile(Date bsed) {
        long file = put("hcdm_adjfileinfo", "employee", anna, "assignment", assignment, "empposorgrel", empposorgrel,
                "org", org, "country", country, "bsed", bsed, "status", "C", "filestatus", "C", "enable", "1",
                "datastatus", "1", "iscurrentversion", true);
        DynamicObject row = new HRBaseServiceHelper("hcdm_adjfileinfo").loadOne(file);
        row.set("boid", file);
        new HRBaseServiceHelper("hcdm_adjfileinfo").saveOne(row);
        return file;
    }

    private DynamicObject bill(Date bsed) {
        // Every reference the helper checks is filled with a fresh row, and the job level row is
        // saved with id 77 so the resulting file's joblevel can be compared. dealresult "1" is the
        // value the revoke tests treat as done.
        long bill = put("hpdi_verifbill", "coordruleparam", ruleParam, "assignment", assignment,
                "empposorgrel", empposorgrel, "org_r21", org, "country_r21", country,
                "stdscm_r21", put("hcdm_stdscm", "number", "S1"),
                "salarystructure_r21", put("hcdm_salaystructure", "number", "SS1"),
                "manageadminorg_r21", put("haos_adminorghrf7", "name", "HQ"),
                "empgroup_r21", put("hsbs_empgroup", "number", "G1"), "joblevel_r21", put("hbjm_joblevelhr", "id", 77L),
                "bsed_r21", bsed, "dealresult", "1", "dealway", "0");
        return new HRBaseServiceHelper("hpdi_verifbill").loadOne(bill);
    }

    /** A past version of the file: audited, valid, enabled, on the bill's position. */
    private long version(long file, Date bsed, Date bsled) {
        return put("hcdm_adjfileinfo", "boid", file, "employee", anna, "assignment", assignment, "empposorgrel", empposorgrel,
                "org", org, "country", country, "bsed", bsed, "bsled", bsled, "status", "C", "filestatus", "C",
                "enable", "1", "datastatus", "1", "iscurrentversion", false);
    }

    /**
     * Keeps the rows' order, so comparing with List.of checks order as well as ids.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        List<Long> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }

    private static DynamicObject[] files() {
        // An empty filter array loads every stored file row.
        return new HRBaseServiceHelper("hcdm_adjfileinfo").loadDynamicObjectArray(new QFilter[0]);
    }

    private static long put(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            String field = (String) fieldValues[i];
            // Basedata fields are written through their "_id" property so callers can pass bare
            // ids; other fields take the value as given.
            row.set(row.getDynamicObjectType().getProperty(field) instanceof BasedataProp ? field + "_id" : field,
                    fieldValues[i + 1]);
        }
        // The value from saveOne is cast to Long, so a saved id of another type would fail here.
        return (Long) helper.saveOne(row);
    }

    private static Date day(int year, int month, int day) {
        // Midnight of that day in the system time zone, so equal calls give equal Dates for
        // comparisons.
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
