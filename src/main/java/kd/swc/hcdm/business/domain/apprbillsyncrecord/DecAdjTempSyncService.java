/*
 * Pushes approved salary-adjustment sheets from hcdm_decadjtemp into salary-adjustment records and
 * returns one or more result entries per sync record. executeBatchSync loads the sync records and
 * builds groupMap, which maps each sheet id (billid) to its record id. It then hands the sheet ids
 * to doSyncByBatch in slices of BATCH_SIZE. Each batch first reports sheets that already have
 * saved items as successes, then splits the sheets by isuseadjfile: file sheets go through file
 * save, version matching, assignment termination and record save, while the rest are saved
 * directly. The _uniquecode keys (sheet id on header maps, entry id on item maps) route returned
 * rows back through groupMap.
 */
package kd.swc.hcdm.business.domain.apprbillsyncrecord;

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

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjFileInfoSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjRecordSpiService;
import kd.sdk.swc.hcdm.common.api.IApplyBillSyncRecordService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.dto.applybillsyncrecord.ApplyBillSyncResult;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.sdk.swc.hcdm.common.enums.ApplyBillSyncStatusEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.application.helper.InterfaceCommonHelper;
import kd.swc.hcdm.common.decadjrecord.enums.DecAdjRecordDataSourceEnum;
import kd.swc.hcdm.common.entity.canddecapprbill.CandDecApprBillSyncFileParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * @class：DecAdjTempSyncService
 * @desc： 定调薪临时表下推服务实现类
 */
public class DecAdjTempSyncService implements IApplyBillSyncRecordService {

    private static final Log LOGGER = LogFactory.getLog(DecAdjTempSyncService.class);

    // 分批处理阈值
    private static final int BATCH_SIZE = 100;

    /**
     * 执行下推同步流程
     */
    @Override
    public List<ApplyBillSyncResult> executeBatchSync(List<Long> syncRecordIds) {
        LOGGER.info("DecAdjTempSyncService executeBatchSync start:{}", syncRecordIds);
        // 入参校验
        if (CollectionUtils.isEmpty(syncRecordIds)) {
            // An empty id list returns an empty result without querying storage.
            return new ArrayList<>(0);
        }

        // 用于存放同步结果
        List<ApplyBillSyncResult> syncResult = new ArrayList<>(syncRecordIds.size());
        // 根据record id集合查询同步日志
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_appbillsyncrecord");
        QFilter filter = new QFilter("id", "in", syncRecordIds);
        // Only id, billid and adjfile are loaded; billid is the hcdm_decadjtemp sheet id that the
        // sync record points to, and it is the key used for everything that follows.
        DynamicObject[] dys = helper.load("id,billid,adjfile", new QFilter[] {filter});
        LOGGER.info("DecAdjTempSyncService query appbillsyncrecord done, count:{}", dys.length);

        // 临时表ID 列表
        List<Long> tempIdsList = new ArrayList<>(dys.length);
        // 临时表ID与同步记录ID的映射
        Map<Long, Long> groupMap = new HashMap<>(16);
        // The message is loaded once before the loop and reused for every record whose billid is
        // zero.
        String errorMsg =  ResManager.loadKDString("单据id为空，无法下推。",
                "DecAdjTempSyncService_1", "swc-hcdm-business", new Object[0]);
        // 循环筛选有效数据
        for (DynamicObject dy : dys) {
            long tempId = dy.getLong("billid");
            long recordId = dy.getLong("id");
            // A billid of 0 means no sheet is linked, so that record fails at once and never
            // enters a batch.
            if (0L != tempId) {
                // groupMap is keyed by sheet id. When two sync records point to the same sheet,
                // the later one replaces the earlier in the map, and results are only routed to
                // that later record id.
                groupMap.put(tempId, recordId);
                tempIdsList.add(tempId);
            } else {
                // 异常场景：临时表ID为空
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                        Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED, null, null));
            }
        }
        // When every record lacked a sheet id, the failures collected above are the whole result
        // and no batch runs.
        if (tempIdsList.isEmpty()) {
            return syncResult;
        }

        // 分批处理临时表数据
        List<List<Long>> partition = ListUtils.partition(tempIdsList, BATCH_SIZE);
        // ListUtils.partition cuts the id list into consecutive slices of at most 100. For
        // example, 250 ids give slices of 100, 100 and 50, and each slice is loaded and pushed on
        // its own.
        for (List<Long> batch : partition) {
            try {
                // A batch that throws is only logged. Entries it already added stay in syncResult,
                // and its other records get no entry from this catch, so the returned list can
                // hold fewer records than were passed in.
                doSyncByBatch(groupMap, syncResult, batch);
            } catch (Exception ext) {
                LOGGER.error("DecAdjTempSyncService doSyncByBatch batch error: ", ext);
            }
        }

        LOGGER.info("DecAdjTempSyncService executeBatchSync end...");
        // Entries are appended in the order the steps ran, not in the order of the input ids.
        return syncResult;
    }

    // 分批执行下推
    private void doSyncByBatch(Map<Long, Long> groupMap, List<ApplyBillSyncResult> syncResult, List<Long> tempIds) {
        // 查询定调薪临时表数据
        DynamicObject[] tempDyns = queryDecAdjTempData(tempIds);
        // An empty load means none of the batch's sheets could be found, so neither the file path
        // nor the no-file path can run.
        if (SWCArrayUtils.isEmpty(tempDyns)) {
            // 异常场景：定调薪临时表数据不存在
            String errorMsg =  ResManager.loadKDString("单据id对应数据不存在，无法下推。",
                    "DecAdjTempSyncService_2", "swc-hcdm-business", new Object[0]);
            syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                    tempIds.stream().map(groupMap::get).collect(Collectors.toList()), false,
                    ApplyBillSyncStatusEnum.FAILED, null, null));
            return;
        }

        // 启用下推档案
        List<DynamicObject> useFileList = new ArrayList<>(BATCH_SIZE);
        // 不启用下推档案
        List<DynamicObject> noFileList = new ArrayList<>(BATCH_SIZE);

        // 存在下推档案的流程ID
        Set<Long> existFileTempIds = new HashSet<>(16);
        // 存在下推明细数据的流程ID
        Map<Long, Set<Long>> existItemTempIds = new HashMap<>(16);

        // 处理已经下推的数据
        dealHasPushedData(tempDyns, existFileTempIds, existItemTempIds, groupMap, syncResult);

        // dealHasPushedData has already filled existFileTempIds and existItemTempIds for all
        // sheets of the batch. Both branches below read those sets to skip files or items that
        // were saved earlier, so that call has to come before this split.
        for (DynamicObject tempDyn : tempDyns) {
            if (tempDyn.getBoolean("isuseadjfile")) {
                useFileList.add(tempDyn);
            } else {
                noFileList.add(tempDyn);
            }
        }

        // 需要保存档案的数据
        if (!useFileList.isEmpty()) {
            // Each branch has its own try block, so a failure while building or pushing the file
            // sheets does not stop the no-file sheets from being pushed.
            try {
                // 构建下推所需参数
                DynamicObject[] useFileDyns = useFileList.toArray(new DynamicObject[0]);
                List<CandDecApprBillSyncFileParam> params = buildSyncParams(useFileDyns);
                // The file path receives existFileTempIds so it does not ask for a second file for
                // a business id that already has one. It receives existItemTempIds so it drops
                // items whose standard item is already saved.
                doSyncDataWithFile(params, syncResult, groupMap, useFileDyns, existFileTempIds, existItemTempIds);
            } catch (Exception ext) {
                LOGGER.error("DecAdjTempSyncService doSyncDataWithFile error: ", ext);
            }
        }

        // 不需要保存档案的数据
        if (!noFileList.isEmpty()) {
            try {
                // 构建下推所需参数
                DynamicObject[] noFileDyns = noFileList.toArray(new DynamicObject[0]);
                List<CandDecApprBillSyncFileParam> params = buildSyncParams(noFileDyns);
                // The no-file path never saves a file, so it only needs the set of items that were
                // already saved.
                doSyncDataNoFile(params, syncResult, groupMap, noFileDyns, existItemTempIds);
            } catch (Exception ext) {
                LOGGER.error("DecAdjTempSyncService doSyncDataNoFile error: ", ext);
            }
        }
    }

    // 处理已经下推的数据
    private void dealHasPushedData(DynamicObject[] tempDyns, Set<Long> existFileTempIds,
                                   Map<Long, Set<Long>> existItemTempIds, Map<Long, Long> groupMap,
                                   List<ApplyBillSyncResult> syncResult) {
        // 流程id与单据id
        Map<Long, Long> tempId2BillIdMap = new HashMap<>(BATCH_SIZE);
        // 流程单与明细id
        Map<Long, Set<Long>> tempId2ItemIdMap = new HashMap<>(BATCH_SIZE);
        // 定调薪流程单与定调薪id (启用下推档案)
        Map<Long, Long> hasFileTempId2BillIdMap = new HashMap<>(BATCH_SIZE);
        // Every sheet is recorded with its bussinessid, and file sheets are also recorded in a
        // second map. The existence lookups below match on bussinessid, not on the sheet id.
        for (DynamicObject tempDyn : tempDyns) {
            long tempId = tempDyn.getLong("id");
            // 定调薪id
            long billId = tempDyn.getLong("bussinessid");
            tempId2BillIdMap.put(tempId, billId);

            // 启用下推档案
            if (tempDyn.getBoolean("isuseadjfile")) {
                hasFileTempId2BillIdMap.put(tempId, billId);
            }

            Set<Long> itemIds = tempId2ItemIdMap.computeIfAbsent(tempId, val -> new HashSet<>(16));
            DynamicObjectCollection adjEntries = tempDyn.getDynamicObjectCollection("adjentry");
            if (CollectionUtils.isEmpty(adjEntries)) {
                continue;
            }
            // 获取所有明细的标准项目id
            adjEntries.stream().map(adjEntry -> CommonHcdmBizHelper
                    .tryGetIdFromDynamicObject(adjEntry, "standarditem")).forEach(itemIds::add);
        }
        // 查询启用下推档案的已存在档案
        existFileTempIds.addAll(getExistFileTempIds(hasFileTempId2BillIdMap));
        // 已存在明细数据的单据
        existItemTempIds.putAll(getExistItemTempIds(tempId2BillIdMap));
        // 设置成功
        if (!existItemTempIds.isEmpty()) {
            // Every sheet that has at least one saved item under its bussinessid is reported as a
            // success here, even when only some of its items exist. The later steps push only the
            // items whose standard item is not yet saved.
            String errorMsg =  ResManager.loadKDString("数据已下推成功，无需重复下推。",
                    "DecAdjTempSyncService_7", "swc-hcdm-business", new Object[0]);

            List<Long> recordIds = new ArrayList<>(10);
            // Each sheet id here came from this batch's loaded sheets, so groupMap holds a record
            // id for it.
            for (Map.Entry<Long, Set<Long>> longSetEntry : existItemTempIds.entrySet()) {
                Long tempId = longSetEntry.getKey();
                recordIds.add(groupMap.get(tempId));
            }

            syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                    recordIds, true, ApplyBillSyncStatusEnum.SUCCESS,
                    null, null));
        }
    }

    /**
     * Returns the file sheets whose bussinessid already has a row in hcdm_adjfileinfo. An empty
     * input map skips the query and returns an empty set.
     */
    private Set<Long> getExistFileTempIds(Map<Long, Long> hasFileTempId2BillIdMap) {
        Set<Long> tempIds = new HashSet<>(16);
        // 有档案数据
        if (!hasFileTempId2BillIdMap.isEmpty()) {
            // 查询对应档案
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            QFilter filter = new QFilter("bussinessid", "in", hasFileTempId2BillIdMap.values());
            // Only bussinessid is read, because the query only has to show whether a file row
            // exists.
            DynamicObject[] adjFileDys = helper.queryOriginalArray("bussinessid", filter.toArray());
            // 存在档案的定调薪流程单
            Set<Long> existFileBillIds = Arrays.stream(adjFileDys)
                    .map(adjFileDy -> adjFileDy.getLong("bussinessid"))
                    .collect(Collectors.toCollection(() -> new HashSet<>(BATCH_SIZE)));
            // 筛选存在档案的流程单
            for (Map.Entry<Long, Long> mapEntry : hasFileTempId2BillIdMap.entrySet()) {
                Long tempId = mapEntry.getKey();
                Long billId = mapEntry.getValue();

                // The match is by business id, so two sheets that share a bussinessid are both
                // marked when a file for that id exists.
                if (existFileBillIds.contains(billId)) {
                    tempIds.add(tempId);
                }
            }
        }
        return tempIds;
    }

    /**
     * Builds a map from sheet id to the standarditem ids already saved in hcdm_decadjrecord under
     * the sheet's bussinessid. For example, sheets T1 and T2 with bussinessid B, and saved rows
     * (B, item 7) and (B, item 9), give T1 → {7, 9} and T2 → {7, 9}.
     */
    private Map<Long, Set<Long>> getExistItemTempIds(Map<Long, Long> tempId2BillIdMap) {
        // 流程单对于的定调薪明细id
        Map<Long, Set<Long>> tempId2ItemIdMap = new HashMap<>(16);
        if (!tempId2BillIdMap.isEmpty()) {
            // 查询定调薪明细数据
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
            QFilter filter = new QFilter("bussinessid", "in", tempId2BillIdMap.values());
            // standarditem.id is read through the reference, so each row yields the item id
            // directly as a long.
            DynamicObject[] recordDys = helper.queryOriginalArray("standarditem.id, bussinessid", filter.toArray());
            // 单据与明细的映射
            Map<Long, Set<Long>> billId2ItemIdMap = new HashMap<>(16);
            for (DynamicObject recordDy : recordDys) {
                Set<Long> itemIds = billId2ItemIdMap.computeIfAbsent(recordDy.getLong("bussinessid"),
                        val -> new HashSet<>(16));
                itemIds.add(recordDy.getLong("standarditem.id"));
            }

            // 构造结果
            for (Map.Entry<Long, Long> mapEntry : tempId2BillIdMap.entrySet()) {
                Long tempId = mapEntry.getKey();
                Long billId = mapEntry.getValue();
                Set<Long> itemIds = billId2ItemIdMap.get(billId);
                // A sheet with no saved rows is left out of the result rather than mapped to an
                // empty set, so callers can treat a non-null set as meaning something was already
                // pushed.
                if (itemIds == null || itemIds.isEmpty()) {
                    continue;
                }
                Set<Long> longs = tempId2ItemIdMap.computeIfAbsent(tempId, val -> new HashSet<>(16));
                longs.addAll(itemIds);
            }
        }
        return tempId2ItemIdMap;
    }


    // 需要保存档案的数据
    private void doSyncDataWithFile(List<CandDecApprBillSyncFileParam> dataList, List<ApplyBillSyncResult> syncResult,
                                    Map<Long, Long> groupMap, DynamicObject[] tempDyns, Set<Long> existFileTempIds,
                                    Map<Long, Set<Long>> existItemTempIds) {
        // 入参校验
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // The whole file path sits in one try block. A failure anywhere is only logged, and
        // records that have not yet received an entry stay without one.
        try {
            // Sync records of the sheets in this call only.
            Map<Long, Long> batchGroupMap = Arrays.stream(tempDyns).map(tempDyn -> tempDyn.getLong("id")).distinct()
                    .collect(Collectors.toMap(id -> id, groupMap::get));
            // 档案保存参数
            List<Map<String, Object>> personDataParamList = new ArrayList<>(dataList.size());
            // 用于调用定调薪下推
            Map<String, List<Map<String, Object>>> decAdjRecordMap = new HashMap<>(16);
            // 值为明细所属的流程单id
            Map<String, Long> decItemIdApplyBillIdMap = new HashMap<>(16);
            // 值为明细的标准项目id
            Map<String, Long> decItemStandItemMap = new HashMap<>(16);
            // Fills four outputs in one pass: person maps for sheets that still need a file, items
            // keyed by the sheet id as a string, and maps from each item _uniquecode to its sheet
            // id and to its standarditem id.
            buildFileSaveParams(dataList, personDataParamList, decAdjRecordMap, decItemIdApplyBillIdMap,
                    decItemStandItemMap, existFileTempIds);

            // 调用档案保存接口
            Map<String, Object> syncAdjFileResult = null;
            // When every sheet already has a file, no file save is called. syncAdjFileResult then
            // stays null, adjFIleBillIdMap stays empty, and the method returns at the check below.
            if (!CollectionUtils.isEmpty(personDataParamList)) {
                syncAdjFileResult = syncAdjFile(personDataParamList, syncResult, groupMap);
            }
            // 值为单据的唯一id
            Map<Long, String> adjFIleBillIdMap = new HashMap<>(16);
            // 定调薪单据与档案映射关系
            Map<Long, Long> billIdAdjFIleMap = new HashMap<>(16);
            // Fills adjFIleBillIdMap (file id → sheet id string) and billIdAdjFIleMap (sheet id →
            // file id), but only for rows that saved successfully and returned a file id.
            if (!CollectionUtils.isEmpty(syncAdjFileResult)) {
                afterSyncAdjFileResult(syncResult, batchGroupMap, syncAdjFileResult, adjFIleBillIdMap, billIdAdjFIleMap);
            }

            // Only sheets that got a file id from this save reach version matching. Failures for
            // the other sheets have already been written by the step that found them.
            if (CollectionUtils.isEmpty(adjFIleBillIdMap)) {
                LOGGER.info("DecAdjTempSyncService adjFIleBillIdMap is empty, skip subsequent steps");
                return;
            }

            // 匹配档案版本&组装调薪数据
            Map<String, Object> decDetailSyncParams = matchAdjFileVersion(decAdjRecordMap, adjFIleBillIdMap,
                    groupMap, decItemIdApplyBillIdMap, syncResult, existItemTempIds);

            // 调用下推接口
            Map<String, Object> syncDecAdjRecordsResult = null;
            // Before the new items are saved, existing records on each affected assignment are
            // ended on the day before the earliest new start date.
            if (!CollectionUtils.isEmpty(decDetailSyncParams)) {
                // 按任职终止已有定调薪明细
                doDecScenePreOperation(decDetailSyncParams);
                syncDecAdjRecordsResult = IDecAdjRecordSpiService.get().saveDecAdjRecords(decDetailSyncParams);
            }
            // billIdAdjFIleMap is passed on so that each item result carries the file id of its
            // sheet.
            afterSyncDecDetailResult(syncResult, batchGroupMap, syncDecAdjRecordsResult, decItemStandItemMap,
                    decItemIdApplyBillIdMap, billIdAdjFIleMap);
        } catch (Exception ext) {
            LOGGER.error("DecAdjTempSyncService doSyncData error : ", ext);
        }
    }

    // 不需要保存档案的数据
    private void doSyncDataNoFile(List<CandDecApprBillSyncFileParam> dataList, List<ApplyBillSyncResult> syncResult,
                                  Map<Long, Long> groupMap, DynamicObject[] tempDyns,
                                  Map<Long, Set<Long>> existItemTempIds) {
        // An empty parameter list fails every sheet of this group, with no skip set applied.
        if (CollectionUtils.isEmpty(dataList)) {
            // 异常场景：参数组装结果为空
            String errorMsg =  ResManager.loadKDString("参数组装结果为空，无法下推。",
                    "DecAdjTempSyncService_3", "swc-hcdm-business", new Object[0]);
            addErrorToSyncResult(errorMsg, syncResult, groupMap, tempDyns, null);
            return;
        }
        LOGGER.info("DecAdjTempSyncService doSyncDataNoFile start, size:{}", dataList.size());
        // 值为明细的流程ID
        Map<String, Long> decItemIdApplyBillIdMap = new HashMap<>(16);
        // 无生效截止日期时，默认结束日期为最大日期
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        // 下推需要的数据
        List<Map<String, Object>> decList = new ArrayList<>(10);
        // 需要跳过
        Set<Long> skipErrorTempIds = new HashSet<>(16);
        // Items whose standarditem is already saved are dropped. The sheet id is also put into
        // skipErrorTempIds, so group-wide failures below do not contradict the success that
        // dealHasPushedData already wrote for that sheet.
        for (CandDecApprBillSyncFileParam param : dataList) {
            Long tempId = param.getBillId();
            // 存在下推的明细数据
            Set<Long> existItemIds = existItemTempIds.get(tempId);
            if (existItemIds != null) {
                skipErrorTempIds.add(tempId);
            }
            List<Map<String, Object>> itemParams = param.getItemParams();
            if (CollectionUtils.isEmpty(itemParams)) {
                continue;
            }
            for (Map<String, Object> itemParam : itemParams) {
                if (existItemIds != null && existItemIds.contains((Long) itemParam.get("standarditem"))) {
                    continue;
                }
                // buildSyncParams already set a default enddate. computeIfAbsent leaves any
                // existing value untouched, so this only fills maps that arrive without the key.
                itemParam.computeIfAbsent("enddate", item -> maxBsled);
                String uniqueCode = MapUtils.getString(itemParam, "_uniquecode");
                // The item _uniquecode is its entry id. Mapping it to the sheet lets
                // setSyncResultFromOpResult route each saved object back to its sync record.
                decItemIdApplyBillIdMap.put(uniqueCode, tempId);
                // 以下字段置空，不下推
                itemParam.put("hcdmorg", null);
                itemParam.put("country", null);
                itemParam.put("empgroup", null);
                itemParam.put("manageadminorg", null);
                itemParam.put("bsed", null);
                itemParam.put("bsled", null);

                decList.add(itemParam);
            }
        }

        // decList is empty when every item was already saved or no sheet had entries. Sheets in
        // skipErrorTempIds are left out of the failure.
        if (CollectionUtils.isEmpty(decList)) {
            // 异常场景：参数为空，无法处理
            String errorMsg =  ResManager.loadKDString("可下推项目参数结果为空，无法下推。",
                    "DecAdjTempSyncService_4", "swc-hcdm-business", new Object[0]);
            addErrorToSyncResult(errorMsg, syncResult, groupMap, tempDyns, skipErrorTempIds);
            return;
        }

        // 开始下推
        try {
            List<DynamicObject> dyList = new ArrayList<>(decList.size());
            // Fills dyList with hcdm_decadjrecord_pay objects and returns a map from object id to
            // the item _uniquecode. That map is the only link from a save error back to a sheet.
            Map<Long, String> idUniqueCodeMap = InterfaceCommonHelper.covert2DynamicObject("hcdm_decadjrecord_pay",
                    decList, dyList, InterfaceCommonHelper.IGNORESYSLIST);
            // When no object could be built, every sheet that was not already reported as a
            // success fails with the conversion message.
            if (dyList.isEmpty()) {
                // 异常场景：参数转换结果为空
                String errorMsg =  ResManager.loadKDString("下推参数转换动态对象结果为空，无法下推。",
                        "DecAdjTempSyncService_5", "swc-hcdm-business", new Object[0]);
                addErrorToSyncResult(errorMsg, syncResult, groupMap, tempDyns, skipErrorTempIds);
                return;
            }

            LOGGER.info("DecAdjTempSyncService doSyncDataNoFile operationResult start...");
            // 执行保存操作（静默执行）
            OperationResult operationResult = invokeNoFileSaveOp(dyList);
            LOGGER.info("DecAdjTempSyncService doSyncDataNoFile operationResult end...");

            // 设置返回结果
            setSyncResultFromOpResult(syncResult, groupMap, operationResult, decItemIdApplyBillIdMap,
                    idUniqueCodeMap, tempDyns);
        } catch (Exception ext) {
            LOGGER.error("DecAdjTempSyncService doSyncDataNoFile error : ", ext);
        }
    }

    // 执行保存操作（静默执行）
    private static OperationResult invokeNoFileSaveOp(List<DynamicObject> dyList) {
        // The options mark the save as permitted, skip data-permission checks, answer and ignore
        // interactive warnings, and tell the save neither to update a file nor to fill person
        // data, because these records are saved without a file.
        OperateOption operateOption = OperateOption.create();
        // 当前操作是否有权限
        operateOption.setVariableValue("ishasright", "true");
        // 保存时是否跳过校验操作权限
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // 保存时是否跳过校验操作特殊数据权限
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        // 交互提示框结果
        operateOption.setVariableValue("interactionconfirmresult", CommonHcdmBizHelper.getInteractionConfirmResult());
        // 忽略交互提示
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        // 是否更新档案
        operateOption.setVariableValue("isUseFile", String.valueOf(Boolean.FALSE));
        // 是否根据建档单据填充员工，任职，履历等数据
        operateOption.setVariableValue("isFillPersonData", String.valueOf(Boolean.FALSE));

        OperationServiceImpl opImpl = new OperationServiceImpl();
        // localInvokeOperation saves all objects in one call in this process. The returned
        // OperationResult lists errors by primary key, and setSyncResultFromOpResult matches those
        // keys against idUniqueCodeMap.
        return opImpl.localInvokeOperation("save", dyList.toArray(new DynamicObject[0]), operateOption);
    }

    /**
     * Collects the record id of every sheet in tempDyns except those in skipErrorTempIds, where
     * null means none are skipped, and writes one failure entry for them with a single message.
     */
    private static void addErrorToSyncResult(String errorMsg, List<ApplyBillSyncResult> syncResult,
                                              Map<Long, Long> groupMap, DynamicObject[] tempDyns,
                                              Set<Long> skipErrorTempIds) {
        List<Long> errorRecordIds = new ArrayList<>(10);
        for (DynamicObject tempDyn : tempDyns) {
            if (skipErrorTempIds == null || !skipErrorTempIds.contains(tempDyn.getLong("id"))) {
                errorRecordIds.add(groupMap.get(tempDyn.getLong("id")));
            }
        }
        syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                errorRecordIds, false, ApplyBillSyncStatusEnum.FAILED, null, null));
    }

    private void setSyncResultFromOpResult(List<ApplyBillSyncResult> syncResult, Map<Long, Long> groupMap,
                                            OperationResult operationResult, Map<String, Long> decItemIdApplyBillIdMap,
                                            Map<Long, String> idUniqueCodeMap, DynamicObject[] tempDyns) {
        // A null save result fails every sheet of the group with no skip set.
        if (operationResult == null) {
            // 异常场景：保存操作返回结果为null
            String errorMsg =  ResManager.loadKDString("“算薪数据准备-定调薪数据”保存操作返回结果为空。",
                    "DecAdjTempSyncService_6", "swc-hcdm-business", new Object[0]);
            addErrorToSyncResult(errorMsg, syncResult, groupMap, tempDyns, null);
            return;
        }

        // 操作成功
        boolean success = operationResult.isSuccess();
        // 记录失败的数据id
        Set<Long> failedIds = new HashSet<>();
        // 记录失败的错误信息
        Map<Long, String> failedMsgMap = new HashMap<>(16);
        if (!success) {
            // 解析错误信息
            operationResult.getAllErrorOrValidateInfo().forEach(item -> {
                Long pkId = (Long) item.getPkValue();
                failedIds.add(pkId);

                failedMsgMap.put(pkId, item.getMessage());
            });
        }
        // 已经处理过的单据
        Set<Long> processedTempIds = new HashSet<>(16);
        // Walks the saved objects and writes one entry per sheet. The first object met for a sheet
        // decides that sheet's outcome, and processedTempIds holds the sheets that have already
        // been written.
        for (Map.Entry<Long, String> entry : idUniqueCodeMap.entrySet()) {
            Long dyId = entry.getKey();
            String uniqueCode = entry.getValue();
            // 申请单的流程id
            Long tempId = decItemIdApplyBillIdMap.get(uniqueCode);

            // An object whose code maps to no sheet, or whose sheet already has an entry, is
            // skipped.
            if (tempId == null || processedTempIds.contains(tempId)) {
                continue;
            }
            // 标记已经写入过流程
            processedTempIds.add(tempId);

            // 申请记录
            Long recordId = groupMap.get(tempId);
            // A sheet that is missing from groupMap has no sync record to report on.
            if (recordId == null) {
                continue;
            }

            // 同步失败
            if (failedIds.contains(dyId)) {
                // 兜底一个错误信息
                String errorMsg = failedMsgMap.getOrDefault(dyId, operationResult.getMessage());
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                        Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                        tempId, null));
            } else {
                // 同步成功
                if (success) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage("success",
                            Lists.newArrayList(recordId), true, ApplyBillSyncStatusEnum.SUCCESS,
                            tempId, null));
                } else {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(operationResult.getMessage(),
                            Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                            tempId, null));
                }
            }
        }
    }


    // 构建参数
    private void buildFileSaveParams(List<CandDecApprBillSyncFileParam> dataList,
                                     List<Map<String, Object>> personDataList,
                                     Map<String, List<Map<String, Object>>> decAdjRecordMap,
                                     Map<String, Long> decItemIdApplyBillIdMap,
                                     Map<String, Long> decItemStandItemMap,
                                     Set<Long> existFileTempIds) {
        // Only sheets without an existing file add a person map, but every sheet's items are
        // registered. They are keyed by the sheet id string, which is the same string that
        // afterSyncAdjFileResult gets back as _uniquecode and stores in adjFIleBillIdMap.
        for (CandDecApprBillSyncFileParam param : dataList) {
            Long tempId = param.getBillId();

            // 该流程单尚未生成档案
            if (!existFileTempIds.contains(tempId)) {
                personDataList.add(param.getPersonDataParam());
            }

            // 记录明细参数，使用档案下推时需要做版本校验
            List<Map<String, Object>> itemParams = param.getItemParams();
            // String.valueOf(tempId) equals the header _uniquecode set in buildSyncParams, so
            // matchAdjFileVersion can look up items by a file's sheet code.
            decAdjRecordMap.put(String.valueOf(tempId), itemParams);

            for (Map<String, Object> itemParam : itemParams) {
                // 记录明细唯一码与流程单、标准项目的映射
                String uniqueCode = MapUtils.getString(itemParam, "_uniquecode");
                decItemIdApplyBillIdMap.put(uniqueCode, tempId);
                // standarditem holds a Long because extractFieldsByMetadata stores basedata
                // references as their id.
                decItemStandItemMap.put(uniqueCode, (Long) itemParam.get("standarditem"));
            }
        }
    }

    // 调用档案保存
    private Map<String, Object> syncAdjFile(List<Map<String, Object>> personDataList,
                                            List<ApplyBillSyncResult> syncResult, Map<Long, Long> groupMap) {
        // 调用档案保存接口
        Map<String, Object> fileSaveParam = new HashMap<>(16);
        // The SPI takes the person maps under the data key, and each map's _uniquecode is its
        // sheet id, which is echoed back on every result row.
        fileSaveParam.put("data", personDataList);
        try {
            // When the call throws, every sheet sent for file save gets a failure entry. The empty map
            // returned here makes doSyncDataWithFile stop at its empty-map check.
            return IAdjFileInfoSpiService.get().saveAdjFile(fileSaveParam);
        } catch (Exception ext) {
            String errorMsg =  ResManager.loadKDString("调用档案保存服务失败。",
                    "DecAdjTempSyncService_0", "swc-hcdm-business", new Object[0]);
            LOGGER.error(errorMsg, ext);

            personDataList.forEach(personData -> syncResult.addAll(ApplyBillSyncRecordServiceHelper
                    .setSyncMessage(errorMsg, Lists.newArrayList(groupMap.get(Long.valueOf(
                            MapUtils.getString(personData, "_uniquecode")))), false,
                            ApplyBillSyncStatusEnum.FAILED, null, null)));
            return Collections.emptyMap();
        }
    }

    // 处理同步结果
    private void afterSyncAdjFileResult(List<ApplyBillSyncResult> syncResult, Map<Long, Long> groupMap,
                                        Map<String, Object> syncAdjFileResult, Map<Long, String> adjFIleBillIdMap,
                                        Map<Long, Long> billIdAdjFIleMap) {
        String emptyErrorMsg = ResManager.loadKDString("未知错误。",
                "ApplyBillDetailSyncService_0", "swc-hcdm-business", new Object[0]);

        boolean success = (boolean) syncAdjFileResult.get("success");
        Object messageObj = syncAdjFileResult.get("message");
        String message = emptyErrorMsg;
        if (!success && null != messageObj) {
            message = (String) messageObj;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> data = (List<Map<String, Object>>) syncAdjFileResult.get("data");
        // When the response has no data rows, every record in groupMap fails with the
        // empty-response message, with its sheet id attached.
        if (CollectionUtils.isEmpty(data)) {
            String errorMsg = ResManager.loadKDString("同步档案接口返回信息为空。",
                    "CandSetSalApplySyncFileTask_2", "swc-hcdm-business", new Object[0]);
            LOGGER.info(errorMsg);
            // 返回消息为空
            for (Map.Entry<Long, Long> entry : groupMap.entrySet()) {
                Long key = entry.getKey();
                Long recordId = entry.getValue();
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(
                        errorMsg != null ? errorMsg : message, Lists.newArrayList(recordId),
                        false, ApplyBillSyncStatusEnum.FAILED, key, null));
            }
            return;
        }

        // Each row answers one person map. _uniquecode is the sheet id string, so Long.valueOf
        // gives the groupMap key; a code that is not numeric throws into the catch of
        // doSyncDataWithFile.
        for (Map<String, Object> datum : data) {
            // 同步失败
            Boolean itemSuccess = MapUtils.getBoolean(datum, "success", Boolean.FALSE);
            String uniqueCode = MapUtils.getString(datum, "_uniquecode");
            Long billyId = Long.valueOf(uniqueCode);
            if (!itemSuccess) {
                // 存在个别单据失败
                String errorMsg = (String) datum.get("message");
                Long recordId = groupMap.get(billyId);
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(errorMsg,
                        Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                        billyId, null));
                continue;
            }
            // 校验档案id
            Long adjFileId = MapUtils.getLong(datum, "adjfile");
            // A successful row without a usable file id (null or 0) still fails, because versions
            // cannot be matched without one.
            if (null == adjFileId || 0L == adjFileId) {
                // 档案id异常
                String fileErrorMsg = ResManager.loadKDString("档案id未返回。",
                        "CandSetSalApplySyncFileTask_3", "swc-hcdm-business", new Object[0]);
                Long recordId = groupMap.get(billyId);
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(fileErrorMsg,
                        Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                        billyId, null));
                continue;
            }

            // Only rows that pass both checks are kept. The file id maps to the sheet code for
            // matching, and the sheet id maps to the file id for reporting.
            adjFIleBillIdMap.put(adjFileId, uniqueCode);
            billIdAdjFIleMap.put(billyId, adjFileId);
        }
    }

    // 档案版本匹配
    private Map<String, Object> matchAdjFileVersion(Map<String, List<Map<String, Object>>> decAdjRecordMap,
                                                    Map<Long, String> adjFIleBillIdMap, Map<Long, Long> groupMap,
                                                    Map<String, Long> decItemIdApplyBillIdMap,
                                                    List<ApplyBillSyncResult> syncResult,
                                                    Map<Long, Set<Long>> existItemTempIds) {
        if (null == adjFIleBillIdMap) {
            return new HashMap<>(0);
        }
        // 查询档案信息
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        Set<Long> adjFileIds = adjFIleBillIdMap.keySet();
        // Only current versions (iscurrentversion = 1) of the returned files are loaded. A file id
        // without a current-version row gets no match request and no entry from this method.
        QFilter filter = new QFilter("id", "in", adjFileIds);
        // 使用当前版本
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] adjFiles = helper.load("id,sourcevid,number,employee,assignment", new QFilter[] {filter});
        // 需要校验版本的参数
        List<AdjFileMatchParam> params = new ArrayList<>(1);
        // The first pass builds one match request per item that is not yet saved. It uses the
        // file's employee and assignment and the item's start and end dates, and sets the item
        // _uniquecode as the union id so that results come back keyed by item.
        for (DynamicObject adjFile : adjFiles) {
            long adjFileId = adjFile.getLong("id");
            String uniqueCode = adjFIleBillIdMap.get(adjFileId);
            if (null == uniqueCode) {
                continue;
            }

            // decAdjRecordMap is keyed by the sheet id string, which is the same value stored in
            // adjFIleBillIdMap for the file.
            List<Map<String, Object>> decDetails = decAdjRecordMap.get(uniqueCode);
            for (Map<String, Object> decDetail : decDetails) {
                // 明细唯一码
                String itemUniqueCode = MapUtils.getString(decDetail, "_uniquecode");
                Long tempId = decItemIdApplyBillIdMap.get(itemUniqueCode);
                Set<Long> existItemIds = existItemTempIds.get(tempId);
                if (existItemIds != null && existItemIds.contains((Long) decDetail.get("standarditem"))) {
                    continue;
                }

                AdjFileMatchParam param = new AdjFileMatchParam();
                param.setAdjFileBoId(adjFileId);
                param.setAdjFileNumber(adjFile.getString("number"));
                param.setAssignmentId(adjFile.getLong("assignment.id"));
                param.setEmployeeId(adjFile.getLong("employee.id"));
                param.setBsed((Date) decDetail.get("startdate"));
                // 生效截止日期未填写时默认为最大日期
                param.setBsled((Date) decDetail.get("enddate"));
                // 使用明细唯一码做唯一id
                param.setUnionId(MapUtils.getString(decDetail, "_uniquecode"));
                params.add(param);
            }
        }

        // 调用服务
        Map<String, AdjfileMatchResult> matchResult = CommonHcdmBizHelper.matchAdjFileVersionWithBsed(params,
                Lists.newArrayList("5", "6", "7"));

        // The same message is used when the whole match result is null and when a single item has
        // no result.
        String matchEmptyErr =  ResManager.loadKDString("当前开始日期找不到有效的定调薪档案版本。",
                "CandDecApplyBillSyncFileService_3", "swc-hcdm-business", new Object[0]);
        // 返回值为空
        if (null == matchResult) {
            // A null match result fails every record in groupMap, and the method returns null.
            groupMap.values().forEach(recordId -> syncResult.addAll(ApplyBillSyncRecordServiceHelper
                    .setSyncMessage(matchEmptyErr, Lists.newArrayList(recordId),
                            false, ApplyBillSyncStatusEnum.FAILED, null, null)));
            return null;
        }

        // 校验结果，组装定调薪参数
        List<Map<String, Object>> decList = new ArrayList<>(10);
        // The second pass walks the same files and items and skips the same already-saved items.
        // It keeps only items that received a version.
        for (DynamicObject adjFile : adjFiles) {
            long adjFileId = adjFile.getLong("id");
            String uniqueCode = adjFIleBillIdMap.get(adjFileId);
            if (null == uniqueCode) {
                continue;
            }
            List<Map<String, Object>> decDetails = decAdjRecordMap.get(uniqueCode);

            for (Map<String, Object> decDetail : decDetails) {
                // 校验结果
                String itemUniqueCode = MapUtils.getString(decDetail, "_uniquecode");
                AdjfileMatchResult adjfileMatchResult = matchResult.get(itemUniqueCode);
                Long tempId = decItemIdApplyBillIdMap.get(itemUniqueCode);
                Set<Long> existItemIds = existItemTempIds.get(tempId);
                if (existItemIds != null && existItemIds.contains((Long) decDetail.get("standarditem"))) {
                    continue;
                }

                Long recordId = groupMap.get(tempId);
                if (adjfileMatchResult == null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(matchEmptyErr,
                            Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                            tempId, null));
                    continue;
                }

                // 获取档案版本失败
                if (adjfileMatchResult.getAdjfileVersion() == null) {
                    syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(adjfileMatchResult.getAdjFileNotFoundMsg(),
                            Lists.newArrayList(recordId), false, ApplyBillSyncStatusEnum.FAILED,
                            tempId, null));
                    continue;
                }
                DynamicObject adjFileVersion = adjfileMatchResult.getAdjfileVersion();
                // The matched file, its version id and the file's assignment are written into the
                // item map itself, so decList holds the same map objects that buildFileSaveParams
                // registered.
                decDetail.put("adjfile", adjFileId);
                decDetail.put("adjfilev", adjFileVersion.getLong("id"));
                decDetail.put("assignment", adjFile.getLong("assignment.id"));

                decList.add(decDetail);
            }
        }

        Map<String, Object> decDetailsMap = new HashMap<>(16);
        // The items go under data, and swcSkipSaveCheck is passed with them to saveDecAdjRecords.
        decDetailsMap.put("data", decList);
        // 跳过定调薪保存时校验
        decDetailsMap.put("swcSkipSaveCheck", "true");
        return decDetailsMap;
    }

    // 按任职终止已有定调薪明细
    private void doDecScenePreOperation(Map<String, Object> decDetailSyncParams) {
        // 薪酬参数-需要数据切割
        Map<String, Object> salaryParam = SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salaryadjparam");
        // The needcuttdata salary parameter defaults to true when it is absent or not boolean.
        // When it is false, termination is skipped entirely.
        boolean needCutData = MapUtils.getBoolean(salaryParam, "needcuttdata", Boolean.TRUE);
        LOGGER.info("DecAdjTempSyncService.doDecScenePreOperation needCutData:{}", needCutData);
        if (!needCutData) {
            return;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) decDetailSyncParams.get("data");
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        // 查询任职与生效开始日期
        Map<Long, Date> assignmentToMinStartDate = new HashMap<>(16);
        // Only items with an attribution type that is not the adjustment type, a non-zero
        // assignment and a start date take part. The earliest start date is kept per assignment.
        // For example, items on assignment A starting on the 10th and on the 3rd of a month keep
        // the 3rd, so A is ended on the 2nd.
        for (Map<String, Object> stringObjectMap : dataList) {
            Long assignmentId = MapUtils.getLong(stringObjectMap, "assignment");
            Date startDate = (Date) stringObjectMap.get("startdate");

            // 跳过无归因类型或调薪归因类型的数据
            if (stringObjectMap.get("_attributionType") == null
                    || AdjAttributionTypeEnum.ADJATTRTYPE.getCode().equals(stringObjectMap.get("_attributionType"))) {
                continue;
            }

            // 任职id为空或者开始日期为空时跳过
            if (assignmentId == null || assignmentId == 0L || startDate == null) {
                continue;
            }
            // merge keeps whichever date is earlier. Equal dates keep the existing value.
            assignmentToMinStartDate.merge(assignmentId, startDate, (existing, newDate) ->
                    newDate.before(existing) ? newDate : existing);
        }
        if (assignmentToMinStartDate.isEmpty()) {
            return;
        }

        List<Map<String, Object>> terminateDataList = new ArrayList<>(assignmentToMinStartDate.size());
        for (Map.Entry<Long, Date> entry : assignmentToMinStartDate.entrySet()) {
            Map<String, Object> dataMap = new HashMap<>(2);
            dataMap.put("assignmentId", entry.getKey());
            // 终止日期 = (生效开始日期-1)
            dataMap.put("endDate", SWCDateTimeUtils.addDay(entry.getValue(), -1L));

            terminateDataList.add(dataMap);
        }
        Map<String, Object> terminateParam = new HashMap<>(16);
        terminateParam.put("data", terminateDataList);

        // The termination result is only logged. It adds no sync entry and does not stop the save
        // that follows.
        Map<String, Object> result = IDecAdjRecordSpiService.get().terminateByAssignment(terminateParam);
        LOGGER.info("DecAdjTempSyncService.doDecScenePreOperation result:{}", result);
    }

    // 解析定调薪明细接口结果
    private void afterSyncDecDetailResult(List<ApplyBillSyncResult> syncResult, Map<Long, Long> groupMap,
                                          Map<String, Object> syncDecAdjRecordsResult,
                                          Map<String, Long> decItemStandItemMap,
                                          Map<String, Long> decItemIdApplyBillIdMap,
                                          Map<Long, Long> billIdAdjFIleMap) {
        // 解析下推失败的明细
        Set<Long> itemIds = parsePushReturnData(syncDecAdjRecordsResult, decItemIdApplyBillIdMap);
        String emptyErrorMsg = ResManager.loadKDString("未知错误。",
                "ApplyBillDetailSyncService_0", "swc-hcdm-business", new Object[0]);

        boolean success = (boolean) syncDecAdjRecordsResult.get("success");
        Object messageObj = syncDecAdjRecordsResult.get("message");
        String message = null;
        if (!success && null != messageObj) {
            message = messageObj != null ? (String) messageObj : emptyErrorMsg;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> data = (List<Map<String, Object>>) syncDecAdjRecordsResult.get("data");
        // When the save returns no data rows, every record in groupMap fails with the
        // empty-response message.
        if (CollectionUtils.isEmpty(data)) {
            String errorMsg = ResManager.loadKDString("同步定调薪信息接口返回信息为空。",
                    "CandSetSalApplySyncFileTask_2", "swc-hcdm-business", new Object[0]);
            LOGGER.info(errorMsg);
            // 返回消息为空
            for (Map.Entry<Long, Long> entry : groupMap.entrySet()) {
                Long key = entry.getKey();
                Long recordId = entry.getValue();
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(
                        errorMsg != null ? errorMsg : message, Lists.newArrayList(recordId),
                        false, ApplyBillSyncStatusEnum.FAILED, key, null));
            }
            return;
        }

        // Each returned row is one item. Its _uniquecode (entry id) gives the sheet through
        // decItemIdApplyBillIdMap, and the sheet gives the record through groupMap. A sheet with
        // several items therefore gets several entries.
        for (Map<String, Object> datum : data) {
            String uniqueCode = MapUtils.getString(datum, "_uniquecode");
            Long billyId = decItemIdApplyBillIdMap.get(uniqueCode);
            Long recordId = groupMap.get(billyId);
            if (recordId == null) {
                continue;
            }
            String errorMsg = (String) datum.get("message");
            Long adjFileBillId = billIdAdjFIleMap.get(billyId);
            // 操作成功并且当前明细未失败
            if (success && !itemIds.contains(Long.valueOf(uniqueCode))) {
                syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage("success",
                        Lists.newArrayList(recordId), true, ApplyBillSyncStatusEnum.SUCCESS,
                        billyId, adjFileBillId));
                continue;
            }
            // A failed item uses its own row message first and falls back to the overall message.
            syncResult.addAll(ApplyBillSyncRecordServiceHelper.setSyncMessage(
                    errorMsg != null ? errorMsg : message, Lists.newArrayList(recordId),
                    false, ApplyBillSyncStatusEnum.FAILED, billyId, adjFileBillId));
        }
    }

    // 解析返回数据
    private Set<Long> parsePushReturnData(Map<String, Object> returnMsg, Map<String, Long> decItemIdApplyBillIdMap) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> returnData = (List<Map<String, Object>>) returnMsg.get("data");
        if (CollectionUtils.isEmpty(returnData)) {
            return new HashSet<>(0);
        }

        // Returns, as Longs, the _uniquecode values of rows whose success flag is false. These are
        // entry ids, matching the codes set on item maps in buildSyncParams.
        return returnData.stream()
                .filter(data -> !(boolean) data.get("success"))
                .map(data -> Long.valueOf(data.get("_uniquecode").toString()))
                .collect(Collectors.toSet());
    }

    /**
     * 查询定调薪临时表数据
     *
     * @param tempIds 流程单id
     * @return 定调薪临时表单据数据
     */
    private DynamicObject[] queryDecAdjTempData(List<Long> tempIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjtemp");
        QFilter filter = new QFilter("id", "in", tempIds);
        // Full sheets are loaded with their adjentry rows, because buildSyncParams reads every
        // header and entry field by metadata and also reads referenced attributes such as
        // salaryadjrsn.attributiontype.
        return helper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 构建同步参数
     *
     * @param tempDyns 单据实体数组
     * @return 定调薪临时表数据映射
     */
    private List<CandDecApprBillSyncFileParam> buildSyncParams(DynamicObject[] tempDyns) {
        List<CandDecApprBillSyncFileParam> params = new ArrayList<>(tempDyns.length);

        // 无生效截止日期时，默认结束日期为最大日期
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();

        // For each sheet, a header map is built from all header fields and renamed to the record's
        // field names. Then one item map is built per entry, starting as a copy of the header and
        // overwritten by the entry's own fields.
        for (DynamicObject tempDyn : tempDyns) {
            long tempId = tempDyn.getLong("id");
            Map<String, Object> personData = new HashMap<>(16);
            // 提取单据头字段
            extractFieldsByMetadata(tempDyn, personData);
            // _uniquecode 用 tempId，保证唯一且可关联
            personData.put("_uniquecode", String.valueOf(tempId));
            // org -> hcdmorg
            if (personData.containsKey("org")) {
                // org is copied to hcdmorg and also kept under org, whereas salaryadjrsn below is
                // renamed and removed.
                personData.put("hcdmorg", personData.get("org"));
            }
            // salaryadjrsn -> salaryadjustrsn
            if (personData.containsKey("salaryadjrsn")) {
                personData.put("salaryadjustrsn", personData.remove("salaryadjrsn"));
            }
            remapBillPrefixFields(personData);
            // datasource is chosen from the sheet's bizentity and also written onto every item
            // map.
            String datasource = determineDatasource(tempDyn.getString("bizentity"));
            personData.put("datasource", datasource);
            // 审批过的数据
            personData.put("_isaudit", Boolean.TRUE);
            // 定调薪归因类型
            personData.put("_attributionType", tempDyn.getString("salaryadjrsn.attributiontype"));
            // 来自明细分录的字段（如果单据头没有）
            DynamicObjectCollection adjEntries = tempDyn.getDynamicObjectCollection("adjentry");
            if (!CollectionUtils.isEmpty(adjEntries)) {
                // Only the first entry fills in missing header values. Later entries never change
                // the header map.
                DynamicObject firstEntry = adjEntries.get(0);
                if (personData.get("employee") == null) {
                    personData.put("employee", firstEntry.getLong("employee.id"));
                }
                if (personData.get("assignment") == null) {
                    personData.put("assignment", firstEntry.getLong("assignment.id"));
                }
                if (personData.get("empgroup") == null) {
                    personData.put("empgroup", firstEntry.getLong("empgroup.id"));
                }
                // 默认取首条明细的开始日期
                if (personData.get("bsed") == null) {
                    personData.put("bsed", firstEntry.getDate("startdate"));
                }
            }

            // 构造明细参数
            List<Map<String, Object>> itemParamList = new ArrayList<>(CollectionUtils.isEmpty(adjEntries)
                    ? 0 : adjEntries.size());
            if (!CollectionUtils.isEmpty(adjEntries)) {
                for (DynamicObject entry : adjEntries) {
                    Map<String, Object> itemMap = new HashMap<>(80);
                    // The header is copied first, so an entry field with the same name replaces
                    // the header value. Null entry fields are not copied, so the header value
                    // stays.
                    itemMap.putAll(personData);
                    extractFieldsByMetadata(entry, itemMap);
                    // _uniquecode 用明细 id，保证每个明细唯一
                    itemMap.put("_uniquecode", String.valueOf(entry.getLong("id")));
                    // 无生效截止日期时，默认结束日期为最大日期
                    itemMap.computeIfAbsent("enddate", k -> maxBsled);
                    itemMap.put("datasource", datasource);
                    // 审批过的数据
                    itemMap.put("_isaudit", Boolean.TRUE);
                    // 定调薪明细归因
                    itemMap.putIfAbsent("_attributionType", entry.getString("entsalaryadjrsn.attributiontype"));
                    itemParamList.add(itemMap);
                }
            }
            CandDecApprBillSyncFileParam param = new CandDecApprBillSyncFileParam();
            param.setBillId(tempId);
            param.setPersonDataParam(personData);
            param.setItemParams(itemParamList);
            params.add(param);
        }
        LOGGER.info("DecAdjTempSyncService buildSyncParams done, count:{}", params.size());
        return params;
    }

    /**
     * 通过元数据自动提取所有字段
     *
     * @param dynObj 源动态对象
     * @param data   存放提取字段的Map
     */
    private void extractFieldsByMetadata(DynamicObject dynObj, Map<String, Object> data) {
        // Walks every property of the object's entity type and stores each value into data under
        // its property name.
        DataEntityPropertyCollection properties = dynObj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String fieldName = property.getName();
            // 跳过技术字段和明细分录
            if ("id".equals(fieldName) || fieldName.endsWith("_id")
                    || property instanceof EntryProp) {
                continue;
            }
            // 基础资料字段（DynamicObject）-> 存ID
            if (property instanceof BasedataProp) {
                // A basedata field is stored as its referenced id. An id of 0 means the field is
                // empty and it is left out, so a value already in data (such as one copied from
                // the header) stays.
                long idVal = dynObj.getLong(fieldName + ".id");
                if (idVal != 0L) {
                    data.put(fieldName, idVal);
                }
                continue;
            }
            // 多选基础资料字段 -> 存ID集合
            if (property instanceof MulBasedataProp) {
                // A multi-basedata field is stored as the list of fbasedataid_id values. An empty
                // or null collection leaves the key unset.
                DynamicObjectCollection mulColl = dynObj.getDynamicObjectCollection(fieldName);
                if (mulColl != null && !mulColl.isEmpty()) {
                    List<Long> ids = mulColl.stream()
                            .map(obj -> obj.getLong("fbasedataid_id"))
                            .collect(Collectors.toList());
                    data.put(fieldName, ids);
                }
                continue;
            }
            // Plain values are copied as they are. Nulls are skipped, so they never clear a value
            // already in data.
            Object val = dynObj.get(fieldName);
            if (val != null) {
                data.put(fieldName, val);
            }
        }
    }

    /**
     * 处理单据前缀字段名映射
     *
     * @param data 待处理字段Map
     */
    private void remapBillPrefixFields(Map<String, Object> data) {
        // billadminorg -> adminorg, 与保存字段adminorg统一
        if (data.containsKey("billadminorg")) {
            // billadminorg is copied, so both billadminorg and adminorg remain. Each of the other
            // bill-prefixed keys is renamed: its old key is removed and the value is moved to the
            // new key.
            data.put("adminorg", data.get("billadminorg"));
        }
        if (data.containsKey("billcountry")) {
            data.put("country", data.remove("billcountry"));
        }
        if (data.containsKey("billempgroup")) {
            data.put("empgroup", data.remove("billempgroup"));
        }
        if (data.containsKey("billbsed")) {
            data.put("bsed", data.remove("billbsed"));
        }
        if (data.containsKey("billbsled")) {
            data.put("bsled", data.remove("billbsled"));
        }
        if (data.containsKey("billmandminorg")) {
            data.put("manageadminorg", data.remove("billmandminorg"));
        }
        if (data.containsKey("billempposorgrel")) {
            data.put("empposorgrel", data.remove("billempposorgrel"));
        }
    }

    /**
     * 根据单据来源类型判断数据来源枚举
     *
     * @param bizentity 单据来源类型
     * @return 数据来源编码
     */
    private String determineDatasource(String bizentity) {
        // A null or unlisted bizentity falls back to PERSON_INFO. Only the three listed entities
        // get their own source code.
        if (bizentity == null) {
            return DecAdjRecordDataSourceEnum.PERSON_INFO.getCode();
        }
        switch (bizentity) {
            // 入职申请
            case "hom_onbrdinfo":
                return DecAdjRecordDataSourceEnum.ONBOARD_APPLY.getCode();
            // 转正申请
            case "hdm_regbasebill":
                return DecAdjRecordDataSourceEnum.REGULAR_APPLY.getCode();
            // 调动申请
            case "hdm_transferapply":
                return DecAdjRecordDataSourceEnum.TRANSFER_APPLY.getCode();
            default:
                // 默认
                return DecAdjRecordDataSourceEnum.PERSON_INFO.getCode();
        }
    }
}
