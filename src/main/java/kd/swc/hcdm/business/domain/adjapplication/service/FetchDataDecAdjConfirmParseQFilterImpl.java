/*
 * Converts an adjust/confirm-type filter row into a QFilter, leaving the compare value as the raw
 * string. A multi-value entry such as "a;b" therefore reaches the filter as one string.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * @description 确认/调整版本数据的拉取数据解析
 */
public class FetchDataDecAdjConfirmParseQFilterImpl implements FetchDataParseQFilterService {

    /**
     * Fills the operator map shared by all implementations before any parse call.
     */
    public FetchDataDecAdjConfirmParseQFilterImpl() {
        initConditionMatchMap();
    }

    @Override
    public QFilter parseQFilter(DynamicObject filterObj) {
        //过滤字段ID
        String fieldId = filterObj.getString("filterfield");
        //过滤字段类型
        String fieldType = filterObj.getString("filterdatatype");
        //过滤条件
        String condition = filterObj.getString("condition");
        //值
        String compareValue = filterObj.getString("comparevalue");
        return new QFilter(fieldId, conditionMatchMap.get(condition), compareValue);
    }
}
