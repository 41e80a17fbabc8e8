/*
 * Names a "dgdf" value column of the grouped (vertical) salary standard grid: head parts, then
 * salary item id, rank id (0 when the item has no rank) and interval sequence.
 * Key example: "dgdf_1_amountfield_1001_2001_1".
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;

public class DynamicFieldIdGenerationParamForGroup extends BaseDynamicGridFieldIdGenerationParam {

    private Long itemId;
    private Long rankId;
    private Integer seq;

    public DynamicFieldIdGenerationParamForGroup() {
    }

    /**
     * Only for generateDataMatchedKey: item, rank and sequence of a data cell.
     */
    public DynamicFieldIdGenerationParamForGroup(String prefix, Long itemId, Long rankId, int seq) {
        this(prefix, null, null, itemId, rankId, seq);
    }

    public DynamicFieldIdGenerationParamForGroup(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType,
            String fieldType, Long itemId, Long rankId, int seq) {
        super(prefix, gridDisplayType, fieldType);
        this.itemId = itemId;
        this.rankId = rankId == null ? Long.valueOf(0L) : rankId;
        this.seq = seq;
    }

    public static DynamicFieldIdGenerationParamForGroup parseFrom(String key) {
        DynamicFieldIdGenerationParamForGroup param = new DynamicFieldIdGenerationParamForGroup();
        String[] tail = param.parseHead(key, 3);
        param.itemId = toLong(part(tail, 0));
        param.rankId = toLong(part(tail, 1));
        param.seq = toInteger(part(tail, 2));
        return param;
    }

    @Override
    public String generateKey() {
        return super.generateKey() + SEPARATOR + generateDataMatchedKey();
    }

    /**
     * Item id, rank id and sequence: the part of the key that a data map is keyed by.
     */
    public String generateDataMatchedKey() {
        return itemId + SEPARATOR + rankId + SEPARATOR + seq;
    }

    public Long getItemId() {
        return itemId;
    }

    public Long getRankId() {
        return rankId;
    }
}
