/*
 * Decides whether a salary decision or adjustment should fetch the previous salary, by reading a
 * boolean flag from the salary parameter hsbs_salpercentparam. The one-argument form loads the
 * parameters itself; the two-argument form lets a caller that already holds the map reuse it.
 */
package kd.swc.hcdm.business.domain.decadj.last;

import java.util.Map;

import kd.sdk.swc.hcdm.common.enums.AdjAttributionTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 调薪，定调薪记录，是否需要取上次薪资
 */
public class DecAdjIsNeedLastSalaryHelper {

    /**
     * 是否取上次薪资
     *
     * @param attributionType 调薪归属
     * @return
     */
    public static boolean isNeedQueryLastSalary(String attributionType) {
        Map<String, Object> salaryParamMap = getSalaryParam();
        return isNeedQueryLastSalary(attributionType, salaryParamMap);
    }

    /**
     * 是否取上次薪资
     *
     * @param attributionType 调薪归属
     * @return
     */
    public static boolean isNeedQueryLastSalary(String attributionType, Map<String, Object> salaryParamMap) {
        boolean needQueryLastSalary = false;
        // A null or empty parameter map always gives false, so the previous salary is not queried.
        if (salaryParamMap != null && salaryParamMap.size() > 0) {
            // Only the decision attribution code reads decsalary; any other value, null included,
            // falls through to adjsalary.
            if (AdjAttributionTypeEnum.DECATTRTYPE.getCode().equals(attributionType)) {
                // 是否取上次薪资（定薪）
                needQueryLastSalary = MapUtils.getBoolean(salaryParamMap, "decsalary");
            } else {
                // 是否取上次薪资（调薪）
                needQueryLastSalary = MapUtils.getBoolean(salaryParamMap, "adjsalary");
            }
        }
        return needQueryLastSalary;
    }

    public static Map<String, Object> getSalaryParam() {
        return SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salpercentparam");
    }
}
