/*
 * Builds the inputs for salary-standard matching and calculation on candidate salary-decision
 * approval bills (entity hcdm_canddecapprbill), and runs the queries those bills need.
 * getMatchParams and getMatchParam turn each bill into one parameter map per salary item. Each map
 * is keyed by getUnionKey as billId#stdScmId#itemId and also holds the bill's own field values
 * from getPersonInfoParams. matchStdInfo and calculate pass such maps, with the map from
 * getCommonParams, on to PersonAdjHelper. When a bill has detail rows, those rows drive the maps;
 * when it has none, the items come from the salary standard version loaded by
 * getStdScmVersionInfo. The other methods are separate lookups: open bills by onboarding record or
 * candidate, assignment, position and employee ids from change records, permitted salary
 * structures, and salary adjustment files.
 */
package kd.swc.hcdm.business.domain.canddecapprbill;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.swc.hcdm.business.internal.spi.IDecAdjPersonPropSpiService;
import kd.sdk.swc.hcdm.common.dto.adj.PersonPropParam;
import kd.sdk.swc.hcdm.common.enums.StdScmItemApplicationScopeEnum;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hcdm.common.applybill.enums.FetchDataPersonBillParamsEnum;
import kd.swc.hcdm.common.applybill.enums.FetchDataTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Holds only static members, so calls share no state beyond the logger and the constants.
 * getByStdScmFields lists the row fields that isHasDecInfo checks for standard-derived data, and
 * DEFAULT_LOAD_FACTOR sizes the result map in getStdScmVersionInfo.
 */
public class CandidateDecApprovalBillServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(CandidateDecApprovalBillServiceHelper.class);
    /**
     * 哈希负载因子
     */

    public static final float DEFAULT_LOAD_FACTOR = 0.75F;
    /**
     * 根据薪酬标准表带出的字段
     */
    public static final Set<String> getByStdScmFields = ImmutableSetUtil.of("frequency",
            "currency" ,"salarygrade" ,"salaryrank" ,"amount" ,"overstandardtype","salarypercent" ,
            "salaryseeprate" ,"graderankrange" ,"salarystdv" ,"stdscmv" ,"standarditem" ,"isfromoffer" );

    /**
     *
     * 人员属性取值
     *
     * @param onbrdInfoIds
     * @return
     */
    public static Map<String, Object> getOnbrdInfoProperty(List<Long> onbrdInfoIds){
        // The initial capacity of 1 only sizes the list, which grows by one request per onboarding
        // id. A null id list throws at forEach; an empty one sends an empty request list.
        List<PersonPropParam> personPropParamList=new ArrayList<>(1);
        onbrdInfoIds.forEach(onbrdInfoId->{
            PersonPropParam personPropParam = new PersonPropParam();
            personPropParam.setOnBoardId(onbrdInfoId);
            // Each id is sent twice, as the onboarding id and in string form as the request's
            // unique code, and every request is marked as a candidate-type person parameter.
            personPropParam.setUniqueCode(String.valueOf(onbrdInfoId));
            personPropParam.setPersonParamType(FetchDataPersonBillParamsEnum.PARAM_CANDIDATE.getCode());
            personPropParamList.add(personPropParam);
        });
        // The SPI is queried in the context of the candidate approval bill entity with the
        // candidate fetch type, and its map is returned unchanged.
        return IDecAdjPersonPropSpiService.get().getPersonProperty("hcdm_canddecapprbill",
                FetchDataTypeEnum.CANDIDATE_FETCHDATA_TYPE.getCode(), personPropParamList);
    }
    /**
     * 匹配标准
     *
     * @param billDys
     * @param matchResult
     * @param commonParam
     * @return
     */
    public static Map<String, Map<String, Object>> matchStdInfo(List<DynamicObject> billDys,
                                                                Map<String, Map<String, Object>> matchResult,
                                                                Map<String, Object> commonParam) {
        // The bill list is only checked for emptiness; the entries to match come solely from
        // matchResult and commonParam.
        if (CollectionUtils.isEmpty(billDys)) {
            return new HashMap<>(0);
        }
        return PersonAdjHelper.matchStdTable(matchResult, commonParam);
    }

    /**
     * 计算标准值
     *
     * @param billDys
     * @param matchParams
     * @param commonParam
     * @return
     */
    public static Map<String, Map<String, Object>> calculate(List<DynamicObject> billDys,
                                                             Map<String, Map<String, Object>> matchParams,
                                                             Map<String, Object> commonParam) {
        if (CollectionUtils.isEmpty(billDys)) {
            // Unlike matchStdInfo, an empty or null bill list yields null here rather than an
            // empty map, so callers must check the result for null.
            return null;
        }
        return PersonAdjHelper.calculate(matchParams, commonParam);
    }

    /**
     * 装配标准 匹配与计算的接口入参，common params
     *
     * @param opName
     * @return
     */
    public static Map<String, Object> getCommonParams(String opName, Set<String> userFilledFieldsSet) {
        // Sized for four entries although three are stored: the fixed bill entity id, the set of
        // fields the user filled in by hand, and the operation name.
        Map<String, Object> commonParam = Maps.newHashMapWithExpectedSize(4);
        commonParam.put("baseEntityId", "hcdm_canddecapprbill");
        commonParam.put("userFilledFields", userFilledFieldsSet);
        commonParam.put("opName", opName);
        return commonParam;
    }

    /**
     * 薪酬标准-组装 匹配标准的接口入参(按所选薪酬项目)
     *
     * @param billDys
     * @param itemMap
     * @return
     */
    public static Map<String, Map<String, Object>> getMatchParams(List<DynamicObject> billDys,
                                                                  Map<Long, ListSelectedRow> itemMap) {
        // Reads every non-null header value of each bill, keyed by bill id, so those values can be
        // merged into every item's parameter map.
        Map<Long, Map<String, Object>> personPropertyInfo = getPersonInfoParams(billDys);
        // LinkedHashMap keeps insertion order, so iteration follows bill order first and item
        // order second.
        Map<String, Map<String, Object>> matchParam = new LinkedHashMap<String, Map<String, Object>>(16);
        for (DynamicObject billDy : billDys) {
            // The sourcevid of the standard is the version id; it becomes part of the key and is
            // stored as stdscmv in the parameters.
            Long stdScmId = billDy.getLong("stdscm.sourcevid");
            Long billId = billDy.getLong("id");
            Long salaryStructureId = billDy.getLong("salarystructure.id");

            // A bill missing from the property map adds no extra values.
            Map<String, Object> personProperties = personPropertyInfo.getOrDefault(billId,
                    Collections.emptyMap());
            // Every selected item is paired with every bill, whatever detail rows the bill already
            // has. For example, 2 bills and 3 items give 6 entries, 11#21#31 through 12#21#33.
            // Only the display name is taken from ListSelectedRow; the map key is the item id.
            for (Map.Entry<Long, ListSelectedRow> entry : itemMap.entrySet()) {
                Map<String, Object> param = createBaseParam(salaryStructureId, stdScmId, billId,
                        entry.getKey(), entry.getValue().getName());
                // Bill values are merged after the base keys, so a bill field that shares a name
                // with a base key overwrites the value createBaseParam set.
                param.putAll(personProperties);
                String key = getUnionKey(billId,stdScmId,entry.getKey());
                // A key can repeat only when the same bill appears twice in the list, and then the
                // later map replaces the earlier one.
                matchParam.put(key, param);
            }
        }
        return matchParam;
    }

    /**
     * Reads all bill header values first and then delegates. Pass decDetailsDysIndex as null to
     * process every detail row of every bill.
     */
    public static Map<String, Map<String, Object>> getMatchParams(List<DynamicObject> billDys,int[] decDetailsDysIndex,Set<String> fields) {
        Map<Long, Map<String, Object>> personPropertyInfo = getPersonInfoParams(billDys);
        return getMatchParam(billDys,decDetailsDysIndex,fields,personPropertyInfo);
    }

    /**
     *  薪酬标准-组装 匹配标准的接口入参(定薪明细)
     * @param billDys
     * @param decDetailsDysIndex
     * @param fields
     * @param personPropertyInfo
     * @return
     */
    public static Map<String, Map<String, Object>> getMatchParam(List<DynamicObject> billDys,int[] decDetailsDysIndex,Set<String> fields,Map<Long, Map<String, Object>> personPropertyInfo) {
        Map<String, Map<String, Object>> matchParam = new LinkedHashMap<>(16);
        // Loads the standard versions for all bills in one query, so the per-bill step runs no
        // query of its own. The versions are only consulted for bills that have no detail rows.
        Map<Long, DynamicObject> stdScmVersionInfo = getStdScmVersionInfo(billDys);
        // Bills missing a salary structure or standard are skipped without error and add no
        // entries.
        for (DynamicObject billDy : billDys) {
            // 基本条件校验
            getMatchAndCalParams(billDy,decDetailsDysIndex,personPropertyInfo,matchParam,stdScmVersionInfo,fields);
        }
        return matchParam;
    }

    /**
     * 组合key：单据#薪酬标准#薪酬项目
     * @return
     */
    public static String getUnionKey(Long billId,Long stdScmId,Long itemId){
        // For example, bill 11, standard version 21 and item 31 give 11#21#31; a null argument
        // appears as the text null.
        return billId+"#"+stdScmId+"#"+itemId;
    }

    public static Long getItemIdFormUnionKey(String unionKey){
        // Takes the third #-separated part, so 11#21#31 gives 31. A two-part key from the other
        // overload has no third part and throws ArrayIndexOutOfBoundsException; a non-numeric part
        // throws NumberFormatException.
        return Long.valueOf(unionKey.split("#")[2]);
    }

    /**
     * 组合key：单据#档案
     * @return
     */
    public static String getUnionKey(Long billId,Long adjFileId){
        // A two-part key, for example bill 11 and file 55 give 11#55; it must not be passed to
        // getItemIdFormUnionKey.
        return billId+"#"+adjFileId;
    }

    /**
     * 查询未确认（F和E状态外）的审批单
     *
     * @param fields 所需字段
     * @param onbrdBillIds 录用单id
     */
    public static DynamicObject[] queryNotConfirmEntryAppl(String fields, Set<Long> onbrdBillIds) {
        // An empty or null id set returns an empty array without querying.
        if (CollectionUtils.isEmpty(onbrdBillIds)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter filter = new QFilter("onbrdinfo", "in", onbrdBillIds);
        Set<String> billStatusSet = Sets.newHashSet("F", "E");
        // Only bills whose billstatus is neither F nor E are returned.
        QFilter defaultFilter = new QFilter("billstatus", "not in", billStatusSet);
        // An empty field string loads the full objects; otherwise only the listed properties are
        // loaded.
        if (SWCStringUtils.isEmpty(fields)) {
            return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter, defaultFilter});
        }
        return serviceHelper.load(fields, new QFilter[]{filter, defaultFilter});
    }

    /**
     * 通过候选人审批单id=》候选人dy
     * @param ids
     * @return
     */
    public static Map<Long,DynamicObject> getCandDecApprovalBillDysById(Set<Long> ids){

        // There is no empty check here, so the query runs with whatever ids are given.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] result = serviceHelper.load("id,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(result)){
            return ImmutableMap.of();
        }
        // Only id and billstatus are loaded, so the mapped objects carry only those values. If an
        // id appears twice, the later object wins.
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }


    /**
     * 根据候选人ids  =》所影响的候选人审批单dys
     * @param candidateIds 候选人ids
     * @return 候选人审批单dys
     */
    public static DynamicObject[] getCandidateDecApprovalBillByCandidateIds(Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter candidateFilter = new QFilter("candidate.id", "in", candidateIds);
        // The same F/E exclusion as queryNotConfirmEntryAppl, given here as an array rather than a
        // set.
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{
                "F",
                "E"
        });
        // Only id, billno and candidate are loaded, and an empty candidate set still runs the
        // query.
        DynamicObject[] applDys = serviceHelper.load("id,billno,candidate", new QFilter[]{candidateFilter,billStatusFilter});
        return applDys;
    }

    /**
     * 入转定 对比  录用单（onBrdInfoId） === 候选人审批单（onbrdinfo）
     * @param onBrdInfoIds
     * @return
     */
    public static DynamicObject[] getExistCandidateDecApprovalBillByOnBrdInfoId(Set<Long> onBrdInfoIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter candidateFilter = new QFilter("onbrdinfo", "in", onBrdInfoIds);
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{
                "F",
                "E"
        });
        // Also loads candsetsalact, onbrdinfo and billstatus, so callers can match each open bill
        // back to its onboarding record.
        DynamicObject[] applDys = serviceHelper.load("id,billno,candsetsalact,onbrdinfo,billstatus", new QFilter[]{candidateFilter,billStatusFilter});
        return applDys;
    }

    /**
     * 根据 候选人定薪审批单集合去 找到对应的人员对应的 onboardinfo id，再去找 onboardinfo id => 候选人审批单
     * @param candSetSalApplIds
     * @return
     */
    public static Map<Long, DynamicObject> getOnBrdInfoIdToCandidateDecApprovalBillMapByDecBillId(Set<Object> candSetSalApplIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_canddecapprbill");
        QFilter idFilter = new QFilter("id", "in", candSetSalApplIds);
        // No status filter applies here, so bills in any status are returned.
        DynamicObject[] applDys = serviceHelper.load("id,billno,onbrdinfo,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        // Keyed by onboarding record id, not by bill id. When two bills share one onboarding
        // record, the later one wins.
        return Arrays.stream(applDys)
            .collect(Collectors.toMap(o -> o.getLong("onbrdinfo.id"), o -> o, (o1, o2) -> o2));

    }

    /**
     * 变动记录 中得到 任职经历 岗位兼职 人员信息ID
     */
    public static Map<Long,Map<String,Long>> getAssignmentEmpPosOrgRelInfo(DynamicObject[] chgRecordDys){
        // Maps the bill value of each change record to up to three ids, stored under the keys
        // assignment, empposorgrel and employee.
        Map<Long,Map<String,Long>> result = Maps.newHashMapWithExpectedSize(16);
        // A null array throws here.
        for (DynamicObject chgRecordDy : chgRecordDys) {
            // 入职变动
            if (chgRecordDy.getLong("chgcategory.chgevent.id") == 1010L){
                DynamicObjectCollection entryEntity = chgRecordDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject entity : entryEntity) {
                    // An entry qualifies when its change entity number matches, its chgmode is "0"
                    // and its dataid is non-zero. The three checks are separate, so each entry can
                    // only fill the key for its own entity.
                    if ("hrpi_assignment".equals(entity.getString("chgentity.number"))
                        && SWCStringUtils.equals(entity.getString("chgmode"), "0")
                        &&  0L != entity.getLong("dataid")){
                        // computeIfAbsent creates the inner map only when a qualifying entry
                        // exists, so bills with none are absent from the result. If several
                        // entries of the same entity qualify, the last one read overwrites the
                        // others.
                        Map<String, Long> map = result.computeIfAbsent(chgRecordDy.getLong("bill"), key -> new HashMap<>(4));
                        map.put("assignment",entity.getLong("dataid"));
                    }
                    if ("hrpi_empposorgrel".equals(entity.getString("chgentity.number"))
                        && SWCStringUtils.equals(entity.getString("chgmode"), "0")
                        &&  0L != entity.getLong("dataid")){
                        Map<String, Long> map = result.computeIfAbsent(chgRecordDy.getLong("bill"), key -> new HashMap<>(4));
                        map.put("empposorgrel",entity.getLong("dataid"));
                    }
                    if ("hrpi_employee".equals(entity.getString("chgentity.number"))
                            && SWCStringUtils.equals(entity.getString("chgmode"), "0")
                            &&  0L != entity.getLong("dataid")){
                        Map<String, Long> map = result.computeIfAbsent(chgRecordDy.getLong("bill"), key -> new HashMap<>(4));
                        map.put("employee",entity.getLong("dataid"));
                    }
                }
            }
        }
        return result;
    }


    /**
     * 通过变动记录id查询录用单对应的任职经历id
     * @param chgRecordId
     * @return
     */
    public static Map<Long,Map<String,Long>> getOnBrdBAndAssignmentEmpPosOrgRelInfoByChgrecordId(List<Long> chgRecordId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hpfs_chgrecord");
        QFilter filter = new QFilter("id", "in", chgRecordId);
        // Loads only the fields the extraction reads, including chgcategory.chgevent for the event
        // check. Ids that are not found add nothing.
        DynamicObject[] recordArray = serviceHelper.load("id,bill,chgcategory.chgevent,entryentity.chgentity,entryentity.dataid,entryentity.chgmode", filter.toArray());
        return getAssignmentEmpPosOrgRelInfo(recordArray);
    }
    /**
     * 根据薪酬方案明细的信息，判断是否有【定薪信息】
     * @param approvalBillDy
     * @param needCheckInfoOfStdScm 是否需要判断“根据薪酬标准带出的信息”
     * @return
     */
    public static boolean isHasDecInfo(DynamicObject approvalBillDy,boolean needCheckInfoOfStdScm){
        // 定薪明细表
        if (approvalBillDy == null ){
            // A null bill has no decision info.
            return false;
        }
        boolean isHasDecInfo = false;
        DynamicObjectCollection entryentity = approvalBillDy.getDynamicObjectCollection("entryentity");
        // Any detail row counts as decision info when the standard-derived fields need not be
        // checked.
        if (entryentity.size() > 0){
            isHasDecInfo = true;
        }
        if (isHasDecInfo && needCheckInfoOfStdScm){
            // Returns true at the first row that has a non-empty string value in any field of
            // getByStdScmFields. For example, if rows exist but every listed field is empty in all
            // of them, the loop ends and the method returns false.
            for (DynamicObject itemDyn : entryentity) {
                for (String getByStdScmField : getByStdScmFields) {
                    if (!StringUtils.isEmpty(itemDyn.getString(getByStdScmField))){
                        return true;
                    }
                }
            }
            return false;
        }
        return isHasDecInfo;
    }

    /**
     * 获取薪酬标准的薪酬体系ids
     * @param stdScmDy
     * @return
     */
    public static Set<Long> getSalStructureIdsFromStdScmDy(DynamicObject stdScmDy){
        if (stdScmDy == null){
            // Null input gives null, not an empty set.
            return null;
        }
        Set<Long> salaryStructureIds = null;
        DynamicObjectCollection itemDyns = stdScmDy.getDynamicObjectCollection("entryentity");
        if (itemDyns != null){
            // Duplicate structure ids across rows collapse into one set entry; a missing row
            // collection leaves the result null.
            salaryStructureIds = itemDyns.stream().map(obj -> obj.getLong("salstructurent.id")).collect(Collectors.toSet());
        }
        return salaryStructureIds;
    }

    /**
     * 过滤有权限的薪酬体系
     * @param salaryStructureIds
     * @param appId
     * @return
     */
    public static DynamicObject[] queryHasPermSalStructures(Set<Long> salaryStructureIds, String appId){
        if (CollectionUtils.isEmpty(salaryStructureIds)){
            // An empty or null id set returns null, not an empty array.
            return null;
        }
        // 1、生效状态的薪酬体系
        QFilter defaultFilter = new QFilter("status", "=", "C");
        // Only structures with status C, enable 1 and an id in the given set are candidates.
        defaultFilter.and("enable", "=", "1");
        defaultFilter.and("id", "in", salaryStructureIds);
        // Adds the current user's data rule for the salarystructure field of the approval bill;
        // when no rule is returned, the base filter is used alone.
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                appId, "hcdm_canddecapprbill",
                "salarystructure", "47150e89000000ac");
        if (dataRuleForBdProp != null){
            defaultFilter.and(dataRuleForBdProp);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaystructure");
        return helper.loadDynamicObjectArray(new QFilter[]{defaultFilter});
    }

    /**
     * 判断能否新增定薪方案明细的薪酬项目(是否有组织+国家+薪酬体系+薪酬标准)
     * @param approvalBillDy
     * @return
     */
    public static boolean isCanAddItem(DynamicObject approvalBillDy){
        // A null bill cannot take items.
        if (Objects.isNull(approvalBillDy)) {
            return false;
        }
        DynamicObject org = approvalBillDy.getDynamicObject("org");
        DynamicObject country = approvalBillDy.getDynamicObject("country");
        DynamicObject applySalStructDyn = approvalBillDy.getDynamicObject("salarystructure");
        DynamicObject stdScmBoidDyn = approvalBillDy.getDynamicObject("stdscm");

        // Org, country, salary structure and salary standard must all be filled; if any one is
        // missing, the method returns false.
        if ( org!= null && country != null && applySalStructDyn != null && stdScmBoidDyn != null){
            return true;
        }
        return false;
    }


    /**
     * Works like getAssignmentEmpPosOrgRelInfo, but selects change records by onboarding bill id,
     * does not filter on the change event, and collects only assignment and empposorgrel ids.
     */
    public static Map<Long,Map<String,Long>> getAssignmentAndEmpPosOrgRelIdIdByOnBrdBillId(Set<Long> onBrdBillIdSet){
        // An empty or null id set returns an empty immutable map without querying.
        if (CollectionUtils.isEmpty(onBrdBillIdSet)) {
            return ImmutableMap.of();
        }
        // 根据录用单ids获取变动记录有效状态的任职经历、岗位兼职ID
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter onBrdBillNoFilter = new QFilter("bill", "in", onBrdBillIdSet);
        DynamicObject[] chgRecordDys = chgRecordHelper.load("id,bill,entryentity.chgentity,entryentity.dataid,entryentity.chgmode",
                new QFilter[]{onBrdBillNoFilter});
        if (ArrayUtils.isEmpty(chgRecordDys)) {
            return ImmutableMap.of();
        }
        // Sized by record count. Each bill ends with at most one assignment and one empposorgrel
        // id, and when several entries qualify the last one read wins.
        Map<Long, Map<String, Long>> result = Maps.newHashMapWithExpectedSize(chgRecordDys.length);
        for (DynamicObject chgRecordDy : chgRecordDys) {
            DynamicObjectCollection entryEntity = chgRecordDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entryEntity) {
                if ("hrpi_assignment".equals(entity.getString("chgentity.number"))
                        && SWCStringUtils.equals(entity.getString("chgmode"), "0")
                        &&  0L != entity.getLong("dataid")){
                    Map<String, Long> map = result.computeIfAbsent(chgRecordDy.getLong("bill"), key -> Maps.newHashMapWithExpectedSize(4));
                    map.put("assignment",entity.getLong("dataid"));
                }
                if ("hrpi_empposorgrel".equals(entity.getString("chgentity.number"))
                        && SWCStringUtils.equals(entity.getString("chgmode"), "0")
                        &&  0L != entity.getLong("dataid")){
                    Map<String, Long> map = result.computeIfAbsent(chgRecordDy.getLong("bill"), key -> Maps.newHashMapWithExpectedSize(4));
                    map.put("empposorgrel",entity.getLong("dataid"));
                }
            }
        }
        return result;
    }

    /**
     * 获取候选人审批单所对应的薪酬标准的版本
     *
     * @param billDys
     * @return
     */
    public static Map<Long,DynamicObject> getStdScmVersionInfo(List<DynamicObject> billDys) {
        // Only bills with a positive standard version id take part in the query.
        List<Long> stdScmVids = billDys.stream()
                .filter(dy -> dy.getLong("stdscm.sourcevid") > 0)
                .map(dy -> dy.getLong("stdscm.sourcevid"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(stdScmVids)) {
            return new HashMap<>(0);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        QFilter idFilter = new QFilter("id", "in", stdScmVids);
        // Loads from each standard version's rows the fields that the empty-row match step reads:
        // application scope, salary structure, item, control, coefficient table and match
        // strategy.
        DynamicObject[] stdScmDys = serviceHelper.load("id,name,entryentity.appscope,salaystructure,entryentity.salarystandard,entryentity.salstructurent,entryentity.standarditem,entryentity.excesscontrol,entryentity.stdscmcoetab,entryentity.matchstrategyid,entryentity.matchtype", new QFilter[]{idFilter});
        Map<Long, DynamicObject> stdScmMap = Arrays.stream(stdScmDys)
                .collect(Collectors.toMap(o -> o.getLong("id"), o -> o));

        // Capacity is the bill count divided by the 0.75 load factor, plus one. For example, 3
        // bills give (int)4.0 + 1 = 5, so the map does not resize while it is filled.
        Map<Long, DynamicObject> result = new HashMap<>((int) (billDys.size() / DEFAULT_LOAD_FACTOR) + 1);
        for (DynamicObject billDy : billDys) {
            long stdScmId = billDy.getLong("stdscm.sourcevid");
            // A bill with no standard, or whose version was not loaded, still gets an entry with a
            // null value, which processEmptyEntryForMatchParams then skips.
            DynamicObject dynamicObject = stdScmMap.get(stdScmId);
            result.put(billDy.getLong("id"), dynamicObject);
        }
        return result;
    }


    /**
     * 校验重复的定调薪档案
     * @param candidateSetSalaryApplDys 定薪审批单
     * @return
     */
    public static Map<Long,DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] candidateSetSalaryApplDys){
        // A null array returns an empty map at once.
        if (Objects.isNull(candidateSetSalaryApplDys)){
            return ImmutableMap.of();
        }
        //1. 根据 candidateSetSalaryApplDys 查询录用单ids集合
        Set<Long> onBrdInfoIds = Arrays.stream(candidateSetSalaryApplDys).map(dy -> dy.getLong(
            "onbrdinfo.id")).collect(Collectors.toSet());
        LOGGER.info("getValidatePersonAndBsedMap candidateIds from onBrdInfoIds is [{}]",onBrdInfoIds);

        //2.根据录用单ids获取变动记录有效状态的任职经历、岗位兼职ID
        Map<Long, Map<String, Long>> onBrdInfoIdToAssignmentAndEmpPosOrgRelIdMap
                = CandidateDecApprovalBillServiceHelper.getAssignmentAndEmpPosOrgRelIdIdByOnBrdBillId(onBrdInfoIds);
        LOGGER.info("getValidatePersonAndBsedMap onBrdInfoIdToAssignmentIdMap is [{}]",onBrdInfoIdToAssignmentAndEmpPosOrgRelIdMap);

        // With no qualifying change record entries there is no assignment to look files up by.
        if (CollectionUtils.isEmpty(onBrdInfoIdToAssignmentAndEmpPosOrgRelIdMap)){
            return ImmutableMap.of();
        }

        // 3.根据任职经历ID查询定调薪档案
        HRBaseServiceHelper adjFileInfoHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // Only assignment ids are used, so a bill whose change records gave only an empposorgrel
        // id drops out here.
        List<Long> assignment = onBrdInfoIdToAssignmentAndEmpPosOrgRelIdMap.values().stream()
            .filter(Objects::nonNull)
            .map(innerMap -> innerMap.get("assignment"))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        QFilter personFilter = new QFilter("assignment.id", "in", assignment);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter[] qFilters = {personFilter,enableFilter};

        // Only enabled files that belong to these assignments are loaded.
        DynamicObject[] queryResult = adjFileInfoHelper.load("boid,assignment,employee.empnumber,number,bsed,bsled,org,country,stdscm,iscurrentversion,datastatus,status"
            , qFilters);
        if (ArrayUtils.isEmpty(queryResult)) {
            return ImmutableMap.of();
        }
        Map<Long, List<DynamicObject>> map =
            Arrays.stream(queryResult).collect(Collectors.groupingBy(e -> e.getLong("boid")));
        // 若 业务boid下 某个档案最新版本的状态为E，直接不处理该人员
        Set<Long> boidSet =
            Arrays.stream(queryResult)
                .filter(object -> object.getBoolean("iscurrentversion") && object.getString("status").equals("E"))
                .map(object -> object.getLong("boid"))
                .collect(Collectors.toSet());
        List<DynamicObject> tempResult = Lists.newArrayListWithExpectedSize(queryResult.length);
        map.forEach(
            (key, list) -> {
                if (!boidSet.contains(key)){
                    for (DynamicObject dynamicObject : list) {
                        // 未确认状态不进行规则校验
                        if (!dynamicObject.getString("datastatus").equals("-2")
                            && (!dynamicObject.getString("status").equals("C")
                            || !dynamicObject.getBoolean("iscurrentversion"))){
                            tempResult.add(dynamicObject);
                        }
                    }
                }
            }
        );

        // 按bsled 从大到小排序
        List<DynamicObject> adjFileDys = tempResult.stream()
            .sorted((dy1, dy2) -> dy2.getDate("bsled").compareTo(dy1.getDate("bsled")))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(adjFileDys)){
            return ImmutableMap.of();
        }

        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(candidateSetSalaryApplDys.length);
        Map<Long, DynamicObject> assignmentIdToAdjFileDyMap = Maps.newHashMapWithExpectedSize(adjFileDys.size());
        adjFileDys.forEach(dy -> {
            // putIfAbsent ignores later files for an assignment that already has one, which
            // together with the sort keeps the latest.
            DynamicObject putIfAbsent =
                assignmentIdToAdjFileDyMap
                .putIfAbsent(dy.getLong("assignment.id"), dy);
        });
        LOGGER.info("getValidatePersonAndBsedMap assignmentIdToAdjFileDyMap keyset is [{}]",assignmentIdToAdjFileDyMap.keySet());
        LOGGER.info("getValidatePersonAndBsedMap assignmentIdToAdjFileDyMap valueIds is [{}]",assignmentIdToAdjFileDyMap.values().stream().map(dy->dy.getLong(
            "id")).collect(
            Collectors.toList()));
        for (DynamicObject candidateSetSalaryApplDy : candidateSetSalaryApplDys) {
            long onBrdInfoId = candidateSetSalaryApplDy.getLong("onbrdinfo.id");
            Map<String, Long> tempMap = onBrdInfoIdToAssignmentAndEmpPosOrgRelIdMap.get(onBrdInfoId);
            if (null != tempMap) {
                Long assignmentId = tempMap.get("assignment");
                if (Objects.nonNull(assignmentId) && assignmentId != 0L) {
                    DynamicObject adjFileDy = assignmentIdToAdjFileDyMap.get(assignmentId);
                    if (adjFileDy != null) {
                        result.put(candidateSetSalaryApplDy.getLong("id"), adjFileDy);
                    }
                }
            }
        }
        return result;
    }

    public static Date getMaxBsled(){
        // Delegates to SWCDateTimeUtils for the maximum business end date.
        return SWCDateTimeUtils.getMaxBsled();
    }

    /**
     * 获取绑定实体数据的值map
     * @param decItemDy 薪酬项目实体
     * @param filedSet 实体字段set
     * @param properties 实体属性集合
     * @return map
     */
    public static Map<String, Object> getDynamicObjectDataMap(DynamicObject decItemDy, Set<String> filedSet,
                                                              DataEntityPropertyCollection properties) {
        Map<String, Object> result = new HashMap<>(16);
        // An empty or null field set returns an empty map; the returned map is always a fresh,
        // mutable HashMap.
        if (CollectionUtils.isEmpty(filedSet)) {
            return result;
        }
        for (String field : filedSet) {
            // Fields with a null value are left out of the map entirely, not stored as null.
            Object value = decItemDy.get(field);
            if (null == value) {
                continue;
            }
            IDataEntityProperty property = properties.get(field);
            // Multi-select base data becomes a list of ids read from fbasedataid_id, single base
            // data becomes its id, and any other property keeps its raw value. For example, a
            // currency field referencing the object with id 7 is stored as currency -> 7.
            if (property instanceof MulBasedataProp) {
                List<Long> ids = new ArrayList<>();
                MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) decItemDy.get(field);
                mulBasedataDynamicObjectCollection.forEach(dynamicObject -> {
                    ids.add(dynamicObject.getLong("fbasedataid_id"));
                });
                result.put(field, ids);
            } else if (property instanceof BasedataProp) {
                result.put(field, decItemDy.getLong(field + ".id"));
            } else {
                result.put(field, value);
            }
        }
        return result;
    }

    private static Map<Long, Map<String, Object>> getPersonInfoParams(List<DynamicObject> billDys) {
        // Uses every field of the bill entity, so each bill map carries all of its non-null header
        // values, with base data reduced to ids.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hcdm_canddecapprbill");
        Set<String> fieldSet = mainType.getFields().keySet();
        DataEntityPropertyCollection properties = mainType.getProperties();

        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        for (DynamicObject billDy : billDys) {
            // 单据上的信息也给用户计算公式使用
            Map<String, Object> billDataMap = getDynamicObjectDataMap(billDy, fieldSet, properties);
            result.put(billDy.getLong("id"), billDataMap);
        }

        return result;
    }


    private static void getMatchAndCalParams(DynamicObject billDy, int[] decDetailsDysIndex,
                                             Map<Long, Map<String, Object>> personPropertyInfo, Map<String, Map<String, Object>> matchParam,
                                             Map<Long, DynamicObject> stdScmVersionInfo, Set<String> fields) {
        // A bill missing its salary structure or standard adds nothing to matchParam.
        if (isEssentialFieldMissing(billDy)) {
            return;
        }

        Long stdScmId = billDy.getLong("stdscm.sourcevid");
        Long billId = billDy.getLong("id");
        Long salaryStructureId = billDy.getLong("salarystructure.id");
        DynamicObjectCollection dys = billDy.getDynamicObjectCollection("entryentity");

        // Without detail rows, the items come from the standard version; with rows, only the rows
        // are used (all of them, or just the chosen indexes).
        if (CollectionUtils.isEmpty(dys)) {
            processEmptyEntryForMatchParams(stdScmId, billId, salaryStructureId, personPropertyInfo, matchParam, stdScmVersionInfo);
        } else {
            processNonEmptyEntryForMatchParams(dys, decDetailsDysIndex, stdScmId, billId, salaryStructureId, personPropertyInfo, matchParam, fields);
        }
    }

    private static void processEmptyEntryForMatchParams(Long stdScmId, Long billId, Long salaryStructureId,
                                                        Map<Long, Map<String, Object>> personPropertyInfo, Map<String, Map<String, Object>> matchParam,
                                                        Map<Long, DynamicObject> stdScmVersionInfo) {
        // 有薪酬标准（固化的薪酬标准）
        DynamicObject stdScmDy = stdScmVersionInfo.get(billId);
        if (stdScmDy == null) {
            return;
        }
        DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        Map<String, Object> personProperties = personPropertyInfo.getOrDefault(billId, Collections.emptyMap());
        for (DynamicObject stdScmItem : entryEntity) {
            // Only standard rows that are scoped for this bill type, have an enabled item, and
            // belong to the bill's salary structure become parameters.
            if (isValidStdScmItem(stdScmItem, salaryStructureId)) {
                Long itemId = stdScmItem.getLong("standarditem.id");
                String itemName = stdScmItem.getString("standarditem.name");
                // getLong yields 0 for a row without an item, and such rows are skipped.
                if (itemId == null || itemId == 0){
                    continue;
                }
                Map<String, Object> param = createBaseParam(salaryStructureId, stdScmId, billId, itemId, itemName);
                param.putAll(personProperties);
                String key = getUnionKey(billId,stdScmId,itemId);
                // Several standard rows naming the same item produce the same key, and the last
                // one wins.
                matchParam.put(key, param);
            }
        }
    }

    private static void processNonEmptyEntryForMatchParams(DynamicObjectCollection dys, int[] decDetailsDysIndex,
                                                           Long stdScmId, Long billId, Long salaryStructureId,
                                                           Map<Long, Map<String, Object>> personPropertyInfo, Map<String, Map<String, Object>> matchParam,
                                                           Set<String> fields) {


        // The detail-entity metadata supplies the property types used to turn base data into ids,
        // and the full list of row fields.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hcdm_canddecapprbill");
        EntityType entryType = (EntityType) mainType.getAllEntities().get("entryentity");
        DataEntityPropertyCollection properties = entryType.getProperties();
        Set<String> entryAllFiledSet = entryType.getFields().keySet();
        Map<String, Object> personProperties = personPropertyInfo.getOrDefault(billId, Collections.emptyMap());
        // Decides whether to process every row or only the indexes the caller chose.
        Iterable<Integer> indexesToProcess = getIndexesToProcess(dys, decDetailsDysIndex);
        for (int index : indexesToProcess) {
            // Each index must lie within the row collection, because get is called without a
            // bounds check.
            DynamicObject decItemDy = dys.get(index);
            if (decItemDy != null) {
                // 其他情况，有decItemDy
                processsDecItem(decItemDy,index,stdScmId,billId,salaryStructureId,personProperties,matchParam,fields,properties,entryAllFiledSet);
            }
        }
    }

    private static void processsDecItem(DynamicObject decItemDy,int index,Long stdScmId, Long billId, Long salaryStructureId,
                                        Map<String, Object> personProperties, Map<String, Map<String, Object>> matchParam, Set<String> fields,
                                        DataEntityPropertyCollection properties,Set<String> entryAllFiledSet){
        Long itemId = decItemDy.getLong("standarditem.id");
        // getLong yields 0 for an empty item reference.
        if (itemId == 0){
            //若没有薪酬项目，不进行处理
            return;
        }
        String itemName = decItemDy.getString("standarditem.name");
        // 当前选择的分录实体的所有属性值集合
        Map<String, Object> oldDataMap = CandidateDecApprovalBillServiceHelper.getDynamicObjectDataMap(decItemDy,entryAllFiledSet, properties);
        // 薪酬标准，薪酬体系，人员，薪酬项目
        Map<String, Object> baseParam = createBaseParam(salaryStructureId, stdScmId, billId, itemId, itemName);
        oldDataMap.putAll(baseParam);
        oldDataMap.put("frequency", decItemDy.getLong("frequency.id"));
        oldDataMap.put("currency", decItemDy.getLong("currency.id"));
        oldDataMap.put("seq", index);
        // 放入人员属性 包含了单据上的属性
        oldDataMap.putAll(personProperties);
        // Reading the requested fields again after the bill values means that a row field sharing
        // a name with a bill field keeps the row's value.
        Map<String, Object> decDetailDataMap = CandidateDecApprovalBillServiceHelper.getDynamicObjectDataMap(decItemDy,fields, properties);
        oldDataMap.putAll(decDetailDataMap);

        // 来自offer的行，amount按用户录入处理
        boolean isFromOffer = decItemDy.getBoolean("isfromoffer");
        if (isFromOffer){
            // Puts amount under this row map's _rowUserFilledFields key; no other row is affected.
            oldDataMap.put("_rowUserFilledFields", ImmutableSet.of("amount"));
        }
        // Two rows with the same item give the same key, so the later row replaces the earlier one
        // in matchParam.
        String key = getUnionKey(billId,stdScmId,itemId);
        matchParam.put(key, oldDataMap);
    }

    /**
     * Stores the bill id under id and the standard version id under stdscmv; callers merge other
     * values on top of this map, so any key here can be overwritten.
     */
    private static Map<String, Object> createBaseParam(Long salaryStructureId, Long stdScmId, Long billId, Long itemId, String itemName) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("salarystructure", salaryStructureId);
        param.put("stdscmv", stdScmId);
        param.put("standarditem", itemId);
        param.put("standarditem.name", itemName);
        param.put("id", billId);
        return param;
    }

    private static boolean isValidStdScmItem(DynamicObject stdScmItem, Long salaryStructureId) {
        String appScope = stdScmItem.getString("appscope");
        // A standard row without an application scope is never used.
        if (appScope == null) {
            return false;
        }
        // A contains test, not an equality test, so the code only has to appear somewhere in the
        // stored scope text.
        boolean isAppScopeValid = appScope.contains(StdScmItemApplicationScopeEnum.APP_SCOPE_CANDDECAPPR_BILL.getCode());
        boolean isEnabled = "1".equals(stdScmItem.getString("standarditem.enable"));
        Long itemSalaryStructureId = stdScmItem.getLong("salstructurent.id");
        // Long.equals compares values, so boxed ids read from different objects still match.
        return isAppScopeValid && isEnabled && salaryStructureId.equals(itemSalaryStructureId);
    }

    private static boolean isEssentialFieldMissing(DynamicObject billDy) {
        // If either reference is missing, the bill is skipped.
        return billDy.get("salarystructure") == null ||
                billDy.get("stdscm") == null;
    }

    private static Iterable<Integer> getIndexesToProcess(DynamicObjectCollection dys, int[] decDetailsDysIndex) {
        // A non-null array, even an empty one, limits processing to those indexes in the given
        // order, so an empty array processes no rows. Null means every row, from 0 to size minus
        // 1.
        if (decDetailsDysIndex != null) {
            return Arrays.stream(decDetailsDysIndex).boxed().collect(Collectors.toList());
        } else {
            return IntStream.range(0, dys.size()).boxed().collect(Collectors.toList());
        }
    }

}
