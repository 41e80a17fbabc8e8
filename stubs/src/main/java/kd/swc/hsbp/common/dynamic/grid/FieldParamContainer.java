/*
 * Stand-in for the payroll platform: a field column of a dynamic entry grid. It gives the column's
 * metadata (createEntryFieldAp) and the entity property behind it (registerProp), both under its key.
 */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.form.control.EntryFieldAp;

public abstract class FieldParamContainer extends EntryParamContainer {
    private String lock;
    private String backColor;
    private String width;
    private Features features;
    private Tips tips;
    private String controlPropName;

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    /** The column's metadata: key, name, lock, width, alignment, background and hidden flag. */
    public EntryFieldAp createEntryFieldAp() {
        EntryFieldAp ap = new EntryFieldAp();
        ap.setId(getOrGenKey());
        ap.setKey(getOrGenKey());
        ap.setName(new LocaleString(getName()));
        ap.setLock(lock);
        ap.setWidth(width == null || width.isEmpty() ? null : new LocaleString(width));
        ap.setTextAlign(getTextAlign());
        ap.setBackColor(backColor);
        ap.setHidden(isHidden());
        return ap;
    }

    /** Adds the column's property to the entity type, named by the column's key. */
    public void registerProp(EntityType type) {
        DynamicProperty property = createProperty();
        property.setName(getOrGenKey());
        if (getName() != null) {
            property.setDisplayName(new LocaleString(getName()));
        }
        type.addProperty(property);
    }

    /** A new property of the column's kind, not yet named. */
    protected abstract DynamicProperty createProperty();
}
