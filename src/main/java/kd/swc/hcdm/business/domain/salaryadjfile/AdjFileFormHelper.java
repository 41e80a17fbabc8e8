/*
 * Builds the display parameters and caption for the salary adjustment file forms, and checks
 * whether a part of the file may be operated on. getSummaryFormShowParameter creates an embedded
 * preview form that inherits the caller's custom parameters. hasPerm always admits the base-info
 * part and sends any other entity to the permission service. getAdjFileCaption combines a
 * localized title with the file's person name.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.domain.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartViewEnum;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description: 获取定调薪档案单据展示参数
 */
public class AdjFileFormHelper {
    private static final Log logger = LogFactory.getLog(AdjFileFormHelper.class);


     /**
      * 获取定调薪档案-预览单据展示参数
      */
    public static FormShowParameter getSummaryFormShowParameter(FormShowParameter parentFormShowParameter, String targetKey) {
        FormShowParameter form = new FormShowParameter();
        form.setFormId("hcdm_salaryadjfilepreview");
        OpenStyle openStyle = form.getOpenStyle();
        // A new parameter object is built, so only the custom parameters carry over from the
        // parent; the preview opens inside the container identified by targetKey.
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(targetKey);
        // Passes the parent's custom parameters on, so the preview receives the same context
        // values the parent was opened with.
        form.setCustomParams(parentFormShowParameter.getCustomParams());
        return form;
    }

    /**
     * 判断是否有权限操作，基本信息页签始终有权限
     */
    public static boolean hasPerm(String entityNum, String appId) {
        // The base-info part is matched by its entity id and returns true without any permission
        // lookup. Every other entity is checked with appId, entityNum and a fixed permission item
        // id.
        boolean baseInfo = SWCStringUtils.equals(SalaryAdjFilePartViewEnum.baseInfo.getEntityId(), entityNum);
        if (baseInfo) {
            return true;
        }
        return SWCPermissionServiceHelper.hasPerm(appId, entityNum, "47150e89000000ac");
    }

    /**
     * 判断是否可以增行
     */
    private static boolean isAbleToAddNew(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum) {
        return salaryAdjFilePartEnum != null;
    }

    public static String getAdjFileCaption(Long pkId) {
        // A null or 0 id returns null, and no caption is built.
        if (pkId == null || pkId == 0) {
            return null;
        }
        String captionTitle = ResManager.loadKDString("定调薪档案", "AdjFileFormHelper_0", "swc-hcdm-business", new Object[0]);
        String adjFilePersonName= SalaryAdjFileServiceHelper.getAdjFilePersonName(pkId);
        // When no person name is found, only the bare title is returned; a name A gives title +
        // "-A".
        return SWCStringUtils.isEmpty(adjFilePersonName) ? captionTitle : captionTitle + "-" + adjFilePersonName;
    }
}
