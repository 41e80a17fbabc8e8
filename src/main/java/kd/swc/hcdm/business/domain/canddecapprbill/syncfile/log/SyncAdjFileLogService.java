/*
 * Copies a SyncAdjFileLogInfo field by field into a new empty dynamic object created by the given
 * helper, so the caller can save it.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.syncfile.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 同步调薪档案-日志服务
 */
public class SyncAdjFileLogService {

    /**
     * 转换同步调薪档案日志信息
     *
     * @param logInfo    同步调薪档案日志信息
     * @param logService 同步调薪档案日志动态对象服务
     * @return 同步调薪档案日志动态对象
     */
    public static DynamicObject toDynamic(SyncAdjFileLogInfo logInfo, HRBaseServiceHelper logService) {
        // The entity type comes from the helper passed in; uniqueCode is the one info field that
        // is not copied.
        DynamicObject logInfoDyn = logService.generateEmptyDynamicObject();
        logInfoDyn.set("applybilltype", logInfo.getApplyBillType());
        logInfoDyn.set("applybillid", logInfo.getApplyBillId());
        logInfoDyn.set("applbillnum", logInfo.getApplBillNum());
        logInfoDyn.set("employee", logInfo.getEmployeeId());
        logInfoDyn.set("adjfile", logInfo.getAdjFileId());
        logInfoDyn.set("operation", logInfo.getOperation());
        logInfoDyn.set("issuccess", logInfo.isSuccess());
        logInfoDyn.set("errorcode", logInfo.getErrorCode());
        logInfoDyn.set("errormsg", logInfo.getErrorMsg());
        return logInfoDyn;
    }
}
