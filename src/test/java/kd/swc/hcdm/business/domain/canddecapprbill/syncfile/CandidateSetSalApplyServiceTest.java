/*
 * Checks how candidate salary apply bills (hcdm_canddecapprbill) are tied to a current adjustment
 * file of the same assignment, and how onboarding data, audit and entry-confirmation prompts treat
 * them. The first test calls matchAndSetExistFile twice on the same bills. The first call asks for
 * prompts and must leave the bills untouched; the second asks for none and must do the linking.
 * The second test feeds onboarding details keyed by the onbrdinfo ids set on each bill. DataStore
 * is cleared before each test, so rows from one test never reach another.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CandidateSetSalApplyServiceTest {
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /**
     * Saves a bill with org 2, country 1 and a fixed effective date, then applies the field/value
     * pairs on top, so a pair such as "org", null overrides a default. The pairs must come in even
     * count, or the loop reads past the array.
     */
    private DynamicObject apply(String name, long assignment, Object... fieldValues) {
        long id = put("hcdm_canddecapprbill", "empname", name, "org", 2L, "country", 1L, "assignment", assignment,
                "deceffectdate", new Date(5_000L));
        DynamicObject apply = applies.loadOne(id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            apply.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        applies.saveOne(apply);
        return apply;
    }

    /**
     * The file's org and country equal the bill defaults, so only the assignment and the status
     * decide whether a bill matches. status and filestatus get the same value.
     */
    private long putFile(String number, long assignment, String status) {
        return put("hcdm_adjfileinfo", "number", number, "assignment", assignment, "country", 1L, "org", 2L,
                "status", status, "filestatus", status, "iscurrentversion", true);
    }

    @Test
    void appliesAreLinkedToTheCurrentFileOfTheirAssignment() {
        long file = putFile("F-1", 601L, "C");
        putFile("F-2", 602L, "B");
        DynamicObject lin = apply("Lin", 601L);
        DynamicObject submittedFile = apply("Wu", 602L);
        DynamicObject alreadyLinked = apply("Ma", 601L, "adjfile", file);
        DynamicObject noOrg = apply("Xu", 601L, "org", null);
        List<DynamicObject> all = List.of(lin, submittedFile, alreadyLinked, noOrg);

        // With the flag true the call only collects prompts. lin gets a confirmation naming F-1;
        // the bill on the status B file, the one already linked and the one without org get none.
        Map<DynamicObject, Map<String, String>> prompts = CandidateSetSalApplyService.matchAndSetExistFile(all, true, "submit");

        assertEquals(Map.of(lin, Map.of("confirmMsg", "Lin已存在定调薪档案（F-1），申请单将会与之关联并在审批通过后更新档案，是否继续？")), prompts);
        assertNull(lin.get("adjfile"));

        // Repeating the call with false returns no prompts and does the linking, again only for
        // lin.
        assertTrue(CandidateSetSalApplyService.matchAndSetExistFile(all, false, "submit").isEmpty());
        assertEquals(file, lin.getLong("adjfile.id"));
        assertNull(submittedFile.get("adjfile"));
        assertNull(noOrg.get("adjfile"));
    }

    @Test
    void confirmedOrUnassignedAppliesAreNotUpdatedAndUnconfirmedOnesArePrompted() {
        DynamicObject synced = apply("Lin", 601L, "synchstatus", "30", "syncfilestatus", "1", "onbrdinfo", 11L);
        DynamicObject unassigned = apply("Wu", 0L, "onbrdinfo", 12L, "billstatus", "A");
        List<DynamicObject> toAudit = new ArrayList<>();
        List<DynamicObject> toSync = new ArrayList<>();

        // The synced bill (synchstatus 30, syncfilestatus 1) must keep assignment 601 although its
        // onboarding entry offers 701. The bill with assignment 0 and an empty onboarding entry
        // keeps a blank synchstatus, and neither bill reaches the audit or sync lists.
        CandidateSetSalApplyService.doUpdateCandidateBillAndTryAudit(new DynamicObject[] {synced, unassigned},
                Map.of(11L, Map.of("assignment", 701L, "employee", 702L), 12L, Map.of()), toAudit, toSync);

        assertEquals(601L, applies.loadOne(synced.getLong("id")).getLong("assignment.id"));
        assertEquals(" ", applies.loadOne(unassigned.getLong("id")).getString("synchstatus"));
        assertTrue(toAudit.isEmpty() && toSync.isEmpty());

        // Only the unconfirmed bill yields a prompt, so the count over both ids is 1. That count
        // is then formatted into the submit-and-effect message.
        assertEquals("候选人“Wu”还未确认入职是否提交候选人定薪申请单，是否继续？",
                CandidateSetSalApplyService.isNeedShowEntryConfirm("submit", unassigned));
        assertNull(CandidateSetSalApplyService.isNeedShowEntryConfirm("submiteffect", synced));
        assertEquals(1, CandidateSetSalApplyService.queryNotEntryNumByIds(Set.of(synced.getLong("id"), unassigned.getLong("id"))));
        assertEquals("存在1条记录对应的候选人还未确认入职，是否提交并生效候选人定薪申请单，是否继续？",
                CandidateSetSalApplyService.getEntryConfirmMsg("submiteffect", 1));
    }
}
