/*
 * What FieldGenerator needs to build the edit control of a dynamic grid field: the field key,
 * the entry key and the form view that holds them.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.bos.form.IFormView;

public class FieldEditGenerationParam {

    private final String key;
    private final String entryKey;
    private final IFormView formView;

    public FieldEditGenerationParam(String key, String entryKey, IFormView formView) {
        this.key = key;
        this.entryKey = entryKey;
        this.formView = formView;
    }

    public String getKey() {
        return key;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public IFormView getFormView() {
        return formView;
    }
}
