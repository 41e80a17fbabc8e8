/*
 * Works out which values of a salary standard table's contrast fields still satisfy the constraint
 * graph after the country, one field's values or the set of selected fields changes, and checks
 * rows before save. Every path goes through calcConstraintForContrastProp, which turns the country
 * and a row's per-field id lists into EntityData nodes and asks the shared
 * ConstraintGraphCalculator for a QFilter on one active field. loadDataByConstraintAndIds then
 * keeps only the ids that pass that filter. The delete methods filter a cloned row field by field
 * in props order, blank every field after the first empty one, and diff the clone against the
 * original row to build a DeleteResult. A row's values are parallel lists: slot i always belongs
 * to props.get(i).
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.swc.hcdm.common.dto.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.ConstraintResult;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.EntityData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * 薪酬标准表对比字段约束依赖引擎
 */
public class StandardTabConstrainManager {
    private static final Log logger = LogFactory.getLog(StandardTabConstrainManager.class);
    /**
     * Entity number sent with the country node's data, so the graph can filter on the country
     * record by its id.
     */
    private static final String COUNTRY_ENTITY = "bd_country";
    /**
     * One calculator per manager, shared by every method here; it maps contrast field config ids
     * to graph nodes, supplies the country node and node names, and computes the filters.
     */
    private ConstraintGraphCalculator calculator = new ConstraintGraphCalculator();
    // 不参与约束计算的对比字段配置
    private static final Set<Long> blankList = ImmutableSetUtil.of(1300L);

    /**
     * 查询指定对比字段符合约束的值域
     * 根据国家、应用范围、上下文字段查指定的对比字段值范围
     *
     *
     * @param countryId               国家Id
     * @param applyRangeData          应用范围
     * @param props                   已选对比字段
     * @param contrastRowData         上下文字段
     * @param activeContrastPropCfgId 指定查值域的对比字段
     * @return 计算后，活动对比字段符合约束的值域，存放在 ConstraintResult 的 constraintFilter中
     */
    public ConstraintResult calcConstraintForContrastProp(Long countryId, List<AppliedRangeEntity> applyRangeData,
                                                          List<ContrastPropEntity> props,
                                                          ContrastRowDataEntity contrastRowData,
                                                          Long activeContrastPropCfgId) {
        // Only the log calls use applyRangeData here, apart from sizing the node list below, so it
        // must not be null.
        logger.info("calcConstraintForContrastProp : activeContrastPropCfgId = {}", activeContrastPropCfgId);
        logger.debug("calcConstraintForContrastProp : applyRangeData={}", JSON.toJSONString(applyRangeData));
        // 黑名单中的配置不计算约束
        if (checkInBlankList(activeContrastPropCfgId)) {
            ConstraintResult constraintResult = new ConstraintResult();
            constraintResult.setConstraintFilter(ConstraintGraphCalculator.getTrueFilter());
            return new ConstraintResult();
        }
        // 取当前配置在约束关系中的实体id
        Long activeNodeId = calculator.getNodeIdByContrastPropId(activeContrastPropCfgId);
        if (activeNodeId == null) {
            return new ConstraintResult();
        }
        logger.info("calcConstraintForContrastProp : activeEntity = {}", activeNodeId);
        ConstraintResult constraintResult = new ConstraintResult();
        ArrayList<EntityData> entityDataList = Lists.newArrayListWithExpectedSize(applyRangeData.size());
        // 填充国家实际数据
        EntityData countryData = new EntityData();
        // The country always enters the graph as the first known node, holding exactly one id,
        // countryId.
        countryData.setNodeId(calculator.getCountryNode());
        countryData.setEntityNumber(COUNTRY_ENTITY);
        countryData.setPkIds(Lists.newArrayList(countryId));
        entityDataList.add(countryData);
        // With no context row, a row is built whose slots are all null, one per prop, so the index
        // loop below can still read slot i for every field.
        if (contrastRowData == null) {
            contrastRowData = new ContrastRowDataEntity();
            contrastRowData.setStdContrastArrValue(Lists.newArrayList(new List[props.size()]));
        }
        // 填充对比字段实际数据 即 上下文数据
        List<List<Object>> stdContrastDataIds = contrastRowData.getStdContrastArrValue(props);
        // Index i ties props.get(i) to stdContrastDataIds.get(i); the two lists must be the same
        // length and in the same order.
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity propEntity = props.get(i);
            Long nodeId = calculator.getNodeIdByContrastPropId(propEntity.getPropConfigId());
            // nodeId 为空表示这个配置未进入约束关系中
            if (nodeId != null) {
                List<Object> valueSet = stdContrastDataIds.get(i);
                EntityData data = new EntityData();
                data.setEntityNumber(propEntity.getPropConfigEntity().getObjectTypeIId());
                data.setPkIds(valueSet);
                data.setNodeId(nodeId);
                entityDataList.add(data);
            }
        }
        // 计算活动实体的约束
        constraintResult = calculator.calcConstraint(entityDataList, activeNodeId, true, null);
        logger.info("calcConstraintForContrastProp result: activeEntity = {} , result = {}", activeNodeId, constraintResult.toString());
        return constraintResult;
    }

    /**
     * 修改国家后的数据删除
     * 修改国家后，按约束关系对上下文数据进行删除，并返回差异结果
     *
     * @param countryId       国家Id
     * @param applyRangeData  应用范围
     * @param props           已选对比字段
     * @param contrastData    上下文数据
     * @param currentDelData  当前删除的应用范围数据（仅用于日志）
     * @return 产生的上下文差异数据
     */
    public DeleteResult calcDeleteByUpdateCountry(Long countryId,
                                                  List<AppliedRangeEntity> applyRangeData,
                                                  List<ContrastPropEntity> props,
                                                  List<ContrastRowDataEntity> contrastData,
                                                  List<AppliedRangeEntity> currentDelData) {
        // currentDelData appears only in this log line and plays no part in the calculation.
        logger.debug("calcDeleteByUpdateCountry : currentDelData = {},applyRangeData={}", JSON.toJSONString(currentDelData), JSON.toJSONString(applyRangeData));
        // 克隆是为了方便计算差异
        List<ContrastRowDataEntity> contrastDataOfNeedDelList = Lists.newArrayListWithExpectedSize(contrastData.size());
        // Each row is handled on its own; one row's values never narrow another row's.
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            // 取原本上下文数据
            List<List<Object>> oriStdContrastArrValue = contrastDatum.getStdContrastArrValue(props);
            // 用于取存储的差异数据
            ContrastRowDataEntity contrastDataOfNeedDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            ContrastRowDataEntity contrastDataAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            contrastDataOfNeedDelList.add(contrastDataOfNeedDel);
            // 取删除实体id列表
            List<List<Object>> delStdContrastArrValue = contrastDataOfNeedDel.getStdContrastArrValue(props);
            // 取删除后实体id列表
            List<List<Object>> afterStdContrastArrValue = contrastDataAfterDel.getStdContrastArrValue(props);
            // 遍历对比字段 计算删除后的值域
            for (int propIndex = 0; propIndex < props.size(); propIndex++) {
                // 置空此项差异值域
                delStdContrastArrValue.set(propIndex, Lists.newArrayList());
                // 计算与活动实体的符合约束的过滤器
                ConstraintResult constraintResult = calcConstraintForContrastProp(countryId, applyRangeData, props, contrastDataAfterDel, props.get(propIndex).getPropConfigId());
                // The filter is applied to the original ids, not to the already-narrowed ones, so
                // each field is judged on the values the user actually stored.
                if (constraintResult.getConstraintFilter() != null) {
                    List<Object> leftPkIds = loadDataByConstraintAndIds(props.get(propIndex).getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), oriStdContrastArrValue.get(propIndex));
                    afterStdContrastArrValue.set(propIndex, leftPkIds);
                }
            }
            // 首个空值项之后的对比字段值置空
            removeEmptyPropBehind(props, afterStdContrastArrValue);
            // The map form is rebuilt from the edited slots before saveChange, so the stored row
            // matches the filtered lists.
            contrastDataAfterDel.setStdPropMapFromArrValue(props);
            contrastDataAfterDel.saveChange(props);
            // 根据变更数据与原本的值域计算差异
            for (int propIndex = 0; propIndex < props.size(); propIndex++) {
                List<Object> originPkIds = oriStdContrastArrValue.get(propIndex);
                List<Object> leftPkIds = afterStdContrastArrValue.get(propIndex);
                List<Object> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                delStdContrastArrValue.set(propIndex, needDelPkIds);
            }
        }
        DeleteResult result = new DeleteResult();
        result.setApplyRangeData(applyRangeData);
        result.setContrastData(contrastDataOfNeedDelList);
        result.setProps(props);
        // The per-row delete lists are also summed up by field config id, so callers can tell
        // which ids leave each field across all rows.
        result.setContrastPropDelPkIds(collectAllDelIds(props, contrastDataOfNeedDelList));
        return result;
    }

    /**
     * 按对比字段配置汇总需删除的实体id
     */
    private Map<Long, Set<Object>> collectAllDelIds(List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastDataOfNeedDel) {
        // A LinkedHashMap keeps field config ids in the order they are first met, which follows
        // props order within the first row that has deletions.
        LinkedHashMap<Long, Set<Object>> entityMap = Maps.newLinkedHashMap();
        for (ContrastRowDataEntity rowDataEntity : contrastDataOfNeedDel) {
            List<List<Object>> stdContrastDataIds = rowDataEntity.getStdContrastArrValue(props);
            for (int i = 0; i < stdContrastDataIds.size(); i++) {
                List<Object> pkIds = stdContrastDataIds.get(i);
                // Null and empty slots are skipped, so a field with nothing to delete in any row
                // gets no map entry at all.
                if (CollectionUtils.isNotEmpty(pkIds)) {
                    ContrastPropEntity propEntity = props.get(i);
                    // Ids are merged across rows into one set, so duplicates collapse. For
                    // example, field A with [1,2] in one row and [2,3] in another maps A to
                    // {1,2,3}.
                    Set<Object> values = entityMap.computeIfAbsent(propEntity.getPropConfigId(), (val) -> Sets.newHashSet());
                    values.addAll(pkIds);
                }
            }
        }
        return entityMap;
    }

    /**
     * 修改上下文数据后的数据删除
     * 修改上下文数据后，按约束关系对上下文数据删除无关数据，并返回差异结果
     *
     * @param countryId       国家Id
     * @param applyRangeData  应用范围
     * @param props           已选对比字段
     * @param contrastData    上下文数据
     * @param removePkIds     选择时取消的数据
     * @param addPkIds        选择时新增的数据
     * @param removedPropCfgId 发生编辑的对比字段Id
     * @param rowIndex        异动发生行的行号
     * @return 产生的上下文差异数据
     */
    public DeleteResult calcDeleteByModifyContrastData(Long countryId,
                                                       List<AppliedRangeEntity> applyRangeData,
                                                       List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastData,
                                                       List<Object> removePkIds, List<Object> addPkIds,
                                                       Long removedPropCfgId, int rowIndex) {
        // Both id lists must be non-null, since they are streamed here for logging before any
        // other check.
        String removePkIdsStr = removePkIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        String addPkIdsStr = addPkIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        logger.info("calcDeleteByModifyContrastData : removedPropCfgId = {},removePkIds = {},addPkIds={}", removedPropCfgId, removePkIdsStr, addPkIdsStr);
        ContrastRowDataEntity rowDataEntityOfNeedCheck = null;
        // rowIndex is matched against each row's own getRowIndex(), not against its position in
        // the list.
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            if (contrastDatum.getRowIndex() == rowIndex) {
                rowDataEntityOfNeedCheck = contrastDatum;
                break;
            }
        }
        if (rowDataEntityOfNeedCheck == null) {
            logger.info(String.format(Locale.ROOT, "rowIndex %d not found in rowset", rowIndex));
            // A missing row gives null rather than an empty DeleteResult, so callers must check
            // for null.
            return null;
        }
        // 取删除编辑发生的字段和已删除的字段后的数据
        ContrastRowDataEntity rowDataEntityOfAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(rowDataEntityOfNeedCheck);
        rowDataEntityOfAfterDel.setStdPropValueDBVal((rowDataEntityOfNeedCheck).getStdPropValueDBVal());
        // Writes to this list are what later reads of the clone see, so the code treats the
        // returned list as the clone's own storage.
        List<List<Object>> stdContrastArrValue = rowDataEntityOfAfterDel.getStdContrastArrValue(props);
        // 删除过数据的对比字段位置
        int removedPropIndex = -1;
        // The edited field's new value is the original minus removePkIds plus addPkIds. For
        // example, [5,6] with remove [6] and add [7] becomes [5,7]. addPkIds is appended without
        // checking for duplicates.
        for (int propIndex = 0; propIndex < props.size(); propIndex++) {
            ContrastPropEntity prop = props.get(propIndex);
            if (prop.getPropConfigId().equals(removedPropCfgId)) {
                removedPropIndex = propIndex;
                List<Object> originDataOfRemovedProp = stdContrastArrValue.get(propIndex);
                List<Object> leftPkIds = Lists.newArrayList(CollectionUtils.removeAll(originDataOfRemovedProp, removePkIds));
                leftPkIds.addAll(addPkIds);
                stdContrastArrValue.set(propIndex, leftPkIds);
                break;
            }
        }
        // If removedPropCfgId matches no field, removedPropIndex stays -1 and every field is
        // checked again.
        for (int index = 0; index < props.size(); index++) {
            ContrastPropEntity prop = props.get(index);
            // 排除当前异动的字段，只对其后的字段进行规则检查
            if ((index <= removedPropIndex) || prop.getPropConfigId().equals(removedPropCfgId)) {
                continue;
            }
            ConstraintResult constraintResult = calcConstraintForContrastProp(countryId, applyRangeData, props, rowDataEntityOfAfterDel, prop.getPropConfigId());
            if (constraintResult.getConstraintFilter() != null) {
                // Unlike the country update, the already-narrowed current slot is filtered here,
                // so a field can only lose ids, never gain them back.
                List<Object> leftPkIds = loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), stdContrastArrValue.get(index));
                stdContrastArrValue.set(index, leftPkIds);
            }
        }
        // 首个空值项之后的对比字段值置空
        removeEmptyPropBehind(props, stdContrastArrValue);
        rowDataEntityOfAfterDel.setStdPropMapFromArrValue(props);
        rowDataEntityOfAfterDel.saveChange(props);
        DeleteResult result = new DeleteResult();
        List<List<Object>> originStdContrastArrValue = rowDataEntityOfNeedCheck.getStdContrastArrValue(props);
        // The clone's slots are overwritten with the difference, so the returned row holds ids to
        // delete, not the ids that survive.
        for (int index = 0; index < props.size(); index++) {
            ContrastPropEntity prop = props.get(index);
            if (prop.getPropConfigId().equals(removedPropCfgId)) {
                // For the edited field, the reported deletions are exactly the ids the user
                // removed; added ids never show up as deletions.
                stdContrastArrValue.set(index, removePkIds);
            } else {
                List<Object> originPkIds = originStdContrastArrValue.get(index);
                List<Object> leftPkIds = stdContrastArrValue.get(index);
                List<Object> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                stdContrastArrValue.set(index, needDelPkIds);
            }
        }
        result.setProps(props);
        // Only the edited row is returned, and applyRangeData is not set on this result.
        result.setContrastData(Collections.singletonList(rowDataEntityOfAfterDel));
        result.setContrastPropDelPkIds(collectAllDelIds(props, result.getContrastData()));
        return result;
    }

    /**
     * 删除对比字段后的数据删除
     * 删除对比字段后，按约束关系对上下文数据删除无关数据，并返回差异结果
     *
     * @param countryId         国家Id
     * @param applyRangeData    应用范围
     * @param props             已选对比字段
     * @param contrastData      上下文数据
     * @param removedPropCfgIds 被删除的字段Id列表
     *
     * @return 产生的上下文差异数据
     */
    public DeleteResult calcDeleteByRemovedContrastProp(Long countryId,
                                                        List<AppliedRangeEntity> applyRangeData,
                                                        List<ContrastPropEntity> props,
                                                        List<ContrastRowDataEntity> contrastData,
                                                        List<Long> removedPropCfgIds) {
        logger.debug("calcDeleteByRemovedContrastProp : removedPropCfgIds = {},removePkIds = {},applyRangeData={}", JSON.toJSONString(removedPropCfgIds), JSON.toJSONString(applyRangeData));
        List<ContrastRowDataEntity> contrastDataOfAfterDel = Lists.newArrayListWithCapacity(contrastData.size());
        // Every row gets a clone, even rows that end up unchanged, so the result list lines up
        // index for index with contrastData.
        for (ContrastRowDataEntity contrastDatum : contrastData) {
            ContrastRowDataEntity rowDataEntityOfAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastDatum);
            rowDataEntityOfAfterDel.setStdPropValueDBVal(contrastDatum.getStdPropValueDBVal());
            List<List<Object>> stdContrastArrValue = rowDataEntityOfAfterDel.getStdContrastArrValue(props);
            contrastDataOfAfterDel.add(rowDataEntityOfAfterDel);
            boolean isExistDel = false;
            // 删除过数据的对比字段位置
            int firstDelPropIndex = -1;
            for (int propIndex = 0; propIndex < props.size(); propIndex++) {
                ContrastPropEntity prop = props.get(propIndex);
                if (removedPropCfgIds.contains(prop.getPropConfigId())) {
                    if (firstDelPropIndex == -1) {
                        firstDelPropIndex = propIndex;
                    }
                    List<Object> originDataOfRemovedProp = stdContrastArrValue.get(propIndex);
                    // A removed field that held no ids cannot change anything, so isExistDel stays
                    // false and the row is left as it is.
                    if (CollectionUtils.isNotEmpty(originDataOfRemovedProp)) {
                        isExistDel = true;
                        stdContrastArrValue.set(propIndex, Lists.newArrayList());
                    }
                }
            }
            // Rows whose removed fields were all empty skip both the constraint checks and the
            // blanking, so their diff below comes out empty.
            if (isExistDel) {
                for (int propIndex = 0; propIndex < props.size(); propIndex++) {
                    // Fields before the first removed one keep their values; fields after it are
                    // filtered against a context in which the removed fields are now empty.
                    if (propIndex < firstDelPropIndex) {
                        continue;
                    }
                    ContrastPropEntity prop = props.get(propIndex);
                    // 跳过已删除的对比字段
                    if (removedPropCfgIds.contains(prop.getPropConfigId())) {
                        continue;
                    }
                    ConstraintResult constraintResult = calcConstraintForContrastProp(countryId, applyRangeData, props, rowDataEntityOfAfterDel, prop.getPropConfigId());
                    if (constraintResult.getConstraintFilter() != null) {
                        List<Object> leftPkIds = loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), stdContrastArrValue.get(propIndex));
                        stdContrastArrValue.set(propIndex, leftPkIds);
                    }
                }
                // 首个空值项之后的对比字段值置空
                removeEmptyPropBehind(props, stdContrastArrValue);
            }
        }
        DeleteResult result = new DeleteResult();
        for (int rowIndex = 0; rowIndex < contrastData.size(); rowIndex++) {
            ContrastRowDataEntity originRowData = contrastData.get(rowIndex);
            ContrastRowDataEntity rowDataOfAfterDel = contrastDataOfAfterDel.get(rowIndex);
            for (int i = 0; i < props.size(); i++) {
                ContrastPropEntity prop = props.get(i);
                // Removed fields are left out of the diff; their slots were emptied above, so
                // collectAllDelIds reports no ids for them.
                if (removedPropCfgIds.contains(prop.getPropConfigId())) {
                    continue;
                }
                List<Object> originPkIds = originRowData.getStdContrastArrValue(props).get(i);
                List<Object> leftPkIds = rowDataOfAfterDel.getStdContrastArrValue(props).get(i);
                // A null original slot has nothing to delete, and a null survivor list is treated
                // as empty, so all of that field's original ids are reported. For example,
                // original [4,5] with null survivors gives [4,5].
                if (originPkIds == null) {
                    continue;
                }
                if (leftPkIds == null) {
                    leftPkIds = Collections.emptyList();
                }
                List<Object> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                rowDataOfAfterDel.getStdContrastArrValue(props).set(i, needDelPkIds);
            }
        }
        result.setProps(props);
        result.setContrastData(contrastDataOfAfterDel);
        result.setContrastPropDelPkIds(collectAllDelIds(props, result.getContrastData()));
        return result;
    }

    /**
     * 将首个空值项之后的对比字段值全部置空
     */
    private static void removeEmptyPropBehind(List<ContrastPropEntity> props, List<List<Object>> stdContrastArrValue) {
        // Null slots count as empty. For example, [[1],[],[3],[4]] becomes [[1],[],[],[]]: the
        // first empty slot is at index 1, so every filled slot after it is cleared, while the
        // slots before it are kept.
        int firstEmptyPropIndex = -1;
        for (int propIndex = 0; propIndex < props.size(); propIndex++) {
            List<Object> objects = stdContrastArrValue.get(propIndex);
            if (CollectionUtils.isEmpty(objects)) {
                if (firstEmptyPropIndex == -1) {
                    firstEmptyPropIndex = propIndex;
                }
            } else if (firstEmptyPropIndex != -1 && propIndex > firstEmptyPropIndex) {
                stdContrastArrValue.set(propIndex, Lists.newArrayList());
            }
        }
    }

    /**
     * 修改国家后的数据删除
     *
     * @param countryId   国家Id
     * @param applyRangeData              应用范围
     * @param props                       已选对比字段
     * @param contrastData                上下文数据
     * @return 产生的上下文差异数据
     */
    public DeleteResult calcDeleteByUpdateCountry(Long countryId, List<AppliedRangeEntity> applyRangeData, List<ContrastPropEntity> props, List<ContrastRowDataEntity> contrastData) {
        // Delegates with an empty currentDelData list, which only affects logging, so both
        // overloads compute the same result.
        logger.info("calcDeleteByRemovedCountry before : oldCountry = {}", countryId);
        DeleteResult result = calcDeleteByUpdateCountry(countryId, applyRangeData, props, contrastData, Collections.emptyList());
        logger.debug("calcDeleteByRemovedCountry after (by calcDeleteByRemovedApplyRange) : DeleteResult = {}", JSON.toJSONString(result));
        return result;
    }

    /**
     * 保存前验证数据处理
     * @param countryId 国家Id
     * @param applyRangeData              应用范围
     * @param props                       已选对比字段
     * @param contrastData                上下文数据
     * @return 验证出约束结果
     */
    public List<List<ConstraintValidateResult>> validateForContrastData(Long countryId,
                                                                        List<AppliedRangeEntity> applyRangeData,
                                                                        List<ContrastPropEntity> props,
                                                                        List<ContrastRowDataEntity> contrastData) {
        // The outer list has one inner list per row in row order; an inner list stays empty when
        // every field in that row passes its constraints.
        List<List<ConstraintValidateResult>> validateResultList = Lists.newArrayListWithExpectedSize(contrastData.size());
        // With more than one row, each field's constraint is first computed once against the union
        // of all rows' values.
        if (contrastData.size() > 1) {
            ContrastRowDataEntity mergeResult = mergeToOneRow(contrastData, props);
            preValidateOnBatchData(countryId, applyRangeData, props, mergeResult);
        }
        for (int rowIndex = 0; rowIndex < contrastData.size(); rowIndex++) {
            ContrastRowDataEntity contrastRowDataBeforeDel = contrastData.get(rowIndex);
            // Each field is checked against this clone, which is narrowed as the loop goes, so a
            // value already rejected in an earlier field no longer counts as context for the later
            // fields.
            ContrastRowDataEntity contrastRowDataAfterDel = (ContrastRowDataEntity) ObjectUtils.clone(contrastRowDataBeforeDel);
            logger.debug("validateForContrastData contrastRowData-->{}",JSON.toJSONString(contrastRowDataBeforeDel.getStdContrastArrValue(props)));
            List<ConstraintValidateResult> tempRowResult = Lists.newArrayListWithExpectedSize(props.size());
            validateResultList.add(tempRowResult);
            for (int i = 0; i < props.size(); i++) {
                ContrastPropEntity prop = props.get(i);
                ConstraintResult constraintResult = calcConstraintForContrastProp(countryId, applyRangeData, props, contrastRowDataAfterDel, prop.getPropConfigId());
                if (constraintResult.getConstraintFilter() != null) {
                    // Original ids are read from the untouched row, so the rejected ids reported
                    // are measured against what the user saved.
                    List<Object> originPkIds = contrastRowDataBeforeDel.getStdContrastArrValue(props).get(i);
                    List<Object> leftPkIds = loadDataByConstraintAndIds(prop.getPropConfigEntity().getObjectTypeIId(), constraintResult.getConstraintFilter(), originPkIds);
                    contrastRowDataAfterDel.getStdContrastArrValue(props).set(i, leftPkIds);
                    List<Object> needDelPkIds = Lists.newArrayList(CollectionUtils.removeAll(originPkIds, leftPkIds));
                    if (CollectionUtils.isNotEmpty(needDelPkIds)) {
                        ConstraintValidateResult constraintValidateResult = new ConstraintValidateResult();
                        constraintValidateResult.setValidateEntity(prop.getPropConfigEntity().getObjectTypeIId());
                        constraintValidateResult.setPropConfigId(prop.getPropConfigId());
                        constraintValidateResult.setNotMatchPkIds(needDelPkIds);
                        // Relation node names are listed in the same order as
                        // getRelationNodeIds(), which is why the country's index can be used to
                        // swap in the localized country/region label.
                        List<String> nodeName = calculator.getNodeNameById(constraintResult.getRelationNodeIds());
                        int countryNodeIdx = constraintResult.getRelationNodeIds().indexOf(calculator.getCountryNode());
                        if (countryNodeIdx >= 0) {
                            nodeName.set(countryNodeIdx,ResManager.loadKDString("国家/地区", "AdjConfirmTplEdit_0", "swc-hcdm-formplugin"));
                        }
                        constraintValidateResult.setRelationNodeName(nodeName);
                        tempRowResult.add(constraintValidateResult);
                    }
                }
            }
            logger.debug("validateForContrastData tempRowResult-->{}",JSON.toJSONString(tempRowResult));
        }
        return validateResultList;
    }

    /**
     * 对合并后的数据预先计算各对比字段的约束
     */
    private void preValidateOnBatchData(Long countryId, List<AppliedRangeEntity> applyRangeData, List<ContrastPropEntity> props, ContrastRowDataEntity contrastData) {
        logger.info("preValidateOnBatchData begin");
        for (int i = 0; i < props.size(); i++) {
            ContrastPropEntity prop = props.get(i);
            calcConstraintForContrastProp(countryId, applyRangeData, props, contrastData,prop.getPropConfigId());
        }
        logger.info("preValidateOnBatchData end");
    }

    /**
     * Must only be called with at least one row; the slot count is taken from the first row, so
     * later rows with more slots would go past the end of propValues.
     */
    private ContrastRowDataEntity mergeToOneRow(List<ContrastRowDataEntity> contrastDataEntity, List<ContrastPropEntity> props){
        int propSize = contrastDataEntity.get(0).getStdContrastArrValue(props).size();
        List<Set<Object>> propValues = Lists.newArrayListWithCapacity(propSize);
        for (int i = 0; i < propSize; i++ ) {
            propValues.add(Sets.newHashSet());
        }
        for (ContrastRowDataEntity entity : contrastDataEntity) {
            for (int index = 0; index < entity.getStdContrastArrValue(props).size(); index++) {
                // Values are unioned per slot in HashSets, so duplicates collapse and the order
                // inside the merged lists is not kept. For example, [1,2] and [2,3] in slot 0
                // merge to the ids 1, 2 and 3.
                propValues.get(index).addAll(entity.getStdContrastArrValue(props).get(index));
            }
        }
        List<List<Object>> propValueList = propValues.stream().map(Lists::newArrayList).collect(Collectors.toList());
        // The merged row uses row index 0 and null or 0 for its other constructor values, since it
        // is only used as context for the constraint calculation.
        return new ContrastRowDataEntity(0, propValueList, null,null,0);
    }

    /**
     * 取对应实体的数据
     *
     * @param rangeType        实体标识
     * @param constraintFilter 约束过滤器
     * @param pkIds            取值的id
     * @return 符合过滤器的值域
     */
    public List<Object> loadDataByConstraintAndIds(String rangeType, QFilter constraintFilter
            , List<Object> pkIds) {
        // Both filters apply at once, so only ids that both exist in the entity and pass the
        // constraint survive. For example, ids [1,2,3] where only 2 matches give [2].
        QFilter pkFilter = new QFilter("id", "in", pkIds);
        Map<Object, DynamicObject> existData = BusinessDataServiceHelper.loadFromCache(rangeType, "id", new QFilter[]{pkFilter
                , constraintFilter});
        // The result follows the key order of the map that loadFromCache returns, not the order of
        // pkIds.
        return existData.keySet().stream().map(o -> (Object) o).collect(Collectors.toList());
    }


    /**
     * 获取实体的名称
     */
    public Map<String, String> getEntityData(EntityDataKey key, IFormView formView) {
        // The page cache is looked up first with key.toString() as the key, so two keys that print
        // the same share one entry.
        SWCPageCache pageCache = new SWCPageCache(formView);
        String entityNumber = key.getEntityNumber();
        Object pkId = key.getPkId();
        String cacheKey = key.toString();
        Map<String, String> entityNameMap = pageCache.get(cacheKey, Map.class);
        // When the cache has no entry, the record is queried by id and only its name field is
        // read.
        if (entityNameMap == null) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
            QFilter qFilter = new QFilter("id", "=", pkId);
            String selectProperties = "name";
            DynamicObject dy = serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter});
            entityNameMap = Maps.newHashMapWithExpectedSize(2);
            // When no record exists, an empty map comes back rather than null, so callers must
            // expect a missing "name" entry.
            if (dy != null) {
                entityNameMap.put("name", dy.getString("name"));
            }
        }
        return entityNameMap;
    }


    /**
     * True only for config ids listed in blankList; such fields skip constraint calculation
     * entirely.
     */
    private boolean checkInBlankList(Long propCfg) {
        return blankList.contains(propCfg);
    }




}
