/*
 * Computes salary figures for apply bills: how a monthly amount compares with a grade midpoint,
 * where it falls between a band's minimum and maximum, whether a salary coefficient parameter is
 * on, and the absolute and percentage change after a currency conversion. The two ratio methods
 * divide at CALC_SCALE (10) and then round to SAVE_SCALE_1 (4), both with ROUND_MODE, and treat a
 * null coefficient as 1. All methods are static and keep no state.
 */
package kd.swc.hcdm.business.domain.applybill.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.common.constants.HCDMConstants;
import kd.swc.hsbp.business.exchangerate.ExchangeRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;
import kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * <p>Title:HCDMCalculateUtils</p>
 * <p>Description:薪酬比率、渗透率及调幅相关计算方法封装</p>
 */
public class HCDMCalculateUtils {

    private static Log logger = LogFactory.getLog(HCDMCalculateUtils.class);

    /**
     * Taken from HCDMConstants, and every divide and setScale in this class uses it.
     */
    public static final RoundingMode ROUND_MODE = HCDMConstants.ROUNDING_MODE;
    // 计算精度
    public static final int CALC_SCALE = 10;
    // 存储精度1
    public static final int SAVE_SCALE_1 = 4;



    /**
     * 计算薪酬比率
     * 公式：金额 /（薪等中点 * 系数）
     * @param amount 月薪（货币）
     * @param middleVal 薪等中点
     * @param coefficientValue 系数，为空时按1处理
     * @return 比率；中点或系数为0时返回0，金额或中点为空时返回null
     *
     */
    public static BigDecimal calcSalaryRatio(BigDecimal amount, BigDecimal middleVal, BigDecimal coefficientValue) {
        if (amount != null && middleVal != null) {
            if (coefficientValue == null) {
                coefficientValue = BigDecimal.ONE;
            }
            // A zero midpoint or coefficient would make the divisor zero, so 0 is returned instead
            // of letting divide throw ArithmeticException. Example: amount 11000, midpoint 10000,
            // null coefficient treated as 1, gives 11000/10000 = 1.1000000000, stored as 1.1000.
            if (middleVal.compareTo(BigDecimal.ZERO) == 0 || coefficientValue.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            } else {
                BigDecimal multiply = middleVal.multiply(coefficientValue);
                return amount.divide(multiply, CALC_SCALE, ROUND_MODE).setScale(SAVE_SCALE_1, ROUND_MODE);
            }
        }
        return null;
    }

    /**
     * 计算渗透率
     * 公式：（金额 - 薪档的最小值 * 系数）/（薪档的最大值 * 系数 - 薪档的最小值 * 系数）
     * @param amount 月薪（货币）
     * @param min 薪档的最小值
     * @param max 薪档的最大值
     * @param coefficientValue 系数，为空时按1处理
     *
     */
    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max, BigDecimal coefficientValue) {
        if(amount == null || min == null || max == null) {
            return null;
        }
        if (coefficientValue == null) {
            coefficientValue = BigDecimal.ONE;
        }
        // 当分母为0的情况，渗透率为0，直接返回
        BigDecimal interval = max.multiply(coefficientValue).subtract(min.multiply(coefficientValue));
        // When max equals min, or the coefficient is zero, the range is zero and divide would
        // throw ArithmeticException, so 0 is returned instead.
        if(interval.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // 比较值
        BigDecimal first = amount.subtract(min.multiply(coefficientValue));
        // The result is not clamped: an amount below min gives a negative value and one above max
        // gives more than 1. Example: amount 9000, min 8000, max 12000, coefficient 1 gives
        // 1000/4000 = 0.2500.
        return first.divide(interval, CALC_SCALE, ROUND_MODE).setScale(SAVE_SCALE_1, ROUND_MODE);
    }

    /**
     * 获取系数状态
     */
    public static Boolean getSalaryParamStatus(String key){
        // The whole hsbs_salpercentparam parameter set is read on every call. The result is null
        // when that set is missing or empty, and MapUtils.getBoolean also returns null for an
        // absent key, so callers see three states.
        Map<String, Object> salaryParamMap = SWCSalaryParameterServiceHelper.getSalaryParam("hsbs_salpercentparam");
        if(salaryParamMap == null || salaryParamMap.size() == 0){
            return null;
        }
        //系数状态：启用true 未启用false
        return MapUtils.getBoolean(salaryParamMap,key);
    }

    /**
     * 动调幅与动调幅绝对值计算
     *
     * @param preAmount   调整前薪酬
     * @param preCurrency 调整前薪酬币别
     * @param curCurrency 实际调薪币别
     * @param amount      实际调整后薪酬
     */
    public static Map<String, BigDecimal> calActualRangeAndAmount(ExchangeRateManager billExRateManager, BigDecimal preAmount, Long preCurrency, Long curCurrency, BigDecimal amount, Long exctableId, Date rateDate) {
        Map<String, BigDecimal> resultMap = new HashMap<>(16);
        if (amount == null) {
            resultMap.put("actualamount", null);
            resultMap.put("actualrange", null);
            return resultMap;
        }
        // Without a previous currency or a non-zero previous amount there is nothing to divide by,
        // so the new amount is returned unchanged as actualamount and actualrange is null.
        if (preCurrency == null || preCurrency == 0L || preAmount == null || preAmount.compareTo(BigDecimal.ZERO) == 0) {
            resultMap.put("actualamount", amount);
            resultMap.put("actualrange", null);
        } else {
            BigDecimal preSalary = null;
            // Conversion needs both the rate table id and the rate date. If either is null,
            // preAmount is used as is, even when the two currencies differ.
            if (exctableId != null && rateDate != null) {
                // The key takes curCurrency, then preCurrency, then the date in milliseconds. The
                // converted amount stays at CALC_SCALE so the division below keeps its precision.
                preSalary = ExchangeRateHelper.exchangeRateAmount(billExRateManager, new ExchangeRateKey(curCurrency, preCurrency, rateDate.getTime(), exctableId), preAmount, CALC_SCALE, ROUND_MODE);
            } else {
                preSalary = preAmount;
            }
            // When conversion yields null, both outputs are set to null and no difference is
            // computed.
            if (preSalary == null) {
                resultMap.put("actualamount", null);
                resultMap.put("actualrange", null);
                return resultMap;
            }
            // 实际调整幅度绝对值＝实际调整后薪酬－调整前薪酬
            BigDecimal actualAmount = amount.subtract(preSalary);
            // 实际调整幅度百分比＝实际调整幅度绝对值÷调整前薪酬*100%
            BigDecimal actualRange = (actualAmount.divide(preSalary, CALC_SCALE, ROUND_MODE)).multiply(BigDecimal.valueOf(100L));
            // Example: converted previous amount 5000 and new amount 5500 give actualamount 500
            // and actualrange 500/5000 = 0.1000000000, times 100, which is 10.0000000000. Unlike
            // the ratio methods, this value is not rounded to SAVE_SCALE_1.
            resultMap.put("actualamount", actualAmount);
            resultMap.put("actualrange", actualRange);
        }
        return resultMap;
    }
}
