/*
 * Saves a batch of application-bill sync records through the platform save operation and reports
 * the outcome as a map. batchSaveApplyBillSyncRecords first has coverDynamic turn each
 * ApplyBillSyncRecordSaveParam into a new hcdm_appbillsyncrecord object. It then runs save on all
 * of them in one call and collects any error or validation messages into the result. No state is
 * kept between calls apart from the static logger.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IApplyBillSyncRecordSpiService;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncRecordSaveParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ApplyBillSyncRecordSpiServiceImpl implements IApplyBillSyncRecordSpiService {
    private static final Log log = LogFactory.getLog(ApplyBillSyncRecordSpiServiceImpl.class);

    @Override
    public Map<String, Object> batchSaveApplyBillSyncRecords(List<ApplyBillSyncRecordSaveParam> applyBillSyncRecordSaveParams) {
        // The result starts with success true and message null. The failure branch below replaces
        // these values.
        Map<String, Object> result = new HashMap<>(16);
        List<DynamicObject> list = coverDynamic(applyBillSyncRecordSaveParams);

        // Before the save runs, the option marks the call source as API and sets the right flag
        // and both data-permission flags to true.
        OperateOption option = OperateOption.create();
        option.setVariableValue("src", "API");
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");

        // One save covers the whole list, so the returned OperationResult speaks for the batch
        // rather than for each record.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hcdm_appbillsyncrecord", list.toArray(new DynamicObject[0]), option);
        result.put("success", true);
        result.put("message", null);
        if (!operationResult.isSuccess()) {
            StringBuilder message = new StringBuilder();
            List<String> messages = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
            // If the result has failed but carries no messages, message is set to error and the
            // method returns at once.
            if (messages.isEmpty()) {
                result.put("success", false);
                result.put("message", "error");
                return result;
            }
            // Each message is followed by a newline. For example, messages A and B give "A\nB\n",
            // which is logged and stored under message, with success set to false.
            for (String messageStr : messages) {
                message.append(messageStr).append("\n");
            }
            log.info(message.toString());
            result.put("success", false);
            result.put("message", message.toString());
        }
        return result;
    }

    /**
     * Builds one new, unsaved object per param, in input order, and an empty input gives an empty
     * list. employee and apptypesyncconfig are set to empty objects of their own entities that
     * carry only the id, while adjfile and standarditem get the raw ids. Every record starts with
     * syncstatus 1.
     */
    private List<DynamicObject> coverDynamic(List<ApplyBillSyncRecordSaveParam> applyBillSyncRecordSaveParams) {
        List<DynamicObject> list = new ArrayList<>(applyBillSyncRecordSaveParams.size());
        for (ApplyBillSyncRecordSaveParam applyBillSyncRecordSaveParam : applyBillSyncRecordSaveParams) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_appbillsyncrecord");
            DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
            list.add(dynamicObject);
            dynamicObject.set("billid", applyBillSyncRecordSaveParam.getBillId());
            dynamicObject.set("billno", applyBillSyncRecordSaveParam.getBillNo());
            helper = new SWCDataServiceHelper("hsbs_employee");
            DynamicObject employeeDy = helper.generateEmptyDynamicObject();
            employeeDy.set("id", applyBillSyncRecordSaveParam.getEmployeeId());
            dynamicObject.set("employee", employeeDy);
            helper = new SWCDataServiceHelper("hcdm_apptypesyncconfig");
            DynamicObject appTypeSyncConfigDy = helper.generateEmptyDynamicObject();
            appTypeSyncConfigDy.set("id", applyBillSyncRecordSaveParam.getAppTypeSyncConfigId());
            dynamicObject.set("apptypesyncconfig", appTypeSyncConfigDy);
            dynamicObject.set("adjfile", applyBillSyncRecordSaveParam.getAdjFileId());
            dynamicObject.set("standarditem", applyBillSyncRecordSaveParam.getStdItemId());
            dynamicObject.set("bizentityname", applyBillSyncRecordSaveParam.getBizEntityName());
            dynamicObject.set("syncstatus", "1");
            dynamicObject.set("operation", applyBillSyncRecordSaveParam.getOperation());

        }
        return list;
    }
}
