/*
 * Copies values from a per-target source object onto fields of each target DynamicObject, and
 * records which fields changed. Subclasses supply the field map (target field to source field),
 * the batch query that returns sources keyed by a relation id, the way to read the relation id
 * from a target, and the way to read a value from a source. refresh() fetches the map and all
 * sources once, then runs refreshFields and afterRefreshFields for each target in turn. Targets
 * are changed in memory only; nothing is saved here.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.FieldCompareHelper;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.FieldChangeInfo;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 该类是调薪字段更新的顶层抽象类，包含所有调薪信息汇总单字段更新器实现的公共方法
 *
 */
public abstract class CandSetSalApplyBaseRefresher<T> implements ICandSetSalApplyRefresher {

    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyBaseRefresher.class);

    /**
     * Default is false; subclasses may override to return true.
     */
    @Override
    public boolean isOnlyRefreshLastChangedData() {
        return false;
    }

    /**
     * Returns null, not an empty map, for null or empty input. Results keep input order and are
     * keyed by each target's "id", so a repeated id keeps only the last result. Any exception is
     * rethrown as KDBizException, but targets already processed keep their in-memory changes.
     */
    public Map<Long, RefreshResult> refresh(List<DynamicObject> targetDyns) {
        LOGGER.info("CandSetSalApplyBaseRefresher refresh start...{}", this.getClass().getName());
        if (CollectionUtils.isEmpty(targetDyns)) {
            return null;
        }
        Map<Long, RefreshResult> resultMap = Maps.newLinkedHashMapWithExpectedSize(targetDyns.size());
        try {
            // 第一步：从实现类中获取需要更新的信息汇总单字段 与 源数据字段的关系
            Map<String, String> fieldRelMap = getFieldRelMap();
            // An empty map makes the field loop run zero times, so every target gets a result with
            // an empty change list.
            if (CollectionUtils.isEmpty(fieldRelMap)) {
                fieldRelMap = Maps.newHashMapWithExpectedSize(0);
                LOGGER.info("CandSetSalApplyBaseRefresher refresh fieldRelMap is null...");
            }

            // 第二步：从实现类中获取当前使用的源数据信息的集合
            Map<Long, T> sourceDataMap = querySourceData(targetDyns);
            // With no sources, every target reaches refreshFields with a null source and goes
            // through sourceDataIsNull.
            if (CollectionUtils.isEmpty(sourceDataMap)) {
                LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceDataMap is null...");
                sourceDataMap = Maps.newHashMapWithExpectedSize(0);
            }

            // 第三步：从源数据中取出数据更新到信息汇总单中
            for (DynamicObject targetDyn : targetDyns) {
                // 刷新字段，未执行保存
                RefreshResult result = refreshFields(targetDyn, getSourceData(sourceDataMap, targetDyn), fieldRelMap);
                afterRefreshFields(targetDyn, result);
                resultMap.put(targetDyn.getLong("id"), result);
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
        // Both conditions must hold: the target's entity name must be hcdm_canddecapprbill, and
        // the result must report a change.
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
    protected abstract Map<Long, T> querySourceData(List<DynamicObject> targetDyns);

    /**
     * 获取源数据
     *
     * @param sourceDataMap 源数据集合
     * @param targetDyn     待刷新的数据
     * @return
     */
    protected T getSourceData(Map<Long, T> sourceDataMap, DynamicObject targetDyn) {
        // The key comes from getRelId. A target whose relation id has no entry gets null here.
        return sourceDataMap.get(getRelId(targetDyn));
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
     * @param sourceData  源数据
     * @param fieldRelMap 字段关系映射
     * @return
     */
    protected RefreshResult refreshFields(DynamicObject targetDyn, T sourceData,
                                          Map<String, String> fieldRelMap) {
        long targetId = targetDyn.getLong("id");
        RefreshResult result = new RefreshResult(targetId);
        // 是否清空字段值，仅在sourceData为null时由sourceDataIsNull决定
        boolean isClear = false;
        // When there is no source, the subclass decides whether to clear fields. If it returns
        // false, or marks the result failed, the result is returned before any change list is
        // attached.
        if (sourceData == null) {
            LOGGER.info("CandSetSalApplyBaseRefresher refresh sourceData is null, targetId={}", targetId);
            isClear = sourceDataIsNull(targetDyn, result);
            // 不需要清空或处理失败时直接返回
            if (!isClear || !result.isSuccess()) {
                return result;
            }
        }

        // 开始刷新值
        List<FieldChangeInfo> changeInfos = Lists.newArrayListWithCapacity(10);
        result.setChangeInfos(changeInfos);
        DynamicObjectType dynamicObjectType = targetDyn.getDynamicObjectType();
        for (Map.Entry<String, String> relEntry : fieldRelMap.entrySet()) {
            String targetFieldCode = relEntry.getKey();
            String sourceFieldCode = relEntry.getValue();
            // 如果实体上该目标检查字段不存在，跳过
            DynamicProperty property = dynamicObjectType.getProperty(targetFieldCode);
            // A mapped field that the target's type does not have is skipped without error.
            if (null == property) {
                continue;
            }

            // 从源字段上获取字段值
            Object oldVal = targetDyn.get(targetFieldCode);
            Object newVal;
            // In clear mode the value comes from getClearDefaultVal, which is null unless
            // overridden. The source field code is passed so that subclasses can pick a default
            // per field.
            if (isClear) {
                newVal = getClearDefaultVal(sourceFieldCode, property);
            } else {
                newVal = getFromSourceData(sourceData, sourceFieldCode, property);
            }
            // 国家/地区没有新值时不更新
            if ("country".equals(targetFieldCode) && newVal == null) {
                continue;
            }
            // 字段值有变化时更新并记录变更
            FieldChangeInfo changeInfo = FieldCompareHelper.compare(oldVal, newVal, property);
            // A field is written only when the comparison reports a change. Unchanged fields keep
            // their existing value objects, and the change list holds only real changes.
            if (changeInfo != null && changeInfo.isChange()) {
                targetDyn.set(targetFieldCode, newVal);
                changeInfos.add(changeInfo);
            }
        }

        return result;
    }

    /**
     * 源数据对象没有查询到数据时，获取清空信息汇总单对应字段的默认值
     * <p>
     * 需要其他默认值的字段可在子类覆盖这个方法
     *
     * @param sourceFieldCode
     * @param property
     * @return
     */
    protected Object getClearDefaultVal(String sourceFieldCode, DynamicProperty property) {
        return null;
    }

    /**
     * 从源数据中获取字段值
     *
     * @param sourceData
     * @param sourceFieldCode
     * @return
     */
    protected abstract Object getFromSourceData(T sourceData, String sourceFieldCode, DynamicProperty property);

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
