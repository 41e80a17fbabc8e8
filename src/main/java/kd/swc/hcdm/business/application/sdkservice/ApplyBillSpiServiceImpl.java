/*
 * Implements the salary adjustment application bill interface, which saves submitted bills as
 * drafts or deletes bills by bill number. On save, each bill in the request is first checked: row
 * and file limits, required fields, and whether referenced base data exists. Defaults are then
 * filled in. For each bill, PersonAdjHelper matches file versions, last salary and standard
 * tables, and the calculated values are copied back into the entries before one batch "savedraft".
 * Every check adds messages to one error map keyed by the bill's _uniquecode. The instance field
 * failStrategy, set at the start of saveDraftApplyBill, decides whether a bad entry is dropped on
 * its own or fails its whole bill.
 */
package kd.swc.hcdm.business.application.sdkservice;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.StringHolder;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IApplyBillSpiService;
import kd.sdk.swc.hcdm.common.enums.StdScmItemApplicationScopeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.application.helper.InterfaceCommonHelper;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillPersonHelper;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hcdm.common.applybill.enums.PersonAdjBizMsg;
import kd.swc.hsbp.business.coderule.CodeRuleHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * hcdm-定调薪申请单扩展接口服务
 *
 */
public class ApplyBillSpiServiceImpl implements IApplyBillSpiService {

    /**
     * 日志接口
     */
    private static final Log LOGGER = LogFactory.getLog(ApplyBillSpiServiceImpl.class);

    /**
     * 主单必填字段
     */
    private static final List<String> BILL_MUST_INPUT_FIELDS = Arrays.asList("billname", "billtype", "org",
            "billcountry", "salaryadjrsn", "salaryadjscm", "billcurrency",
            "effectivedate", "exchangeratedate", "exctable");

    /**
     * 单据明细必填字段
     */
    private static final List<String> ENT_MUST_INPUT_FIELDS = Arrays.asList("adjfile", "standarditem", "frequency");

    /**
     * 失败策略
     */
    private String failStrategy = "";

    /**
     * 以项目失败
     */
    private static final String FAIL_STRATEGY_BY_ITEM = "byItem";

    /**
     * 以单据失败
     */
    private static final String FAIL_STRATEGY_BY_BILL = "byBill";

    /**
     * The steps all share one bill list and one error map, and their order matters. Later steps
     * assume that bills or entries with missing fields, duplicate keys or unloaded base data were
     * already removed. That is why buildAdjFileVMatchParams can look up every adjfile and
     * standarditem without a null check. A failed parameter check returns at once and leaves
     * failStrategy unchanged.
     */
    @Override
    public Map<String, Object> saveDraftApplyBill(Map<String, Object> param) {
        ApiResult apiResult = InterfaceCommonHelper.checkParam(param);
        if (!apiResult.getSuccess()) {
            return ApiResult.toMap(apiResult);
        }
        try {
            // An absent key defaults to "byItem". Any value other than "byItem" makes every
            // validator treat an entry error as a failure of the whole bill, the same as "byBill".
            failStrategy = MapUtils.getString(param, "failStrategy", FAIL_STRATEGY_BY_ITEM);
            // Working list of bill maps. A bill's entries sit under "applybillent", and its key
            // for errors and results is "_uniquecode".
            List<Map<String, Object>> dataListCopy = (List<Map<String, Object>>) apiResult.getData();
            // Messages per _uniquecode. Any key present here makes that bill report failure, even
            // if it was later saved (see opData).
            Map<String, List<String>> errorMap = new HashMap<>(16);
            //校验最大行数和最大档案数量
            validateMaxRowNumAndEmployeeNum(dataListCopy, errorMap);
            // 校验单据必填字段
            checkData(dataListCopy, errorMap);
            // 加载sclaryAdjRsn 数据
            Map<Long, DynamicObject> salaryAdjRsnDynamicObjectMap = loadSalaryAdjRsn(dataListCopy);
            //批量加载基础数据加权限
            Map<String, Map<Long, DynamicObject>> baseDataDyMap = loadBaseDataWithPermission(dataListCopy);
            //校验基础数据是否存在
            checkBaseDataExist(dataListCopy, errorMap, salaryAdjRsnDynamicObjectMap, baseDataDyMap);
            //设置默认值
            setDefaultValue(dataListCopy);

            // Runs the adjustment pipeline on each bill that survived validation. Returning true
            // drops the bill from saving. recordErrorMsg decides this after version matching, and
            // again after standard-table matching if ERROR_005 results appear.
            dataListCopy.removeIf(dataList -> {
                // 构建单据明细入参对象
                Map<String, Map<String, Object>> adjFileVMatchParams = buildAdjFileVMatchParams(
                        salaryAdjRsnDynamicObjectMap, baseDataDyMap, dataList);
                // 父类入参对象
                Map<String, Object> commonParams = createCommonParams(dataList);
                //从定调薪版本匹配数据
                PersonAdjHelper.matchAdjFileVersion(adjFileVMatchParams, commonParams);
                //生成对应错误码信息
                Map<String, List<String>> msgResult = PersonAdjHelper.generateErrorMsg(adjFileVMatchParams, commonParams,
                        "hcdm_applybill", 10, 10);
                //缓存错误信息
                if (recordErrorMsg(errorMap, dataList, msgResult)) {
                    // Bill fails: either a non-byItem strategy met an entry error, or byItem
                    // removed every entry.
                    return true;
                }
                //抽取档案基础信息
                Map<String, Map<String, Object>> personDataMap = PersonAdjHelper.queryPersonData(adjFileVMatchParams,
                        commonParams);
                //获取定调薪类型
                salaryAdjRsnDynamicObjectMap.get(MapUtils.getLongValue(dataList, "salaryadjrsn"))
                        .getString("attributiontype");
                //抽取上次定薪数据
                Map<String, Map<String, Object>> lastDecAdjSalary = PersonAdjHelper.queryLastDecAdjSalary(
                        personDataMap, commonParams);
                //匹配标准表
                Map<String, Map<String, Object>> matchResult = PersonAdjHelper.matchStdTable(lastDecAdjSalary,
                        commonParams);
                //将标准表需要计算的错误信息筛选出来
                Map<String, Map<String, Object>> removed = PersonAdjHelper.filterMsgByErrorCode(matchResult,
                        ImmutableSet.of(PersonAdjBizMsg.ERROR_005), false);
                // The helper filters the match results by ERROR_005. Any filtered results are
                // turned into messages and recorded under the same strategy rules as the
                // version-matching errors.
                if (!removed.isEmpty()) {
                    //生成对应错误码信息
                    Map<String, List<String>> removeResult = PersonAdjHelper.generateErrorMsgByErrorCode(removed,
                            commonParams, "hcdm_applybill", ImmutableSet.of(PersonAdjBizMsg.ERROR_005));
                    //缓存错误信息
                    if (recordErrorMsg(errorMap, dataList, removeResult)) {
                        return true;
                    }
                }

                // Calculated values are keyed by adjFileId_standardItemId, the same key
                // matchApplyBillEntryData uses to write them back into entries.
                Map<String, Map<String, Object>> calculateResult = PersonAdjHelper.calculate(matchResult, commonParams);
                //匹配到单据明细数据
                matchApplyBillEntryData(dataList, calculateResult);

                return false;
            });
            //保存数据
            List<DynamicObject> saveList = new ArrayList<>(10);
            // The returned map translates each converted object's primary key back to its
            // _uniquecode. opData needs it to attach save messages and ids to request bills.
            Map<Long, String> unicodeMap = InterfaceCommonHelper.covert2DynamicObject("hcdm_applybill", dataListCopy, saveList,
                    InterfaceCommonHelper.IGNORESYSLIST);
            //校验单据是否合规，若校验通过则进行保存
            Map<String, Long> successUnionIdAndId = opData(param, unicodeMap, errorMap, saveList);

            // Builds one row for each element of the request's "data" list, matched by
            // "_uniquecode" against the error map and the saved ids.
            List<Map<String, Object>> resultList = buildResultList((List<Map<String, Object>>) param.get("data"), errorMap,
                    "_uniquecode", successUnionIdAndId);

            return ApiResult.toMap(ApiResult.success(resultList));
        } catch (Exception exception) {
            LOGGER.error("saveDraftApplyBill exception", exception);
            // Any exception is logged, then rethrown as a business exception with code "500" and
            // the original message.
            throw new KDBizException(exception, new ErrorCode("500", exception.getMessage()));
        }

    }

    /**
     * Decides whether a bill must be dropped after matching errors. It returns true when
     * writeErrorMsg reports a bill-level failure, or when byItem removed every entry. Example with
     * two entries and one error: byItem leaves one entry and returns false; byBill keeps both
     * entries and returns true.
     */
    private boolean recordErrorMsg(Map<String, List<String>> errorMap, Map<String, Object> dataList,
                                   Map<String, List<String>> msgResult) {
        boolean byItemFail = writeErrorMsg(errorMap, dataList, msgResult);
        if (!byItemFail) {
            return true;
        }
        // getOrDefault returns the same list that writeErrorMsg pruned, so emptiness here reflects
        // the removals. A bill without the key counts as empty.
        List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
        if (applyBillEnts.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Deletes bills by bill number. The result has one row per requested number that was not
     * loaded, plus one row per entry of the delete result map, each holding a billno and joined
     * messages.
     */
    @Override
    public Map<String, Object> deleteApplyBill(List<String> applyBillNos) {
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_applybill");
        // Only id, billno and billstatus are loaded; the delete operation receives these objects.
        DynamicObject[] applyBills = helper.load("id,billno,billstatus", new QFilter[]{new QFilter("billno", "in", applyBillNos)});
        Map<Long, String> billMapBillId = new HashMap<>(16);
        // Indexed by billno so the requested numbers that found no bill can be detected.
        Map<String, DynamicObject> applyByBillNoMap = Arrays.stream(applyBills)
                .collect(Collectors.toMap(obj -> obj.getString("billno"), obj -> obj));
        String notExistMsg = ResManager.loadKDString("{0}：单据不存在。", "ApplyBillSpiServiceImpl_0", "swc-hcdm-business");
        // Each requested number is checked in order, so a number given twice that matches nothing
        // yields two not-exist rows.
        for (String applyBillNo : applyBillNos) {
            if (applyByBillNoMap.get(applyBillNo) == null) {
                Map<String, Object> result = new HashMap<>(16);
                result.put("billno", applyBillNo);
                result.put("message", MessageFormat.format(notExistMsg, applyBillNo));
                resultList.add(result);
            }
        }
        // Delete results are keyed by primary key, so this map turns them back into bill numbers
        // for the response.
        for (DynamicObject applyBill : applyBills) {
            billMapBillId.put(applyBill.getLong("id"), applyBill.getString("billno"));
        }
        // 构建根据ids删除的参数对象
        OperateOption operateOption = OperateOption.create();
        // 调用删除操作
        Map<Long, List<String>> opResultMap = InterfaceCommonHelper.batchExecuteOp(
                "delete", applyBills, operateOption);
        // 处理删除结果并生成返回体中的返回数据
        for (Map.Entry<Long, List<String>> opResultEntry : opResultMap.entrySet()) {
            String billNo = billMapBillId.get(opResultEntry.getKey());
            Map<String, Object> result = new HashMap<>(16);
            result.put("billno", billNo);
            // All messages for one bill are concatenated with no separator.
            result.put("message", String.join("", opResultEntry.getValue()));
            resultList.add(result);
        }
        return ApiResult.toMap(ApiResult.success(resultList));
    }

    /**
     * 构建返回的数据信息
     */
    private static <T> List<Map<String, Object>> buildResultList(List<Map<String, Object>> dataList,
                                                                 Map<T, List<String>> errorMap, String uuidKey,
                                                                 Map<String, Long> successUnionIdAndId) {
        // Each row starts as success with the saved id, which is null when the key has no saved
        // id. The row flips to failure when the error map holds messages for its key. Example:
        // errors ["a","b"] for key u1 give success false and message "a" and "b" joined by the
        // platform line separator.
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Map<String, Object> data : dataList) {
            Map<String, Object> result = new HashMap<>(16);
            // Unchecked cast: the error map's key type must match the type stored under uuidKey
            // (String here), otherwise lookups find nothing.
            T unicode = (T) data.get(uuidKey);
            result.put(uuidKey, unicode);
            result.put("success", Boolean.TRUE);
            result.put("id", successUnionIdAndId.get(unicode));
            List<String> messages = errorMap.get(unicode);
            if (messages != null) {
                result.put("success", Boolean.FALSE);
                result.put("message", messages.stream()
                        .collect(Collectors.joining(System.lineSeparator())));
            }
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * 匹配calculateValue的值到入参参数
     */
    private void matchApplyBillEntryData(Map<String, Object> dataList, Map<String, Map<String, Object>> calculateResult) {
        // Copies calculated fields back into the request entry maps, but only for keys that are
        // real properties of the applybillent entry type. An empty bill object is created only to
        // obtain that property list.
        List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));

        SWCDataServiceHelper applyBillServiceHelper = new SWCDataServiceHelper("hcdm_applybill");
        DynamicObject applyBillObj = applyBillServiceHelper.generateEmptyDynamicObject();
        DynamicObjectCollection applyBillEntryColl = applyBillObj.getDynamicObjectCollection("applybillent");
        DataEntityPropertyCollection applyBillEntryProp = applyBillEntryColl.getDynamicObjectType().getProperties();

        for (Map<String, Object> applyBillEnt : applyBillEnts) {
            Long adjFileId = MapUtils.getLongValue(applyBillEnt, "adjfile");
            Long standardItemID = MapUtils.getLongValue(applyBillEnt, "standarditem");
            // The key format adjFileId_standardItemId matches buildAdjFileVMatchParams. An entry
            // with no calculated result keeps its input values unchanged.
            Map<String, Object> stdTableMap = calculateResult.get(adjFileId + "_" + standardItemID);
            if (MapUtils.isEmpty(stdTableMap)) {
                continue;
            }
            for (Map.Entry<String, Object> entry : stdTableMap.entrySet()) {
                String fieldKey = entry.getKey();
                // Result keys that are not entry properties, such as helper-internal keys, are
                // skipped.
                DynamicProperty property = (DynamicProperty) applyBillEntryProp.get(fieldKey);
                if (property == null) {
                    continue;
                }
                Object valObj = stdTableMap.get(fieldKey);
                if (property instanceof BasedataProp) {
                    // The calculated frequency never overwrites the entry, so the submitted
                    // frequency is what gets saved.
                    if (SWCStringUtils.equals(fieldKey, "frequency")) {
                        continue;
                    }
                    // Base-data ids are normalised to Long, so "1001" and Integer 1001 both become
                    // 1001L. Any other value type, including null, leaves the entry field as it
                    // was.
                    if (valObj instanceof String) {
                        applyBillEnt.put(fieldKey, Long.valueOf((String) valObj));
                    } else if (valObj instanceof Long) {
                        applyBillEnt.put(fieldKey, (Long) valObj);
                    } else if (valObj instanceof Integer) {
                        applyBillEnt.put(fieldKey, Long.valueOf(String.valueOf((Integer) valObj)));
                    }
                } else if (property instanceof MulBasedataProp) {
                    // Multi-select base data is stored as the list the calculation produced, cast
                    // without checking the element types.
                    List<Long> dataArray = (List<Long>) valObj;
                    applyBillEnt.put(fieldKey, dataArray);
                } else if (property instanceof ComboProp) {
                    // Combo values and all other property types are copied without conversion.
                    applyBillEnt.put(fieldKey, valObj);
                } else {
                    applyBillEnt.put(fieldKey, valObj);
                }

            }
        }
    }

    /**
     * 校验最大行数和最大档案数量
     *
     */
    private static void validateMaxRowNumAndEmployeeNum(List<Map<String, Object>> dataListCopy,
                                                        Map<String, List<String>> errorMap) {
        // The maximum row count and maximum file count come from ApplyBillPersonHelper, and both
        // limits apply to each bill separately.
        int maxRowNum = ApplyBillPersonHelper.getMaxRowNum();
        int maxEmployeeNum = ApplyBillPersonHelper.getMaxFileNum();
        String applyBillEntryValidatorMessage = ResManager.loadKDString("请确保同一个单据中，定调薪档案数量在{0}个及行数据在{1}条以内。",
                "ApplyBillSpiServiceImpl_7", "swc-hcdm-business");
        dataListCopy.removeIf(dataList -> {
            List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
            Set<Long> adjFileIdSet = applyBillEnts.stream()
                    .map(applyBillEnt -> MapUtils.getLongValue(applyBillEnt, "adjfile"))
                    .collect(Collectors.toSet());
            // Example with at most 2 files and 3 rows: entries for files 7, 7, 8 and 9 exceed both
            // limits (3 distinct files, 4 rows). One message is recorded and the bill is removed.
            // An entry without adjfile counts as file 0.
            if (adjFileIdSet.size() > maxEmployeeNum || applyBillEnts.size() > maxRowNum) {
                errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(MessageFormat.format(applyBillEntryValidatorMessage, maxEmployeeNum, maxRowNum));
                return true;
            }
            return false;
        });
    }

    /**
     * 设置默认值
     *
     */
    private void setDefaultValue(List<Map<String, Object>> dataListCopy) {
        // Runs after all validation, so CodeRuleHelper is asked for a bill number only for bills
        // that passed so far. A bill can still be dropped later in the pipeline after receiving
        // its number.
        for (Map<String, Object> dataList : dataListCopy) {
            List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
            Set<Long> stdItemIds = new HashSet<>(16);
            Date effectivedate = (Date) MapUtils.getObject(dataList, "effectivedate");
            for (Map<String, Object> applyBillEnt : applyBillEnts) {
                // An entry's start date defaults to the bill's effective date.
                if (MapUtils.getObject(applyBillEnt, "startdate") == null) {
                    applyBillEnt.put("startdate", effectivedate);
                }
                // A missing or zero entry scheme or currency is taken from the bill header.
                // getLongValue gives 0 for both absent and unconvertible values.
                if (MapUtils.getLongValue(applyBillEnt, "entsalaryadjscm") == 0L) {
                    applyBillEnt.put("entsalaryadjscm", MapUtils.getLongValue(dataList, "salaryadjscm"));
                }
                if (MapUtils.getLongValue(applyBillEnt, "currency") == 0L) {
                    applyBillEnt.put("currency", MapUtils.getLongValue(dataList, "billcurrency"));
                }
                // stditem collects the bill's distinct standard item ids in no fixed order,
                // because it is filled from a HashSet.
                stdItemIds.add(MapUtils.getLongValue(applyBillEnt, "standarditem"));
            }
            dataList.put("stditem", new ArrayList<>(stdItemIds));
            // New drafts start with both bill status and audit status set to "A".
            dataList.put("billstatus", "A");
            dataList.put("auditstatus", "A");
            String billNo = CodeRuleHelper.getNumber(BusinessDataServiceHelper.newDynamicObject("hcdm_applybill"), MapUtils.getString(dataList, "org"));
            dataList.put("billno", billNo);
        }
    }

    /**
     * 异常信息
     *
     */
    private boolean writeErrorMsg(Map<String, List<String>> errorMap, Map<String, Object> dataList,
                                  Map<String, List<String>> msgResult) {
        // Matches per-entry messages by adjFileId_standardItemId and joins them into one line of
        // the bill's error list. Under byItem the entry is removed and the method still returns
        // true. Otherwise the entry stays and the method returns false. The AtomicBoolean lets the
        // lambda change the result.
        List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
        AtomicBoolean flag = new AtomicBoolean(true);

        applyBillEnts.removeIf(applyBillEnt -> {
            Long adjFileId = MapUtils.getLongValue(applyBillEnt, "adjfile");
            Long standardItemID = MapUtils.getLongValue(applyBillEnt, "standarditem");
            List<String> errorMsgList = msgResult.get(adjFileId + "_" + standardItemID);
            if (errorMsgList != null && errorMsgList.size() != 0) {
                errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(errorMsgList.stream().collect(Collectors.joining(System.lineSeparator())));
                if (failStrategy.equals(FAIL_STRATEGY_BY_ITEM)) {
                    return true;
                } else {
                    flag.set(false);
                    return false;
                }
            }
            return false;
        });
        return flag.get();
    }

    /**
     * 校验基础数据是否存在
     *
     */
    private void checkBaseDataExist(List<Map<String, Object>> dataListCopy, Map<String,
            List<String>> errorMap, Map<Long, DynamicObject> salaryAdjRsnDynamicObjectMap,
                                    Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // Drops a bill in three cases: its salaryadjrsn id was not loaded, its entries fail the
        // base-data check under a non-byItem strategy, or all its entries were removed. The empty
        // bill object only supplies entry metadata.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_applybill");
        DynamicObject applyBillObj = serviceHelper.generateEmptyDynamicObject();
        String salaryAdjRsnNotExistMsg = ResManager.loadKDString("定调薪类型不存在。",
                "ApplyBillSpiServiceImpl_1", "swc-hcdm-business");
        dataListCopy.removeIf(dataList -> {
            // A bill without salaryadjrsn looks up id 0 and is reported here when that id was not
            // loaded.
            DynamicObject salaryadjrsnDynamicObject = salaryAdjRsnDynamicObjectMap.get(MapUtils.getLongValue(dataList, "salaryadjrsn"));
            if (salaryadjrsnDynamicObject == null) {
                errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(salaryAdjRsnNotExistMsg);
                return true;
            }
            if (!checkApplyBillEntsBaseDataExist(applyBillObj, dataList, errorMap, salaryAdjRsnDynamicObjectMap, baseDataDyMap)) {
                return true;
            }
            List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
            return applyBillEnts.isEmpty();
        });
    }

    /**
     * 分录内容是否符合规范
     *
     */
    private boolean checkApplyBillEntsBaseDataExist(DynamicObject applyBillObj, Map<String, Object> dataList,
                                                    Map<String, List<String>> errorMap, Map<Long,
            DynamicObject> salaryAdjRsnDynamicObjectMap,
                                                    Map<String, Map<Long, DynamicObject>> baseDataDyMap) {
        // Checks only fields that are both BasedataProp and required on entries (adjfile,
        // standarditem, frequency). An id is missing from the loaded map when it does not exist,
        // is not the current version, or fails the query filters. Each such id gets a message with
        // field key and id.
        String notExistMsg = ResManager.loadKDString("{0}：入参属性值：{1}不存在或不可用。",
                "ApplyBillSpiServiceImpl_2", "swc-hcdm-business");
        DynamicObjectCollection applyBillEntryColl = applyBillObj.getDynamicObjectCollection("applybillent");
        DataEntityPropertyCollection applyBillEntryProp = applyBillEntryColl.getDynamicObjectType().getProperties();
        List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
        Set<String> propKeySet = getEntityFieldKeyList("hcdm_applybill", "applybillent");
        AtomicBoolean flag = new AtomicBoolean(true);
        // Fields are checked one after another, so under byItem an entry removed for one field is
        // not checked for the next. Under other strategies one entry can add a message for each
        // failing field.
        for (String propKey : propKeySet) {
            Object property = applyBillEntryProp.get(propKey);
            if (!(property instanceof BasedataProp) || !ENT_MUST_INPUT_FIELDS.contains(propKey)) {
                continue;
            }
            applyBillEnts.removeIf(applyBillEnt -> {
                // baseDataDyMap must hold a map for every checked field;
                // loadBaseDataWithPermission provides one whenever any entry references that
                // field.
                if (baseDataDyMap.get(propKey).get(MapUtils.getLongValue(applyBillEnt, propKey)) == null) {
                    errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                            .add(MessageFormat.format(notExistMsg, propKey, MapUtils.getLongValue(applyBillEnt, propKey)));
                    if (failStrategy.equals(FAIL_STRATEGY_BY_ITEM)) {
                        return true;
                    } else {
                        flag.set(false);
                    }
                }
                return false;
            });
        }
        return flag.get();
    }

    /**
     * 加载sclaryAdjRsn 数据
     *
     */
    private Map<Long, DynamicObject> loadSalaryAdjRsn(List<Map<String, Object>> dataListCopy) {
        // Collects the salaryadjrsn id of every bill, with 0 when absent, and loads them all in
        // one query. A requested id that was not found is simply missing from the result, which
        // checkBaseDataExist reports.
        Set<Long> salaryAdjRsnIDs = new HashSet<>(16);
        for (Map<String, Object> dataList : dataListCopy) {
            salaryAdjRsnIDs.add(MapUtils.getLongValue(dataList, "salaryadjrsn"));
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_salaryadjustrsn");
        QFilter valueFilter = new QFilter("id", "in", salaryAdjRsnIDs);
        // Only attributiontype is requested. It is read later as the attribution type for version
        // matching.
        DynamicObject[] objects = serviceHelper.load("attributiontype", valueFilter.toArray(), "id asc");

        return Arrays.stream(objects).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
    }

    /**
     * 构建单据明细的入参参数
     *
     */
    private Map<String, Map<String, Object>> buildAdjFileVMatchParams(Map<Long, DynamicObject> salaryAdjRsnDynamicObjectMap,
                                                                      Map<String, Map<Long, DynamicObject>> baseDataDyMap, Map<String, Object> dataList) {
        // Builds one map per entry, keyed adjFileId_standardItemId and kept in entry order by the
        // LinkedHashMap. The entry's fields are copied first, then overridden with Long ids and
        // with display fields from the loaded adjfile and standarditem objects. Duplicate keys
        // cannot occur, because validateApplyBillEnts removed them earlier.
        List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
        Map<String, Map<String, Object>> adjFileVMatchParams = new LinkedHashMap<>(applyBillEnts.size());
        Map<Long, DynamicObject> adjFileDataMap = baseDataDyMap.get("adjfile");
        Map<Long, DynamicObject> itemDataMap = baseDataDyMap.get("standarditem");
        for (Map<String, Object> applyBillEnt : applyBillEnts) {
            Map<String, Object> temMap = new HashMap<>(16);
            Long adjFileId = MapUtils.getLongValue(applyBillEnt, "adjfile");
            Long standardItemID = MapUtils.getLongValue(applyBillEnt, "standarditem");
            temMap.putAll(applyBillEnt);
            temMap.put("adjfile", adjFileId);
            temMap.put("standarditem", standardItemID);
            temMap.put("startdate", MapUtils.getObject(applyBillEnt, "startdate"));
            // Defaults apply only when the entry has no key at all. Currency was usually filled
            // already by setDefaultValue, so the bill currency here is mostly a fallback.
            temMap.putIfAbsent("enddate", SWCDateTimeUtils.getMaxBsled());
            temMap.putIfAbsent("currency", MapUtils.getLongValue(dataList, "billcurrency"));
            temMap.put("amount", MapUtils.getObject(applyBillEnt, "amount"));
            // These lookups assume checkBaseDataExist left only entries whose adjfile and
            // standarditem ids were loaded.
            temMap.put("adjfile.number", adjFileDataMap.get(adjFileId).getString("number"));
            temMap.put("employee.name", adjFileDataMap.get(adjFileId).getString("employee.name"));
            temMap.put("employee.empnumber", adjFileDataMap.get(adjFileId).getString("employee.empnumber"));
            temMap.put("standarditem.name", itemDataMap.get(standardItemID).getString("name"));
            temMap.put("employee", adjFileDataMap.get(adjFileId).getLong("employee.id"));
            // The attribution type of the bill's salary adjustment reason is copied into every
            // entry map.
            temMap.put("_attributionType",
                    salaryAdjRsnDynamicObjectMap.get(MapUtils.getLongValue(dataList, "salaryadjrsn")).getString("attributiontype"));
            adjFileVMatchParams.put(adjFileId + "_" + standardItemID, temMap);
        }
        return adjFileVMatchParams;
    }

    /**
     * 基础必填字段是否已填写
     *
     */
    private void checkData(List<Map<String, Object>> dataListCopy, Map<String, List<String>> errorMap) {
        // Rejects whole bills with no entries, with missing header fields, or with entry problems
        // under a non-byItem strategy. It also drops bills whose entries were all removed under
        // byItem.
        String mustInputEntryMsg = ResManager.loadKDString("定调薪明细信息必须要有值。",
                "ApplyBillSpiServiceImpl_3", "swc-hcdm-business");
        String inputMessage = ResManager.loadKDString("请填写{0}。",
                "ApplyBillSpiServiceImpl_4", "swc-hcdm-business");
        dataListCopy.removeIf(dataList -> {
            List<Map<String, Object>> applyBillEnts = (List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10));
            // The null check is needed because getOrDefault returns null when "applybillent" is
            // present with a null value.
            if (applyBillEnts == null || applyBillEnts.isEmpty()) {
                errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(mustInputEntryMsg);
                return true;
            }
            List<String> notValueField = validateMustFiled(dataList, BILL_MUST_INPUT_FIELDS);
            if (!notValueField.isEmpty()) {
                // Missing names are wrapped in quotes and joined. For example, missing billname
                // and org gives “billname” 、“org” in one message.
                StringJoiner joiner = new StringJoiner("” 、“", "“", "”");
                notValueField.forEach(joiner::add);
                errorMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(MessageFormat.format(inputMessage, joiner.toString()));
                return true;
            }
            if (!validateApplyBillEnts(dataList, applyBillEnts, errorMap)) {
                return true;
            }
            return applyBillEnts.isEmpty();
        });
    }

    /**
     * 校验单据内容
     *
     */
    private boolean validateApplyBillEnts(Map<String, Object> dataList, List<Map<String, Object>> applyBillEnts,
                                          Map<String, List<String>> resultMap) {
        // Both checks run on every entry, so one entry can add two messages. Keys use
        // adjFileId_standardItemId, with 0 for absent ids.
        String repeatMsg = ResManager.loadKDString("{0}：同一个定调薪档案中，不允许出现重复的定调薪项目。",
                "ApplyBillSpiServiceImpl_5", "swc-hcdm-business");
        String inputMessage = ResManager.loadKDString("{0}：请填写{1}。",
                "ApplyBillSpiServiceImpl_6", "swc-hcdm-business");
        HashSet<String> adjFileBoIdAndStdItemKey = Sets.newHashSetWithExpectedSize(applyBillEnts.size());
        AtomicBoolean flag = new AtomicBoolean(true);

        applyBillEnts.removeIf(applyBillEnt -> {
            boolean currentValidate = false;
            long adjFileId = MapUtils.getLongValue(applyBillEnt, "adjfile");
            long standardItemID = MapUtils.getLongValue(applyBillEnt, "standarditem");
            List<String> notValueField = validateMustFiled(applyBillEnt, ENT_MUST_INPUT_FIELDS);
            if (!notValueField.isEmpty()) {
                StringJoiner joiner = new StringJoiner("” 、“", "“", "”");
                notValueField.forEach(joiner::add);
                resultMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(MessageFormat.format(inputMessage, adjFileId + "_" + standardItemID, joiner.toString()));
                if (failStrategy.equals(FAIL_STRATEGY_BY_ITEM)) {
                    currentValidate = true;
                } else {
                    flag.set(false);
                }
            }
            // The first entry with a key is kept, and later ones are flagged as duplicates. The
            // set is also filled for entries removed for missing fields, so a later entry sharing
            // that key is flagged too.
            if (!adjFileBoIdAndStdItemKey.add(adjFileId + "_" + standardItemID)) {
                resultMap.computeIfAbsent(MapUtils.getString(dataList, "_uniquecode"), key -> new ArrayList<>(10))
                        .add(MessageFormat.format(repeatMsg, adjFileId + "_" + standardItemID));
                if (failStrategy.equals(FAIL_STRATEGY_BY_ITEM)) {
                    currentValidate = true;
                } else {
                    flag.set(false);
                }
            }
            return currentValidate;
        });
        return flag.get();
    }

    /**
     * 校验必填字段是否有值
     *
     */
    private List<String> validateMustFiled(Map<String, Object> dataList, List<String> billMustInputFields) {
        // A Long counts as missing only when it is 0. Any other value counts as missing when its
        // string form is null or empty. Example: 0L and "" are missing, but Integer 0 gives "0"
        // and passes.
        List<String> notValueField = new ArrayList<>(10);

        for (String billMustInputField : billMustInputFields) {
            Object dataValue = dataList.get(billMustInputField);
            if (dataValue instanceof Long) {
                if (0L == (Long) dataValue) {
                    notValueField.add(billMustInputField);
                }
            } else {
                if (SWCStringUtils.isEmpty(MapUtils.getString(dataList, billMustInputField))) {
                    notValueField.add(billMustInputField);
                }
            }
        }
        return notValueField;
    }

    /**
     * 入库
     *
     */
    private Map<String, Long> opData(Map<String, Object> param, Map<Long, String> unicodeMap,
                                     Map<String, List<String>> errorMap, List<DynamicObject> dataList) {
        // With nothing to save, no ids are returned and the error map is left unchanged.
        if (CollectionUtils.isEmpty(dataList)) {
            return new HashMap<>(16);
        }
        // 构建保存的参数
        OperateOption operateOption = OperateOption.create();
        // Permission option values default to "true" when the request omits the key. A key present
        // with null becomes a null option value.
        operateOption.setVariableValue("ishasright", Objects.toString(param.getOrDefault("ishasright", "true"), null));
        operateOption.setVariableValue("skipCheckDataPermission", Objects.toString(param.getOrDefault("skipCheckDataPermission", "true"), null));
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Objects.toString(param.getOrDefault("skipCheckSpecialDataPermission", "true"), null));
        // 调用保存操作
        Map<Long, List<String>> opResultMap = InterfaceCommonHelper.batchExecuteOp(
                "savedraft", dataList.toArray(new DynamicObject[0]), operateOption);
        // 操作结果封装
        Map<String, Long> successUnionIdAndId = new HashMap<>(16);
        // Each entry of the save result map adds its concatenated messages under the _uniquecode
        // found for that primary key.
        opResultMap.forEach((pkId, msgs) -> {
            String unicode = unicodeMap.get(pkId);
            errorMap.computeIfAbsent(unicode, key -> new ArrayList<>(10))
                    .add(String.join("", msgs));
        });
        // 接口调用参数列表的唯一标识
        Set<String> failUnionIds = errorMap.keySet();
        for (Map.Entry<Long, String> entry : unicodeMap.entrySet()) {
            if (!failUnionIds.contains(entry.getValue())) {
                successUnionIdAndId.put(entry.getValue(), entry.getKey());
            }
        }
        return successUnionIdAndId;
    }

    /**
     * Builds the shared settings for all PersonAdjHelper calls on one bill. userFilledFields
     * defaults to salarygrade, salaryrank, amount and currency unless the bill supplies its own.
     * The exchange table id, rate date, application scope and operation name are also set.
     */
    private Map<String, Object> createCommonParams(Map<String, Object> dataList) {
        Map<String, Object> commonParams = new HashMap<>(16);
        commonParams.put("baseEntityId", "hcdm_applybill");
        if (dataList.get("userFilledFields") == null) {
            commonParams.put("userFilledFields", ImmutableSet.of("salarygrade", "salaryrank",
                    "amount", "currency"));
        } else {
            commonParams.put("userFilledFields", dataList.get("userFilledFields"));
        }
        commonParams.put("excTableId", MapUtils.getLongValue(dataList, "exctable"));
        commonParams.put("rateDate", MapUtils.getObject(dataList, "exchangeratedate"));
        commonParams.put("appScope", StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode());
        commonParams.put("opName", ResManager.loadKDString("新增", "ApplyBillSpiServiceImpl_8", "swc-hcdm-business"));

        return commonParams;

    }

    /**
     * 批量加载基础数据，加权限
     *
     */
    public static Map<String, Map<Long, DynamicObject>> loadBaseDataWithPermission(List<Map<String, Object>> dataListCopy) {
        // Loads every required base-data id referenced by any entry of any bill, with one query
        // per field, and returns a map of field key to id to object. A field no entry references
        // gets no key. A field whose ids match nothing gets an empty map.
        SWCDataServiceHelper applyBillServiceHelper = new SWCDataServiceHelper("hcdm_applybill");
        DynamicObject applyBillObj = applyBillServiceHelper.generateEmptyDynamicObject();
        DynamicObjectCollection applyBillEntryColl = applyBillObj.getDynamicObjectCollection("applybillent");
        DataEntityPropertyCollection applyBillEntryProp = applyBillEntryColl.getDynamicObjectType().getProperties();
        List<Map<String, Object>> applyBillEnts = new ArrayList<>(10);
        for (Map<String, Object> dataList : dataListCopy) {
            applyBillEnts.addAll((List<Map<String, Object>>) dataList.getOrDefault("applybillent", new ArrayList<>(10)));
        }
        Map<String, Map<Long, DynamicObject>> baseDataMap = new HashMap<>(BILL_MUST_INPUT_FIELDS.size());
        Set<String> propKeySet = getEntityFieldKeyList("hcdm_applybill", "applybillent");
        for (String propKey : propKeySet) {
            Object property = applyBillEntryProp.get(propKey);
            if (!(property instanceof BasedataProp) || !ENT_MUST_INPUT_FIELDS.contains(propKey)) {
                continue;
            }
            String baseEntityId = "";
            StringHolder displayProp = new StringHolder();
            displayProp.value = "id";
            Set<Long> values = new HashSet<>(16);
            Set<String> refProperties = new HashSet<>(16);
            boolean isMulBaseData = property instanceof MulBasedataProp;
            if (!isMulBaseData) {
                BasedataProp basedataProp = (BasedataProp) property;
                baseEntityId = basedataProp.getBaseEntityId();
                // The query columns are every property of the referenced base-data type. For
                // adjfile, status is added as well.
                DataEntityPropertyCollection properties = basedataProp.getDynamicComplexPropertyType().getProperties();
                for (IDataEntityProperty dataEntityProperty : properties) {
                    refProperties.add(dataEntityProperty.getName());
                }
                if (SWCStringUtils.equals(propKey, "adjfile")) {
                    refProperties.add("status");
                }
                for (Map<String, Object> applyBillEntry : applyBillEnts) {
                    values.add(MapUtils.getLongValue(applyBillEntry, propKey));
                }
            } else {
                MulBasedataProp basedataProp = (MulBasedataProp) property;
                for (Map<String, Object> applyBillEntry : applyBillEnts) {
                    // For multi-select fields, the id collections of all entries are merged into
                    // one set.
                    values.addAll((Collection<? extends Long>) applyBillEntry.get(propKey));

                }
                baseEntityId = basedataProp.getBaseEntityId();
            }
            // displayProp is always "id", so in practice only an empty base entity id skips the
            // field.
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value)) {
                continue;
            }
            if (values.isEmpty()) {
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            QFilter valueFilter = new QFilter("id", "in", values);
            QFilter[] allFilter = new QFilter[]{valueFilter};
            // When the base entity is versioned, only current versions match. An id that points to
            // an older version is therefore reported as missing by
            // checkApplyBillEntsBaseDataExist.
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                allFilter = (QFilter[]) ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
            }
            // Standard items are narrowed by the business filter from CommonHcdmBizHelper, and the
            // frequency entity is limited to enabled records.
            if (baseEntityId.equals("hsbs_standarditem")) {
                allFilter = (QFilter[]) ArrayUtils.addAll(allFilter, new QFilter[]{CommonHcdmBizHelper.getSalaryItemBizFilter()});
            } else if (baseEntityId.equals("frequency")) {
                allFilter = (QFilter[]) ArrayUtils.addAll(allFilter, new QFilter[]{new QFilter("enable", "=", "1")});
            }
            String frequencyQueryStr = "id,name,number,type,coefficient,areatype,country,country.id";
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            String refProperty = SWCListUtils.join(refProperties, ",");
            DynamicObject[] objects = null;
            // The frequency field is loaded with a fixed column list instead of the collected
            // reference properties.
            if (SWCStringUtils.equals(propKey, "frequency")) {
                objects = serviceHelper.load(frequencyQueryStr, allFilter, "id asc");

            } else {
                objects = serviceHelper.load("id," + refProperty, allFilter, "id asc");

            }
            // A null or empty result still stores an empty map. Later lookups then return null,
            // and those entries are reported as missing.
            if (!ArrayUtils.isNotEmpty(objects)) {
                baseDataMap.putIfAbsent(propKey, Maps.newHashMap());

                continue;
            }
            // Ids are unique per query, so the map has no key clashes. putIfAbsent stores each
            // field once, because field keys come from a set.
            Map<Long, DynamicObject> groupObjs = Arrays.stream(objects).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
            baseDataMap.putIfAbsent(propKey, groupObjs);

        }
        return baseDataMap;
    }

    private static Set<String> getEntityFieldKeyList(String docEntityKey, String entryName) {
        // Returns the property names of the named entry on the given entity, cutting each name at
        // its first "_id". So "adjfile_id" and "adjfile" both give "adjfile", and the Set merges
        // them. The result is empty if no such entry exists.
        Set<String> resultList = new HashSet<>(16);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(docEntityKey);
        DataEntityPropertyCollection properties = mainType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                String entryName1 = property.getName();
                if (entryName.equals(entryName1)) {
                    // The entry's item type holds the entry's own fields, which are different from
                    // the top-level bill properties read above.
                    DataEntityPropertyCollection entryProperties = ((EntryProp) property)._collectionItemPropertyType.getProperties();

                    for (IDataEntityProperty entryProperty : entryProperties) {
                        String fileName = entryProperty.getName();
                        if (fileName.contains("_id")) {
                            resultList.add(fileName.substring(0, fileName.indexOf("_id")));
                        } else {
                            resultList.add(fileName);
                        }
                    }
                }
            }
        }
        return resultList;
    }

}
