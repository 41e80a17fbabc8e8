/*
 * Turns comma-separated id and name strings into lists.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.swc.hsbp.common.util.SWCStringUtils;

public class AppliedRangeHelper {

    private static final String DELIMITER = ",";

    /**
     * Empty pieces are skipped, so "1,,2" gives [1, 2]. A piece that is not a plain long, such as
     * " 2" with a space, makes Long.valueOf throw NumberFormatException.
     */
    public static List<Long> splitIdStrToList(String idStr) {
        List<Long> list = Lists.newArrayListWithExpectedSize(10);
        if (SWCStringUtils.isEmpty(idStr)){
            return list;
        }
        String[] splits = idStr.split(DELIMITER);
        for (String split : splits) {
            if (SWCStringUtils.isNotEmpty(split)) {
                list.add(Long.valueOf(split));
            }
        }
        return list;
    }

    /**
     * Returns a fixed-size list backed by the split array. String.split keeps inner empty names
     * but drops trailing ones, so "a,,b," gives a, empty, b.
     */
    public static List<String> splitNameStrToList(String rangeNameStr) {
        if (SWCStringUtils.isEmpty(rangeNameStr)){
            return Collections.emptyList();
        }
        String[] split = rangeNameStr.split(DELIMITER);
        return Arrays.asList(split);
    }
}
