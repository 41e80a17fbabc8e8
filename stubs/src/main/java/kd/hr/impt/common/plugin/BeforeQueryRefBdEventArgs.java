/* Stand-in for the HR import framework: the event before a referenced base data is looked up; keeps its entity name and filters. */
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private final String baseDataName;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String baseDataName, QFilter[] filters) {
        this.baseDataName = baseDataName;
        this.filters = filters;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
