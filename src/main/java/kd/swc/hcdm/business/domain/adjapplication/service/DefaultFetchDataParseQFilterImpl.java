/*
 * Converts one filter-condition row into a QFilter, passing the field id and the raw compare
 * string through unchanged and translating the condition via the shared conditionMatchMap. This
 * class never calls initConditionMatchMap itself.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * @description 定调薪信息默认解析
 */
public class DefaultFetchDataParseQFilterImpl implements FetchDataParseQFilterService {
    @Override
    public QFilter parseQFilter(DynamicObject filterObj) {
        //过滤字段ID
        String fieldId = filterObj.getString("filterfield");
        //过滤条件
        String condition = filterObj.getString("condition");
        //值
        String compareValue = filterObj.getString("comparevalue");
        return new QFilter(fieldId, conditionMatchMap.get(condition), compareValue);
    }
}
