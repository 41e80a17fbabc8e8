/* Stand-in for the host platform: the metadata of a field column of an entry grid (or of a field in a panel). */
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    private String lock;
    private boolean hidden;
    private String backColor;

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
