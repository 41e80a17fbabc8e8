/*
 * Contract for every refresher: refresh the given targets in memory and return results keyed by
 * id.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.refresher.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.RefreshResult;

/**
 * 调薪字段更新器执行方法接口，不论更新器使用什么源数据，执行此接口后必须能够更新到调薪信息汇总单中
 * 
 *
 */
public interface ICandSetSalApplyRefresher {

    /**
     * 更新数据
     * 
     * @param targetDyns 待刷新的实体对象集合
     */
    Map<Long, RefreshResult> refresh(List<DynamicObject> targetDyns);

    /**
     * CandSetSalApplyBaseRefresher returns false here.
     */
    boolean isOnlyRefreshLastChangedData();
}
