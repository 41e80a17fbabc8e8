/* Stand-in for the payroll platform: a column group of a dynamic entry grid, holding its child columns and groups. */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

public class GroupParamContainer extends EntryParamContainer {
    private final List<EntryParamContainer> children = new ArrayList<>();

    public List<EntryParamContainer> getChildren() {
        return children;
    }
}
