/*
 * Constants of the salary decision/adjustment apply bill.
 */
package kd.swc.hcdm.common.applybill.constants;

import kd.sdk.swc.hcdm.common.enums.StdScmItemApplicationScopeEnum;
import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;
import kd.swc.hcdm.common.constants.DecAdjRecordConstants;

public interface ApplyBillConstants {

    /**
     * Application scope code of the apply bill, as held in the comma-separated "appscope" of a
     * standard scheme entry.
     */
    String APP_SCOPE_APPLY_BILL = StdScmItemApplicationScopeEnum.APP_SCOPE_APPLY_BILL.getCode();

    /**
     * The record's match types plus the manual grade/rank choice.
     */
    interface MatchType extends DecAdjRecordConstants.MatchType {
        /**
         * Grade and rank chosen by the user, no matching.
         */
        String GRADE_RANK = StdScmMatchTypeEnum.SEL_GRADE_RANK_NO_MATCH.getCode();
    }
}
