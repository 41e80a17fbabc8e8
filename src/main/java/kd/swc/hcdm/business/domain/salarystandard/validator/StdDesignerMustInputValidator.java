/*
 * Checks that a salary standard entry has its mandatory parts filled in and gathers a localized
 * message for each part that is missing. doValidate reads the entry data from the context and runs
 * every check in turn, so one result can carry several messages instead of stopping at the first.
 * The item and grade checks always run. The rank check depends on whether the standard type is
 * broadband, and the salary point check depends on a flag on the base entity.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.MustInputValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 薪酬标准校验类
 */
public class StdDesignerMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    /**
     * The context must already hold the entry data, because doValidate reads its parts directly.
     * The level given here becomes the level of every result it builds.
     */
    public StdDesignerMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        // A new result is built on each call and returned, so messages from earlier calls are not
        // added to it.
        ValidateResult result = new ValidateResult(getLevel());

        // 校验至少维护一项薪酬项
        String atLeastOneSalaryItemMsg = veriAtLeastOneSalaryItem(data.getItemEntities());
        // The helper checks return null when they pass, and isNotEmpty treats both null and an
        // empty string as a pass.
        if (StringUtils.isNotEmpty(atLeastOneSalaryItemMsg)) {
            result.addErrorMsg(atLeastOneSalaryItemMsg);
        }

        // 校验至少维护一项薪等
        String atLeastOneSalaryGradeMsg = veriAtLeastOneSalaryGrade(data.getGradeEntities());
        if (StringUtils.isNotEmpty(atLeastOneSalaryGradeMsg)) {
            result.addErrorMsg(atLeastOneSalaryGradeMsg);
        }

        // 校验宽带至少维护一项薪档
        if (SalaryStandardTypeEnum.BROADBAND == data.getStdBaseEntity().getType()) {
            // Only broadband standards reach this check. A broadband entry with no rank labelled
            // STANDARD gets this message here, while other types are left to veriAlreadySetRank
            // below.
            String atLeastOneSalaryRankMsg = veriAtLeastOneSalaryRank(GradeRankHelper.fetchStandardRank(data.getRankEntities()));
            if (StringUtils.isNotEmpty(atLeastOneSalaryRankMsg)) {
                result.addErrorMsg(atLeastOneSalaryRankMsg);
            }
        }

        // 校验使用薪档、薪点时已设置薪档、薪点
        this.veriAlreadySetRank(data.getStdBaseEntity(), data.getRankEntities(), result);
        // Runs for every standard type, broadband included, because it looks only at the salary
        // point flag and amount.
        this.veriAlreadySetCount(data.getStdBaseEntity(), result);

        return result;
    }

    /**
     * 校验使用薪档是否已设置薪档
     */
    private void veriAlreadySetRank(SalaryStandardBaseEntity stdBaseEntity, List<SalaryRankEntity> rankEntities, ValidateResult result) {
        SalaryStandardTypeEnum type = stdBaseEntity.getType();
        // 宽带时不进行校验
        if (SalaryStandardTypeEnum.BROADBAND == type) {
            // Broadband is skipped because doValidate already checks its ranks, so a broadband
            // entry never receives both rank messages.
            return;
        }

        // 未使用薪档时不进行校验
        int isUseSalaryRank = stdBaseEntity.getIsUseSalaryRank();
        // Any positive flag value means ranks are in use; zero or a negative value skips the
        // check.
        if (isUseSalaryRank <= 0) {
            return;
        }

        // Only ranks labelled STANDARD count, so a list holding only ranks with other labels still
        // produces the message. The list passed in must not be null, since stream() is called on
        // it directly.
        rankEntities = rankEntities.stream()
                .filter(e -> SalaryRankLabelEnum.STANDARD.equals(e.getRankLabel()))
                .collect(Collectors.toList());
        if (rankEntities == null || rankEntities.isEmpty()) {
            result.addErrorMsg(ResManager.loadKDString("使用薪档需设置薪档。", "SalaryStandardVeriHelper_2", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * 校验使用薪点是否已设置
     */
    private void veriAlreadySetCount(SalaryStandardBaseEntity stdBaseEntity, ValidateResult result) {
        int isUseSalaryCount = stdBaseEntity.getIsUseSalaryCount();
        // As with ranks, only a positive flag turns this check on.
        if (isUseSalaryCount <= 0) {
            return;
        }

        BigDecimal salaryCountAmount = stdBaseEntity.getSalaryCountAmount();
        // compareTo is used instead of equals so that an amount of 0.00 counts as zero. new
        // BigDecimal("0.00").compareTo(BigDecimal.ZERO) is 0, while equals would be false because
        // the scales differ. A null amount is also treated as not set.
        if (salaryCountAmount == null || salaryCountAmount.compareTo(BigDecimal.ZERO) == 0) {
            result.addErrorMsg(ResManager.loadKDString("使用薪点需设置薪点。", "SalaryStandardVeriHelper_15", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * 校验至少维护一项定调薪项目
     */
    private String veriAtLeastOneSalaryItem(List<SalaryStdItemEntity> itemEntities) {
        // 过滤定调薪项
        itemEntities = itemEntities.stream()
                .filter(e -> SalaryItemLabelEnum.STANDARD == e.getItemLabel())
                .collect(Collectors.toList());
        // Items with any label other than STANDARD are dropped first, so a list made up only of
        // other items still fails.
        if (itemEntities != null && !itemEntities.isEmpty()) {
            return null;
        }

        return ResManager.loadKDString("请添加定调薪项目。", "SalaryStandardVeriHelper_0", "swc-hcdm-business", new Object[0]);
    }

    /**
     * 校验至少维护一项薪等
     */
    private String veriAtLeastOneSalaryGrade(List<SalaryGradeEntity> gradeEntities) {
        // A null grade list and an empty grade list both produce the message. Any grade at all
        // passes, whatever its content.
        if (gradeEntities != null && !gradeEntities.isEmpty()) {
            return null;
        }

        return ResManager.loadKDString("未设置薪等。", "SalaryStandardVeriHelper_1", "swc-hcdm-business", new Object[0]);
    }

    /**
     * Returns null on success, like the other helpers, and is static because it uses no instance
     * state.
     */
    private static String veriAtLeastOneSalaryRank(List<SalaryRankEntity> rankEntities){
        // 只保留标准薪档
        List<SalaryRankEntity> setRankEntities = rankEntities.stream()
                .filter(e -> SalaryRankLabelEnum.STANDARD.equals(e.getRankLabel()))
                .collect(Collectors.toList());
        // The STANDARD label filter is applied again to whatever fetchStandardRank returned. Only
        // an empty filtered list produces the message.
        if (CollectionUtils.isEmpty(setRankEntities)) {
            return ResManager.loadKDString("未设置薪档。", "SalaryStandardVeriHelper_18", "swc-hcdm-business", new Object[0]);
        }
        return null;
    }
}
