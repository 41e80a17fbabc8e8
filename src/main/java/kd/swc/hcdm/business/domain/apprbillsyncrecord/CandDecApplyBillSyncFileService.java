/*
 * Pushes candidate salary-setting application bills into compensation adjustment files and records
 * a per-item sync result for each sync record. executeBatchSync loads the sync records and groups
 * them by bill and standard item. It then handles the bill ids in batches of BATCH_SIZE. For each
 * batch, syncBatch loads the bills and doSyncData saves the file basic info, maps the returned
 * file ids back to bills, matches a file version for each item's start date, can first end open
 * records per assignment, and saves the detail records. The shared groupMap (bill id to standard
 * item id string to sync record id) and the syncResult list gather outcomes across every batch,
 * and updateApplySyncInfo writes the bill status last.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjFileInfoSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjRecordSpiService;
import kd.sdk.swc.hcdm.common.api.IApplyBillSyncRecordService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.syncfile.CandidateSetSalApplyService;
import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * 候选人定调薪申请下推档案服务实现
 *
 */
public class CandDecApplyBillSyncFileService implements IApplyBillSyncRecordService {
    private static final Log LOGGER = LogFactory.getLog(CandDecApplyBillSyncFileService.class);
    /**
     * Maximum number of bill ids passed to one syncBatch call; for example, 1200 collected ids run
     * as batches of 500, 500 and 200.
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Returns one ApplyBillSyncResult per outcome added by the helpers below. Sync records whose
     * bill or standard item cannot be read are skipped and get no result, and an empty or null
     * input returns an empty list without any query.
     */
    @Override
    public List<ApplyBillSyncResult> executeBatchSync(List<Long> applyBillSyncRecordIds) {
        LOGGER.info("CandDecApplyBillSyncFileService executeBatchSync start:{}", applyBillSyncRecordIds);
        //同步记录数据加载
        if(CollectionUtils.isEmpty(applyBillSyncRecordIds)) {
            return new ArrayList<>();
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_appbillsyncrecord");
        QFilter filter = new QFilter("id", "in", applyBillSyncRecordIds);
        // Only id, billid, standarditem and adjfile are loaded, so the grouping below can rely on
        // those fields alone.
        DynamicObject[] dys = helper.load("id,billid,standarditem,adjfile", new QFilter[]{filter});
        LOGGER.info("ApplyBillDetailSyncTask started : {}", applyBillSyncRecordIds);
        //按照申请单id和调薪项目id分组
        List<Long> applyBillIdsList = new ArrayList<>();
        // Built once for the whole call and passed unchanged into every batch. If two sync records
        // share the same bill and standard item, the later one replaces the earlier in the inner
        // map.
        Map<Long, Map<String, Long>> groupMap = new HashMap<>(16);
        for (DynamicObject dy : dys) {
            Long applyBillId = dy.getLong("billid");
            Long standardItem = dy.getLong("standarditem.id");
            if(applyBillId == null || null == standardItem) {
                continue;
            }
            Map<String, Long> itemGroupMap = groupMap.computeIfAbsent(applyBillId, key -> new HashMap<>(16));
            itemGroupMap.put(String.valueOf(standardItem), dy.getLong("id"));
            // A bill id is added once per sync record, so a bill with three items appears three
            // times here. Duplicates are removed before partitioning, so each bill is loaded in
            // one batch only.
            applyBillIdsList.add(applyBillId);
        }
        //拆包500条数据
        List<List<Long>> partition = ListUtils.partition(applyBillIdsList.stream().distinct().collect(Collectors.toList()), BATCH_SIZE);
        List<ApplyBillSyncResult> syncResult = new ArrayList<>(applyBillIdsList.size());
        for (List<Long> list : partition) {
            syncBatch(groupMap, syncResult, list);
        }
        return syncResult;
    }

    /**
     * Processes one partition. It returns without adding any result when no bill passes
     * queryData's filters or when the conversion yields no parameters.
     */
    private void syncBatch(Map<Long, Map<String, Long>> groupMap, List<ApplyBillSyncResult> syncResult, List<Long> list) {
        // 根据申请单ID加载DY
        DynamicObject[] applyBillDys = queryData(list);
        if (SWCArrayUtils.isEmpty(applyBillDys)) {
            return;
        }
        //转换成调用档案保存接口需要的参数
        List<CandDecApprBillSyncFileParam> params = ApplyBillSyncRecordServiceHelper.transformAdjFileSaveParams(Lists.newArrayList(applyBillDys));
        if(CollectionUtils.isEmpty(params)) {
            return;
        }
        //同步档案数据
        doSyncData(params, syncResult, groupMap, applyBillDys);
    }

    /**
     * 同步调薪档案数据信息
     * @param dataList 候选人定调薪申请单同步档案数据保存对象
     * @param syncResult 申请单同步记录结果
     */
    private void doSyncData(List<CandDecApprBillSyncFileParam> dataList, List<ApplyBillSyncResult> syncResult, Map<Long, Map<String, Long>> groupMap, DynamicObject[] applyBillDys) {
        if(CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // Any exception in the steps below is logged and swallowed. Results already added to
        // syncResult remain, and the bill status update at the end is not reached for this batch.
        try {
            // Sync records of the bills in this batch only.
            Map<Long, Map<String, Long>> batchGroupMap = dataList.stream().map(CandDecApprBillSyncFileParam::getBillId).distinct()
                    .filter(groupMap::containsKey).collect(Collectors.toMap(id -> id, groupMap::get));
            //1.同步档案基础信息
            List<Map<String, Object>> personDataParamList = new ArrayList<>(dataList.size());
            // 申请单id, 调薪明细数据
            Map<String, List<Map<String, Object>>> decAdjRecordMap = new HashMap<>(16);
            // 定调薪项唯一编码ID, 申请单ID
            Map<String, Long> decItemIdApplyBillIdMap = new HashMap<>(16);
            // 定调薪项唯一编码ID, 调薪项ID
            Map<String, Long> decItemStandItemMap = new HashMap<>(16);
            // Fills the four collections in one pass: person rows for the file save, item rows
            // keyed by bill id string, and each item unique code mapped to its bill id and to its
            // standard item id.
            buildFileSaveParams(dataList, personDataParamList, decAdjRecordMap, decItemIdApplyBillIdMap, decItemStandItemMap);
            Map<String, Object> syncAdjFileResult = null;
            if(!CollectionUtils.isEmpty(personDataParamList)) {
                // On a service exception syncAdjFile has already marked records failed and returns
                // an empty map, so the check below skips the mapping step.
                syncAdjFileResult = syncAdjFile(personDataParamList, syncResult, batchGroupMap);
            }
            //key=档案Id, 单据Id，即定调薪项目唯一编码
            Map<Long, String> adjFIleBillIdMap = new HashMap<>(16);
            //key=单据ID,value=档案Id
            Map<Long, Long> billIdAdjFIleMap = new HashMap<>(16);
            if(!CollectionUtils.isEmpty(syncAdjFileResult)) {
                // Only files reported as saved with a non-zero id enter the two maps. A batch
                // where no file came back ends at the next check, with no detail save and no bill
                // update.
                afterSyncAdjFileResult(syncResult, batchGroupMap, syncAdjFileResult, adjFIleBillIdMap, billIdAdjFIleMap);
            }
            if(CollectionUtils.isEmpty(adjFIleBillIdMap)) {
                LOGGER.info("CandDecApplyBillSyncFileService adjFIleBillIdMap is empty : ");
                return;
            }
            //根据定调薪生效日期匹配档案版本
            Map<String, Object> decDetailSyncParams = matchAdjFileVersion(decAdjRecordMap, adjFIleBillIdMap, groupMap, decItemIdApplyBillIdMap, syncResult);
            //调用调薪明细保存接口，同步定调薪项
            Map<String, Object> syncDecAdjRecordsResult = null;
            if(!CollectionUtils.isEmpty(decDetailSyncParams)) {
                // Must run before saveDecAdjRecords so that existing records for the same
                // assignment are ended before the new rows are stored.
                doDecScenePreOperation(decDetailSyncParams);
                syncDecAdjRecordsResult = IDecAdjRecordSpiService.get().saveDecAdjRecords(decDetailSyncParams);
            }
            afterSyncDecDetailResult(syncResult, batchGroupMap, syncDecAdjRecordsResult, decItemStandItemMap, decItemIdApplyBillIdMap, billIdAdjFIleMap);
            //更新下推状态
            updateApplySyncInfo(syncResult, applyBillDys, billIdAdjFIleMap);
        } catch (Exception ext) {
            LOGGER.error("CandDecApplyBillSyncFileService doSyncData error : ", ext);
        }
    }

    /**
     * 调用调薪明细保存接口前的预处理场景的辅助方法
     * @param decDetailSyncParams 定调薪项参数
     */
    private void doDecScenePreOperation(Map<String, Object> decDetailSyncParams) {
        //是否终止新增区间薪酬数据
        Map<String, Object> salaryParam = SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salaryadjparam");
        // The parameter defaults to true when the salary parameter set has no "needcuttdata"
        // entry, so termination runs unless it is explicitly switched off.
        boolean needCutData = MapUtils.getBoolean(salaryParam, "needcuttdata", true);
        LOGGER.info("CandDecApplyBillSyncFileService.doDecScenePreOperation needCutData:{}", needCutData);
        if(!needCutData) {
            return;
        }
        //获取定调薪项参数
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) decDetailSyncParams.get("data");
        if(CollectionUtils.isEmpty(dataList)) {
            return;
        }
        Map<Long, Date> assignmentToMinStartDate = new HashMap<>(16);
        for (Map<String, Object> data : dataList) {
            Long assignmentId = MapUtils.getLong(data, "assignment");
            Date startDate = (Date) data.get("startdate");
            if(assignmentId == null || assignmentId == 0 || startDate == null) {
                continue;
            }
            // Keeps the earliest start date per assignment; for example, rows starting on day 10
            // and day 5 for the same assignment leave day 5.
            assignmentToMinStartDate.merge(assignmentId, startDate, (existing, newDate) -> newDate.before(existing) ? newDate : existing);
        }
        if(assignmentToMinStartDate.isEmpty()) {
            return;
        }
        List<Map<String, Object>> terminateDataList = new ArrayList<>(assignmentToMinStartDate.size());
        for (Map.Entry<Long, Date> entry : assignmentToMinStartDate.entrySet()) {
            Map<String, Object> dataMap = new HashMap<>(2);
            dataMap.put("assignmentId", entry.getKey());
            // Ends existing data one day before the earliest new start; a new start on day 5 gives
            // an end date of day 4.
            dataMap.put("endDate", SWCDateTimeUtils.addDay(entry.getValue(), -1L));
            terminateDataList.add(dataMap);
        }
        Map<String, Object> terminateParam = new HashMap<>(16);
        terminateParam.put("data", terminateDataList);
        // One terminate call covers all assignments in the batch. Its result is only logged and
        // does not affect the sync results.
        Map<String, Object> result = IDecAdjRecordSpiService.get().terminateByAssignment(terminateParam);
        LOGGER.info("CandDecApplyBillSyncFileService.doDecScenePreOperation result:{}", result);
    }

    /**
     * 更新申请单单据同步信息辅助方法
     * @param syncResult 同步结果集
     * @param applyBillDys 同步记录关联的申请单单据
     */
    private void updateApplySyncInfo(List<ApplyBillSyncResult> syncResult, DynamicObject[] applyBillDys, Map<Long, Long> billIdAdjFIleMap) {
        LOGGER.debug("CandSetSalApplySyncFileTask updateApplySyncInfo start {} --- {}", JSON.toJSONString(syncResult), billIdAdjFIleMap);
        // Indexes the loaded bills by id; if an id occurred twice, the first object is kept.
        Map<Long, DynamicObject> applyBillMap = Arrays.stream(applyBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (k1, k2) -> k1));
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        Map<Long, List<ApplyBillSyncResult>> resultGroup = syncResult.stream().filter(r -> r.getApplyBillId() != null)
                .collect(Collectors.groupingBy(ApplyBillSyncResult::getApplyBillId));
        for (Map.Entry<Long, List<ApplyBillSyncResult>> entry : resultGroup.entrySet()) {
            List<ApplyBillSyncResult> applyBillSyncResultList = entry.getValue();
            // A bill counts as successful only when every result for it succeeded. For example,
            // two items with one failure make the bill fail.
            boolean isSuccess = true;
            for (ApplyBillSyncResult applyBillSyncResult : applyBillSyncResultList) {
                if(!applyBillSyncResult.isSuccess()) {
                    isSuccess = false;
                }
            }
            DynamicObject applyBillDyn = applyBillMap.get(entry.getKey());
            if(null == applyBillDyn) {
                LOGGER.info("CandSetSalApplySyncFileTask updateApplySyncInfo applyBillDyn is null !");
                continue;
            }
            // "2" is written when any item failed. Otherwise "1" is written together with the file
            // id from billIdAdjFIleMap, which is null for a bill whose file id was never recorded.
            if(!isSuccess) {
                applyBillDyn.set("syncfilestatus", "2");
            } else {
                applyBillDyn.set("syncfilestatus", "1");
                applyBillDyn.set("adjfile", billIdAdjFIleMap.get(entry.getKey()));
            }
            applyBillDyn.set("modifier", currUserId);
            applyBillDyn.set("modifytime", currDate);
        }
        // 更新申请单下推状态
        HRBaseServiceHelper applyServiceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        // Saves every loaded bill of the batch in one call, including bills that got no result
        // entry and were therefore left unchanged.
        applyServiceHelper.update(applyBillDys);
    }

    /**
     * 调用调薪明细接口保存后的后续操作辅助方法
     * @param syncResult 写回的同步结果集
     * @param groupMap 申请单ID与申请单定调薪项的同步信息ID封装的Map
     * @param syncDecAdjRecordsResult 调用调薪明细接口保存后的结果
     * @param decItemStandItemMap 根据定调薪项ID封装成Map
     * @param decItemIdApplyBillIdMap 根据定调薪项ID封装成Map
     * @param billIdAdjFIleMap 申请单id，档案Id
     */
    private void afterSyncDecDetailResult(List<ApplyBillSyncResult> syncResult, Map<Long, Map<String, Long>> groupMap, Map<String, Object> syncDecAdjRecordsResult, Map<String, Long> decItemStandItemMap, Map<String, Long> decItemIdApplyBillIdMap, Map<Long, Long> billIdAdjFIleMap) {
        // Collects the unique codes of rows the detail service reported as not successful. It runs
        // before the empty-data check and returns an empty set when "data" is absent.
        Set<Long> itemIds = parsePushReturnData(syncDecAdjRecordsResult, decItemIdApplyBillIdMap);
        String emptyErrorMsg = ResManager.loadKDString("未知错误。", "ApplyBillDetailSyncService_0", "swc-hcdm-business");
        // The cast unboxes the value, so the service result must carry a boolean "success".
        boolean success = (boolean)syncDecAdjRecordsResult.get("success");
        Object messageObj = syncDecAdjRecordsResult.get("message");
        String message = null;
        // A message is taken only when the whole call failed. The per-item message below is
        // preferred when present.
        if(!success && null != messageObj) {
            message = messageObj !=  null ? (String)messageObj : emptyErrorMsg;
        }
        List<Map<String, Object>> data = (List<Map<String, Object>>) syncDecAdjRecordsResult.get("data");
        // With no per-item rows, every sync record in groupMap is marked failed with the
        // empty-response message.
        if(CollectionUtils.isEmpty(data)) {
            String errorMsg = ResManager.loadKDString("同步定调薪信息接口返回信息为空。", "CandSetSalApplySyncFileTask_2", "swc-hcdm-business");
            LOGGER.info(errorMsg);
            for (Map.Entry<Long, Map<String, Long>> entry : groupMap.entrySet()) {
                Long key = entry.getKey();
                Map<String, Long> value = entry.getValue();
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg != null ? errorMsg : message, Lists.newArrayList(value.values()),
                        false, ApplyBillSyncStatusEnum.FAILED, key, null));
            }
            return;
        }
        // Each returned row is traced back through its unique code to the bill, that bill's record
        // group and the standard item. This yields the single sync record id to update.
        for(Map<String, Object> datum : data) {
            String uniqueCode = MapUtils.getString(datum, "_uniquecode");
            Long billyId = decItemIdApplyBillIdMap.get(uniqueCode);
            Map<String, Long> itemGroup = groupMap.get(billyId);
            Long standItemId = decItemStandItemMap.get(uniqueCode);
            if (itemGroup != null && null != standItemId) {
                String errorMsg = (String)datum.get("message");
                Long adjFileBillId = billIdAdjFIleMap.get(billyId);
                // An item succeeds only when the overall call succeeded and its code is not in the
                // failure set from parsePushReturnData. The code is parsed as a Long here, so it
                // must be numeric.
                if(success && !itemIds.contains(Long.valueOf(uniqueCode))) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage("success", Lists.newArrayList(itemGroup.get(String.valueOf(standItemId))),
                            true, ApplyBillSyncStatusEnum.SUCCESS, billyId, adjFileBillId));
                } else {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg != null ? errorMsg : message, Lists.newArrayList(itemGroup.get(String.valueOf(standItemId))),
                            false, ApplyBillSyncStatusEnum.FAILED, billyId, adjFileBillId));
                }
            }
        }
    }

    /**
     * 调用档案保存接口之后根据返回信息给定调薪项写同步结果方法
     * @param syncResult 同步结果集
     * @param groupMap 申请单ID与申请单薪项数据之间的对应Map
     * @param synAdjFileResult 调用档案保存接口返回的结果
     * @param adjFIleBillIdMap 档案ID与申请单ID封装的Map
     * @param billIdAdjFIleMap 申请单Id, 档案Id
     */
    private void afterSyncAdjFileResult(List<ApplyBillSyncResult> syncResult, Map<Long, Map<String, Long>> groupMap, Map<String, Object> synAdjFileResult, Map<Long, String> adjFIleBillIdMap, Map<Long, Long> billIdAdjFIleMap) {
        String emptyErrorMsg = ResManager.loadKDString("未知错误。", "ApplyBillDetailSyncService_0", "swc-hcdm-business");
        // Unboxes "success", so the file-save result must always contain it.
        boolean success = (boolean)synAdjFileResult.get("success");
        Object messageObj = synAdjFileResult.get("message");
        String message = null;
        if(!success && null != messageObj) {
            message = messageObj !=  null ? (String)messageObj : emptyErrorMsg;
        }
        List<Map<String, Object>> data = (List<Map<String, Object>>) synAdjFileResult.get("data");
        // With no per-row data, every record in groupMap is marked failed with the empty-response
        // message and no file id is mapped.
        if(CollectionUtils.isEmpty(data)) {
            String errorMsg = ResManager.loadKDString("同步档案接口返回信息为空。", "CandSetSalApplySyncFileTask_2", "swc-hcdm-business");
            LOGGER.info(errorMsg);
            for (Map.Entry<Long, Map<String, Long>> entry : groupMap.entrySet()) {
                Long key = entry.getKey();
                Map<String, Long> value = entry.getValue();
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg != null ? errorMsg : message, Lists.newArrayList(value.values()),
                        false, ApplyBillSyncStatusEnum.FAILED, key, null));
            }
            return;
        }
        for(Map<String, Object> datum : data) {
            Boolean itemSuccess = MapUtils.getBoolean(datum, "success", Boolean.FALSE);
            String uniqueCode = MapUtils.getString(datum, "_uniquecode");
            // Each returned row's unique code is the bill id as a decimal string. It is parsed
            // back to look up that bill's sync records.
            Long billyId = Long.valueOf(uniqueCode);
            // A failed file row marks every sync record of its bill failed with the row's own
            // message.
            if(!itemSuccess) {
                String errorMsg = (String)datum.get("message");
                Map<String, Long> itemMap = groupMap.get(billyId);
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg, Lists.newArrayList(itemMap.values()),
                        false, ApplyBillSyncStatusEnum.FAILED, billyId, null));
            } else {
                Long adjFileId = MapUtils.getLong(datum, "adjfile");
                // A row reported as successful but without a non-zero "adjfile" still fails all of
                // that bill's records.
                if(adjFileId == null || adjFileId == 0) {
                    String fileErrorMsg = ResManager.loadKDString("档案id未返回。", "CandSetSalApplySyncFileTask_3", "swc-hcdm-business");
                    Map<String, Long> itemMap = groupMap.get(billyId);
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(fileErrorMsg, Lists.newArrayList(itemMap.values()),
                            false, ApplyBillSyncStatusEnum.FAILED, billyId, null));
                } else {
                    // Both directions are kept. The file id leads to the bill's item rows during
                    // version matching, and the bill id gives the file id written onto the bill.
                    adjFIleBillIdMap.put(adjFileId, uniqueCode);
                    billIdAdjFIleMap.put(billyId, adjFileId);
                }
            }
        }
    }

    /**
     * 按照生效日期区间匹配档案版本
     * @param decAdjRecordMap 申请单ID对应的调薪明细参数
     * @param adjFIleBillIdMap 档案ID与申请单ID之间的Map
     * @param groupMap 申请单ID与申请单定调薪项的同步信息ID封装的Map
     * @param decItemIdApplyBillIdMap 薪项ID与申请单ID之间的Map
     * @param syncResult 同步结果集参数
     * @return 加载档案信息成功订调薪项数据
     */
    private Map<String, Object> matchAdjFileVersion(Map<String, List<Map<String, Object>>> decAdjRecordMap, Map<Long, String> adjFIleBillIdMap, Map<Long, Map<String, Long>> groupMap, Map<String, Long> decItemIdApplyBillIdMap, List<ApplyBillSyncResult> syncResult) {
        // Returns an empty map only when no map is passed. doSyncData already returns earlier when
        // it is empty.
        if(null == adjFIleBillIdMap) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        Set<Long> adjFileIds = adjFIleBillIdMap.keySet();
        QFilter filter = new QFilter("id", "in", adjFileIds);
        // Only the current version row of each saved file is loaded; files without one add no
        // match parameters.
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] adjFiles = helper.load("id,sourcevid,number,employee,assignment", new QFilter[]{filter});
        List<AdjFileMatchParam> params = new ArrayList<>(1);
        // The first pass builds one match parameter per item row. Each carries the file's number,
        // employee and assignment, plus the row's start and end dates, with the item unique code
        // as union id.
        for (DynamicObject adjFile : adjFiles) {
            long adjFileId = adjFile.getLong("id");
            String uniqueCode = adjFIleBillIdMap.get(adjFileId);
            if(null == uniqueCode) {
                continue;
            }
            List<Map<String, Object>> decDetails = decAdjRecordMap.get(uniqueCode);
            for (Map<String, Object> decDetail : decDetails) {
                AdjFileMatchParam param = new AdjFileMatchParam();
                param.setAdjFileBoId(adjFileId);
                param.setAdjFileNumber(adjFile.getString("number"));
                param.setAssignmentId(adjFile.getLong("assignment.id"));
                param.setEmployeeId(adjFile.getLong("employee.id"));
                param.setBsed((Date) decDetail.get("startdate"));
                param.setBsled((Date) decDetail.get("enddate"));
                param.setUnionId(MapUtils.getString(decDetail, "_uniquecode"));
                params.add(param);
            }
        }
        // The match result is keyed by the union id, so each item row is looked up by its own
        // unique code in the second pass.
        Map<String, AdjfileMatchResult> matchResult = CommonHcdmBizHelper.matchAdjFileVersionWithBsed(params);
        String matchEmptyErr = ResManager.loadKDString("当前开始日期找不到有效的定调薪档案版本。",
                "CandDecApplyBillSyncFileService_3", "swc-hcdm-business");
        // A null match result marks every record in groupMap failed with no bill id, and null is
        // returned, so no detail save runs.
        if(null == matchResult) {
            groupMap.values().forEach(value -> syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(matchEmptyErr, Lists.newArrayList(value.values()),
                    false, ApplyBillSyncStatusEnum.FAILED, null, null)));
            return null;
        }
        List<Map<String, Object>> decList = new ArrayList<>(10);
        for (DynamicObject adjFile : adjFiles) {
            long adjFileId = adjFile.getLong("id");
            String uniqueCode = adjFIleBillIdMap.get(adjFileId);
            if(null == uniqueCode) {
                continue;
            }
            List<Map<String, Object>> decDetails = decAdjRecordMap.get(uniqueCode);
            for (Map<String, Object> decDetail : decDetails) {
                String itemUniqueCode = MapUtils.getString(decDetail, "_uniquecode");
                AdjfileMatchResult adjfileMatchResult = matchResult.get(itemUniqueCode);
                Long billyId = decItemIdApplyBillIdMap.get(itemUniqueCode);
                Map<String, Long> itemGroupMap = groupMap.get(billyId);
                // Rows with no match entry, or whose entry has no version, fail individually. Only
                // the remaining rows are saved.
                if(adjfileMatchResult == null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(matchEmptyErr, Lists.newArrayList(itemGroupMap.get(MapUtils.getString(decDetail, "standarditem"))),
                            false, ApplyBillSyncStatusEnum.FAILED, billyId, null));
                } else if(adjfileMatchResult.getAdjfileVersion() == null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(adjfileMatchResult.getAdjFileNotFoundMsg(), Lists.newArrayList(itemGroupMap.get(MapUtils.getString(decDetail, "standarditem"))),
                            false, ApplyBillSyncStatusEnum.FAILED, billyId, null));
                } else {
                    DynamicObject adjFileVersion = adjfileMatchResult.getAdjfileVersion();
                    // The matched file, version and assignment ids are written into the item row
                    // itself, and the enriched row is what saveDecAdjRecords receives.
                    decDetail.put("adjfile", adjFileId);
                    decDetail.put("adjfilev", adjFileVersion.getLong("id"));
                    decDetail.put("assignment", adjFile.getLong("assignment.id"));
                    decList.add(decDetail);
                }
            }
        }
        Map<String, Object> decDetailsMap = new HashMap<>(16);
        decDetailsMap.put("data", decList);
        // Sent together with "data" in the parameter map passed to saveDecAdjRecords.
        decDetailsMap.put("swcSkipSaveCheck", "true");
        return decDetailsMap;
    }

    /**
     * 构建档案保存参数
     * @param dataList 初始同步候选人定调薪档案信息
     * @param personDataList 初始同步薪酬档案人员信息
     * @param decAdjRecordMap 初始同步调薪明细参数封装
     * @param decItemIdApplyBillIdMap 根据定调薪项ID封装成Map
     * @param decItemStandItemMap 根据定调薪项ID封装成Map
     */
    private void buildFileSaveParams(List<CandDecApprBillSyncFileParam> dataList, List<Map<String, Object>> personDataList,
                                     Map<String, List<Map<String, Object>>> decAdjRecordMap, Map<String, Long> decItemIdApplyBillIdMap,
                                     Map<String, Long> decItemStandItemMap) {
        // Fallback end date for item rows that arrive without one.
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        for (CandDecApprBillSyncFileParam param : dataList) {
            personDataList.add(param.getPersonDataParam());
            List<Map<String, Object>> itemPrams = param.getItemParams();
            if(!CollectionUtils.isEmpty(itemPrams)) {
                for (Map<String, Object> itemPram : itemPrams) {
                    // computeIfAbsent fills "enddate" only when it is missing or null, so an end
                    // date supplied by the bill is kept.
                    itemPram.computeIfAbsent("enddate", (item) -> maxBsled);
                }
            }
            // Keyed by the bill id string, which is the same key afterSyncAdjFileResult stores as
            // the file's unique code. This is how matchAdjFileVersion finds a file's item rows.
            decAdjRecordMap.put(String.valueOf(param.getBillId()), itemPrams);
            List<Map<String, Object>> itemParams = param.getItemParams();
            for (Map<String, Object> itemParam : itemParams) {
                // A unique code that appears twice keeps the bill and standard item of its last
                // occurrence.
                decItemIdApplyBillIdMap.put(MapUtils.getString(itemParam, "_uniquecode"), param.getBillId());
                decItemStandItemMap.put(MapUtils.getString(itemParam, "_uniquecode"), (Long) itemParam.get("standarditem"));
            }
        }
    }

    /**
     * 调用档案基础信息保存接口
     * @param personDataList 基础信息保存参数集
     * @param syncResult 同步记录写回参数
     * @param groupMap 申请单ID与申请单定调薪项的同步信息ID封装的Map
     * @return 保存结果
     */
    private Map<String, Object> syncAdjFile(List<Map<String, Object>> personDataList, List<ApplyBillSyncResult> syncResult, Map<Long, Map<String, Long>> groupMap) {
        // All person rows of the batch are sent under "data" in a single save call.
        Map<String, Object> fileSaveParam = new HashMap<>(16);
        fileSaveParam.put("data", personDataList);
        try {
            return IAdjFileInfoSpiService.get().saveAdjFile(fileSaveParam);
        } catch (Exception ext) {
            String errorMsg = ResManager.loadKDString("调用档案保存服务失败。", "CandDecApplyBillSyncFileService_1", "swc-hcdm-business");
            LOGGER.error(errorMsg, ext);
            // When the save service throws, every record in groupMap is marked failed with no bill
            // id. The empty map then stops doSyncData at its next check.
            groupMap.values().forEach(value -> syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg, Lists.newArrayList(value.values()),
                    false, ApplyBillSyncStatusEnum.FAILED, null, null)));
            return Collections.emptyMap();
        }
    }

    /**
     * Bills must match both the id list and the sync-file filter supplied by
     * CandidateSetSalApplyService. Records of bills that fail the filter are not loaded and get no
     * result from this batch.
     */
    private DynamicObject[] queryData(List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter syncFileFilter = CandidateSetSalApplyService.getSyncFileFilter();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, syncFileFilter});
    }

    /**
     * Returns the not-approved message when "billstatus" is anything other than "C", and null
     * otherwise.
     */
    private String validateApply(DynamicObject applyDyn) {
        String billStatus = applyDyn.getString("billstatus");
        if(!SWCStringUtils.equals(billStatus, "C")) {
            return ResManager.loadKDString("候选人定薪申请单未审批通过，不能下推档案。", "CandSetSalApplySyncFileTask_4", "swc-hcdm-business");
        }
        return null;
    }

    /**
     * Runs two checks in order and returns the first message: "synchstatus" must equal "30", and
     * "syncfilestatus" must not already be "1". A null return means both passed.
     */
    protected String validatePerson(DynamicObject personDyn) {
        String synchStatus = personDyn.getString("synchstatus");
        if(!SWCStringUtils.equals(synchStatus, "30")) {
            return ResManager.loadKDString("候选人未确认入职，不能下推档案。", "CandSetSalApplySyncFileTask_0", "swc-hcdm-business");
        }
        String syncFileStatus = personDyn.getString("syncfilestatus");
        if(SWCStringUtils.equals(syncFileStatus, "1")) {
            return ResManager.loadKDString("候选人定薪已下推至定调薪档案，不可重复下推。", "CandSetSalApplySyncFileTask_1", "swc-hcdm-business");
        }
        return null;
    }

    /**
     * Stops at the first validation that yields a message. It returns true once that message has
     * been written to every sync record of the bill.
     */
    private boolean validateDecBillStatus(Map<Long, Map<String, Long>> groupMap, List<ApplyBillSyncResult> syncResult, DynamicObject applyDyn) {
        String msg = validateApply(applyDyn);
        if(setSyncAdjFileErrMsg(groupMap, syncResult, applyDyn, msg)) {
            return true;
        }
        msg = validatePerson(applyDyn);
        if(setSyncAdjFileErrMsg(groupMap, syncResult, applyDyn, msg)) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty message adds nothing and returns false. Otherwise all records of the bill in
     * groupMap are marked failed with that message.
     */
    private boolean setSyncAdjFileErrMsg(Map<Long, Map<String, Long>> groupMap, List<ApplyBillSyncResult> syncResult, DynamicObject applyDyn, String msg) {
        if(!SWCStringUtils.isEmpty(msg)) {
            LOGGER.error(msg);
            Map<String, Long> itemGroupMap = groupMap.get(applyDyn.getLong("id"));
            syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(msg, Lists.newArrayList(itemGroupMap.values()),
                    false, ApplyBillSyncStatusEnum.FAILED, applyDyn.getLong("id"), null));
            return true;
        }
        return false;
    }

    /**
     * 报文解析方法
     * @param returnMsg 同步接口返回信息
     * @param decItemIdApplyBillIdMap 根据定调薪项ID封装成Map
     * @return 校验失败的调薪项ID
     */
    private Set<Long> parsePushReturnData(Map<String, Object> returnMsg, Map<String, Long> decItemIdApplyBillIdMap) {
        // Reads the same "data" list that afterSyncDecDetailResult reads again.
        List<Map<String, Object>> returnData = (List<Map<String, Object>>) returnMsg.get("data");
        if(CollectionUtils.isEmpty(returnData)) {
            return new HashSet<>(0);
        }
        LOGGER.info("saveDecAdjRecords return data:{}", returnData);
        // Each returned row must carry a boolean "success" and a numeric "_uniquecode". Only the
        // codes of rows with false are returned, so successful rows never appear in the set.
        return returnData.stream().filter(data -> !(Boolean)data.get("success"))
                .map(data -> Long.valueOf(data.get("_uniquecode").toString())).collect(Collectors.toSet());
    }
}
