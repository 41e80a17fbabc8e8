/*
 * Answers a batch request for person attribute values and returns a map with "data" (each param's
 * uniqueCode mapped to result field names and values), "issuccess" and "message".
 * getPersonProperty validates the input. queryPropertyData then pre-fills every requested field
 * with null, loads the enabled fetch configurations for the fetch type, and takes either the
 * DecAdj path or the candidate path. Each path fills a PersonInfoMidParam whose maps lead from ids
 * found in source rows back to the ids that key the caller's params. assembleFilterBeforeQueryData
 * runs one query per configuration; queryPersonPropData, matchBsedData and nearByFetchData then
 * choose rows per param, and setMatchDataToResultMap copies their values in.
 */
package kd.swc.hcdm.business.application.sdkservice;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjPersonPropSpiService;
import kd.sdk.swc.hcdm.common.dto.adj.PersonPropParam;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.applybill.helper.FetchDataConfigHelper;
import kd.swc.hcdm.business.domain.decadj.fetchdata.entity.NearByFetchEntity;
import kd.swc.hcdm.business.domain.decadj.fetchdata.enums.NearByFetchTypeEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪人员属性获取spi接口
 */
public class DecAdjPersonPropSpiServiceImpl implements IDecAdjPersonPropSpiService {

    private static Log logger = LogFactory.getLog(DecAdjPersonPropSpiServiceImpl.class);
    /**
     * Upper bound on params per call, checked in validateParams: 500 passes and 501 is rejected
     * before any query runs. The rejection text spells out 500 on its own, so the number and the
     * text must change together.
     */
    private static int BATCH_SIZE = 500;

    /**
     * Expected problems are reported through the "issuccess" ("true"/"false" as strings) and
     * "message" keys, not thrown. Any exception raised while working is logged and rethrown as
     * KDBizException.
     */
    @Override
    public Map<String, Object> getPersonProperty(String suitEntity, String fetchDataType, List<PersonPropParam> params) {
        logger.debug("suitEntity is:{},fetchDataType is:{},params is:{}", suitEntity,
            fetchDataType, JSONObject.toJSON(params));
        // 组装返回结果:{"data":{"test03":{"jz":3.0,"deptid":[100271]},"test01":{"jz":null}},"issuccess":"true|false","message":"成功|失败"}
        try {
            // dataMap is stored in resultMap by reference, so every helper that later reads
            // resultMap.get("data") writes into this same map, which the emptiness check below
            // reads.
            Map<String, Object> resultMap = new HashMap(16);
            Map<String, Map<String, Object>> dataMap = new HashMap<>(16);
            resultMap.put("data", dataMap);
            // Starts as success; helpers set issuccess to "false" and set a message when they stop
            // early.
            resultMap.put("issuccess", "true");
            resultMap.put("message", "");
            // validateParams has already written the reason into "message", so only the flag is
            // set here.
            if (!validateParams(suitEntity, fetchDataType, params, resultMap)) {
                resultMap.put("issuccess", "false");
                return resultMap;
            }
            // Fills dataMap in place and may itself set issuccess and message; missing
            // configuration or missing ids never raise an exception.
            queryPropertyData(suitEntity, fetchDataType, params, resultMap);

            // Marked as a failure only when dataMap is still empty and no helper left a message,
            // so a more specific earlier message is never replaced. initAllDataNull adds one entry
            // per uniqueCode before any query runs.
            if (MapUtils.isEmpty(dataMap) && StringUtils.isBlank((String)resultMap.get("message"))) {
                resultMap.put("issuccess", "false");
                resultMap.put("message", "has not query data!");
            }
            return resultMap;
        } catch (Exception ex) {
            logger.info("error %s", ex);
            // The exception message becomes the {0} argument of the localized text, and the
            // original exception is kept as the cause of the KDBizException.
            String errorMsg = ResManager.loadKDString("未知异常,请查看日志。{0}", "DecAdjPersonPropServiceImpl_0",
                "swc-hcdm-business", ex.getMessage());
            throw new KDBizException(ex, new ErrorCode("", errorMsg));
        }
    }

    /**
     * The null pre-fill runs before the configuration lookup, so every uniqueCode gets its full
     * set of keys even when the lookup finds nothing. The cached data for the fetch configuration
     * entity is dropped before loading, so edits to configurations take effect on the next call.
     */
    private void queryPropertyData(String suitEntity, String fetchDataType, List<PersonPropParam> params,
        Map<String, Object> resultMap) {
        // 将合约实体对应的对照配置信息转为map
        Map<Long, String> contrastIdToFieldMap = CommonHcdmBizHelper.getContrastPropByEntity(suitEntity);
        // 初始化返回结果数据
        initAllDataNull(params, resultMap, contrastIdToFieldMap);
        // 批量获取数据获取源
        BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType("hcdm_adjfetchcfg"));
        // Only enabled configurations (enable = "1") take part.
        QFilter adjFilter = new QFilter("enable", "=", "1");
        // The pattern matches only when the code sits between two commas in the stored value. For
        // example, a stored ",1,3," matches type "3", while a stored ",13," does not.
        adjFilter.and("fetchdatatype", "like", "%," + fetchDataType + ",%");
        // Whole objects are loaded rather than a field projection, because
        // assembleFilterBeforeQueryData reads each configuration's fetchfieldentry and
        // fetchsortentry collections.
        DynamicObject[] fetchCfgDyns = loadDataFromDB("hcdm_adjfetchcfg", new QFilter[] {adjFilter});
        // With no configuration, the data section keeps only the nulls from initAllDataNull.
        if (ObjectUtils.isEmpty(fetchCfgDyns)) {
            resultMap.put("issuccess", "false");
            resultMap.put("message", "no startup configuration!");
            return;
        }

        // 定调薪相关取数
        if (isDecAdjRelatedFetchDataType(fetchDataType)) {
            fetchByDecAdjType(fetchDataType, params, resultMap, contrastIdToFieldMap, fetchCfgDyns);
        }

        // 候选人取数
        if (FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode().equals(fetchDataType)) {
            fetchByCandidate(fetchDataType, params, resultMap, contrastIdToFieldMap, fetchCfgDyns);
        }
    }

    /**
     * Params are grouped by onBoardId, which validateParams requires to be positive for this type,
     * so params that share an onboarding record end up in one list. Each onboarding record found
     * is then indexed under its candidate, so rows fetched by candidate can be traced back to
     * onboarding ids and from there to params.
     */
    private void fetchByCandidate(String fetchDataType, List<PersonPropParam> params, Map<String, Object> resultMap,
        Map<Long, String> contrastIdToFieldMap, DynamicObject[] fetchCfgDyns) {
        // 根据需要去查询的下一个对象的候选人过滤条件来组装中间对象
        Map<Long, List<PersonPropParam>> onBoardIdToParamMap =
            params.stream().collect(Collectors.groupingBy(PersonPropParam::getOnBoardId));
        // 查询入职信息获取ID和候选人ID
        DynamicObject[] onbradDyns = queryDataFromDB("hom_onbrdinfo", "id,candidate,candidate.id",
            new QFilter[] {new QFilter("id", "in", onBoardIdToParamMap.keySet())});
        // This fails only when none of the requested onboarding ids exists. If only some are
        // missing, their params simply keep their null values.
        if (ArrayUtils.isEmpty(onbradDyns)) {
            resultMap.put("issuccess", "false");
            resultMap.put("message", "onBoardId not exist in database!");
            return;
        }
        // A candidate can have several onboarding records, so the value is a list. For example,
        // candidate 7 with onboarding ids 11 and 12 gives 7 → [11, 12].
        Map<Long, List<Long>> candIdToOnboardIdMap = new HashMap<>(onbradDyns.length);
        Arrays.stream(onbradDyns).forEach(obj -> {
            Long onboradId = obj.getLong("id");
            Long candId = obj.getLong("candidate.id");
            List<Long> temList = candIdToOnboardIdMap.computeIfAbsent(candId, value -> new ArrayList<>(10));
            temList.add(onboradId);
        });
        // 中间对象
        PersonInfoMidParam midParam = new PersonInfoMidParam();
        midParam.setParamIdToParamMap(onBoardIdToParamMap);
        midParam.setCandIdToOnboardIdMap(candIdToOnboardIdMap);
        assembleFilterBeforeQueryData(fetchDataType, resultMap, contrastIdToFieldMap, fetchCfgDyns, midParam);
    }

    /**
     * Each param is keyed in paramIdToParamMap by the id its personParamType names, so all three
     * id kinds share one key space. The three xxxToParamIdMap maps record which param keys a found
     * record id leads to. A param's main id maps to itself, and an extra id supplied with it maps
     * to the main id, so rows fetched by either id reach the same param.
     */
    private void fetchByDecAdjType(String fetchDataType, List<PersonPropParam> params, Map<String, Object> resultMap,
        Map<Long, String> contrastIdToFieldMap, DynamicObject[] fetchCfgDyns) {
        // 根据需要去查询的下一个对象的过滤条件来组装中间对象
        int paramSize = params.size();
        // midParam is built before these maps are filled. Its constructor keeps the references, so
        // the entries added below and by the two query helpers are all visible through midParam.
        Map<Long, List<PersonPropParam>> paramIdToParamMap = new HashMap(paramSize);
        Map<Long, List<Long>> adjFileBoIdToParamIdMap = new HashMap<>(paramSize);
        Map<Long, List<Long>> employeeIdToParamIdMap = new HashMap<>(paramSize);
        Map<Long, List<Long>> assignmentIdToParamIdMap = new HashMap<>(paramSize);
        PersonInfoMidParam midParam = new PersonInfoMidParam(paramIdToParamMap, adjFileBoIdToParamIdMap,
            employeeIdToParamIdMap, assignmentIdToParamIdMap, new HashMap<>(0));
        // 将入参分别放入到各自的关联map中
        for (PersonPropParam param : params) {
            // A param whose type matches none of the three codes goes into no map and keeps only
            // its initial null values.
            String personParamType = param.getPersonParamType();
            // For example, adjFileBoId 5 gives paramIdToParamMap 5 → [param] and
            // adjFileBoIdToParamIdMap 5 → [5].
            if (FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(personParamType)) {
                Long adjFileBoId = param.getAdjFileBoId();
                List<PersonPropParam> personPropParams =
                    paramIdToParamMap.computeIfAbsent(adjFileBoId, val -> new ArrayList<>(10));
                personPropParams.add(param);
                List<Long> paramId =
                    adjFileBoIdToParamIdMap.computeIfAbsent(adjFileBoId, value -> new ArrayList<>(10));
                paramId.add(adjFileBoId);
            } else if (FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode().equals(personParamType)) {
                Long employeeId = param.getEmployeeId();
                List<PersonPropParam> personPropParams =
                    paramIdToParamMap.computeIfAbsent(employeeId, val -> new ArrayList<>(10));
                personPropParams.add(param);
                List<Long> paramId =
                    employeeIdToParamIdMap.computeIfAbsent(employeeId, value -> new ArrayList<>(10));
                paramId.add(employeeId);

                // An assignment id carried by an employee param lets rows queried by assignment
                // resolve to this employee key. For example, employee 3 with assignment 9 adds 9 →
                // [3].
                if (param.getAssignmentId() != null && param.getAssignmentId() != 0) {
                    List<Long> employeeIds =
                        assignmentIdToParamIdMap.computeIfAbsent(param.getAssignmentId(), value -> new ArrayList<>(10));
                    employeeIds.add(employeeId);
                }
            } else if (FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode().equals(personParamType)) {
                Long assignmentId = param.getAssignmentId();
                List<PersonPropParam> personPropParams =
                    paramIdToParamMap.computeIfAbsent(assignmentId, val -> new ArrayList<>(10));
                personPropParams.add(param);
                List<Long> paramId =
                    assignmentIdToParamIdMap.computeIfAbsent(assignmentId, value -> new ArrayList<>(10));
                paramId.add(assignmentId);

                // The mirror case: an assignment param 9 that carries employee 3 adds 3 → [9], so
                // rows found by employee reach the assignment key.
                if (param.getEmployeeId() != null && param.getEmployeeId() != 0) {
                    List<Long> assignmentIds =
                        employeeIdToParamIdMap.computeIfAbsent(param.getEmployeeId(), value -> new ArrayList<>(10));
                    assignmentIds.add(assignmentId);
                }
            }
        }

        // 根据assignmentId获取employeeId
        if (!queryEmployeeByAssignId(resultMap, adjFileBoIdToParamIdMap, employeeIdToParamIdMap,
            assignmentIdToParamIdMap)) {
            // A false return means the helper has already recorded the failure in resultMap, so no
            // attribute data is fetched.
            return;
        }

        // 根据定调薪档案ID获取人员和任职经历ID
        if (!queryEmpAssignByFileId(resultMap, adjFileBoIdToParamIdMap, employeeIdToParamIdMap,
            assignmentIdToParamIdMap)) {
            // The adjustment-file lookup follows the same contract, and it runs second.
            return;
        }

        // 对需要去查询的信息启用组装
        assembleFilterBeforeQueryData(fetchDataType, resultMap, contrastIdToFieldMap, fetchCfgDyns, midParam);
    }

    /**
     * Reads the employee and assignment of each requested adjustment file and registers the file
     * id under both. Rows found by employee or assignment can then reach the file-keyed param. It
     * fails only when no file is found and no employee or assignment id is known; otherwise
     * missing files are ignored. Because it runs after queryEmployeeByAssignId, the assignments
     * added here are not resolved to employees again.
     */
    private boolean queryEmpAssignByFileId(Map<String, Object> resultMap,
        Map<Long, List<Long>> adjFileBoIdToParamIdMap, Map<Long, List<Long>> employeeIdToParamIdMap,
        Map<Long, List<Long>> assignmentIdToParamIdMap) {
        Set<Long> adjFileBoIdSet = adjFileBoIdToParamIdMap.keySet();
        if (!adjFileBoIdSet.isEmpty()) {
            logger.info("adjFileBoIdSet is:{}", adjFileBoIdSet);
            String selFields = "id,employee,employee.id,assignment,assignment.id";
            QFilter fileFilter = new QFilter("id", "in", adjFileBoIdSet);
            // A projection query is enough here; only the id columns are read, through the dotted
            // paths below.
            DynamicObject[] fileDyns = queryDataFromDB("hcdm_adjfileinfo", selFields, new QFilter[] {fileFilter});
            // For example, one missing file id plus one employee param leaves
            // employeeIdToParamIdMap non-empty. Processing then continues, and only the file param
            // stays null.
            if (ArrayUtils.isEmpty(fileDyns) && employeeIdToParamIdMap.isEmpty()
                && assignmentIdToParamIdMap.isEmpty()) {
                resultMap.put("issuccess", "false");
                resultMap.put("message", "adjFileBoid not exist in database!");
                return false;
            }
            // Several files of one employee append to the same list. For example, files 5 and 6 of
            // employee 3 give 3 → [..., 5, 6], and each id is later looked up in
            // paramIdToParamMap.
            Arrays.stream(fileDyns).forEach(fileDy -> {
                Long fileId = fileDy.getLong("id");
                List<Long> paramId1 =
                    employeeIdToParamIdMap.computeIfAbsent(fileDy.getLong("employee.id"), value -> new ArrayList<>(10));
                paramId1.add(fileId);
                List<Long> paramId2 =
                    assignmentIdToParamIdMap.computeIfAbsent(fileDy.getLong("assignment.id"), value -> new ArrayList<>(10));
                paramId2.add(fileId);
            });
        }
        return true;
    }

    /**
     * Takes every assignment id known so far, from assignment params and from employee params that
     * carry one, reads that assignment's employee, and adds the assignment id under the employee.
     * Rows found by employee can then reach assignment-keyed params. It fails only when no
     * assignment is found and there are no employee or file ids to fall back on.
     */
    private boolean queryEmployeeByAssignId(Map<String, Object> resultMap,
        Map<Long, List<Long>> adjFileBoIdToParamIdMap, Map<Long, List<Long>> employeeIdToParamIdMap,
        Map<Long, List<Long>> assignmentIdToParamIdMap) {
        Set<Long> assignmentIdSet = assignmentIdToParamIdMap.keySet();
        if (!assignmentIdSet.isEmpty()) {
            logger.info("assignmentIdSet is:{}", assignmentIdSet);
            String selFields = "id,employee,employee.id";
            QFilter fileFilter = new QFilter("id", "in", assignmentIdSet);
            DynamicObject[] assignDys =
                queryDataFromDB("hsbs_assignment", selFields, new QFilter[] {fileFilter});
            // The file map is already complete at this point, because it is filled only in
            // fetchByDecAdjType.
            if (ArrayUtils.isEmpty(assignDys) && employeeIdToParamIdMap.isEmpty()
                && adjFileBoIdToParamIdMap.isEmpty()) {
                resultMap.put("issuccess", "false");
                resultMap.put("message", "assignmentId not exist in database!");
                return false;
            }
            // For example, assignment 9 of employee 3 appends 9 to employeeIdToParamIdMap[3], next
            // to any 3 already placed there by an employee param.
            Arrays.stream(assignDys).forEach(assignDy -> {
                Long assignmentId = assignDy.getLong("id");
                List<Long> paramId1 = employeeIdToParamIdMap.computeIfAbsent(assignDy.getLong("employee.id"),
                    value -> new ArrayList<>(10));
                paramId1.add(assignmentId);
            });
        }
        return true;
    }

    /**
     * 初始化所有数据为空
     *
     * @param params
     * @param resultMap
     */
    private void initAllDataNull(List<PersonPropParam> params, Map<String, Object> resultMap,
        Map<Long, String> contrastIdToFieldMap) {
        // The cast relies on getPersonProperty having stored a Map<String, Map<String, Object>>
        // under "data".
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> dataMap = (Map<String, Map<String, Object>>)resultMap.get("data");
        // Each uniqueCode gets an inner map with every mapped result field set to null, such as
        // {"jz":null}. Callers therefore always see each requested key, and later matches
        // overwrite these entries.
        for (PersonPropParam param : params) {
            String uniqueCode = param.getUniqueCode();
            if (StringUtils.isNotEmpty(uniqueCode)) {
                Map<String, Object> initResultMap =
                    dataMap.computeIfAbsent(uniqueCode, val -> new HashMap<>(16));
                for (Map.Entry<Long, String> mapEntry : contrastIdToFieldMap.entrySet()) {
                    // Contrast entries with an empty field name produce no key.
                    if (StringUtils.isNotEmpty(mapEntry.getValue())) {
                        initResultMap.put(mapEntry.getValue(), null);
                    }
                }
            }
        }
    }

    /**
     * 组件字段，过滤和排序信息，准备查询数据
     *
     * @param fetchDataType 取数类型
     * @param resultMap 返回结果
     * @param contrastIdToFieldMap 对照字段映射
     * @param fetchCfgDyns 数据源配置
     * @param midParam 中间数据
     */
    private void assembleFilterBeforeQueryData(String fetchDataType, Map<String, Object> resultMap,
        Map<Long, String> contrastIdToFieldMap, DynamicObject[] fetchCfgDyns, PersonInfoMidParam midParam) {
        Map<String, Map<String, Object>> dataMap = (Map<String, Map<String, Object>>)resultMap.get("data");
        // These key sets are live views of the midParam maps. In the candidate path, the
        // adjustment-file, employee and assignment sets are empty.
        Set<Long> contrastIds = contrastIdToFieldMap.keySet();
        Set<Long> paramIds = midParam.paramIdToParamMap.keySet();
        Set<Long> adjFileBoIds = midParam.adjFileBoIdToParamIdMap.keySet();
        Set<Long> employeeIds = midParam.employeeIdToParamIdMap.keySet();
        Set<Long> assignmentIds = midParam.assignmentIdToParamIdMap.keySet();
        Set<Long> candidateIds = midParam.candIdToOnboardIdMap.keySet();
        // Each configuration names one source entity and is queried on its own. When two
        // configurations fill the same result key for a matched param, the one processed later
        // overwrites the earlier value.
        for (DynamicObject fetchObj : fetchCfgDyns) {
            String queryEntity = fetchObj.getString("fetchsource.number");
            // 设置需要查询的字段
            DynamicObjectCollection fieldEntryDyns = fetchObj.getDynamicObjectCollection("fetchfieldentry");
            // Maps each source field to its result key. If two person properties use the same
            // source field, only the last one's result key survives.
            Map<String, String> cfgFieldToEntityFieldMap = new HashMap<>(fieldEntryDyns.size());
            Set<String> selFields = new HashSet<>(fieldEntryDyns.size());
            for (DynamicObject entryObj : fieldEntryDyns) {
                Long id = entryObj.getLong("personprop.id");
                // Only field entries whose person property has a contrast mapping for suitEntity
                // are selected.
                if (contrastIds.contains(id)) {
                    String queryField = entryObj.getString("field").trim();
                    // A configured path "xxx.id" on a multi-valued base-data field is cut back to
                    // "xxx". The whole collection is then loaded, and setMatchDataToResultMap can
                    // turn it into a list of ids. For every other field the path is kept
                    // unchanged.
                    if (queryField.contains(".id")) {
                        String checkField = queryField.substring(0, queryField.indexOf(".id"));
                        Object property = FetchDataConfigHelper.checkFieldType(queryEntity, checkField);
                        if (ObjectUtils.isNotEmpty(property) && property instanceof MulBasedataProp) {
                            queryField = checkField;
                        }
                    }
                    cfgFieldToEntityFieldMap.put(queryField, contrastIdToFieldMap.get(id));
                    selFields.add(queryField);
                }
            }
            // 未配置对照信息，则不查询此部分数据
            if (MapUtils.isEmpty(cfgFieldToEntityFieldMap)) {
                continue;
            }
            List<QFilter> filterList = new ArrayList<>(10);
            Map<String, Object> filterMap = new HashMap<>(16);
            // 组装过滤字段
            if (isDecAdjRelatedFetchDataType(fetchDataType)) {
                FetchDataConfigHelper.assembleFilterList(fetchObj, selFields, filterList, filterMap, adjFileBoIds,
                    employeeIds, assignmentIds, null, null);
            } else if (FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode().equals(fetchDataType)) {
                FetchDataConfigHelper.assembleFilterList(fetchObj, selFields, filterList, filterMap, null, null, null,
                    paramIds, candidateIds);
            }
            // 过滤框没有配置过滤字段，返回
            if (CollectionUtils.isEmpty(filterList)) {
                continue;
            }
            // 无过滤条件
            if (MapUtils.isEmpty(filterMap)) {
                continue;
            }
            // 表达式未设置人员属性类型
            if (MapUtils.isNotEmpty(filterMap) && ObjectUtils.isEmpty(filterMap.get("personParam"))) {
                continue;
            }
            // 获取排序字段
            DynamicObjectCollection sortEntryDyns = fetchObj.getDynamicObjectCollection("fetchsortentry");
            // The sort order decides which matched row is first, and only the first one is copied
            // to the result.
            Set<String> sortSet = FetchDataConfigHelper.getSortFieldSet(sortEntryDyns);
            // 查询其他对象的数据
            NearByFetchEntity nearByFetchEntity = getNearByFetchEntity(fetchObj);
            queryPersonPropData(fetchDataType, selFields, queryEntity, filterList, sortSet, midParam, dataMap,
                filterMap, cfgFieldToEntityFieldMap, nearByFetchEntity);
        }
    }

    /**
     * Copies the three near-by columns unchanged. An empty nearbyfetchtype turns off the near-by
     * fallback in matchBsedData.
     */
    private NearByFetchEntity getNearByFetchEntity(DynamicObject fetchObj) {
        NearByFetchEntity nearByFetchEntity = new NearByFetchEntity();
        nearByFetchEntity.setFetchType(fetchObj.getString("nearbyfetchtype"));
        nearByFetchEntity.setNearbyStartDateField(fetchObj.getString("nearbystartfield"));
        nearByFetchEntity.setNearbyEndDateField(fetchObj.getString("nearbyendfield"));
        return nearByFetchEntity;
    }

    /**
     * 查询人员属性的数据
     *
     * @param selFields 查询字段
     * @param queryEntity 查询实体
     * @param filterList 过滤条件
     * @param sortSet 排序
     * @param midParam 中间数据
     * @param dataMap 返回的数据主体（方便赋值)
     * @param filterMap map数据：人员属性和调薪字段的组装
     * @param fieldToMapField 字段和映射字段（返回）
     */
    private void queryPersonPropData(String fetchDataType, Set<String> selFields, String queryEntity,
        List<QFilter> filterList, Set<String> sortSet, PersonInfoMidParam midParam,
        Map<String, Map<String, Object>> dataMap, Map<String, Object> filterMap,
        Map<String, String> fieldToMapField, NearByFetchEntity nearByFetchEntity) {
        // selFields and sortSet are joined in their iteration order into the comma-separated
        // strings that the load expects.
        String queryField = Joiner.on(",").join(selFields);
        String sortField = "";
        if (CollectionUtils.isNotEmpty(sortSet)) {
            sortField = Joiner.on(",").join(sortSet);
        }
        logger.debug("queryField is:{},sortField is:{},filterList is:{}", queryField, sortField,
            JSONObject.toJSON(filterList));
        DynamicObject[] queryDyns =
            BusinessDataServiceHelper.load(queryEntity, queryField, filterList.toArray(new QFilter[0]), sortField);
        // When nothing is found, the result keys keep whatever values they already had.
        if (ObjectUtils.isEmpty(queryDyns)) {
            return;
        }
        logger.info("queryDyns size:{}", queryDyns.length);
        // comparevalue is the person param type code that says which kind of id the source rows
        // carry. filterfield is the source field that holds that id.
        DynamicObject perFilterObj = (DynamicObject)filterMap.get("personParam");// 人员属性
        @SuppressWarnings("unchecked")
        List<DynamicObject> billFilterList = (List<DynamicObject>)filterMap.get("billParam");// 调薪属性
        String personParamType = perFilterObj.getString("comparevalue");
        String fieldId = perFilterObj.getString("filterfield");
        // 处理数据到数据包
        Map<Long, LinkedList<DynamicObject>> idToDynsList = new HashMap<>(16);
        // Rows are grouped by the person id in fieldId, and LinkedList keeps the load order so the
        // sort order survives. For example, rows A (id 3), B (id 4) and C (id 3) give 3 → [A, C]
        // and 4 → [B].
        for (DynamicObject subObj : queryDyns) {
            Long subId = subObj.getLong(fieldId);
            LinkedList<DynamicObject> tmpList = idToDynsList.computeIfAbsent(subId, val -> new LinkedList<>());
            tmpList.addLast(subObj);
        }
        for (Map.Entry<Long, LinkedList<DynamicObject>> subMap : idToDynsList.entrySet()) {
            Long fileId = subMap.getKey();
            LinkedList<DynamicObject> dataList = subMap.getValue();
            // 根据人员属性和ID获取参数列表
            List<Long> paramIds = new ArrayList<>(10);
            // File and onboarding keys are param keys themselves. Employee, assignment and
            // candidate keys are translated through the midParam maps, and a key with no entry is
            // skipped. An unrecognised type leaves paramIds empty, so the group is ignored. For
            // example, assignment 9 carried by employee param 3 resolves through
            // assignmentIdToParamIdMap[9] = [3].
            if (isDecAdjRelatedFetchDataType(fetchDataType)) {
                if (FetchDataPersonBillParamsEnum.PARAM_ADJFILE.getCode().equals(personParamType)) {
                    paramIds.add(fileId);
                } else if (FetchDataPersonBillParamsEnum.PARAM_EMPPEROSN.getCode().equals(personParamType)) {
                    if (MapUtils.isEmpty(midParam.employeeIdToParamIdMap)
                        || CollectionUtils.isEmpty(midParam.employeeIdToParamIdMap.get(fileId))) {
                        continue;
                    }
                    // The map's own list is passed on; handleQueryData only reads it.
                    paramIds = midParam.employeeIdToParamIdMap.get(fileId);
                } else if (FetchDataPersonBillParamsEnum.PARAM_ASSIGN.getCode().equals(personParamType)) {
                    if (MapUtils.isEmpty(midParam.assignmentIdToParamIdMap)
                        || CollectionUtils.isEmpty(midParam.assignmentIdToParamIdMap.get(fileId))) {
                        continue;
                    }
                    paramIds = midParam.assignmentIdToParamIdMap.get(fileId);
                }
            } else if (FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode().equals(fetchDataType)) {
                if (FetchDataPersonBillParamsEnum.PARAM_ONBOARD.getCode().equals(personParamType)) {
                    paramIds.add(fileId);
                } else if (FetchDataPersonBillParamsEnum.PARAM_CANDIDATE.getCode().equals(personParamType)) {
                    if (MapUtils.isEmpty(midParam.candIdToOnboardIdMap)
                        || CollectionUtils.isEmpty(midParam.candIdToOnboardIdMap.get(fileId))) {
                        continue;
                    }
                    paramIds = midParam.candIdToOnboardIdMap.get(fileId);
                }
            }

            // 处理查询到的数据
            handleQueryData(paramIds, midParam.paramIdToParamMap, dataList, billFilterList, dataMap,
                fieldToMapField, nearByFetchEntity);
        }
    }

    /**
     * 处理查询到的数据信息
     *
     * @param paramIds paramIds
     * @param paramIdToParamMap paramIdToParamMap
     * @param dataList dataList
     * @param billFilterList billFilterList
     * @param dataMap dataMap
     * @param fieldToMapField fieldToMapField
     */
    private void handleQueryData(List<Long> paramIds, Map<Long, List<PersonPropParam>> paramIdToParamMap,
        LinkedList<DynamicObject> dataList, List<DynamicObject> billFilterList,
        Map<String, Map<String, Object>> dataMap, Map<String, String> fieldToMapField,
        NearByFetchEntity nearByFetchEntity) {
        // Ids that key no params, such as an assignment id registered under an employee for an
        // employee param, find nothing and are skipped.
        for (Long paramId : paramIds) {
            List<PersonPropParam> parmsList = paramIdToParamMap.get(paramId);
            if (CollectionUtils.isEmpty(parmsList)) {
                continue;
            }
            for (PersonPropParam subParam : parmsList) {
                String uniqueCode = subParam.getUniqueCode();
                // 匹配操作
                List<DynamicObject> matchData = matchBsedData(subParam, dataList, billFilterList, nearByFetchEntity);
                if (CollectionUtils.isEmpty(matchData)) {
                    continue;
                }
                // The entry normally already exists from initAllDataNull, so matched values
                // overwrite the pre-filled nulls.
                Map<String, Object> resultMap = dataMap.computeIfAbsent(uniqueCode, value -> new HashMap<>(16));
                // 设置最新的对应属性值
                setMatchDataToResultMap(resultMap, matchData, fieldToMapField);
            }
        }
    }

    /**
     * 设置匹配到的数据到map中
     *
     * @param result result
     * @param matchData matchData
     * @param selPropsMap selPropsMap
     */
    private void setMatchDataToResultMap(Map<String, Object> result, List<DynamicObject> matchData,
        Map<String, String> selPropsMap) {
        // Only the first matched row is used: either the first in the source query's sort order or
        // the single row chosen by the near-by fetch.
        DynamicObject data = matchData.get(0);
        for (Map.Entry<String, String> selProp : selPropsMap.entrySet()) {
            String field = selProp.getKey();
            String mapField = selProp.getValue();
            // The field type is looked up on the row's own entity, so the same field name can be
            // handled differently for different sources.
            Object property = FetchDataConfigHelper.checkFieldType(data.getDataEntityType().getName(), field);
            // A multi-valued base-data field becomes a list of its fbasedataid_id values. An empty
            // collection writes nothing and leaves the previous value in place.
            if (ObjectUtils.isNotEmpty(property) && property instanceof MulBasedataProp) {
                if (ObjectUtils.isNotEmpty(data.get(field))) {
                    List<Object> mulBaseData = data.getDynamicObjectCollection(field).stream()
                        .map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toList());
                    result.put(mapField, mulBaseData);
                }
                continue;
            }
            // Multilingual text is stored as its string value rather than as the property object.
            if (property instanceof MuliLangTextProp) {
                result.put(mapField, data.getString(field));
                continue;
            }
            result.put(mapField, data.get(field));
        }
    }

    /**
     * 匹配出符合条件的数据
     *
     * @param subParam
     * @param dataList
     * @param filterList
     * @return
     */
    private List<DynamicObject> matchBsedData(PersonPropParam subParam, LinkedList<DynamicObject> dataList,
        List<DynamicObject> filterList, NearByFetchEntity nearByFetchEntity) {
        List<DynamicObject> matchData = new ArrayList<>(dataList.size());
        // 匹配操作：按bsed来匹配
        Date bsed = subParam.getBsed();
        // Without bsed, every row counts as matched. DecAdj params always have bsed after
        // validation, but candidate params may not.
        if (ObjectUtils.isEmpty(bsed)) {
            return dataList;
        }
        if (CollectionUtils.isEmpty(dataList) || CollectionUtils.isEmpty(filterList)) {
            return dataList;
        }
        // All rows come from one query, so the first row's entity properties apply to them all and
        // are later used by the near-by check.
        DataEntityPropertyCollection propCol = dataList.get(0).getDataEntityType().getProperties();
        List<DynamicObject> temList = new ArrayList(10);
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        for (DynamicObject obj : dataList) {
            // temList counts the filters this row passes and is reset for each row.
            temList.clear();
            for (DynamicObject bsedFilter : filterList) {
                String fieldId = bsedFilter.getString("filterfield");
                String condition = bsedFilter.getString("condition");
                Date seDate = FetchDataConfigHelper.getDateValue(obj, fieldId);
                // A missing departdate counts as the maximum date, so a comparison such as
                // "departdate >= bsed" passes for a person with no depart date. Any other missing
                // date skips its filter, so the row cannot reach the full count and is dropped.
                if (seDate == null) {
                    if ("empstage.departdate".equals(fieldId)) {
                        seDate = maxBsled;
                    } else {
                        continue;
                    }
                }
                // Each operator compares the row's date with bsed. For example, LESS_OR_EQUAL
                // keeps rows whose date falls on or before bsed. An unrecognised operator adds
                // nothing, so the row fails.
                if (RuleOperatorEnum.LESS_THAN.getValue().equals(condition)) {
                    if (seDate.compareTo(bsed) < 0) {
                        temList.add(obj);
                    }
                } else if (RuleOperatorEnum.LESS_OR_EQUAL.getValue().equals(condition)) {
                    if (seDate.compareTo(bsed) <= 0) {
                        temList.add(obj);
                    }
                } else if (RuleOperatorEnum.GREATER_THAN.getValue().equals(condition)) {
                    if (seDate.compareTo(bsed) > 0) {
                        temList.add(obj);
                    }
                } else if (RuleOperatorEnum.GREATER_OR_EQUAL.getValue().equals(condition)) {
                    if (seDate.compareTo(bsed) >= 0) {
                        temList.add(obj);
                    }
                }
            }
            // A row is kept only when it passes every filter. For example, with "start <= bsed"
            // and "departdate >= bsed", a row that started earlier and has no depart date scores 2
            // of 2.
            if (CollectionUtils.isNotEmpty(temList) && temList.size() == filterList.size()) {
                matchData.add(obj);
            }
        }
        // The near-by fallback runs only when no row matched and a near-by type is configured.
        if (matchData.isEmpty() && SWCStringUtils.isNotEmpty(nearByFetchEntity.getFetchType())) {
            return nearByFetchData(bsed, nearByFetchEntity, propCol, dataList);
        }
        return matchData;
    }

    private List<DynamicObject> nearByFetchData(Date bsed, NearByFetchEntity nearByFetchEntity,
                                                DataEntityPropertyCollection propCol,
                                                LinkedList<DynamicObject> dataList) {
        List<DynamicObject> matchData = new ArrayList<>(1);
        // A misconfigured near-by setting yields no match, not an exception.
        if (!checkNearByFetchEntity(nearByFetchEntity, propCol)) {
            return matchData;
        }
        String fetchType = nearByFetchEntity.getFetchType();
        List<DynamicObject> tempData = new ArrayList<>(dataList);
        String nearbyField = "";
        boolean isForward = false;
        // FORWARD compares end dates and both backward types compare start dates. An unrecognised
        // type leaves nearbyField empty, and no branch below adds a row.
        if (NearByFetchTypeEnum.FORWARD.getCode().equals(fetchType)) {
            nearbyField = nearByFetchEntity.getNearbyEndDateField();
            isForward = true;
        } else if (NearByFetchTypeEnum.BACKWARD_ONLY_FIRST.getCode().equals(fetchType) ||
                NearByFetchTypeEnum.BACKWARD.getCode().equals(fetchType)) {
            nearbyField = nearByFetchEntity.getNearbyStartDateField();
        }
        // Sorting always uses the start field, whichever date is compared afterwards.
        String finalNearbyField = nearByFetchEntity.getNearbyStartDateField();
        boolean finalIsForward = isForward;
        // 按开始日期排序：向前取时倒序，其余正序
        tempData.sort((o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }
            Date o1StartDate = o1.getDate(finalNearbyField);
            Date o2StartDate = o2.getDate(finalNearbyField);
            if (o1StartDate == null || o2StartDate == null) {
                return 0;
            }
            if (finalIsForward) {
                return o2StartDate.compareTo(o1StartDate);
            }
            return o1StartDate.compareTo(o2StartDate);
        });
        for (int i = 0; i < tempData.size(); i++) {
            DynamicObject tempDatum = tempData.get(i);
            Date nearbyDate = tempDatum.getDate(nearbyField);

            if (NearByFetchTypeEnum.BACKWARD_ONLY_FIRST.getCode().equals(fetchType)) {
                // 只看排序后的第一条
                if (i == 0 && bsed.compareTo(nearbyDate) <= 0) {
                    // Only the row with the earliest start is examined. It is taken if it starts
                    // on or after bsed.
                    matchData.add(tempDatum);
                }
                break;
            } else if(NearByFetchTypeEnum.BACKWARD.getCode().equals(fetchType)) {
                // 取第一条开始日期不早于bsed的数据
                if (bsed.compareTo(nearbyDate) <= 0) {
                    // For example, rows starting on days 10, 20 and 30 with bsed on day 15: the
                    // day-10 row is skipped and the day-20 row is taken. BACKWARD_ONLY_FIRST on
                    // the same rows returns nothing, because day 10 is before day 15.
                    matchData.add(tempDatum);
                    break;
                }
            } else if(NearByFetchTypeEnum.FORWARD.getCode().equals(fetchType)) {
                // 取第一条结束日期不晚于bsed的数据
                if (bsed.compareTo(nearbyDate) >= 0) {
                    // For example, with bsed on day 15, a row starting on day 30 and ending on day
                    // 40 comes first and is skipped. A row starting on day 10 and ending on day 12
                    // is then taken, since 12 is on or before 15.
                    matchData.add(tempDatum);
                    break;
                }
            }
        }
        return matchData;
    }

    /**
     * 是否为定调薪相关的取数类型
     *
     * @param fetchDataType fetchDataType
     * @return boolean
     */
    private boolean isDecAdjRelatedFetchDataType(String fetchDataType) {
        // All three codes share the same id-based validation and lookup path.
        return FetchDataTypeEnum.DECADJ_FETCHDATA_TYPE.getCode().equals(fetchDataType) ||
                FetchDataTypeEnum.PAY_DEC_ADJ_DATA_TYPE.getCode().equals(fetchDataType) ||
                FetchDataTypeEnum.HIS_DEC_ADJ_DATA_TYPE.getCode().equals(fetchDataType);
    }

    /**
     * Both fields must be set, exist on the source entity and be DateProp. Otherwise an error is
     * logged and the near-by fetch returns nothing. This holds even for the backward types, which
     * compare only the start field.
     */
    private boolean checkNearByFetchEntity(NearByFetchEntity nearByFetchEntity, DataEntityPropertyCollection propCol) {
        String nearbyStartDateField = nearByFetchEntity.getNearbyStartDateField();
        String nearbyEndDateField = nearByFetchEntity.getNearbyEndDateField();
        if (StringUtils.isEmpty(nearbyStartDateField) || StringUtils.isEmpty(nearbyEndDateField)) {
            logger.error("nearbyStartDateField or nearbyEndDateField is empty");
            return false;
        }
        if (!propCol.containsKey(nearbyStartDateField) || !propCol.containsKey(nearbyEndDateField)) {
            logger.error("nearbyStartDateField or nearbyEndDateField is not exist in entity");
            return false;
        }
        if (!(propCol.get(nearbyStartDateField) instanceof DateProp)
                || !(propCol.get(nearbyEndDateField) instanceof DateProp)) {
            logger.error("nearbyStartDateField or nearbyEndDateField is not DateProp");
            return false;
        }
        return true;
    }

    /**
     * A projection query that returns only the named fields, which are read back through the same
     * dotted paths.
     */
    private DynamicObject[] queryDataFromDB(String entity, String selField, QFilter[] qfilters) {
        SWCDataServiceHelper conService = new SWCDataServiceHelper(entity);
        return conService.queryOriginalArray(selField, qfilters);
    }

    private DynamicObject[] loadDataFromDB(String entity, QFilter[] qfilters) {
        SWCDataServiceHelper conService = new SWCDataServiceHelper(entity);
        return conService.loadDynamicObjectArray(qfilters);
    }

    /**
     * 校验入参
     *
     * @param suitEntity suitEntity
     * @param fetchDataType fetchDataType
     * @param params params
     * @return boolean
     */
    private boolean validateParams(String suitEntity, String fetchDataType, List<PersonPropParam> params,
        Map<String, Object> resultMap) {
        // The checks run in order, and the first failure writes its message and returns false.
        if (StringUtils.isBlank(suitEntity)) {
            resultMap.put("message",
                ResManager.loadKDString("参数 suitEntity 不能为空。", "DecAdjPersonPropServiceImpl_1",
                    "swc-hcdm-business"));
            return false;
        }
        if (StringUtils.isBlank(fetchDataType)) {
            resultMap.put("message",
                ResManager.loadKDString("参数 fetchDataType 不能为空。", "DecAdjPersonPropServiceImpl_2",
                    "swc-hcdm-business"));
            return false;
        }
        if (CollectionUtils.isEmpty(params)) {
            resultMap.put("message",
                ResManager.loadKDString("参数 params 不能为空。", "DecAdjPersonPropServiceImpl_3",
                    "swc-hcdm-business"));
            return false;
        }
        if (params.size() > BATCH_SIZE) {
            resultMap.put("message", ResManager
                .loadKDString("查询数据不能超过500,请分批后再查询。", "DecAdjPersonPropServiceImpl_4", "swc-hcdm-business"));
            return false;
        }
        // Collects uniqueCodes already seen, because each one becomes a key of the data section.
        Set<String> uniCodeSet = new HashSet<>(500);
        for (PersonPropParam param : params) {
            // 校验不同业务数据固有信息是否为空（调薪档案信息、人员信息、入职信息）
            if (isDecAdjRelatedFetchDataType(fetchDataType)) {
                // personParamType must not be null for the DecAdj types, since a switch on a null
                // String throws NullPointerException.
                switch (param.getPersonParamType()) {
                    case "2":
                        if (param.getEmployeeId() == null || param.getEmployeeId() <= 0L) {
                            resultMap.put("message",
                                ResManager.loadKDString("存在参数 employeeId 为空。", "DecAdjPersonPropServiceImpl_9",
                                    "swc-hcdm-business"));
                            return false;
                        } else {
                            // A missing assignmentId only records a message. Validation continues,
                            // and a later failure message replaces this one.
                            if (param.getAssignmentId() == null || param.getAssignmentId() <= 0L) {
                                resultMap.put("message",
                                    ResManager.loadKDString("存在参数 assignmentId 为空。",
                                        "DecAdjPersonPropServiceImpl_10", "swc-hcdm-business"));
                            }
                        }
                        break;
                    case "3":
                        if (param.getAssignmentId() == null || param.getAssignmentId() <= 0L) {
                            resultMap.put("message",
                                    ResManager.loadKDString("存在参数 assignmentId 为空。",
                                            "DecAdjPersonPropServiceImpl_10", "swc-hcdm-business"));
                            return false;
                        }
                        break;
                    // Code "1" and any unrecognised code both require a positive adjFileBoId.
                    case "1":
                    default:
                        if (param.getAdjFileBoId() == null || param.getAdjFileBoId() <= 0L) {
                            resultMap.put("message",
                                ResManager.loadKDString("存在参数 adjFileBoid 为空。", "DecAdjPersonPropServiceImpl_5",
                                    "swc-hcdm-business"));
                            return false;
                        }
                        break;
                }
                // bsed is required for every DecAdj param, because matchBsedData uses it to pick
                // rows.
                if (ObjectUtils.isEmpty(param.getBsed())) {
                    resultMap.put("message",
                        ResManager.loadKDString("存在参数 bsed 为空。", "DecAdjPersonPropServiceImpl_7",
                            "swc-hcdm-business"));
                    return false;
                }
            } else if (FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode().equals(fetchDataType)) {
                // Candidate params need only a positive onBoardId. A missing bsed there means
                // every fetched row is kept.
                if (param.getOnBoardId() == null || param.getOnBoardId() <= 0L) {
                    resultMap.put("message",
                        ResManager.loadKDString("存在参数 onBoardId 为空。", "DecAdjPersonPropServiceImpl_6",
                            "swc-hcdm-business"));
                    return false;
                }
            }
            // uniqueCode is required for every fetch type, including types with no id checks.
            String uniqueCode = param.getUniqueCode();
            if (StringUtils.isBlank(uniqueCode)) {
                resultMap.put("message",
                    ResManager.loadKDString("存在参数 uniqueCode 为空。", "DecAdjPersonPropServiceImpl_8",
                        "swc-hcdm-business"));
                return false;
            }
            // For example, two params with uniqueCode "test01": the second is rejected.
            if (uniCodeSet.contains(uniqueCode)) {
                resultMap.put("message",
                    ResManager.loadKDString("存在参数 uniqueCode 重复。", "DecAdjPersonPropServiceImpl_11",
                        "swc-hcdm-business"));
                return false;
            } else {
                uniCodeSet.add(uniqueCode);
            }
        }
        return true;
    }

    /**
     * Carries the id maps from the chosen fetch path to the query stage. The defaults are
     * NullableConcurrentHashMap instances, and only the no-arg constructor keeps them.
     */
    private static class PersonInfoMidParam {
        // 参数id和param映射
        Map<Long, List<PersonPropParam>> paramIdToParamMap = new NullableConcurrentHashMap<>(16, true);
        // 定调薪档案和参数id映射
        Map<Long, List<Long>> adjFileBoIdToParamIdMap = new NullableConcurrentHashMap<>(16, true);
        // 人员和参数id关联
        Map<Long, List<Long>> employeeIdToParamIdMap = new NullableConcurrentHashMap<>(16, true);
        // 任职经历和参数id关联
        Map<Long, List<Long>> assignmentIdToParamIdMap = new NullableConcurrentHashMap<>(16, true);
        // 候选人和入职信息id关联
        Map<Long, List<Long>> candIdToOnboardIdMap = new NullableConcurrentHashMap<>(16, true);

        public PersonInfoMidParam() {

        }

        /**
         * Stores the given references, not copies, so the caller can keep filling the maps after
         * construction.
         */
        public PersonInfoMidParam(Map<Long, List<PersonPropParam>> paramIdToParamMap,
            Map<Long, List<Long>> adjFileBoIdToParamIdMap, Map<Long, List<Long>> employeeIdToParamIdMap,
            Map<Long, List<Long>> assignmentIdToParamIdMap, Map<Long, List<Long>> candIdToOnboardIdMap) {
            this.paramIdToParamMap = paramIdToParamMap;
            this.adjFileBoIdToParamIdMap = adjFileBoIdToParamIdMap;
            this.employeeIdToParamIdMap = employeeIdToParamIdMap;
            this.assignmentIdToParamIdMap = assignmentIdToParamIdMap;
            this.candIdToOnboardIdMap = candIdToOnboardIdMap;
        }

        /**
         * Each setter replaces a whole map reference; the previous map's entries are not carried
         * over.
         */
        public void setParamIdToParamMap(Map<Long, List<PersonPropParam>> paramIdToParamMap) {
            this.paramIdToParamMap = paramIdToParamMap;
        }

        public void setAdjFileBoIdToParamIdMap(Map<Long, List<Long>> adjFileBoIdToParamIdMap) {
            this.adjFileBoIdToParamIdMap = adjFileBoIdToParamIdMap;
        }

        public void setEmployeeIdToParamIdMap(Map<Long, List<Long>> employeeIdToParamIdMap) {
            this.employeeIdToParamIdMap = employeeIdToParamIdMap;
        }

        public void setAssignmentIdToParamIdMap(Map<Long, List<Long>> assignmentIdToParamIdMap) {
            this.assignmentIdToParamIdMap = assignmentIdToParamIdMap;
        }

        public void setCandIdToOnboardIdMap(Map<Long, List<Long>> candIdToOnboardIdMap) {
            this.candIdToOnboardIdMap = candIdToOnboardIdMap;
        }
    }
}
