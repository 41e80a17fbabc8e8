/*
 * Reads configuration for adjustment-confirmation templates from three entities: variable configs
 * in hcdm_adjvarcfg, data-source configs in hcdm_decadjfetchcfg and template rows in
 * hcdm_adjconfirmtpl. createVarParamMap builds on queryVarConfigDyColl, grouping enabled variables
 * by apply scope and copying them between scopes "A", "B" and "AB" so each scope lists every
 * variable usable for it. The fetch-config queries load whole configs with their fetch-field,
 * filter and sort entries, selected by variable number or by a caller's filter. The template
 * queries map template ids to message template numbers or to the template rows. The helper field
 * serves only the template entity; the other methods create their own helper per call.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class AdjConfirmTemplateService {

    public static final String ENTITY_NUMBER = "hcdm_adjconfirmtpl";
    private static final String HCDM_ADJVARCFG = "hcdm_adjvarcfg";
    private static final String HCDM_DECADJFETCHCFG = "hcdm_decadjfetchcfg";
    /**
     * Only variable configs whose group equals this id are read by queryVarConfigDyColl.
     */
    public static final Long GROUP_ID_ADJ_CONFIRM_TPL = 1849239408788640768L;
    public static final String HCDM_ADJAPPRPERSON = "hcdm_adjapprperson";
    private static final String targetFlexApKey = "varflexpanelap";
    private static final String ISV_KINGDEE = "kingdee";
    private static final String FIELD_SUFFIX = "_l";
    /**
     * Bound to the template entity and used only by the two template queries.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static final Log logger = LogFactory.getLog(AdjConfirmTemplateService.class);

    /**
     * 从【调岗调薪信息确认参数配置】中获取变量参数，转化为map {适用范围（调岗 - B、调薪 - A、调岗调薪 - AB) ： {参数编码  ： 参数名称}}
     *
     * @return 变量参数map
     */
    public Map<String, LinkedHashMap<String, String>> createVarParamMap() {
        Map<String, LinkedHashMap<String, String>> varParamMap = new HashMap<>(16);
        // Passing null applies no number filter, so every enabled, visible variable in the group
        // is read.
        DynamicObjectCollection varCfgDyColl = queryVarConfigDyColl(null);
        if (varCfgDyColl != null && !varCfgDyColl.isEmpty()) {
            for (DynamicObject varCfgDy : varCfgDyColl) {
                String applyScope = varCfgDy.getString("applyscope");
                // A new LinkedHashMap from getOrDefault is not stored until the put below, so the
                // put is needed for the first variable of each scope.
                LinkedHashMap<String, String> map = varParamMap.getOrDefault(applyScope, new LinkedHashMap<>(16));
                map.put(varCfgDy.getString("number"), varCfgDy.getString("name"));
                varParamMap.put(applyScope, map);
                // 调岗、调薪也要放入到调岗调薪map中
                if ("B".equals(applyScope) || "A".equals(applyScope)) {
                    LinkedHashMap<String, String> adjdecMap = varParamMap.getOrDefault("AB", new LinkedHashMap<>(16));
                    adjdecMap.put(varCfgDy.getString("number"), varCfgDy.getString("name"));
                    varParamMap.put("AB", adjdecMap);
                }
                // 调岗调薪也要放入到调岗map和调薪map中
                if ("AB".equals(applyScope)) {
                    LinkedHashMap<String, String> adjMap = varParamMap.getOrDefault("B", new LinkedHashMap<>(16));
                    adjMap.put(varCfgDy.getString("number"), varCfgDy.getString("name"));
                    varParamMap.put("B", adjMap);
                    LinkedHashMap<String, String> decMap = varParamMap.getOrDefault("A", new LinkedHashMap<>(16));
                    decMap.put(varCfgDy.getString("number"), varCfgDy.getString("name"));
                    varParamMap.put("A", decMap);
                }
            }
        }
        return varParamMap;
    }

    /**
     * 从【调岗调薪信息确认参数配置】中获取变量参数
     *
     * @return 信息变量配置动态对象集合
     */
    public DynamicObjectCollection queryVarConfigDyColl(List<String> numbers) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(HCDM_ADJVARCFG);
        // Only configs with enable "1", status "C", defhidden "0" and the template group are read.
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("status", QCP.equals, "C");
        qFilter.and("defhidden", QCP.equals, "0");
        qFilter.and("group", QCP.equals, GROUP_ID_ADJ_CONFIRM_TPL);
        // A null or empty list does not restrict by number, so an empty list returns all variables
        // rather than none.
        if (numbers != null && !numbers.isEmpty()) {
            qFilter.and("number", QCP.in, numbers);
        }
        // Sorted by sortindex ascending; createVarParamMap's LinkedHashMaps keep this order.
        return serviceHelper.queryOriginalCollection(
                "number,name,sortindex,gettype,issyspreset,applyscope",
                qFilter.toArray(),
                "sortindex asc");
    }

    /**
     * 根据调岗信息变量配置查询，获取数据来源配置
     *
     * @param adjVarCfgNumbers 变量配置编码集合
     * @return 数据来源配置动态对象
     */
    public DynamicObject[] queryDecAdjFetchCfgByAdjVarCfgNumbers(Collection<String> adjVarCfgNumbers) {
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("status", QCP.equals, "C");
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(HCDM_DECADJFETCHCFG);
        // A config is matched when any of its fetch-field entries points at one of the given
        // variable numbers, and load returns the whole config with all its entries.
        qFilter.and(new QFilter("fetchfieldentry.adjvarcfg.number", QCP.in, adjVarCfgNumbers));
        return serviceHelper.load(
                "fetchsource,fetchfieldentry.fetchfield,fetchfieldentry.fetchfielddatatype,fetchfieldentry.adjvarcfg,"
                        + "filterentry.conditionnumber,filterentry.filterdatatype,filterentry.filterfield,filterentry.condition,filterentry.valuetype,filterentry.comparevalue,"
                        + "fetchsortentry.sortfield,fetchsortentry.sorttype",
                qFilter.toArray());
    }

    /**
     * 查询数据来源配置
     *
     * @param qFilter 过滤条件
     * @return 数据来源配置动态对象
     */
    public DynamicObject[] queryDecAdjFetchCfgByFetchSource(QFilter qFilter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(HCDM_DECADJFETCHCFG);
        // Loads the same entry data as the method above except the fetch field and its data type;
        // the caller supplies the whole filter, with no enable or status condition added.
        return serviceHelper.load("fetchsource,fetchfieldentry.adjvarcfg,"
                        + "filterentry.conditionnumber,filterentry.filterdatatype,filterentry.filterfield,filterentry.condition,filterentry.valuetype,filterentry.comparevalue,"
                        + "fetchsortentry.sortfield,fetchsortentry.sorttype",
                qFilter.toArray());
    }

    /**
     * 获取信息确认模板ID与消息模板编码的映射
     *
     * @param adjConfirmTemplateIds 信息确认模板ID集合
     * @return 消息模板编码集合
     */
    public Map<Long, String> queryMsgTemplateNumber(Collection<Long> adjConfirmTemplateIds) {
        Map<Long, String> res = new HashMap<>(16);
        DynamicObject[] dataObjs = serviceHelper.query("id,msgtemplate.number", new QFilter[]{new QFilter("id", "in", adjConfirmTemplateIds)});
        // Null or empty ids, or no matching rows, give an empty mutable map.
        if(adjConfirmTemplateIds == null || adjConfirmTemplateIds.isEmpty() || dataObjs == null || dataObjs.length == 0) {
            return res;
        }
        // Keys are template ids; values are the number of each template's linked message template.
        Map<Long, String> resultMap = Arrays
                .stream(dataObjs)
                .collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getString("msgtemplate.number")));
        return resultMap;
    }

    /**
     * 根据信息确认模板ID集合，获取信息确认模板
     * @param adjConfirmTemplateIds
     * @return
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(Set<Long> adjConfirmTemplateIds) {
        DynamicObject[] dataObjs = serviceHelper.query("id,applyscope,msgtemplate.number, buttonselect, content", new QFilter[]{new QFilter("id", "in", adjConfirmTemplateIds)});
        // Each template row is kept whole, keyed by id; ids with no row are absent from the map.
        return Arrays
                .stream(dataObjs)
                .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }
}
