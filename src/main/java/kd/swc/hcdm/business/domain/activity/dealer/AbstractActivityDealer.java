/*
 * Implements the shared lifecycle of business activities, each of which wraps an activity base
 * entity (hcdm_activitybase) tied to a task instance. generateActivity builds the base and the
 * business activity, skips the instance if it already has an activity not in status "40", saves
 * both in a new transaction, runs the subclass hook, then binds the task to the new activity and
 * may send a start message. Consent asks the task service to approve the instances, sets the
 * successful bases to "30" and saves bases and activities in one transaction. Cancellation first
 * sets activities and bases to "40" in a new transaction. It then stops application workflows
 * through the subclass and optionally terminates the tasks, also retrying the steps recorded as
 * failed on activities that were already cancelled.
 */
package kd.swc.hcdm.business.domain.activity.dealer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.activity.ActInstanceHelper;
import kd.swc.hcdm.business.domain.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.domain.activity.ActivityDealHelper;
import kd.swc.hcdm.business.domain.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.domain.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

public abstract class AbstractActivityDealer implements ActivityDealer {
    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    @Override
    public DynamicObject generateActivity(
            String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId) {
        // Both entities are built, and the base gets a fresh id, before the existence check. When
        // an activity already exists, the method returns null without saving them.
        DynamicObject activityBase = createActivityBase(instanceId);
        DynamicObject bizActivity = createBizActivity(activityBase, bizBillKey, bizBillId);
        // 判断是否存在活动
        if (isExistsAct(instanceId)) {
            LOGGER.info("AbstractActivityDealer generateActivity activityins already exist act: {}", instanceId);
            return null;
        }

        // The save runs in its own new transaction (see saveAct), separate from any transaction of
        // the caller, and it happens before the hook and the task binding below.
        saveAct(activityBase, bizActivity);

        afterCreateAndSaveAct(activityBase, bizActivity);

        // updateTaskBindBillInfo on the hrcs IHRCSActivityService receives the instance id, the
        // new business activity id and a null third argument. Any exception from that call, the
        // instance lookup or the message send is logged and rethrown as KDBizException, after the
        // activity has already been saved.
        try {
            // 更新任务绑定的业务单信息
            DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                    "IHRCSActivityService", "updateTaskBindBillInfo", new Object[]{
                            instanceId,
                            bizActivity.getLong("id"),
                            null
                    });

            DynamicObject instanceDyn = ActInstanceHelper.getActivityInsById("bizbillid,bizkey,handlers,taskswitch", instanceId);
            // If the instance cannot be loaded, the method returns null even though the activity
            // was saved and the task binding was already requested.
            if (instanceDyn == null) {
                LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error instanceId is not exist : {}", instanceId);
                return null;
            }
            String taskSwitch = instanceDyn.getString("taskswitch");
            // A taskswitch value of "2" suppresses the CANDSETSALACT_START message; any other
            // value sends it.
            if (!SWCStringUtils.equals(taskSwitch, "2")) {
                ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.CANDSETSALACT_START);
            }

            return bizActivity;
        } catch (Exception e) {
            LOGGER.error("AbstractActivityDealer generateActivity sendMsgByInstanceId error:", e);
            throw new KDBizException(e, new ErrorCode("", "AbstractActivityDealer generateActivity sendMsgByInstanceId error"));
        }
    }

    /**
     * TX.requiresNew opens a transaction separate from the caller's. Only a KDBizException from
     * the base or business save marks it for rollback before being rethrown, and the handle is
     * closed in every case.
     */
    protected void saveAct(DynamicObject activityBase, DynamicObject bizActivity) {
        TXHandle txHandle = TX.requiresNew();
        try {
            ActivityBaseDynHelper.saveOne(activityBase);
            saveBizActivity(bizActivity);
        } catch (KDBizException e) {
            txHandle.markRollback();
            LOGGER.error("AbstractActivityDealer generateActivity saveAct error:", e);
            throw e;
        } finally {
            txHandle.close();
        }

    }

    /**
     * 创建活动及分录实体后执行的操作
     */
    protected void afterCreateAndSaveAct(DynamicObject activityBase, DynamicObject bizActivity) {

    }

    /**
     * Checks hcdm_activitybase for any row whose activityins equals the instance id and whose
     * activitystatus is not "40".
     */
    protected boolean isExistsAct(Long instanceId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        QFilter filter = new QFilter("activityins", "=", instanceId);
        filter.and("activitystatus", "!=", "40");
        return serviceHelper.isExists(filter);
    }

    /**
     * 持久化业务活动实体
     *
     * @param bizActivity 业务活动数据实体
     */
    protected abstract void saveBizActivity(DynamicObject bizActivity);

    /**
     * 创建业务活动实体
     *
     * @param activityBase 活动底层实体
     * @param bizBillKey   业务单关联编码
     * @param bizBillId    业务单标识
     * @return 业务活动实体
     */
    @Override
    public DynamicObject createBizActivity(DynamicObject activityBase, String bizBillKey, Long bizBillId) {
        // 填充活动底层共有的字段
        fillActBaseFields(activityBase);

        // fillActBaseFields runs first, on the same base object, so the subclass already sees the
        // filled fields when it builds and links the business activity.
        DynamicObject businessAct = doCreateBusinessAct(activityBase, bizBillKey, bizBillId);

        return businessAct;
    }

    @Override
    public void batchConsentActivity(DynamicObject[] bizActDyns) {
        // A null user makes consentActivityBase record the current request user as modifier.
        batchConsentActivityWithUser(bizActDyns, null);
    }

    /**
     * 批量同意活动，实际调用接口同意活动，并更新本地状态
     *
     * @param bizActDyns 业务数据实体
     */
    @Override
    public void batchConsentActivityWithUser(DynamicObject[] bizActDyns, Long userId) {
        // 活动实体为空，直接返回
        if (bizActDyns == null || bizActDyns.length == 0) {
            return;
        }

        // The task approval happens inside consentActivityBase, before the transaction below is
        // opened, so it is not part of that transaction. Both lists are fully built before
        // anything is saved.
        List<DynamicObject> actBaseDynList = consentActivityBase(bizActDyns, userId);
        List<DynamicObject> bizActDynList = consentBizActivity(bizActDyns);

        // TX.required joins a transaction the caller already has open, or starts one. Only a
        // KDBizException from either save marks rollback, and it is rethrown wrapped with the
        // message "batchConsentActivity error".
        TXHandle txHandle = TX.required();
        try {
            ActivityBaseDynHelper.save(actBaseDynList.toArray(new DynamicObject[0]));
            // 持久化业务活动实体
            CandSetSalActDynHelper.save(bizActDynList.toArray(new DynamicObject[0]));
        } catch (KDBizException e) {
            txHandle.markRollback();
            throw new KDBizException(e, new ErrorCode("", "batchConsentActivity error"));
        } finally {
            txHandle.close();
        }
    }

    /**
     * 处理业务活动实体的同意
     *
     * @param bizActDyns 业务活动实体
     * @return 处理后的业务活动实体集合
     */
    protected abstract List<DynamicObject> consentBizActivity(DynamicObject[] bizActDyns);

    /**
     * 同意活动底层，调用接口同意任务
     *
     * @param bizActDyns 业务活动实体
     * @return 包含同意后活动状态的活动底层实体集合
     */
    protected List<DynamicObject> consentActivityBase(DynamicObject[] bizActDyns) {
        return consentActivityBase(bizActDyns, null);
    }

    /**
     * Collects each activity's base and its instance id, skipping activities that have no base,
     * and sends all ids to the task service in one call. An empty collection returns at once
     * without calling the service. The bases are only changed in memory; saving is left to the
     * caller.
     */
    protected List<DynamicObject> consentActivityBase(DynamicObject[] bizActDyns, Long userId) {
        List<DynamicObject> actBaseDynList = Lists.newArrayListWithExpectedSize(bizActDyns.length);
        List<Long> actInsIds = Lists.newArrayListWithExpectedSize(actBaseDynList.size());
        // 从业务活动实体中取出活动底层基础实体及任务标识，用于批量办理
        for (DynamicObject bizActDyn : bizActDyns) {
            DynamicObject actBaseDyn = bizActDyn.getDynamicObject("activitybase");
            if (actBaseDyn != null) {
                actBaseDynList.add(actBaseDyn);
                long actInsId = actBaseDyn.getLong("activityins.id");
                actInsIds.add(actInsId);
            }
        }

        if (CollectionUtils.isEmpty(actBaseDynList)) {
            return actBaseDynList;
        }

        OperationResult result;
        try {
            // Any exception from the task service, not only KDBizException, stops the whole batch
            // and is rethrown as KDBizException, so no base is updated in that case.
            result = ActInstanceHelper.batchConsentTask(actInsIds, userId);
        } catch (Exception e) {
            LOGGER.info("AbstractActivityDealer consentActivityBase batchConsentTask error:", e);
            throw new KDBizException(e, new ErrorCode("", "AbstractActivityDealer consentActivityBase batchConsentTask error"));
        }

        // 获取错误返回
        Map<Long, String> errorMap = ActivityDealHelper.getErrorMap(result);
        // 如果错误返回存在才需要进行后续处理
        if (!CollectionUtils.isEmpty(errorMap)) {
            // 获取已同意的任务标识
            Set<Long> alreadyConsentInsId = ActInstanceHelper.getAlreadyConsentInsId(actInsIds);
            // Instances that the service reports as failed but getAlreadyConsentInsId lists as
            // already consented are removed from the error map, so they are treated as successes
            // below.
            if (!CollectionUtils.isEmpty(alreadyConsentInsId)) {
                // 排除已办理结果
                alreadyConsentInsId.forEach(obj -> errorMap.remove(obj));
            }
        }

        // The modifier is the given user, or the current request user when userId is null.
        long modifier = userId == null ? RequestContext.get().getCurrUserId() : userId;
        Date nowDate = new Date();
        // Example: instances 1, 2 and 3, with errors reported for 2 and 3 and instance 3 already
        // consented. Bases 1 and 3 get status "30" and a success log, and base 2 keeps its status
        // and gets a STOPACTIVITY error. Every base gets the same modifier and modifytime either
        // way.
        for (DynamicObject actBaseDyn : actBaseDynList) {
            long actInsId = actBaseDyn.getLong("activityins.id");

            String errorMsg = errorMap.get(actInsId);
            if (!StringUtils.isEmpty(errorMsg)) {
                ActivityDealHelper.logErrorInfo(actBaseDyn, false, ActivityErrorEnum.STOPACTIVITY, errorMsg);
            } else {
                actBaseDyn.set("activitystatus", "30");
                ActivityDealHelper.logErrorInfo(actBaseDyn, true, null, null);
            }
            actBaseDyn.set("modifier", modifier);
            actBaseDyn.set("modifytime", nowDate);
        }

        return actBaseDynList;
    }

    @Override
    public void batchCancelActivity(DynamicObject[] bizActDyns, String cancelOp) {
        // 活动实体为空，直接返回
        if (bizActDyns == null || bizActDyns.length == 0) {
            return;
        }
        List<DynamicObject> allActBaseDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        List<DynamicObject> cancelBizActDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        List<DynamicObject> cancelActBaseDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        // applyId -> activityBase
        Map<Long, DynamicObject> applyAndActBaseMap = Maps.newHashMapWithExpectedSize(bizActDyns.length);
        // insId -> activityBase
        Map<Long, DynamicObject> actInsAndActBaseMap = Maps.newHashMapWithExpectedSize(bizActDyns.length);

        // Activities not yet in "40" are all cancelled. Each is queued for the workflow stop (only
        // when candsetsalapplid is non-zero) and for task termination. Already-cancelled
        // activities are only retried for the step their errortype records: APPLYANDACTINS queues
        // both, CANCELAPPLYWORKFLOW only the workflow, TERMINATEACTIVITY only the task, and any
        // other type nothing. Both maps are keyed by id, so two activities sharing an application
        // or instance id keep only the later base.
        for (DynamicObject bizActDyn : bizActDyns) {
            String actStatus = bizActDyn.getString("activitybase.activitystatus");
            String errorType = bizActDyn.getString("activitybase.errortype");
            long actInsId = bizActDyn.getLong("activitybase.activityins.id");
            long applyId = bizActDyn.getLong("candsetsalapplid");

            //活动实体
            DynamicObject actBase = bizActDyn.getDynamicObject("activitybase");
            allActBaseDyns.add(actBase);

            // 撤销过的活动，只取错误未处理的流程及实例
            if (!StringUtils.equals(actStatus, "40")) {
                // 所有非撤销状态都撤销
                cancelBizActDyns.add(bizActDyn);
                cancelActBaseDyns.add(actBase);

                if (applyId != 0) {
                    applyAndActBaseMap.put(applyId, actBase);
                }
                actInsAndActBaseMap.put(actInsId, actBase);
            } else {
                if (StringUtils.equals(ActivityErrorEnum.APPLYANDACTINS.getCode(), errorType)) {
                    if (applyId != 0) {
                        applyAndActBaseMap.put(applyId, actBase);
                    }
                    actInsAndActBaseMap.put(actInsId, actBase);
                } else if (StringUtils.equals(ActivityErrorEnum.CANCELAPPLYWORKFLOW.getCode(), errorType)) {
                    if (applyId != 0) {
                        applyAndActBaseMap.put(applyId, actBase);
                    }
                } else if (StringUtils.equals(ActivityErrorEnum.TERMINATEACTIVITY.getCode(), errorType)) {
                    actInsAndActBaseMap.put(actInsId, actBase);
                }
            }
        }

        // Status changes are saved first, in their own transaction. If that step throws, no
        // workflow or task is stopped and the exception propagates.
        if (!CollectionUtils.isEmpty(cancelBizActDyns)) {
            doBatchCancelActivity(cancelBizActDyns, cancelActBaseDyns);
        }

        String msg = "";
        // 中止定薪申请流程
        if (!CollectionUtils.isEmpty(applyAndActBaseMap)) {
            // cancelWorkFlow returns a message that is appended to msg. A non-empty total makes
            // the method save the failing bases and throw at the end.
            msg += cancelWorkFlow(applyAndActBaseMap);
        }
        // 中止活动任务
        if ("2".equals(cancelOp)) {
            // Task termination runs only when cancelOp is "2". For any other value the queued
            // instances, including TERMINATEACTIVITY retries, are left alone.
            if (!CollectionUtils.isEmpty(actInsAndActBaseMap)) {
                msg += cancelActIns(actInsAndActBaseMap);
            }
        }

        // 保存错误数据
        List<DynamicObject> logActBaseDyns = new ArrayList<>(0);
        // Only bases whose isactright is false are written again below, so their error info is
        // persisted whichever branch follows.
        if (!CollectionUtils.isEmpty(allActBaseDyns)) {
            logActBaseDyns = allActBaseDyns.stream()
                    .filter(obj -> !obj.getBoolean("isactright")).collect(Collectors.toList());
        }
        // With no error message, those bases go through saveErrorInfo with success true and no
        // type or message, the form used on success paths elsewhere, and the method returns
        // normally.
        if (StringUtils.isEmpty(msg)) {
            if (!CollectionUtils.isEmpty(logActBaseDyns)) {
                ActivityDealHelper.saveErrorInfo(logActBaseDyns, true, null, null);
            }
            return;
        }
        if (!CollectionUtils.isEmpty(logActBaseDyns)) {
            ActivityBaseDynHelper.save(logActBaseDyns.toArray(new DynamicObject[logActBaseDyns.size()]));
        }
        // With any error message, the failing bases are saved as they are, keeping the error info
        // set by the failed steps, and the whole batch is reported as one KDBizException.
        throw new KDBizException("batchCancelActivity error: " + msg);
    }

    protected abstract String cancelWorkFlow(Map<Long, DynamicObject> applyAndActBaseMap);

    /**
     * 以新事务方式执行批量撤销活动
     * @param cancelBizActDyns 待撤销的业务活动实体
     * @param cancelActBaseDyns 待撤销的活动底层实体
     */
    protected void doBatchCancelActivity(List<DynamicObject> cancelBizActDyns, List<DynamicObject> cancelActBaseDyns) {
        // Cancels the business activities first and then the bases, all in one new transaction. A
        // KDBizException marks rollback, records an UNKNOW error with the exception text on all
        // the given bases through saveErrorInfo, and is rethrown.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 撤销业务活动
            cancelBizActivity(cancelBizActDyns);
            // 撤销活动底层
            cancelActivityBase(cancelActBaseDyns);
        } catch (KDBizException e) {
            LOGGER.error("AbstractActivityDealer batchCancelActivity error:", e);
            txHandle.markRollback();
            ActivityDealHelper.saveErrorInfo(
                    cancelActBaseDyns, false, ActivityErrorEnum.UNKNOW, e.toString());
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 撤销业务活动数据实体
     *
     * @param cancelBizActDyns 待撤销的业务活动实体
     */
    protected abstract void cancelBizActivity(List<DynamicObject> cancelBizActDyns);

    /**
     * 填充活动预配置字段
     */
    protected abstract void fillActBaseFields(DynamicObject activityBase);

    /**
     * 创建业务活动，由子类实现，同时填充关联关系
     *
     * @param activityBase 活动实体
     * @param bizBillKey   业务单关联编码
     * @param bizBillId    业务单标识
     * @return 业务活动实体
     */
    protected abstract DynamicObject doCreateBusinessAct(DynamicObject activityBase,
                                                         String bizBillKey, Long bizBillId);


    /**
     * 创建活动实例实体
     *
     * @param instanceId 活动实例标识
     * @return 活动底层基础实体
     */
    protected DynamicObject createActivityBase(Long instanceId) {
        // The id is generated here, so it is already set on the base before createBizActivity
        // links a business activity to it.
        DynamicObject activityBaseDyn = ActivityBaseDynHelper.createActBaseByInsId(instanceId);
        activityBaseDyn.set("id",
                ORM.create().genLongId("hcdm_activitybase"));
        return activityBaseDyn;
    }

    protected void cancelActivityBase(List<DynamicObject> actBaseDyns) {
        // The modifier is always the current request user here, unlike consent, which can take an
        // explicit user. The bases are set to "40" and saved at once; when called from
        // doBatchCancelActivity this happens inside its new transaction.
        long userId = RequestContext.get().getCurrUserId();
        Date nowDate = new Date();
        for (DynamicObject actBaseDyn : actBaseDyns) {
            actBaseDyn.set("activitystatus", "40");
            actBaseDyn.set("modifier", userId);
            actBaseDyn.set("modifytime", nowDate);
        }
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[0]));
    }

    /**
     * Terminates all queued instances in one call and returns an empty string on success. On
     * failure every base gets a TERMINATEACTIVITY error with the exception text, and the error
     * message is returned so that the caller can save the failing bases.
     */
    public String cancelActIns(Map<Long, DynamicObject> actInsAndActBaseMap) {
        String msg = "";
        try {
            ActInstanceHelper.batchTerminateTask(Lists.newArrayList(actInsAndActBaseMap.keySet()));
            return msg;
        } catch (Exception e) {
            msg = "cancelActIns error" + e;
            LOGGER.error("AbstractActivityDealer cancelActIns error:", e);
            actInsAndActBaseMap.values().stream().forEach(obj -> ActivityDealHelper.logErrorInfo(
                    obj, false, ActivityErrorEnum.TERMINATEACTIVITY, e.toString()));
            return msg;
        }
    }

}
