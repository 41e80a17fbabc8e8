/* Stand-in for the HR import/export framework: the format of one header sheet; keeps the description lines per column key. */
package kd.hr.hies.business.export;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {
    private final Map<String, List<String>> flexColumnDesc = new LinkedHashMap<>();

    public Map<String, List<String>> getFlexColumnDesc() {
        return flexColumnDesc;
    }
}
