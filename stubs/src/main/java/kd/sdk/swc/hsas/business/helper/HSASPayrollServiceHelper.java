/*
 * Stand-in for the maker's payroll module: receives retro events (salary file, retro date, retro
 * reason) and keeps a copy of each one it was sent.
 */
package kd.sdk.swc.hsas.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HSASPayrollServiceHelper {
    private static final List<Map<String, Object>> RETRO_EVENTS = new ArrayList<>();

    private HSASPayrollServiceHelper() {
    }

    public static synchronized void createRetroEvent(List<Map<String, Object>> params) {
        if (params == null) {
            return;
        }
        for (Map<String, Object> param : params) {
            RETRO_EVENTS.add(new HashMap<>(param));
        }
    }

    /** Copies of the retro events received so far, in the order they came. */
    public static synchronized List<Map<String, Object>> getCreatedRetroEvents() {
        List<Map<String, Object>> copies = new ArrayList<>(RETRO_EVENTS.size());
        for (Map<String, Object> event : RETRO_EVENTS) {
            copies.add(new HashMap<>(event));
        }
        return copies;
    }
}
