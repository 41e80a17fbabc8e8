/*
 * Tests the three pass flags that checkIsCalculate returns for each adjustment line:
 * over-standard, salary percent and seeprate. Both salary parameters are switched on before each
 * test, and one test switches them off to show the percent and seeprate checks depend on them. The
 * first test uses lines with no table and varies the excess-control, over-standard type, match
 * type, range and amounts. The second test builds a standard table and checks the over-standard
 * flag against the grade range each line names.
 */
package kd.swc.hcdm.business.application.sdkservice;

import static kd.swc.hcdm.business.application.sdkservice.SpiRows.put;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.internal.spi.IHcdmCommonSpiService;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckParam;
import kd.sdk.swc.hcdm.common.dto.decadj.calc.DecAdjCalcCheckResult;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.application.helper.StdTableApiHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

class HcdmCommonSpiServiceImplCalcTest {
    @BeforeEach
    void switchBothChecksOn() {
        DataStore.clear();
        // Turning both parameters on makes the percent and seeprate checks run; the first test
        // later turns them off.
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salarypercent", true);
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salaryseeprate", true);
    }

    @Test
    void checkIsCalculateFailsTheFlagsWhoseValueCouldHaveBeenComputedButIsMissing() {
        // Excess control "1" with no over-standard type given.
        DecAdjCalcCheckParam overStandard = line("over", "1", null, "2", "range");
        overStandard.setAmount(new BigDecimal("5500"));
        // Same as over, but with type "1", so the over-standard flag is expected to pass.
        DecAdjCalcCheckParam handled = line("handled", "1", "1", "2", "range");
        handled.setAmount(new BigDecimal("5500"));
        // Has an amount and a middle amount but no salary percent, under match type "1".
        DecAdjCalcCheckParam percent = line("percent", null, null, "1", "range");
        percent.setAmount(new BigDecimal("5500"));
        percent.setMiddleAmount(new BigDecimal("5000"));
        // Match type "2" with no grade range.
        DecAdjCalcCheckParam noRange = line("norange", null, null, "2", null);
        // Match type "3" is expected to pass all three flags even with excess control on and no
        // type.
        DecAdjCalcCheckParam otherMatch = line("selected", "1", null, "3", null);

        Map<String, DecAdjCalcCheckResult> result = IHcdmCommonSpiService.get().checkIsCalculate(
                List.of(overStandard, handled, percent, noRange, otherMatch));

        // over fails only the over-standard flag, percent fails only the percent flag, and norange
        // fails percent and seeprate.
        assertEquals(Map.of("over", "F T T", "handled", "T T T", "percent", "T F T", "norange", "T F F",
                "selected", "T T T"), flags(result));
        // With both parameters off, the two lines that failed percent or seeprate are expected to
        // pass all three.
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salarypercent", false);
        SWCSalaryParameterServiceHelper.put("hsbs_salpercentparam", "salaryseeprate", false);
        assertEquals(Map.of("percent", "T T T", "norange", "T T T"),
                flags(IHcdmCommonSpiService.get().checkIsCalculate(List.of(percent, noRange))));
    }

    @Test
    void anOverStandardLineWhoseRangeHoldsNoStandardValueInItsTablePasses() {
        long item = put("hsbs_standarditem", "number", "BASE");
        long otherItem = put("hsbs_standarditem", "number", "BONUS");
        long valued = put("hsbs_salarygrade", "number", "G1");
        long empty = put("hsbs_salarygrade", "number", "G2");
        // One rank and two grades give the two grade-rank ranges compared below.
        long rank = put("hsbs_salaryrank", "number", "R1", "type", "STANDARD");
        // The data string is stored as given; in this test only the range built from the valued
        // grade is expected to find a standard value.
        long table = table(item, valued, empty, rank, "{\"1&1\":{\"n\":\"100\",\"d\":\"150\",\"m\":\"200\"}}");
        SalaryStandardEntryData data = StdTableApiHelper.getStdTableEntity(List.of(table)).get(table);

        Map<String, DecAdjCalcCheckResult> result = IHcdmCommonSpiService.get().checkIsCalculate(List.of(
                tableLine("valued", table, item, range(data, valued, rank, table)),
                tableLine("empty", table, item, range(data, empty, rank, table)),
                tableLine("otheritem", table, otherItem, range(data, valued, rank, table))));

        // Only valued fails over-standard. empty finds no value, and otheritem's item has no data
        // row in the table, so both pass.
        assertEquals(Map.of("valued", "F T T", "empty", "T T T", "otheritem", "T T T"), flags(result));
    }

    private static long table(long item, long firstGrade, long secondGrade, long rank, String stdData) {
        HRBaseServiceHelper tables = new HRBaseServiceHelper("hcdm_salarystandard");
        DynamicObject table = tables.generateEmptyDynamicObject();
        table.set("type", "1");
        // The sequence map places firstGrade at 1, secondGrade at 2 and the rank at 1.
        table.set("graderankseqmap", "{\"grade\":{\"" + firstGrade + "\":1,\"" + secondGrade + "\":2},\"rank\":{\"" + rank + "\":1}}");
        DynamicObject itemRow = table.getDynamicObjectCollection("salarystditem").addNew();
        itemRow.set("salaryitem_id", item);
        itemRow.set("userankrange", "ALL");
        int index = 1;
        for (long grade : new long[] {firstGrade, secondGrade}) {
            DynamicObject gradeRow = table.getDynamicObjectCollection("gradeentry").addNew();
            gradeRow.set("grade_id", grade);
            gradeRow.set("gradeentryindex", index++);
        }
        DynamicObject rankRow = table.getDynamicObjectCollection("rankentry").addNew();
        rankRow.set("rank_id", rank);
        rankRow.set("rankentryindex", 1);
        DynamicObject dataRow = table.getDynamicObjectCollection("salarystddata_a").addNew();
        dataRow.set("salarystditemid_a", item);
        dataRow.set("stddata", stdData);
        // saveOne returns the new id, cast to Long here.
        return (Long) tables.saveOne(table);
    }

    private static String range(SalaryStandardEntryData data, long grade, long rank, long table) {
        // The range is the binary-string form of the grade-to-ranks map, built from the table's
        // own grade and rank entities.
        return StdMatchHelper.convertIdMapToBinaryString(Map.of(grade, List.of(rank)), data.getGradeEntities(),
                data.getRankEntities(), table);
    }

    private static DecAdjCalcCheckParam tableLine(String unionId, long table, long item, String range) {
        // Excess control "1" with no over-standard type, so the table data decides the
        // over-standard flag.
        DecAdjCalcCheckParam line = line(unionId, "1", null, "2", range);
        line.setStdTableId(table);
        line.setStdItemId(item);
        line.setAmount(new BigDecimal("150"));
        // Percent and seeprate are set to one so both flags pass and only the over-standard flag
        // varies between lines.
        line.setSalaryPercent(BigDecimal.ONE);
        line.setSalarySeeprate(BigDecimal.ONE);
        return line;
    }

    private static DecAdjCalcCheckParam line(String unionId, String excessControl, String overStandardType,
            String matchType, String range) {
        DecAdjCalcCheckParam line = new DecAdjCalcCheckParam();
        line.setUnionId(unionId);
        line.setExcessControl(excessControl);
        line.setOverStandardType(overStandardType);
        line.setMatchType(matchType);
        line.setGradeRankRange(range);
        return line;
    }

    /** Per line: over-standard, percent and seeprate flags as T (pass) or F. */
    private static Map<String, String> flags(Map<String, DecAdjCalcCheckResult> result) {
        // A TreeMap keeps the flags sorted by union id; the assertions compare them with Map.of,
        // which does not depend on order.
        Map<String, String> flags = new TreeMap<>();
        result.forEach((unionId, check) -> {
            List<String> three = new ArrayList<>();
            for (boolean pass : new boolean[] {check.isOverStandardTypePass(), check.isSalaryPercentPass(),
                    check.isSalarySeepratePass()}) {
                three.add(pass ? "T" : "F");
            }
            flags.put(unionId, String.join(" ", three));
        });
        return flags;
    }
}
