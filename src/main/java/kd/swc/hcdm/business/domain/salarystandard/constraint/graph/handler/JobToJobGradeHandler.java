/*
 * Binds the shared grade-or-level service to job rows and job grade rows. It supplies the job
 * entity, the grade entity, a select list and its own scheme index, with isJobGrade true.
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
 * 限制条件 任职资格  包含于  岗位，岗位选了那个岗位职务，任职资格只能在这个范围里
 */
public class JobToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOB = "hbjm_jobhr";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";
    private static final String ENTITY_JOBGRADESCMHR = "hbjm_jobgradescmhr";
    /**
     * Carries both grade and level fields, but only the grade ones are read here, because the
     * service is built with isJobGrade true.
     */
    private static final String JOB_SEL_PROP = "id,jobscm,jobclass,jobfamily,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade,joblevelscm,jobgradescm";

    private String objFieldNumber = "id";
    private SWCDataServiceHelper jobServiceHelper = new SWCDataServiceHelper(ENTITY_JOB);
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);
    /** jobGradeScmId与jobId的映射，这里只放职务职等的对应方案下的所有岗位数据 */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToJobObjMap = new NullableConcurrentHashMap<>(true);

    /**
     * Built once per handler around this handler's map, so the scheme index lasts as long as the
     * handler instance.
     */
    private ObjToJobGradeOrLevelHandlerService service = new ObjToJobGradeOrLevelHandlerService(jobServiceHelper, jobGradeServiceHelper, JOB_SEL_PROP, objFieldNumber, gradeScmIdToJobObjMap, true);

    /**
     * Checks only the source node's entity; the filter is built from the job rows' merged sequence
     * ranges per scheme.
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
     * Checks only the target node's entity, and the source node is passed on as the job node
     * without a check.
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobNode = edge.getSourceNode();
        GraphNode jobGradeNode = edge.getTargetNode();

        QFilter resultQFilter = null;

        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            resultQFilter = service.getInverseFilter(jobNode, jobGradeNode);
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

}
