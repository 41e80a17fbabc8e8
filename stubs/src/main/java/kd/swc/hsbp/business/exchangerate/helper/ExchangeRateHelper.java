/* Stand-in for the payroll platform: converts an amount with the rate the manager finds (null when there is none). */
package kd.swc.hsbp.business.exchangerate.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.exchangerate.ExchangeRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;

public class ExchangeRateHelper {
    private ExchangeRateHelper() {
    }

    /** The amount, given in the key's original currency, in the key's currency at the given scale. */
    public static BigDecimal exchangeRateAmount(ExchangeRateManager manager, ExchangeRateKey key, BigDecimal amount,
            int scale, RoundingMode roundingMode) {
        ExchangeRateInfo info = manager.getExRate(key);
        if (info == null || info.getExchangeRate() == null || amount == null) {
            return null;
        }
        BigDecimal result = info.getQuoteType() ? amount.divide(info.getExchangeRate(), scale, roundingMode)
                : amount.multiply(info.getExchangeRate());
        return result.setScale(scale, roundingMode);
    }
}
