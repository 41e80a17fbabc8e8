/*
 * Static lookups, query filters and checks used when building and validating candidate
 * salary-setting application bills. Most methods take candidate, onboarding, activity or bill ids,
 * run one HRBaseServiceHelper query on a single entity, and turn the rows into maps keyed by an
 * id; when several rows share a key, the last one wins. The admin-org methods take onboarding rows
 * that must already carry candidate.id and the org boid fields, then call the haos service for the
 * current date. The check methods return a ValidateResult or a message string instead of throwing.
 * The formatting methods add thousands separators to per-currency, per-frequency totals.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * Holds only static members: no instance state is kept between calls, so callers can invoke the
 * methods in any order and from any thread as far as this class is concerned.
 */
public class CandidateSetSalApplyHelper {

    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalApplyHelper.class);

    /**
     * Private so the helper cannot be instantiated; every member is static.
     */
    private CandidateSetSalApplyHelper() {

    }

    /**
     * 根据候选人id获取入职信息
     *
     * @param candidateIds
     * @return
     */
    public static DynamicObject[] getOnBrdBillByCandidateId(Set<Long> candidateIds) {
        // Loads full onboarding records, so the result carries the candidate.id,
        // ba_po_adminorg.boid and acompany.boid fields that getAdminOrgDepartmentType and
        // getAdminOrgIndustryType read.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("candidate", "in", candidateIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Queries only the requested properties, which must include "id" because each row is keyed by
     * getLong("id"); a missing id field would make every key the same value. Returns an empty
     * immutable map when nothing matches, and the merge function keeps the later row on a
     * duplicate id.
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String properties, Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] result = serviceHelper.query(properties, new QFilter[] {qFilter});
        if (ArrayUtils.isEmpty(result)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Builds the select list from the keys of the "hcf_caneduexp" entry of contrastPropMap, so
     * only the fields named there are read, plus candidate.id so callers can tell which candidate
     * each row belongs to. Returns null, not an empty array, when the map or that entry is absent.
     */
    public static DynamicObject[] getTheHighestEduExp(HashMap<String, Map<String, String>> contrastPropMap, Set<Long> candidateIds) {
        if (null != contrastPropMap && null != contrastPropMap.get("hcf_caneduexp")) {
            Map<String, String> fieldMap = contrastPropMap.get("hcf_caneduexp");
            Set<String> canEduExpFieldSet = fieldMap.keySet();
            ArrayList<String> fields = new ArrayList<>(canEduExpFieldSet);
            fields.add("candidate.id");
            String properties = String.join(",", fields);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_caneduexp");
            QFilter candidateFilter = new QFilter("candidate", "in", candidateIds);
            // Only rows flagged as highest degree are returned, but the query can still yield more
            // than one row per candidate if several are flagged.
            QFilter degreeFilter = new QFilter("ishighestdegree", "=", "1");
            return serviceHelper.query(properties, new QFilter[]{candidateFilter, degreeFilter});
        }
        return null;
    }

    /**
     * Same pattern as getTheHighestEduExp, applied to the "hcf_canocpqual" entry of
     * contrastPropMap: its keys become the field list, candidate.id is appended, and null comes
     * back when the entry is missing.
     */
    public static DynamicObject[] getMainCandOcpQual(HashMap<String, Map<String, String>> contrastPropMap, Set<Long> candidateIds) {
        if (null != contrastPropMap && null != contrastPropMap.get("hcf_canocpqual")) {
            Map<String, String> fieldMap = contrastPropMap.get("hcf_canocpqual");
            Set<String> canocpqualField = fieldMap.keySet();
            ArrayList<String> fields = new ArrayList<>(canocpqualField);
            fields.add("candidate.id");
            String properties = String.join(",", fields);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_canocpqual");
            QFilter candidateFilter = new QFilter("candidate", "in", candidateIds);
            // Limits the result to rows marked as major; callers must still handle zero or several
            // such rows per candidate.
            QFilter majorFilter = new QFilter("ismajor", "=", "1");
            return serviceHelper.query(properties, new QFilter[]{candidateFilter, majorFilter});
        }
        return null;
    }

    /**
     * Resolves each candidate's admin org type from the onboarding rows. For example, two rows for
     * candidates 11 and 12 both pointing to org boid 500 give one remote lookup for 500; if that
     * org's adminorgtype.id is 77, both candidates map to an empty haos_adminorgtype object whose
     * id is 77. Returns null on empty input and an empty map if the service returns nothing.
     */
    public static Map<Long, DynamicObject> getAdminOrgDepartmentType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        // Keyed by candidate id; if one candidate appears in two onboarding rows, the later row's
        // org boid is kept.
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("ba_po_adminorg.boid"), (o1, o2) -> o2));
        // 获取行政组织boId
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        // Passing null as the third argument asks the service for its default field set; the
        // current date selects the org data valid today.
        Map<Long, DynamicObject> result = (Map<Long, DynamicObject>) SWCMServiceUtils.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByBoidToMap",
                new Object[]{orgIdList, new Date(), null});
        LOGGER.info("getAdminOrgDepartmentType, result is [{}]", result);
        // 去重
        Set<String> orgIdStrSet = orgIdList.stream().map(value -> Long.toString(value)).collect(Collectors.toSet());
        HRBaseServiceHelper departmentTypeHelper = new HRBaseServiceHelper("haos_adminorgtype");
        if (!CollectionUtils.isEmpty(result)) {
            Map<Long, DynamicObject> adminOrgIdToDepTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (String orgIdStr : orgIdStrSet) {
                Long orgId = Long.valueOf(orgIdStr);
                DynamicObject dynamicObject = result.get(orgId);
                if (null != dynamicObject) {
                    long departmentTypeId = dynamicObject.getLong("adminorgtype.id");
                    if (departmentTypeId != 0L) {
                        // Only an id is set on a freshly generated empty object, so the value acts
                        // as a reference to the type rather than a fully loaded record.
                        DynamicObject departmentTypeDy = departmentTypeHelper.generateEmptyDynamicObject();
                        departmentTypeDy.set("id", departmentTypeId);
                        adminOrgIdToDepTypeMap.put(orgId, departmentTypeDy);
                    }
                }
            }
            // Every candidate gets an entry, but the value is null when its org was not returned
            // by the service or had no type (id 0).
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                resultMap.put(entry.getKey(), adminOrgIdToDepTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * Mirrors getAdminOrgDepartmentType but starts from the legal company boid (acompany.boid) and
     * yields hbss_industrytype references. Returns null on empty input, an empty map when the
     * service returns nothing, and otherwise one entry per candidate whose value may be null.
     */
    public static Map<Long, DynamicObject> getAdminOrgIndustryType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("acompany.boid"), (o1, o2) -> o2));
        // 获取法人组织boId
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        // Here only industrytype and boid are requested from the service, which is enough to read
        // industrytype.id below.
        Map<Long, DynamicObject> result = (Map<Long, DynamicObject>) SWCMServiceUtils.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByBoidToMap",
                new Object[]{orgIdList, new Date(), "industrytype,boid"});
        LOGGER.info("getAdminOrgIndustryType, result is [{}]", result);
        // 去重
        Set<Long> orgIdStrSet = orgIdList.stream().map(value -> value).collect(Collectors.toSet());
        HRBaseServiceHelper industryTypeHelper = new HRBaseServiceHelper("hbss_industrytype");
        // When the service returns an empty map, resultMap stays empty instead of holding null
        // values per candidate.
        if (!CollectionUtils.isEmpty(result)) {
            Map<Long, DynamicObject> adminOrgIdToIndusTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (Long orgId : orgIdStrSet) {
                DynamicObject dynamicObject = result.get(orgId);
                if (null != dynamicObject) {
                    long industryTypeId = dynamicObject.getLong("industrytype.id");
                    if (industryTypeId != 0L) {
                        DynamicObject industryTypeDy = industryTypeHelper.generateEmptyDynamicObject();
                        industryTypeDy.set("id", industryTypeId);
                        adminOrgIdToIndusTypeMap.put(orgId, industryTypeDy);
                    }
                }
            }
            // A candidate whose company was missing or had industry type id 0 maps to null.
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                resultMap.put(entry.getKey(), adminOrgIdToIndusTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * 获取入职信息关联的定薪明细信息
     *
     * @param onBrdInfoList 入职信息集合
     * @return Map<Long, DynamicObject>
     */
    public static Map<Long, DynamicObject> getCandidateSetSalaryInfoMapByOnBrdInfos(List<DynamicObject> onBrdInfoList) {
        // Links candidates to their salary-setting detail through the onboarding row's offerid,
        // which is matched against the bussinessid field of hcdm_decadjtemp_offer.
        if (CollectionUtils.isEmpty(onBrdInfoList)) {
            return ImmutableMap.of();
        }
        // Rows with offerid 0 are dropped, so candidates without an offer never appear in the
        // result; for duplicate candidates the later offerid is kept.
        Map<Long, Long> candidateIdToOfferIdMap = onBrdInfoList.stream().filter(dy -> ((0L) != dy.getLong("offerid")))
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("offerid"), (o1, o2) -> o2));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_decadjtemp_offer");
        QFilter offerFilter = new QFilter("bussinessid", "in", candidateIdToOfferIdMap.values());
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{offerFilter});
        if (ArrayUtils.isEmpty(dys)) {
            return ImmutableMap.of();
        }
        // Several detail rows with the same bussinessid collapse to the last one loaded.
        Map<Long, DynamicObject> tempMap = Arrays.stream(dys)
                .collect(Collectors.toMap(dy -> dy.getLong("bussinessid"), dy -> dy, (o1, o2) -> o2));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdInfoList.size());
        // Candidates whose offer has no detail row are left out rather than mapped to null, e.g.
        // offers {11→900, 12→901} with a detail row only for 900 yield {11→row900}.
        for (Map.Entry<Long, Long> entry : candidateIdToOfferIdMap.entrySet()) {
            Long candidateId = entry.getKey();
            Long offerId = entry.getValue();
            DynamicObject dy = tempMap.get(offerId);
            if (Objects.nonNull(dy)) {
                resultMap.put(candidateId, dy);
            }
        }
        return resultMap;
    }

    /**
     * Extends the org/permission filter from getSalaryStructureFilterByOrgId with country, status
     * "C" and enable "1" conditions; callers get a new filter each time because the base one is
     * built fresh per call.
     */
    public static QFilter getSalaryStructureFilterByCountryIdAndOrgId(long countryId, long orgId, String appId) {
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId, appId);
        salaryStructureQFilter.and(new QFilter("country.id", "=", countryId));
        salaryStructureQFilter.and(new QFilter("status", "=", "C"));
        salaryStructureQFilter.and(new QFilter("enable", "=", "1"));
        return salaryStructureQFilter;
    }

    public static QFilter getSalaryStructureFilterByOrgId(long orgId, String appId) {
        // The always-true "1" = 1 condition gives a non-null root so the optional conditions below
        // can be added one by one and an empty result of both permission lookups still yields a
        // usable filter.
        QFilter salaryStructureQFilter = new QFilter("1", "=", 1);
        // 使用组织
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hcdm_salaystructure", orgId);
        // The use-org condition is added only when the permission helper returns one; with null,
        // no org restriction is applied.
        if (useOrgFilter != null) {
            salaryStructureQFilter.and(useOrgFilter);
        }
        // 数据规则
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                appId, "hcdm_canddecapprbill", "salarystructure", "47150e89000000ac");
        // Same rule for the current user's data rule on the salarystructure field of the bill:
        // skipped when the helper returns null.
        if (dataRuleForBdProp != null) {
            salaryStructureQFilter.and(dataRuleForBdProp);
        }
        return salaryStructureQFilter;
    }

    /**
     * Id 0 short-circuits to false without a query. Otherwise it reports whether any bill for the
     * candidate exists whose billstatus is neither "F" nor "E".
     */
    public static boolean checkExistedCandSetSalaryAppl(long candidateId) {
        if (candidateId == 0) {
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter idFilter = new QFilter("candidate.id", "=", candidateId);
        QFilter statusFilter = new QFilter("billstatus", "not in", new String[]{"F", "E"});
        return serviceHelper.isExists(new QFilter[]{idFilter, statusFilter});
    }

    /**
     * 通过候选人id获取其关联的定调薪活动
     *
     * @param candidateId 候选人id
     * @return DynamicObject
     */
    public static DynamicObject getRelateActivityByCandidateId(long candidateId) {
        // Returns null for id 0 without querying; otherwise finds an activity whose entry rows
        // contain the candidate, loading only id and activitybase.activitystatus.
        if (candidateId == 0) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter idFilter = new QFilter("entryentity.candidate.id", "=", candidateId);
        return serviceHelper.loadOne("id,activitybase.activitystatus", new QFilter[]{idFilter});
    }

    /**
     * 检查薪酬体系版本，包含2个方面：
     * 1、申请单上的薪酬体系是否为对象id
     * 2、明细中的薪酬体系版本是否为版本id，且与申请单的薪酬体系属于同一对象
     *
     * @param dynamicObject 申请单动态对象
     * @return ValidateResult<String>
     */
    public static ValidateResult<String> checkStdScm(DynamicObject dynamicObject) {
        // The bill-level scheme must be stored as the object id, which the code detects as boid
        // equal to id; e.g. id 100 with boid 100 passes, id 105 with boid 100 fails. The bill must
        // not be null.
        long boid = dynamicObject.getLong("stdscm.boid");
        long stdScmid = dynamicObject.getLong("stdscm.id");
        if (boid != stdScmid) {
            String msg = ResManager.loadKDString("薪酬体系落存的是版本id，请调整成对象id。", "CandidateSetSalApplyHelper_8", "swc-hcdm-business");
            return new ValidateResult<>(false, msg, msg);
        }
        DynamicObjectCollection itemDys = dynamicObject.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(itemDys)) {
            // Checks stop at the first failing entry, so the message names only that entry's
            // standard item.
            for (DynamicObject itemDy : itemDys) {
                long entryStdScmid = itemDy.getLong("stdscmv.id");
                long entryStdScmBoid = itemDy.getLong("stdscmv.boid");
                // A zero boid means the entry has no scheme version at all; this is tested before
                // the id comparison, since 0 == 0 would otherwise report the wrong error.
                if (entryStdScmBoid == 0) {
                    String msg = ResManager.loadKDString("{0}未匹配到生效中的薪酬体系版本，无法更新薪酬体系相关信息。", "CandidateSetSalApplyHelper_7", "swc-hcdm-business", itemDy.getString("standarditem.name"));
                    return new ValidateResult<>(false, msg, msg);
                }
                // Entry versions must be stored as version ids, which differ from their boid;
                // equality means an object id was stored instead.
                if (entryStdScmid == entryStdScmBoid) {
                    String msg = ResManager.loadKDString("{0}：薪酬体系版本落存的是对象id，请调整成版本id。", "CandidateSetSalApplyHelper_9", "swc-hcdm-business", itemDy.getString("standarditem.name"));
                    return new ValidateResult<>(false, msg, msg);
                }
                // 校验薪酬体系版本与薪酬体系是否属于同一对象
                if (boid != entryStdScmBoid) {
                    LOGGER.info("CandidateSetSalApplyHelper checkStdScm boid{} != entryStdScmBoid{}", boid, entryStdScmBoid);
                    String msg = ResManager.loadKDString("{0}：薪酬体系版本与薪酬体系不属于同一个对象。", "CandidateSetSalApplyHelper_10", "swc-hcdm-business", itemDy.getString("standarditem.name"));
                    return new ValidateResult<>(false, msg, msg);
                }
            }
        }
        // Passing result uses empty message strings; a bill without entries passes once the header
        // check holds.
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 校验开始日期和结束日期
     *
     * @param dynamicObject 申请单动态对象
     * @return ValidateResult<String>
     */
    public static ValidateResult<String> checkStartDateAndEndDate(DynamicObject dynamicObject) {
        // A null bill or a bill without entries is treated as valid rather than as an error.
        if (null != dynamicObject) {
            DynamicObjectCollection itemDys = dynamicObject.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(itemDys)) {
                Set<String> standardItemNameSet = new HashSet<>(itemDys.size());
                for (DynamicObject itemDy : itemDys) {
                    Date startDate = itemDy.getDate("startdate");
                    Date endDate = itemDy.getDate("enddate");
                    String standardItemName = itemDy.getString("standarditem.name");
                    // Only a start strictly after the end fails, so equal dates pass; entries
                    // missing either date are skipped.
                    if (Objects.nonNull(endDate) && Objects.nonNull(startDate) && startDate.after(endDate)) {
                        standardItemNameSet.add(standardItemName);
                    }
                }
                // All failing item names are reported in one message, joined with "、"; the set
                // drops repeated names and its iteration order decides the order shown.
                if (standardItemNameSet.size() > 0) {
                    StringJoiner joiner = new StringJoiner("、");
                    for (String element : standardItemNameSet) {
                        joiner.add(element);
                    }
                    String msg = ResManager.loadKDString("定薪明细信息中，定调薪项目：{0}中的定薪生效日期应早于或等于失效日期。", "CandidateSetSalApplyHelper_5", "swc-hcdm-business", joiner.toString());
                    return new ValidateResult<>(false, msg, msg);
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 获取最大结束日期
     *
     * @return Date
     */
    public static Date getMaxBsled() {
        // Delegates to SWCDateTimeUtils so callers of this helper share one maximum end date.
        return SWCDateTimeUtils.getMaxBsled();
    }

    /**
     * 对金额增加千分位
     *
     * @param text 需要格式化的文本
     * @return String
     */
    public static String fmtMicrometer(String text) {
        // Picks the pattern from the digits after the first '.', so the output keeps the input's
        // scale: "1234.5" has scale 6 - 4 - 1 = 1 and becomes "1,234.5"; "1234567.891" has scale
        // 3, builds "#,##0.000" and becomes "1,234,567.891".
        DecimalFormat df;
        // A '.' at index 0 is not counted, so such text falls through to the integer pattern.
        if (text.indexOf('.') > 0) {
            int scale = text.length() - text.indexOf('.') - 1;
            // Text ending in '.', such as "12.", has scale 0 and is formatted with no decimals.
            if (scale == 0) {
                df = new DecimalFormat("###,##0");
            }
            else if (scale == 1) {
                df = new DecimalFormat("###,##0.0");
            }
            else {
                StringBuilder format = new StringBuilder("#,##0.");

                for (int i = 0; i < scale; i++) {
                    format.append('0');

                }

                df = new DecimalFormat(format.toString());

            }
        }
        else {
            // Text without a '.' is formatted as a whole number, e.g. "1500000" becomes
            // "1,500,000".
            df = new DecimalFormat("###,##0");

        }

        double number;
        // The value passes through a double before formatting; any text that does not parse stops
        // the calculation with a KDBizException carrying the total-calculation error message
        // instead of returning a string.
        try {
            number = Double.parseDouble(text);

        }
        catch (Exception e) {
            number = 0.0;
            String errorMsg = ResManager.loadKDString("候选人定薪申请单合计计算失败。", "CandidateSetSalApplyHelper_12", "swc-hcdm-business");
            throw new KDBizException(e, new ErrorCode("", errorMsg));
        }
        return df.format(number);
    }

    /**
     * 按币种和频度分组汇总金额
     *
     * @param entryEntities 定薪明细
     * @return List<String>
     */
    public static List<String> getDifferentTotalAmountStrList(DynamicObjectCollection entryEntities) {
        // Builds one display string per distinct currency and frequency pair; an empty or null
        // collection returns an empty immutable list.
        if (CollectionUtils.isEmpty(entryEntities)) {
            return ImmutableList.of();
        }
        List<String> result = Lists.newArrayListWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> currencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> frequencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, Map<Long, List<DynamicObject>>> currencyGroupMap = Maps.newHashMapWithExpectedSize(entryEntities.size());

        // First pass groups entry rows by currency id, then by frequency id, and remembers one
        // currency and frequency object per id for the labels later.
        for (DynamicObject entryEntity : entryEntities) {
            DynamicObject frequencyDy = entryEntity.getDynamicObject("frequency");
            DynamicObject currencyDy = entryEntity.getDynamicObject("currency");
            BigDecimal amount = entryEntity.getBigDecimal("amount");
            // Rows missing a frequency, currency or amount are left out of every total rather than
            // counted as zero.
            if (Objects.isNull(frequencyDy) || Objects.isNull(currencyDy) || Objects.isNull(amount)) {
                continue;
            }
            currencyMap.put(currencyDy.getLong("id"), currencyDy);
            frequencyMap.put(frequencyDy.getLong("id"), frequencyDy);
            Map<Long, List<DynamicObject>> frequencyGroupMap = currencyGroupMap.computeIfAbsent(currencyDy.getLong("id"), o1 -> Maps.newHashMap());
            List<DynamicObject> dataList = frequencyGroupMap.computeIfAbsent(frequencyDy.getLong("id"), o1 -> Lists.newArrayList());
            dataList.add(entryEntity);
            frequencyGroupMap.put(frequencyDy.getLong("id"), dataList);
            currencyGroupMap.put(currencyDy.getLong("id"), frequencyGroupMap);
        }
        // Output order follows HashMap iteration over the ids, not the order of the entry rows.
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> currencyEntry : currencyGroupMap.entrySet()) {
            Map<Long, List<DynamicObject>> currencyEntryValue = currencyEntry.getValue();
            for (Map.Entry<Long, List<DynamicObject>> frequencyEntry : currencyEntryValue.entrySet()) {
                StringBuilder temp = new StringBuilder();
                List<DynamicObject> frequencyEntryValue = frequencyEntry.getValue();
                // Sums the amounts of one group, e.g. two monthly rows of 1000.5 and 2000.25 in
                // the same currency give 3000.75.
                BigDecimal confirmAmount = frequencyEntryValue.stream()
                        .map(o1 -> o1.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                String sign = currencyMap.get(currencyEntry.getKey()).getString("sign");
                String pricePrecision = currencyMap.get(currencyEntry.getKey()).getString("amtprecision");
                String frequencyName = frequencyMap.get(frequencyEntry.getKey()).getString("name");
                // Rounds to the currency's amtprecision with half-down, then adds separators and
                // wraps with the sign and frequency name; with precision 2 the sum above becomes
                // sign + "3,000.75" + "/" + frequency name. amtprecision must parse as an integer.
                temp.append(sign).append(fmtMicrometer(confirmAmount.setScale(Integer.parseInt(pricePrecision), BigDecimal.ROUND_HALF_DOWN).toString())).append('/').append(frequencyName);
                result.add(temp.toString());
            }
        }
        return result;
    }

    /**
     * 候选人状态判断
     * @param candSetSalApplDy 候选人定薪申请单
     * @param onBrdInfoDy 入职单
     * @return ValidateResult<String>
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject candSetSalApplDy, DynamicObject onBrdInfoDy) {
        // A missing onboarding record fails with a message naming the bill number and candidate
        // name from the bill.
        if(onBrdInfoDy == null){
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}未发现对应的入职单，请确认。",
                    "CandidateSetSalApplyHelper_2", "swc-hcdm-business",
                    candSetSalApplDy.getString("billno"),
                    candSetSalApplDy.getString("empname"));
            return new ValidateResult<>(false, msg, msg);
        }
        // Status "1" is rejected with the message describing onboarding not yet started.
        if("1".equals(onBrdInfoDy.getString("enrollstatus"))){
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“待启动入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_3", "swc-hcdm-business",
                    candSetSalApplDy.getString("billno"),
                    candSetSalApplDy.getString("empname"));
            return new ValidateResult<>(false, msg, msg);
        }
        // Status "4" is rejected with the message describing terminated onboarding; any other
        // status, including empty, passes.
        if("4".equals(onBrdInfoDy.getString("enrollstatus"))){
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“终止入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_4", "swc-hcdm-business",
                    candSetSalApplDy.getString("billno"),
                    candSetSalApplDy.getString("empname"));
            return new ValidateResult<>(false, msg, msg);
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * Finds the bills linked to the given activities, ignoring those with billstatus "F" or "E",
     * and keys them by activity id; with several bills on one activity the last loaded is kept.
     * Returns an empty immutable map when none match.
     */
    public static Map<Long, DynamicObject> getActIdToCandidateSetSalApplMapByActId(Set<Long> actIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter actIdFilter = new QFilter("candsetsalact.id", "in", actIds);
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"F","E"});
        DynamicObject[] applDys = serviceHelper.load("id,candsetsalact.id", new QFilter[] { actIdFilter, billStatusFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(applDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candsetsalact.id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Loads one bill by primary key with only the header fields listed here, so callers must not
     * read other properties from the result.
     */
    public static DynamicObject getCandSetSalApplById(Long candPkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter idFilter = new QFilter("id", "=", candPkId);
        return serviceHelper.loadOne("id,isdraft,country,adjfile,assignment,empposorgrel,empgroup,salarystructure,stdscm", new QFilter[] { idFilter});
    }

    /**
     * Returns activities for the given onboarding records, keyed by onboarding id; if one
     * onboarding record has several matching activities, the last loaded is kept.
     */
    public static Map<Long, DynamicObject> getNoStartActDysByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter onBrdInfoIdFilter = new QFilter("onbrdinfoid", "in", onBrdInfoIds);
        // 未开始的活动
        QFilter statusFilter = new QFilter("activitybase.activitystatus", "=", "0");
        DynamicObject[] actDys = serviceHelper.load("id,candsetsalapplid,onbrdinfoid,candsetsalapplnum,activitybase", new QFilter[]{
                onBrdInfoIdFilter, statusFilter
        });
        if (ArrayUtils.isEmpty(actDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actDys)
                .collect(Collectors.toMap(dy -> dy.getLong("onbrdinfoid"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Returns activity base records with only id and activitystatus, keyed by id, or an empty
     * immutable map when none exist.
     */
    public static Map<Long, DynamicObject> getActBaseDysById(Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] actBaseDys = serviceHelper.query("id,activitystatus", new QFilter[] {
                idFilter
        });
        if (ArrayUtils.isEmpty(actBaseDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actBaseDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Runs the org and data-rule filter from getSalaryStructureFilterByOrgId against
     * hcdm_salaystructure and returns only the ids; an empty immutable set is returned and logged
     * when nothing matches.
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId, String appId) {
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId, appId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        DynamicObject[] result = serviceHelper.query("id,name", new QFilter[]{salaryStructureQFilter});
        if(ArrayUtils.isEmpty(result)){
            LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, ImmutableSet.of());

            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, salaryStructureIdSet);
        return salaryStructureIdSet;
    }

    /**
     * Collects salary structures whose ctrlstrategy is "5", narrowed by the data rule when the
     * permission helper returns one; this overload takes no user id, unlike the one in
     * getSalaryStructureFilterByOrgId.
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet(String appId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        QFilter ctrlStrategyFilter = new QFilter("ctrlstrategy", "=", "5");
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(appId,"hcdm_canddecapprbill", "salarystructure");
        if (dataRuleForBdProp != null) {
            ctrlStrategyFilter.and(dataRuleForBdProp);
        }
        DynamicObject[] result = serviceHelper.query("id,name", new QFilter[]{ctrlStrategyFilter});
        if(ArrayUtils.isEmpty(result)){
            LOGGER.info("globalShareSalaryStructureIdSet is {}", ImmutableSet.of());
            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("globalShareSalaryStructureIdSet is {}", salaryStructureIdSet);

        return salaryStructureIdSet;
    }


    /**
     * Returns null when the scheme or its entry collection is null, and otherwise the distinct
     * salstructurent.id values of its entries; an entry without a structure contributes 0.
     */
    public static Set<Long> getSalStructureIdsFromStdScmDy(DynamicObject stdScmDy) {
        if(stdScmDy == null){
            return null;
        }
        Set<Long> salaryStructureIds = null;
        DynamicObjectCollection itemDyns = stdScmDy.getDynamicObjectCollection("entryentity");
        if(itemDyns != null){
            salaryStructureIds = itemDyns.stream().map(obj -> obj.getLong("salstructurent.id")).collect(Collectors.toSet());
        }
        return salaryStructureIds;
    }

    /**
     * 填充托管属性
     *
     * @param applyDyn
     */
    public static void fillEscrowStaff(DynamicObject applyDyn) {
        // 行政组织
        long manageAdminOrgBoid = applyDyn.getLong("manageadminorg.boid");
        // escrowstaff is false only when the managing admin org and the admin org share the same
        // non-zero boid; two zero boids count as different, so a bill with neither org set is
        // marked true.
        long adminorgBoId = applyDyn.getLong("adminorg.boid");
        if (manageAdminOrgBoid == adminorgBoId && manageAdminOrgBoid != 0) {
            applyDyn.set("escrowstaff", Boolean.FALSE);
        }
        else {
            applyDyn.set("escrowstaff", Boolean.TRUE);
        }
    }

    /**
     * 校验薪酬结构和薪酬体系
     *
     * @param candDecApprBillDy 候选人定薪申请单
     * @return 错误描述
     */
    public static String validSalStructAndStdScm(DynamicObject candDecApprBillDy) {
        // Returns an empty string, meaning no error, when the bill or either of its scheme and
        // structure references is missing, so only fully filled bills are checked.
        if(candDecApprBillDy == null){
            return "";
        }
        DynamicObject stdScmDy = candDecApprBillDy.getDynamicObject("stdscm");
        DynamicObject salaryStructureDyn = candDecApprBillDy.getDynamicObject("salarystructure");
        if(stdScmDy == null || salaryStructureDyn == null){
            return "";
        }
        long salaryStructureId = salaryStructureDyn.getLong("id");
        Set<Long> salStructureIdsOfStdScm  = getSalStructureIdsFromStdScmDy(stdScmDy);
        // A scheme with no entries or without the bill's structure id yields the message naming
        // both; e.g. a scheme listing structures {3, 4} with structure 5 on the bill fails.
        if(salStructureIdsOfStdScm == null || salStructureIdsOfStdScm.size() == 0
                || !salStructureIdsOfStdScm.contains(salaryStructureId)){
            return ResManager.loadKDString("“{0}”薪酬体系未包含“{1}”薪酬结构，请调整。", "CandidateSetSalApplyHelper_6",
                    "swc-hcdm-business",
                    stdScmDy.getString("name"),
                    salaryStructureDyn.getString("name"));
        }
        return "";
    }
}
