/*
 * Looks up coefficient values by id from the hcdm_coefficient entity in a single query and returns
 * an id-to-value map. Null or empty input returns a new empty map without touching the data layer.
 */
package kd.swc.hcdm.business.domain.stdapplication.domain.stdscm.entityservice;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 系数维护实体服务，封装所有关于hcdm_coefficient实体的 数据获取与操作 逻辑
 */
@HrDomainEntity
public class CoefficientService {

    /**
     * 依据传入的系数id，查询对应的系数值
     *
     * @param coefficientIds {@link Collection<Long> } 指定的多个待查询的 系数 id
     * @return {@link Map<Long, BigDecimal>}
     * 哈希表key为系数id，哈希表value为系数值
     * 注意，coefficientIds为null或者空集合将返回空哈希表，coefficientIds中部分id不存在 则只返回查询到结果的id-value
     */
    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        if (coefficientIds == null || coefficientIds.isEmpty()) {
            return new HashMap<>();
        }
        // 使用set的目的，就是为了对传入的coefficientIds去重
        Set<Long> ids = new HashSet<>(coefficientIds);

        // The helper is created on each call. The class keeps no fields, so calls share no state.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");
        // 系数值
        Map<Long, BigDecimal> coefficientIdAndValue = Maps.newHashMapWithExpectedSize(ids.size());
        // 构造参数并获取动态类型对象
        String selectProperties = "id, coefficientvalue";
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObjectCollection dyObjs = helper.queryOriginalCollection(selectProperties, idsFilter.toArray());
        // 构造所有传入的系数id [id , 对应的系数值] 的哈希表
        for(DynamicObject dyObj : dyObjs) {
            // put overwrites, so if several rows came back for one id, the last row read would
            // win.
            coefficientIdAndValue.put(dyObj.getLong("id"), dyObj.getBigDecimal("coefficientvalue"));
        }
        return coefficientIdAndValue;
    }

}
