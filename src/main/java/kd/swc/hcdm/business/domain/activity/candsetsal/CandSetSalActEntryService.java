/*
 * Handles entry confirmation for candidate salary-setting applications.
 * confirmEntryTryPushCandidateBill splits the onboarding ids by whether an unconfirmed application
 * already exists. Ids without one get new applications from their not-started activity records
 * (createCandSetSalApply, then createOnbrdBill). Existing applications are refreshed and updated
 * (confirmEntryToAppl). Both paths hold per-record DataMutex locks that are released in finally,
 * and both let doUpdateCandidateBillAndTryAudit fill a list of bills to submit and a list of bills
 * to sync. Those lists then drive the "submiteffect" operation, run with permission-skipping
 * options, and the sync-record save.
 */
package kd.swc.hcdm.business.domain.activity.candsetsal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hcdm.business.domain.apprbillsyncrecord.ApplyBillSyncRecordServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateDecApprovalBillServiceHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.OnBrdInfoPushToCandSetSalApplService;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshService;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.domain.canddecapprbill.syncfile.CandidateSetSalApplyService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;

/**
 * 启动
 */
public class CandSetSalActEntryService {
    private final static Log logger = LogFactory.getLog(CandSetSalActEntryService.class);


    /**
     * Returns the change-record ids of the onboarding ids whose applications were created or
     * processed. An empty or null map returns an empty list at once.
     */
    public List<Long> confirmEntryTryPushCandidateBill(Map<Long, Long> onBrdIdAndChgRecordIdMap,
                                                       Map<Long, DynamicObject> chgRecordMap) {
        List<Long> result = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(onBrdIdAndChgRecordIdMap)) {
            return result;
        }
        DynamicObject[] candidateBillDys = CandidateDecApprovalBillServiceHelper.queryNotConfirmEntryAppl("",onBrdIdAndChgRecordIdMap.keySet());
        // Keyed by the application's onboarding id. If two bills share an id, the merge function
        // keeps the first.
        Map<Long, DynamicObject> onBrdIdCandidateBillDyMap = Arrays.stream(candidateBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("onbrdinfo.id"), dy -> dy,(a1, b1) -> a1,() -> new HashMap<>(0)));
        List<DynamicObject> chgRecordDys = Lists.newArrayList(chgRecordMap.values());
        // Only onboarding ids in this person/org map are sorted. For example, with bills for id 1
        // only and info for ids 1 and 2, id 1 goes to hasApplicationMap and id 2 to
        // noApplicationMap.
        Map<Long, Map<String, Long>> onBrdIdAndPersonInfoMap
                = CandidateDecApprovalBillServiceHelper.getAssignmentEmpPosOrgRelInfo(chgRecordDys.toArray(new DynamicObject[0]));
        Map<Long, Map<String, Long>> hasApplicationMap = new HashMap<>(16);
        Map<Long, Map<String, Long>> noApplicationMap = new HashMap<>(16);
        onBrdIdAndPersonInfoMap.forEach((onBrdId, orgRelInfo) -> {
            if (onBrdIdCandidateBillDyMap.containsKey(onBrdId)) {
                hasApplicationMap.put(onBrdId, orgRelInfo);
            } else {
                noApplicationMap.put(onBrdId, orgRelInfo);
            }
        });


        // New applications are handled first, then existing ones; both branches append to the same
        // result list.
        if (!CollectionUtils.isEmpty(noApplicationMap)) {
            logger.info("not exist candSetSalApply");
            DynamicObject[] candDecApplys = createCandSetSalApply(noApplicationMap);
            getChgcategoryId(onBrdIdAndChgRecordIdMap, result, candDecApplys);
        }

        if (!CollectionUtils.isEmpty(hasApplicationMap)) {
            logger.info("exist candSetSalApply");
            confirmEntryToAppl(candidateBillDys,hasApplicationMap);
            // Change-record ids are added for every queried bill, including bills whose lock was
            // not obtained in confirmEntryToAppl.
            getChgcategoryId(onBrdIdAndChgRecordIdMap, result, candidateBillDys);
        }
        return result;
    }


    /**
     * Ignores its argument and always returns an empty list.
     */
    @Deprecated
    public List<Long> confirmEntryAppl(Map<Long, Long> billIdAndChgRecordIdMap) {
        return new ArrayList<>(0);
    }

    /**
     * For each application, looks up its onboarding id in the map and appends the mapped
     * change-record id. A null or empty array adds nothing.
     */
    private void getChgcategoryId(Map<Long, Long> chgcategoryAndbillIdMap, List<Long> result, DynamicObject[] appls) {
        if (SWCArrayUtils.isEmpty(appls)) {
            return;
        }
        for (DynamicObject appl : appls) {
            long onBrdId = appl.getLong("onbrdinfo.id");
            result.add(chgcategoryAndbillIdMap.get(onBrdId));
        }
    }


    // 刷新已存在的定薪申请单并尝试提交生效
    private void confirmEntryToAppl(DynamicObject[] candidateBillDys,Map<Long,Map<String, Long>> onBrdIdAndPersonInfoMap){
        String entityId = "hcdm_canddecapprbill";
        // All locks in this method share the "refreshonbrd" group and operation on
        // hcdm_canddecapprbill, keyed by application id.
        String groupId = MutexHelper.getMutexGroupId(entityId, "refreshonbrd");
        Set<Long> lockFailApplyIds = Sets.newHashSetWithExpectedSize(candidateBillDys.length);
        // 加锁成功的申请单
        List<DynamicObject> lockApplys = Lists.newArrayListWithCapacity(candidateBillDys.length);
        List<DynamicObject> toSynFileBillDys = new ArrayList<>(10);
        List<DynamicObject> toAuditBillDys = new ArrayList<>(10);
        try {
            for (DynamicObject appl : candidateBillDys) {
                long applyId = appl.getLong("id");
                // A bill that is already locked, or whose lock fails, is left out of the refresh
                // and the update and is only logged at the end.
                if (!addMutexLock(entityId, String.valueOf(applyId), groupId, "refreshonbrd")) {
                    lockFailApplyIds.add(applyId);
                    continue;
                }
                lockApplys.add(appl);
            }
            // The refresh runs on the locked bills before the update and audit attempt.
            refreshCandSetSalApply(lockApplys);
            CandidateSetSalApplyService.doUpdateCandidateBillAndTryAudit(lockApplys.toArray(new DynamicObject[0]),
                    onBrdIdAndPersonInfoMap,
                    toAuditBillDys,
                    toSynFileBillDys);

        } finally {
            // Releases exactly the locks that were obtained, even if the refresh or update throws.
            // Bills that failed to lock were never added to lockApplys.
            removeMutexLock(entityId, lockApplys.stream().map(obj -> obj.getLong("id"))
                    .collect(Collectors.toSet()), "refreshonbrd");
        }
        if(!CollectionUtils.isEmpty(toAuditBillDys)){
            Set<Long> billIds = toAuditBillDys.stream().map(toAuditBillDy ->
                            toAuditBillDy.getLong("id"))
                    .collect(Collectors.toCollection(() -> new HashSet<>(16)));

            QFilter filter = new QFilter("id","in",billIds);
            // The bills to submit are reloaded from the database by id, cleared of the draft flag,
            // and then submitted. The operation result is only logged, so a failed submit does not
            // throw.
            DynamicObject[] toAuditBillDbDys =new SWCDataServiceHelper("hcdm_canddecapprbill")
                    .loadDynamicObjectArray(new QFilter[]{filter});
            for (DynamicObject billDy : toAuditBillDbDys){
                billDy.set("isdraft",Boolean.FALSE);
            }
            final OperationResult opResult =  new OperationServiceImpl().localInvokeOperation("submiteffect",
                    toAuditBillDbDys,getOperateOption());
            logger.info("try submiteffect is {}",opResult.isSuccess());

        }
        if (!CollectionUtils.isEmpty(toSynFileBillDys)) {
            logger.info("CandSetSalActEntryService:");
            // A failure while saving the sync records is logged and swallowed, so it cannot undo
            // the submit that has already run.
            try{
                ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForApplyBill(toSynFileBillDys.toArray(new DynamicObject[0]),
                        "4","hcdm_canddecapprbill","entryentity");
            }catch (Exception ext){
                logger.error(ext);
            }
        }

        if (!CollectionUtils.isEmpty(lockFailApplyIds)) {
            logger.info("addMutexLock error lockFailApplyIds:{}", lockFailApplyIds);
        }
    }


    /**
     * 刷新定薪申请单
     */
    public static void refreshCandSetSalApply(List<DynamicObject> candidateBillDys) {
        // 筛选可刷新的申请单
        List<DynamicObject> canRefreshApplies = CandSetSalApplyRefreshHelper.filterCanRefreshApply(candidateBillDys);
        // No refreshable applications means nothing is refreshed and the method returns after
        // logging.
        if (CollectionUtils.isEmpty(canRefreshApplies)) {
            logger.info("CandSetSalActEntryService refreshCandSetSalApply canRefreshApplies is null.");
            return;
        }
        // 刷新
        Map<Long, RefreshResult> resultMap = CandSetSalApplyRefreshService.refreshPersonAndItemByApplies(canRefreshApplies);
        // A null or empty result map is replaced with an empty one, so each application is then
        // logged as having no result.
        if (CollectionUtils.isEmpty(resultMap)) {
            resultMap = new HashMap<>(0);
        }
        for (DynamicObject applDy : canRefreshApplies) {
            // The result map is read by the application's id. Missing and failed results are only
            // logged; this method never throws for them.
            long personId = applDy.getLong("id");
            RefreshResult result = resultMap.get(personId);
            if (result == null) {
                logger.info("CandSetSalActEntryService refreshCandSetSalApply result is null : personId = {}", personId);
                continue;
            }
            if (!result.isSuccess()) {
                logger.info("CandSetSalActEntryService refreshCandSetSalApply result is error :{}", result);
            }
        }
    }

    /**
     * 推送定薪申请单
     */
    private DynamicObject[] createCandSetSalApply( Map<Long, Map<String, Long>> onbrdBillAndDepIdMap) {
        logger.info("CandSetSalActEntryService createCandSetSalApply onbrdBillAndDepIdMap is {}", onbrdBillAndDepIdMap);
        // 查询 未启动 的首次入职 流程实例数据集
        DynamicObject[] candSetSalActDyns = CandSetSalActDynHelper.queryNoStartActByOnbrdInfoIds(onbrdBillAndDepIdMap.keySet());
        // Returns an empty array when no not-started activity record exists for the given
        // onboarding ids.
        if (candSetSalActDyns == null || candSetSalActDyns.length == 0) {
            return new DynamicObject[]{};
        }

        List<DynamicObject> candidateSetSalActs = Lists.newArrayListWithCapacity(onbrdBillAndDepIdMap.size());
        Map<Long, Long> onbrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onbrdBillAndDepIdMap.size());
        String groupId = MutexHelper.getMutexGroupId("hcdm_canddecapprbill", "createappl");
        // 筛选可启动候选人定薪业务流程
        for (DynamicObject candSetSalActDyn : candSetSalActDyns) {
            DynamicObject actBase = candSetSalActDyn.getDynamicObject("activitybase");
            boolean isCandSetSal = candSetSalActDyn.getBoolean("iscandsetsal");
            // Records with no activitybase, or with iscandsetsal false, are skipped and get no
            // lock.
            if (actBase == null) {
                logger.info("CandSetSalActEntryService createCandSetSalApply candSetSalActDyn{} actBase is null.", candSetSalActDyn.getLong("id"));
                continue;
            }
            if (!isCandSetSal) {
                continue;
            }
            long onbrdBillId = candSetSalActDyn.getLong("onbrdinfoid");
            long candSetSalActId = candSetSalActDyn.getLong("id");
            // Locks by activity record id in the "createappl" group. A record that cannot be
            // locked is skipped without logging.
            boolean locked;
            try {
                locked = addMutexLock("hcdm_canddecapprbill", String.valueOf(candSetSalActId), groupId, "createappl");
            } catch (KDBizException e) {
                removeMutexLock("hcdm_canddecapprbill", onbrdInfoIdToActIdMap.values(), "createappl");
                throw e;
            }
            if (!locked) {
                continue;
            }
            onbrdInfoIdToActIdMap.put(onbrdBillId, candSetSalActId);
            candidateSetSalActs.add(candSetSalActDyn);
        }

        // If every record was skipped, nothing is pushed and no lock needs releasing.
        if (CollectionUtils.isEmpty(onbrdInfoIdToActIdMap)) {
            return new DynamicObject[]{};
        }

        // Any exception from creation is logged and rethrown as KDBizException. The finally
        // releases the locks of the ids held in onbrdInfoIdToActIdMap.
        try {
            // 推送新申报单，并更新数据
            return createOnbrdBill(onbrdBillAndDepIdMap, onbrdInfoIdToActIdMap, candidateSetSalActs);
        } catch (Exception e) {
            logger.error("createCandSetSalApply createOnbrdBill error:", e);
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("创建候选人定薪申请单失败。","CandSetSalActEntryService_1","swc-hcdm-business",new Object[0])));
        } finally {
            removeMutexLock("hcdm_canddecapprbill", onbrdInfoIdToActIdMap.values(), "createappl");
        }
    }

    /**
     * 创建候选人定薪申请单
     */
    private DynamicObject[] createOnbrdBill(Map<Long, Map<String, Long>> onbrdBillAndDepIdMap, Map<Long, Long> onbrdInfoIdToActIdMap, List<DynamicObject> candidateSetSalActs) {
        logger.info("CandSetSalActEntryService createCandSetSalApply onbrdInfoIdToActIdMap:{}", onbrdInfoIdToActIdMap);
        // 推送定薪申请单
        List<Map<String, Object>> result = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdInfoIdToActIdMap);
        logger.info("CandSetSalActEntryService createCandSetSalApply result:{}", result);
        Set<Long> applyIds = CandSetSalActHelper.updateActStatus(candidateSetSalActs, result);
        List<DynamicObject> toAuditBillDys = new ArrayList<>(10);
        List<DynamicObject> toSynFileBillDys = new ArrayList<>(10);
        DynamicObject[] applyDyns = new DynamicObject[]{};
        // A new transaction makes saving the activity records and updating the applications a unit
        // apart from any caller transaction. Only KDBizException marks it for rollback here.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 更新候选人定薪流程状态
            CandSetSalActHelper.saveAct(candidateSetSalActs);
            // With no application ids returned, only the activity records are saved and an empty
            // array is returned.
            if (!CollectionUtils.isEmpty(applyIds)) {
                // 查询申请单，更新并尝试审核
                applyDyns = CandidateSetSalApplyService.queryApplById(applyIds);
                CandidateSetSalApplyService.doUpdateCandidateBillAndTryAudit(
                        applyDyns,
                        onbrdBillAndDepIdMap,
                        toAuditBillDys,
                        toSynFileBillDys);
            }
        } catch (KDBizException e) {
            txHandle.markRollback();
            logger.error("CandSetSalActEntryService createCandSetSalApply save error:", e);
            throw e;
        } finally {
            txHandle.close();
        }

        // The submit runs after the transaction is closed and uses the queried application objects
        // directly; unlike confirmEntryToAppl, they are not reloaded first. The result is only
        // logged.
        if(!CollectionUtils.isEmpty(toAuditBillDys)){
            for (DynamicObject billDy : toAuditBillDys){
                billDy.set("isdraft",Boolean.FALSE);
            }

            final OperationResult opResult = new OperationServiceImpl().localInvokeOperation("submiteffect",
                    toAuditBillDys.toArray(new DynamicObject[0]),getOperateOption());
            logger.info("try submiteffect is {}",opResult.isSuccess());
        }

        if (!CollectionUtils.isEmpty(toSynFileBillDys)) {
            try{
                // Sync-record failures are logged and swallowed, as in confirmEntryToAppl.
                ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForApplyBill(toSynFileBillDys.toArray(new DynamicObject[0]),
                        "4","hcdm_canddecapprbill","entryentity");
            }catch (Exception ext){
                logger.error(ext);
            }
        }
        return applyDyns;
    }

    /**
     * Releases each id's lock for the given entity and operation. Any error, including one from
     * closing the mutex, becomes a KDBizException.
     */
    private void removeMutexLock(String entityId, Collection<Long> ids, String op) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        try (DataMutex dataMutex = DataMutex.create()) {
            for (Long id : ids) {
                dataMutex.release(String.valueOf(id), entityId, op);
            }
        } catch (Exception exc) {
            logger.error("removeMutexLock dataMutex close error", exc);
            throw new KDBizException(exc, new ErrorCode("", ResManager.loadKDString("创建候选人定薪申请单失败","CandSetSalActEntryService_1","swc-hcdm-business",new Object[0])));
        }
    }

    /**
     * Returns false without acquiring anything when lock info already exists for the id; otherwise
     * returns the result of require. Exceptions become KDBizException, which stops the caller's
     * loop.
     */
    private boolean addMutexLock(String entityId, String id, String groupId, String op) {
        try (DataMutex dataMutex = DataMutex.create()) {
            Map<String, String> lockInfo = dataMutex.getLockInfo(id, groupId, entityId);
            if (null != lockInfo && !lockInfo.isEmpty()) {
                return false;
            }
            return dataMutex.require(id, groupId, entityId, op);
        } catch (Exception e) {
            logger.error("{} addMutexLock error ", groupId, e);
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("创建候选人定薪申请单失败","CandSetSalActEntryService_1","swc-hcdm-business",new Object[0])));
        }
    }

    /**
     * These variables run the submiteffect operation as an automatic call that skips the data and
     * special-data permission checks.
     */
    private static OperateOption getOperateOption() {
        OperateOption opOption = OperateOption.create();
        opOption.setVariableValue("isFromBotpAuto","true");
        opOption.setVariableValue("ishasright","true");
        opOption.setVariableValue("skipCheckDataPermission","true");
        opOption.setVariableValue("skipCheckSpecialDataPermission","true");
        return opOption;
    }
}
