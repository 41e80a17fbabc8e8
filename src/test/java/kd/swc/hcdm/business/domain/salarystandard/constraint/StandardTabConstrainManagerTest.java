/*
 * Builds a small constraint graph of positions, jobs and job grades in the in-memory DataStore,
 * along with the base data its nodes point at. It then checks how StandardTabConstrainManager
 * validates a saved row and computes deletions, and tests the group-expression parser on its own.
 * putGraphAndBaseData runs before each test; it clears the store and keeps the saved ids in fields
 * that the tests and the row builder read. props fixes the default field order: position, job,
 * grade. Rows are serialized the way the standard stores them, so the manager sees only config ids
 * and lists of value ids. Every expected grade is traced from the grade ranges saved on each job
 * and position.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.ConstraintGroupExpParser;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class StandardTabConstrainManagerTest {
    /**
     * Entity numbers used as node entities, as the entities of the contrast props, and as the
     * validated entity reported in results.
     */
    private static final String POSITION = "hbpm_positionhrf7";
    private static final String JOB = "hbjm_jobhr";
    private static final String GRADE = "hbjm_jobgradehr";

    private long country;
    /**
     * Indexed by grade sequence 1 to 4; slot 0 stays 0 and no test reads it.
     */
    private long[] grades;
    private long job1;
    private long job2;
    private long position1;
    private long position2;
    /**
     * Position, job and grade with prop indexes 0, 1 and 2, in that order; most tests pass this
     * list as the field order.
     */
    private List<ContrastPropEntity> props;

    private static DynamicObject newRow(String entity) {
        return new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
    }

    /**
     * Reads the id back from the row after saveOne, so it relies on the save writing the new id
     * into the row it was given.
     */
    private static long save(DynamicObject row) {
        new SWCDataServiceHelper(row.getDataEntityType().getName()).saveOne(row);
        return row.getLong("id");
    }

    private static long named(String entity, String name) {
        DynamicObject row = newRow(entity);
        row.set("name", name);
        return save(row);
    }

    /**
     * Every node gets node type "1"; the config is null for the country node, which has no
     * contrast field, and the group expression names other nodes by their names inside ${...}.
     */
    private long node(String name, String entity, Long config, String groupExp) {
        DynamicObject row = newRow("hcdm_constraintnode");
        row.set("name", name);
        row.set("nodetype", "1");
        row.set("entitynumber", entity);
        row.set("contrastpropcfg", config);
        row.set("constraintgroupexp", groupExp);
        return save(row);
    }

    /**
     * s2t and t2s are the constraint type codes for the source-to-target and target-to-source
     * directions; an edge carries either a foreign-key property on the source (refProp) or a
     * handler class name (service).
     */
    private void edge(String name, long source, long target, String s2t, String t2s, String refProp, String service) {
        DynamicObject row = newRow("hcdm_constraintedge");
        row.set("name", name);
        row.set("sourcenode", source);
        row.set("targetnode", target);
        row.set("constrainttypes2t", s2t);
        row.set("constrainttypet2s", t2s);
        row.set("refprop", refProp);
        row.set("constraintservice", service);
        save(row);
    }

    /** A job or position holding a grade range of the scheme. */
    private static long ranged(String entity, long scheme, long low, long high, Long job) {
        // Jobs pass a null job; positions pass the job they belong to, which the position-to-job
        // edge follows through the "job" field.
        DynamicObject row = newRow(entity);
        row.set("iscurrentversion", true);
        row.set("jobgradescm", scheme);
        row.set("lowjobgrade", low);
        row.set("highjobgrade", high);
        if (job != null) {
            row.set("job", job);
        }
        return save(row);
    }

    private ContrastPropEntity prop(long configId, String entity, int index) {
        // The config id doubles as the prop id, the entity number serves as both name and entity,
        // and the query field is "name".
        ContrastPropConfigEntity config = new ContrastPropConfigEntity(configId, entity, entity, "name", "100");
        return new ContrastPropEntity(configId, config, index);
    }

    @BeforeEach
    void putGraphAndBaseData() {
        // Clearing first keeps ids and graph rows from an earlier test out of this one.
        DataStore.clear();
        country = named("bd_country", "中国");
        long scheme = named("hbjm_jobgradescmhr", "职等方案");
        // Length 5 so that grades[seq] can be indexed directly by sequences 1 to 4.
        grades = new long[5];
        for (int seq = 1; seq <= 4; seq++) {
            DynamicObject grade = newRow(GRADE);
            grade.set("jobgradeseq", seq);
            // Ties each grade to the scheme through a multi-value entry whose fbasedataid holds
            // the scheme id.
            grade.getDynamicObjectCollection("jobgradescm").addNew().set("fbasedataid", scheme);
            grades[seq] = save(grade);
        }
        // Resulting ranges: job1 covers G1 to G2, job2 G3 to G4, position1 G2 to G3 under job1,
        // and position2 G3 to G4 under job2.
        job1 = ranged(JOB, scheme, grades[1], grades[2], null);
        job2 = ranged(JOB, scheme, grades[3], grades[4], null);
        position1 = ranged(POSITION, scheme, grades[2], grades[3], job1);
        position2 = ranged(POSITION, scheme, grades[3], grades[4], job2);

        long positionCfg = named("hcdm_contrastpropconf", "岗位");
        long jobCfg = named("hcdm_contrastpropconf", "职位");
        long gradeCfg = named("hcdm_contrastpropconf", "职等");
        node("国家", "bd_country", null, null);
        // The position node joins the filters of the job and grade nodes with "and"; the grade
        // node does the same with job and position.
        long positionNode = node("岗位", POSITION, positionCfg, "(and,${职位},${职等})");
        long jobNode = node("职位", JOB, jobCfg, null);
        long gradeNode = node("职等", GRADE, gradeCfg, "(and,${职位},${岗位})");
        String handlers = "kd.swc.hcdm.business.domain.salarystandard.constraint.graph.handler.";
        // Position-to-job is limited through the position's "job" foreign key, while both edges
        // into the grade node go through handlers named by class name.
        edge("岗位-职位", positionNode, jobNode, "1", "2", "job", null);
        // The handler classes are named only by strings, so renaming one breaks these edges at run
        // time, not at compile time.
        edge("职位-职等", jobNode, gradeNode, "3", "3", null, handlers + "JobToJobGradeHandler");
        edge("岗位-职等", positionNode, gradeNode, "3", "3", null, handlers + "PositionToJobGradeHandler");
        props = List.of(prop(positionCfg, POSITION, 0), prop(jobCfg, JOB, 1), prop(gradeCfg, GRADE, 2));
    }

    /** A row as the standard stores it: config id -> value ids, one value list per prop in this order. */
    @SafeVarargs
    private static ContrastRowDataEntity row(int rowIndex, List<ContrastPropEntity> order, List<Object>... values) {
        // The LinkedHashMap keeps the order of the props, and values[i] pairs with order.get(i);
        // passing fewer value lists than props throws ArrayIndexOutOfBoundsException.
        Map<Long, List<Object>> stored = new LinkedHashMap<>();
        for (int i = 0; i < order.size(); i++) {
            stored.put(order.get(i).getPropConfigId(), values[i]);
        }
        ContrastRowDataEntity row = new ContrastRowDataEntity();
        row.setRowIndex(rowIndex);
        row.setStdPropValueDBVal(ContrastRowDataEntity.serializeStdProp(stored));
        return row;
    }

    @Test
    void saveCheckReportsJobsOutsideThePositionAndGradesOutsideBothRanges() {
        // Position1 belongs to job1, so job2 is out of place. Only G2 lies in both job1's range
        // (G1 to G2) and position1's range (G2 to G3). The expectations below report G1 and G3,
        // even though G3 lies in job2's range.
        ContrastRowDataEntity data = row(0, props, List.of(position1), List.of(job1, job2), List.of(grades[1], grades[2], grades[3]));

        List<List<ConstraintValidateResult>> results = new StandardTabConstrainManager()
                .validateForContrastData(country, new ArrayList<>(), props, List.of(data));

        List<ConstraintValidateResult> rowResults = results.get(0);
        // One result per validated entity that has a mismatch: job first, then grade, each naming
        // the nodes it was checked against.
        assertEquals(2, rowResults.size());
        assertEquals(JOB, rowResults.get(0).getValidateEntity());
        assertEquals(List.of(job2), rowResults.get(0).getNotMatchPkIds());
        assertEquals(List.of("岗位"), rowResults.get(0).getRelationNodeName());
        assertEquals(GRADE, rowResults.get(1).getValidateEntity());
        assertEquals(List.of(grades[1], grades[3]), rowResults.get(1).getNotMatchPkIds());
        assertEquals(List.of("职位", "岗位"), rowResults.get(1).getRelationNodeName());
    }

    @Test
    void editingAFieldNarrowsTheFieldsAfterItAndBlanksThemAfterTheFirstEmptyOne() {
        StandardTabConstrainManager manager = new StandardTabConstrainManager();
        Long positionCfg = props.get(0).getPropConfigId();
        // Row 3 keeps two jobs and two grades; row 4 has a single job, job1, and a single grade,
        // G3.
        ContrastRowDataEntity narrowed = row(3, props, List.of(position1), List.of(job1, job2), List.of(grades[2], grades[3]));
        ContrastRowDataEntity blanked = row(4, props, List.of(position1), List.of(job1), List.of(grades[3]));

        // position 2 holds job 2 and the range of grades 3 to 4
        DeleteResult first = manager.calcDeleteByModifyContrastData(country, new ArrayList<>(), props, List.of(narrowed, blanked),
                List.of(position1), List.of(position2), positionCfg, 3);
        // For row 4, job1 is not position2's job, so the job field becomes empty; every later
        // field is then deleted in full.
        DeleteResult second = manager.calcDeleteByModifyContrastData(country, new ArrayList<>(), props, List.of(narrowed, blanked),
                List.of(position1), List.of(position2), positionCfg, 4);

        // the ids to delete: job 2 and grade 3 stay
        assertEquals(List.of(List.of(position1), List.of(job1), List.of(grades[2])),
                first.getContrastData().get(0).getStdContrastArrValue(props));
        // job 1 goes, so the job field is empty and grade 3 goes too, although it lies in position 2's range
        assertEquals(Map.of(positionCfg, Set.of(position1), props.get(1).getPropConfigId(), Set.of(job1),
                props.get(2).getPropConfigId(), Set.of(grades[3])), second.getContrastPropDelPkIds());
        // the rows handed in keep their values
        assertEquals(List.of(List.of(position1), List.of(job1), List.of(grades[3])), blanked.getStdContrastArrValue(props));
        // a row index that no row has gives no result
        assertNull(manager.calcDeleteByModifyContrastData(country, new ArrayList<>(), props, List.of(narrowed),
                List.of(), List.of(), positionCfg, 7));
    }

    @Test
    void fieldsLaterInTheOrderAreLimitedByInverseHandlersAndForeignKeys() {
        List<ContrastPropEntity> gradeFirst = List.of(props.get(2), props.get(1), props.get(0));
        // Values follow gradeFirst, so they are grade, job and position in that order.
        ContrastRowDataEntity data = row(0, gradeFirst, List.of(grades[4]), List.of(job1, job2), List.of(position1, position2));

        // Rechecks the whole row for the country with no edited field, working from the first
        // field in the given order.
        DeleteResult result = new StandardTabConstrainManager().calcDeleteByUpdateCountry(country, new ArrayList<>(),
                gradeFirst, List.of(data));

        // grade 4 lies only in job 2's range; position 2 holds job 2 and a range reaching grade 4, so
        // job 1 and position 1 are to be deleted, and the first field, limited by nothing before it, keeps all
        assertEquals(List.of(List.of(), List.of(job1), List.of(position1)),
                result.getContrastData().get(0).getStdContrastArrValue(gradeFirst));
    }

    @Test
    void groupExpressionJoinsTheFiltersOfTheNamedNodes() {
        QFilter first = new QFilter("id", "=", 1L);
        QFilter numberX = new QFilter("number", "=", "x");
        QFilter second = new QFilter("id", "=", 2L);
        // Z is not a key here, so the second expression shows what happens to an unknown name.
        Map<String, QFilter> keys = Map.of("A", first, "B", numberX, "C", second);
        QFilter nested = new ConstraintGroupExpParser("(or,${A},(and,${B},${C}))", keys).execute();
        QFilter withMissingKey = new ConstraintGroupExpParser("(and,${B},${Z},${C})", keys).execute();

        // id=1 OR (number=x AND id=2) takes (1,y) through the first branch and (2,x) through the
        // second, and rejects (2,y) and (3,x).
        assertEquals(List.of(true, true, false, false), matches(nested));
        // spaces around the operator and the values give the same filter
        assertEquals(List.of(true, true, false, false),
                matches(new ConstraintGroupExpParser("( or, ${A}, (and,${B},${C}))", keys).execute()));
        // With ${Z} unresolved, the expectation keeps number=x AND id=2, which only (2,x) meets.
        assertEquals(List.of(false, true, false, false), matches(withMissingKey));
        // the filters handed in are copied, never joined themselves
        assertEquals(List.of(true, false, false, false), matches(first));
        // A lone key with no operator is expected to yield null rather than that key's filter.
        assertNull(new ConstraintGroupExpParser("${A}", keys).execute());
    }

    /** Whether the filter takes the countries (1, y), (2, x), (2, y), (3, x). */
    private static List<Boolean> matches(QFilter filter) {
        // Builds fresh bd_country rows on each call without saving them, and evaluates the filter
        // in memory with QFilter.test.
        List<Boolean> result = new ArrayList<>();
        Object[][] countries = {{1L, "y"}, {2L, "x"}, {2L, "y"}, {3L, "x"}};
        for (Object[] values : countries) {
            DynamicObject row = newRow("bd_country");
            row.set("id", values[0]);
            row.set("number", values[1]);
            result.add(filter.test(row));
        }
        return result;
    }
}
