/* Stand-in for the payroll platform: a decimal column of a dynamic entry grid, with its precision, scale and allowed range. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DecimalProp;

public class DecimalFieldParamContainer extends FieldParamContainer {
    private int precision;
    private int scale;
    private String dataScope;
    private boolean enableNull;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** The allowed range, e.g. "[0,100]". */
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @Override
    protected DynamicProperty createProperty() {
        return new DecimalProp();
    }
}
