/*
 * Reads contrast-property configurations from the hcdm_contrastpropconf entity and turns each row
 * into a ContrastPropConfigEntity through EntityConverter. It can fetch one by id, all active ones
 * as a list or map, or a chosen set by id. Only the list and whole-map paths filter on audit and
 * enable status. The by-id lookups return a configuration whatever its status.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 查询对照属性配置
 */
public class ContrastConfigHelper {

    /**
     * Returns null when no row has this id; otherwise converts only the first loaded row.
     */
    public static ContrastPropConfigEntity queryContrastConfigById(Long identityId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        QFilter idFilter = new QFilter("id", "=", identityId);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
        return dynamicObjects.length > 0 ? EntityConverter.dynamicObjToContrastPropConfigEntity(dynamicObjects[0]):null;
    }

    public static DynamicObject[] queryContrastConfig() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        //status= C, 已审核
        QFilter queryFilter = new QFilter("status", "=", "C");
        //启用状态
        queryFilter.and("enable", "=", "1");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{queryFilter});
    }

    public static List<ContrastPropConfigEntity> getAllContrastConfig() {
        DynamicObject[] dynamicObjects = queryContrastConfig();
        ArrayList<ContrastPropConfigEntity> cfgList = Lists.newArrayList();
        for (DynamicObject object : dynamicObjects) {
            ContrastPropConfigEntity cfg = EntityConverter.dynamicObjToContrastPropConfigEntity(object);
            cfgList.add(cfg);
        }
        return cfgList;
    }

    /**
     * Keyed by id; if two entries share an id, the merge function keeps the later one in the list.
     */
    public static Map<Long, ContrastPropConfigEntity> getAllContrastConfigMap() {
        List<ContrastPropConfigEntity> configEntityList = getAllContrastConfig();
        return configEntityList.stream().collect(Collectors.toMap(ContrastPropConfigEntity::getId, Function.identity(), (o1, o2) -> o2));
    }

    /**
     * Fetches only the listed fields instead of loading whole objects, so the converter sees just
     * these fields. confIdSet must not be null, because its size is read first. Ids with no
     * matching row are simply absent from the map.
     */
    public static Map<Long, ContrastPropConfigEntity> getContrastConfigMap(Set<Long> confIdSet) {
        Map<Long, ContrastPropConfigEntity> dataMap = Maps.newHashMapWithExpectedSize(confIdSet.size());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_contrastpropconf");
        QFilter idFilter = new QFilter("id", "in", confIdSet);
        String fields = "id,name,number,entityobject.number,queryfields,width, "
            + "entryentity, entryentity.applyentity, entryentity.applyfield";
        DynamicObject[] objs = helper.query(fields, new QFilter[]{idFilter});
        for (DynamicObject obj : objs) {
            long id = obj.getLong("id");
            ContrastPropConfigEntity cfg = EntityConverter.dynamicObjToContrastPropConfigEntity(obj);
            dataMap.put(id, cfg);
        }
        return dataMap;
    }
}
