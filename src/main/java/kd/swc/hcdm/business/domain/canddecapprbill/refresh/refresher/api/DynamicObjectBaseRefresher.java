/*
 * Implements the source side of the base refresher for sources that are DynamicObjects or Maps.
 * querySourceData gathers the relation ids of all targets into a set and passes them to one
 * subclass batch query. getFromSourceData reads a field by name from either kind of source.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 该类实现了源数据类型为DynamicObject的数据更新到调薪信息汇总单时的公共方法，包括查询源和获取字段值
 * 
 *
 */
public abstract class DynamicObjectBaseRefresher extends CandSetSalApplyBaseRefresher<Object> {
    private static final Log LOGGER = LogFactory.getLog(DynamicObjectBaseRefresher.class);

    @Override
    protected Map<Long, Object> querySourceData(List<DynamicObject> targetDyns) {
        // Targets that share a relation id collapse into one id, so each source is queried once.
        Set<Long> relIds = collectRelIds(targetDyns);
        if (CollectionUtils.isEmpty(relIds)) {
            LOGGER.info("CandSetSalApplyEduExpRefresher querySourceData relIds is null");
            // A null return makes the base refresh fall back to an empty map, so every target is
            // handled as having no source.
            return null;
        }
        return doQuerySourceData(relIds);
    }

    /**
     * 查询源数据，返回源数据信息的集合，key-关联主数据的ID，value-源数据实体对象
     * @param relIds
     * @return
     */
    protected abstract Map<Long, Object> doQuerySourceData(Set<Long> relIds);

    /**
     * 从待刷新实体对象中收集主数据的ID
     * @param targetDyns
     * @return
     */
    protected Set<Long> collectRelIds(List<DynamicObject> targetDyns) {
        Set<Long> relIds = Sets.newHashSetWithExpectedSize(targetDyns.size());
        for (DynamicObject targetDyn : targetDyns) {
            relIds.add(getRelId(targetDyn));
        }
        return relIds;
    }

    @Override
    protected Object getFromSourceData(Object sourceData, String sourceFieldCode, DynamicProperty property) {
        if (sourceData instanceof DynamicObject) {
            // The code "id" returns the whole source object, not a field value, so a target field
            // mapped to "id" receives the source object itself.
            if (StringUtils.equals(sourceFieldCode, "id")) {
                return sourceData;
            }
            return ((DynamicObject) sourceData).get(sourceFieldCode);

        } else if (sourceData instanceof Map) {
            return ((Map) sourceData).get(sourceFieldCode);
        }
        // Any other source type yields null, which is then compared with the target field as its
        // new value.
        return null;
    }

}
