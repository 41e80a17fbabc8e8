/*
 * Serves the salary adjustment (定调薪) APIs. It saves and updates confirmation records and
 * adjustment records, finds the earlier record version that is in effect before a requested start
 * date, and ends records by adjustment file, file and item, assignment, or assignment and item.
 * The save-style methods share one pipeline: InterfaceCommonHelper.checkParam validates the
 * request, validation fills an error map keyed by each row's "_uniquecode", rows become
 * DynamicObjects, batchExecuteOp runs "save", and buildResultList merges the operation errors back
 * into one result per request row. The termination methods collect the rows' end dates. If every
 * row shares one end date, the database filters the records; otherwise all records are loaded and
 * sorted in memory. terminateRecords then saves the shortened records, deletes the later ones and
 * keys failures by id fields. Static query helpers at the end read records, or the earliest date
 * for each combination of logic-key values.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.lineoftime.LineOfTimeParam;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.application.helper.InterfaceCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.MapUtils;

/**
 * Instances hold no state: the only fields are static and final, and each call builds its own maps
 * and SWCDataServiceHelper instances, so one instance can serve several calls.
 */
public class DecAdjRecordServiceHelper {

    /**
     * 忽略校验的字段
     */
    private static final List<String> IGNOREBUSLIST = Arrays.asList("adjfilev", "employee", "assignment");

    private static final Log logger = LogFactory.getLog(DecAdjRecordServiceHelper.class);

    /**
     * <p>
     * 保存定调确认
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> saveDecAdjConfirm(Map<String, Object> param) {
        logger.debug("[DecAdjRecordServiceHelper] saveDecAdjConfirm start");

        // checkParam decides whether the request is usable. If it is not, its result map is
        // returned as it is and no row is processed; on success getData carries the row list used
        // below.
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        // The response rows are later taken from param "data" inside buildResultList, not from
        // this list, so every request row still gets a result entry.
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>) apiResult.getData();

        // 校验数据，返回错误信息
        Map<String, Map<Long, DynamicObject>> baseDataDyMap = new HashMap<>(16);
        Map<String, String> errorMap = new HashMap<>(16);
        // Empty lists go in both positions where saveDecAdjRecords passes IGNOREBUSLIST, so this
        // entity is checked without that exclusion list.
        errorMap.putAll(InterfaceCommonHelper.checkData("hcdm_decadjconfirm", dataListCopy,
            Collections.emptyList(), Collections.emptyList(), baseDataDyMap));

        // 转换成DynamicObject
        List<DynamicObject> dynamicObjects = new ArrayList<>(dataListCopy.size());
        // Fills dynamicObjects and returns a Long-to-String map. buildResultList reads that map
        // with the keys of the operation result, which links each saved object to the unique code
        // of its request row.
        Map<Long, String> unicodeMap = InterfaceCommonHelper
            .covert2DynamicObject("hcdm_decadjconfirm",
                dataListCopy, dynamicObjects, baseDataDyMap, new ArrayList<>());

        // 批量执行操作
        Map<Long, List<String>> opResultMap = batchExecuteOp(param, dynamicObjects);

        // 根据执行结果，填充返回数据
        List<Map<String, Object>> resultList = buildResultList(param, errorMap, unicodeMap, opResultMap);

        logger.debug("[DecAdjRecordServiceHelper] saveDecAdjConfirm end");
        // The API call itself always reports success here; whether each row passed is carried in
        // the per-row entries of resultList.
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 按id更新定调确认
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> updateDecAdjConfirm(Map<String, Object> param) {
        // Same entry check as saveDecAdjConfirm: a failed check returns its own result map
        // unchanged.
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>) apiResult.getData();

        // 校验数据，返回错误信息
        Map<String, Map<Long, DynamicObject>> baseDataDyMap = new HashMap<>(16);
        Map<String, String> errorMap = new HashMap<>(16);
        errorMap.putAll(InterfaceCommonHelper.checkData("hcdm_decadjconfirm", dataListCopy,
            Collections.emptyList(), Collections.emptyList(), baseDataDyMap));

        // 按id加载确认记录，并把入参赋到记录上
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjconfirm");
        // Loads the existing confirmations whose ids the rows carry and indexes them by id. A row
        // whose id is not found gets a null lookup in the loop below.
        Map<Long, DynamicObject> confirmMap = Arrays.stream(helper.loadDynamicObjectArray(
            dataListCopy.stream().map(data -> MapUtils.getLong(data, "id")).toArray()))
            .collect(Collectors.toMap(confirm -> confirm.getLong("id"), confirm -> confirm));
        // The %s placeholder is filled with the entity display name followed by the requested id
        // in curly quotes.
        String notExistMsg = ResManager.loadKDString("%s不存在或不可用。", "InterfaceCommonHelper_1",
            "swc-hcdm-business");
        // The display name comes from an empty object of the entity type and is used only in the
        // not-found message.
        String entityName = helper.generateEmptyDynamicObject().getDataEntityType().getDisplayName().getLocaleValue();
        List<DynamicObject> dynamicObjects = new ArrayList<>(dataListCopy.size());
        Map<Long, String> unicodeMap = new HashMap<>(16);
        // Rows without a stored confirmation get an error under their unique code and are skipped,
        // so they are never saved. Every other row has its values copied onto the loaded object.
        for (Map<String, Object> data : dataListCopy) {
            DynamicObject confirm = confirmMap.get(MapUtils.getLong(data, "id"));
            if (confirm == null) {
                errorMap.put(MapUtils.getString(data, InterfaceCommonHelper.API_UNIQUE_CODE),
                    String.format(Locale.ROOT, notExistMsg, entityName + "“" + data.get("id") + "”"));
                continue;
            }
            // Each call adds the entries for one row, so unicodeMap ends up linking every changed
            // object to the code of its row. Fields in IGNORESYSLIST are passed as the exclusion
            // list.
            unicodeMap.putAll(InterfaceCommonHelper.changeDynamicObject("hcdm_decadjconfirm", data, confirm,
                baseDataDyMap, InterfaceCommonHelper.IGNORESYSLIST));
            dynamicObjects.add(confirm);
        }

        // 批量执行操作
        Map<Long, List<String>> opResultMap = batchExecuteOp(param, dynamicObjects);
        // Validation errors and the not-found errors from the loop share errorMap, so both end up
        // in the response next to the save failures.
        List<Map<String, Object>> resultList = buildResultList(param, errorMap, unicodeMap, opResultMap);
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 保存定调薪记录
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> saveDecAdjRecords(Map<String, Object> param) {
        // Same request check as the other save entry points.
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>) apiResult.getData();

        // 校验数据，返回错误信息
        Map<String, Map<Long, DynamicObject>> baseDataDyMap = new HashMap<>(16);
        // Besides gathering messages, checkSaveData removes from dataListCopy the rows whose
        // adjustment file cannot be resolved, and fills in a missing employee or assignment. The
        // conversion below therefore sees only rows with a usable file.
        Map<String, String> errorMap = checkSaveData("hcdm_decadjrecord", dataListCopy, baseDataDyMap);

        // 转换成DynamicObject
        List<DynamicObject> dynamicObjects = new ArrayList<>(dataListCopy.size());
        // Conversion excludes the IGNORESYSLIST fields and returns the object-to-unique-code map
        // that buildResultList needs.
        Map<Long, String> unicodeMap = InterfaceCommonHelper
            .covert2DynamicObject("hcdm_decadjrecord",
                dataListCopy, dynamicObjects, baseDataDyMap, InterfaceCommonHelper.IGNORESYSLIST);

        // 批量执行保存
        Map<Long, List<String>> opResultMap = batchExecuteOp(param, dynamicObjects);

        // 提交结果，返回成功，失败结果
        List<Map<String, Object>> resultList = buildResultList(param, errorMap, unicodeMap, opResultMap);

        // Returns success for the call; row failures are reported inside resultList.
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 合并操作结果与校验错误，组装返回数据
     * </p>
     */
    private List<Map<String, Object>> buildResultList(Map<String, Object> param, Map<String, String> errorMap,
                                                      Map<Long, String> unicodeMap, Map<Long, List<String>> opResultMap) {
        // Each operation failure is written under its row's unique code and replaces any
        // validation message for that code. For example, messages "A" and "B" become "A", a line
        // separator, then "B".
        opResultMap.forEach((pkId, msgs) -> {
            String unicode = unicodeMap.get(pkId);
            errorMap.put(unicode, String.join(System.lineSeparator(), msgs));
        });
        // Rows are taken from the original request "data", so rows dropped during validation still
        // get an entry, which InterfaceCommonHelper.buildResultList matches by "_uniquecode".
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        return InterfaceCommonHelper.buildResultList(dataList, errorMap, "_uniquecode");
    }

    /**
     * <p>
     * 设置操作参数并批量执行保存
     * </p>
     */
    private Map<Long, List<String>> batchExecuteOp(Map<String, Object> param, List<DynamicObject> dynamicObjects) {
        OperateOption operateOption = OperateOption.create();
        // 非固定参数透传给操作
        for (Map.Entry<String, Object> mapEntry : param.entrySet()) {
            // Every request key outside the fixed parameter set is passed to the operation as a
            // string variable; a null value stays null through Objects.toString(value, null).
            if (!InterfaceCommonHelper.FIEXD_OPERATION_PARAM_SET.contains(mapEntry.getKey())) {
                operateOption.setVariableValue(mapEntry.getKey(), Objects.toString(mapEntry.getValue(), null));
            }
        }
        // These four flags are set after the pass-through loop and default to skipping permission
        // checks ("true") and keeping the save check ("false"). A caller-supplied key wins through
        // getOrDefault, and a key that is present with a null value yields null.
        operateOption.setVariableValue("ishasright", Objects.toString(param.getOrDefault("ishasright", "true"), null));
        operateOption.setVariableValue("skipCheckDataPermission",
                Objects.toString(param.getOrDefault("skipCheckDataPermission", "true"), null));
        operateOption.setVariableValue("skipCheckSpecialDataPermission",
                Objects.toString(param.getOrDefault("skipCheckSpecialDataPermission", "true"), null));
        operateOption.setVariableValue("swcSkipSaveCheck",
                Objects.toString(param.getOrDefault("swcSkipSaveCheck", "false"), null));
        // The interaction confirmation result comes from CommonHcdmBizHelper, and ignorewarn is
        // always set to "true" for these saves.
        operateOption.setVariableValue("interactionconfirmresult", CommonHcdmBizHelper.getInteractionConfirmResult());
        operateOption.setVariableValue("ignorewarn", String.valueOf(true));
        // Returns lists of messages keyed by object primary key; every caller treats each entry as
        // a failed object.
        return InterfaceCommonHelper.batchExecuteOp("save", dynamicObjects.toArray(new DynamicObject[0]), operateOption);
    }

    /**
     * <p>
     * 获取数据库中上一次定调薪
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> getLastDecAdjRecords(Map<String, Object> param) {
        // Same request check as the save entry points.
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>) apiResult.getData();

        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put("assignment", ResManager.loadKDString("组织分配", "DecAdjRecordServiceHelper_8", "swc-hcdm-business"));
        mustInputField.put("standarditem", ResManager.loadKDString("定调薪项目", "DecAdjRecordServiceHelper_1", "swc-hcdm-business"));
        mustInputField.put("startdate", ResManager.loadKDString("生效日期", "DecAdjRecordServiceHelper_2", "swc-hcdm-business"));
        // Missing required fields produce messages keyed by "_uniquecode". Those rows still pass
        // through the loops below, and the message is applied when the response is built.
        Map<String, String> errorMap = InterfaceCommonHelper.checkFieldMustInput(dataListCopy, mustInputField, "_uniquecode");

        // 收集数据
        Set<Long> assignmentIds = new HashSet<>(16);
        Set<Long> itemParamIds = new HashSet<>(16);
        Set<Date> startDateSet = new HashSet<>(16);
        Long assignmentId;
        // Collects the assignments, items and day-truncated start dates of all rows so that a
        // single query can cover the whole batch.
        for (Map<String, Object> data : dataListCopy) {
            assignmentId = MapUtils.getLong(data, "assignment");
            assignmentIds.add(assignmentId);
            itemParamIds.add(MapUtils.getLong(data, "standarditem"));
            startDateSet.add(SWCDateTimeUtils.getDayDate((Date) data.get("startdate")));
        }

        // 分组查询定调薪记录，并按assignment分组存储
        String selprops = MapUtils.getString(param, "selprops", "");
        if (!selprops.isEmpty() && !selprops.endsWith(",")) {
            selprops += ",";
        }
        selprops += "id,adjfile,assignment,standarditem,salarystdv,salarygrade,salaryrank,currency,amount,frequency,salarypercent,salaryseeprate,graderankshow,graderankrange,startdate,enddate";
        // The records come back ordered by startdate descending, and the "startdate <=" condition
        // is pushed into the query only when every row shares one start date. With several dates,
        // the date test in the loop below does all the filtering.
        DynamicObject[] decideAdjSalaryObj = queryRecordsByAssignmentAndItem(selprops, assignmentIds, itemParamIds,
                startDateSet);
        // groupingBy keeps the query order inside each assignment's list, so each list stays
        // newest-first.
        Map<Long, List<DynamicObject>> decideAdjSalaryObjMap =
                Arrays.stream(decideAdjSalaryObj).collect(Collectors.groupingBy(salaryObj -> salaryObj.getLong("assignment.id")));

        // 判断
        Map<String, DynamicObject> resultMap = new HashMap<>(16);
        for (Map<String, Object> data : dataListCopy) {
            assignmentId = MapUtils.getLong(data, "assignment");
            Long standardItemId = MapUtils.getLong(data, "standarditem");
            Date startDate = SWCDateTimeUtils.getDayDate((Date) data.get("startdate"));
            // The day before the requested start is compared with each version's end date to
            // decide whether the version reaches up to the new start.
            Date startDateSubOneDay = SWCDateTimeUtils.addDay(startDate, -1L);
            // Rows that do not send "_isTakeBoundary" are treated as false, which requires the
            // version to start strictly earlier.
            boolean isTakeBoundary = MapUtils.getBoolean(data, "_isTakeBoundary", false);
            String unicode = MapUtils.getString(data, "_uniquecode");
            List<DynamicObject> salaryObjOfCurAssignment = decideAdjSalaryObjMap.get(assignmentId);
            // An assignment with no records leaves no entry in resultMap, and the response later
            // reports that there is no previous adjustment.
            if (salaryObjOfCurAssignment == null) {
                continue;
            }
            for (DynamicObject salaryObjVersion : salaryObjOfCurAssignment) {
                if (!standardItemId.equals(salaryObjVersion.getLong("standarditem.id"))) {
                    continue;
                }
                Date versionStartDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("startdate"));
                Date versionEndDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("enddate"));
                // 判断是否接受边界日期
                // （1）接受边界时，开始日期可以与版本开始日期相同
                // （2）不接受边界时，开始日期须晚于版本开始日期
                // 且版本结束日期不早于当前开始日期-1
                if (!(isTakeBoundary && !startDate.before(versionStartDate)) && !(!isTakeBoundary
                        && startDate.after(versionStartDate)) || startDateSubOneDay.compareTo(versionEndDate) > 0) {
                    // A version is skipped when it belongs to another item, when its start fails
                    // the boundary rule, or when its end is earlier than the day before the
                    // requested start.
                    continue;
                }
                // Worked case: a version covers days 10 to 20. A request starting on day 10
                // matches only when the boundary flag is true. A request starting on day 21
                // matches, because day 20 is not after the end. A request starting on day 22 is
                // skipped, because day 21 is after day 20.
                resultMap.put(unicode, salaryObjVersion);
                // The list is newest-first, so the first match is the latest version that
                // qualifies.
                break;
            }
        }

        // The response follows the original request rows and their order.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            String uniqueCode = MapUtils.getString(data, "_uniquecode");
            Map<String, Object> result = new HashMap<>(16);
            result.put("_uniquecode", uniqueCode);
            result.put("success", Boolean.TRUE);

            // 获取与传入数据比较结果
            String message = errorMap.get(uniqueCode);
            // A validation message marks the row as failed, even when a matching record was also
            // found.
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }

            // 获取数据库结果
            DynamicObject salaryObjVersion = resultMap.get(uniqueCode);
            // putIfAbsent keeps an earlier validation message, so "no previous adjustment" appears
            // only when the row had no other error.
            if (salaryObjVersion == null) {
                result.put("success", Boolean.FALSE);
                result.putIfAbsent("message", ResManager.loadKDString("没有上一次调薪信息。", "DecAdjRecordServiceHelper_3", "swc-hcdm-business"));
            } else {
                // The matched record object itself is returned as the row's data.
                result.put("data", salaryObjVersion);
            }
            resultList.add(result);
        }

        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 数据库中的定调薪记录按定调薪档案截止
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> terminateByFile(Map<String, Object> param) {
        // Checks the request here instead of calling checkParam: a null or empty request, empty
        // data, or more than 1000 rows fails the whole call.
        if (param == null || param.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("param is null"));
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        if (dataList == null || dataList.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("data is null"));
        }
        if (dataList.size() > 1000) {
            return ApiResult.toMap(ApiResult.fail("data size is large than 1000"));
        }

        // The copy is used for validation and lookups, while the response is built from the
        // original list.
        List<Map<String, Object>> dataListCopy = new ArrayList<>(dataList);

        // 校验：必填数据是否为空
        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put("adjFileBoId", ResManager.loadKDString("定调薪档案", "DecAdjRecordServiceHelper_0", "swc-hcdm-business"));
        mustInputField.put("endDate", ResManager.loadKDString("结束日期", "DecAdjRecordServiceHelper_4", "swc-hcdm-business"));
        // Here errors are keyed by the file id itself, not by a unique code, which is why file ids
        // must be unique below.
        Map<Long, String> errorMap = InterfaceCommonHelper.checkFieldMustInput(dataListCopy, mustInputField, "adjFileBoId");

        // 收集数据
        Set<Long> fileIds = new HashSet<>(16);
        Set<Date> endDateSet = new HashSet<>(16);
        // Gathers the file ids and the day-truncated end dates of every row.
        for (Map<String, Object> data : dataListCopy) {
            Long adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
            fileIds.add(adjFileBoId);
            endDateSet.add(SWCDateTimeUtils.getDayDate((Date) data.get("endDate")));
        }

        // 定调薪档案唯一
        if (fileIds.size() < dataListCopy.size()) {
            // Duplicate file ids reject the whole request. For example, three rows carrying only
            // two distinct ids give a set of size 2, which is less than 3.
            return ApiResult.toMap(ApiResult.fail("adjFileBoId is repeat"));
        }

        List<DynamicObject> modifyDataList = new ArrayList<>(10);
        List<DynamicObject> deleteDataList = new ArrayList<>(10);
        // When one end date serves every row, two filtered loads do the work. Versions that start
        // on or before the date and end after it are shortened to end on it, and versions that
        // start after it are deleted. Versions already ending on or before the date are left
        // alone.
        if (endDateSet.size() == 1) {
            Date endDate = endDateSet.iterator().next();
            // 查询需要修改截止日期的数据(结束日期进行修改)
            QFilter dateFilter = new QFilter("startdate", "<=", endDate);
            dateFilter.and(new QFilter("enddate", ">", endDate));
            dateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] modifyDataObj = loadRecordsToSaveByFile(fileIds, dateFilter);
            for (DynamicObject salaryObjVersion : modifyDataObj) {
                salaryObjVersion.set("enddate", endDate);
                modifyDataList.add(salaryObjVersion);
            }
            // 需要删除的数据
            dateFilter = new QFilter("startdate", ">", endDate);
            dateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] deleteDataObj = loadRecordsToSaveByFile(fileIds, dateFilter);
            // Arrays.asList gives a fixed-size view of the array; later code only reads it.
            deleteDataList = Arrays.asList(deleteDataObj);
        } else if (endDateSet.size() > 1) {
            // 按每条数据各自的结束日期进行处理
            DynamicObject[] decideAdjSalaryObj = loadRecordsToSaveByFile(fileIds, null);
            Map<Long, List<DynamicObject>> decideAdjSalaryObjMap =
                    Arrays.stream(decideAdjSalaryObj).collect(Collectors.groupingBy(salaryObj -> salaryObj.getLong("adjfile.id")));
            Long adjFileBoId;
            Date endDate;
            for (Map<String, Object> data : dataListCopy) {
                adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
                endDate = SWCDateTimeUtils.getDayDate((Date) data.get("endDate"));
                List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjMap.get(adjFileBoId);
                // A file without records is only logged, and its row is still reported as
                // successful unless it had a validation error.
                if (salaryObjOfCurFiles == null) {
                    logger.info(String.format(ResManager.loadKDString("%s定调薪档案不存在定调薪信息。", "DecAdjRecordServiceHelper_5",
                            "swc-hcdm-business"), adjFileBoId));
                    continue;
                }
                for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                    Date versionStartDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("startdate"));
                    Date versionEndDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("enddate"));
                    // 取开始日期小于等于结束日期的数据 且 结束日期大于结束日期的数据
                    if (versionStartDate.compareTo(endDate) <= 0 && versionEndDate.compareTo(endDate) > 0) {
                        // Worked case with end date day 20: a version for days 5 to 30 is cut to
                        // end on day 20, a version starting on day 25 is deleted, and one ending
                        // on day 15 is untouched.
                        salaryObjVersion.set("enddate", endDate);
                        modifyDataList.add(salaryObjVersion);
                    } else if (versionStartDate.compareTo(endDate) > 0) {
                        // 取开始日期大于结束日期的数据
                        deleteDataList.add(salaryObjVersion);
                    }
                }
            }
        }

        // save
        // 删除开始日期晚于结束日期的定调薪记录
        Map<String, String> opErrorMap = terminateRecords(modifyDataList, deleteDataList, "adjfile.id");

        // 组织返回数据
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        // terminateRecords keyed its failures by String.valueOf of the file id, which is why the
        // response looks them up with a string.
        for (Map<String, Object> data : dataList) {
            Long adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
            Map<String, Object> result = new HashMap<>(16);
            result.put("adjFileBoId", adjFileBoId);
            result.put("endDate", data.get("endDate"));
            result.put("success", Boolean.TRUE);
            // A required-field error takes precedence: getOrDefault falls back to the operation
            // error only when the file id has no validation message.
            String message = errorMap.getOrDefault(adjFileBoId, opErrorMap.get(String.valueOf(adjFileBoId)));
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 按调薪档案和项目截止定调薪记录
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> terminateByFileItem(Map<String, Object> param) {
        // Uses the shared checkParam here, unlike terminateByFile, which checks the request
        // itself.
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        // Rows are copied from param "data", not from the checkParam result.
        List<Map<String, Object>> dataListCopy = new ArrayList<>(dataList);

        // 校验：必填数据是否为空
        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put("adjFileBoId", ResManager.loadKDString("定调薪档案", "DecAdjRecordServiceHelper_0", "swc-hcdm-business"));
        mustInputField.put("standardItemId", ResManager.loadKDString("定调薪项目", "DecAdjRecordServiceHelper_1", "swc-hcdm-business"));
        mustInputField.put("endDate", ResManager.loadKDString("结束日期", "DecAdjRecordServiceHelper_4", "swc-hcdm-business"));
        // Messages are keyed by "_uniquecode", because a file may appear in several rows with
        // different items.
        Map<String, String> errorMap = InterfaceCommonHelper.checkFieldMustInput(dataListCopy, mustInputField, "_uniquecode");

        // 收集数据
        Set<Long> fileIds = new HashSet<>(16);
        Set<Long> allItemIds = new HashSet<>(16);
        Map<Long, Set<Long>> fileItemIdMap = new HashMap<>(16);
        Set<Date> endDateSet = new HashSet<>(16);
        // fileItemIdMap records which items were requested for each file. The queries below use
        // the union of all items, so that map is what removes file and item pairs nobody asked
        // for.
        for (Map<String, Object> data : dataListCopy) {
            Long adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
            fileIds.add(adjFileBoId);
            Long standardItemId = MapUtils.getLong(data, "standardItemId");
            allItemIds.add(standardItemId);
            Set<Long> itemIds = fileItemIdMap.computeIfAbsent(adjFileBoId, key -> new HashSet<>(16));
            itemIds.add(standardItemId);
            endDateSet.add(SWCDateTimeUtils.getDayDate((Date) data.get("endDate")));
        }

        // 分组查询定调薪记录，并按调薪档案，定调薪项目分组存储
        List<DynamicObject> modifyDataList = new ArrayList<>(10);
        List<DynamicObject> deleteDataList = new ArrayList<>(10);
        // Single end date: the database applies the date conditions, and each result is kept only
        // if its exact file and item pair was requested.
        if (endDateSet.size() == 1) {
            Date endDate = endDateSet.iterator().next();
            // 查询需要修改截止日期的数据(结束日期进行修改)
            QFilter dateFilter = new QFilter("startdate", "<=", endDate);
            dateFilter.and(new QFilter("enddate", ">", endDate));
            dateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] modifyDataObj = loadRecordsToSaveByFileAndItem(fileIds, allItemIds, dateFilter);
            for (DynamicObject salaryObjVersion : modifyDataObj) {
                long fileId = salaryObjVersion.getLong("adjfile.id");
                long itemId = salaryObjVersion.getLong("standarditem.id");
                // For example, if the requests are file 1 with item A and file 2 with item B, a
                // record for file 1 with item B is loaded but skipped. The lookup finds a set
                // because the query returns only records of requested files.
                if (!fileItemIdMap.get(fileId).contains(itemId)) {
                    continue;
                }
                salaryObjVersion.set("enddate", endDate);
                modifyDataList.add(salaryObjVersion);
            }
            // 需要删除的数据
            dateFilter = new QFilter("startdate", ">", endDate);
            dateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] deleteDataObj = loadRecordsToSaveByFileAndItem(fileIds, allItemIds, dateFilter);
            for (DynamicObject salaryObjVersion : deleteDataObj) {
                long fileId = salaryObjVersion.getLong("adjfile.id");
                long itemId = salaryObjVersion.getLong("standarditem.id");
                // Same pair check as the modify set, applied to the records to be deleted.
                if (!fileItemIdMap.get(fileId).contains(itemId)) {
                    continue;
                }
                deleteDataList.add(salaryObjVersion);
            }
        } else if (endDateSet.size() > 1) {
            // Several end dates: all records of the requested files and items are loaded at once,
            // and each row applies its own end date in memory.
            DynamicObject[] decideAdjSalaryObj = loadRecordsToSaveByFileAndItem(fileIds, allItemIds, null);
            Map<Long, List<DynamicObject>> decideAdjSalaryObjMap =
                    Arrays.stream(decideAdjSalaryObj).collect(Collectors.groupingBy(salaryObj -> salaryObj.getLong("adjfile.id")));
            Long adjFileBoId;
            Long standardItemId;
            Date endDate;
            for (Map<String, Object> data : dataListCopy) {
                adjFileBoId = MapUtils.getLong(data, "adjFileBoId");
                standardItemId = MapUtils.getLong(data, "standardItemId");
                endDate = SWCDateTimeUtils.getDayDate((Date) data.get("endDate"));
                List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjMap.get(adjFileBoId);
                if (salaryObjOfCurFiles == null) {
                    logger.info(String.format(ResManager.loadKDString("%s定调薪档案不存在定调薪信息。", "DecAdjRecordServiceHelper_5",
                            "swc-hcdm-business"), adjFileBoId));
                    continue;
                }

                // The item grouping is rebuilt for every row, so rows sharing a file repeat that
                // grouping over the same list.
                Map<Long, List<DynamicObject>> salaryObjGroupByItemMap = salaryObjOfCurFiles.stream()
                        .collect(Collectors.groupingBy(salaryObj -> salaryObj.getLong("standarditem.id")));
                List<DynamicObject> salaryObjOfCurItems = salaryObjGroupByItemMap.get(standardItemId);
                // A file that has records but none for this item is only logged, and the row keeps
                // its success flag unless other errors apply.
                if (salaryObjOfCurItems == null) {
                    logger.info(String.format(
                            ResManager.loadKDString("%1$s定调薪档案不存在%2$s定调薪项目的定调薪信息。", "DecAdjRecordServiceHelper_7",
                            "swc-hcdm-business"),
                            adjFileBoId, standardItemId));
                    continue;
                }
                // Same rule as the single-date branch: shorten versions spanning the end date,
                // delete versions that start after it.
                for (DynamicObject salaryObjVersion : salaryObjOfCurItems) {
                    Date versionStartDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("startdate"));
                    Date versionEndDate = SWCDateTimeUtils.getDayDate(salaryObjVersion.getDate("enddate"));
                    // 取开始日期小于等于结束日期的数据 且 结束日期大于结束日期的数据
                    if (versionStartDate.compareTo(endDate) <= 0 && versionEndDate.compareTo(endDate) > 0) {
                        salaryObjVersion.set("enddate", endDate);
                        modifyDataList.add(salaryObjVersion);
                    } else if (versionStartDate.compareTo(endDate) > 0) {
                        // 取开始日期大于结束日期的数据
                        deleteDataList.add(salaryObjVersion);
                    }
                }
            }
        }

        // save
        Map<String, String> opErrorMap = terminateRecords(modifyDataList, deleteDataList, "adjfile.id", "standarditem.id");

        // 组织返回数据
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        // Operation failures are keyed as file id, "_", item id, for example "101_7", which
        // matches the key built below from the row's own values.
        for (Map<String, Object> data : dataList) {
            String unicode = MapUtils.getString(data, "_uniquecode");
            Map<String, Object> result = new HashMap<>(16);
            result.put("_uniquecode", unicode);
            result.put("adjFileBoId", MapUtils.getLong(data, "adjFileBoId"));
            result.put("standardItemId", MapUtils.getLong(data, "standardItemId"));
            result.put("endDate", data.get("endDate"));
            result.put("success", Boolean.TRUE);
            // A validation message for the row's unique code takes precedence over any operation
            // error.
            String message = errorMap.getOrDefault(unicode, opErrorMap.get(MapUtils.getLong(data, "adjFileBoId")
                    + "_" + MapUtils.getLong(data, "standardItemId")));
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 按组织分配截止定调薪记录
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> terminateByAssignment(Map<String, Object> param) {
        // Same guards as terminateByFile: a null or empty request, empty data, or more than 1000
        // rows fails the whole call.
        if (param == null || param.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("param is null"));
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        if (dataList == null || dataList.isEmpty()) {
            return ApiResult.toMap(ApiResult.fail("data is null"));
        }
        if (dataList.size() > 1000) {
            return ApiResult.toMap(ApiResult.fail("data size is large than 1000"));
        }

        List<Map<String, Object>> dataListCopy = new ArrayList<>(dataList);

        // 校验：必填数据是否为空
        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put("assignmentId", ResManager.loadKDString("组织分配", "DecAdjRecordServiceHelper_8", "swc-hcdm-business"));
        mustInputField.put("endDate", ResManager.loadKDString("结束日期", "DecAdjRecordServiceHelper_4", "swc-hcdm-business"));
        // Errors are keyed by assignment id, so each assignment may appear in only one row.
        Map<Long, String> errorMap = InterfaceCommonHelper.checkFieldMustInput(dataListCopy, mustInputField, "assignmentId");

        // 收集数据
        Set<Long> orgAssignmentIds = new HashSet<>(16);
        // Only the ids are collected here; end dates are gathered inside doTerminateByIds.
        for (Map<String, Object> data : dataListCopy) {
            orgAssignmentIds.add(MapUtils.getLong(data, "assignmentId"));
        }

        // 组织分配唯一
        if (orgAssignmentIds.size() < dataListCopy.size()) {
            // Duplicate assignment ids reject the whole request, for the same reason as duplicate
            // file ids.
            return ApiResult.toMap(ApiResult.fail("assignmentId is repeat"));
        }

        // Records are matched on "assignment.id", while each request row supplies its id under
        // "assignmentId".
        Map<String, String> opErrorMap = doTerminateByIds("assignment.id", orgAssignmentIds, dataListCopy, "assignmentId");

        // 组织返回数据
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            Long orgAssignmentId = MapUtils.getLong(data, "assignmentId");
            Map<String, Object> result = new HashMap<>(16);
            result.put("assignmentId", orgAssignmentId);
            result.put("endDate", data.get("endDate"));
            result.put("success", Boolean.TRUE);
            // The operation error key is String.valueOf of the assignment id, the form that
            // terminateRecords produces for one key field.
            String message = errorMap.getOrDefault(orgAssignmentId, opErrorMap.get(String.valueOf(orgAssignmentId)));
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }

        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * <p>
     * 按组织分配和项目截止定调薪记录
     * </p>
     *
     * @param param 请求参数
     * @return Map<String, Object>
     */
    public Map<String, Object> terminateByAssignmentItem(Map<String, Object> param) {

        // Uses the shared checkParam, then reads the rows again from param "data".
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) param.get("data");
        List<Map<String, Object>> dataListCopy = new ArrayList<>(dataList);

        // 校验：必填数据是否为空
        Map<String, String> mustInputField = new HashMap<>(16);
        mustInputField.put("assignmentId", ResManager.loadKDString("组织分配", "DecAdjRecordServiceHelper_8", "swc-hcdm-business"));
        mustInputField.put("standardItemId", ResManager.loadKDString("定调薪项目", "DecAdjRecordServiceHelper_1", "swc-hcdm-business"));
        mustInputField.put("endDate", ResManager.loadKDString("结束日期", "DecAdjRecordServiceHelper_4", "swc-hcdm-business"));
        // Messages are keyed by "_uniquecode", because one assignment may appear with several
        // items.
        Map<String, String> errorMap = InterfaceCommonHelper.checkFieldMustInput(dataListCopy, mustInputField, "_uniquecode");

        // 收集数据
        Set<Long> assignmentIds = new HashSet<>(16);
        Set<Long> allItemIds = new HashSet<>(16);
        Map<Long, Set<Long>> assignmentItemIdMap = new HashMap<>(16);
        Long assignmentId;
        // Builds the union of ids for the query, plus a per-assignment set of requested items that
        // drops unrequested pairs later.
        for (Map<String, Object> data : dataListCopy) {
            assignmentId = MapUtils.getLong(data, "assignmentId");
            assignmentIds.add(assignmentId);
            Long standardItemId = MapUtils.getLong(data, "standardItemId");
            allItemIds.add(standardItemId);
            assignmentItemIdMap.computeIfAbsent(assignmentId, key -> new HashSet<>(16)).add(standardItemId);
        }

        // Returns operation errors keyed as assignment id, "_", item id.
        Map<String, String> opErrorMap = doTerminateByIdsAndItem(assignmentIds, allItemIds, assignmentItemIdMap, dataListCopy);

        // 组织返回数据
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            String unicode = MapUtils.getString(data, "_uniquecode");
            Map<String, Object> result = new HashMap<>(16);
            result.put("_uniquecode", unicode);
            result.put("assignmentId", MapUtils.getLong(data, "assignmentId"));
            result.put("standardItemId", MapUtils.getLong(data, "standardItemId"));
            result.put("endDate", data.get("endDate"));
            result.put("success", Boolean.TRUE);
            // A validation message takes precedence; otherwise the row looks up the key built from
            // its assignment and item, for example "55_7".
            String message = errorMap.getOrDefault(unicode, opErrorMap.get(MapUtils.getLong(data, "assignmentId")
                    + "_" + MapUtils.getLong(data, "standardItemId")));
            if (message != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", message);
            }
            resultList.add(result);
        }
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    // 按组织分配和项目截止定调薪记录
    private Map<String, String> doTerminateByIdsAndItem(Set<Long> assignmentIds, Set<Long> allItemIds,
                                         Map<Long, Set<Long>> assignmentItemIdMap, List<Map<String, Object>> dataList) {
        // The end dates decide the strategy: one distinct date is handled through database
        // filters, several are handled in memory.
        Set<Date> endDateSet = new HashSet<>(16);
        for (Map<String, Object> data : dataList) {
            endDateSet.add(SWCDateTimeUtils.getDayDate((Date) data.get("endDate")));
        }

        List<DynamicObject> modifyDataList = new ArrayList<>(10);
        List<DynamicObject> deleteDataList = new ArrayList<>(10);

        // Same two-query scheme as the file-based methods, with filterMatchedRecords removing
        // records whose assignment and item pair was not requested.
        if (endDateSet.size() == 1) {
            Date endDate = endDateSet.iterator().next();

            QFilter modifyFilter = new QFilter("startdate", "<=", endDate);
            modifyFilter.and(new QFilter("enddate", ">", endDate));
            modifyFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] modifyDatas = loadRecordsByFilterAndItem("assignment.id", assignmentIds, allItemIds,
                    modifyFilter);
            for (DynamicObject record : filterMatchedRecords(modifyDatas, assignmentItemIdMap)) {
                record.set("enddate", endDate);
                modifyDataList.add(record);
            }

            QFilter deleteFilter = new QFilter("startdate", ">", endDate);
            deleteFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] deleteDatas = loadRecordsByFilterAndItem("assignment.id", assignmentIds, allItemIds,
                    deleteFilter);
            deleteDataList.addAll(filterMatchedRecords(deleteDatas, assignmentItemIdMap));

        } else if (endDateSet.size() > 1) {
            // Several end dates: all matching records are loaded once and grouped by assignment,
            // then item, so each row can reach its own records directly.
            DynamicObject[] allDatas = loadRecordsByFilterAndItem("assignment.id", assignmentIds, allItemIds, null);
            Map<Long, Map<Long, List<DynamicObject>>> groupedMap = groupByAssignmentAndItem(allDatas);

            for (Map<String, Object> data : dataList) {
                Long assignmentId = MapUtils.getLong(data, "assignmentId");
                Long standardItemId = MapUtils.getLong(data, "standardItemId");
                Date endDate = SWCDateTimeUtils.getDayDate((Date) data.get("endDate"));

                // A null result means the assignment or the item has no records; the lookup has
                // already logged it, so the row is skipped.
                List<DynamicObject> records = getRecordsFromGroup(groupedMap, assignmentId, standardItemId);
                if (records == null) {
                    continue;
                }
                classifyRecordsByEndDate(records, endDate, modifyDataList, deleteDataList);
            }
        }

        // Failures are keyed by the record's assignment id and item id joined with "_".
        return terminateRecords(modifyDataList, deleteDataList, "assignment.id", "standarditem.id");
    }

    /**
     * 按assignmentId和standardItemId过滤记录
     */
    private List<DynamicObject> filterMatchedRecords(DynamicObject[] records, Map<Long, Set<Long>> assignmentItemIdMap) {
        // Keeps the input order, and drops records whose assignment is absent from the map or
        // whose item was not requested for it.
        List<DynamicObject> matched = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            long assignmentId = record.getLong("assignment.id");
            long itemId = record.getLong("standarditem.id");
            Set<Long> validItems = assignmentItemIdMap.get(assignmentId);
            if (validItems != null && validItems.contains(itemId)) {
                matched.add(record);
            }
        }
        return matched;
    }

    /**
     * 将记录按assignmentId -> standardItemId -> List<DynamicObject> 分组
     */
    private Map<Long, Map<Long, List<DynamicObject>>> groupByAssignmentAndItem(DynamicObject[] records) {
        // Both levels use HashMap, and each inner list keeps the records in array order.
        Map<Long, Map<Long, List<DynamicObject>>> result = new HashMap<>(16);
        for (DynamicObject record : records) {
            long assignmentId = record.getLong("assignment.id");
            long itemId = record.getLong("standarditem.id");
            result.computeIfAbsent(assignmentId, k -> new HashMap<>(16))
                    .computeIfAbsent(itemId, k -> new ArrayList<>(10)).add(record);
        }
        return result;
    }

    /**
     * 从分组Map中获取指定assignmentId和standardItemId的记录列表
     *
     * @return null 表示该assignmentId或standardItemId不存在
     */
    private List<DynamicObject> getRecordsFromGroup(Map<Long, Map<Long, List<DynamicObject>>> groupedMap,
                                                    Long assignmentId, Long standardItemId) {
        // Each missing level is logged and returns null, so the caller's null check covers both
        // cases.
        Map<Long, List<DynamicObject>> itemMap = groupedMap.get(assignmentId);
        if (itemMap == null) {
            logger.info(String.format(
                    "doTerminateByIdsAndItem: assignment.id=%s 不存在定调薪信息。", assignmentId));
            return null;
        }
        List<DynamicObject> records = itemMap.get(standardItemId);
        if (records == null) {
            logger.info(String.format(
                    "doTerminateByIdsAndItem: assignment.id=%s 不存在 standarditem.id=%s 的定调薪信息。",
                    assignmentId, standardItemId));
        }
        return records;
    }

    /**
     * 按结束日期分类处理定调薪记录：
     * <ul>
     * <li>startdate &le; endDate 且 enddate &gt; endDate → 修改截止日期</li>
     * <li>startdate &gt; endDate → 删除</li>
     * </ul>
     */
    private void classifyRecordsByEndDate(List<DynamicObject> records, Date endDate,
                                          List<DynamicObject> modifyDataList, List<DynamicObject> deleteDataList) {
        // Dates are cut to the day before comparing, and shortened records are changed in place,
        // so the objects in modifyDataList already carry the new end date when saved. Worked case
        // with end date day 20: days 5 to 30 become days 5 to 20, a start on day 21 means
        // deletion, and days 1 to 20 stay unchanged because the end is not after day 20.
        for (DynamicObject record : records) {
            Date versionStartDate = SWCDateTimeUtils.getDayDate(record.getDate("startdate"));
            Date versionEndDate = SWCDateTimeUtils.getDayDate(record.getDate("enddate"));
            if (versionStartDate.compareTo(endDate) <= 0 && versionEndDate.compareTo(endDate) > 0) {
                record.set("enddate", endDate);
                modifyDataList.add(record);
            } else if (versionStartDate.compareTo(endDate) > 0) {
                deleteDataList.add(record);
            }
        }
    }

    /**
     * Loads whole objects, not a field query, because the results are changed and passed to save
     * or delete operations. The multi-date path passes null as dateFilter.
     */
    private DynamicObject[] loadRecordsByFilter(String idFieldName, Collection<Long> ids, QFilter dateFilter) {
        QFilter idFilter = new QFilter(idFieldName, "in", ids);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        return helper.loadDynamicObjectArray(new QFilter[]{idFilter, dateFilter});
    }

    /**
     * Adds an item condition to the id condition; pair-level matching is left to the caller.
     */
    private DynamicObject[] loadRecordsByFilterAndItem(String idFieldName, Collection<Long> ids,
                                                       Collection<Long> itemIds, QFilter dateFilter) {
        QFilter idFilter = new QFilter(idFieldName, "in", ids);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        return helper.loadDynamicObjectArray(new QFilter[]{idFilter, itemFilter, dateFilter});
    }

    // 按指定id字段截止定调薪记录的公共逻辑
    private Map<String, String> doTerminateByIds(String idFieldName, Collection<Long> ids,
                                  List<Map<String, Object>> dataList, String idParamKey) {
        // Rows missing an end date are still collected through getDayDate, as in the other
        // termination methods.
        Set<Date> endDateSet = new HashSet<>(16);
        for (Map<String, Object> data : dataList) {
            endDateSet.add(SWCDateTimeUtils.getDayDate((Date) data.get("endDate")));
        }

        List<DynamicObject> modifyDataList = new ArrayList<>(10);
        List<DynamicObject> deleteDataList = new ArrayList<>(10);

        // One distinct end date: records spanning it are shortened, and records starting after it
        // are deleted, using the filters below.
        if (endDateSet.size() == 1) {
            Date endDate = endDateSet.iterator().next();

            QFilter modifyDateFilter = new QFilter("startdate", "<=", endDate);
            modifyDateFilter.and(new QFilter("enddate", ">", endDate));
            modifyDateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] modifyDatas = loadRecordsByFilter(idFieldName, ids, modifyDateFilter);
            for (DynamicObject modifyData : modifyDatas) {
                modifyData.set("enddate", endDate);
                modifyDataList.add(modifyData);
            }

            // 需要删除的数据
            QFilter deleteDateFilter = new QFilter("startdate", ">", endDate);
            deleteDateFilter.and(new QFilter("isdeleted", "=", false));
            DynamicObject[] deleteDatas = loadRecordsByFilter(idFieldName, ids, deleteDateFilter);
            // The deletion list becomes a fixed-size view of the loaded array; terminateRecords
            // only reads it.
            deleteDataList = Arrays.asList(deleteDatas);
        } else if (endDateSet.size() > 1) {
            // Several end dates: every record of the given ids is loaded and each row's own date
            // is applied in memory.
            DynamicObject[] datas = loadRecordsByFilter(idFieldName, ids, null);
            Map<Long, List<DynamicObject>> groupedMap = Arrays.stream(datas)
                    .collect(Collectors.groupingBy(salaryObj -> salaryObj.getLong(idFieldName)));
            for (Map<String, Object> data : dataList) {
                Long idValue = MapUtils.getLong(data, idParamKey);
                Date endDate = SWCDateTimeUtils.getDayDate((Date) data.get("endDate"));
                List<DynamicObject> records = groupedMap.get(idValue);
                if (records == null) {
                    logger.info(String.format(
                            "doTerminateByIds: %s=%s 不存在定调薪信息。", idFieldName, idValue));
                    continue;
                }
                classifyRecordsByEndDate(records, endDate, modifyDataList, deleteDataList);
            }
        }

        // Failure keys are the values of idFieldName only, so they match a lookup by
        // String.valueOf of the requested id.
        return terminateRecords(modifyDataList, deleteDataList, idFieldName);
    }


    private Map<String, String> checkSaveData(String entityName, List<Map<String, Object>> mapList,
                                              Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // Runs three checks and merges their messages by unique code; a later check overwrites an
        // earlier message for the same code.
        Map<String, String> resultMap = new HashMap<>(16);
        // IGNOREBUSLIST fills both exclusion positions of checkData.
        resultMap.putAll(InterfaceCommonHelper.checkData(entityName, mapList, IGNOREBUSLIST, IGNOREBUSLIST, baseDataDyMap));
        resultMap.putAll(InterfaceCommonHelper.checkStartAndEndValue(mapList, "_uniquecode"));
        // Runs last because it removes unresolved rows from mapList and fills in employee and
        // assignment; the earlier checks therefore saw every row.
        resultMap.putAll(checkAdjFileData(mapList));
        return resultMap;
    }

    /**
     * <p>
     * 校验定调薪档案和定调薪档案版本
     * </p>
     *
     * @param mapList 请求参数
     * @return Map<String, String>
     */
    private Map<String, String> checkAdjFileData(List<Map<String, Object>> mapList) {
        // Rows that name a file version go through the version lookup; rows without one go through
        // the file's version history.
        Map<String, String> resultMap = new HashMap<>(16);
        Set<Long> adjFileVersionIdSet = new HashSet<>(16);
        Set<Long> adjFileIdSet = new HashSet<>(16);
        for (Map<String, Object> data : mapList) {
            Long adjFileVId = MapUtils.getLong(data, "adjfilev");
            if (adjFileVId != null) {
                adjFileVersionIdSet.add(adjFileVId);
            } else {
                adjFileIdSet.add(MapUtils.getLong(data, "adjfile"));
            }
        }
        // A single query loads every referenced version, keyed by version id.
        Map<Long, DynamicObject> adjFileVersionMap = queryAdjFileVIdMap(adjFileVersionIdSet);
        // A single query loads the history of every referenced file, grouped by file id.
        Map<Long, List<DynamicObject>> adjFileAllVersionMap = queryAdjFileAllVersion(adjFileIdSet);
        // Rows that return true here are removed from mapList, so they are not converted or saved;
        // their messages stay in resultMap.
        mapList.removeIf(data -> {
            Long adjFileId = MapUtils.getLong(data, "adjfile");
            Long adjFileVersionId = MapUtils.getLong(data, "adjfilev");
            // A row without "adjfilev" looks up a null key, finds nothing and takes the branch
            // that works from the file id.
            DynamicObject adjFileData = adjFileVersionMap.get(adjFileVersionId);
            // 定调薪档案版本存在
            if (adjFileData != null) {
                // 档案id与版本id不关联
                if (!adjFileId.equals(adjFileData.getLong("boid"))) {
                    // A version that exists but belongs to another file counts as unusable; a row
                    // without "_uniquecode" reports under the empty key.
                    resultMap.put((String) data.getOrDefault("_uniquecode", ""),
                            ResManager.loadKDString("定调薪档案版本不存在或不可用。",
                                    "DecAdjRecordServiceHelper_6", "swc-hcdm-business"));
                    return true;
                }
            } else {
                // 按档案id查找生效日期所在的档案版本
                Date startDate = (Date) data.get("startdate");
                List<DynamicObject> adjFileList = adjFileAllVersionMap.get(adjFileId);
                if (adjFileList != null) {
                    // Takes the first version whose bsed and bsled bounds isCover accepts around
                    // the row's start date; the lists are ordered by bsed ascending.
                    Optional<DynamicObject> matchFile = adjFileList.stream().filter(adjFile -> SWCDateTimeUtils
                            .isCover(SWCDateTimeUtils.getDayDate(startDate),
                                    SWCDateTimeUtils.getDayDate(adjFile.getDate("bsed")),
                                    SWCDateTimeUtils.getDayDate(adjFile.getDate("bsled"))))
                            .findFirst();
                    // When no version is accepted, the earliest version is used. For example, with
                    // versions for days 1 to 9 and days 10 to 99, a start on day 12 picks the
                    // second version, and a start before day 1 falls back to the first.
                    adjFileData = matchFile.orElseGet(() -> adjFileList.get(0));
                }
                // 档案不存在
                if (adjFileData == null) {
                    // A file with no version history cannot supply employee or assignment, so the
                    // row is rejected.
                    resultMap.put((String) data.getOrDefault("_uniquecode", ""),
                            ResManager.loadKDString("定调薪档案不存在或不可用。", "DecAdjRecordServiceHelper_6",
                            "swc-hcdm-business"));
                    return true;
                }
            }
            // 未传员工或组织分配时，取档案上的值
            if (MapUtils.getLongValue(data, "employee") == 0L) {
                data.put("employee", adjFileData.getLong("employee.id"));
            }
            if (MapUtils.getLongValue(data, "assignment") == 0L) {
                data.put("assignment", adjFileData.getLong("assignment.id"));
            }
            // The row stays in the list for conversion.
            return false;
        });
        return resultMap;
    }

    /**
     * <p>
     * 按版本id获取调薪档案版本
     * </p>
     *
     * @param adjFileVersionIdSet 档案版本id
     * @return Map<Long, DynamicObject>
     */
    private Map<Long, DynamicObject> queryAdjFileVIdMap(Set<Long> adjFileVersionIdSet) {
        // Selects only the fields needed for the id match and the employee and assignment fill-in.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter vFilter = new QFilter("id", "in", adjFileVersionIdSet);
        // A version id that is not found is simply absent from the map.
        DynamicObject[] fileVersions =
                helper.queryOriginalArray("boid,id,employee.id,assignment.id", new QFilter[] {vFilter});
        Map<Long, DynamicObject> fileDataMap = new HashMap<>(16);
        for (DynamicObject fileData : fileVersions) {
            fileDataMap.put(fileData.getLong("id"), fileData);
        }
        return fileDataMap;
    }

    /**
     * <p>
     * 按档案id查询调薪档案的历史版本，按boid分组
     * </p>
     *
     * @param fileBoIds 档案id
     * @return Map<Long, List<DynamicObject>>
     */
    private Map<Long, List<DynamicObject>> queryAdjFileAllVersion(Set<Long> fileBoIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Filters on the iscurrentversion, status and datastatus codes as written, and restricts
        // the results to the requested file ids.
        QFilter vFilter = new QFilter("iscurrentversion", "=", "0");
        vFilter.and(new QFilter("status", "=", "C"));
        vFilter.and(new QFilter("boid", "in", fileBoIds));
        vFilter.and(new QFilter("datastatus", "in", new String[] {"2", "1", "0"}));
        DynamicObject[] fileDisableVersions =
                helper.query("employee,assignment,bsed,bsled,boid", new QFilter[] {vFilter}, "bsed asc");
        // groupingBy keeps the bsed ascending order inside each file's list, which the fallback in
        // checkAdjFileData relies on.
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy(version -> version.getLong("boid")));
    }

    /**
     * <p>
     * 跳过校验与权限，批量执行截止相关操作
     * </p>
     *
     * @return Map<Long, List<String>>
     */
    private Map<Long, List<String>> terminateOp(String opName, List<DynamicObject> dataList) {
        // An empty or null list returns an empty map without calling the operation, so a save-only
        // or delete-only run is handled safely.
        if (dataList != null && !dataList.isEmpty()) {
            OperateOption operateOption = OperateOption.create();
            // Unlike batchExecuteOp, nothing is taken from the request: the save check and the
            // permission checks are always skipped.
            operateOption.setVariableValue("swcSkipSaveCheck", "true");
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
            return InterfaceCommonHelper.batchExecuteOp(opName, dataList.toArray(new DynamicObject[0]), operateOption);
        }
        return new HashMap<>(0);
    }

    /**
     * Saves the ended records and deletes the later ones. The messages of the records that fail
     * are joined under the values of keyFields, joined by "_".
     */
    private Map<String, String> terminateRecords(List<DynamicObject> modifyDataList, List<DynamicObject> deleteDataList,
                                                 String... keyFields) {
        // Results of the save and of the delete are merged by primary key; a key reported by both
        // keeps the delete result.
        Map<Long, List<String>> opResultMap = new HashMap<>(16);
        opResultMap.putAll(terminateOp("save", modifyDataList));
        opResultMap.putAll(terminateOp("delete", deleteDataList));
        Map<String, String> opErrorMap = new HashMap<>(16);
        // Only records with messages produce an entry. With key fields "adjfile.id" and
        // "standarditem.id", a failed record of file 101 and item 7 is stored under "101_7", and
        // two failures under the same key are joined with a line separator.
        Stream.concat(modifyDataList.stream(), deleteDataList.stream()).forEach(record -> {
            List<String> msgs = opResultMap.get(record.getLong("id"));
            if (msgs != null) {
                String key = Arrays.stream(keyFields).map(field -> String.valueOf(record.getLong(field)))
                        .collect(Collectors.joining("_"));
                opErrorMap.merge(key, String.join(System.lineSeparator(), msgs),
                        (oldMsg, newMsg) -> oldMsg + System.lineSeparator() + newMsg);
            }
        });
        return opErrorMap;
    }

    // 查询调薪档案和定调薪项目下的调薪数据，按开始日期倒序
    private DynamicObject[] queryRecordsByFileAndItem(String selprops, Collection<Long> fileIds,
                                                      Collection<Long> itemIds, Set<Date> startDateSet) {
        // The query is restricted to the requested files and items, and excludes deleted records.
        QFilter fileIdFilter = new QFilter("adjfile.id", "in", fileIds);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
        if (startDateSet.size() == 1) {
            Date startDate = startDateSet.iterator().next();
            // A start-date limit is applied only when one start date serves every row; it is added
            // to the item condition.
            QFilter dataFilter = new QFilter("startdate", "<=", startDate);
            itemFilter.and(dataFilter);
        }
        QFilter isDeleteFilter = new QFilter("isdeleted", "=", false);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        // The newest start date comes first, so callers can stop at the first qualifying version.
        return helper.query(selprops, new QFilter[] {fileIdFilter, itemFilter, isDeleteFilter}, "startdate desc");
    }

    // 查询组织分配和定调薪项目下的调薪数据，按开始日期倒序
    private DynamicObject[] queryRecordsByAssignmentAndItem(String selprops, Collection<Long> orgAssignmentIds,
                                                            Collection<Long> itemIds, Set<Date> startDateSet) {
        // Same scheme as queryRecordsByFileAndItem, matched on assignment. getLastDecAdjRecords
        // relies on the descending order to stop at the latest version.
        QFilter assignmentIdFilter = new QFilter("assignment.id", "in", orgAssignmentIds);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
        if (startDateSet.size() == 1) {
            Date startDate = startDateSet.iterator().next();
            QFilter dataFilter = new QFilter("startdate", "<=", startDate);
            itemFilter.and(dataFilter);
        }
        QFilter isDeleteFilter = new QFilter("isdeleted", "=", false);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        // Uses a field query with the caller's selprops, not a full load, because the results are
        // only returned, not changed.
        return helper.query(selprops, new QFilter[] {assignmentIdFilter, itemFilter, isDeleteFilter}, "startdate desc");
    }

    /**
     * Loads full objects because the results are changed and saved or deleted. The multi-date
     * branches pass null as dateFilter.
     */
    private DynamicObject[] loadRecordsToSaveByFile(Collection<Long> fileIds, QFilter dateFilter) {
        QFilter fileIdFilter = new QFilter("adjfile.id", "in", fileIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        return helper.loadDynamicObjectArray(new QFilter[] {fileIdFilter, dateFilter});
    }

    private DynamicObject[] loadRecordsToSaveByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds,
                                                           QFilter dateFilter) {
        // Only the union of files and items is applied here; the callers check the exact file and
        // item pairs.
        QFilter fileIdFilter = new QFilter("adjfile.id", "in", fileIds);
        QFilter itemIdFilter = new QFilter("standarditem.id", "in", itemIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjrecord");
        return helper.loadDynamicObjectArray(new QFilter[] {fileIdFilter, itemIdFilter, dateFilter});
    }

    /**
     * <p>
     * 根据业务线维度获取时间
     * </p>
     *
     * @param entityNumber 实体编码
     * @param lineOfTimeParams 逻辑键取值参数
     * @param customQFilters 自定义过滤条件
     * @param logicKeys 界面配置业务联动实体所有的逻辑键字段
     * @param queryField 查询字段
     * @return Map<String, Date>
     */
    public static Map<String, Date> getLineOfBusinessDate(String entityNumber, List<QFilter> customQFilters,
            List<List<LineOfTimeParam>> lineOfTimeParams, Set<String> logicKeys, String queryField) {
        // Missing keys or parameters return an immutable empty map without querying.
        if (logicKeys == null || logicKeys.size() == 0) {
            return Collections.emptyMap();
        }
        if (lineOfTimeParams == null || lineOfTimeParams.size() == 0) {
            return Collections.emptyMap();
        }
        // 按逻辑键组装过滤条件
        List<QFilter> filterList = new ArrayList<>(10);
        // For each logic key, gathers the values of every parameter carrying that key across all
        // groups into one "in" condition. A key with no values gets no condition.
        for (String logicKey : logicKeys) {
            List<Object> valueList = new ArrayList<>(10);
            for (List<LineOfTimeParam> paramList : lineOfTimeParams) {
                for (LineOfTimeParam param : paramList) {
                    if (param.getLogicKey().equals(logicKey)) {
                        valueList.add(param.getLogicValue());
                    }
                }
            }
            if (valueList.size() > 0) {
                QFilter filter = new QFilter(logicKey, "in", valueList);
                filterList.add(filter);
            }
        }
        // Caller filters are added after the key conditions, and all conditions are passed
        // together to the query.
        if (customQFilters != null && customQFilters.size() > 0) {
            filterList.addAll(customQFilters);
        }
        // Returns early when no condition was built, so a query without conditions is never sent.
        if (filterList.size() == 0) {
            return Collections.emptyMap();
        }
        // Selects the date field followed by each logic key. For example, queryField "f" and keys
        // k1 and k2 give "f,k1,k2".
        StringBuilder sb = new StringBuilder(queryField);
        for (String logicKey : logicKeys) {
            sb.append(",").append(logicKey);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        DynamicObjectCollection queryColl =
                helper.queryOriginalCollection(sb.toString(), filterList.toArray(new QFilter[0]));
        if (queryColl == null || queryColl.size() == 0) {
            return Collections.emptyMap();
        }

        Map<String, Date> resultMap = new HashMap<>(16);
        for (DynamicObject queryObj : queryColl) {
            // The key for each row joins every non-null logic value with "#" after it: the id for
            // a referenced object, the plain string otherwise. For example, values 11 and 22 give
            // "11#22#".
            StringBuilder unionIdSb = new StringBuilder();
            for (String logicKey : logicKeys) {
                Object logicValue = queryObj.get(logicKey);
                if (logicValue == null) {
                    continue;
                }
                if (logicValue instanceof DynamicObject) {
                    unionIdSb.append(((DynamicObject) logicValue).getString("id")).append("#");
                } else {
                    unionIdSb.append(queryObj.getString(logicKey)).append("#");
                }
            }
            Object queryValue = queryObj.get(queryField);
            // Rows whose queried field is not a Date are skipped and add no entry.
            if (!(queryValue instanceof Date) || queryValue == null) {
                continue;
            }
            // 同一逻辑键组合取最小日期
            String unionId = unionIdSb.toString();
            // Keeps the earliest date per key combination. For example, dates on day 8 and day 3
            // for the same combination leave day 3.
            Date minDate = resultMap.get(unionId);
            if (minDate == null) {
                resultMap.put(unionId, (Date) queryValue);
            } else if (((Date) queryValue).before(minDate)) {
                resultMap.put(unionId, (Date) queryValue);
            }
        }
        return resultMap;
    }

    /**
     * <p>
     * 获取定调薪记录
     * </p>
     *
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection getDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                               String orderBy, int start, int limit) {

        // The always-true "1 = 1" condition gives and() a base to extend, so zero filters query
        // without restriction; null entries in the list are dropped.
        QFilter qFilter = new QFilter("1", "=", 1);
        if (qFilters != null && !qFilters.isEmpty()) {
            qFilters.stream().filter(Objects::nonNull).collect(Collectors.toList()).forEach(qFilter::and);
        }
        // Paging and ordering are handed to InterfaceCommonHelper.queryDynamicObjects unchanged.
        return InterfaceCommonHelper.queryDynamicObjects("hcdm_decadjrecord", selectProperties,
            qFilter, orderBy, start, limit);
    }

    /**
     * 有效定调薪记录查询
     *
     * @param selectProperties 查询的字段
     * @param qFilters 查询的条件
     * @param orderBy 排序的字段
     * @param start 开始
     * @param limit 条数
     * @return 定调薪记录
     */
    public static DynamicObjectCollection getEffectDecAdjRecordInfos(List<String> selectProperties, List<QFilter> qFilters,
                                                                     String orderBy, int start, int limit) {

        // Starts from the not-deleted condition and and-combines each non-null caller filter with
        // it.
        QFilter effectFilter = getDecAdjRecordEffectFilter();
        if (qFilters != null && !qFilters.isEmpty()) {
            qFilters.stream().filter(Objects::nonNull).collect(Collectors.toList()).forEach(effectFilter::and);
        }
        return InterfaceCommonHelper.queryDynamicObjects("hcdm_decadjrecord", selectProperties,
                effectFilter, orderBy, start, limit);
    }

    /**
     * 有效定调薪记录查询
     *
     * @param selectProperties 查询的字段
     * @param adjFileBoIds 定调薪档案id
     * @param qFilters 查询的条件
     * @param orderBy 排序的字段
     * @param start 开始
     * @param limit 条数
     * @return 定调薪记录
     */
    public static DynamicObjectCollection getEffectDecAdjRecordInfosByAdjFileBoId(List<String> selectProperties, List<Long> adjFileBoIds,
                                                                     List<QFilter> qFilters,
                                                                     String orderBy, int start, int limit) {

        QFilter effectFilter = getDecAdjRecordEffectFilter();
        if (qFilters != null && !qFilters.isEmpty()) {
            qFilters.stream().filter(Objects::nonNull).collect(Collectors.toList()).forEach(effectFilter::and);
        }
        // A null or empty file list adds no file condition, so the query is not narrowed by file.
        if (adjFileBoIds != null && !adjFileBoIds.isEmpty()) {
            effectFilter.and("adjfile", "in", adjFileBoIds);
        }
        return InterfaceCommonHelper.queryDynamicObjects("hcdm_decadjrecord", selectProperties,
                effectFilter, orderBy, start, limit);
    }

    /**
     * Builds a new filter on each call, so and() in one caller never changes another caller's
     * filter.
     */
    private static QFilter getDecAdjRecordEffectFilter() {
        return new QFilter("isdeleted", "=", Boolean.FALSE);
    }
}
