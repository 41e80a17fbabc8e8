/* Stand-in for the payroll platform: shared constants (the payroll database route). */
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

public final class SWCConstants {
    public static final DBRoute SWC_ROUETE = DBRoute.of("swc");

    private SWCConstants() {
    }
}
