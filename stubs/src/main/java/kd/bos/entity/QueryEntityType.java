/* Stand-in for the host platform: a query entity, built on the main entity it names (metadata key "query"). */
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private final String entityName;

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    /** The number of the main entity this query entity is built on. */
    public String getEntityName() {
        return entityName;
    }
}
