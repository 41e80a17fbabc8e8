/*
 * Builds and fills a tabular salary-standard grid with one grade text column, then one
 * multi-select basedata column per contrast property in propIndex order, then a grade_rank text
 * column. The same container list drives both the control layout and property registration, so
 * field keys line up between them. Filling first narrows the contrast rows by the filter values,
 * changing the caller's list and maps in place. It then gathers property values and merged ranges
 * for each grade, resolves them to names and database objects, and writes one row per grade.
 * Columns are told apart by their "dgdf" or "dgff" key prefix.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.ContrastDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 薪酬标准，维表结构grid help
 */
public class SalaryStandGraphGridHelper {

    /**
     * 创建二维表的EntryAp
     *
     **/
    public static EntryAp createEntryApForConstrastForm(EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities){
        // The layout is derived from the same container list that registerPropertyForConstrastForm
        // registers, so the control keys and the property keys match.
        List<EntryParamContainer> containers = createEntryBuildParamForContrast(entityMetadata, contrastPropEntities);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * 二维表的页面创建
     */
    public static List<EntryParamContainer> createEntryBuildParamForContrast(EntityMetadata entityMetadata,List<ContrastPropEntity> contrastPropEntities) {

        // The two extra slots hold the grade column and the grade_rank column that bracket the
        // property columns.
        List<EntryParamContainer> allContainer = new ArrayList<>(contrastPropEntities.size()+2);
        //1. 创建薪级
        Collections.sort(contrastPropEntities, Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        // The sort above reorders the caller's list in place, so property columns appear by
        // propIndex; the grade column is always added first.
        TextFieldParamContainer gradeContainer = EntryParamContainerHelper.createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.TABULAR);
        allContainer.add(gradeContainer);
        //2. 创建基础资料
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            //2.1 创建多选基础资料字段
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            container.setWidth(contrastPropEntity.getPropConfigEntity().getWidth());
            // The "dgdf" prefix and the prop config id are encoded into the field key; the fill
            // step finds these columns by that prefix and parses the id back out to look up
            // values, so both sides must agree.
            DynamicFieldIdGenerationParamForTabular idGenParam = new DynamicFieldIdGenerationParamForTabular("dgdf", SalaryStdGridDisplayTypeEnum.TABULAR, "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(idGenParam);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setEntityMetadata(entityMetadata);
            // Locked in every listed form state, so the column is display-only and only the fill
            // step writes it.
            container.setLock("new,edit,view,submit,audit");
            // The column's basedata type comes from the prop config's object type, which must
            // match the objects that ContrastDataHelper later builds for it.
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            allContainer.add(container);
        }
        //3. 设置级
        TextFieldParamContainer gradeRankContainer = new TextFieldParamContainer();
        gradeRankContainer.setHyperlink(false);
        gradeRankContainer.setLock("new,edit,view,submit,audit");
        gradeRankContainer.setWidth("100");
        gradeRankContainer.setTextAlign("left");
        // The fill step recognises this column by the parsed name "grade_rank" rather than by its
        // full key.
        gradeRankContainer.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "grade_rank"));
        gradeRankContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_RANK_FIELD_NAME());
        gradeRankContainer.setEntityMetadata(entityMetadata);
        allContainer.add(gradeRankContainer);
        return allContainer;
    }

    /**
     * 用于基础资料的注册
     * */
    public static void registerPropertyForConstrastForm(List<ContrastPropEntity> contrastPropEntities, EntryType entryType) {
        // No metadata is passed because only the property definitions are registered here; the
        // field keys still come out identical to those of the layout.
        List<EntryParamContainer> entryBuildParamForContrast = createEntryBuildParamForContrast(null, contrastPropEntities);
        EntryParamContainerBaseHelper.registProp(entryBuildParamForContrast, entryType);

    }

    /**
     * 二维表的页面创建 填充
     * */
    public static void setFormDataForConstrastForm(DynamicObjectCollection rows, List<SalaryGradeEntity> gradeEntities,
                                                   List<SalaryRankEntity> rankEntities, List<ContrastPropEntity> contrastPropEntities,
                                                   List<ContrastRowDataEntity> contrastDataEntities,
                                                   Map<Long, List<Long>> propFilterParam,
                                                   SalaryStandardBaseEntity salaryStandardBaseEntity) {
        //基础数据准备
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        // Any value greater than zero counts as using salary ranks; zero or negative means it is
        // off.
        boolean isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank() > 0;
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap=GradeRankHelper.getRankIndexNameMap(standardRanks);
        // The range map can be unordered, but the grade map below is linked so that output rows
        // follow ascending gradeIndex.
        Map<Long,List<GradeRankValue>> rangeDataMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        List<SalaryGradeEntity> sortedGradeEntities = gradeEntities.stream().sorted(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).collect(Collectors.toList());
        Map<Long,Map<Long,Set<Object>>> gradeDataMap = Maps.newLinkedHashMapWithExpectedSize(sortedGradeEntities.size());
        // Filtering runs before the grade loop, so removed rows and trimmed value lists never
        // reach a grade.
        filterContrastDataByPropValues(contrastDataEntities, propFilterParam);
        //1. 根据码表数据中的级次信息获取每一级对应的范围（并计算范围合并）、基础数据（grade,propConfId->Set<propValues>）
        for (SalaryGradeEntity gradeEntity : sortedGradeEntities) {
            Long gradeIdentity = gradeEntity.getGradeId();
            int gradeIndex = gradeEntity.getGradeIndex();
            Map<Long,Set<Object>>  propData = new HashMap<>();
            List<GradeRankValue> ranges = new ArrayList<>();
            for (ContrastRowDataEntity entry : contrastDataEntities) {
                Integer.valueOf(entry.getRowIndex());
                GradeRankRangeRunTimeBean rangeDBEntity = entry.getGradeRankRangeDBEntity();
                List<GradeRankValue> rangeCode = entry.getRangeCode();
                // A row with an empty range code never matches; otherwise GradeRankHelper decides
                // whether the row's range, read with the row's rank count, covers this gradeIndex.
                boolean containsGrade = CollectionUtils.isNotEmpty(rangeCode) && GradeRankHelper.checkContainsGrade(rangeCode,rangeDBEntity.getRankNum(),gradeIndex);
                if (containsGrade){
                    Map<Long, List<Object>> stdPropValueMap = entry.getStdPropValueMap();
                    // A matching row with no property values adds neither values nor a range,
                    // because this continue also skips the range step below.
                    if (MapUtils.isEmpty(stdPropValueMap)){
                        continue;
                    }
                    for (Map.Entry<Long, List<Object>> contrastEntry : stdPropValueMap.entrySet()) {
                        Long key = contrastEntry.getKey();
                        List<Object> set = contrastEntry.getValue();
                        Set<Object> propSet = propData.get(key);
                        // Values for one property are unioned across all matching rows; for
                        // example, row A with {1,2} and row B with {2,3} give {1,2,3}.
                        if (null==propSet || propSet.isEmpty()){
                            propSet = new HashSet<>();
                            propSet.addAll(set);
                        }else{
                            propSet.addAll(set);
                        }
                        propData.put(key,propSet);
                    }
                    //处理range
                    List<GradeRankValue> oneGradeRange = GradeRankHelper.getRangeCodeByGradeIdx(rangeDBEntity.getRangeCodeArr(), rangeDBEntity.getRankNum(), gradeIndex);
                    ranges.addAll(oneGradeRange);
                }
            }
            //若有propData和ranges，则进行记录(propData 或者Ranges空都是非法的)
            if (!propData.isEmpty() && !ranges.isEmpty()){
                gradeDataMap.put(gradeIdentity,propData);
                rangeDataMap.put(gradeIdentity,GradeRankHelper.unionRangeByCode(ranges));
            }
        }

        //2. rangeCode转rangeName
        Map<Long, String> rangeNameMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<GradeRankValue>> entry : rangeDataMap.entrySet()) {
            // The standard rank count is passed so that codes can be mapped to grade and rank
            // names; isUseSalaryRank changes how the name is formed.
            String rangeName = GradeRankHelper.getRangeNamesByRangeCode(entry.getValue(), standardRanks.size(), gradeIndexNameMap, rankIndexNameMap,isUseSalaryRank);
            rangeNameMap.put(entry.getKey(),rangeName);
        }

        //3. 查询DB
        Map<Long, Map<Object, DynamicObject>> dbData = ContrastDataHelper.queryFromDb(contrastPropEntities, contrastDataEntities);

        //4. 设置值
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",SalaryStdGridDisplayTypeEnum.TABULAR,"textfield","grade").generateKey();
        // The grade column is matched by exact key equality with gradeFieldKey, whereas grade_rank
        // is matched by its parsed name.
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        for (Map.Entry<Long, Map<Long, Set<Object>>> gradeEntry : gradeDataMap.entrySet()) {
            // Each grade entry yields exactly one new row of the collection's own type, appended
            // after all its columns are set.
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for(IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                if(tempPropertyName.startsWith("dgdf")) {
                    // The identity id parsed from the key is the prop config id that the column
                    // was built with, and it keys both the grade's values and dbData.
                    Long identityId = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).getIdentityId();
                    Map<Long, Set<Object>> tempPropDataMap = gradeEntry.getValue();
                    Set<Object> tempPropIDs = tempPropDataMap.get(identityId);
                    // The column stays unset when this grade has no values for the property or the
                    // database returned nothing for it.
                    if (CollectionUtils.isEmpty(tempPropIDs) || MapUtils.isEmpty(dbData.get(identityId))){
                        continue;
                    }
                    DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                    for (Object propId : tempPropIDs) {
                        // Values with no matching database object are dropped without notice, so a
                        // column can list fewer items than the grade holds.
                        DynamicObject dbContrastDataObject = dbData.get(identityId).get(propId);
                        if (null==dbContrastDataObject){
                            continue;
                        }
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp)tempProperty, dbContrastDataObject);
                        dynamicObjects.add(mulBaseDynamicObject);
                        // The same collection is set again on each pass, so the column ends up
                        // holding every object found; if none was found the column is never set.
                        tempRow.set(tempPropertyName, dynamicObjects);//基础资料类型
                    }
                }else if(tempPropertyName.startsWith("dgff")) {
                    DynamicCommonFieldIdGenerationParam generationParam = DynamicCommonFieldIdGenerationParam.parseFrom(tempPropertyName);
                    if(SWCStringUtils.equals(tempPropertyName,gradeFieldKey)) {
                        // The grade name is looked up with the grade id that keys gradeDataMap.
                        tempRow.set(tempPropertyName, gradeEntityMap.get(gradeEntry.getKey()).getGradeName());
                    }else if(SWCStringUtils.equals(generationParam.getName(),"grade_rank")) {
                        // The name comes from the merged range that was computed for this grade in
                        // step 2.
                        String str = rangeNameMap.get(gradeEntry.getKey());
                        tempRow.set(tempPropertyName, str);
                    }
                }
            }
            // Rows are appended in gradeDataMap's insertion order, which is ascending gradeIndex.
            rows.add(tempRow);
        }
    }

    /**
     * 过滤二维表数据
     */
    private static void filterContrastDataByPropValues(List<ContrastRowDataEntity> contrastDataEntities, Map<Long, List<Long>> propFilterParam) {
        // A null or empty filter leaves the rows and their values untouched.
        if (propFilterParam==null || MapUtils.isEmpty(propFilterParam)){
            return;
        }else {
            for (Map.Entry<Long, List<Long>> propParam : propFilterParam.entrySet()) {
                // A property whose filter list is empty imposes no constraint.
                if (CollectionUtils.isEmpty(propParam.getValue())){
                    continue;
                }
                Iterator<ContrastRowDataEntity> iterator = contrastDataEntities.iterator();
                while (iterator.hasNext()) {
                    ContrastRowDataEntity next = iterator.next();
                    Map<Long, List<Object>> propMap = next.getStdPropValueMap();
                    Long propConfId = propParam.getKey();
                    List<Long> filterPropVals=propParam.getValue();
                    List<Object> propVals = propMap.get(propConfId);
                    // A row that lacks the filtered property is kept unchanged rather than
                    // removed.
                    if (filterPropVals==null||propVals==null) {
                        continue;
                    }
                    // The result holds the filter values that also occur in the row. For example,
                    // filter [5,7] and row values [7,9] give [7], so the row is kept; row values
                    // [9] give an empty result, and the row is removed.
                    List retainAll = ListUtils.retainAll(filterPropVals, propVals);
                    if (CollectionUtils.isEmpty(retainAll)) {
                        iterator.remove();
                    }else{
                        //仅保留筛选命中的属性值
                        List<Object> valueAfter=propVals.stream().filter(retainAll::contains).collect(Collectors.toList());
                        // The trimmed list replaces the row's own map entry. Each filtered
                        // property is applied in turn, so a row survives only if it overlaps every
                        // nonempty filter for properties it carries.
                        propMap.put(propConfId,valueAfter);
                    }
                }
            }
        }
    }

}
