/*
 * Turns a batch of onboarding bills, each paired with an activity id, into candidate salary
 * application bills (hcdm_canddecapprbill). pushToCandSetSalAppl first links the activity onto
 * applications that already exist for an onboarding bill and saves them. It then runs a BOTP
 * push-and-save for the remaining onboarding bills and merges both outcomes into one list of
 * per-bill result maps. generateFullCandSetSalAppl completes bills produced by that conversion: it
 * gathers candidate, onboarding, offer-template, strategy-organization and assignment data, fills
 * header fields, builds entry rows from offer data and standard matching, and applies bill-type
 * defaults before and after. All methods are static; data passes between steps only through the
 * maps handed from one call to the next.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hcdm.common.constants.DecAdjTempConstants;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Every member is static, so the class is used without creating instances.
 */
public class OnBrdInfoPushToCandSetSalApplService implements DecAdjTempConstants {
    private static final Log LOGGER = LogFactory.getLog(OnBrdInfoPushToCandSetSalApplService.class);

    /**
     * Entity number of the onboarding bill: the push source, and the key under which that bill
     * appears in the gathered related-entity maps.
     */
    private static final String HOM_ONBRDINFO_KEY = "hom_onbrdinfo";

    /**
     * Entity number of the application bill: the push target, and the entity whose main and entry
     * metadata drive default filling and field copying.
     */
    private static final String HCDM_CANDDECAPPRBILL_KEY = "hcdm_canddecapprbill";

    /**
     * Returns null for a null or empty input; otherwise one result map per onboarding id with keys
     * onbrdinfoid, success, message, candsetsalapplid, candsetsalapplnum and, where set,
     * billstatus. Example: input {1=10, 2=20} with an existing application for onboarding id 1
     * gives the update result for 1 followed by the push result for 2.
     */
    public static List<Map<String, Object>> pushToCandSetSalAppl(Map<Long, Long> onBrdInfoIdToActIdMap) {
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }

        // 已存在候选人定岗定薪申请单的，把活动反填到candsetsalact上面

        DynamicObject[] result = CandidateDecApprovalBillServiceHelper.getExistCandidateDecApprovalBillByOnBrdInfoId(onBrdInfoIdToActIdMap.keySet());

        // Collectors.toMap throws IllegalStateException if two existing applications point at the
        // same onboarding id, so at most one application per onboarding id is expected here.
        Map<Long, DynamicObject> onBrdInfoIdToCandApplMap = Arrays.stream(result).collect(
            Collectors.toMap(o -> o.getLong("onbrdinfo.id"), o -> o)
        );

        // Runs before the push so onboarding bills that already have an application are only
        // updated and are never converted a second time.
        List<Map<String, Object>> updateResult = doUpdateCandBill(onBrdInfoIdToActIdMap, onBrdInfoIdToCandApplMap);

        // 计算出需要执行botp操作的单据（即不存在定岗定薪申请单的单据）
        //@formatter:off
        Map<Long, Long> newOnBrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onBrdInfoIdToActIdMap.size());
        // With no existing applications the caller's map is reused as is; otherwise only ids
        // without an application are copied, keeping each remaining onboarding id paired with its
        // activity id.
        if(CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)){
            newOnBrdInfoIdToActIdMap = onBrdInfoIdToActIdMap;
        } else {
            for (Map.Entry<Long, Long> entry : onBrdInfoIdToActIdMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                if (!onBrdInfoIdToCandApplMap.containsKey(onBrdInfoId)) {
                    newOnBrdInfoIdToActIdMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Every id was covered by the update, so the push is skipped entirely; the update results
        // are returned in a new list.
        if (CollectionUtils.isEmpty(newOnBrdInfoIdToActIdMap)) {
            List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size());
            resultList.addAll(updateResult);
            return resultList;
        }
        //@formatter:on

        // 构造单据转换参数
        PushArgs pushArgs = getPushArgs(newOnBrdInfoIdToActIdMap);

        // 调用下推接口
        List<Map<String, Object>> pushResult = callPushAndSave(newOnBrdInfoIdToActIdMap, pushArgs);

        // Update results come first, then push results; within each part the order follows map
        // iteration, not the input order.
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size() + pushResult.size());
        resultList.addAll(updateResult);
        resultList.addAll(pushResult);
        return resultList;
    }

    /**
     * 补全定薪申请单数据
     *
     * @param candSetSalApplyMap
     * @return
     */
    public static Map<Long, DynamicObject> generateFullCandSetSalAppl(Map<Long, DynamicObject> candSetSalApplyMap) {
        LOGGER.info("[candbotp] , generateFullCandSetSalAppl begin...");
        // Both checks guard the same case: with no bills there is nothing to fill and
        // billDyList.get(0) below would fail.
        if (CollectionUtils.isEmpty(candSetSalApplyMap) || CollectionUtils.isEmpty(candSetSalApplyMap.values())) {
            return candSetSalApplyMap;
        }
        LOGGER.info("[candbotp] originDynamicObjectMap id is [{}], generateFullCandSetSalAppl begin", candSetSalApplyMap.keySet());
        Collection<DynamicObject> candSetSalApplDys = candSetSalApplyMap.values();
        int size = candSetSalApplyMap.size();
        // 1.要查询数据的ID收集
        Set<Long> candidateIds = Sets.newHashSetWithExpectedSize(size);
        Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> salStructIdSet = Sets.newHashSetWithExpectedSize(size);
        Set<Long> stdScmIdSet = Sets.newHashSetWithExpectedSize(size);
        // Candidate and onboarding ids are always collected; structure and standard-table ids only
        // when non-zero, so the later query receives no zero ids.
        collectIds(candSetSalApplyMap, candidateIds, onBrdInfoIdSet, salStructIdSet, stdScmIdSet);

        // 2.基础默认字段填充
        List<DynamicObject> billDyList = new ArrayList<>(candSetSalApplDys);
        // Only the first bill's billtype is read, and its defaults are applied to every bill, so
        // the batch is expected to share one bill type.
        DynamicObject billTypeObj = billDyList.get(0).getDynamicObject("billtype");
        Map<String, Object> defaultValueMap = CandidateBillHelper.getBillTypeDefaultValue(billTypeObj);
        setMainTypeBillTypeDefaultValue(defaultValueMap, billDyList);

        // 3.关联实体数据收集
        HashMap<String, Map<String, String>> contrastPropMap = CommonHcdmBizHelper.getContrastPropByEntityName(HCDM_CANDDECAPPRBILL_KEY,
            FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode());
        // Keyed by candidate id; each value maps an entity number such as hom_onbrdinfo,
        // hcf_caneduexp, hcf_canocpqual or hbss_industrytype to that candidate's record, as read
        // by setCandidateInfo.
        Map<Long, Map<String, DynamicObject>> candIdRelEntityMap = CandidateDecApprovalBillGatherService.gatherOnBrdBillInfo(candidateIds,
            contrastPropMap);
        // The onboarding bill of every candidate; this list drives both the offer-template lookup
        // and the strategy-organization query.
        List<DynamicObject> onBrdInfoDyList = candIdRelEntityMap.values().stream().map(map -> map.get(HOM_ONBRDINFO_KEY)).collect(Collectors.toList());
        // Keyed by candidate id, matching the lookup in setBillInfoAfterBotp; a candidate without
        // an entry takes the strategy-organization path instead.
        Map<Long, DynamicObject> candidateSetSalaryInfoMap = CandidateSetSalApplyHelper.getCandidateSetSalaryInfoMapByOnBrdInfos(onBrdInfoDyList);
        if (!MapUtils.isEmpty(candidateSetSalaryInfoMap)) {
            candidateSetSalaryInfoMap.values().forEach(obj -> {
                // Offer-template standard tables are added by their boid, while collectIds added
                // the bills' stdscm.id, so the set can hold both kinds of id for the query below.
                stdScmIdSet.add(obj.getLong("stdscm.boid"));
            });
        }

        // 4.根据薪酬结构和scmBoid 查询匹配薪酬结构的定薪标准与标准行信息
        Map<Long, List<DynamicObject>> structAndBoidScmMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        Map<Long, DynamicObject> scmBoDynMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        // Fills the two maps passed in rather than returning new ones; structAndBoidScmMap is
        // later read by fillSalStructAndScm for bills without offer-template data.
        CandSetSalApplyMatchGradeHelper.queryAndTransToStdScmMap(salStructIdSet, stdScmIdSet, structAndBoidScmMap, scmBoDynMap);
        // May be null when no business unit is found; fillOrgByCSStrategy treats null and empty
        // alike and then leaves org untouched.
        Map<Long, Long> adminAndStrategyOrgIdMap = getAdminOrgByCSStrategy(onBrdInfoDyList);
        LOGGER.info("[candbotp] OnBrdInfoPushToCandSetSalApplService buMap = {}",adminAndStrategyOrgIdMap);
        // 5.策略组织等其他信息填充
        Map<Long, Map<String, Long>> assignmentAndEmpPosOrgRelIdMap = CandidateDecApprovalBillServiceHelper.getAssignmentAndEmpPosOrgRelIdIdByOnBrdBillId(
            onBrdInfoIdSet);



        // 6.botp 转真正的定薪申请时候填充数据
        setBillInfoAfterBotp(candSetSalApplyMap, candIdRelEntityMap, contrastPropMap, assignmentAndEmpPosOrgRelIdMap, candidateSetSalaryInfoMap,
            adminAndStrategyOrgIdMap, structAndBoidScmMap);

        // 7.匹配定薪标准数据
        String opName = ResManager.loadKDString("匹配", "ApplyBillEdit_19", "swc-hcdm-formplugin");
        // The match parameters are built from the bills as filled in the previous steps, which is
        // why this call must come after setBillInfoAfterBotp.
        Map<String, Map<String, Object>> matchResult = CandidateDecApprovalBillServiceHelper.getMatchParams(billDyList, null, null);
        HashMap<String, Object> commonParam = Maps.newHashMapWithExpectedSize(4);
        commonParam.put("baseEntityId", HCDM_CANDDECAPPRBILL_KEY);
        // Field names handed to matchStdInfo and PersonAdjHelper.calculate under userFilledFields
        // in the shared parameter map.
        Set<String> userFilledFieldsSet = Sets.newHashSet("standarditem", "currency", "frequency", "amount", "remark", "issend", "overstandardtype", "salarypercent", "salaryseeprate");
        commonParam.put("userFilledFields", userFilledFieldsSet);
        commonParam.put("opName", opName);
        CandidateDecApprovalBillServiceHelper.matchStdInfo(billDyList, matchResult, commonParam);
        // Without a match result there is nothing to calculate or write, so entries and
        // entry-level defaults are left as they are.
        if (null == matchResult) {
            return candSetSalApplyMap;
        }
        // Works on matchResult and commonParam; setBillEntityData then copies the resulting values
        // onto the bills' entry rows.
        PersonAdjHelper.calculate(matchResult, commonParam);

        // 8.为定薪标准数据赋值
        setBillEntityData(billDyList, matchResult, commonParam);
        setEntryTypeBillTypeDefaultValue(defaultValueMap, billDyList);
        LOGGER.info("[candbotp] , generateFullCandSetSalAppl end...");
        return candSetSalApplyMap;
    }

    /**
     * For each bill: marks isbotp, copies candidate and onboarding data, fills escrow staff, then
     * takes one of two paths. Bills whose candidate has offer-template data copy org, reason,
     * structure, standard table, country and entry rows from it; the others get the strategy
     * organization and a matched structure and standard table.
     */
    private static void setBillInfoAfterBotp(Map<Long, DynamicObject> candSetSalApplyMap, Map<Long, Map<String, DynamicObject>> candIdRelEntityMap,
        HashMap<String, Map<String, String>> contrastPropMap, Map<Long, Map<String, Long>> assignmentAndEmpPosOrgRelIdMap,
        Map<Long, DynamicObject> candidateSetSalaryInfoMap, Map<Long, Long> adminAndStrategyOrgIdMap, Map<Long, List<DynamicObject>> structAndBoidScmMap) {
        for (Map.Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {
            DynamicObject applyDyn = entry.getValue();
            // Set on every bill handled here, whichever path it takes below.
            applyDyn.set("isbotp", true);
            long candidateId = applyDyn.getLong("candidate.id");

            // Lookup by candidate id; the onboarding bill inside it is read unconditionally below
            // and in setCandidateInfo, so every candidate on a bill needs gathered data.
            Map<String, DynamicObject> entityDynamicObjectMap = candIdRelEntityMap.get(candidateId);

            // Must run before fileBillInfoWithTempData, whose manageadminorg fallback reads the
            // adminorg this call sets.
            setCandidateInfo(contrastPropMap, assignmentAndEmpPosOrgRelIdMap, applyDyn, entityDynamicObjectMap);

            CandidateSetSalApplyHelper.fillEscrowStaff(applyDyn);
            // The same candidate id selects the offer-template record that decides which path is
            // taken.
            DynamicObject decAdjTempDy = candidateSetSalaryInfoMap.get(candidateId);
            DynamicObject onBrdBill = entityDynamicObjectMap.get(HOM_ONBRDINFO_KEY);
            if (Objects.nonNull(decAdjTempDy)) {
                // 如果存在定岗定薪调整单数据则取这些数据
                LOGGER.info("[candbotp] decAdjTempDy is not null...");
                fileBillInfoWithTempData(decAdjTempDy, applyDyn);
                fillItemInfoByOffer(decAdjTempDy, applyDyn);
            } else {
                LOGGER.info("[candbotp] decAdjTempDy is null...");
                // 策略组织
                fillOrgByCSStrategy(adminAndStrategyOrgIdMap, onBrdBill, applyDyn);
                // Uses the structure and standard-table map queried in generateFullCandSetSalAppl
                // to pick the bill's structure and standard table.
                CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(applyDyn, structAndBoidScmMap);
            }
        }
    }

    /**
     * Only existing applications without an activity get the caller's activity id; a bill that
     * already has candsetsalact keeps it. All bills are saved in one call and reported together;
     * an empty or null map returns an empty list.
     */
    private static List<Map<String, Object>> doUpdateCandBill(Map<Long, Long> onBrdInfoIdToActIdMap, Map<Long, DynamicObject> onBrdInfoIdToCandApplMap) {
        // @formatter:off
        boolean saveSuccess = true;
        List<Map<String, Object>> updateResult = Lists.newArrayList();
        if(!CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)){
            // Used only to create empty hcdm_candsetsalact objects that carry an activity id.
            HRBaseServiceHelper candSetSalActHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
            HRBaseServiceHelper candDecApprBillHelper = new HRBaseServiceHelper(HCDM_CANDDECAPPRBILL_KEY);

            for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                Long actId = onBrdInfoIdToActIdMap.get(onBrdInfoId);

                // Read from the application as loaded; null means no activity is linked yet.
                DynamicObject candSetSalActDy = entry.getValue().getDynamicObject("candsetsalact");
                // 如果申请单上没有活动，则用传入的活动id更新
                if(Objects.isNull(candSetSalActDy)){
                    // An empty activity object with only its id set serves as the reference; no
                    // activity data is loaded.
                    DynamicObject emptyAct = candSetSalActHelper.generateEmptyDynamicObject();
                    emptyAct.set("id",actId);
                    entry.getValue().set("candsetsalact", emptyAct);
                }
            }

            try {
                // One save for the whole array, so a single exception marks every bill in this
                // batch as failed.
                candDecApprBillHelper.save(onBrdInfoIdToCandApplMap.values().toArray(new DynamicObject[0]));
            } catch (Exception exception) {
                LOGGER.error("pushToCandSetSalAppl, update candsetsalact fail and exception is", exception);
                saveSuccess = false;

                // Each failure entry carries the exception message and null application id and
                // number.
                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.FALSE);
                    dataRes.put("message", exception.getMessage());
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    updateResult.add(dataRes);
                }
            }

            // Success entries read id, billno and billstatus from the objects just saved.
            if (saveSuccess) {
                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", entry.getValue().getLong("id"));
                    dataRes.put("candsetsalapplnum", entry.getValue().getString("billno"));
                    // 定岗定薪申请单单据状态
                    dataRes.put("billstatus", entry.getValue().getString("billstatus"));
                    updateResult.add(dataRes);
                }
            }
        }
        return updateResult;
        //@formatter:on
    }

    /**
     * Pushes and saves in one call, then rereads the saved applications by target bill id and
     * reports per source bill from the conversion reports. A source bill counts as successful only
     * when an application is found for its id; otherwise its report's fail messages are joined
     * with commas. Any exception marks every onboarding id in the batch as failed with one fixed
     * localized message.
     */
    private static List<Map<String, Object>> callPushAndSave(Map<Long, Long> newOnBrdInfoIdToActIdMap, PushArgs pushArgs) {
        List<Map<String, Object>> pushResult = Lists.newArrayListWithExpectedSize(newOnBrdInfoIdToActIdMap.size());

        try {
            ConvertOperationResult convertOperationResult = ConvertServiceHelper.pushAndSave(pushArgs);
            // 目标单
            Set<Object> targetBillIds = convertOperationResult.getTargetBillIds();
            // Keyed by onboarding id so it can be joined with the reports below.
            Map<Long, DynamicObject> onBrdInfoIdToCandidateSetSalApplMap = CandidateDecApprovalBillServiceHelper.getOnBrdInfoIdToCandidateDecApprovalBillMapByDecBillId(
                targetBillIds);
            // A null lookup becomes an empty map, so every report then falls into the failure
            // branch instead of throwing.
            if (onBrdInfoIdToCandidateSetSalApplMap == null) {
                onBrdInfoIdToCandidateSetSalApplMap = Maps.newHashMapWithExpectedSize(0);
            }

            List<SourceBillReport> billReports = convertOperationResult.getBillReports();
            // Report bill ids are used as onboarding ids, converted through String to Long so a 42
            // stored as String or as Long both become key 42; duplicate reports for one id keep
            // the last.
            Map<Long, SourceBillReport> map =
                billReports.stream().collect(Collectors.toMap(billReport -> Long.valueOf(String.valueOf(billReport.getBillId())), billReport -> billReport, (o1, o2) -> o2));
            for (Map.Entry<Long, SourceBillReport> entry : map.entrySet()) {
                Long onbrdId = entry.getKey();
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());

                DynamicObject applyDyn = onBrdInfoIdToCandidateSetSalApplMap.get(onbrdId);

                if (applyDyn != null) {
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", applyDyn.getLong("id"));
                    dataRes.put("candsetsalapplnum", applyDyn.getString("billno"));
                    // 定岗定薪申请单单据状态
                    dataRes.put("billstatus", applyDyn.getString("billstatus"));
                } else {
                    dataRes.put("success", Boolean.FALSE);
                    // Several fail messages for one bill become one string, e.g. "a,b".
                    dataRes.put("message", String.join(",", entry.getValue().getFailMessages()));
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    dataRes.put("billstatus", null);
                }

                pushResult.add(dataRes);
            }
        } catch (Exception exception) {
            LOGGER.error("pushToCandSetSalAppl, pushAndSave fail and exception is", exception);
            // Built from the input map, so ids missing from the reports are still reported as
            // failed here.
            for (Map.Entry<Long, Long> entry : newOnBrdInfoIdToActIdMap.entrySet()) {
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());
                dataRes.put("success", Boolean.FALSE);
                dataRes.put("message", ResManager.loadKDString("单据转换异常，请联系管理员", "OnBrdInfoPushToCandSetSalApplService_1", "swc-hcdm-business"));
                dataRes.put("candsetsalapplid", null);
                dataRes.put("candsetsalapplnum", null);
                dataRes.put("billstatus", null);
                pushResult.add(dataRes);
            }
        }
        return pushResult;
    }

    /**
     * Wraps each id in a ListSelectedRow, keeping list order; null or empty input gives an
     * immutable empty list.
     */
    private static List<ListSelectedRow> getListSelectedRowList(List<Long> onBrdInfoIds) {
        if (CollectionUtils.isEmpty(onBrdInfoIds)) {
            return ImmutableList.of();
        } else {
            List<ListSelectedRow> selectedRows = Lists.newArrayListWithCapacity(onBrdInfoIds.size());
            for (Long id : onBrdInfoIds) {
                selectedRows.add(new ListSelectedRow(id));
            }
            return selectedRows;
        }
    }

    /**
     * Returns null for an empty map. Source is hom_onbrdinfo and target hcdm_canddecapprbill, with
     * conversion reports enabled so callPushAndSave can read per-bill results from getBillReports.
     */
    private static PushArgs getPushArgs(Map<Long, Long> onBrdInfoIdToActIdMap) {
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        } else {
            // The map's key set is copied into a list, so the selection order follows map
            // iteration.
            List<ListSelectedRow> selectedRows = getListSelectedRowList(Lists.newArrayList(onBrdInfoIdToActIdMap.keySet()));
            PushArgs pushArgs = new PushArgs();
            pushArgs.setSourceEntityNumber(HOM_ONBRDINFO_KEY);
            pushArgs.setTargetEntityNumber(HCDM_CANDDECAPPRBILL_KEY);
            pushArgs.setBuildConvReport(true);
            pushArgs.setSelectedRows(selectedRows);
            // The id-to-activity map travels to the conversion Base64-serialized under the custom
            // parameter key onBrdInfoIdToActIdMap; a reader must use that key and deserialize it.
            pushArgs.getCustomParams().put("onBrdInfoIdToActIdMap", SerializationUtils.serializeToBase64(onBrdInfoIdToActIdMap));
            return pushArgs;
        }
    }

    /**
     * Industry type and adminorgtype are copied first, then assignment and empposorgrel, education
     * and qualification fields; adminorg falls back to the onboarding bill's ba_po_adminorg, and
     * creator and modifier are set last.
     */
    private static void setCandidateInfo(HashMap<String, Map<String, String>> contrastPropMap, Map<Long, Map<String, Long>> assignmentAndEmpPosOrgRelIdMap,
        DynamicObject applyDyn, Map<String, DynamicObject> entityDynamicObjectMap) {
        DynamicObject onBrdBill = entityDynamicObjectMap.get(HOM_ONBRDINFO_KEY);
        DynamicObject eduExpDy = entityDynamicObjectMap.get("hcf_caneduexp");
        DynamicObject candOcpQualDy = entityDynamicObjectMap.get("hcf_canocpqual");
        DynamicObject industryTypeDy = entityDynamicObjectMap.get("hbss_industrytype");
        applyDyn.set("industrytype", industryTypeDy);
        // Read through the ba_po_adminorg reference of the onboarding bill.
        applyDyn.set("adminorgtype", onBrdBill.get("ba_po_adminorg.adminorgtype"));
        fillAssignmentAndempPosOrgRelId(onBrdBill, assignmentAndEmpPosOrgRelIdMap,  applyDyn);
        fillEduExpInfo(eduExpDy, applyDyn, contrastPropMap);
        // 候选人任职资格
        fillCandOcpQualInfo(candOcpQualDy, applyDyn, contrastPropMap);
        // 没有行政组织时取入职单上的行政组织
        DynamicObject adminorg = applyDyn.getDynamicObject("adminorg");
        // The fallback applies only when the contrast mapping did not already fill adminorg.
        if (adminorg == null) {
            applyDyn.set("adminorg", onBrdBill.getDynamicObject("ba_po_adminorg"));
        }
        // 创建者
        setCreatorAndModifier(applyDyn, onBrdBill.getDynamicObject("creator"));
    }

    /**
     * Only keys that are fields of the main entity are applied. Basedata fields go to
     * CandidateBillHelper.handleBasedataProp with the referenced entity id; other fields are set
     * only where the bill still holds null, so converted values take precedence over defaults.
     */
    private static void setMainTypeBillTypeDefaultValue(Map<String, Object> defaultValueMap, List<DynamicObject> values) {
        if (CollectionUtils.isEmpty(defaultValueMap) || CollectionUtils.isEmpty(values)) {
            return;
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(HCDM_CANDDECAPPRBILL_KEY);
        DataEntityPropertyCollection mainProperties = mainType.getProperties();
        // Field keys of the main entity only; entry fields are handled by
        // setEntryTypeBillTypeDefaultValue. Null defaults are filtered out below because
        // Collectors.toMap throws NullPointerException on null values.
        Set<String> mainPropKeys = mainType.getFields().keySet();

        // 预处理默认值Map，过滤掉空值
        Map<String, Object> nonNullDefaults = defaultValueMap.entrySet().stream()
            .filter(e -> e.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        for (DynamicObject dy : values) {
            nonNullDefaults.forEach((key, value) -> {
                // The return inside the lambda only skips this key, acting like continue.
                if (!mainPropKeys.contains(key))
                    return;

                IDataEntityProperty property = (IDataEntityProperty)mainProperties.get(key);
                // The basedata branch has no null check of its own, so any such decision is left
                // to handleBasedataProp.
                if (property instanceof BasedataProp) {
                    // 处理基础数据属性
                    CandidateBillHelper.handleBasedataProp(dy, key, value, ((BasedataProp)property).getBaseEntityId());
                } else if (dy.get(key) == null) {
                    dy.set(key, value);
                }
            });
        }
    }

    /**
     * Applies the same default map to every entryentity row, only for keys that are entry fields
     * and only where the row value is null. Bills with no rows are skipped, so defaults never
     * create rows.
     */
    private static void setEntryTypeBillTypeDefaultValue(Map<String, Object> defaultValueMap, List<DynamicObject> values) {
        if (CollectionUtils.isEmpty(defaultValueMap) || CollectionUtils.isEmpty(values)) {
            return;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(HCDM_CANDDECAPPRBILL_KEY);
        // Entry metadata is looked up by the entity key entryentity, the same key used for the
        // rows below.
        EntityType entryType = (EntityType)mainType.getAllEntities().get("entryentity");
        Set<String> entryPropKeys = entryType.getFields().keySet();

        // 获取默认值Map，过滤掉null值
        Map<String, Object> nonNullDefaults = defaultValueMap.entrySet().stream()
            .filter(e -> e.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // 为每个DynamicObject设置默认值
        for (DynamicObject dy : values) {
            DynamicObjectCollection entries = dy.getDynamicObjectCollection("entryentity");
            if (entries == null || entries.isEmpty())
                continue;

            // 为每个Entry设置默认值
            entries.forEach(entry -> {
                nonNullDefaults.forEach((key, value) -> {
                    if (entryPropKeys.contains(key) && entry.get(key) == null) {
                        entry.set(key, value);
                    }
                });
            });
        }
    }

    /**
     * For each bill, every match entry whose id equals the bill id yields or updates one
     * entryentity row for its standard item. Does nothing when matchResult is null or there are no
     * bills.
     */
    private static void setBillEntityData(List<DynamicObject> billDyList, Map<String, Map<String, Object>> matchResult, HashMap<String, Object> commonParam) {
        if (Objects.isNull(matchResult) || CollectionUtils.isEmpty(billDyList)) {
            return;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(HCDM_CANDDECAPPRBILL_KEY);
        EntityType entityType = (EntityType)mainType.getAllEntities().get("entryentity");
        Set<String> fieldSet = entityType.getFields().keySet();
        DataEntityPropertyCollection properties = entityType.getProperties();

        // Offer-entry field names are collected so that rows taken over from the offer keep the
        // values fillItemInfoByOffer copied.
        MainEntityType offerMainType = EntityMetadataCache.getDataEntityType("hcdm_decadjtemp_offer");
        EntityType adjEntityType = (EntityType)offerMainType.getAllEntities().get("adjentry");
        Set<String> offerEntryFieldSet = adjEntityType.getFields().keySet();
        Set<String> offerEntryExtraFieldSet = Sets.newHashSet("isfromoffer", "seq");

        // One end date shared by every new row of every bill.
        Date maxBsled = CandidateSetSalApplyHelper.getMaxBsled();
        for (DynamicObject billDy : billDyList) {
            Long billId = billDy.getLong("id");
            // Counts only rows added for this bill and restarts at zero per bill, e.g. two new
            // rows get seq 1 and 2.
            int index = 0;
            for (Map.Entry<String, Map<String, Object>> entry : matchResult.entrySet()) {
                Map<String, Object> dataMap = entry.getValue();
                // A match entry belongs to this bill when its id equals the bill id; the cast
                // expects the id stored as Long.
                if (null != dataMap.get("id") && Objects.equals(billId, (Long)dataMap.get("id"))) {
                    // The standard item id is parsed from the match entry's union key.
                    Long itemId = CandidateDecApprovalBillServiceHelper.getItemIdFormUnionKey(entry.getKey());
                    // Without a country the bill's standard table and structure are cleared and
                    // this match entry adds no row.
                    if (null == billDy.get("country")) {
                        // 国家都没有匹配不出来标准薪资结构
                        billDy.set("stdscm", null);
                        billDy.set("salarystructure", null);
                        continue;
                    }
                    DynamicObjectCollection dys = billDy.getDynamicObjectCollection("entryentity");
                    boolean isFromOffer = false;
                    DynamicObject decItemDy = null;
                    // A row already holding this standard item is reused and flagged as from the
                    // offer, so its offer fields are not overwritten below.
                    for (DynamicObject dy : dys) {
                        if (itemId == dy.getLong("standarditem.id")) {
                            decItemDy = dy;
                            isFromOffer = true;
                            break;
                        }
                    }
                    if (decItemDy == null) {
                        // No existing row for the item, so a new one is appended with seq, end
                        // date and, when deceffectdate is set, a start date.
                        decItemDy = dys.addNew();
                        index += 1;
                        decItemDy.set("seq", index);
                        decItemDy.set("enddate", maxBsled);
                        if (null != billDy.getDate("deceffectdate")) {
                            decItemDy.set("startdate", billDy.getDate("deceffectdate"));
                        }
                    }

                    // Every entry field is taken from the match data under the same name; null
                    // values never overwrite.
                    for (String field : fieldSet) {
                        // 分录行来自offer时，offer已带出的字段和seq、isfromoffer不再用匹配结果覆盖
                        if (isFromOffer && (offerEntryFieldSet.contains(field) || offerEntryExtraFieldSet.contains(field))) {
                            continue;
                        }
                        Object value = dataMap.get(field);
                        if (null == value) {
                            continue;
                        }
                        IDataEntityProperty property = (IDataEntityProperty)properties.get(field);
                        if (property instanceof BasedataProp) {
                            String baseEntityId = ((BasedataProp)property).getBaseEntityId();
                            // Basedata references are built only from a non-zero Long or a
                            // non-empty String; e.g. a value of 0L leaves the field as it was.
                            if (value instanceof Long && (Long)value != 0L) {
                                DynamicObject dynamicObject = CandidateBillHelper.generateDynamic(baseEntityId, value);
                                decItemDy.set(field, dynamicObject);
                            }
                            if (value instanceof String && !SWCStringUtils.isEmpty((String)value)) {
                                DynamicObject dynamicObject = CandidateBillHelper.generateDynamic(baseEntityId, value);
                                decItemDy.set(field, dynamicObject);
                            }
                        } else if (property instanceof MulBasedataProp && value instanceof List && !CollectionUtils.isEmpty((List<?>)value)) {
                            DynamicObjectCollection dynamicObjects = CandidateBillHelper.genMulBaseDataCollection((List)value, (MulBasedataProp)property);
                            decItemDy.set(field, dynamicObjects);
                        } else {
                            decItemDy.set(field, value);
                        }

                    }

                }
            }
        }
    }

    /**
     * Candidate and onboarding ids are added for every bill; salary structure and standard-table
     * ids only when non-null and non-zero, so a bill without a structure adds nothing to those
     * sets.
     */
    private static void collectIds(Map<Long, DynamicObject> candSetSalApplyMap, Set<Long> candidateIds, Set<Long> onBrdInfoIdSet, Set<Long> salStructIdSet,
        Set<Long> stdScmIdSet) {
        for (Map.Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {
            DynamicObject applyDyn = entry.getValue();
            candidateIds.add(applyDyn.getLong("candidate.id"));
            onBrdInfoIdSet.add(applyDyn.getLong("onbrdinfo.id"));
            // 薪酬结构
            Long structId = applyDyn.getLong("salarystructure.id");
            if (structId != null && structId != 0L) {
                salStructIdSet.add(structId);
            }
            // 定薪标准表
            Long stcScmId = applyDyn.getLong("stdscm.id");
            if (stcScmId != null && stcScmId != 0L) {
                stdScmIdSet.add(stcScmId);
            }
        }
    }

    /**
     * Asks the hrcs strategy service for the HR business unit of each distinct admin-org boid on
     * the onboarding bills, using a fixed business-type set and a fixed second argument. Returns
     * adminOrgId to hrBuId, or null when there are no org ids or the service returns nothing; a
     * later entry for the same adminOrgId overwrites an earlier one.
     */
    private static Map<Long, Long> getAdminOrgByCSStrategy(List<DynamicObject> onBrdInfoDyList) {
        Map<Long, Long> adminAndStrategyOrgIdMap = null;
        // The set removes duplicates, so each admin org is queried once even when several
        // candidates share it.
        Set<Long> aAdminOrgIdSet = onBrdInfoDyList.stream().map(dy -> dy.getLong("ba_po_adminorg.boid")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(aAdminOrgIdSet)) {

            Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(aAdminOrgIdSet.size());
            for (Long aAdminOrgId : aAdminOrgIdSet) {
                orgId2BusinessType.put(aAdminOrgId, Sets.newHashSet(107020L));
            }
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType pram= {}",orgId2BusinessType);
            // Unchecked cast: the result is read as a list of maps with adminOrgId and hrBuId
            // entries.
            List<Map<String, Long>> result = (List<Map<String, Long>>)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType result= {}",result);
            if (!CollectionUtils.isEmpty(result)) {
                adminAndStrategyOrgIdMap = Maps.newHashMapWithExpectedSize(result.size());
                for (Map<String, Long> map : result) {
                    adminAndStrategyOrgIdMap.put(map.get("adminOrgId"), map.get("hrBuId"));
                }
            }
        }
        return adminAndStrategyOrgIdMap;
    }

    /**
     * Appends one entryentity row per non-null adjentry row of the offer template, marking it
     * isfromoffer and setting seq, dates and stdscmv. Only fields present in both the bill entry
     * and the offer entry are copied, except seq and isfromoffer; null values and empty
     * collections are not copied.
     */
    private static void fillItemInfoByOffer(DynamicObject decAdjTempDy, DynamicObject applyDyn) {

        DynamicObjectCollection adjEntryDyColl = decAdjTempDy.getDynamicObjectCollection("adjentry");
        // 定岗定薪申请单的分录记录行
        DynamicObjectCollection recordDys = applyDyn.getDynamicObjectCollection("entryentity");
        Date startDate = applyDyn.getDate("deceffectdate");
        Date maxBsled = CandidateSetSalApplyHelper.getMaxBsled();
        // 目标字段（定岗定薪申请单分录字段）
        MainEntityType billMainType = EntityMetadataCache.getDataEntityType(HCDM_CANDDECAPPRBILL_KEY);
        EntityType billEntryType = (EntityType)billMainType.getAllEntities().get("entryentity");
        DataEntityPropertyCollection targetProperties = billEntryType.getProperties();
        // 来源字段（定岗定薪调整单offer页签的分录字段）
        MainEntityType offerMainType = EntityMetadataCache.getDataEntityType("hcdm_decadjtemp_offer");
        EntityType adjEntityType = (EntityType)offerMainType.getAllEntities().get("adjentry");
        Set<String> sourceFields = adjEntityType.getFields().keySet();
        // 需要跳过的字段
        Set<String> skipFields = new HashSet<>(Arrays.asList("seq", "isfromoffer"));
        // Rows are appended to whatever entryentity already holds; existing rows are not touched.
        for (int index = 0; index < adjEntryDyColl.size(); index++) {
            DynamicObject decAdjTempEntryDy = (DynamicObject)adjEntryDyColl.get(index);
            // 检查源数据行是否存在
            if (decAdjTempEntryDy == null) {
                continue;
            }
            DynamicObject emptyRecord = (DynamicObject)recordDys.addNew();
            // seq follows the source position, so a skipped null source row leaves a gap: rows [a,
            // null, b] get seq 1 and 3.
            emptyRecord.set("seq", index + 1);
            emptyRecord.set("enddate", maxBsled);
            emptyRecord.set("startdate", startDate);
            emptyRecord.set("isfromoffer", true);
            // stdscmv comes from the template's stdscm.sourcevid and is the same for every row.
            emptyRecord.set("stdscmv", decAdjTempDy.get("stdscm.sourcevid"));
            // 遍历目标实体的属性，反填字段
            for (IDataEntityProperty property : targetProperties) {
                String propName = property.getName();

                // seq and isfromoffer were already set above and must not be replaced by template
                // values.
                if (skipFields.contains(propName) || !sourceFields.contains(propName)) {
                    continue;
                }

                if (property instanceof BasedataProp) {
                    // 处理基础数据字段（单选字段）
                    DynamicObject refDy = decAdjTempEntryDy.getDynamicObject(propName);
                    if (refDy != null) {
                        emptyRecord.set(propName, refDy);
                    }
                } else if (property instanceof MulBasedataProp) {
                    // 处理多选基础数据字段
                    DynamicObjectCollection mulColl = decAdjTempEntryDy.getDynamicObjectCollection(propName);
                    if (mulColl != null && !mulColl.isEmpty()) {
                        MulBasedataDynamicObjectCollection newMulColl = new MulBasedataDynamicObjectCollection();
                        for (DynamicObject mulBasedataDy : mulColl) {
                            if (mulBasedataDy == null) {
                                continue;
                            }
                            // Each multi-basedata item is cloned and marked dirty into a fresh
                            // collection, so the bill holds its own objects rather than the
                            // template's.
                            DynamicObject copyDynObj = (DynamicObject)OrmUtils.clone(mulBasedataDy, false, true);
                            copyDynObj.getDataEntityState().setDirty(true);
                            newMulColl.add(copyDynObj);
                        }
                        emptyRecord.set(propName, newMulColl);
                    }
                } else {
                    // 处理普通字段
                    Object value = decAdjTempEntryDy.get(propName);
                    if (value != null) {
                        emptyRecord.set(propName, value);
                    }
                }
            }

        }

    }

    /**
     * Copies org, salaryadjrsn, salarystructure and stdscm from the offer template, and the
     * country from the template structure's country. manageadminorg falls back to adminorg only
     * when empty, which relies on setCandidateInfo having run first.
     */
    private static void fileBillInfoWithTempData(DynamicObject decAdjTempDy, DynamicObject applyDyn) {
        // 策略组织
        applyDyn.set("org", decAdjTempDy.getDynamicObject("org"));
        if (applyDyn.get("manageadminorg") == null) {
            applyDyn.set("manageadminorg", applyDyn.get("adminorg"));
        }
        // 调薪原因
        applyDyn.set("salaryadjrsn", decAdjTempDy.get("salaryadjrsn"));
        // 填充薪酬结构信息
        applyDyn.set("salarystructure", decAdjTempDy.get("salarystructure"));
        // 定薪标准表
        applyDyn.set("stdscm", decAdjTempDy.get("stdscm"));
        // 国家
        applyDyn.set("country", decAdjTempDy.get("salarystructure.country"));
    }

    /**
     * Does nothing when there is no strategy result; otherwise sets org to a bos_org reference for
     * the business unit found under the onboarding bill's ba_po_adminorg.boid, the same key
     * getAdminOrgByCSStrategy used.
     */
    private static void fillOrgByCSStrategy(Map<Long, Long> adminAndStrategyOrgIdMap, DynamicObject onBrdBill, DynamicObject applyDyn) {
        if(adminAndStrategyOrgIdMap==null ||adminAndStrategyOrgIdMap.isEmpty()){
            return;
        }
        long aadminOrgId = onBrdBill.getLong("ba_po_adminorg.boid");
        Long buId = adminAndStrategyOrgIdMap.get(aadminOrgId);
        applyDyn.set("org", CandSetSalApplyMatchGradeHelper.buildDynWithId("bos_org", buId));
    }

    private static void fillCandOcpQualInfo(DynamicObject candOcpQualDy, DynamicObject applyDyn, HashMap<String, Map<String, String>> contrastPropMap) {
        fillCandidateInfo(candOcpQualDy, applyDyn, contrastPropMap, "hcf_canocpqual");
    }

    private static void fillEduExpInfo(DynamicObject eduExpDy, DynamicObject applyDyn, HashMap<String, Map<String, String>> contrastPropMap) {
        fillCandidateInfo(eduExpDy, applyDyn, contrastPropMap, "hcf_caneduexp");
    }

    /**
     * contrastPropMap maps an entity number to pairs of candidate field (key) and application
     * field (value). The target property type decides the copy: basedata by reference,
     * multi-basedata by appending rows with the same fbasedataid_id, everything else by value. A
     * null candidate record leaves the bill unchanged.
     */
    private static void fillCandidateInfo(DynamicObject candidateDy, DynamicObject applyDyn, HashMap<String, Map<String, String>> contrastPropMap, String entityName) {
        if (Objects.nonNull(candidateDy)) {
            // 按对照属性把候选人信息填到申请单上
            Map<String, String> map = contrastPropMap.get(entityName);
            for (Map.Entry<String, String> eduExpMapEntry : map.entrySet()) {
                DynamicProperty property = applyDyn.getDynamicObjectType().getProperty(eduExpMapEntry.getValue());
                if ((Object)property instanceof BasedataProp) {
                    applyDyn.set(eduExpMapEntry.getValue(), candidateDy.getDynamicObject(eduExpMapEntry.getKey()));
                } else if ((Object)property instanceof MulBasedataProp) {
                    DynamicObjectCollection tempSchoolCharacters = candidateDy.getDynamicObjectCollection(eduExpMapEntry.getKey());
                    DynamicObjectCollection colls = applyDyn.getDynamicObjectCollection(eduExpMapEntry.getValue());
                    // Rows are appended to the application's existing collection, so values
                    // already on the bill are kept alongside the candidate's.
                    if (!CollectionUtils.isEmpty(tempSchoolCharacters)) {
                        for (DynamicObject tempSchoolCharacter : tempSchoolCharacters) {
                            DynamicObject schoolTypeDy = colls.addNew();
                            schoolTypeDy.set("fbasedataid_id", tempSchoolCharacter.getLong("fbasedataid_id"));
                        }
                        applyDyn.set(eduExpMapEntry.getValue(), colls);
                    } else {
                        applyDyn.set(eduExpMapEntry.getValue(), colls);
                    }
                } else {
                    applyDyn.set(eduExpMapEntry.getValue(), candidateDy.get(eduExpMapEntry.getKey()));
                }
            }

        }
    }

    /**
     * Only when enrollstatus is "3" are assignment and empposorgrel set, from the ids found under
     * the bill's onboarding id; null or zero ids are skipped and leave the fields as they were.
     */
    private static void fillAssignmentAndempPosOrgRelId(DynamicObject onBrdBill, Map<Long, Map<String, Long>> assignmentAndEmpPosOrgRelIdMap, DynamicObject applyDyn) {
        String enrollStatus = onBrdBill.getString("enrollstatus");
        if ("3".equals(enrollStatus)) {
            Map<String, Long> map = assignmentAndEmpPosOrgRelIdMap.get(applyDyn.getLong("onbrdinfo.id"));
            Long assignmentId = map.get("assignment");
            if (Objects.nonNull(assignmentId) && assignmentId != 0L) {
                applyDyn.set("assignment",
                    CandSetSalApplyMatchGradeHelper.buildDynWithId("hrpi_assignment", assignmentId));
            }
            Long empPosOrgRelId = map.get("empposorgrel");
            if (Objects.nonNull(empPosOrgRelId) && empPosOrgRelId != 0L) {
                applyDyn.set("empposorgrel",
                    CandSetSalApplyMatchGradeHelper.buildDynWithId("hrpi_empposorgrel", empPosOrgRelId));
            }
        }
    }

    /**
     * 设置申请单的修改人、创建人、修改时间等属性
     *
     * @param candSetSalApplyDy
     * @param creator
     */
    private static void setCreatorAndModifier(DynamicObject candSetSalApplyDy, DynamicObject creator) {
        // When the request context has no positive user id, the onboarding bill's creator object
        // becomes both creator and modifier; otherwise both get the current user id.
        long userId = RequestContext.get().getCurrUserId();
        if (userId <= 0L) {
            LOGGER.info("kd.swc.hcdm.business.domain.canddecapprbill.OnBrdInfoPushToCandSetSalApplService.setCreatorAndModifire creatorid:{}",
                creator.getLong("id"));
            candSetSalApplyDy.set("creator", creator);
            candSetSalApplyDy.set("modifier", creator);
        } else {
            LOGGER.info("kd.swc.hcdm.business.domain.canddecapprbill.OnBrdInfoPushToCandSetSalApplService.setCreatorAndModifire userId:{}", userId);
            candSetSalApplyDy.set("modifier", userId);
            candSetSalApplyDy.set("creator", userId);
        }
        // One Date instance for both fields, so createtime and modifytime are identical.
        Date currDate = new Date();
        candSetSalApplyDy.set("createtime", currDate);
        candSetSalApplyDy.set("modifytime", currDate);
    }
}
