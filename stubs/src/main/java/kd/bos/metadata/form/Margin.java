/* Stand-in for the host platform: the margins of a control's style, as CSS lengths. */
package kd.bos.metadata.form;

public class Margin {
    private String top;
    private String right;
    private String bottom;

    public void setTop(String top) {
        this.top = top;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
