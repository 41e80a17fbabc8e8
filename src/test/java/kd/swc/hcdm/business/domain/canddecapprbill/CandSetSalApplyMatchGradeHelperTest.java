/*
 * Checks how CandSetSalApplyMatchGradeHelper fills the salary structure and standard scheme of a
 * candidate bill from schemes grouped by structure. Schemes are saved as current, enabled, audited
 * rows of a country. queryAndTransToStdScmMap groups them by the structures they list, and
 * fillSalStructAndScm then keeps, fills or clears the bill's two fields. A structure with one
 * scheme gets it filled in, one with two gets none, and a given scheme fills the structure back. A
 * foreign scheme, a disabled structure or a bill without a country clears what does not fit.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CandSetSalApplyMatchGradeHelperTest {
    /**
     * Country id of the bills, used as a plain id; no country row is saved for it.
     */
    private final long china = 1001L;
    private long sales;

    @BeforeEach
    void clear() {
        DataStore.clear();
        // An enabled structure of china, saved afresh for each test.
        sales = put("hcdm_salaystructure", "country", china, "enable", "1");
    }

    /** A current, enabled, audited scheme of the country for the structures. */
    static long putScheme(long country, long... structures) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("country", country);
        scheme.set("enable", "1");
        scheme.set("status", "C");
        scheme.set("iscurrentversion", true);
        scheme.set("datastatus", "1");
        for (long structure : structures) {
            // Each structure goes into both the structure multi-select and the entry rows of the
            // scheme.
            scheme.getDynamicObjectCollection("salaystructure").addNew().set("fbasedataid", structure);
            scheme.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        }
        long id = (Long) helper.saveOne(scheme);
        // The returned id becomes boid and the scheme is saved again with it.
        scheme.set("boid", id);
        helper.saveOne(scheme);
        return id;
    }

    /**
     * Builds an unsaved bill of china with the given structure and scheme, either of which may be
     * null.
     */
    private DynamicObject apply(Long structure, Long scheme) {
        DynamicObject apply = new HRBaseServiceHelper("hcdm_canddecapprbill").generateEmptyDynamicObject();
        apply.set("country", china);
        apply.set("salarystructure", structure);
        apply.set("stdscm", scheme);
        return apply;
    }

    /**
     * Groups the schemes of the sales structure only; the second set is empty and the fourth map
     * is discarded.
     */
    private Map<Long, List<DynamicObject>> schemesByStructure() {
        Map<Long, List<DynamicObject>> byStructure = new HashMap<>();
        CandSetSalApplyMatchGradeHelper.queryAndTransToStdScmMap(Set.of(sales), Set.of(), byStructure, new HashMap<>());
        return byStructure;
    }

    @Test
    void structureTakesItsOnlySchemeOfTheCountry() {
        // A single scheme of china that lists sales.
        long scheme = putScheme(china, sales);
        DynamicObject apply = apply(sales, null);

        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(apply, schemesByStructure());

        assertEquals(scheme, apply.getLong("stdscm.id"));
        assertEquals(sales, apply.getLong("salarystructure.id"));
    }

    @Test
    void disabledForeignOrAmbiguousValuesAreNotMatched() {
        long scheme = putScheme(china, sales);
        // A second scheme for sales makes the match ambiguous, so no scheme is filled.
        putScheme(china, sales);
        DynamicObject ambiguous = apply(sales, null);
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(ambiguous, schemesByStructure());
        assertNull(ambiguous.get("stdscm"));

        // Given only the first scheme, the structure is filled back from it.
        DynamicObject fromScheme = apply(null, scheme);
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(fromScheme, schemesByStructure());
        assertEquals(sales, fromScheme.getLong("salarystructure.id"));

        // A scheme of country 2002 does not fit the china bill: it is cleared while the structure
        // stays.
        DynamicObject foreign = apply(sales, putScheme(2002L, sales));
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(foreign, schemesByStructure());
        assertNull(foreign.get("stdscm"));
        assertEquals(sales, foreign.getLong("salarystructure.id"));

        // A structure with enable 0 is cleared together with the scheme.
        DynamicObject disabled = apply(put("hcdm_salaystructure", "country", china, "enable", "0"), null);
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(disabled, schemesByStructure());
        assertNull(disabled.get("salarystructure"));
        assertNull(disabled.get("stdscm"));

        // Without a country both fields are cleared, even though each was set.
        DynamicObject noCountry = apply(sales, scheme);
        noCountry.set("country", null);
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(noCountry, schemesByStructure());
        assertNull(noCountry.get("salarystructure"));
        assertNull(noCountry.get("stdscm"));
    }
}
