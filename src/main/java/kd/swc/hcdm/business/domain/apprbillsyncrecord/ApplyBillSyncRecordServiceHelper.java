/*
 * Creates pending sync records from two sources: people on a salary-adjustment confirmation, and
 * detail entries of apply bills or candidate decision bills. The records are stored through
 * IApplyBillSyncRecordSpiService, and the detail sync task is triggered afterwards. Each record is
 * linked to the enabled, audited type-sync config whose bizbillentity matches the source entity;
 * when no config matches, the config id stays unset. The class also builds uniform
 * ApplyBillSyncResult lists for plugins and turns candidate bills into adjustment-file save
 * parameters with a default end date.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.business.internal.spi.IApplyBillSyncRecordSpiService;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncRecordSaveParam;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillCommonHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.syncfile.CandSetSalApplySyncParaMapper;
import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 申请单下推操作服务
 */
public class ApplyBillSyncRecordServiceHelper {

    private static final Log logger = LogFactory.getLog(ApplyBillSyncRecordServiceHelper.class);

    /**
     * 调薪确认保存申请单下推数据
     *
     * @param confirmPersons 调薪确认人员信息
     */
    public static void saveApplyBillSyncRecordForConfirm(DynamicObject[] confirmPersons, String code) {

        // Null or empty input returns before any config query.
        if (SWCArrayUtils.isEmpty(confirmPersons)) {
            return;
        }
        logger.info("调薪确认信息保存下推记录");
        Map<String, DynamicObject> appTypeSyncConfig = getApplyTypeSyncConfig();
        // An empty config map is swapped for a writable empty map, so the lookups below find
        // nothing and leave the config id unset.
        if (CollectionUtils.isEmpty(appTypeSyncConfig)) {
            appTypeSyncConfig = new HashMap<>(0);
        }
        List<ApplyBillSyncRecordSaveParam> applyBillSyncRecordSaveParams = new ArrayList<>(10);
        for (DynamicObject confirmPerson : confirmPersons) {

            String dataSynCondition = confirmPerson.getString("transcondition");
            // A person is kept when transcondition contains "1" or "2" anywhere in the string; all
            // others, including null or empty, are skipped. Example: "1,3" is kept and "3" is
            // skipped.
            if (!(SWCStringUtils.isNotEmpty(dataSynCondition) && dataSynCondition.contains("1"))
                    && !(SWCStringUtils.isNotEmpty(dataSynCondition) && dataSynCondition.contains("2"))) {
                continue;
            }

            ApplyBillSyncRecordSaveParam applyBillSyncRecordSaveParam = new ApplyBillSyncRecordSaveParam();
            applyBillSyncRecordSaveParam.setBillId(confirmPerson.getLong("bizbillid"));
            applyBillSyncRecordSaveParam.setBillNo(confirmPerson.getString("bizbillno"));
            applyBillSyncRecordSaveParam.setEmployeeId(confirmPerson.getLong("employee.id"));
            applyBillSyncRecordSaveParam.setAdjFileId(confirmPerson.getLong("adjfile.id"));
            // Confirmation records use entity code "2" and operation "5". Apply-bill records use
            // "1" or "3" and take their operation from getOperationByOperationKey.
            applyBillSyncRecordSaveParam.setBizEntityName("2");
            applyBillSyncRecordSaveParam.setOperation("5");

            // The config is matched on the business bill entity the confirmation came from, not on
            // the confirmation itself.
            DynamicObject dynamicObject = appTypeSyncConfig.get(confirmPerson.getString("bizbillentity"));
            if (null != dynamicObject) {
                applyBillSyncRecordSaveParam.setAppTypeSyncConfigId(dynamicObject.getLong("id"));
            }
            applyBillSyncRecordSaveParams.add(applyBillSyncRecordSaveParam);
        }
        doSaveApplyBillSyncRecords(applyBillSyncRecordSaveParams);

    }

    /**
     * 保存申请单下推数据
     *
     * @param applyBillList 申请单数据
     * @param operationKey 操作
     * @param entityName   业务实体
     * @param entryEntityName 明细分录
     */
    public static void saveApplyBillSyncRecordForApplyBill(DynamicObject[] applyBillList, String operationKey, String entityName, String entryEntityName) {
        // Configs are fetched once per call and shared by every bill and entry below.
        Map<String, DynamicObject> appTypeSyncConfig = getApplyTypeSyncConfig();
        logger.info("申请单类型下推配置：{}", appTypeSyncConfig.keySet());
        if (CollectionUtils.isEmpty(appTypeSyncConfig)) {
            appTypeSyncConfig = new HashMap<>(0);
        }

        List<ApplyBillSyncRecordSaveParam> params = new ArrayList<>(10);
        // 拼装保存的内容
        for (DynamicObject applyBillDy : applyBillList) {
            // One record is made per detail entry, so a bill with three entries gives three
            // records with the same bill id and bill number.
            DynamicObjectCollection applyBillDetailObjs = applyBillDy.getDynamicObjectCollection(entryEntityName);
            if (SWCObjectUtils.isEmpty(applyBillDetailObjs)) {
                continue;
            }
            for (DynamicObject applyBillDetailObj : applyBillDetailObjs) {
                if (SWCStringUtils.equals("hcdm_applybill", entityName)) {
                    DynamicObject salaryAdjScm = applyBillDetailObj.getDynamicObject("entsalaryadjscm");
                    // For hcdm_applybill, an entry is dropped only when its scheme exists and its
                    // datasyncondition is not "1". An entry with no scheme is kept.
                    if (null != salaryAdjScm &&
                            !SWCStringUtils.equals(salaryAdjScm.getString("datasyncondition"), "1")) {
                        continue;
                    }
                }
                ApplyBillSyncRecordSaveParam param = new ApplyBillSyncRecordSaveParam();
                param.setBillId(applyBillDy.getLong("id"));
                param.setBillNo(applyBillDy.getString("billno"));
                param.setStdItemId(applyBillDetailObj.getLong("standarditem.id"));
                if (SWCStringUtils.equals("hcdm_applybill", entityName)) {
                    param.setEmployeeId(applyBillDetailObj.getLong("employee.id"));
                    param.setAdjFileId(applyBillDetailObj.getLong("adjfile.id"));
                    param.setBizEntityName("1");
                }
                // For candidate decision bills, the employee comes from the bill header's
                // assignment, so every entry of the bill carries the same employee and no
                // adjustment file id is set. Entity names other than these two get neither an
                // employee nor an entity code.
                if (SWCStringUtils.equals("hcdm_canddecapprbill", entityName)) {
                    param.setEmployeeId(applyBillDy.getLong("assignment.employee.id"));
                    param.setBizEntityName("3");
                }
                DynamicObject dynamicObject = appTypeSyncConfig.get(entityName);
                if (null != dynamicObject) {
                    param.setAppTypeSyncConfigId(dynamicObject.getLong("id"));
                }
                // operationKey must not be null, because a switch on a null String throws
                // NullPointerException.
                param.setOperation(getOperationByOperationKey(operationKey));
                params.add(param);
            }
        }
        doSaveApplyBillSyncRecords(params);
    }

    /**
     * 保存批量下推记录信息，并且尝试触发下推任务
     * @param params 下推记录信息
     **/
    private static void doSaveApplyBillSyncRecords(List<ApplyBillSyncRecordSaveParam> params) {
        if (!params.isEmpty()) {
            // All records are saved in one SPI call, and the returned map must hold a Boolean
            // under "success".
            Map<String, Object> result = IApplyBillSyncRecordSpiService.get().batchSaveApplyBillSyncRecords(params);
            if (!(Boolean)result.get("success")) {
                logger.info("Fail to do save bill sync record!{}", result.get("message"));
                // A failed save throws here, so the sync task is triggered only after a successful
                // save. An empty list neither saves nor triggers.
                throw new KDBizException(ResManager.loadKDString("申请单下推记录保存失败：{0}", "ApplyBillSyncRecordServiceHelper_1",
                        "swc-hcdm-business", result.get("message")));
            }
            ApplyBillCommonHelper.tryTrigDetailSyncTask(null);
        }
    }

    /**
     * 获取业务实体和下推配置信息
     */
    private static Map<String, DynamicObject> getApplyTypeSyncConfig() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_apptypesyncconfig");
        QFilter filter = new QFilter("status", "=", "C");
        filter.and("enable", "=", "1");
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{filter});
        // Only configs with status "C" and enable "1" are loaded, keyed by bizbillentity. Each
        // entity may have at most one such config, because a duplicate key makes toMap throw
        // IllegalStateException.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("bizbillentity"), dynamicObject -> dynamicObject));
    }

    private static String getOperationByOperationKey(String operationKey) {
        // submiteffect maps to "0", wfauditpass maps to "1", and "4" passes through unchanged. Any
        // other key gives an empty operation code.
        switch (operationKey) {
            case "submiteffect":
                return "0";
            case "wfauditpass":
                return "1";
            case "4":
                return "4";
            default:
                return "";
        }
    }

    /**
     * 消息封装
     */
    public static List<ApplyBillSyncResult> setSyncMessage(String msg,
                                                           List<Long> list,
                                                           boolean success,
                                                           ApplyBillSyncStatusEnum applyBillSyncStatusEnum,
                                                           Long billyId,
                                                           Long adjFile) {
        // Builds one result per record id, all sharing the same message, success flag, status and
        // current trace id. The list must not be null.
        List<ApplyBillSyncResult> result = new ArrayList<>(list.size());
        String traceId = RequestContext.get().getTraceId();
        for (Long recordId : list) {
            ApplyBillSyncResult syncResult = new ApplyBillSyncResult();
            syncResult.setRecordId(recordId);
            syncResult.setMessage(msg);
            syncResult.setSuccess(success);
            syncResult.setTraceId(traceId);
            syncResult.setStatus(applyBillSyncStatusEnum);
            // The adjustment file id and bill id are optional and are set only when given, so a
            // null leaves them unset on every result.
            if (null != adjFile) {
                syncResult.setAdjFileId(adjFile);
            }
            if (null != billyId) {
                syncResult.setApplyBillId(billyId);
            }
            result.add(syncResult);
        }
        return result;
    }


    public static List<CandDecApprBillSyncFileParam> transformAdjFileSaveParams(List<DynamicObject> applyDyns) {
        List<CandDecApprBillSyncFileParam> params = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(applyDyns)) {
            return params;
        }
        for (DynamicObject applyDyn : applyDyns) {
            // Each bill is mapped by CandSetSalApplySyncParaMapper, and the output keeps the input
            // order.
            CandDecApprBillSyncFileParam param = CandSetSalApplySyncParaMapper.transformToMap(applyDyn);
            params.add(param);
        }
        return params;
    }


    public static List<Map<String,Object>> buildAdjFileSaveParams(List<CandDecApprBillSyncFileParam> params){
        List<Map<String, Object>> personDataList = new ArrayList<>(10);
        // Fetched once and used as the open end date for every item.
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        for (CandDecApprBillSyncFileParam param : params) {
            // Only the person data maps are returned. The item maps are filled in place through
            // getItemParams and are not added to this list.
            personDataList.add(param.getPersonDataParam());
            List<Map<String, Object>> itemPrams = param.getItemParams();
            if(CollectionUtils.isEmpty(itemPrams)){
                continue;
            }
            for (Map<String, Object> itemPram : itemPrams) {
                // computeIfAbsent also fills an "enddate" key that is present but null. An end
                // date that is already non-null is kept.
                itemPram.computeIfAbsent("enddate",item->maxBsled);
            }
        }
        return personDataList;
    }

}
