/* Stand-in for the host platform: an icon field, holding the icon's name as a text field does. */
package kd.bos.entity.property;

public class IconProp extends TextProp {
    private static final long serialVersionUID = 1L;
}
