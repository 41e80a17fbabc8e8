/*
 * Holds the paging cursor for walking a Cartesian product of lead-property data and grade/rank
 * entries. It keeps the row range and field-index range of the current page, the start index of
 * each lead property's data, and two counters moved one step at a time. The pointer counts down
 * from -2 and the grade/rank index counts up from 0. The reset methods return both to those
 * starting values.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CartesianIndexMatrix implements Serializable {
    private static final long serialVersionUID = -8246126381396403594L;

    public CartesianIndexMatrix() {
    }

    /**
     * Sets only the field-index range. Row indexes and counters keep their defaults, and propIndex
     * stays null until setPropIndex is called.
     */
    public CartesianIndexMatrix(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * 起始业务行索引，（当页的偏移量）
     */
    private int startRowIndex  = 0;

    /**
     * 结束业务行索引
     */
    private int endRowIndex  = 0;

    /**
     * key: 牵头属性字段，value：牵头属性数据的起始索引
     */
    private LinkedHashMap<Long, Integer> propIndex;

    /**
     * 职等职级起始索引
     */
    private int gradeRankIndex = 0;

    /**
     * 牵头属性数据索引，初始值为：-2
     */
    private int pointer = -2;

    /**
     * 当前页字段数据索引范围的开始
     */
    private int startIndex = 0;

    /**
     * 当前页字段数据索引范围的结束
     */
    private int endIndex = 0;



    /**
     * 牵头属性指针-1
     * @return
     */
    public int movePointer() {
        // Pre-decrement returns the new value, so from the start value -2 the first call returns
        // -3.
        return --pointer;
    }

    /**
     * 职等职级指针+1
     * @return
     */
    public int moveGradeRankIndex() {
        // Pre-increment, so the first call after a reset returns 1.
        return ++gradeRankIndex;
    }

    /**
     * 职等职级指针置为0
     * @return
     */
    public int resetGradeRankIndex() {
        gradeRankIndex = 0;
        return gradeRankIndex;
    }

    /**
     * 牵头属性指针置为初始值-2
     * @return
     */
    public int resetPointer() {
        pointer = -2;
        return pointer;
    }




    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public LinkedHashMap<Long, Integer> getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(LinkedHashMap<Long, Integer> propIndex) {
        this.propIndex = propIndex;
    }

    public int getGradeRankIndex() {
        return gradeRankIndex;
    }

    public void setGradeRankIndex(int gradeRankIndex) {
        this.gradeRankIndex = gradeRankIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    public int getEndRowIndex() {
        return endRowIndex;
    }

    public void setEndRowIndex(int endRowIndex) {
        this.endRowIndex = endRowIndex;
    }
}
