/*
 * Stand-in for the payroll platform: what one column (or column group) of a dynamic entry grid is
 * built from. Its key is the one set on it, else the one its field id parameter generates.
 */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.metadata.entity.EntityMetadata;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public abstract class EntryParamContainer {
    private String key;
    private FieldIdGenerationParam fieldIdGenerationParam;
    private String name;
    private boolean hidden;
    private String textAlign;
    private EntityMetadata entityMetadata;

    public void setKey(String key) {
        this.key = key;
    }

    /** The key set on the container, else the one its field id parameter generates (kept from then on). */
    public String getOrGenKey() {
        if (key == null || key.isEmpty()) {
            key = fieldIdGenerationParam.generateKey();
        }
        return key;
    }

    public void setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
