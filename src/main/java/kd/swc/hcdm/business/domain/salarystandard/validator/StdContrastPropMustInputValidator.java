/*
 * Fails a salary standard entry that has no contrast properties at all. doValidate hands the
 * property list to a check that returns a message only for a null or empty list, and that message
 * becomes the single error in the result.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.MustInputValidator;

/**
 * 期望保存薪酬标准时，检验是否已添加对照属性
 *
 */
public class StdContrastPropMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    public StdContrastPropMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // 校验对照关系中，对照属性是否为空
        ValidateResult result = validateMustInputInContrastProp(data.getContrastPropEntities());
        return result;
    }

    /**
     * 检验对照关系前区域
     *
     * @param contrastPropEntities 对照属性集合
     * @return 验证结果
     */
    private ValidateResult validateMustInputInContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        // The result is created at the level given to the constructor even when no message is
        // added.
        ValidateResult result = new ValidateResult(getLevel());
        // 校验至少要有一个对照属性。
        String atLeastOneContrastPropMsg = veriAtLeastOneContrastProp(contrastPropEntities);
        // A null message from the check means at least one property exists, so the result is
        // returned without errors.
        if (StringUtils.isNotEmpty(atLeastOneContrastPropMsg)) {
            result.addErrorMsg(atLeastOneContrastPropMsg);
        }
        return result;
    }

    /**
     * 检验：至少要有一个对照属性。
     *
     * @param contrastPropEntities 对照属性集合
     * @return 错误提示信息
     */
    private String veriAtLeastOneContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        // Only the list's presence is tested, not the content of any property.
        if (contrastPropEntities == null || contrastPropEntities.isEmpty()) {
            return ResManager.loadKDString("请添加对照属性。", "SalaryStandardVeriHelper_6", "swc-hcdm-business",
                new Object[0]);
        }
        // Null, not an empty string, signals success to the caller.
        return null;
    }
}
