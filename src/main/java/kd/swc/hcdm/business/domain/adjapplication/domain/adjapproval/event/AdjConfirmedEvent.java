/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.event;

public class AdjConfirmedEvent {
}
