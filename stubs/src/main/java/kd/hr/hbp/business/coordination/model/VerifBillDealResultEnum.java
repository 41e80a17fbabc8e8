/* Stand-in for the HR coordination framework: the deal result stored on a verification bill (field dealresult). */
package kd.hr.hbp.business.coordination.model;

public enum VerifBillDealResultEnum {
    DONE("1");

    private final String value;

    VerifBillDealResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
