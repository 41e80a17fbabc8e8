/* Stand-in for the host platform: a decimal field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.host.Values;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? BigDecimal.ZERO : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : Values.toBigDecimal(value);
    }
}
