/*
 * What a bill hands to the salary file sync: the bill id, the person data of the file and one
 * parameter map per decided salary item.
 */
package kd.swc.hcdm.common.entity.canddecapprbill;

import java.util.List;
import java.util.Map;

public class CandDecApprBillSyncFileParam {

    private Long billId;
    private Map<String, Object> personDataParam;
    private List<Map<String, Object>> itemParams;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Map<String, Object> getPersonDataParam() {
        return personDataParam;
    }

    public void setPersonDataParam(Map<String, Object> personDataParam) {
        this.personDataParam = personDataParam;
    }

    public List<Map<String, Object>> getItemParams() {
        return itemParams;
    }

    public void setItemParams(List<Map<String, Object>> itemParams) {
        this.itemParams = itemParams;
    }
}
