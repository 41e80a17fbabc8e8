/*
 * Produces and reads the integer codes held by DisplayParamEntity that drive the salary standard
 * grid. It builds defaults per standard type, either directly or through the
 * IStdTablePageExtPlugin extension point with DefaultStdTablePageExtPlugin as fallback. It also
 * offers small converters between codes and booleans, sort flags, grid styles and labels. The
 * convention these methods share: -1 means the option is not shown, 1 means checked or ascending,
 * and 2 means unchecked or descending. For grid style, 2 means GROUPRANK, 3 means TABULAR, and any
 * other value means GROUPITEMS.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEventArgs;
import kd.sdk.swc.hcdm.common.dto.stdtab.DisplayParamEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.enums.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.calculate.DefaultStdTablePageExtPlugin;

public class DisplayParamHelper {

    /**
     * @param standardBaseEntity
     * @return
     */
    public static DisplayParamEntity getDefaultParamForStandardWithExt(SalaryStandardBaseEntity standardBaseEntity) {
        // An event carrying the standard is passed to the extension plugins through the proxy. The
        // result is whatever display param the event holds after the plugins have run.
        OnGetDefaultDisplayParamEventArgs evt = new OnGetDefaultDisplayParamEventArgs(standardBaseEntity);
        evt.setStandardBaseEntity(standardBaseEntity);
        HRPluginProxy<IStdTablePageExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTablePageExtPlugin(),
                IStdTablePageExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTablePageExtPlugin", null);
        // 有扩展插件就调用扩展插件进行处理，没有的话就走默认实现
        proxy.callAfter(plugin -> {
            plugin.onGetDisplayParam(evt);
            return null;
        });

        return evt.getDisplayParam();
    }

    /**
     * 根据标准本身的配置生成默认的显示参数
     *
     * @param standardBaseEntity
     * @return
     */
    public static DisplayParamEntity getDefaultParamForSalaryCount(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamEntity param = new DisplayParamEntity();
        param.setDisplaySalaryGradeSort(1);
        // Rank sorting is ascending only when the standard uses salary ranks (value above 0);
        // otherwise -1 hides it.
        param.setDisplaySalaryRankSort(standardBaseEntity.getIsUseSalaryRank() > 0 ? 1 : -1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());
        // For a standard that uses salary counts, this gives 2, meaning shown but unchecked, since
        // getValueForBooleanAp(2) is false. Otherwise it gives -1, meaning hidden.
        param.setDisplayOnlySalaryCount(
                getDefaultCodeOfOnlyScByUseSc(standardBaseEntity.getIsUseSalaryCount(),
                        SalaryStandardTypeEnum.SALARYCOUNT));
        return param;
    }

    /**
     * 根据标准本身的配置生成默认的显示参数 - 宽带标准
     *
     * @param standardBaseEntity
     * @return
     */
    public static DisplayParamEntity getDefaultParamForBroadband(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamEntity param = new DisplayParamEntity();

        // Both sorts are ascending with grouped items, and the salary-count option is left at
        // DisplayParamEntity's own default.
        param.setDisplaySalaryGradeSort(1);
        param.setDisplaySalaryRankSort(1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());

        return param;
    }

    /**
     * todo 判断时候可见
     *
     * @param rank
     * @param param
     * @return
     */
    public static boolean getRankVisibleFlagByDisplayParam(SalaryRankEntity rank, DisplayParamEntity param) {
        return true;
    }

    /**
     * todo 判断时候可见
     *
     * @param item
     * @param param
     * @return
     */
    public static boolean getItemVisibleFlagByDisplayParam(SalaryStdItemEntity item, DisplayParamEntity param) {
        return true;
    }

    /**
     * 根据标准本身，确定仅显示岗位薪档, 如果是基本工资标准,则使用标准上的配置
     *
     * @param isUseSalaryCount
     * @param type
     * @return
     */
    public static int getDefaultCodeOfOnlyScByUseSc(int isUseSalaryCount, SalaryStandardTypeEnum type) {
        // A null or non-SALARYCOUNT type always gives -1. Example: SALARYCOUNT with
        // isUseSalaryCount 0 gives -1, and with 1 gives 2.
        if (null != type && SalaryStandardTypeEnum.SALARYCOUNT.equals(type)) {
            return isUseSalaryCount > 0 ? 2 : -1;
        }
        return -1;
    }


    public static Boolean getValueForBooleanAp(int code) {
        // Only 1 maps to true. Both 2 and -1 read as false, so visibility has to be tested
        // separately with checkVisibleByCode.
        return code == 1;
    }

    public static int displayParamBooleanValueToInt(Boolean value) {
        if (value == null) {
            // 不展示此字段
            return -1;
        }

        // Reverses getValueForBooleanAp for visible values: true becomes 1 and false becomes 2;
        // null becomes -1.
        return Boolean.TRUE.equals(value) ? 1 : 2;
    }


    public static boolean checkNeedSort(int code) {
        // Codes 1 and 2 both need sorting; -1 or 0 mean no sort.
        return code > 0;
    }

    public static boolean checkNeedReverseSort(int code) {
        return code == 2;
    }

    public static boolean checkVisibleByCode(int code) {
        return code != -1;
    }

    /**
     * Maps 2 to GROUPRANK and 3 to TABULAR; every other code, -1 included, falls back to
     * GROUPITEMS.
     */
    public static SalaryStdGridDisplayTypeEnum checkGridTypeByCode(int code) {
        SalaryStdGridDisplayTypeEnum result;
        switch (code) {
            case 2:
                result = SalaryStdGridDisplayTypeEnum.GROUPRANK;
                break;
            case 3:
                result = SalaryStdGridDisplayTypeEnum.TABULAR;
                break;
            default:
                result = SalaryStdGridDisplayTypeEnum.GROUPITEMS;
        }
        return result;
    }

    public static int getCodeByVisible(boolean visible) {
        if (visible) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns the localized label of the current grade sort setting: 1 is ascending and 2 is
     * descending. Any other code gives a plain, unlocalized text that quotes the code.
     */
    public static String getGradeOrderErrorMsg(DisplayParamEntity displayParam) {
        int code = displayParam.getDisplaySalaryGradeSort();
        switch (code) {
            case 1:
                return ResManager.loadKDString("薪等-递增", "DisplayParamHelper_6", "swc-hcdm-business", new Object[0]);
            case 2:
                return ResManager.loadKDString("薪等-递减", "DisplayParamHelper_7", "swc-hcdm-business", new Object[0]);
            default:
                return "sort code error，code is " + code;
        }

    }

    /**
     * Same as getGradeOrderErrorMsg, but reads the rank sort code.
     */
    public static String getRankOrderErrorMsg(DisplayParamEntity displayParam) {
        int code = displayParam.getDisplaySalaryRankSort();
        switch (code) {
            case 1:
                return ResManager.loadKDString("薪档-递增", "DisplayParamHelper_4", "swc-hcdm-business", new Object[0]);
            case 2:
                return ResManager.loadKDString("薪档-递减", "DisplayParamHelper_5", "swc-hcdm-business", new Object[0]);
            default:
                return "sort code error，code is " + code;
        }
    }

}
