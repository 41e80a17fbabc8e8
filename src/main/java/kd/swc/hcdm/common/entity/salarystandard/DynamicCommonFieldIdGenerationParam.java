/*
 * Names a plain column of the salary standard grids by prefix and name, e.g. "dgff_rowindex",
 * "dgff_grade_rank" or "dqpdf_<property config id>". The name may itself contain "_".
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public class DynamicCommonFieldIdGenerationParam implements FieldIdGenerationParam {

    private static final String SEPARATOR = "_";

    private String prefix;
    private String name;

    public DynamicCommonFieldIdGenerationParam() {
    }

    public DynamicCommonFieldIdGenerationParam(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    /**
     * Splits at the first "_": prefix before it, name after it (null when there is none).
     */
    public static DynamicCommonFieldIdGenerationParam parseFrom(String key) {
        DynamicCommonFieldIdGenerationParam param = new DynamicCommonFieldIdGenerationParam();
        if (key != null) {
            int index = key.indexOf(SEPARATOR);
            param.prefix = index < 0 ? key : key.substring(0, index);
            param.name = index < 0 ? null : key.substring(index + 1);
        }
        return param;
    }

    @Override
    public String generateKey() {
        return prefix + SEPARATOR + name;
    }

    public String getName() {
        return name;
    }
}
