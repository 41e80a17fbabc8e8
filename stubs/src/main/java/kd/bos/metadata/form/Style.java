/* Stand-in for the host platform: the style of a control's metadata. */
package kd.bos.metadata.form;

public class Style {
    private Margin margin;

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
