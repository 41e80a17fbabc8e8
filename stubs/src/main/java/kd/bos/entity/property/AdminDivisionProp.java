/* Stand-in for the host platform: an administrative-division field; this stand-in keeps its value as text, as a text field does. */
package kd.bos.entity.property;

public class AdminDivisionProp extends TextProp {
    private static final long serialVersionUID = 1L;
}
