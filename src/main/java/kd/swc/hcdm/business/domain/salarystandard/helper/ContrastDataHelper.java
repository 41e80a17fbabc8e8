/*
 * Merges, looks up and reports the contrast rows of a salary standard, each row being one value
 * list per contrast property plus a grade-rank range. Every method reads a row's values by
 * position, so value list i always belongs to props.get(i). The main path is mergeContrastData:
 * contrastRowDataCompare marks all rows live (status 1), tryMerge compares each pair of complete
 * live rows by range inclusion and value inclusion and marks an absorbed row 0, and the marked
 * rows are then removed. Other methods batch base-data lookups per property, build multi-select
 * entry objects, write the message for rows that block a delete, and strip deleted values from
 * rows matched by row index.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.swc.hcdm.business.domain.salarystandard.constraint.DeleteResult;
import kd.swc.hcdm.business.domain.salarystandard.constraint.EntityDataKey;
import kd.swc.hcdm.business.domain.salarystandard.constraint.StandardTabConstrainManager;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianGradeItemEntity;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ContrastDataHelper {

    /**
     * Used only to log how long a merge took.
     */
    private static final Log log = LogFactory.getLog(ContrastDataHelper.class);

    /**
     * Groups the range keys by grade, so keys of one grade share a single rank set and a repeated
     * grade-rank pair is stored once. Example: (G1,R1), (G1,R2), (G2,R1) gives G1 -> {R1,R2} and
     * G2 -> {R1}.
     */
    public static Map<SalaryGradeEntity, Set<SalaryRankEntity>> getGradeRankEntityMap(List<GradeRankKey> range) {
        // The key count is an upper bound on the number of distinct grades, so it serves as the
        // initial capacity.
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> resultMap = new HashMap<>(range.size());
        for (GradeRankKey gradeRankKey : range) {
            Set<SalaryRankEntity> rankEntitySet =
                    resultMap.computeIfAbsent(gradeRankKey.getGradeEntity(), o1 -> Sets.newHashSet());
            rankEntitySet.add(gradeRankKey.getRankEntity());
        }
        return resultMap;
    }

    /**
     * 计算对照属性和范围数据的笛卡尔积结果
     *
     * @param lastResult               上一轮计算结果
     * @param gradeEntitySetMap        薪等与薪档集合的映射
     * @return 笛卡尔积结果
     */
    private static List<ContrastCartesianGradeItemEntity> calGradeItemCartesianWithRangeData(
            List<ContrastCartesianGradeItemEntity> lastResult,
            Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap) {
        List<ContrastCartesianGradeItemEntity> resultList = new ArrayList<>();
        // Every earlier item is paired with every grade, so the result size is lastResult.size()
        // times the number of grades, e.g. 2 items and 3 grades give 6 items.
        for (ContrastCartesianGradeItemEntity cartesianItemEntity : lastResult) {
            for (Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>> entry : gradeEntitySetMap.entrySet()) {
                SalaryGradeEntity gradeEntity = entry.getKey();
                // 为了避免对象重复赋值的问题 使用临时变量来修改数据
                ContrastCartesianGradeItemEntity tempItem = new ContrastCartesianGradeItemEntity();
                // The prop ids and values are copied into a new item, so the earlier item's lists
                // are never changed.
                tempItem.getContrastPropIds().addAll(cartesianItemEntity.getContrastPropIds());
                tempItem.getContrastPropValues().addAll(cartesianItemEntity.getContrastPropValues());
                tempItem.setGradeEntity(gradeEntity);
                tempItem.setRankEntities(gradeEntitySetMap.get(gradeEntity));
                resultList.add(tempItem);
            }
        }
        return resultList;
    }

    /**
     * 查询对照属性的基础资料
     *
     * @param contrastPropEntities 对照属性
     * @param rowDataEntities      对照行数据
     * @return 对照属性配置id与基础资料的映射
     */
    public static Map<Long, Map<Object, DynamicObject>> queryFromDb(List<ContrastPropEntity> contrastPropEntities,
            List<ContrastRowDataEntity> rowDataEntities) {
        Map<Long, Map<Object, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // Works one property index at a time and gathers that property's ids from all rows, so
        // each property costs at most one query.
        for (int i = 0; i < contrastPropEntities.size(); i++) {
            HashSet<Object> valueIds = Sets.newHashSetWithExpectedSize(16);
            for (ContrastRowDataEntity rowDataEntity : rowDataEntities) {
                // Row values are aligned to the props list, but a row can hold fewer lists than
                // there are props.
                List<List<Object>> stdContrastArrValue = rowDataEntity.getStdContrastArrValue(contrastPropEntities);
                // 可能会出现该行对应的属性没有值,所以要判断这一个坑
                if (stdContrastArrValue.size() - 1 >= i) {
                    List<Object> pkIds = stdContrastArrValue.get(i);
                    if (CollectionUtils.isNotEmpty(pkIds)) {
                        valueIds.addAll(pkIds);
                    }
                }
            }
            // 如果valueId为空,就不查询了
            if (CollectionUtils.isNotEmpty(valueIds)) {
                QFilter filter = new QFilter("id", "in", valueIds);
                ContrastPropEntity contrastPropEntity = contrastPropEntities.get(i);
                // Queries the base-data type and the fields set on the property's config, fetching
                // all collected ids in one "id in" filter.
                DynamicObjectCollection resultList = QueryServiceHelper.query(contrastPropEntity.getPropConfigEntity().getObjectTypeIId(),
                            contrastPropEntity.getPropConfigEntity().getQueryFields(), new QFilter[]{filter});
                Map<Object, DynamicObject> objMap = Maps.newHashMapWithExpectedSize(resultList.size());
                for (DynamicObject o : resultList) {
                    // Keys are the Long ids read from the query, so callers must look up with Long
                    // values. putIfAbsent keeps the first row when one id comes back more than
                    // once.
                    objMap.putIfAbsent(o.getLong("id"), o);
                }
                resultMap.put(contrastPropEntity.getPropConfigId(), objMap);
            }
        }
        return resultMap;
    }

    /**
     * 创建一个多选基础资料动态对象
     *
     * @param prop     多选基础资料属性
     * @param dbObject 数据库查询出的基础资料
     * @return 多选基础资料的分录对象
     */
    public static DynamicObject createMulBaseDynamicObject(MulBasedataProp prop, DynamicObject dbObject) {
        // Builds one entry of the multi-select property's collection type. Its fbasedataid holds a
        // new object of the referenced base entity type, and fbasedataid_id carries the same id.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
        DynamicObjectType propertyType = prop.getDynamicCollectionItemPropertyType();
        DynamicObject baseObj = new DynamicObject(dataEntityType);
        DynamicObject dynamicObject = new DynamicObject(propertyType);
        dynamicObject.set("fbasedataid", baseObj);
        dynamicObject.set("fbasedataid_id", dbObject.get("id"));

        // Only id, number and name are copied from dbObject, so it must have been queried with
        // those fields.
        baseObj.set("id", dbObject.get("id"));
        baseObj.set("number", dbObject.get("number"));
        baseObj.set("name", dbObject.get("name"));
        return dynamicObject;
    }

    /**
     * 用枚举类表示范围
     */
    private enum InclusionType {
        /**
         * 1. 老范围包含新范围
         * 2. 新范围包含老范围
         * 3. 互相不包含
         * 4. 范围相等
         */
        FORWARD, REVERSE, NOT, EQUAL
    }

    /**
     * 对照行计算,被合并的行状态标记为0
     *
     * @param dataList 重复值数据
     * @param props    对照属性
     */
    private static void contrastRowDataCompare(List<ContrastRowDataEntity> dataList, List<ContrastPropEntity> props) {
        // Marking every row live first means a status 0 left from an earlier pass cannot make a
        // row be skipped here.
        for (ContrastRowDataEntity rowDataEntity : dataList) {
            rowDataEntity.setDataStatus(1);
        }
        // 行数
        int rowCount = dataList.size();
        // Stops at the second-to-last row, because the last row has no later row to pair with.
        for (int i = 0; i < rowCount - 1; i++) {
            ContrastRowDataEntity currentRow = dataList.get(i);
            if (currentRow.getDataStatus() == 0) {
                continue;
            }
            // 如果当前行对照属性为空则跳过该行，不参与合并
            if (checkHasPropEmpty(currentRow, props)) {
                continue;
            }
            // Compares with every later live row. The current row can absorb several of them in
            // turn, and because a range union grows the current row, later pairs are tested
            // against the enlarged range.
            for (int j = i + 1; j < rowCount; j++) {
                ContrastRowDataEntity nextRow = dataList.get(j);
                if (nextRow.getDataStatus() == 0) {
                    continue;
                }
                // 如果比较行对照属性为空则跳过，不参与合并
                if (checkHasPropEmpty(nextRow, props)) {
                    continue;
                }
                // 尝试合并两行,被合并的那一行会被标记删除
                tryMerge(currentRow, nextRow, props);
                // 如果当前行被合并就跳出循环
                if (currentRow.getDataStatus() == 0) {
                    break;
                }
            }
        }
    }

    private static void tryMerge(ContrastRowDataEntity currentRow, ContrastRowDataEntity nextRow, List<ContrastPropEntity> props) {
        // 1. 先比较范围
        InclusionType inclusionType = calcRangeInclusion(currentRow, nextRow);
        // Example: the current row covers grades G1 to G3 with values {A,B}, and the next row
        // covers G2 with {A}. The next row adds nothing, so it is marked 0.
        if (inclusionType == InclusionType.FORWARD) {
            // 老范围包含新范围,需要比较属性,如果老属性包含新属性,删除新的就可以了
            boolean valueInclude = isValueInclude(currentRow.getStdContrastArrValue(props), nextRow.getStdContrastArrValue(props));
            if (valueInclude) {
                nextRow.setDataStatus(0);
            }
        } else if (inclusionType == InclusionType.REVERSE) {
            // 新范围包含老范围,需要比较属性,如果新属性包含老属性,删除老的就可以了
            boolean valueInclude = isValueInclude(nextRow.getStdContrastArrValue(props), currentRow.getStdContrastArrValue(props));
            if (valueInclude) {
                currentRow.setDataStatus(0);
            }
        } else if (inclusionType == InclusionType.EQUAL) {
            // 范围相等则比较属性的包含关系
            boolean valueInclude = isValueInclude(currentRow.getStdContrastArrValue(props), nextRow.getStdContrastArrValue(props));
            if (valueInclude) {
                // 新的可以被老的包含,删除新的
                nextRow.setDataStatus(0);
            } else {
                boolean valueBeInclude = isValueInclude(nextRow.getStdContrastArrValue(props), currentRow.getStdContrastArrValue(props));
                if (valueBeInclude) {
                    // 老的可被新的包含,删除原行
                    currentRow.setDataStatus(0);
                }
            }
        } else {
            // 互相不包含,需要比较属性,如果属性一样,范围可合并;
            List<List<Object>> currentArr = currentRow.getStdContrastArrValue(props);
            List<List<Object>> nextRowArr = nextRow.getStdContrastArrValue(props);
            boolean valueEquals = true;
            // Both arrays are aligned to props, which checkHasPropEmpty has already checked for
            // both rows, so index i exists in each.
            for (int i = 0; i < currentArr.size(); i++) {
                List<Object> currValue = currentArr.get(i);
                List<Object> nextValue = nextRowArr.get(i);
                // 如果值的长度不一样,直接跳出循环
                if (nextValue.size() != currValue.size()) {
                    valueEquals = false;
                    break;
                }
                // 如果值的内容不同.直接跳出循环
                if (!CollectionUtils.isEqualCollection(currValue, nextValue)) {
                    valueEquals = false;
                    break;
                }
            }
            if (valueEquals) {
                // 合并范围
                List<GradeRankValue> gradeRankValues
                        = GradeRankHelper.unionRangeByCode(currentRow.getRangeCode(), nextRow.getRangeCode());
                currentRow.getGradeRankRangeDBEntity().setRangeCodeArr(gradeRankValues);
                nextRow.setDataStatus(0);
            }
        }
    }

    /**
     * Returns true only when, at every property index, the first row's list contains all of the
     * second row's list. Lengths are compared first, so a shorter first list never counts as
     * including a longer one, even when it holds duplicates.
     */
    private static boolean isValueInclude(List<List<Object>> currentArr, List<List<Object>> nextRowArr) {
        boolean valueInclude = true;
        for (int i = 0; i < currentArr.size(); i++) {
            List<Object> currValue = currentArr.get(i);
            List<Object> nextValue = nextRowArr.get(i);
            // 如果前面值的长度小于后面的值,则不包含
            if (currValue.size() < nextValue.size()) {
                valueInclude = false;
                break;
            }
            // 如果前面的值不能包含后面的值
            if (!currValue.containsAll(nextValue)) {
                valueInclude = false;
                break;
            }
        }
        return valueInclude;
    }

    /**
     * Uses two containment checks. Both true gives EQUAL, only current-contains-next gives
     * FORWARD, only next-contains-current gives REVERSE, and neither gives NOT.
     */
    private static InclusionType calcRangeInclusion(ContrastRowDataEntity currentRow, ContrastRowDataEntity nextRow) {
        boolean contains = GradeRankHelper.checkRangeContainsByCode(currentRow.getRangeCode(), nextRow.getRangeCode());
        if (contains) {
            boolean reverseContains = GradeRankHelper.checkRangeContainsByCode(nextRow.getRangeCode(), currentRow.getRangeCode());
            if (reverseContains) {
                return InclusionType.EQUAL;
            }
            return InclusionType.FORWARD;
        }
        boolean reverseContains = GradeRankHelper.checkRangeContainsByCode(nextRow.getRangeCode(), currentRow.getRangeCode());
        if (reverseContains) {
            return InclusionType.REVERSE;
        }
        return InclusionType.NOT;
    }

    /**
     * Returns true when the row must stay out of merging: some property has an empty value list,
     * or the row has no range entity or no range codes. It returns false only for a complete row.
     */
    private static boolean checkHasPropEmpty(ContrastRowDataEntity source, List<ContrastPropEntity> props) {
        List<List<Object>> stdContrastDataIds = source.getStdContrastArrValue(props);
        // 因为在新增对照属性的时候,需要把list的所有属性都初始化成集合,所以,有可能出现属性是个空集合,所以大小会等于属性的大小
        // 在后面会出现属性有空集合的情况,所以这里做判断
        if (source.getStdContrastArrValue(props).size() != props.size()) {
            throw new KDBizException("please check contrastRow size");
        }
        for (int i = 0; i < props.size(); i++) {
            List<Object> longs = stdContrastDataIds.get(i);
            if (CollectionUtils.isEmpty(longs)) {
                return true;
            }
        }
        boolean hasRange = source.getGradeRankRangeDBEntity() != null
                && CollectionUtils.isNotEmpty(source.getRangeCode());
        if (hasRange) {
            return false;
        }
        return true;
    }

    /**
     * 合并对照数据
     *
     * @param contrastRowDataList 对照数据
     * @param props               对照属性
     * @return 无可合并对照数据后的对照数据
     */
    public static List<ContrastRowDataEntity> mergeContrastData(List<ContrastRowDataEntity> contrastRowDataList,
                                                                List<ContrastPropEntity> props) {
        long begin = System.currentTimeMillis();
        // Zero or one row is returned at once, without the status reset, since nothing can merge.
        if (contrastRowDataList.size() <= 1) {
            return contrastRowDataList;
        }
        contrastRowDataCompare(contrastRowDataList, props);
        // Removal works on the caller's list in place, so the returned list is the same object
        // that was passed in.
        contrastRowDataList.removeIf(entity -> (entity.getDataStatus() == 0));
        long end = System.currentTimeMillis();
        log.info("mergeContrastData cost {} ms", (end - begin));
        return contrastRowDataList;
    }

    /**
     * 生成对照数据的关联明细信息
     *
     * @param constrainManager 约束管理器
     * @param deleteResult     删除结果
     * @param formView         表单视图
     * @param startRowIndex    是否按行输出行号
     * @return String
     */
    public static String createRelationDetailMsg(StandardTabConstrainManager constrainManager,
                                                 DeleteResult deleteResult, IFormView formView, boolean startRowIndex) {
        // Has two output modes. With startRowIndex true, each row gives its own line: prefix,
        // 1-based row number, then "propName : name1,name2；" for each property with values. With
        // false, no rows are printed; names are gathered per property across all rows and written
        // afterwards, one line per property.
        StringBuilder detail = new StringBuilder();
        List<ContrastPropEntity> props = deleteResult.getProps();
        List<ContrastRowDataEntity> contrastDataList = deleteResult.getContrastData();
        // Maps each index to its prop, so value list i is labelled with props.get(i).
        Map<Integer, ContrastPropEntity> propMap = Maps.newHashMapWithExpectedSize(props.size());
        for (int i = 0; i < props.size(); i++) {
            propMap.put(i, props.get(i));
        }
        String msg = ResManager.loadKDString("第三步对照属性-", "ContrastDataHelper_0", "swc-hcdm-business");
        String fmt = ResManager.loadKDString("第%s行:", "ContrastDataHelper_1", "swc-hcdm-business");
        // Keyed by property display name, so two properties with the same name share one joiner.
        Map<String, StringJoiner> propDataMsg = Maps.newHashMapWithExpectedSize(16);
        for (ContrastRowDataEntity contrastData : contrastDataList) {
            if (contrastData == null) {
                continue;
            }
            StringBuilder rowSb = new StringBuilder();
            if (startRowIndex) {
                int rowIndex = contrastData.getRowIndex();
                // getRowIndex is 0-based and the message is 1-based: rowIndex 2 prints row 3.
                rowSb.append(msg).append(String.format(Locale.ROOT, fmt, rowIndex + 1));
            }

            boolean flag = false;
            List<List<Object>> stdContrastDataIds = contrastData.getStdContrastArrValue(props);
            for (int i = 0; i < stdContrastDataIds.size(); i++) {
                ContrastPropEntity contrastPropEntity = propMap.get(i);
                ContrastPropConfigEntity propConfigEntity = contrastPropEntity.getPropConfigEntity();
                EntityDataKey propEntityDataKey = new EntityDataKey("hcdm_contrastpropconf", propConfigEntity.getId());
                // The constraint manager resolves a display-data map, read here by "name", for
                // both the property config and each value id.
                Map<String, String> propData = constrainManager.getEntityData(propEntityDataKey, formView);
                List<Object> stdContrastDataIdList = stdContrastDataIds.get(i);
                if (!CollectionUtils.isEmpty(stdContrastDataIdList)) {
                    List<String> tdContrastDataNames = Lists.newArrayListWithExpectedSize(stdContrastDataIdList.size());
                    String propName = propData.get("name");
                    for (Object stdContrastDataId : stdContrastDataIdList) {
                        // Each value id is resolved against the base-data type configured on its
                        // property.
                        EntityDataKey stdContrastEntityDataKey = new EntityDataKey(propConfigEntity.getObjectTypeIId(), stdContrastDataId);
                        Map<String, String> stdContrastData = constrainManager.getEntityData(stdContrastEntityDataKey, formView);
                        String propDataName = stdContrastData.get("name");
                        tdContrastDataNames.add(propDataName);
                        StringJoiner propSJ = propDataMsg.get(propName);
                        if (propSJ == null) {
                            StringJoiner tempPropSJ = new StringJoiner(",");
                            tempPropSJ.add(propDataName);
                            propDataMsg.put(propName, tempPropSJ);
                        } else {
                            propSJ.add(propDataName);
                            propDataMsg.put(propName, propSJ);
                        }
                    }
                    if (startRowIndex) {
                        rowSb.append(propName).append(" : ")
                                .append(String.join(",", tdContrastDataNames)).append('；');
                    }
                    flag = true;
                }
            }
            // A row with all lists empty adds nothing, not even its row prefix.
            if (flag) {
                detail.append(rowSb);
                if (startRowIndex) {
                    detail.append("\r\n");
                }
            }
        }
        // Names were joined with commas across rows, so splitting on commas and using distinct
        // drops repeats while keeping first-seen order. Example: "A,B,A" prints "A,B".
        if (!startRowIndex && MapUtils.isNotEmpty(propDataMsg)) {
            for (Map.Entry<String, StringJoiner> propDataItemMsg : propDataMsg.entrySet()) {
                String itemStr = propDataItemMsg.getValue().toString();
                String[] split = itemStr.split(",");
                List<String> items = Arrays.stream(split).distinct().collect(Collectors.toList());
                detail.append(propDataItemMsg.getKey()).append(" : ")
                        .append(String.join(",", items)).append("\r\n");
            }
        }

        return detail.toString();
    }

    /**
     * 删除对照行数据的当前对照属性
     *
     * @param deleteResult 删除结果
     * @param propCfgId    对照属性配置id
     */
    public static void removeCurProp(DeleteResult deleteResult, Long propCfgId) {
        List<ContrastPropEntity> props = deleteResult.getProps();
        // -1 means not found, and then nothing is changed.
        int propIndex = -1;
        for (int i = 0; i < props.size(); i++) {
            if (props.get(i).getPropConfigId().equals(propCfgId)) {
                propIndex = i;
                break;
            }
        }
        if (propIndex == -1) {
            return;
        }
        List<ContrastRowDataEntity> contrastDatas = deleteResult.getContrastData();
        for (ContrastRowDataEntity contrastData : contrastDatas) {
            List<List<Object>> stdContrastDataIds = contrastData.getStdContrastArrValue(deleteResult.getProps());
            // The position is replaced with an empty list rather than removed, so the other
            // properties' indexes stay aligned with props.
            stdContrastDataIds.set(propIndex, Lists.newArrayListWithExpectedSize(0));
        }
        // Clears propCfgId from the pending property deletions.
        deleteResult.getContrastPropDelPkIds().remove(propCfgId);

    }

    public static void afterDelContrastRowData(List<ContrastRowDataEntity> contrastDataEntities,
                                               List<ContrastRowDataEntity> delContrastRows, List<ContrastPropEntity> props) {
        if (CollectionUtils.isEmpty(contrastDataEntities)) {
            return;
        }
        // Indexes the deleted rows by row number. Collectors.toMap throws IllegalStateException if
        // two deleted rows share a row index.
        Map<Integer, ContrastRowDataEntity> delContrastRowMap = delContrastRows.stream()
                .collect(Collectors.toMap(ContrastRowDataEntity::getRowIndex, Function.identity()));
        // 从对照数据中移除同一行里被删除的属性值
        for (ContrastRowDataEntity contrastDataEntity : contrastDataEntities) {
            ContrastRowDataEntity delContrastRow = delContrastRowMap.get(contrastDataEntity.getRowIndex());
            if (delContrastRow != null) {
                // The positional lists and the config-id map both hold the row's values, and both
                // are edited so they stay consistent.
                List<List<Object>> originalValArr = contrastDataEntity.getStdContrastArrValue(props);
                Map<Long, List<Object>> originalValMap = contrastDataEntity.getStdPropValueMap();
                List<List<Object>> del = delContrastRow.getStdContrastArrValue(props);
                for (int i = 0; i < del.size(); i++) {
                    List<Object> tempDel = del.get(i);
                    if (CollectionUtils.isNotEmpty(tempDel)) {
                        // 删除对照数据中属性的值
                        originalValArr.get(i).removeAll(tempDel);
                        // The value map needs an entry for each property that has deleted values,
                        // or get returns null here.
                        originalValMap.get(props.get(i).getPropConfigId()).removeAll(tempDel);
                    }
                }
                // Called once per matched row, after both structures are edited. Rows with no
                // matching deleted row are left untouched.
                contrastDataEntity.saveChange(props);
            }
        }
    }

}
