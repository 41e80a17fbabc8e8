/*
 * Tests ContrastDataHelper's merging of contrast rows and its cleanup after deletions, using rows
 * built from raw JSON. It also tests ContrastConfigHelper's config queries against the in-memory
 * store. PROPS fixes two props, 501 for job and 502 for level, in that order. Because row() writes
 * the stored strings directly, tests control whether ids are numbers or quoted strings, and can
 * leave the range empty or null.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.swc.hcdm.business.domain.salarystandard.ContrastConfigHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class ContrastDataHelperTest {
    /**
     * Each config id doubles as its prop id, with indexes 0 and 1.
     */
    private static final List<ContrastPropEntity> PROPS = List.of(
            new ContrastPropEntity(501L, new ContrastPropConfigEntity(501L, "Job", "hbjm_jobhr", "id,name", "120"), 0),
            new ContrastPropEntity(502L, new ContrastPropConfigEntity(502L, "Level", "hbjm_joblevelhr", "id,name", "120"), 1));

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /** A contrast row: job ids, level ids and the grade-rank spans it applies to (null for none). */
    private static ContrastRowDataEntity row(int index, String jobs, String levels, String range) {
        // Job and level text is pasted into JSON arrays as given, so "" yields an empty array; a
        // null range leaves the stored grade-rank value null.
        ContrastRowDataEntity row = new ContrastRowDataEntity();
        row.setRowIndex(index);
        row.setStdPropValueDBVal("{\"501\":[" + jobs + "],\"502\":[" + levels + "]}");
        row.setGradeRankRangeDBVal(range == null ? null : "{\"rangeCodeString\":\"" + range + "\"}");
        return row;
    }

    private static List<Integer> indexes(List<ContrastRowDataEntity> rows) {
        return rows.stream().map(ContrastRowDataEntity::getRowIndex).collect(Collectors.toList());
    }

    private static String spans(ContrastRowDataEntity row) {
        // Renders each span as "begin-end", joined by commas.
        return row.getRangeCode().stream().map(v -> v.getBeginValue() + "-" + v.getEndValue()).collect(Collectors.joining(","));
    }

    @Test
    void mergeRemovesRowsAnotherRowAlreadyCoversAndJoinsRangesOfEqualValues() {
        List<ContrastRowDataEntity> rows = new ArrayList<>(List.of(
                row(0, "1,2", "7", "[[0,5]]"),
                row(1, "1", "7", "[[2,3]]"),
                row(2, "3", "7", "[[0,1]]"),
                row(3, "3", "7", "[[2,3]]")));

        List<ContrastRowDataEntity> merged = ContrastDataHelper.mergeContrastData(rows, PROPS);

        // Row 1 (job 1, level 7, spans 2 to 3) lies inside row 0 (jobs 1 and 2, level 7, spans 0
        // to 5) and is dropped. Rows 2 and 3 share job 3 and level 7, so spans 0 to 1 and 2 to 3
        // join into 0 to 3.
        assertEquals(List.of(0, 2), indexes(merged));
        assertEquals("0-5", spans(merged.get(0)));
        assertEquals("0-3", spans(merged.get(1)));
    }

    @Test
    void mergeLetsAWiderRowAbsorbTheCurrentOneAndLeavesIncompleteRowsAlone() {
        List<ContrastRowDataEntity> rows = new ArrayList<>(List.of(
                row(0, "1", "7", "[[2,3]]"),
                row(1, "1,2", "7", "[[0,5]]"),
                row(2, "1", "", "[[0,5]]"),
                row(3, "1", "7", null),
                row(4, "1", "7", "[[7,8]]"),
                row(5, "1", "7", "[[7,8]]"),
                row(6, "2", "7,8", "[[10,10]]"),
                row(7, "2", "8,7", "[[12,12]]"),
                row(8, "2", "7", "[[11,11]]")));

        List<ContrastRowDataEntity> merged = ContrastDataHelper.mergeContrastData(rows, PROPS);

        // 0 lies inside 1 (range and values); 2 lacks a level and 3 a range, so neither merges;
        // 5 equals 4; 7 has 6's values in another order, so its apart span joins 6; 8 differs in values
        assertEquals(List.of(1, 2, 3, 4, 6, 8), indexes(merged));
        // Position 4 of the result is row 6; its span 10 to 10 and row 7's span 12 to 12 are not
        // adjacent, so both are kept.
        assertEquals("10-10,12-12", spans(merged.get(4)));
    }

    @Test
    void afterDeleteStripsTheDeletedValuesFromTheRowOfTheSameIndex() {
        List<ContrastRowDataEntity> rows = List.of(row(0, "1,2", "7,8", "[[0,3]]"), row(1, "1,2", "7", "[[4,5]]"));
        // The deleted row targets index 0 and removes job 2 while removing no level.
        ContrastRowDataEntity deleted = row(0, "2", "", null);

        ContrastDataHelper.afterDelContrastRowData(rows, List.of(deleted), PROPS);

        // After the rewrite, the ids are stored as quoted strings, yet reading the prop back still
        // gives the long 1.
        assertEquals("{\"501\":[\"1\"],\"502\":[\"7\",\"8\"]}", rows.get(0).getStdPropValueDBVal());
        assertEquals(List.of(1L), rows.get(0).getStdContrastArrValue(PROPS).get(0));
        // a row with no deleted counterpart keeps its stored values as they were
        assertEquals("{\"501\":[1,2],\"502\":[7]}", rows.get(1).getStdPropValueDBVal());
    }

    @Test
    void configLookupsReadTheConfigurationsFromTheStore() {
        // Entity-object records whose id equals the number, which the configs reference through
        // entityobject_id.
        SWCDataServiceHelper entities = new SWCDataServiceHelper("bos_entityobject");
        for (String number : new String[] {"hbjm_jobhr", "hbjm_joblevelhr", "hrpi_person"}) {
            DynamicObject entity = entities.generateEmptyDynamicObject();
            entity.set("id", number);
            entity.set("number", number);
            entities.saveOne(entity);
        }
        // JOB is status "C" and enabled; LEVEL is status "C" but disabled; DRAFT is enabled but
        // status "A".
        long job = config("JOB", "Job", "hbjm_jobhr", "C", "1");
        long level = config("LEVEL", "Level", "hbjm_joblevelhr", "C", "0");
        long draft = config("DRAFT", "Draft", "hbjm_jobhr", "A", "1");

        ContrastPropConfigEntity byId = ContrastConfigHelper.queryContrastConfigById(level);
        assertEquals("hbjm_joblevelhr", byId.getObjectTypeIId());
        assertEquals("Level", byId.getName());
        assertEquals("hrpi_person", byId.getApplyScope().get(0).getApplyEntity());
        assertEquals("job", byId.getApplyScope().get(0).getApplyField());
        // An id under which no config was saved gives null.
        assertNull(ContrastConfigHelper.queryContrastConfigById(9L));
        // only audited and enabled configurations
        assertEquals(List.of(job), ContrastConfigHelper.getAllContrastConfig().stream()
                .map(ContrastPropConfigEntity::getId).collect(Collectors.toList()));
        assertEquals(Set.of(job), ContrastConfigHelper.getAllContrastConfigMap().keySet());
        // by id, whatever the status
        Map<Long, ContrastPropConfigEntity> chosen = ContrastConfigHelper.getContrastConfigMap(Set.of(level, draft, 9L));
        // The unknown id 9 is simply left out of the map.
        assertEquals(Set.of(level, draft), chosen.keySet());
        assertEquals("id,name", chosen.get(draft).getQueryFields());
        assertEquals("JOB", ContrastConfigHelper.getAllContrastConfig().get(0).getNumber());
        assertEquals("hrpi_person", chosen.get(level).getApplyScope().get(0).getApplyEntity());
    }

    private static long config(String number, String name, String entity, String status, String enable) {
        // Each config gets the same query fields and width and one apply-scope entry for
        // hrpi_person's job field; saveOne returns the new id, cast to Long.
        SWCDataServiceHelper configs = new SWCDataServiceHelper("hcdm_contrastpropconf");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", number);
        config.set("name", name);
        config.set("entityobject_id", entity);
        config.set("queryfields", "id,name");
        config.set("width", "120");
        config.set("status", status);
        config.set("enable", enable);
        DynamicObject scope = config.getDynamicObjectCollection("entryentity").addNew();
        scope.set("applyentity_id", "hrpi_person");
        scope.set("applyfield", "job");
        return (Long) configs.saveOne(config);
    }
}
