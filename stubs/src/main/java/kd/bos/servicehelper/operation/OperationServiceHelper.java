/* Stand-in for the host platform: runs an operation on rows of an entity through OperationServiceImpl. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /** The rows are of the entity entityNumber; the operation takes the entity from each row. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, dataEntities, option);
    }
}
