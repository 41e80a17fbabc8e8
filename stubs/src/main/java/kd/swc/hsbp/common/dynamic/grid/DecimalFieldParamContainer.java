/* Stand-in for the payroll platform: a decimal column of a dynamic entry grid, with its precision, scale and allowed range. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DecimalProp;

public class DecimalFieldParamContainer extends FieldParamContainer {
    private int precision;
    private int scale;
    private String dataScope;
    private boolean enableNull;

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @Override
    protected DynamicProperty createProperty() {
        return new DecimalProp();
    }
}
