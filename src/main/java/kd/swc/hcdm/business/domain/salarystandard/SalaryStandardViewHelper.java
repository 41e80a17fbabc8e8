/*
 * Builds and fills the dynamic entry grid that shows a salary standard. The grade style in the
 * display parameter picks one of two layouts: group-items, with one row per grade, or tabular,
 * with one row per grade and rank pair. `createEntryAp` and `registerProperty` shape the control
 * and its properties. `setFormData` then fills rows by decoding each amount field's name into a
 * key for the grouped standard data, and can narrow the rows to a serialized grade-rank range.
 * Both fill paths put the currency read from `bd_currency` on every row, and the lock and
 * highlight helpers derive field state from edit flags.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardSmallEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.ContrastDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/***视图页面辅助类
 */
public class SalaryStandardViewHelper {

    public static final String HIGHLIGHTCOLOR = "rgba(85,130,243,0.1)";

    //币别默认精度
    public static final int DEFAULT_PRECISION = 2;

    /**
     * Locks the field in every listed form status when the table is not editable (`tableCanEdit`
     * <= 0), when the default lock flag is set, or when any interval property asks for a lock (a
     * positive count). Otherwise it returns an empty string, meaning no lock. For example, (1,
     * false, 0) gives "" and (1, false, 2) gives the full status list.
     */
    public static String getFieldLockStatus(int tableCanEdit, Boolean defaultLockStatus, int intervalPropNeedLock) {
        boolean needLock = tableCanEdit <= 0 || defaultLockStatus || intervalPropNeedLock > 0;
        return needLock ? "new,edit,view,submit,audit" : "";
    }

    /**
     * Highlighting is stricter than locking: `tableCanEdit` must be exactly 1 and an interval lock
     * must equal exactly 1. So (1, false, 2) is locked by `getFieldLockStatus` but not
     * highlighted, and (0, true, 0) is locked but not highlighted.
     */
    public static boolean checkFieldHighLight(int tableCanEdit,Boolean defaultLockStatus,int intervalPropNeedLock) {
        return tableCanEdit == 1 && (defaultLockStatus || intervalPropNeedLock == 1);
    }

    /**
     * Case-sensitive prefix match on property names, returned as a new list in the input order; an
     * empty input or no match gives an empty list.
     */
    public static List<IDataEntityProperty> findPropertyWithPrefix(List<IDataEntityProperty> properties,String prefix){
        return properties.stream().filter(property->property.getName().startsWith(prefix)).collect(Collectors.toList());
    }

    public static SalaryGradeEntity fetchGradeFromEntryRow(DynamicObject rowData, List<SalaryGradeEntity> gradeEntities){
        // Builds the grade column key with the same parameters `setFormDataForGroupItem` uses, so
        // the name read here is the one that method wrote. The grade is then found by its display
        // name, not by id.
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff", SalaryStdGridDisplayTypeEnum.GROUPITEMS,"textfield","grade").generateKey();
        String gradeName = rowData.getString(gradeFieldKey);
        return GradeRankHelper.getGradeByName(gradeEntities, gradeName);
    }

    public static EntryAp createEntryAp(EntityMetadata entityMetadata, SalaryStandardSmallEntryData stdData){
        // Any grade style that maps to neither group-items nor tabular falls back to a plain entry
        // control keyed "entryentity" with no salary-specific columns.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(stdData.getDisplayParam().getDisplayGradeStyle());
        if(displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS){
            return EntryParamContainerHelper.createEntryApForGroupItem(entityMetadata,stdData);
        }else if(displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR){
            return EntryParamContainerHelper.createEntryApForTabular(entityMetadata,stdData);
        }
        return EntryParamContainerBaseHelper.createEntryAp("entryentity");
    }

    public static void registerProperty(SalaryStandardSmallEntryData stdData, EntryType entryType, IDataEntityProperty entryProperty, Object rowIndex) {
        // In group-items, a non-null `rowIndex` marks the preview case and null marks the design
        // case, which only changes the entry label. Tabular ignores `rowIndex`, and an
        // unrecognized style registers nothing and leaves the labels unchanged.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(stdData.getDisplayParam().getDisplayGradeStyle());
        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            if (null != rowIndex) {
                // 预览模式-纵向展示模式
                setEntryName(entryType, entryProperty, SalaryStandardConstants.PREVIEW_STYLE_SECOND());
            } else {
                // 引入薪酬策略模式-纵向展示模式
                setEntryName(entryType, entryProperty, SalaryStandardConstants.SALARYSTD_DESIGN());
            }
            registerPropertyForGroupItem(stdData, entryType);
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {
            // 预览模式-横向展示模式
            setEntryName(entryType, entryProperty, SalaryStandardConstants.PREVIEW_STYLE_FIRST());
            registerPropertyForTabular(stdData, entryType);
        }
    }

    private static void setEntryName(EntryType entryType, IDataEntityProperty entryProperty, String entryDisplayName) {
        entryType.setDisplayName(new LocaleString(entryDisplayName));
        // The property's existing `LocaleString` is changed in place for the current locale, so
        // its values for other locales are kept, while the entry type gets a fresh `LocaleString`.
        LocaleString localeString = entryProperty.getDisplayName();
        localeString.setLocaleValue(entryDisplayName);
    }

    private static void registerPropertyForTabular(SalaryStandardSmallEntryData stdData, EntryType entryType) {
        // Builds the tabular parameter containers from `stdData` and registers them as properties
        // on `entryType`; the group-item variant below follows the same two steps with its own
        // builder.
        List<EntryParamContainer> params = EntryParamContainerHelper.createEntryBuildParamForTabular(null , stdData);

        EntryParamContainerBaseHelper.registProp(params, entryType);
    }

    public static void registerPropertyForGroupItem(SalaryStandardSmallEntryData stdData, EntryType entryType) {
        List<EntryParamContainer> params = EntryParamContainerHelper.createEntryBuildParamForGroupItem(null , stdData);

        EntryParamContainerBaseHelper.registProp(params, entryType);
    }


    public static void setFormData(DynamicObjectCollection rows, SalaryStandardEntryData stdData, Object graderankrange) {
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(stdData.getDisplayParam().getDisplayGradeStyle());
        List<GradeRankValue> rangeCodeArr = null;
        // `graderankrange` must be a serialized `String` when present. Null, or a value that
        // deserializes to null, leaves `rangeCodeArr` null, which means every grade and rank is
        // shown.
        if (graderankrange != null) {
            GradeRankRangeRunTimeBean rangeDBEntity = ContrastRowDataEntity.deserializeGradeRank((String) graderankrange);
            if (rangeDBEntity != null) {
                rangeCodeArr = rangeDBEntity.getRangeCodeArr();
            }
        }
        // Only standard ranks count toward `carryBit`. For example, 3 standard ranks give a
        // `carryBit` of 3, while no ranks give 1, so the range decoding never multiplies by zero.
        List<SalaryRankEntity> stdRankEntities = GradeRankHelper.fetchStandardRank(stdData.getRankEntities());
        // step1 获取全部的gradeRankKey, 由于使用不范围进行过滤, 所以需要乘以职级的数量
        int carryBit = stdRankEntities.size() == 0 ? 1 : stdRankEntities.size();
        // A null key list is the full-display signal both fill paths rely on: group-items gets it
        // as `allRange`, and tabular rebuilds a full list from it.
        List<GradeRankKey> gradeRankKeyList = rangeCodeArr == null ? null : GradeRankHelper.getGradeRankKeyFromRangeCode(rangeCodeArr, carryBit, stdData.getGradeEntities(), stdRankEntities);

        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            setFormDataForGroupItem(stdData, rows, gradeRankKeyList, rangeCodeArr == null);
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {
            setFormDataForTabular(stdData.getStdBaseEntity(), rows, stdData.getItemEntities(), stdData.getGradeEntities(), stdData.getRankEntities(), gradeRankKeyList, stdData.getStdDataEntities(), stdData.getDisplayParam());
        }
    }

    /**
     * Fills one row per grade. Each amount column's name encodes an item and a rank, so a single
     * row holds every item for every rank of that grade.
     */
    private static void setFormDataForGroupItem(SalaryStandardEntryData stdData, DynamicObjectCollection rows, List<GradeRankKey> gradeRankKeyList, boolean allRange) {
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<SalaryGradeEntity> gradeEntities = stdData.getGradeEntities();
        DisplayParamEntity displayParam = stdData.getDisplayParam();
        List<SalaryStdDataEntity> data = stdData.getStdDataEntities();
        Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupBySalaryItemId(stdData.getItemEntities());
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(stdData.getRankEntities());
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = new HashMap<>(16);
        // With a range, only grades that appear as keys of the range map get a row. Without one,
        // the map stays empty and all grades are used, because the `allRange` branch never reads
        // it.
        if(gradeRankKeyList != null){
            gradeEntitySetMap = ContrastDataHelper.getGradeRankEntityMap(gradeRankKeyList);
            gradeEntities = new ArrayList<>(gradeEntitySetMap.keySet());
        }

        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        // Group k1: gradeId, v: data
        Map<Long, List<SalaryStdDataEntity>> gradeDataMap = SalaryStdDataHelper.groupByGrade(data);
        // Sorting runs after the narrowing, so row order follows the display sort setting and not
        // the `HashMap` key order.
        gradeEntities = GradeRankHelper.sortGradeList(gradeEntities, displayParam.getDisplaySalaryGradeSort());

        // Group k1: gradeId, k2:field, v:amount
        Map<Long, Map<String,BigDecimal>> dataMap = SalaryStdDataHelper.groupDataForGroupItemFieldKey(gradeDataMap,gradeEntities);


        // 从数据库中查询出币别信息
        DynamicObject currencyFromDb = queryCurrencyFromDb(stdBaseEntity.getCurrencyId());

        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff", SalaryStdGridDisplayTypeEnum.GROUPITEMS,"textfield","grade").generateKey();
        String currencyFieldKey = "currencyfield";

        // Each grade gets a new row of the entry's dynamic type. Every property is visited by
        // name, and properties that match no branch stay unset.
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            // 通过职等id获取对应的职等数据
            Map<String, BigDecimal> tempData = dataMap.get(gradeEntity.getGradeId());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                if(SWCStringUtils.equals(tempPropertyName,gradeFieldKey)){
                    // 职等字段
                    tempRow.set(tempPropertyName,gradeEntity.getGradeName());
                    continue;
                }else if(SWCStringUtils.equals(tempPropertyName,currencyFieldKey)){
                    // 币别信息
                    tempRow.set(tempPropertyName,currencyFromDb);
                    continue;
                }else if(!SWCStringUtils.startsWithIgnoreCase(tempPropertyName,"dgdf")){
                    continue;
                }
                // The property name is parsed back into its item id, rank id and data key. The
                // data key indexes `tempData`, which `groupDataForGroupItemFieldKey` grouped under
                // the same key scheme.
                DynamicFieldIdGenerationParamForGroup paramForGroup = DynamicFieldIdGenerationParamForGroup.parseFrom(tempPropertyName);
                Long itemId = paramForGroup.getItemId();
                Long rankId = paramForGroup.getRankId();
                String matchedKey = paramForGroup.generateDataMatchedKey();
                // 全量展示, 直接设值.
                if(allRange){
                    // Full display copies every amount as is, with no rank or item label checks.
                    tempRow.set(tempPropertyName,tempData.get(matchedKey));
                    continue;
                }
                // The ranks the range allows for this grade; this can be null when nothing is
                // allowed.
                Set<SalaryRankEntity> salaryRankEntities = gradeEntitySetMap.get(gradeEntity);
                /*
                 * 指定范围展示, 通过gradeRankKey的数据和现有 (职等, 职级)进行映射. 查看是否需要展示对应的值
                 * 同时存在两个判断条件.
                 *  1. rankEntity, 如果当前轮询的(职等, 职级)组合在gradeRankKeyList不存在. 取消赋值操作, return
                 *  2. itemId, 如果对应的薪酬项不属于简化指标库, 则将对应的薪酬项对应的数值赋值. 如果属于简化指标库, 则需要对应的职级是标准职级, 才会对应的值进行更新操作.
                 */
                SalaryStdItemEntity stdItemEntity = itemMap.get(itemId);
                SalaryRankEntity rankEntity = rankEntityMap.get(rankId);
                // Range filtering applies only when both the item and the rank are labelled
                // STANDARD. A missing or non-standard item or rank is always shown. For example, a
                // standard item with a non-standard rank is shown, and a standard item with a
                // standard rank outside the allowed set is left empty.
                if(stdItemEntity == null || stdItemEntity.getItemLabel() != SalaryItemLabelEnum.STANDARD || rankEntity == null || rankEntity.getRankLabel() != SalaryRankLabelEnum.STANDARD){
                    //非标准薪酬项, 或者标准薪酬项的职级条件满足.
                    tempRow.set(tempPropertyName,tempData.get(matchedKey));
                    continue;
                }

                // 添加对标准薪酬项, 和标准职级的筛选
                if(null != salaryRankEntities && salaryRankEntities.contains(rankEntity)){
                    // The value is written only when the allowed set contains this rank, which
                    // depends on how `SalaryRankEntity` defines equality and hashing.
                    tempRow.set(tempPropertyName,tempData.get(matchedKey));
                }
            }
            // Rows are appended in sorted grade order, after any rows already in `rows`.
            rows.add(tempRow);
        }
    }

    /**
     * Fills one row per grade and rank pair. Each row holds the grade name, the rank name, the
     * currency and one amount per item column.
     */
    private static void setFormDataForTabular(SalaryStandardBaseEntity stdBaseEntity, DynamicObjectCollection rows, List<SalaryStdItemEntity> itemEntities, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, List<GradeRankKey> gradeRankKeyList, List<SalaryStdDataEntity> data, DisplayParamEntity displayParam) {
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();

        // The full-display list is the cross product of the grades and every rank entity passed
        // in. The range path, by contrast, builds its keys from standard ranks only.
        if(gradeRankKeyList == null){
            // 全量展示时, 以前的所有职等和职级将会正交拼接成为行展示.
            gradeRankKeyList = GradeRankHelper.getAllGradeRankKeyList(gradeEntities, rankEntities);
        }

        // 从数据库中查询出币别信息
        DynamicObject currencyFromDb = queryCurrencyFromDb(stdBaseEntity.getCurrencyId());

        // 对gradeRankKeyList进行排序
        GradeRankHelper.sortGradeRankKeyList(gradeRankKeyList, displayParam.getDisplaySalaryGradeSort(), displayParam.getDisplaySalaryRankSort());

        //Group 2：
        //k1:grade
        //k2:rank
        //k3: data fieldKey ("dgdf-itemId-..-rankid")
        //v: Amount
        Map<GradeRankKey,List<SalaryStdDataEntity>> gradeRankDataMap = SalaryStdDataHelper.groupByGradeRankKey(data,itemEntities,gradeEntities,rankEntities);
        // Amounts are grouped first by `GradeRankKey` and then by the data key, so lookups rely on
        // `GradeRankKey` equality matching the keys built from the range or the cross product.
        Map<GradeRankKey,Map<String,BigDecimal>> dataMap = SalaryStdDataHelper.groupDataForTabularFieldKey(gradeRankDataMap);
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",SalaryStdGridDisplayTypeEnum.TABULAR,"textfield","grade").generateKey();
        String rankFieldKey = new FixedFieldIdGenerationParam("dgff", SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "rank").generateKey();

        // Rows are appended in the order of `gradeRankKeyList` after the sort call above, so grade
        // and rank sort settings decide the row order.
        for (GradeRankKey gradeRankKey : gradeRankKeyList) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            // `tempData` is null for a pair that has no stored data; the guard below then leaves
            // all its amount cells empty, but the grade, rank and currency are still set.
            Map<String, BigDecimal> tempData = dataMap.get(gradeRankKey);
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                if(SWCStringUtils.equals(tempPropertyName,gradeFieldKey)){
                    tempRow.set(tempPropertyName,gradeRankKey.getGradeEntity().getGradeName());
                    continue;
                }else if(SWCStringUtils.equals(tempPropertyName, "currencyfield")) {
                    tempRow.set(tempPropertyName,currencyFromDb);
                    continue;
                }else if(SWCStringUtils.equals(tempPropertyName,rankFieldKey)){
                    // A key without a rank entity gets a blank rank cell instead of failing, for
                    // example when a grade is shown without ranks.
                    String rankName = gradeRankKey.getRankEntity() == null ? "" : gradeRankKey.getRankEntity().getRankName();
                    tempRow.set(tempPropertyName,rankName);
                    continue;
                }else if(!SWCStringUtils.startsWithIgnoreCase(tempPropertyName,"dgdf")){
                    continue;
                }
                // Tabular field names are parsed with their own format, and the resulting key must
                // match the one `groupDataForTabularFieldKey` produced.
                String matchedKey = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).generateDataMatchedKey();
                if(tempData != null){
                    tempRow.set(tempPropertyName,tempData.get(matchedKey));
                }
            }
            rows.add(tempRow);
        }
    }

    /**
     * 从数据库中查询出币别信息
     *
     * @param currencyId 币别id
     * @return 币别对象
     */
    public static DynamicObject queryCurrencyFromDb(Long currencyId) {
        // Reads only the id, number, precision and sign fields needed for display; the returned
        // object is put on each row's currency field.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        QFilter filter = new QFilter("id", "=", currencyId);
        DynamicObject[] dys = helper.query("id,number,amtprecision,priceprecision,sign,isshowsign", new QFilter[]{filter});
        // When no currency matches the id, null is returned and rows get an empty currency field.
        DynamicObject currencyObj = dys.length > 0 ? dys[0] : null;
        return currencyObj;
    }

    /**
     * 处理币别精度
     *
     * @param row 薪酬项数据记录行
     * @param amtPrecision 币别精度
     */
    public static void fixAmtPrecision(DynamicObject row, int amtPrecision) {
        // Rows without a currency object are left untouched. The precision change is made only on
        // the in-memory object, and nothing here saves it.
        DynamicObject currencyObj = row.getDynamicObject("currencyfield");
        if (currencyObj != null) {
            currencyObj.set("amtprecision", amtPrecision);
        }
    }
}
