/* Stand-in for the host platform: the conversion report of one source bill; no fail messages means it converted. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {
    private final Object billId;
    private final List<String> failMessages = new ArrayList<>();

    public SourceBillReport(Object billId) {
        this.billId = billId;
    }

    public Object getBillId() {
        return billId;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }
}
