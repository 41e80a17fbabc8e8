/*
 * Compares an old and a new value of one entity field and describes the difference in a
 * FieldChangeInfo carrying the field's alias and display name. compare picks a comparison by
 * property type: basedata by id, date and time by date equality, multi-basedata by id sets, big
 * and plain integers numerically, decimals with compareTo, and everything else by string form. The
 * comparers switch the change flag on and fill display values only when they find a difference, so
 * an info object without the change flag means the values matched.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.domain.canddecapprbill.export.ChangeInfoExportTask;
import kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity.FieldChangeInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字段比较Helper
 */
public class FieldCompareHelper {

    protected static final Log logger = LogFactory.getLog(ChangeInfoExportTask.class);

    /**
     * 比较字段变化
     * @param oldVal    入职信息旧值
     * @param newVal    入职信息新值
     * @param property  对应字段
     * @return
     */
    public static FieldChangeInfo compare(Object oldVal, Object newVal, DynamicProperty property) {
        // Both values null means there is nothing to compare, so null is returned instead of an
        // info object; a single null is passed on for the type-specific comparer to handle.
        if (oldVal == null && newVal == null) {
            return null;
        }
        String fieldCode = property.getAlias();
        String fieldName = property.getDisplayName().getLocaleValue();
        FieldChangeInfo changeInfo = new FieldChangeInfo(fieldCode, fieldName);
        // The type checks run in this order and the first match wins, so a property that matches
        // several types is handled by the earliest branch.
        if (property instanceof BasedataProp) {
            // 比较基础资料
            compareBasedataProp(oldVal, newVal, changeInfo);
        } else if (property instanceof DateTimeProp  || property instanceof TimeProp) {
            // 比较时间
            compareTimeProp(oldVal, newVal, changeInfo);
        } else if (property instanceof MulBasedataProp) {
            // 比较多基础资料
            compareMulBasedataProp(oldVal, newVal, changeInfo);
        } else if (property instanceof BigIntProp) {
            compareBifIntegerProp(oldVal, newVal, changeInfo);
        } else if (property instanceof IntegerProp) {
            compareIntegerProp(oldVal, newVal, changeInfo);
        } else if (property instanceof DecimalProp) {
            compareDecimalProp(oldVal, newVal, changeInfo);
        } else {
            compareCommon(oldVal, newVal, changeInfo);
        }

        return changeInfo;
    }

    public static void compareIntegerProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // A null counts as 0, so null vs 0 is no change. A non-null value must be an Integer, or
        // the cast throws ClassCastException.
        Integer oldShowValue = oldVal == null ? 0 : (Integer) oldVal;
        Integer newShowValue = newVal == null ? 0 : (Integer) newVal;
        if (oldShowValue.compareTo(newShowValue) != 0) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue.toString());
            changeInfo.setNewValue(newShowValue.toString());
        }
    }

    public static void compareBifIntegerProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // Values are parsed from their string form, so Long, Integer or numeric strings all work,
        // and null counts as 0. Example: old 5 as an Integer and new "5" parse to equal longs, so
        // there is no change.
        long oldShowValue = oldVal == null ? 0 : Long.parseLong(String.valueOf(oldVal));
        long newShowValue = newVal == null ? 0 : Long.parseLong(String.valueOf(newVal));
        if (oldShowValue != newShowValue) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(String.valueOf(oldShowValue));
            changeInfo.setNewValue(String.valueOf(newShowValue));
        }
    }

    public static void compareDecimalProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        if (oldVal == null && newVal == null) {
            changeInfo.setChange(false);
            return;
        }

        // Unlike the integer comparers, this one does not treat null as zero: null vs 0 is a
        // change, with a null old value.
        if (oldVal == null || newVal == null) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(toStringSafe(oldVal));
            changeInfo.setNewValue(toStringSafe(newVal));
            return;
        }

        if (oldVal instanceof BigDecimal && newVal instanceof BigDecimal) {
            BigDecimal oldDecimal = (BigDecimal) oldVal;
            BigDecimal newDecimal = (BigDecimal) newVal;

            // compareTo ignores scale, so 1.0 and 1.00 count as equal, where equals would not.
            if (oldDecimal.compareTo(newDecimal) != 0) {
                changeInfo.setChange(true);
                changeInfo.setOldValue(oldDecimal.toString());
                changeInfo.setNewValue(newDecimal.toString());
            } else {
                changeInfo.setChange(false);
            }
        } else {
            // Any pair of non-null values that are not both BigDecimal is rejected with
            // IllegalArgumentException.
            throw new IllegalArgumentException("Both values must be of type BigDecimal");
        }
    }

    private static String toStringSafe(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static void compareCommon(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // Null becomes an empty string, so null and "" compare equal.
        String oldShowValue = oldVal == null ? "" : oldVal.toString();
        String newShowValue = newVal == null ? "" : newVal.toString();
        if (!StringUtils.equals(oldShowValue, newShowValue)) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValue);
            changeInfo.setNewValue(newShowValue);
        }
    }

    public static void compareMulBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // Old values must be a DynamicObjectCollection whose rows hold the referenced object in
        // fbasedataid. New values may be such a collection or a plain list of ids.
        Set<Object> oldIds = Sets.newHashSetWithExpectedSize(16);
        Set<Object> newIds = Sets.newHashSetWithExpectedSize(16);
        DynamicObject baseData;

        StringBuilder oldShowValueStr = new StringBuilder();
        StringBuilder newShowValueStr = new StringBuilder();

        if (oldVal != null) {
            for (DynamicObject dyn : (DynamicObjectCollection) oldVal) {
                baseData = dyn.getDynamicObject("fbasedataid");
                oldIds.add(baseData.get("id"));
                oldShowValueStr.append(baseData.getString("name"));
            }
        }

        if (newVal != null) {
            if (newVal instanceof DynamicObjectCollection) {
                for (DynamicObject dyn : (DynamicObjectCollection) newVal) {
                    baseData = dyn.getDynamicObject("fbasedataid");
                    newIds.add(baseData.getLong("id"));
                    newShowValueStr = newShowValueStr.append(baseData.getString("name"));
                }
            } else if (newVal instanceof List) {
                for (Object baseDataId : (List) newVal) {
                    newIds.add(baseDataId);
                }
            }
        }
        // Sets ignore order and duplicates: old ids {1, 2} against new [2, 1, 1] give two ids each
        // with full containment, so there is no change.
        if (oldIds.size() != newIds.size() || !oldIds.containsAll(newIds)) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldShowValueStr.toString());
            changeInfo.setNewValue(newShowValueStr.toString());
        }
    }

    /**
     * 比较时间字段差异
     * @param oldVal    老值
     * @param newVal    新值
     * @param changeInfo 返回变更信息
     */
    public static void compareTimeProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        try {
            // 最小值
            Date oldDate = oldVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : (Date) oldVal;
            Date newDate = newVal == null ? SWCDateTimeUtils.parseDate("1900-01-01") : (Date) newVal;
            if (!SWCDateUtils.isEqual(oldDate, newDate)) {
                changeInfo.setChange(true);
                changeInfo.setOldValue(toStringSafe(oldVal));
                changeInfo.setNewValue(toStringSafe(newVal));
            }
        } catch (ParseException e) {
            logger.error("compareTimeProp error:", e);
            // A date parse failure is logged and rethrown as KDBizException.
            throw new KDBizException(e, new ErrorCode("", "compareTimeProp error:" + e.getMessage()));
        }

    }

    /**
     * 比较基础资料
     * @param oldVal
     * @param newVal
     * @param changeInfo
     */
    public static void compareBasedataProp(Object oldVal, Object newVal, FieldChangeInfo changeInfo) {
        // References compare by id, with null counting as 0. Display values come from the name
        // field, or an empty string for null.
        long oldId = oldVal == null ? 0 : ((DynamicObject) oldVal).getLong("id");
        long newId = newVal == null ? 0 : ((DynamicObject) newVal).getLong("id");

        if (oldId != newId) {
            changeInfo.setChange(true);
            changeInfo.setOldValue(oldVal == null ? "" : ((DynamicObject) oldVal).getString("name"));
            changeInfo.setNewValue(newVal == null ? "" : ((DynamicObject) newVal).getString("name"));
        }
    }
}
