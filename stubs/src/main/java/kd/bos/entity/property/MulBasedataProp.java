/*
 * Stand-in for the host platform: a field holding several references to one base-data entity. Its rows
 * hold the reference in fbasedataid (and fbasedataid_id).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class MulBasedataProp extends DynamicCollectionProperty {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private boolean mustInput;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The type of the referenced base-data entity. */
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getReferenceType(baseEntityId);
    }
}
