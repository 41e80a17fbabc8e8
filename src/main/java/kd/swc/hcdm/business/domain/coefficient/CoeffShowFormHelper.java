/*
 * Builds the show parameters that open the coefficient tree list form in a new main tab, listing
 * hcdm_coefficient records.
 */
package kd.swc.hcdm.business.domain.coefficient;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 系数表单展示帮助类
 *
 */
public class CoeffShowFormHelper {


    /**
     * 系数树形列表
     */
    public static FormShowParameter getCoefficientList(String tableId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hcdm_coefficienttreelist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillFormId("hcdm_coefficient");
        // A blank table id means the form receives no params_defaulttable custom parameter.
        if (SWCStringUtils.isNotEmpty(tableId)){
            showParameter.setCustomParam("params_defaulttable",tableId);
        }
        return showParameter;
    }



}
