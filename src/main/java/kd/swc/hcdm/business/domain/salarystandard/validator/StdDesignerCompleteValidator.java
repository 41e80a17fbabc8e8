/*
 * Checks the salary standard's item list against the header flags. When ranks are enabled, at
 * least one standard-labelled item must also use ranks; when salary counts are enabled, at least
 * one standard-labelled item must use counts. Both checks write into the same result, so one entry
 * can receive both messages.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.CompleteValidator;

/**
 * 期望保存薪酬标准时，检验【薪酬结构设计】是否设置相应标识的定调薪项目
 *
 */
public class StdDesignerCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdDesignerCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // Created here and passed to both checks so that their messages accumulate in one result.
        ValidateResult result = new ValidateResult(getLevel());
        SalaryStandardBaseEntity stdBaseEntity = data.getStdBaseEntity();
        // 明细项目集合
        List<SalaryStdItemEntity> itemEntities = data.getItemEntities();
        // 校验是否已设置标识
        veriAtLeastOneItemSetRank(stdBaseEntity, itemEntities, result);
        // Runs on the original item list: the first check reassigns only its own parameter, so its
        // filtering does not narrow what this check sees.
        veriAtLeastOneItemSetCount(stdBaseEntity, itemEntities, result);
        return result;
    }

    /**
     * 检验项目是否设置应用档定调薪
     *
     * @param salaryStandardBaseEntity 薪酬标准基本信息
     * @param itemEntities 项目信息集合
     * @param result 验证结果
     */
    private void veriAtLeastOneItemSetRank(SalaryStandardBaseEntity salaryStandardBaseEntity,
        List<SalaryStdItemEntity> itemEntities, ValidateResult result) {
        int isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank();
        // 未启用薪档，不需要检验
        if (isUseSalaryRank <= 0) {
            return;
        }
        // An item qualifies only if it is labelled STANDARD and its own rank flag is positive; for
        // example, a STANDARD item with rank flag 0 does not count.
        itemEntities = itemEntities.stream()
            .filter(entity -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel()
            && entity.getItemIsUseSalaryRank() > 0).collect(Collectors.toList());
        if (itemEntities == null || itemEntities.isEmpty()) {
            result.addErrorMsg(ResManager.loadKDString("使用薪档需设置应用定调薪项目。", "SalaryStandardVeriHelper_3",
                "swc-hcdm-business", new Object[0]));
        }

    }

    /**
     * 检验项目是否设置应用调薪点
     *
     * @param salaryStandardBaseEntity 薪酬标准基本信息
     * @param itemEntities 项目信息集合
     * @param result 验证结果
     */
    private void veriAtLeastOneItemSetCount(SalaryStandardBaseEntity salaryStandardBaseEntity,
        List<SalaryStdItemEntity> itemEntities, ValidateResult result) {
        int isUseSalaryCount = salaryStandardBaseEntity.getIsUseSalaryCount();
        // 未启用调薪点，不需要检验
        if (isUseSalaryCount <= 0) {
            return;
        }
        // Qualifying items must be STANDARD-labelled with a positive count flag; an item that uses
        // ranks but not counts does not satisfy this check.
        itemEntities = itemEntities.stream()
            .filter(entity -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel()
            && entity.getItemIsUseSalaryCount() > 0).collect(Collectors.toList());
        if (itemEntities == null || itemEntities.isEmpty()) {
            result.addErrorMsg(ResManager.loadKDString("使用薪点需设置应用定调薪项目。", "SalaryStandardVeriHelper_5",
                "swc-hcdm-business", new Object[0]));
        }
    }
}
