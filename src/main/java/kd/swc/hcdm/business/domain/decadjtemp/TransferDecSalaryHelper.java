/*
 * Holds the field keys actualrange, actualamount and preamount as constants, next to those
 * inherited from DecAdjTempConstants.
 */
package kd.swc.hcdm.business.domain.decadjtemp;

import kd.swc.hcdm.common.constants.DecAdjTempConstants;

/**
 * 转薪相关字段标识
 *
 */
public class TransferDecSalaryHelper implements DecAdjTempConstants {

    public static final String KEY_ACTUALRANGE = "actualrange";
    public static final String KEY_ACTUALAMOUNT = "actualamount";
    public static final String KEY_PREAMOUNT = "preamount";

}
