/*
 * Builds the interval property columns of a salary standard grid, either by default rules or
 * through extension plugins. Static builders each take the original property list and return a
 * list. invokeFunction chooses a builder by the name carried on an IntervalPropOperationKey, using
 * a name-to-Method map filled once at class load. getDefaultIntervalPropEntities derives that key
 * from the standard, item and display flag. The instance methods instead send an
 * OnGetIntervalPropEventArgs to IStdTablePageExtPlugin extensions through a proxy held per
 * instance. They return whatever list an extension set on the event.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;
import kd.swc.hcdm.business.domain.salarystandard.vo.IntervalPropOperationKeyMapping;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 区间属性操作方法
 */
public class IntervalPropOperationFunction {

    private static final Log logger = LogFactory.getLog(IntervalPropOperationFunction.class);
    /**
     * Keys are bare method names, so a builder name must be unique in this class; a later method
     * with the same name replaces an earlier one.
     */
    private static Map<String , Method> functionMap = new HashMap<>(8);

    private HRPluginProxy<IStdTablePageExtPlugin> proxy;

    static {
        // getDeclaredMethods returns every method declared here, public or private, static or not,
        // but none inherited from Object.
        Method[] functions = IntervalPropOperationFunction.class.getDeclaredMethods();
        for (Method function : functions) {
            functionMap.put(function.getName(),function);
        }
    }

    public IntervalPropOperationFunction() {
        // The proxy falls back to DefaultStdTablePageExtPlugin and is built anew for each
        // instance, so instances share no plugin state.
        proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(), IStdTablePageExtPlugin.class, IStdTablePageExtPlugin.class.getName(), null);
    }

    public static IntervalPropOperationFunction getInstance(){
        // Each call returns a fresh object, and so also a fresh plugin proxy; nothing is cached.
        return new IntervalPropOperationFunction();
    }
    /**
     * The argument is ignored, and the result is immutable, so a caller that adds to it gets
     * UnsupportedOperationException.
     */
    public static List<IntervalPropEntity> returnEmpty (List<IntervalPropEntity> originalPropList){
        return Collections.emptyList();
    }
    public static List<IntervalPropEntity> referenceAll (List<IntervalPropEntity> originalPropList){
        // Returns the same list reference, so edits made through the result also change the
        // caller's original list.
        return originalPropList;
    }

    /**
     * add salary count
     */
    public static List<IntervalPropEntity> createSalaryCountToNewList (List<IntervalPropEntity> originalPropList){
        // Ignores the input and returns a mutable single-item list, which lets
        // createSalaryCountAndSmallestToNewList append to it. The id is 0, both name fields hold
        // the localized SALARY_COUNT_SEQ label, and the code is the enum's code.
        IntervalPropEntity salaryCount = new IntervalPropEntity(0L,SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(),SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(),SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode());
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(salaryCount);
        return result;
    }

    public static List<IntervalPropEntity> createSmallestToNewList (List<IntervalPropEntity> originalPropList){
        // Same shape as the salary count column, but built from MIN_SEQ.
        IntervalPropEntity min = new IntervalPropEntity(0L,SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(),SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(),SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode());
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(min);
        return result;
    }
    /**
     * add salary count and a locked min value
     */
    public static List<IntervalPropEntity> createSalaryCountAndSmallestToNewList (List<IntervalPropEntity> originalPropList){
        // The result order is [salary count, min].
        List<IntervalPropEntity> result = createSalaryCountToNewList(originalPropList);
        IntervalPropEntity min = createSmallestToNewList(originalPropList).get(0);
        // Only the min column is locked. Its display name becomes the resource string
        // IntervalPropOperationFunction_0, while its other name field keeps the MIN_SEQ label.
        min.setNeedLock(1);
        min.setIntervalPropDisplayName(ResManager.loadKDString("值","IntervalPropOperationFunction_0","swc-hcdm-business",new Object[0]));
        result.add(min);
        return result;
    }


    /**
     * 区间列生成方法通过key code 反射调用
     */
    public static List<IntervalPropEntity> invokeFunction(List<IntervalPropEntity> originalPropList, IntervalPropOperationKey operationKey){
        // A null key runs no builder and yields an immutable empty list.
        if(operationKey == null){
            return Collections.emptyList();
        }
        String functionName = operationKey.getName();
        Method method = functionMap.get(functionName);
        List<IntervalPropEntity> intervalPropEntities;
        try {
            // The builders are static, so the target argument passed to invoke is ignored. The
            // cast is unchecked, so the builder's declared return type must be a List of
            // IntervalPropEntity.
            intervalPropEntities = (List<IntervalPropEntity>) method.invoke(IntervalPropOperationFunction.class, originalPropList);
        } catch (Exception e) {
            // Any failure, including an exception thrown inside the builder and wrapped by
            // reflection, is logged and rethrown as KDBizException with the cause kept.
            logger.error("{} get instance error,message is {}", IntervalPropOperationFunction.class.getName(), e.getMessage());
            throw new KDBizException(e, new ErrorCode("", "invokeFunction error"));
        }

        return intervalPropEntities;
    }

    /**
     * 获得工资标准区间属性
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForStdRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities) {
        List<IntervalPropEntity> propEntities = null;
        // The event carries the standard, item, display flag and original list; an extension
        // returns its answer by setting the interval prop list on the same event.
        OnGetIntervalPropEventArgs evt = new OnGetIntervalPropEventArgs(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);
        // The result comes back only through evt, which is why the callback returns null.
        proxy.callAfter(plugin -> {
            ((IStdTablePageExtPlugin)plugin).onGetIntervalProp(evt);
            return null;
        });

        // Returns null, not an empty list, when no extension set a list, so callers have to handle
        // null.
        if(evt.getIntervalPropList()!=null) {
            propEntities = evt.getIntervalPropList();
        }

        return propEntities;
    }

    /**
     * 获得特殊职级区间属性
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForSpecialRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, SalaryRankEntity rankEntity, int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities) {
        List<IntervalPropEntity> propEntities = null;
        OnGetIntervalPropEventArgs evt = new OnGetIntervalPropEventArgs(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        // The rank goes on the event only when its label is SPECIAL. Otherwise the event looks the
        // same as in getIntervalPropWithExtForStdRank.
        if(rankEntity != null && rankEntity.getRankLabel() == SalaryRankLabelEnum.SPECIAL) {
            evt.setSpecialRank(rankEntity);
        }
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);
        proxy.callAfter(plugin -> {
            ((IStdTablePageExtPlugin)plugin).onGetIntervalProp(evt);
            return null;
        });

        if(evt.getIntervalPropList()!=null) {
            propEntities = evt.getIntervalPropList();
        }
        return propEntities;
    }

    /**
     * 获取默认的区间属性
     */
    public static List<IntervalPropEntity> getDefaultIntervalPropEntities(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities){
        // Static and plugin-free: the mapping picks the key, and invokeFunction runs the matching
        // builder on the given list.
        IntervalPropOperationKey operationKey = IntervalPropOperationKeyMapping.getOperationKey(baseEntity, item, displayOnlySalaryCount);
        return invokeFunction(intervalPropEntities,operationKey);
    }
}
