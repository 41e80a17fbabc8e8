/*
 * Builds and fills a dynamic-column grid that shows salary standard amounts as the Cartesian
 * product of each contrast row's contrast-item values with that row's grade/rank combinations.
 * createEntryApForGrid and registerPropertyForGrid derive the grid columns from the contrast
 * properties and item groups. getMaxTotalRow counts how many product rows the filtered data can
 * give, so the control knows its size. getFormDataForGrid builds only the rows inside a requested
 * index window. It first replays an odometer-like pointer walk up to the start index
 * (calStartMatrix, setStartCartesianIndexMatrix), then continues that walk row by row, with a
 * CartesianIndexMatrix holding the shared pointer, property indexes and grade/rank index, and
 * finally turns each combination into a DynamicObject row by parsing each column's generated field
 * name.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardSmallEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.enums.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.swc.hcdm.business.domain.salarystandard.CartesianIndexMatrix;
import kd.swc.hcdm.business.domain.salarystandard.CartesianRowEntity;
import kd.swc.hcdm.business.domain.salarystandard.ContrastGridViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardCacheHelper;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.grid.ContrastDataPrepareContext;
import kd.swc.hcdm.business.domain.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.entity.salarystandard.BaseDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianGradeItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 动态列网格方式的填充数据
 * 
 */
public class CartesianFetchDataForGridHelper {

    /**
     * 根据配置构建动态列头参数
     * 
     * @param entityMetadata 分录元数据
     * @param standardEntryData 公共字段数据
     * @return 分录参数对象
     */
    public static EntryAp createEntryApForGrid(final EntityMetadata entityMetadata,
        final SalaryStandardSmallEntryData standardEntryData) {
        // 动态薪酬项分组
        List<EntryParamContainer> createEntryBuildParamForGroupItem =
            EntryParamContainerHelper.createEntryBuildParamForGroupItem(entityMetadata, standardEntryData);
        // 依据分录对应的musebasedata构建出列头
        List<EntryParamContainer> entryApBuildParam = EntryParamContainerHelper
            .createMulBaseParamForContrast(entityMetadata, standardEntryData.getContrastPropEntities());
        // Contrast (multi-basedata) columns come first and group item columns are appended after
        // them, so this order fixes the left-to-right layout of the control.
        entryApBuildParam.addAll(createEntryBuildParamForGroupItem);
        // 构建控件,并加上序号
        final EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        // Turns on the sequence-number column of the built control.
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 在分录上注册属性
     * 
     * @param standardEntryData 公共字段数据
     * @param entryType 网格分录属性
     */
    public static void registerPropertyForGrid(final SalaryStandardSmallEntryData standardEntryData,
        final EntryType entryType) {
        // Entity metadata is passed as null here; only the containers' properties are registered
        // on the entry type below.
        List<EntryParamContainer> createEntryBuildParamForGroupItem =
            EntryParamContainerHelper.createEntryBuildParamForGroupItem(null, standardEntryData);
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper
            .createMulBaseParamForContrast(null, standardEntryData.getContrastPropEntities());
        // Here the group item containers come before the contrast containers, the reverse of the
        // order in createEntryApForGrid; both lists hold the same two kinds of container.
        createEntryBuildParamForGroupItem.addAll(mulBaseParamForContrast);
        EntryParamContainerBaseHelper.registProp(createEntryBuildParamForGroupItem, entryType);
    }

    /**
     * 获取最大有效行数
     * 
     * @param anyView 页面
     * @param mainPageId 对比页面id;
     * @param gridViewPageId 网格页面id
     * @return 获取最大行数
     */
    public static int getMaxTotalRow(final IFormView anyView, final String mainPageId, final String gridViewPageId) {

        // A missing view or an empty page id yields 0 rows instead of reaching the view lookups.
        if (anyView == null || StringUtils.isEmpty(mainPageId) || StringUtils.isEmpty(gridViewPageId)) {
            return 0;
        }

        IFormView mainView = anyView.getView(mainPageId);
        IFormView gridView = anyView.getView(gridViewPageId);

        // Reads the standard's entry data from the cache keyed by the main page id.
        SalaryStandardEntryData stdData = SalaryStandardCacheHelper.getEntryData(mainPageId, false);

        // The grid page carries its contrast filter as a JSON custom parameter; when no bean
        // results, null property values are passed on as the filter.
        String filterParam = (String)gridView.getFormShowParameter().getCustomParam("contrastFilterParam");
        ContrastDataQueryParam bean =
            SalaryStandardSerializationUtils.fromJsonString(filterParam, ContrastDataQueryParam.class);
        // Builds, per contrast property config id, the extra query filters that the main view
        // applies to that property's dropdown.
        Map<Long, List<QFilter>> previewQFilterMap =
            ContrastGridViewHelper.getPreviewQFilterWithExt(
                stdData.getContrastPropEntities().stream()
                    .map(ContrastPropEntity::getPropConfigEntity).collect(Collectors.toList()),
                mainView);
        return getMaxTotalRow(stdData, bean == null ? null : bean.getPropValues(), previewQFilterMap);
    }

    /**
     * 获取最大可能有效行数
     * 
     * @param standardEntryData 主要数据
     * @param propFilterParam 对比项过滤条件
     * @param previewQFilterMap 对比项下拉过滤条件
     * @return 当前最大可用响应数
     */
    private static int getMaxTotalRow(final SalaryStandardEntryData standardEntryData,
        final Map<Long, List<Long>> propFilterParam, final Map<Long, List<QFilter>> previewQFilterMap) {

        // The row list is handed to filterContrastRow and then counted; the count therefore reads
        // whatever that call leaves in the standard data's own list.
        List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
        // 过滤对比行
        ContrastGridViewHelper.filterContrastRow(contrastRowEntities, standardEntryData.getContrastPropEntities(),
            previewQFilterMap, propFilterParam);
        // 职等列表
        List<SalaryGradeEntity> gradeEntities = standardEntryData.getGradeEntities();
        // 职等职级对象
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        // Grades and ranks are keyed by identity id so the range codes of each row can be resolved
        // later.
        Map<Long, SalaryRankEntity> rankEntityMap =
            GradeRankHelper.groupByRankIdentity(standardEntryData.getRankEntities());
        // 启用薪档
        boolean isUseSalaryRank = standardEntryData.getStdBaseEntity().getIsUseSalaryRank() > 0;
        // Sums the product sizes of all rows; countAllCartesianResult clamps an overflowing sum.
        return countAllCartesianResult(contrastRowEntities, gradeEntityMap, rankEntityMap, isUseSalaryRank,
            gradeEntities);
    }

    /**
     * 填充动态列网格的数据
     *
     * @param contrastDataPrepareContext 对比数据容器
     *
     */
    public static DynamicObject[] getFormDataForGrid(final int startIndex, final int endIndex,
        ContrastDataPrepareContext contrastDataPrepareContext) {
        // All inputs come from the prepared context; the rows built here are appended to the
        // context's own row collection, which is also what gets returned.
        SalaryStandardEntryData standardEntryData = contrastDataPrepareContext.getStdData();
        // 薪酬标准的货币
        DynamicObject currencyFromDb = contrastDataPrepareContext.getCurrencyFromDb();
        // 职等对象
        Map<Long, SalaryGradeEntity> gradeEntityMap = contrastDataPrepareContext.getGradeEntityMap();
        // 职级对象
        Map<Long, SalaryRankEntity> rankEntityMap = contrastDataPrepareContext.getRankEntityMap();
        // 薪酬项对象,用于判断标准薪酬项
        Map<Long, SalaryStdItemEntity> itemMap = contrastDataPrepareContext.getItemMap();
        // 薪酬标准数据
        Map<Long, Map<String, BigDecimal>> dataMap = contrastDataPrepareContext.getDataMap();
        // 按照不同的分录sub对比项值排列组合数据,并且带数据id
        Map<Long, Map<Object, DynamicObject>> dbData = contrastDataPrepareContext.getDbData();

        // The dynamic type of the context rows lists every registered grid column;
        // assembleDataToGrid fills each new row by walking these properties.
        DataEntityPropertyCollection entityProperties =
            contrastDataPrepareContext.getRows().getDynamicObjectType().getProperties();
        // 启用薪档
        boolean isUseSalaryRank = contrastDataPrepareContext.getStdData().getStdBaseEntity().getIsUseSalaryRank() > 0;

        // 获取提供给界面的数据列表
        List<ContrastCartesianGradeItemEntity> cartesianResult = transToCartesianResult(
            contrastDataPrepareContext.getStdData().getContrastRowEntities(), standardEntryData.getGradeEntities(),
            gradeEntityMap, rankEntityMap, startIndex, endIndex,
            contrastDataPrepareContext.getStdData().getContrastPropEntities(), isUseSalaryRank);
        // After this call cartesianResult has been emptied by assembleDataToGrid.
        assembleDataToGrid(contrastDataPrepareContext.getRows(), currencyFromDb, dataMap, dbData, entityProperties,
            cartesianResult, itemMap, rankEntityMap);
        // Precision comes from the standard's currency and is applied to every row in the
        // collection, including rows that were there before this call.
        int amtPrecision = standardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
        for (DynamicObject row : contrastDataPrepareContext.getRows()) {
            SalaryStandardViewHelper.fixAmtPrecision(row, amtPrecision);
        }

        // Returns the rows as an array; the collection itself stays in the context.
        return contrastDataPrepareContext.getRows().toArray(new DynamicObject[0]);
    }

    /**
     * 将取到的数据填充到daraSet中
     *
     * @param rows
     * @param currencyFromDb 币别
     * @param dataMap
     * @param dbData 没有数据则给空
     * @param entityProperties
     * @param cartesianResult
     * @param itemMap
     * @param rankEntityMap
     */
    private static void assembleDataToGrid(final DynamicObjectCollection rows, final DynamicObject currencyFromDb,
        final Map<Long, Map<String, BigDecimal>> dataMap, final Map<Long, Map<Object, DynamicObject>> dbData,
        final DataEntityPropertyCollection entityProperties,
        final List<ContrastCartesianGradeItemEntity> cartesianResult, final Map<Long, SalaryStdItemEntity> itemMap,
        final Map<Long, SalaryRankEntity> rankEntityMap) {
        List<ContrastCartesianGradeItemEntity> objects = Lists.newArrayList();
        // Groups combinations by their exact contrast-value list, and the LinkedHashMap keeps
        // groups in the order their first member appeared. Example: combinations [A0,B0,g2],
        // [A0,B0,g1], [A0,B1,g1] give group [A0,B0] with two items and group [A0,B1] with one.
        LinkedHashMap<List<Object>, List<ContrastCartesianGradeItemEntity>> tempMap = Maps.newLinkedHashMap();
        for (ContrastCartesianGradeItemEntity entity : cartesianResult) {
            // A new list is stored only when the key is absent, so later combinations with the
            // same values append to the list already in the map.
            List<ContrastCartesianGradeItemEntity> values =
                tempMap.getOrDefault(entity.getContrastPropValues(), Lists.newArrayList());
            values.add(entity);
            tempMap.putIfAbsent(entity.getContrastPropValues(), values);
        }
        for (List<ContrastCartesianGradeItemEntity> value : tempMap.values()) {
            // 对每个子项按照职等升序
            value.sort((o1, o2) -> {
                int result = 0;

                SalaryGradeEntity source = o1.getGradeEntity();
                SalaryGradeEntity target = o2.getGradeEntity();
                if (source != null && target != null) {
                    result += source.getGradeIndex() - target.getGradeIndex();
                }

                return result;
            });
        }
        // Flattens group by group, so all rows for one contrast-value list stay adjacent in the
        // grid.
        tempMap.values().forEach(objects::addAll);
        for (ContrastCartesianGradeItemEntity resultGradeItem : objects) {
            // Each combination becomes exactly one new row of the grid's entity type.
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            /*
             * 同一个职等填到对应列中。 通过id定位到属性
             */
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // 职等对象
                SalaryGradeEntity gradeEntity = resultGradeItem.getGradeEntity();
                // Column meaning is encoded in the property name: dynamic fields start with "dgdf"
                // and fixed fields with "dgff". Any other property is only checked against the
                // currency field below.
                if (tempPropertyName.startsWith("dgdf")) {
                    BaseDynamicGridFieldIdGenerationParam fieldIdGenerationParam =
                        BaseDynamicGridFieldIdGenerationParam.parseFrom(tempPropertyName);
                    // Multi-basedata dynamic columns show a contrast item value; every other
                    // dynamic column is treated as an item/rank amount column.
                    if (SWCStringUtils.equals(fieldIdGenerationParam.getFieldType(),
                        "mulbasedatafield")) {
                        DynamicFieldIdGenerationParamForTabular generationParam =
                            DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName);
                        // The identity id is the contrast property config id, which also keys
                        // dbData and appears in the combination's contrastPropIds.
                        Long propConfId = generationParam.getIdentityId();
                        // 如果找不到数据的就直接跳过
                        int index = resultGradeItem.getContrastPropIds().indexOf(propConfId);
                        // contrastPropIds and contrastPropValues are appended in lockstep by
                        // transOneRowToCartesianResult, so this index also locates the value. A
                        // combination lacking the property, or a property with no loaded records,
                        // leaves the cell empty.
                        if (index < 0 || MapUtils.isEmpty(dbData.get(propConfId))) {
                            continue;
                        }
                        // 分录对应的对比项值
                        Object propValue = resultGradeItem.getContrastPropValues().get(index);
                        // 查到数据才设值;
                        if (dbData.get(propConfId).get(propValue) == null) {
                            // A value with no matching database record leaves the cell empty.
                            continue;
                        }

                        // The multi-basedata property takes a collection; here it holds one entry
                        // built from the matched record.
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject(
                            ((MulBasedataProp)tempProperty), dbData.get(propConfId).get(propValue));

                        dynamicObjects.add(mulBaseDynamicObject);

                        tempRow.set(tempPropertyName, dynamicObjects);
                    } else {
                        // For amount columns, the combination's rank set decides whether a
                        // standard rank applies to its grade.
                        Set<SalaryRankEntity> rankEntities = resultGradeItem.getRankEntities();
                        Set<Long> rankIds = new HashSet<>(16);
                        // The set can contain null, because getGradeRankEntityMap adds each key's
                        // rank as is; null ranks become 0L here.
                        if (rankEntities != null) {
                            rankIds = rankEntities.stream()
                                .map(rankEntity1 -> rankEntity1 != null ? rankEntity1.getRankId() : 0L)
                                .collect(Collectors.toSet());
                        }
                        // The column name carries the salary item id, the rank id and the key used
                        // to look up the amount inside a grade's data map.
                        DynamicFieldIdGenerationParamForGroup paramForGroup =
                            DynamicFieldIdGenerationParamForGroup.parseFrom(tempPropertyName);
                        Long itemId = paramForGroup.getItemId();
                        Long rankId = paramForGroup.getRankId();
                        String matchedKey = paramForGroup.generateDataMatchedKey();
                        SalaryStdItemEntity stdItemEntity = itemMap.get(itemId);
                        SalaryRankEntity rankEntity = rankEntityMap.get(rankId);

                        // 保证同个职等的 同个职级的值可以填到一列
                        if (gradeEntity != null) {
                            // 该职等的数据
                            Map<String, BigDecimal> tempData = dataMap.get(gradeEntity.getGradeId());
                            // Amounts are stored per grade id. A combination without a grade, or a
                            // grade without data, leaves the amount empty.
                            if (tempData != null) {
                                /*
                                 * 标准薪酬项且标准薪档时，仅当该职等包含此薪档才赋值，否则直接赋值
                                 */
                                if (stdItemEntity != null && stdItemEntity.getItemLabel() == SalaryItemLabelEnum.STANDARD
                                    && rankEntity != null && rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                                    // For a standard item with a standard rank, the cell is filled
                                    // only when this grade's combination includes the column's
                                    // rank. Example: a column for rank R2 with grade ranks {R1}
                                    // stays empty even if the grade has data for R2.
                                    if (rankIds.contains(rankId)) {
                                        tempRow.set(tempPropertyName, tempData.get(matchedKey));
                                    }
                                } else {
                                    // Any other item/rank pair is filled directly from the grade's
                                    // data.
                                    tempRow.set(tempPropertyName, tempData.get(matchedKey));
                                }
                            }
                        }
                    }
                } else if (tempPropertyName.startsWith("dgff")) {
                    FixedFieldIdGenerationParam generationParam =
                        FixedFieldIdGenerationParam.parseFrom(tempPropertyName);
                    // Only the fixed column named "grade" is filled, with the grade's name; other
                    // fixed columns are left empty.
                    if (SWCStringUtils.equals(generationParam.getName(), "grade") && gradeEntity != null) {
                        String gradeName = gradeEntity.getGradeName();

                        // 设值给到对应列；
                        tempRow.set(tempPropertyName, gradeName);
                    }
                }

                // 默认填上货币字段
                if (SWCStringUtils.equals("currencyfield", tempPropertyName)) {
                    // This check runs for every property, outside the prefix branches, so the
                    // currency column of each new row is set to the standard's currency.
                    tempRow.set(tempPropertyName, currencyFromDb);
                }
            }

            // New rows are appended after any rows already in the collection.
            rows.add(tempRow);
        }
        // Empties the caller's list once every row has been built.
        cartesianResult.clear();
    }

    /**
     * 将前台返回的数据，进行笛卡尔乘积计算，最后返回填充到界面的数据列表
     * <p>
     * 
     * @param propData 职等对比项数据
     * @param gradeEntityList 职等实体列表
     * @param gradeEntityMap 职等实体Map
     * @param rankEntityMap 职级映射
     * @param startIndex 起始索引
     * @param endIndex 结束索引
     * @param contrastPropEntities 对比维度
     * @param isUseSalaryRank 是否启用薪档
     * @return 笛卡尔乘积结果
     */
    private static List<ContrastCartesianGradeItemEntity> transToCartesianResult(
        final List<ContrastRowDataEntity> propData, final List<SalaryGradeEntity> gradeEntityList,
        final Map<Long, SalaryGradeEntity> gradeEntityMap, final Map<Long, SalaryRankEntity> rankEntityMap,
        final int startIndex, final int endIndex, final List<ContrastPropEntity> contrastPropEntities,
        final boolean isUseSalaryRank) {

        // last result集合
        List<ContrastCartesianGradeItemEntity> lastResult = new ArrayList<>(10);
        // An empty or inverted window yields no combinations, and no start matrix is computed.
        if (endIndex <= startIndex) {
            return lastResult;
        }
        // 对propData重新设置索引
        Map<Integer, ContrastRowDataEntity> newCommonPropData = resetIndex(propData);

        // 职等职级索引映射 该映射按索引升序
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
        // Only standard ranks go into the rank index map used to decode range codes.
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc =
            GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));

        // 计算笛卡尔应从哪开始算，坐标是多少
        CartesianIndexMatrix startIndexMatrix = calStartMatrix(newCommonPropData, gradeMapByIndexAsc, rankMapByIndexAsc,
            rankEntityMap, startIndex, endIndex, contrastPropEntities, gradeEntityList, isUseSalaryRank);
        // 设置笛卡尔的坐标
        int dataSize = (endIndex - startIndex);
        // dataSize is the window size; CartesianRowEntity carries it together with the start
        // matrix shared by all rows.
        CartesianRowEntity cartesianRowEntity = new CartesianRowEntity(startIndexMatrix, dataSize);

        // Rows are walked from the start row found by calStartMatrix until the window is full or
        // no row has the next index.
        int startRow = startIndexMatrix.getStartRowIndex();
        while (newCommonPropData.containsKey(startRow)) {
            ContrastRowDataEntity rowDataEntity = newCommonPropData.get(startRow);
            // A row without a grade/rank range has an empty grade list, so its combinations carry
            // contrast values only.
            GradeRankRangeRunTimeBean rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            // 如果存在职等职级范围，则从rangeCode中解析出职等，职级信息
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRangeCodeArr(),
                    rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList);

            }
            // The grade-to-ranks entries are sorted by grade index, so the grade digit of the
            // odometer runs from the lowest to the highest grade.
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
            List<Entry<SalaryGradeEntity, Set<SalaryRankEntity>>> gradeEntitySetMapList =
                Lists.newArrayListWithExpectedSize(gradeEntitySetMap.size());
            gradeEntitySetMapList.addAll(gradeEntitySetMap.entrySet());
            gradeEntitySetMapList.sort(new Comparator<Entry<SalaryGradeEntity, Set<SalaryRankEntity>>>() {
                @Override
                public int compare(Entry<SalaryGradeEntity, Set<SalaryRankEntity>> o1,
                    Entry<SalaryGradeEntity, Set<SalaryRankEntity>> o2) {
                    return o1.getKey().getGradeIndex() - o2.getKey().getGradeIndex();
                }
            });
            // 设置笛卡尔计算结果集的size
            cartesianRowEntity.setDataSize(dataSize - lastResult.size());
            // 计算一行笛卡尔积
            List<ContrastCartesianGradeItemEntity> tempResult =
                transOneRowToCartesianResult(rowDataEntity.getStdPropValueMap(),
                    gradeEntitySetMapList, cartesianRowEntity, contrastPropEntities, startRow);
            // Each row was given the remaining budget, dataSize minus what is already collected.
            // Example: start 10 and end 30 give dataSize 20; if the first row yields 7, the next
            // may yield at most 13.
            lastResult.addAll(tempResult);
            // 因为存在多行情况，仅第一行需要从起始坐标开始，其余行都是从第一个开始
            cartesianRowEntity.setFirstRowGetData(false);
            // Only the first row resumes from the start matrix; setFirstRowGetData(false) makes
            // later rows begin at their first combination.
            startRow++;
            // A row can fill the window exactly, so the loop stops as soon as enough combinations
            // exist.
            if (lastResult.size() >= dataSize) {
                break;

            }
        }

        return lastResult;
    }

    /**
     * Groups keys by grade in first-seen order, collecting each grade's ranks in a set; a null
     * rank is added as a null element. Example: (G1,R1), (G1,R2), (G2,R1) give {G1:{R1,R2},
     * G2:{R1}}, so the grade digit ranges over 2 entries, not 3 pairs.
     */
    private static Map<SalaryGradeEntity, Set<SalaryRankEntity>>
        getGradeRankEntityMap(List<GradeRankKey> gradeRankKeys) {
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> resultMap = new LinkedHashMap<>(gradeRankKeys.size());
        for (GradeRankKey gradeRankKey : gradeRankKeys) {
            Set<SalaryRankEntity> rankEntitySet =
                resultMap.computeIfAbsent(gradeRankKey.getGradeEntity(), o1 -> Sets.newHashSet());
            rankEntitySet.add(gradeRankKey.getRankEntity());
        }
        return resultMap;

    }

    /**
     * 将一行的标准数据转换为笛卡尔结果
     * <p>
     * 1、将commonData中联合项数据合并为数组，计算其笛卡尔结果 从前向后依次
     * 
     * @param contrastDataMap 一行中的标准数据
     * @param gradeRankKeyList 职等职级列表，该列表有序 即它唯一标准了职等和职级的索引
     * @param cartesianRowEntity 笛卡尔管理实体
     * @param contrastPropEntities 对比维度
     * @param curRowIndex 当前行数
     * @return 笛卡尔结果列表
     */
    private static List<ContrastCartesianGradeItemEntity> transOneRowToCartesianResult(
        final Map<Long, List<Object>> contrastDataMap,
        final List<Entry<SalaryGradeEntity, Set<SalaryRankEntity>>> gradeRankKeyList,
        final CartesianRowEntity cartesianRowEntity, final List<ContrastPropEntity> contrastPropEntities,
        final int curRowIndex) {

        // 将计算出的笛卡尔乘积结果集按照索引顺序生成了列表，该列表为填充到界面的笛卡尔结果
        final List<ContrastCartesianGradeItemEntity> lastResultNew =
            Lists.newArrayListWithExpectedSize(cartesianRowEntity.getDataSize());

        // 获取到属于当前行需要联合计算的公共项
        final List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        // 重置开始坐标和指针
        final CartesianIndexMatrix startIndexMatrix = cartesianRowEntity.getStartIndexMatrix();
        // The matrix reference is taken before resetIndexMatrix. That call receives a zeroed index
        // map for this row's properties, the row number and whether the row has no grades. The
        // property index map is read back only after it.
        cartesianRowEntity.resetIndexMatrix(initPropIndexMap(propIdList), curRowIndex, propIdList,
            gradeRankKeyList.isEmpty());
        final LinkedHashMap<Long, Integer> propIndexMap = startIndexMatrix.getPropIndex();
        // A row that has none of the contrast properties yields no combinations, even if it has
        // grades.
        if (propIndexMap == null || propIndexMap.isEmpty()) {
            return lastResultNew;
        }
        /*
         * 按坐标移动指针，生成分页范围内的笛卡尔乘积结果
         */
        for (int i1 = 0; i1 < cartesianRowEntity.getDataSize(); i1++) {
            // Each pass first advances the odometer and then reads the values under it, so no
            // combination is produced twice.
            ContrastCartesianGradeItemEntity cartesianItemEntity = new ContrastCartesianGradeItemEntity();
            // 游标移动
            movePointer(contrastDataMap, gradeRankKeyList.size(), propIndexMap, propIdList, startIndexMatrix);
            // -1 means every combination of this row is used up; the rest of the budget goes to
            // the next row.
            if (startIndexMatrix.getPointer() == -1) {
                // -1表示到头了，无法再继续移动指针了，结束即可
                break;
            }
            // 装载 Map 里边的坐标 id 和 子项
            for (Entry<Long, List<Object>> propEntry : contrastDataMap.entrySet()) {
                // Ids and values are recorded in the row map's iteration order, at matching
                // positions; assembleDataToGrid relies on that pairing.
                Long propEntryKey = propEntry.getKey();
                Integer index = propIndexMap.get(propEntryKey);
                if (index == null) {
                    continue;
                }
                List<Object> propEntryValue = propEntry.getValue();
                // An index past the end of a value list records nothing for that property.
                if (index < propEntryValue.size()) {
                    cartesianItemEntity.getContrastPropIds().add(propEntryKey);
                    cartesianItemEntity.getContrastPropValues().add(propEntryValue.get(index));
                }

            }
            // 获取职等职级组合
            if (startIndexMatrix.getGradeRankIndex() < gradeRankKeyList.size()) {
                // The grade entry under the grade index is attached, then the index advances. Once
                // it passes the last grade, the next movePointer carries into the rightmost
                // contrast property.
                Entry<SalaryGradeEntity, Set<SalaryRankEntity>> salaryGradeEntitySetEntry =
                    gradeRankKeyList.get(startIndexMatrix.getGradeRankIndex());
                cartesianItemEntity.setGradeEntity(salaryGradeEntitySetEntry.getKey());
                cartesianItemEntity.setRankEntities(salaryGradeEntitySetEntry.getValue());
                // 移动游标grade 只要本行还有数据，grade的指针就一直在轮询移动
                startIndexMatrix.moveGradeRankIndex();
            }

            // A combination is added even when the row has no grades; it then holds contrast
            // values only.
            lastResultNew.add(cartesianItemEntity);
        }

        return lastResultNew;
    }

    /**
     * 获取需要join关联的属性id列表
     * 
     * @param contrastDataMap 响应行中的联合项数据
     * @param contrastPropEntities 全部的联合项
     * @return 联合项ID
     */
    private static List<Long> getPropIdList(final Map<Long, List<Object>> contrastDataMap,
        final List<ContrastPropEntity> contrastPropEntities) {
        final List<Long> propIdList = new ArrayList<>(10);
        // Keeps the order of contrastPropEntities, not the row map's order, so the slowest
        // odometer column is the first configured property present in the row. Example: config
        // [P1,P2,P3] and a row holding P3 and P1 give [P1,P3].
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            if (contrastDataMap.containsKey(contrastPropEntity.getPropConfigId())) {
                propIdList.add(contrastPropEntity.getPropConfigId());
            }
        }
        return propIdList;
    }

    /**
     * 计算需要计算笛卡尔数据的矩阵坐标，计算出这些坐标用于作为开始移动指针的位置
     * 
     * @param commonPropData 按照坐标排序的需要计算笛卡尔乘积的结果集
     * @param gradeMapByIndexAsc 按照升序排列好的职等和索引
     * @param rankMapByIndexAsc 按照升序排列好的职级和索引
     * @param rankEntityMap 职级信息
     * @param startIndex 开始索引
     * @param endIndex 结束索引
     * @param contrastPropEntities 对比项
     * @param gradeEntityList
     * @param isUseSalaryRank 是否启用了薪档
     * @return 计算笛卡尔的起始矩阵坐标
     */
    private static CartesianIndexMatrix calStartMatrix(final Map<Integer, ContrastRowDataEntity> commonPropData,
        final Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
        final Map<Integer, SalaryRankEntity> rankMapByIndexAsc, final Map<Long, SalaryRankEntity> rankEntityMap,
        final int startIndex, final int endIndex, final List<ContrastPropEntity> contrastPropEntities,
        final List<SalaryGradeEntity> gradeEntityList, final boolean isUseSalaryRank) {

        // 计算的起始坐标
        CartesianIndexMatrix startMatrix = new CartesianIndexMatrix(startIndex, endIndex);

        // total counts the combinations of rows already passed, and preRowTotal holds that count
        // before the last row that was added.
        int total = 0;
        int targetRow = 0;
        int preRowTotal = 0;
        for (Entry<Integer, ContrastRowDataEntity> mapEntry : commonPropData.entrySet()) {
            targetRow = mapEntry.getKey();
            ContrastRowDataEntity rowDataEntity = mapEntry.getValue();
            GradeRankRangeRunTimeBean rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            // 如果存在职等职级范围，则从rangeCode中解析出职等，职级信息
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRangeCodeArr(),
                    rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList);

            }
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);

            // Example with row counts 6, 8 and 5 and startIndex 10: row 0 leaves 10 > 0 and total
            // becomes 6; row 1 leaves 4, so preRowTotal is 6 and total 14; row 2 leaves -4. The
            // start lies in row 1, and 10 - 6 = 4 of its combinations are skipped.
            int leftFetchSize = startIndex - total;
            if (leftFetchSize > 0) {
                preRowTotal = total;
                total += countCartesianResult(rowDataEntity.getStdPropValueMap(), gradeEntitySetMap.size());

            } else {
                // 排除掉首行就已满足条件的情况
                if (targetRow > 0) {
                    // When the check fails at row k, the total through row k-1 already reaches
                    // startIndex, so the start is in row k-1. With startIndex 0 the check fails at
                    // row 0, which is kept.
                    targetRow -= 1;
                }
                break;
            }
        }

        // 设置起始行
        startMatrix.setStartRowIndex(targetRow);
        // If no row fails the check, targetRow stays at the last visited row. With no rows at all
        // the lookup is null and the matrix returns without property indexes.
        ContrastRowDataEntity rowDataEntity = commonPropData.get(targetRow);
        if (rowDataEntity == null) {
            return startMatrix;
        }
        GradeRankRangeRunTimeBean rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
        List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
        // 如果存在职等职级范围，则从rangeCode中解析出职等，职级信息
        if (rangeDBEntity != null) {
            // The target row's range is parsed again the same way, because the loop above does not
            // keep its result.
            gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRangeCodeArr(),
                rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList);

        }
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
        // The number of combinations of the start row that come before startIndex.
        int dataSize = startIndex - preRowTotal;
        setStartCartesianIndexMatrix(rowDataEntity.getStdPropValueMap(), gradeEntitySetMap.size(), dataSize, startMatrix,
            contrastPropEntities);
        return startMatrix;
    }

    /**
     * 移动当前记录指针，直到指向下一个有效组合或无法再移动
     * 
     * @param contrastDataMap 响应行中的联合项数据
     * @param gradeRankKeyListSize 职等/职级组合
     * @param propIndexMap 联合维度和索引
     * @param propIdList 联合项ID集合
     * @param curEndMatrix 当前需移动指针的位置
     */
    private static void movePointer(final Map<Long, List<Object>> contrastDataMap, final int gradeRankKeyListSize,
        final LinkedHashMap<Long, Integer> propIndexMap, final List<Long> propIdList,
        final CartesianIndexMatrix curEndMatrix) {
        // 指针移动到某个可以指向下一个组合的位置

        boolean isPointerMoveRight = false;

        // Works as an odometer over the row's combinations. The grade/rank index, checked while
        // the pointer is -2, is the fastest digit, then the properties from the last in propIdList
        // to the first; -1 means exhausted. Example: A with 2 values, B with 3 and 2 grades run
        // (A0,B0,g0), (A0,B0,g1), (A0,B1,g0) … (A1,B2,g1), 12 combinations, as
        // countCartesianResult gives.
        while (!isPointerMoveRight) {
            int pointer = curEndMatrix.getPointer();
            // -2 表示指针位于职等职级列
            if (pointer == -2) {
                // 移动职等职级列
                if (curEndMatrix.getGradeRankIndex() >= gradeRankKeyListSize) {
                    // Grades are used up, or there are none: move to the rightmost property,
                    // advance it by one, then loop to check whether that value exists.
                    curEndMatrix.setPointer(propIdList.size() - 1);

                    // 变为最后一列
                    Long propId = propIdList.get(curEndMatrix.getPointer());
                    propIndexMap.put(propId, propIndexMap.get(propId) + 1);
                    continue;
                } else {
                    // 否则不用移动指针 当前指针位置就是正确的指针位置
                    isPointerMoveRight = true;
                }
            } else if (pointer == -1) {
                // Nothing is left to move; the caller sees -1 and stops.
                break;
            } else {
                // 否则指针对应某个具体列 propIdList为一个列表对应顺序
                Long propId = propIdList.get(pointer);
                // 获取当前游标的列对应的list 的 index 和 list
                int index = propIndexMap.get(propId);
                // After a carry the index can equal the list size; only an index below it names a
                // real value.
                List<Object> contrastDataIds = contrastDataMap.get(propId);
                // 如果该列索引仍有效
                if (index < contrastDataIds.size()) {
                    // 该列成功,则将该列右边的对比项索引全部置成0
                    for (int pos = pointer + 1; pos < propIdList.size(); pos++) {
                        Long nextPropId = propIdList.get(pos);
                        // Carry finished: every property to the right restarts at 0 and the grade
                        // index restarts, so the next combination is the first one under the new
                        // value.
                        propIndexMap.put(nextPropId, 0);
                    }
                    // 同时此时grade指针置为0
                    curEndMatrix.resetGradeRankIndex();
                    // 重置指针
                    curEndMatrix.resetPointer();

                    isPointerMoveRight = true;
                } else {
                    // 指针左移一列
                    pointer = curEndMatrix.movePointer();
                    // Moving left past the first property gives -1: every combination has been
                    // produced.
                    if (pointer == -1) {
                        break;
                    }
                    Long prePropId = propIdList.get(pointer);
                    // Carry: the property one column to the left advances by one and is checked
                    // again on the next pass.
                    propIndexMap.put(prePropId, propIndexMap.get(prePropId) + 1);
                }
            }
        }

    }

    /**
     * 设置开始列的开始和开始的笛卡尔坐标 实际就是将出发点上对应的矩阵的指针和索引都移动到起始出发点
     * 
     * @param contrastDataMap 联合项数据
     * @param gradeRankKeyListSize 职等/职级组合
     * @param dataSize 数据条数
     * @param startMatrix 开始的指针和索引项
     * @param contrastPropEntities 全部对比项
     * @return 开始的索引位置和指针位置
     */
    private static CartesianIndexMatrix setStartCartesianIndexMatrix(final Map<Long, List<Object>> contrastDataMap,
        final int gradeRankKeyListSize, final int dataSize, final CartesianIndexMatrix startMatrix,
        final List<ContrastPropEntity> contrastPropEntities) {
        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        // 初始化坐标 放到起始processor
        LinkedHashMap<Long, Integer> propIndexMap = initPropIndexMap(propIdList);
        // The fresh zeroed map is stored in the matrix and changed in place by movePointer, so the
        // matrix ends holding the property indexes of the start position.
        startMatrix.setPropIndex(propIndexMap);
        // 一行中最右移动指针，只有相应列实现可以移动了，才能唯一指向一个数据位置
        // 寻找第size 个 startIndexMatrix为出发点,按照坐标顺序
        for (int index = 0; index < dataSize; index++) {
            // Replays dataSize steps of the same advance-then-consume order as
            // transOneRowToCartesianResult. Example: with B of 3 values and 2 grades, skipping 4
            // ends on (A0,B1,g1) with the grade index past the last grade, so the next advance
            // gives (A0,B2,g0).
            movePointer(contrastDataMap, gradeRankKeyListSize, propIndexMap, propIdList, startMatrix);
            startMatrix.moveGradeRankIndex();
            if (startMatrix.getPointer() == -1) {
                break;
            }
        }
        return startMatrix;
    }

    /**
     * 初始化对比项设置的当前索引
     * 
     * @param propIdList 联合项id
     * @return 初始化索引
     */
    private static LinkedHashMap<Long, Integer> initPropIndexMap(final List<Long> propIdList) {
        // 初始化坐标 放到起始processor
        LinkedHashMap<Long, Integer> propIndexMap = Maps.newLinkedHashMapWithExpectedSize(propIdList.size());
        // Every property starts at its first value; insertion order follows propIdList, which
        // movePointer relies on for column positions.
        for (Long propId : propIdList) {
            propIndexMap.put(propId, 0);
        }
        return propIndexMap;
    }

    /**
     * 计算当前职等职级配置在配置了多少个对比维度的情况下，能产生多少条数据这个数据用于给到控件，控件最大行数可能会是几行
     * 
     * @param contrastRowEntities 经过过滤后的参与对比的对对比项
     * @param gradeEntityMap 职等Map
     * @param rankEntityMap 职级Map
     * @param isUseSalaryRank 是否启用薪档
     * @param gradeEntityList
     * @return 最大行数
     */
    private static int countAllCartesianResult(final List<ContrastRowDataEntity> contrastRowEntities,
        final Map<Long, SalaryGradeEntity> gradeEntityMap, final Map<Long, SalaryRankEntity> rankEntityMap,
        final boolean isUseSalaryRank, final List<SalaryGradeEntity> gradeEntityList) {
        int maxTotalRow = 0;
        // 职等职级索引映射 该映射按索引升序
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());

        Map<Integer, SalaryRankEntity> rankMapByIndexAsc =
            GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
        // Each row adds its own product, since each row has its own contrast values and grade/rank
        // range.
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            GradeRankRangeRunTimeBean rangeDBEntity = contrastRowEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyOfRow = new ArrayList<>(10);
            // 如果存在职等职级范围，则从rangeCode中解析出职等，职级信息
            if (rangeDBEntity != null) {
                gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRangeCodeArr(),
                    rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList);

            }
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
            int curRowCount = countCartesianResult(contrastRowEntity.getStdPropValueMap(), gradeEntitySetMap.size());
            maxTotalRow += curRowCount;
        }
        // A negative sum means the int addition wrapped around; both that case and MAX_VALUE
        // report Integer.MAX_VALUE as the bound.
        if (maxTotalRow < 0 || maxTotalRow >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return maxTotalRow;
    }

    /**
     * @return 计算出笛卡尔积条数
     */
    private static int countCartesianResult(final Map<Long, List<Object>> contrastDataMap,
        final int gradeRankKeyCount) {
        int total = 0;
        // 解析该行的公共数据，按组合来
        for (Entry<Long, List<Object>> entry : contrastDataMap.entrySet()) {
            int size = entry.getValue().size();
            // Empty value lists are neutral: a 0 at the start is replaced by the next size, and a
            // later 0 is skipped. Example: sizes [0,3,2] give 0, 3, 6, and [2,0,3] give 2, 2, 6.
            if (total == 0) {
                total = size;
            } else {
                if (size == 0) {
                    continue;
                }
                total = total * size;
            }
        }
        // With no grades the contrast product stands alone. Otherwise it is multiplied by the
        // number of distinct grades, not grade/rank pairs; for example 6 × 4 grades = 24.
        if (gradeRankKeyCount == 0) {
            return total;
        }
        return total * gradeRankKeyCount;
    }

    /**
     * 给结果集重新从0设置索引，方便后面计算
     *
     * @param contrastRowEntities
     * @return 行索引与行数据的映射
     */

    private static Map<Integer, ContrastRowDataEntity> resetIndex(final List<ContrastRowDataEntity> contrastRowEntities) {
        int rowIndex = 0;
        Map<Integer, ContrastRowDataEntity> rowMap = Maps.newHashMapWithExpectedSize(contrastRowEntities.size());

        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            // Overwrites each entity's rowIndex, so the caller's objects are renumbered 0..n-1 in
            // list order, and the map is keyed by that new index.
            contrastRowEntity.setRowIndex(rowIndex++);
            rowMap.put(contrastRowEntity.getRowIndex(), contrastRowEntity);
        }
        return rowMap;
    }
}
