/*
 * Builds the salary rank rows of a salary standard grid from the original rank list. Each public
 * static builder returns one of three things: the input unchanged, an empty list, or a new list of
 * selected ranks, mostly copies made with BeanUtils.cloneBean. invokeFunction picks the builder
 * named by a SalaryRankOperationKey through a name-to-Method map filled once at class load.
 * GradeRankHelper decides which ranks count as minimum, maximum, standard or median.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.swc.hcdm.business.domain.salarystandard.helper.GradeRankHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryRankExtLabelEnum;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;

/**
 * Description 职级操作方法
 *
 */
public class SalaryRankOperationFunction {
    private static final Log logger = LogFactory.getLog(SalaryRankOperationFunction.class);
    private static Map<String, Method> functionMap = new HashMap<>(16);

    static {
        // getMethods returns only public methods, including those inherited from Object; keys are
        // names, so builder names must not collide.
        Method[] functions = SalaryRankOperationFunction.class.getMethods();
        for (Method function : functions) {
            functionMap.put(function.getName(), function);
        }
    }


    /**
     * 返回全部数据
     */
    public static List<SalaryRankEntity> referenceAll(List<SalaryRankEntity> originalRankList) {
        // Returns the same reference, so changes made through the result reach the original list.
        return originalRankList;
    }

    /**
     * 获取最小基准职级生成一个新的list
     */
    public static List<SalaryRankEntity> putSmallestToNewList(List<SalaryRankEntity> originalRankList){
        // An empty input is returned as-is rather than as a new list.
        if(originalRankList.isEmpty()){
            return originalRankList;
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(1);
        // The list holds the original entity rather than a copy, so edits to it change the
        // matching entry in originalRankList.
        tempRankList.add(GradeRankHelper.getMinStandardRank(originalRankList));
        return tempRankList;
    }

    /**
     * 获取最小基准职级生成一个新的list (复制)
     */
    public static List<SalaryRankEntity> copySmallestToNewList(List<SalaryRankEntity> originalRankList){
        if(originalRankList.isEmpty()){
            return originalRankList;
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(1);
        SalaryRankEntity minStandardRank = GradeRankHelper.getMinStandardRank(originalRankList);
        try {
            // When the helper finds no minimum standard rank, the result is an empty mutable list.
            if (minStandardRank!=null){
                SalaryRankEntity dest = (SalaryRankEntity) BeanUtils.cloneBean(minStandardRank);
                tempRankList.add(dest);
            }

            return tempRankList;
        } catch (Exception e) {
            logger.error("bean clone error");
            throw new KDBizException(e,new ErrorCode("","bean clone error"));
        }
    }

    /**
     * 获取最小基准职级、特殊职级中的中值和最大基准职级生成一个新的list (复制)
     */
    public static List<SalaryRankEntity> copySmallestMiddleAndLargestToNewList(List<SalaryRankEntity> originalRankList){
        if(originalRankList.isEmpty()){
            return originalRankList;
        }
        // A median special rank is required. If none exists, the result is empty even when
        // standard ranks exist; for example, a list of standard ranks only yields an empty list.
        List<SalaryRankEntity> specialRankEntities = GradeRankHelper.fetchSpecialRankByIdentity(originalRankList, Collections.singletonList(SalaryStandardConstants.S_RANK_MEDIANVALUE));
        if(CollectionUtils.isEmpty(specialRankEntities)){
            return Collections.emptyList();
        }
        List<SalaryRankEntity> tempRankList = new ArrayList<>(3);
        SalaryRankEntity originalMinRank = GradeRankHelper.getMinStandardRank(originalRankList);
        SalaryRankEntity originalMaxRank = originalMinRank == null ? null : GradeRankHelper.getMaxStandardRank(originalRankList);
        // Only the first median rank found is used.
        SalaryRankEntity originalMedianValueRank = specialRankEntities.get(0);
        try {
            SalaryRankEntity minRank = originalMinRank == null ? null : (SalaryRankEntity) BeanUtils.cloneBean(originalMinRank);
            SalaryRankEntity maxRank = originalMaxRank == null ? null : (SalaryRankEntity) BeanUtils.cloneBean(originalMaxRank);
            SalaryRankEntity medianValueRank = (SalaryRankEntity) BeanUtils.cloneBean(originalMedianValueRank);
            // The min and max clones are renamed to the localized MIN and MAX labels, while the
            // median keeps its own name. The output order is min, median, max; a missing min or
            // max standard rank is skipped.
            if (minRank != null) {
                minRank.setRankName(SalaryRankExtLabelEnum.MIN.getI18nName().loadKDString());
                tempRankList.add(minRank);
            }
            tempRankList.add(medianValueRank);
            if (maxRank != null) {
                maxRank.setRankName(SalaryRankExtLabelEnum.MAX.getI18nName().loadKDString());
                tempRankList.add(maxRank);
            }
            return tempRankList;
        } catch (Exception e) {
            logger.error("bean clone error");
            throw new KDBizException(e,new ErrorCode("","bean clone error"));
        }
    }

    /**
     * 获取基准和特殊中的中值职级生成一个新的list (复制)
     */
    public static List<SalaryRankEntity> copyStandardAndMiddleToNewList(List<SalaryRankEntity> originalRankList){
        if(originalRankList.isEmpty()){
            return originalRankList;
        }
        // Keeps the standard ranks plus the median special rank, in the order the helper returns
        // them.
        List<SalaryRankEntity> targetRanks = GradeRankHelper.fetchStandardAndSpecialRank(originalRankList, Collections.singletonList(SalaryStandardConstants.S_RANK_MEDIANVALUE));
        List<SalaryRankEntity> tempRankList = new ArrayList<>(targetRanks.size());
        try {
            for(SalaryRankEntity rank : targetRanks){
                // cloneBean copies bean properties one level deep, so nested objects stay shared
                // with the originals.
                tempRankList.add((SalaryRankEntity) BeanUtils.cloneBean(rank));
            }
            return tempRankList;
        } catch (Exception e) {
            logger.error("bean clone error");
            throw new KDBizException(e,new ErrorCode("","bean clone error"));
        }
    }

    /**
     * 职级列生成方法
     * 通过key code 反射方法调用
     */
    public static List<SalaryRankEntity> invokeFunction(List<SalaryRankEntity> data,SalaryRankOperationKey operationKey){
        // A null key yields an immutable empty list.
        if(operationKey == null){
            return Collections.emptyList();
        }
        String functionName = operationKey.getFunctionName();
        Method method = functionMap.get(functionName);
        List<SalaryRankEntity> rankEntities;
        try {
            // A function name missing from the map yields an empty list instead of an error.
            if(method != null) {
                // The builders are static, so the target passed to invoke is ignored, and the
                // unchecked cast relies on the builder returning a List of SalaryRankEntity.
                rankEntities = (List<SalaryRankEntity>) method.invoke(SalaryRankOperationFunction.class, data);
            }else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            logger.error("method invoke error");
            throw new KDBizException(e,new ErrorCode("","bean clone error"));
        }

        return rankEntities;
    }


}
