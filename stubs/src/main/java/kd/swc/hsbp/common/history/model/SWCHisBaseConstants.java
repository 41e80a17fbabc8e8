/* Stand-in for the payroll platform: the history model's data statuses of valid versions (0, 1, 2). */
package kd.swc.hsbp.common.history.model;

import java.util.List;

public class SWCHisBaseConstants {
    private static final List<String> VALID_STATUS = List.of("0", "1", "2");

    private SWCHisBaseConstants() {
    }

    public static List<String> getValidStatus() {
        return VALID_STATUS;
    }
}
