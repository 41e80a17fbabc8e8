/*
 * Tests the standard table SPI against one salary standard saved as two linked versions, with
 * three grades, two standard ranks, one special rank and three items. Each test starts from setup
 * that clears the store, opens a fresh request context and saves the currency, the grade, rank and
 * item base data, one contrast property, the match strategies and both table versions. The tests
 * call the SPI through the interface and through the cast implementation. They compare result
 * codes (successes flattened to "ok"), grade and rank ids, amounts and messages.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.StdTableDataQueryParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.BaseMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.OverStandardResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemIsUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdItemUseRankParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableContrastPropResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableDataMatchResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.StdTableGradeRankRangeMatchResult;
import kd.sdk.swc.hcdm.common.enums.HCDMMsgLevelEnum;
import kd.sdk.swc.hcdm.common.enums.OverStandardEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class StdTableSpiServiceImplTest {
    // one salary standard in two linked versions; grades G1..G3, standard ranks R1, R2, special rank RS
    private static final long TABLE = 1000L, OLD_VERSION = 1001L;
    /**
     * Display names come from these ids: grade 11 becomes "G1" through grade - 10, and rank 21
     * becomes "R1" through rank - 20.
     */
    private static final long G1 = 11L, G2 = 12L, G3 = 13L, R1 = 21L, R2 = 22L, RS = 29L;
    // item RANKED uses every standard rank and the special rank, GRADED none, APPOINTED (a special item) only R2
    private static final long RANKED = 31L, GRADED = 32L, APPOINTED = 33L;
    /**
     * MAX, MIN and CUSTOM are strategy rows whose matchstrategy codes are "1", "2" and "3".
     * JOB_PROP is the contrast property row that links a person's job to a grade/rank range.
     */
    private static final long CNY = 41L, JOB_PROP = 51L, MAX = 61L, MIN = 62L, CUSTOM = 63L;
    /**
     * Only the CUSTOM strategy names this class. The tests expect any match through it to answer
     * grade 9 and rank 8, which are ids absent from the table.
     */
    private static final String CUSTOM_PLUGIN = "kd.swc.hcdm.business.domain.salarystandard.match.accurate.JustHighSubOneRank";

    private final IStdTableSpiService service = IStdTableSpiService.get();
    /**
     * This is the same object as service, cast so tests can call it through the implementation
     * type. The cast throws ClassCastException if get returns another implementation.
     */
    private final StdTableSpiServiceImpl impl = (StdTableSpiServiceImpl) service;

    @BeforeEach
    void putStandardTable() {
        DataStore.clear();
        // each test is a request of its own, so it gets a fresh batch-match context
        RequestContext.copyAndSet(RequestContext.get());
        // The table's currency field points here. Data match results report this id even when a
        // check fails.
        DynamicObject currency = row("bd_currency", CNY);
        currency.set("number", "CNY");
        currency.set("amtprecision", 2);
        save(currency);
        for (long grade : new long[] {G1, G2, G3}) {
            save(named(row("hsbs_salarygrade", grade), "G" + (grade - 10)));
        }
        for (long rank : new long[] {R1, R2, RS}) {
            // RS is the only SPECIAL rank. It gets rank seq 3 in graderankseqmap, but the cell
            // codes of range() cover only the two standard ranks.
            DynamicObject salaryRank = named(row("hsbs_salaryrank", rank), rank == RS ? "RS" : "R" + (rank - 20));
            salaryRank.set("type", rank == RS ? "SPECIAL" : "STANDARD");
            save(salaryRank);
        }
        for (long item : new long[] {RANKED, GRADED, APPOINTED}) {
            DynamicObject standardItem = named(row("hsbs_standarditem", item), "I" + item);
            // APPOINTED is the only SPECIAL item. getSalarySpecialItemIds returns it alone, and
            // getSalaryItemIds returns the other two.
            standardItem.set("type", item == APPOINTED ? "SPECIAL" : "STANDARD");
            save(standardItem);
        }
        DynamicObject prop = named(row("hcdm_contrastpropconf", JOB_PROP), "Job");
        // One scope entry maps the property to field "job" of entity hcdm_adjfile. Asking for any
        // other entity yields STD_TABLE_CONTRAST_PROP_002.
        DynamicObject scope = prop.getDynamicObjectCollection("entryentity").addNew();
        scope.set("applyentity", "hcdm_adjfile");
        scope.set("applyfield", "job");
        save(prop);
        save(strategy(MAX, "1", null));
        save(strategy(MIN, "2", null));
        // Strategies without a plugin use the built-in codes. Code "3" loads the named class.
        save(strategy(CUSTOM, "3", CUSTOM_PLUGIN));
        // TABLE is the current version, and its sourcevid links it to OLD_VERSION. OLD_VERSION has
        // source 0 and the same content, so a revision of either version must reach both.
        save(standardTable(TABLE, OLD_VERSION));
        save(standardTable(OLD_VERSION, 0L));
    }

    private static DynamicObject row(String entity, long id) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        // Fixed ids let tests name base data and tables directly. Entry rows inside the table
        // still get ids on save.
        row.set("id", id);
        return row;
    }

    private static DynamicObject named(DynamicObject row, String name) {
        // Number and name carry the same text. The range displays, such as "G2R1~G3R2", are built
        // from these names.
        row.set("number", name);
        row.set("name", name);
        return row;
    }

    private static DynamicObject strategy(long id, String matchStrategy, String plugin) {
        DynamicObject strategy = row("hcdm_stdmatchstrategy", id);
        strategy.set("matchstrategy", matchStrategy);
        strategy.set("plugin", plugin);
        return strategy;
    }

    /** Cell code = (grade index - 1) * 2 standard ranks + (rank index - 1): G1R1 0, G1R2 1, G2R1 2 ... G3R2 5. */
    private static String range(int... beginEnds) {
        // Builds the binary-string JSON of a grade/rank range from begin/end code pairs. For
        // example, range(1, 2, 4, 4) gives rangeCodeString "[[1,2],[4,4]]", which is the run
        // G1R2..G2R1 plus the single cell G3R1.
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < beginEnds.length; i += 2) {
            // A comma is put only before the second and later runs, so a single pair yields
            // "[[b,e]]".
            codes.append(codes.length() == 0 ? "" : ",").append('[').append(beginEnds[i]).append(',').append(beginEnds[i + 1]).append(']');
        }
        // gradeNum 3 and rankNum 2 fix the code arithmetic. Code 5 is (3 - 1) * 2 + (2 - 1), which
        // is G3R2.
        return "{\"gradeNum\":3,\"rankNum\":2,\"stdTableVid\":" + TABLE + ",\"rangeCodeString\":\"[" + codes + "]\"}";
    }

    /**
     * The same builder serves both versions. Only the id, the sourcevid and the current-version
     * flag differ.
     */
    private static DynamicObject standardTable(long id, long sourceVid) {
        DynamicObject table = named(row("hcdm_salarystandard", id), "STD");
        table.set("type", "1");
        table.set("currency", CNY);
        table.set("monetaryunit", "1");
        table.set("isusesalaryrank", true);
        table.set("calcmethod", "1");
        // Both versions carry boid TABLE, so they share one business id.
        table.set("boid", TABLE);
        table.set("sourcevid", sourceVid);
        table.set("iscurrentversion", id == TABLE);
        table.set("enable", "1");
        table.set("status", "C");
        table.set("datastatus", "1");
        // Maps base data ids to the seqs used as stddata keys. G2 is 2 and R2 is 2, so the cell
        // G2R2 is stored under "2&2".
        table.set("graderankseqmap", "{\"grade\":{\"11\":1,\"12\":2,\"13\":3},\"rank\":{\"21\":1,\"22\":2,\"29\":3}}");
        // RANKED uses every rank, RS included through its special-rank entry. This is why its data
        // holds the RS cell "1&3" with 1300 and no salary count.
        DynamicObject ranked = item(table, RANKED, 1, "ALL");
        ranked.set("itemisusespecialrank", true);
        ranked.getDynamicObjectCollection("itemusespecialrank").addNew().set("fbasedataid", RS);
        item(table, GRADED, 2, "NO");
        // APPOINTED may use only R2, so its data fills only the rank-2 column.
        item(table, APPOINTED, 3, "APPOINT").getDynamicObjectCollection("itemuserank").addNew().set("fbasedataid", R2);
        long[] grades = {G1, G2, G3};
        // Entry indexes are 1-based and follow array order. getGradeInfo reports them as
        // gradeIndex 1..3.
        for (int i = 0; i < grades.length; i++) {
            DynamicObject grade = table.getDynamicObjectCollection("gradeentry").addNew();
            grade.set("grade", grades[i]);
            grade.set("gradeentryindex", i + 1);
        }
        long[] ranks = {R1, R2, RS};
        for (int i = 0; i < ranks.length; i++) {
            DynamicObject rank = table.getDynamicObjectCollection("rankentry").addNew();
            rank.set("rank", ranks[i]);
            rank.set("rankentryindex", i + 1);
        }
        // keys are grade seq & rank seq; amounts n = grade * 1000 + rank * 100, salary counts s = grade * 10 + rank
        data(table, RANKED, "{\"1&1\":{\"n\":\"1100\",\"s\":\"11\"},\"1&2\":{\"n\":\"1200\",\"s\":\"12\"},\"1&3\":{\"n\":\"1300\"},"
                + "\"2&1\":{\"n\":\"2100\",\"s\":\"21\"},\"2&2\":{\"n\":\"2200\",\"s\":\"22\"},"
                + "\"3&1\":{\"n\":\"3100\",\"s\":\"31\"},\"3&2\":{\"n\":\"3200\",\"s\":\"32\"}}");
        // An item that uses no ranks keys its data by grade seq alone. The data match for G3
        // therefore reads "3", which is 700.
        data(table, GRADED, "{\"1\":{\"n\":\"500\"},\"2\":{\"n\":\"600\"},\"3\":{\"n\":\"700\"}}");
        data(table, APPOINTED, "{\"1&2\":{\"n\":\"10\"},\"2&2\":{\"n\":\"20\"},\"3&2\":{\"n\":\"30\"}}");
        DynamicObject contrastProp = table.getDynamicObjectCollection("contrastps").addNew();
        contrastProp.set("pscontrastpropconf", JOB_PROP);
        contrastProp.set("pspropindex", 1);
        // job 701 may have G1R1..G1R2, job 702 G2R1..G3R2
        contrastRow(table, 1, "701", range(0, 1));
        // Codes 2..5 span G2R1 through G3R2, which are the amounts 2100..3200.
        contrastRow(table, 2, "702", range(2, 5));
        return table;
    }

    private static DynamicObject item(DynamicObject table, long salaryItem, int index, String useRankRange) {
        DynamicObject item = table.getDynamicObjectCollection("salarystditem").addNew();
        item.set("salaryitem", salaryItem);
        item.set("itemindex", index);
        item.set("userankrange", useRankRange);
        return item;
    }

    private static void data(DynamicObject table, long salaryItem, String stdData) {
        DynamicObject data = table.getDynamicObjectCollection("salarystddata_a").addNew();
        data.set("salarystditemid_a", salaryItem);
        data.set("stddata", stdData);
    }

    private static void contrastRow(DynamicObject table, int index, String job, String range) {
        DynamicObject row = table.getDynamicObjectCollection("contrastsumdata").addNew();
        // Maps the property id to the job values of this row, for example {"51":["702"]}. A person
        // whose job appears in no row gets STD_TABLE_RANGE_MATCH_006.
        row.set("standardpropvalue", "{\"" + JOB_PROP + "\":[\"" + job + "\"]}");
        row.set("graderankrange", range);
        row.set("sumrowindex", index);
    }

    /** The entry row id of a grade or rank entry of the table, which the count/amount match reports. */
    private static long entryId(String entry, int row) {
        // Entry ids are generated when the table is saved, so tests read them back. Count/amount
        // and grade-window results are keyed by these ids, not by the base data ids.
        return (Long) DataStore.find("hcdm_salarystandard", TABLE).getDynamicObjectCollection(entry).get(row).getPkValue();
    }

    private static String stdData(long table, long item) {
        // findFirst().get() throws NoSuchElementException if the version has no data row for the
        // item.
        return DataStore.find("hcdm_salarystandard", table).getDynamicObjectCollection("salarystddata_a").stream()
                .filter(data -> data.getLong("salarystditemid_a") == item).findFirst().get().getString("stddata");
    }

    private static List<String> codes(List<? extends BaseMatchResult> results) {
        // Flattening successes to "ok" lets one list assert both passing and failing results in
        // input order.
        return results.stream().map(result -> result.isSuccess() ? "ok" : result.getCode()).collect(Collectors.toList());
    }

    private static StdTableGradeRankRangeMatchParam rangeParam(long item, String matchType, Long job, Long strategy) {
        StdTableGradeRankRangeMatchParam param = new StdTableGradeRankRangeMatchParam();
        param.setStdTableId(TABLE);
        param.setStdItemId(item);
        param.setMatchType(matchType);
        param.setMatchStrategy(strategy);
        // Without a job the param carries no person property value at all.
        if (job != null) {
            param.setPersonPropValue(Map.of(JOB_PROP, List.of(job)));
        }
        return param;
    }

    private static AccurateMatchParam accurateParam(long item, String range, Long strategy) {
        AccurateMatchParam param = new AccurateMatchParam();
        param.setStdTableId(TABLE);
        param.setStdItemId(item);
        param.setBinaryString(range);
        param.setMatchStrategy(strategy);
        return param;
    }

    private static OverStandardParam overParam(long item, String range, String amount) {
        OverStandardParam param = new OverStandardParam();
        param.setStdTableId(TABLE);
        param.setStdItemId(item);
        param.setBinaryString(range);
        // A null amount is passed through as null. With no salary count either, this gives
        // CALCULATE_OVER_STANDARD_006.
        param.setAmount(amount == null ? null : new BigDecimal(amount));
        return param;
    }

    /**
     * The table id is a Long so that a null table can yield STD_TABLE_DATA_MATCH_001.
     */
    private static StdTableDataMatchParam dataParam(Long table, long item, long grade, Long rank) {
        StdTableDataMatchParam param = new StdTableDataMatchParam();
        param.setStdTableId(table);
        param.setStdItemId(item);
        param.setGradeId(grade);
        param.setRankId(rank);
        return param;
    }

    private static SalaryCountAmountMatchParam countAmountParam(String unionId, long item, String amount, String count, String strategy) {
        SalaryCountAmountMatchParam param = new SalaryCountAmountMatchParam();
        param.setUnionId(unionId);
        param.setStdTableId(TABLE);
        param.setItemId(item);
        param.setAmount(amount == null ? null : new BigDecimal(amount));
        param.setSalaryCount(count == null ? null : new BigDecimal(count));
        // Here the strategy is passed as its code string ("1" or "2"), not as a strategy row id.
        param.setMatchStrategy(strategy);
        return param;
    }

    private static List<Long> ids(AccurateMatchResult result) {
        // Arrays.asList is used because the rank id may be null, and List.of would throw on a null
        // element.
        return Arrays.asList(result.getGradeId(), result.getRankId());
    }

    private static List<Long> pair(Pair<Long, Long> pair) {
        return List.of(pair.getKey(), pair.getValue());
    }

    // a person's contrast row gives a range, a strategy narrows it to one cell, and an amount is checked against it
    @Test
    void contrastRowRangeIsNarrowedByStrategyAndChecked() {
        // Job 702 with MAX, job 703 which matches no contrast row, job 702 with the custom plugin,
        // and job 701 with no strategy.
        List<StdTableGradeRankRangeMatchResult> ranges = service.matchStdTableGradeRankRange(List.of(
                rangeParam(RANKED, "1", 702L, MAX), rangeParam(RANKED, "1", 703L, MAX),
                rangeParam(RANKED, "1", 702L, CUSTOM), rangeParam(RANKED, "1", 701L, null)));

        assertEquals(List.of("ok", "STD_TABLE_RANGE_MATCH_006", "ok", "ok"), codes(ranges));
        StdTableGradeRankRangeMatchResult max = ranges.get(0);
        assertEquals("G2R1~G3R2", max.getGradeRankRangeShow());
        // MAX takes the upper end of codes 2..5, which is code 5, G3R2.
        assertEquals(Arrays.asList(G3, R2), Arrays.asList(max.getGradeId(), max.getRankId()));
        assertEquals("匹配标准表薪等薪档区间失败，请检查定调薪人员属性数据。", ranges.get(1).getMessage());
        // the custom strategy's plugin answers fixed ids
        assertEquals(Arrays.asList(9L, 8L), Arrays.asList(ranges.get(2).getGradeId(), ranges.get(2).getRankId()));
        // a range within one grade fixes the grade; with two ranks left, the rank stays open
        assertEquals("G1R1~G1R2", ranges.get(3).getGradeRankRangeShow());
        assertEquals(Arrays.asList(G1, null), Arrays.asList(ranges.get(3).getGradeId(), ranges.get(3).getRankId()));

        // The matched range's binary string is fed back into the strategy match and the
        // over-standard check.
        String range = max.getBinaryString();
        List<AccurateMatchResult> narrowed = impl.accurateMatchByStrategy(List.of(accurateParam(RANKED, range, MIN)));
        // MIN takes code 2 of the same range, which is G2R1.
        assertEquals(Arrays.asList(G2, R1), ids(narrowed.get(0)));
        List<OverStandardResult> checked = service.calculateIsOverStandard(List.of(
                overParam(RANKED, range, "2150"), overParam(RANKED, range, "3300"), overParam(RANKED, range, "2000")));
        assertEquals(List.of(OverStandardEnum.WITHIN_LIMIT, OverStandardEnum.UPPER_LIMIT, OverStandardEnum.BELOW_LIMIT),
                checked.stream().map(OverStandardResult::getOverStandardEnum).collect(Collectors.toList()));
    }

    @Test
    void dataMatchAnswersTheCellOrWhyNot() {
        // The first two cases succeed. The next seven are, in order: a null table, an unknown
        // table, an unknown item, an unknown grade (19), GRADED asked with a rank, APPOINTED asked
        // with R1, and RANKED asked with the special rank RS.
        List<StdTableDataMatchResult> results = service.matchStdTableData(List.of(
                dataParam(TABLE, RANKED, G2, R2), dataParam(TABLE, GRADED, G3, null), dataParam(null, RANKED, G2, R2),
                dataParam(999L, RANKED, G2, R2), dataParam(TABLE, 99L, G2, R2), dataParam(TABLE, RANKED, 19L, R2),
                dataParam(TABLE, GRADED, G2, R1), dataParam(TABLE, APPOINTED, G2, R1), dataParam(TABLE, RANKED, G2, RS)));

        assertEquals(List.of("ok", "ok", "STD_TABLE_DATA_MATCH_001", "STD_TABLE_DATA_MATCH_002", "STD_TABLE_DATA_MATCH_003",
                "STD_TABLE_DATA_MATCH_004", "STD_TABLE_DATA_MATCH_005", "STD_TABLE_DATA_MATCH_006", "STD_TABLE_DATA_MATCH_006"), codes(results));
        StdTableDataMatchResult cell = results.get(0);
        // For cell G2R2 the amount is 2200 and the count is 22. The grade G2 spans 2100..2200, so
        // its middle is (2100 + 2200) / 2 = 2150, and its counts span 21..22.
        assertEquals(List.of(2200, 22, 2100, 2200, 2150, 21, 22), List.of(cell.getAmount().intValue(), cell.getSalaryCount().intValue(),
                cell.getGradeMinAmount().intValue(), cell.getGradeMaxAmount().intValue(), cell.getGradeMiddleAmount().intValue(),
                cell.getGradeMinCount().intValue(), cell.getGradeMaxCount().intValue()));
        assertEquals(700, results.get(1).getAmount().intValue());
        // a failed check still reports the table's currency
        assertEquals(CNY, results.get(5).getCurrency());
        // The table id appears with grouping as "1,000" in the message.
        assertEquals("标准表中不存在当前薪等，请检查薪等ID，标准表ID为1,000，薪等ID为19。", results.get(5).getMessage());
        assertEquals(HCDMMsgLevelEnum.ERROR, results.get(8).getMsgLevel());
    }

    @Test
    void strategiesTakeTheEndsOfTheRangeAndKeepOnlyRanksTheItemMayUse() {
        // Strategy 64 has unknown code "9". Strategy 65 names a class that does not implement the
        // required interface, 66 names a missing class, and 67 is custom with no plugin. The
        // expected codes for these are 012, 014, 015 and 013.
        save(strategy(64L, "9", null));
        save(strategy(65L, "3", "java.lang.Object"));
        save(strategy(66L, "3", "no.such.Plugin"));
        save(strategy(67L, "3", null));
        String twoRuns = range(1, 2, 4, 4);
        // The error cases, in order, are: unknown strategy 99 (006), a null range (004), a
        // non-JSON range (005), unknown item 99 (008), then the four strategy rows above.
        List<AccurateMatchResult> results = impl.accurateMatchByStrategy(List.of(
                accurateParam(RANKED, twoRuns, MAX), accurateParam(RANKED, twoRuns, MIN), accurateParam(APPOINTED, twoRuns, MIN),
                accurateParam(GRADED, twoRuns, MAX), accurateParam(RANKED, twoRuns, CUSTOM), accurateParam(RANKED, twoRuns, 99L),
                accurateParam(RANKED, null, MAX), accurateParam(RANKED, "not json", MAX), accurateParam(99L, twoRuns, MAX),
                accurateParam(RANKED, twoRuns, 64L), accurateParam(RANKED, twoRuns, 65L), accurateParam(RANKED, twoRuns, 66L),
                accurateParam(RANKED, twoRuns, 67L)));

        assertEquals(List.of("ok", "ok", "ok", "ok", "ok", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_006", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_004",
                "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_008", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_012",
                "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_015", "STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_013"),
                codes(results));
        // MAX: end of the last run (4 = G3R1); MIN: begin of the first run (1 = G1R2)
        assertEquals(Arrays.asList(G3, R1), ids(results.get(0)));
        assertEquals(Arrays.asList(G1, R2), ids(results.get(1)));
        // R2 is the appointed rank of the item and stays; an item without ranks gets the grade only
        assertEquals(Arrays.asList(G1, R2), ids(results.get(2)));
        // GRADED uses no ranks, so MAX gives G3 and a null rank.
        assertEquals(Arrays.asList(G3, null), ids(results.get(3)));
        assertEquals(Arrays.asList(9L, 8L), ids(results.get(4)));
        assertEquals("匹配策略的自定义匹配插件未实现接口kd.sdk.swc.hcdm.common.api.IStdTableService，请检查匹配策略，匹配策略ID为65。",
                results.get(10).getMessage());

        // Over codes 2..5, MIN reaches G2R1. R1 is not allowed for APPOINTED, so the grade G2 is
        // kept and the rank is left null.
        List<AccurateMatchResult> appointed = impl.accurateMatchByStrategy(List.of(accurateParam(APPOINTED, range(2, 5), MIN)));
        assertEquals(Arrays.asList(G2, null), ids(appointed.get(0)));
    }

    @Test
    void overStandardComparesTheRangeCellsAfterCoefficientAndCurrency() {
        // The coefficient 2 doubles the cell amounts of range 2..3 from 2100..2200 to 4200..4400.
        // That puts 4300 within the limit.
        DynamicObject coefficient = row("hcdm_coefficient", 71L);
        coefficient.set("coefficientvalue", new BigDecimal("2"));
        save(coefficient);
        OverStandardParam doubled = overParam(RANKED, range(2, 3), "4300");
        doubled.setCoefficientIds(List.of(71L));
        OverStandardParam byCount = overParam(RANKED, range(2, 3), null);
        // With no amount, salary count 23 is checked against counts 21..22 and lands above them.
        byCount.setSalaryCount(new BigDecimal("23"));
        OverStandardParam otherCurrency = overParam(RANKED, range(2, 3), "2150");
        otherCurrency.setCurrency(42L);
        OverStandardParam noRate = overParam(RANKED, range(2, 3), "2150");
        noRate.setCurrency(42L);
        noRate.setExchangeRateDate(new Date());
        // After the first three cases come: no amount and no count (006), unknown item (003), a
        // null range (004), an empty rangeCodeString (005), currency 42 with no rate date (007),
        // and currency 42 with a date but no exchange rate saved (008).
        List<OverStandardResult> results = service.calculateIsOverStandard(List.of(doubled, byCount,
                overParam(RANKED, range(0, 0, 4, 5), "2000"), overParam(RANKED, range(2, 3), null), overParam(99L, range(2, 3), "1"),
                overParam(RANKED, null, "1"), overParam(RANKED, "{\"rangeCodeString\":\"[]\"}", "1"), otherCurrency, noRate));

        assertEquals(List.of("ok", "ok", "ok", "CALCULATE_OVER_STANDARD_006", "CALCULATE_OVER_STANDARD_003", "CALCULATE_OVER_STANDARD_004",
                "CALCULATE_OVER_STANDARD_005", "CALCULATE_OVER_STANDARD_007", "CALCULATE_OVER_STANDARD_008"), codes(results));
        // 2100..2200 doubled, counts 21..22
        assertEquals(OverStandardEnum.WITHIN_LIMIT, results.get(0).getOverStandardEnum());
        assertEquals(OverStandardEnum.UPPER_LIMIT, results.get(1).getOverStandardEnum());
        // between G1R1 (1100) and G3R1..G3R2 (3100..3200) but in no range: within, with a warning
        OverStandardResult gap = results.get(2);
        assertEquals(Arrays.asList(OverStandardEnum.WITHIN_LIMIT, HCDMMsgLevelEnum.WARN, "CALCULATE_OVER_STANDARD_011"),
                Arrays.asList(gap.getOverStandardEnum(), gap.getMsgLevel(), gap.getCode()));
        assertEquals("标准表币种和金额币种不一致，必须传入汇率日期，请检查汇率日期，标准表币种ID为41，金额币种ID为42。", results.get(7).getMessage());
    }

    @Test
    void countOrAmountMatchFindsTheBracketingCellsAndAppliesTheStrategy() {
        List<SalaryCountAmountMatchResult> results = impl.matchTableRangeBySalaryCountOrAmount(new ArrayList<>(List.of(
                countAmountParam("between", RANKED, "1150", null, "2"), countAmountParam("exact", RANKED, null, "22", "1"),
                countAmountParam("unknown item", 99L, "1150", null, "1"))));

        // Positions and grade ids in these results are grade and rank entry row ids, not base data
        // ids.
        long g1 = entryId("gradeentry", 0), g2 = entryId("gradeentry", 1), g3 = entryId("gradeentry", 2);
        long r1 = entryId("rankentry", 0), r2 = entryId("rankentry", 1);
        // The unknown item's param gets no result at all, so only two union ids come back.
        assertEquals(List.of("between", "exact"), results.stream().map(SalaryCountAmountMatchResult::getUnionId).collect(Collectors.toList()));
        SalaryCountAmountMatchResult between = results.get(0);
        // 1150 lies between G1R1 and G1R2, below G2 and G3 (0 marks the open side); MIN keeps G1 and its lower rank
        Map<Long, List<List<Long>>> positions = new TreeMap<>();
        between.getPositionInfo().forEach((grade, pairs) -> positions.put(grade, pairs.stream().map(StdTableSpiServiceImplTest::pair)
                .collect(Collectors.toList())));
        // Each pair is the lower and upper rank around the value within a grade. Below a grade's
        // first cell the lower side is 0: 1150 < 2100 gives (0, r1) for G2.
        assertEquals(Map.of(g1, List.of(List.of(r1, r2)), g2, List.of(List.of(0L, r1)), g3, List.of(List.of(0L, r1))), positions);
        assertEquals(Arrays.asList(g1, r1), Arrays.asList(between.getGradeId(), between.getRankId()));
        // The item interval runs from its smallest amount 1100 (G1R1) to its largest 3200 (G3R2).
        assertEquals(Map.of("itemMin", new BigDecimal("1100"), "itemMax", new BigDecimal("3200")), between.getItemIntervalInfo());
        assertEquals(List.of(g1, g2, g3), between.getAllGradeIds());
        // a salary count equal to G2R2 is compared with the salary counts; MAX picks it
        SalaryCountAmountMatchResult exact = results.get(1);
        // Count 22 equals the G2R2 count exactly, so both sides of the pair are r2.
        assertEquals(List.of(List.of(r2, r2)), exact.getPositionInfo().get(g2).stream().map(StdTableSpiServiceImplTest::pair)
                .collect(Collectors.toList()));
        assertEquals(Arrays.asList(g2, r2), Arrays.asList(exact.getGradeId(), exact.getRankId()));

        // a range limit on one param does not narrow the cells for the next param of the same item
        SalaryCountAmountMatchParam limited = countAmountParam("limited", RANKED, "1150", null, "2");
        // The first param may look only at G1R1. The second param must still see every cell: 2150
        // lies between G2R1 2100 and G2R2 2200, and MIN gives G2R1.
        limited.setGradeRankInfo(Map.of(g1, List.of(r1)));
        List<SalaryCountAmountMatchResult> limitFirst = impl.matchTableRangeBySalaryCountOrAmount(new ArrayList<>(List.of(
                limited, countAmountParam("free", RANKED, "2150", null, "2"))));
        assertEquals(Arrays.asList("free", g2, r1), Arrays.asList(limitFirst.get(1).getUnionId(), limitFirst.get(1).getGradeId(),
                limitFirst.get(1).getRankId()));
    }

    @Test
    void contrastPropsNameTheFieldOfTheAskedEntity() {
        // Results follow the order of the asked ids. The unknown table 999 gets code 001.
        List<StdTableContrastPropResult> results = service.getStdTableContrastProp(List.of(999L, TABLE), "hcdm_adjfile");
        List<StdTableContrastPropResult> otherEntity = service.getStdTableContrastProp(List.of(TABLE), "hcdm_other");

        assertEquals(List.of("STD_TABLE_CONTRAST_PROP_001", "ok"), codes(results));
        assertEquals(Arrays.asList(999L, TABLE), results.stream().map(StdTableContrastPropResult::getStdTableId).collect(Collectors.toList()));
        assertEquals("标准表不存在或没有配置对照属性，请检查标准表，标准表ID为999。", results.get(0).getMessage());
        // Each prop is reported as its id, its name and the field it maps to for the asked entity.
        assertEquals(List.of("51 Job job"), results.get(1).getStdTableContrastPropEntity().stream()
                .map(prop -> prop.getId() + " " + prop.getName() + " " + prop.getApplyField()).collect(Collectors.toList()));
        assertEquals(List.of("STD_TABLE_CONTRAST_PROP_002"), codes(otherEntity));
        assertEquals("定调薪人员属性编码（Job）：Job没有实体hcdm_other对应的应用范围，请检查定调薪人员属性。", otherEntity.get(0).getMessage());
    }

    // the structure of a table version is read by SQL over its entries and the base data
    @Test
    void tableStructureIsReadFromItsEntries() {
        Map<Long, List<Map<String, Object>>> grades = impl.getGradeInfo(Set.of(TABLE));
        // The duplicated TABLE id still yields one key. RS is listed as the third rank.
        Map<Long, List<Map<String, Object>>> ranks = impl.getRankInfo(List.of(TABLE, TABLE));

        assertEquals(List.of("G1 11 1", "G2 12 2", "G3 13 3"), grades.get(TABLE).stream()
                .map(grade -> grade.get("gradeName") + " " + grade.get("gradeId") + " " + grade.get("gradeIndex")).collect(Collectors.toList()));
        assertEquals(entryId("gradeentry", 1), grades.get(TABLE).get(1).get("entryId"));
        assertEquals(List.of("R1 21 1", "R2 22 2", "RS 29 3"), ranks.get(TABLE).stream()
                .map(rank -> rank.get("rankName") + " " + rank.get("rankId") + " " + rank.get("rankIndex")).collect(Collectors.toList()));
        // Table 999 gets no key here, and the special item APPOINTED is left out.
        assertEquals(Map.of(TABLE, List.of(RANKED, GRADED)), service.getSalaryItemIds(List.of(TABLE, 999L)));
        assertEquals(Map.of(TABLE, List.of(APPOINTED)), impl.getSalarySpecialItemIds(List.of(TABLE)));
        // Both versions are asked, and each lists standard and special items together.
        assertEquals(Map.of(TABLE, List.of(RANKED, GRADED, APPOINTED), OLD_VERSION, List.of(RANKED, GRADED, APPOINTED)),
                impl.getSalaryStdAndSpItemIds(List.of(TABLE, OLD_VERSION)));
        assertEquals(List.of(G1, G2, G3), impl.getStdItemUseGradeIds(TABLE));
        // With the list overload an unknown table maps to an empty list rather than being dropped.
        assertEquals(Map.of(999L, List.of()), impl.getStdItemUseGradeIds(List.of(999L)));
        // RANKED reports only the standard ranks R1 and R2, not RS. Order is not asserted.
        assertEquals(Set.of(R1, R2), new HashSet<>(service.getStdItemUseRankIds(TABLE, RANKED)));
        assertEquals(List.of(R2), service.getStdItemUseRankIds(TABLE, APPOINTED));
        assertEquals(List.of(), service.getStdItemUseRankIds(TABLE, GRADED));
        // APPOINTED counts as using ranks because of its appointed R2. GRADED does not use ranks.
        assertEquals(Map.of(TABLE, Map.of(RANKED, true, GRADED, false, APPOINTED, true)),
                impl.getItemIsUseRank(Map.of(TABLE, List.of(RANKED, GRADED, APPOINTED))));
        assertEquals(List.of(G1, G2, G3), impl.getGradeEntity(List.of(TABLE)).get(TABLE).stream()
                .map(grade -> grade.getGradeId()).collect(Collectors.toList()));
        assertEquals(List.of(R1, R2, RS), impl.getRankEntity(List.of(TABLE)).get(TABLE).stream()
                .map(rank -> rank.getRankId()).collect(Collectors.toList()));
    }

    @Test
    void itemRankLookupsReportMissingIdsPerParam() {
        List<StdItemUseRankParam> useParams = new ArrayList<>();
        List<StdItemIsUseRankParam> isUseParams = new ArrayList<>();
        // Besides the good pair, the pairs are: table 0 (001), item 0 (002), unknown table 999
        // (003) and unknown item 99 (004). The same pairs feed both lookups.
        long[][] tableItems = {{TABLE, APPOINTED}, {0L, RANKED}, {TABLE, 0L}, {999L, RANKED}, {TABLE, 99L}};
        for (long[] tableItem : tableItems) {
            StdItemUseRankParam use = new StdItemUseRankParam();
            use.setStdTableId(tableItem[0]);
            use.setStdItemId(tableItem[1]);
            useParams.add(use);
            StdItemIsUseRankParam isUse = new StdItemIsUseRankParam();
            isUse.setStdTableId(tableItem[0]);
            isUse.setStdItemId(tableItem[1]);
            isUseParams.add(isUse);
        }

        List<? extends BaseMatchResult> useResults = impl.getStdItemUseRankIds(useParams);
        assertEquals(List.of("ok", "STD_ITEM_USE_RANK_001", "STD_ITEM_USE_RANK_002", "STD_ITEM_USE_RANK_003", "STD_ITEM_USE_RANK_004"),
                codes(useResults));
        // The call is repeated to read the rank ids, which are typed on the use-rank result.
        assertEquals(List.of(R2), impl.getStdItemUseRankIds(useParams).get(0).getRankIds());
        List<? extends BaseMatchResult> isUseResults = service.getItemIsUseRank(isUseParams);
        assertEquals(List.of("ok", "STD_ITEM_IS_USE_RANK_001", "STD_ITEM_IS_USE_RANK_002", "STD_ITEM_IS_USE_RANK_003",
                "STD_ITEM_IS_USE_RANK_004"), codes(isUseResults));
        assertEquals("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为1,000，定调薪项目ID为99。", isUseResults.get(4).getMessage());
    }

    @Test
    void tableDataIsReadByGradeWindowAndRankType() {
        StdTableDataQueryParam around = new StdTableDataQueryParam();
        around.setUnionId("around G2");
        around.setStdTabId(TABLE);
        around.setItemId(RANKED);
        around.setGradeId(G2);
        // With offsets 1 and -1 around G2, all three grades are returned, each with only its two
        // standard-rank cells.
        around.setGradePreOffset(1);
        around.setGradeNextOffset(-1);
        StdTableDataQueryParam special = new StdTableDataQueryParam();
        special.setUnionId("special of G1");
        special.setStdTabId(TABLE);
        // This param names the item through varPredictItemId instead of itemId. needRankType
        // SPECIAL keeps only the RS cell of G1, which is 1300.
        special.setVarPredictItemId(RANKED);
        special.setGradeId(G1);
        special.setNeedRankType("SPECIAL");

        Map<String, Map<Long, List<SalaryStdDataEntity>>> data = impl.getStdTableData(List.of(around, special));

        // Each cell's min is collected and sorted, because cell order is not asserted.
        Function<List<SalaryStdDataEntity>, List<Integer>> amounts = cells -> cells.stream().map(cell -> cell.getMin().intValue())
                .sorted().collect(Collectors.toList());
        Map<Long, List<Integer>> aroundAmounts = new LinkedHashMap<>();
        data.get("around G2").forEach((grade, cells) -> aroundAmounts.put(grade, amounts.apply(cells)));
        assertEquals(Map.of(entryId("gradeentry", 0), List.of(1100, 1200), entryId("gradeentry", 1), List.of(2100, 2200),
                entryId("gradeentry", 2), List.of(3100, 3200)), aroundAmounts);
        assertEquals(List.of(1300), amounts.apply(data.get("special of G1").get(entryId("gradeentry", 0))));
        StdTableDataQueryParam unknownItem = new StdTableDataQueryParam();
        unknownItem.setUnionId("x");
        unknownItem.setStdTabId(TABLE);
        unknownItem.setItemId(99L);
        unknownItem.setGradeId(G1);
        assertEquals("itemId or varPredictItemId not exist",
                assertThrows(KDBizException.class, () -> impl.getStdTableData(List.of(unknownItem))).getMessage());

        // The old version carries the same seq maps. Its 13 data entities are 7 RANKED cells, 3
        // GRADED and 3 APPOINTED.
        SalaryStandardEntryData version = impl.getStdTableVersionInfo(OLD_VERSION);
        assertEquals(Map.of(G1, 1, G2, 2, G3, 3), version.getStdBaseEntity().getGradeRankSeqMapEntity().getGradeSeqMap());
        assertEquals(Map.of(R1, 1, R2, 2, RS, 3), version.getStdBaseEntity().getGradeRankSeqMapEntity().getRankSeqMap());
        assertEquals(13, version.getStdDataEntities().size());
        assertNull(impl.getStdTableVersionInfo(999L));

        StdRangeNameFormatParam byGrade = new StdRangeNameFormatParam();
        byGrade.setUnionId("split");
        byGrade.setStdTableId(TABLE);
        // With useRank and splitWithGradeName, each grade is named on its own. A run of ranks
        // within a grade is shown as first~last, as in "G2R1~G2R2".
        byGrade.setRangeData(Map.of(G1, List.of(R2), G2, List.of(R1, R2), G3, List.of(R1)));
        byGrade.setUseRank(true);
        byGrade.setSplitWithGradeName(true);
        StdRangeNameFormatParam gradesOnly = new StdRangeNameFormatParam();
        gradesOnly.setUnionId("grades");
        gradesOnly.setStdTableId(TABLE);
        // With useRank left unset, only grade names are joined, and G1 and G2 become "G1~G2".
        gradesOnly.setRangeData(Map.of(G1, List.of(), G2, List.of()));
        assertEquals(Map.of("split", "G1R2;G2R1~G2R2;G3R1", "grades", "G1~G2"),
                impl.getStdRangeNameByRangeId(List.of(byGrade, gradesOnly)));
    }

    // revising a cell rewrites the stored data of the version and of its linked version
    @Test
    void revisionRewritesTheCellsOfBothLinkedVersions() {
        assertEquals(2200, service.matchStdTableData(List.of(dataParam(TABLE, RANKED, G2, R2))).get(0).getAmount().intValue());

        // The constructor arguments are table, item, grade, rank, salary count and amount. The
        // cell is sent for OLD_VERSION, yet the result must cover both versions.
        SalaryStdDataEntity revised = new SalaryStdDataEntity(OLD_VERSION, RANKED, G2, R2, new BigDecimal("23"), new BigDecimal("2300"), null, null);
        // R1 is not an appointed rank of APPOINTED, but the revision still stores this cell under
        // "1&1".
        SalaryStdDataEntity added = new SalaryStdDataEntity(OLD_VERSION, APPOINTED, G1, R1, null, new BigDecimal("5"), null, null);
        Map<String, Object> result = impl.revisionStdTableData(List.of(revised, added));

        assertEquals(true, result.get("success"));
        assertEquals(Set.of(TABLE, OLD_VERSION), new HashSet<>((List<?>) result.get("stdTableIds")));
        for (long version : new long[] {TABLE, OLD_VERSION}) {
            Map<?, ?> ranked = com.alibaba.fastjson.JSON.parseObject(stdData(version, RANKED));
            assertEquals(Map.of("n", "2300", "s", "23"), ranked.get("2&2"));
            // Cells that were not revised keep their amount and count.
            assertEquals(Map.of("n", "1100", "s", "11"), ranked.get("1&1"));
            assertEquals(Map.of("n", "5"), com.alibaba.fastjson.JSON.parseObject(stdData(version, APPOINTED)).get("1&1"));
            // GRADED was not revised, so its stored text must stay byte for byte the same.
            assertEquals("{\"1\":{\"n\":\"500\"},\"2\":{\"n\":\"600\"},\"3\":{\"n\":\"700\"}}", stdData(version, GRADED));
        }
        // the next request reads the revised table
        RequestContext.copyAndSet(RequestContext.get());
        // Under the new request context the match returns the revised 2300.
        assertEquals(2300, service.matchStdTableData(List.of(dataParam(TABLE, RANKED, G2, R2))).get(0).getAmount().intValue());
    }

    @Test
    void revisionRejectsBadCellsAndSavesNothing() {
        // A snapshot taken before any revision shows that failed revisions leave both versions
        // untouched.
        String before = stdData(TABLE, RANKED);
        // The bad inputs, in order: an empty list, a null table id, two different tables, unknown
        // table 999, unknown item 99, unknown grade 19, and unknown rank 28. They yield the seven
        // messages below in the same order.
        List<List<SalaryStdDataEntity>> bad = List.of(List.of(),
                List.of(new SalaryStdDataEntity(null, RANKED, G1, R1, null, BigDecimal.ONE, null, null)),
                List.of(new SalaryStdDataEntity(TABLE, RANKED, G1, R1, null, BigDecimal.ONE, null, null),
                        new SalaryStdDataEntity(999L, RANKED, G1, R1, null, BigDecimal.ONE, null, null)),
                List.of(new SalaryStdDataEntity(999L, RANKED, G1, R1, null, BigDecimal.ONE, null, null)),
                List.of(new SalaryStdDataEntity(TABLE, 99L, G1, R1, null, BigDecimal.ONE, null, null)),
                List.of(new SalaryStdDataEntity(TABLE, RANKED, 19L, R1, null, BigDecimal.ONE, null, null)),
                List.of(new SalaryStdDataEntity(TABLE, RANKED, G1, 28L, null, BigDecimal.ONE, null, null)));

        List<String> messages = new ArrayList<>();
        for (List<SalaryStdDataEntity> cells : bad) {
            Map<String, Object> result = impl.revisionStdTableData(cells);
            assertFalse((Boolean) result.get("success"));
            messages.add((String) result.get("message"));
        }

        assertEquals(List.of("参数不能为空，请传入标准表数据。", "标准表ID不能为空，请检查传入的标准表数据。",
                "不支持跨标准表修订数据，请检查标准表数据中的标准表ID，当前标准表数据中的所有标准表ID要保持一致。",
                "标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。", "标准表数据中的项目ID不存在于标准表中，请检查标准表数据中的项目ID。",
                "标准表数据中的薪等ID不存在于标准表中，请检查标准表数据中的薪等ID。", "标准表数据中的薪档ID不存在于标准表中，请检查标准表数据中的薪档ID。"),
                messages);
        assertEquals(before, stdData(TABLE, RANKED));
        assertEquals(before, stdData(OLD_VERSION, RANKED));
        // This makes sure the snapshot really held the original 2200, so the equality checks above
        // prove nothing was saved.
        assertTrue(before.contains("\"2&2\":{\"n\":\"2200\""));
    }
}
