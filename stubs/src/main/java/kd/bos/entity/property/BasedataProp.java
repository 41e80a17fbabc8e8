/* Stand-in for the host platform: a reference to a row of a base-data entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicComplexProperty {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private boolean mustInput;
    private String editSearchProp = "name";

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

    /** The field of the referenced entity that the pick list searches by. */
    public String getEditSearchProp() {
        return editSearchProp;
    }

    @Override
    public DynamicObjectType getComplexType() {
        if (super.getComplexType() == null) {
            setComplexType(EntityMetadataCache.getReferenceType(baseEntityId));
        }
        return super.getComplexType();
    }
}
