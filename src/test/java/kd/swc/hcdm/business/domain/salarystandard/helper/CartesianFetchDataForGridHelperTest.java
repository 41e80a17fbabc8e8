/*
 * Builds an unsaved salary standard with two grades, two ranks, one standard item and a currency.
 * It adds two contrast properties and two contrast rows, serialized into contrastsumdata. It then
 * drives CartesianFetchDataForGridHelper the way the contrast grid page does. putStandard rebuilds
 * everything before each test, and values() records each contrast value in dbData, which page()
 * hands to the grid as its loaded records. The tests check the total row count with and without a
 * filter, paging through windows that cross contrast rows, and the per-rank amounts written into
 * grid rows.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import static kd.swc.hcdm.business.domain.salarystandard.helper.StandardRows.named;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardCacheHelper;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.grid.ContrastDataPrepareContext;
import kd.swc.hsbp.common.cache.SWCPageCache;

/**
 * The contrast grid of a standard with grades G1, G2, ranks R1, R2, item A, and two contrast rows:
 * row 0 = job levels [L0, L1] x job grades [J0, J1, J2] over every grade and rank (2 x 3 x 2 grades
 * = 12 grid rows), row 1 = job level [L2], no job grade, over G1/R1 only (1 grid row).
 */
class CartesianFetchDataForGridHelperTest {
    /**
     * Maps config id to primary key to record; the grid resolves contrast ids through this map, so
     * a value missing from it has no record to display.
     */
    private final Map<Long, Map<Object, DynamicObject>> dbData = new HashMap<>();
    private DynamicObject std;
    private long levelConf;
    private long jobGradeConf;
    private long itemA;
    private long r1;
    private long r2;

    /** Contrast property values of the given entity, kept as the grid's loaded records too. */
    private List<Object> values(long conf, String entity, String... numbers) {
        List<Object> ids = new ArrayList<>();
        for (String number : numbers) {
            DynamicObject value = named(entity, number);
            dbData.computeIfAbsent(conf, key -> new HashMap<>()).put(value.getPkValue(), value);
            ids.add(value.getPkValue());
        }
        return ids;
    }

    private void contrastRow(Map<Long, List<Object>> values, int begin, int end) {
        // The one span runs from begin to end over range codes of a 2-grade by 2-rank grid: 0 to 3
        // covers all four cells for row 0, and 0 to 0 covers G1/R1 only for row 1.
        GradeRankRangeRunTimeBean range = new GradeRankRangeRunTimeBean();
        range.setRankNum(2);
        range.setGradeNum(2);
        range.setRangeCodeArr(List.of(new GradeRankValue(begin, end)));
        DynamicObject row = std.getDynamicObjectCollection("contrastsumdata").addNew();
        row.set("standardpropvalue", ContrastRowDataEntity.serializeStdProp(values));
        row.set("graderankrange", ContrastRowDataEntity.serializeGradeRank(range));
    }

    @BeforeEach
    void putStandard() {
        DataStore.clear();
        // Kept in memory only; page() converts it into entry data afresh on each call.
        std = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_salarystandard"));
        std.set("type", "1");
        // Turns on salary ranks, so amounts are stored and shown per rank.
        std.set("isusesalaryrank", true);
        std.set("currency", named("bd_currency", "CNY", "amtprecision", 2).getPkValue());
        itemA = named("hsbs_standarditem", "A", "type", "STANDARD").getLong("id");
        DynamicObject item = std.getDynamicObjectCollection("salarystditem").addNew();
        item.set("salaryitem", itemA);
        item.set("userankrange", "ALL");
        List<Long> grades = new ArrayList<>();
        List<Long> ranks = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            DynamicObject grade = std.getDynamicObjectCollection("gradeentry").addNew();
            grade.set("grade", named("hsbs_salarygrade", "G" + i).getPkValue());
            // gradeentryindex and rankentryindex are 1-based, while graderankseqmap below uses
            // 0-based positions.
            grade.set("gradeentryindex", i);
            grades.add(grade.getLong("grade.id"));
            DynamicObject rank = std.getDynamicObjectCollection("rankentry").addNew();
            rank.set("rank", named("hsbs_salaryrank", "R" + i, "type", "STANDARD").getPkValue());
            rank.set("rankentryindex", i);
            ranks.add(rank.getLong("rank.id"));
        }
        r1 = ranks.get(0);
        r2 = ranks.get(1);
        // JSON that maps each grade id and rank id to its 0-based position; stddata keys are built
        // from these positions.
        std.set("graderankseqmap", "{\"grade\":{\"" + grades.get(0) + "\":0,\"" + grades.get(1) + "\":1},"
                + "\"rank\":{\"" + r1 + "\":0,\"" + r2 + "\":1}}");
        DynamicObject data = std.getDynamicObjectCollection("salarystddata_a").addNew();
        data.set("salarystditemid_a", itemA);
        // Keys are "grade&rank" positions: G1/R1 is 110, G1/R2 is 120, G2/R1 is 210, and G2/R2 is
        // 220.
        data.set("stddata", "{\"0&0\":{\"n\":\"110\"},\"0&1\":{\"n\":\"120\"},\"1&0\":{\"n\":\"210\"},\"1&1\":{\"n\":\"220\"}}");

        // Entity-object records whose id equals the entity number; each contrast config points at
        // one through entityobject.
        DynamicObject levelType = named("bos_entityobject", "hbjm_joblevelhr", "id", "hbjm_joblevelhr");
        DynamicObject jobGradeType = named("bos_entityobject", "hbjm_jobgradehr", "id", "hbjm_jobgradehr");
        levelConf = named("hcdm_contrastpropconf", "LEVEL", "entityobject", levelType).getLong("id");
        jobGradeConf = named("hcdm_contrastpropconf", "JOBGRADE", "entityobject", jobGradeType).getLong("id");
        for (long conf : new long[] {levelConf, jobGradeConf}) {
            DynamicObject prop = std.getDynamicObjectCollection("contrastps").addNew();
            prop.set("pscontrastpropconf", conf);
            // Read after addNew, so the level prop gets index 1 and the job-grade prop gets index
            // 2.
            prop.set("pspropindex", std.getDynamicObjectCollection("contrastps").size());
        }
        // Insertion order keeps level before job grade, the same order as the contrast props.
        Map<Long, List<Object>> row0 = new LinkedHashMap<>();
        row0.put(levelConf, values(levelConf, "hbjm_joblevelhr", "L0", "L1"));
        row0.put(jobGradeConf, values(jobGradeConf, "hbjm_jobgradehr", "J0", "J1", "J2"));
        contrastRow(row0, 0, 3);
        Map<Long, List<Object>> row1 = new LinkedHashMap<>();
        row1.put(levelConf, values(levelConf, "hbjm_joblevelhr", "L2"));
        // An empty job-grade list adds no factor to the product, so row 1 still yields one grid
        // row rather than none.
        row1.put(jobGradeConf, List.of());
        contrastRow(row1, 0, 0);
    }

    /** The grid rows of the window [start, end), prepared as the contrast grid page prepares them. */
    private DynamicObject[] page(int start, int end) {
        SalaryStandardEntryData data = EntityConverter.fetchEntityFromModel(std);
        EntryType gridType = new EntryType("entryentity");
        // Called before the fetch so that gridType carries the grid's fields, such as the grade
        // text and amount fields that the tests read.
        CartesianFetchDataForGridHelper.registerPropertyForGrid(data, gridType);
        ContrastDataPrepareContext context = new ContrastDataPrepareContext();
        context.setStdData(data);
        context.setCurrencyFromDb(SalaryStandardViewHelper.queryCurrencyFromDb(std.getLong("currency.id")));
        context.setGradeEntityMap(GradeRankHelper.groupByGradeIdentity(data.getGradeEntities()));
        context.setRankEntityMap(GradeRankHelper.groupByRankIdentity(data.getRankEntities()));
        context.setItemMap(SalaryStdItemHelper.groupBySalaryItemId(data.getItemEntities()));
        // Groups the stored data by grade first, then by the field key of each item.
        context.setDataMap(SalaryStdDataHelper.groupDataForGroupItemFieldKey(
                SalaryStdDataHelper.groupByGrade(data.getStdDataEntities()), data.getGradeEntities()));
        context.setDbData(dbData);
        // Every call starts from a new, empty row collection of the grid type.
        context.setRows(new DynamicObjectCollection(gridType, null));
        return CartesianFetchDataForGridHelper.getFormDataForGrid(start, end, context);
    }

    /** A grid row as its grade name and contrast values, e.g. "G2 L0 J1". */
    private static List<String> describe(DynamicObject[] rows) {
        List<String> texts = new ArrayList<>();
        for (DynamicObject row : rows) {
            // Fields whose names contain "mulbasedatafield" are the contrast value fields; each
            // one contributes the names of its values in property order.
            StringBuilder text = new StringBuilder(row.getString("dgff_1_textfield_grade"));
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                if (property.getName().contains("mulbasedatafield")) {
                    for (DynamicObject value : row.getDynamicObjectCollection(property.getName())) {
                        text.append(' ').append(value.getString("fbasedataid.name"));
                    }
                }
            }
            texts.add(text.toString());
        }
        return texts;
    }

    @Test
    void maxTotalRowCountsEachContrastRowTimesItsGradesWithinTheGridFilter() {
        // The main view holds the page cache, and the grid view names it as its parent page;
        // getMaxTotalRow receives both page ids.
        PlainFormView main = new PlainFormView("std-main", new AbstractFormDataModel(std), new FormShowParameter());
        FormShowParameter gridParameter = new FormShowParameter();
        gridParameter.setParentPageId(main.getPageId());
        PlainFormView grid = new PlainFormView("std-grid", new AbstractFormDataModel(std), gridParameter);
        SWCPageCache cache = new SWCPageCache(main);
        cache.put(SalaryStandardCacheHelper.KEY_ENTRY_DATA, EntityConverter.fetchEntityFromModel(std));
        // Commits the cached entry data before the grid view reads it.
        cache.saveChanges();

        // 13 = 2 levels x 3 job grades x 2 grades for row 0, plus 1 for row 1.
        assertEquals(13, CartesianFetchDataForGridHelper.getMaxTotalRow(grid, "std-main", "std-grid"));

        // keeping job grade J0 only: row 0 gives 2 x 1 x 2 grid rows, row 1 (no job grade) still 1
        Map<String, Object> filter = new HashMap<>();
        // Finds the id of J0 by its number in dbData; the filter maps the job-grade config id to
        // the ids to keep, and is passed as JSON in the grid's custom parameter.
        filter.put("propValues", Map.of(jobGradeConf, List.of(dbData.get(jobGradeConf).keySet().stream()
                .filter(id -> "J0".equals(dbData.get(jobGradeConf).get(id).getString("number"))).findFirst().get())));
        gridParameter.setCustomParam("contrastFilterParam", JSON.toJSONString(filter));
        // 5 = 2 x 1 x 2 for row 0, plus 1 for row 1, which has no job grade to filter out.
        assertEquals(5, CartesianFetchDataForGridHelper.getMaxTotalRow(grid, "std-main", "std-grid"));
    }

    @Test
    void pagesContinueTheOdometerAcrossContrastRows() {
        // Grade changes fastest, then job grade, then level; row 0's 12 rows come first, then row
        // 1's single row. An end of 20 past the 13 rows is clipped.
        List<String> all = describe(page(0, 20));
        assertEquals(List.of("G1 L0 J0", "G2 L0 J0", "G1 L0 J1", "G2 L0 J1", "G1 L0 J2", "G2 L0 J2",
                "G1 L1 J0", "G2 L1 J0", "G1 L1 J1", "G2 L1 J1", "G1 L1 J2", "G2 L1 J2", "G1 L2"), all);

        assertEquals(all.subList(0, 5), describe(page(0, 5)));
        assertEquals(all.subList(3, 7), describe(page(3, 7)));
        // a window running from row 0 into row 1, one starting right at row 1, and empty windows
        assertEquals(all.subList(10, 13), describe(page(10, 13)));
        // Starts exactly at row 1's only grid row.
        assertEquals(all.subList(12, 13), describe(page(12, 20)));
        // A start equal to the total and a zero-width window both give no rows.
        assertEquals(List.of(), describe(page(13, 20)));
        assertEquals(List.of(), describe(page(5, 5)));
    }

    @Test
    void amountsOfAStandardItemShowOnlyForTheRanksInTheRowRange() {
        // These rows are "G1 L1 J2", "G2 L1 J2" and "G1 L2".
        DynamicObject[] rows = page(10, 13);
        // Amount field keys combine the item id and the rank id.
        String atR1 = "dgdf_1_amountfield_" + itemA + "_" + r1 + "_1";
        String atR2 = "dgdf_1_amountfield_" + itemA + "_" + r2 + "_1";

        // Traced through the stddata keys: G1/R1 gives 110, G2/R1 gives 210, and row 1's G1/R1
        // gives 110 again.
        assertEquals(List.of(110, 210, 110), List.of(rows[0].getBigDecimal(atR1).intValue(),
                rows[1].getBigDecimal(atR1).intValue(), rows[2].getBigDecimal(atR1).intValue()));
        assertEquals(List.of(120, 220), List.of(rows[0].getBigDecimal(atR2).intValue(), rows[1].getBigDecimal(atR2).intValue()));
        // contrast row 1 covers G1 / R1 only: its R1 amount is shown, its R2 amount is left unset (0)
        assertEquals(0, rows[2].getBigDecimal(atR2).signum());
        // Every row carries the standard's currency, whatever contrast row it comes from.
        assertEquals(List.of("CNY", "CNY", "CNY"),
                Arrays.stream(rows).map(row -> row.getString("currencyfield.number")).collect(Collectors.toList()));
    }
}
