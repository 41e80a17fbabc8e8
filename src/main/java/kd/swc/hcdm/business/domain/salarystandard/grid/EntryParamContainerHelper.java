/*
 * Builds the column definitions for the salary standard entry grids and for the contrast and query
 * screens, as lists of EntryParamContainer objects that EntryParamContainerBaseHelper later turns
 * into EntryAp or panel controls. The group-item builder walks item groups, then items, then
 * standard and special ranks, then interval properties, nesting group containers so each value
 * column sits under its item and, when needed, its rank. The tabular builder does the same without
 * ranks and leaves out hidden items. Every builder puts the currency or row index column first,
 * and each amount column is bound to the currency column through its key.
 */
package kd.swc.hcdm.business.domain.salarystandard.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardSmallEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ViewControlParam;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.domain.salarystandard.FieldTipsHelper;
import kd.swc.hcdm.business.domain.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.domain.salarystandard.converter.DecimalConverter;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldColumnWidthMapping;
import kd.swc.hcdm.business.domain.salarystandard.vo.FieldLockStatusMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;
import kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;

import org.apache.commons.collections.CollectionUtils;

/**
 * 分录参数构建辅助类
 *
 */
public class EntryParamContainerHelper {

    /**
     * Key given to the flex panel that createPanelAp builds for the contrast query fields.
     */
    private final static String KEY_QUERY_PANEL = "query_panel";

    /**
     * 多项多等级
     */
    public static List<EntryParamContainer> createEntryBuildParamForGroupItem(EntityMetadata entityMetadata, SalaryStandardSmallEntryData stdData) {
        // Containers are appended in creation order, so the currency column and the grade column
        // always come before any group or value column.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);

        // One currency column per build; every amount field below gets this column's key through
        // getOrGenKey, so all amount columns share the same currency.
        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        currencyParam.setKey("currencyfield");
        currencyParam.setVisible("");
        currencyParam.setEntityMetadata(entityMetadata);
        allContainer.add(currencyParam);

        // Items and ranks are taken from stdData once, and the same display, base, interval
        // property and view-control objects are passed down to every column builder.
        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();
        List<SalaryRankEntity> rankEntities = stdData.getRankEntities();

        DisplayParamEntity displayParam = stdData.getDisplayParam();
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        ViewControlParam viewCtrParam = stdData.getViewControlParam();

        // Items are merged into (group type, items) pairs; each pair may get its own top-level
        // header group below.
        List<Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>>> itemEntityPairList = SalaryStdItemHelper.mergeByItemType(itemEntities);
        // Ranks are sorted once by the display sort setting, before any per-item standard or
        // special rank list is drawn from them.
        rankEntities = GradeRankHelper.sortRankList(rankEntities, displayParam.getDisplaySalaryRankSort());

        // The grade text column is built for the GROUPITEMS view so its fixed field id differs
        // from the tabular one.
        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        allContainer.add(gradeContainer);

        // The helpers here are fetched as shared instances, while constraintMapping is created
        // fresh for each build and is not kept across calls.
        IntervalPropOperationFunction propOperationFunction = IntervalPropOperationFunction.getInstance();
        FieldLockStatusMapping fieldLockStatusMapping = FieldLockStatusMapping.getInstance();
        FieldTipsHelper fieldTipsHelper = FieldTipsHelper.getInstance();
        FieldColumnWidthMapping fieldColumnWidthMapping = FieldColumnWidthMapping.getInstance();
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        for (Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityPair : itemEntityPairList) {
            ItemGroupTypeEnum groupType = itemEntityPair.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityPair.getValue();
            // Skips a group type that has no items, so no empty header group is added for it.
            if (CollectionUtils.isEmpty(itemEntityPair.getValue())) {
                continue;
            }
            // Only FIXED and UNFIXED get a header group, keyed as "dgdg_" plus the enum name, e.g.
            // FIXED gives "dgdg_FIXED"; for any other group type topContainer stays null and that
            // group's items are attached with a null parent.
            GroupParamContainer topContainer = null;
            if (groupType == ItemGroupTypeEnum.FIXED
                    || groupType == ItemGroupTypeEnum.UNFIXED) {
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(String.format("%s_%s", "dgdg", groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(Boolean.FALSE);
                fixContainer.setEntityMetadata(entityMetadata);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            }
            for (SalaryStdItemEntity salaryStdItemEntity : salaryStdItemEntities) {
                // Per item, the sorted ranks are split into the standard ranks and the special
                // ranks that this item uses; either list may be empty.
                List<SalaryRankEntity> stdRankList = GradeRankHelper.getItemUseStdRankEntities(salaryStdItemEntity, rankEntities);
                List<SalaryRankEntity> spRankList = GradeRankHelper.getItemUseSpRankEntities(salaryStdItemEntity, rankEntities);
                // Tips are computed once per item and reused for every column of that item,
                // whatever its rank.
                Tips tips = fieldTipsHelper.getSalaryStdItemTips(salaryStdItemEntity, stdData.getStdBaseEntity());

                // Interval properties for standard ranks are computed once per item and reused for
                // each standard rank and for the rank-less case; special ranks get their own list
                // inside createRankLevelFieldContainer.
                List<IntervalPropEntity> propEntityListOfStandard = propOperationFunction.getIntervalPropWithExtForStdRank(
                    stdBaseEntity, salaryStdItemEntity, displayParam.getDisplayOnlySalaryCount(), propEntities);
                // 薪酬项目可见
                boolean itemIsVisible = DisplayParamHelper.getItemVisibleFlagByDisplayParam(salaryStdItemEntity, displayParam);
                // 计算没有 标准等级 和 特殊等级 的情况
                if (CollectionUtils.isEmpty(stdRankList) && CollectionUtils.isEmpty(spRankList)) {
                    // An item with neither standard nor special ranks gets no item group: its
                    // columns go straight under topContainer with a null rank, so the item name
                    // becomes the column or group label.
                    createRankLevelFieldContainer(entityMetadata, allContainer, currencyParam, displayParam, stdBaseEntity, propEntities, viewCtrParam, propOperationFunction, fieldLockStatusMapping, fieldColumnWidthMapping, constraintMapping, salaryStdItemEntity, tips, propEntityListOfStandard, itemIsVisible, topContainer, null);
                    continue;
                }
                // 薪酬项目 key
                GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper.createGroupParamContainer(
                    genGroupParamContainerKey(salaryStdItemEntity.getSalaryItemId().toString()),
                    salaryStdItemEntity.getItemName(), !itemIsVisible);
                // The item group key is "dgdg_" plus the salary item id, e.g. item id 1001 gives
                // "dgdg_1001"; the group is hidden when the display parameters hide the item.
                itemAsGroup.setTextAlign("center");
                // The item group is placed under the group-type header, or passed with a null
                // parent when the group type has no header.
                EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);

                // 计算 标准等级
                for (SalaryRankEntity rankEntity : stdRankList) {
                    // One column set per standard rank, in the sorted rank order.
                    createRankLevelFieldContainer(entityMetadata, allContainer, currencyParam, displayParam, stdBaseEntity, propEntities, viewCtrParam, propOperationFunction, fieldLockStatusMapping, fieldColumnWidthMapping, constraintMapping, salaryStdItemEntity, tips, propEntityListOfStandard, itemIsVisible, itemAsGroup, rankEntity);
                }
                // 没有薪酬等级字段
                if (CollectionUtils.isEmpty(stdRankList)) {
                    // An item that has special ranks but no standard ranks still gets one
                    // rank-less column set, labelled with the item name, ahead of its special-rank
                    // columns.
                    createRankLevelFieldContainer(entityMetadata, allContainer, currencyParam, displayParam, stdBaseEntity, propEntities, viewCtrParam, propOperationFunction, fieldLockStatusMapping, fieldColumnWidthMapping, constraintMapping, salaryStdItemEntity, tips, propEntityListOfStandard, itemIsVisible, itemAsGroup, null);
                }
                // 计算 特殊等级
                for (SalaryRankEntity rankEntity : spRankList) {
                    // Special-rank columns always follow the standard or rank-less columns of the
                    // same item.
                    createRankLevelFieldContainer(entityMetadata, allContainer, currencyParam, displayParam, stdBaseEntity, propEntities, viewCtrParam, propOperationFunction, fieldLockStatusMapping, fieldColumnWidthMapping, constraintMapping, salaryStdItemEntity, tips, propEntityListOfStandard, itemIsVisible, itemAsGroup, rankEntity);
                }
            }
        }
        return allContainer;
    }

    /**
     * Adds the value columns for one item and one rank, where a null rank means the item has no
     * rank. With exactly one interval property the single field goes directly under the given
     * parent and is labelled with the rank name, or the item name if there is no rank; with
     * several properties a rank group is created under the parent and holds one field per
     * property, e.g. three properties give one group with three columns.
     */
    private static void createRankLevelFieldContainer(EntityMetadata entityMetadata, List<EntryParamContainer> allContainer, CurrencyFieldParamContainer currencyParam, DisplayParamEntity displayParam, SalaryStandardBaseEntity stdBaseEntity, List<IntervalPropEntity> propEntities, ViewControlParam viewCtrParam, IntervalPropOperationFunction propOperationFunction, FieldLockStatusMapping fieldLockStatusMapping, FieldColumnWidthMapping fieldColumnWidthMapping, EntryFieldConstraintMapping constraintMapping, SalaryStdItemEntity salaryStdItemEntity, Tips tips, List<IntervalPropEntity> propEntityListOfStandard, boolean itemIsVisible, GroupParamContainer itemAsGroup, SalaryRankEntity rankEntity) {
        // A rank column is visible only when both the item and the rank are visible; a hidden item
        // therefore hides all of its rank columns.
        boolean rankVisible = itemIsVisible && DisplayParamHelper.getRankVisibleFlagByDisplayParam(rankEntity, displayParam);
        List<IntervalPropEntity> propList = propEntityListOfStandard;
        // Only a special-rank label switches to the special-rank property list; standard ranks and
        // the null rank keep the item-level list passed in.
        if (rankEntity != null && rankEntity.getRankLabel() == SalaryRankLabelEnum.SPECIAL) {    // 特殊薪酬等级
            propList = propOperationFunction.getIntervalPropWithExtForSpecialRank(stdBaseEntity, salaryStdItemEntity, rankEntity, displayParam.getDisplayOnlySalaryCount(), propEntities);
        }
        // The size check assumes propList is not null; an empty list takes the else branch and
        // yields a rank group with no fields.
        if (propList.size() == 1) {    // 一个区间属性, itemAsGroup 下面直接创建参数容器
            DecimalFieldParamContainer createParamContainerByRank = createParamContainerByRankForGroupItems(stdBaseEntity, salaryStdItemEntity, rankEntity, viewCtrParam, propList.get(0), entityMetadata, currencyParam.getOrGenKey(), rankVisible, tips, constraintMapping, fieldLockStatusMapping, fieldColumnWidthMapping);
            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, createParamContainerByRank);
        } else {
            DisplayParamHelper.getItemVisibleFlagByDisplayParam(salaryStdItemEntity, displayParam);
            // The rank group is labelled with the rank name, or the item name when no rank is
            // given, and is hidden when rankVisible is false.
            GroupParamContainer rankAsGroup = EntryParamContainerBaseHelper.createGroupParamContainer(
                genGroupParamContainerKey(salaryStdItemEntity.getSalaryItemId().toString() + "_" + (rankEntity == null ? "0" : String.valueOf(rankEntity.getRankId()))),
                rankEntity == null ? salaryStdItemEntity.getItemName() : rankEntity.getRankName(),
                !(rankVisible));
            rankAsGroup.setTextAlign("center");
            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, rankAsGroup);
            for (IntervalPropEntity intervalPropEntity : propList) {    // 多个区间属性
                // Each field in the rank group is labelled with its interval property's display
                // name rather than the rank name.
                DecimalFieldParamContainer container = createParamContainerByIntervalForGroupItems(stdBaseEntity, salaryStdItemEntity, rankEntity, intervalPropEntity, viewCtrParam, entityMetadata, currencyParam.getOrGenKey(), rankVisible, tips, constraintMapping, fieldLockStatusMapping, fieldColumnWidthMapping);
                EntryParamContainerBaseHelper.addChild(allContainer, rankAsGroup, container);
            }
        }
    }

    /**
     * 多项多等级视图时前端动态生成输入框控件
     *
     */
    private static DecimalFieldParamContainer createParamContainerByRankForGroupItems(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, ViewControlParam viewCtrParam, IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping, FieldLockStatusMapping fieldLockStatusMapping, FieldColumnWidthMapping fieldColumnWidthMapping) {
        // The field type depends on the standard type, the item, the rank and the property index;
        // only "decimalfield" and "amountfield" produce a container, and a null type would make
        // the string switch below throw a NullPointerException. The field id combines the "dgdf"
        // prefix, the view, this type, the item id, the rank id (0 when rank is null) and the
        // property index, so each item, rank and property gets a distinct column.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank, intervalPropEntity.getIntervalPropIndex());
        // 设置回显
        DynamicFieldIdGenerationParamForGroup idGenParam = new DynamicFieldIdGenerationParamForGroup("dgdf",
            SalaryStdGridDisplayTypeEnum.GROUPITEMS,
            fieldType, item.getSalaryItemId(),
            rank == null ? Long.valueOf("0") : rank.getRankId(), intervalPropEntity.getIntervalPropIndex());

        // The mapping's default lock state is combined with the view's canEdit flag and the
        // property's needLock flag, both for the lock string and for the highlight decision.
        Boolean defaultLockState = fieldLockStatusMapping.checkForGroupItem(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());
        // Highlighted fields get a translucent blue background; all other fields get an empty
        // background string.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";

        // Column width is looked up with the same standard type, item, rank and property index as
        // the field type.
        String width = fieldColumnWidthMapping.getFieldColWidthForGroupItemExt(stdBaseEntity.getType(), item, rank, intervalPropEntity.getIntervalPropIndex());
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        // Fields are always exportable, but importable is set only when the field is not
        // highlighted.
        features.setExportable(true);
        if (!light) {
            features.setImportable(true);
        }
        // Precision and scale of both decimal and amount fields come from this converter for the
        // same item, rank and property index.
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());
        switch (fieldType) {
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                // The textAlign argument is empty here because setDecimalFieldValue always
                // overrides it with right alignment; hidden is the inverse of isVisible.
                setDecimalFieldValue(decimalContainer, idGenParam, rank == null ? item.getItemName() : rank.getRankName(), lock, bgColor, width, !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, rank == null ? item.getItemName() : rank.getRankName(), lock, bgColor, width, !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                // Binds the amount field to the shared currency column so its values follow that
                // column's currency.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                // Any other field type yields null, which the caller passes on to addChild as is.
                return null;
        }
    }

    /**
     * 多个区间属性时，前端动态生成输入框控件
     *
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalForGroupItems(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, SalaryRankEntity rank, IntervalPropEntity intervalPropEntity, ViewControlParam viewCtrParam, EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping, FieldLockStatusMapping fieldLockStatusMapping, FieldColumnWidthMapping fieldColumnWidthMapping) {
        // Mirrors the rank-based builder for one interval property of a rank group: same field
        // type, field id, lock, highlight, width, features and converter rules, but the label is
        // the property display name and visibility comes from the caller's rank flag.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(stdBaseEntity.getType(), item, rank, intervalPropEntity.getIntervalPropIndex());
        // 设置回显
        DynamicFieldIdGenerationParamForGroup idGenParam = new DynamicFieldIdGenerationParamForGroup("dgdf",
            SalaryStdGridDisplayTypeEnum.GROUPITEMS,
            fieldType, item.getSalaryItemId(),
            rank == null ? Long.valueOf("0") : rank.getRankId(), intervalPropEntity.getIntervalPropIndex());

        Boolean defaultLockState = fieldLockStatusMapping.checkForGroupItem(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());

        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(), defaultLockState, intervalPropEntity.getNeedLock());
        // Same translucent highlight background as in the rank-based builder.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";

        // 列宽
        String width = fieldColumnWidthMapping.getFieldColWidthForGroupItemExt(stdBaseEntity.getType(), item, rank, intervalPropEntity.getIntervalPropIndex());
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        features.setExportable(true);
        if (!light) {
            // Importable only when not highlighted, matching the rank-based builder.
            features.setImportable(true);
        }
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity, item, rank, intervalPropEntity.getIntervalPropIndex());
        switch (fieldType) {
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                // Labelled with the interval property's display name so the columns inside a rank
                // group can be told apart.
                setDecimalFieldValue(decimalContainer, idGenParam, intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width, !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width, !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                // Amount fields are tied to the currency column key passed in by the caller.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                // Unmatched field types again yield null.
                return null;
        }
    }

    /**
     * 交错视图时，前端动态生成输入框控件
     *
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalPropForTabular(String displayName, SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item, ViewControlParam viewCtrParam, IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata, String currencyFieldId, boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping, FieldLockStatusMapping fieldLockStatusMapping) {
        // Tabular columns carry no rank: field type, field id, lock state and converter are all
        // derived from the standard type, item and property index only.
        String fieldType = constraintMapping.getFieldTypeHelper().getFieldTypeForTabularWithExt(stdBaseEntity.getType(), item, intervalPropEntity.getIntervalPropIndex());
        // 设置回显
        DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular("dgdf",
            SalaryStdGridDisplayTypeEnum.TABULAR, fieldType, item.getSalaryItemId(),
            intervalPropEntity.getIntervalPropIndex());

        // The lock string uses the tabular default lock state; no highlight is computed, so
        // tabular columns never get a background colour.
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(), fieldLockStatusMapping.checkForTabular(stdBaseEntity, item, intervalPropEntity.getIntervalPropIndex()), intervalPropEntity.getNeedLock());

        // A plain Features object is used, so import and export flags are not set here as they are
        // in the group-item view.
        Features features = new Features();
        // The converter is looked up with a null rank and cast to DecimalConverter to supply
        // precision and scale.
        DecimalConverter converter = (DecimalConverter) constraintMapping.getConverterWithExt(stdBaseEntity, item, null, intervalPropEntity.getIntervalPropIndex());
        switch (fieldType) {
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                // Background and width are passed as empty strings, so tabular columns keep
                // whatever width the base helper applies.
                setDecimalFieldValue(decimalContainer, idGenParam, displayName, lock, "", "", !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, idGenParam, displayName, lock, "", "", !isVisible, "", entityMetadata, tips, features, item.getSalaryItemId());
                // Amount fields bind to the shared currency column key.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                // Other field types yield null.
                return null;
        }
    }

    /**
     * 交错构建分录参数集合
     *
     */
    public static List<EntryParamContainer> createEntryBuildParamForTabular(EntityMetadata entityMetadata, SalaryStandardSmallEntryData stdData) {
        // Tabular grid columns start with the currency, grade and rank columns, followed by the
        // value columns of each item.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);

        // Same fixed "currencyfield" key as the group-item view; its key is handed to every amount
        // field.
        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        currencyParam.setKey("currencyfield");
        currencyParam.setVisible("");
        currencyParam.setEntityMetadata(entityMetadata);
        allContainer.add(currencyParam);

        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();

        DisplayParamEntity displayParam = stdData.getDisplayParam();
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        ViewControlParam viewCtrParam = stdData.getViewControlParam();

        // Ranks are not sorted or split here because the tabular view shows the rank as its own
        // text column rather than as column groups.
        List<Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>>> itemEntityPairList = SalaryStdItemHelper.mergeByItemType(itemEntities);


        // The grade column is built for the TABULAR view, giving it a different fixed field id
        // from the group-item grade column.
        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.TABULAR);
        allContainer.add(gradeContainer);

        TextFieldParamContainer rankContainer = createRankContainer(entityMetadata);
        // The rank column is hidden when the standard does not use salary ranks.
        rankContainer.setHidden(!stdData.getStdBaseEntity().isUseSalaryRank());
        allContainer.add(rankContainer);

        // A fresh constraint mapping per build, while the other helpers are shared instances.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        IntervalPropOperationFunction intervalPropOperationFunction = IntervalPropOperationFunction.getInstance();
        FieldLockStatusMapping fieldLockStatusMapping = FieldLockStatusMapping.getInstance();
        FieldTipsHelper fieldTipsHelper = FieldTipsHelper.getInstance();
        for (Pair<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityPair : itemEntityPairList) {
            ItemGroupTypeEnum groupType = itemEntityPair.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityPair.getValue();
            // Empty item groups are skipped so no empty header is added.
            if (CollectionUtils.isEmpty(salaryStdItemEntities)) {
                continue;
            }
            GroupParamContainer topContainer;
            // As in the group-item view, only FIXED and UNFIXED get a "dgdg_" header group; other
            // types leave topContainer null.
            if (groupType == ItemGroupTypeEnum.FIXED
                    || groupType == ItemGroupTypeEnum.UNFIXED) {
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(String.format("%s_%s", "dgdg", groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(Boolean.FALSE);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            } else {
                topContainer = null;
            }
            for (SalaryStdItemEntity itemEntity : salaryStdItemEntities) {
                // Interval properties for the standard rank are fetched before the visibility
                // check, per item.
                List<IntervalPropEntity> propEntityList = intervalPropOperationFunction.getIntervalPropWithExtForStdRank(stdBaseEntity, itemEntity, displayParam.getDisplayOnlySalaryCount(), propEntities);
                boolean isVisible = DisplayParamHelper.getItemVisibleFlagByDisplayParam(itemEntity, displayParam);
                // Hidden items are left out entirely, unlike the group-item view which keeps
                // hidden columns; as a result isVisible is always true below and no tabular column
                // is built hidden.
                if (!isVisible) {
                    continue;
                }
                Tips tips = fieldTipsHelper.getSalaryStdItemTips(itemEntity, stdBaseEntity);
                // A single interval property gives one column labelled with the item name directly
                // under the header; several properties give an item group with one column per
                // property.
                if (propEntityList.size() == 1) {
                    DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(itemEntity.getItemName(), stdBaseEntity, itemEntity, viewCtrParam, propEntityList.get(0), entityMetadata, currencyParam.getOrGenKey(), isVisible, tips, constraintMapping, fieldLockStatusMapping);
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, paramContainer);
                } else {
                    // Item group key is "dgdg_" plus the salary item id, as in the group-item
                    // view.
                    GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper.createGroupParamContainer(
                        genGroupParamContainerKey(itemEntity.getSalaryItemId().toString()),
                        itemEntity.getItemName(), !isVisible);
                    itemAsGroup.setTextAlign("center");
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);
                    for (IntervalPropEntity propEntity : propEntityList) {
                        // Tips are passed as null here, so only the single-column form of an item
                        // carries item tips.
                        DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(propEntity.getIntervalPropDisplayName(), stdBaseEntity, itemEntity, viewCtrParam, propEntity, entityMetadata, currencyParam.getOrGenKey(), isVisible, null, constraintMapping, fieldLockStatusMapping);
                        EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup, paramContainer);
                    }
                }
            }
        }
        // The list order is the column order used by createControlAp.
        return allContainer;
    }

    /**
     * 根据对比配置属性动态生成对比属性控件配置
     *
     */
    public static List<EntryParamContainer> createMulBaseParamForContrast(EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {


        // Sorts a copy so the caller's list keeps its order; a null list throws at the copy.
        List<ContrastPropEntity> contrastPropEntitiesTemp = new ArrayList<>(contrastPropEntities);
        // Ascending by property index, e.g. indexes 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(contrastPropEntitiesTemp, Comparator.comparingInt(ContrastPropEntity::getPropIndex));

        List<EntryParamContainer> mulBaseParamForContrast = new ArrayList<>(contrastPropEntitiesTemp.size());
        for (ContrastPropEntity contrastPropEntity : contrastPropEntitiesTemp) {
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            // 设置主键
            DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular("dgdf",
                SalaryStdGridDisplayTypeEnum.TABULAR,
                "mulbasedatafield",
                contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(idGenParam);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            // Uses the full five-status lock string, the same one the grade and rank columns use.
            container.setLock("new,edit,view,submit,audit");
            container.setEntityMetadata(entityMetadata);
            // The base data type of the multi-select field comes from the property config's object
            // type id.
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            // Selected base data is shown by its "name" property.
            container.setDisplayProp("name");
            mulBaseParamForContrast.add(container);
        }
        return mulBaseParamForContrast;
    }

    /**
     * Builds the tabular column list and converts it into an entry control through the base
     * helper.
     */
    public static EntryAp createEntryApForTabular(EntityMetadata entityMetadata, SalaryStandardSmallEntryData stdData) {
        List<EntryParamContainer> containers = createEntryBuildParamForTabular(entityMetadata, stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * Builds the group-item column list and converts it into an entry control through the base
     * helper.
     */
    public static EntryAp createEntryApForGroupItem(EntityMetadata entityMetadata, SalaryStandardSmallEntryData stdData) {
        List<EntryParamContainer> containers = createEntryBuildParamForGroupItem(entityMetadata, stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }


    /**
     * 创建对比分录参数集合
     *
     */
    public static List<EntryParamContainer> createEntryBuildParamForContrast(EntityMetadata entityMetadata, SalaryStandardBaseEntity stdBaseEntity, List<ContrastPropEntity> contrastPropEntities) {
        // Capacity is the property count plus 3 for the row index, grade_rank and lookup columns;
        // a null list throws here.
        List<EntryParamContainer> allContainer = new ArrayList<>(contrastPropEntities.size() + 3);
        // 排序
        Collections.sort(contrastPropEntities, Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        // 序号
        IntegerFieldParamContainer rowIndexFieldParam = createRowIndexFieldParam();
        // The hidden row index column is always first.
        allContainer.add(rowIndexFieldParam);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            // Each contrast column takes its width from the property config.
            container.setWidth(contrastPropEntity.getPropConfigEntity().getWidth());
            // 设置回显
            DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular("dgdf",
                SalaryStdGridDisplayTypeEnum.TABULAR,
                "mulbasedatafield",
                contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(idGenParam);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setEntityMetadata(entityMetadata);
            // Only the "view" status is listed in the lock here, unlike the full five-status lock
            // used on the fixed columns.
            container.setLock("view");
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            // Fuzzy query is switched off on these base data fields.
            container.setOpenFuzzyQuery(false);
            allContainer.add(container);
        }

        // Fixed grade_rank column after all property columns: a left-aligned hyperlink text
        // column, width 100, with the full five-status lock.
        TextFieldParamContainer gradeRankContainer = new TextFieldParamContainer();
        gradeRankContainer.setHyperlink(true);
        gradeRankContainer.setLock("new,edit,view,submit,audit");
        gradeRankContainer.setWidth("100");
        gradeRankContainer.setTextAlign("left");
        // Fixed columns use DynamicCommonFieldIdGenerationParam with the "dgff" prefix and a plain
        // key, so their ids do not depend on any property config.
        gradeRankContainer.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "grade_rank"));
        gradeRankContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_RANK_FIELD_NAME());
        gradeRankContainer.setFeatures(new Features());
        gradeRankContainer.setEntityMetadata(entityMetadata);
        allContainer.add(gradeRankContainer);

        // Operation column "lookup" is last: a centred hyperlink column, width 70, with the full
        // five-status lock.
        TextFieldParamContainer opContainer = new TextFieldParamContainer();
        opContainer.setHyperlink(true);
        opContainer.setLock("new,edit,view,submit,audit");
        opContainer.setWidth("70");
        opContainer.setTextAlign("center");
        opContainer.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "lookup"));
        opContainer.setName(SalaryStandardConstants.FORM_STATIC_OPERATE_FIELD_NAME());
        Features features = new Features();
        // Both import and export are turned off explicitly for the operation column.
        features.setExportable(Boolean.FALSE);
        features.setImportable(Boolean.FALSE);
        opContainer.setFeatures(features);
        opContainer.setEntityMetadata(entityMetadata);
        allContainer.add(opContainer);

        return allContainer;
    }

    /**
     * Hidden integer column whose name and control property name are both "rowindex", with a
     * "dgff" field id; shared by the contrast builders.
     */
    public static IntegerFieldParamContainer createRowIndexFieldParam() {
        IntegerFieldParamContainer rowIndexFieldParam = new IntegerFieldParamContainer();
        rowIndexFieldParam.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "rowindex"));
        rowIndexFieldParam.setName("rowindex");
        rowIndexFieldParam.setControlPropName("rowindex");
        rowIndexFieldParam.setHidden(true);
        return rowIndexFieldParam;
    }

    /**
     * 构建 分录 AP
     *
     */
    public static EntryAp createEntryApForContrastRelationSettingGrid(String key) {
        // Entry control with the given key, showing a selection checkbox and a sequence number
        // column.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        entryAp.setShowSelChexkbox(true);
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 生成薪酬对比查询面板的配置属性
     */
    public static List<EntryParamContainer> createMulBaseParamForQueryPanel(EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {
        // Query panel fields are taken in the caller's order without sorting; each id is "dqpdf"
        // plus the property config id as text, so a null config id throws.
        List<EntryParamContainer> allParams = new ArrayList<>(contrastPropEntities.size());
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer param = new MulBasedataFieldParamContainer();
            param.setName(contrastPropEntity.getPropConfigEntity().getName());
            param.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dqpdf", contrastPropEntity.getPropConfigId().toString()));
            param.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            allParams.add(param);
        }
        return allParams;

    }

    /**
     * Only FieldParamContainer entries become panel items; any other container type in the list is
     * passed over without error.
     */
    public static FlexPanelAp createPanelAp(List<EntryParamContainer> containers) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(KEY_QUERY_PANEL);
        for (EntryParamContainer entryParamContainer : containers) {
            if (entryParamContainer instanceof FieldParamContainer) {
                FieldParamContainer fieldParamContainer = (FieldParamContainer) entryParamContainer;
                // Each field becomes an entry field control, gets a right margin and is added to
                // the panel in list order.
                EntryFieldAp createFieldAp = fieldParamContainer.createEntryFieldAp();
                setMarginRight(createFieldAp);
                flexPanelAp.getItems().add(createFieldAp);
            }
        }
        return flexPanelAp;
    }

    /**
     * A new Style is set on the control, replacing any style it had, with only a 70px right
     * margin.
     */
    private static void setMarginRight(EntryFieldAp mulBaseDataFieldAp) {
        Margin margin = new Margin();
        Style style = new Style();
        margin.setRight("70px");
        style.setMargin(margin);
        mulBaseDataFieldAp.setStyle(style);
    }

    /**
     * Applies the shared base field settings first; the alignment, data scope and null settings
     * that follow override whatever the base step set for them.
     */
    public static void setDecimalFieldValue(DecimalFieldParamContainer decimalContainer, FieldIdGenerationParam idGenParam, String name, String lock, String backColor, String width, boolean hidden, String textAlign, EntityMetadata entityMetadata, Tips tips, Features features, Long itemId) {
        EntryParamContainerBaseHelper.setBaseFieldValue(decimalContainer, idGenParam, name, lock, backColor, width, hidden, textAlign, entityMetadata, tips, features);
        // Always right-aligns numbers, whatever textAlign the caller passed.
        decimalContainer.setTextAlign("right");
        // The data scope depends only on the salary item id, not on the rank or property.
        decimalContainer.setDataScope(getDataScopeById(itemId));
        // Empty values are allowed in every decimal and amount column.
        decimalContainer.setEnableNull(Boolean.TRUE);
    }

    /**
     * Returns "[0,100]" only for the item whose id equals S_ITEM_FIXEDSALARYSCALE and "[0,]" with
     * no upper bound for every other id; equals on the constant also handles a null itemId by
     * returning "[0,]".
     */
    private static String getDataScopeById(Long itemId) {
        if (SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE.equals(itemId)) {
            return "[0,100]";
        }
        return "[0,]";
    }

    /**
     * Grade column shared by both grid views; its fixed id uses the "dgff" prefix, the given view
     * type, "textfield" and "grade", so each view gets its own id. It is centred, width 60, not a
     * hyperlink, and uses the full five-status lock.
     */
    public static TextFieldParamContainer createGradeContainer(EntityMetadata entityMetadata, SalaryStdGridDisplayTypeEnum type) {
        TextFieldParamContainer gradeContainer = new TextFieldParamContainer();
        gradeContainer.setFieldIdGenerationParam(new FixedFieldIdGenerationParam("dgff", type, "textfield", "grade"));
        gradeContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_FIELD_NAME());
        gradeContainer.setHyperlink(Boolean.FALSE);
        gradeContainer.setBackColor("");
        gradeContainer.setLock("new,edit,view,submit,audit");
        gradeContainer.setEntityMetadata(entityMetadata);
        gradeContainer.setWidth("60");
        gradeContainer.setFeatures(new Features());
        gradeContainer.setTextAlign("center");
        return gradeContainer;
    }

    /**
     * Rank column used only by the tabular grid, so its fixed id always carries TABULAR; unlike
     * the grade column no width is set.
     */
    public static TextFieldParamContainer createRankContainer(EntityMetadata entityMetadata) {
        TextFieldParamContainer rankContainer = new TextFieldParamContainer();
        rankContainer.setFieldIdGenerationParam(new FixedFieldIdGenerationParam("dgff",
            SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "rank"));
        rankContainer.setName(SalaryStandardConstants.FORM_STATIC_RANK_FIELD_NAME());
        rankContainer.setHyperlink(Boolean.FALSE);
        rankContainer.setBackColor("");
        rankContainer.setLock("new,edit,view,submit,audit");
        rankContainer.setFeatures(new Features());
        rankContainer.setEntityMetadata(entityMetadata);
        rankContainer.setTextAlign("center");
        return rankContainer;
    }

    /**
     * Group keys are "dgdg_" plus the given key, e.g. "1001" gives "dgdg_1001"; the same prefix is
     * used for the group-type headers.
     */
    private static String genGroupParamContainerKey(String groupKey) {
        return String.format("%s_%s", "dgdg", groupKey);
    }

}
