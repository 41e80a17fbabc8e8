/*
 * Tests the licence checks in AdjFileCertCommonHelper over three current adjustment files: a hired
 * person's effective file, a hired person's file with status D, and a resigned person's file.
 * Every licence request is refused, and SWCCertCommonHelper.getRequests records each request as
 * text, so the tests assert both the messages and the global person ids sent. The checks return
 * message maps, show notifications or forms on a view, or count and person results.
 * calPersonCertByFileId follows files by boid to their current version.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillCertCommonHelper;
import kd.swc.hcdm.common.enums.AdjFileCertSceneEnum;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjFileCertCommonHelperTest {
    /**
     * Refusal text the licence checks produce; it is compared as a whole string.
     */
    private static final String REFUSAL = "No licence: the licence server refused app 0VO5EV13=I9W, form hcdm_adjfileinfo.";
    private long effective;
    private long revoked;
    private long resigned;

    /**
     * The fields hold file ids, not employee ids; each test starts from a cleared store with these
     * three files.
     */
    @BeforeEach
    void putFiles() {
        DataStore.clear();
        // The three cases are a hired person with file status C, a hired person with status D, and
        // a person not hired with status C.
        effective = file(employee(901L, "张三", "E1", true), "F-1", "C");
        revoked = file(employee(902L, "李四", "E2", true), "F-2", "D");
        resigned = file(employee(903L, "王五", "E3", false), "F-3", "C");
    }

    /**
     * Saves a current employee and a current hsbs_empentrel row whose ishired flag sets hire
     * state. It returns the employee id, while licence requests carry the global person id (901
     * and so on).
     */
    private static long employee(long globalPersonId, String name, String empNumber, boolean hired) {
        DynamicObject employee = new SWCDataServiceHelper("hsbs_employee").generateEmptyDynamicObject();
        employee.set("globalperson", globalPersonId);
        employee.set("name", name);
        employee.set("empnumber", empNumber);
        employee.set("iscurrentversion", true);
        long id = (Long) DataStore.save(employee);
        DynamicObject relation = new SWCDataServiceHelper("hsbs_empentrel").generateEmptyDynamicObject();
        relation.set("employee", id);
        relation.set("ishired", hired);
        relation.set("iscurrentdata", true);
        DataStore.save(relation);
        return id;
    }

    /**
     * After the first save, boid is set to the file's own id and saved again, so the file is the
     * current version of its own business object.
     */
    private static long file(long employeeId, String number, String fileStatus) {
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        file.set("employee", employeeId);
        file.set("number", number);
        file.set("filestatus", fileStatus);
        file.set("iscurrentversion", true);
        long id = (Long) DataStore.save(file);
        file.set("boid", id);
        DataStore.save(file);
        return id;
    }

    private static PlainFormView view() {
        // The nanoTime suffix gives each view its own page id, so notifications and shown forms do
        // not mix between views.
        return new PlainFormView("page-" + System.nanoTime(), null, new FormShowParameter());
    }

    @Test
    void theMessageMapFlagsTheRefusedPersonsFilesAndNamesTheRevokedOneButSkipsResignedFiles() {
        // Uses the apply-bill save scene to build a per-file message map.
        Map<Long, String> messages = AdjFileCertCommonHelper.verifyExistFileWithMsgMap(List.of(effective, revoked, resigned),
                AdjFileCertSceneEnum.HCDM_APPLYBILL_SAVE_VALIDATE);

        // The effective file gets the refusal and the D file a message naming its number, person
        // and employee number. The resigned file gets no entry.
        assertEquals(Map.of(effective, REFUSAL, revoked, "定调薪档案F-2（李四，E2）的人员已撤销授权，定调薪申请单不能保存。"), messages);
        List<String> requests = SWCCertCommonHelper.getRequests();
        // Only persons 901 and 902 are sent for checking; the resigned person 903 is not.
        assertEquals("verifyCert 0VO5EV13=I9W hcdm_adjfileinfo [901, 902]", requests.get(requests.size() - 1));
    }

    @Test
    void aViewCheckShowsTheRevokedFileOrTheNoticeOfPersonsWithoutLicenceAndForbids() {
        PlainFormView withRevoked = view();
        PlainFormView withoutRevoked = view();
        PlainFormView onlyResigned = view();

        // With the D file present, the check returns true and shows that file's error.
        assertTrue(AdjFileCertCommonHelper.verifyExistFileNew(List.of(effective, revoked), withRevoked,
                AdjFileCertSceneEnum.HCDM_APPLYBILL_ADD_ADJFILE));
        assertTrue(AdjFileCertCommonHelper.verifyExistFileNew(List.of(effective), withoutRevoked,
                AdjFileCertSceneEnum.HCDM_APPLYBILL_ADD_ADJFILE));
        // With only a resigned file, nothing is sent for checking, and the result is false with
        // nothing shown.
        assertFalse(AdjFileCertCommonHelper.verifyExistFileNew(List.of(resigned), onlyResigned,
                AdjFileCertSceneEnum.HCDM_APPLYBILL_ADD_ADJFILE));

        assertEquals(List.of("定调薪档案F-2（李四，E2）的人员已撤销授权，不能添加到定调薪申请单。"), withRevoked.getNotifications("error"));
        // With no D file, the refused persons are listed on an hbp_certnotice form instead of in
        // an error notification.
        FormShowParameter notice = withoutRevoked.getShownForms().get(0);
        assertEquals("hbp_certnotice|encode", notice.getFormId() + "|" + notice.getCustomParam("noticetype"));
        // The notice message is the refusal followed by a styled span listing "name（employee
        // number）".
        assertEquals(REFUSAL + "<span style=\"margin-top: 4px;padding: 4px;height: 100px;border: solid 1px #e5e5e5;"
                + "overflow: auto;\">张三（E1）</span>", notice.getCustomParam("message"));
        assertEquals(0, onlyResigned.getShownForms().size() + onlyResigned.getNotifications("error").size());
    }

    @Test
    void countAndPersonChecksAreRefused() {
        PlainFormView fileView = view();
        PlainFormView billView = view();

        assertFalse(AdjFileCertCommonHelper.verifyCertCount(fileView));
        assertFalse(ApplyBillCertCommonHelper.verifyCertCount(billView));
        // The duplicate id 1 collapses, so the fail set is {1, 2} and the success set is empty.
        Map<String, Object> persons = AdjFileCertCommonHelper.verifyCertByGlobalPersonIds(List.of(1L, 1L, 2L));

        assertEquals(List.of(REFUSAL), fileView.getNotifications("error"));
        assertEquals(List.of(REFUSAL), billView.getNotifications("error"));
        assertEquals(Set.of(), persons.get("successList"));
        assertEquals(Set.of(1L, 2L), persons.get("failList"));
        assertEquals(REFUSAL, persons.get("message"));
    }

    @Test
    void filesAreTracedByBoidToTheirCurrentVersionsPersons() {
        // Turns a copy of the effective file into a non-current version that keeps the same boid
        // but points at another person (904). That person must not be used.
        DynamicObject history = DataStore.find("hcdm_adjfileinfo", effective);
        history.set("id", 0L);
        history.set("iscurrentversion", false);
        history.set("employee", employee(904L, "旧", "E4", true));
        DataStore.save(history);
        // Records the request count so that only the requests from the call below are compared.
        int before = SWCCertCommonHelper.getRequests().size();

        AdjFileCertCommonHelper.calPersonCertByFileId(List.of(effective, revoked));

        List<String> requests = SWCCertCommonHelper.getRequests();
        // The effective file's current person 901 is updated and the D file's person 902 is
        // released; 904 from the old version appears nowhere.
        assertEquals(List.of("updateCert 0VO5EV13=I9W hcdm_adjfileinfo [901]",
                "releaseCert 0VO5EV13=I9W hcdm_adjfileinfo [902]"), requests.subList(before, requests.size()));
    }
}
