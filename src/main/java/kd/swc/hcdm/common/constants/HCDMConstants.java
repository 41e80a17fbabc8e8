/*
 * Constants common to the salary decision module.
 */
package kd.swc.hcdm.common.constants;

import java.math.RoundingMode;

public interface HCDMConstants {

    /**
     * Rounding used by every divide and setScale of the salary standard calculations.
     */
    RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;
}
