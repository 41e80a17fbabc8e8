/*
 * Tests how salary adjustment records are linked to payroll person changes and how retro events
 * are raised for them. Setup stores two adjustment reasons, two orgs with one salary file each,
 * and two scene rules for the raise reason: a change-reason rule for ORG1 giving 7001 and a retro
 * rule giving 8001. Records are passed with a map from record id to salary file, and a record
 * missing from the map has no file. Links between records and person changes live in
 * hcdm_decadjrelperchg and are read back through linkOf.
 */
package kd.swc.hcdm.business.domain.decadjrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hsas.business.helper.HSASPayrollServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjRecordSegmentServiceTest {
    /**
     * Result ids of the two scene rules; the tests compare what the services write against them.
     */
    private static final long CHANGE_REASON = 7001L;
    private static final long RETRO_REASON = 8001L;
    private final SWCDataServiceHelper records = new SWCDataServiceHelper("hcdm_decadjrecord");
    private final SWCDataServiceHelper links = new SWCDataServiceHelper("hcdm_decadjrelperchg");
    private final SWCDataServiceHelper changes = new SWCDataServiceHelper("hsas_personchange");
    private long raise;
    private long promotion;
    private DynamicObject salaryFile;
    private DynamicObject otherOrgFile;

    @BeforeEach
    void putReasonsFilesAndRules() {
        DataStore.clear();
        raise = save("hsbs_salaryadjustrsn", Map.of("number", "RAISE"));
        promotion = save("hsbs_salaryadjustrsn", Map.of("number", "PROMOTION"));
        long org = save("bos_org", Map.of("number", "ORG1"));
        long otherOrg = save("bos_org", Map.of("number", "ORG2"));
        // The change-reason rule names ORG1, so in these tests only salaryFile leads to a person
        // change and otherOrgFile does not.
        salaryFile = new SWCDataServiceHelper("hsas_salaryfile").loadOne(save("hsas_salaryfile", Map.of("org", org)));
        otherOrgFile = new SWCDataServiceHelper("hsas_salaryfile").loadOne(save("hsas_salaryfile", Map.of("org", otherOrg)));
        rule("SCENE_GET_CHANGEREASON", "ORG1", raise, CHANGE_REASON);
        rule("SCENE_GET_RESTROREASON", "", raise, RETRO_REASON);
    }

    @Test
    void savingLinksTriggeredRecordsToNewPersonChangesAndDeletingReleasesThem() {
        DynamicObject raised = record(raise, "2024-01-01");
        DynamicObject promoted = record(promotion, "2024-01-01");
        DynamicObject noFile = record(raise, "2024-01-01");
        DecAdjRecordSegmentService service = new DecAdjRecordSegmentService();

        // Every record gets a link, three in all, but only raised, with a file and a matching
        // rule, gets a person change. promoted has no rule and noFile no file, so their links hold
        // personchange 0.
        service.processForSaveAdjRecord(new DynamicObject[] {raised, promoted, noFile},
                Map.of(raised.getLong("id"), salaryFile, promoted.getLong("id"), salaryFile));

        assertEquals(3, links.query("id", null).length);
        DynamicObject change = changeOf(raised);
        assertEquals(salaryFile.getLong("id"), change.getLong("salaryfile.id"));
        assertEquals(CHANGE_REASON, change.getLong("changereason.id"));
        // The change carries the file, the rule's reason 7001 and the record's start date.
        assertEquals(day("2024-01-01"), change.getDate("changedate"));
        assertEquals(0L, linkOf(promoted).getLong("personchange.id"));
        assertEquals(0L, linkOf(noFile).getLong("personchange.id"));

        // Deleting removes every link and marks the person change abandoned instead of deleting
        // it.
        service.processForDelAdjRecord(new DynamicObject[] {raised, promoted, noFile});

        assertEquals(0, links.query("id", null).length);
        assertTrue(changes.loadOne(change.getLong("id")).getBoolean("abandoned"));
    }

    @Test
    void resavingRegeneratesWhenDateOrFileChangesAndUnlinksWhenNoLongerTriggered() {
        DynamicObject raised = record(raise, "2024-01-01");
        DecAdjRecordSegmentService service = new DecAdjRecordSegmentService();
        Map<Long, DynamicObject> files = new HashMap<>(Map.of(raised.getLong("id"), salaryFile));
        service.processForSaveAdjRecord(new DynamicObject[] {raised}, files);
        long first = changeOf(raised).getLong("id");

        // A second save with the same date and file keeps the existing change.
        service.processForSaveAdjRecord(new DynamicObject[] {raised}, files);
        assertEquals(first, changeOf(raised).getLong("id"));

        // A new start date creates a new change dated 2024-03-01, moves the link's date and
        // abandons the first change.
        raised.set("startdate", day("2024-03-01"));
        service.processForSaveAdjRecord(new DynamicObject[] {raised}, files);
        DynamicObject second = changeOf(raised);
        assertEquals(day("2024-03-01"), second.getDate("changedate"));
        assertEquals(day("2024-03-01"), linkOf(raised).getDate("startdate"));
        assertTrue(changes.loadOne(first).getBoolean("abandoned"));

        // On the ORG2 file no change rule applies, so the link is cleared and the second change
        // abandoned. Both abandoned changes remain stored, two in total.
        files.put(raised.getLong("id"), otherOrgFile);
        service.processForSaveAdjRecord(new DynamicObject[] {raised}, files);
        assertEquals(0L, linkOf(raised).getLong("personchange.id"));
        assertTrue(changes.loadOne(second.getLong("id")).getBoolean("abandoned"));
        assertEquals(2, changes.query("id", null).length);
    }

    @Test
    void aPersonChangeStillLinkedToAnotherRecordIsNotReleased() {
        DynamicObject kept = record(raise, "2024-01-01");
        DynamicObject dropped = record(raise, "2024-01-01");
        DecAdjRecordSegmentService service = new DecAdjRecordSegmentService();
        service.processForSaveAdjRecord(new DynamicObject[] {kept}, Map.of(kept.getLong("id"), salaryFile));
        long shared = changeOf(kept).getLong("id");
        // A second link to the same change is made by hand for dropped, so deleting dropped
        // exercises the shared case.
        DynamicObject link = links.generateEmptyDynamicObject();
        link.set("decadjrecord", dropped.getLong("id"));
        link.set("personchange", shared);
        links.saveOne(link);

        // Only dropped's link goes. The change stays active because kept still points to it.
        service.processForDelAdjRecord(new DynamicObject[] {dropped});

        assertFalse(changes.loadOne(shared).getBoolean("abandoned"));
        assertEquals(List.of(kept.getLong("id")), linkedRecordIds());
    }

    @Test
    void retroEventsGoOutOncePerFileAndDateWithTheRuleReason() {
        DynamicObject first = record(raise, "2024-01-01");
        DynamicObject sameDay = record(raise, "2024-01-01");
        DynamicObject later = record(raise, "2024-02-01");
        DynamicObject noRule = record(promotion, "2024-03-01");
        DynamicObject noFile = record(raise, "2024-04-01");
        // The size before the call marks where this call's events begin in the list read through
        // HSASPayrollServiceHelper.
        int before = HSASPayrollServiceHelper.getCreatedRetroEvents().size();

        // first and sameDay share file and date and must yield one event, and later on the ORG2
        // file yields another with the same retro reason. noRule has no retro rule for promotion
        // and noFile has no file, so neither sends one.
        new DecAdjRecordBacktrackService().createRetroEvent(new DynamicObject[] {first, sameDay, later, noRule, noFile},
                Map.of(first.getLong("id"), salaryFile, sameDay.getLong("id"), salaryFile, later.getLong("id"),
                        otherOrgFile, noRule.getLong("id"), salaryFile));

        List<Map<String, Object>> events = HSASPayrollServiceHelper.getCreatedRetroEvents();
        Map<String, Object> sent = new TreeMap<>();
        for (Map<String, Object> event : events.subList(before, events.size())) {
            // Events are keyed by file id and retro date, as in id@2024-01-01, with the retro
            // reason as value.
            sent.put(event.get("salaryFileId") + "@" + event.get("retroDate"), event.get("retroReasonId"));
        }
        assertEquals(Map.of(salaryFile.getLong("id") + "@2024-01-01", RETRO_REASON,
                otherOrgFile.getLong("id") + "@2024-02-01", RETRO_REASON), sent);
    }

    // ---- fixture builders

    private static long save(String entity, Map<String, Object> values) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        // Map.of allows no null values, so every fixture field needs one. The id is read from the
        // row after saveOne.
        values.forEach(row::set);
        helper.saveOne(row);
        return row.getLong("id");
    }

    private static void rule(String scene, String bu, long reason, long result) {
        // Stores a rule for the hsas app that maps an input reason row to a result id for the
        // given scene and business unit number.
        save("brm_scenerule", Map.of("bizapp", "hsas", "scenenumber", scene, "bunumber", bu, "inputentity",
                "hsbs_salaryadjustrsn", "inputid", reason, "result", result));
    }

    private DynamicObject record(long reason, String start) {
        // Every record runs from the given start to 2999-12-31.
        return records.loadOne(save("hcdm_decadjrecord", Map.of("salaryadjustrsn", reason, "startdate", day(start),
                "enddate", day("2999-12-31"))));
    }

    private DynamicObject linkOf(DynamicObject record) {
        // Both queries are expected to return links in the same order, so the record's position
        // among linked ids picks its link. A record with no link gives index -1 and an exception.
        return links.query("decadjrecord,personchange,startdate", null)[linkedRecordIds().indexOf(record.getLong("id"))];
    }

    private DynamicObject changeOf(DynamicObject record) {
        return changes.loadOne(linkOf(record).getLong("personchange.id"));
    }

    private List<Long> linkedRecordIds() {
        // The linked record ids in query order, used by linkOf and to check which records remain
        // linked.
        return List.of(links.query("decadjrecord", null)).stream().map(l -> l.getLong("decadjrecord.id"))
                .collect(Collectors.toList());
    }

    private static Date day(String text) {
        try {
            // Parses yyyy-MM-dd as midnight in the default time zone, and a malformed text becomes
            // an IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
