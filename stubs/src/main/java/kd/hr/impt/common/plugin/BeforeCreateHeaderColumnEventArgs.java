/* Stand-in for the HR import framework: the event before the sheet header is written; keeps the header formats. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public class BeforeCreateHeaderColumnEventArgs {
    private final List<ExportHeaderWriterFormat> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(List<ExportHeaderWriterFormat> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
