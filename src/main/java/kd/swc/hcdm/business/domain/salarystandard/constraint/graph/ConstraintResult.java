/*
 * Holds the result of constraint evaluation: the filter to apply, the ids of the graph nodes
 * related by the constraint, and a deprecated list of related entity numbers.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 约束过滤条件以及关联约束实体
 */
public class ConstraintResult {

    //约束过滤条件
    private QFilter constraintFilter;

    //关联约束实体  entitynumber :1,entitynumber:2
    @Deprecated
    private List<String> relationEntity = Lists.newArrayListWithExpectedSize(10);

    //关联约束实体的节点id集合
    private List<Long> relationNodeIds = Lists.newArrayListWithExpectedSize(10);

    public QFilter getConstraintFilter() {
        return constraintFilter;
    }

    /**
     * May be null; toString prints "null" for it instead of failing.
     */
    public void setConstraintFilter(QFilter constraintFilter) {
        this.constraintFilter = constraintFilter;
    }

    @Deprecated
    public List<String> getRelationEntity() {
        return relationEntity;
    }

    public void setRelationEntity(List<String> relationEntity) {
        this.relationEntity = relationEntity;
    }

    /**
     * Starts as an empty list, so it is null only when setRelationNodeIds was given null.
     */
    public List<Long> getRelationNodeIds() {
        return relationNodeIds;
    }

    public void setRelationNodeIds(List<Long> relationNodeIds) {
        this.relationNodeIds = relationNodeIds;
    }

    @Override
    public String toString() {
        String constraintFilterStr = constraintFilter == null ? "null" : constraintFilter.toString();
        String relationEntityStr = relationEntity == null ? "null" : StringUtils.join(relationNodeIds, "、");
        return "ConstraintResult{" +
                "constraintFilter=" + constraintFilterStr +
                ", relationEntity=" + relationEntityStr +
                '}';
    }
}
