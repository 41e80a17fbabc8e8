/* Stand-in for the host platform: the import/export features of a field; keeps what is set. */
package kd.bos.entity;

public class Features {
    private boolean exportable;
    private boolean importable;

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }
}
