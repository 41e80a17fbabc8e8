/* Stand-in for the HR coordination framework: the context of one coordination save; keeps the save handlers registered per stage. */
package kd.hr.hbp.business.coordination.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.coordination.api.ext.CoordBizSaveHandler;

public class CoordBizContext {
    private final Map<CoordBizStage, List<CoordBizSaveHandler>> handlers = new EnumMap<>(CoordBizStage.class);

    public void addHandler(CoordBizStage stage, CoordBizSaveHandler handler) {
        handlers.computeIfAbsent(stage, k -> new ArrayList<>()).add(handler);
    }

    public List<CoordBizSaveHandler> handlersOf(CoordBizStage stage) {
        return handlers.getOrDefault(stage, new ArrayList<>());
    }

    public enum CoordBizStage {
        BEFORE_OPERATE,
        BEGIN_OPERATE,
        END_OPERATE,
        AFTER_OPERATE
    }
}
