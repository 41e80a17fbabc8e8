/*
 * Comparators that give sort orders for salary standard data. Contrast data is ordered either by
 * row index and then sub index, or by its property config id's position in a given list and then
 * sub index. Ranks, and standard data through their rank or grade, are ordered by the indexes
 * those entities carry. Every result is a difference of int indexes, so only its sign matters.
 */
package kd.swc.hcdm.business.domain.salarystandard.helper;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.dto.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdDataEntity;

public class SalaryStandardComparator {
    /**
     * 对照数据排序
     */
    static class ContrastDataComparator implements Comparator<ContrastDataEntity> {
        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2) {
            // Row index decides first and sub index breaks ties. Example: (row 2, sub 1) against
            // (row 2, sub 3) gives -2, so the first comes first.
            int o1RowIndex = o1.getRowIndex();
            int o2RowIndex = o2.getRowIndex();
            int o1SubIndex = o1.getSubIndex();
            int o2SubIndex = o2.getSubIndex();
            if (o1RowIndex != o2RowIndex) {
                return o1RowIndex - o2RowIndex;
            }
            return o1SubIndex - o2SubIndex;
        }
    }

    /**
     * 对照数据排序
     */
    static class ContrastDataWithPropComparator implements Comparator<ContrastDataEntity> {
        /**
         * The list order defines the property order.
         */
        private List<Long> props;

        public ContrastDataWithPropComparator(List<Long> props) {
            this.props = props;
        }

        @Override
        public int compare(ContrastDataEntity o1, ContrastDataEntity o2) {
            // indexOf gives -1 for an id not in the list, so such entries sort before every listed
            // property.
            int o1Index = props.indexOf(o1.getContrastPropConfId());
            int o2Index = props.indexOf(o2.getContrastPropConfId());
            int sum = o1Index - o2Index;
            if (o1Index == o2Index) {
                int o1SubIndex = o1.getSubIndex();
                int o2SubIndex = o2.getSubIndex();
                sum = o1SubIndex - o2SubIndex;
            }
            return sum;
        }
    }

    /**
     * 等级排序
     */
    static class RankComparator implements Comparator<SalaryRankEntity> {
        @Override
        public int compare(SalaryRankEntity o1, SalaryRankEntity o2) {
            // The rank label's index is the main key and the rank's own index breaks ties within
            // one label.
            int sum = o1.getRankLabel().getIndex() - o2.getRankLabel().getIndex();
            if (sum == 0) {
                sum = o1.getRankIndex() - o2.getRankIndex();
            }
            return sum;
        }
    }

    /**
     * 标准数据排序
     */
    static class StdDataComparatorWithRankIdx implements Comparator<SalaryStdDataEntity> {
        private Map<Long, SalaryRankEntity> rankMap;

        public StdDataComparatorWithRankIdx(Map<Long, SalaryRankEntity> rankMap) {
            this.rankMap = rankMap;
        }

        @Override
        public int compare(SalaryStdDataEntity o1, SalaryStdDataEntity o2) {
            // A null map makes every pair compare as equal, so a stable sort keeps the input
            // order.
            if (rankMap == null) {
                return 0;
            }
            SalaryRankEntity o1Rank = rankMap.get(o1.getRankId());
            SalaryRankEntity o2Rank = rankMap.get(o2.getRankId());
            // A standard data entry with no rank in the map sorts before one that has a rank.
            if (o1Rank == null) {
                return o2Rank == null ? 0 : -1;
            }
            if (o2Rank == null) {
                return 1;
            }
            // Same key order as RankComparator, applied to the ranks looked up by rank id.
            int sum = o1Rank.getRankLabel().getIndex() - o2Rank.getRankLabel().getIndex();
            if (sum == 0) {
                sum = o1Rank.getRankIndex() - o2Rank.getRankIndex();
            }
            return sum;
        }
    }

    /**
     * 等级排序
     */
    static class StdDataComparatorWithGradeIdx implements Comparator<SalaryStdDataEntity> {
        private Map<Long, SalaryGradeEntity> gradeMap;

        public StdDataComparatorWithGradeIdx(Map<Long, SalaryGradeEntity> gradeMap) {
            this.gradeMap = gradeMap;
        }

        @Override
        public int compare(SalaryStdDataEntity o1, SalaryStdDataEntity o2) {
            SalaryGradeEntity o1Grade = gradeMap.get(o1.getGradeId());
            SalaryGradeEntity o2Grade = gradeMap.get(o2.getGradeId());
            // An entry whose grade is not in the map sorts before one that has a grade; two such
            // entries compare as equal.
            if (o1Grade == null || o2Grade == null) {
                return o1Grade == null ? (o2Grade == null ? 0 : -1) : 1;
            }
            return o1Grade.getGradeIndex() - o2Grade.getGradeIndex();
        }
    }
}
