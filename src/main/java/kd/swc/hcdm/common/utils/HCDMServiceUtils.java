/*
 * Calls to the payroll module's person change service (变动人员) made by the salary decision
 * module: generate person changes for salary adjustment records, and release ones no longer used.
 */
package kd.swc.hcdm.common.utils;

import java.util.List;
import java.util.Map;

import kd.swc.hsbp.common.util.SWCMServiceUtils;

public final class HCDMServiceUtils {

    private static final String APP_ID = "hsas";
    private static final String PERSON_CHANGE_SERVICE = "IHSASPersonChangeService";

    private HCDMServiceUtils() {
    }

    /**
     * One request per record (decAdjRecordId, salaryFileId, changeReasonId, changeDate, source).
     * The answer holds under "result" one map per generated change with "personChange" and
     * "decAdjRecordId".
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> genPersonChange(List<Map<String, Object>> params) {
        return (Map<String, Object>) SWCMServiceUtils.invokeSWCService(APP_ID, PERSON_CHANGE_SERVICE,
                "genPersonChange", new Object[] {params});
    }

    /**
     * One request per person change to release, holding its id under "personChange".
     */
    public static void abandonPersonChange(List<Map<String, Object>> params) {
        SWCMServiceUtils.invokeSWCService(APP_ID, PERSON_CHANGE_SERVICE, "abandonPersonChange", new Object[] {params});
    }
}
