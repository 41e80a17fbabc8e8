/*
 * Contract for turning one fetch-condition row into a QFilter. conditionMatchMap, being an
 * interface field, is static and shared by every implementation, and initConditionMatchMap writes
 * the same fixed entries each time it is called, so repeated construction leaves the content the
 * same. Only these ten operators are mapped; like-style operators are handled elsewhere.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;

/**
 * @description 拉取数据条件解析为QFilter的服务接口
 */


public interface FetchDataParseQFilterService {

    /**
     * 规则操作符与QFilter操作符的映射
     */
    Map<String, String> conditionMatchMap = new NullableConcurrentHashMap<>(16,true);

    /**
     * 初始化规则操作符与QFilter操作符的映射
     */
    default void initConditionMatchMap() {
        // EQUAL maps to "in" rather than "=", so the same filter works for a single value or a set
        // produced from a ";"-separated entry. NOT_EQUAL likewise maps to "not in".
        conditionMatchMap.put(RuleOperatorEnum.EQUAL.getValue(), "in");
        conditionMatchMap.put(RuleOperatorEnum.NOT_EQUAL.getValue(), "not in");
        conditionMatchMap.put(RuleOperatorEnum.GREATER_THAN.getValue(), ">");
        conditionMatchMap.put(RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), ">=");
        conditionMatchMap.put(RuleOperatorEnum.LESS_THAN.getValue(), "<");
        conditionMatchMap.put(RuleOperatorEnum.LESS_OR_EQUAL.getValue(), "<=");
        conditionMatchMap.put(RuleOperatorEnum.IN.getValue(), "in");
        conditionMatchMap.put(RuleOperatorEnum.NOT_IN.getValue(), "not in");
        conditionMatchMap.put(RuleOperatorEnum.IS_NULL.getValue(), "is null");
        conditionMatchMap.put(RuleOperatorEnum.IS_NOT_NULL.getValue(), "is not null");
    }

    /**
     * 解析QFilter
     *
     * @param filterObj DynamicObject
     * @return QFilter
     */
    QFilter parseQFilter(DynamicObject filterObj);
}
