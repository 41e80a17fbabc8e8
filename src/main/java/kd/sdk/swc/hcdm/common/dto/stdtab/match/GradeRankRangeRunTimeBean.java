/*
 * Working form of a grade-rank range: the ranges as GradeRankValue spans of slot numbers
 * (slot = grade index * rankNum + standard rank index), with the grade and standard rank counts and
 * the table version they were encoded against. It is read from the JSON written from
 * saveChange(); the spans are kept there as rangeCodeString, a JSON array of [begin, end] pairs, and
 * decoded on first use.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab.match;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;

import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;

public class GradeRankRangeRunTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer gradeNum;
    private Integer rankNum;
    private Long stdTableVid;
    private String rangeCodeString;
    private List<GradeRankValue> rangeCodeArr;

    public Integer getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(Integer gradeNum) {
        this.gradeNum = gradeNum;
    }

    public Integer getRankNum() {
        return rankNum;
    }

    public void setRankNum(Integer rankNum) {
        this.rankNum = rankNum;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    /** The encoded spans as last stored or saved; null or blank when there is no range. */
    public String getRangeCodeString() {
        return rangeCodeString;
    }

    public void setRangeCodeString(String rangeCodeString) {
        this.rangeCodeString = rangeCodeString;
        this.rangeCodeArr = null;
    }

    /**
     * The spans, decoded from rangeCodeString when not set directly; null when there is no range.
     *
     * @throws com.alibaba.fastjson.JSONException when rangeCodeString is not a list of [begin, end]
     */
    @JSONField(serialize = false)
    public List<GradeRankValue> getRangeCodeArr() {
        if (rangeCodeArr == null && rangeCodeString != null && !rangeCodeString.trim().isEmpty()) {
            rangeCodeArr = decode(rangeCodeString);
        }
        return rangeCodeArr;
    }

    /** Sets the spans; saveChange() writes them into rangeCodeString. */
    @JSONField(deserialize = false)
    public void setRangeCodeArr(List<GradeRankValue> rangeCodeArr) {
        this.rangeCodeArr = rangeCodeArr;
        if (rangeCodeArr == null) {
            this.rangeCodeString = null;
        }
    }

    /**
     * Writes the spans set through setRangeCodeArr into rangeCodeString and returns the stored form.
     */
    public GradeRankRangeDBBean saveChange() {
        if (rangeCodeArr != null) {
            rangeCodeString = encode(rangeCodeArr);
        }
        return new GradeRankRangeDBBean(gradeNum, rankNum, stdTableVid, rangeCodeString);
    }

    private static String encode(List<GradeRankValue> values) {
        JSONArray spans = new JSONArray(values.size());
        for (GradeRankValue value : values) {
            JSONArray span = new JSONArray(2);
            span.add(value.getBeginValue());
            span.add(value.getEndValue());
            spans.add(span);
        }
        return spans.toJSONString();
    }

    private static List<GradeRankValue> decode(String text) {
        JSONArray spans = JSON.parseArray(text);
        List<GradeRankValue> values = new ArrayList<>(spans.size());
        try {
            for (int i = 0; i < spans.size(); i++) {
                JSONArray span = spans.getJSONArray(i);
                if (span.size() != 2) {
                    throw new JSONException("range code span must be [begin, end]: " + text);
                }
                values.add(new GradeRankValue(span.getIntValue(0), span.getIntValue(1)));
            }
        } catch (ClassCastException | NullPointerException | NumberFormatException ex) {
            throw new JSONException("invalid range code: " + text, ex);
        }
        return values;
    }
}
