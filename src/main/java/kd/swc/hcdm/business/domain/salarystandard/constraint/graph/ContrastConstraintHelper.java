/*
 * Static helpers that build QFilters for contrast constraints: they join filters with one logical
 * operator, filter job grade or level schemes with an optional sequence range, and read
 * multi-select base data ids, whose path is the field number plus ".fbasedataid_id".
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.Pair;

/**
 * 对照约束工具类
 */
public class ContrastConstraintHelper {

    /**
     * 合并过滤条件
     */
    public static QFilter combineQFilter(List<QFilter> qFilters, LogicOperate logicOperate) {
        // An empty list gives null and one filter comes back as is; otherwise filters chain left
        // to right, with any operator other than AND treated as OR. qFilters must not be null.
        if (qFilters.size() == 0) {
            return null;
        } else if (qFilters.size() == 1) {
            return qFilters.get(0);
        } else {
            QFilter start = qFilters.get(0);
            for (int i = 1; i < qFilters.size(); i++) {
                if (logicOperate == LogicOperate.AND) {
                    start = start.and(qFilters.get(i));
                } else {
                    start = start.or(qFilters.get(i));
                }
            }
            return start;
        }
    }

    /**
     * Builds one term per scheme id on jobgradescm/jobgradeseq when forGrade is true, else
     * joblevelscm/joblevelseq, and ORs the terms; an empty map gives null. A null pair matches the
     * scheme alone. Example: key 10 with pair (2, 5) gives scm id = 10 and seq >= 2 and seq <= 5.
     */
    public static QFilter createQFilterByScmSeqForGradeLevel(Map<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq, boolean forGrade) {
        ArrayList<QFilter> qFilters = Lists.newArrayListWithExpectedSize(gradeScmMinMaxSeq.size());
        String finalScmIdName = forGrade ? "jobgradescm" : "joblevelscm";
        String finalSeqName = forGrade ? "jobgradeseq" : "joblevelseq";
        for (Map.Entry<Long, Pair<Integer, Integer>> entry : gradeScmMinMaxSeq.entrySet()) {
            Long key = entry.getKey();
            Pair<Integer, Integer> value = entry.getValue();
            if (value == null) {
                qFilters.add(getMulBaseDataFilter(finalScmIdName, "=", key));
                continue;
            }
            qFilters.add(getMulBaseDataFilter(finalScmIdName, "=", key).and(new QFilter(finalSeqName, ">=", value.getFirst())).and(new QFilter(finalSeqName, "<=", value.getSecond())));
        }
        return ContrastConstraintHelper.combineQFilter(qFilters, LogicOperate.OR);
    }


    /**
     * 从DynamicObject对象 中按字段名称，取出多选基础资料值
     */
    public static List<Long> getMulBaseDataIds(DynamicObject jobGradeLevelObj, String fieldNumber) {
        // Returns an empty list, never null, when the object or its collection is missing; each
        // row adds its fbasedataid_id value.
        List<Long> result = new ArrayList<>(10);
        if (jobGradeLevelObj != null) {
            DynamicObjectCollection jobLevelScmDyColl = jobGradeLevelObj.getDynamicObjectCollection(fieldNumber);
            if (jobLevelScmDyColl != null) {
                for (DynamicObject jobLevelScmDyObj : jobLevelScmDyColl) {
                    result.add(jobLevelScmDyObj.getLong("fbasedataid_id"));
                }
            }
        }
        return result;
    }

    public static QFilter getMulBaseDataFilter(String fieldNumber, String cp, Object value) {
        return new QFilter(fieldNumber + "." + "fbasedataid_id", cp, value);
    }

}
