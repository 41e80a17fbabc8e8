/* Stand-in for the host platform: a flex field, a reference to a row of its flex entity. */
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
