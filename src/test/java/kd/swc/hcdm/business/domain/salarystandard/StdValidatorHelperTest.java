/*
 * Builds a complete broadband salary standard design and runs StdValidatorHelper's validator trees
 * through ValidatorAdapter. Each ValidateResult stands for one validator that ran, so counts show
 * how far a tree got. Tests vary one part of the design at a time to show which check fails, its
 * message and level, and that a child check runs only after its parent succeeds.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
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
import kd.swc.hcdm.business.domain.salarystandard.validator.ValidatorAdapter;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidatorTree;

class StdValidatorHelperTest {
    /**
     * ITEM is the standard item's id; JOB and LEVEL are contrast property ids and appear as the
     * keys "501" and "502" in the row JSON.
     */
    private static final long ITEM = 101L;
    private static final long JOB = 501L;
    private static final long LEVEL = 502L;

    /** A complete design: one item on two standard ranks, two grades, one filled cell, one contrast row over all four cells. */
    private static SalaryStandardEntryData design() {
        // Grades 11 and 12 with ranks 21 and 22 make four grade-rank cells. Only cell (11, 21) has
        // a value (min 1000), and the one contrast row spans [0,3], covering all four.
        SalaryStandardEntryData data = SalaryStandardEntryData.instance();
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setType(SalaryStandardTypeEnum.BROADBAND);
        base.setIsUseSalaryRank(1);
        base.setCalcMethodEntity(new StdCalculationMethodEntity("1", "grade-rank"));
        data.buildBase(base);
        SalaryStdItemEntity item = new SalaryStdItemEntity(1L, 1, ITEM, 1, 0);
        item.setItemLabel(SalaryItemLabelEnum.STANDARD);
        item.setItemUseRankRange(StdItemUseRankRangeEnum.ALL);
        data.buildItem(new ArrayList<>(List.of(item)));
        data.buildGrade(new ArrayList<>(List.of(new SalaryGradeEntity(1L, 11L, 1, "G1"), new SalaryGradeEntity(1L, 12L, 2, "G2"))));
        data.buildRank(new ArrayList<>(List.of(new SalaryRankEntity(1L, 21L, 1, "R1", SalaryRankLabelEnum.STANDARD),
                new SalaryRankEntity(1L, 22L, 2, "R2", SalaryRankLabelEnum.STANDARD))));
        SalaryStdDataEntity cell = new SalaryStdDataEntity(ITEM, 11L, 21L);
        cell.setMin(new BigDecimal("1000"));
        data.buildStdData(new ArrayList<>(List.of(cell, new SalaryStdDataEntity(ITEM, 12L, 22L))));
        data.buildAppliedRange(new ArrayList<>(List.of(new AppliedRangeEntity(1L, "org", List.of("HQ"), List.of(1L)))));
        data.buildContrastProp(new ArrayList<>(List.of(prop(JOB, "Job", 0), prop(LEVEL, "Level", 1))));
        data.buildContrastRowData(new ArrayList<>(List.of(row(0, "{\"501\":[\"1\"],\"502\":[\"7\"]}", "[[0,3]]"))));
        return data;
    }

    private static ContrastPropEntity prop(long id, String name, int index) {
        // Both properties share the same reference config apart from id and name; index sets their
        // order, and the name "Level" appears in error text.
        return new ContrastPropEntity(id, new ContrastPropConfigEntity(id, name, "hbjm_jobhr", "id,name", "120"), index);
    }

    private static ContrastRowDataEntity row(int index, String values, String range) {
        ContrastRowDataEntity row = new ContrastRowDataEntity();
        row.setRowIndex(index);
        row.setStdPropValueDBVal(values);
        // A null range leaves the grade-rank value unset, which the grade-rank check reports;
        // otherwise the span string is wrapped as {"rangeCodeString": ...}.
        row.setGradeRankRangeDBVal(range == null ? null : "{\"rangeCodeString\":\"" + range + "\"}");
        return row;
    }

    private static List<ValidateResult> run(SalaryStandardEntryData data, Function<ValidateContext<SalaryStandardEntryData>, ValidatorTree> tree) {
        ValidateContext<SalaryStandardEntryData> context = new ValidateContext<>(data);
        // Validation writes its results into the context, which is read back afterwards.
        ValidatorAdapter.build(context, tree.apply(context)).validate();
        return context.getResults();
    }

    private static List<String> errors(List<ValidateResult> results) {
        // Flattens the error texts of all results in order; successful results add none.
        return results.stream().flatMap(r -> r.getErrorList().stream()).collect(Collectors.toList());
    }

    @Test
    void commonOperationTreeRunsAllEightChecksAndReportsAMissingAppliedRange() {
        List<ValidateResult> results = run(design(), ctx -> StdValidatorHelper.getValidatorTreeForCommonOp(ctx, ctx.getData().getStdBaseEntity()));
        assertEquals(8, results.size());
        assertTrue(results.stream().allMatch(ValidateResult::isSuccess));
        // The eighth result is at Warning level even though every check succeeded.
        assertEquals(ErrorLevel.Warning, results.get(7).getLevel());

        SalaryStandardEntryData missing = design();
        // A second applied-range row with empty lists must be reported by its row number (2).
        missing.getAppliedRangeEntities().add(new AppliedRangeEntity(1L, "org", List.of(), List.of()));
        results = run(missing, ctx -> StdValidatorHelper.getValidatorTreeForCommonOp(ctx, ctx.getData().getStdBaseEntity()));
        assertEquals(8, results.size());
        assertEquals(List.of("请填写“应用范围”第2行：“应用范围”。"), errors(results));
        // The first result carries FatalError, while the count stays 8.
        assertEquals(ErrorLevel.FatalError, results.get(0).getLevel());
    }

    @Test
    void childChecksRunOnlyWhenTheirParentSucceeds() {
        SalaryStandardEntryData noGrades = design();
        noGrades.getGradeEntities().clear();
        // calculation tree is a chain: must-input -> complete -> weak complete
        assertEquals(3, run(design(), StdValidatorHelper::getValidatorTreeForCal).size());
        List<ValidateResult> cal = run(noGrades, StdValidatorHelper::getValidatorTreeForCal);
        // With no grades, the must-input check fails and neither of its children runs.
        assertEquals(1, cal.size());
        assertEquals(List.of("未设置薪等。"), cal.get(0).getErrorList());
        // "next" tree: complete is a sibling of must-input, so it and its child still run
        List<ValidateResult> next = run(noGrades, ctx -> StdValidatorHelper.getToNextValidatorTreeForDesign(ctx, ctx.getData()));
        assertEquals(3, next.size());
        assertEquals(List.of("未设置薪等。", "标准表设置未填写。"), errors(next));
        // The third result, the weak completeness child, is at Warning level.
        assertEquals(ErrorLevel.Warning, next.get(2).getLevel());
        // contrast submit tree: the coverage check hangs under the grade-rank check
        SalaryStandardEntryData noRange = design();
        // The new second row has values but no grade-rank range, so the error names row 2.
        noRange.getContrastRowEntities().add(row(1, "{\"501\":[\"2\"],\"502\":[\"7\"]}", null));
        List<ValidateResult> submit = run(noRange, StdValidatorHelper::getValidatorTreeForContrastSubmit);
        assertEquals(3, submit.size());
        assertEquals(List.of("设置对照关系第2行的（薪等薪档）未填写。"), errors(submit));
    }

    @Test
    void contrastChecksNameTheIncompleteRowAndTheUncoveredCells() {
        SalaryStandardEntryData data = design();
        // Row 1 leaves Level empty and its span [0,1] together with [3,3] leaves cell 2 uncovered,
        // so both problems are reported.
        data.buildContrastRowData(new ArrayList<>(List.of(row(0, "{\"501\":[\"1\"],\"502\":[]}", "[[0,1]]"),
                row(1, "{\"501\":[\"2\"],\"502\":[\"7\"]}", "[[3,3]]"))));
        List<ValidateResult> results = run(data, StdValidatorHelper::getValidatorTreeForContrast);
        assertEquals(List.of("设置对照关系第1行的（Level）未填写。", "对照关系未覆盖所有薪等薪档。"), errors(results));

        // touching spans together cover the grid
        data.buildContrastRowData(new ArrayList<>(List.of(row(0, "{\"501\":[\"1\"],\"502\":[\"7\"]}", "[[0,1]]"),
                row(1, "{\"501\":[\"2\"],\"502\":[\"7\"]}", "[[2,3]]"))));
        assertTrue(run(data, StdValidatorHelper::getValidatorTreeForContrast).stream().allMatch(ValidateResult::isSuccess));
        // without ranks each grade is one slot, so a row over the first of two grades leaves one uncovered
        SalaryStandardEntryData noRanks = design();
        noRanks.getStdBaseEntity().setIsUseSalaryRank(0);
        noRanks.getRankEntities().clear();
        noRanks.buildContrastRowData(new ArrayList<>(List.of(row(0, "{\"501\":[\"1\"],\"502\":[\"7\"]}", "[[0,0]]"))));
        // With ranks off, the message speaks of grades only.
        assertEquals(List.of("对照关系未覆盖所有薪等。"), errors(run(noRanks, StdValidatorHelper::getValidatorTreeForContrast)));
        // no contrast property at all fails the must-input check of the contrast step
        data.getContrastPropEntities().clear();
        assertEquals(List.of("请添加对照属性。"), errors(run(data, StdValidatorHelper::getMustValidatorTreeForContrast)));
    }

    @Test
    void designCompletenessWantsAnItemOnRanksAndAtLeastOneFilledCell() {
        SalaryStandardEntryData noItemOnRanks = design();
        noItemOnRanks.getItemEntities().get(0).setItemIsUseSalaryRank(0);
        List<ValidateResult> cal = run(noItemOnRanks, StdValidatorHelper::getValidatorTreeForCal);
        // An item not on ranks, while the standard uses ranks, fails the completeness check, so
        // the chain stops after two results.
        assertEquals(List.of("使用薪档需设置应用定调薪项目。"), errors(cal));
        assertEquals(2, cal.size());

        SalaryStandardEntryData empty = design();
        // Clearing the only filled cell leaves no value anywhere in the grid.
        empty.getStdDataEntities().get(0).setMin(null);
        cal = run(empty, StdValidatorHelper::getValidatorTreeForCal);
        assertEquals(List.of("标准表设置未填写。"), errors(cal));
        // In the calculation tree the empty-setting result is at Error level, whereas the "next"
        // tree reported it at Warning.
        assertEquals(ErrorLevel.Error, cal.get(2).getLevel());
    }
}
