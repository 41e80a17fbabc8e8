/*
 * Drives the salary standard design helpers against an in-memory form model and checks the data
 * object they change. Each test starts from a fresh store and standard object set up in
 * openDesignForm. designTwoItemsTwoGradesTwoRanks then adds items, grades and ranks before the
 * data cells, because the cell insert is passed the standard's graderankseqmap as read after those
 * updates. The tests read back the entry collections, the cell keys in each data row's JSON, the
 * design grid built from the converted entry and the toolbar state. They then check what dropping
 * a rank, grade, item or contrast property removes, and how changed cells merge into old ones.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import static kd.swc.hcdm.business.domain.salarystandard.helper.StandardRows.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.match.GradeRankRangeRunTimeBean;
import kd.sdk.swc.hcdm.common.enums.StdItemUseRankRangeEnum;
import kd.swc.hcdm.business.domain.salarystandard.EntityConverter;
import kd.swc.hcdm.business.domain.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.domain.salarystandard.StdTabValSetHelper;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;
import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.factory.ToolBarStrategyFactory;

class SalaryStandardPageInteractionHelperTest {
    /**
     * Ids of the fixture items, grades and ranks, created again before each test.
     */
    private long itemA;
    private long itemB;
    private long g1;
    private long g2;
    private long r1;
    private long r2;
    /**
     * The standard under design. model wraps it, so edits the helpers make on model are read back
     * from its collections.
     */
    private DynamicObject std;
    private AbstractFormDataModel model;
    /**
     * View over model, for the helpers and the toolbar strategy that take a view.
     */
    private PlainFormView view;

    /** Cells of every item, grade and rank, with min = 100 * grade no. + 10 * rank no. */
    private List<SalaryStdDataEntity> cells(long[] items, long[] grades, long[] ranks) {
        List<SalaryStdDataEntity> cells = new ArrayList<>();
        for (long item : items) {
            for (int g = 0; g < grades.length; g++) {
                for (int r = 0; r < ranks.length; r++) {
                    // g and r are zero-based here, so the second grade at the first rank gets min
                    // 210, the value the design grid later shows for G2.
                    cells.add(cell(item, grades[g], ranks[r], 100 * (g + 1) + 10 * (r + 1)));
                }
            }
        }
        return cells;
    }

    private static SalaryStdDataEntity cell(long item, long grade, long rank, int min) {
        SalaryStdDataEntity cell = new SalaryStdDataEntity();
        cell.setItemId(item);
        cell.setGradeId(grade);
        cell.setRankId(rank);
        cell.setMin(BigDecimal.valueOf(min));
        return cell;
    }

    /** The cell keys ("gradeSeq&rankSeq") of each standard data row, by salary item id. */
    private Map<Long, Set<String>> cellKeys() {
        // Keyed by item id in row order. Each row's stddata JSON object has one key per cell, such
        // as 0&1, which is zero-based grade then rank sequence.
        Map<Long, Set<String>> keys = new LinkedHashMap<>();
        for (DynamicObject row : std.getDynamicObjectCollection("salarystddata_a")) {
            keys.put(row.getLong("salarystditemid_a"), new TreeSet<>(JSON.parseObject(row.getString("stddata")).keySet()));
        }
        return keys;
    }

    /**
     * field may be a path such as salaryitem.id, which is read through getLong.
     */
    private static List<Long> ids(DynamicObjectCollection rows, String field) {
        return rows.stream().map(row -> row.getLong(field)).collect(Collectors.toList());
    }

    @BeforeEach
    void openDesignForm() {
        // Empties the store so that fixtures and generated ids from an earlier test do not remain.
        DataStore.clear();
        itemA = named("hsbs_standarditem", "A", "type", "STANDARD").getLong("id");
        itemB = named("hsbs_standarditem", "B", "fixeditem", Boolean.TRUE).getLong("id");
        g1 = named("hsbs_salarygrade", "G1").getLong("id");
        g2 = named("hsbs_salarygrade", "G2").getLong("id");
        r1 = named("hsbs_salaryrank", "R1", "type", "STANDARD").getLong("id");
        r2 = named("hsbs_salaryrank", "R2", "type", "STANDARD").getLong("id");
        // A bare standard object. The sets below turn ranks on and counts off, so the cells built
        // later carry only grade and rank.
        std = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_salarystandard"));
        std.set("type", "1");
        std.set("isusesalaryrank", true);
        std.set("isusesalarycount", false);
        std.set("currency", named("bd_currency", "CNY", "amtprecision", 2).getLong("id"));
        model = new AbstractFormDataModel(std);
        // genId makes the page id unique within the store.
        view = new PlainFormView("hcdm_salarystandard-" + DataStore.genId(), model, new FormShowParameter());
    }

    private void designTwoItemsTwoGradesTwoRanks() {
        // Items are added first, then grades and ranks, then the cells. The cell insert is passed
        // the graderankseqmap as read after the grade and rank updates.
        SalaryStandardPageInteractionHelper.batchAddNewSalaryStdItems(model, List.of(itemA, itemB));
        // The second list holds the grades in place before the change, which is empty for a new
        // standard. The grade-drop test passes G1 and G2 there.
        SalaryStandardPageInteractionHelper.updateSalaryGradeToEnt(model, List.of(g1, g2), List.of());
        // Maps each rank id to its order number, inserted in the order the ranks should take.
        Map<Long, Integer> rankOrder = new LinkedHashMap<>();
        rankOrder.put(r1, 1);
        rankOrder.put(r2, 2);
        SalaryStandardPageInteractionHelper.updateSalaryRankToEnt(model, rankOrder, "STANDARD");
        // Two items times two grades times two ranks give eight cells.
        SalaryStandardPageInteractionHelper.deleteAndInsertSalaryStdDataEnt(view,
                cells(new long[] {itemA, itemB}, new long[] {g1, g2}, new long[] {r1, r2}), std.getString("graderankseqmap"));
    }

    @Test
    void designFormEditsChangeTheModelAndTheGridShowsThem() {
        designTwoItemsTwoGradesTwoRanks();

        DynamicObjectCollection items = std.getDynamicObjectCollection("salarystditem");
        // Items keep the order they were added in, with a 1-based itemindex.
        assertEquals(List.of(itemA, itemB), ids(items, "salaryitem.id"));
        assertEquals(List.of(1L, 2L), ids(items, "itemindex"));
        // A newly added item uses every rank until it is set otherwise.
        assertEquals("ALL", items.get(0).getString("userankrange"));
        assertEquals(List.of(g1, g2), ids(std.getDynamicObjectCollection("gradeentry"), "grade.id"));
        assertEquals(List.of(r1, r2), ids(std.getDynamicObjectCollection("rankentry"), "rank.id"));
        Set<String> allCells = Set.of("0&0", "0&1", "1&0", "1&1");
        // Every item holds all four grade-rank cells.
        assertEquals(Map.of(itemA, allCells, itemB, allCells), cellKeys());

        // item A now uses rank R1 only, and item B is taken off the standard
        SalaryStandardEntryData entry = EntityConverter.fetchEntityFromModel(std);
        SalaryStdItemEntity a = entry.getItemEntities().get(0);
        a.setItemUseRankRange(StdItemUseRankRangeEnum.APPOINT);
        a.setItemUseStandardRankIds(List.of(r1));
        SalaryStandardPageInteractionHelper.batchUpdateSalaryStdItems(model, entry.getItemEntities());
        SalaryStandardPageInteractionHelper.deleteItemEnt(model, List.of(itemB));

        assertEquals(List.of(itemA), ids(items, "salaryitem.id"));
        assertEquals("APPOINT", items.get(0).getString("userankrange"));
        assertEquals(List.of(r1), ids(items.get(0).getDynamicObjectCollection("itemuserank"), "fbasedataid_id"));
        // Item B's data row is gone, and item A loses its R2 cells, which are those with rank
        // sequence 1.
        assertEquals(Map.of(itemA, Set.of("0&0", "1&0")), cellKeys());

        // the design grid: one row per grade, one amount column for item A at rank R1
        entry = EntityConverter.fetchEntityFromModel(std);
        // Builds the grid layout for the converted entry, then registers its columns on a bare
        // entry type named entryentity.
        SalaryStandardViewHelper.createEntryAp(new EntityMetadata("hcdm_salarystandard"), entry);
        EntryType gridType = new EntryType("entryentity");
        EntryProp gridProp = new EntryProp();
        gridProp.setName("entryentity");
        gridProp.setDisplayName(new LocaleString("entryentity"));
        gridProp.setItemType(gridType);
        SalaryStandardViewHelper.registerProperty(entry, gridType, gridProp, null);
        String amountField = "dgdf_1_amountfield_" + itemA + "_" + r1 + "_1";
        // Item A uses only R1, so the grid has a single amount column, named with item A's id and
        // R1's id.
        assertEquals(List.of("currencyfield", "dgff_1_textfield_grade", amountField),
                gridType.getProperties().stream().map(IDataEntityProperty::getName).collect(Collectors.toList()));
        DynamicObjectCollection gridRows = new DynamicObjectCollection(gridType, null);
        SalaryStandardViewHelper.setFormData(gridRows, entry, null);
        assertEquals(List.of("G1", "G2"), gridRows.stream().map(row -> row.getString("dgff_1_textfield_grade")).collect(Collectors.toList()));
        // These are item A's min values at R1: 110 for G1 and 210 for G2.
        assertEquals(List.of(110, 210), gridRows.stream().map(row -> row.getBigDecimal(amountField).intValue()).collect(Collectors.toList()));
        // The currency comes from the CNY fixture set on the standard in openDesignForm.
        assertEquals("CNY", gridRows.get(0).getString("currencyfield.number"));

        // a submitted standard: modify hidden, submit shown but disabled, unsubmit enabled
        ToolBarStrategyFactory.getInstance(view, "B").setViewProperty();
        assertFalse(view.getVisible("baritemap_modify"));
        assertEquals(Boolean.TRUE, view.getVisible("baritemap_submit"));
        assertFalse(view.getEnable("baritemap_submit"));
        assertEquals(Boolean.TRUE, view.getEnable("baritem_unsubmit"));
    }

    @Test
    void droppingAGradeOrARankDeletesItsCellsItemLinksAndReCarriesContrastRanges() {
        designTwoItemsTwoGradesTwoRanks();
        DynamicObject items = std.getDynamicObjectCollection("salarystditem").get(0);
        // Item A now names both ranks explicitly, so dropping R2 must also trim this rank list.
        items.set("userankrange", "APPOINT");
        items.set("itemuserank", SalaryStandardPageInteractionHelper.assembleMulBaseData(
                (MulBasedataProp) model.getProperty("itemuserank"), List.of(r1, r2)));
        GradeRankRangeRunTimeBean range = new GradeRankRangeRunTimeBean();
        range.setRankNum(2);
        range.setGradeNum(2);
        // With 2 grades and 2 ranks, [1,3] runs from G1R2 to G2R2.
        range.setRangeCodeArr(List.of(new GradeRankValue(1, 3)));
        std.getDynamicObjectCollection("contrastsumdata").addNew()
                .set("graderankrange", ContrastRowDataEntity.serializeGradeRank(range));

        Map<Long, Integer> onlyR1 = new LinkedHashMap<>();
        onlyR1.put(r1, 1);
        // Keeps only R1. The update removes R2 from the rank entries, from item A's rank list,
        // from the cells and from the contrast range.
        SalaryStandardPageInteractionHelper.updateSalaryRankToEnt(model, onlyR1, "STANDARD");

        assertEquals(List.of(r1), ids(std.getDynamicObjectCollection("rankentry"), "rank.id"));
        assertEquals(List.of(r1), ids(items.getDynamicObjectCollection("itemuserank"), "fbasedataid_id"));
        // Both items lose their cells with rank sequence 1.
        assertEquals(Map.of(itemA, Set.of("0&0", "1&0"), itemB, Set.of("0&0", "1&0")), cellKeys());
        GradeRankRangeRunTimeBean reCarried = ContrastRowDataEntity.deserializeGradeRank(
                std.getDynamicObjectCollection("contrastsumdata").get(0).getString("graderankrange"));
        assertEquals(1, reCarried.getRankNum());
        // The run still covers grades 1 and 2, and with one rank per grade those are codes 0 and
        // 1.
        assertEquals(List.of(List.of(0, 1)), reCarried.getRangeCodeArr().stream()
                .map(v -> List.of(v.getBeginValue(), v.getEndValue())).collect(Collectors.toList()));

        // G1 goes, G2 stays and becomes the first grade
        SalaryStandardPageInteractionHelper.updateSalaryGradeToEnt(model, List.of(g2), List.of(g1, g2));

        DynamicObjectCollection grades = std.getDynamicObjectCollection("gradeentry");
        assertEquals(List.of(g2), ids(grades, "grade.id"));
        // G2's entry index is renumbered to 1, while the cell keys below still read 1&0, G2's
        // sequence from before.
        assertEquals(1, grades.get(0).getInt("gradeentryindex"));
        assertEquals(Map.of(itemA, Set.of("1&0"), itemB, Set.of("1&0")), cellKeys());
    }

    @Test
    void deletingAContrastPropertyLeavesRowsMatchedByTheOtherPropertyOnly() {
        long city = named("hcdm_contrastpropconf", "CITY").getLong("id");
        long level = named("hcdm_contrastpropconf", "LEVEL").getLong("id");
        SalaryStandardPageInteractionHelper.batchAddNewdeleteContrastpsEnt(model, List.of(city, level));
        DynamicObjectCollection sumRows = std.getDynamicObjectCollection("contrastsumdata");
        // The two sum rows share city value 1 and differ only in level, 7 and 8.
        for (int i = 0; i < 2; i++) {
            DynamicObject sumRow = sumRows.addNew();
            sumRow.set("sumrowindex", i);
            sumRow.set("standardpropvalue", "{\"" + city + "\":[\"1\"],\"" + level + "\":[\"" + (7 + i) + "\"]}");
        }

        // Dropping level removes it from the property list and from each row's standardpropvalue
        // map.
        SalaryStandardPageInteractionHelper.deleteContrastpsEnt(view, new ArrayList<>(List.of(level)));

        assertEquals(List.of(city), ids(std.getDynamicObjectCollection("contrastps"), "pscontrastpropconf.id"));
        List<ContrastRowDataEntity> rows = EntityConverter.fetchEntityFromModelWithEntryName(std,
                new String[] {"contrastps", "contrastsumdata"}).getContrastRowEntities();
        assertEquals(List.of(Set.of(city), Set.of(city)),
                rows.stream().map(row -> row.getStdPropValueMap().keySet()).collect(Collectors.toList()));
        // With only city left, both rows match city 1, which gives indexes 0 and 1.
        assertEquals(List.of(0, 1), StdMatchHelper.matchContrastRowIndex(rows, Map.of(city, List.of(1L))));
    }

    @Test
    void mergeEntryRowsReplacesTheCellsOfTheSameGradeItemAndRankOnly() {
        // Cells are built as item, grade, rank, min. The min value tags each cell so the merged
        // order can be read off.
        List<SalaryStdDataEntity> old = new ArrayList<>(List.of(cell(1, 10, 100, 1), cell(1, 10, 101, 2),
                cell(1, 11, 100, 3), cell(2, 10, 100, 4)));
        List<SalaryStdDataEntity> changed = List.of(cell(1, 10, 100, 5), cell(1, 12, 100, 6), cell(1, 12, 100, 7));

        List<SalaryStdDataEntity> merged = StdTabValSetHelper.mergeEntryRows(old, changed);

        // the old cell of grade 10 / item 1 / rank 100 is gone, the new cells come last, in their
        // own order and with duplicates
        assertEquals(List.of(2, 3, 4, 5, 6, 7),
                merged.stream().map(c -> c.getMin().intValue()).collect(Collectors.toList()));
    }
}
