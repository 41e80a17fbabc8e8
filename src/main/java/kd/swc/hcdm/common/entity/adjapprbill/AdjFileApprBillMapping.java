/*
 * Links a salary file to the number of an approval bill that uses it.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

public class AdjFileApprBillMapping {

    private Long adjFileId;
    private String billNo;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
