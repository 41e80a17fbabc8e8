/*
 * Stand-in for the payroll platform: a found exchange rate. With quoteType false an amount in the
 * original currency is multiplied by the rate; with quoteType true (the rate is quoted the other way
 * round) it is divided by it.
 */
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;

public class ExchangeRateInfo {
    private final BigDecimal exchangeRate;
    private final boolean quoteType;

    public ExchangeRateInfo(BigDecimal exchangeRate, boolean quoteType) {
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public boolean getQuoteType() {
        return quoteType;
    }
}
