/*
 * Loads salary standard table records of hcdm_salarystandard by id in one of three ways: fully
 * through the shared data helper, with chosen fields for a single id, or from a cloned entity type
 * with named entry collections removed so those entries are not loaded. Both object loaders index
 * their result by id, and when an id repeats the later object is kept.
 */
package kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.entityservice;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 薪酬标准表实体服务，封装所有关于薪酬标准表实体的 数据获取与操作 逻辑
 */
@HrDomainEntity
public class SalaryStdTabService {

    private static final Log logger = LogFactory.getLog(SalaryStdTabService.class);

    private static final String ENTITY_NUMBER = "hcdm_salarystandard";

    /**
     * One helper per service instance, bound to the same entity number that queryStdObjWithIgnore
     * uses for its metadata lookup.
     */
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);
    /**
     * 获取标准对象
     * @param stdIdSet 标准表ID集合
     * @return 标准对象
     */
    public Map<Long,DynamicObject> queryStdObj(Set<Long> stdIdSet) {
        // stdIdSet must be non-null, because toArray is called on it directly.
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(stdIdSet.toArray());
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(),(o1,o2)->o2));
    }

    /**
     * 获取标准表对象，但是忽略一些不需要的分录
     * @param stdIdSet 标准表ID集合
     * @param ignoreEntryName 要忽略的分录名称
     * @return 标准对象
     */
    public Map<Long,DynamicObject> queryStdObjWithIgnore(Set<Long> stdIdSet, String... ignoreEntryName) {
        Set<String> ignoreEntryNameSet = Arrays.stream(ignoreEntryName).collect(Collectors.toSet());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_NUMBER);

        try {
            // Properties are removed from a clone rather than from the type returned by the
            // metadata cache.
            DynamicObjectType cloneType = (DynamicObjectType) type.clone();
            // Drops each named entry collection and every property whose parent is one of them.
            // For example, ignoring "entryentity" removes that collection together with its child
            // fields.
            cloneType.getProperties().removeIf(next -> (next instanceof ICollectionProperty && ignoreEntryNameSet.contains(next.getName()))
                    || (next.getParent() instanceof ICollectionProperty && ignoreEntryNameSet.contains(next.getParent().getName())));

            // After removal, the remaining properties are renumbered 0..n-1 so that each ordinal
            // matches its index in the trimmed list.
            for (int i = 0; i < cloneType.getProperties().size(); i++) {
                DynamicProperty dynamicProperty = (DynamicProperty) cloneType.getProperties().get(i);
                dynamicProperty.setOrdinal(i);
            }
            // The load is driven by the trimmed clone, so the removed entries are not filled on
            // the returned objects.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(stdIdSet.toArray(), cloneType);
            return Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(),(o1,o2)->o2));
        } catch (Exception exc) {
            // Any failure, including clone or load errors, is logged and then rethrown as a
            // business exception that wraps the cause.
            logger.error(exc);
            throw new KDBizException(exc, null);
        }
    }

    /**
     * 根据标准ID获取标准信息
     */
    public DynamicObject[] queryById(Long stdTableId, String selProps){
        // Queries only the comma-separated fields named in selProps, filtered on an exact id
        // match.
        return helper.queryOriginalArray(selProps,new QFilter("id","=",stdTableId).toArray());
    }

}
