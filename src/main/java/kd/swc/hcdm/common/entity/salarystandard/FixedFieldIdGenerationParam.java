/*
 * Names a "dgff" fixed column of the salary standard grid, such as the grade or rank name column:
 * head parts, then the column name. Key example: "dgff_3_textfield_grade".
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;

public class FixedFieldIdGenerationParam extends BaseDynamicGridFieldIdGenerationParam {

    private String name;

    public FixedFieldIdGenerationParam() {
    }

    public FixedFieldIdGenerationParam(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType,
            String name) {
        super(prefix, gridDisplayType, fieldType);
        this.name = name;
    }

    /**
     * The name is all that follows the head parts; a key with fewer parts gives a null name.
     */
    public static FixedFieldIdGenerationParam parseFrom(String key) {
        FixedFieldIdGenerationParam param = new FixedFieldIdGenerationParam();
        param.name = part(param.parseHead(key, 1), 0);
        return param;
    }

    @Override
    public String generateKey() {
        return super.generateKey() + SEPARATOR + name;
    }

    public String getName() {
        return name;
    }
}
