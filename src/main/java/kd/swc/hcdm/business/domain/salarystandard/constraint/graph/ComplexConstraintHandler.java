/*
 * Contract for turning a constraint edge into a QFilter, both in the forward direction and in the
 * inverse direction of the same GraphEdge.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import kd.bos.orm.query.QFilter;

public interface ComplexConstraintHandler {

    /**
     * 约束关系处理器获取过滤条件
     *
     * @param graphEdge 约束边
     * @return 约束过滤条件
     */
    public QFilter getConstraintFilter(GraphEdge graphEdge);

    /**
     * 约束关系处理器反向获取过滤条件
     *
     * @param graphEdge 约束边
     * @return 约束过滤条件
     */
    public QFilter getInverseConstraintFilter(GraphEdge graphEdge);
}
