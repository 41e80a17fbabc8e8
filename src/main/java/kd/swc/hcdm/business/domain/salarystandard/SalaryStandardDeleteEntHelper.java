/*
 * Deletes entry data of the salary-standard page model. Standard data (salarystddata_a) holds one
 * row per salary item (salarystditemid_a), whose stddata JSON maps cell keys "gradeSeq&rankSeq" (or
 * "gradeSeq" without ranks) to the cell values; grade and rank ids are found from the sequence
 * numbers through the reversed grade/rank sequence map. Rows can be deleted by item, and cells by
 * grade or by rank, either those of the given ids or all but those. Other entries are cut by a
 * FilterParam on a row field.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.swc.hcdm.common.entity.filter.FilterParam;
import kd.swc.hcdm.common.enums.FilterParamCompareType;

public class SalaryStandardDeleteEntHelper {

    /** Deletes whole item rows, matched on their salary item. */
    private static final String KEY_ITEM = "salarystditemid";

    /** Deletes the cells of the matched grades. */
    private static final String KEY_GRADE = "salarydatagrade";

    /** Deletes the cells of the matched ranks. */
    private static final String KEY_RANK = "salarydatarank";

    /** Deletes the cells of the matched ranks in the rows of the given items only. */
    private static final String KEY_RANK_IN_ITEMS = "rankInItems";

    private static final String FIELD_ITEM = "salarystditemid_a";

    private static final String FIELD_STD_DATA = "stddata";

    private static final String SEQ_GRADE = "grade";

    private static final String SEQ_RANK = "rank";

    private SalaryStandardDeleteEntHelper() {
    }

    /**
     * Deletes standard data rows or cells.
     *
     * @param stdDatas the salarystddata_a rows, changed in place
     * @param fieldKey what the ids are: salarystditemid (items), salarydatagrade (grades),
     *            salarydatarank (ranks) or rankInItems (ranks, in the rows of itemIds only)
     * @param ids the ids to match
     * @param isDelete true deletes what matches the ids, false deletes what does not (keeps the ids)
     * @param seqGradeRankMap "grade" and "rank" maps from sequence number to id
     * @param itemIds when not null, only rows of these salary items are touched
     */
    public static void deleteStdData(DynamicObjectCollection stdDatas, String fieldKey, Collection<Long> ids,
            boolean isDelete, Map<String, Map<Integer, Long>> seqGradeRankMap, Collection<Long> itemIds) {
        if (stdDatas == null || stdDatas.isEmpty()) {
            return;
        }
        Set<Long> idSet = ids == null ? new HashSet<>(0) : new HashSet<>(ids);
        if (KEY_ITEM.equals(fieldKey)) {
            stdDatas.removeIf(row -> inScope(row, itemIds) && idSet.contains(row.getLong(FIELD_ITEM)) == isDelete);
            return;
        }
        boolean byGrade = KEY_GRADE.equals(fieldKey);
        if (!byGrade && !KEY_RANK.equals(fieldKey) && !KEY_RANK_IN_ITEMS.equals(fieldKey)) {
            throw new IllegalArgumentException("Unknown standard data field key: " + fieldKey);
        }
        Map<Integer, Long> seqIdMap = seqGradeRankMap == null ? null : seqGradeRankMap.get(byGrade ? SEQ_GRADE : SEQ_RANK);
        if (seqIdMap == null) {
            return;
        }
        Iterator<DynamicObject> rows = stdDatas.iterator();
        while (rows.hasNext()) {
            DynamicObject row = rows.next();
            if (!inScope(row, itemIds)) {
                continue;
            }
            String stdData = row.getString(FIELD_STD_DATA);
            if (StringUtils.isBlank(stdData)) {
                continue;
            }
            JSONObject cells = JSON.parseObject(stdData);
            if (cells == null) {
                continue;
            }
            boolean changed = cells.keySet().removeIf(cellKey -> {
                Long id = getCellId(cellKey, byGrade, seqIdMap);
                return id != null && idSet.contains(id) == isDelete;
            });
            if (!changed) {
                continue;
            }
            if (cells.isEmpty()) {
                rows.remove();
            } else {
                row.set(FIELD_STD_DATA, cells.toJSONString());
            }
        }
    }

    /**
     * Deletes the rows that the filter selects.
     */
    public static void deleteEntData(DynamicObjectCollection entries, FilterParam<?> filterParam) {
        if (entries == null || entries.isEmpty() || filterParam == null) {
            return;
        }
        String field = filterParam.getFieldName();
        FilterParamCompareType compareType = filterParam.getCompareType();
        Object value = filterParam.getValue();
        entries.removeIf(row -> matches(row.get(field), compareType, value));
    }

    private static boolean inScope(DynamicObject row, Collection<Long> itemIds) {
        return itemIds == null || itemIds.contains(row.getLong(FIELD_ITEM));
    }

    /**
     * The grade or rank id of a cell key, or null when the key has no such part (no rank) or its
     * sequence number is unknown.
     */
    private static Long getCellId(String cellKey, boolean grade, Map<Integer, Long> seqIdMap) {
        int index = cellKey.indexOf('&');
        String seq = grade ? (index < 0 ? cellKey : cellKey.substring(0, index))
                : (index < 0 ? null : cellKey.substring(index + 1));
        if (StringUtils.isBlank(seq)) {
            return null;
        }
        try {
            return seqIdMap.get(Integer.valueOf(seq.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean matches(Object fieldValue, FilterParamCompareType compareType, Object value) {
        switch (compareType) {
            case NOT_IN:
                return !contains(value, fieldValue);
            default:
                throw new IllegalArgumentException("Unknown compare type: " + compareType);
        }
    }

    /** Whether the value, or one element of it when it is a collection or array, equals the field value. */
    private static boolean contains(Object value, Object fieldValue) {
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                if (same(element, fieldValue)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof Object[]) {
            for (Object element : (Object[]) value) {
                if (same(element, fieldValue)) {
                    return true;
                }
            }
            return false;
        }
        return same(value, fieldValue);
    }

    private static boolean same(Object a, Object b) {
        Object left = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        Object right = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (left instanceof Number && right instanceof Number) {
            return ((Number) left).longValue() == ((Number) right).longValue();
        }
        return left == null ? right == null : right != null && String.valueOf(left).equals(String.valueOf(right));
    }
}
