/*
 * Stand-in for the activity service of the HR common services (hrcs): activity instances (tasks) are the
 * hrcs_activityins rows of the store. Binding a business activity writes its id into bindbillid;
 * terminating a task sets its taskstatus to 50 (TASKSTATUS_TERMINATED). An id without a row is an error.
 */
package kd.bos.host.remote;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public final class IHRCSActivityService {
    private static final String TASKSTATUS_TERMINATED = "50";
    private static final String INSTANCE = "hrcs_activityins";

    private IHRCSActivityService() {
    }

    public static void updateTaskBindBillInfo(Long instanceId, Long bindBillId, Object billInfo) {
        DynamicObject instance = DataStore.find(INSTANCE, instanceId);
        if (instance == null) {
            throw new KDBizException("Activity instance " + instanceId + " does not exist.");
        }
        instance.set("bindbillid", bindBillId);
        DataStore.save(instance);
    }

    /** The instance limited to the select fields, or null when there is none. */
    public static DynamicObject getActivityInsById(String selectFields, Long instanceId) {
        DynamicObject[] rows = Queries.select(INSTANCE, selectFields, new QFilter("id", "=", instanceId).toArray(), null);
        return rows.length == 0 ? null : rows[0];
    }

    /** Terminates the tasks; each id without an instance gets an error in the result. */
    public static OperationResult batchTerminateTask(List<Long> instanceIds, Object option) {
        OperationResult result = new OperationResult();
        for (Long instanceId : instanceIds) {
            DynamicObject instance = DataStore.find(INSTANCE, instanceId);
            if (instance == null) {
                OperateErrorInfo error = new OperateErrorInfo();
                error.setPkValue(instanceId);
                error.setMessage("Activity instance " + instanceId + " does not exist.");
                result.addErrorInfo(error);
                continue;
            }
            instance.set("taskstatus", TASKSTATUS_TERMINATED);
            DataStore.save(instance);
        }
        return result;
    }
}
