/*
 * Turns operation results into per-record error messages and writes error state onto
 * hcdm_activitybase records. logErrorInfo sets isactright, errortype and errormsg on one record;
 * the set overload changes records in memory only, while saveErrorInfo changes a list and then
 * saves it in one call through ActivityBaseDynHelper.save.
 */
package kd.swc.hcdm.business.domain.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;

public class ActivityDealHelper {

    private static Log LOGGER = LogFactory.getLog(ActivityDealHelper.class);

    /**
     * Keys each error or validation entry by its primary key, using the error code when the
     * message is empty; a later entry for the same key replaces an earlier one, so only the last
     * message per record is kept.
     */
    public static Map<Long, String> getErrorMap(OperationResult result) {
        Map<Long, String> errorMap = new HashMap<>(0);

        List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
        if (!CollectionUtils.isEmpty(errorInfos)) {
            String message;
            for (IOperateInfo errorInfo : errorInfos) {
                message = errorInfo.getMessage();
                if (StringUtils.isEmpty(message)) {
                    message = ((OperateErrorInfo)errorInfo).getErrorCode();
                }
                errorMap.put((Long) errorInfo.getPkValue(), message);
            }
        }
        return errorMap;
    }

    public static void logErrorInfo(DynamicObject activityBaseDyn, boolean isActRight, ActivityErrorEnum errorEnum,
                                    String errorMsg) {
        // When isActRight is true, errortype is cleared to null and errorMsg is stored as given;
        // when false, errorEnum is merged into the existing errortype and the message gets a
        // traceId prefix. Prefix plus message is cut to 255 characters, so a long message loses
        // its tail, not the trace id.
        String errorType = null;
        if (!isActRight) {
            errorType = errorEnum.addError(activityBaseDyn.getString("errortype"));
            errorMsg = "traceId: " + RequestContext.get().getTraceId() + "; " + errorMsg;
            if (errorMsg.length() > 255) {
                errorMsg = errorMsg.substring(0, 255);
            }
        }
        activityBaseDyn.set("isactright", isActRight);
        activityBaseDyn.set("errortype", errorType);
        activityBaseDyn.set("errormsg", errorMsg);
    }

    public static void logErrorInfo(Set<DynamicObject> actBaseDyns, boolean isActRight, ActivityErrorEnum errorEnum,
                                    String errorMsg) {

        if (CollectionUtils.isEmpty(actBaseDyns)) {
            return;
        }
        for (DynamicObject actBaseDyn : actBaseDyns) {
            logErrorInfo(actBaseDyn, isActRight, errorEnum, errorMsg);
        }
    }

    public static void saveErrorInfo(List<DynamicObject> actBaseDyns, boolean isActRight, ActivityErrorEnum errorEnum,
                                     String errorMsg) {
        if (CollectionUtils.isEmpty(actBaseDyns)) {
            return;
        }
        for (DynamicObject actBaseDyn : actBaseDyns) {
            logErrorInfo(actBaseDyn, isActRight, errorEnum, errorMsg);
        }

        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[actBaseDyns.size()]));
    }
}
