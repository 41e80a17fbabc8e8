/*
 * Request to find the grade-rank positions an amount falls on for one salary item of a standard
 * table; the result is stored under the unique code.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.math.BigDecimal;

public class SimpleMatchParam extends MatchBaseParam {

    private static final long serialVersionUID = 1L;

    private String uniqueCode;
    private BigDecimal amount;

    public SimpleMatchParam() {
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
