/* Stand-in for the host platform: the event where a form plugin supplies a runtime control, kept on the event. */
package kd.bos.form.events;

import kd.bos.form.control.Control;

public class OnGetControlArgs {
    private Control control;

    public void setControl(Control control) {
        this.control = control;
    }
}
