/*
 * Reads, and runs operations on, salary decision and adjustment records of entity
 * hcdm_decadjrecord through one SWCDataServiceHelper held per instance. Most methods build QFilter
 * sets over the owning file (adjfile), its version (adjfilev), the assignment, the standard item,
 * the current-version flag, dates and logical deletion. They then either query selected properties
 * or load whole objects. The assignment and file history queries also append the caller's
 * authorised data-rule filters. Two methods merge one bulk query into per-file, per-item maps, and
 * no state besides the helper is shared, so calls need no particular order.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 定调薪记录 数据服务
 *
 */
@HrDomainEntity
public class DecideAdjSalaryService {
    /**
     * 定调薪记录-实体标识
     */
    private static final String ENTITY_NUMBER = "hcdm_decadjrecord";

    /**
     * 数据服务操作类
     */
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * Fetched anew on every call from SWCEntityServiceHelper and passed to query, so results carry
     * the entity's property list rather than a hand-written field string.
     */
    private static String getSelectProperties() {
        return SWCEntityServiceHelper.getSelectProperties(ENTITY_NUMBER);
    }
    private static final Log logger = LogFactory.getLog(DecideAdjSalaryService.class);

    /**
     * 根据定调薪主档(版本)标识，查询所有定调薪记录
     *
     * @param selectFields
     * @param fileIds
     * @param withCurrentVersion true 只查询当前版本  false：所有版本 ；
     * @return DynamicObject[]
     */
    public DynamicObject[] querySelectPropertyByFile(String selectFields, Collection<Long> fileIds, boolean withCurrentVersion) {
        // Logically deleted records are always excluded. With withCurrentVersion set, only rows
        // whose iscurrentdata equals "1" remain; otherwise every version of each file is returned.
        QFilter qFilter = new QFilter("adjfile", "in", fileIds);
        if (withCurrentVersion) {
            qFilter.and("iscurrentdata", "=", "1");
        }
        QFilter statusFilter = new QFilter("isdeleted", "=", false);
        return this.helper.query(selectFields, new QFilter[]{qFilter, statusFilter});
    }

    /**
     * Uses the same filters as querySelectPropertyByFile, but returns complete objects loaded by
     * entity number instead of a property projection.
     */
    public DynamicObject[] queryAllPropertyByFile(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("adjfile", "in", fileIds);
        if (withCurrentVersion) {
            qFilter.and("iscurrentdata", "=", "1");
        }
        QFilter statusFilter = new QFilter("isdeleted", "=", false);
        return this.helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter, statusFilter});
    }

    /**
     * 生成一个空的定调薪记录实例
     *
     * @return
     */
    public DynamicObject generateEmptyEntity() {
        return this.helper.generateEmptyDynamicObject();
    }

    /**
     * 执行批量操作
     *
     * @param datas         操作数据
     * @param operateType   操作标识
     * @return OperationResult  返回结果
     */
    public OperationResult invokeOperation(List<DynamicObject> datas, String operateType) {
        // Runs the named operation locally over the whole list in one call. The option variables
        // set here mark the caller as having the right and ask to skip data and special data
        // permission checks. The OperationResult is returned unchanged for the caller to inspect.
        OperateOption opOption = OperateOption.create();
        opOption.setVariableValue("ishasright", "true");
        opOption.setVariableValue("skipCheckDataPermission", "true");
        opOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult tempOpResult = operationService.localInvokeOperation(operateType, datas.toArray(new DynamicObject[0]), opOption);
        return tempOpResult;
    }

    /**
     * 根据基本信息标识、以及是否查历史查询当前版本数据
     *
     * @param fileIds
     * @param isHistoryPage
     * @return DynamicObject[]
     */
    public DynamicObject[] queryCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage, Long itemId) {
        // Today's date with the time cleared, so a record whose enddate is today still satisfies
        // enddate >= curDate.
        Date curDate = SWCDateTimeUtils.getTodayDateWithoutTime();

        // Whether or not isHistoryPage is set, the filter is adjfile in fileIds plus one more
        // condition. Without itemId it is a validity window covering today; with itemId it is that
        // standard item at any date.
        QFilter fileFilter = null;
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            // 查询历史
            if (SWCObjectUtils.isEmpty(itemId)) {
                fileFilter = new QFilter("adjfile", "in", fileIds);
                QFilter bsedfilter = new QFilter("startdate", "<=", curDate);
                bsedfilter.and(new QFilter("enddate", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter = new QFilter("adjfile", "in", fileIds);
                fileFilter.and("standarditem.id", "=", itemId);
            }
        } else {
            // 查询当前
            fileFilter = new QFilter("adjfile", "in", fileIds);
            if (SWCObjectUtils.isEmpty(itemId)) {
                QFilter bsedfilter = new QFilter("startdate", "<=", curDate);
                bsedfilter.and(new QFilter("enddate", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter.and("standarditem.id", "=", itemId);
            }
        }
        // Applied in every branch, so even the history page gets only current versions, and
        // logically deleted rows are always dropped.
        fileFilter.and("iscurrentdata", "=", "1");
        QFilter statusFilter = new QFilter("isdeleted", "=", false);
        return this.helper.query(getSelectProperties(), new QFilter[]{fileFilter, statusFilter});
    }
    /**
     * 根据定调薪-任职经历档案标识、是否查历史 查询
     *
     * @param fileId
     * @param assignmentId
     * @param isShowLogicdelete
     * @param isHistoryPage
     * @param appId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryAllHisVersionByAssignmentWithQFilter(Long fileId, Long assignmentId, boolean isShowLogicdelete, Object isHistoryPage, String appId, QFilter filter) {
        // Builds the same filters as queryAllHisVersionByAssignment and, when filter is not null,
        // adds it as one more entry of the filter array.
        List<QFilter> allQFilters = getQFilters(fileId, assignmentId, isShowLogicdelete, isHistoryPage, appId);
        if (filter != null) {
            allQFilters.add(filter);
        }

        return this.helper.query(getSelectProperties(), allQFilters.toArray(new QFilter[0]));
    }

    /**
     * 根据定调薪-任职经历档案标识、是否查历史 查询
     *
     * @param fileId
     * @param assignmentId
     * @param isShowLogicdelete
     * @param isHistoryPage
     * @param appId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryAllHisVersionByAssignment(Long fileId, Long assignmentId, boolean isShowLogicdelete, Object isHistoryPage, String appId) {
        List<QFilter> allQFilters = getQFilters(fileId, assignmentId, isShowLogicdelete, isHistoryPage, appId);
        return this.helper.query(getSelectProperties(), allQFilters.toArray(new QFilter[0]));
    }

    /**
     * On the history page, a record matches when its adjfilev equals fileId, or when it belongs to
     * assignmentId with adjfilev 0. Otherwise every record of assignmentId matches and fileId is
     * not used. The isdeleted filter comes first when logically deleted rows are hidden.
     */
    private List<QFilter> getQFilters(Long fileId, Long assignmentId, boolean isShowLogicdelete, Object isHistoryPage, String appId) {
        List<QFilter> allQFilters = getCommonQFiltersByAssignment(assignmentId, isShowLogicdelete);
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            QFilter fileIdVFilter = new QFilter("adjfilev", "=", fileId);
            QFilter assignmentFilter = new QFilter("assignment", "=", assignmentId)
                    .and(new QFilter("adjfilev", "=", 0L));
            allQFilters.add(fileIdVFilter.or(assignmentFilter));
        } else {
            allQFilters.add(new QFilter("assignment", "=", assignmentId));
        }
        // Data-rule filters authorised for appId on this entity and the fixed permission item are
        // appended only when the helper returns some, and they are logged when added.
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(appId, ENTITY_NUMBER, "47150e89000000ac");
        if (CollectionUtils.isNotEmpty(dataRuleQFilter)) {
            logger.info("queryAllHisVerision getAuthorizedDataRuleQFilter = {}", dataRuleQFilter);
            allQFilters.addAll(dataRuleQFilter);
        }
        return allQFilters;
    }
    /**
     * 根据定调薪主档(版本)标识、是否查历史 查询
     *
     * @param fileId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryAllHisVerision(Long fileId, Long fileBoId, boolean isShowLogicdelete, Object isHistoryPage, String appId) {
        // fileBoId restricts adjfile. fileId is used only on the history page, to restrict
        // adjfilev to that version. Permission data rules are then appended as in getQFilters.
        ArrayList<QFilter> allQFilters = getCommonQFilters(fileBoId, isShowLogicdelete);
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            allQFilters.add(new QFilter("adjfilev", "=", fileId));
        }
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(appId, ENTITY_NUMBER, "47150e89000000ac");
        if (CollectionUtils.isNotEmpty(dataRuleQFilter)) {
            logger.info("queryAllHisVerision getAuthorizedDataRuleQFilter = {}", dataRuleQFilter);
            allQFilters.addAll(dataRuleQFilter);
        }
        return this.helper.query(getSelectProperties(), allQFilters.toArray(new QFilter[0]));
    }

    /**
     * Returns a new mutable list that callers add to. It is empty when logically deleted rows are
     * to be shown; otherwise it holds the isdeleted = false filter.
     */
    private ArrayList<QFilter> getCommonQFiltersByAssignment(Long assignmentId, boolean isShowLogicdelete) {
        ArrayList<QFilter> allQFilters = Lists.newArrayListWithExpectedSize(10);
        if (!isShowLogicdelete) {
            allQFilters.add(new QFilter("isdeleted", "=", false));
        }
        return allQFilters;
    }

    /**
     * Starts the list with adjfile equal to the given id, which queryAllHisVerision passes as
     * fileBoId. It then adds the isdeleted filter unless deleted rows are to be shown.
     */
    private ArrayList<QFilter> getCommonQFilters(Long fileId, boolean isShowLogicdelete) {
        ArrayList<QFilter> allQFilters = Lists.newArrayListWithExpectedSize(10);
        QFilter idFilter = new QFilter("adjfile", "=", fileId);
        allQFilters.add(idFilter);
        if (!isShowLogicdelete) {
            allQFilters.add(new QFilter("isdeleted", "=", false));
        }
        return allQFilters;
    }

    /**
     * 根据定调薪标识，查询所有定调薪记录
     *
     * @param fileIds
     * @param withCurrentVersion true 只查询当前版本  false：所有版本 ；
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileIds, boolean withCurrentVersion) {
        // Uses the same conditions as queryAllPropertyByFile, but folds the isdeleted test into
        // the single QFilter with and before loading complete objects.
        QFilter qFilter = new QFilter("adjfile", "in", fileIds);
        if (withCurrentVersion) {
            qFilter.and("iscurrentdata", "=", "1");
        }
        qFilter.and(new QFilter("isdeleted", "=", false));
        return this.helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter});
    }

    /**
     * For each requested file with a non-empty item set, maps every requested item to its current
     * non-deleted record, or to null where none exists. One query covers all files and the union
     * of all items, so it may load pairs never requested; the final loop keeps only requested
     * pairs. Example: {A:{1,2}, B:{3}} queries files A and B and items 1, 2 and 3. If A has
     * current records for items 1 and 3, the result is A:{1=record, 2=null}, B:{3=null}.
     */
    public Map<Long, Map<Long, DynamicObject>> queryCurDecAdjRecordByFileItemIdMap(Map<Long, Set<Long>> fileItemIdMap) {
        Map<Long, Map<Long, DynamicObject>> result = new HashMap<>(16);
        if (fileItemIdMap == null || fileItemIdMap.isEmpty()) {
            return result;
        }
        Set<Long> allItemIds = new HashSet<>(16);
        for (Set<Long> value : fileItemIdMap.values()) {
            if (value != null) {
                allItemIds.addAll(value);
            }
        }
        QFilter qFilter = new QFilter("adjfile", "in", fileItemIdMap.keySet());
        qFilter.and("standarditem", "in", allItemIds);
        qFilter.and("iscurrentdata", "=", "1");
        qFilter.and(new QFilter("isdeleted", "=", false));
        DynamicObject[] dynamicObjects = this.helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter});
        // When nothing at all is loaded, the result stays empty instead of listing the requested
        // items with null.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return result;
        }
        Map<Long, Map<Long, DynamicObject>> tmpResult = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long adjFileId = dynamicObject.getLong("adjfile.id");
            long itemId = dynamicObject.getLong("standarditem.id");
            // Records are indexed by file, then by item. If a pair has several current records,
            // the one loaded last wins.
            Map<Long, DynamicObject> itemIdDyMap = tmpResult.computeIfAbsent(adjFileId, val -> new HashMap<>());
            itemIdDyMap.put(itemId, dynamicObject);
        }
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long adjFileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            // Files with null or empty item sets get no entry at all in the result.
            if (itemIds == null || itemIds.isEmpty()) {
                continue;
            }
            Map<Long, DynamicObject> itemIdDyMapResult = result.computeIfAbsent(adjFileId, val -> new HashMap<>());
            Map<Long, DynamicObject> itemIdDyMap = tmpResult.get(adjFileId);
            for (Long itemId : itemIds) {
                // 该档案没有当前记录时，项目对应为空
                itemIdDyMapResult.put(itemId, itemIdDyMap == null ? null : itemIdDyMap.get(itemId));
            }
        }
        return result;
    }

    /**
     * 查询出所有的非逻辑删除的 项目基本信息记录 然后取出生效日期最晚的记录
     *
     * @param fileItemIdMap
     * @return
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecord(Map<Long, Set<Long>> fileItemIdMap) {
        // For each requested file and item, finds the latest startdate among all non-deleted
        // versions, not only the current one. Items of a file that has records, but none for that
        // item, get SWCBaseUtils.getMinEffectDate(). A file with no records at all keeps an empty
        // inner map.
        Map<Long, Map<Long, Date>> result = new HashMap<>(16);
        if (fileItemIdMap == null || fileItemIdMap.isEmpty()) {
            return result;
        }
        Set<Long> allItemIds = new HashSet<>(16);
        for (Set<Long> value : fileItemIdMap.values()) {
            if (value != null) {
                allItemIds.addAll(value);
            }
        }
        QFilter qFilter = new QFilter("adjfile", "in", fileItemIdMap.keySet());
        qFilter.and("standarditem", "in", allItemIds);
        qFilter.and(new QFilter("isdeleted", "=", false));
        // The sort order matters. Rows arrive grouped by file and item with the latest startdate
        // first, and putIfAbsent below keeps that first row. Sorting ascending would return the
        // earliest date instead.
        DynamicObject[] dynamicObjects = this.helper.load(getSelectProperties(), new QFilter[]{qFilter}, "adjfile asc, standarditem asc, startdate desc");
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return result;
        }
        Map<Long, Map<Long, DynamicObject>> tmpResult = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long adjFileId = dynamicObject.getLong("adjfile.id");
            long itemId = dynamicObject.getLong("standarditem.id");
            Map<Long, DynamicObject> itemIdDyMap = tmpResult.computeIfAbsent(adjFileId, val -> new HashMap<>());
            itemIdDyMap.putIfAbsent(itemId, dynamicObject);
        }
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long adjFileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            if (itemIds == null || itemIds.isEmpty()) {
                continue;
            }
            Map<Long, Date> itemIdDyMapResult = result.computeIfAbsent(adjFileId, val -> new HashMap<>());
            Map<Long, DynamicObject> itemIdDyMap = tmpResult.get(adjFileId);
            // The inner map was already created above, so such a file appears in the result with
            // no items, unlike the null entries of queryCurDecAdjRecordByFileItemIdMap.
            if (itemIdDyMap == null || itemIdDyMap.size() == 0) {
                continue;
            }
            for (Long itemId : itemIds) {
                DynamicObject recordDy = itemIdDyMap.get(itemId);
                if (recordDy != null) {
                    // Example: if file A has records for item 1 starting on two dates and none for
                    // item 2, A maps item 1 to the later date and item 2 to the minimum effective
                    // date.
                    itemIdDyMapResult.put(itemId, recordDy.getDate("startdate"));
                } else {
                    // 没有记录时取最小生效日期
                    itemIdDyMapResult.put(itemId, SWCBaseUtils.getMinEffectDate());
                }
            }
        }
        return result;
    }

}
