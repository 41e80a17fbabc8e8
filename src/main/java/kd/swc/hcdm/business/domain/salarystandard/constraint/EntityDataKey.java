/*
 * Pairs an entity number with a primary key of any type. It is a mutable holder that can be built
 * empty or from both values.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

public class EntityDataKey {
    private String entityNumber;
    private Object pkId;

    public EntityDataKey(){}
    public EntityDataKey(String entityNumber, Object pkId) {
        this.entityNumber = entityNumber;
        this.pkId = pkId;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
    public Object getPkId() {
        return pkId;
    }
    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /**
     * It overrides only toString, so two instances with equal values are still different keys in
     * hash-based collections.
     */
    @Override
    public String toString() {
        return "EntityDataKey{" +
                "entityNumber='" + entityNumber + '\'' +
                ", pkId=" + pkId +
                '}';
    }
}
