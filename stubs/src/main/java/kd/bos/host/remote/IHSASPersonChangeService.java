/*
 * Stand-in for the payroll module's person change service (hsas): generating a person change saves a
 * hsas_personchange row for the request's salary file, change reason and date and answers its id with
 * the request's record id; releasing one marks the row as abandoned.
 */
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.DataStore;

public final class IHSASPersonChangeService {
    private static final String ENTITY = "hsas_personchange";

    private IHSASPersonChangeService() {
    }

    public static Map<String, Object> genPersonChange(List<Map<String, Object>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> param : params) {
            DynamicObject change = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
            change.set("salaryfile", param.get("salaryFileId"));
            change.set("changereason", param.get("changeReasonId"));
            change.set("changedate", param.get("changeDate"));
            change.set("source", param.get("source"));
            DataStore.save(change);
            Map<String, Object> generated = new HashMap<>();
            generated.put("personChange", change.getLong("id"));
            generated.put("decAdjRecordId", param.get("decAdjRecordId"));
            result.add(generated);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", result);
        return answer;
    }

    public static void abandonPersonChange(List<Map<String, Object>> params) {
        for (Map<String, Object> param : params) {
            DynamicObject change = DataStore.find(ENTITY, param.get("personChange"));
            if (change != null) {
                change.set("abandoned", true);
                DataStore.save(change);
            }
        }
    }
}
