/*
 * Checks the salary calculation utilities with worked numbers. It covers the ratio and
 * permeability formulas with their scale and their zero or null cases. It also covers converting a
 * previous amount through an exchange-rate table before deriving the adjustment amount and range,
 * and a person-adjustment row with no amount yet.
 */
package kd.swc.hcdm.business.domain.applybill.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.domain.decadj.common.PersonAdjHelper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateManager;

class HCDMCalculateUtilsTest {
    @Test
    void ratiosDivideAtScaleTenRoundToFourAndGiveZeroForAZeroDivisor() {
        // 11000 / 10000 = 1.1 at scale four. The third argument first divides the first one: 11000
        // / 3 / 10000 = 0.36667, rounded to 0.3667.
        assertEquals(new BigDecimal("0.3667"), HCDMCalculateUtils.calcSalaryRatio(bd("11000"), bd("10000"), bd("3")));
        assertEquals(new BigDecimal("1.1000"), HCDMCalculateUtils.calcSalaryRatio(bd("11000"), bd("10000"), null));
        // A zero divisor gives ZERO, while a null amount gives null.
        assertEquals(BigDecimal.ZERO, HCDMCalculateUtils.calcSalaryRatio(bd("11000"), bd("0"), null));
        assertNull(HCDMCalculateUtils.calcSalaryRatio(null, bd("10000"), null));
        // (9000 − 8000) / (12000 − 8000) = 0.25. With divisor 2, 7000 becomes 3500, and (3500 −
        // 4000) / (6000 − 4000) = −0.25.
        assertEquals(new BigDecimal("0.2500"), HCDMCalculateUtils.calcSalaryPermeability(bd("9000"), bd("8000"), bd("12000"), null));
        assertEquals(new BigDecimal("-0.2500"), HCDMCalculateUtils.calcSalaryPermeability(bd("7000"), bd("4000"), bd("6000"), bd("2")));
        // Equal bounds give ZERO instead of dividing by zero, and a null bound gives null.
        assertEquals(BigDecimal.ZERO, HCDMCalculateUtils.calcSalaryPermeability(bd("9000"), bd("8000"), bd("8000"), null));
        assertNull(HCDMCalculateUtils.calcSalaryPermeability(bd("9000"), null, bd("8000"), null));
    }

    @Test
    void calActualRangeAndAmountConvertsThePreviousAmountIntoTheNewCurrencyFirst() {
        DataStore.clear();
        HRBaseServiceHelper rates = new HRBaseServiceHelper("bd_exrate");
        DynamicObject rate = rates.generateEmptyDynamicObject();
        // Table 9 converts currency 2 into currency 1 at 7, effective from the first day of 2024.
        rate.set("exrtetable_id", 9L);
        rate.set("orgcur_id", 2L);
        rate.set("cur_id", 1L);
        rate.set("exrate", bd("7"));
        rate.set("effectdate", day(2024, 1, 1));
        rates.saveOne(rate);
        ExchangeRateManager manager = new ExchangeRateManager();

        Map<String, BigDecimal> converted = HCDMCalculateUtils.calActualRangeAndAmount(manager, bd("1000"), 2L, 1L,
                bd("7700"), 9L, day(2024, 6, 1));
        Map<String, BigDecimal> unconverted = HCDMCalculateUtils.calActualRangeAndAmount(manager, bd("1000"), 2L, 1L,
                bd("1100"), null, day(2024, 6, 1));
        Map<String, BigDecimal> noRate = HCDMCalculateUtils.calActualRangeAndAmount(manager, bd("1000"), 3L, 1L,
                bd("1100"), 9L, day(2024, 6, 1));
        Map<String, BigDecimal> noPrevious = HCDMCalculateUtils.calActualRangeAndAmount(manager, bd("0"), 2L, 1L,
                bd("1100"), 9L, day(2024, 6, 1));

        // 1000 in currency 2 becomes 7000, so the amount is 7700 − 7000 = 700 and the range is 700
        // / 7000 = 10 percent at scale ten.
        assertEquals(Arrays.asList(bd("700.0000000000"), bd("10.0000000000")), values(converted));
        // With no table, the previous amount is used as it is: 1100 − 1000 = 100, range 10.
        assertEquals(Arrays.asList(bd("100"), bd("10.0000000000")), values(unconverted));
        // Currency 3 has no rate into currency 1, so both values are null.
        assertEquals(Arrays.asList(null, null), values(noRate));
        // A zero previous amount makes the whole new amount the adjustment and leaves the range
        // null.
        assertEquals(Arrays.asList(bd("1100"), null), values(noPrevious));
    }

    @Test
    void personAdjRowWithAPreviousAmountButNoAmountYetGetsNoActualAmount() {
        // Same currency both times and a previous amount but no amount, with actualamount as the
        // field to calculate.
        Map<String, Object> row = new HashMap<>(Map.of("_attributionType", "2", "precurrency", 1L, "currency", 1L,
                "preamount", bd("1000"), "_calField", "actualamount"));

        PersonAdjHelper.calActualRangeAndAmount(new HashMap<>(Map.of("r1", row)), new HashMap<>());

        assertNull(row.get("actualamount"));
    }

    private static java.util.List<BigDecimal> values(Map<String, BigDecimal> result) {
        return Arrays.asList(result.get("actualamount"), result.get("actualrange"));
    }

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    private static Date day(int year, int month, int day) {
        // Midnight of the given day in the system time zone.
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
