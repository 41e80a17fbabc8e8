/*
 * Node of the constraint graph, one per constraint component, holding its entity number, node
 * type, constraint group expression, data set, light color and, for contrast constraints only, a
 * field id. It keeps a cache of entity objects keyed by primary key: cacheEntityDataObj fills it,
 * and getEntityDataObjsFromCache answers only when every requested key is already cached. The
 * cache is left out of fastjson serialization.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

public class GraphNode {

    //节点id，即约束组件id
    private Long id;

    //名称
    private String name;

    private GraphNodeType nodeType;

    //对应实体编码
    private String entityNumber;

    //关系约束组表达式
    private String constraintGroupExp;

    //数据集集合
    private List<Object> dataSet;

    //亮灯颜色
    private LightColor lightColor;

    //对照约束字段id，只有对照约束才有值
    private Long contrastPropId;

    @JSONField(serialize = false)
    // 节点的实体数据，key为实体主键id。
    private Map<Object, DynamicObject> nodeEntityDataObjCache = new NullableConcurrentHashMap<>(true);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContrastPropId() {
        return contrastPropId;
    }

    public void setContrastPropId(Long contrastPropId) {
        this.contrastPropId = contrastPropId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(GraphNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Object> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<Object> dataSet) {
        this.dataSet = dataSet;
    }

    public String getConstraintGroupExp() {
        return constraintGroupExp;
    }

    public void setConstraintGroupExp(String constraintGroupExp) {
        this.constraintGroupExp = constraintGroupExp;
    }

    public LightColor getLightColor() {
        return lightColor;
    }

    public void setLightColor(LightColor lightColor) {
        this.lightColor = lightColor;
    }

    /**
     * 亮灯
     */
    public boolean isLightUp() {
        // Lit only when the color is white; null or black reads as unlit.
        return this.lightColor != null && this.lightColor == LightColor.white;
    }

    @Override
    public String toString() {
        return "GraphNode{" +
                "name='" + name + '\'' +
                ", entityNumber='" + entityNumber + '\'' +
                ", lightColor=" + lightColor +
                '}';
    }

    /*
      缓存节点实体对象集合
     */
    public void cacheEntityDataObj(DynamicObject[] nodeEntityObjs) {
        // putIfAbsent keeps the first object for each id. The array must not be null, and keys are
        // the raw "id" values, so lookups must use the same key type.
        for (DynamicObject obj : nodeEntityObjs) {
            nodeEntityDataObjCache.putIfAbsent(obj.get("id"), obj);
        }
    }

    /**
     * 从缓存中返回实体对象集合
     */
    public DynamicObject[] getEntityDataObjsFromCache(Collection<Object> nodeEntityPkIds) {
        // 如果入参为空则直接返回
        if (CollectionUtils.isEmpty(nodeEntityPkIds)) {
            return null;
        }
        // 如果缓存包含全部主键
        if (nodeEntityDataObjCache.keySet().containsAll(nodeEntityPkIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(nodeEntityPkIds.size());
            for (Object aLong : nodeEntityPkIds) {
                DynamicObject obj = nodeEntityDataObjCache.get(aLong);
                // A key mapped to null is left out, so the array can be shorter than the request.
                if (obj != null) {
                    resultList.add(obj);
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        } else {
            return null;
        }

    }

    /**
     * Returns the live map, so changes made through it affect later cache lookups.
     */
    public Map<Object, DynamicObject> getNodeEntityDataObjCache() {
        return nodeEntityDataObjCache;
    }
}
