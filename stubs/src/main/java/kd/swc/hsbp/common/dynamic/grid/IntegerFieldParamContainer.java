/* Stand-in for the payroll platform: an integer column of a dynamic entry grid. */
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;

public class IntegerFieldParamContainer extends FieldParamContainer {
    @Override
    protected DynamicProperty createProperty() {
        return new IntegerProp();
    }
}
