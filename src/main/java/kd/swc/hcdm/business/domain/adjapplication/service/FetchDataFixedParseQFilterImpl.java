/*
 * Builds a QFilter from a fixed-value condition row. Either the shared operator map or a like
 * pattern turns condition, field and value into the filter. For a mapped operator that compares a
 * value, the compare string is first converted to a typed value (date, BigDecimal, Long, or a set
 * for ";"-separated entries) according to the row's field type. The constructor fills the shared
 * map, so any instance can parse at once.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.applybill.enums.FetchDataCondFieldTypeEnum;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @description 固定值转换为QFilter
 */
public class FetchDataFixedParseQFilterImpl implements FetchDataParseQFilterService {

    private static final Log LOGGER = LogFactory.getLog(FetchDataFixedParseQFilterImpl.class);


    /**
     * Refreshes the shared conditionMatchMap that the normal-operator branch reads from.
     */
    public FetchDataFixedParseQFilterImpl() {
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
        return assembleSingleFilter(condition, fieldId, compareValue, fieldType);
    }

    /**
     * Returns null when the condition is neither one of the ten mapped operators nor one of the
     * four like-style operators.
     */
    private QFilter assembleSingleFilter(String condition, String fieldId, Object value, String fieldType) {

        //常规操作,comparevalue值对应操作符 =、<>、<、>、<=、>=、in、not in、is null、is not null
        List<String> normalOpList = Arrays.asList(RuleOperatorEnum.EQUAL.getValue(), RuleOperatorEnum.NOT_EQUAL.getValue()
                , RuleOperatorEnum.GREATER_THAN.getValue(), RuleOperatorEnum.GREATER_OR_EQUAL.getValue(),
                RuleOperatorEnum.LESS_THAN.getValue(), RuleOperatorEnum.LESS_OR_EQUAL.getValue(),
                RuleOperatorEnum.IN.getValue(), RuleOperatorEnum.NOT_IN.getValue(), RuleOperatorEnum.IS_NULL.getValue(), RuleOperatorEnum.IS_NOT_NULL.getValue());

        QFilter filter = null;
        // Conversion runs for the mapped operators that compare a value; like patterns use the raw
        // string. For an ID field, "1;2" becomes {1, 2}, and an EQUAL condition then yields field
        // in {1, 2}.
        if (normalOpList.contains(condition)) {
            if (!SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())
                    && !SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NOT_NULL.getValue())) {
                value = convertValueByFieldType(value, fieldType);
            }
            filter = new QFilter(fieldId, conditionMatchMap.get(condition), value);
            //如果为Null，则为为NULL而做个特殊处理
            if (SWCStringUtils.equals(condition, RuleOperatorEnum.IS_NULL.getValue())) {
                // For is null on ID or number fields, the filter is widened to also match 0, so
                // rows that store 0 instead of null are found too.
                if (SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ID.getCode(), fieldType) || SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), fieldType)) {
                    filter.or(fieldId, "=", 0);
                } else if (SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_TEXT.getCode(), fieldType) || SWCStringUtils.equals(ConditionFieldTypeEnum.TYPE_ENUM.getCode(), fieldType)) {
                    // For text or enum fields, the filter is widened to also match a single space.
                    filter.or(fieldId, "=", " ");
                }
            }
        } else {
            //模糊匹配操作，值拼接通配符%
            if (SWCStringUtils.equals(RuleOperatorEnum.CONTAINS.getValue(), condition)) {
                // Value "abc" gives the pattern "%abc%". STARTS_WITH gives "abc%" and ENDS_WITH
                // gives "%abc".
                filter = new QFilter(fieldId, "like", "%" + value + "%");
            } else if (SWCStringUtils.equals(RuleOperatorEnum.NOT_CONTAINS.getValue(), condition)) {
                filter = new QFilter(fieldId, "not like", "%" + value + "%");
            } else if (SWCStringUtils.equals(RuleOperatorEnum.STARTS_WITH.getValue(), condition)) {
                filter = new QFilter(fieldId, "like", value + "%");
            } else if (SWCStringUtils.equals(RuleOperatorEnum.ENDS_WITH.getValue(), condition)) {
                filter = new QFilter(fieldId, "like", "%" + value);
            }
        }
        return filter;
    }

    private Object convertValueByFieldType(Object value, String fieldType) {

        //字段类型为日期
        if (FetchDataCondFieldTypeEnum.TYPE_DATE.getCode().equals(fieldType)) {
            if (value instanceof String) {
                try {
                    value = SWCDateTimeUtils.parseDate((String) value, "yyyy-MM-dd");
                } catch (ParseException ex) {
                    LOGGER.info("convertValueByFieldType SWCDateTimeUtils.parseDate error");
                    // A parse failure is logged and then rethrown as KDBizException, so the whole
                    // parse call fails rather than returning a filter.
                    throw new KDBizException(ex,new ErrorCode("","convertValueByFieldType SWCDateTimeUtils.parseDate error"));
                }
            } else if (value instanceof Date) {
                value = SWCDateTimeUtils.getDateWithoutTime((Date) value);
            }
            return value;
        } else if (FetchDataCondFieldTypeEnum.TYPE_NUM.getCode().equals(fieldType)) {
            if (value instanceof String) {
                // Non-numeric text throws NumberFormatException from BigDecimal. Values that are
                // not strings pass through unchanged.
                return new BigDecimal((String) value);
            }
        } else if ((FetchDataCondFieldTypeEnum.TYPE_ENUM.getCode().equals(fieldType)) || (FetchDataCondFieldTypeEnum.TYPE_TEXT.getCode().equals(fieldType))) {
            if (value instanceof String) {
                String tempValue = (String) value;
                // "a;b" becomes the set {"a", "b"} with no trimming. Text without ";" stays a
                // single String.
                if (tempValue.contains(";")) {
                    return Arrays.stream(tempValue.split("[;]")).collect(Collectors.toSet());
                }
            }
        } else if ((FetchDataCondFieldTypeEnum.TYPE_ID.getCode().equals(fieldType)) || FetchDataCondFieldTypeEnum.TYPE_LONG.getCode().equals(fieldType)) {
            if (value instanceof String) {
                String tempValue = (String) value;
                //说明多选
                if (tempValue.contains(";")) {
                    // Multi-select id lists are trimmed per element, so "1; 2" gives {1L, 2L}. A
                    // blank element between separators throws NumberFormatException.
                    String[] values = tempValue.split("[;]");
                    Set<Long> valSet = new HashSet<>(values.length);
                    for (String tem : values) {
                        valSet.add(Long.valueOf(tem.trim()));
                    }
                    return valSet;
                } else {
                    // A single value is parsed as is, without trimming, and any non-numeric text
                    // throws NumberFormatException.
                    return Long.valueOf(tempValue);
                }
            }
        }
        // Types not handled above, and values that are not strings, are returned unchanged.
        return value;
    }
}
