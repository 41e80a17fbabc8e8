/* Stand-in for the HR platform: the kinds of licence check prompt. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    EXCEED("exceed"),
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
