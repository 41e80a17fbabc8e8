/*
 * Checks that the standard's data table has at least one filled cell among the cells it expects.
 * veriDataIntegrity fails at once when there are no data rows. Otherwise it narrows the rows to
 * standard items and their ranks through helper calls, indexes them by an item, grade and rank
 * key, and walks every expected combination. A cell counts as filled when its row exists and has a
 * minimum value. Missing cells are grouped per item and grade by addErrorInfo, but a message is
 * added only when every expected cell is missing.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStandardPageInteractionHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdDataHelper;
import kd.swc.hcdm.business.domain.salarystandard.helper.SalaryStdItemHelper;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.CompleteValidator;
import kd.swc.hcdm.common.entity.salarystandard.GradeIncRankInfo;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEmptyInfo;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEntityKey;

public class StdDesignerWeakCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdDesignerWeakCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        ValidateResult result = new ValidateResult(getLevel());

        // veriDataIntegrity is public and takes the entry's parts as separate arguments, so it can
        // also be run with lists and a result that do not come from the context.
        veriDataIntegrity(data.getStdBaseEntity(), data.getStdDataEntities(), data.getItemEntities(), data.getGradeEntities(), data.getRankEntities(), result);

        return result;
    }

    /**
     * 校验标准表数据
     */
    public void veriDataIntegrity(SalaryStandardBaseEntity stdBaseEntity, List<SalaryStdDataEntity> datas, List<SalaryStdItemEntity> items,
                          List<SalaryGradeEntity> grades,  List<SalaryRankEntity> ranks, ValidateResult result){
        // Having no rows at all gives the same message as having every expected cell empty. The
        // method returns early because there is nothing to index.
        if (CollectionUtils.isEmpty(datas)) {
            result.addErrorMsg(ResManager.loadKDString("标准表设置未填写。", "SalaryStandardVeriHelper_16", "swc-hcdm-business", new Object[0]));
            return;
        }

        // 获取标准表设置的定调薪项
        List<SalaryStdItemEntity> stdItems = SalaryStdItemHelper.fetchStandardItem(items);

        // 获取所有薪酬标准项标识
        List<Long> salaryItemIds = SalaryStdItemHelper.getAllItemIdentities(stdItems);

        // 薪酬项-使用薪档map
        Map<Long, Set<Long>> itemUseStdRankMap = SalaryStandardPageInteractionHelper.getItemUseStdRankMap(stdItems, ranks);

        // 按薪档标签和薪档序号排序
        List<SalaryRankEntity> stdRanks = GradeRankHelper.getDefaultRankByCalMethod(ranks, stdBaseEntity.getCalcMethodEntity());
        // Sorts in place by label index first, then by rank index. For example, a rank with label
        // index 1 and rank index 1 and a rank with label index 0 and rank index 3 come out with
        // the label 0 rank first. This is the order in which ranks are visited below, and so the
        // order in which they land in the missing lists.
        stdRanks.sort(Comparator.comparingInt((SalaryRankEntity o1) -> o1.getRankLabel().getIndex()).thenComparingInt(SalaryRankEntity::getRankIndex));

        // 根据项identity获取data
        List<SalaryStdDataEntity> needValidItemIdDataList = SalaryStdDataHelper.getByItemIds(salaryItemIds, datas);

        // 按薪档筛选data
        List<SalaryStdDataEntity> stdDatas = SalaryStdDataHelper.getByRankIdWithNull(GradeRankHelper.getRankIdSet(stdRanks), needValidItemIdDataList);

        // 构建Key-标准表Data 映射
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> dataValueMap = SalaryStdDataHelper.groupBySalaryStdDataEntityKey(stdDatas);

        // Collects missing cells per item. addErrorInfo fills it, but only isEmpty decides whether
        // a message is added.
        List<SalaryStdDataEmptyInfo> emptyInfoList = new ArrayList<>(stdDatas.size());

        // Starts true and turns false on the first filled cell, so one filled cell anywhere is
        // enough to pass. For example, two items and three grades, with one item using ranks r1
        // and r2, gives 3 + 6 = 9 checked cells, and a minimum in any one of them clears the
        // error.
        boolean isEmpty = true;

        // 需要对所有项目、薪等、薪档进行校验
        for (SalaryStdItemEntity stdItem : stdItems) {
            for (SalaryGradeEntity grade : grades) {
                Long salaryItemId = stdItem.getSalaryItemId();
                // 当前项-使用薪档
                Set<Long> itemUseAllRankIds = itemUseStdRankMap.get(salaryItemId);

                // 项目未使用薪档时，按薪档0取data
                if (null == itemUseAllRankIds || itemUseAllRankIds.isEmpty()) {
                    // An item with no rank set in the map is looked up with rank id 0L, so its
                    // data row for each grade is expected to carry rank 0.
                    SalaryStdDataEntityKey key = new SalaryStdDataEntityKey(salaryItemId, grade.getGradeId(), 0L);
                    SalaryStdDataEntity data = dataValueMap.get(key);
                    // Only the minimum is checked; a row that has a maximum but no minimum still
                    // counts as missing.
                    if (null == data || data.getMin() == null) {
                        // 缺失信息缓存
                        addErrorInfo(emptyInfoList, stdItem, grade, null);
                    } else{
                        isEmpty = false;
                    }
                    // Skips the rank loop, since an item without ranks has a single cell per
                    // grade.
                    continue;
                }

                for (SalaryRankEntity stdRank : stdRanks) {
                    // Ranks are visited in the sorted stdRanks order. A rank id that is in the
                    // item's set but not among stdRanks is never checked.
                    if (!itemUseAllRankIds.contains(stdRank.getRankId())) {
                        continue;
                    }
                    // 取data
                    SalaryStdDataEntityKey key = new SalaryStdDataEntityKey(salaryItemId, grade.getGradeId(), stdRank.getRankId());
                    SalaryStdDataEntity data = dataValueMap.get(key);

                    // Same rule as the no-rank case: a missing row or a null minimum marks the
                    // cell as missing.
                    if (null == data || data.getMin() == null) {
                        // 缺失信息缓存
                        addErrorInfo(emptyInfoList, stdItem, grade, stdRank);
                    } else{
                        isEmpty = false;
                    }
                }
            }
        }

        // 全部未填写时报错
        if(isEmpty){
            // Uses the same message as the no-rows case above, so the two situations look alike to
            // the caller.
            result.addErrorMsg(ResManager.loadKDString("标准表设置未填写。", "SalaryStandardVeriHelper_16", "swc-hcdm-business", new Object[0]));
        }
    }


    /**
     * 添加错误信息
     */
    private void addErrorInfo(List<SalaryStdDataEmptyInfo> emptyInfoList, SalaryStdItemEntity stdItem, SalaryGradeEntity grade, SalaryRankEntity stdRank) {
        // Finds or creates the entry for this item, then the grade entry within it, and appends
        // the rank. stdRank is null when the item uses no ranks, and that null is stored as the
        // rank entry.
        Long itemIdentity = stdItem.getSalaryItemId();
        Long gradeIdentity = grade.getGradeId();
        // 找到信息表中对应的薪酬项
        SalaryStdDataEmptyInfo curEmptyInfo = null;
        // The scan does not stop at a match, but entries are only added when none matches, so each
        // item id appears once.
        for (SalaryStdDataEmptyInfo info : emptyInfoList) {
            SalaryStdItemEntity item = info.getItem();
            if(item.getSalaryItemId().equals(itemIdentity)){
                curEmptyInfo = info;
            }
        }
        // 如果未找到缺失信息薪酬项，则直接创建并设置信息
        if(null == curEmptyInfo){

            // Capacity 10 is only the starting size; the lists grow as more grades or ranks are
            // added.
            List<GradeIncRankInfo> gradeRankInfo = new ArrayList<>(10);
            List<SalaryRankEntity> ranks = new ArrayList<>(10);
            ranks.add(stdRank);
            gradeRankInfo.add(new GradeIncRankInfo(grade,ranks));

            curEmptyInfo = new SalaryStdDataEmptyInfo(stdItem, gradeRankInfo);
            emptyInfoList.add(curEmptyInfo);
            // The new entry already holds this grade and rank, so the grade lookup below is not
            // needed.
            return;
        }

        List<GradeIncRankInfo> gradeRankInfo = curEmptyInfo.getGradeRankInfo();
        GradeIncRankInfo curGradeIncRankInfo = null;
        // Same pattern per grade within the item: a grade entry is created only when no grade id
        // matches, so each grade appears once per item.
        for (GradeIncRankInfo info : gradeRankInfo) {
            if(info.getGrade().getGradeId().equals(gradeIdentity)){
                curGradeIncRankInfo = info;
            }
        }

        List<SalaryRankEntity> ranks = null;
        if(null == curGradeIncRankInfo){
            ranks = new ArrayList<>(10);
            curGradeIncRankInfo = new GradeIncRankInfo(grade,ranks);
            gradeRankInfo.add(curGradeIncRankInfo);
        } else {
            ranks = curGradeIncRankInfo.getRanks();
        }

        // 添加当前薪档
        ranks.add(stdRank);
        // Sets back the same list that was read and changed in place above.
        curEmptyInfo.setGradeRankInfo(gradeRankInfo);
    }


}
