/*
 * Checks the applied-range rows of a salary standard entry and reports every row that has a range
 * type chosen but no range ids. All such messages go into one result at the validator's level.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.MustInputValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 期望保存薪酬标准时，“应用范围”必填
 */
public class StdApplyRangeMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    public StdApplyRangeMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        //期望保存时校验范围类型
        ValidateResult result = checkInputRangeDataWhenHasType(data.getAppliedRangeEntities());
        return result;
    }

    private ValidateResult checkInputRangeDataWhenHasType(List<AppliedRangeEntity> appliedRangeEntities) {
        ValidateResult result = new ValidateResult(getLevel());
        // No rows means nothing to check, so an empty result is returned rather than an error.
        if (appliedRangeEntities == null || appliedRangeEntities.isEmpty()) {
            return result;
        }
        String msgPattern = ResManager.loadKDString("请填写“应用范围”第%s行：“应用范围”。", "StdApplyRangeMustInputValidator_0",
            "swc-hcdm-business", new Object[0]);
        // The reported row number is the 1-based list position, not a stored row index: if the
        // second of three rows has a type but no ids, the message names row 2.
        for (int i = 0; i < appliedRangeEntities.size(); i++) {
            AppliedRangeEntity rangeEntity = appliedRangeEntities.get(i);
            // Rows without a range type pass even when their ids are empty; only a typed row with
            // a null or empty id collection fails.
            if (SWCStringUtils.isNotEmpty(rangeEntity.getRangeType()) && CollectionUtils.isEmpty(rangeEntity.getRangeIds())) {//范围类型
                result.addErrorMsg(String.format(Locale.ROOT, msgPattern, i + 1));
            }
        }
        return result;
    }
}
