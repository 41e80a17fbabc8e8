/*
 * The business entities whose rows go through person matching and adjustment, keyed by entity
 * number; messages may read differently per entity.
 */
package kd.swc.hcdm.common.applybill.enums;

import org.apache.commons.lang3.StringUtils;

public enum AdjBizEntityType {
    APPLY_BILL("hcdm_applybill"),
    ADJ_RECORD("hcdm_decadjrecord"),
    CAND_DEC_APPR_BILL("hcdm_canddecapprbill"),
    DEC_ADJ_TEMP_OFFER("hcdm_decadjtemp_offer"),
    DEC_ADJ_TEMP_ONBRD("hcdm_decadjtemp_onbrd"),
    DEC_ADJ_TEMP_REG("hcdm_decadjtemp_reg"),
    DEC_ADJ_TEMP_TRANSFER("hcdm_decadjtemp_transfer");

    private final String code;

    AdjBizEntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matches the entity number ignoring case, as the callers compare entity numbers; null when
     * none matches.
     */
    public static AdjBizEntityType getByCode(String code) {
        for (AdjBizEntityType value : values()) {
            if (StringUtils.equalsIgnoreCase(value.code, code)) {
                return value;
            }
        }
        return null;
    }
}
