/*
 * Builds the dynamic grid of the contrast relation setting form, fills it from contrast row data,
 * and copies its rows back to the contrastsumdata entry of the parent form. The grid columns come
 * from the contrast props: "dgdf" columns hold multi base data values, and "dgff" columns are
 * fixed columns told apart by their parsed name. Child grid rows and parent entry rows are matched
 * by a row index. In the child it is held in the generated rowindex column, and in the parent it
 * is held in sumrowindex. Every change to the parent model here ends with saveParentEntryChange,
 * which pushes the entry into the model's entry cache.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.swc.hcdm.business.domain.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.ContrastDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 对比关系设置 grid helper
 */
public class ContrastRelationSettingGridHelper {

    /**
     * 构建关系设置动态列表 ap
     */
    public static EntryAp createEntryApForSettingForm(EntityMetadata entityMetadata,
                                                      SalaryStandardBaseEntity stdBaseEntity,
                                                      List<ContrastPropEntity> contrastPropEntities) {
        // Column parameters are built from the metadata, standard base entity and contrast props,
        // then wrapped into an entry ap keyed "entryentity", the same key the other methods read
        // from the child model.
        List<EntryParamContainer> containers = EntryParamContainerHelper.createEntryBuildParamForContrast(entityMetadata, stdBaseEntity,
                contrastPropEntities);
        return EntryParamContainerBaseHelper.createControlAp(
                EntryParamContainerHelper.createEntryApForContrastRelationSettingGrid("entryentity"), containers);

    }

    /**
     * 注册关系设置动态列表 entryentity 属性
     */
    public static void registerPropertyForSettingForm(SalaryStandardBaseEntity stdBaseEntity,
                                                      List<ContrastPropEntity> contrastPropEntities,
                                                      EntryType entryType) {
        IntegerFieldParamContainer createRowIndexFieldParam = EntryParamContainerHelper.createRowIndexFieldParam();
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper.createMulBaseParamForContrast(null,contrastPropEntities);
        // The row index field goes to position 0, so it is registered before the per-prop multi
        // base data fields.
        mulBaseParamForContrast.add(0,createRowIndexFieldParam); //添加关系设置序号
        EntryParamContainerBaseHelper.registProp(mulBaseParamForContrast, entryType);
    }


    /**
     * 给设置界面关系设置页签设值
     */
    public static void setFormDataForSettingForm(DynamicObjectCollection rows,
                                                 List<SalaryGradeEntity> gradeEntities,
                                                 List<SalaryRankEntity> rankEntities,
                                                 List<ContrastPropEntity> contrastPropEntities,
                                                 List<ContrastRowDataEntity> contrastRowEntities,
                                                 SalaryStandardBaseEntity salaryStandardBaseEntity) {
        // With no contrast rows, the rows collection is left untouched.
        if (contrastRowEntities.isEmpty()) {
            return;
        }
        // Only standard ranks feed the rank name map, and both index maps turn grade and rank
        // indexes into display names for the range text.
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(standardRanks);
        // Any positive value means ranks are in use; zero or a negative value turns them off.
        boolean isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank() > 0;
        // Base data for all rows is loaded once, keyed by prop identity id and then by primary
        // key, so the loops below only do map lookups.
        Map<Long, Map<Object, DynamicObject>> dbData = ContrastDataHelper.queryFromDb(contrastPropEntities, contrastRowEntities);
        int rowMax = contrastRowEntities.size();
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        for (int i = 0; i < rowMax; i++) {
            Integer.valueOf(i);
            ContrastRowDataEntity rowDataEntity = contrastRowEntities.get(i);
            Map<Long, List<Object>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            GradeRankRangeRunTimeBean rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            int rowIndex = rowDataEntity.getRowIndex();
            // A fresh row of the collection's type, added at the end only if some column was set.
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                if (tempPropertyName.startsWith("dgdf")) {
                    // The identity id parsed from the column name keys both the row's stored ids
                    // and the loaded base data.
                    Long identityId = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).getIdentityId();
                    List<Object> pkIds = stdPropValueMap.get(identityId);
                    Map<Object, DynamicObject> propValue = dbData.get(identityId);
                    // If the row stored no ids for this prop, or nothing was loaded for it, the
                    // column stays unset.
                    if (!CollectionUtils.isEmpty(pkIds) && !MapUtils.isEmpty(propValue)) {
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                        for (Object pkId : pkIds) {
                            DynamicObject dbContrastDataObject = propValue.get(pkId);
                            // Ids with no loaded record are skipped, so a cell can show fewer
                            // values than the row stored.
                            if (dbContrastDataObject == null) {
                                continue;
                            }
                            DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp) tempProperty, dbContrastDataObject);
                            dynamicObjects.add(mulBaseDynamicObject);
                        }
                        tempRow.set(tempProperty.getName(), dynamicObjects);
                    }
                    // Skips the dgff checks, since a dgdf column is never also a dgff column.
                    continue;
                }
                if (tempPropertyName.startsWith("dgff")) {
                    DynamicCommonFieldIdGenerationParam generationParam = DynamicCommonFieldIdGenerationParam.parseFrom(tempPropertyName);
                    // A range counts as present only if it has a non-blank code string, and props
                    // count only if the map has at least one entry.
                    boolean rangeIsNotEmpty = rangeDBEntity != null && StringUtils.isNotBlank(rangeDBEntity.getRangeCodeString());
                    boolean existStdProp = MapUtils.isNotEmpty(stdPropValueMap);
                    String rangeName = "";
                    if (rangeDBEntity != null) {
                        // The range name is computed whenever a range entity exists, even with a
                        // blank code, and may then come back empty.
                        rangeName = GradeRankHelper.getRangeNamesByRangeCode(rangeDBEntity.getRangeCodeArr(), rangeDBEntity.getRankNum(), gradeIndexNameMap, rankIndexNameMap, isUseSalaryRank);
                    }
                    // With prop values present but no range name, the EMPTY_GR_DISPLAY placeholder
                    // is shown. Without prop values, only a non-empty range name is written, so a
                    // row with neither leaves this column unset.
                    if (SWCStringUtils.equals(generationParam.getName(), "grade_rank")) {
                        if (!existStdProp && SWCStringUtils.isNotEmpty(rangeName)) {
                            tempRow.set(tempPropertyName, rangeName);
                        }
                        if (existStdProp) {
                            tempRow.set(tempPropertyName, SWCStringUtils.isNotEmpty(rangeName) ? rangeName : SalaryStandardConstants.EMPTY_GR_DISPLAY());
                        }
                        continue;
                    }
                    // The lookup column gets the localized view details text only when the range
                    // has a code.
                    if (SWCStringUtils.equals(generationParam.getName(), "lookup") && rangeIsNotEmpty) {
                        tempRow.set(tempPropertyName, ResManager.loadKDString("查看详情", "ContrastSetGridView_3",
                                "swc-hcdm-formplugin", new Object[0]));
                        continue;
                    }
                    // The index is written only for rows carrying a range or prop values, so an
                    // empty row gets no index.
                    if (SWCStringUtils.equals(generationParam.getName(), "rowindex") && (rangeIsNotEmpty || existStdProp)) {
                        tempRow.set(tempPropertyName, rowIndex);
                    }
                }
            }
            // The state is changed only if one of the set calls above ran. Rows with no values are
            // dropped, so the grid can end up shorter than contrastRowEntities.
            if (tempRow.getDataEntityState().isChanged()) {
                rows.add(tempRow);
            }
        }
    }

    /**
     * 把contrast设置框内的对比数据（关系设置子页签的动态列表）更新到父页面
     *
     * @param entryRows      要更新的行
     * @param parentView     父页面视图
     * @param updateAll      是否更新全部(true清空父页面分录后重新赋值)，false只更新entryRows内的数据，其余值不变
     * @param contrastPropEntities 对比属性
     */
    public static void updateToParentEntry(List<ContrastRowDataEntity> entryRows, IFormView parentView, boolean updateAll, List<ContrastPropEntity> contrastPropEntities) {
        // The cast is needed because batchCreateNewEntryRow below is called on
        // AbstractFormDataModel.
        AbstractFormDataModel model = (AbstractFormDataModel)parentView.getModel();
        // Empty input clears the parent entry. With updateAll the full branch then rebuilds from
        // an empty list, and otherwise the loop does nothing; the cache is refreshed either way.
        if (CollectionUtils.isEmpty(entryRows)) {
            //没有行时删除对比数据
            model.deleteEntryData("contrastsumdata");
        }

        // In full mode, row indexes are renumbered 0..n-1 in list order before the setter is
        // built. For example, rows holding 2, 5 and 9 become 0, 1 and 2.
        if (updateAll) {
            for (int i = 0; i < entryRows.size(); i++) {
                ContrastRowDataEntity contrastRowDataEntity = entryRows.get(i);
                contrastRowDataEntity.setRowIndex(i);
            }

            TableValueSetter tableSetter = StdTabValSetHelper.getContrastpsDataTableSetter(entryRows,contrastPropEntities);
            // The parent entry is cleared and then recreated in one batch from the setter.
            model.deleteEntryData("contrastsumdata");
            model.batchCreateNewEntryRow("contrastsumdata", tableSetter);
        } else {
            // 逐行更新
            for (ContrastRowDataEntity entryRow : entryRows) {
                // Partial mode matches parent rows by rowIndex and creates rows for unknown
                // indexes; parent rows not in entryRows are kept.
                int rowIndex = entryRow.getRowIndex();
                DynamicObject parentRow = ContrastRelationSettingGridHelper.getOrCreateParentRowWithIdx(rowIndex, parentView);
                // saveChange runs with the contrast props before the two DB values are read, so
                // the parent gets the values as they stand after that call.
                entryRow.saveChange(contrastPropEntities);
                parentRow.set("standardpropvalue", entryRow.getStdPropValueDBVal());
                parentRow.set("graderankrange", entryRow.getGradeRankRangeDBVal());
            }
        }
        // The parent entry cache is refreshed in both modes.
        saveParentEntryChange(parentView);
    }

    /**
     * 传入一个Set,不在set中的rowIndex对应的父页面行进行删除，然后保存
     *
     * @param existRowIndexs 存在的rowIndex
     * @param parentView     父页面
     * @param autoSave       自动保存
     */
    public static void deleteEntryRowByRowIndex(Set<Integer> existRowIndexs, IFormView parentView, boolean autoSave) {
        IDataModel mainModel = parentView.getModel();
        DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");

        // Collects positions, not row indexes, of parent rows whose sumrowindex is missing from
        // the set. For example, sumrowindex values 0, 1 and 2 with the set {0, 2} give position 1.
        List<Integer> delRowSeq = Lists.newArrayListWithExpectedSize(contrastData.size());
        for (int i = 0; i < contrastData.size(); i++) {
            DynamicObject parentRowObj = contrastData.get(i);
            int rowIndex = parentRowObj.getInt("sumrowindex");
            if (!existRowIndexs.contains(rowIndex)) {
                delRowSeq.add(i);
            }
        }
        if (!delRowSeq.isEmpty()) {
            // Rows are deleted in one call after the scan, so the collected positions still point
            // at the right rows; deleting inside the loop would shift them.
            mainModel.deleteEntryRows("contrastsumdata", delRowSeq.stream().mapToInt(Number::intValue).toArray());
        }
        // When autoSave is false, the cache refresh is left to the caller.
        if (autoSave) {
            saveParentEntryChange(parentView);
        }
    }

    /**
     * 根据row对应的rowIndex 创建或得到已经存在的父页面的动态列表行，并且把关系设置子页签那一行的值赋值过去
     *
     * @param row        行对象
     * @param parentView 目标父页面
     * @param childView  关系设置子页面
     * @param autoSave   是否自动保存
     */
    public static void updateFieldValToParent(DynamicObject row, IFormView parentView, IFormView childView, boolean autoSave) {

        // The parent row is found or created from the value in the child row's rowindex column.
        DynamicObject parentRow = getOrCreateParentRowWithIdx(getRowIndex(row), parentView);

        // 关系设置动态列表的属性是动态生成的，先按属性id转换成map，再序列化到父页面
        List<Map<Long, List<Object>>> stdPropEntryToEntity =
                convertStdPropEntryToEntity(Collections.singleton(row), (EntryProp) childView.getModel().getProperty("entryentity"));
        // Only standardpropvalue is copied here; graderankrange on the parent row is left as it
        // was.
        parentRow.set("standardpropvalue",
                ContrastRowDataEntity.serializeStdProp(stdPropEntryToEntity.get(0)));

        if (autoSave) {
            saveParentEntryChange(parentView);
        }
    }

    /**
     * 改变父页面记录后保存
     */
    public static void saveParentEntryChange(IFormView parentView) {
        IDataModel parentModel = parentView.getModel();
        // Pushes the current contrastsumdata collection into the parent model's entry cache.
        parentModel.updateEntryCache(parentModel.getEntryEntity("contrastsumdata"));
    }

    /**
     * 从dynamicObject数据里取出rowIndex，要找到rowIndex在动态列表上对应的列键值，然后可以取出该行的rowIndex
     *
     * @return 该行的rowIndex
     */
    public static int getRowIndex(DynamicObject row) {
        // The key is generated from the same prefix and name as the rowindex grid column, so it
        // matches that column.
        String rowindexKey = new DynamicCommonFieldIdGenerationParam("dgff", "rowindex").generateKey();
        return row.getInt(rowindexKey);
    }

    /**
     * 从父页面得到或者创建一行数据，该函数通过rowIndex去判断是否存在一行数据
     *
     * @param rowIndex   行索引
     * @param parentView 目标父页面视图
     * @return 父页面中对应rowIndex的行
     */
    public static DynamicObject getOrCreateParentRowWithIdx(int rowIndex, IFormView parentView) {
        IDataModel mainModel = parentView.getModel();
        DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");
        DynamicObject parentRow = null;
        // The scan does not stop at the first match, so if several parent rows share a
        // sumrowindex, the last one is returned.
        for (DynamicObject parentTempRow : contrastData) {
            int parentRowIndex = parentTempRow.getInt("sumrowindex");
            if (parentRowIndex == rowIndex) {
                parentRow = parentTempRow;
            }
        }
        if (parentRow == null) {
            // The new parent row gets its sumrowindex at once, so later lookups with the same
            // index find it instead of creating another.
            parentRow = mainModel.getEntryRowEntity("contrastsumdata", mainModel.createNewEntryRow("contrastsumdata"));
            parentRow.set("sumrowindex", rowIndex);
        }
        return parentRow;
    }

    /**
     * 获得最后一行的rowIndex
     *
     * @param view        视图
     * @param parentEntry 是否为父页面
     * @return 最后一行rowIndex，-1表示现在还没有
     */
    public static int getLastRowIndex(IFormView view, boolean parentEntry) {
        // Stays -1 when the chosen entry has no rows.
        int lastRowIndex = -1;
        if (parentEntry) {
            // With parentEntry true, this reads the parent view's contrastsumdata; otherwise it
            // reads the view's own entryentity. Both take the last row in collection order, not
            // the largest index.
            IDataModel mainModel = view.getParentView().getModel();
            DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");
            if (contrastData.size() > 0) {
                lastRowIndex = contrastData.get(contrastData.size() - 1).getInt("sumrowindex");
            }
        } else {
            DynamicObjectCollection contrastData = view.getModel().getEntryEntity("entryentity");
            if (contrastData.size() > 0) {
                String rowindexKey = new DynamicCommonFieldIdGenerationParam("dgff", "rowindex").generateKey();
                lastRowIndex = contrastData.get(contrastData.size() - 1).getInt(rowindexKey);
            }
        }
        return lastRowIndex;
    }

    /**
     * 把stdProp对应的分录实体中内容转成map结构
     *
     * @param entryRows 分录动态列表
     * @param entryProp 实体对象
     * @return 每行属性id到基础数据id列表的映射
     */
    public static List<Map<Long, List<Object>>> convertStdPropEntryToEntity(Collection<DynamicObject> entryRows, EntryProp entryProp) {
        // Null or empty input gives an empty list with no map.
        if (CollectionUtils.isEmpty(entryRows)) {
            return Collections.emptyList();
        }
        // One map per row, in input order, from prop id to the fbasedataid_id values of that multi
        // base data column. For example, a row with two values selected under prop 100 gives {100:
        // [id1, id2]}, and props with no selection map to an empty list.
        Map<String,Long> propNameMap = getPropMap(entryProp);
        List<Map<Long, List<Object>>> resultMap = Lists.newArrayListWithExpectedSize(entryRows.size());
        for (DynamicObject entryRow : entryRows) {
            Map<Long, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(propNameMap.size());
            for (Map.Entry<String, Long> entry : propNameMap.entrySet()) {
                String propName = entry.getKey();
                Long propId = entry.getValue();
                DynamicObjectCollection valueObjs = entryRow.getDynamicObjectCollection(propName);
                List<Object> idList = valueObjs.stream().map(o -> o.get("fbasedataid_id")).collect(Collectors.toList());
                valueMap.put(propId, idList);
            }
            resultMap.add(valueMap);
        }
        return resultMap;
    }

    /**
     * Maps column name to identity id, only for dgdf columns whose parsed field type is
     * mulbasedatafield; all other columns are ignored.
     */
    private static Map<String,Long> getPropMap(EntryProp entryProp){
        DataEntityPropertyCollection properties = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        Map<String,Long> propNameMap = Maps.newHashMapWithExpectedSize(10);
        for (IDataEntityProperty property : properties) {
            if (property.getName().startsWith("dgdf")) {
                DynamicFieldIdGenerationParamForTabular param = DynamicFieldIdGenerationParamForTabular.parseFrom(property.getName());
                String fieldType = param.getFieldType();
                if (StringUtils.equals(fieldType, "mulbasedatafield")) {
                    propNameMap.put(property.getName(), param.getIdentityId());
                }
            }
        }
        return propNameMap;
    }
}
