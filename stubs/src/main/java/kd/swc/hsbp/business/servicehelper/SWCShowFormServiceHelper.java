/* Stand-in for the payroll platform: the show parameters of the modal form that lists the messages of an operation. */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class SWCShowFormServiceHelper {
    /** The form that lists an operation's messages. */
    private static final String OPERATION_RESULT_FORM = "hsbp_operationresult";

    private SWCShowFormServiceHelper() {
    }

    public static FormShowParameter getOperationResultParameter(String operateName, String title, List<String> messages) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(OPERATION_RESULT_FORM);
        parameter.setCaption(title);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("operateName", operateName);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", new ArrayList<>(messages));
        return parameter;
    }
}
