/*
 * Shared static helpers for the salary-adjustment business code: they build ORM query filters for
 * salary items, grades, ranks and permission-scoped base data, match salary adjustment file
 * versions through AdjFileInfoServiceHelper and mark matches the user lacks permission for, read
 * contrast and fetch configurations, and handle small form and operation tasks such as two-step
 * confirmation and stale-edit checks. Most methods either return a QFilter that callers combine
 * further or query a data entity through SWCDataServiceHelper. The class keeps no state beyond
 * constants and a logger, so methods can be called in any order; the file-version match result is
 * meant to be narrowed afterwards by the permission check methods.
 */
package kd.swc.hcdm.business.application.helper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.enums.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.application.sdkservice.StdTableSpiServiceImpl;
import kd.swc.hcdm.business.domain.applybill.helper.FetchDataConfigHelper;
import kd.swc.hcdm.business.domain.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hcdm.common.constants.DecAdjRecordConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Non-instantiable holder of static helpers; the private constructor keeps callers from creating
 * instances.
 */
public class CommonHcdmBizHelper {
    public static final int BATCH_SIZE = 500;

    /** 定调薪业务状态 */
    public static final String[] VALIDATE_DATA_STATUS = {"-3", "0", "1", "2", " "};

    /** 定调薪业务校验状态 */
    public static final String[] VALIDATE_STATUS = {"A", "B", "C", "D", " "};
    /**
     * Subset of VALIDATE_STATUS holding only "C" and "D".
     */
    public static final String[] VALID_STATUS = {"C", "D"};

    private static final Log logger = LogFactory.getLog(CommonHcdmBizHelper.class);

    private CommonHcdmBizHelper() {
    }

    /**
     * Loads employees whose id is in the given set, with person, number and date-range fields.
     * Unlike queryEmployeeByAssignment it has no empty-set guard, so an empty set is passed to the
     * "in" filter unchanged.
     */
    public static DynamicObject[] queryEmployeeByIds(Set<Long> employeeIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_employee");
        return serviceHelper.query("id,person,person.id,person.number,empnumber,startdate,enddate,bsed,bsled",
            new QFilter[] {new QFilter("id", "in", employeeIds)});
    }

    /**
     * Returns assignment id to employee id. An empty input gives an empty map and skips the query
     * entirely; assignments not found simply have no key.
     */
    public static Map<Long, Long> queryEmployeeByAssignment(Set<Long> assignmentIds) {
        if (assignmentIds.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter filter = new QFilter("id", "in", assignmentIds);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_assignment");
        DynamicObject[] depEmpDys = serviceHelper.queryOriginalArray("id,employee,employee.id", new QFilter[]{filter});
        Map<Long, Long> assignmentEmployeeIdMap = new HashMap(16);
        if (depEmpDys != null && depEmpDys.length > 0) {
            for (DynamicObject depEmpDy : depEmpDys) {
                assignmentEmployeeIdMap.put(depEmpDy.getLong("id"), depEmpDy.getLong("employee.id"));
            }
        }
        return assignmentEmployeeIdMap;
    }

    /**
     * 二次确认
     * @param option
     * @param title  对话框标题
     * @param message 提示信息内容
     * @return true:已确认 ,false:没有确认
     */
    public static boolean showInteractionMessageInOp(OperateOption option, String title, String message) {
        // 调用二次弹框接口
        if (option.tryGetVariableValue("interactionconfirmresult", new RefObject<>())) {
            String confirmResultString = option.getVariableValue("interactionconfirmresult", "");

            InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
            // 二次确认弹窗选择是
            if (confirmResult.getResults().containsKey(getInteractionSponsor())) {
                String result = (String) confirmResult.getResults().get(getInteractionSponsor());
                return "true".equals(result);
            }
        }

        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("hsbp_operationconfirm");
        interactionContext.getCustShowParameter().put("title", title);
        interactionContext.getCustShowParameter().put("errorMsg", message);
        throw new KDInteractionException(getInteractionSponsor(), interactionContext);
    }

    /**
     * Fixed key that links the thrown interaction to its answer; getInteractionConfirmResult must
     * use the same key.
     */
    private static String getInteractionSponsor() {
        return "hcdm_common_op_sponsor";
    }

    /**
     * Builds the JSON that, set as the "interactionconfirmresult" option variable, makes
     * showInteractionMessageInOp return true without showing a dialog, for example
     * {"results":{"hcdm_common_op_sponsor":"true"}}.
     */
    public static String getInteractionConfirmResult() {
        return "{\"results\":{\"" + getInteractionSponsor() + "\":\"true\"}}";
    }

    /**
     * Joins the parts with underscores and ends with the system max date string. For example, pKey
     * 10, itemId 20 and a null startDate give "10_20_null_" followed by that max date string.
     */
    public static String getUniqueCode(Long pKey, Long itemId, Date startDate) {
        String bsedStr = "null";
        if (startDate != null) {
            bsedStr = SWCDateTimeUtils.format(startDate);
        }
        return String.valueOf(pKey) + '_' + itemId + '_' + bsedStr + '_' + HRDateTimeUtils.getSysMaxDateStr();
    }

    /**
     * 工资项目过滤条件，biztype包含"1"，type为STANDARD
     *
     * @return QFilter
     */
    public static QFilter getSalaryItemBizFilter() {
        // "like %1%" matches any biztype string that contains the character 1 anywhere.
        QFilter filter = new QFilter("biztype", "like", "%1%");
        filter.and("type", "=", "STANDARD");
        return filter;
    }

    /**
     * Same as the no-argument version but with a caller-given biztype fragment; the fragment is
     * wrapped in % wildcards, so it matches as a substring.
     */
    public static QFilter getSalaryItemBizFilter(String bizType) {
        QFilter filter = new QFilter("biztype", "like", "%" + bizType + "%");
        filter.and("type", "=", "STANDARD");
        return filter;
    }

    /**
     * Returns a filter for grade lookups. If a standard scheme version id is nonzero while
     * matchType is empty, it returns an always-false filter (1 != 1) so no grade can be picked.
     * Otherwise it starts from the always-true 1 = 1 so the branches below can chain and() calls.
     * The org permission filter is always added last.
     */
    public static QFilter getSalaryGradeFilter(String matchType, Long stdTableId, Long standardItemId, String gradeRankRangeJson, Long orgId, Long stdScmVId, Long countryId){
        if (stdScmVId != null && stdScmVId != 0 && SWCStringUtils.isEmpty(matchType)) {
            // 有standardScmVersion，则不能新增非薪酬标准匹配时的薪等
            return new QFilter("1", "!=", 1);
        }
        QFilter filter = new QFilter("1", "=", 1);
        if (DecAdjRecordConstants.MatchType.PERSON_PROP.equals(matchType)) {
            // 根据已维护薪酬标准的薪等范围进行过滤
            IStdTableSpiService salaryStdService = IStdTableSpiService.get();
            // Grade ids are the keys of the map decoded from gradeRankRangeJson; the rank lists
            // held as values are not used here.
            Map<Long, List<Long>> gradRankMap = salaryStdService.convertBinaryStringToIdMap(gradeRankRangeJson);
            Set<Long> gradeIds = gradRankMap.keySet();
            filter.and(new QFilter("id", "in", gradeIds));
        } else if (DecAdjRecordConstants.MatchType.STD_DATA_VALUE.equals(matchType)) {
            // 根据薪酬标准中薪酬项目所对应的薪等范围进行过滤
            List<Long> gradeIdList = getSalaryGradeIdList(stdTableId, standardItemId);
            filter.and(new QFilter("id", "in", gradeIdList));
        } else {
            // 正常过滤：根据状态过滤、根据维度权限过滤
            filter.and(new QFilter("status", "=", "C"));
            filter.and(new QFilter("enable", "=", "1"));
        }
        addOrgPermFilter(filter, "hsbs_salarygrade", orgId);
        return filter;
    }

    /**
     * Mirrors getSalaryGradeFilter for ranks. In either match-type mode, ranks are limited to
     * those allowed for the chosen grade and also used by the standard item; a zero gradeId yields
     * no rows.
     */
    public static QFilter getSalaryRankFilter(String matchType, Long stdTableId, Long standardItemId, String gradeRankRangeJson, Long gradeId, Long orgId, Long stdScmVId, Long countryId){
        if (stdScmVId != null && stdScmVId != 0 && SWCStringUtils.isEmpty(matchType)) {
            // 有standardScmVersion，则不能新增非薪酬标准匹配时的薪档
            return new QFilter("1", "!=", 1);
        }
        QFilter filter = new QFilter("1", "=", 1);
        if (DecAdjRecordConstants.MatchType.PERSON_PROP.equals(matchType) || DecAdjRecordConstants.MatchType.STD_DATA_VALUE.equals(matchType)) {
            if (gradeId != 0) {
                // 根据已维护薪酬标准的薪等对应的薪档范围进行过滤
                IStdTableSpiService salaryStdService = IStdTableSpiService.get();
                Map<Long, List<Long>> gradRankMap = salaryStdService.convertBinaryStringToIdMap(gradeRankRangeJson);
                List<Long> stdItemUseRankIds = salaryStdService.getStdItemUseRankIds(stdTableId, standardItemId);// 薪酬项目使用薪档
                List<Long> rankIds = gradRankMap.get(gradeId);
                if (SWCListUtils.isEmpty(rankIds) || SWCListUtils.isEmpty(stdItemUseRankIds)) {
                    filter.and(new QFilter("1", "!=", 1));
                } else {
                    // 再取两者范围的交集，根据交集过滤
                    stdItemUseRankIds.retainAll(rankIds);
                    filter.and(new QFilter("id", "in", stdItemUseRankIds));
                }
            } else {
                // 无薪等字段，或者尚未匹配到薪等，薪档搜索不出数据
                filter.and(new QFilter("1", "!=", 1));
            }
        } else {
            // 正常过滤：根据状态过滤、根据维度权限过滤
            filter.and(new QFilter("status", "=", "C"));
            filter.and(new QFilter("enable", "=", "1"));
        }
        addOrgPermFilter(filter, "hsbs_salaryrank", orgId);
        return filter;
    }

    /**
     * Returns the rank ids used by the standard item, with a null or empty service result replaced
     * by an empty list so callers can pass it to an "in" filter.
     */
    public static List<Long> getSalaryRankIdList(Long stdTableId, Long standardItemId) {
        List<Long> rankIdList = new StdTableSpiServiceImpl().getStdItemUseRankIds(stdTableId, standardItemId);
        if (CollectionUtils.isEmpty(rankIdList)) {
            return new ArrayList(0);
        } else {
            return rankIdList;
        }
    }

    /**
     * Returns grade ids used by the standard table, normalising a null or empty result to an empty
     * list.
     */
    public static List<Long> getSalaryGradeIdList(Long stdTableId, Long standardItemId) {
        List<Long> gradeIdList = new StdTableSpiServiceImpl().getStdItemUseGradeIds(stdTableId);
        if (CollectionUtils.isEmpty(gradeIdList)) {
            return new ArrayList(0);
        } else {
            return gradeIdList;
        }
    }

    /**
     * 增加组织权限过滤
     */
    public static void addOrgPermFilter(QFilter filter, String entityNumber, Long orgId) {
        // The permission filter is ANDed into the caller's filter in place; if either the filter
        // or the permission filter is null, nothing changes.
        QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityNumber, orgId);
        if (baseDataFilter != null && filter != null) {
            filter.and(baseDataFilter);
        }
    }

    /**
     * Always requires enabled, audited ("C") records. A further base-data filter is added only
     * when the permitted payroll set is non-empty; a null or empty set leaves just the status
     * conditions.
     */
    public static QFilter getCommonBaseDataFilterByPayRollCdm(String entityNumber, String parentEntity, String appId) {
        Set<Long> payrollCdmSetByPermItem = SWCPermissionServiceHelper.getPayrollCdmSetByPermItem(appId, parentEntity,
                "47150e89000000ac");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        if (payrollCdmSetByPermItem != null && !payrollCdmSetByPermItem.isEmpty()) {
            QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityNumber,
                new ArrayList(payrollCdmSetByPermItem), true);
            if (baseDataFilter != null) {
                filter.and(baseDataFilter);
            }
        }
        return filter;
    }

    /**
     * Restricts to permitted organisations only when the user lacks all-org permission; with
     * all-org permission, or a null result, only the enable and status conditions apply.
     */
    public static QFilter getCommonBaseDataFilter(String entityNumber, String parentEntity, String appId) {
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(appId, parentEntity,
            "47150e89000000ac");
        if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityNumber, hasPermOrgs, true);
            if (baseDataFilter != null) {
                filter.and(baseDataFilter);
            }
        }
        return filter;
    }

    /**
     * Convenience overload that fixes the parent entity to hcdm_decadjrecord_pay.
     */
    public static QFilter getCommonBaseDataFilter(String entityNumber, String appId) {
        return getCommonBaseDataFilter(entityNumber, "hcdm_decadjrecord_pay", appId);
    }

    /**
     * Matches rows of the given country OR rows whose areatype is "1", so those rows are returned
     * whatever countryId is.
     */
    public static QFilter addCountryFilter(String entityNumber, Long countryId){
        QFilter filter = new QFilter("country", "=", countryId);
        return filter.or(new QFilter("areatype", "=", "1"));
    }

    public static Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsed(List<AdjFileMatchParam> matchParams) {
        return matchAdjFileVersionWithBsed(matchParams, null);
    }

    /**
     * Packs every param into one request keyed by "_uniquecode" (the union id) and maps each
     * answer back by that code. bsedFieldName comes from the first param that has one. An empty or
     * null response gives an empty map. An overall failure with a message gives every param the
     * same not-found message. A param missing from the response gets no entry.
     */
    public static Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsed(List<AdjFileMatchParam> matchParams, List<String> fetchDataTypes) {
        Map<String, Object> params = new HashMap<>(16);
        List<Map<String, Object>> dataList = new ArrayList(matchParams.size());
        for (AdjFileMatchParam matchParam : matchParams) {
            Map<String, Object> dataMap = new HashMap<>(16);
            dataMap.put("_uniquecode", matchParam.getUnionId());
            dataMap.put("adjFileBoId", matchParam.getAdjFileBoId());
            if (SWCStringUtils.isNotEmpty(matchParam.getAdjFileNumber())) {
                dataMap.put("adjFileNumber", matchParam.getAdjFileNumber());
            }
            dataMap.put("bsed", matchParam.getBsed());
            dataMap.put("bsled", matchParam.getBsled());
            dataMap.put("employeeId", matchParam.getEmployeeId());
            dataMap.put("assignmentId", matchParam.getAssignmentId());
            dataList.add(dataMap);
            if (!params.containsKey("bsedFieldName") && SWCStringUtils.isNotEmpty(matchParam.getBsedFieldName())) {
                params.put("bsedFieldName", matchParam.getBsedFieldName());
            }
        }
        params.put("data", dataList);
        params.put("_decAdjFetchDataTypes", fetchDataTypes);
        Map<String, AdjfileMatchResult> retMap = new HashMap<>(16);
        AdjFileInfoServiceHelper adjFileInfoServiceHelper = new AdjFileInfoServiceHelper();
        Map<String, Object> matchResultMap = adjFileInfoServiceHelper.matchAdjFileVersionNew(params);
        if (matchResultMap == null || matchResultMap.size() == 0) {
            return retMap;
        }
        Boolean success = (Boolean) matchResultMap.get("success");
        if (success == null || !success) {
            String errorMsg = (String) matchResultMap.get("message");
            if (SWCStringUtils.isNotEmpty(errorMsg)) {
                matchParams.forEach(param -> {
                    AdjfileMatchResult adjFileResult = new AdjfileMatchResult();
                    adjFileResult.setAdjFileNotFoundMsg(errorMsg);
                    retMap.put(param.getUnionId(), adjFileResult);
                });
            }
            return retMap;
        }
        List<Map<String, Object>> adjFileDataList = (List<Map<String, Object>>) matchResultMap.get("data");
        if (adjFileDataList == null || adjFileDataList.size() == 0) {
            return retMap;
        }
        Map<String, Map<String, Object>> adjFileDataMap = new HashMap<>(adjFileDataList.size());
        for (Map<String, Object> adjFileData : adjFileDataList) {
            String uniqueCode = (String) adjFileData.get("_uniquecode");
            adjFileDataMap.put(uniqueCode, adjFileData);
        }
        for (AdjFileMatchParam matchParam : matchParams) {
            String uniqueCode = matchParam.getUnionId();
            Map<String, Object> adjFileData = adjFileDataMap.get(uniqueCode);
            if (adjFileData == null || adjFileData.size() == 0) {
                continue;
            }
            AdjfileMatchResult adjFileResult = new AdjfileMatchResult();
            adjFileResult.setUnionId(uniqueCode);
            // Per-item success: on a match the version object and its number are stored; otherwise
            // only the service's message is kept.
            boolean matchSuccess = (Boolean) adjFileData.get("success");
            if (matchSuccess) {
                DynamicObject matchAdjFile = (DynamicObject) adjFileData.get("adjFile");
                adjFileResult.setAdjfileVersion(matchAdjFile);
                adjFileResult.setAdjFileNumber(matchAdjFile.getString("number"));
            } else {
                String message = (String) adjFileData.get("message");
                adjFileResult.setAdjFileNotFoundMsg(message);
            }
            retMap.put(uniqueCode, adjFileResult);
        }
        return retMap;
    }

    /**
     * Runs the version match and then downgrades matches the user cannot see. It collects matched
     * version ids, queries hcdm_adjfileinfo with "id in" plus the caller's filters, and marks
     * every matched row missing from that query as failed with noFileVerPerm and a message. The
     * response map is changed in place and returned. Early exits return it unchanged.
     */
    public static Map<String, Object> getAdjFileVersionByPermission(Map<String, Object> matchParams, List<QFilter> filters) {
        if (matchParams == null || matchParams.size() == 0) {
            return matchParams;
        }
        AdjFileInfoServiceHelper adjFileInfoServiceHelper = new AdjFileInfoServiceHelper();
        Map<String, Object> matchResultMap = adjFileInfoServiceHelper.matchAdjFileVersionNew(matchParams);
        if (matchResultMap == null || matchResultMap.size() == 0) {
            return matchResultMap;
        }
        Boolean success = (Boolean) matchResultMap.get("success");
        if (success == null || !success) {
            return matchResultMap;
        }
        List<Map<String, Object>> adjFileDataList = (List<Map<String, Object>>) matchResultMap.get("data");
        if (adjFileDataList == null || adjFileDataList.size() == 0) {
            return matchResultMap;
        }
        Set<Long> adjFileVIdSet = new HashSet<>(16);
        for (Map<String, Object> adjFileData : adjFileDataList) {
            boolean matchSuccess = (Boolean) adjFileData.get("success");
            if (!matchSuccess) {
                continue;
            }
            DynamicObject matchAdjFile = (DynamicObject) adjFileData.get("adjFile");
            if (SWCObjectUtils.isEmpty(matchAdjFile)) {
                continue;
            }
            adjFileVIdSet.add(matchAdjFile.getLong("id"));
        }
        if (adjFileVIdSet.size() == 0) {
            return matchResultMap;
        }
        List<QFilter> filterList = new ArrayList(10);
        filterList.add(new QFilter("id", "in", adjFileVIdSet));
        if (filters != null && filters.size() > 0) {
            filterList.addAll(filters);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObjectCollection adjFileColl = helper.queryOriginalCollection("id", filterList.toArray(new QFilter[0]));
        // Ids that survive the caller's filters; any matched version absent here is treated as
        // lacking permission.
        Set<Long> havePermAdjFileVIdSet = adjFileColl.stream().map(adjFileV -> adjFileV.getLong("id")).collect(Collectors.toSet());
        // 无权限的修改为失败
        String errorMsgTpl = ResManager.loadKDString("无{0}（{1}）所属{2}行政组织的权限。",
                "AdjBillEntryBizHelper_40", "swc-hcdm-formplugin", new Object[0]);
        for (Map<String, Object> adjFileData : adjFileDataList) {
            boolean matchSuccess = (Boolean) adjFileData.get("success");
            if (!matchSuccess) {
                continue;
            }
            DynamicObject matchAdjFile = (DynamicObject) adjFileData.get("adjFile");
            if (SWCObjectUtils.isEmpty(matchAdjFile)) {
                continue;
            }
            long adjFileVId = matchAdjFile.getLong("id");
            if (!havePermAdjFileVIdSet.contains(adjFileVId)) {
                adjFileData.put("success", false);
                adjFileData.put("noFileVerPerm", true);
                String empName = matchAdjFile.getString("employee.name");
                String empNumber = matchAdjFile.getString("employee.empnumber");
                String adminOrgName = matchAdjFile.getString("adminorg.name");
                String errorMsg = MessageFormat.format(errorMsgTpl, empName, empNumber, adminOrgName);
                adjFileData.put("message", errorMsg);
            }
        }
        return matchResultMap;
    }

    /**
     * Scans all enabled, audited contrast configs and maps config id to applyfield for entries
     * whose applyentity number equals suitEntity. If one config has several such entries, the last
     * one wins.
     */
    public static Map<Long, String> getContrastPropByEntity(String suitEntity){
        // 获取对比配置表
        QFilter filter = new QFilter("status", "=", "C");
        filter.and("enable", "=", "1");
        SWCDataServiceHelper conService = new SWCDataServiceHelper("hcdm_contrastpropconf");
        DynamicObject[] contrastDyns = conService.loadDynamicObjectArray(new QFilter[]{filter});
        Map<Long, String> conIdToEntityField = new HashMap<>(16);
        Arrays.stream(contrastDyns).forEach(obj->{
            DynamicObjectCollection entryDyns = obj.getDynamicObjectCollection("entryentity");
            entryDyns.stream().forEach(dy ->{
                String entity = ((DynamicObject)dy.get("applyentity")).getString("number");
                if (StringUtils.isNotBlank(entity) && entity.equals(suitEntity)){
                    conIdToEntityField.put(obj.getLong("id"), dy.getString("applyfield"));
                }
            });
        });
        return conIdToEntityField;
    }

    /**
     * 获取人员属性对比配置维度，需要查询的附加数据实体名称
     *
     * @param suitEntity
     * @return
     */
    public static Map<Long, String> getContrastPropByEntityName(String suitEntity) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfetchcfg");
        QFilter adjFetchCfgFilter = new QFilter("status", "=", "C");
        adjFetchCfgFilter.and("enable", "=", "1");
        adjFetchCfgFilter.and("fetchdatatype", "like", "%" + 2 + "%");
        // 获取使用【人员属性】抓取配置
        DynamicObject[] dynamicObjects = helper.queryOriginalArray("fetchfieldentry.personprop",
                new QFilter[]{adjFetchCfgFilter});
        List<Long> personPropIds = new ArrayList(10);
        for (DynamicObject dynamicObject : dynamicObjects) {
            personPropIds.add(dynamicObject.getLong("fetchfieldentry.personprop"));
        }
        if (CollectionUtils.isEmpty(personPropIds)) {
            return new HashMap(0);
        }
        QFilter filter2 = new QFilter("status", "=", "C");
        filter2.and("enable", "=", "1");
        filter2.and("id", "in", personPropIds);
        SWCDataServiceHelper conService = new SWCDataServiceHelper(
                "hcdm_contrastpropconf");
        DynamicObject[] contrastDyns = conService.loadDynamicObjectArray(new QFilter[]{filter2});
        Map<Long, String> conIdToEntityField = new HashMap(16);
        Arrays.stream(contrastDyns).forEach(obj -> {
            DynamicObjectCollection entryDyns = obj.getDynamicObjectCollection("entryentity");
            entryDyns.stream().forEach(dy -> {
                String entity = ((DynamicObject) dy.get("applyentity")).getString("number");
                if (StringUtils.isNotBlank(entity) && entity.equals(suitEntity)) {
                    conIdToEntityField.put(obj.getLong("id"), dy.getString("applyfield"));
                }
            });
        });
        return conIdToEntityField;
    }

    /**
     * Builds query entity to (fetch field to applyfield) for enabled fetch configs of the given
     * type. It returns null, not an empty map, when there are no configs or no contrast fields.
     * Configs with the same fetch source overwrite each other's inner map.
     */
    public static HashMap<String, Map<String, String>> getContrastPropByEntityName(String suitEntity, String fetchDataType){
        Map<Long, String> contrastIdToFieldMap = getContrastPropByEntityName(suitEntity);
        // 获取【人员属性对比配置】与其它数据实体的关联
        QFilter adjFilter = new QFilter("enable", "=", "1");
        adjFilter.and("fetchdatatype", "like", "%" + fetchDataType + "%");
        SWCDataServiceHelper conService = new SWCDataServiceHelper("hcdm_adjfetchcfg");
        DynamicObject[] fetchCfgDyns = conService.loadDynamicObjectArray(new QFilter[]{adjFilter});
        if (ObjectUtils.isEmpty(fetchCfgDyns) || CollectionUtils.isEmpty(contrastIdToFieldMap)) {
            return null;
        }
        Set<Long> contrastIds = contrastIdToFieldMap.keySet();
        HashMap<String, Map<String, String>> result = new HashMap<>(16);
        for (DynamicObject fetchObj : fetchCfgDyns) {
            String queryEntity = fetchObj.getString("fetchsource.number");
            DynamicObjectCollection fieldEntryDyns = fetchObj.getDynamicObjectCollection("fetchfieldentry");
            Map<String, String> cfgFieldToEntityFieldMap = new HashMap<>(fieldEntryDyns.size());
            result.put(queryEntity, cfgFieldToEntityFieldMap);
            for (DynamicObject entryObj : fieldEntryDyns) {
                Long id = entryObj.getLong("personprop.id");
                if (contrastIds.contains(id)) {
                    String queryField = entryObj.getString("field").trim();
                    // A field such as "org.id" is shortened to "org" when "org" is a single or
                    // multi base-data property, so the key names the base-data field itself. The
                    // cut is at the first ".id" occurrence.
                    if (queryField.contains(".id")) {
                        String checkField = queryField.substring(0, queryField.indexOf(".id"));
                        Object property = FetchDataConfigHelper.checkFieldType(queryEntity, checkField);
                        if (ObjectUtils.isNotEmpty(property) && (property instanceof MulBasedataProp || property instanceof BasedataProp)) {
                            queryField = checkField;
                        }
                    }
                    cfgFieldToEntityFieldMap.put(queryField, contrastIdToFieldMap.get(id));
                }
            }
        }
        return result;
    }

    /**
     * 校验匹配历史定调薪档案的数据权限
     * @param adjFileMatchResultMap 匹配到的历史定调薪档案
     * @param appId 应用编码
     */
    public static void checkMatchAdjFileVerPermission(Map<String, AdjfileMatchResult> adjFileMatchResultMap, String appId) {
        Set<Long> fileVersionIds = adjFileMatchResultMap.values().stream()
                .filter(res -> !SWCObjectUtils.isEmpty(res.getAdjfileVersion()))
                .map(adjfileMatchResult -> adjfileMatchResult.getAdjfileVersion().getLong("id"))
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(fileVersionIds)) {
            return;
        }
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(appId,
                "hcdm_adjfileinfo", "47150e89000000ac");
        String msgTpl = ResManager.loadKDString("无【{0}】【{1}】定调薪档案（{2}）的数据权限。",
                "AdjApprovalApplicationService_17", "swc-hcdm-business", new Object[0]);
        if (!CollectionUtils.isEmpty(dataRuleQFilter)) {
            // Adds the id restriction straight into the list returned by the permission service
            // before querying.
            dataRuleQFilter.add(new QFilter("id", "in", fileVersionIds));
            DynamicObject[] arr = new SWCDataServiceHelper("hcdm_adjfileinfo")
                    .queryOriginalArray("id", dataRuleQFilter.toArray(new QFilter[0]));
            Set<Long> permissionIdSet = Arrays.stream(arr).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
            for (Map.Entry<String, AdjfileMatchResult> entry: adjFileMatchResultMap.entrySet()) {
                AdjfileMatchResult matchResult = entry.getValue();
                if (SWCObjectUtils.isEmpty(matchResult.getAdjfileVersion())) {
                    continue;
                }
                if(!permissionIdSet.contains(matchResult.getAdjfileVersion().getLong("id"))){
                    matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION);
                    String name = matchResult.getAdjfileVersion().getString("employee.name");
                    String number = matchResult.getAdjfileVersion().getString("employee.empnumber");
                    String beginStr = SWCInteDateTimeUtil.formateDate(matchResult.getAdjfileVersion().getDate("bsed"));
                    String endStr = SWCInteDateTimeUtil.formateDate(matchResult.getAdjfileVersion().getDate("bsled"));
                    String dateRange = beginStr + "~" + endStr;
                    matchResult.setAdjFileNotFoundMsg(MessageFormat.format(msgTpl, name, number, dateRange));
                    matchResult.setAdjfileVersion(null);
                    matchResult.setStdScmVersion(null);
                }
            }
        }
    }

    /**
     * Wraps any exception as a KDBizException whose message is the generic unknown-error text with
     * ex.getMessage() filled into {0}.
     */
    static KDBizException getErrorMessage(Exception ex) {
        String errorMsg = ResManager.loadKDString("未知异常,请查看日志。{0}",
                "CommonHcdmBizHelper_0", "swc-hcdm-business", ex.getMessage());
        return new KDBizException(ex, new ErrorCode("", errorMsg));
    }

    /**
     * Builds a failed ApiResult map whose message is the generic unknown-error text with
     * detailMessage appended directly after it.
     */
    static Map<String, Object> getErrorMessage(String detailMessage) {
        String errorMsg = ResManager.loadKDString("未知异常,请查看日志。",
                "AdjFileInfoServiceImpl_0", "swc-hcdm-business");
        return ApiResult.toMap(ApiResult.fail(errorMsg + detailMessage));
    }

    /**
     * Treats the form as opened from workflow whenever a processDefinitionId custom parameter is
     * present, whatever its value.
     */
    public static boolean isFromWfPage(FormShowParameter parameter) {
        Object processParam = parameter.getCustomParam("processDefinitionId");
        return processParam != null;
    }

    /**
     * Reads the "approvewfpageflag" option variable, defaulting to "false", so only the exact
     * string "true" counts.
     */
    public static boolean isFromWfPage(OperateOption option) {
        String approveWfPageFlag = option.getVariableValue("approvewfpageflag", "false");
        return "true".equals(approveWfPageFlag);
    }

    /**
     * Returns the id from a base-data value or a raw Long. A null object, an empty property name
     * or any other value type gives 0L, so callers can test for 0 instead of null.
     */
    public static Long tryGetIdFromDynamicObject(DynamicObject obj, String propertyName) {
        if (obj == null || SWCStringUtils.isEmpty(propertyName)) {
            return 0L;
        }
        Object id = obj.get(propertyName);
        if (id instanceof DynamicObject) {
            return ((DynamicObject) id).getLong("id");
        } else if (id instanceof Long) {
            return (Long) id;
        } else {
            return 0L;
        }
    }

    /**
     * 从DynamicObject上通过字段名称获取id列表，支持多选和单选类型
     * @param dynamicObject 单据数据或行数据
     * @param fieldKey 字段key，如user
     * @return id列表
     */
    public static List<Long> tryGetIdsFromDynamicObject(DynamicObject dynamicObject, String fieldKey) {
        List<Long> idList = new ArrayList<>(10);
        Object obj = dynamicObject.get(fieldKey);
        if (obj instanceof DynamicObjectCollection) {
            DynamicObjectCollection mulDys = (DynamicObjectCollection) obj;
            if (!mulDys.isEmpty()) {
                for (DynamicObject mulDy: mulDys) {
                    idList.add(mulDy.getLong("fbasedataid_id"));
                }
            }
        } else if (obj instanceof Collection) {
            for (Object pkId: (Collection<?>) obj) {
                idList.add((Long) pkId);
            }
        }
        return idList;
    }

    /**
     * Normalises a field to ids: a base-data object gives its id, and a non-empty multi-select
     * collection gives a list of fbasedataid_id values. An empty collection falls through and is
     * returned as the collection itself; other values are returned raw.
     */
    public static Object getFieldValue(DynamicObject row, String field) {
        Object value = row.get(field);
        if (value == null) {
            return null;
        } else if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        } else if (value instanceof DynamicObjectCollection) {
            if (!CollectionUtils.isEmpty((DynamicObjectCollection) value)) {
                return ((DynamicObjectCollection) value).stream().map(item -> item.get("fbasedataid_id"))
                        .collect(Collectors.toList());
            }
        }
        return value;
    }

    /**
     * 修改时间改变时，提示错误并取消当次操作
     * @param view
     * @param args
     */
    public static boolean checkModifyTime(IFormView view, BeforeDoOperationEventArgs args) {
        if (null == view || null == args) {
            return false;
        }
        if (!view.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
            return false;
        }
        Date modifyTime = view.getModel().getDataEntity().getDate("modifytime");
        if (null == modifyTime) {
            return false;
        }
        Object id = view.getModel().getDataEntity().getPkValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(view.getFormShowParameter().getFormId());
        DynamicObject billDy = helper.queryOne(id);
        Date dbModifyTime = billDy == null ? null : billDy.getDate("modifytime");
        if (billDy == null || (dbModifyTime != null && dbModifyTime.after(modifyTime))) {
            view.showErrorNotification(
                    ResManager.loadKDString("数据已发生变化，请退出后重新编辑。", "CommonHcdmBizHelper_1", "swc-hcdm-business", new Object[0]));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 根据组织获取HR业务单元，业务类型id默认为1050
     * @param adminOrgId 调薪单组织
     * @return HR业务单元dy
     */
    public static DynamicObject getHrbuFromOrg(Long adminOrgId) {
        return getHrbuFromOrg(adminOrgId, 1050L);
    }

    /**
     * 根据组织获取HR业务单元，从人员管理策略中获取
     * @param adminOrgId  行政组织id
     * @param businesstypeId  业务类型id
     * @return dy:HR业务单元
     */
    public static DynamicObject getHrbuFromOrg(Long adminOrgId, Long businesstypeId) {
        Map<String, Object>  result = (Map<String, Object>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService",
                "getHrbuFromManageEmpStrategy", new Object[]{adminOrgId, 0L, businesstypeId, 0L});
        logger.info("IHRCSStrategyService.getHrbuFromManageEmpStrategy result= {}", result);
        if (!CollectionUtils.isEmpty(result)) {
            return  (DynamicObject) result.get("hrbu");
        }
        return null;
    }
}
