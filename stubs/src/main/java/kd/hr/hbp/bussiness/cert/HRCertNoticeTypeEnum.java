/* Stand-in for the HR platform: the kinds of licence notice form. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    ENCODE("encode"),
    EXCEED("exceed");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
