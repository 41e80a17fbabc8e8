/*
 * Names a dynamic column of the salary standard grid. The key is the parts joined by "_":
 * prefix ("dgdf" dynamic data field, "dgff" fixed field), grid display type code, field type,
 * then the parts a subclass adds, e.g. "dgdf_3_amountfield_1001_1". parseFrom reads a key back.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Arrays;

import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public class BaseDynamicGridFieldIdGenerationParam implements FieldIdGenerationParam {

    protected static final String SEPARATOR = "_";

    /** Number of key parts held by this class: prefix, display type code, field type. */
    private static final int HEAD_SIZE = 3;

    private String prefix;
    private SalaryStdGridDisplayTypeEnum gridDisplayType;
    private String fieldType;

    public BaseDynamicGridFieldIdGenerationParam() {
    }

    public BaseDynamicGridFieldIdGenerationParam(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType,
            String fieldType) {
        this.prefix = prefix;
        this.gridDisplayType = gridDisplayType;
        this.fieldType = fieldType;
    }

    /**
     * Reads prefix, display type and field type of any grid field key; missing parts stay null.
     */
    public static BaseDynamicGridFieldIdGenerationParam parseFrom(String key) {
        BaseDynamicGridFieldIdGenerationParam param = new BaseDynamicGridFieldIdGenerationParam();
        param.parseHead(key, 1);
        return param;
    }

    @Override
    public String generateKey() {
        return prefix + SEPARATOR + (gridDisplayType == null ? "" : String.valueOf(gridDisplayType.getCode()))
                + SEPARATOR + fieldType;
    }

    /**
     * Fills the head parts from the key and returns the parts after them (at most tailSize, the
     * last one keeping any further "_").
     */
    protected String[] parseHead(String key, int tailSize) {
        String[] parts = key == null ? new String[0] : key.split(SEPARATOR, HEAD_SIZE + tailSize);
        prefix = part(parts, 0);
        gridDisplayType = displayTypeOf(part(parts, 1));
        fieldType = part(parts, 2);
        return parts.length > HEAD_SIZE ? Arrays.copyOfRange(parts, HEAD_SIZE, parts.length) : new String[0];
    }

    protected static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : null;
    }

    protected static Long toLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static Integer toInteger(String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static SalaryStdGridDisplayTypeEnum displayTypeOf(String code) {
        Integer intCode = toInteger(code);
        if (intCode == null) {
            return null;
        }
        for (SalaryStdGridDisplayTypeEnum value : SalaryStdGridDisplayTypeEnum.values()) {
            if (intCode.equals(value.getCode())) {
                return value;
            }
        }
        return null;
    }

    public String getPrefix() {
        return prefix;
    }

    public SalaryStdGridDisplayTypeEnum getGridDisplayType() {
        return gridDisplayType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
