/*
 * Preview layouts of the standard table's contrast view. Each carries the switch buttons that show
 * it (plain and clicked state), which are hidden when the layout is blocked.
 */
package kd.sdk.swc.hcdm.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PreviewStyleEnum {
    LIST("vectorap", "vectorapclick"),
    LISTSECOND("vectorap2", "vectorapclick2"),
    PREVIEW("previewap", "previewapclick");

    private final List<String> vectorapList;

    PreviewStyleEnum(String... vectoraps) {
        this.vectorapList = Collections.unmodifiableList(Arrays.asList(vectoraps));
    }

    public List<String> getVectorapList() {
        return vectorapList;
    }
}
