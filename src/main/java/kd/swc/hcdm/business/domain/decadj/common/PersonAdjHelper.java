/*
 * Drives the row-by-row matching and calculation of salary decision and adjustment data. Rows
 * arrive as a map from a unique row key to a mutable field map, and every step reads and writes
 * those field maps in place. Each row carries two shared entries: "_stepResult", which records
 * per-step success with AND-combining, and "_errorMsgList", which holds PersonAdjErrorEntity
 * messages. Each step skips rows that an earlier step has already failed. The usual order is: file
 * version match, person data query, previous-record lookup, then matchStdTable (scheme entry,
 * coefficient, grade/rank range, standard amount, actual range), then calculate, and finally one
 * of the generateErrorMsg variants and showTips. All default values are written through
 * setParamValue, so fields the user has filled survive later steps.
 */
package kd.swc.hcdm.business.domain.decadj.common;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjPersonPropSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjRecordSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.dto.adj.PersonPropParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchParam;
import kd.sdk.swc.hcdm.common.dto.scm.StdCoefficientMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdscm.StdScmItemEntityParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchResult;
import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.sdk.swc.hcdm.common.enums.AdjfileNotFoundErrorEnum;
import kd.sdk.swc.hcdm.common.enums.OverStandardEnum;
import kd.sdk.swc.hcdm.common.enums.StdScmItemApplicationScopeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.applybill.helper.ApplyBillPermCommonHelper;
import kd.swc.hcdm.business.domain.applybill.utils.HCDMCalculateUtils;
import kd.swc.hcdm.business.domain.decadj.last.DecAdjIsNeedLastSalaryHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.common.applybill.constants.ApplyBillConstants;
import kd.swc.hcdm.common.applybill.enums.AdjBizEntityType;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hcdm.common.applybill.enums.PersonAdjBizMsg;
import kd.swc.hcdm.common.applybill.enums.PersonAdjMsgLevel;
import kd.swc.hcdm.common.applybill.enums.PersonAdjMsgShowPriority;
import kd.swc.hcdm.common.applybill.enums.PersonAdjStepName;
import kd.swc.hcdm.common.constants.DecAdjTempConstants;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hcdm.common.entity.PersonAdjErrorEntity;
import kd.swc.hcdm.common.enums.AdjFileStatusEnum;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.exchangerate.ExchangeRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;
import kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

public class PersonAdjHelper {

    private static final Log LOGGER = LogFactory.getLog(PersonAdjHelper.class);

    /**
     * Resource project name passed to ResManager.loadKDString for every localized message built in
     * this class.
     */
    public static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    /**
     * 系数表ID
     */
    public static final String COEFFICIENT_TABLE_ID = "_coefficientTableId";

    /**
     * Row key for the standard table type, copied from the matched scheme entry by
     * setMatchStdScmItemEntryValue.
     */
    public static final String STD_TABLE_TYPE = "_stdTableType";

    /**
     * Key that every public match entry point puts into the common parameters with FALSE when
     * absent. It is never read inside this class.
     */
    public static final String IS_INIT_NAME = "isInitName";

    /**
     * 来源币种ID
     */
    public static final String SOURCE_CURRENCY_ID = "_sourceCurrencyId";

    /**
     * 目标币种ID
     */
    public static final String TARGET_CURRENCY_ID = "_targetCurrencyId";

    /**
     * Filled by setErrorCurrencyName from the bd_currency name of SOURCE_CURRENCY_ID, just before
     * any message text is generated.
     */
    public static final String SOURCE_CURRENCY_NAME = "_sourceCurrencyName";

    /**
     * Filled by setErrorCurrencyName from the bd_currency name of TARGET_CURRENCY_ID.
     */
    public static final String TARGET_CURRENCY_NAME = "_targetCurrencyName";

    /**
     * Finds the file version valid for each row's start date through a single permission-filtered
     * bulk query, then copies the version's ids onto the row. It returns unique key → matched
     * version, and rows without a usable version get no entry. Rows already failed, or lacking an
     * adjfile BO id or a start date, are filtered out by doBeforeMatchFileVersion before the
     * query.
     */
    public static Map<String, DynamicObject> matchAdjFileVersion(Map<String, Map<String, Object>> param, Map<String, Object> commonParam) {
        LOGGER.info("PersonAdjHelper  matchAdjFileVersion param size: {}", param.size());
        List<Map<String, Object>> queryParamList = doBeforeMatchFileVersion(param);
        Map<String, DynamicObject> result = new HashMap<>(16);
        LOGGER.info("PersonAdjHelper matchAdjFileVersion queryParamList size: {}", queryParamList.size());
        // Every row was either failed earlier or marked by doBeforeMatchFileVersion, so there is
        // nothing to send.
        if (queryParamList.size() == 0) {
            return result;
        }
        Map<String, Object> matchFileVerParams = new HashMap<>(16);
        matchFileVerParams.put("data", queryParamList);
        PersonAdjCommonParamWrapper commonEntity = new PersonAdjCommonParamWrapper(commonParam);
        String baseEntityId = commonEntity.getBaseEntityId();
        List<QFilter> filterList = getAdjFileInfoPerm(baseEntityId);
        // Only the decision-record entity passes a localized start-date label under
        // "bsedFieldName". Other entities omit the key entirely.
        if ("hcdm_decadjrecord".equals(baseEntityId)) {
            matchFileVerParams.put("bsedFieldName", ResManager.loadKDString("开始日期", "PersonAdjHelper_16", SWC_HCDM_BUSINESS, new Object[0]));
        }
        Map<String, Object> queryResult = CommonHcdmBizHelper.getAdjFileVersionByPermission(matchFileVerParams, filterList);
        // An empty response fails every input row with ERROR_004, including rows that were never
        // queried, so none of them continue to later steps.
        if (CollectionUtils.isEmpty(queryResult)) {
            LOGGER.info("PersonAdjHelper matchAdjFileVersion queryResult is empty.");
            param.forEach((key, dataMap) -> {
                addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, ResManager.loadKDString("定调薪档案版本匹配结果为空。", "PersonAdjHelper_0", SWC_HCDM_BUSINESS, new Object[0]));
                addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
            });
            return result;
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>)queryResult.get("data");
        String errorMsg = ResManager.loadKDString("当前开始日期找不到有效的定调薪档案版本，无法更新人员信息及匹配，请调整开始日期后重试。", "PersonAdjHelper_1",
            SWC_HCDM_BUSINESS, new Object[0]);
        Boolean success = MapUtils.getBoolean(queryResult, "success", Boolean.FALSE);
        LOGGER.info("PersonAdjHelper matchAdjFileVersion queryResult success: {}", success);
        LOGGER.info("PersonAdjHelper matchAdjFileVersion resultList size: {}", resultList.size());
        // For these two not-found codes the row gets the standard ERROR_004 message. Any other
        // failure code shows the raw service message instead.
        List<String> notFountErrorCodeList =
            Arrays.asList(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getCode(), AdjfileNotFoundErrorEnum.BSED_NOTHAVE_FILE.getCode());
        // Any other outcome, meaning overall failure or an empty list, falls through to the end.
        // There every row gets the service's "message", or the default errorMsg when none is
        // given.
        if (success && !CollectionUtils.isEmpty(resultList)) {
            Boolean isIgnorePermValidate = commonEntity.isIgnorePermValidate(Boolean.FALSE);
            resultList.forEach(res -> {
                String uniqueCode = MapUtils.getString(res, "_uniquecode");
                // A result without a unique code cannot be mapped back to a row, so it is skipped
                // and that row is left with no message from this step.
                if (SWCStringUtils.isEmpty(uniqueCode)) {
                    return;
                }
                Map<String, Object> dataMap = param.get(uniqueCode);
                Boolean isSuccess = MapUtils.getBoolean(res, "success", Boolean.FALSE);
                Boolean noFileVerPerm = MapUtils.getBoolean(res, "noFileVerPerm", Boolean.FALSE);
                String msg = MapUtils.getString(res, "message");
                String errorCode = MapUtils.getString(res, "errorCode");
                if (!isSuccess) {
                    if (notFountErrorCodeList.contains(errorCode)) {
                        addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
                    } else {
                        addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, msg);
                    }
                    // When permission checks apply and the service reports no permission on the
                    // version, the row gets ERROR_016 instead of ERROR_004. It is also given the
                    // admin org name, plus the employee number and name when the row lacks them.
                    // The ERROR_016 message is built from these fields.
                    if (!isIgnorePermValidate && noFileVerPerm) {
                        addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_016);
                        DynamicObject matchAdjFile = (DynamicObject)res.get("adjFile");
                        dataMap.put("_matchAdminOrgName", matchAdjFile.getString("adminorg.name"));
                        String empNumber = MapUtils.getString(dataMap, "employee.empnumber");
                        if (SWCStringUtils.isEmpty(empNumber)) {
                            dataMap.put("employee.empnumber", matchAdjFile.getString("employee.empnumber"));
                            dataMap.put("employee.name", matchAdjFile.getString("employee.name"));
                        }
                    } else {
                        addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
                    }
                    return;
                }
                DynamicObject adjFile = (DynamicObject)MapUtils.getObject(res, "adjFile");
                // A missing version, or a version whose status is "E", is handled exactly like a
                // not-found version.
                if (adjFile == null || "E".equals(adjFile.getString("status"))) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
                    if (notFountErrorCodeList.contains(errorCode)) {
                        addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
                    } else {
                        addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, msg);
                    }
                    return;
                }
                // Success path: the version goes into the result, and its ids overwrite the row
                // directly (not through setParamValue). "adjfilev" and "stdscm" are what
                // doAfterQueryPersonDataForFile and queryAdjFileScmVersionId read later.
                result.put(uniqueCode, adjFile);
                dataMap.put("adjfilev",
                    Optional.ofNullable(adjFile).map(item -> (item.getLong("id"))).orElse(null));
                dataMap.put("salarystructure", adjFile.getLong("salarystructure.id"));
                dataMap.put("employee", adjFile.getLong("employee.id"));
                dataMap.put("empposorgrel", adjFile.getLong("empposorgrel.id"));
                dataMap.put("empnumber", adjFile.getString("employee.empnumber"));
                dataMap.put("adjFileNumber", adjFile.getString("number"));
                dataMap.put("empName", adjFile.getString("employee.name"));
                dataMap.put("stdscm", adjFile.getLong("stdscm.id"));
                dataMap.put("assignment", adjFile.getLong("assignment.id"));
                dataMap.put("adminorg", adjFile.getLong("adminorg.id"));
                // This is the only place this step is recorded as TRUE; every failure branch above
                // records FALSE through the message helpers.
                addStepResult(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, isSuccess);
            });
            return result;
        }
        param.forEach((key, dataMap) -> {
            addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, MapUtils.getString(queryResult, "message", errorMsg));
            addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
        });
        return result;
    }

    /**
     * Builds the permission filters for reading file versions. The apply bill and the decision
     * record each use their own helper call with fixed codes, and any other entity gets an empty
     * list, meaning no extra restriction. The returned list is a new mutable ArrayList, because
     * doAfterQueryPersonDataForFile appends its own id filter to it.
     */
    public static List<QFilter> getAdjFileInfoPerm(String entityId) {
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        if ("hcdm_applybill".equalsIgnoreCase(entityId)) {
            List<QFilter> adjFileInfoPerm = ApplyBillPermCommonHelper.getAdjFileInfoPerm("0VO5EV13=I9W");
            if (ObjectUtils.isNotEmpty(adjFileInfoPerm)) {
                qFilters.addAll(adjFileInfoPerm);
            }
        } else if ("hcdm_decadjrecord".equalsIgnoreCase(entityId)) {
            // CHECKSTYLE:OFF
            List<QFilter> decAdjRecordAdjFileInfoPerm = ApplyBillPermCommonHelper.getDecAdjRecordAdjFileInfoPerm("0VO5EV13=I9W", "46JUQ2WQ4YA6");
            // CHECKSTYLE:ON
            if (ObjectUtils.isNotEmpty(decAdjRecordAdjFileInfoPerm)) {
                qFilters.addAll(decAdjRecordAdjFileInfoPerm);
            }
        }
        return qFilters;
    }

    /**
     * Resolves the fetch type (DECADJ when empty), builds one PersonPropParam per eligible row,
     * and calls the person-property SPI in batches. Per-key result maps are collected into
     * queryResult and then written onto the rows by doAfterQueryPersonData. It returns the same
     * param map, modified in place.
     */
    public static Map<String, Map<String, Object>> queryPersonData(Map<String, Map<String, Object>> param, Map<String, Object> commonParam) {
        PersonAdjCommonParamWrapper commonEntity = new PersonAdjCommonParamWrapper(commonParam);
        String fetchDataType = SWCStringUtils.isEmpty(commonEntity.getFetchDataType())
            ? FetchDataTypeEnum.DECADJ_FETCHDATA_TYPE.getCode() : commonEntity.getFetchDataType();
        String baseEntityId = commonEntity.getBaseEntityId();
        List<PersonPropParam> queryParamList = doBeforeQueryPersonData(param, baseEntityId, commonParam);
        if (queryParamList.size() == 0) {
            return param;
        }
        // Batches of 500 keep each SPI call bounded: for example, 1200 params become calls of 500,
        // 500 and 200.
        List<List<PersonPropParam>> partition = Lists.partition(queryParamList, 500);
        String errorMsg = ResManager.loadKDString("当前开始日期找不到有效的人员信息，请调整开始日期后重试。", "PersonAdjHelper_2",
            SWC_HCDM_BUSINESS, new Object[0]);
        Map<String, Map<String, Object>> queryResult = new HashMap<>(16);
        for (List<PersonPropParam> personPropParams : partition) {
            Map<String, Object> personProperty = IDecAdjPersonPropSpiService.get().getPersonProperty(baseEntityId, fetchDataType, personPropParams);
            // An empty response from any batch returns immediately without adding messages.
            // Nothing collected so far is written to the rows, because the write-back runs only
            // after the loop.
            if (CollectionUtils.isEmpty(personProperty)) {
                return param;
            }
            Boolean isSuccess = MapUtils.getBoolean(personProperty, "issuccess", Boolean.FALSE);
            // A failed batch marks every row in param with a backend error, not just the rows in
            // that batch, and stops processing.
            if (!isSuccess) {
                setAllDataBackendErrorMsg(param, PersonAdjStepName.QUERY_PERSON_DATA, errorMsg);
                return param;
            }
            Map<String, Object> queryPersonData = (Map<String, Object>) MapUtils.getMap(personProperty, "data", Collections.emptyMap());
            if (queryPersonData == null || queryPersonData.size() == 0) {
                setAllDataBackendErrorMsg(param, PersonAdjStepName.QUERY_PERSON_DATA, errorMsg);
                return param;
            }
            // Per returned key, a null value or an empty map fails that row. Values that are not
            // maps are silently ignored.
            queryPersonData.forEach((key, value) -> {
                Map<String, Object> dataMap = param.get(key);
                if (value == null) {
                    addBackendErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, errorMsg);
                    return;
                }
                if (value instanceof Map) {
                    Map<String, Object> valMap = (Map<String, Object>)value;
                    if (CollectionUtils.isEmpty(valMap)) {
                        addBackendErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, errorMsg);
                        return;
                    }
                    queryResult.put(key, valMap);
                }
            });
        }
        return doAfterQueryPersonData(param, baseEntityId, queryResult, commonEntity);
    }

    /**
     * 前置处理
     * 
     * @param param 入参
     * @param entityType 实体类型
     * @return 解析后的查询参数
     */
    private static List<PersonPropParam> doBeforeQueryPersonData(Map<String, Map<String, Object>> param, String entityType,
        Map<String, Object> commonParam) {
        // Rows that pass validation become query parameters. Rows that fail get a message here and
        // are left out of the SPI call.
        List<PersonPropParam> queryParamList = new ArrayList<>(10);
        boolean isCand = "hcdm_canddecapprbill".equalsIgnoreCase(entityType);
        // The parameter type comes from the common "_personPropParamType", or ADJFILE when
        // commonParam is null or the value is empty. Each row may override it with its own
        // "_personPropParamType".
        String commonPersonPropParamType = commonParam != null ? (String)commonParam.get("_personPropParamType")
            : FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode();
        if (SWCStringUtils.isEmpty(commonPersonPropParamType)) {
            commonPersonPropParamType = FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode();
        }
        String finalCommonPersonPropParamType = commonPersonPropParamType;
        param.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, Boolean.FALSE);
                return;
            }
            PersonPropParam personPropParam = new PersonPropParam();
            personPropParam.setUniqueCode(key);
            String personPropParamType = MapUtils.getString(dataMap, "_personPropParamType", finalCommonPersonPropParamType);
            personPropParam.setPersonParamType(personPropParamType);
            Date startDate = (Date)MapUtils.getObject(dataMap, "startdate");
            // A start date is mandatory except for the candidate bill entity, which passes a null
            // bsed through.
            if (!isCand && startDate == null) {
                addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_001);
                return;
            }
            personPropParam.setBsed(startDate);
            Long assignmentId = MapUtils.getLong(dataMap, "assignment");
            Long employeeId = MapUtils.getLong(dataMap, "employee");
            Long adjFileBoId = MapUtils.getLong(dataMap, "adjfile");
            // The parameter type decides which id must be present: ASSIGN needs assignment,
            // EMPPEROSN needs employee, and ADJFILE or empty needs the adjfile BO id. A null or
            // zero id gives ERROR_004. Any other type is queued with no id set.
            if (FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode().equals(personPropParamType)) {
                if (assignmentId == null || assignmentId == 0) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_004);
                    return;
                }
                personPropParam.setAssignmentId(assignmentId);
            } else if (FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode().equals(personPropParamType)) {
                if (employeeId == null || employeeId == 0) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_004);
                    return;
                }
                personPropParam.setEmployeeId(employeeId);
            } else if (SWCStringUtils.isEmpty(personPropParamType) || FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(personPropParamType)) {
                if (adjFileBoId == null || adjFileBoId == 0) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_004);
                    return;
                }
                personPropParam.setAdjFileBoId(adjFileBoId);
            }
            queryParamList.add(personPropParam);
        });
        return queryParamList;
    }

    /**
     * 人员数据查询后，相关校验及统一赋值
     * 
     * @param param 查询参数
     * @param entityType 实体类型
     * @param queryResult 查询结果（执行SPI方法返回的结果）
     * @return 更新后的查询参数
     */
    private static Map<String, Map<String, Object>> doAfterQueryPersonData(Map<String, Map<String, Object>> param, String entityType,
        Map<String, Map<String, Object>> queryResult, PersonAdjCommonParamWrapper wrapper) {
        // The branch is chosen from the wrapper's common parameter type, not from a row's own
        // override. ADJFILE or empty goes through the file status and permission checks. Other
        // types copy every returned field onto the row without checks.
        if (CollectionUtils.isEmpty(param)) {
            return param;
        }
        String personPropParamType = wrapper.getPersonPropParamType();
        Set<String> userFilledFields = wrapper.getUserFilledFields();
        if (FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(personPropParamType) || SWCStringUtils.isEmpty(personPropParamType)) {
            doAfterQueryPersonDataForFile(param, entityType, queryResult, wrapper);
        } else {
            param.forEach((key, dataMap) -> {
                Map<String, Object> valMap = queryResult.getOrDefault(key, Collections.emptyMap());
                valMap.forEach((queryKey, queryValue) -> {
                    setParamValue(userFilledFields, dataMap, queryKey, queryValue);
                });
            });
        }
        return param;
    }

    /**
     * 定调薪档案按照HR对应的人员信息获取定调薪数据的后置操作方法
     * 
     * @param param 入参
     * @param entityType 实体
     * @param queryResult 查询结果（执行SPI方法返回的结果）
     * @param wrapper 通用参数
     */
    private static void doAfterQueryPersonDataForFile(Map<String, Map<String, Object>> param, String entityType,
        Map<String, Map<String, Object>> queryResult, PersonAdjCommonParamWrapper wrapper) {
        // Collects the file version ids the SPI returned, then loads those versions twice. The
        // first load is unfiltered, to get names, the enable flag and the admin org. The second
        // load adds the permission filters, so the difference between the two shows which versions
        // the user may not see.
        List<Long> adjFileVids = new ArrayList<>(queryResult.size());
        queryResult.forEach((key, dataMap) -> {
            Long fileVid = MapUtils.getLong(dataMap, "adjfilev");
            if (fileVid != null && fileVid != 0) {
                adjFileVids.add(fileVid);
            }
        });
        SWCDataServiceHelper adjFileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter filter = new QFilter("id", "in", adjFileVids);
        DynamicObject[] adjFiles =
            adjFileHelper.queryOriginalArray("id,employee.name,enable,employee.empnumber,adminorg.name", new QFilter[] {filter});

        Map<Long, DynamicObject> adjFileMap = Arrays.stream(adjFiles).collect(Collectors.toMap(item -> (item.getLong("id")), item -> item));
        List<QFilter> filterList = PersonAdjHelper.getAdjFileInfoPerm(wrapper.getBaseEntityId());
        filterList.add(filter);
        DynamicObject[] hasPermAdjFiles = adjFileHelper.queryOriginalArray("id", filterList.toArray(new QFilter[] {}));
        Set<Long> hasPermAdjFileIds = Arrays.stream(hasPermAdjFiles).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        // The scheme statuses are needed to warn about schemes whose data status is not "1".
        List<Long> stdScmIds = new ArrayList<>(10);
        queryResult.forEach((key, dataMap) -> {
            Long stdScmId = MapUtils.getLong(dataMap, "stdscmv");
            if (stdScmId != null && stdScmId != 0) {
                stdScmIds.add(stdScmId);
            }
        });
        Map<Long, String> stdScmStatusMap = queryStdScmStatus(stdScmIds);
        queryScmItemMap(stdScmIds, wrapper.getBaseEntityId(), wrapper.getAppScope());

        boolean isCandBill = "hcdm_canddecapprbill".equalsIgnoreCase(entityType);
        Set<String> userFilledFields = wrapper.getUserFilledFields();
        Boolean isIgnorePermValidate = wrapper.isIgnorePermValidate(Boolean.FALSE);
        param.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, Boolean.FALSE);
                return;
            }
            Long stdScmVid = MapUtils.getLong(dataMap, "stdscmv");
            String dataStatus = stdScmStatusMap.get(stdScmVid);
            // A scheme whose status is not "1" only adds a warning, ERROR_018. Warnings do not
            // fail isAllSuccess, so the row still receives its data.
            if (SWCStringUtils.isNotEmpty(dataStatus) && !SWCStringUtils.equals(dataStatus, "1")) {
                addBackendWarnMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_018);
            }
            Map<String, Object> valMap = queryResult.get(key);
            // The candidate bill skips every file check below and goes straight to copying fields.
            if (!isCandBill) {
                Long adjFileVid = MapUtils.getLong(dataMap, "adjfilev");
                // Prefers the version already put on the row by matchAdjFileVersion. It falls back
                // to the SPI's adjfilev only when the row's value is null or zero.
                Long tempVid = adjFileVid == null || adjFileVid == 0 ? MapUtils.getLong(valMap, "adjfilev") : adjFileVid;
                DynamicObject dynamicObject = adjFileMap.get(tempVid);
                if (dynamicObject == null) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_004);
                    return;
                }
                // The same no-permission handling as in matchAdjFileVersion. The decision record
                // additionally stores a fully formatted message under "noAdiFilePermMsg", built
                // from the file itself.
                if (!isIgnorePermValidate && !hasPermAdjFileIds.contains(tempVid)) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_016);
                    dataMap.put("_matchAdminOrgName", dynamicObject.getString("adminorg.name"));
                    String empNumber = MapUtils.getString(dataMap, "employee.empnumber");
                    if (SWCStringUtils.isEmpty(empNumber)) {
                        dataMap.put("employee.empnumber", dynamicObject.getString("employee.empnumber"));
                        dataMap.put("employee.name", dynamicObject.getString("employee.name"));
                    }
                    if ("hcdm_decadjrecord".equalsIgnoreCase(entityType)) {
                        dataMap.put("noAdiFilePermMsg", getNoAdjFilePermMsg(dynamicObject));
                    }
                    return;
                } else if (!dynamicObject.getBoolean("enable")) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, PersonAdjBizMsg.ERROR_004);
                    return;
                }
            }
            // Any ERROR-level message already on the row, from this step or an earlier one, stops
            // field copying. Warnings alone let the copy proceed.
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)dataMap.getOrDefault("_errorMsgList", Collections.emptyList());
            if (!isAllSuccess(errorEntities)) {
                addStepResult(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, Boolean.FALSE);
                return;
            }
            valMap.forEach((queryKey, queryValue) -> {
                setParamValue(userFilledFields, dataMap, queryKey, queryValue);
            });
        });
    }

    /**
     * Returns scheme id → data status for the distinct ids given. Empty input, or no rows found,
     * returns an empty map, and callers treat a missing status as no constraint.
     */
    public static Map<Long, String> queryStdScmStatus(List<Long> stdScmIds) {
        if (CollectionUtils.isEmpty(stdScmIds)) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper stdScmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter filter = new QFilter("id", "in", stdScmIds.stream().distinct().collect(Collectors.toList()));
        DynamicObjectCollection stdScmVColl = stdScmHelper.queryOriginalCollection("id,datastatus", new QFilter[] {filter});
        if (stdScmVColl == null || stdScmVColl.size() == 0) {
            return Collections.emptyMap();
        }
        return stdScmVColl.stream().collect(Collectors.toMap(item -> (item.getLong("id")), item -> (item.getString("datastatus"))));
    }

    /**
     * Returns the standard item ids allowed per "schemeId#structureEntryId" for the scheme entries
     * whose application scope includes this entity's scope. The scope comes from appScope, or from
     * getApplyScope when appScope is empty. appscope is matched as a comma-delimited list padded
     * with commas, so for a code X an entry ",X,Y," matches while ",XY," does not.
     */
    public static Map<String, Set<Long>> queryScmItemMap(List<Long> stdScmIds, String entityType, String appScope) {
        if (CollectionUtils.isEmpty(stdScmIds) || SWCStringUtils.isEmpty(entityType)) {
            return Collections.emptyMap();
        }
        String applyScope = SWCStringUtils.isEmpty(appScope) ? getApplyScope(entityType) : appScope;
        SWCDataServiceHelper stdScmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject[] dynamicObjects = stdScmHelper.queryOriginalArray(
            "id,entryentity.salstructurent.id,entryentity.standarditem.id,entryentity.salarystandard.id,entryentity.salarystandard.sourcevid,entryentity.matchstrategyid.id,entryentity.excesscontrol,entryentity.appscope,entryentity.matchtype",
            new QFilter[] {new QFilter("id", "in", stdScmIds), new QFilter("entryentity.appscope", "like", "%," + applyScope + ",%")});

        // The "#"-joined key is rebuilt in doBeforeMatchGradeRankAndAmount from the row's stdscmv
        // and salarystructure, so both sides must keep the same format.
        return Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(
                item -> String.join("#", item.getString("id"), item.getString("entryentity.salstructurent.id")),
                Collectors.mapping(item -> (item.getLong("entryentity.standarditem.id")), Collectors.toSet())));
    }

    /**
     * Maps an entity number to its scheme-item application scope code. The decision record and the
     * regular and transfer templates share the apply-bill scope, and the onboarding template
     * shares the candidate-bill scope. An unknown entity yields "", which turns the LIKE pattern
     * in queryScmItemMap into "%,,%".
     */
    public static String getApplyScope(String entityType) {
        String appScope = "";
        switch (entityType) {
            case "hcdm_applybill":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();
                break;
            case "hcdm_canddecapprbill":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_CANDDECAPPR_BILL.getCode();
                break;
            case "hcdm_decadjrecord":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();
                break;
            case "hcdm_decadjtemp_offer":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_DECADJTEMP_OFFER.getCode();
                break;
            case "hcdm_decadjtemp_onbrd":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_CANDDECAPPR_BILL.getCode();
                break;
            case "hcdm_decadjtemp_reg":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();
                break;
            case "hcdm_decadjtemp_transfer":
                appScope = StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();
                break;
            default:
                break;
        }
        return appScope;
    }

    /**
     * 查询最近一次定调薪核批记录的核定薪酬值
     * 
     * @param queryParam 查询参数
     * @return 查询结果
     */
    public static Map<String, Map<String, Object>> queryLastDecAdjSalary(Map<String, Map<String, Object>> queryParam,
        Map<String, Object> commonParam) {
        PersonAdjCommonParamWrapper commonEntity = new PersonAdjCommonParamWrapper(commonParam);

        String baseEntityId = commonEntity.getBaseEntityId();

        // These entities have no previous record to read, so every "pre" field is reset to null
        // through setParamValue, which keeps user-filled values. When queryParam is empty, the
        // forEach does nothing.
        if (CollectionUtils.isEmpty(queryParam) || "hcdm_canddecapprbill".equalsIgnoreCase(baseEntityId) || "hcdm_decadjtemp_offer".equals(baseEntityId)
            || "hcdm_decadjtemp_onbrd".equals(baseEntityId)) {
            queryParam.forEach((key, dataMap) -> {
                setLastDecAdjSalaryValue(dataMap, null, commonEntity.getUserFilledFields());
            });
            return queryParam;
        }

        String defaultAttributionType = commonEntity.getAttributionType();
        List<Map<String, Object>> queryParamList = new ArrayList<>(10);
        Map<String, Boolean> needQueryLastSalaryMap = new HashMap<>(16);
        // Whether a previous salary is needed is resolved once per attribution type, before the
        // loop. A type missing from this map defaults to querying.
        needQueryLastSalaryMap.put(AdjAttributionTypeEnum.ADJATTRTYPE.getCode(), DecAdjIsNeedLastSalaryHelper.isNeedQueryLastSalary(AdjAttributionTypeEnum.ADJATTRTYPE.getCode()));
        needQueryLastSalaryMap.put(AdjAttributionTypeEnum.DECATTRTYPE.getCode(), DecAdjIsNeedLastSalaryHelper.isNeedQueryLastSalary(AdjAttributionTypeEnum.DECATTRTYPE.getCode()));
        queryParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.QUERY_LAST_ADJ_FILE_DATA, Boolean.FALSE);
                return;
            }
            // Attribution type precedence: the row's adjustment-reason attribution type, then
            // "_attributionType", then the common default.
            String attrType = getAttributionType(dataMap, defaultAttributionType);
            Boolean isNeedQuery = needQueryLastSalaryMap.getOrDefault(attrType, Boolean.TRUE);
            if (!isNeedQuery) {
                return;
            }
            // Works on a copy so that the added "_uniquecode" and the assignment fallback never
            // leak into the row. When assignment is null or zero, "preassignment" is used instead.
            Map<String, Object> temMap = new HashMap<>(dataMap);
            temMap.put("_uniquecode", key);
            temMap.put("assignment", MapUtils.getLong(dataMap, "assignment"));
            Long assignemntId = MapUtils.getLong(dataMap, "assignment");
            if (assignemntId == null || assignemntId == 0) {
                temMap.put("assignment", MapUtils.getLong(dataMap, "preassignment"));
            } else {
                temMap.put("assignment", assignemntId);
            }

            // A row with neither assignment nor preassignment cannot be looked up, so its pre
            // fields are cleared and it is not sent.
            if (MapUtils.getLong(temMap, "assignment", 0L) != 0) {
                queryParamList.add(temMap);
            } else {
                setLastDecAdjSalaryValue(dataMap, null, commonEntity.getUserFilledFields());
            }
        });

        if (queryParamList.size() == 0) {
            return queryParam;
        }

        LOGGER.info("queryLastDecAdjSalary params is :{}", queryParamList);
        Map<String, Object> queryResult = IDecAdjRecordSpiService.get().getLastDecAdjRecords(ImmutableMap.of("data", queryParamList));
        LOGGER.info("queryLastDecAdjSalary result is:{}", queryResult);
        Boolean success = MapUtils.getBoolean(queryResult, "success", Boolean.FALSE);
        // An overall SPI failure leaves every row as it was, with no message added.
        if (!success) {
            return queryParam;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)MapUtils.getObject(queryResult, "data", Collections.emptyList());
        for (Map<String, Object> dataMap : dataList) {
            String uniqueCode = MapUtils.getString(dataMap, "_uniquecode");
            if (SWCStringUtils.isEmpty(uniqueCode)) {
                continue;
            }
            Map<String, Object> queryParamMap = queryParam.get(uniqueCode);
            if (CollectionUtils.isEmpty(queryParamMap)) {
                continue;
            }

            Boolean isSuccess = MapUtils.getBoolean(dataMap, "success", Boolean.FALSE);
            if (!isSuccess) {
                setLastDecAdjSalaryValue(queryParamMap, null, commonEntity.getUserFilledFields());
                continue;
            }
            DynamicObject adjRecord = (DynamicObject)MapUtils.getObject(dataMap, "data");
            if (adjRecord == null) {
                setLastDecAdjSalaryValue(queryParamMap, null, commonEntity.getUserFilledFields());
                continue;
            }
            // A latest record that is the row's own record does not count as "previous". For
            // example, with "_decAdjRecordId" 1001 and a returned id of 1001, the pre fields are
            // cleared instead of filled.
            if (adjRecord.getLong("id") != 0 && MapUtils.getLong(queryParamMap, "_decAdjRecordId", 0L) == adjRecord.getLong("id")) {
                setLastDecAdjSalaryValue(queryParamMap, null, commonEntity.getUserFilledFields());
                continue;
            }
            setLastDecAdjSalaryValue(queryParamMap, adjRecord, commonEntity.getUserFilledFields());
        }

        return queryParam;
    }

    /**
     * 设置最近一次定调薪记录的核定薪酬值
     * 
     * @param queryParamMap 查询参数
     * @param adjRecord 最近一次定调薪数据
     */
    private static void setLastDecAdjSalaryValue(Map<String, Object> queryParamMap, DynamicObject adjRecord, Set<String> userFilledFields) {
        // Copies the previous record's standard, grade, rank, frequency, currency, ratios, range
        // text and amount into the pre* keys. A null record writes null for each key, which only
        // takes effect where setParamValue allows overwriting.
        Optional<DynamicObject> adjRecordOp = Optional.ofNullable(adjRecord);
        setParamValue(userFilledFields, queryParamMap, "presalarystdv",
            adjRecordOp.map(item -> (item.get("salarystdv.id"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "presalarygrade",
            adjRecordOp.map(item -> (item.get("salarygrade.id"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "presalaryrank",
            adjRecordOp.map(item -> (item.get("salaryrank.id"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "prefrequency", adjRecordOp.map(item -> (item.get("frequency.id"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "precurrency", adjRecordOp.map(item -> (item.get("currency.id"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "presalarypercent", adjRecordOp.map(item -> (item.get("salarypercent"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "presalaryseeprate", adjRecordOp.map(item -> (item.get("salaryseeprate"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "pregraderankshow", adjRecordOp.map(item -> (item.get("graderankshow"))).orElse(null));
        setParamValue(userFilledFields, queryParamMap, "preamount", adjRecordOp.map(item -> (item.get("amount"))).orElse(null));
    }

    /**
     * 设置值，若已填写则不重新赋默认值
     *
     * @param queryParamMap
     * @param key
     * @param newValue
     */
    private static void setParamValue(Set<String> userFilledFields, Map<String, Object> queryParamMap, String key,
        Object newValue) {
        // 旧值
        Object oldValue = queryParamMap.get(key);
        // 行上设置的编辑标识
        Set<String> rowUserFilledFields = (Set<String>)MapUtils.getObject(queryParamMap, "_rowUserFilledFields", Collections.emptySet());
        Set<Object> allFields = new HashSet<>();
        allFields.addAll(userFilledFields); // 全局参数设置使用的编辑过的（即手工改过的，参数明细行也算手工）所有字段
        allFields.addAll(rowUserFilledFields); // 当前行编辑的字段
        boolean isEmpty = false; // 旧值是否为空，若为空，允许赋新值
        if (oldValue == null) {
            isEmpty = true;
        } else if (oldValue instanceof Long && (Long)oldValue == 0) {
            isEmpty = true;
        } else if (oldValue instanceof String && SWCStringUtils.isEmpty((String)oldValue)) {
            isEmpty = true;
        }
        // A user-filled value survives only while it is non-empty. For example, "amount" listed as
        // user-filled with old value 500 is kept. The same key with old value null, 0L or "" is
        // overwritten. A key not listed is always overwritten, even with null. Only Long zero
        // counts as empty here: a BigDecimal zero is kept.
        if (isEmpty || !allFields.contains(key)) {
            queryParamMap.put(key, newValue);
        }
    }

    /**
     * 匹配薪酬标准表
     * 
     * @param param 入参
     * @param commonPrama 通用参数
     * @return 匹配结果
     */
    public static Map<String, Map<String, Object>> matchStdTable(Map<String, Map<String, Object>> param, Map<String, Object> commonPrama) {
        commonPrama.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        // The order matters because each step reads fields written by the one before. The checks
        // validate the scheme and item, and the scheme entry sets salarystdv, matchtype and the
        // coefficient tables. The coefficient step sets coefficientvalue, and the range step sets
        // grade and rank. The amount step needs all of these, and the actual range step needs the
        // amount.
        PersonAdjHelper.doBeforeMatchGradeRankAndAmount(param, commonPrama);
        PersonAdjHelper.matchStdScmItemEntry(param, commonPrama);
        PersonAdjHelper.matchCoefficientVersion(param, commonPrama);
        PersonAdjHelper.matchGradeRank(param, commonPrama);
        PersonAdjHelper.matchStdAmount(param, commonPrama);
        PersonAdjHelper.calActualRangeAndAmount(param, commonPrama);
        PersonAdjHelper.doAfterMatchGradeRankAndAmount(param, commonPrama);
        return param;
    }

    /**
     * Validates each row before the standard table match and records failures under
     * MATCH_STD_TABLE. The candidate bill and the OFFER_R_Z_D template entities have no file, so
     * they skip the scheme refresh and the file and start-date checks.
     */
    private static void doBeforeMatchGradeRankAndAmount(Map<String, Map<String, Object>> matchParam, Map<String, Object> commonParam) {
        PersonAdjCommonParamWrapper wrapper = new PersonAdjCommonParamWrapper(commonParam);
        wrapper.getUserFilledFields();
        String baseEntityId = MapUtils.getString(commonParam, "baseEntityId");
        boolean isNoAdjFile =
            "hcdm_canddecapprbill".equalsIgnoreCase(baseEntityId) || DecAdjTempConstants.OFFER_R_Z_D_Entities.contains(baseEntityId);
        if (!isNoAdjFile) {
            // Replaces each row's stdscmv with the scheme source version held by its file version,
            // so that the checks below use the file's scheme.
            matchParam = queryAdjFileScmVersionId(matchParam);
        }
        List<Long> stdScmIds = new ArrayList<>(10);
        matchParam.forEach((key, dataMap) -> {
            Long stdScmId = MapUtils.getLong(dataMap, "stdscmv");
            if (stdScmId != null && stdScmId != 0) {
                stdScmIds.add(stdScmId);
            }
        });
        Map<Long, String> stdScmStatusMap = queryStdScmStatus(stdScmIds);
        Map<String, Set<Long>> scmItemMap = queryScmItemMap(stdScmIds, wrapper.getBaseEntityId(), wrapper.getAppScope());
        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_TABLE, Boolean.FALSE);
                return;
            }
            Long stdScmVid = MapUtils.getLong(dataMap, "stdscmv");
            String dataStatus = stdScmStatusMap.get(stdScmVid);
            // 薪酬方案若为非审核态则不校验标准项校验
            if (SWCStringUtils.isNotEmpty(dataStatus) && !SWCStringUtils.equals(dataStatus, "1")) {
                addRZDBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_005);
                return;
            }
            Long standarditem = MapUtils.getLong(dataMap, "standarditem");
            if (standarditem == null || standarditem == 0) {
                addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_002);
                return;
            }
            if (!isNoAdjFile) {
                if (MapUtils.getObject(dataMap, "startdate") == null) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_001);
                    return;
                }
                Long adjFileVid = MapUtils.getLong(dataMap, "adjfilev");
                if (adjFileVid == null || adjFileVid == 0) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_004);
                    return;
                }
            }
            // For example, stdscmv 10 and salarystructure 20 give "10#20", which must match a
            // queryScmItemMap key. A missing value is joined as the text "null", so the lookup
            // fails and the row gets ERROR_009.
            String scmItemKey = String.join("#", MapUtils.getString(dataMap, "stdscmv"), MapUtils.getString(dataMap, "salarystructure"));

            if (!scmItemMap.getOrDefault(scmItemKey, Collections.emptySet()).contains(MapUtils.getLong(dataMap, "standarditem"))) {
                addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_009);
                return;
            }
        });
    }

    /**
     * Overwrites "stdscmv" on every row with the scheme source version of its adjfilev. A row
     * whose version was not found gets null. Only when no versions are found at all is the map
     * returned unchanged.
     */
    private static Map<String, Map<String, Object>> queryAdjFileScmVersionId(Map<String, Map<String, Object>> matchParam) {
        List<Long> salaryFileIdList = new ArrayList<>(matchParam.size());
        matchParam.forEach((key, dataMap) -> {
            Long adjFileVid = MapUtils.getLong(dataMap, "adjfilev", 0L);
            if (adjFileVid == 0) {
                return;
            }
            salaryFileIdList.add(adjFileVid);
        });
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dynamicObjects =
            fileHelper.queryOriginalArray("id,stdscm.sourcevid", new QFilter[] {new QFilter("id", "in", salaryFileIdList)});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return matchParam;
        }
        Map<Long, Long> fileScmVidMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long fileVid = dynamicObject.getLong("id");
            long stdScmVid = dynamicObject.getLong("stdscm.sourcevid");
            fileScmVidMap.put(fileVid, stdScmVid);
        }
        matchParam.forEach((key, dataMap) -> {
            Long adjFileVid = MapUtils.getLong(dataMap, "adjfilev");
            dataMap.put("stdscmv", fileScmVidMap.get(adjFileVid));
        });
        return matchParam;
    }

    /**
     * Records one step outcome on the row, creating an insertion-ordered map on first use.
     * Repeated calls for the same step AND-combine, so true then false gives false, and false then
     * true still gives false. An empty row map or a null outcome is ignored.
     */
    private static void addStepResult(Map<String, Object> dataMap, PersonAdjStepName stepName, Boolean isSuccess) {
        if (CollectionUtils.isEmpty(dataMap) || isSuccess == null) {
            return;
        }
        Map<String, Boolean> stepResult = (Map<String, Boolean>)dataMap.computeIfAbsent("_stepResult", item -> new LinkedHashMap<>(16));
        stepResult.compute(stepName.name(), (key, oldValue) -> {
            if (oldValue == null) {
                return isSuccess;
            }
            return oldValue && isSuccess;
        });
    }

    private static boolean isAnyStepSuccess(Map<String, Object> dataMap) {
        Map<String, Boolean> stepResult = (Map<String, Boolean>)MapUtils.getObject(dataMap, "_stepResult", Collections.emptyMap());
        return stepResult.values().contains(Boolean.TRUE);
    }

    /**
     * A row with no recorded steps counts as successful. Any single FALSE fails it, and later
     * steps then skip the row.
     */
    public static boolean isAllStepSuccess(Map<String, Object> dataMap) {
        Map<String, Boolean> stepResult = (Map<String, Boolean>)MapUtils.getObject(dataMap, "_stepResult", Collections.emptyMap());
        if (CollectionUtils.isEmpty(stepResult)) {
            return true;
        }
        return !stepResult.values().contains(Boolean.FALSE);
    }

    /**
     * Only ERROR-level messages count. A list holding nothing but warnings is a success.
     */
    private static boolean isAllSuccess(List<PersonAdjErrorEntity> errorMsg) {
        if (CollectionUtils.isEmpty(errorMsg)) {
            return true;
        }
        return errorMsg.stream().noneMatch(item -> (item.getMsgLevel() == PersonAdjMsgLevel.ERROR));
    }

    /**
     * Sets the final MATCH_STD_TABLE outcome: TRUE only when no earlier step failed and the row
     * holds no ERROR-level message.
     */
    private static void doAfterMatchGradeRankAndAmount(Map<String, Map<String, Object>> matchParam, Map<String, Object> commonParam) {
        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_TABLE, Boolean.FALSE);
                return;
            }
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)dataMap.getOrDefault("_errorMsgList", Collections.emptyList());
            if (!isAllSuccess(errorEntities)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_TABLE, Boolean.FALSE);
                return;
            }
            addStepResult(dataMap, PersonAdjStepName.MATCH_STD_TABLE, Boolean.TRUE);
        });
    }

    /**
     * Looks up the scheme entry for each row's scheme, structure and standard item in one SPI
     * call, keyed by row key. The scope comes from the common appScope, or from the entity when
     * appScope is empty. Rows missing an id never reach the SPI.
     */
    public static Map<String, Map<String, Object>> matchStdScmItemEntry(Map<String, Map<String, Object>> matchParam, Map<String, Object> commonParam) {
        commonParam.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonParam);
        List<StdScmItemEntityParam> matchStdParamList = doBeforeMatchStdScmItemEntry(matchParam, commonParamWrapper);
        if (CollectionUtils.isEmpty(matchStdParamList)) {
            return matchParam;
        }
        String appScope = commonParamWrapper.getAppScope();
        appScope = SWCStringUtils.isEmpty(appScope) ? getApplyScope(commonParamWrapper.getBaseEntityId()) : appScope;
        Map<String, StdScmItemEntity> stdTableMap = IHcdmCommonSpiService.get().matchStdScmItemEntity(matchStdParamList, appScope);
        doAfterMatchStdScmItemEntry(matchParam, commonParamWrapper, stdTableMap);
        return matchParam;
    }

    /**
     * Validates each row's matched scheme entry and, on success, copies its settings onto the row.
     * The standard item lists of all matched tables are fetched in one call first.
     */
    private static void doAfterMatchStdScmItemEntry(Map<String, Map<String, Object>> matchParam, PersonAdjCommonParamWrapper commonParamWrapper,
        Map<String, StdScmItemEntity> stdTableMap) {
        String errorMsg = ResManager.loadKDString("未匹配到符合条件的薪酬体系分录数据，匹配失败。", "PersonAdjHelper_3", SWC_HCDM_BUSINESS, new Object[0]);
        Set<String> userFilledFields = commonParamWrapper.getUserFilledFields();
        List<Long> tableVid = stdTableMap.values().stream().map(item -> (item.getStdTableVid())).collect(Collectors.toList());
        Map<Long, List<Long>> salaryItemIdsOfTables = IStdTableSpiService.get().getSalaryItemIds(tableVid);

        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, Boolean.FALSE);
                return;
            }
            StdScmItemEntity queryResult = (StdScmItemEntity)MapUtils.getObject(stdTableMap, key);
            // A missing entry adds a backend error but does not return here. The row then falls
            // through to the error check below, which stops it because the message just added is
            // ERROR level.
            if (queryResult == null) {
                addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, errorMsg);
            }
            String matchType = Optional.ofNullable(queryResult).map(StdScmItemEntity::getMatchType).orElse("");
            Long stdTableVid = Optional.ofNullable(queryResult).map(StdScmItemEntity::getStdTableVid).orElse(-1L);
            if ((ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType) || ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType))
                && queryResult == null) {
                addRZDBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, PersonAdjBizMsg.ERROR_007);
                return;
            }
            // A matched entry whose table status is not "1" fails with ERROR_006.
            if (queryResult != null && queryResult.getStdTableId() != null && queryResult.getStdTableId() != 0
                && !"1".equalsIgnoreCase(queryResult.getStdTableStatus())) {
                addRZDBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, PersonAdjBizMsg.ERROR_006);
                return;
            }
            List<Long> items = (List<Long>)MapUtils.getObject(salaryItemIdsOfTables, stdTableVid, Collections.emptyList());
            // For property-based or data-value match types, the table must contain the row's
            // standard item. If not, the table name is stored for the message text and the row
            // fails with ERROR_010.
            if (SWCStringUtils.isNotEmpty(matchType) && (ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType) || ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType))
                && !items.contains(MapUtils.getLong(dataMap, "standarditem"))) {
                dataMap.put("salarystdv.name", queryResult.getStdTableName());
                addRZDBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, PersonAdjBizMsg.ERROR_010);
                return;
            }

            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)dataMap.getOrDefault("_errorMsgList", Collections.emptyList());
            if (!isAllSuccess(errorEntities)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, Boolean.FALSE);
                return;
            }
            // Entry values are written only when no ERROR-level message exists, so failed rows
            // keep their previous table settings.
            setMatchStdScmItemEntryValue(dataMap, queryResult, userFilledFields, commonParamWrapper.getCurrencyId());
            addStepResult(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, Boolean.TRUE);
        });
    }

    /**
     * Turns each eligible row into a scheme entry query param keyed by the row key, so that the
     * SPI result map can be read back by the same key. Rows missing the scheme version, structure
     * or item get their entry fields reset and a backend error.
     */
    private static List<StdScmItemEntityParam> doBeforeMatchStdScmItemEntry(Map<String, Map<String, Object>> matchParam,
        PersonAdjCommonParamWrapper commonParamWrapper) {
        List<StdScmItemEntityParam> matchStdParamList = new ArrayList<>(10);
        String errorMsg = ResManager.loadKDString("未匹配到符合条件的薪酬体系分录数据，匹配失败。", "PersonAdjHelper_4", SWC_HCDM_BUSINESS, new Object[0]);
        Set<String> userFilledFields = commonParamWrapper.getUserFilledFields();
        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, Boolean.FALSE);
                return;
            }
            Long stdScmVid = MapUtils.getLong(dataMap, "stdscmv");
            Long salaryStructure = MapUtils.getLong(dataMap, "salarystructure");
            Long standardItem = MapUtils.getLong(dataMap, "standarditem");
            if (stdScmVid == null || salaryStructure == null || standardItem == null) {
                setMatchStdScmItemEntryValue(dataMap, null, userFilledFields, commonParamWrapper.getCurrencyId());
                addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_SCM_ITEM_ENTRY, errorMsg);
                LOGGER.error("hcdm applybill matchStdScmItemEntry stdScmVid == null || salaryStructure == null || standardItem == null, key = {}", key);
                return;
            }
            matchStdParamList.add(new StdScmItemEntityParam(key, stdScmVid, salaryStructure, standardItem));
        });
        return matchStdParamList;
    }

    /**
     * A null entry writes null into every entry field, subject to setParamValue. Frequency and
     * currency come from the table only when a table version exists. Without one, the common
     * default currency D fills "currency" only if the row's currency is null or zero.
     */
    private static void setMatchStdScmItemEntryValue(Map<String, Object> data, StdScmItemEntity queryResult, Set<String> userFilledFields, Long defaultCurrencyId) {
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        Optional<StdScmItemEntity> opResult = Optional.ofNullable(queryResult);
        Long stdTableVid = opResult.map(StdScmItemEntity::getStdTableVid).orElse(null);
        setParamValue(userFilledFields, data, "salarystdv", stdTableVid);
        setParamValue(userFilledFields, data, COEFFICIENT_TABLE_ID, opResult.map(StdScmItemEntity::getCoefficientTableIds).orElse(null));
        setParamValue(userFilledFields, data, "isusesalaryrank",
            opResult.map(StdScmItemEntity::isStdUseRank).orElse(null));
        setParamValue(userFilledFields, data, "matchstrategy", opResult.map(StdScmItemEntity::getMatchStrategyId).orElse(null));
        setParamValue(userFilledFields, data, "excesscontrol", opResult.map(StdScmItemEntity::getExcessControl).orElse(null));
        setParamValue(userFilledFields, data, "matchtype", opResult.map(StdScmItemEntity::getMatchType).orElse(null));
        setParamValue(userFilledFields, data, "stdcurrency", opResult.map(StdScmItemEntity::getStdTableCurrency).orElse(null));
        if (stdTableVid != null && stdTableVid != 0) {
            setParamValue(userFilledFields, data, "frequency", opResult.map(StdScmItemEntity::getStdTableFrequency).orElse(null));
            setParamValue(userFilledFields, data, "currency", opResult.map(StdScmItemEntity::getStdTableCurrency).orElse(null));
        } else {
            if (defaultCurrencyId != null && defaultCurrencyId != 0) {
                Long currencyId = MapUtils.getLong(data, "currency");
                if (currencyId == null || currencyId == 0) {
                    setParamValue(userFilledFields, data, "currency", defaultCurrencyId);
                }
            }
        }
        setParamValue(userFilledFields, data, STD_TABLE_TYPE, opResult.map(StdScmItemEntity::getStdTableType).orElse(null));
    }

    /**
     * 匹配薪等/薪档区间
     * 
     * @param param 入参
     * @param commonPrama 通用参数
     * @return 匹配结果
     */
    @Deprecated // CHECKSTYLE:OFF
    public static Map<String, Map<String, Object>> matchGradeRankAndAmount(Map<String, Map<String, Object>> param, Map<String, Object> commonPrama) {
        // Delegates to grade/rank range matching only. No standard amount is matched here.
        return PersonAdjHelper.matchGradeRank(param, commonPrama);
    }
    // CHECKSTYLE:ON

    public static Map<String, Map<String, Object>> matchGradeRank(Map<String, Map<String, Object>> param, Map<String, Object> commonPrama) {
        // Collects the table versions of all rows, fetches their contrast properties grouped by
        // table id, and then matches grade/rank ranges. The final step outcome is recorded per
        // row.
        commonPrama.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonPrama);

        Set<Long> salaryStdTableVids = doBeforeMatchGradeRankAndAmount(param, commonParamWrapper);

        List<StdTableContrastPropResult> stdContrastProp =
            IStdTableSpiService.get().getStdTableContrastProp(new ArrayList<>(salaryStdTableVids), commonParamWrapper.getBaseEntityId());
        Map<Long, List<StdTableContrastPropResult>> stdContrastPropMap = stdContrastProp.stream().collect(Collectors.groupingBy(StdTableContrastPropResult::getStdTableId));

        matchGradeRankRange(param, stdContrastPropMap, commonParamWrapper);
        doAfterMatchGradeRankAndAmount(param, commonParamWrapper);
        return param;
    }

    /**
     * Thin entry point for the standard amount match, which depends on the grade, rank, table and
     * coefficient fields set by the earlier steps.
     */
    public static Map<String, Map<String, Object>> matchStdAmount(Map<String, Map<String, Object>> param, Map<String, Object> commonPrama) {
        commonPrama.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonPrama);
        matchStdAmountValue(param, commonParamWrapper);
        return param;
    }

    /**
     * 组装并匹配标准表薪等/薪档区间
     *
     * @param matchParam 入参
     * @param stdContrastProp 标准表对照属性
     * @param commonParam 通用参数
     */
    private static void matchGradeRankRange(Map<String, Map<String, Object>> matchParam, Map<Long, List<StdTableContrastPropResult>> stdContrastProp,
        PersonAdjCommonParamWrapper commonParam) {
        // The range SPI returns results by position, so only the rows that produce a param are
        // tracked in propMatchParamIndex.
        Set<String> userFilledFields = commonParam.getUserFilledFields();
        List<StdTableGradeRankRangeMatchParam> propMatchParamList = new ArrayList<>(10);
        Map<Integer, String> propMatchParamIndex = new HashMap<>(16);
        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, Boolean.FALSE);
                return;
            }
            String matchType = MapUtils.getString(dataMap, "matchtype");
            // Only property-based and data-value types get a range request. For example, rows A
            // (grade-rank type), B and C (property type) give params [B, C] and the index {0: B,
            // 1: C}.
            if (ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType) || ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType)) {
                StdTableGradeRankRangeMatchParam param = createPropMatchPram(stdContrastProp, key, dataMap, matchType);
                if (param != null) {
                    propMatchParamIndex.put(propMatchParamList.size(), key);
                    propMatchParamList.add(param);
                }
            }
            // Grade-rank or empty match types take no range from the table, so the range, display
            // text and standard amounts are cleared, subject to user-filled protection.
            if (ApplyBillConstants.MatchType.GRADE_RANK.equals(matchType) || SWCStringUtils.isEmpty(matchType)) {
                setParamValue(userFilledFields, dataMap, "graderankrange", null);
                setParamValue(userFilledFields, dataMap, "graderankshow", null);
                setParamValue(userFilledFields, dataMap, "stdcurrency", null);
                setParamValue(userFilledFields, dataMap, "stdamount", null);
                setParamValue(userFilledFields, dataMap, "intervalmin", null);
                setParamValue(userFilledFields, dataMap, "stdmiddlevalue", null);
                setParamValue(userFilledFields, dataMap, "intervalmax", null);
            }
            // An empty match type also forces grade and rank to null with a direct put, which
            // bypasses user-filled protection.
            if (SWCStringUtils.isEmpty(matchType)) {
                dataMap.put("salaryrank", null);
                dataMap.put("salarygrade", null);
                setParamValue(userFilledFields, dataMap, "intervalmax", null);
                setParamValue(userFilledFields, dataMap, "intervalmin", null);
                setParamValue(userFilledFields, dataMap, "stdamount", null);
                setParamValue(userFilledFields, dataMap, "stdmiddlevalue", null);
            }
        });
        matchPropStdValue(matchParam, propMatchParamList, propMatchParamIndex, userFilledFields);
    }

    /**
     * Builds standard amount requests for property-based and data-value rows and maps each result
     * back by its position. The apply bill first requires either a table version or a currency,
     * and gives ERROR_003 when both are zero.
     */
    private static void matchStdAmountValue(Map<String, Map<String, Object>> matchParam, PersonAdjCommonParamWrapper commonParam) {
        List<StdTableDataMatchParam> dataMatchParamList = new ArrayList<>(10);
        Map<Integer, String> dataMatchParamIndex = new HashMap<>(16);
        boolean isApplyBill = "hcdm_applybill".equalsIgnoreCase(commonParam.getBaseEntityId());

        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_STD_AMOUNT, Boolean.FALSE);
                return;
            }
            if (isApplyBill) {
                Long stdVid = MapUtils.getLong(dataMap, "salarystdv", 0L);
                Long currencyId = MapUtils.getLong(dataMap, "currency", 0L);
                if (0 == stdVid && 0 == currencyId) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_AMOUNT, PersonAdjBizMsg.ERROR_003);
                    return;
                }
            }

            String matchType = MapUtils.getString(dataMap, "matchtype");
            if (ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType) || ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType)) {
                StdTableDataMatchParam param = createStdAmountMatchPram(key, dataMap);
                if (param != null) {
                    dataMatchParamIndex.put(dataMatchParamList.size(), key);
                    dataMatchParamList.add(param);
                }
            }
        });
        LOGGER.debug("propMatchParamList is:{}", JSON.toJSONString(dataMatchParamList));
        List<StdTableDataMatchResult> matchResultList = IStdTableSpiService.get().matchStdTableData(dataMatchParamList);
        LOGGER.debug("matchDataStdValue is:{}", JSON.toJSONString(matchResultList));
        // An empty result, including the case where no row produced a request, leaves every row
        // untouched.
        if (CollectionUtils.isEmpty(matchResultList)) {
            LOGGER.error("StdTableDataMatchResult is empty");
            return;
        }
        doAfterMatchStdAmountValue(matchParam, matchResultList, dataMatchParamIndex, commonParam);
    }

    /**
     * Writes each matched standard amount onto its row. The amount is scaled by the row's
     * coefficient and, when a rate table and date exist, converted into the row currency.
     */
    private static void doAfterMatchStdAmountValue(Map<String, Map<String, Object>> matchParam, List<StdTableDataMatchResult> matchResultList,
        Map<Integer, String> dataMatchParamIndex, PersonAdjCommonParamWrapper commonParam) {
        Long excTableId = commonParam.getExcTableId();
        Date rateDate = commonParam.getRateDate();
        Set<String> userFilledFields = commonParam.getUserFilledFields();
        String changeSourceField = commonParam.getChangeSourceField();
        ExchangeRateManager rateManager = new ExchangeRateManager();
        boolean isCandBill = "hcdm_canddecapprbill".equalsIgnoreCase(commonParam.getBaseEntityId())
            || DecAdjTempConstants.OFFER_R_Z_D_Entities.contains(commonParam.getBaseEntityId());

        for (int indexR = 0; indexR < matchResultList.size(); indexR++) {
            StdTableDataMatchResult result = matchResultList.get(indexR);
            String unionId = dataMatchParamIndex.get(indexR);
            Map<String, Object> dataMap = matchParam.get(unionId);
            if (dataMap == null) {
                LOGGER.error("hcdm applybill matchDataStdValue dataMap == null , key = {}", unionId);
                continue;
            }

            // A failed match only adds a warning, so the row is not failed by this step.
            if (!result.isSuccess()) {
                LOGGER.error(result.getMessage());
                addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, result.getMessage());
                continue;
            }

            setParamValue(userFilledFields, dataMap, "stdcurrency", result.getCurrency());
            setParamValue(userFilledFields, dataMap, "currency", result.getCurrency());
            // Rows outside the no-file entities must end up with a currency, either the table's or
            // one the user filled. Otherwise they fail with ERROR_003.
            if (!isCandBill) {
                Long currencyId = MapUtils.getLong(dataMap, "currency");
                if (currencyId == null || currencyId == 0L) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_STD_TABLE, PersonAdjBizMsg.ERROR_003);
                    continue;
                }
            }
            BigDecimal oriAmount = result.getAmount();
            setParamValue(userFilledFields, dataMap, "stdamount", oriAmount);
            setParamValue(userFilledFields, dataMap, "intervalmin", result.getGradeMinAmount());
            setParamValue(userFilledFields, dataMap, "stdmiddlevalue", result.getGradeMiddleAmount());
            setParamValue(userFilledFields, dataMap, "intervalmax", result.getGradeMaxAmount());

            // A missing or zero coefficient counts as 1. For example, a standard amount of 10000
            // with coefficient 1.2 gives 12000 before any exchange.
            BigDecimal coefficientValue = (BigDecimal)MapUtils.getObject(dataMap, "coefficientvalue", BigDecimal.ONE);
            if (coefficientValue == null || BigDecimal.ZERO.compareTo(coefficientValue) == 0) {
                coefficientValue = BigDecimal.ONE;
            }

            LOGGER.info("ApplyBillPersonHelper coefficientValue is:{}", coefficientValue);
            BigDecimal amount = oriAmount == null ? null : oriAmount.multiply(coefficientValue);

            // Converts from the table currency to the row currency at scale 4. Because "currency"
            // was just defaulted to the table currency, the amount only changes when the user kept
            // a different currency. A missing rate stores both currency ids and fails the row with
            // ERROR_011.
            if (excTableId != null && rateDate != null && amount != null) {
                // 产生标准金额后，需要进行汇率金额转换
                long rateDateTime = rateDate.getTime();
                ExchangeRateKey exRateKey = new ExchangeRateKey(MapUtils.getLong(dataMap, "currency"), result.getCurrency(),
                    rateDateTime, excTableId);
                BigDecimal amountAfterExchange =
                    ExchangeRateHelper.exchangeRateAmount(rateManager, exRateKey, amount, 4, HCDMConstants.ROUNDING_MODE);
                LOGGER.info("ApplyBillPersonHelper curId is:{}, orgCurId is:{}", MapUtils.getLong(dataMap, "currency"), result.getCurrency());
                LOGGER.info("ApplyBillPersonHelper result.getAmount() is:{}", oriAmount);
                LOGGER.info("ApplyBillPersonHelper result is:{}", amountAfterExchange);

                if (amountAfterExchange == null) {
                    setErrorCurrencyId(dataMap, result.getCurrency(), MapUtils.getLong(dataMap, "currency"));
                    addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, PersonAdjBizMsg.ERROR_011);
                    continue;
                }
                amount = amountAfterExchange;
            }

            // A null amount clears amount and the actual fields only when the change came from the
            // rank field, or from the grade field while ranks are not used. Otherwise the existing
            // amount stays.
            if (amount != null) {
                setParamValue(userFilledFields, dataMap, "amount", amount);
            } else {
                Boolean isUseRank = MapUtils.getBoolean(dataMap, "isusesalaryrank");
                if (("salarygrade".equals(changeSourceField) && isUseRank != null && !isUseRank)
                    || "salaryrank".equals(changeSourceField)) {
                    setParamValue(userFilledFields, dataMap, "amount", amount);
                    setParamValue(userFilledFields, dataMap, "actualamount", null);
                    setParamValue(userFilledFields, dataMap, "actualrange", null);
                }
            }
        }
    }

    /**
     * Stores the currency pair of a failed exchange. setErrorCurrencyName resolves them to names
     * before messages are built.
     */
    private static void setErrorCurrencyId(Map<String, Object> dataMap, Long sourceCurrencyId, Long targetCurrencyId) {
        dataMap.put(SOURCE_CURRENCY_ID, sourceCurrencyId);
        dataMap.put(TARGET_CURRENCY_ID, targetCurrencyId);
    }

    /**
     * Resolves all currency ids stored on failed rows with one bd_currency query. Where an id
     * appears more than once in the results, the first row wins.
     */
    private static void setErrorCurrencyName(Map<String, Map<String, Object>> matchResult) {
        if (CollectionUtils.isEmpty(matchResult)) {
            return;
        }
        Set<Long> currencyIds = new HashSet<>(matchResult.size());
        matchResult.forEach((key, dataMap) -> {
            Long sourceCurrencyId = MapUtils.getLong(dataMap, SOURCE_CURRENCY_ID);
            if (sourceCurrencyId != null && sourceCurrencyId != 0) {
                currencyIds.add(sourceCurrencyId);
            }
            Long targetCurrencyId = MapUtils.getLong(dataMap, TARGET_CURRENCY_ID);
            if (targetCurrencyId != null && targetCurrencyId != 0) {
                currencyIds.add(targetCurrencyId);
            }
        });

        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        DynamicObject[] dynamicObjects =
            helper.queryOriginalArray("id,name,number", new QFilter[] {new QFilter("id", "in", currencyIds)});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        Map<Long, DynamicObject> currencyMap =
            Arrays.stream(dynamicObjects).collect(Collectors.toMap(item -> (item.getLong("id")), Function.identity(), (first, second) -> first));
        matchResult.forEach((key, dataMap) -> {
            Long sourceCurrencyId = MapUtils.getLong(dataMap, SOURCE_CURRENCY_ID);
            if (sourceCurrencyId != null && sourceCurrencyId != 0) {
                DynamicObject currency = currencyMap.get(sourceCurrencyId);
                if (currency != null) {
                    dataMap.put(SOURCE_CURRENCY_NAME, currency.getString("name"));
                }
            }
            Long targetCurrencyId = MapUtils.getLong(dataMap, TARGET_CURRENCY_ID);
            if (targetCurrencyId != null && targetCurrencyId != 0) {
                DynamicObject currency = currencyMap.get(targetCurrencyId);
                if (currency != null) {
                    dataMap.put(TARGET_CURRENCY_NAME, currency.getString("name"));
                }
            }
        });
    }

    /**
     * Builds the standard amount request for one row. It returns null when the table version or
     * the grade is missing (warnings) or the standard item is missing (an error), and the row is
     * then not sent. A missing rank is allowed: when the table uses ranks, the rank check is
     * skipped.
     */
    private static StdTableDataMatchParam createStdAmountMatchPram(String key, Map<String, Object> dataMap) {
        Long stdTableVid = MapUtils.getLong(dataMap, "salarystdv");
        Long standardItemId = MapUtils.getLong(dataMap, "standarditem");
        Long rankId = MapUtils.getLong(dataMap, "salaryrank");
        Long gradeId = MapUtils.getLong(dataMap, "salarygrade");
        Boolean isUseRank = MapUtils.getBoolean(dataMap, "isusesalaryrank");

        if (stdTableVid == null || stdTableVid == 0L) {
            addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                ResManager.loadKDString("标准表版本为空，无法匹配薪等薪档区间。", "PersonAdjHelper_5", SWC_HCDM_BUSINESS, new Object[0]));
            return null;
        }
        if (standardItemId == null || standardItemId == 0) {
            addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                ResManager.loadKDString("定调薪项目为空，无法匹配标准表金额信息。", "PersonAdjHelper_6", SWC_HCDM_BUSINESS, new Object[0]));
            return null;
        }
        if (gradeId == null || gradeId == 0L) {
            addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                ResManager.loadKDString("薪等为空，无法匹配标准表金额信息。", "PersonAdjHelper_7", SWC_HCDM_BUSINESS, new Object[0]));
            return null;
        }
        StdTableDataMatchParam param = new StdTableDataMatchParam();
        param.setStdTableId(stdTableVid);
        param.setStdItemId(standardItemId);
        param.setRankId(rankId);
        param.setGradeId(gradeId);
        if (isUseRank != null && isUseRank && (rankId == null || rankId == 0L)) {
            param.setSkipUseRankCheck(true);
        }
        return param;
    }

    /**
     * Sends all range requests in one call and applies result i to the row stored at
     * propMatchParamIndex[i]. The grade and rank entities of every row's table are loaded once, up
     * front, to decode the returned range.
     */
    private static void matchPropStdValue(Map<String, Map<String, Object>> matchParam, List<StdTableGradeRankRangeMatchParam> propMatchParamList,
        Map<Integer, String> propMatchParamIndex, Set<String> userFilledFields) {
        if (CollectionUtils.isEmpty(propMatchParamList)) {
            return;
        }
        IStdTableSpiService salaryStdService = IStdTableSpiService.get();
        List<StdTableGradeRankRangeMatchResult> matchResultList = salaryStdService.matchStdTableGradeRankRange(propMatchParamList);
        if (CollectionUtils.isEmpty(matchResultList)) {
            LOGGER.error("StdTableGradeRankRangeMatchResult is empty");
            return;
        }
        Set<Long> stdTableVid = new HashSet<>(matchParam.size());
        matchParam.forEach((key, dataMap) -> {
            Long stdVid = MapUtils.getLong(dataMap, "salarystdv", 0L);
            if (stdVid != 0) {
                stdTableVid.add(stdVid);
            }
        });
        Map<Long, List<SalaryGradeEntity>> gradeDataMap = GradeRankHelper.queryGradeEntities(stdTableVid);
        Map<Long, List<SalaryRankEntity>> rankDataMap = GradeRankHelper.querySalaryRankEntities(stdTableVid, true);
        for (int indexR = 0; indexR < matchResultList.size(); indexR++) {
            StdTableGradeRankRangeMatchResult matchResult = matchResultList.get(indexR);
            String unionId = propMatchParamIndex.get(indexR);
            Map<String, Object> data = matchParam.get(unionId);
            if (data == null) {
                continue;
            }
            // A failed match adds the service message as a warning, plus ERROR_007 with RZD
            // priority, which fails the row.
            if (!matchResult.isSuccess()) {
                LOGGER.error(matchResult.getMessage());
                addBackendWarnMsg(data, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, matchResult.getMessage());
                addRZDBizErrorMsg(data, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, PersonAdjBizMsg.ERROR_007);
                continue;
            }

            // The old grade and rank are captured before setMatchGradeAndRankValue overwrites
            // them, so the user's previous choice can be checked against the new range.
            Long oldRankId = MapUtils.getLong(data, "salaryrank", 0L);
            Long oldGradeId = MapUtils.getLong(data, "salarygrade", 0L);
            setMatchGradeAndRankValue(data, matchResult, userFilledFields);
            String newGradeRankRange = matchResult.getBinaryString();
            if (SWCStringUtils.isEmpty(newGradeRankRange)) {
                continue;
            }
            Long salaryStdVid = MapUtils.getLong(data, "salarystdv");
            Map<Long, List<Long>> gradeRankMap =
                salaryStdService.convertBinaryStringToIdMap(newGradeRankRange, gradeDataMap.get(salaryStdVid), rankDataMap.get(salaryStdVid));
            if (CollectionUtils.isEmpty(gradeRankMap)) {
                continue;
            }
            boolean isError = false;
            // An old grade outside the new range is replaced by the matched grade with a direct
            // put. If no grade was matched, the amounts are cleared. The old rank is checked
            // against the ranks allowed for the old grade, so an old grade missing from the map
            // also replaces a non-zero old rank.
            if (oldGradeId != 0 && !gradeRankMap.containsKey(oldGradeId)) {
                data.put("salarygrade", matchResult.getGradeId());
                if (matchResult.getGradeId() == null) {
                    setParamValue(userFilledFields, data, "intervalmax", null);
                    setParamValue(userFilledFields, data, "intervalmin", null);
                    setParamValue(userFilledFields, data, "stdamount", null);
                    setParamValue(userFilledFields, data, "stdmiddlevalue", null);
                }
                isError = true;
            }
            List<Long> rankList = gradeRankMap.getOrDefault(oldGradeId, Collections.emptyList());
            if (oldRankId != null && oldRankId != 0 && !rankList.contains(oldRankId)) {
                data.put("salaryrank", matchResult.getRankId());
                isError = true;
            }
            // Any replacement clears the over-standard type, percent and seep rate, because they
            // depended on the old grade or rank. It then adds the ERROR_008 warning, which does
            // not fail the row.
            if (isError) {
                setParamValue(userFilledFields, data, "overstandardtype", null);
                setParamValue(userFilledFields, data, "salarypercent", null);
                setParamValue(userFilledFields, data, "salaryseeprate", null);
                addBizWarnMsg(data, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, PersonAdjBizMsg.ERROR_008);
            }
        }
    }

    /**
     * Builds one range request. A data-value type needs only the table, item, employee, file and
     * strategy. A property type also needs the table's contrast properties, whose apply fields are
     * read from the row and grouped by property id; a list value is flattened into the group.
     * Missing prerequisites return null with a message.
     */
    private static StdTableGradeRankRangeMatchParam createPropMatchPram(Map<Long, List<StdTableContrastPropResult>> stdContrastProp, String key,
        Map<String, Object> dataMap, String matchType) {
        Long stdTableVid = MapUtils.getLong(dataMap, "salarystdv");
        if (stdTableVid == null || stdTableVid == 0) {
            addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                ResManager.loadKDString("标准表版本为空，无法匹配薪等薪档区间。", "PersonAdjHelper_9", SWC_HCDM_BUSINESS, new Object[0]));
            return null;
        }
        Long standardItemId = MapUtils.getLong(dataMap, "standarditem");
        StdTableGradeRankRangeMatchParam param = new StdTableGradeRankRangeMatchParam();
        param.setStdTableId(stdTableVid);
        param.setStdItemId(standardItemId);
        param.setEmployeeId(MapUtils.getLong(dataMap, "employee"));
        param.setAdjFileId(MapUtils.getLong(dataMap, "adjfile"));
        param.setMatchStrategy(MapUtils.getLong(dataMap, "matchstrategy"));
        param.setMatchType(matchType);
        if (ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType)) {
            return param;
        }

        List<StdTableContrastPropResult> proResult = stdContrastProp.get(stdTableVid);
        if (CollectionUtils.isEmpty(proResult) || standardItemId == null) {
            LOGGER.error("StdTableContrastPropResult or stdTableVid or standardItemId is empty, stdTableVid = {}, standardItemId = {}", stdTableVid,
                standardItemId);
            addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                ResManager.loadKDString("标准表未配置对照属性，无法匹配薪等薪档区间。", "PersonAdjHelper_10", SWC_HCDM_BUSINESS, new Object[0]));
            return null;
        }
        // Only the first contrast result for the table is used.
        StdTableContrastPropResult stdTableContrastPropResult = proResult.get(0);
        if (!stdTableContrastPropResult.isSuccess()) {
            LOGGER.error(stdTableContrastPropResult.getMessage());
            addBackendErrorMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, stdTableContrastPropResult.getMessage());
            return null;
        }
        if (ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType)) {
            Map<Long, List<Object>> propValue = new HashMap<>(16);
            for (StdTableContrastPropEntity tempResult : stdTableContrastPropResult.getStdTableContrastPropEntity()) {
                String field = tempResult.getApplyField();
                if (SWCStringUtils.isEmpty(field)) {
                    addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                        ResManager.loadKDString("定调薪人员属性配置错误，定调薪信息不存在该字段：{0}。", "PersonAdjHelper_11", SWC_HCDM_BUSINESS, new Object[] {field}));
                    continue;
                }
                Long propId = tempResult.getId();
                List<Object> temList = propValue.computeIfAbsent(propId, item -> (new ArrayList<>(10)));
                Object value = MapUtils.getObject(dataMap, field);
                if (value == null) {
                    LOGGER.error("personPropValue's {} value is null, adjfileId = {}, itemId = {}", field, param.getAdjFileId(),
                        param.getStdItemId());
                    continue;
                }
                if (value instanceof List) {
                    temList.addAll((List)value);
                } else {
                    temList.add(value);
                }
                // Warns when a property's collected values start with Long 0, which means an empty
                // person field. The request is still sent.
                if (temList.isEmpty() || (temList.get(0) instanceof Long && (Long)temList.get(0) == 0)) {
                    addBackendWarnMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT,
                        ResManager.loadKDString("字段“{0}”值为空，无法匹配薪等薪档区间，请检查员工信息。", "PersonAdjHelper_12", SWC_HCDM_BUSINESS, new Object[] {field}));
                }
            }
            param.setPersonPropValue(propValue);
        }
        return param;
    }

    /**
     * Copies the range result onto the row. An empty range clears grade, rank and amounts. With a
     * match strategy, grade and rank take the result even when it is null. Without one, they are
     * written only if the result has a grade or a rank. The range, display text and rank flag are
     * written last in every case.
     */
    private static void setMatchGradeAndRankValue(Map<String, Object> dataMap, StdTableGradeRankRangeMatchResult matchResult, Set<String> userFilledFields) {
        if (CollectionUtils.isEmpty(dataMap)) {
            return;
        }
        Optional<StdTableGradeRankRangeMatchResult> optionalResult = Optional.ofNullable(matchResult);
        String gradeRankRange = optionalResult.map(StdTableGradeRankRangeMatchResult::getBinaryString).orElse(null);
        Long matchStrategy = MapUtils.getLong(dataMap, "matchstrategy", 0L);
        Boolean useRank = optionalResult.map(StdTableGradeRankRangeMatchResult::getUseRank).orElse(null);

        // 薪等薪档区间为空时清空薪等、薪档及标准金额
        if (SWCStringUtils.isEmpty(gradeRankRange)) {
            setParamValue(userFilledFields, dataMap, "salarygrade", null);
            setParamValue(userFilledFields, dataMap, "salaryrank", null);
            setParamValue(userFilledFields, dataMap, "intervalmax", null);
            setParamValue(userFilledFields, dataMap, "intervalmin", null);
            setParamValue(userFilledFields, dataMap, "stdamount", null);
            setParamValue(userFilledFields, dataMap, "stdmiddlevalue", null);
        } else {
            // 根据策略回填
            if (matchStrategy != 0) {
                setParamValue(userFilledFields, dataMap, "salarygrade", optionalResult.map(StdTableGradeRankRangeMatchResult::getGradeId).orElse(null));
                setParamValue(userFilledFields, dataMap, "salaryrank", optionalResult.map(StdTableGradeRankRangeMatchResult::getRankId).orElse(null));
            } else {
                Long newGradeId = optionalResult.map(StdTableGradeRankRangeMatchResult::getGradeId).orElse(null);
                Long newRankId = optionalResult.map(StdTableGradeRankRangeMatchResult::getRankId).orElse(null);

                // 避免匹配结果为空时清空用户已有的薪等薪档
                if (newGradeId != null || newRankId != null) {
                    setParamValue(userFilledFields, dataMap, "salarygrade",
                        optionalResult.map(StdTableGradeRankRangeMatchResult::getGradeId).orElse(null));
                    setParamValue(userFilledFields, dataMap, "salaryrank",
                        optionalResult.map(StdTableGradeRankRangeMatchResult::getRankId).orElse(null));

                }
            }

            // 不启用薪档，且启用薪等时，薪档返回为null，要将薪档赋null
            if (useRank != null && !useRank) {
                dataMap.put("salaryrank", null);
            }
        }
        setParamValue(userFilledFields, dataMap, "graderankrange", gradeRankRange);
        setParamValue(userFilledFields, dataMap, "graderankshow",
            optionalResult.map(StdTableGradeRankRangeMatchResult::getGradeRankRangeShow).orElse(null));
        setParamValue(userFilledFields, dataMap, "isusesalaryrank",
            optionalResult.map(StdTableGradeRankRangeMatchResult::getUseRank).orElse(null));

    }

    /**
     * 获取需要查询的标准表
     * 
     * @param matchParam 入参
     * @param commonParamWrapper 通用参数
     * @return 需要查询的标准表
     */
    private static Set<Long> doBeforeMatchGradeRankAndAmount(Map<String, Map<String, Object>> matchParam, PersonAdjCommonParamWrapper commonParamWrapper) {
        Set<Long> result = new HashSet<>(10);
        matchParam.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, Boolean.FALSE);
            }
            Long salaryStdVid = MapUtils.getLong(dataMap, "salarystdv");
            if (salaryStdVid == null || salaryStdVid == 0L) {
                return;
            }
            result.add(salaryStdVid);
        });
        return result;
    }

    /**
     * Property-based and data-value rows that ended without a range fail with ERROR_007 at RZD
     * priority. Other rows succeed unless they hold an ERROR-level message.
     */
    private static void doAfterMatchGradeRankAndAmount(Map<String, Map<String, Object>> matchResult, PersonAdjCommonParamWrapper commonParamWrapper) {
        matchResult.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, Boolean.FALSE);
                return;
            }
            String gradeRankRange = MapUtils.getString(dataMap, "graderankrange");
            String matchType = MapUtils.getString(dataMap, "matchtype");
            if ((ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType) || ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType))
                && SWCStringUtils.isEmpty(gradeRankRange)) {
                addRZDBizErrorMsg(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, PersonAdjBizMsg.ERROR_007);
                return;
            }

            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)dataMap.getOrDefault("_errorMsgList", Collections.emptyList());
            if (!isAllSuccess(errorEntities)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, Boolean.FALSE);
                return;
            }
            addStepResult(dataMap, PersonAdjStepName.MATCH_GRADE_RANK_AND_AMOUNT, Boolean.TRUE);
        });
    }

    /**
     * 匹配系数表版本，并回填系数值。
     * 
     * @param matchParam 匹配参数。
     * @param commonPrama 通用参数。
     * @return 匹配结果
     */
    public static Map<String, Map<String, Object>> matchCoefficientVersion(Map<String, Map<String, Object>> matchParam, Map<String, Object> commonPrama) {
        commonPrama.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        List<StdCoefficientMatchParam> paramList = new ArrayList<>(10);
        // keyList holds the row key of each request in order, so result i can be mapped back to
        // its row.
        List<String> keyList = new ArrayList<>(matchParam.size());
        matchParam.forEach((key1, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_COEFFICIENT_VERSION, Boolean.FALSE);
                return;
            }
            StdCoefficientMatchParam param = new StdCoefficientMatchParam();
            param.setUnionId(key1);
            // The whole row map is passed as the person data used to match coefficient versions,
            // together with the start date and the entry's coefficient tables.
            param.setPsersonDataMap(dataMap);
            param.setMatchDate((Date)MapUtils.getObject(dataMap, "startdate"));
            param.setCoefficientTableList((List<Long>)MapUtils.getObject(dataMap, COEFFICIENT_TABLE_ID));
            paramList.add(param);
            keyList.add(key1);
        });
        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonPrama);
        List<List<StdCoefficientMatchResult>> matchResultList =
            IHcdmCommonSpiService.get().matchCoefficientVersion(paramList, commonParamWrapper.getBaseEntityId());
        if (CollectionUtils.isEmpty(matchResultList)) {
            return matchParam;
        }

        for (int i = 0; i < matchResultList.size(); i++) {
            String key = keyList.get(i);
            Map<String, Object> data = matchParam.get(key);
            List<StdCoefficientMatchResult> matchList = matchResultList.get(i);
            List<Long> coefficientVIds = new ArrayList<>(matchList.size());
            BigDecimal coefficientValue = BigDecimal.ONE;
            for (StdCoefficientMatchResult tempMatch : matchList) {
                BigDecimal tempValue = tempMatch.getCoefficientValue();
                if (tempValue == null) {
                    tempValue = BigDecimal.ONE;
                }
                // The row coefficient is the product of all matched values, with a null value
                // counting as 1. For example, 1.1 and 1.2 give 1.32.
                coefficientValue = coefficientValue.multiply(tempValue);

                Long coefficientVId = tempMatch.getCoefficientVId();
                if (coefficientVId != null && coefficientVId != 0) {
                    coefficientVIds.add(coefficientVId);
                }
            }
            // Every row that received a result is marked successful, even when no version matched.
            addStepResult(data, PersonAdjStepName.MATCH_COEFFICIENT_VERSION, Boolean.TRUE);
            if (CollectionUtils.isEmpty(coefficientVIds)) {
                // 没有匹配到系数表版本，不使用系数
                data.put("stdcoefficientv", coefficientVIds);
                data.put("coefficientvalue", null);
            } else {
                data.put("stdcoefficientv", coefficientVIds);
                data.put("coefficientvalue", coefficientValue);
            }
        }

        return matchParam;
    }

    /**
     * Recomputes amount, actual amount and actual range after the user edits the field named by
     * "triggerField". Only rows with the adjustment attribution type are touched. The previous
     * amount is first converted into the row currency, and the results go back through
     * setParamValue.
     */
    public static Map<String, Map<String, Object>> recalcAmountFields(Map<String, Map<String, Object>> rowDataMap, Map<String, Object> commonParam) {
        String triggerField = MapUtils.getString(commonParam, "triggerField");
        if (CollectionUtils.isEmpty(rowDataMap) || SWCStringUtils.isEmpty(triggerField)) {
            return rowDataMap;
        }

        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonParam);

        Long excTableId = commonParamWrapper.getExcTableId();
        Date rateDate = commonParamWrapper.getRateDate();
        Set<String> userFilledFields = commonParamWrapper.getUserFilledFields();
        String globalAttrType = commonParamWrapper.getAttributionType();

        ExchangeRateManager rateManager = new ExchangeRateManager();

        rowDataMap.forEach((key, rowData) -> {
            if (!isAllStepSuccess(rowData)) {
                addStepResult(rowData, PersonAdjStepName.RECALC_AMOUNT, Boolean.FALSE);
                return;
            }
            BigDecimal amount = (BigDecimal)MapUtils.getObject(rowData, "amount");
            BigDecimal actualRange = (BigDecimal)MapUtils.getObject(rowData, "actualrange");
            BigDecimal actualAmount = (BigDecimal)MapUtils.getObject(rowData, "actualamount");
            BigDecimal preAmount = (BigDecimal)MapUtils.getObject(rowData, "preamount");

            String adjRsnType = getAttributionType(rowData, globalAttrType);
            boolean isAdj = AdjAttributionTypeEnum.ADJATTRTYPE.getCode().equals(adjRsnType);

            if (!isAdj) {
                return;
            }

            BigDecimal exchangedPre = exchangePreAmountForRecalc(rowData, preAmount, excTableId, rateDate, rateManager);
            // A zero previous amount is treated as absent, because the range formulas divide by
            // it.
            boolean hasPreAmount = exchangedPre != null && exchangedPre.compareTo(BigDecimal.ZERO) != 0;

            if (hasPreAmount) {
                switch (triggerField) {
                    case "amount":
                        if (amount != null) {
                            // For example, with previous 10000 and amount 11000, actual becomes
                            // 1000 and range becomes 1000/10000 at scale 10, times 100, which is
                            // 10.
                            actualAmount = amount.subtract(exchangedPre);
                            actualRange = actualAmount.divide(exchangedPre, 10, HCDMCalculateUtils.ROUND_MODE).multiply(BigDecimal.valueOf(100));
                        } else {
                            actualAmount = null;
                            actualRange = null;
                        }
                        break;
                    case "actualrange":
                        if (actualRange != null) {
                            // For example, a range of 5 on previous 10000 gives actual 500 and
                            // amount 10500.
                            actualAmount = exchangedPre.multiply(actualRange.multiply(BigDecimal.valueOf(0.01)));
                            amount = actualAmount.add(exchangedPre);
                        } else {
                            actualAmount = null;
                            amount = null;
                        }
                        break;
                    case "actualamount":
                        if (actualAmount != null) {
                            amount = actualAmount.add(exchangedPre);
                            actualRange = actualAmount.divide(exchangedPre, 10, HCDMCalculateUtils.ROUND_MODE).multiply(BigDecimal.valueOf(100));

                        } else {
                            amount = null;
                            actualRange = null;
                        }
                        break;
                    case "preamount":
                    case "precurrency":
                        if (actualRange != null) {
                            actualAmount = exchangedPre.multiply(actualRange.multiply(BigDecimal.valueOf(0.01)));
                            amount = actualAmount.add(exchangedPre);
                        } else {
                            // 未设置调薪范围（实调比%）时默认为0，核定金额等于前序金额
                            actualAmount = BigDecimal.ZERO;
                            amount = exchangedPre;
                            actualRange = BigDecimal.ZERO;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // With no previous amount, no range can be computed, so amount and actual amount
                // simply mirror each other.
                switch (triggerField) {
                    case "amount":
                        if (amount != null) {
                            actualAmount = amount;
                        }
                        break;
                    case "actualamount":
                        if (actualAmount != null) {
                            amount = actualAmount;
                        }
                        break;
                    case "preamount":
                    case "precurrency":
                        actualRange = null;
                        if (amount != null) {
                            actualAmount = amount;
                        } else {
                            actualAmount = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            setParamValue(userFilledFields, rowData, "amount", amount);
            setParamValue(userFilledFields, rowData, "actualrange", actualRange);
            setParamValue(userFilledFields, rowData, "actualamount", actualAmount);
        });
        return rowDataMap;
    }

    /**
     * Converts the previous amount into the row currency for range maths. It returns the input
     * unchanged when the amount is null or zero, the currencies match, the row currency is
     * missing, no rate table or date exists, or no rate is found.
     */
    private static BigDecimal exchangePreAmountForRecalc(Map<String, Object> rowData, BigDecimal preAmount, Long excTableId, Date rateDate,
        ExchangeRateManager rateManager) {

        if (preAmount == null || preAmount.compareTo(BigDecimal.ZERO) == 0) {
            return preAmount;
        }
        Long preCurrency = MapUtils.getLong(rowData, "precurrency");
        Long adjCurrency = MapUtils.getLong(rowData, "currency");
        if (adjCurrency == null || adjCurrency == 0 || preCurrency == null || preCurrency.equals(adjCurrency)) {
            return preAmount;
        }
        if (excTableId == null || excTableId == 0 || rateDate == null) {
            return preAmount;
        }
        ExchangeRateInfo exrateInfo = rateManager.getExRate(new ExchangeRateKey(adjCurrency, preCurrency, rateDate.getTime(), excTableId));
        if (exrateInfo == null || exrateInfo.getExchangeRate() == null) {
            // 没查到直接原来的金额返回
            return preAmount;
        }
        BigDecimal exchangeRate = exrateInfo.getExchangeRate();
        boolean quoteType = exrateInfo.getQuoteType();
        // The rate key is (row currency, previous currency). When quote type is true the amount is
        // divided, otherwise multiplied. For example, 100 at rate 7 gives about 14.2857142857
        // (scale 10) or 700.
        if (quoteType) {
            // 金额/汇率
            return preAmount.divide(exchangeRate, 10, HCDMCalculateUtils.ROUND_MODE);
        } else {
            return preAmount.multiply(exchangeRate);
        }
    }

    /**
     * 根据实调金额/范围/前序金额 计算另两个
     *
     * @param rowDataMap 输入行对象
     * @return 计算后的行对象
     */
    public static Map<String, Map<String, Object>> calActualRangeAndAmount(Map<String, Map<String, Object>> rowDataMap, Map<String, Object> commonParam) {
        // Fills actual amount and range for adjustment rows through HCDMCalculateUtils. Decision
        // rows, or rows with no attribution type, get both fields nulled directly.
        commonParam.putIfAbsent(IS_INIT_NAME, Boolean.FALSE);
        ExchangeRateManager rateManager = new ExchangeRateManager();

        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonParam);
        Set<String> userFilledFields = commonParamWrapper.getUserFilledFields();
        Long excTableId = commonParamWrapper.getExcTableId();
        Date rateDate = commonParamWrapper.getRateDate();
        String attrType = commonParamWrapper.getAttributionType(); // 调整原因归属类型

        rowDataMap.forEach((key, dataMap) -> {
            String attributionType = getAttributionType(dataMap, attrType);
            if (AdjAttributionTypeEnum.DECATTRTYPE.getCode().equals(attributionType)
                || SWCStringUtils.isEmpty(attributionType)) {
                dataMap.put("actualamount", null);
                dataMap.put("actualrange", null);
                return;
            }

            Long preCurrency = MapUtils.getLong(dataMap, "precurrency");
            Long currency = MapUtils.getLong(dataMap, "currency");
            BigDecimal amount = (BigDecimal)MapUtils.getObject(dataMap, "amount");
            BigDecimal preAmount = (BigDecimal)MapUtils.getObject(dataMap, "preamount", BigDecimal.ZERO);
            // Nulling a field first makes setParamValue treat it as empty, so the recomputed value
            // replaces even a user-filled one. With "_calField" amount both actual fields are
            // recomputed; with actualamount and a non-zero amount only the actual amount is.
            if (preAmount.compareTo(BigDecimal.ZERO) != 0) {
                String calField = MapUtils.getString(dataMap, "_calField");
                if ("amount".equalsIgnoreCase(calField)) {
                    dataMap.put("actualamount", null);
                    dataMap.put("actualrange", null);
                } else if ("actualamount".equalsIgnoreCase(calField) && amount != null && BigDecimal.ZERO.compareTo(amount) != 0) {
                    dataMap.put("actualamount", null);
                }
            }

            Map<String, BigDecimal> rangeAndAmount =
                HCDMCalculateUtils.calActualRangeAndAmount(rateManager, (BigDecimal)MapUtils.getObject(dataMap, "preamount"), preCurrency, currency,
                    amount, excTableId, rateDate);
            rangeAndAmount.forEach((field, value) -> {
                setParamValue(userFilledFields, dataMap, field, value);
            });
        });

        return rowDataMap;
    }

    /**
     * Returns the attribution type from the row's adjustment reason, then "_attributionType", then
     * the given default. The result can still be empty.
     */
    private static String getAttributionType(Map<String, Object> dataMap, String defaultValue) {
        String attributionType = MapUtils.getString(dataMap, "entsalaryadjrsn.attributiontype");
        if (SWCStringUtils.isEmpty(attributionType)) {
            // 定调薪数据中自带的调整原因归属
            attributionType = MapUtils.getString(dataMap, "_attributionType");
        }
        if (SWCStringUtils.isEmpty(attributionType)) {
            // 全局参数
            attributionType = defaultValue;
        }
        return attributionType;
    }

    /**
     * 计算定调薪数据
     * 
     * @param rowPramMap 待计算的行数据
     * @param commonParam 通用参数
     * @return 计算后的行数据
     */
    public static Map<String, Map<String, Object>> calculate(Map<String, Map<String, Object>> rowPramMap, Map<String, Object> commonParam) {
        PersonAdjCommonParamWrapper commonParamWrapper = new PersonAdjCommonParamWrapper(commonParam);
        ExchangeRateManager rateManager = new ExchangeRateManager();
        Set<String> userFilledFields = commonParamWrapper.getUserFilledFields();
        Long excTableId = commonParamWrapper.getExcTableId();
        Date rateDate = commonParamWrapper.getRateDate();
        Boolean isModifyAmountByCurrencyPrecisionBeforeCalc = commonParamWrapper.isModifyAmountByCurrencyPrecisionBeforeCalc();

        // Percent and seep rate are calculated only when their parameters report enabled. A null
        // status counts as disabled.
        Boolean salarySeeprateParamStatus = HCDMCalculateUtils.getSalaryParamStatus("salaryseeprate");
        Boolean salaryPercentStatus = HCDMCalculateUtils.getSalaryParamStatus("salarypercent");
        // 是否依赖薪等计算，入参未指定时不依赖
        boolean isCalcDependOnGrade = (Boolean)commonParam.getOrDefault("isCalcDependOnGrade", false);

        rowPramMap.forEach((key, rowDataMap) -> {
            if (!isAllStepSuccess(rowDataMap)) {
                addStepResult(rowDataMap, PersonAdjStepName.CALCULATE, Boolean.FALSE);
                return;
            }
            // A missing standard item or amount fails the row with ERROR_013 or ERROR_012 and
            // clears the ratio outputs. A missing table, an empty match type or a grade-rank type
            // clears them without failing the row.
            Long standarditem = MapUtils.getLong(rowDataMap, "standarditem");
            if (standarditem == null || standarditem == 0) {
                addBizErrorMsg(rowDataMap, PersonAdjStepName.CALCULATE, PersonAdjBizMsg.ERROR_013);
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                return;
            }

            BigDecimal amount = (BigDecimal)MapUtils.getObject(rowDataMap, "amount");
            if (amount == null) {
                addBizErrorMsg(rowDataMap, PersonAdjStepName.CALCULATE, PersonAdjBizMsg.ERROR_012);
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                return;
            }

            Long salaryStdVid = MapUtils.getLong(rowDataMap, "salarystdv");
            String matchType = MapUtils.getString(rowDataMap, "matchtype");
            if (salaryStdVid == null || salaryStdVid == 0) {
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                setParamValue(userFilledFields, rowDataMap, "overstandardtype", null);
                return;
            }
            if (SWCStringUtils.isEmpty(matchType)) {
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                return;
            }
            if (ApplyBillConstants.MatchType.GRADE_RANK.equals(matchType)) {
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                return;
            }

            String gradeRankRange = MapUtils.getString(rowDataMap, "graderankrange");
            if ((ApplyBillConstants.MatchType.STD_DATA_VALUE.equals(matchType) || ApplyBillConstants.MatchType.PERSON_PROP.equals(matchType))
                && SWCStringUtils.isEmpty(gradeRankRange)) {
                addBizErrorMsg(rowDataMap, PersonAdjStepName.CALCULATE, PersonAdjBizMsg.ERROR_014);
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", null);
                setParamValue(userFilledFields, rowDataMap, "salarypercent", null);
                setParamValue(userFilledFields, rowDataMap, "exratevalue", null);
                return;
            }

            BigDecimal middleValue = (BigDecimal)MapUtils.getObject(rowDataMap, "stdmiddlevalue");
            BigDecimal coefficientValue = (BigDecimal)MapUtils.getObject(rowDataMap, "coefficientvalue", BigDecimal.ONE);
            // A zero coefficient counts as 1, matching the standard amount step.
            if (BigDecimal.ZERO.compareTo(coefficientValue) == 0) {
                coefficientValue = BigDecimal.ONE;
            }
            BigDecimal interValMin = (BigDecimal)MapUtils.getObject(rowDataMap, "intervalmin");
            BigDecimal interValMax = (BigDecimal)MapUtils.getObject(rowDataMap, "intervalmax");
            Long currency = MapUtils.getLong(rowDataMap, "currency");
            Integer amtPrecision = MapUtils.getInteger(rowDataMap, "currency.amtprecision", 2);
            Long stdCurrency = MapUtils.getLong(rowDataMap, "stdcurrency");
            BigDecimal exRateValue = null;
            // When the row currency differs from the table currency, the middle, min and max
            // values are converted into the row currency at the currency precision (2 if unknown),
            // so the ratios compare like with like. A missing rate fails the row with ERROR_011.
            if (excTableId != null && excTableId != 0 && rateDate != null && !Objects.equals(currency, stdCurrency)) {
                long rateDateTime = rateDate.getTime();
                ExchangeRateKey stdExRateKey = new ExchangeRateKey(currency, stdCurrency, rateDateTime, excTableId);
                ExchangeRateInfo exRate = rateManager.getExRate(stdExRateKey);
                if (exRate == null) {
                    setErrorCurrencyId(rowDataMap, stdCurrency, currency);
                    addBizErrorMsg(rowDataMap, PersonAdjStepName.CALCULATE, PersonAdjBizMsg.ERROR_011);
                    return;
                }
                middleValue = ExchangeRateHelper.exchangeRateAmount(rateManager, stdExRateKey, middleValue, amtPrecision, HCDMConstants.ROUNDING_MODE);
                interValMin = ExchangeRateHelper.exchangeRateAmount(rateManager, stdExRateKey, interValMin, amtPrecision, HCDMConstants.ROUNDING_MODE);
                interValMax = ExchangeRateHelper.exchangeRateAmount(rateManager, stdExRateKey, interValMax, amtPrecision, HCDMConstants.ROUNDING_MODE);
                exRateValue = exRate.getExchangeRate();
            }
            setParamValue(userFilledFields, rowDataMap, "exratevalue", exRateValue);
            boolean isCanCalc = true;
            if (isCalcDependOnGrade) {
                // 依赖薪等时，薪等为空则不计算薪酬百分比和薪酬渗透率
                Long salaryGradeId = MapUtils.getLong(rowDataMap, "salarygrade");
                if (salaryGradeId == null || salaryGradeId == 0L) {
                    isCanCalc = false;
                }
            }
            // Optional pre-rounding: with precision 2, an amount of 1234.567 becomes 1234.57
            // (HALF_UP) and is stored back on the row before the ratios are computed.
            if (isModifyAmountByCurrencyPrecisionBeforeCalc != null && isModifyAmountByCurrencyPrecisionBeforeCalc) {
                amount = amount.setScale(amtPrecision, RoundingMode.HALF_UP);
                rowDataMap.put("amount", amount);
            }
            // 计算薪酬百分比
            if (salaryPercentStatus != null && salaryPercentStatus && isCanCalc) {
                // 薪酬百分比计算是否启用
                BigDecimal salaryPercent = HCDMCalculateUtils.calcSalaryRatio(amount, middleValue, coefficientValue);
                if (salaryPercent == null) {
                    LOGGER.error(
                        "calculate salaryPercent is null, currency = {}, stdCurrency = {}, amount = {}, middleValue = {}, amtPrecision = {}, coefficientValue = {}。",
                        currency, stdCurrency, amount, middleValue, amtPrecision, coefficientValue);
                }
                setParamValue(userFilledFields, rowDataMap, "salarypercent", salaryPercent);
            }
            // 计算薪酬渗透率
            if (salarySeeprateParamStatus != null && salarySeeprateParamStatus && isCanCalc) {
                // 薪酬渗透率计算是否启用
                BigDecimal salarySeeprate = HCDMCalculateUtils.calcSalaryPermeability(amount, interValMin, interValMax, coefficientValue);
                if (salarySeeprate == null) {
                    LOGGER.error(
                        "calculate salarySeeprate is null, currency = {}, stdCurrency = {}, amount = {}, middleValue = {}, amtPrecision = {}, coefficientValue = {}。",
                        currency, stdCurrency, amount, middleValue, amtPrecision, coefficientValue);
                }
                setParamValue(userFilledFields, rowDataMap, "salaryseeprate", salarySeeprate);
            }
        });
        // Over-standard checking runs for every row after the loop, including rows the loop
        // failed. createOverStandardParams does its own filtering.
        List<OverStandardParam> overStandardParamList = new ArrayList<>(10);
        Map<Integer, String> overStandardParamIndex = new HashMap<>(16);
        createOverStandardParams(rowPramMap, commonParamWrapper, overStandardParamList, overStandardParamIndex);
        List<OverStandardResult> overStandardResult = IStdTableSpiService.get().calculateIsOverStandard(overStandardParamList);
        if (CollectionUtils.isEmpty(overStandardResult)) {
            return rowPramMap;
        }
        // Result i belongs to the row stored at overStandardParamIndex[i].
        for (int indexR = 0; indexR < overStandardResult.size(); indexR++) {
            String unionId = overStandardParamIndex.get(indexR);
            Map<String, Object> dataMap = rowPramMap.get(unionId);
            OverStandardResult standardResult = overStandardResult.get(indexR);
            if (!standardResult.isSuccess()) {
                addBackendErrorMsg(dataMap, PersonAdjStepName.CALCULATE, standardResult.getMessage());
                LOGGER.error(standardResult.getMessage());
                continue;
            }
            OverStandardEnum stdOverStandardEnum = standardResult.getOverStandardEnum();

            if (CollectionUtils.isEmpty(dataMap) || stdOverStandardEnum == null) {
                dataMap.put("overstandardtype", null);
                continue;
            }
            // The result is written only when the entry has excess control set. Otherwise the
            // field is left as is.
            String excessControl = MapUtils.getString(dataMap, "excesscontrol");
            // 标准项未启用“薪酬超标”则不处理超标结果 代表直接不超标处理
            if (SWCStringUtils.isNotEmpty(excessControl)) {
                dataMap.put("overstandardtype", stdOverStandardEnum.getCode());
            }
        }
        return rowPramMap;
    }

    /**
     * Builds one over-standard request per row that has excess control, a standard item, a table,
     * a range and an amount. Other rows get their type cleared or a backend error under
     * CALCULATE_OVER_STANDARD. Only the apply bill also sends currency and exchange settings, so
     * the service can compare in the row currency.
     */
    private static void createOverStandardParams(Map<String, Map<String, Object>> rowPramMap, PersonAdjCommonParamWrapper wrapper,
        List<OverStandardParam> overStandardParamList, Map<Integer, String> overStandardParamIndex) {
        String stdItemNullErrorMsg = ResManager.loadKDString("定调薪项目为空，无法计算，请先填写定调薪项目。", "PersonAdjHelper_13", SWC_HCDM_BUSINESS, new Object[0]);
        String stdTableNullErrorMsg = ResManager.loadKDString("标准表为空，无法计算，请先更新人员信息及匹配。", "PersonAdjHelper_14", SWC_HCDM_BUSINESS, new Object[0]);
        String gradeRankRangeNullErrorMsg =
            ResManager.loadKDString("薪等薪档区间为空，无法计算，请先更新人员信息及匹配。", "PersonAdjHelper_15", SWC_HCDM_BUSINESS, new Object[0]);

        Set<String> userFilledFields = wrapper.getUserFilledFields();
        String baseEntityId = wrapper.getBaseEntityId();
        Date rateDate = wrapper.getRateDate();
        Long excTableId = wrapper.getExcTableId();
        rowPramMap.forEach((key, dataMap) -> {
            String excessControl = MapUtils.getString(dataMap, "excesscontrol");
            if (SWCStringUtils.isEmpty(excessControl)) {
                setParamValue(userFilledFields, dataMap, "overstandardtype", null);
                return;
            }
            Long stdTableVid = MapUtils.getLong(dataMap, "salarystdv");
            Long standardItemId = MapUtils.getLong(dataMap, "standarditem");
            BigDecimal amount = (BigDecimal)MapUtils.getObject(dataMap, "amount");
            if (standardItemId == null) {
                addBackendErrorMsg(dataMap, PersonAdjStepName.CALCULATE_OVER_STANDARD, stdItemNullErrorMsg);
                return;
            }
            if (stdTableVid == null) {
                addBackendErrorMsg(dataMap, PersonAdjStepName.CALCULATE_OVER_STANDARD, stdTableNullErrorMsg);
                return;
            }
            String gradeRankRange = MapUtils.getString(dataMap, "graderankrange");
            if (SWCStringUtils.isEmpty(gradeRankRange)) {
                setParamValue(userFilledFields, dataMap, "overstandardtype", null);
                addBackendErrorMsg(dataMap, PersonAdjStepName.CALCULATE_OVER_STANDARD, gradeRankRangeNullErrorMsg);
                return;
            }
            if (amount == null) {
                // 金额为空，不作计算
                setParamValue(userFilledFields, dataMap, "overstandardtype", null);
                LOGGER.error("hcdm applybill calculate amount == null, key = {}", key);
                return;
            }
            OverStandardParam param = new OverStandardParam();
            param.setStdTableId(stdTableVid);
            param.setStdItemId(standardItemId);
            param.setAmount(amount);
            param.setBinaryString(gradeRankRange);
            param.setCoefficientIds((List<Long>)MapUtils.getObject(dataMap, "stdcoefficientv"));
            if ("hcdm_applybill".equals(baseEntityId)) {
                param.setCurrency(MapUtils.getLong(dataMap, "currency"));
                param.setExchangeTableId(excTableId);
                param.setExchangeRateDate(rateDate);
            }
            overStandardParamIndex.put(overStandardParamList.size(), key);
            overStandardParamList.add(param);
        });
    }

    /**
     * Uses an open upper bound, so every priority from msgPriority upward is included.
     */
    public static Map<String, List<String>> generateErrorMsg(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam, String entityNumber,
        Integer msgPriority) {
        return generateErrorMsg(matchResult, commonParam, entityNumber, msgPriority, Integer.MAX_VALUE);
    }

    /**
     * 生成一个区间，而不是单个优先级，如果想限制优先级可以设置
     */
    public static Map<String, List<String>> generateErrorMsg(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam, String entityNumber,
        Integer minMsgPriority, Integer maxMsgPriority) {
        // Returns row key → rendered messages whose priority level lies within the inclusive
        // range. For example, min 2 and max 3 keep levels 2 and 3. Rows without matching messages
        // are omitted, and invalid input returns an empty map. Currency names are resolved first
        // so that templates can use them.
        Map<String, List<String>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(matchResult) || SWCStringUtils.isEmpty(entityNumber) || minMsgPriority == null || maxMsgPriority == null) {
            return new HashMap<>(16);
        }
        setErrorCurrencyName(matchResult);
        AdjBizEntityType entityType = AdjBizEntityType.getByCode(entityNumber);

        matchResult.forEach((key, dataMap) -> {
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            List<String> msgList =
                errorEntities.stream()
                    .filter(
                        item -> item.getMsgPriority().getLevel() >= minMsgPriority
                            && item.getMsgPriority().getLevel() <= maxMsgPriority)
                    .map(item -> {
                        String msg;
                        msg = item.getMsg(dataMap, commonParam, Collections.emptyMap(), entityType);
                        return msg;
                    })
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(msgList)) {
                return;
            }
            result.put(key, msgList);
        });

        return result;
    }

    public static Map<String, List<String>> groupAndGenerateErrorMsg(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam,
        String entityNumber, Integer msgPriority) {
        // Uses an open upper bound, so every priority from msgPriority upward is included.
        return groupAndGenerateErrorMsg(matchResult, commonParam, entityNumber, msgPriority, Integer.MAX_VALUE);
    }

    /**
     * The first pass collects standard item names per group (bill id for the candidate bill,
     * adjfile otherwise) and error code, for codes that need grouping. The second pass renders
     * each message with those names joined by "、". For example, two rows of the same file with
     * items A and B and the same grouped code both show "A、B".
     */
    public static Map<String, List<String>> groupAndGenerateErrorMsg(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam,
        String entityNumber, Integer minMsgPriority, Integer maxMsgPriority) {
        Map<String, List<String>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(matchResult) || SWCStringUtils.isEmpty(entityNumber) || minMsgPriority == null || maxMsgPriority == null) {
            return new HashMap<>(16);
        }

        setErrorCurrencyName(matchResult);
        AdjBizEntityType entityType = AdjBizEntityType.getByCode(entityNumber);

        Map<String, Boolean> isNeesItemGroupMap = new HashMap<>(matchResult.size());
        Map<String, List<String>> itemNameMap = new HashMap<>(matchResult.size());
        String groupKeyField = "hcdm_canddecapprbill".equalsIgnoreCase(entityNumber) ? "billid" : "adjfile";
        matchResult.forEach((key, dataMap) -> {
            // A row without a group key falls into group 0, so such rows share item names.
            Object groupKeyValue = MapUtils.getObject(dataMap, groupKeyField, 0L);
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            for (PersonAdjErrorEntity errorEntity : errorEntities) {
                String errorCode = errorEntity.getErrorCode();
                if (SWCStringUtils.isEmpty(errorCode)) {
                    continue;
                }
                // Whether a code needs grouping is decided once per code, by the first entity seen
                // with that code.
                Boolean isNeedItemGroup = isNeesItemGroupMap.computeIfAbsent(errorCode, item -> errorEntity.isNeedItemGroup(entityType));
                if (isNeedItemGroup) {
                    List<String> itemNames = itemNameMap.computeIfAbsent(groupKeyValue + "#" + errorCode, item -> new ArrayList<>(10));
                    String itemName = MapUtils.getString(dataMap, "standarditem.name");
                    if (SWCStringUtils.isNotEmpty(itemName)) {
                        itemNames.add(itemName);
                    }
                }
            }
        });

        matchResult.forEach((key, dataMap) -> {
            Object groupKeyValue = MapUtils.getObject(dataMap, groupKeyField, 0L);
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            List<String> msgList =
                errorEntities.stream()
                    .filter(item -> (item.getMsgPriority().getLevel() >= minMsgPriority
                        && item.getMsgPriority().getLevel() <= maxMsgPriority))
                    .map(item -> {
                        List<String> itemNameList =
                            ((List<String>)MapUtils.getObject(itemNameMap, groupKeyValue + "#" + item.getErrorCode(), Collections.emptyList()))
                                .stream()
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());
                        String groupItemName = String.join("、", itemNameList);
                        return item.getMsg(dataMap, commonParam, ImmutableMap.of("standarditem.name", groupItemName), entityType);
                    })
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(msgList)) {
                return;
            }
            result.put(key, msgList);
        });

        return result;
    }

    /**
     * Groups item names like groupAndGenerateErrorMsg, but selects messages by their
     * PersonAdjBizMsg being in errorCodeSet instead of by priority.
     */
    public static Map<String, List<String>> groupAndGenerateErrorMsgByErrorCode(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam,
        String entityNumber, Set<PersonAdjBizMsg> errorCodeSet) {
        Map<String, List<String>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(matchResult) || SWCStringUtils.isEmpty(entityNumber) || CollectionUtils.isEmpty(errorCodeSet)) {
            return new HashMap<>(16);
        }

        setErrorCurrencyName(matchResult);
        AdjBizEntityType entityType = AdjBizEntityType.getByCode(entityNumber);

        Map<String, Boolean> isNeesItemGroupMap = new HashMap<>(matchResult.size());
        Map<String, List<String>> itemNameMap = new HashMap<>(matchResult.size());
        String groupKeyField = "hcdm_canddecapprbill".equalsIgnoreCase(entityNumber) ? "billid" : "adjfile";
        matchResult.forEach((key, dataMap) -> {
            Object groupKeyValue = MapUtils.getObject(dataMap, groupKeyField, 0L);
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            for (PersonAdjErrorEntity errorEntity : errorEntities) {
                String errorCode = errorEntity.getErrorCode();
                if (SWCStringUtils.isEmpty(errorCode)) {
                    continue;
                }
                Boolean isNeedItemGroup = isNeesItemGroupMap.computeIfAbsent(errorCode, item -> errorEntity.isNeedItemGroup(entityType));
                if (isNeedItemGroup) {
                    List<String> itemNames = itemNameMap.computeIfAbsent(groupKeyValue + "#" + errorCode, item -> new ArrayList<>(10));
                    String itemName = MapUtils.getString(dataMap, "standarditem.name");
                    if (SWCStringUtils.isNotEmpty(itemName)) {
                        itemNames.add(itemName);
                    }
                }
            }
        });

        matchResult.forEach((key, dataMap) -> {
            Object groupKeyValue = MapUtils.getObject(dataMap, groupKeyField, 0L);
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            List<String> msgList = errorEntities.stream().filter(item -> (errorCodeSet.contains(item.getErrorMsg()))).map(item -> {
                List<String> itemNameList = ((List<String>)MapUtils.getObject(itemNameMap, groupKeyValue + "#" + item.getErrorCode(), Collections.emptyList()))
                    .stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
                String groupItemName = String.join("、", itemNameList);
                return item.getMsg(dataMap, commonParam, ImmutableMap.of("standarditem.name", groupItemName), entityType);
            }).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(msgList)) {
                return;
            }
            result.put(key, msgList);
        });

        return result;
    }

    /**
     * Adds an ERROR with the RZD_BIZ_TIPS priority and fails the step, so the row is skipped by
     * later steps.
     */
    private static void addRZDBizErrorMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, PersonAdjBizMsg errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.ERROR, PersonAdjMsgShowPriority.RZD_BIZ_TIPS));
        addStepResult(dataMap, stepName, Boolean.FALSE);
    }

    /**
     * Adds an ERROR with the BIZ_TIPS priority and fails the step.
     */
    private static void addBizErrorMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, PersonAdjBizMsg errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.ERROR, PersonAdjMsgShowPriority.BIZ_TIPS));
        addStepResult(dataMap, stepName, Boolean.FALSE);
    }

    /**
     * String variant of the BIZ_TIPS error, also failing the step.
     */
    private static void addBizErrorMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, String errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.ERROR, PersonAdjMsgShowPriority.BIZ_TIPS));
        addStepResult(dataMap, stepName, Boolean.FALSE);
    }

    /**
     * Adds a warning only. No step result is recorded, so the row continues to later steps.
     */
    private static void addBizWarnMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, PersonAdjBizMsg bizMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(bizMsg, PersonAdjMsgLevel.WARN, PersonAdjMsgShowPriority.BIZ_TIPS));
    }

    /**
     * Applies the same backend error to every row and fails the given step for each.
     */
    private static void setAllDataBackendErrorMsg(Map<String, Map<String, Object>> param, PersonAdjStepName stepName, String errorMsg) {
        param.forEach((key, dataMap) -> {
            addBackendErrorMsg(dataMap, stepName, errorMsg);
        });
    }

    /**
     * Adds an ERROR with the BACKEND priority and fails the step.
     */
    private static void addBackendErrorMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, String errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.ERROR, PersonAdjMsgShowPriority.BACKEND));
        addStepResult(dataMap, stepName, Boolean.FALSE);
    }

    /**
     * Enum variant of the BACKEND error, also failing the step.
     */
    private static void addBackendErrorMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, PersonAdjBizMsg errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.ERROR, PersonAdjMsgShowPriority.BACKEND));
        addStepResult(dataMap, stepName, Boolean.FALSE);
    }

    /**
     * Backend warning. It does not touch step results, so it never stops the row.
     */
    private static void addBackendWarnMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, PersonAdjBizMsg errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.WARN, PersonAdjMsgShowPriority.BACKEND));
    }

    /**
     * String variant of the backend warning, also leaving step results untouched.
     */
    private static void addBackendWarnMsg(Map<String, Object> dataMap, PersonAdjStepName stepName, String errorMsg) {
        List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.computeIfAbsent("_errorMsgList", item -> (new ArrayList<>()));
        errorEnumList.add(new PersonAdjErrorEntity(errorMsg, PersonAdjMsgLevel.WARN, PersonAdjMsgShowPriority.BACKEND));
    }

    /**
     * Builds one version query per row that needs an adjfile BO id and a start date. bsled equals
     * the start date, so the version valid on that day is sought. With "_isUseSectionTime", the
     * row's end date (or the system maximum end date) is used instead, to cover a period.
     */
    private static List<Map<String, Object>> doBeforeMatchFileVersion(Map<String, Map<String, Object>> param) {
        List<Map<String, Object>> queryParamList = new ArrayList<>(10);
        param.forEach((key, dataMap) -> {
            if (!isAllStepSuccess(dataMap)) {
                addStepResult(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, Boolean.FALSE);
                return;
            }
            Long adjFileBoId = MapUtils.getLong(dataMap, "adjfile");
            if (adjFileBoId == null || adjFileBoId == 0) {
                addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_004);
                return;
            }
            Date startDate = (Date)MapUtils.getObject(dataMap, "startdate");
            if (startDate == null) {
                addBizErrorMsg(dataMap, PersonAdjStepName.MATCH_ADJ_FILE_VERSION, PersonAdjBizMsg.ERROR_001);
                return;
            }

            Boolean isUseSectionTime = MapUtils.getBoolean(dataMap, "_isUseSectionTime", false);
            Date endDate = (Date)MapUtils.getObject(dataMap, "enddate");
            if (endDate == null) {
                endDate = TimelineServiceHelper.getSysMaxEffEndDate();
            }

            Map<String, Object> queryParam = new HashMap<>(16);
            queryParam.put("_uniquecode", key);
            queryParam.put("adjFileBoId", MapUtils.getLong(dataMap, "adjfile"));
            queryParam.put("bsed", startDate);
            queryParam.put("bsled", isUseSectionTime ? endDate : startDate);
            queryParam.put("employeeId", MapUtils.getLong(dataMap, "employee"));
            queryParam.put("assignmentId", MapUtils.getLong(dataMap, "assignment"));
            queryParamList.add(queryParam);
        });
        return queryParamList;
    }

    /**
     * Renders the ERROR_016 text for the decision record from the file itself, filling each
     * MessageFormat parameter by field name. "_matchAdminOrgName" maps to the file's admin org
     * name, matching the key put on the row.
     */
    private static String getNoAdjFilePermMsg(DynamicObject adjFile) {
        PersonAdjBizMsg.MsgDataDesc errorMsgDataDesc = PersonAdjBizMsg.ERROR_016.getMsgDataDesc(AdjBizEntityType.ADJ_RECORD);
        String errorMsg = errorMsgDataDesc.getLocaleName().loadKDString();
        String[] paramNames = errorMsgDataDesc.getParamNames();
        if (!SWCArrayUtils.isEmpty(paramNames)) {
            Object[] paramValues = new String[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                String paramField = paramNames[i];
                Object paramValue;
                if ("_matchAdminOrgName".equals(paramField)) {
                    paramValue = adjFile.get("adminorg.name");
                } else {
                    paramValue = adjFile.get(paramField);
                }
                paramValues[i] = paramValue;
            }
            errorMsg = MessageFormat.format(errorMsg, paramValues);
        }
        return errorMsg;
    }

    /**
     * 提示信息
     *
     * @param tipsMessageList 消息
     * @param operateName 操作名称
     * @param formView 表单视图
     * @param isShowSuccess 是否显示成功提示
     */
    public static void showTips(List<String> tipsMessageList, String operateName, String title, IFormView formView, boolean isShowSuccess) {
        // An empty list shows an optional success notification, a single message shows an error
        // notification, and several messages open an operation result form.
        if (CollectionUtils.isEmpty(tipsMessageList)) {
            if (isShowSuccess) {
                formView.showSuccessNotification(ResManager.loadKDString("{0}成功。", "ApplyBillEdit_18", "swc-hcdm-formplugin", new Object[] {operateName}));
            }
            return;
        }
        if (tipsMessageList.size() == 1) {
            formView.showErrorNotification(tipsMessageList.get(0));
            return;
        }
        FormShowParameter adf = SWCShowFormServiceHelper.getOperationResultParameter(operateName, title, tipsMessageList);
        formView.showForm(adf);
    }

    /**
     * 提示信息
     *
     * @param tipsMessageList 消息
     * @param operateName 操作名称
     * @param formView 表单视图
     */
    public static void showTips(List<String> tipsMessageList, String operateName, String title, IFormView formView) {
        // Same as the full overload, with the success notification always shown.
        showTips(tipsMessageList, operateName, title, formView, true);
    }

    /**
     * Demotes the listed messages to BACKEND priority in place, so that priority-filtered message
     * generation can leave them out.
     */
    public static void lowerMessagePriority(Map<String, Map<String, Object>> matchResult, Set<PersonAdjBizMsg> messagesSet) {
        if (CollectionUtils.isEmpty(matchResult) || CollectionUtils.isEmpty(messagesSet)) {
            return;
        }
        matchResult.forEach((key, dataMap) -> {
            List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.get("_errorMsgList");
            if (CollectionUtils.isEmpty(errorEnumList)) {
                return;
            }
            for (PersonAdjErrorEntity errorEntity : errorEnumList) {
                if (errorEntity.getErrorMsg() != null && messagesSet.contains(errorEntity.getErrorMsg())) {
                    errorEntity.setMsgPriority(PersonAdjMsgShowPriority.BACKEND);
                }
            }
        });
    }

    /**
     * 根据错误码过滤行
     *
     * @param matchResult 所有人的信息
     * @param errorSet 错误码集合
     * @param isRemove 是否需要将匹配到的从所有人的信息中移除
     * @return 有错误码的所有人信息
     */
    public static Map<String, Map<String, Object>> filterMsgByErrorCode(Map<String, Map<String, Object>> matchResult, Set<PersonAdjBizMsg> errorSet,
        boolean isRemove) {
        // Returns the rows holding any message whose PersonAdjBizMsg is in errorSet, as a new map.
        // With isRemove those rows are also removed from matchResult, which must then be mutable.
        if (CollectionUtils.isEmpty(errorSet) || CollectionUtils.isEmpty(matchResult)) {
            return Collections.emptyMap();
        }

        Map<String, Map<String, Object>> removed = matchResult.entrySet().stream().filter(entry -> {
            Map<String, Object> dataMap = entry.getValue();
            List<PersonAdjErrorEntity> errorEnumList = (List<PersonAdjErrorEntity>)dataMap.get("_errorMsgList");
            if (CollectionUtils.isEmpty(errorEnumList)) {
                return false;
            }
            return errorEnumList.stream().anyMatch(item -> (errorSet.contains(item.getErrorMsg())));
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> first));

        if (CollectionUtils.isEmpty(removed)) {
            return Collections.emptyMap();
        }

        if (isRemove) {
            matchResult.keySet().removeAll(removed.keySet());
        }
        return removed;
    }

    /**
     * 根据错误码生成错误信息，只处理行上与错误码直接相关的错误信息
     * 
     * @param matchResult 匹配到的信息
     * @param commonParam 通用参数
     * @param entityNumber 实体编码
     * @param errorCodeSet 错误码
     * @return 每个人的错误信息
     */
    public static Map<String, List<String>> generateErrorMsgByErrorCode(Map<String, Map<String, Object>> matchResult, Map<String, Object> commonParam,
        String entityNumber, Set<PersonAdjBizMsg> errorCodeSet) {
        // Renders only the messages whose PersonAdjBizMsg is in errorCodeSet, without item
        // grouping.
        Map<String, List<String>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(matchResult) || SWCStringUtils.isEmpty(entityNumber) || CollectionUtils.isEmpty(errorCodeSet)) {
            return new HashMap<>(16);
        }
        setErrorCurrencyName(matchResult);
        AdjBizEntityType entityType = AdjBizEntityType.getByCode(entityNumber);
        matchResult.forEach((key, dataMap) -> {
            List<PersonAdjErrorEntity> errorEntities = (List<PersonAdjErrorEntity>)MapUtils.getObject(dataMap, "_errorMsgList", Collections.emptyList());
            List<String> msgList = errorEntities.stream().filter(item -> (errorCodeSet.contains(item.getErrorMsg()))).map(item -> {
                String msg;
                msg = item.getMsg(dataMap, commonParam, Collections.emptyMap(), entityType);
                return msg;
            }).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(msgList)) {
                return;
            }
            result.put(key, msgList);
        });

        return result;
    }

    /**
     * 根据员工ID查询该员工的定调薪档案信息
     * 
     * @param employeeIdList 员工ID集合
     * @return 所有人的定调薪信息key：employeeId
     */
    private static Map<Long, Map<Long, List<DynamicObject>>> queryAdjFileByEmployeeId(List<Long> employeeIdList) {
        // Loads the current versions of all files of the given employees, grouped by employee and
        // then by file BO id. Each BO's list is sorted by bsed ascending, so index 0 is the
        // earliest.
        if (CollectionUtils.isEmpty(employeeIdList)) {
            return Collections.emptyMap();
        }

        SWCDataServiceHelper adjFileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dynamicObjects = adjFileHelper.load(
            "id,boid,name,number,employee.id,status,filestatus,datastatus,bsed,bsled,firstbsed,assignment,adminorg,empposorgrel.isdeleted,empposorgrel,empposorgrel.number,empposorgrel.employee,empposorgrel.assignment",
            new QFilter[] {new QFilter("employee.id", "in", employeeIdList), new QFilter("iscurrentversion", "=", "1")});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyMap();
        }

        return Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(item -> (item.getLong("employee.id")),
                Collectors.groupingBy(item -> (item.getLong("boid")), Collectors.collectingAndThen(Collectors.toList(), list -> {
                    list.sort(Comparator.comparing(obj -> obj.getDate("bsed")));
                    return list;
                }))));
    }

    /**
     * 根据入参匹配对应的档案BoId，并返回map
     * 
     * @param matchParam 入参
     * @param commonParam 通用参数
     * @return 返回的匹配到的数据
     */
    public static Map<String, List<DynamicObject>> matchFileBoid(Map<String, Map<String, Object>> matchParam, Map<String, Object> commonParam) {
        // 查询所有人的定调薪档案信息
        List<Long> employeeIdList = new ArrayList<>(10);
        // Rows without an employee are skipped silently, both here and in the matching below.
        matchParam.forEach((key, dataMap) -> {
            Long employeeId = MapUtils.getLong(dataMap, "employee");
            if (employeeId == null || employeeId == 0) {
                return;
            }
            employeeIdList.add(employeeId);
        });

        Map<Long, Map<Long, List<DynamicObject>>> queryAdjFileVersionMap = queryAdjFileByEmployeeId(employeeIdList);

        // 校验各人员的定调薪档案并返回
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        // Status codes accepted as usable file states, checked against "status" when collecting
        // and against "filestatus" for a chosen file.
        Set<String> enableStatus = ImmutableSet.of("C", "D");
        matchParam.forEach((key, dataMap) -> {
            Long fileBoId = MapUtils.getLong(dataMap, "adjfile", 0L);
            Long employeeId = MapUtils.getLong(dataMap, "employee", 0L);
            if (employeeId == 0L) {
                return;
            }
            String adjFileNumber = MapUtils.getString(dataMap, "adjfile.number");
            Date startDate = (Date)MapUtils.getObject(dataMap, "startdate");

            Map<Long, List<DynamicObject>> fileListOfBoIdMap = queryAdjFileVersionMap.getOrDefault(employeeId, Collections.emptyMap());
            if (CollectionUtils.isEmpty(fileListOfBoIdMap)) {
                // 该人员无定调薪档案
                addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA,
                    ResManager.loadKDString(
                        "该人员无定调薪档案，若需进行后续定调薪业务，请先创建档案再导入定调数据；若无需进行后续定调薪业务及创建档案，请调整至无档案模板导入定调薪数据。",
                        "DecAdjInfoHisMatchFileValidator_0", "swc-hcdm-formplugin", new Object[0]));
                return;
            }

            // Without a file number, every version whose status is accepted and whose first
            // effective date is not after the start date is taken. The list is stored under
            // "$_adjFileList" and in the result.
            if (fileBoId == 0L) {
                // 未填写档案：取该人员下状态有效且首次生效日期不晚于开始日期的所有档案
                List<DynamicObject> tempResult = new ArrayList<>(10);
                fileListOfBoIdMap.forEach((boId, dynamicObjects) -> {
                    dynamicObjects.forEach(dynamicObject -> {
                        if (!enableStatus.contains(dynamicObject.getString("status"))) {
                            return;
                        }
                        Date firstBsed = dynamicObject.getDate("firstbsed");
                        // A version is rejected when the start date is missing, firstbsed is
                        // missing, or SWCDateTimeUtils.dayBefore(startDate, firstBsed) holds.
                        if (startDate == null || firstBsed == null || SWCDateTimeUtils.dayBefore(startDate, firstBsed)) {
                            return;
                        }
                        tempResult.add(dynamicObject);
                    });
                });
                if (CollectionUtils.isEmpty(tempResult)) {
                    addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA, ResManager.loadKDString("当前生效日期下没有匹配到有效的档案版本，请调整生效日期。",
                        "DecAdjInfoHisMatchFileValidator_3", "swc-hcdm-formplugin", new Object[0]));
                    return;
                }
                dataMap.put("$_adjFileList", tempResult);
                result.put(key, tempResult);
                return;
            }

            // 已填写档案：校验档案是否属于该人员、档案状态及首次生效日期
            List<DynamicObject> dynamicObjects = fileListOfBoIdMap.get(fileBoId);
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA,
                    ResManager.loadKDString("所填写的档案编号“{0}”不属于该人员，请调整。", "DecAdjInfoHisMatchFileValidator_1", "swc-hcdm-formplugin", new Object[] {adjFileNumber}));
                return;
            }
            // Only the earliest version of the chosen file is checked for status and first
            // effective date.
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (!enableStatus.contains(dynamicObject.getString("filestatus"))) {
                addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA,
                    ResManager.loadKDString("该人员定调薪档案状态为{0}，只有定调薪档案状态为“已审核”或“已失效”才能进行操作。", "DecAdjInfoHisMatchFileValidator_2",
                        "swc-hcdm-formplugin", new Object[] {getStatusName(dynamicObject.getString("filestatus"))}));
                return;
            }
            Date firstBsed = dynamicObject.getDate("firstbsed");
            if (startDate == null || firstBsed == null || SWCDateTimeUtils.dayBefore(startDate, firstBsed)) {
                addBizErrorMsg(dataMap, PersonAdjStepName.QUERY_PERSON_DATA,
                    ResManager.loadKDString("当前生效日期下没有匹配到有效的档案版本，请调整生效日期。", "DecAdjInfoHisMatchFileValidator_3", "swc-hcdm-formplugin", new Object[0]));
                return;
            }

            List<DynamicObject> adjFileList = Collections.singletonList(dynamicObject);
            dataMap.put("$_adjFileList", adjFileList);
            result.put(key, adjFileList);
        });

        return result;
    }

    /**
     * Returns the display name of a file status code, for use in the status error message.
     */
    private static String getStatusName(String status) {
        return AdjFileStatusEnum.getDisplayNameByCode(status);
    }

}
