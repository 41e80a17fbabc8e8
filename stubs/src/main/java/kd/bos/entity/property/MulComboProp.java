/* Stand-in for the host platform: a multi-select drop-down field; its value is the chosen items' codes, comma-separated. */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    private static final long serialVersionUID = 1L;
}
