/*
 * Bean that pairs a graph node id with an entity number and the primary key ids of that entity's
 * records, holding only what its setters store; pkIds stays null until it is set.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import java.util.List;

public class EntityData {

    //节点id
    private Long nodeId;

    //实体编码
    private String entityNumber;

    //主键id
    private List<Object> pkIds;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }
}
