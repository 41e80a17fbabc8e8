/*
 * Extension point of a custom match strategy: narrows each matched grade-rank range to one grade and
 * rank. The class is named as the plugin of a match strategy.
 */
package kd.sdk.swc.hcdm.common.api;

import java.util.List;

import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchParam;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.AccurateMatchResult;

public interface IStdTableService {

    /**
     * @param params the requests to narrow
     * @return one result per request, in the same order
     */
    List<AccurateMatchResult> customAccurateMatch(List<AccurateMatchParam> params);
}
