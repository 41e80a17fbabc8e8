/*
 * Lists the operations that trigger matching, each carrying an SWCI18NParam with the default
 * Chinese name, a resource key and the resource project.
 */
package kd.swc.hcdm.business.domain.adjapprbill.matchbsed;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Each constant's name param is fixed at construction and read only through getNameParam, so
 * callers get the localized label of the operation.
 */
public enum MatchOperate {

    /** 匹配操作-设置生效日期触发匹配 */
    CHANGEBSED(new SWCI18NParam("设置生效日期触发匹配", "MatchOperate_0", "swc-hcdm-business")),

    /** 匹配操作-设置定调薪项目触发匹配 */
    CHANGEITEM(new SWCI18NParam("设置定调薪项目触发匹配", "MatchOperate_1", "swc-hcdm-business")),

    /** 匹配操作-设置薪酬体系触发匹配 */
    CHANGESTDSCM(new SWCI18NParam("设置薪酬体系触发匹配", "MatchOperate_2", "swc-hcdm-business")),

    /** 匹配操作-导入数据 */
    IMPORT(new SWCI18NParam("导入数据", "MatchOperate_3", "swc-hcdm-business")),

    /** 匹配操作-定调薪数据接口 */
    API(new SWCI18NParam("定调薪数据接口", "MatchOperate_4", "swc-hcdm-business"));
    

    /**
     * 构造方法
     *
     * @param nameParam
     *            匹配操作名称
     */
    private MatchOperate(SWCI18NParam nameParam) {
        this.nameParam = nameParam;
    }

    /**
     * Set once by the private constructor and never reassigned.
     */
    private SWCI18NParam nameParam;

    public SWCI18NParam getNameParam() {
        return nameParam;
    }
}
