/*
 * Stand-in for the payroll platform: a multi-reference column of a dynamic entry grid. Its property's
 * rows hold the reference in fbasedataid, as the metadata's multi-reference fields do.
 */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Builds a multi-reference property whose row type, named by the column key, has a long primary
 * key pkid and a reference fbasedataid to baseEntityId.
 */
public class MulBasedataFieldParamContainer extends FieldParamContainer {
    private String baseEntityId;
    private String displayProp;
    private boolean openFuzzyQuery;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    @Override
    protected DynamicProperty createProperty() {
        MulBasedataProp property = new MulBasedataProp();
        property.setBaseEntityId(baseEntityId);
        DynamicObjectType itemType = new DynamicObjectType(getOrGenKey());
        itemType.setPrimaryKeyName("pkid");
        LongProp pkid = new LongProp();
        pkid.setName("pkid");
        itemType.addProperty(pkid);
        BasedataProp item = new BasedataProp();
        item.setName("fbasedataid");
        item.setBaseEntityId(baseEntityId);
        itemType.addProperty(item);
        property.setItemType(itemType);
        return property;
    }
}
