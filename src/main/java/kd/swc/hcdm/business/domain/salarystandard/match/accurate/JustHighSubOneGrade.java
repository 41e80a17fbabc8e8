/*
 * Returns a new mutable list with exactly one result per parameter, in the same order, so callers
 * can pair results with parameters by index. Null or empty input gives an empty list, never null.
 */
package kd.swc.hcdm.business.domain.salarystandard.match.accurate;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.api.IStdTableService;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchResult;

/**
 * 精确匹配示例：每个参数返回固定的等级ID(8)和档级ID(9)
 */
public class JustHighSubOneGrade implements IStdTableService {

    @Override
    public List<AccurateMatchResult> customAccurateMatch(List<AccurateMatchParam> params) {
        List<AccurateMatchResult> results = new ArrayList<>(10);
        // Both null and empty input take this early return.
        if (params == null || params.isEmpty()) {
            return results;
        }

        AccurateMatchParam param;
        AccurateMatchResult result;
        for (int size = params.size(), i = 0; i < size; i++) {
            param = params.get(i);

            result = new AccurateMatchResult();
            results.add(result);

            // The same ids are set on every result, whatever the parameter holds.
            result.setGradeId(8L);
            result.setRankId(9L);
        }

        return results;
    }
}
