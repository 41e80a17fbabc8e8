/*
 * Static helpers for salary decision and adjustment records: matchAmountInfo checks a row map,
 * asks IStdTableSpiService for the standard-table amount and writes the amount, currency and grade
 * interval back into the same map, reporting problems through OpResultEntity. handleOpResult later
 * turns that OpResultEntity's summarized messages into a notification or a result form on the
 * view. Other methods build QFilters for standard items, grades and ranks (grade and rank are
 * delegated to CommonHcdmBizHelper), call the rule engine and reduce its reply to one Long per
 * key, and build AdjFileMatchParam lists from record objects. No method keeps state between calls.
 */
package kd.swc.hcdm.business.domain.decadjrecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.dto.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.enums.StdScmItemApplicationScopeEnum;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.entity.OpResultEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Holds only static methods and two static fields, so it is used without an instance.
 */
public class DecAdjRecordHelper {

    /**
     * Used by the rule-engine methods to log the raw reply and failure messages.
     */
    private static Log LOGGER = LogFactory.getLog(DecAdjRecordHelper.class);

    /**
     * Resource project key passed to every ResManager.loadKDString call so localized messages are
     * looked up in one place.
     */
    private static String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    /**
     * 计算标准数据项金额
     * @param currentDataMap 当前数据行信息
     * @param opResult 操作结果
     */
    public static void matchAmountInfo(Map<String, Object> currentDataMap, OpResultEntity opResult) {
        // All inputs are read from the row map by field key, and the results are written back into
        // the same map, so the caller owns and reuses the map.
        Long stdTableVId = MapUtils.getLong(currentDataMap, "salarystdv");
        Long itemId = MapUtils.getLong(currentDataMap, "standarditem");
        Long gradeId = MapUtils.getLong(currentDataMap, "salarygrade");
        boolean isUseSalaryRank = MapUtils.getBooleanValue(currentDataMap, "isusesalaryrank");
        Long rankId = MapUtils.getLong(currentDataMap, "salaryrank");
        String matchType = MapUtils.getString(currentDataMap, "matchtype");
        // Only the two match types that use standard-table data get a lookup; for any other type
        // the interval and middle values are cleared so stale figures from an earlier match do not
        // stay on the row.
        if (!StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode().equals(matchType)
                && !StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode().equals(matchType)) {
            currentDataMap.put("intervalmin", null);
            currentDataMap.put("intervalmax", null);
            currentDataMap.put("stdmiddlevalue", null);
            return;
        }
        // Each required id is checked in turn, and null and 0 both count as missing; the first
        // missing one adds a warning and stops, so at most one warning is added per call.
        if (stdTableVId == null || stdTableVId == 0L) {
            opResult.addWarnMessage(
                ResManager.loadKDString("标准表为空，无法匹配标准表金额信息。",
                    "DecAdjRecordHelper_16", SWC_HCDM_BUSINESS, new Object[0]));
            return;
        }
        if (itemId == null || itemId == 0L) {
            opResult.addWarnMessage(
                ResManager.loadKDString("定调薪项目为空，无法匹配标准表金额信息。",
                    "DecAdjRecordHelper_17", SWC_HCDM_BUSINESS, new Object[0]));
            return;
        }
        if (gradeId == null || gradeId == 0L) {
            opResult.addWarnMessage(
                ResManager.loadKDString("薪等为空，无法匹配标准表金额信息。",
                    "DecAdjRecordHelper_18", SWC_HCDM_BUSINESS, new Object[0]));
            return;
        }
        //校验薪档
        if (isUseSalaryRank && (rankId == null || rankId == 0L)) {
            opResult.addWarnMessage(
                ResManager.loadKDString("薪档为空，无法匹配标准表金额信息。",
                    "DecAdjRecordHelper_19", SWC_HCDM_BUSINESS, new Object[0]));
            return;
        }

        // The SPI takes a list, but a single parameter is sent here and only the first result is
        // read.
        List<StdTableDataMatchParam> paramList = new ArrayList<>(1);
        StdTableDataMatchParam stdDataMatchParam = new StdTableDataMatchParam();
        paramList.add(stdDataMatchParam);
        stdDataMatchParam.setGradeId(gradeId);

        // When ranks are not used, the rank id stays unset on the parameter so the match is done
        // by grade alone.
        if (isUseSalaryRank)
            stdDataMatchParam.setRankId(rankId);
        // 标准数据项
        stdDataMatchParam.setStdItemId(itemId);
        // 标准表
        stdDataMatchParam.setStdTableId(stdTableVId);
        List<StdTableDataMatchResult> matchResultList = IStdTableSpiService.get().matchStdTableData(paramList);
        // An empty result list returns without a message and leaves the map unchanged.
        if (CollectionUtils.isEmpty(matchResultList))
            return;
        StdTableDataMatchResult matchResult = matchResultList.get(0);
        // A failed match is reported as an error, unlike the missing-input cases above, which are
        // warnings.
        if (!matchResult.isSuccess()) {
            opResult.addErrorMessage(matchResult.getMessage());
            return;
        }
        // The default of ONE applies when the coefficient is absent or null, so rows without a
        // coefficient keep the table amount.
        BigDecimal coefficientValue =
            (BigDecimal)MapUtils.getObject(currentDataMap, "coefficientvalue", BigDecimal.ONE);
        // The coefficient scales the matched amount unless it is null or zero; for example 5000
        // with coefficient 1.2 stores 6000, while coefficient 0 stores 5000 unscaled rather than
        // zeroing the amount.
        if (null != matchResult.getAmount() && null != coefficientValue
            && BigDecimal.ZERO.compareTo(coefficientValue) != 0) {
            currentDataMap.put("amount", matchResult.getAmount().multiply(coefficientValue));
        } else {
            currentDataMap.put("amount", matchResult.getAmount());
        }
        // The same currency is written to both currency and stdcurrency, and the grade minimum,
        // maximum and middle amounts fill the interval fields that the early return above would
        // otherwise clear.
        currentDataMap.put("currency", matchResult.getCurrency());
        currentDataMap.put("stdcurrency", matchResult.getCurrency());
        currentDataMap.put("intervalmin", matchResult.getGradeMinAmount());
        currentDataMap.put("intervalmax", matchResult.getGradeMaxAmount());
        currentDataMap.put("stdmiddlevalue", matchResult.getGradeMiddleAmount());
    }

    /**
     * 按薪酬结构获取标准数据项ID集合
     * @param salaryStructureId 薪酬结构ID
     * @return 标准数据项ID集合
     */
    public static Set<Long> getStandardItemIdSetByStructure(Long salaryStructureId) {
        SWCDataServiceHelper salaryStructureHelper = new SWCDataServiceHelper("hcdm_salaystructure");
        // The query returns one row per structure entry, so the set keeps each standard item id
        // once even when several entries share it.
        DynamicObjectCollection entry = salaryStructureHelper.queryOriginalCollection("entryentity.standarditem.id,id",
            new QFilter[] {new QFilter("id", "=", salaryStructureId)});
        return entry.stream().map(row -> row.getLong("entryentity.standarditem.id")).collect(Collectors.toSet());
    }

    /**
     * 获取薪等过滤条件
     * @param matchType 匹配类型
     * @param stdTableId 标准表主版本
     * @param standardItemId 标准数据项
     * @param gradeRankRangeJson 薪等范围JSON
     * @param orgId 组织ID
     * @param stdScmVId 薪酬场景版本ID
     * @param countryId 国家ID
     * @return QFilter
     */
    public static QFilter getSalaryGradeFilter(String matchType, Long stdTableId, Long standardItemId,
        String gradeRankRangeJson, Long orgId, Long stdScmVId, Long countryId) {
        // Kept here as a pass-through so callers of this helper need not depend on
        // CommonHcdmBizHelper directly; the rank filter below does the same.
        return CommonHcdmBizHelper.getSalaryGradeFilter(matchType, stdTableId, standardItemId, gradeRankRangeJson,
            orgId, stdScmVId, countryId);
    }

    /**
     * 获取薪档过滤条件
     * @param matchType 匹配类型
     * @param stdTableId 标准表主版本
     * @param standardItemId 标准数据项
     * @param gradeRankRangeJson 薪档范围JSON
     * @param gradeId 薪等
     * @param orgId 组织ID
     * @param stdScmVId 薪酬场景版本ID
     * @param countryId 国家ID
     * @return QFilter
     */
    public static QFilter getSalaryRankFilter(String matchType, Long stdTableId, Long standardItemId,
        String gradeRankRangeJson, Long gradeId, Long orgId, Long stdScmVId, Long countryId) {
        return CommonHcdmBizHelper.getSalaryRankFilter(matchType, stdTableId, standardItemId, gradeRankRangeJson,
            gradeId, orgId, stdScmVId, countryId);
    }

    /**
     * Walks every property of an entity and returns the names of those flagged as must-input;
     * properties that are none of the three checked types are skipped. The list keeps the map's
     * iteration order.
     */
    public static List<String> collectMustInputFieldList(Map<String, IDataEntityProperty> propertyMap) {
        List<String> mustInputFieldList = new ArrayList<>(10);
        for (Map.Entry<String, IDataEntityProperty> entry : propertyMap.entrySet()) {
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if (iDataEntityProperty instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp)iDataEntityProperty;
                if (fieldProp.isMustInput())
                    mustInputFieldList.add(fieldProp.getName());
            } else if (iDataEntityProperty instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp)iDataEntityProperty;
                if (basedataProp.isMustInput())
                    mustInputFieldList.add(basedataProp.getName());
            } else if (iDataEntityProperty instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp)iDataEntityProperty;
                if (mulBasedataProp.isMustInput())
                    mustInputFieldList.add(mulBasedataProp.getName());
            }
        }
        return mustInputFieldList;
    }

    /**
     * 获取标准数据项过滤
     * @param salaryStructId 薪酬结构ID
     * @param stdScmId 薪酬场景ID
     * @param orgId 组织ID
     * @param applyScope 数据项适用范围
     * @return 标准数据项过滤Qfilter
     */
    public static QFilter getStandardItemFilter(Long salaryStructId, Long stdScmId, Long orgId, String applyScope) {
        // Starts from items that are enabled and in status C; each later condition only narrows
        // this set with and.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        // A null or 0 structure id means no structure restriction.
        if (salaryStructId != null && salaryStructId != 0)
            filter.and(new QFilter("id", "in", DecAdjRecordHelper.getStandardItemIdSetByStructure(salaryStructId)));
        // A null or 0 scene id means no scene restriction; otherwise only items listed in that
        // scene's entries are allowed.
        if (stdScmId != null && stdScmId != 0) {
            QFilter stdScmFilter = new QFilter("id", "=", stdScmId);
            // The application scope is matched with like and wildcards on both sides, so an entry
            // whose stored scope text contains the code anywhere counts as a match.
            String applyScopeStr = "%" + applyScope + "%";
            stdScmFilter.and(new QFilter("entryentity.appscope", "like", applyScopeStr));
            // 查询标准数据项
            DynamicObjectCollection stdScmEntry =
                new SWCDataServiceHelper("hcdm_stdscm").queryOriginalCollection(
                    "id,entryentity.appscope,entryentity.standarditem.id", new QFilter[] {stdScmFilter});
            // When the scene has no matching entry, a condition that can never hold is added, so
            // the filter returns no items instead of falling back to all items.
            if (CollectionUtils.isNotEmpty(stdScmEntry))
                filter.and(new QFilter("id", "in", stdScmEntry.stream()
                    .map(stdScmRow -> stdScmRow.getLong("entryentity.standarditem.id")).collect(Collectors.toSet())));
            else
                filter.and(new QFilter("1", "!=", 1));
        }
        // The organization permission filter for the standard item entity is added last, on top of
        // all the narrowing above.
        CommonHcdmBizHelper.addOrgPermFilter(filter, "hsbs_standarditem", orgId);
        return filter;
    }

    /**
     * An ADDNEW status selects the apply-bill scope; every other status, including null, selects
     * the decadjrecord scope.
     */
    public static String getStdScmItemApplicationScope(OperationStatus status) {
        if (OperationStatus.ADDNEW.equals(status)) {
            return StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();
        } else {
            return StdScmItemApplicationScopeEnum.APP_SCOPE_DECADJRECORD.getCode();
        }
    }

    /**
     * 处理操作结果
     * @param formView 当前表单视图
     * @param opResult 操作结果
     * @param opName 操作名称
     */
    public static void handleOpResult(IFormView formView, OpResultEntity opResult, String opName) {
        // Messages are summarized once, and their count together with the message level and the
        // success flag decides how they are shown.
        List<String> msgList = opResult.doSummarize();
        String messageLevel = opResult.getMessageLevel();
        String messageTitle = opName + ResManager.loadKDString("结果", "DecAdjRecordHelper_27", SWC_HCDM_BUSINESS);
        // On failure a single message becomes a tip for warn or an error notification for error;
        // for any other level, or when there are no messages, nothing is shown.
        if (!opResult.isSuccess()) {
            if (msgList.size() == 1) {
                if ("warn".equals(messageLevel)) {
                    formView.showTipNotification(msgList.get(0));
                } else if ("error".equals(messageLevel)) {
                    formView.showErrorNotification(msgList.get(0));
                }
            } else {
                // Several messages, on failure or success, are shown together in an operation
                // result form titled with the operation name.
                if (msgList.size() >= 1) {
                    FormShowParameter fsp = SWCShowFormServiceHelper.getOperationResultParameter(opName, messageTitle,
                        msgList);
                    formView.showForm(fsp);
                }
            }
        } else {
            // On success a single message is shown as a success or tip notification, depending on
            // its level.
            if (msgList.size() == 1) {
                if ("success".equals(messageLevel)) {
                    formView.showSuccessNotification(msgList.get(0));
                } else if ("warn".equals(messageLevel)) {
                    formView.showTipNotification(msgList.get(0));
                }
            } else if (msgList.size() >= 1) {
                FormShowParameter fsp = SWCShowFormServiceHelper.getOperationResultParameter(opName, messageTitle,
                    msgList);
                formView.showForm(fsp);
            } else {
                // A successful operation with no messages still shows the operation name followed
                // by a success text.
                formView.showSuccessNotification(opName + ResManager.loadKDString("成功", "DecAdjRecordHelper_28", SWC_HCDM_BUSINESS));
            }
        }
    }

    /**
     * 调整原因计算
     * @param key 结果键
     * @param requestMap 规则引擎请求参数
     * @param result 计算结果
     */
    public static void callRuleEngine(String key, Map<String, Object> requestMap, Map<String, Long> result) {
        // The rule engine is reached by a remote service call, and its reply map is read by
        // convertRuleResponse.
        Map<String, Object> resultMap = (Map<String, Object>)SWCMServiceUtils.invokeHRMPService("brm", "IBRMRuleService",
            "callRuleEngineForOriginal", new Object[] {requestMap});

        LOGGER.info("DecAdjRecordHelper.callRuleEngine resultMap: {}", resultMap);

        convertRuleResponse(resultMap, key, result);
    }

    private static void convertRuleResponse(Map<String, Object> resultMap, String key, Map<String, Long> result) {
        // The key is first set to -1, so every early return below leaves -1 as the "no result"
        // value.
        result.put(key, -1L);
        String responseCode = String.valueOf(resultMap.get("responseCode"));
        // The response code is compared as text, so a numeric 200 or a string "200" both pass; any
        // other code, including a missing one read as "null", is logged and leaves -1.
        if (!"200".equals(responseCode)) {
            String errorMsg = MapUtils.getString(resultMap, "errorMsg");
            LOGGER.info("DecAdjRecordHelper.convertRuleResponse get changeReason fail! key: {}, errorMsg: {}", key,
                errorMsg);
            return;
        }

        List<Map<String, Object>> policys = (List<Map<String, Object>>)resultMap.get("policyResults");
        if (CollectionUtils.isEmpty(policys)) {
            return;
        }

        // Policies and their rules are scanned in order, and those without results are skipped.
        for (Map<String, Object> policy : policys) {
            List<Map<String, Object>> matchRules = (List<Map<String, Object>>)policy.get("ruleResults");
            if (CollectionUtils.isEmpty(matchRules)) {
                continue;
            }

            for (Map<String, Object> matchRule : matchRules) {
                List<Map<String, Object>> matchResults = (List<Map<String, Object>>)matchRule.get("matchResults");
                if (CollectionUtils.isEmpty(matchResults)) {
                    continue;
                }

                // The value of the first match result of the first rule that has results is kept;
                // any later policies or rules are ignored.
                result.put(key, MapUtils.getLong(matchResults.get(0), "value"));
                return;
            }
        }
    }

    /**
     * 获取匹配调整档案版本参数
     * @param records 定调薪记录
     * @return List<AdjFileMatchParam> 匹配调整档案版本参数
     */
    public static List<AdjFileMatchParam> getMatchAdjFileVersionParam(List<DynamicObject> records) {
        // Builds one parameter per record, in record order.
        List<AdjFileMatchParam> matchParams = new ArrayList<>(records.size());
        for (DynamicObject record : records) {

            Long adjFileId = record.getLong("adjfile.id");
            long itemId = record.getLong("standarditem.id");
            // 定调薪记录开始日期
            Date startDate = record.getDate("startdate");

            // 定调薪记录结束日期
            Date endDate = record.getDate("enddate");

            // The union id is built from the file id, item id and start date, which lets callers
            // link each result back to its record.
            String uuid = CommonHcdmBizHelper.getUniqueCode(adjFileId, itemId, startDate);
            Long employeeId = record.getLong("employee.id");
            Long assignmentId = record.getLong("assignment.id");

            AdjFileMatchParam param = new AdjFileMatchParam();
            matchParams.add(param);
            param.setUnionId(uuid);
            param.setAdjFileBoId(adjFileId);
            param.setBsed(startDate);
            // An open-ended record with no end date is matched up to the system's maximum
            // effective end date.
            if (endDate != null) {
                param.setBsled(endDate);
            } else {
                param.setBsled(TimelineServiceHelper.getSysMaxEffEndDate());
            }
            param.setEmployeeId(employeeId);
            param.setAssignmentId(assignmentId);
            // The localized start-date label is passed as the name of the bsed field, for use in
            // messages about that date.
            param.setBsedFieldName(ResManager.loadKDString("开始日期", "PersonAdjHelper_16", SWC_HCDM_BUSINESS));
        }
        return matchParams;
    }

}
