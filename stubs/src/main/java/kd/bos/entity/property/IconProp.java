/* Stand-in for the host platform: an icon field, holding the icon's name. */
package kd.bos.entity.property;

public class IconProp extends FieldProp {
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
