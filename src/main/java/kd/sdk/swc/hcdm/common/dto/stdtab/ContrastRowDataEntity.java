/*
 * One row of a salary standard's contrast relation (entry contrastsumdata): the values chosen for
 * each contrast property and the grade-rank range the row applies to. The stored form is two
 * strings: standardpropvalue, a JSON object from property config id to an array of value ids
 * written as strings (e.g. {"10":["1","2"]}), and graderankrange, the JSON of
 * GradeRankRangeRunTimeBean.saveChange(). The working forms (a config id map, a list aligned with
 * the property list, and the range bean) are read from those strings on first use; saveChange
 * writes them back.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.Feature;

import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;

public class ContrastRowDataEntity implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int rowIndex;
    /** 1 = the row is kept, 0 = the row was merged into another one. */
    private int dataStatus = 1;
    private String stdPropValueDBVal;
    private String gradeRankRangeDBVal;

    private Map<Long, List<Object>> stdPropValueMap;
    private List<List<Object>> stdContrastArrValue;
    /** Config ids the list form was built for; null when the list was set directly. */
    private List<Long> arrPropIds;
    private GradeRankRangeRunTimeBean gradeRankRangeDBEntity;

    public ContrastRowDataEntity() {
    }

    public ContrastRowDataEntity(int rowIndex, List<List<Object>> stdContrastArrValue, String stdPropValueDBVal,
            String gradeRankRangeDBVal, int dataStatus) {
        this.rowIndex = rowIndex;
        this.stdContrastArrValue = stdContrastArrValue;
        this.stdPropValueDBVal = stdPropValueDBVal;
        this.gradeRankRangeDBVal = gradeRankRangeDBVal;
        this.dataStatus = dataStatus;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getStdPropValueDBVal() {
        return stdPropValueDBVal;
    }

    /** Sets the stored property values; the map and list forms are read from it again. */
    public void setStdPropValueDBVal(String stdPropValueDBVal) {
        this.stdPropValueDBVal = stdPropValueDBVal;
        this.stdPropValueMap = null;
        this.stdContrastArrValue = null;
        this.arrPropIds = null;
    }

    public String getGradeRankRangeDBVal() {
        return gradeRankRangeDBVal;
    }

    /** Sets the stored range; the range bean is read from it again. */
    public void setGradeRankRangeDBVal(String gradeRankRangeDBVal) {
        this.gradeRankRangeDBVal = gradeRankRangeDBVal;
        this.gradeRankRangeDBEntity = null;
    }

    /** Property config id to value ids, in stored order; edits stay until saveChange. */
    @JSONField(serialize = false, deserialize = false)
    public Map<Long, List<Object>> getStdPropValueMap() {
        if (stdPropValueMap == null) {
            stdPropValueMap = deserializeStdProp(stdPropValueDBVal);
        }
        return stdPropValueMap;
    }

    /** The range bean read from the stored range; null when no range is stored. */
    @JSONField(serialize = false, deserialize = false)
    public GradeRankRangeRunTimeBean getGradeRankRangeDBEntity() {
        if (gradeRankRangeDBEntity == null) {
            gradeRankRangeDBEntity = deserializeGradeRank(gradeRankRangeDBVal);
        }
        return gradeRankRangeDBEntity;
    }

    /** The range spans of the row; null when no range is stored. */
    @JSONField(serialize = false, deserialize = false)
    public List<GradeRankValue> getRangeCode() {
        GradeRankRangeRunTimeBean bean = getGradeRankRangeDBEntity();
        return bean == null ? null : bean.getRangeCodeArr();
    }

    /**
     * The values as a list aligned with props: slot i holds the value ids of props.get(i), an empty
     * list when the row has none. The list is kept, so callers edit the row through it; it is built
     * again from the map only when asked for a different property list. A list set through
     * setStdContrastArrValue is returned as it is.
     */
    public List<List<Object>> getStdContrastArrValue(List<ContrastPropEntity> props) {
        List<Long> propIds = propIds(props);
        if (stdContrastArrValue != null && (arrPropIds == null || arrPropIds.equals(propIds))) {
            return stdContrastArrValue;
        }
        Map<Long, List<Object>> valueMap = getStdPropValueMap();
        List<List<Object>> arrValue = new ArrayList<>(propIds.size());
        for (Long propId : propIds) {
            List<Object> values = valueMap.get(propId);
            arrValue.add(values == null ? new ArrayList<>(10) : new ArrayList<>(values));
        }
        stdContrastArrValue = arrValue;
        arrPropIds = propIds;
        return stdContrastArrValue;
    }

    public void setStdContrastArrValue(List<List<Object>> stdContrastArrValue) {
        this.stdContrastArrValue = stdContrastArrValue;
        this.arrPropIds = null;
    }

    /** Rebuilds the config id map from the list form, one entry per prop in props order. */
    public void setStdPropMapFromArrValue(List<ContrastPropEntity> props) {
        List<List<Object>> arrValue = getStdContrastArrValue(props);
        Map<Long, List<Object>> valueMap = new LinkedHashMap<>(16);
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                List<Object> values = i < arrValue.size() ? arrValue.get(i) : null;
                valueMap.put(props.get(i).getPropConfigId(), values == null ? new ArrayList<>(10) : new ArrayList<>(values));
            }
        }
        stdPropValueMap = valueMap;
    }

    /**
     * Writes the working forms back to the stored strings: the config id map, limited to and ordered
     * by props (all entries when props is null; a prop the map does not hold is left out), and the
     * range bean when one is held.
     */
    public void saveChange(List<ContrastPropEntity> props) {
        Map<Long, List<Object>> valueMap = getStdPropValueMap();
        Map<Long, List<Object>> toSave;
        if (props == null) {
            toSave = valueMap;
        } else {
            toSave = new LinkedHashMap<>(16);
            for (ContrastPropEntity prop : props) {
                List<Object> values = valueMap.get(prop.getPropConfigId());
                if (values != null) {
                    toSave.put(prop.getPropConfigId(), values);
                }
            }
        }
        stdPropValueDBVal = serializeStdProp(toSave);
        if (gradeRankRangeDBEntity != null) {
            gradeRankRangeDBVal = serializeGradeRank(gradeRankRangeDBEntity);
        }
    }

    /** A copy whose map, list and range bean can be changed without touching this row. */
    @Override
    public ContrastRowDataEntity clone() {
        ContrastRowDataEntity copy;
        try {
            copy = (ContrastRowDataEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (stdPropValueMap != null) {
            copy.stdPropValueMap = new LinkedHashMap<>(stdPropValueMap.size());
            for (Map.Entry<Long, List<Object>> entry : stdPropValueMap.entrySet()) {
                copy.stdPropValueMap.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
            }
        }
        if (stdContrastArrValue != null) {
            copy.stdContrastArrValue = new ArrayList<>(stdContrastArrValue.size());
            for (List<Object> values : stdContrastArrValue) {
                copy.stdContrastArrValue.add(values == null ? null : new ArrayList<>(values));
            }
            copy.arrPropIds = arrPropIds == null ? null : new ArrayList<>(arrPropIds);
        }
        if (gradeRankRangeDBEntity != null) {
            copy.gradeRankRangeDBEntity = deserializeGradeRank(serializeGradeRank(gradeRankRangeDBEntity));
        }
        return copy;
    }

    /** Stored form of a range bean (the JSON of its saveChange()); null for a null bean. */
    public static String serializeGradeRank(GradeRankRangeRunTimeBean bean) {
        return bean == null ? null : JSON.toJSONString(bean.saveChange());
    }

    /** Reads a stored range; null for a null or blank string. */
    public static GradeRankRangeRunTimeBean deserializeGradeRank(String gradeRankRange) {
        if (gradeRankRange == null || gradeRankRange.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(gradeRankRange, GradeRankRangeRunTimeBean.class);
    }

    /** Stored form of property values: config id to the value ids written as strings. */
    public static String serializeStdProp(Map<Long, List<Object>> stdPropValueMap) {
        if (stdPropValueMap == null) {
            return null;
        }
        JSONObject json = new JSONObject(true);
        for (Map.Entry<Long, List<Object>> entry : stdPropValueMap.entrySet()) {
            JSONArray ids = new JSONArray();
            if (entry.getValue() != null) {
                for (Object value : entry.getValue()) {
                    if (value != null) {
                        ids.add(String.valueOf(value));
                    }
                }
            }
            json.put(String.valueOf(entry.getKey()), ids);
        }
        return json.toJSONString();
    }

    private static Map<Long, List<Object>> deserializeStdProp(String stdPropValue) {
        Map<Long, List<Object>> result = new LinkedHashMap<>(16);
        if (stdPropValue == null || stdPropValue.trim().isEmpty()) {
            return result;
        }
        JSONObject json = JSON.parseObject(stdPropValue, Feature.OrderedField);
        if (json == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            List<Object> values = new ArrayList<>(10);
            if (entry.getValue() instanceof List) {
                for (Object value : (List<?>) entry.getValue()) {
                    values.add(toId(value));
                }
            }
            result.put(Long.valueOf(entry.getKey()), values);
        }
        return result;
    }

    /** Value ids are base data ids: numbers and numeric strings become Long, other text stays. */
    private static Object toId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf((String) value);
            } catch (NumberFormatException e) {
                return value;
            }
        }
        return value;
    }

    private static List<Long> propIds(List<ContrastPropEntity> props) {
        List<Long> ids = new ArrayList<>(props == null ? 0 : props.size());
        if (props != null) {
            for (ContrastPropEntity prop : props) {
                ids.add(prop.getPropConfigId());
            }
        }
        return ids;
    }
}
