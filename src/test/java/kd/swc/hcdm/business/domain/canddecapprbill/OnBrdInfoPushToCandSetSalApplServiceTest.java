/*
 * Tests OnBrdInfoPushToCandSetSalApplService. pushToCandSetSalAppl takes onboarding bills mapped
 * to activities. For a bill that already has an apply, it links that apply to the activity. For a
 * bill without one, it creates a new apply. A missing bill gets a failure result.
 * generateFullCandSetSalAppl fills a bare apply from its onboarding bill, the fetch
 * configurations, change records and an offer template. The fetch sources come from
 * CandSetSalApplyRefreshServiceTest and the scheme from CandSetSalApplyMatchGradeHelperTest, so
 * the tests depend on those helpers' rows and constants.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.putEntityObjects;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshServiceTest;

class OnBrdInfoPushToCandSetSalApplServiceTest {
    /**
     * Reads and saves go through this apply helper instead of through DataStore directly.
     */
    private final HRBaseServiceHelper applies = new HRBaseServiceHelper("hcdm_canddecapprbill");

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /**
     * Map.of rejects null values, so keys the service left null are dropped before the result maps
     * are compared with the expected ones.
     */
    private static Map<String, Object> withoutNulls(Map<String, Object> result) {
        return result.entrySet().stream().filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Test
    void existingAppliesTakeTheActivityAndTheOthersArePushed() {
        long linkedBill = put("hom_onbrdinfo", "billno", "OB-A", "candidate", 8001L);
        long pushedBill = put("hom_onbrdinfo", "billno", "OB-B", "candidate", 8002L);
        long existing = put("hcdm_canddecapprbill", "billno", "CA-A", "billstatus", "B", "onbrdinfo", linkedBill);
        long linkedAct = put("hcdm_candsetsalact", "onbrdinfoid", linkedBill);
        // Insertion order is kept, so results.get(0) being linkedBill shows that results follow
        // the order of the input map.
        Map<Long, Long> onbrdToAct = new LinkedHashMap<>();
        onbrdToAct.put(linkedBill, linkedAct);
        onbrdToAct.put(pushedBill, put("hcdm_candsetsalact", "onbrdinfoid", pushedBill));
        // Bill 999 has no onboarding row, and activity 1 is arbitrary, so this entry should fail
        // without stopping the other two.
        onbrdToAct.put(999L, 1L);

        List<Map<String, Object>> results = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdToAct);

        // The pushed apply is found by its onboarding bill, since the results are checked against
        // its stored id and bill number.
        DynamicObject pushed = applies.loadDynamicObject(new QFilter("onbrdinfo", "=", pushedBill));
        assertEquals(8002L, pushed.getLong("candidate.id"));
        assertEquals(linkedBill, results.get(0).get("onbrdinfoid"));
        Map<Object, Map<String, Object>> byBill = results.stream().collect(Collectors.toMap(r -> r.get("onbrdinfoid"), r -> r));
        assertEquals(Map.of("onbrdinfoid", linkedBill, "success", true, "candsetsalapplid", existing, "candsetsalapplnum", "CA-A",
                "billstatus", "B"), withoutNulls(byBill.get(linkedBill)));
        assertEquals(Map.of("onbrdinfoid", pushedBill, "success", true, "candsetsalapplid", pushed.getLong("id"),
                "candsetsalapplnum", pushed.getString("billno"), "billstatus", "A"), withoutNulls(byBill.get(pushedBill)));
        assertEquals(Map.of("onbrdinfoid", 999L, "success", false, "message", "Bill 999 of hom_onbrdinfo does not exist."),
                withoutNulls(byBill.get(999L)));
        // The existing apply is not duplicated; it is updated in storage to point at the first
        // activity.
        assertEquals(linkedAct, applies.loadOne(existing).getLong("candsetsalact.id"));
    }

    /** Onboarding sources of the candidate fetch type; returns the admin org. */
    private long putSources() {
        // Two more candidate-type fetch configs, for hcf_caneduexp and hcf_canocpqual, are added
        // with their entity objects, along with hrpi_assignment's, on top of the onboarding
        // sources.
        long adminOrg = CandSetSalApplyRefreshServiceTest.putOnboardingSources();
        putEntityObjects("hcf_caneduexp", "hcf_canocpqual", "hrpi_assignment");
        for (String number : new String[] {"hcf_caneduexp", "hcf_canocpqual"}) {
            put("hcdm_adjfetchcfg", "fetchsource", number, "fetchdatatype", ",2,", "enable", "1", "status", "C");
        }
        return adminOrg;
    }

    /**
     * Only the given fields are stored. The loaded apply is passed in a map keyed by id, and the
     * completed object is read back under that same id. country and structure may be null to make
     * the service fill them.
     */
    private DynamicObject convertedApply(long candidate, long onbrd, Long country, Long structure) {
        long id = put("hcdm_canddecapprbill", "candidate", candidate, "onbrdinfo", onbrd, "country", country,
                "salarystructure", structure);
        Map<Long, DynamicObject> converted = new LinkedHashMap<>();
        converted.put(id, applies.loadOne(id));
        return OnBrdInfoPushToCandSetSalApplService.generateFullCandSetSalAppl(converted).get(id);
    }

    @Test
    void aConvertedApplyIsCompletedFromItsOnboardingBill() {
        long china = 1001L;
        // The structure carries the country, which the offer template test later expects on the
        // apply.
        long structure = put("hcdm_salaystructure", "country", china, "enable", "1");
        long scheme = CandSetSalApplyMatchGradeHelperTest.putScheme(china, structure);
        long adminOrg = putSources();
        long industry = put("hbss_industrytype", "name", "IT");
        // The company's industry type is what the completed apply should take from the onboarding
        // bill's acompany.
        long company = put("haos_adminorghrf7", "boid", 3002L, "industrytype", industry);
        long onbrd = put("hom_onbrdinfo", "candidate", 8001L, "ba_po_adminorg", adminOrg, "acompany", company,
                "enrollstatus", "3");
        // The change record's entry creating assignment 601 (chgmode "0") is how the apply gets
        // its assignment.
        HRBaseServiceHelper records = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("bill", onbrd);
        DynamicObject created = record.getDynamicObjectCollection("entryentity").addNew();
        created.set("chgentity", "hrpi_assignment");
        created.set("dataid", 601L);
        created.set("chgmode", "0");
        records.saveOne(record);

        DynamicObject apply = convertedApply(8001L, onbrd, china, structure);

        assertTrue(apply.getBoolean("isbotp"));
        // The org, admin org type and HR business unit expected here are the ones
        // putOnboardingSources ties to the admin org.
        assertEquals(CandSetSalApplyRefreshServiceTest.ADMIN_ORG_BU, apply.getLong("org.id"));
        assertEquals(adminOrg, apply.getLong("adminorg.id"));
        assertEquals(CandSetSalApplyRefreshServiceTest.ADMIN_ORG_TYPE, apply.getLong("adminorgtype.id"));
        assertEquals(industry, apply.getLong("industrytype.id"));
        assertEquals(601L, apply.getLong("assignment.id"));
        assertEquals(scheme, apply.getLong("stdscm.id"));
        assertTrue(apply.getBoolean("escrowstaff"));
    }

    @Test
    void anOfferTemplateGivesOrgSchemeCountryAndItemsOfTheApply() {
        long china = 1001L;
        long structure = put("hcdm_salaystructure", "country", china, "enable", "1");
        long scheme = CandSetSalApplyMatchGradeHelperTest.putScheme(china, structure);
        long adminOrg = putSources();
        long offerOrg = put("bos_org", "name", "Offer unit");
        HRBaseServiceHelper templates = new HRBaseServiceHelper("hcdm_decadjtemp_offer");
        DynamicObject template = templates.generateEmptyDynamicObject();
        // bussinessid 900 matches the onboarding bill's offerid, which is how the template is
        // found.
        template.set("bussinessid", 900L);
        template.set("org", offerOrg);
        template.set("salarystructure", structure);
        template.set("stdscm", scheme);
        DynamicObject item = template.getDynamicObjectCollection("adjentry").addNew();
        item.set("standarditem", 71L);
        item.set("amount", new BigDecimal("5000"));
        templates.saveOne(template);
        long onbrd = put("hom_onbrdinfo", "candidate", 8002L, "offerid", 900L, "ba_po_adminorg", adminOrg);

        // Country and structure are left null so that the template has to supply them.
        DynamicObject apply = convertedApply(8002L, onbrd, null, null);

        assertEquals(offerOrg, apply.getLong("org.id"));
        assertEquals(structure, apply.getLong("salarystructure.id"));
        assertEquals(scheme, apply.getLong("stdscm.id"));
        // The template sets no country, so the expected 1001 is the one stored on the template's
        // structure.
        assertEquals(china, apply.getLong("country.id"));
        DynamicObject row = apply.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(71L, row.getLong("standarditem.id"));
        // compareTo is used because a stored 5000 may come back with a different scale.
        assertEquals(0, new BigDecimal("5000").compareTo(row.getBigDecimal("amount")));
        assertTrue(row.getBoolean("isfromoffer"));
        // A single row means the apply holds only the template's item.
        assertEquals(1, apply.getDynamicObjectCollection("entryentity").size());
    }
}
