/* Stand-in for the payroll platform: an amount column of a dynamic entry grid, bound to the currency column by key. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;

public class AmountFieldParamContainer extends DecimalFieldParamContainer {
    private String currencyFieldId;

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    @Override
    protected DynamicProperty createProperty() {
        return new AmountProp();
    }
}
