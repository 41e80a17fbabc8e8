/* Stand-in for the host platform: a business event, named by its event number. */
package kd.bos.bec.model;

import java.io.Serializable;

public class KDBizEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String eventNumber;

    public KDBizEvent(String eventNumber) {
        this.eventNumber = eventNumber;
    }

    public String getEventNumber() {
        return eventNumber;
    }
}
