/*
 * Builds TableValueSetter batches that fill the salary standard form's entry tables: item rows,
 * contrast property rows, per-item standard data, contrast row data, grade and rank ranges, and
 * display parameters. Each builder declares its field names first and then adds rows whose values
 * follow that same field order. Standard data strings come from the shared domain service, and
 * grade and rank rows split packed range codes by a carry base. mergeEntryRows lets new standard
 * data replace older rows that have the same grade, item and rank ids.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.stdapplication.domain.stdtab.service.SalaryStdDomainService;

/**
 * 薪酬标准表setter
 */
public class StdTabValSetHelper {
    private static final Log Logger = LogFactory.getLog(StdTabValSetHelper.class);

    /**
     * Looked up once from DomainFactory when the class loads and shared by every call; only
     * getSalaryStdDataSetter uses it.
     */
    private static SalaryStdDomainService service =
        (SalaryStdDomainService) DomainFactory.getInstance(SalaryStdDomainService.class);

    /**
     * 获取薪酬标准表体setter
     *
     * @param index     页签序号
     * @param isUseRank 是否使用薪等
     * @param isUseCount 是否使用薪档数
     * @param itemIds   项目Id
     * @return salaryStdItemSetter
     */
    public static TableValueSetter getSalaryStdItemSetterForAddItem(int index, Boolean isUseRank, Boolean isUseCount,
            List<Long> itemIds) {
        TableValueSetter salaryStdItemSetter = new TableValueSetter();
        // The addField order is the column order, because addRow below passes its values by
        // position; reordering one side without the other shifts values into the wrong fields.
        salaryStdItemSetter.addField("itemindex");
        salaryStdItemSetter.addField("salaryitem");
        salaryStdItemSetter.addField("userankrange");
        salaryStdItemSetter.addField("itemuserank");
        salaryStdItemSetter.addField("itemisusespecialrank");
        salaryStdItemSetter.addField("itemusespecialrank");
        salaryStdItemSetter.addField("itemisusesalarycount");

        // isUseRank is unboxed by the check below, so a null flag throws NullPointerException
        // instead of choosing either code.
        String useRankRange = StdItemUseRankRangeEnum.ALL.getCode();

        // 默认使用全部职级范围，不使用薪等时不使用职级范围
        if (!isUseRank) {
            useRankRange = StdItemUseRankRangeEnum.NO.getCode();
        }

        // Item indexes run on from the given start: index 3 with items [a, b] gives rows (3, a)
        // and (4, b). The increment only changes the local copy. The special-rank fields stay null
        // or false, and every row gets the same isUseCount.
        for (Long item : itemIds) {
            // 添加项目
            salaryStdItemSetter.addRow(index, item, useRankRange, null, false, null, isUseCount);
            index++;
        }
        return salaryStdItemSetter;
    }

    /**
     * 获取看做属性集合
     *
     * @param index     页签序号
     * @param ids       对照属性Id
     * @return contrastSetter
     */
    public static TableValueSetter getContrastpsSetter(int index, List<Long> ids) {
        TableValueSetter contrastSetter = new TableValueSetter();
        contrastSetter.addField("pscontrastpropconf");
        contrastSetter.addField("pspropindex");
        // Each id becomes one row whose property index counts up from index in list order; an
        // empty list yields the fields with no rows.
        for (Long id : ids) {
            // 添加对照属性
            contrastSetter.addRow(id, index);
            index++;
        }
        return contrastSetter;
    }

    /**
     * 获取薪酬标准表数据setter
     *
     * @param dataList
     * @return TableValueSetter
     */
    public static TableValueSetter getSalaryStdDataSetter(List<SalaryStdDataEntity> dataList,
        Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        TableValueSetter salaryStdDataSetter = new TableValueSetter();
        salaryStdDataSetter.addField("salarystditemid_a");
        salaryStdDataSetter.addField("stddata");
        // The service turns the flat cell list into one data string per item id using
        // gradeRankSeqMap, and each map entry becomes one row, so row order follows the map's
        // iteration order.
        Map<Long, String> itemLevelStdDataStr = service.getItemLevelStdDataStr(dataList, gradeRankSeqMap);
        for (Map.Entry<Long, String> itemLevelStdData : itemLevelStdDataStr.entrySet()) {
            salaryStdDataSetter.addRow(itemLevelStdData.getKey(), itemLevelStdData.getValue());
        }
        return salaryStdDataSetter;
    }

    public static TableValueSetter getContrastpsDataTableSetter(List<ContrastRowDataEntity> contrastDataList,
        List<ContrastPropEntity> props) {
        TableValueSetter contrastpsDataTableSetter = new TableValueSetter();
        contrastpsDataTableSetter.addField("standardpropvalue");
        contrastpsDataTableSetter.addField("graderankrange");
        contrastpsDataTableSetter.addField("sumrowindex");
        for (ContrastRowDataEntity data : contrastDataList) {
            // 在这里保存属性数据变更
            data.saveChange(props);
            // The values are read only after saveChange(props), so they reflect whatever state it
            // leaves; the third column is the entity's own row index.
            contrastpsDataTableSetter.addRow(data.getStdPropValueDBVal(), data.getGradeRankRangeDBVal(),
                data.getRowIndex());
        }
        return contrastpsDataTableSetter;
    }

    public static TableValueSetter getGradeRankTableSetter(List<GradeRankValue> valueList, int carryBit,
        Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        TableValueSetter retTableSetter = new TableValueSetter();
        retTableSetter.addField("gradebegin");
        retTableSetter.addField("rankbegin");
        retTableSetter.addField("gradeend");
        retTableSetter.addField("rankend");
        retTableSetter.addField("graderank");
        // A carry base of 0 would make the division below throw ArithmeticException; with 1, every
        // code reads as a grade index with rank 0.
        if(carryBit==0){
            carryBit=1;
        }
        for (GradeRankValue value : valueList) {
            int beginValue = value.getBeginValue();
            int endValue = value.getEndValue();
            // Codes pack grade and rank as grade * carryBit + rank: with carryBit 100, 305 splits
            // into grade 3, rank 5. Java truncates toward zero, so -1 gives grade 0 and rank -1.
            int gradeBeginIndex = beginValue / carryBit;
            int rankBeginIndex = beginValue % carryBit;
            int gradeEndIndex = endValue / carryBit;
            int rankEndIndex = endValue % carryBit;
            String gradeRankArr =
                GradeRankHelper.getRangeNameByRangeCode(value, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
            // The range name is kept only when all four parts are non-negative; in the -1 example
            // the negative rank drops the name.
            boolean isGradeRankArr = gradeBeginIndex >= 0 && rankBeginIndex >= 0 && gradeEndIndex >= 0 && rankEndIndex >= 0;
            // Rank columns are null whenever isUseRank is false, even for valid codes, while the
            // grade columns are still filled.
            retTableSetter.addRow(
                gradeBeginIndex >= 0 ? gradeBeginIndex : null,
                isUseRank && rankBeginIndex >= 0 ? rankBeginIndex : null,
                gradeEndIndex >= 0 ? gradeEndIndex : null,
                isUseRank && rankEndIndex >= 0 ? rankEndIndex : null,
                isGradeRankArr ? gradeRankArr : null);
        }
        return retTableSetter;
    }

    public static TableValueSetter getDisplayParamTableValueSetter(DisplayParamEntity displayParam, String displayModel){
        return getDisplayParamTableValueSetter(displayParam);
    }

    /**
     * Writes exactly four key and value rows in a fixed order, keyed by property name.
     */
    public static TableValueSetter getDisplayParamTableValueSetter(DisplayParamEntity displayParam ){
        TableValueSetter displaySetter = new TableValueSetter();
        displaySetter.addField("displayproperty");
        displaySetter.addField("displaypropertyval");
        displaySetter.addRow("displaySalaryRankSort",displayParam.getDisplaySalaryRankSort());
        displaySetter.addRow("displaySalaryGradeSort",displayParam.getDisplaySalaryGradeSort());
        displaySetter.addRow("displayGradeStyle",displayParam.getDisplayGradeStyle());
        displaySetter.addRow("displayOnlySalaryCount",displayParam.getDisplayOnlySalaryCount());
        return displaySetter;
    }

    public static List<SalaryStdDataEntity> mergeEntryRows(List<SalaryStdDataEntity> stdDataEntities, List<SalaryStdDataEntity> dataList) {
        // The key combines grade, item and rank ids. Rows in stdDataEntities whose key matches a
        // new entity are removed, then all of dataList is appended, so replacements end up at the
        // end. The list is modified and returned, so it must be mutable.
        Set<String> idStrSet = dataList.stream().map(entity ->
        StringUtils.join(new Long[]{entity.getGradeId(),entity.getItemId(),entity.getRankId()})).collect(Collectors.toSet());
        // Removing through the iterator is what allows deleting while looping without a
        // ConcurrentModificationException.
        Iterator<SalaryStdDataEntity> iterator = stdDataEntities.iterator();
        while(iterator.hasNext()) {
            SalaryStdDataEntity entity = iterator.next();
            String idStr = StringUtils.join(new Long[]{entity.getGradeId(), entity.getItemId(), entity.getRankId()});
            if (idStrSet.contains(idStr)) {
                iterator.remove();
            }
        }
        // Duplicates inside dataList are not filtered, because only the old rows were checked
        // against the key set.
        stdDataEntities.addAll(dataList);
        return stdDataEntities;
    }
}
