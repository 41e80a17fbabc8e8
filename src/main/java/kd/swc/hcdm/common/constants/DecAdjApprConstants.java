/*
 * Field keys of the salary decision/adjustment approval bill rows.
 */
package kd.swc.hcdm.common.constants;

public interface DecAdjApprConstants {

    /**
     * Exchange rate stored on a bill detail row.
     */
    String KEY_EXRATEVALUE = "exratevalue";
}
