/* Stand-in for the HR export framework: the event before the sheet header is written; the import framework's event of the same name. */
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public class BeforeCreateHeaderColumnEventArgs extends kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs {
    public BeforeCreateHeaderColumnEventArgs(List<ExportHeaderWriterFormat> headerWriterFormats) {
        super(headerWriterFormats);
    }
}
