/*
 * Turns a dynamic grid field id string into a new generation-param object of the class that
 * matches the key. The key is parsed with BaseDynamicGridFieldIdGenerationParam.parseFrom; its
 * prefix and grid display type select a class from typeMap. The object is then created by
 * reflection. Creation failures are logged and rethrown as KDBizException.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.swc.hcdm.common.entity.salarystandard.BaseDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;

public class DynamicGridFieldIdChecker {
    private static final Log logger = LogFactory.getLog(DynamicGridFieldIdChecker.class);
    /**
     * For each prefix, the list is indexed by grid display type code minus one. Example: a code of
     * 3 selects the third entry, so prefix "dgdf" gives DynamicFieldIdGenerationParamForTabular.
     */
    private static final Map<String, List<Class>> typeMap =
            ImmutableMapUtil.of("dgdf",
                    Arrays.asList(new Class[]{DynamicFieldIdGenerationParamForGroup.class, null, DynamicFieldIdGenerationParamForTabular.class}),
                    "dgff",
                    Arrays.asList(new Class[]{FixedFieldIdGenerationParam.class, null, FixedFieldIdGenerationParam.class}));

    public static BaseDynamicGridFieldIdGenerationParam checkGenerationParamByKey(String key){
        BaseDynamicGridFieldIdGenerationParam param = BaseDynamicGridFieldIdGenerationParam.parseFrom(key);
        Class clazz = typeMap.get(param.getPrefix()).get(param.getGridDisplayType().getCode() - 1);
        BaseDynamicGridFieldIdGenerationParam generationParam = null;
        try {
            // Only the class is taken from the parsed key. The new instance is made through its
            // no-arg constructor, so the chosen class needs one that is accessible.
            generationParam = (BaseDynamicGridFieldIdGenerationParam) clazz.newInstance();
        } catch (Exception e) {
            logger.error("{} 实例化失败,message is {}", clazz == null ? null : clazz.getName(), e.getMessage());
            // The original exception is kept as the cause, and its message is also written to the
            // log line above.
            throw new KDBizException(e, new ErrorCode("","checkGenerationParamByKey error"));
        }
        return generationParam;
    }
}
