/* Stand-in for the host platform: an operation started on a form, named by its key and display name. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;

    public FormOperate(String operateKey, LocaleString operateName) {
        this.operateKey = operateKey;
        this.operateName = operateName;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }
}
