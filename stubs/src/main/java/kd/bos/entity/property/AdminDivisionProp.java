/* Stand-in for the host platform: an administrative-division field; this stand-in keeps its value as text. */
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return getDefValue() == null ? "" : getDefValue();
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof String ? value : String.valueOf(value);
    }
}
