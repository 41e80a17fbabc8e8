/* Stand-in for the host platform: a big integer (id) field. */
package kd.bos.entity.property;

public class BigIntProp extends LongProp {
    private static final long serialVersionUID = 1L;
}
