/*
 * Refreshes the rows of each target's "entryentity" collection from a source object chosen per
 * row, and returns one result per entry-row primary key. Rows with no source are removed. If the
 * target has no "country", all its rows are removed and "stdscm" and "salarystructure" are
 * cleared. For each remaining row, refreshFields reads the row field list from the
 * hcdm_canddecapprbill metadata and skips the fields in CandidateDecApprovalBillGatherService's
 * exclusion sets. It writes every other field from the source, but records change info only for
 * amount fields.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.business.domain.canddecapprbill.CandidateDecApprovalBillGatherService;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.FieldCompareHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.FieldChangeInfo;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：调薪信息汇总单-决策意见表单信息 刷新方法
 */
public abstract class CandSetSalApplyDecItemRefresher<T> implements ICandSetSalApplyRefresher {
    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyDecItemRefresher.class);

    public Map<Long, RefreshResult> refresh(List<DynamicObject> targetDyns) {
        if (CollectionUtils.isEmpty(targetDyns)) {
            return null;
        }
        Map<Long, RefreshResult> resultMap = Maps.newLinkedHashMapWithExpectedSize(targetDyns.size());
        try {
            // 查询源数据，key-关联主数据的id，value-源数据对象
            Map<String, T> sourceDataMap = querySourceData(targetDyns);
            if (CollectionUtils.isEmpty(sourceDataMap)) {
                LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceDataMap is null...");
                sourceDataMap = Maps.newHashMapWithExpectedSize(0);
            }

            // 从源数据中取出数据更新到 调薪信息汇总单-决策意见书中的entryentity 中
            for (DynamicObject targetDyn : targetDyns) {
                if (null == targetDyn.get("country")) {
                    targetDyn.set("stdscm", null);
                    targetDyn.set("salarystructure", null);
                }
                DynamicObjectCollection dynamicObjectCollection = targetDyn.getDynamicObjectCollection("entryentity");
                // An explicit iterator is used so that rows can be removed through
                // iterator.remove() while the collection is being walked.
                Iterator<DynamicObject> iterator = dynamicObjectCollection.iterator();
                while (iterator.hasNext()) {
                    DynamicObject itemDy = iterator.next();
                    T sourceData = getSourceData(sourceDataMap, targetDyn, itemDy);
                    // 刷新字段，未执行保存
                    // 如果源数据为空，或 目标数据中没有国家或地区，就 删除该明细行
                    if (null == sourceData || null == targetDyn.get("country")) {
                        iterator.remove();
                        continue;
                    }
                    long entryId = (long) itemDy.getPkValue();
                    RefreshResult result = refreshFields(targetDyn, itemDy, sourceData);
                    // If two rows share a primary key, their results are merged into the first
                    // through RefreshResult.add instead of replacing it.
                    RefreshResult refreshResult = resultMap.get(entryId);
                    // 将各个明细中的结果合并
                    if (null != refreshResult) {
                        refreshResult.add(result);
                    } else {
                        resultMap.put(entryId, result);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("CandSetSalApplyBaseRefresher refresh error:", e);
            // 抛异常后直接中断执行
            throw new KDBizException("refresh error:" + e);
        }
        LOGGER.info("CandSetSalApplyBaseRefresher refresh end...{}", this.getClass().getName());
        return resultMap;
    }

    /**
     * 决策意见书内容发生变更时设置假草稿状态
     *
     * @param targetDyn
     * @param result
     */
    protected void afterRefreshFields(DynamicObject targetDyn, RefreshResult result) {
        String canddecapprbillEntityName = "hcdm_canddecapprbill";
        if (StringUtils.equals(targetDyn.getDataEntityType().getName(), canddecapprbillEntityName) && result != null
                && result.isChange()) {
            targetDyn.set("isdraft", Boolean.TRUE);
        }
    }

    /**
     * 获取字段对应关系数据，key - 信息汇总单字段；value - 源数据字段
     *
     * @return
     */
    protected abstract Map<String, String> getFieldRelMap();

    /**
     * 查询源数据，key-关联主数据的id，value-源数据对象
     *
     * @param targetDyns
     * @return
     */
    protected abstract Map<String, T> querySourceData(List<DynamicObject> targetDyns);

    /**
     * 获取源数据
     *
     * @param sourceDataMap 源数据集合
     * @param targetDyn     待刷新的数据
     * @return
     */
    protected T getSourceData(Map<String, T> sourceDataMap, DynamicObject targetDyn, DynamicObject itemDy) {
        // In this default the row is ignored, so every row of one target gets the same source
        // object. Subclasses can override to choose a source per row.
        return sourceDataMap.get(String.valueOf(getRelId(targetDyn)));
    }

    /**
     * 获取关联主数据的id备用
     *
     * @param targetDyn
     * @return
     */
    protected abstract Long getRelId(DynamicObject targetDyn);

    /**
     * 刷新值
     *
     * @param targetDyn   待刷新的数据
     * @param decItemDy     待刷新的明细数据
     * @param sourceData  源数据
     * @return
     */
    protected RefreshResult refreshFields(DynamicObject targetDyn, DynamicObject decItemDy, T sourceData) {
        long entryId = (long) decItemDy.getPkValue();
        RefreshResult result = new RefreshResult(entryId);
        // 是否清空字段值，仅在sourceData为null时由sourceDataIsNull决定
        boolean isClear = false;
        if (sourceData == null) {
            LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceData is null, targetId={}", entryId);
            isClear = sourceDataIsNull(targetDyn, result);
            // 不需要清空或处理失败时直接返回
            if (!isClear || !result.isSuccess()) {
                return result;
            }
        }
        // 开始刷新值
        List<FieldChangeInfo> changeInfos = Lists.newArrayListWithCapacity(10);
        result.setChangeInfos(changeInfos);
        // The field set always comes from the hcdm_canddecapprbill entry metadata, whatever the
        // target's own entity type.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hcdm_canddecapprbill");
        EntityType entityType = mainType.getAllEntities().get("entryentity");
        Set<String> filedSet = entityType.getFields().keySet();
        DataEntityPropertyCollection properties = entityType.getProperties();
        IDataEntityProperty matchTypeProperty = properties.get("matchtype");
        // The match type is read from the source once, before the loop, and is used both to skip
        // fields and for the clearing step after the loop.
        Object matchTypeObj = getFromSourceData(sourceData, "matchtype", matchTypeProperty);
        for (String field : filedSet) {
            // 汇总单字段不更新，跳过
            if (CandidateDecApprovalBillGatherService.NOT_OVERWRITTEN_FIELDS.contains(field)) {
                continue;
            }
            // When the match type equals the SEL_GRADE_RANK_NO_MATCH code, the fields in the
            // second exclusion set also keep their current values.
            if (null != matchTypeObj
                    && SWCStringUtils.equals(StdScmMatchTypeEnum.SEL_GRADE_RANK_NO_MATCH.getCode(), (String) matchTypeObj)
                    && CandidateDecApprovalBillGatherService.SEL_GRADE_RANK_NO_MATCH_NOT_OVERWRITTEN_FIELDS.contains(field)) {
                continue;
            }

            Object oldVal = decItemDy.get(field);
            IDataEntityProperty property = properties.get(field);
            Object newVal;
            if (isClear) {
                newVal = getClearDefaultVal(field, property);
            } else {
                newVal = getFromSourceData(sourceData, field, property);
            }
            FieldChangeInfo changeInfo;
            try {
                // The property is cast to DynamicProperty for the comparison. Any failure is
                // logged and rethrown with the field name, which stops the whole refresh.
                changeInfo = FieldCompareHelper.compare(oldVal, newVal, (DynamicProperty) property);
            } catch (Exception e) {
                LOGGER.info("FieldCompareHelper.compare error : {}", field);

                LOGGER.error("FieldCompareHelper.compare error", e);

                throw new KDBizException("FieldCompareHelper.compare field: " + field);
            }
            // Both branches write the new value, so every non-skipped field is overwritten. Only
            // amount fields with a reported change are added to the change list.
            if (changeInfo != null && changeInfo.isChange() && CandidateDecApprovalBillGatherService.AMOUNT_FIELDS.contains(field)) {
                decItemDy.set(field, newVal);
                changeInfos.add(changeInfo);
            } else {
                decItemDy.set(field, newVal);
            }
        }
        // 如果薪酬等级未找到，且匹配方式是以下方式时，清空这几个内容
        if (null == decItemDy.get("salarygrade") && null != matchTypeObj && (SWCStringUtils.equals(StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode(), (String) matchTypeObj)
                || SWCStringUtils.equals(StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode(), (String) matchTypeObj))) {
            decItemDy.set("salaryrank", null);
            decItemDy.set("intervalmax", null);
            decItemDy.set("intervalmin", null);
            decItemDy.set("stdmiddlevalue", null);
            decItemDy.set("salarypercent", null);
            decItemDy.set("salaryseeprate", null);
        }
        return result;
    }

    /**
     * 源数据对象没有查询到数据时，获取清空信息汇总单对应字段的默认值
     * <p>
     * 需要其他默认值的字段可在子类覆盖这个方法
     *
     * @param sourceFieldCode
     * @param iDataEntityProperty
     * @return
     */
    protected Object getClearDefaultVal(String sourceFieldCode, IDataEntityProperty iDataEntityProperty) {
        // Returns null for every field unless a subclass overrides it.
        return null;
    }

    /**
     * 从源数据中获取字段值
     *
     * @param sourceData
     * @param sourceFieldCode
     * @return
     */
    protected abstract Object getFromSourceData(T sourceData, String sourceFieldCode, IDataEntityProperty property);

    /**
     * 处理源数据对象为空的情况
     * 此方法返回true表示此次操作为查询不到源数据的情况，需要清空信息汇总单中的字段内容
     *
     * @param targetDyn
     * @param result
     * @return
     */
    protected abstract boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult result);

}
