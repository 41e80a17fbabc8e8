/*
 * Outcome of the in-transit check: whether bills are in transit, with their numbers by bill entity.
 */
package kd.sdk.swc.hcdm.common.dto.decadj.intransit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecAdjInTransitCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not derived from billEntityBillNoMap; the flag may be false while the map holds entries, or
     * true while it is empty.
     */
    private boolean inTransit;
    /**
     * Starts as an empty HashMap (initial capacity 4), so the getter is non-null unless a setter
     * passes null; the getter returns the live map, so callers may add bill numbers straight into
     * it.
     */
    private Map<String, List<String>> billEntityBillNoMap = new HashMap<>(4);

    public boolean isInTransit() {
        return inTransit;
    }

    public void setInTransit(boolean inTransit) {
        this.inTransit = inTransit;
    }

    public Map<String, List<String>> getBillEntityBillNoMap() {
        return billEntityBillNoMap;
    }

    public void setBillEntityBillNoMap(Map<String, List<String>> billEntityBillNoMap) {
        this.billEntityBillNoMap = billEntityBillNoMap;
    }
}
