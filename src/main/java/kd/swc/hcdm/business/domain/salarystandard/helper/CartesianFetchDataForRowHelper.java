/*
 * Builds the rows of a paged contrast grid for a salary standard. Each contrast row is expanded
 * into the Cartesian product of its contrast-property values and its grade-rank keys.
 * getMaxTotalRow sums these per-row products so the grid knows its total size. getFormDataForGrid
 * then builds only the slice from startIndex up to endIndex: it finds the row and in-row offset
 * where the slice begins, then advances an odometer-like pointer (CartesianIndexMatrix) over
 * property value indexes and a grade-rank index. Each resulting ContrastCartesianItemEntity
 * becomes a DynamicObject whose columns are filled from standard amounts, database objects, grade
 * and rank names and the currency.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.swc.hcdm.business.domain.salarystandard.CartesianIndexMatrix;
import kd.swc.hcdm.business.domain.salarystandard.CartesianRowEntity;
import kd.swc.hcdm.business.domain.salarystandard.ContrastGridViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardCacheHelper;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.grid.ContrastDataPrepareContext;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * All members are static and no field is kept, so state flows only through arguments, the prepare
 * context and the CartesianIndexMatrix objects shared by the pointer methods.
 */
public class CartesianFetchDataForRowHelper {

    public CartesianFetchDataForRowHelper() {

    }

    /**
     * Returns 0 when the view or either page id is missing. Otherwise it resolves the main and
     * grid views from any view, reads the main page's cached entry data and the JSON filter stored
     * under the grid view's "contrastFilterParam" custom parameter, and counts the Cartesian rows
     * left after filtering.
     */
    public static int getMaxTotalRow(IFormView anyView, String mainPageId, String gridViewPageId) {
        if (anyView == null || StringUtils.isEmpty(mainPageId) || StringUtils.isEmpty(gridViewPageId)) {
            return 0;
        }
        IFormView mainView = anyView.getView(mainPageId);
        IFormView gridView = anyView.getView(gridViewPageId);
        SalaryStandardEntryData stdData = SalaryStandardCacheHelper.getEntryData(mainPageId, false);
        String filterParam = (String) gridView.getFormShowParameter().getCustomParam("contrastFilterParam");
        ContrastDataQueryParam queryParam = SalaryStandardSerializationUtils.fromJsonString(filterParam, ContrastDataQueryParam.class);
        // Preview filters are built from the property config of every contrast property, in the
        // order the entry data lists them, evaluated against the main view.
        Map<Long, List<QFilter>> previewQFilterMap = ContrastGridViewHelper.getPreviewQFilterWithExt(
            stdData.getContrastPropEntities().stream()
                .map(ContrastPropEntity::getPropConfigEntity)
                .collect(Collectors.toList()),
            mainView);
        // A null query param passes null property filters on to the count.
        return getMaxTotalRow(stdData, queryParam == null ? null : queryParam.getPropValues(), previewQFilterMap);
    }

    /**
     * Filtering and counting act on the same list object, so the count covers whatever
     * filterContrastRow leaves in contrastRowEntities.
     */
    private static int getMaxTotalRow(SalaryStandardEntryData standardEntryData, Map<Long, List<Long>> propFilterParam,
        Map<Long, List<QFilter>> previewQFilterMap) {
        List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
        ContrastGridViewHelper.filterContrastRow(contrastRowEntities, standardEntryData.getContrastPropEntities(),
            previewQFilterMap, propFilterParam);
        return countAllCartesianResult(contrastRowEntities);
    }

    /**
     * Appends to context.getRows() the grid rows for the half-open slice startIndex..endIndex of
     * the whole Cartesian expansion and returns every row of that collection as an array. Because
     * assembleDataToGrid clears the context's standard data map, a second call with the same
     * context finds no standard amounts.
     */
    public static DynamicObject[] getFormDataForGrid(int startIndex, int endIndex, ContrastDataPrepareContext context) {
        List<ContrastPropEntity> contrastPropEntities = context.getStdData().getContrastPropEntities();
        DynamicObject currencyFromDb = context.getCurrencyFromDb();
        Map<Long, SalaryGradeEntity> gradeEntityMap = context.getGradeEntityMap();
        Map<Long, SalaryRankEntity> rankEntityMap = context.getRankEntityMap();
        boolean useSalaryRank = context.getStdData().getStdBaseEntity().isUseSalaryRank();
        Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap = context.getStdDataMap();
        Map<Long, Map<Object, DynamicObject>> dbData = context.getDbData();
        DataEntityPropertyCollection entityProperties = context.getRows().getDynamicObjectType().getProperties();
        List<ContrastCartesianItemEntity> cartesianResult =
            transToCartesianResult(context.getStdData().getContrastRowEntities(), gradeEntityMap, rankEntityMap, startIndex, endIndex, contrastPropEntities, useSalaryRank);
        assembleDataToGrid(context.getRows(), currencyFromDb, stdDataMap, dbData, entityProperties, cartesianResult);
        int amtPrecision = context.getStdData().getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
        // Precision is fixed on every row in the collection, including rows that were already
        // there before this call.
        for (DynamicObject row : context.getRows()) {
            SalaryStandardViewHelper.fixAmtPrecision(row, amtPrecision);
        }
        return context.getRows().toArray(new DynamicObject[0]);
    }

    /**
     * Creates one row per Cartesian item, in cartesianResult order, and appends it to rows. Each
     * column is filled according to its property name prefix, and a column with no matching data
     * is left unset.
     */
    private static void assembleDataToGrid(DynamicObjectCollection rows, DynamicObject currencyFromDb, Map<GradeRankKey, Map<String, BigDecimal>> stdDataMap, Map<Long, Map<Object, DynamicObject>> dbData,
        DataEntityPropertyCollection entityProperties,
        List<ContrastCartesianItemEntity> cartesianResult) {
        for (ContrastCartesianItemEntity resultItem : cartesianResult) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // 处理字段列
                if (tempPropertyName.startsWith("dgdf")) {
                    // "dgdf" columns are dynamic fields whose name encodes a field type and an
                    // identity id, recovered here by parseFrom.
                    DynamicFieldIdGenerationParamForTabular fieldIdGenerationParam = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName);
                    if (SWCStringUtils.equals(fieldIdGenerationParam.getFieldType(), "mulbasedatafield")) { //多选基础资料字段列
                        Long propConfId = fieldIdGenerationParam.getIdentityId();
                        // The item keeps contrast property ids and values as parallel lists, so
                        // the position of this column's property id picks its value; the order of
                        // ids inside the item does not matter.
                        int index = resultItem.getContrastPropIds().indexOf(propConfId);
                        // Skipped when the item has no value for this property or no database
                        // objects were loaded for it, leaving the column empty.
                        if (index < 0 || MapUtils.isEmpty(dbData.get(propConfId))) {
                            continue;
                        }
                        Object propValue = resultItem.getContrastPropValues().get(index);
                        // dbData is keyed first by property config id and then by the raw property
                        // value; a value with no loaded object leaves the column empty.
                        if (dbData.get(propConfId).get(propValue) == null) {
                            continue;
                        }
                        // The multi-select column receives a one-element collection holding the
                        // object built from the matched database record.
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp) tempProperty,
                            dbData.get(propConfId).get(propValue));
                        dynamicObjects.add(mulBaseDynamicObject);
                        tempRow.set(tempPropertyName, dynamicObjects);
                    } else { // 动态字段 （非多选基础资料字段列） 该列的数据是标准表带过来的数据
                        GradeRankKey gradeRankKey = resultItem.getGradeRankKey();

                        // Standard amounts are found first by the item's grade-rank key and then
                        // by the key generated from the column name; a missing inner map or amount
                        // leaves the column unset.
                        Map<String, BigDecimal> map = stdDataMap.get(gradeRankKey);
                        String matchedKey = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).generateDataMatchedKey();
                        if (map != null && map.get(matchedKey) != null) {
                            tempRow.set(tempPropertyName, map.get(matchedKey));
                        }
                    }
                    // 职等职级字段
                } else if (tempPropertyName.startsWith("dgff")) {
                    // "dgff" columns hold grade or rank names; any other fixed name is ignored
                    // here.
                    FixedFieldIdGenerationParam generationParam = FixedFieldIdGenerationParam.parseFrom(tempPropertyName);
                    if (SWCStringUtils.equals(generationParam.getName(), "grade")) {
                        // An item with no grade-rank key, or a key without a grade or rank entity,
                        // gets an empty string rather than null.
                        String gradeName = resultItem.getGradeRankKey() != null && resultItem.getGradeRankKey().getGradeEntity() != null ?
                            resultItem.getGradeRankKey().getGradeEntity().getGradeName() : "";
                        tempRow.set(tempPropertyName, gradeName);
                    } else if (SWCStringUtils.equals(generationParam.getName(), "rank")) {
                        String rankName = resultItem.getGradeRankKey() != null && resultItem.getGradeRankKey().getRankEntity() != null ?
                            resultItem.getGradeRankKey().getRankEntity().getRankName() : "";
                        tempRow.set(tempPropertyName, rankName);
                    }
                }
                // Checked apart from the prefix branches, so the currency column is set on every
                // row whatever the other columns hold.
                if (SWCStringUtils.equals("currencyfield", tempPropertyName)) {
                    tempRow.set(tempPropertyName, currencyFromDb);
                }

            }
            rows.add(tempRow);
        }
        // Both inputs are emptied once all rows are built; stdDataMap is the context's own map, so
        // its amounts are gone after this call.
        stdDataMap.clear();
        cartesianResult.clear();
    }

    /**
     * 处理对照字段部分的值
     *
     * @return
     */
    private static List<ContrastCartesianItemEntity> transToCartesianResult(List<ContrastRowDataEntity> contrastRowEntities,
        Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap,
        int startIndex, int endIndex, List<ContrastPropEntity> contrastPropEntities, boolean useSalaryRank) {
        // Returns at most endIndex - startIndex items. The start matrix supplies the first row and
        // the offset inside it, rows are then walked downward in index order, and each row is
        // asked only for the count still missing. An empty or inverted range returns an empty list
        // at once.
        List<ContrastCartesianItemEntity> lastResult = new ArrayList<>(10);
        if (endIndex <= startIndex) {
            return lastResult;
        }
        // Rows are renumbered 0..n-1 so the containsKey test of the loop below stops exactly after
        // the last row.
        Map<Integer, ContrastRowDataEntity> rowMap = resetIndex(contrastRowEntities);
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
        ArrayList<SalaryGradeEntity> gradeEntities = Lists.newArrayList(gradeEntityMap.values());
        // calStartMatrix also sets the property indexes and grade-rank position inside the start
        // row, so the first row resumes partway through its product rather than at its first
        // combination.
        CartesianIndexMatrix startIndexMatrix =
            calStartMatrix(rowMap, gradeEntityMap, rankEntityMap, startIndex, endIndex, contrastPropEntities, useSalaryRank);
        int dataSize = endIndex - startIndex;
        CartesianRowEntity cartesianRowEntity = new CartesianRowEntity(startIndexMatrix, dataSize);
        // Ends when a row index is missing, which after renumbering means past the last row, or
        // earlier once enough items are collected.
        for (int startRow = startIndexMatrix.getStartRowIndex(); rowMap.containsKey(startRow); startRow++) {
            ContrastRowDataEntity rowDataEntity = rowMap.get(startRow);
            Map<Long, List<Object>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            // 职等职级需要处理
            GradeRankRangeRunTimeBean rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            List<GradeRankKey> gradeRankKeyList = new ArrayList<>(10);
            if (rangeDBEntity != null) {
                // The keys emitted here come from the row's range run-time bean, while the counts
                // used to locate the start come from getRangeCode; both must describe the same
                // keys for the offsets to line up.
                gradeRankKeyList = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRangeCodeArr(), rangeDBEntity.getRankNum().intValue(),
                    gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntities);
                // 将list按照：范围内从左到右，从下到上 排序，也就是：先遍历职级，再遍历职等
                GradeRankHelper.sortGradeRankKeyList(gradeRankKeyList, 1, 1);
            }
            // Caps this row's output at the number of items still needed, so lastResult never
            // grows past dataSize.
            cartesianRowEntity.setDataSize(dataSize - lastResult.size());
            List<ContrastCartesianItemEntity> tempResult = transOneRowToCartesianResult(stdPropValueMap, gradeRankKeyList,
                cartesianRowEntity, contrastPropEntities, startRow);
            lastResult.addAll(tempResult);
            // Cleared after the first row's items are taken and never set again here, so it is
            // true at most while the start row is processed.
            cartesianRowEntity.setFirstRowGetData(false);
            // 如果到达需要取的结果,直接返回
            if (lastResult.size() >= dataSize) {
                break;
            }
        }
        return lastResult;
    }

    /**
     * 由于经过过滤，之前的行索引不一定是从0开始连续递增的，所以此处写个方法，给它重新赋值行下标，按照最上面0 往下递增的顺序
     *
     * @param contrastRowEntities
     * @return
     */
    private static Map<Integer, ContrastRowDataEntity> resetIndex(List<ContrastRowDataEntity> contrastRowEntities) {
        // Overwrites rowIndex on the row entities themselves; rows formerly indexed 0, 2 and 5
        // become keys 0, 1 and 2.
        int rowIndex = 0;
        Map<Integer, ContrastRowDataEntity> rowMap = Maps.newHashMapWithExpectedSize(contrastRowEntities.size());
        for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
            contrastRowEntity.setRowIndex(rowIndex++);
            rowMap.put(contrastRowEntity.getRowIndex(), contrastRowEntity);
        }
        return rowMap;
    }

    /**
     * 将一行转为笛卡尔情况
     *
     * @param contrastDataMap
     * @param gradeRankKeyList
     * @param cartesianRowEntity
     * @param contrastPropEntities
     * @param curRowIndex
     * @return List<ContrastCartesianItemEntity>
     */
    private static List<ContrastCartesianItemEntity> transOneRowToCartesianResult(
        Map<Long, List<Object>> contrastDataMap, List<GradeRankKey> gradeRankKeyList, CartesianRowEntity cartesianRowEntity,
        List<ContrastPropEntity> contrastPropEntities, int curRowIndex) {
        // Produces up to getDataSize items for one row. Each item combines one value per contrast
        // property and, if the row has grade-rank keys, one key. Items come in odometer order: the
        // grade-rank index changes fastest, then the last property in contrastPropEntities order.
        List<ContrastCartesianItemEntity> lastResultNew = Lists
            .newArrayListWithExpectedSize(cartesianRowEntity.getDataSize());

        List<Long> propIdList = getPropIdList(contrastDataMap, contrastPropEntities);
        CartesianIndexMatrix startIndexMatrix = cartesianRowEntity.getStartIndexMatrix();
        // resetIndexMatrix receives a fresh all-zero index map, the row index and whether the row
        // lacks grade-rank keys. The index map used below is read back from the start matrix after
        // this reset, not taken from the fresh map passed in.
        cartesianRowEntity.resetIndexMatrix(initPropIndexMap(propIdList), curRowIndex, propIdList, gradeRankKeyList.isEmpty());
        LinkedHashMap<Long, Integer> propIndexMap = startIndexMatrix.getPropIndex();
        // A row with no contrast property values yields no items, even if it has grade-rank keys.
        if (propIndexMap != null && !propIndexMap.isEmpty()) {
            for (int i1 = 0; i1 < cartesianRowEntity.getDataSize(); i1++) {
                ContrastCartesianItemEntity cartesianItemEntity = new ContrastCartesianItemEntity();
                movePointer(contrastDataMap, gradeRankKeyList.size(), propIndexMap, propIdList, startIndexMatrix);
                // 当前行不够大，返回上一结果集
                if (startIndexMatrix.getPointer() == -1) {
                    break;
                }
                // 计算行数据
                for (Map.Entry<Long, List<Object>> propEntry : contrastDataMap.entrySet()) {
                    Long propEntryKey = propEntry.getKey();
                    Integer index = propIndexMap.get(propEntryKey);
                    if (index == null) {
                        continue;
                    }
                    List<Object> propEntryValue = propEntry.getValue();
                    if (index < propEntryValue.size()) {
                        Object val = propEntryValue.get(index);
                        cartesianItemEntity.getContrastPropIds().add(propEntryKey);
                        cartesianItemEntity.getContrastPropValues().add(val);
                    }
                }
                // 计算职等职级数据
                if (startIndexMatrix.getGradeRankIndex() < gradeRankKeyList.size()) {
                    cartesianItemEntity
                        .setGradeRankKey(gradeRankKeyList.get(startIndexMatrix.getGradeRankIndex()));
                    startIndexMatrix.moveGradeRankIndex();
                }
                lastResultNew.add(cartesianItemEntity);
            }
            return lastResultNew;
        }
        return lastResultNew;
    }

    // 以下为相关指针与索引的结构及操作
    private static List<Long> getPropIdList(Map<Long, List<Object>> contrastDataMap,
        List<ContrastPropEntity> contrastPropEntities) {
        // Keeps only properties present in the row's value map, ordered as contrastPropEntities
        // lists them; this order fixes which property sits at each pointer position, with the last
        // one changing fastest.
        List<Long> propIdList = new ArrayList<>(10);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            if (contrastDataMap.containsKey(contrastPropEntity.getPropConfigId())) {
                propIdList.add(contrastPropEntity.getPropConfigId());
            }

        }
        return propIdList;
    }

    private static CartesianIndexMatrix calStartMatrix(Map<Integer, ContrastRowDataEntity> rowMap, Map<Long, SalaryGradeEntity> gradeEntityMap,
        Map<Long, SalaryRankEntity> rankEntityMap, int startIndex, int endIndex, List<ContrastPropEntity> contrastPropEntities, boolean useSalaryRank) {
        // Finds the row holding the startIndex-th combination. Totals are accumulated row by row
        // until they reach startIndex; the row reached then is one past the target, hence the
        // decrement. Example: with row counts 5, 4, 6 and startIndex 7, the totals are 5 then 9.
        // The third row steps back to row 1, preRowTotal is 5, and the in-row offset is 7 - 5 = 2.
        CartesianIndexMatrix startMatrix = new CartesianIndexMatrix(startIndex, endIndex);
        int total = 0;
        int targetRow = 0;
        int preRowTotal = 0;
        for (Map.Entry<Integer, ContrastRowDataEntity> entity : rowMap.entrySet()) {
            targetRow = entity.getKey();
            ContrastRowDataEntity contrastRowEntity = entity.getValue();
            Map<Long, List<Object>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
            int gradeRankKeyCount = getGradeRankKeyCount(contrastRowEntity.getRangeCode());
            int leftFetchSize = startIndex - total;
            if (leftFetchSize > 0) {
                preRowTotal = total;
                total += countCartesianResult(stdPropValueMap, gradeRankKeyCount);
            } else {
                // For startIndex 0 the first row already meets the test and row 0 is kept. When
                // startIndex falls on a row boundary, such as 5 with counts 5, 4, the earlier row
                // is chosen and the offset equals its whole count.
                if (targetRow > 0) {
                    targetRow--;
                }
                break;
            }
        }
        // If no row reached startIndex, targetRow is the last key visited and the offset may
        // exceed that row's count; setStartCartesianIndexMatrix stops once the pointer overflows.
        startMatrix.setStartRowIndex(targetRow);
        ContrastRowDataEntity rowDataEntity = rowMap.get(targetRow);
        // An empty row map leaves the start row at 0 with no property indexes set.
        if (rowDataEntity == null) {
            return startMatrix;
        }
        int gradeRankKeyCount = getGradeRankKeyCount(rowDataEntity.getRangeCode());
        int dataSize = startIndex - preRowTotal;
        setStartCartesianIndexMatrix(rowDataEntity.getStdPropValueMap(),
            gradeRankKeyCount, dataSize, startMatrix, contrastPropEntities);
        return startMatrix;
    }

    /**
     * Counts a range list's grade-rank keys as the sum of inclusive spans; ranges 1..3 and 5..5
     * give 3 + 1 = 4, and an empty list gives 0.
     */
    private static int getGradeRankKeyCount(List<GradeRankValue> rangeCode) {
        int gradeRankKeyCount = 0;
        for (GradeRankValue rankValue : rangeCode) {
            gradeRankKeyCount += rankValue.getEndValue() - rankValue.getBeginValue() + 1;
        }
        return gradeRankKeyCount;
    }

    /**
     * 算法核心。将笛卡尔积的指针向右移动一格，左移到头之后通过还原下面的的方式移动left到右一格。<br>
     * 初始指针的状态一定是指向最左侧的<br>
     * 右移过程:<br>
     * 1、右移gradeRankIndex<br>
     * 2、如果gradeRankIndex比上限大，触发接替
     *    a）pointer移动一格，让left的指向移动一格，并判断是否越界，<br>
     *    包括与原位置比较越界（如果有初始数）或者比size界限越界<br>
     *    b）如果left没有越界，那么让left右边的元素都回到第0位。重置gradeRankIndex为最左侧。
     *    如果left越界，left向左继续移动，并且num[pointer]++.
     * 3、每次指针的根本变化，会影响对应col的元素值，要重新计算接替线<br>
     * 4、接替线：系统初始化left，right元素指向0位（从0开始），left与right中间元素依次比较前面元素，<br>
     *   如果初始有数，left回退到比初始状态小1位置，right一直进到底<br>
     *   否则，left回退到必left+1位置 (也代表从左到右，left左边的元素全部赋值为0)<br>
     *
     * @param stdPropValueMap
     * @param gradeRankKeyListSize
     * @param propIndexMap
     * @param propIdList
     * @param curEndMatrix
     */
    private static void movePointer(Map<Long, List<Object>>
            stdPropValueMap,
        int gradeRankKeyListSize, LinkedHashMap<Long, Integer> propIndexMap,
        List<Long> propIdList, CartesianIndexMatrix curEndMatrix) {
        // Advances the matrix to the next valid combination, or leaves the pointer at -1 when none
        // is left. Pointer -2 stands for the grade-rank level; a non-negative pointer is a
        // position in propIdList whose index was just incremented and must be checked. With two
        // grade-rank keys, index 0 and 1 are accepted as they are; at index 2 the pointer moves to
        // the last property and increments it.
        boolean isPointerMoveRight = false;
        while (!isPointerMoveRight) {
            int pointer = curEndMatrix.getPointer();
            if (pointer == -2) {
                // With no grade-rank keys this branch is taken on every call, so each call
                // increments the last property.
                if (curEndMatrix.getGradeRankIndex() >= gradeRankKeyListSize) {     // 职等职级向上进格
                    curEndMatrix.setPointer(propIdList.size() - 1);
                    Long propId = propIdList.get(curEndMatrix.getPointer());
                    propIndexMap.put(propId, propIndexMap.get(propId) + 1);         // 最后一个属性+1
                } else {
                    isPointerMoveRight = true;
                }
                continue;
            } else if (pointer == -1) {                                      //  属性溢出
                break;
            }
            Long propId = propIdList.get(pointer);
            int index = propIndexMap.get(propId);   // 属性对应指针在当前属性最大指针以内则直接向右移动
            List<Object> contrastDataEntities = stdPropValueMap.get(propId);
            // Still in range: all properties to the right restart at value 0 and the grade-rank
            // index restarts, like an odometer after a carry.
            if (index < contrastDataEntities.size()) {
                for (int pos = pointer + 1; pos < propIdList.size(); pos++) {
                    Long nextPropId = propIdList.get(pos);
                    propIndexMap.put(nextPropId, 0);
                }
                curEndMatrix.resetGradeRankIndex();
                curEndMatrix.resetPointer();
                isPointerMoveRight = true;
            } else {    // 当前属性指针在当前属性最大指针以外，向左回退并向右进格
                // Out of range: the matrix moves its pointer and the property it then names is
                // incremented, carrying into it. A result of -1 ends the search with no further
                // combination.
                pointer = curEndMatrix.movePointer();
                if (pointer == -1) {  //   属性向左回退一格时也溢出
                    break;
                } else {
                    Long prePropId = propIdList.get(pointer);
                    propIndexMap.put(prePropId, propIndexMap.get(prePropId) + 1);
                }
            }
        }
    }

    /**
     * 获得fromIndex之前的结果，即指针移动dataSize次，获得到达行、笛卡尔元素指针行、职等职级指针位置
     *
     * @param stdPropValueMap
     * @param gradeRankKeyListSize
     * @param dataSize
     * @param startMatrix
     * @param contrastPropEntities
     * @return
     */
    private static CartesianIndexMatrix setStartCartesianIndexMatrix(
        Map<Long, List<Object>> stdPropValueMap,
        int gradeRankKeyListSize, int dataSize, CartesianIndexMatrix startMatrix,
        List<ContrastPropEntity> contrastPropEntities) {
        // Skips the first dataSize combinations of the start row from an all-zero state. The new
        // index map is attached to startMatrix, so later getPropIndex reads see these advanced
        // indexes.
        List<Long> propIdList = getPropIdList(stdPropValueMap, contrastPropEntities);
        LinkedHashMap<Long, Integer> propIndexMap = initPropIndexMap(propIdList);
        startMatrix.setPropIndex(propIndexMap);

        for (int index = 0; index < dataSize; index++) {
            movePointer(stdPropValueMap, gradeRankKeyListSize, propIndexMap, propIdList, startMatrix);
            // The grade-rank index is advanced on every step, matching the one combination
            // consumed per step.
            startMatrix.moveGradeRankIndex();
            if (startMatrix.getPointer() == -1) {
                break;
            }
        }
        return startMatrix;
    }

    private static LinkedHashMap<Long, Integer> initPropIndexMap(List<Long> propIdList) {
        // Every property starts at value index 0, and the linked map keeps propIdList order.
        LinkedHashMap<Long, Integer> propIndexMap = Maps.newLinkedHashMapWithExpectedSize(propIdList.size());
        for (Long propId : propIdList) {
            propIndexMap.put(propId, 0);
        }
        return propIndexMap;
    }

    /**
     * 计算笛卡尔结果的的总行数
     *
     * @param contrastRowEntities
     * @return
     */
    private static int countAllCartesianResult(List<ContrastRowDataEntity> contrastRowEntities) {
        // Sums the per-row products; a row with no grade-rank spans counts its property product
        // alone.
        int maxTotalRow = 0;
        for (ContrastRowDataEntity rowEntity : contrastRowEntities) {
            List<GradeRankValue> rangeCode = rowEntity.getRangeCode();
            int gradeRankKeyCount = 0;
            for (GradeRankValue rankValue : rangeCode) {
                gradeRankKeyCount += rankValue.getEndValue() - rankValue.getBeginValue() + 1;
            }
            int curRowCount = countCartesianResult(rowEntity.getStdPropValueMap(), gradeRankKeyCount);
            maxTotalRow += curRowCount;
        }
        // A negative sum from int overflow is reported as Integer.MAX_VALUE.
        if (maxTotalRow < 0 || maxTotalRow == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return maxTotalRow;
        }
    }

    /**
     * 根据对照字段及相关条件，计算 笛卡尔乘积的行数<br>
     * 公式：行数=（对照字段值个数乘积）乘以（相关的职等职级笛卡尔乘积）
     *
     * @param stdPropValueMap
     * @param gradeRankKeyCount
     * @return
     */
    private static int countCartesianResult(Map<Long, List<Object>> stdPropValueMap, int gradeRankKeyCount) {
        // Multiplies the value-list sizes, skipping empty lists: sizes 2, 0, 3 give 6, and with 4
        // grade-rank keys the row counts 24. While the total is still 0 the next size replaces it,
        // so a leading empty list does not zero the product. An empty map gives 0 even when
        // grade-rank keys exist.
        int total = 0;
        for (Map.Entry<Long, List<Object>> entry : stdPropValueMap.entrySet()) {
            int size = entry.getValue().size();
            if (total == 0) {
                total = size;
                continue;
            }
            if (size == 0) {
                continue;
            }
            total = total * size;
        }
        // A zero count means the row has no grade-rank factor, so the property product is returned
        // unscaled.
        if (gradeRankKeyCount == 0) {
            return total;
        }
        return total * gradeRankKeyCount;
    }

}
