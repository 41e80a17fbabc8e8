/*
 * Covers AdjFileQueryServiceHelper.queryAdjFileBoByEmp and the FileSidebarService sidebar. The
 * query takes a parameter map of employees, an optional status list and selected properties, and
 * returns a map with "success" and either "data" or "message". The fixture gives Anna a current
 * file with filestatus C, a current one with D and a non-current one, and gives Ben one file, so
 * the tests can filter by version, status and employee. The sidebar test caches two date groups of
 * records and checks which records get opened.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.sidebar.FileSidebarService;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class AdjFileQueryServiceHelperTest {
    private long anna;

    @BeforeEach
    void putAnnasFiles() {
        DataStore.clear();
        anna = put("hsbs_employee", "name", "Anna");
        long ben = put("hsbs_employee", "name", "Ben");
        // Files are written with "employee" mapped to employee_id by put; status is C for all, so
        // filestatus and iscurrentversion are what differ.
        put("hcdm_adjfileinfo", "number", "F1", "employee", anna, "status", "C", "filestatus", "C", "iscurrentversion", true);
        put("hcdm_adjfileinfo", "number", "F2", "employee", anna, "status", "C", "filestatus", "D", "iscurrentversion", true);
        put("hcdm_adjfileinfo", "number", "F3", "employee", anna, "status", "C", "filestatus", "C", "iscurrentversion", false);
        put("hcdm_adjfileinfo", "number", "F4", "employee", ben, "status", "C", "filestatus", "C", "iscurrentversion", true);
    }

    @Test
    void queryAdjFileBoByEmpGivesTheCurrentAuditedFilesOfTheEmployees() {
        // Employee ids are passed as strings here; the selected "number" is returned together with
        // employee_id.
        Map<String, Object> result = AdjFileQueryServiceHelper.queryAdjFileBoByEmp(
                param("employees", List.of(String.valueOf(anna)), "selectProperties", "number"));

        assertEquals(true, result.get("success"));
        // By default only current files with filestatus C are returned: F2 (D), F3 (not current)
        // and Ben's F4 are left out.
        assertEquals(List.of(Map.of("number", "F1", "employee_id", anna)), result.get("data"));
    }

    @Test
    void queryAdjFileBoByEmpTakesOtherStatusesAndRejectsBadEmployees() {
        // Employee ids as Long and an explicit status list of C and D give F1 and F2; F3 stays out
        // because it is not current.
        Map<String, Object> withStatus = AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees", List.of(anna),
                "status", List.of("C", "D"), "selectProperties", "number"));
        Map<String, Object> noEmployees = AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees", List.of()));

        assertEquals(2, ((List<?>) withStatus.get("data")).size());
        // An empty employee list gives success false with a parameter-error message instead of an
        // exception.
        assertEquals(Map.of("success", false, "message", "参数错误。"), noEmployees);
        // A non-numeric employee id throws KDBizException instead of returning a failure map.
        assertThrows(KDBizException.class,
                () -> AdjFileQueryServiceHelper.queryAdjFileBoByEmp(param("employees", List.of("anna"))));
    }

    @Test
    void sidebarWithoutHistoryOpensTheRecordThatStartsEachDateVersion() {
        DynamicObject later = DataStore.find("hcdm_adjfileinfo", put("hcdm_adjfileinfo", "number", "V2"));
        DynamicObject earlier = DataStore.find("hcdm_adjfileinfo", put("hcdm_adjfileinfo", "number", "V1"));
        ISWCAppCache cache = SWCAppCache.get("hcdm");
        PlainFormView view = new PlainFormView("sidebar", null, new FormShowParameter());

        // The first group, for date 2, holds later then earlier; the second, for date 1, holds
        // only earlier. The lists are cached under the entity and panel keys, and showEntryHisPage
        // reads them back.
        FileSidebarService.createFlexpanelApNoHis(List.of(Map.of(new Date(2L), List.of(later, earlier)),
                Map.of(new Date(1L), List.of(earlier))), cache, "hcdm_decadjrecord", "hcdm_decadjrecord", "panel");
        FileSidebarService.showEntryHisPage(view, cache, "hcdm_decadjrecord", "1", "panel");

        // One form opens per date group, for that group's first record, in group order: later,
        // then earlier.
        assertEquals(List.of(later.getLong("id"), earlier.getLong("id")), view.getShownForms().stream()
                .map(form -> ((BaseShowParameter) form).getPkId()).collect(Collectors.toList()));
        assertEquals(true, view.getVisible("panel"));
    }

    /**
     * Reads alternating key/value arguments; an odd count has no value for the last key.
     */
    private static Map<String, Object> param(Object... keyValues) {
        Map<String, Object> param = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    private static long put(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            // "employee" is stored as employee_id so that the reference is set by id.
            row.set("employee".equals(fieldValues[i]) ? "employee_id" : (String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(row);
    }
}
