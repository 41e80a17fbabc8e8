/*
 * Collects, for a set of candidates, the on-boarding bill and the records linked to it, keyed by
 * candidate id, so an application bill can copy values from them. The four static lists name bill
 * fields that callers treat specially when copying: fields never overwritten, fields kept when no
 * salary grade or rank matches, fields recomputed afterwards, and amount fields. The gather method
 * loads the bills first. It then uses only the candidates found on a bill to fetch the highest
 * education record, the main qualification, the department type and the industry type, and files
 * each hit under its entity name.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * @Description 候选人定薪申请单数据采集服务
 */
public class CandidateDecApprovalBillGatherService {

    /**
     * 申请单不需要被覆盖的字段
     */
    public static final List<String> NOT_OVERWRITTEN_FIELDS = new ArrayList<>();
    /**
     * 匹配不到薪酬等级和职级时，不需要被引用数据覆盖的字段
     */
    public static final List<String> SEL_GRADE_RANK_NO_MATCH_NOT_OVERWRITTEN_FIELDS = new ArrayList<>();
    /**
     * 需要重新计算的字段
     */
    public static final List<String> CALCULATE_FIELDS = new ArrayList<>();
    /**
     * 金额字段
     */
    public static final List<String> AMOUNT_FIELDS = new ArrayList<>();

    static {
        // The lists are filled once when the class loads; they are public and mutable, so anything
        // added to them is seen by every caller.
        AMOUNT_FIELDS.add("amount");
        AMOUNT_FIELDS.add("intervalmax");
        AMOUNT_FIELDS.add("intervalmin");
        AMOUNT_FIELDS.add("stdmiddlevalue");
        CALCULATE_FIELDS.add("overstandardtype");
        CALCULATE_FIELDS.add("salarypercent");
        CALCULATE_FIELDS.add("salaryseeprate");
        SEL_GRADE_RANK_NO_MATCH_NOT_OVERWRITTEN_FIELDS.add("amount");
        SEL_GRADE_RANK_NO_MATCH_NOT_OVERWRITTEN_FIELDS.add("salaryrank");
        SEL_GRADE_RANK_NO_MATCH_NOT_OVERWRITTEN_FIELDS.add("salarygrade");
        NOT_OVERWRITTEN_FIELDS.add("remark");
        NOT_OVERWRITTEN_FIELDS.add("issend");
        NOT_OVERWRITTEN_FIELDS.add("enddate");
        NOT_OVERWRITTEN_FIELDS.add("startdate");
        NOT_OVERWRITTEN_FIELDS.add("isfromoffer");
    }

    /**
     * 采集入职单引用的相关信息
     * @param candidateIds 候选人id
     * @return Map(候选人id ->(hom_onbrdinfo -> 入职单数据实体, hcf_caneduexp -> 学历经历，hcf_canocpqual -> 任职资格，haos_departmenttype->行政组织部门类型，hbss_industrytype-> 行业分类)) 组成的map
     */
    public static Map<Long, Map<String, DynamicObject>> gatherOnBrdBillInfo(Set<Long> candidateIds,
                                                              HashMap<String, Map<String, String>> contrastPropMap) {
        // This map is returned as is when input is missing or no bill is found, so callers always
        // get a map, never null.
        Map<Long, Map<String, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // contrastPropMap is passed on to the education and qualification queries, so without it
        // nothing is loaded.
        if (CollectionUtils.isEmpty(candidateIds) || null == contrastPropMap) {
            return resultMap;
        }
        DynamicObject[] onBrdBillDys = CandidateSetSalApplyHelper.getOnBrdBillByCandidateId(candidateIds);
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return resultMap;
        }
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return resultMap;
        }
        // Every requested candidate gets an entry up front, so a candidate with no bill or no
        // related records still appears, mapped to an empty inner map.
        candidateIds.forEach(candidateId -> {
            Map<String, DynamicObject> map = resultMap.computeIfAbsent(candidateId, i -> Maps.newHashMapWithExpectedSize(64));
        });
        // If two bills share a candidate, the merge function keeps the later one in array order;
        // the education and qualification maps below follow the same rule.
        Map<Long, DynamicObject> onBrdBillDysMap = Arrays.stream(onBrdBillDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"),dy->dy,(o1,o2) ->o2));
        // Only candidates that have a bill are passed on, so related records are never fetched for
        // the others.
        DynamicObject[] eduExpDys = CandidateSetSalApplyHelper.getTheHighestEduExp(contrastPropMap, onBrdBillDysMap.keySet());
        Map<Long, DynamicObject> eduExpDysMap = Arrays.stream(eduExpDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy, (o1, o2) -> o2));
        DynamicObject[] candOcpQualDys = CandidateSetSalApplyHelper.getMainCandOcpQual(contrastPropMap, onBrdBillDysMap.keySet());
        Map<Long, DynamicObject> candOcpQualDysMap = Arrays.stream(candOcpQualDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy, (o1, o2) -> o2));
        // 定义一个map存储候选人行政组织的部门类型、行业分类实体
        Map<Long,DynamicObject> candidateIdToDepTypeMap = CandidateSetSalApplyHelper.getAdminOrgDepartmentType(onBrdBillDys);
        Map<Long,DynamicObject> candidateIdToIndustryTypeMap = CandidateSetSalApplyHelper.getAdminOrgIndustryType(onBrdBillDys);
        // Each lookup is stored only when found, so an inner map holds some subset of
        // hom_onbrdinfo, hcf_caneduexp, hcf_canocpqual, haos_departmenttype and hbss_industrytype,
        // and callers must allow for absent keys.
        for (Map.Entry<Long, Map<String, DynamicObject>> entry : resultMap.entrySet()) {
            Long candidateId = entry.getKey();
            DynamicObject onBrdBillDy = onBrdBillDysMap.get(candidateId);
            if(Objects.nonNull(onBrdBillDy)){
                entry.getValue().put("hom_onbrdinfo",onBrdBillDy);
            }
            DynamicObject eduExpDy = eduExpDysMap.get(candidateId);
            if (Objects.nonNull(eduExpDy)) {
                entry.getValue().put("hcf_caneduexp", eduExpDy);
            }
            DynamicObject candOcpQualDy = candOcpQualDysMap.get(candidateId);
            if (Objects.nonNull(candOcpQualDy)) {
                entry.getValue().put("hcf_canocpqual", candOcpQualDy);
            }
            DynamicObject depTypeDy = candidateIdToDepTypeMap.get(candidateId);
            if(Objects.nonNull(depTypeDy)){
                entry.getValue().put("haos_departmenttype",depTypeDy);
            }
            DynamicObject industryTypeDy = candidateIdToIndustryTypeMap.get(candidateId);
            if(Objects.nonNull(industryTypeDy)){
                entry.getValue().put("hbss_industrytype",industryTypeDy);
            }
        }
        return resultMap;
    }
}
