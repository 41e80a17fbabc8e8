/*
 * Requires every contrast row of a salary standard to carry at least one grade/rank range code,
 * adding one error for each row whose code list is null or empty.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 期望保存薪酬标准时，检验：设定对照关系则需要同时设定薪等薪档
 *
 */
public class StdContrastSetGradeRankValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdContrastSetGradeRankValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // 无论是否启用薪档，都检验对照关系行是否设置薪等薪档
        ValidateResult result = veriContrastDataSetGrade(data.getContrastRowEntities());
        return result;
    }

    /**
     * 期望保存时，检验对照关系行中是否有设置薪等薪档
     *
     * @param contrastDataEntities 对照数据
     * @return 验证结果
     */
    public ValidateResult veriContrastDataSetGrade(List<ContrastRowDataEntity> contrastDataEntities) {
        ValidateResult result = new ValidateResult(getLevel());
        // 每行都要检验
        for (ContrastRowDataEntity entry : contrastDataEntities) {
            List<GradeRankValue> rangeCode = entry.getRangeCode();
            // The message uses the row's stored zero-based index plus one, not its position in the
            // list: a row with rowIndex 2 is reported as row 3.
            int rowIndex = entry.getRowIndex();
            // 为空代表未填写薪等薪档确认区间
            if (CollectionUtils.isEmpty(rangeCode)) {
                // The localized pattern is filled through %d under Locale.ROOT, so the row number
                // is written in plain ASCII digits without grouping.
                result.addErrorMsg(String
                    .format(Locale.ROOT, ResManager.loadKDString("设置对照关系第%d行的（薪等薪档）未填写。",
                        "SalaryStandardVeriHelper_9", "swc-hcdm-business",
                        new Object[0]),
                        (rowIndex + 1)));
            }
        }
        return result;
    }
}
