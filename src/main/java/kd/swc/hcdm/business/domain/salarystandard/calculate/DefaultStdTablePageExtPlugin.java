/*
 * Default page extension for the salary standard grid. Each handler reads the standard, item, rank
 * or grid details from its event, asks a helper or mapping for the default value and writes that
 * value back onto the event. The handlers share no state, so they can be called in any order. When
 * a handler sets nothing, the event keeps the value it already held.
 */
package kd.swc.hcdm.business.domain.salarystandard.calculate;

import com.google.common.collect.Sets;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetNumberConstraintEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetPreviewStyleEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.enums.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.domain.salarystandard.FieldTypeHelper;
import kd.swc.hcdm.business.domain.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldColumnWidthMapping;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldLockStatusMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;

/**
 * description: 薪酬标准表页面扩展插件
 */
public class DefaultStdTablePageExtPlugin implements IStdTablePageExtPlugin {

    @Override
    public void onGetSalaryStdItemTips(OnGetItemTipsEventArgs evt) {
        // Only the fixed-salary scale item gets a tip. Its text is loaded from the swc-hcdm-common
        // resource under SalaryStdGridTips_0 and says the value comes from the fixed salary total
        // divided by the total.
        if (evt.getItemEntity().getSalaryItemId().equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE)) {
            evt.setTips(ResManager.loadKDString("根据“固薪合计/合计”得出的值", "SalaryStdGridTips_0", "swc-hcdm-common"));
        }
    }

    @Override
    public void onGetIntervalProp(OnGetIntervalPropEventArgs evt) {
        // Without a special rank, the default interval properties are built from the standard, the
        // item, the salary-count display flag and the original list. With a special rank, the
        // original list goes through the CREATESMALLESTTONEWLIST operation instead.
        if (evt.getSpecialRank() == null) {
            List<IntervalPropEntity> list = IntervalPropOperationFunction
                    .getDefaultIntervalPropEntities(evt.getStdBaseEntity(),
                            evt.getItemEntity(), evt.getDisplayOnlySalaryCount(), evt.getOriginalIntervalPropList());
            evt.setIntervalPropList(list);
        } else {
            evt.setIntervalPropList(
                    IntervalPropOperationFunction
                            .invokeFunction(evt.getOriginalIntervalPropList(),
                                    IntervalPropOperationKey.CREATESMALLESTTONEWLIST));
        }

    }

    @Override
    public void onGetFieldTypeForGroupItem(OnGetFieldParamEventArgs evt) {
        // Group-item and tabular layouts use separate defaults, and the tabular one takes no rank.
        String fieldType = FieldTypeHelper.getDefaultFieldTypeForGroupItem(evt.getType(), evt.getItemEntity(),
                evt.getRankEntity(), evt.getSeq());
        evt.setFieldType(fieldType);

    }

    @Override
    public void onGetFieldTypeForTabular(OnGetFieldParamEventArgs evt) {
        String fieldType = FieldTypeHelper.getDefaultFieldTypeForTabular(evt.getType(), evt.getItemEntity()
                , evt.getSeq());
        evt.setFieldType(fieldType);
    }

    @Override
    public void onGetFieldLockStatus(OnGetFieldLockStatusEventArgs evt) {
        // 默认表格列表模式下所有的字段都是锁定状态
        if (evt.getGridType().equals(SalaryStdGridDisplayTypeEnum.TABULAR)) {
            evt.setLockStatus(Boolean.TRUE);
        }
        // 默认组合模式下的按薪点锁定
        if (evt.getGridType().equals(SalaryStdGridDisplayTypeEnum.GROUPITEMS)) {
            // In group-item mode the default lock depends on the item, the rank, the column
            // sequence and the calculation method.
            Boolean status = FieldLockStatusMapping.getDefaultLockStatusOfGroup(evt.getItemEntity(),
                    evt.getRankEntity(), evt.getSeq(), evt.getCalcMethodEntity());
            evt.setLockStatus(status);
        }
    }

    @Override
    public void onGetFieldColumnWidth(OnGetFieldParamEventArgs evt) {
        // The column width always comes from the group-item mapping, whatever grid type the event
        // carries; that type is passed along to the mapping.
        String width = FieldColumnWidthMapping.getDefaultFieldColWidthForGroupItem(evt.getType(), evt.getItemEntity(),
                evt.getRankEntity(), evt.getSeq());
        evt.setFieldWidth(width);
    }

    @Override
    public void onGetNumberConstraint(OnGetNumberConstraintEventArgs evt) {
        // The default converter is cast to DecimalConverter. When no converter applies, the data
        // scope, precision and scale stay unset on the event.
        DecimalConverter converter = (DecimalConverter) EntryFieldConstraintMapping.getDefaultConverter(evt.getStdBaseEntity(),
                evt.getItemEntity(),
                evt.getRankEntity(), evt.getSeq());
        if (converter != null) {
            evt.setDataScope(converter.getDataScope());
            evt.setPrecision(converter.getPrecision());
            evt.setScale(converter.getScale());
        }
    }

    @Override
    public void onGetPreviewStyle(OnGetPreviewStyleEventArgs evt) {
        // List is the default preview style, and the empty set means no preview style is hidden.
        evt.setDefaultPrivewStyle(PreviewStyleEnum.LIST);
        evt.setNeedHiddenPrivewStyleSet(Sets.newHashSet());
    }

    @Override
    public void onGetDisplayParam(OnGetDefaultDisplayParamEventArgs evt) {
        SalaryStandardBaseEntity standardBaseEntity = evt.getStandardBaseEntity();
        SalaryStandardTypeEnum type = evt.getStandardBaseEntity().getType();
        // Types other than salary count and broadband get an empty DisplayParamEntity, not null.
        DisplayParamEntity param = new DisplayParamEntity();
        if (SalaryStandardTypeEnum.SALARYCOUNT == type) {
            param = DisplayParamHelper.getDefaultParamForSalaryCount(standardBaseEntity);
        } else if (SalaryStandardTypeEnum.BROADBAND == type) {
            param = DisplayParamHelper.getDefaultParamForBroadband(standardBaseEntity);

        }
        evt.setDisplayParam(param);
    }
}
