/* Stand-in for the host platform: a text field. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {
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
