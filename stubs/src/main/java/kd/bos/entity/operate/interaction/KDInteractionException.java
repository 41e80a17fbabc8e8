/* Stand-in for the host platform: thrown by an operation that needs the user's confirmation before it goes on. */
package kd.bos.entity.operate.interaction;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class KDInteractionException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(new ErrorCode("bos.interaction", "Confirmation {0} is needed: {1}"), sponsor,
                interactionContext.getCustShowParameter());
    }
}
