/*
 * Binds the shared grade-or-level service to position rows and job grade rows. Position rows are
 * read through the same scheme, low-grade and high-grade fields as job rows, with isJobGrade true.
 * getConstraintFilter passes the edge's source node to service.getFilter, and
 * getInverseConstraintFilter passes both nodes to service.getInverseFilter. Any other entity on
 * the checked node throws a KDBizException naming the edge.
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
public class PositionToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_POSITION = "hbpm_positionhrf7";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";
    /**
     * The position select list reuses the job field names, including both grade and level fields,
     * though only the grade ones are read here.
     */
    private static final String JOB_SEL_PROP = "id,jobscm,jobclass,jobfamily,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade,joblevelscm,jobgradescm";

    private String objFieldNumber = "id";
    /**
     * Loads position rows by id, limited to current history records, whenever the node cache is
     * empty.
     */
    private SWCDataServiceHelper positionServiceHelper = new SWCDataServiceHelper(ENTITY_POSITION);
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);
    /** jobGradeScmId与positionId的映射，这里只放职务职等的对应方案下的所有岗位数据 */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToPositionObjMap = new NullableConcurrentHashMap<>(true);

    /**
     * Built once per handler around gradeScmIdToPositionObjMap, so indexed position rows persist
     * across calls on this instance.
     */
    private ObjToJobGradeOrLevelHandlerService service = new ObjToJobGradeOrLevelHandlerService(positionServiceHelper, jobGradeServiceHelper, JOB_SEL_PROP, objFieldNumber, gradeScmIdToPositionObjMap, true);

    /**
     * Requires the source node to hold position rows; the filter comes from their grade ranges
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
     * Requires the target node to hold grade rows; the source node is used as the position node
     * without a check.
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {

        GraphNode positionNode = edge.getSourceNode();
        GraphNode jobGradeNode = edge.getTargetNode();

        QFilter resultQFilter = null;

        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            resultQFilter = service.getInverseFilter(positionNode, jobGradeNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

}
