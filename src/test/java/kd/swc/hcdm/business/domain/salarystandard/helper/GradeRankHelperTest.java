/*
 * Checks the grade-rank range coding. Each cell of a grade and a standard rank gets a number, and
 * a range is a list of begin/end runs over those numbers. Helpers build grade and rank entities
 * and runs from plain ints, and show turns results into nested lists for comparison. The tests
 * cover the JSON range string round trip and its display text, union, intersection, containment,
 * recoding for a new rank count, and splitting by grade.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.business.internal.spi.IStdTableSpiService;
import kd.sdk.swc.hcdm.common.dto.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryRankLabelEnum;
import kd.swc.hcdm.business.application.sdkservice.StdTableSpiServiceImpl;
import kd.swc.hcdm.business.domain.salarystandard.match.StdMatchHelper;

class GradeRankHelperTest {
    private static final long G1 = 11L, G2 = 12L, G3 = 13L, R1 = 21L, R2 = 22L, RS = 29L;
    // grades G1..G3; standard ranks R1, R2 and a special rank RS, so a cell code is (grade - 1) * 2 + (rank - 1)
    private static final List<SalaryGradeEntity> GRADES = List.of(grade(G1, 1), grade(G2, 2), grade(G3, 3));
    /**
     * RS is a special rank, yet the range string below records rankNum 2, so only the two standard
     * ranks count toward the cell codes.
     */
    private static final List<SalaryRankEntity> RANKS = List.of(rank(R1, 1, SalaryRankLabelEnum.STANDARD),
            rank(R2, 2, SalaryRankLabelEnum.STANDARD), rank(RS, 3, SalaryRankLabelEnum.SPECIAL));

    private static SalaryGradeEntity grade(long id, int index) {
        return new SalaryGradeEntity(1000L, id, index, "G" + index);
    }

    private static SalaryRankEntity rank(long id, int index, SalaryRankLabelEnum label) {
        // The special rank is named RS whatever its index, and the others are R plus their index,
        // which gives display text such as G1R2.
        return new SalaryRankEntity(1000L, id, index, label == SalaryRankLabelEnum.SPECIAL ? "RS" : "R" + index, label);
    }

    /**
     * Reads the ints as begin, end pairs. An odd count throws ArrayIndexOutOfBoundsException when
     * it reads the missing end.
     */
    private static List<GradeRankValue> runs(int... beginEnds) {
        List<GradeRankValue> runs = new ArrayList<>();
        for (int i = 0; i < beginEnds.length; i += 2) {
            runs.add(new GradeRankValue(beginEnds[i], beginEnds[i + 1]));
        }
        return runs;
    }

    /**
     * Turns runs into [begin, end] lists so the assertions compare plain values and print readably
     * on failure.
     */
    private static List<List<Integer>> show(List<GradeRankValue> runs) {
        return runs.stream().map(run -> List.of(run.getBeginValue(), run.getEndValue())).collect(Collectors.toList());
    }

    private static String rangeOf(Map<Long, List<Long>> gradeRanks) {
        // Encodes a grade-to-rank-id map with version 1000, which comes back as stdTableVid in the
        // JSON.
        return StdMatchHelper.convertIdMapToBinaryString(new LinkedHashMap<>(gradeRanks), GRADES, RANKS, 1000L);
    }

    // a range string made from grade -> rank ids converts back to the ids and to its display text
    @Test
    void rangeStringConvertsToIdsAndDisplayText() {
        // The id-map and display conversions are called on the implementation class, cast from
        // what the SPI lookup returns.
        StdTableSpiServiceImpl service = (StdTableSpiServiceImpl) IStdTableSpiService.get();
        String range = rangeOf(Map.of(G1, List.of(R2), G2, List.of(R1, R2), G3, List.of(R1)));

        // G1R2 is code 1, G2R1 and G2R2 are 2 and 3, and G3R1 is 4, so the four cells form the
        // single run [1,4].
        assertEquals("{\"gradeNum\":3,\"rangeCodeString\":\"[[1,4]]\",\"rankNum\":2,\"stdTableVid\":1000}", range);
        assertEquals(Map.of(G1, List.of(R2), G2, List.of(R1, R2), G3, List.of(R1)), service.convertBinaryStringToIdMap(range, GRADES, RANKS));
        // With ranks shown, the run reads from its first cell to its last. Without them only the
        // grades appear.
        assertEquals("G1R2~G3R1", service.convertBinaryStringToShow(range, GRADES, RANKS, true));
        assertEquals("G1~G3", service.convertBinaryStringToShow(range, GRADES, RANKS, false));
        // whole grades without ranks: neighbouring grades are joined, others listed
        assertEquals("G1~G2", service.convertBinaryStringToShow(rangeOf(Map.of(G1, List.of(), G2, List.of())), GRADES, RANKS, false));
        // G1 and G3 are not neighbours, so a semicolon separates them instead of a tilde joining
        // them.
        assertEquals("G1;G3", service.convertBinaryStringToShow(rangeOf(Map.of(G1, List.of(), G3, List.of())), GRADES, RANKS, false));
        // Text that is not JSON gives an empty map instead of an exception.
        assertEquals(Map.of(), service.convertBinaryStringToIdMap("not json", GRADES, RANKS));
    }

    @Test
    void unionMergesOverlappingAndTouchingRuns() {
        // Runs from both lists merge where they overlap: [0,2] and [1,3] give [0,3], and [5,6] and
        // [6,8] give [5,8].
        assertEquals(List.of(List.of(0, 3), List.of(5, 8)), show(GradeRankHelper.unionRangeByCode(runs(0, 2, 5, 6), runs(1, 3, 6, 8))));
        // Touching runs merge too, because 2 and 3 are adjacent codes. The result is ordered by
        // begin even though the inputs are not.
        assertEquals(List.of(List.of(0, 5)), show(GradeRankHelper.unionRangeByCode(runs(3, 5), runs(0, 2))));
        // A gap of one code, 3, keeps the two runs apart.
        assertEquals(List.of(List.of(0, 2), List.of(4, 6)), show(GradeRankHelper.unionRangeByCode(runs(0, 2), runs(4, 6))));
        // [2,3] already lies inside [0,9] and adds nothing, and [4,5] lies inside it as well.
        assertEquals(List.of(List.of(0, 9)), show(GradeRankHelper.unionRangeByCode(runs(0, 9, 2, 3), runs(4, 5))));
        assertEquals(List.of(List.of(0, 9), List.of(11, 12)), show(GradeRankHelper.unionRangeByCode(runs(0, 9, 2, 3), runs(11, 12))));
    }

    @Test
    void intersectionKeepsTheOverlapOfEveryPairOfRuns() {
        // [8,9] meets [3,8] at 8, and [0,5] meets it on [3,5]. The overlaps come out ordered by
        // begin.
        assertEquals(List.of(List.of(3, 5), List.of(8, 8)), show(GradeRankHelper.intersectRangeByCode(runs(8, 9, 0, 5), runs(3, 8))));
        // Disjoint runs give an empty list.
        assertEquals(List.of(), show(GradeRankHelper.intersectRangeByCode(runs(0, 2), runs(3, 4))));
        // the runs of one grade: G2 of [1,4] is [2,3]
        assertEquals(List.of(List.of(2, 3)), show(GradeRankHelper.getRangeCodeByGradeIdx(runs(1, 4), 2, 2)));
    }

    @Test
    void containmentNeedsOneSourceRunPerTargetRun() {
        // Each target run lies inside a single source run.
        assertTrue(GradeRankHelper.checkRangeContainsByCode(runs(0, 2, 3, 5), runs(1, 2, 3, 3)));
        // [1,4] would need both [0,2] and [3,5]. Adjacent source runs are not joined for this
        // check, so it fails.
        assertFalse(GradeRankHelper.checkRangeContainsByCode(runs(0, 2, 3, 5), runs(1, 4)));
        // [6,6] lies outside every source run, so one uncovered run is enough to fail.
        assertFalse(GradeRankHelper.checkRangeContainsByCode(runs(0, 2), runs(1, 2, 6, 6)));
        // An empty target counts as contained.
        assertTrue(GradeRankHelper.checkRangeContainsByCode(runs(0, 2), runs()));
        assertTrue(GradeRankHelper.checkContainsGrade(runs(1, 4), 2, 3));
        assertFalse(GradeRankHelper.checkContainsGrade(runs(2, 3), 2, 1));
    }

    @Test
    void runsAreRecodedForAnotherRankCountAndSplitByGrade() {
        // G1R2..G3R1 with 2 ranks is G1R2..G3R1 with 3 ranks; with 2 grades left the end is clamped to G2
        // and a run beginning past the last cell is dropped
        assertEquals(List.of(List.of(1, 6)), show(GradeRankHelper.resetRangeCodeWithNewCarryBit(runs(1, 4), 2, 3, 3)));
        // End 4 is G3R1, and clamped to grade 2 it becomes G2R1, (2 - 1) * 3 + 0 = 3. Begin 7 is
        // grade 4 with 2 ranks, past both grades, so [7,7] is dropped.
        assertEquals(List.of(List.of(1, 3)), show(GradeRankHelper.resetRangeCodeWithNewCarryBit(runs(1, 4, 7, 7), 2, 3, 2)));
        // With 2 ranks, [1,4] spans G1 to G3 and splits at each grade boundary: [1,1] in G1, [2,3]
        // in G2 and [4,4] in G3.
        assertEquals(List.of(List.of(1, 1), List.of(2, 3), List.of(4, 4)), show(GradeRankHelper.splitRangeCodeByGrade(runs(1, 4), 2)));
        // The codes are sorted, the duplicate 5 counts once, and the consecutive 1, 2, 3 form one
        // run.
        assertEquals(List.of(List.of(1, 3), List.of(5, 5)), show(GradeRankHelper.makeGradeRankValue(List.of(5, 1, 2, 3, 5), 1)));
        // a grade listed without ranks is coded as its first cell
        assertEquals(List.of(List.of(0, 0), List.of(2, 2)),
                show(GradeRankHelper.getRangeCodeByMap(GRADES, RANKS, new LinkedHashMap<>(Map.of(G1, List.of(R1), G2, List.of())))));
    }
}
