/*
 * Serves the salary adjustment file interfaces: saving files from incoming row maps, closing and
 * abandoning files in batches, and matching which file version covers a requested date span.
 * Saving runs in a fixed order. saveAdjFile validates the rows and fills derived fields, then
 * matchFile sorts each row into new-file or to-modify buckets held by an AdjFileEntity, and
 * checkAdjFileData and opData read those buckets to run the save operations. The two
 * version-matching entry points load the versions of the requested files 500 rows at a time and
 * test each row's bsed/bsled against its version list. They collect per-row results and errors
 * keyed by _uniquecode for assembleResultList. matchAdjFileVersionNew runs the same date checks
 * but takes its grouping and status conditions from an active fetch configuration.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.swc.hcdm.common.enums.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.application.helper.InterfaceCommonHelper;
import kd.swc.hcdm.business.domain.applybill.helper.FetchDataConfigHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.AdjFileChangeEnum;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.AdjFileEntity;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.common.applybill.enums.FetchDataCondValueTypeEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.entity.adjfile.TimeEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 薪资定调薪档案接口服务类
 *
 */
public class AdjFileInfoServiceHelper {
    private static final String BOS_ORG = "bos_org";
    private static final Log LOG = LogFactory.getLog(AdjFileInfoServiceHelper.class);
    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";
    /**
     * Chunk size for Lists.partition: closing, abandoning and both matching methods handle their
     * input 500 rows or ids at a time, which keeps each query's in-list bounded.
     */
    private static final int BATCH_SIZE = 500;
    private static final String ADJ_FILE_INFO = "adjfile";
    private static final String STATUS = "status";
    /**
     * Status value treated as the audited state; existing records already at this status are saved
     * through the saveafteraudit operation in saveAdjFile instead of plain save.
     */
    private static final String AUDIT = "C";
    private static final String ID = "id";
    private static final String NUMBER = "number";
    private static final String BSED = "bsed";
    private static final String BSLED = "bsled";
    private static final String SAVE = "save";
    private static final String HCDM_SALAYSTRUCTURE = "hcdm_salaystructure";
    private static final String HCDM_STDSCM = "hcdm_stdscm";
    private static final String TRUE = "true";
    private static final String KEY_SPLIT_FALG = "###";
    private static final String HCDM_ADJFETCHCFG = "hcdm_adjfetchcfg";
    /**
     * Fields that checkData is told to skip for the must-input check in saveAdjFile;
     * setAdditionField later takes empposorgrel, position, job and manageadminorg from the
     * employee's position relation when the row leaves them empty.
     */
    private static final List<String> IGNORE_MUST_INPUT_FIELDS = Arrays.asList(new String[]{"empposorgrel",
            "position", "job", "manageadminorg"});

    /**
     * Saves a batch of file rows and returns one result per submitted row. Each result holds the
     * saved record id under adjfile, an optype from the match outcome, and modifyOrNew. Errors
     * from every stage are gathered in errorMap under the row's _uniquecode, so a row failing
     * validation still gets a result rather than stopping the batch.
     */
    public Map<String, Object> saveAdjFile(Map<String, Object> param) {
        // 入参预校验
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        // Rows returned by checkParam drive validation, filling and matching; the result list at
        // the end is built from param's own data list instead, so rows are reported by _uniquecode
        // whatever stage they stopped at.
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>)apiResult.getData();
        // Holds the shared state of one save: the base data loaded for lookups, plus the new-row
        // list, modify-row map and existing-record map that matchFile fills and the later steps
        // read.
        AdjFileEntity adjFileEntity = new AdjFileEntity();
        // 查询基础资料
        Map<String, Map<Long, DynamicObject>> baseDataDyMap = adjFileEntity.getBaseDataDyMap();
        // 1、必填、格式校验
        Map<String, String> errorMap = InterfaceCommonHelper.checkData("hcdm_adjfileinfo", dataListCopy, Collections.emptyList(),
                IGNORE_MUST_INPUT_FIELDS,baseDataDyMap);
        // 2、补全字段
        errorMap.putAll(setAdditionField(dataListCopy,baseDataDyMap));
        // 3、分配 定调薪档案
        Map<String, AdjFileChangeEnum> resultChangeMap = matchFile(param, dataListCopy, adjFileEntity);
        // By now setAdditionField has filled missing fields in the rows in place and matchFile has
        // sorted them into these three holders: rows that become new files, rows keyed by the
        // existing record id they update, and existing records keyed by the row's _uniquecode.
        List<Map<String, Object>> needSaveFileList = adjFileEntity.getNeedSaveFileList();
        Map<Long, Map<String, Object>> needModifyFileMap = adjFileEntity.getNeedModifyFileMap();
        Map<String, DynamicObject> updateAdjInfoMap = adjFileEntity.getUpdateAdjInfoMap();
        // 4、检查待保存数据
        Boolean isUnableNotDeal = (Boolean)param.getOrDefault("_isunabledeal", Boolean.FALSE);
        // When _isunabledeal is true, checkAdjFileData turns every row queued as a new file into
        // an error and empties needSaveFileList, so only existing files are changed in this call.
        errorMap.putAll(checkAdjFileData(isUnableNotDeal, needSaveFileList, updateAdjInfoMap));
        // 待保存数据
        Map<Boolean, List<Map<String, Object>>> needSaveFileMap = needSaveFileList.stream()
                .collect(Collectors.groupingBy(data -> MapUtils.getBoolean(data, "_isaudit", Boolean.FALSE)));
        // New rows are split by their _isaudit flag: false rows are saved as they are, true rows
        // are saved with the audit status passed to opData. When no row has one of the flags, get
        // returns null for that key.
        List<DynamicObject> saveFileList = new ArrayList<>(10);
        // covert2DynamicObject fills the target list with new records and returns record id to
        // _uniquecode pairs; unicodeMap gathers the pairs from every conversion so opData can map
        // operation errors back to rows and the result can report each row's file id.
        Map<Long, String> unicodeMap = InterfaceCommonHelper.covert2DynamicObject("hcdm_adjfileinfo", needSaveFileMap
                .get(Boolean.FALSE), saveFileList, baseDataDyMap, InterfaceCommonHelper.IGNORESYSLIST);
        List<DynamicObject> saveAuditFileList = new ArrayList<>(10);
        unicodeMap.putAll(InterfaceCommonHelper.covert2DynamicObject("hcdm_adjfileinfo", needSaveFileMap.get(Boolean.TRUE),
                saveAuditFileList, baseDataDyMap, InterfaceCommonHelper.IGNORESYSLIST));
        // 待修改数据
        List<DynamicObject> modifyFileList = new ArrayList<>(10);
        List<DynamicObject> modifyAuditFileList = new ArrayList<>(10);
        List<DynamicObject> modifyFileAfterAuditList = new ArrayList<>(10);
        // Each existing file matched by a row goes to one of three lists: files already at status
        // C are saved via saveafteraudit, others go to the save-with-audit list when the row sets
        // _isaudit, else to plain save. The row's values are then copied onto the record.
        for (DynamicObject updateAdjInfo : updateAdjInfoMap.values()) {
            Long id = updateAdjInfo.getLong(ID);
            Map<String, Object> data = needModifyFileMap.get(id);
            // A record with no row in needModifyFileMap is skipped; matchFile fills both maps
            // together, one keyed by record id and the other by _uniquecode, so normally each
            // record has its row.
            if (data == null) {
                continue;
            }
            Boolean isAudit = MapUtils.getBoolean(data, "_isaudit", Boolean.FALSE);
            if (AUDIT.equals(updateAdjInfo.getString(STATUS))) {
                // Files already at status C are set enabled and kept at status C before the row's
                // values are copied and the saveafteraudit operation runs.
                updateAdjInfo.set("enable", "1");
                updateAdjInfo.set(STATUS, AUDIT);
                modifyAuditFileList.add(updateAdjInfo);
            } else if (isAudit) {
                modifyFileAfterAuditList.add(updateAdjInfo);
            } else {
                modifyFileList.add(updateAdjInfo);
            }
            unicodeMap.putAll(InterfaceCommonHelper.changeDynamicObject("hcdm_adjfileinfo", data, updateAdjInfo,
                    baseDataDyMap, InterfaceCommonHelper.IGNORESYSLIST));
        }
        // 5、保存数据
        opData(param, unicodeMap, errorMap, SAVE, saveFileList, null);
        // This call and its neighbours run five operations in order: new drafts, new rows to
        // audit, changed drafts, changed rows to audit, and audited files changed via
        // saveafteraudit. Each adds failures to errorMap under the row's _uniquecode and returns
        // at once for an empty or null list.
        opData(param, unicodeMap, errorMap, SAVE, saveAuditFileList, AUDIT);
        opData(param, unicodeMap, errorMap, SAVE, modifyFileList, null);
        opData(param, unicodeMap, errorMap, SAVE, modifyFileAfterAuditList, AUDIT);
        opData(param, unicodeMap, errorMap, "saveafteraudit", modifyAuditFileList, AUDIT);

        // 6、返回数据
        List<Map<String, Object>> dataList = (List)param.get("data");
        // buildResultList takes param's original data list so every submitted row gets a result,
        // with its error looked up in errorMap by _uniquecode.
        List<Map<String, Object>> resultList = InterfaceCommonHelper.buildResultList(dataList, errorMap,
                "_uniquecode");
        // unicodeMap maps record id to _uniquecode; the loop below inverts it so each result row
        // can look up its saved file id by code. Should two ids share a code, the one put last in
        // iteration order stays.
        Map<String, Long> unicodeIdMap = new HashMap<>(16);
        // 7、返回按项建议是否新增、调薪（避免再次查询数据库）
        unicodeMap.forEach((unicodeId, uuid) -> {
            Long l = unicodeIdMap.put(uuid, unicodeId);
        });
        for (Map<String, Object> result : resultList) {
            String uniqueCode = MapUtils.getString(result, "_uniquecode","");
            result.put(ADJ_FILE_INFO, unicodeIdMap.get(uniqueCode));
            AdjFileChangeEnum fileChangeEnum = resultChangeMap.get(uniqueCode);
            // matchFile puts an entry for every row it receives, so a code missing from
            // resultChangeMap marks a row that was not among those matched, and it is reported
            // with the ERROR operation type.
            result.put("optype", fileChangeEnum != null
                    ? fileChangeEnum.getOpType()
                    : AdjFileChangeEnum.ERROR.getOpType());
            // change means the row was matched to an existing record in updateAdjInfoMap; every
            // other row, including rows that failed, is reported as new.
            if (updateAdjInfoMap.containsKey(uniqueCode)) {
                result.put("modifyOrNew", "change");
            }else {
                result.put("modifyOrNew", "new");
            }

        }
        // 组装结果
        return ApiResult.toMap(ApiResult.success(resultList));
    }


    /**
     * 档案关闭接口
     *
     * @param param
     * @return
     */
    public Map<String, Object> unableAdjFile(Map<String, Object> param) {
        // 1.1校验参数不为空
        if (param == null || param.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("param is null"));
        }

        // 1.2校验必须参数
        List<Map<String, Object>> dataList = (List)param.get("data");
        if (dataList == null || dataList.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("data is null"));
        }

        // The must-input check gets a copy, so any change it makes to the list leaves dataList,
        // which builds the final result, as it was.
        List<Map<String, Object>> dataListCopy = new ArrayList<>(dataList);
        // Each row must carry the file id under adjfile and the new end date under bsled; the
        // values in this map are the labels used in the missing-field message.
        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put(ADJ_FILE_INFO, ResManager
                .loadKDString("定调薪档案", "AdjFileInfoServiceHelper_50",
                        SWC_HCDM_BUSINESS, new Object[0]));
        mustInputField.put("bsled", ResManager
                .loadKDString("失效日期", "AdjFileInfoServiceHelper_51",
                        SWC_HCDM_BUSINESS, new Object[0]));
        // 1.3校验参数有效性
        Map<Long, String> resultMap = InterfaceCommonHelper
                .checkFieldMustInput(dataListCopy, mustInputField, ADJ_FILE_INFO);
        // 按失效日期分组
        Map<String, List<Map<String, Object>>> batchDataMap = splitParamsByBsledKey(dataListCopy);
        batchDataMap.forEach((bsled, data) -> {
            // 根据参数分批处理，每批500
            List<List<Map<String, Object>>> tmpListSplit = Lists.partition(data, BATCH_SIZE);
            for (List<Map<String, Object>> minList : tmpListSplit) {
                // Runs the private overload, which loads the files by id and runs the unable
                // operation with this date; messages for an id are joined with commas and replace
                // any earlier entry for that id.
                Map<Long, List<String>> opResultMap = unableAdjFile(bsled, minList);
                opResultMap.forEach((pkId, msgs) -> resultMap.put(pkId, String.join(",", msgs)));
            }
        });
        // 组装结果
        return ApiResult.toMap(ApiResult.success(InterfaceCommonHelper
                .buildResultList(dataList, resultMap, ADJ_FILE_INFO)));
    }

    /**
     * 废弃接口
     *
     * @param adjFileBoIds 拟废弃定调薪档案Id集合
     * @return 返回结果
     */
    public Map<String, Object> abandonAdjFile(List<Long> adjFileBoIds) {
        // 1.判空
        if (adjFileBoIds == null || adjFileBoIds.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("adjFileBoIds is null"));
        }

        // 根据参数分批处理，每批500
        List<List<Long>> tmpListSplit = Lists.partition(adjFileBoIds, BATCH_SIZE);
        // Keyed by file id; filled with missing-file messages and then operation messages. The
        // returned list still follows adjFileBoIds, one entry per given id including repeats.
        Map<Long, String> resultMap = new HashMap<>(16);
        for (List<Long> minList : tmpListSplit) {
            // 2.操作执行废弃
            DynamicObject[] dynamicObjects = getAdjFileDynamicObjectByIds(minList);
            // 2.1判断数据是否都存在
            Set<Long> existIds = new HashSet<>(dynamicObjects.length);
            // Ids that match no loaded record are reported as missing and never reach the
            // operation, since only the loaded records are passed to it.
            for (DynamicObject fileData : dynamicObjects) {
                existIds.add(fileData.getLong(ID));
            }
            for (Long id : minList) {
                if (!existIds.contains(id)) {
                    resultMap.put(id, ResManager
                            .loadKDString("定调薪档案不存在或不可用。",
                                    "AdjFileInfoServiceHelper_52",
                                    SWC_HCDM_BUSINESS, new Object[0]));
                }
            }
            // Sets ishasright and the two skip-permission flags to true for the abandon run; the
            // private unableAdjFile passes the same three.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", TRUE);
            operateOption.setVariableValue("skipCheckDataPermission", TRUE);
            operateOption.setVariableValue("skipCheckSpecialDataPermission", TRUE);
            // 2.2执行废弃
            Map<Long, List<String>> opResultMap = InterfaceCommonHelper
                    .batchExecuteOp("abandon", dynamicObjects, operateOption);
            // Operation messages for an id replace any missing-file message for it, joined with
            // commas; an id without an entry is later reported as success.
            opResultMap.forEach((pkId, msgs) -> {
                String s = resultMap.put(pkId, String.join(",", msgs));
            });
        }

        // 3.拼接执行结果返回
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        // Each given id gets success true unless resultMap holds a message for it; then success is
        // false and the message is attached.
        for (Long fileId : adjFileBoIds) {
            Map<String, Object> result = new HashMap<>(16);
            result.put("adjFileBoId", fileId);
            result.put("success", Boolean.TRUE);
            String message = resultMap.get(fileId);
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * 定调薪档案版本匹配接口
     * @param param 匹配定调薪档案请求参数
     * @return  返回匹配结果
     */
    public Map<String, Object> matchAdjFileVersion(Map<String, Object> param) {
        // Interface entry that passes TRUE as invokeByItf to checkParam; matchAdjFileVersionNew
        // falls back to the two-argument form with FALSE when no fetch config applies.
        return matchAdjFileVersion(param,Boolean.TRUE);
    }

    /**
     * 定调薪档案版本匹配接口
     * @param param 匹配定调薪档案请求参数
     * @param invokeByItf  是否接口调用
     * @return  返回匹配结果
     */
    public Map<String, Object> matchAdjFileVersion(Map<String, Object> param,Boolean invokeByItf) {
        // 1入参预校验
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param,invokeByItf);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        // From here the rows checkParam returned are matched; the original param is still read for
        // selprops and bsedFieldName.
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>)apiResult.getData();

        // 2基础参数准备
        Map<String, String> mustInputField = new HashMap<String, String>(16);
        // Each row needs the file boid, bsed and bsled; a row missing one gets an entry in
        // resultErrorMap from checkFieldMustInput keyed by _uniquecode.
        mustInputField.put("adjFileBoId", ResManager
                .loadKDString("定调薪档案", "AdjFileInfoServiceHelper_50",
                        SWC_HCDM_BUSINESS, new Object[0]));
        // 生效日期
        mustInputField.put(BSED, ResManager.loadKDString("生效日期", "AdjFileInfoServiceHelper_53",
                SWC_HCDM_BUSINESS, new Object[0]));
        // 失效日期
        mustInputField.put("bsled", ResManager
                .loadKDString("失效日期", "AdjFileInfoServiceHelper_51",
                SWC_HCDM_BUSINESS, new Object[0]));
        // 生效日期入参字段名称
        String bsedFieldName = String.valueOf(param.getOrDefault("bsedFieldName", ResManager
                .loadKDString("生效日期", "AdjFileInfoServiceHelper_53",
                        SWC_HCDM_BUSINESS, new Object[0])));

        // Rows are matched 500 at a time; each partition runs its own check, query and result
        // assembly, and resultList joins the partitions in input order. bsedFieldName above lets
        // the caller name its start-date field in the BSED_BEFORE_FILE message and defaults to the
        // localized start-date label.
        List<List<Map<String, Object>>> patitionList = Lists.partition(dataListCopy, BATCH_SIZE);
        List<Map<String, Object>> resultList = new ArrayList<>(dataListCopy.size());
        for (List<Map<String, Object>> subList : patitionList) {
            // 3校验非空字段：定调薪档案、失效日期、生效日期
            List<Map<String, Object>> copySubList = new ArrayList<>(subList);
            // The copied list goes to the must-input check and to the matching loop, while
            // assembleResultList reads subList, so every row of the partition gets a result.
            Map<String, String> resultErrorMap = InterfaceCommonHelper.checkFieldMustInput(copySubList, mustInputField,
                    "_uniquecode");
            // Error codes are kept apart from messages; the must-input errors carry no code, so
            // assembleResultList gives them a null errorCode.
            Map<String, String> resultErrorCode = new HashMap<String, String>(resultErrorMap.size());
            // selprops, when present, limits the columns loaded for each version; when absent
            // queryAllAdjFileVersions selects every property of the file entity.
            String selectFields = MapUtils.getString(param, "selprops");
            // 4批量查询匹配数据（不过滤条件） 储备数据
            Set<Long> fileBoIds = new HashSet<>(16);
            // Every row's boid is collected, a null one included when a row lacks it, so a single
            // query per partition loads the versions of all files in it.
            for (Map<String, Object> data : subList) {
                fileBoIds.add(MapUtils.getLong(data, "adjFileBoId"));
            }
            // Read once per partition; a non-empty nearbyfetchtype on the active fetch config lets
            // a request that starts before the file's first version be served from the earliest
            // enabled version.
            String nearbyFetchType = getNearByFetchType();
            // 是否允许向前取数
            Boolean isAllowEarlier = SWCStringUtils.isNotEmpty(nearbyFetchType);
            // Each list holds one file's versions in ascending bsed order, since the query sorts
            // by bsed and groupingBy keeps that order.
            Map<Long, List<DynamicObject>> adjFileVersions = queryAllAdjFileVersions(selectFields, fileBoIds);
            // 5处理查询结果
            Map<String, DynamicObject> resultMap = new HashMap<>(16);
            for (Map<String, Object> data : copySubList) {
                Long adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
                String uniqueCode = MapUtils.getString(data, "_uniquecode");
                // 匹配到的定调薪档案版本
                List<DynamicObject> versionList = adjFileVersions.get(adjFileBoId);
                // No version for this boid: the message is formatted with adjFileNumber when the
                // row gives one; otherwise the literal placeholder text is cut out of the message.
                if (versionList == null) {
                    // 未匹配到档案信息，报错
                    String errorMsg = AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getLocaleName().loadKDString();
                    String adjFileNumber = MapUtils.getString(data, "adjFileNumber");
                    if (SWCStringUtils.isNotEmpty(adjFileNumber)) {
                        resultErrorMap.put(uniqueCode, MessageFormat
                                .format(errorMsg, adjFileNumber));
                    } else {
                        resultErrorMap.put(uniqueCode, errorMsg.replace("（{0}）", ""));
                    }
                    resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getCode());
                } else {
                    // Request dates and version dates are all truncated to the day by getDayDate
                    // before comparing, so the time of day plays no part in any check below.
                    Date bsed = SWCDateTimeUtils.getDayDate((Date)data.get(BSED));
                    Date bsled = SWCDateTimeUtils.getDayDate((Date)data.get(BSLED));
                    // fileDataFirst is the version with the earliest bsed; minEffectVersion is the
                    // earliest one whose enable is 1, or null when none is enabled.
                    DynamicObject fileDataFirst = versionList.get(0);
                    DynamicObject minEffectVersion = versionList.stream().filter(dy -> "1".equals(dy
                            .getString("enable"))).findFirst().orElse(null);
                    // Case where the request starts before the file's first version. Example:
                    // versions span days 10–19 (enabled) and 20–29 (not enabled), earlier fetch is
                    // allowed, request is days 5–25. fileBsled is day 19 and 25 is later, the scan
                    // from 19 to 25 finds the non-enabled version, and the row fails with
                    // COVER_UNABLE_FILE_HAVE_ENABLE. A request for days 5–15 ends within the
                    // enabled version and takes it.
                    if (SWCDateTimeUtils.getDayDate(fileDataFirst.getDate(BSED)).compareTo(bsed) > 0) {
                        // 未勾选向前取数，匹配不到档案
                        if (!isAllowEarlier) {
                            resultErrorMap.put(uniqueCode, MessageFormat
                                    .format(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getLocaleName().loadKDString(),
                                    fileDataFirst.getString("employee.empnumber"), bsedFieldName));
                            resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getCode());
                        } else {
                            // 找档案生效日期最早的启用版本
                            if (minEffectVersion == null) {
                                // 没有启用的版本
                                resultErrorMap.put(uniqueCode, MessageFormat
                                        .format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(),
                                        fileDataFirst.getString("employee.empnumber"), getDateRange(versionList, "0")));
                                resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getCode());
                            } else {
                                // The earliest enabled version stands in for the part of the
                                // request before the file began; only the span from its end to the
                                // request end has to be checked further.
                                Date fileBsled = SWCDateTimeUtils.getDayDate(minEffectVersion.getDate(BSLED));
                                // 判断bsled是否在启用版本档案中, 不在需要判断是否存在交叉版本（非启用）
                                if (bsled.compareTo(fileBsled) > 0) {
                                    // The enabled version itself also overlaps the scanned span,
                                    // but only versions that are not enabled decide the outcome
                                    // here.
                                    List<DynamicObject> disableVersions = new ArrayList<>(10);
                                    // 查找区间内未启用的版本
                                    getEffectVersion(fileBsled, bsled, versionList, disableVersions);
                                    // The message lists the employee number, then the merged
                                    // ranges of versions with enable 0, then those with enable 1,
                                    // each built by getDateRange.
                                    if (!disableVersions.isEmpty()) {
                                        // 存在交叉版本，不允许取
                                        resultErrorMap.put(uniqueCode, MessageFormat
                                                .format(AdjfileNotFoundErrorEnum
                                                                .COVER_UNABLE_FILE_HAVE_ENABLE.getLocaleName()
                                                                .loadKDString(),
                                                fileDataFirst.getString("employee.empnumber"),
                                                getDateRange(versionList, "0"), getDateRange(versionList, "1")));
                                        resultErrorCode
                                                .put(uniqueCode,
                                                AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getCode());
                                    } else {
                                        // 不存在未启用的版本， 取启用版本给入参
                                        resultMap.put(uniqueCode, minEffectVersion);
                                    }
                                } else {
                                    // 启用
                                    resultMap.put(uniqueCode, minEffectVersion);
                                }
                            }
                        }
                    } else {
                        // 入参生效日不早于第一个版本生效日，直接判断范围内是否全都可用
                        List<DynamicObject> disableVersions = new ArrayList<>(10);
                        // Request starts on or after the first version: every version overlapping
                        // the whole request span is scanned, keeping the first enabled one and
                        // collecting the rest. Example: versions days 1–10 (enabled) and 11–20
                        // (not enabled); a request for days 5–15 overlaps both, so it fails, while
                        // a request for days 3–8 returns the first version.
                        DynamicObject effectVersion = getEffectVersion(bsed,bsled,versionList,disableVersions);
                        // The no-enabled-version check comes first, so a file with only disabled
                        // versions reports COVER_UNABLE_FILE even when some of them overlap the
                        // request.
                        if (minEffectVersion == null) {
                            // 不存在启用的版本
                            resultErrorMap.put(uniqueCode, MessageFormat
                                    .format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(),
                                    fileDataFirst.getString("employee.empnumber"), getDateRange(versionList, "0")));
                            resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getCode());
                        } else {
                            if (! disableVersions.isEmpty()) {
                                // 范围内存在未启用版本
                                resultErrorMap.put(uniqueCode, MessageFormat
                                        .format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getLocaleName()
                                                .loadKDString(),
                                        fileDataFirst.getString("employee.empnumber"),
                                        getDateRange(versionList, "0"), getDateRange(versionList, "1")));
                                resultErrorCode.put(uniqueCode,
                                        AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getCode());
                            } else {
                                // effectVersion is null when the span overlaps no version, for
                                // example a request that starts after the last version ends; such
                                // a row gets no entry here and assembleResultList reports the file
                                // as not found.
                                if(effectVersion != null) {
                                	resultMap.put(uniqueCode, effectVersion);
                                }
                            }
                        }
                    }
                }
            }

            // 6组装结果列表（包含版本ID）
            resultList.addAll(assembleResultList(subList, resultMap,
                    resultErrorMap, resultErrorCode));
        }

        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * 组装匹配结果
     * @param dataList 入参数据
     * @param resultMap 匹配到的档案版本
     * @param resultErrorMap 错误信息
     * @param resultErrorCode 错误编码
     * @return 结果列表
     */
    private List<Map<String, Object>> assembleResultList(List<Map<String, Object>> dataList,
                                                         Map<String, DynamicObject> resultMap, Map<String, String> resultErrorMap,
                                                         Map<String, String> resultErrorCode) {
        // One result per input row, in input order. An error message wins over a matched version;
        // a row with neither gets success false and a generic not-found message with no errorCode.
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            String uniqueCode = MapUtils.getString(data, "_uniquecode");
            Map<String, Object> result = new HashMap<>(16);
            result.put("_uniquecode", uniqueCode);
            result.put("success", Boolean.TRUE);
            String message = resultErrorMap.get(uniqueCode);
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
                // MapUtils.getString gives null when the row has no code, as for must-input
                // errors.
                result.put("errorCode", MapUtils.getString(resultErrorCode, uniqueCode));
            } else {
                DynamicObject adjFile = resultMap.get(uniqueCode);
                if (adjFile == null) {
                    result.put("success", Boolean.FALSE);
                    result.put("message", ResManager
                            .loadKDString("定调薪档案不存在,请检查数据。", "AdjFileInfoServiceHelper_59",
                                    SWC_HCDM_BUSINESS, new Object[0]));
                } else {
                    // The matched version record itself is returned under adjFile, with whatever
                    // columns were selected, not only its id.
                    result.put("adjFile", adjFile);
                }
            }
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * 定调薪档案版本匹配接口（按定调薪档案取数配置匹配）
     * @param param 匹配定调薪档案请求参数
     * @return  返回匹配结果
     */
    public Map<String, Object> matchAdjFileVersionNew(Map<String, Object> param) {
        // 1入参预校验
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param,Boolean.FALSE);
        // Unlike matchAdjFileVersion, checkParam is called here with FALSE for invokeByItf.
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }

        // 2.1获取取薪资调整的取数方案配置定义
        List<String> fetchDataTypes = (List<String>)param.get("_decAdjFetchDataTypes");
        // _decAdjFetchDataTypes picks fetch configs by type; when it is absent or empty,
        // getAdjFetchCfg looks for the salary-adjustment type. With no active config whose fetch
        // fields include the file item, the older date-only matching handles the request.
        DynamicObject adjFetchCfg = getAdjFetchCfg(fetchDataTypes);
        if (adjFetchCfg == null) {
            // 如果没有取薪资调整取数方案的，就按原有的逻辑处理
            return matchAdjFileVersion(param, Boolean.FALSE);
        }
        String fetchCfgNumber = adjFetchCfg.getString(NUMBER);

        // 2.2获取取数方案的过滤条件
        DynamicObjectCollection filterEntryDyns = adjFetchCfg.getDynamicObjectCollection("filterentry");
        // A config without filter entries cannot say how rows map to files, so the whole call
        // fails with the config number in the message.
        if(CollectionUtils.isEmpty(filterEntryDyns)) {
            return ApiResult.toMap(ApiResult.fail(MessageFormat
                    .format("请维护定调薪档案取数配置【{0}】的过滤条件。", fetchCfgNumber)));
        }

        // Insertion order is kept in both sets because the file-side key built from groupFileds
        // and the row-side key built from the required input keys are joined in order and must
        // line up.
        Set<String> compareValues = new LinkedHashSet<>(filterEntryDyns.size());
        Set<String> groupFileds = new LinkedHashSet<>(filterEntryDyns.size());
        // Person-typed entries add both a compare code and the file field to group by; bill-typed
        // entries add only a compare code, so they can make an input required without joining the
        // grouping key.
        for (DynamicObject entryDy : filterEntryDyns) {
            // 过滤条件为人员参数，其过滤字段作为匹配版本的分组字段
            if (FetchDataCondValueTypeEnum.TYPE_PERSON.getCode().equals(entryDy.getString("valuetype"))) {
                compareValues.add(entryDy.getString("comparevalue"));
                groupFileds.add(entryDy.getString("filterfield"));
            } else if (FetchDataCondValueTypeEnum.TYPE_BILL.getCode().equals(entryDy.getString("valuetype"))) {
                // 单据参数
                compareValues.add(entryDy.getString("comparevalue"));
            }
        }
        // At least one person-typed entry is required, since the grouping fields are what tie a
        // row to a file's versions.
        if(CollectionUtils.isEmpty(groupFileds)) {
            return ApiResult.toMap(ApiResult.fail(MessageFormat
                    .format("定调薪档案取数配置【{0}】的过滤条件至少维护一个人员参数作为取数依据。", fetchCfgNumber)));
        }

        // 将要求的参数CODE转换成匹配版本时的字段
        boolean notCfgBsed = true;
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>)apiResult.getData();
        Map<String, String> mustInputField = new LinkedHashMap<>(16);
        // Maps each compare code to the row key that must be filled: file boid, employee id,
        // assignment id, or bsed together with bsled, which also clears notCfgBsed. Other codes
        // add nothing. Example: codes for employee and bsed make employeeId, bsed and bsled
        // required, and employeeId alone forms the grouping key.
        for (String compareValue : compareValues) {
            if (FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(compareValue)) {
                mustInputField.put("adjFileBoId",
                        FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getDesc());
            } else if (FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode().equals(compareValue)) {
                mustInputField.put("employeeId", FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getDesc());
            } else if(FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode().equals(compareValue)) {
                mustInputField.put("assignmentId", FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getDesc());
            } else if(FetchDataPersonBillParamsEnum.PARAM_BSED.getCode().equals(compareValue)) {
                notCfgBsed = false;
                // 生效日期
                mustInputField.put(BSED, FetchDataPersonBillParamsEnum.PARAM_BSED.getDesc());
                // 失效日期
                mustInputField.put(BSLED, ResManager
                        .loadKDString("失效日期", "AdjFileInfoServiceHelper_51",
                                SWC_HCDM_BUSINESS, new Object[0]));
            }
        }

        // 2.3 处理档案状态过滤条件
        List<DynamicObject> statusFilterEntries = filterStatusFilters(filterEntryDyns);
        // 生效日期入参字段名称
        String bsedFieldName = String.valueOf(param.getOrDefault("bsedFieldName", ResManager
                .loadKDString("生效日期", "AdjFileInfoServiceHelper_53",
                        SWC_HCDM_BUSINESS, new Object[0])));

        // Rows are handled 500 at a time, each partition with its own check, query and result
        // assembly. The filestatus conditions were taken out of the config just above and are
        // applied per row later.
        List<List<Map<String, Object>>> patitionList = Lists.partition(dataListCopy, BATCH_SIZE);
        List<Map<String, Object>> resultList = new ArrayList<>(dataListCopy.size());
        for (List<Map<String, Object>> subList : patitionList) {
            List<Map<String, Object>> copySubList = new ArrayList<>(subList);
            // 3校验非空字段：按取数配置要求的参数
            Map<String, String> resultErrorMap = InterfaceCommonHelper.checkFieldMustInput(copySubList, mustInputField,
                    "_uniquecode");
            // Codes are kept apart from messages; the must-input errors carry none, so their
            // errorCode comes back null.
            Map<String, String> resultErrorCode = new HashMap<String, String>(resultErrorMap.size());
            // 入参分组字段（不含生效、失效日期）
            Set<String> groupFiles4Param = new LinkedHashSet<>(mustInputField.keySet());
            // The row's grouping keys are the required keys minus the dates; bsled is dropped only
            // when bsed was present, as the two are always added together.
            if(groupFiles4Param.remove(BSED)) {
                // 去掉失效日期
                groupFiles4Param.remove(BSLED);
            }

            // Read once per partition; a non-empty nearbyfetchtype allows a request starting
            // before the file's first version to use the earliest enabled version.
            String nearbyFetchType = getNearByFetchType();
            // 是否允许向前取数
            Boolean isAllowEarlier = SWCStringUtils.isNotEmpty(nearbyFetchType);
            // selprops limits the columns loaded for each version; when it is null every property
            // of the file entity is selected.
            String selectFields = MapUtils.getString(param, "selprops");
            // 4批量查询匹配数据
            Map<String, List<DynamicObject>> adjFileVersions = queryAllAdjFileVersionsByFetchCfg(selectFields,
                    adjFetchCfg, copySubList, groupFileds);

            // 5处理查询结果
            Map<String, DynamicObject> resultMap = new HashMap<>(16);
            // The loop below walks the versions loaded with the config's conditions for the
            // partition's boids, employee ids and assignment ids. They are sorted by the config's
            // sort entries and grouped by the values of groupFileds.
            for (Map<String, Object> data : subList) {
                String uniqueCode = MapUtils.getString(data, "_uniquecode");
                // 前置校验有错误数据的不处理
                if(resultErrorMap.containsKey(uniqueCode)) {
                    // Rows that failed the must-input check are skipped, so the missing-field
                    // message is the one reported for them.
                    continue;
                }
                // 匹配到的定调薪档案版本
                List<DynamicObject> versionList = adjFileVersions.get(getUniqueKey4Param(data, groupFiles4Param));
                // The row key joins the row's values for groupFiles4Param in order, just as the
                // file key joins the version's groupFileds values; for example employeeId 11 gives
                // 11_, and it finds the versions whose grouping field renders as 11.
                if (versionList == null) {
                    // 未匹配到档案信息，报错
                    String errorMsg = AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getLocaleName().loadKDString();
                    String errorCode = AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getCode();
                    handleGeneralError(data, resultErrorMap, resultErrorCode, uniqueCode, errorMsg, errorCode);
                } else {
                    // 过滤档案的版本查询结果(根据配置中的条件对档案状态组成的限定条件过滤版本)
                    versionList = getStatusFilterVersions(data, versionList, statusFilterEntries, resultErrorMap,
                            resultErrorCode, uniqueCode);
                    // Abandoned versions are dropped and the filestatus conditions applied; when
                    // nothing remains the helper has already recorded the row's error, so the row
                    // is skipped.
                    if(null == versionList || CollectionUtils.isEmpty(versionList)) {
                        // 满足条件的版本记录为空，直接continue不处理
                        continue;
                    }

                    // 满足条件的启用的版本
                    List<DynamicObject> enabledVersions = versionList.stream()
                            .filter(dy -> "1".equals(dy.getString("enable"))).collect(Collectors.toList());
                    // With no enabled version left the row fails with COVER_UNABLE_FILE, listing
                    // the ranges of versions with enable 0.
                    if(CollectionUtils.isEmpty(enabledVersions)) {
                        // 没有启用的版本
                        resultErrorMap.put(uniqueCode, MessageFormat
                                .format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(),
                                        versionList.get(0).getString("employee.empnumber"), getDateRange(versionList, "0")));
                        resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getCode());
                        continue;
                    }
                    // The first enabled version in the config's sort order; without a date
                    // parameter it is the answer, with no date check at all.
                    DynamicObject minEffectVersion = enabledVersions.stream().findFirst().orElse(null);

                    // 没有配生效日期参数
                    if(notCfgBsed) {
                        // No bsed parameter configured, so the row carries no dates to test and
                        // the first enabled version is returned.
                        resultMap.put(uniqueCode, minEffectVersion);
                    }else {
                        // 配了生效日期参数，按生效日期范围匹配版本
                        List<DynamicObject> versionsSortByBsed = versionList.stream()
                                .sorted(Comparator.comparing(ver -> ver.getDate(BSED))).collect(Collectors.toList());
                        // For date matching the versions are re-sorted by bsed, because the query
                        // order follows the config's sort fields; fileDataFirst and
                        // minEffectVersion are then taken from this order.
                        DynamicObject fileDataFirst = versionsSortByBsed.get(0);
                        minEffectVersion = versionsSortByBsed.stream()
                                .filter(dy -> "1".equals(dy.getString("enable"))).findFirst().orElse(null);
                        // From here the checks mirror matchAdjFileVersion. minEffectVersion cannot
                        // be null at this point because enabledVersions was not empty.
                        Date bsed = SWCDateTimeUtils.getDayDate((Date)data.get(BSED));
                        Date bsled = SWCDateTimeUtils.getDayDate((Date)data.get(BSLED));
                        // Request starts before the file's first version: it needs earlier fetch
                        // allowed, and no version that is not enabled may overlap the span from
                        // the earliest enabled version's end to the request end.
                        if (SWCDateTimeUtils.getDayDate(fileDataFirst.getDate(BSED)).compareTo(bsed) > 0) {
                            // 未勾选向前取数，匹配不到档案
                            if (!isAllowEarlier) {
                                resultErrorMap.put(uniqueCode, MessageFormat
                                        .format(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getLocaleName().loadKDString(),
                                                fileDataFirst.getString("employee.empnumber"), bsedFieldName));
                                resultErrorCode.put(uniqueCode, AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getCode());
                            } else {
                                // 取档案生效日期最早的启用版本
                                Date fileBsled = SWCDateTimeUtils.getDayDate(minEffectVersion.getDate(BSLED));
                                // 判断bsled是否在启用版本档案中, 不在需要判断是否存在交叉版本（非启用）
                                if (bsled.compareTo(fileBsled) > 0) {
                                    List<DynamicObject> disableVersions = new ArrayList<>(10);
                                    // 查找区间内未启用的版本
                                    getEffectVersion(fileBsled, bsled, versionsSortByBsed, disableVersions);
                                    if (!disableVersions.isEmpty()) {
                                        // 存在交叉版本，不允许取
                                        resultErrorMap.put(uniqueCode, MessageFormat
                                                .format(AdjfileNotFoundErrorEnum
                                                                .COVER_UNABLE_FILE_HAVE_ENABLE.getLocaleName()
                                                                .loadKDString(),
                                                        fileDataFirst.getString("employee.empnumber"),
                                                        getDateRange(versionsSortByBsed, "0"), getDateRange(versionsSortByBsed, "1")));
                                        resultErrorCode
                                                .put(uniqueCode,
                                                        AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getCode());
                                    } else {
                                        // 不存在未启用的版本， 取启用版本给入参
                                        resultMap.put(uniqueCode, minEffectVersion);
                                    }
                                } else {
                                    // 启用
                                    resultMap.put(uniqueCode, minEffectVersion);
                                }
                            }
                        } else {
                            // 入参生效日不早于第一个版本生效日，直接判断范围内是否全都可用
                            List<DynamicObject> disableVersions = new ArrayList<>(10);
                            // Request starts within the file's span: any non-enabled overlapping
                            // version blocks the row, otherwise the first enabled overlapping
                            // version is taken. When none overlaps, only a log line is written and
                            // assembleResultList reports the row as not found.
                            DynamicObject effectVersion = getEffectVersion(bsed, bsled, versionsSortByBsed, disableVersions);
                            if (! disableVersions.isEmpty()) {
                                // 范围内存在未启用版本
                                resultErrorMap.put(uniqueCode, MessageFormat
                                        .format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getLocaleName()
                                                        .loadKDString(),
                                                fileDataFirst.getString("employee.empnumber"),
                                                getDateRange(versionsSortByBsed, "0"), getDateRange(versionsSortByBsed, "1")));
                                resultErrorCode.put(uniqueCode,
                                        AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE_HAVE_ENABLE.getCode());
                            }else {
                                if(effectVersion != null) {
                                    resultMap.put(uniqueCode, effectVersion);
                                } else {
                                    LOG.info("AdjFileInfoServiceHelper.matchAdjFileVersionNew effectVersion is null");
                                }
                            }
                        }
                    }
                }
            }

            // 6组装结果列表（包含版本ID）
            resultList.addAll(assembleResultList(subList, resultMap,
                    resultErrorMap, resultErrorCode));
        }

        return ApiResult.toMap(ApiResult.success(resultList));
    }


    /**
     * 在与[bsed, bsled]交叉的版本中查找第一个启用的版本，未启用的交叉版本放入disableVersions
     */
    private DynamicObject getEffectVersion(Date bsed, Date bsled, List<DynamicObject> versionList, List<DynamicObject> disableVersions) {
        // Returns the first enabled version overlapping the request span, or null, and adds every
        // overlapping version that is not enabled to the caller's disableVersions list.
        DynamicObject effectVersion = null;
        // Overlap test for closed day intervals: a version overlaps when request start ≤ version
        // end and request end ≥ version start. Example: a request for days 5–15 and a version for
        // days 15–30 overlap on day 15; a version for days 16–30 does not.
        for (DynamicObject fileData : versionList) {
            // 版本区间与入参区间有交叉
            if (bsed.compareTo(SWCDateTimeUtils.getDayDate(fileData.getDate(BSLED))) <= 0
                    && bsled.compareTo(SWCDateTimeUtils.getDayDate(fileData.getDate(BSED))) >= 0)  {
                // 交叉版本
                if(SWCStringUtils.equals(fileData.getString("enable"), "1")) {
                    // Only the first enabled overlapping version in list order is kept, which is
                    // why callers pass lists sorted by bsed to get the earliest one.
                    if(effectVersion == null) {
                        effectVersion = fileData;
                    }
                }else {
                    // 未启用的版本
                    disableVersions.add(fileData);
                }
            }else {
                // log打印一下
                LOG.info("AdjFileInfoServiceHelper.getEffectVersion bsed is: {}, bsled is: {}", bsed, bsled);
                // Versions outside the span are only logged; they change neither the return value
                // nor disableVersions.
                LOG.info("AdjFileInfoServiceHelper.getEffectVersion fileData bsed is: {}, fileData bsled is: {}",
                        SWCDateTimeUtils.getDayDate(fileData.getDate(BSED)), SWCDateTimeUtils.getDayDate(fileData.getDate(BSLED)));
            }
        }
        return effectVersion;
    }

    /**
     * 参数按失效日期分组
     *
     * @param passCheckDataList 参数列表
     * @return 返回
     */
    private Map<String, List<Map<String, Object>>> splitParamsByBsledKey(
            List<Map<String, Object>> passCheckDataList) {
        // Keyed by the formatted bsled text, which is also the value the unable run receives as
        // var_bsled, so each group is closed with one date.
        Map<String, List<Map<String, Object>>> batchDyMaps = new HashMap<>(16);
        for (Map<String, Object> param : passCheckDataList) {
            Date bsled = (Date)param.get(BSLED);
            List<Map<String, Object>> batchDyMap = batchDyMaps
                    .computeIfAbsent(SWCDateTimeUtils.formatDate(bsled), (value) -> {
                        return new ArrayList<>();
                    });
            batchDyMap.add(param);
        }
        return batchDyMaps;
    }

    /**
     * Builds readable text of the periods covered by versions with the given enable value, joining
     * merged ranges with 、, or returns an empty string when none match. Only the last range can be
     * extended, so the list must come in bsed order.
     */
    private String getDateRange(List<DynamicObject> adjFileVersions, String enable) {
        adjFileVersions = adjFileVersions.stream().filter(dy -> enable.equals(dy.getString("enable")))
                .collect(Collectors.toList());
        // No version has this enable value, so the message slot for these ranges stays empty.
        if (CollectionUtils.isEmpty(adjFileVersions)) {
            return "";
        } else {
            List<TimeEntity> ranges = new ArrayList<>(adjFileVersions.size());
            for (DynamicObject adjFile : adjFileVersions) {
                Date bsed = SWCDateTimeUtils.getDayDate(adjFile.getDate(BSED));
                Date bsled = SWCDateTimeUtils.getDayDate(adjFile.getDate(BSLED));
                if (ranges.isEmpty()) {
                    TimeEntity timeEntity = new TimeEntity(bsed, bsled);
                    ranges.add(timeEntity);
                    continue;
                }
                // 与上一区间不连续则新增区间，连续则合并
                TimeEntity lastTime = ranges.get(ranges.size() - 1);
                // A gap of more than one day starts a new range; otherwise the last range is
                // stretched to this version's end. Example, taking the gap from day 10 to day 11
                // as 1: versions for days 1–10, 11–20 and 25–30 give the ranges 1–20 and 25–30.
                if (SWCDateTimeUtils.getTwoDateBetweenDays(lastTime.getBsled(), bsed) > 1) {
                    TimeEntity timeEntity = new TimeEntity(bsed, bsled);
                    ranges.add(timeEntity);
                } else {
                    lastTime.setBsled(bsled);
                }

            }
            if (ranges.isEmpty()) {
                return "";
            }
            // Each range is shown as start~end using SWCInteDateTimeUtil's date format.
            return ranges.stream().map(range -> {
                String beginStr = SWCInteDateTimeUtil.formateDate(range.getBsed());
                String endStr = SWCInteDateTimeUtil.formateDate(range.getBsled());
                return beginStr + "~" + endStr;
            }).collect(Collectors.joining("、"));
        }
    }

    /***
     * 查询档案所有的版本(已审核)
     *
     * @param selectFields   查询字段
     * @param fileBoIds 档案id集合
     * @return 档案集合
     */
    private Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectFields, Collection<Long> fileBoIds) {
        // 1.档案已审核
        QFilter vFilter = new QFilter("iscurrentversion", "=", "0");
        // Loads records with iscurrentversion 0, filestatus C and datastatus 1 or 0 for the given
        // boids. There is no enable filter, so disabled versions come back and the matching code
        // judges them.
        vFilter.and(new QFilter("filestatus", "=", "C"));
        vFilter.and(new QFilter("boid", "in", fileBoIds));
        vFilter.and(new QFilter("datastatus","in",new String[]{"1","0"}));

        // 2.查询数据库
        String selectField = null == selectFields ? SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo") : selectFields;
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Sorting by bsed ascending is what lets callers treat the first element of each list as
        // the earliest version.
        DynamicObject[] fileDisableVersions = helper.query(selectField, new QFilter[]{vFilter}, "bsed asc");
        // groupingBy collects into lists in stream order, so each boid's list keeps the bsed
        // order.
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * 档案关闭逻辑
     *
     * @param bsled             新的失效日期
     * @param passCheckDataList 操作数据
     * @return 返回结果
     */
    private Map<Long, List<String>> unableAdjFile(String bsled, List<Map<String, Object>> passCheckDataList) {

        // 1、获取待操作的定调薪档案
        DynamicObject[] dynamicObjects = getAdjFileDynamicObject(passCheckDataList);
        // 2、执行关闭操作
        OperateOption operateOption = OperateOption.create();
        // Sets ishasright and both skip-permission flags to true for the unable run, as
        // abandonAdjFile does.
        operateOption.setVariableValue("ishasright", TRUE);
        operateOption.setVariableValue("skipCheckDataPermission", TRUE);
        operateOption.setVariableValue("skipCheckSpecialDataPermission", TRUE);

        // var_bsled carries the formatted end date from splitParamsByBsledKey to the unable
        // operation; the returned map holds messages per record id for the records that failed.
        operateOption.setVariableValue("var_bsled", bsled);
        return InterfaceCommonHelper.batchExecuteOp("unable", dynamicObjects, operateOption);
    }

    /**
     * Collects each row's adjfile value as a Long and loads those records in one query; an id with
     * no record is absent from the array.
     */
    private DynamicObject[] getAdjFileDynamicObject(List<Map<String, Object>> passCheckDataList) {
        List<Long> adjFileIds = new ArrayList<>(passCheckDataList.size());
        for (Map<String, Object> param : passCheckDataList) {
            adjFileIds.add((Long)param.get(ADJ_FILE_INFO));
        }

        return getAdjFileDynamicObjectByIds(adjFileIds);
    }

    /**
     * Loads the records by primary id in one call; abandonAdjFile compares the returned ids with
     * the requested ones to find missing files.
     */
    private DynamicObject[] getAdjFileDynamicObjectByIds(List<Long> adjFileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", adjFileIds)});
    }


    /**
     * Runs one named operation over a list and records failures by row. The flags come from the
     * request with defaults: PERM_SAVEOP_NEEDCHECKPERM false, ishasright true, both
     * skip-permission flags true, onlyvalidate false, isFromCoord false, verifBillId 0. The status
     * passed in (null or C) is set as the status variable.
     */
    private void opData(Map<String, Object> param, Map<Long, String> unicodeMap,
                        Map<String, String> errorMap, String opName,
                        List<DynamicObject> dataList, String status) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // 从入参获取操作参数
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("PERM_SAVEOP_NEEDCHECKPERM",
                Objects.toString(param.getOrDefault("PERM_SAVEOP_NEEDCHECKPERM", "false"), null));
        operateOption.setVariableValue("ishasright",
                Objects.toString(param.getOrDefault("ishasright", TRUE), null));
        operateOption.setVariableValue("skipCheckDataPermission",
                Objects.toString(param.getOrDefault("skipCheckDataPermission", TRUE), null));
        operateOption.setVariableValue("skipCheckSpecialDataPermission",
                Objects.toString(param.getOrDefault("skipCheckSpecialDataPermission", TRUE), null));
        operateOption.setVariableValue("onlyvalidate",
                Objects.toString(param.getOrDefault("onlyvalidate", "false"), null));
        operateOption.setVariableValue("isFromCoord",
                Objects.toString(param.getOrDefault("isFromCoord", "false"), null));
        operateOption.setVariableValue("verifBillId",
                Objects.toString(param.getOrDefault("verifBillId", "0"), null));
        operateOption.setVariableValue("status", status);
        operateOption.setVariableValue("operationSource", "operationSourceInterface");

        Map<Long, List<String>> opResultMap = InterfaceCommonHelper
                .batchExecuteOp(opName,
                        dataList.toArray(new DynamicObject[0]), operateOption);
        // Failures come keyed by record id; unicodeMap turns them back into the row's _uniquecode,
        // and the messages are joined with no separator. A record id missing from unicodeMap would
        // put the messages under a null key.
        opResultMap.forEach((pkId, msgs) -> {
            String unicode = unicodeMap.get(pkId);
            errorMap.put(unicode, String.join("", msgs));
        });

    }

    /**
     * 匹配定调薪档案
     *
     * @param dataList 待匹配的参数
     * @return 匹配结果
     */
    public Map<String, AdjFileChangeEnum> matchFile(List<Map<String, Object>> dataList,
                                                    AdjFileEntity adjFileEntity) {
        // For callers without request options: an empty map makes isFromCoord default to false.
        return matchFile(new HashMap<>(16), dataList, adjFileEntity);
    }

    /**
     * 匹配定调薪档案
     *
     * @param dataList 待匹配的参数
     * @return 匹配结果
     */
    public Map<String, AdjFileChangeEnum> matchFile(Map<String, Object> param, List<Map<String, Object>> dataList,
                                                    AdjFileEntity adjFileEntity) {

        // Gets one entry per row: NOT_FILE for rows that become new files, CAN_CHANGE for rows
        // matched to an existing file that will be updated.
        Map<String, AdjFileChangeEnum> resultChangeMap = new HashMap<>(16);
        if (dataList.isEmpty()) {
            return resultChangeMap;
        }
        // A null entity is replaced locally, so in that case the buckets filled below are not seen
        // by the caller, who gets only the returned map.
        if (adjFileEntity == null) {
            adjFileEntity = new AdjFileEntity();
        }

        //1、 分组
        Map<Boolean, List<Map<String, Object>>> isExistNumberParams = dataList.stream().collect(
                Collectors.groupingBy(data -> HRStringUtils.isEmpty(MapUtils.getString(data, NUMBER))));
        // Rows whose number is empty group under TRUE and are matched by assignment, country and
        // org; rows with a number group under FALSE and are matched by number. A group with no
        // rows is absent and get returns null, which both helpers accept.
        List<Map<String, Object>> existNumberParams = isExistNumberParams.get(Boolean.FALSE);
        //2、 带编号数据匹配档案
        matchFileByNumber(param, adjFileEntity, existNumberParams, resultChangeMap);
        List<Map<String, Object>> notExistNumberParams = isExistNumberParams.get(Boolean.TRUE);

        //3、 不带编号数据匹配档案
        matchFileByuniqueKey(param, adjFileEntity, notExistNumberParams, resultChangeMap);
        return resultChangeMap;
    }

    /**
     * Matches rows without a number to existing files by the key that getUniqueKey builds from
     * assignment, country and org. Each row becomes a new file, a new file despite an existing one
     * (conflict review), or an update of the existing file.
     */
    private void matchFileByuniqueKey(Map<String, Object> param, AdjFileEntity adjFileEntity, List<Map<String, Object>> notExistNumberParams,
                                      Map<String, AdjFileChangeEnum> resultChangeMap) {
        if (notExistNumberParams == null) {
            return;
        }
        List<Map<String, Object>> needSaveFileList = adjFileEntity.getNeedSaveFileList();
        Map<Long, Map<String, Object>> needModifyFileMap = adjFileEntity.getNeedModifyFileMap();
        Map<String, DynamicObject> updateAdjInfoMap = adjFileEntity.getUpdateAdjInfoMap();
        // 获取唯一标识维度(任职经历+国家+组织)
        Set<Long> assignmentIds = notExistNumberParams
                .stream().map(data -> MapUtils.getLong(data, "assignment")).collect(Collectors.toSet());
        // The ids of all rows go into three sets for a single query; the key lookup below then
        // matches each row by its exact key.
        Set<Long> countryIds = notExistNumberParams
                .stream().map(data -> MapUtils.getLong(data, "country")).collect(Collectors.toSet());
        Set<Long> orgIds = notExistNumberParams
                .stream().map(data -> MapUtils.getLong(data, "org")).collect(Collectors.toSet());
        List<DynamicObject> adjFileDynamicObjectByUniqueKeys =
                SalaryAdjFileServiceHelper.queryAdjFileByUniqueKey(assignmentIds, countryIds, orgIds);
        // When two loaded files give the same key, the first one returned is kept.
        Map<String, DynamicObject> adjFileDynamicObjectGroupByUniqueKey = adjFileDynamicObjectByUniqueKeys.stream()
                .collect(Collectors.toMap(SalaryAdjFileServiceHelper::getUniqueKey, adjFile -> adjFile, (first, second) -> first));
        // 是否来自冲突审核
        String isFromCoord = Objects.toString(param
                .getOrDefault("isFromCoord", "false"), null);
        // 1、 匹配档案（唯一键维度进行判断档案不存在、待修改、不可修改、待新增
        for (Map<String, Object> notExistNumberParam : notExistNumberParams) {
            Long assignmentId = MapUtils.getLong(notExistNumberParam, "assignment");
            Long countryId = MapUtils.getLong(notExistNumberParam, "country");
            Long orgId = MapUtils.getLong(notExistNumberParam, "org");
            String uniqueCode = MapUtils.getString(notExistNumberParam, "_uniquecode");
            // The row key is built with the same getUniqueKey helper as the loaded files, using
            // the text form of each id, so the two sides compare like for like.
            DynamicObject dynamicObject = adjFileDynamicObjectGroupByUniqueKey.get(SalaryAdjFileServiceHelper
                    .getUniqueKey(String.valueOf(assignmentId), String.valueOf(countryId), String.valueOf(orgId)));
            // No file for this key: the row is marked status A and enabled and queued to be
            // created.
            if (dynamicObject == null) {
                // 档案不存在的 待新增
                notExistNumberParam.put(STATUS, "A");
                notExistNumberParam.put("enable", "1");
                needSaveFileList.add(notExistNumberParam);
                resultChangeMap.put(MapUtils.getString(notExistNumberParam, "_uniquecode"), AdjFileChangeEnum.NOT_FILE);
                continue;
            }
            // In a conflict-review call (isFromCoord true), a file still at status A or B is left
            // alone and the row is queued as new. Unlike rows with no file, it keeps its own
            // status and enable values.
            if (HRStringUtils.equals(TRUE, isFromCoord) && (HRStringUtils.equals("A",
                    dynamicObject.getString(STATUS))
                    || HRStringUtils.equals("B", dynamicObject.getString(STATUS)))) {
                // 冲突审核时档案为暂存或已提交状态，按新增处理
                needSaveFileList.add(notExistNumberParam);
                resultChangeMap.put(MapUtils.getString(notExistNumberParam,
                        "_uniquecode"), AdjFileChangeEnum.NOT_FILE);
                continue;
            }
            // 档案待修改数据
            needModifyFileMap.put(dynamicObject.getLong(ID), notExistNumberParam);
            // Otherwise the row updates the file. needModifyFileMap is keyed by record id and
            // updateAdjInfoMap by _uniquecode; saveAdjFile uses both to pair each record with its
            // row.
            updateAdjInfoMap.put(uniqueCode, dynamicObject);
            resultChangeMap.put(MapUtils.getString(notExistNumberParam, "_uniquecode"), AdjFileChangeEnum.CAN_CHANGE);
        }
    }

    /**
     * Same three-way routing as matchFileByuniqueKey (new, new in conflict review, update), with
     * the file number as the matching key.
     */
    private void matchFileByNumber(Map<String, Object> param, AdjFileEntity adjFileEntity, List<Map<String, Object>> existNumberParams,
                                   Map<String, AdjFileChangeEnum> resultChangeMap) {

        if (existNumberParams == null) {
            return;
        }
        List<Map<String, Object>> needSaveFileList = adjFileEntity.getNeedSaveFileList();
        Map<Long, Map<String, Object>> needModifyFileMap = adjFileEntity.getNeedModifyFileMap();
        Map<String, DynamicObject> updateAdjInfoMap = adjFileEntity.getUpdateAdjInfoMap();
        //获取档案编号
        Set<String> adjFileNumbers =
                existNumberParams.stream().map(data -> MapUtils.getString(data, NUMBER))
                        .collect(Collectors.toSet());

        // 查询档案 编号维度
        List<DynamicObject> adjFileDynamicObjectByNumbers = SalaryAdjFileServiceHelper.queryAdjFileByNumber(adjFileNumbers);
        // toMap has no merge function here, so it throws IllegalStateException if two loaded files
        // share a number.
        Map<String, DynamicObject> adjFileDynamicObjectByNumberMaps = adjFileDynamicObjectByNumbers.stream()
                .collect(Collectors.toMap(adjFile -> adjFile.getString(NUMBER), adjFile -> adjFile));

        // 是否来自冲突审核
        String isFromCoord = Objects.toString(param
                .getOrDefault("isFromCoord", "false"), null);
        // 1、 匹配档案（编号维度进行判断档案不存在、待修改、不可修改、待新增）
        for (Map<String, Object> existNumberParam : existNumberParams) {
            String number = MapUtils.getString(existNumberParam, NUMBER);
            String uniqueCode = MapUtils.getString(existNumberParam, "_uniquecode");
            DynamicObject dynamicObject = adjFileDynamicObjectByNumberMaps.get(number);
            if (dynamicObject == null) {
                // 档案不存在的 待新增
                existNumberParam.put(STATUS, "A");
                existNumberParam.put("enable", "1");
                needSaveFileList.add(existNumberParam);
                resultChangeMap.put(MapUtils.getString(existNumberParam, "_uniquecode"), AdjFileChangeEnum.NOT_FILE);
                continue;
            }
            if (HRStringUtils.equals(TRUE, isFromCoord) && (HRStringUtils.equals("A",
                    dynamicObject.getString(STATUS))
                    || HRStringUtils.equals("B", dynamicObject.getString(STATUS)))) {
                // 冲突审核时档案为暂存或已提交状态，按新增处理
                needSaveFileList.add(existNumberParam);
                resultChangeMap.put(MapUtils.getString(existNumberParam,
                        "_uniquecode"), AdjFileChangeEnum.NOT_FILE);
                continue;
            }
            // 档案待修改数据
            needModifyFileMap.put(dynamicObject.getLong(ID), existNumberParam);
            updateAdjInfoMap.put(uniqueCode, dynamicObject);
            resultChangeMap.put(MapUtils.getString(existNumberParam, "_uniquecode"), AdjFileChangeEnum.CAN_CHANGE);
        }
    }

    /**
     * 检查定调薪档案
     *
     * @param isUnableNotDeal     是否检查失效档案
     * @param needSaveFileList    待保存数据
     * @param updateAdjInfoMap    待修改数据
     */
    public Map<String, String> checkAdjFileData(Boolean isUnableNotDeal,
                                                 List<Map<String, Object>> needSaveFileList,
                                                 Map<String, DynamicObject> updateAdjInfoMap) {
        Map<String, String> resultMap = new HashMap<>(16);
        // With the flag set, every row queued as new gets an error and the list is cleared in
        // place, so saveAdjFile creates no file. Rows matched to existing files are untouched.
        // With the flag unset the returned map is empty.
        if (isUnableNotDeal) {
            needSaveFileList.forEach(data -> {
                // A row without _uniquecode is keyed by an empty string, so such rows share one
                // entry.
                String s = resultMap.put((String) data.getOrDefault("_uniquecode",""), ResManager
                        .loadKDString("不允许新增失效的档案。", "AdjFileInfoServiceHelper_55",
                                SWC_HCDM_BUSINESS, new Object[0]));
            });
            // Clearing the shared list is how saveAdjFile learns that nothing is to be created; it
            // reads the same list afterwards.
            needSaveFileList.clear();
        }
        return resultMap;
    }

    /**
     * 补齐字段
     *
     * @param dataList 数据结果
     * @param baseDataDyMap 基础资源
     * @return
     */
    private Map<String, String> setAdditionField(List<Map<String, Object>> dataList,
                                                 Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // Each row's employee must be present in this map, because its name and empnumber are read
        // from the entry with no null check.
        Map<Long, DynamicObject> employeeMap = baseDataDyMap.getOrDefault("employee",
                new HashMap<>(16));
        Map<Long, DynamicObject> empposorgrelMap = baseDataDyMap.getOrDefault("empposorgrel",
                new HashMap<>(16));
        // The empposorgrel map is emptied and then refilled with relations loaded by id, plus
        // those found by employee, so later steps see only relations for these rows.
        empposorgrelMap.clear();
        Map<Long, DynamicObject> assignmentMap = baseDataDyMap.getOrDefault("assignment",
                new HashMap<>(16));
        // Rows with an empposorgrel id have that relation loaded into empposorgrelMap; for the
        // rest, the employee's primary relation is returned keyed by employee id.
        Map<Long, DynamicObject> empposorgrelMapByEmployeeId = getEmpPosInfoMap(dataList, empposorgrelMap);
        Map<String, String> resultMap = new HashMap<>(16);
        // removeIf serves only to visit rows: the lambda returns false for each, so no row is
        // removed and each row map is filled in place.
        dataList.removeIf(data -> {
            Long employeeId = MapUtils.getLong(data, "employee");
            Long empposorgrelId = MapUtils.getLong(data, "empposorgrel");
            DynamicObject empposorgrel;
            // A missing or zero empposorgrel id is replaced by the employee's primary relation,
            // which is also added to empposorgrelMap so a lookup by that id finds it later.
            if (empposorgrelId == null || empposorgrelId == 0) {
                empposorgrel = empposorgrelMapByEmployeeId.get(employeeId);
                if (empposorgrel != null) {
                    empposorgrelMap.put(empposorgrel.getLong(ID), empposorgrel);
                    data.put("empposorgrel", empposorgrel.getLong(ID));
                }
            } else {
                empposorgrel = empposorgrelMap.get(empposorgrelId);
            }
            DynamicObject employee = employeeMap.get(employeeId);
            if (SWCStringUtils.isEmpty(MapUtils.getString(data, "name"))) {
                data.put("name", employee.getString("name"));
            }
            if (SWCStringUtils.isEmpty(MapUtils.getString(data, "empnumber"))) {
                data.put("empnumber", employee.getString("empnumber"));
            }
            // Each org, assignment, job and position value is taken from the relation only when
            // the row's value is missing or 0; manageadminorg defaults to the same admin org as
            // adminorg.
            if (empposorgrel != null) {
                if (MapUtils.getLongValue(data, "adminorg") == 0) {
                    data.put("adminorg", empposorgrel.getLong("adminorg.id"));
                }

                if (MapUtils.getLongValue(data, "manageadminorg") == 0) {
                    data.put("manageadminorg", empposorgrel.getLong("adminorg.id"));
                }

                if (MapUtils.getLongValue(data, "assignment") == 0) {
                    data.put("assignment", empposorgrel.getLong("assignment.id"));
                    // The relation's assignment record is added to assignmentMap, which is put
                    // back into baseDataDyMap at the end so later steps reading base data find it.
                    assignmentMap.put(empposorgrel.getLong("assignment.id"),
                            empposorgrel.getDynamicObject("assignment"));
                }

                if (MapUtils.getLongValue(data, "job") == 0) {
                    data.put("job", empposorgrel.getLong("job.id"));
                }

                if (MapUtils.getLongValue(data, "position") == 0) {
                    data.put("position", empposorgrel.getLong("position.id"));
                }
            }
            // escrowstaff defaults to true when adminorg and manageadminorg differ; when both were
            // taken from the relation they are equal and it becomes false.
            if (data.get("escrowstaff") == null) {
                data.put("escrowstaff", !Objects.equals(data.get("adminorg"), data.get("manageadminorg")));
            }

            // A row without bsled gets SWCDateTimeUtils.getMaxBsled as its end date.
            if (data.get("bsled") == null) {
                // 失效日期默认值
                data.put("bsled", SWCDateTimeUtils.getMaxBsled());
            }
            return false;
        });

        // Written back because getOrDefault may have returned a new map that baseDataDyMap does
        // not hold.
        baseDataDyMap.put("assignment", assignmentMap);

        return resultMap;
    }

    /**
     * 查询人员员工信息
     *
     * @param dataList 数据
     * @return 员工信息
     */
    private Map<Long, DynamicObject> getEmpPosInfoMap(List<Map<String, Object>> dataList,
                                                                Map<Long, DynamicObject> empposorgrelMap) {
        // 查询员工信息
        Set<Long> employeeIds = new HashSet<>(dataList.size());
        // Each row feeds exactly one set: its relation id when empposorgrel is set and non-zero,
        // otherwise its employee id.
        Set<Long> empposorgrelIds = new HashSet<>(dataList.size());
        for (Map<String, Object> data : dataList) {
            Long empposorgrelId = MapUtils.getLong(data, "empposorgrel");
            if (empposorgrelId == null || empposorgrelId == 0) {
                Long employeeId = MapUtils.getLong(data, "employee");
                employeeIds.add(employeeId);
            } else {
                empposorgrelIds.add(empposorgrelId);
            }
        }
        // Fills the passed map as a side effect; only the by-employee result is returned.
        getEmpPosInfoByEmpposorgrelIdMap(empposorgrelIds, empposorgrelMap);
        // 查询人员
        return getEmpPosInfoByEmployeeIdMap(employeeIds);
    }

    /**
     * Loads relations by id into the caller's map, keyed by id; when nothing is found the map is
     * left as it is.
     */
    private void getEmpPosInfoByEmpposorgrelIdMap(Set<Long> empposorgrelIds, Map<Long,
            DynamicObject> empposorgrelMap) {
        SWCDataServiceHelper empPosOrgOrm = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter employeeQfilter = new QFilter(ID, "in", empposorgrelIds);
        // Loads the employee, assignment, job, position, admin org, primary flag and period fields
        // that setAdditionField reads.
        DynamicObject[] empPosOrgs = empPosOrgOrm.load(
                "employee.id, employee.globalperson.id, assignment,assignment.employee," +
                        "job, position,adminorgvid, adminorg.id,adminorg.name, isprimary, " +
                        "postype.name, startdate, enddate ",
                new QFilter[] {employeeQfilter}, "enddate desc, startdate desc, createtime desc");

        if (null == empPosOrgs || empPosOrgs.length < 1) {
            return;
        }

        for (DynamicObject tempEmp : empPosOrgs) {
            long id = tempEmp.getLong(ID);
            empposorgrelMap.put(id, tempEmp);
        }
    }

    /**
     * Finds each employee's primary relation on a primary assignment. Rows come ordered by end
     * date, then start date, then create time, all descending, and only the first per employee is
     * kept, so the one ending latest wins. Example: relations ending on day 30 and on day 90 for
     * one employee yield the day-90 one.
     */
    private Map<Long, DynamicObject> getEmpPosInfoByEmployeeIdMap(Set<Long> employeeIds) {
        SWCDataServiceHelper empPosOrgOrm = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter employeeQfilter = new QFilter("employee", "in", employeeIds);
        employeeQfilter.and("isprimary", "=", Boolean.TRUE);
        employeeQfilter.and(new QFilter("assignment.isprimary", "=", Boolean.TRUE));
        DynamicObject[] empPosOrgs = empPosOrgOrm.load(
                "employee.id, employee.globalperson.id, assignment,assignment.employee," +
                        "job, position,adminorgvid, adminorg.id,adminorg.name, isprimary, " +
                        "postype.name, startdate, enddate ",
                new QFilter[] {employeeQfilter}, "enddate desc, startdate desc, createtime desc");
        Map<Long, DynamicObject> empMap = new HashMap<>(16);
        if (null == empPosOrgs || empPosOrgs.length < 1) {
            return empMap;
        }

        for (DynamicObject tempEmp : empPosOrgs) {
            long employeeId = tempEmp.getLong("employee.id");
            if (!empMap.containsKey(employeeId)) {
                empMap.put(employeeId, tempEmp);
            }
        }
        return empMap;
    }
    /**
     * 根据定调薪档案取数方案的取数条件查询档案版本
     * @param selectFields   查询字段
     * @param adjFetchCfg 档案取数方案的配置信息
     * @param dataList   档案取数配置的限定条件中包含的参数信息
     * @param groupFileds 分组字段，分组键格式为：groupField1Value_groupField2Value_ ... _groupFieldValueN_，
     *                    后面需要对传入的参数进行同样的拼接处理， 然后就对应上了要找的档案
     * @return  档案查询集合
     */
    private Map<String, List<DynamicObject>> queryAllAdjFileVersionsByFetchCfg(String selectFields,
                                                                               DynamicObject adjFetchCfg, List<Map<String, Object>> dataList, Set<String> groupFileds) {
        // 1.取数配置参数：
        Set<Long> adjFileBoIds = new HashSet<>(16);
        // Values are gathered from every row, a null included when a row lacks a key, and handed
        // to FetchDataConfigHelper to turn the config's conditions into query filters.
        Set<Long> employeeIds = new HashSet<>(16);
        Set<Long> assignmentIds = new HashSet<>(16);
        for (Map<String, Object> data : dataList) {
            adjFileBoIds.add(MapUtils.getLong(data, "adjFileBoId"));
            employeeIds.add(MapUtils.getLong(data, "employeeId"));
            assignmentIds.add(MapUtils.getLong(data, "assignmentId"));
        }
        List<QFilter> filterList = new ArrayList<>(10);
        FetchDataConfigHelper.assembleFilterList(adjFetchCfg, Sets.newHashSet(), filterList,
                Maps.newHashMap(), adjFileBoIds, employeeIds,
                assignmentIds, null, null);

        // 2.排序规则
        DynamicObjectCollection sortEntryDyns = adjFetchCfg.getDynamicObjectCollection("fetchsortentry");
        // Sort fields from fetchsortentry are joined with commas; with none the query gets an
        // empty order string.
        Set<String> sortSet = FetchDataConfigHelper.getSortFieldSet(sortEntryDyns);
        String sortField = "";
        if(CollectionUtils.isNotEmpty(sortSet)) {
            sortField = Joiner.on(",").join(sortSet);
        }
        // 3.查询数据库
        String selectField = null == selectFields ? SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo") : selectFields;
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] fileVersions = helper.query(selectField, filterList
                .toArray(new QFilter[0]), sortField);
        // Versions are grouped by getUniqueKey4File over the config's person fields, the
        // counterpart of the keys built for rows by getUniqueKey4Param.
        return Arrays.stream(fileVersions).collect(Collectors.groupingBy(dy ->
                getUniqueKey4File(dy, groupFileds)));
    }

    /**
     * 基于档案的版本合并属性值获取唯一key
     * @param adjFile 档案版本记录
     * @param groupFields 分组字段（从档案取数配置中获得）
     * @return 返回分组的KEY
     */
    public static String getUniqueKey4File(DynamicObject adjFile, Set<String> groupFields) {
        // Appends each field's value and an underscore in set order; a null value becomes null_.
        // Example: fields holding 11 and 22 give 11_22_.
        StringBuilder sb = new StringBuilder();
        for (String groupField : groupFields) {
            sb.append(adjFile.get(groupField)).append("_");
        }
        return sb.toString();
    }

    /**
     * @param data 传入的数据
     * @param groupFields 分组字段
     * @return 返回groupFileds对应的参数拼接作为唯一键
     */
    public static String getUniqueKey4Param(Map<String, Object> data, Set<String> groupFields) {
        // Same shape as getUniqueKey4File, but reads the row map, so a row whose values render
        // like a file's field values gets the same key.
        StringBuilder sb = new StringBuilder();
        for (String groupField : groupFields) {
            sb.append(data.get(groupField)).append("_");
        }
        return sb.toString();
    }

    /**
     * 获取档案取数方案中向前取数的方式
     * @return 取薪资调整取数方案的“nearbyfetchtype”字段值，无方案时返回null
     */
    public String getNearByFetchType() {
        // Passing null selects the salary-adjustment fetch type. Returns null when no active
        // config includes the file item, and callers read that, like an empty value, as earlier
        // fetch not allowed.
        DynamicObject adjFetchCfg = getAdjFetchCfg(null);
        if(adjFetchCfg == null) {
            return null;
        }
        return adjFetchCfg.getString("nearbyfetchtype");
    }

    /**
     * 查询定调薪档案取数方案
     * @param fetchDataTypes 档案取数方案的取数类型
     * @return 返回取数项包含定调薪档案的取数方案
     */
    private DynamicObject getAdjFetchCfg(List<String> fetchDataTypes) {
        SWCDataServiceHelper fetchHelper = new SWCDataServiceHelper(HCDM_ADJFETCHCFG);
        QFilter filter = new QFilter("fetchsource", "=", "hcdm_adjfileinfo");
        // Without types the filter matches fetchdatatype containing ,1, ; given types are ORed
        // together, each as a like on ,type, so a code matches only where it sits between commas
        // in the stored text. Blank types are skipped, and when all are blank no type filter is
        // added.
        if(fetchDataTypes == null || fetchDataTypes.isEmpty()) {
            // 查询取数类型为薪资调整的方案
            filter.and("fetchdatatype", "like", "%,1,%");
        }else {
            // 按传入的取数类型过滤
            QFilter typeFilter = null;
            for (String fetchDataType : fetchDataTypes) {
                if(SWCStringUtils.isEmpty(fetchDataType)) {
                    continue;
                }
                if(typeFilter == null) {
                    typeFilter = new QFilter("fetchdatatype", "like", "%," + fetchDataType + ",%");
                }else {
                    typeFilter.or("fetchdatatype", "like", "%," + fetchDataType + ",%");
                }
            }
            if(typeFilter != null) {
                filter.and(typeFilter);
            }
        }
        // Only configs with enable 1 and status C are considered.
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");

        DynamicObject[] fetchCfgs = fetchHelper.query(SWCEntityServiceHelper
                        .getSelectProperties(HCDM_ADJFETCHCFG),
                new QFilter[]{filter});
        DynamicObject fetchCfg = null;

        // The first config in query order whose fetch field entries include person property number
        // 1530_S is returned; configs without fetch field entries are skipped, and null comes back
        // when none qualifies.
        for (DynamicObject fetchCfgDb : fetchCfgs) {
            // 配置了人员基本信息中定调薪档案为取数项
            DynamicObjectCollection fetchFieldEntries = fetchCfgDb
                    .getDynamicObjectCollection("fetchfieldentry");
            if (CollectionUtils.isEmpty(fetchFieldEntries)) {
                continue;
            }
            Set<String> personPropNums = fetchFieldEntries.stream()
                    .map(fetchFieldEntry -> fetchFieldEntry.getString("personprop.number"))
                    .collect(Collectors.toSet());
            if(personPropNums.contains("1530_S")) {
                fetchCfg = fetchCfgDb;
                break;
            }
        }
        return fetchCfg;
    }

    /**
     * 过滤器中的档案状态过滤条件
     * @param filterEntryDyns 过滤器
     * @return 返回过滤器中的档案状态过滤条件，并将其从过滤器中移除
     */
    private List<DynamicObject> filterStatusFilters(DynamicObjectCollection filterEntryDyns) {
        // Pulls fixed-value conditions on filestatus with a non-empty compare value out of the
        // passed collection through its iterator, so the collection read from adjFetchCfg no
        // longer holds them when the query is built. Other entries stay, and the removed ones are
        // applied in memory by getStatusFilterVersions.
        List<DynamicObject>  statusFilterEntries = new ArrayList<>(10);
        Iterator<DynamicObject> iterator = filterEntryDyns.iterator();
        while (iterator.hasNext()) {
            DynamicObject filterObj = iterator.next();
            String valueType = filterObj.getString("valuetype");
            if(FetchDataCondValueTypeEnum.TYPE_FIXED.getCode().equals(valueType)) {
                String fieldId = filterObj.getString("filterfield");
                String comparevalue = filterObj.getString("comparevalue");
                if ("filestatus".equals(fieldId) && !SWCStringUtils.isEmpty(comparevalue)) {
                    statusFilterEntries.add(filterObj);
                    iterator.remove();
                }
            }
        }
        return statusFilterEntries;
    }

    /**
     * 按定调薪档案取数方案中的档案状态条件过滤查询到的版本（已废弃的版本不考虑）
     * @param data 输入的参数信息
     * @param versionList 版本档案
     * @param statusFilterEntries 档案状态过滤条件
     * @param resultErrorMap 处理结果
     * @param resultErrorCode 处理错误信息
     * @param uniqueCode 唯一标识
     * @return 返回处理完成的符合条件的记录
     */
    private List<DynamicObject> getStatusFilterVersions(Map<String, Object> data,
                                                        List<DynamicObject> versionList, List<DynamicObject> statusFilterEntries,
                                                        Map<String, String> resultErrorMap, Map<String, String> resultErrorCode,
                                                        String uniqueCode) {
        // 默认为档案未找到
        String errorMsg = AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getLocaleName().loadKDString();
        // The not-found message and code are the defaults for every failure below except the
        // all-abandoned case.
        String errorCode = AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getCode();
        // 档案作废的不考虑
        versionList = versionList.stream().filter(dy ->
                !"E".equals(dy.getString("filestatus"))).collect(Collectors.toList());
        // Versions at filestatus E are dropped first; when nothing remains the row fails with
        // FILE_IS_ABANDON and the empty list is returned.
        if(CollectionUtils.isEmpty(versionList)) {
            // 档案作废
            errorMsg = AdjfileNotFoundErrorEnum.FILE_IS_ABANDON.getLocaleName().loadKDString();
            errorCode = AdjfileNotFoundErrorEnum.FILE_IS_ABANDON.getCode();
            handleGeneralError(data, resultErrorMap,resultErrorCode, uniqueCode, errorMsg, errorCode);
            return versionList;
        }

        if(CollectionUtils.isNotEmpty(statusFilterEntries)) {
            for (DynamicObject filterObj : statusFilterEntries) {
                String fieldId = filterObj.getString("filterfield");
                String comparevalue = filterObj.getString("comparevalue");
                // The compare value is a semicolon-separated list of statuses; for example C;B
                // keeps versions whose filestatus is C or B under equal or in, and drops them
                // under not-equal or not-in.
                Set<String> statusSet = Sets.newHashSet(comparevalue.split(";"));
                String condition = filterObj.getString("condition");
                // An is-null condition fails the row at once with the not-found error and returns
                // null; a condition with any other operator leaves the list unchanged.
                if(SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())){
                    // 查询状态为空，基本不太存在查询结果，直接跳过
                    handleGeneralError(data, resultErrorMap,resultErrorCode, uniqueCode, errorMsg, errorCode);
                    return null;
                } else if(SWCStringUtils.equals(condition, RuleOperatorEnum.NOT_EQUAL.getValue())
                        ||SWCStringUtils.equals(condition, RuleOperatorEnum.NOT_IN.getValue())) {
                    // 不等于或不在
                    versionList = versionList.stream()
                            .filter(dy -> !statusSet.contains(dy.getString(fieldId))).collect(Collectors.toList());
                }else if(SWCStringUtils.equals(condition, RuleOperatorEnum.EQUAL.getValue())
                        ||SWCStringUtils.equals(condition, RuleOperatorEnum.IN.getValue())) {
                    // 等于 或者  多选中其中一个
                    versionList = versionList.stream()
                            .filter(dy -> statusSet.contains(dy.getString(fieldId))).collect(Collectors.toList());
                }
                // Each condition narrows the list further; once it is empty the row gets the
                // not-found error and the empty list is returned.
                if(CollectionUtils.isEmpty(versionList)) {
                    handleGeneralError(data, resultErrorMap,resultErrorCode, uniqueCode, errorMsg, errorCode);
                    return versionList;
                }
            }
        }

        return versionList;
    }

    /**
     * Records a row's message and code. With adjFileNumber the message is formatted with it;
     * without one, the literal placeholder text is cut out before the message is stored.
     */
    private void handleGeneralError(Map<String, Object> data,Map<String, String> resultErrorMap, Map<String,
            String> resultErrorCode,
            String uniqueCode,String errorMsg, String errorCode) {
        String adjFileNumber = MapUtils.getString(data, "adjFileNumber");
        if (SWCStringUtils.isNotEmpty(adjFileNumber)) {
            resultErrorMap.put(uniqueCode, MessageFormat
                    .format(errorMsg, adjFileNumber));
            resultErrorCode.put(uniqueCode, errorCode);
        } else {
            resultErrorMap.put(uniqueCode, errorMsg.replace("（{0}）", ""));
            resultErrorCode.put(uniqueCode, errorCode);
        }
    }

    /**
     * 查询档案集合
     *
     * @param selectProperties 查询字段
     * @param qFilters         查询条件
     * @param orderBy          排序
     * @param start            开始
     * @param limit            条数
     * @return
     */
    public static DynamicObjectCollection getAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                          String orderBy, int start, int limit) {
        // A 1 = 1 condition gives a base filter to which each non-null caller filter is ANDed, so
        // a null or empty list queries with no restriction; start and limit are passed on for
        // paging.
        QFilter qFilter = new QFilter("1", "=", 1);
        if (qFilters != null && !qFilters.isEmpty()) {
            qFilters.stream().filter(Objects::nonNull).collect(Collectors.toList()).forEach(qFilter::and);
        }
        return InterfaceCommonHelper.queryDynamicObjects("hcdm_adjfileinfo", selectProperties, qFilter, orderBy,
                start, limit);
    }

    /**
     * 查询档案集合 (自带条件：流程状态已审核、启用状态为启用)
     *
     * @param selectProperties 查询字段
     * @param qFilters         查询条件
     * @param orderBy          排序
     * @param start            开始
     * @param limit            条数
     * @return
     */
    public static DynamicObjectCollection getEffectAdjFileInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                                String orderBy, int start, int limit) {
        // Starts from filestatus C and enable 1, then ANDs each non-null caller filter, so callers
        // can only narrow the result.
        QFilter effectFilter = new QFilter("filestatus", "=", "C");
        effectFilter.and("enable", "=", "1");
        if (qFilters != null && !qFilters.isEmpty()) {
            qFilters.stream().filter(Objects::nonNull).collect(Collectors.toList()).forEach(effectFilter::and);
        }
        return InterfaceCommonHelper.queryDynamicObjects("hcdm_adjfileinfo", selectProperties, effectFilter, orderBy,
                start, limit);
    }

}
