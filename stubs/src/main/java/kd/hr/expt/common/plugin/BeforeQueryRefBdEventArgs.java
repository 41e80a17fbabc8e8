/* Stand-in for the HR export framework: the event before a referenced base data is looked up; the import framework's event of the same name. */
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs {
    public BeforeQueryRefBdEventArgs(String baseDataName, QFilter[] filters) {
        super(baseDataName, filters);
    }
}
