/*
 * Wraps a CartesianIndexMatrix with the current page's row count and a flag telling whether the
 * page's first row is still being read. It also defines the page-turn keywords and a cache key for
 * the last page. The matrix is held by reference, so resetIndexMatrix changes the caller's own
 * object.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.util.LinkedHashMap;
import java.util.List;

public class CartesianRowEntity {
    /**
     * 获取下一页
     */
    public static final String PAGE_TURN_NEXT = "next";

    /**
     * 获取上一页
     */
    public static final String PAGE_TURN_PREVIOUS = "previous";

    /**
     * 获取第一页
     */
    public static final String PAGE_TURN_FIRST = "first";

    /**
     * 获取末页
     */
    public static final String PAGE_TURN_LAST = "last";

    /**
     * 末页作用域缓存key
     */
    public static final String MATRIX_END_PAGE_CACHE_KEY = "matrix_end_page_cache_key";

    /**
     * 当前页数据条数
     */
    private int dataSize = 0;

    /**
     * 是否为当页起始行第一次取数
     */
    private boolean isFirstRowGetData = true;

    private CartesianIndexMatrix startIndexMatrix = null;

    public CartesianRowEntity(CartesianIndexMatrix startIndexMatrix, int dataSize) {
        this.startIndexMatrix = startIndexMatrix;
        this.dataSize = dataSize;
    }

    /**
     * Once the first-row read is over, installs the new property index map, restores the pointer
     * to -2 and the grade/rank index to 0, and records curRowIndex as the end row. The grade/rank
     * check runs whatever the flag is and overrides the pointer with the last position in
     * propIdList; for example, three property ids set it to 2. propIdList must be non-null in that
     * case.
     */
    public void resetIndexMatrix(LinkedHashMap<Long, Integer> propIndexMap, int curRowIndex, List<Long> propIdList, boolean isGradeRankEmpty) {
        if (!isFirstRowGetData){
            startIndexMatrix.setPropIndex(propIndexMap);
            // 牵头属性指针置为初始值-2
            startIndexMatrix.setPointer(-2);
            // 职等职级指针置为0
            startIndexMatrix.setGradeRankIndex(0);
            startIndexMatrix.setEndRowIndex(curRowIndex);
        }
        if (isGradeRankEmpty){
            //职等职级为空
            startIndexMatrix.setPointer(propIdList.size() - 1);
        }
    }

    public CartesianIndexMatrix getStartIndexMatrix() {
        return startIndexMatrix;
    }

    public void setStartIndexMatrix(CartesianIndexMatrix startIndexMatrix) {
        this.startIndexMatrix = startIndexMatrix;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public boolean isFirstRowGetData() {
        return isFirstRowGetData;
    }

    public void setFirstRowGetData(boolean firstRowGetData) {
        isFirstRowGetData = firstRowGetData;
    }
}
