/*
 * Stand-in for the payroll platform: what a dynamic grid field container asks of the object that
 * names its field. The container uses generateKey() as the field key when none was set on it.
 */
package kd.swc.hsbp.common.dynamic;

public interface FieldIdGenerationParam {

    /**
     * The field key built from this parameter's parts.
     */
    String generateKey();
}
