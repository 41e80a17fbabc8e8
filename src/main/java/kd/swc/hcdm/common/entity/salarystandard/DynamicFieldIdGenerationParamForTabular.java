/*
 * Names a "dgdf" column of the tabular (horizontal) salary standard grid: head parts, then the
 * identity id (salary item id, or contrast property config id for "mulbasedatafield" columns) and,
 * for value columns, the interval sequence. Key example: "dgdf_3_amountfield_1001_1".
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;

public class DynamicFieldIdGenerationParamForTabular extends BaseDynamicGridFieldIdGenerationParam {

    private Long identityId;
    private Integer seq;

    public DynamicFieldIdGenerationParamForTabular() {
    }

    /**
     * Only for generateDataMatchedKey: the item id and sequence of a data cell.
     */
    public DynamicFieldIdGenerationParamForTabular(String prefix, Long identityId, int seq) {
        this(prefix, null, null, identityId, seq);
    }

    /**
     * A column without sequence, such as a contrast property column.
     */
    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType,
            String fieldType, Long identityId) {
        super(prefix, gridDisplayType, fieldType);
        this.identityId = identityId;
    }

    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType,
            String fieldType, Long identityId, int seq) {
        this(prefix, gridDisplayType, fieldType, identityId);
        this.seq = seq;
    }

    public static DynamicFieldIdGenerationParamForTabular parseFrom(String key) {
        DynamicFieldIdGenerationParamForTabular param = new DynamicFieldIdGenerationParamForTabular();
        String[] tail = param.parseHead(key, 2);
        param.identityId = toLong(part(tail, 0));
        param.seq = toInteger(part(tail, 1));
        return param;
    }

    @Override
    public String generateKey() {
        return super.generateKey() + SEPARATOR + generateDataMatchedKey();
    }

    /**
     * The part of the key that identifies the cell's data: identity id and sequence, so a data
     * map keyed by it fills the column whatever its field type.
     */
    public String generateDataMatchedKey() {
        return seq == null ? String.valueOf(identityId) : identityId + SEPARATOR + seq;
    }

    public Long getIdentityId() {
        return identityId;
    }
}
