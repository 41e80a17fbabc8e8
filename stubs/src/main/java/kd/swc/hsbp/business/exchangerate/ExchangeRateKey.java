/* Stand-in for the payroll platform: what an exchange rate is looked up by (currency, original currency, date, rate table). */
package kd.swc.hsbp.business.exchangerate;

import java.util.Objects;

public class ExchangeRateKey {
    private Long curId;
    private Long orgCurId;
    private long rateDate;
    private Long exRateTableId;

    public ExchangeRateKey() {
    }

    /** An amount in orgCurId converts into curId with the rate of the table that is in effect on rateDate (epoch ms). */
    public ExchangeRateKey(Long curId, Long orgCurId, long rateDate, Long exRateTableId) {
        this.curId = curId;
        this.orgCurId = orgCurId;
        this.rateDate = rateDate;
        this.exRateTableId = exRateTableId;
    }

    public Long getCurId() {
        return curId;
    }

    public Long getOrgCurId() {
        return orgCurId;
    }

    public long getRateDate() {
        return rateDate;
    }

    public Long getExRateTableId() {
        return exRateTableId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExchangeRateKey)) {
            return false;
        }
        ExchangeRateKey key = (ExchangeRateKey) other;
        return Objects.equals(curId, key.curId) && Objects.equals(orgCurId, key.orgCurId)
                && rateDate == key.rateDate && Objects.equals(exRateTableId, key.exRateTableId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(curId, orgCurId, rateDate, exRateTableId);
    }
}
