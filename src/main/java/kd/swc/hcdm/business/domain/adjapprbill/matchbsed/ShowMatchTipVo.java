/*
 * What the mismatch tip of a pay-standard reference attribute names: the adjustment file number,
 * the person's name and number, and the salary item name.
 */
package kd.swc.hcdm.business.domain.adjapprbill.matchbsed;

public class ShowMatchTipVo {

    private String fileNumber;

    private String personNumber;

    private String personName;

    private String itemName;

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
