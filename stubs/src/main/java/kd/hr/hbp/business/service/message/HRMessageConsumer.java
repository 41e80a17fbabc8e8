/* Stand-in for the HR platform: the base of an MQ consumer; the queue delivers each message to onMessage. */
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        consumeMessage(message, messageId, resend, acker);
    }

    protected abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
