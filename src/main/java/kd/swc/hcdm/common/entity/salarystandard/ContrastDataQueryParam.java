/*
 * Filter of the contrast grid, passed as JSON in the grid view's "contrastFilterParam": for each
 * contrast property config id, the values to keep.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;
import java.util.Map;

public class ContrastDataQueryParam {

    private Map<Long, List<Long>> propValues;

    public Map<Long, List<Long>> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, List<Long>> propValues) {
        this.propValues = propValues;
    }
}
