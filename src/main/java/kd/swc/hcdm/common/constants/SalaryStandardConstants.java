/*
 * Constants of the salary standard table: the ids of the special salary items and special ranks
 * (they stand where a real item or rank id would), and the localized names of the grid's fixed
 * columns and entry captions.
 */
package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

public interface SalaryStandardConstants {

    /** Special item: fixed salary ratio (固定薪酬占比). */
    Long S_ITEM_FIXEDSALARYSCALE = 1000000000001L;
    /** Special item: fixed salary total (固定薪酬合计). */
    Long S_ITEM_FIXEDSALARYTOTAL = 1000000000002L;
    /** Special item: total of all standard items (合计). */
    Long S_ITEM_TOTAL = 1000000000003L;
    /** Special item: non-fixed salary total (非固定薪酬合计). */
    Long S_ITEM_UNFIXEDSALARYTOTAL = 1000000000004L;

    /** Special rank: median (中值). */
    Long S_RANK_MEDIANVALUE = 1000000000001L;
    /** Special rank: increasing coefficient (递增系数). */
    Long S_RANK_INCREASINGCOEFFICIENT = 1000000000002L;
    /** Special rank: band width (档宽). */
    Long S_RANK_WIDTH = 1000000000003L;
    /** Special rank: gear difference (档差). */
    Long S_RANK_GEARDIFFERENCE = 1000000000004L;
    /** Special rank: overlap (重叠度). */
    Long S_RANK_OVERLAP = 1000000000005L;
    /** Special rank: isometric difference (等比差). */
    Long S_RANK_ISOMETRIC = 1000000000006L;

    /** Shown in the grade/rank column when a row has contrast values but no range. */
    static String EMPTY_GR_DISPLAY() {
        return ResManager.loadKDString("无", "SalaryStandardConstants_0", "swc-hcdm-common");
    }

    /** Caption of the "show salary count only" check box. */
    static String ONLY_SALARYCOUNT() {
        return ResManager.loadKDString("仅显示岗位薪档", "SalaryStandardConstants_1", "swc-hcdm-common");
    }

    /** Entry caption of the horizontal (tabular) preview. */
    static String PREVIEW_STYLE_FIRST() {
        return ResManager.loadKDString("预览样式一", "SalaryStandardConstants_2", "swc-hcdm-common");
    }

    /** Entry caption of the vertical (grouped items) preview. */
    static String PREVIEW_STYLE_SECOND() {
        return ResManager.loadKDString("预览样式二", "SalaryStandardConstants_3", "swc-hcdm-common");
    }

    /** Entry caption of the grouped items grid outside preview. */
    static String SALARYSTD_DESIGN() {
        return ResManager.loadKDString("薪酬标准设计", "SalaryStandardConstants_4", "swc-hcdm-common");
    }

    /** Name of the grid's grade/rank range column. */
    static String FORM_STATIC_GRADE_RANK_FIELD_NAME() {
        return ResManager.loadKDString("薪等薪档", "SalaryStandardConstants_5", "swc-hcdm-common");
    }

    /** Name of the grid's operation column. */
    static String FORM_STATIC_OPERATE_FIELD_NAME() {
        return ResManager.loadKDString("操作", "SalaryStandardConstants_6", "swc-hcdm-common");
    }

    /** Name of the grid's grade column. */
    static String FORM_STATIC_GRADE_FIELD_NAME() {
        return ResManager.loadKDString("薪等", "SalaryStandardConstants_7", "swc-hcdm-common");
    }

    /** Name of the grid's rank column. */
    static String FORM_STATIC_RANK_FIELD_NAME() {
        return ResManager.loadKDString("薪档", "SalaryStandardConstants_8", "swc-hcdm-common");
    }
}
