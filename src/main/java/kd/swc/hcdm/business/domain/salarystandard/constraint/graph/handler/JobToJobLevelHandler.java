/*
 * Binds the shared grade-or-level service to job rows and job level rows, with isJobGrade false,
 * so the service reads the joblevel scheme, low and high fields. getConstraintFilter passes the
 * edge's source node to service.getFilter, and getInverseConstraintFilter passes both nodes to
 * service.getInverseFilter. An unexpected entity on the checked node throws a KDBizException
 * naming the edge, which points to the edge configuration.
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
 * 限制条件 任职资格  包含于  岗位，岗位选了那个岗位职务，任职资格只能在这个范围里
 */
public class JobToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOB = "hbjm_jobhr";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    private static final String ENTITY_JOBLEVELSCMHR = "hbjm_joblevelscmhr";
    /**
     * Carries both grade and level fields, but only the level ones are read here, because
     * isJobGrade is false.
     */
    private static final String JOB_SEL_PROP = "id,jobscm,jobclass,jobfamily,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade,joblevelscm,jobgradescm";

    private String objFieldNumber = "id";
    private SWCDataServiceHelper jobServiceHelper = new SWCDataServiceHelper(ENTITY_JOB);
    /**
     * Loads the level rows selected on the target node in the inverse direction.
     */
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);
    /** jobLevelScmId与jobId的映射，这里只放职务职级的对应方案下的所有岗位数据 */
    private Map<Long, Map<Long, DynamicObject>> levelScmIdToJobObjMap = new NullableConcurrentHashMap<>(true);

    /**
     * Created once per handler with levelScmIdToJobObjMap, so indexed job rows stay available to
     * every later inverse call on this instance.
     */
    private ObjToJobGradeOrLevelHandlerService service = new ObjToJobGradeOrLevelHandlerService(jobServiceHelper, jobLevelServiceHelper, JOB_SEL_PROP, objFieldNumber, levelScmIdToJobObjMap, false);

    /**
     * Requires the source node to hold job rows; the filter comes from their level ranges merged
     * per scheme.
     */
    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {

        GraphNode jobNode = edge.getSourceNode();

        QFilter resultQFilter = null;
        if (ENTITY_JOB.equals(jobNode.getEntityNumber())) {
            resultQFilter = service.getFilter(jobNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

    /**
     * Requires the target node to hold level rows; the source node is passed on as the job node
     * without a check.
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobNode = edge.getSourceNode();
        GraphNode jobLevelNode = edge.getTargetNode();

        QFilter resultQFilter = null;

        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            resultQFilter = service.getInverseFilter(jobNode, jobLevelNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

}
