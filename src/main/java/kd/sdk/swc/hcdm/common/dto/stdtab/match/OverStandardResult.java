/*
 * Result of the over-standard check for one request: below, within or above the standard.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import kd.sdk.swc.hcdm.common.enums.OverStandardEnum;

public class OverStandardResult extends BaseMatchResult {

    private static final long serialVersionUID = 1L;

    private OverStandardEnum overStandardEnum;

    public OverStandardEnum getOverStandardEnum() {
        return overStandardEnum;
    }

    public void setOverStandardEnum(OverStandardEnum overStandardEnum) {
        this.overStandardEnum = overStandardEnum;
    }
}
