/*
 * Thin wrappers that call the hrcs IHRCSActivityService through SWCMServiceUtils.invokeHRMPService
 * by method name, passing arguments as an Object array and casting the untyped result to the
 * expected type. getAlreadyConsentInsId builds on getActivityTasks, filtering rows whose id is
 * among the given ids and whose taskstatus is 40.
 */
package kd.swc.hcdm.business.domain.activity;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

public class ActInstanceHelper {


    /**
     * The argument array holds the ids plus a trailing null; the overload below differs only by
     * placing the user id before that null.
     */
    public static OperationResult batchConsentTask(List<Long> actInsIds) {
        return (OperationResult) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSActivityService", "batchConsentTask",
                new Object[]{actInsIds, null});
    }

    public static OperationResult batchConsentTask(List<Long> actInsIds, Long userId) {
        return (OperationResult) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSActivityService", "batchConsentTask",
                new Object[]{actInsIds, userId, null});
    }

    public static OperationResult batchTerminateTask(List<Long> actInsIds) {
        return (OperationResult) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask",
                new Object[]{actInsIds, null});
    }

    public static DynamicObject getActivityInsById(String selectFields, Long instanceId) {
        return (DynamicObject) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivityInsById",
                new Object[]{selectFields, instanceId});
    }

    public static DynamicObjectCollection getActivityTasks(String selectFields, QFilter filter) {
        return (DynamicObjectCollection) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSActivityService",
                "getActivityTasks", new Object[]{selectFields, filter});
    }

    /**
     * Returns an empty set, never null, when the query yields null or no rows; otherwise the ids
     * are collected into a set, so duplicates collapse. Example: ids [1, 2, 3] where only 2 has
     * taskstatus 40 gives {2}.
     */
    public static Set<Long> getAlreadyConsentInsId(List<Long> actInsIds) {

        QFilter filter = new QFilter("id", "in", actInsIds);
        filter.and("taskstatus", "=", "40");
        String selectFields = "id";
        DynamicObjectCollection actInsDyns = ActInstanceHelper.getActivityTasks(selectFields, filter);
        if (actInsDyns == null || actInsDyns.size() == 0) {
            return Sets.newHashSetWithExpectedSize(0);
        }

        return actInsDyns.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }
}
