/*
 * Pushes approved salary-adjustment bill entries into decision adjustment records and reports a
 * sync result for each apply-bill sync record. executeBatchSync turns sync records into
 * bill/file/standard-item keys, deduplicates the bill ids and processes them ten bills at a time.
 * Each batch gathers entries from completed bills and from confirm-person records (queryApplyBill,
 * queryConfirmData). It then splits them by attribution type and person and pushes each slice in
 * its own new transaction. afterPushDoOperation writes status "1" (success) or "2" (failure) back
 * onto detail rows and confirm records, and every outcome is appended to one shared result list.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;
import kd.sdk.swc.hcdm.common.api.IApplyBillSyncRecordService;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.application.sdkservice.DecAdjRecordSpiServiceImpl;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateDecApprovalBillServiceHelper;
import kd.swc.hcdm.common.decadjrecord.enums.DecAdjRecordDataSourceEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;

public class ApplyBillDetailSyncService implements IApplyBillSyncRecordService {
    private static final Log LOGGER = LogFactory.getLog(ApplyBillDetailSyncService.class);
    /**
     * Upper bound on detail rows sent in one saveDecAdjRecords call; person-grouped decrease
     * batches can exceed it (see partitionByPerson).
     */
    private static final int DEC_ADJ_BATCH_SIZE = 1000;
    /**
     * Number of distinct apply bills handled per outer batch; it also serves as an initial list
     * capacity in several places.
     */
    private static final int APPLY_BILL_BATCH_SIZE = 10;

    /**
     * Loads and saves hcdm_decadjdetail rows, whose ids are matched against apply-bill entry ids
     * (applybillent.id) when pushing.
     */
    private SWCDataServiceHelper detailService = new SWCDataServiceHelper("hcdm_decadjdetail");
    /**
     * Target of both the record push (saveDecAdjRecords) and the position-termination call made
     * before decrease-type pushes.
     */
    private DecAdjRecordSpiServiceImpl pushService = new DecAdjRecordSpiServiceImpl();

    private AdjApprovalApplicationService adjApprovalApplicationService = (AdjApprovalApplicationService) DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * 执行批量同步
     * @param applyBillSyncRecordIds 申请单同步记录
     */
    @Override
    public List<ApplyBillSyncResult> executeBatchSync(List<Long> applyBillSyncRecordIds) {
        // Returns an empty list for null or empty input, and also when no loaded record has both
        // an adjustment file and a bill id.
        LOGGER.info("ApplyBillDetailSyncService executeBatchSync : {}", applyBillSyncRecordIds);
        if (CollectionUtils.isEmpty(applyBillSyncRecordIds)) {
            return Collections.emptyList();
        }
        // 申请单、档案、标准项目组合键 -> 同步记录id
        Map<String, Long> groupMap;

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_appbillsyncrecord");
        QFilter filter = new QFilter("id", "in", applyBillSyncRecordIds);
        // Only id, bill, standard item and file are read; these four are enough to build the
        // lookup key used by every later step.
        DynamicObject[] syncRecordDys = helper.load("id,billid,standarditem,adjfile", new QFilter[] {filter});
        List<Long> applyBillIdsList = new ArrayList<>();
        groupMap = new HashMap<>(16);
        for (DynamicObject dy : syncRecordDys) {
            Long adjFileId = dy.getLong("adjfile.id");
            Long standardItemId = dy.getLong("standarditem.id");
            Long applyBillId = dy.getLong("billid");
            // Records with a zero file or bill id are skipped silently and get no result entry.
            if (adjFileId != 0L && applyBillId != 0L) {
                String unionKey;
                // A zero standard item yields the two-part key, otherwise the three-part key;
                // later lookups therefore try the three-part key first and fall back to the
                // two-part one.
                if (0L == standardItemId) {
                    unionKey = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId);
                } else {
                    unionKey = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId, standardItemId);
                }

                // If two records produce the same key, the later one overwrites the earlier, so
                // only one record id per key gets results.
                groupMap.put(unionKey, dy.getLong("id"));
                applyBillIdsList.add(applyBillId);
            }

        }
        // 没有可推送的申请单
        if (CollectionUtils.isEmpty(groupMap)) {
            return Collections.emptyList();
        }
        LOGGER.info("ApplyBillDetailSyncService executeBatchSync groupMap: {}", groupMap);
        List<Long> applyBillIds;
        // 申请单单据的分页执行
        applyBillIds = new ArrayList<>(new HashSet<>(applyBillIdsList));
        // Example: 23 distinct bills give batches of 10, 10 and 3.
        List<List<Long>> partition = ListUtils.partition(applyBillIds, APPLY_BILL_BATCH_SIZE);
        List<ApplyBillSyncResult> syncResult = new ArrayList<>(applyBillIds.size());
        for (List<Long> batchApplyBillIds : partition) {
            // A failure in one batch does not stop the others; results from earlier batches stay
            // in syncResult.
            try {
                this.extracted(batchApplyBillIds, groupMap, syncResult);
            } catch (Exception ext) {
                // Marks every record of the failed batch as FAILED with the exception message, so
                // the caller still gets a result for those records.
                setExceptionErrMsg(batchApplyBillIds, groupMap, syncResult, ext);
                LOGGER.error(ext);
            }
        }
        LOGGER.info("ApplyBillDetailSyncService ended{}", syncResult);
        return syncResult;
    }

    /**
     * Batch-level failure reporting: the error result carries no file id (null), because the
     * failure is not tied to one entry.
     */
    private void setExceptionErrMsg(List<Long> batchApplyBillIds, Map<String, Long> groupMap, List<ApplyBillSyncResult> syncResult, Exception ext) {
        if(CollectionUtils.isEmpty(batchApplyBillIds)){
            return;
        }
        String emptyErrorMsg = ResManager.loadKDString("未知错误。", "ApplyBillDetailSyncService_0", "swc-hcdm-business");
        String message = ext.getMessage();
        for (Map.Entry<String, Long> entry : groupMap.entrySet()) {
            Long recordId = entry.getValue();
            String key = entry.getKey();
            // A record belongs to a bill when its key contains the bill id as text; each matching
            // record gets one FAILED result for that bill.
            for (Long applyBillId : batchApplyBillIds) {
                // 如果申请单id是这条记录
                if (null != key && key.contains(String.valueOf(applyBillId))) {
                    if(recordId != null) {
                        syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(emptyErrorMsg + ":" + message,
                                Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED, applyBillId, null));
                    }
                }
            }
        }
    }

    /**
     * Order matters: queryApplyBill and queryConfirmData both fill the shared
     * toBePushDecAdjDetails and applyBillByIdMap before pushDecAdjDetail reads them.
     * confirmDataMapDecAdjDetail maps a bill entry id to the confirm record id used later for
     * status write-back.
     */
    private void extracted(List<Long> applyBillIds, Map<String, Long> groupMap, List<ApplyBillSyncResult> syncResult) {
        LOGGER.info("ApplyBillDetailSyncService extracted applyBillIds: {}", applyBillIds);
        Map<Long, List<DynamicObject>> toBePushDecAdjDetails = new HashMap<>(16);
        Map<Long, DynamicObject> applyBillByIdMap = new HashMap<>(16);
        // 查询出 申请单
        this.queryApplyBill(applyBillIds, toBePushDecAdjDetails, applyBillByIdMap, groupMap);
        // 查出确认人数据
        Map<Long, Long> confirmDataMapDecAdjDetail = new HashMap<>(16);
        List<DynamicObject> toBeUpdateConfirmDatas = new ArrayList<>(APPLY_BILL_BATCH_SIZE);
        this.queryConfirmData(applyBillIds, toBePushDecAdjDetails, applyBillByIdMap, toBeUpdateConfirmDatas, confirmDataMapDecAdjDetail, groupMap);
        // 按申请单单据维度推送
        this.pushDecAdjDetail(toBePushDecAdjDetails, applyBillByIdMap, confirmDataMapDecAdjDetail, toBeUpdateConfirmDatas, syncResult, groupMap);
    }

    /**
     * Pushes entries bill by bill; each slice of at most about DEC_ADJ_BATCH_SIZE rows is
     * committed or rolled back on its own. A failing slice therefore does not undo slices that
     * already succeeded.
     */
    private void pushDecAdjDetail(Map<Long, List<DynamicObject>> toBePushDecAdjDetails,
                                  Map<Long, DynamicObject> applyBillByIdMap,
                                  Map<Long, Long> confirmDataMapDecAdjDetail,
                                  List<DynamicObject> toBeUpdateConfirmDatas,
                                  List<ApplyBillSyncResult> syncResult, Map<String, Long> groupMap) {

        LOGGER.info("ApplyBillDetailSyncService pushDecAdjDetail toBePushDecAdjDetails: {} --------- {}",
                toBePushDecAdjDetails.keySet(),confirmDataMapDecAdjDetail);
        for (Map.Entry<Long, List<DynamicObject>> toBePushDecAdjDetailEntry : toBePushDecAdjDetails.entrySet()) {
            Long applyBillId = toBePushDecAdjDetailEntry.getKey();
            LOGGER.info("ApplyBillDetailSyncTask start push applyBillId：{}", applyBillId);
            List<DynamicObject> pushDecAdjDetails = toBePushDecAdjDetailEntry.getValue();
            // 申请单数据
            DynamicObject applyBillDynamicObject = applyBillByIdMap.get(applyBillId);

            // Decrease-type slices come first, and any decrease slice whose termination pre-step
            // failed is already removed here, so its entries get no result in this run.
            List<List<DynamicObject>> decAdjDetailsBatchList = partitionByAttributionType(DEC_ADJ_BATCH_SIZE, pushDecAdjDetails,applyBillDynamicObject);
            for (List<DynamicObject> decAdjDetails : decAdjDetailsBatchList) {
                // Collecting into a Set removes entries that were added twice, once by
                // queryApplyBill and once by queryConfirmData.
                Set<Long> entryIds = decAdjDetails.stream().map(obj -> obj.getLong("applybillent.id"))
                        .collect(Collectors.toSet());
                // The matching hcdm_decadjdetail rows are loaded by the bill entry ids, so detail
                // id equals bill entry id; buildParam and afterPushDoOperation rely on this.
                DynamicObject[] detailDyns = detailService.loadDynamicObjectArray(
                        new QFilter[] {new QFilter("id", "in", entryIds)});

                Map<String, Object> param = buildParam(applyBillDynamicObject, detailDyns);
                // requiresNew isolates this slice, so the push, the detail status save and the
                // confirm-data save roll back together on failure.
                TXHandle txHandle = TX.requiresNew();
                try {
                    Map<String, Object> returnMsg = pushService.saveDecAdjRecords(param);
                    // The loaded detail rows, not the bill entry rows, are passed on, because
                    // their statuses are what get saved.
                    this.afterPushDoOperation(confirmDataMapDecAdjDetail, toBeUpdateConfirmDatas, Lists.newArrayList(detailDyns), returnMsg, applyBillId, syncResult, groupMap);
                } catch (Exception ex) {
                    setExceptionErrMsg(syncResult, groupMap, applyBillId, decAdjDetails, ex);
                    LOGGER.error(ex);
                    // Rollback discards this slice's writes, while the FAILED results just added
                    // to syncResult stay in the returned list.
                    txHandle.markRollback();
                } finally {
                    txHandle.close();
                }
            }
            LOGGER.info("ApplyBillDetailSyncTask finish push applyBillId：{}", applyBillId);
        }
    }

    /**
     * Per-slice failure reporting. Each entry row maps to its sync record by trying the key with
     * standard item first and the key without it second. Entries with no matching record produce
     * no result.
     */
    private void setExceptionErrMsg(List<ApplyBillSyncResult> syncResult, Map<String, Long> groupMap, Long applyBillId, List<DynamicObject> decAdjDetails, Exception ex) {
        String emptyErrorMsg = ResManager.loadKDString("未知错误。", "ApplyBillDetailSyncService_0", "swc-hcdm-business");
        String message = ex.getMessage();
        for (DynamicObject obj : decAdjDetails) {
            // 如果是这条就设置错误提示
            Long adjFileId = obj.getLong("applybillent.adjfile.id");
            Long standardItemId = obj.getLong("applybillent.standarditem.id");
            String unionKeyHasStandardItem = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId, standardItemId);
            String unionKeyNoStandardItem = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId);
            Long recordId = groupMap.get(unionKeyHasStandardItem);
            if (null == recordId) {
                recordId = groupMap.get(unionKeyNoStandardItem);
            }
            if (recordId != null) {
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(emptyErrorMsg + ":" + message,
                        Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED, applyBillId, adjFileId));
            }
        }
    }

    /**
     * Sets each detail's sync status from the push reply and builds one result per detail that
     * maps to a sync record. It then saves the details and updates the related confirm records. A
     * detail succeeds only when the overall reply succeeded and its own row is not listed as
     * failed.
     */
    private void afterPushDoOperation(Map<Long, Long> confirmDataMapDecAdjDetail,
                                      List<DynamicObject> toBeUpdateConfirmDatas,
                                      List<DynamicObject> decAdjDetails,
                                      Map<String, Object> returnMsg, Long applyBillId,
                                      List<ApplyBillSyncResult> syncResult,
                                      Map<String, Long> groupMap) {
        String emptyErrorMsg = ResManager.loadKDString("未知错误。", "ApplyBillDetailSyncService_0", "swc-hcdm-business");
        // Row-level failures are keyed by the detail id, since buildParam sends each detail id as
        // _uniquecode.
        Set<Long> failEntryIds = parsePushReturnData(returnMsg);

        // The reply must contain a boolean success entry; a missing one fails the unboxing and
        // sends the slice to the rollback path.
        boolean success = (boolean) returnMsg.get("success");
        Object messageObj = returnMsg.get("message");
        String message = null;

        // message stays null on success, so a row that failed individually inside a successful
        // reply reports only the reply's errorMsg (possibly null).
        if (!success) {
            message = messageObj != null ? (String) messageObj : emptyErrorMsg;
        }
        Map<Long, Boolean> confirmDataSynStatusMap = new HashMap<>(confirmDataMapDecAdjDetail.size());
        // Details whose id has no confirm record get a FALSE starting status and are not tracked
        // in confirmDataSynStatusMap on the failure path.
        for (DynamicObject obj : decAdjDetails) {
            Long confirmDataId = confirmDataMapDecAdjDetail.get(obj.getLong("id"));
            Boolean confirmDataSynStatus = Boolean.FALSE;
            if(null != confirmDataId){
                confirmDataSynStatus = confirmDataSynStatusMap.getOrDefault(confirmDataId, Boolean.FALSE);
            }
            Long adjFileId = obj.getLong("adjfile.id");
            Long standardItemId = obj.getLong("standarditem.id");
            String unionKeyHasStandardItem = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId, standardItemId);
            String unionKeyNoStandardItem = CandidateDecApprovalBillServiceHelper.getUnionKey(applyBillId, adjFileId);
            Long recordId = groupMap.get(unionKeyHasStandardItem);
            if(null == recordId){
                recordId = groupMap.get(unionKeyNoStandardItem);
            }
            // Details without a matching sync record are skipped entirely: their status is not
            // changed and no result is produced, though they are still saved below.
            if(null == recordId){
                continue;
            }
            // Example: success=true and data holding one row with success=false and _uniquecode
            // "42" gives detail 42 status "2" and every other detail "1".
            if (success && !failEntryIds.contains(obj.getLong("id"))) {
                obj.set("synstatus", "1");
                confirmDataSynStatusMap.put(confirmDataId, confirmDataSynStatus || Boolean.TRUE);
                // 要推送的申请单分录，在申请单同步记录中一一对应，则我回写到申请单同步记录上去
                if(recordId != null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage("success",
                            Lists.newArrayList(recordId), true, ApplyBillSyncStatusEnum.SUCCESS, applyBillId, adjFileId));
                }
            } else {
                // Status "2" marks the row for a retry, since both queries accept "2" as not yet
                // synced.
                obj.set("synstatus", "2");
                if(null != confirmDataId) {
                    confirmDataSynStatusMap.put(confirmDataId, confirmDataSynStatus || Boolean.FALSE);
                }
                // The reply's errorMsg wins over message when present.
                String errorMsg = (String) returnMsg.get("errorMsg");
                if(recordId != null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg != null ? errorMsg : message,
                            Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED, applyBillId, adjFileId));
                }
            }
        }
        // Details are saved after the loop so each status set above is persisted in this slice's
        // transaction.
        DynamicObject[] detailDyns = new DynamicObject[decAdjDetails.size()];
        detailService.save(decAdjDetails.toArray(detailDyns));

        // Confirm records with no entry in the map keep their current status; only those tied to
        // details in this slice are changed.
        for (DynamicObject toBeUpdateConfirmData : toBeUpdateConfirmDatas) {
            Boolean synStatus = MapUtils.getBoolean(confirmDataSynStatusMap, toBeUpdateConfirmData.getLong("id"));
            if(null == synStatus){
                continue;
            }
            toBeUpdateConfirmData.set("synstatus", synStatus ? "1" : "2");
        }

        // All confirm records collected for the outer bill batch are saved again on every slice,
        // including ones this slice did not touch.
        DynamicObject[] updateConfirmDatas = new DynamicObject[toBeUpdateConfirmDatas.size()];
        adjApprovalApplicationService.saveAdjConfirmData(toBeUpdateConfirmDatas.toArray(updateConfirmDatas));
    }

    /**
     * Returns the ids of rows the push reported as failed; a missing data list means no row-level
     * failures.
     */
    private Set<Long> parsePushReturnData(Map<String, Object> returnMsg) {
        List<Map<String, Object>> returnData = (List<Map<String, Object>>) returnMsg.get("data");
        if (returnData == null) {
            returnData = new ArrayList<>(APPLY_BILL_BATCH_SIZE);
        }
        LOGGER.info("saveDecAdjRecords return data:{}", returnData);
        // Each data row must carry a boolean success and a non-null _uniquecode that parses as a
        // long, or the stream throws.
        return returnData.stream()
                .filter(data -> !(boolean) data.get("success"))
                .map(data -> Long.valueOf(data.get("_uniquecode").toString()))
                .collect(Collectors.toSet());
    }

    /**
     * Builds the saveDecAdjRecords request: one map per detail row plus the skip-save-check flag.
     * Each map copies the row's field values, with reference fields reduced to ids.
     */
    private Map<String, Object> buildParam(DynamicObject applyBillDynamicObject, DynamicObject[] decAdjDetails) {
        Long adjReason = applyBillDynamicObject.getLong("salaryadjrsn.id");
        String billNo = applyBillDynamicObject.getString("billno");
        Map<String, Object> param = new HashMap<>(8);
        List<Map<String, Object>> detailList = new ArrayList<>(decAdjDetails.length);
        param.put("data", detailList);
        param.put("swcSkipSaveCheck", "true");

        // The property set is read from the first row and applied to all rows, so the array must
        // be non-empty and all rows must share one type.
        DataEntityPropertyCollection entryProperties = decAdjDetails[0].getDataEntityType().getProperties();
        // System maximum effective end date, used as the default end date when the detail has no
        // enddate field.
        Date maxBsled = TimelineServiceHelper.getSysMaxEffEndDate();

        for (DynamicObject obj : decAdjDetails) {
            Map<String, Object> mapObj = new HashMap<>(entryProperties.size());
            detailList.add(mapObj);
            // Put before the property copy, so a detail property of the same name would overwrite
            // this value.
            mapObj.put("salaryadjustrsn", obj.getLong("entsalaryadjrsn.id"));
            // 将实体属性复制到参数
            for (IDataEntityProperty property : entryProperties) {
                // 字段名同值拷贝
                String fileName = property.getName();
                // The id is sent as _uniquecode text so parsePushReturnData can map row failures
                // back to this detail.
                if (SWCStringUtils.equals(fileName, "id")) {
                    mapObj.put("_uniquecode", String.valueOf(obj.get(fileName)));
                    continue;
                }
                // The file is sent by its boid instead of its own id.
                if (SWCStringUtils.equals(fileName, "adjfile")) {
                    mapObj.put(fileName, obj.getLong("adjfile.boid"));
                    continue;
                }
                if (property instanceof BasedataProp) {
                    // 基础资料属性列的值
                    mapObj.put(fileName, CommonHcdmBizHelper.tryGetIdFromDynamicObject(obj, fileName));
                    continue;
                }
                if (property instanceof MulBasedataProp) {
                    // 多选基础资料属性的值
                    mapObj.put(fileName, CommonHcdmBizHelper.tryGetIdsFromDynamicObject(obj, fileName));
                    continue;
                }
                mapObj.put(fileName, obj.get(fileName));
            }

            // putIfAbsent keeps any value already copied from a same-named property; these
            // defaults fill only missing fields.
            mapObj.putIfAbsent("enddate", maxBsled);
            mapObj.putIfAbsent("datasource", DecAdjRecordDataSourceEnum.APPLY_BILL.getCode());
            mapObj.putIfAbsent("bussinessid", obj.getLong("applybill"));
            mapObj.putIfAbsent("bizentity", "hcdm_applybill");
            mapObj.putIfAbsent("biznumber", billNo);
            mapObj.putIfAbsent("creator", applyBillDynamicObject.getLong("creator"));
        }
        return param;
    }

    /**
     * Splits one bill's entries into push slices. Decrease-type entries come first, grouped by
     * person and run through the termination pre-step. Adjustment-type entries follow in plain
     * fixed-size slices. Entries with any other or no attribution type are left out of every slice
     * and are not pushed.
     */
    private List<List<DynamicObject>> partitionByAttributionType(int batchSize, List<DynamicObject> pushDecAdjDetails,DynamicObject applyBillDynamicObject) {
        List<List<DynamicObject>> batchList = new ArrayList<>(APPLY_BILL_BATCH_SIZE);
        // 根据归因分类进行分组
        Map<String, List<DynamicObject>> typeGroupMap = pushDecAdjDetails.stream().collect(Collectors.groupingBy(detail -> {
            // A null attribution type becomes the empty-string group, which matches neither the
            // decrease nor the adjustment code.
            String attrType = detail.getString("applybillent.entsalaryadjrsn.attributiontype");
            return attrType != null ? attrType : "";
        }));

        // Only decrease-type batches go through the termination pre-step, and failing batches are
        // dropped from decBatchList before it is added.
        List<DynamicObject> decDetails = typeGroupMap.getOrDefault(AdjAttributionTypeEnum.DECATTRTYPE.getCode(), Collections.emptyList());
        if(!decDetails.isEmpty()) {
            List<List<DynamicObject>> decBatchList = partitionByPerson(batchSize, decDetails);
            // 去执行减员场景的联动操作
            decScenePreOperation(decBatchList);
            batchList.addAll(decBatchList);
        }

        List<DynamicObject> adjDetails = typeGroupMap.getOrDefault(AdjAttributionTypeEnum.ADJATTRTYPE.getCode(), Collections.emptyList());
        if (!adjDetails.isEmpty()) {
            batchList.addAll(ListUtils.partition(adjDetails, batchSize));
        }

        return batchList;
    }

    /**
     * Keeps all entries of one assignment in the same batch, so a batch is flushed only after a
     * whole person is added. Example: batchSize 1000 with persons of 600 and 500 rows gives one
     * batch of 1100. Person order follows HashMap iteration.
     */
    private List<List<DynamicObject>> partitionByPerson(int batchSize, List<DynamicObject> details) {
        List<List<DynamicObject>> batchList = new ArrayList<>(APPLY_BILL_BATCH_SIZE);
        // A null assignment id would make groupingBy throw, so every decrease entry needs an
        // assignment.
        Map<Long, List<DynamicObject>> personBillMap =
            details.stream().collect(Collectors.groupingBy(d -> d.getLong("applybillent.assignment.id")));
        List<DynamicObject> currentBatch = new ArrayList<>(batchSize);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : personBillMap.entrySet()) {
            currentBatch.addAll(mapEntry.getValue());
            if (currentBatch.size() >= batchSize) {
                batchList.add(currentBatch);
                currentBatch = new ArrayList<>(APPLY_BILL_BATCH_SIZE);
            }
        }
        if(!currentBatch.isEmpty()){
            batchList.add(currentBatch);
        }
        return batchList;
    }

    /**
     * Runs the termination pre-step per batch and removes in place each batch whose call did not
     * report success.
     */
    private void decScenePreOperation(List<List<DynamicObject>> batchList) {
        Iterator<List<DynamicObject>> iterator = batchList.iterator();
        while (iterator.hasNext()) {
            List<DynamicObject> dynamicObjects = iterator.next();
            if (!doDecScenePreOperation(dynamicObjects)) {
                LOGGER.error("invoke terminateByFile error,party data terminate fail！");
                iterator.remove();
            }
        }
    }

    /**
     * Collects pushable entry rows from completed bills (billstatus "C"). Each returned row is one
     * bill entry, flattened with its bill header fields. A row is kept only if its three-part key
     * is in groupMap, its scheme's sync condition is null or contains "1", and its status is
     * unsynced or failed.
     */
    private void queryApplyBill(List<Long> applyBillIds, Map<Long, List<DynamicObject>> toBePushDecAdjDetails,
                                Map<Long, DynamicObject> applyBillByIdMap, Map<String, Long> groupMap) {
        SWCDataServiceHelper billService = new SWCDataServiceHelper("hcdm_applybill");
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        // An empty id list drops the id condition, so the query would cover every completed bill;
        // executeBatchSync never passes an empty batch.
        if (!CollectionUtils.isEmpty(applyBillIds)) {
            billStatus.and(new QFilter("id", "in", applyBillIds));
        }
        DynamicObject[] applyBills = billService.queryOriginalArray("id,billno,creator,salaryadjrsn.id,"
                        + "salaryadjrsn.attributiontype,applybillent.id,applybillent.synstatus,applybillent,applybillent.adjfile,applybillent.adjfile.id,"
                        + "applybillent.adjfile.boid,applybillent.assignment.id,applybillent.entsalaryadjscm,applybillent.standarditem,applybillent.standarditem.id,"
                        + "applybillent.entsalaryadjscm.datasyncondition,applybillent.startdate,applybillent.entsalaryadjrsn,applybillent.entsalaryadjrsn.attributiontype",
                new QFilter[] { billStatus });
        // Accepted entry statuses: "0" or "2", or a blank value written as empty or a single
        // space.
        List<String> synStatus = Lists.newArrayList("0", "2", "", " ");
        for (DynamicObject billDyn : applyBills) {
            long id = billDyn.getLong("id");
            long adjFileId = billDyn.getLong("applybillent.adjfile.id");
            long standardItemId = billDyn.getLong("applybillent.standarditem.id");
            // Only the three-part key is built here, so sync records stored under the two-part key
            // (no standard item) do not pick up rows in this query.
            String unionKey = CandidateDecApprovalBillServiceHelper.getUnionKey(id, adjFileId, standardItemId);
            String datasyncondition = billDyn.getString("applybillent.entsalaryadjscm.datasyncondition");
            // 有同步记录、满足同步条件且未同步成功的分录
            if (groupMap.containsKey(unionKey) && (datasyncondition == null || datasyncondition.contains("1"))
                    && synStatus.contains(billDyn.getString("applybillent.synstatus"))) {
                List<DynamicObject> decAdjDetails = toBePushDecAdjDetails.computeIfAbsent(id, key -> new ArrayList<>());
                decAdjDetails.add(billDyn);
                applyBillByIdMap.put(id, billDyn);
            }
        }
    }

    /**
     * Adds entries whose adjustment file has a confirmed or refused confirm-person record that is
     * not yet synced. Those rows are queued for push, and each entry id is linked to its confirm
     * record for status write-back. No bill status filter is applied here, unlike queryApplyBill.
     */
    private void queryConfirmData(List<Long> applyBillIds, Map<Long, List<DynamicObject>> toBePushDecAdjDetails,
                                  Map<Long, DynamicObject> applyBillByIdMap, List<DynamicObject> toBeUpdateConfirmDatas,
                                  Map<Long, Long> confirmDataMapDecAdjDetail, Map<String, Long> groupMap) {
        QFilter filter = new QFilter("confirmstatus", "in", Lists.newArrayList(AdjConfirmFeedbackStatus.CONFIRMED.getCode(),
                AdjConfirmFeedbackStatus.REFUSED.getCode()));
        filter.and(new QFilter("synstatus", "in", Lists.newArrayList("0", "2")));
        filter.and(new QFilter("bizbillentity", "=", "hcdm_applybill"));
        if (!CollectionUtils.isEmpty(applyBillIds)) {
            filter.and(new QFilter("bizbillid", "in", applyBillIds));
        }

        // Confirm records are grouped by bill id below, and only those bills are loaded.
        DynamicObject[] confirmDatas = adjApprovalApplicationService.queryConfirmPersonByFilters(
                "id,creator,bizbillid,bizbillentity,adjfile.id,synstatus", filter.toArray());
        // 按申请单id分组
        Map<Long, List<DynamicObject>> confirmDataByBizBillId = Arrays.stream(confirmDatas)
                .collect(Collectors.groupingBy(confirmData -> confirmData.getLong("bizbillid")));

        SWCDataServiceHelper billService = new SWCDataServiceHelper("hcdm_applybill");
        DynamicObject[] dynamicObjects = billService.queryOriginalArray("id,billno,creator,"
                + "salaryadjrsn.id,salaryadjrsn.attributiontype,applybillent.id,applybillent,applybillent.adjfile,applybillent.adjfile.id,applybillent.adjfile.boid,applybillent.assignment.id,"
                        + "applybillent.entsalaryadjscm,applybillent.standarditem,applybillent.startdate,applybillent.enddate,"
                        + "applybillent.entsalaryadjrsn,applybillent.entsalaryadjrsn.attributiontype",
                new QFilter[] { new QFilter("id", "in", confirmDataByBizBillId.keySet()) });
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            List<DynamicObject> dynamicObjectList = confirmDataByBizBillId.get(id);
            // toMap throws if one bill has two confirm records for the same file, which fails the
            // whole bill batch in executeBatchSync.
            Map<Long, DynamicObject> confirmDatasTempByFileId = dynamicObjectList.stream()
                    .collect(Collectors.toMap(k -> k.getLong("adjfile.id"), v -> v));
            Set<Long> adjFilesIds = confirmDatasTempByFileId.keySet();
            long applyBillAdjFileID = dynamicObject.getLong("applybillent.adjfile.id");
            // Matching here uses the two-part key without standard item.
            String unionKey = CandidateDecApprovalBillServiceHelper.getUnionKey(id, applyBillAdjFileID);
            if (adjFilesIds.contains(applyBillAdjFileID) && groupMap.containsKey(unionKey)) {
                // The same confirm record is added once per matching entry row, so it can appear
                // several times in the list.
                toBeUpdateConfirmDatas.add(confirmDatasTempByFileId.get(applyBillAdjFileID));
                applyBillByIdMap.put(id, dynamicObject);
                List<DynamicObject> decAdjDetails = toBePushDecAdjDetails.computeIfAbsent(id, key -> new ArrayList<>());
                decAdjDetails.add(dynamicObject);

                DynamicObject confirmData = confirmDatasTempByFileId.get(applyBillAdjFileID);
                confirmDataMapDecAdjDetail.put(dynamicObject.getLong("applybillent.id"),confirmData.getLong("id"));
            }
        }
    }

    /**
     * Before a decrease push, ends each affected assignment's data the day before its earliest
     * entry start date via terminateByAssignment. Returns true without calling anything when the
     * salary parameter needcuttdata is false; a missing parameter counts as true.
     */
    private boolean doDecScenePreOperation(List<DynamicObject> detailDyns) {
        Map<String, Object> salaryParam = SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salaryadjparam");
        boolean needCutData = MapUtils.getBoolean(salaryParam, "needcuttdata", true);
        LOGGER.info("ApplyBillDetailSyncService.doDecScenePreOperation needCutData:{}", needCutData);
        if (!needCutData) {
            return true;
        }

        Map<Long, List<DynamicObject>> assignmentToDyns = detailDyns.stream().collect(
                Collectors.groupingBy(bill -> bill.getLong("applybillent.assignment.id")));
        Map<String, Object> param = new HashMap<>(8);
        List<Map<String, Object>> dataList = new ArrayList<>(assignmentToDyns.size());
        param.put("data", dataList);
        for (Map.Entry<Long, List<DynamicObject>> subMap : assignmentToDyns.entrySet()) {
            // Assignments whose entries all lack a start date are left out of the request.
            Long assignmentId = subMap.getKey();
            DynamicObject matchObj = subMap.getValue()
                    .stream().filter(obj -> obj.get("applybillent.startdate") != null)
                    .min(Comparator.comparing(o -> o.getDate("applybillent.startdate"))).orElse(null);
            if (matchObj != null) {
                Map<String, Object> dataMap = new HashMap<>(2);
                dataMap.put("assignmentId", assignmentId);
                // Example: if an assignment's entries start on the 10th and the 20th, the earliest
                // is chosen and endDate is the 9th.
                dataMap.put("endDate", SWCDateTimeUtils.addDay(matchObj.getDate("applybillent.startdate"), -1L));
                dataList.add(dataMap);
            }
        }
        // Called even when dataList is empty, and the request param is logged rather than the
        // reply.
        Map<String, Object> returnData = pushService.terminateByAssignment(param);
        LOGGER.info("doDecScenePreOperation result {}", param);
        // The reply must contain a Boolean success entry; null here throws on unboxing instead of
        // returning false.
        return (Boolean) returnData.get("success");
    }
}
