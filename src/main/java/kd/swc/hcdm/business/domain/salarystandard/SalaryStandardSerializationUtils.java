/*
 * JSON (fastjson) reading of the salary-standard objects that pages hand to each other as text, such
 * as the contrast filter parameter of the grid page.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.utils.StringUtils;

public class SalaryStandardSerializationUtils {

    private SalaryStandardSerializationUtils() {
    }

    /**
     * The object of the given type that the JSON text describes; null for blank text.
     */
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return JSON.parseObject(json, type);
    }
}
