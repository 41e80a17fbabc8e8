/*
 * Stand-in for the salary platform's licence checks. The licence server stand-in always refuses:
 * every check answers "forbidden" for the app and form, listing all the given persons as having no
 * licence; nobody occupies a licence, so releasing has nothing to free. The server keeps each request
 * it got (call, app, form, person ids in ascending order), which getRequests shows.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.form.IFormView;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

public class SWCCertCommonHelper {
    private static final List<String> REQUESTS = new ArrayList<>();

    private SWCCertCommonHelper() {
    }

    /** The requests the licence server got so far, e.g. "updateCert 0VO5EV13=I9W hcdm_adjfileinfo [3, 5]". */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(REQUESTS);
    }

    private static synchronized void keep(String call, String appId, String formId, List<Long> personIds) {
        REQUESTS.add(call + " " + appId + " " + formId + " " + new TreeSet<>(personIds));
    }

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        return refusal(appId, formId);
    }

    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> personIds) {
        keep("verifyCert", appId, formId, personIds);
        Map<String, Object> result = new HashMap<>(8);
        result.put("isforbidden", Boolean.TRUE);
        result.put("isunallocatedlicense", Boolean.TRUE);
        result.put("datas", new ArrayList<>(personIds));
        result.put("msg", new HashMap<String, Object>(refusal(appId, formId)));
        return result;
    }

    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> personIds) {
        return refused("verifyCertForApply", appId, formId, personIds);
    }

    public static Map<String, Object> updateCert(String appId, String formId, List<Long> personIds) {
        return refused("updateCert", appId, formId, personIds);
    }

    public static Map<String, Object> releaseCert(String appId, String formId, List<Long> personIds) {
        keep("releaseCert", appId, formId, personIds);
        Map<String, Object> result = new HashMap<>(4);
        result.put("result", Boolean.TRUE);
        result.put("datas", new ArrayList<Long>());
        return result;
    }

    public static void showWarningOrErrorTip(String appId, String formId, IFormView view) {
        view.showErrorNotification(refusal(appId, formId).get("message"));
    }

    /** A refused request: result false, all the given persons without a licence, and the refusal message. */
    private static Map<String, Object> refused(String call, String appId, String formId, List<Long> personIds) {
        keep(call, appId, formId, personIds);
        Map<String, Object> result = new HashMap<>(4);
        result.put("result", Boolean.FALSE);
        result.put("datas", new ArrayList<>(personIds));
        result.put("msg", refusal(appId, formId));
        return result;
    }

    private static Map<String, String> refusal(String appId, String formId) {
        Map<String, String> msg = new HashMap<>(4);
        msg.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        msg.put("message", "No licence: the licence server refused app " + appId + ", form " + formId + ".");
        return msg;
    }
}
