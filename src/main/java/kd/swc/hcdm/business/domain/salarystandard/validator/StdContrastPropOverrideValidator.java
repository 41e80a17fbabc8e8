/*
 * Checks that the grade/rank ranges chosen across all contrast rows together cover every cell of
 * the grade-by-rank grid. Each row's range codes are pooled and merged by GradeRankHelper, which
 * then tests whether the merged set contains one range spanning index 0 to the last cell. If not,
 * one error is added, worded for grades and ranks or for grades alone according to the header's
 * use-rank flag.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.LegalValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 期望保存薪酬标准时，检验：对照关系是否完整覆盖全部薪等薪档
 *
 */
public class StdContrastPropOverrideValidator extends LegalValidator<SalaryStandardEntryData> {

    public StdContrastPropOverrideValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // 对照关系行数据
        List<ContrastRowDataEntity> contrastRowEntities = data.getContrastRowEntities();
        SalaryStandardBaseEntity stdBaseEntity = data.getStdBaseEntity();
        // 薪等薪档
        List<SalaryGradeEntity> gradeEntities = data.getGradeEntities();
        List<SalaryRankEntity> rankEntities = data.getRankEntities();
        // 校验对照关系是否覆盖全部薪等薪档。
        ValidateResult result =
            veriContrastDataOverrideAll(contrastRowEntities, stdBaseEntity, gradeEntities, rankEntities);
        return result;
    }

    /**
     * 期望保存时，是否覆盖全部薪等薪档
     *
     * @param contrastDataEntities 对照关系
     * @return 验证结果
     */
    public ValidateResult veriContrastDataOverrideAll(List<ContrastRowDataEntity> contrastDataEntities,
        SalaryStandardBaseEntity salaryStdEntity, List<SalaryGradeEntity> gradeEntities,
        List<SalaryRankEntity> allRankEntities) {
        ValidateResult result = new ValidateResult(getLevel());
        // 1.获取薪酬标准表头是否使用薪档标识，获取薪档集合
        boolean isUseRank = salaryStdEntity.getIsUseSalaryRank() > 0;
        List<SalaryRankEntity> rankEntities = GradeRankHelper.fetchStandardRank(allRankEntities);
        // 2.tab结构基于薪等薪档计算最大索引值（全范围）
        GradeRankValue maxRange;
        // Cells are counted as grades times the standard ranks returned by the helper (one slot
        // per grade when there are none), and the last index is one less: 3 grades and 4 ranks
        // give 12 cells, so maxCount is 11 and the target range is 0 to 11.
        int maxCount = gradeEntities.size() * Math.max(rankEntities.size(), 1) - 1;
        maxRange = new GradeRankValue(0, maxCount);
        List<GradeRankValue> allRange = Lists.newArrayListWithExpectedSize(10);
        // Ranges from all rows are pooled before merging, so coverage is judged for the whole
        // relation, not per row; rows may overlap as long as their union reaches every cell.
        for (ContrastRowDataEntity rowDataEntity : contrastDataEntities) {
            List<GradeRankValue> rangeCode = rowDataEntity.getRangeCode();
            // Rows with a null or empty range code are skipped rather than failing here.
            if (CollectionUtils.isNotEmpty(rangeCode)) {
                allRange.addAll(rangeCode);
            }
        }
        // 3.合并所有已勾选行的范围
        List<GradeRankValue> unionAllRange = GradeRankHelper.unionRangeByCode(allRange);
        // 4.校验范围是否包含全范围
        boolean coverAll = GradeRankHelper.checkRangeContainsByCode(unionAllRange,
            Lists.newArrayList(maxRange));
        if (!coverAll) {
            String errorMsg;
            if (isUseRank) {
                errorMsg = ResManager.loadKDString("对照关系未覆盖所有薪等薪档。",
                    "SalaryStandardVeriHelper_10", "swc-hcdm-business",
                    new Object[0]);
            } else {
                errorMsg = ResManager.loadKDString("对照关系未覆盖所有薪等。",
                    "SalaryStandardVeriHelper_11", "swc-hcdm-business",
                    new Object[0]);
            }
            // 整个对照关系区域的薪等薪档未覆盖
            result.addErrorMsg(errorMsg);
        }
        return result;
    }
}
