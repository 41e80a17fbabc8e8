/*
 * Extension point of the salary standard table calculation: onDoCalculate computes the table data,
 * afterCalculate runs once the calculation has returned.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEventArgs;

public interface IStdTableCalculateExtPlugin {

    void onDoCalculate(StdTableCalculateEventArgs evt);

    void afterCalculate(StdTableCalculateEventArgs evt);
}
