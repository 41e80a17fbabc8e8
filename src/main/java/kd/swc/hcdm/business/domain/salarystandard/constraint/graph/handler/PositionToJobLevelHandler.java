/*
 * Binds the shared grade-or-level service to position rows and job level rows, with isJobGrade
 * false, so position rows are read through their joblevel scheme, low and high fields.
 * getConstraintFilter passes the edge's source node to service.getFilter, and
 * getInverseConstraintFilter passes both nodes to service.getInverseFilter. An unexpected entity
 * on the checked node throws a KDBizException naming the edge.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph.handler;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.AbstractGraphHandler;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.GraphNode;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.group.ObjToJobGradeOrLevelHandlerService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 限制条件 岗位  包含于  任职资格，任职资格选了那个岗位职务，岗位只能在这个范围里
 */
public class PositionToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_POSITION = "hbpm_positionhrf7";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    /**
     * Carries both grade and level fields, but only the level ones are read, because the service
     * is built with isJobGrade false.
     */
    private static final String JOB_SEL_PROP = "id,jobscm,jobclass,jobfamily,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade,joblevelscm,jobgradescm";

    private String objFieldNumber = "id";
    private SWCDataServiceHelper positionServiceHelper = new SWCDataServiceHelper(ENTITY_POSITION);
    /**
     * Loads the level rows selected on the target node when the inverse filter is built.
     */
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);
    /** jobLevelScmId与positionId的映射，这里只放职务职级的对应方案下的所有岗位数据 */
    private Map<Long, Map<Long, DynamicObject>> levelScmIdToPositionObjMap = new NullableConcurrentHashMap<>(true);

    /**
     * Created once per handler with levelScmIdToPositionObjMap, so the scheme index of position
     * rows lasts for the handler's lifetime.
     */
    private ObjToJobGradeOrLevelHandlerService service = new ObjToJobGradeOrLevelHandlerService(positionServiceHelper, jobLevelServiceHelper, JOB_SEL_PROP, objFieldNumber, levelScmIdToPositionObjMap, false);

    /**
     * Requires the source node to hold position rows; the filter comes from their level ranges
     * merged per scheme.
     */
    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {

        GraphNode positionNode = edge.getSourceNode();

        QFilter resultQFilter = null;

        if (ENTITY_POSITION.equals(positionNode.getEntityNumber())) {
            resultQFilter = service.getFilter(positionNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

    /**
     * Requires the target node to hold level rows; the source node is passed on as the position
     * node without a check.
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {

        GraphNode positionNode = edge.getSourceNode();
        GraphNode jobLevelNode = edge.getTargetNode();

        QFilter resultQFilter = null;

        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            resultQFilter = service.getInverseFilter(positionNode, jobLevelNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

}
