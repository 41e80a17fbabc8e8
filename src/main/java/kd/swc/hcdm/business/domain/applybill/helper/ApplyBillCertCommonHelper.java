/*
 * Checks the license count for the fixed app and hcdm_adjfileinfo form, shows any warning or error
 * on the main view, and tells the caller whether to go on.
 */
package kd.swc.hcdm.business.domain.applybill.helper;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 特殊功能控制的服务类
 *
 */
public class ApplyBillCertCommonHelper {
    /** 应用标识 */
    private static final String APP_ID = "0VO5EV13=I9W";
    /** 表单标识 */
    private static final String FORM_ID = "hcdm_adjfileinfo";

    /**
     * 调用校验，返回true允许继续执行，返回false禁用
     * @param view 视图
     * @return flag
     */
    public static boolean verifyCertCount(IFormView view){
        // The result map's infoType entry decides whether the feature is forbidden.
        Map<String, String> resultMap = SWCCertCommonHelper.verifyCertCount(APP_ID, FORM_ID);
        // 结果与判断，不通过时进行提醒并锁住界面
        String infoType = resultMap.get("infoType");
        // Falls back to the view itself when it has no main view.
        IFormView mainView = view.getMainView();
        if (ObjectUtils.isEmpty(mainView)) {
            mainView = view;
        }
        // 校验提示
        SWCCertCommonHelper.showWarningOrErrorTip(APP_ID, FORM_ID, mainView);
        // Sends the pending form actions of the tip view to the client; the tip is shown before
        // the result is checked, so it appears even when true is returned.
        view.sendFormAction(mainView);
        // Only the FORBIDDEN type blocks; any other value, or a missing one, returns true.
        if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            return false;
        }
        return true;
    }
}
