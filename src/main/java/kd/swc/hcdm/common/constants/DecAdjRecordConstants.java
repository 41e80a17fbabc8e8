/*
 * Constants of the salary decision/adjustment record: the match types a standard scheme entry
 * uses to find the grade, rank and amount.
 */
package kd.swc.hcdm.common.constants;

import kd.sdk.swc.hcdm.common.enums.StdScmMatchTypeEnum;

public interface DecAdjRecordConstants {

    /**
     * Values of the "matchtype" field; they are the codes of StdScmMatchTypeEnum, so a row's
     * stored match type compares equal to either form.
     */
    interface MatchType {
        /**
         * Grade and rank range found through the person's contrast properties.
         */
        String PERSON_PROP = StdScmMatchTypeEnum.CONTRAST_PROP_MATCH.getCode();
        /**
         * Grade and rank taken from the standard table data.
         */
        String STD_DATA_VALUE = StdScmMatchTypeEnum.STANDARD_DATA_MATCH.getCode();
    }
}
