/*
 * Tests SalaryStdCalculateHelper.calculate, which updates a SalaryStandardEntryData in place. It
 * adds the missing grade/rank cells, then either derives the six broadband special ranks from the
 * standard ranks or the standard ranks from median inputs, depending on the method code. It also
 * turns salary-count points into amounts and sums item totals and the fixed ratio. Each test
 * builds a fresh two-grade, nine-rank table with table(), writes inputs with put(), runs calculate
 * with a parameter map, and reads cells back by item, grade and rank. Values are compared as plain
 * strings, so scale is part of each expectation: computed values show two decimals while copied
 * inputs keep theirs.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_TOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_GEARDIFFERENCE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_ISOMETRIC;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_MEDIANVALUE;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_OVERLAP;
import static kd.swc.hcdm.common.constants.SalaryStandardConstants.S_RANK_WIDTH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.common.dto.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;

class SalaryStdCalculateHelperTest {
    /**
     * The single item every table starts with: fixed, data type 2, over all standard ranks and all
     * six special ranks.
     */
    private static final long ITEM = 101L;
    /**
     * Grade ids; G1 has index 1 and G2 index 2, and the broadband ranks treat G2 as the grade
     * above G1.
     */
    private static final long G1 = 11L;
    private static final long G2 = 12L;
    /**
     * Standard rank ids in rank order; in these tests the middle one, 22, supplies the median.
     */
    private static final long[] STD_RANKS = {21L, 22L, 23L};
    /**
     * The six broadband special ranks, created in this order with indexes 1 to 6.
     */
    private static final long[] SP_RANKS = {S_RANK_MEDIANVALUE, S_RANK_INCREASINGCOEFFICIENT, S_RANK_WIDTH,
            S_RANK_GEARDIFFERENCE, S_RANK_OVERLAP, S_RANK_ISOMETRIC};

    /** A standard of the given type and method: one standard item on three standard ranks and the six broadband ranks, two grades. */
    private static SalaryStandardEntryData table(SalaryStandardTypeEnum type, String method) {
        return table(type, method, 0);
    }

    /**
     * The method code and the salary count flag go onto both the base and the item. The salary
     * count amount 2.5 is the points-to-amount multiplier checked in the salary count test.
     */
    private static SalaryStandardEntryData table(SalaryStandardTypeEnum type, String method, int useCount) {
        SalaryStandardEntryData data = SalaryStandardEntryData.instance();
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setId(1L);
        base.setType(type);
        base.setCurrencyEntity(new CurrencyEntity(1L, "CNY", "CNY", "¥"));
        base.setCalcMethodEntity(new StdCalculationMethodEntity(method, method));
        data.buildBase(base);
        data.buildDisplayParamNew(new DisplayParamEntity());
        base.setIsUseSalaryCount(useCount);
        base.setSalaryCountAmount(new BigDecimal("2.5"));
        SalaryStdItemEntity item = new SalaryStdItemEntity(1L, 1, ITEM, 1, useCount);
        item.setItemLabel(SalaryItemLabelEnum.STANDARD);
        item.setItemUseRankRange(StdItemUseRankRangeEnum.ALL);
        item.setItemIsUseSpecialRank(1);
        item.setItemUseSpecialRankIds(longs(SP_RANKS));
        item.setIsFixedItem(1);
        item.setDataType(2L);
        data.buildItem(new ArrayList<>(List.of(item)));
        // Grades are listed in index order, G1 before G2.
        data.buildGrade(new ArrayList<>(List.of(new SalaryGradeEntity(1L, G1, 1, "G1"), new SalaryGradeEntity(1L, G2, 2, "G2"))));
        List<SalaryRankEntity> ranks = new ArrayList<>();
        for (int i = 0; i < STD_RANKS.length; i++) {
            ranks.add(new SalaryRankEntity(1L, STD_RANKS[i], i + 1, "R" + (i + 1), SalaryRankLabelEnum.STANDARD));
        }
        for (int i = 0; i < SP_RANKS.length; i++) {
            ranks.add(new SalaryRankEntity(1L, SP_RANKS[i], i + 1, "S" + (i + 1), SalaryRankLabelEnum.SPECIAL));
        }
        data.buildRank(ranks);
        // Cells start empty; tests add their inputs with put() and calculate adds the rest.
        data.buildStdData(new ArrayList<>());
        return data;
    }

    private static List<Long> longs(long... values) {
        List<Long> list = new ArrayList<>();
        for (long v : values) {
            list.add(v);
        }
        return list;
    }

    /**
     * Sets the min amount of the default item, with no salary count.
     */
    private static void put(SalaryStandardEntryData data, long grade, long rank, String min) {
        put(data, ITEM, grade, rank, null, min);
    }

    /**
     * A null count or min leaves that value unset, which the calculation treats as missing input.
     */
    private static void put(SalaryStandardEntryData data, long item, long grade, long rank, String count, String min) {
        SalaryStdDataEntity cell = new SalaryStdDataEntity(item, grade, rank);
        cell.setSalaryCount(count == null ? null : new BigDecimal(count));
        cell.setMin(min == null ? null : new BigDecimal(min));
        data.getStdDataEntities().add(cell);
    }

    /**
     * Throws when the cell is absent, so reading a cell also checks that calculate created it. An
     * assertNull on its min therefore means the cell exists but is empty.
     */
    private static SalaryStdDataEntity cell(SalaryStandardEntryData data, long item, long grade, long rank) {
        return data.getStdDataEntities().stream()
                .filter(c -> c.getItemId() == item && c.getGradeId() == grade && c.getRankId() == rank)
                .findFirst().orElseThrow();
    }

    private static String min(SalaryStandardEntryData data, long grade, long rank) {
        return min(data, ITEM, grade, rank);
    }

    private static String min(SalaryStandardEntryData data, long item, long grade, long rank) {
        return text(cell(data, item, grade, rank).getMin());
    }

    /**
     * toPlainString keeps the scale, so "1250" and "1250.00" count as different.
     */
    private static String text(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    /** A second standard item over the given rank range. */
    private static SalaryStdItemEntity standard(long id, StdItemUseRankRangeEnum rankRange) {
        // Index 2, data type 2 and not marked fixed, so its amounts go into the unfixed total.
        SalaryStdItemEntity item = new SalaryStdItemEntity(1L, 2, id, 1, 0);
        item.setItemLabel(SalaryItemLabelEnum.STANDARD);
        item.setItemUseRankRange(rankRange);
        item.setDataType(2L);
        return item;
    }

    /** A special (total) item over all standard ranks, as the design adds it. */
    private static SalaryStdItemEntity special(long id) {
        // Index 9, data type 1; the id passed in decides which total or ratio the item holds.
        SalaryStdItemEntity item = new SalaryStdItemEntity(1L, 9, id, 1, 0);
        item.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        item.setItemUseRankRange(StdItemUseRankRangeEnum.ALL);
        item.setDataType(1L);
        return item;
    }

    @Test
    void broadbandGradeRankTableGetsMedianGearWidthAndLowerGradeCells() {
        // Method "1": the standard rank amounts are the inputs, and calculate derives each grade's
        // broadband cells from them.
        SalaryStandardEntryData data = table(SalaryStandardTypeEnum.BROADBAND, "1");
        // the upper grade comes first: grades are put in index order before the lower grade's cells are written
        put(data, G2, 21L, "1200");
        put(data, G2, 22L, "1500");
        put(data, G2, 23L, "1800");
        put(data, G1, 21L, "1000");
        put(data, G1, 22L, "1250");
        put(data, G1, 23L, "1500");

        SalaryStdCalculateHelper.calculate(null, data, new HashMap<>());

        // the six broadband cells of each grade were added by the completion step
        assertEquals(18, data.getStdDataEntities().size());
        // G1 has ranks 1000, 1250, 1500. The median is the middle amount copied at input scale,
        // the gear difference is 1250 - 1000 = 250.00, and the width is 50.00.
        assertEquals("1250", min(data, G1, S_RANK_MEDIANVALUE));
        assertEquals("250.00", min(data, G1, S_RANK_GEARDIFFERENCE));
        assertEquals("50.00", min(data, G1, S_RANK_WIDTH));
        // G2 has ranks 1200, 1500, 1800, giving median 1500 and step 300.00.
        assertEquals("1500", min(data, G2, S_RANK_MEDIANVALUE));
        assertEquals("300.00", min(data, G2, S_RANK_GEARDIFFERENCE));
        // grade 1 measured against grade 2 above it
        assertEquals("20.00", min(data, G1, S_RANK_INCREASINGCOEFFICIENT));
        // Overlap (1500 - 1200) / (1500 - 1000) = 60% sets G1's top against G2's bottom over G1's
        // range. The coefficient 20.00 above matches (1500 - 1250) / 1250 * 100 from the two
        // medians.
        assertEquals("60.00", min(data, G1, S_RANK_OVERLAP));
        assertEquals("20.00", min(data, G1, S_RANK_ISOMETRIC));
        // the top grade has nothing above it
        assertNull(min(data, G2, S_RANK_OVERLAP));
    }

    @Test
    void medianWidthAndMedianGearMethodsDeriveTheRanksFromTheirInputs() {
        // median and width given: gear = 1250 * 0.5 / (2 * 1.25) = 250, ranks = median - gear + i * gear
        SalaryStandardEntryData byWidth = table(SalaryStandardTypeEnum.BROADBAND, "2");
        // Method "2": median and width are inputs, so the standard ranks become outputs.
        put(byWidth, G1, S_RANK_MEDIANVALUE, "1250");
        put(byWidth, G1, S_RANK_WIDTH, "50");
        put(byWidth, G2, S_RANK_MEDIANVALUE, "1500");
        put(byWidth, G2, S_RANK_WIDTH, "50");
        SalaryStdCalculateHelper.calculate(null, byWidth, new HashMap<>());
        // G1: 1250 * 0.5 / 2.5 = 250, giving ranks 1000, 1250, 1500. G2: 1500 * 0.5 / 2.5 = 300,
        // so its rank 21 is 1500 - 300 = 1200.
        assertEquals("250.00", min(byWidth, G1, S_RANK_GEARDIFFERENCE));
        assertEquals("1000.00", min(byWidth, G1, 21L));
        assertEquals("1500.00", min(byWidth, G1, 23L));
        assertEquals("1200.00", min(byWidth, G2, 21L));
        // the lower grade's overlap uses its ranks computed in the same run: (1500 - 1200) / (1500 - 1000)
        assertEquals("60.00", min(byWidth, G1, S_RANK_OVERLAP));
        assertEquals("20.00", min(byWidth, G1, S_RANK_ISOMETRIC));

        // median and gear difference given: ranks as above, width = 2 * 250 * 2 / (2500 - 500) * 100
        SalaryStandardEntryData byGear = table(SalaryStandardTypeEnum.BROADBAND, "3");
        // Method "3": only G1 receives a median and a gear difference.
        put(byGear, G1, S_RANK_MEDIANVALUE, "1250");
        put(byGear, G1, S_RANK_GEARDIFFERENCE, "250");
        SalaryStdCalculateHelper.calculate(null, byGear, new HashMap<>());
        assertEquals("1000.00", min(byGear, G1, 21L));
        assertEquals("1250.00", min(byGear, G1, 22L));
        assertEquals("1500.00", min(byGear, G1, 23L));
        // The width comes back as 50.00, the inverse of the method "2" case above.
        assertEquals("50.00", min(byGear, G1, S_RANK_WIDTH));
        // a grade without inputs gets no ranks
        assertNull(min(byGear, G2, 21L));
    }

    @Test
    void salaryCountTableCalculatesOnPointsThenTurnsPointsIntoAmounts() {
        // Salary count table with the count flag on both base and item; points sit in the salary
        // count field and min holds amounts.
        SalaryStandardEntryData data = table(SalaryStandardTypeEnum.SALARYCOUNT, "1", 1);
        put(data, ITEM, G1, 21L, "400", null);
        // G1 rank 22 carries an amount of 999 that the conversion replaces, and G2 rank 23 has an
        // amount but no points.
        put(data, ITEM, G1, 22L, "500", "999");
        put(data, ITEM, G1, 23L, "600", null);
        put(data, ITEM, G2, 21L, "480", null);
        put(data, ITEM, G2, 22L, "600", null);
        put(data, ITEM, G2, 23L, null, "999");

        SalaryStdCalculateHelper.calculate(null, data, new HashMap<>());

        // Special ranks are computed on points first: median 500 and step 600 - 500 = 100.00.
        assertEquals("500", text(cell(data, ITEM, G1, S_RANK_MEDIANVALUE).getSalaryCount()));
        assertEquals("100.00", text(cell(data, ITEM, G1, S_RANK_GEARDIFFERENCE).getSalaryCount()));
        // overlap on points: (600 - 480) / (600 - 400)
        assertEquals("60.00", text(cell(data, ITEM, G1, S_RANK_OVERLAP).getSalaryCount()));
        // amounts = points * 2.5 at the currency's precision; a cell without points loses its amount
        assertEquals("1000.00", min(data, G1, 21L));
        // 500 * 2.5 = 1250.00 replaces the 999, and 400 * 2.5 = 1000.00 above. The median cell's
        // 500 points become 1250.00 as well.
        assertEquals("1250.00", min(data, G1, 22L));
        assertEquals("1250.00", min(data, G1, S_RANK_MEDIANVALUE));
        // G2 rank 23 had 999 and no points, so it ends up empty.
        assertNull(min(data, G2, 23L));
    }

    @Test
    void totalsAddTheItemsRankByRankAndTheFixedRatioIsFixedTotalOverTotal() {
        // A second, non-fixed standard item with amounts only on ranks 21 and 22.
        long unfixed = 102L;
        SalaryStandardEntryData data = table(SalaryStandardTypeEnum.BROADBAND, "1");
        data.getItemEntities().add(standard(unfixed, StdItemUseRankRangeEnum.ALL));
        // These four special items make calculate fill the fixed, unfixed and overall totals and
        // the fixed ratio.
        data.getItemEntities().add(special(S_ITEM_FIXEDSALARYTOTAL));
        data.getItemEntities().add(special(S_ITEM_UNFIXEDSALARYTOTAL));
        data.getItemEntities().add(special(S_ITEM_TOTAL));
        data.getItemEntities().add(special(S_ITEM_FIXEDSALARYSCALE));
        put(data, G1, 21L, "1000");
        put(data, G1, 22L, "1250");
        put(data, G1, 23L, "1500");
        put(data, unfixed, G1, 21L, null, "3000");
        put(data, unfixed, G1, 22L, null, "3000");

        SalaryStdCalculateHelper.calculate(null, data, new HashMap<>());

        // the fixed item's broadband cells (median 1250 ...) are not summed into its rank totals
        assertEquals("1000", min(data, S_ITEM_FIXEDSALARYTOTAL, G1, 21L));
        assertEquals("3000", min(data, S_ITEM_UNFIXEDSALARYTOTAL, G1, 21L));
        // Rank 21: fixed 1000 + unfixed 3000 = 4000. Rank 22: 1250 + 3000 = 4250. Rank 23 has no
        // unfixed amount, so its total is just the fixed 1500.
        assertEquals("4000", min(data, S_ITEM_TOTAL, G1, 21L));
        assertEquals("4250", min(data, S_ITEM_TOTAL, G1, 22L));
        assertEquals("1500", min(data, S_ITEM_TOTAL, G1, 23L));
        // Ratio = fixed total / total * 100 at two decimals: 1000 / 4000 = 25.00, 1250 / 4250 =
        // 29.411... rounded to 29.41, and 1500 / 1500 = 100.00.
        assertEquals("25.00", min(data, S_ITEM_FIXEDSALARYSCALE, G1, 21L));
        assertEquals("29.41", min(data, S_ITEM_FIXEDSALARYSCALE, G1, 22L));
        assertEquals("100.00", min(data, S_ITEM_FIXEDSALARYSCALE, G1, 23L));
        // a grade without any amounts has no totals
        assertNull(min(data, S_ITEM_TOTAL, G2, 21L));

        // the caller can turn the fixed ratio off; totals are still summed
        SalaryStandardEntryData noRatio = table(SalaryStandardTypeEnum.BROADBAND, "1");
        noRatio.getItemEntities().add(special(S_ITEM_TOTAL));
        noRatio.getItemEntities().add(special(S_ITEM_FIXEDSALARYTOTAL));
        noRatio.getItemEntities().add(special(S_ITEM_FIXEDSALARYSCALE));
        put(noRatio, G1, 21L, "1000");
        Map<String, Object> params = new HashMap<>();
        // Passing false under this key leaves the ratio cell empty while the totals are still
        // filled.
        params.put("isNeedCalcFixedRation", Boolean.FALSE);
        SalaryStdCalculateHelper.calculate(null, noRatio, params);
        assertEquals("1000", min(noRatio, S_ITEM_TOTAL, G1, 21L));
        assertNull(min(noRatio, S_ITEM_FIXEDSALARYSCALE, G1, 21L));

        // a design rank 0 is counted once in its own total and added to every other rank's total
        SalaryStandardEntryData rankZero = table(SalaryStandardTypeEnum.BROADBAND, "1");
        // An extra standard rank with id 0 and index 0.
        rankZero.getRankEntities().add(new SalaryRankEntity(1L, 0L, 0, "R0", SalaryRankLabelEnum.STANDARD));
        rankZero.getItemEntities().add(special(S_ITEM_TOTAL));
        put(rankZero, G1, 0L, "50");
        put(rankZero, G1, 21L, "1000");
        SalaryStdCalculateHelper.calculate(null, rankZero, new HashMap<>());
        // Rank 0's total is its own 50; rank 21's total is 1000 + 50 = 1050.
        assertEquals("50", min(rankZero, S_ITEM_TOTAL, G1, 0L));
        assertEquals("1050", min(rankZero, S_ITEM_TOTAL, G1, 21L));
    }

    @Test
    void completionGivesAnItemWithoutRanksARankZeroCellPerGradeAfterAnItemWithRanks() {
        long noRank = 103L;
        SalaryStandardEntryData data = table(SalaryStandardTypeEnum.BROADBAND, "1");
        // An item limited to an appointed, empty list of standard ranks has no rank of its own to
        // fill.
        SalaryStdItemEntity appoint = standard(noRank, StdItemUseRankRangeEnum.APPOINT);
        appoint.setItemUseStandardRankIds(new ArrayList<>());
        data.getItemEntities().add(appoint);

        // Afterwards the item holds exactly one rank-0 cell per grade, in grade order, and no
        // other cells.
        SalaryStdCalculateHelper.calculate(null, data, new HashMap<>());

        // the earlier item's ranked cells do not stop the later item from getting its empty rank-0 cells
        assertEquals(List.of(G1 + "/0", G2 + "/0"), data.getStdDataEntities().stream().filter(c -> c.getItemId() == noRank)
                .map(c -> c.getGradeId() + "/" + c.getRankId()).collect(Collectors.toList()));
    }
}
