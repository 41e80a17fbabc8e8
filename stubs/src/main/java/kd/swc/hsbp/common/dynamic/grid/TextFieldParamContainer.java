/* Stand-in for the payroll platform: a text column of a dynamic entry grid. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TextProp;

public class TextFieldParamContainer extends FieldParamContainer {
    private boolean hyperlink;

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    protected DynamicProperty createProperty() {
        return new TextProp();
    }
}
