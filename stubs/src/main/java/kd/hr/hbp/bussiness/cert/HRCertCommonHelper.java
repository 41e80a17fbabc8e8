/* Stand-in for the HR platform: the parameters of the licence notice form (notice type, title, message). */
package kd.hr.hbp.bussiness.cert;

import kd.bos.form.FormShowParameter;

public class HRCertCommonHelper {
    private HRCertCommonHelper() {
    }

    public static FormShowParameter getFormShowParameter(String noticeType, String title, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_certnotice");
        parameter.setCaption(title);
        parameter.setCustomParam("noticetype", noticeType);
        parameter.setCustomParam("message", message);
        return parameter;
    }
}
