/* Stand-in for the payroll platform: the currency column of a dynamic entry grid, a reference to bd_currency. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class CurrencyFieldParamContainer extends FieldParamContainer {
    private String visible;

    public void setVisible(String visible) {
        this.visible = visible;
    }

    @Override
    protected DynamicProperty createProperty() {
        BasedataProp property = new BasedataProp();
        property.setBaseEntityId("bd_currency");
        return property;
    }
}
