/* Stand-in for the host platform: a plugin that handles a business event it is subscribed to. */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
