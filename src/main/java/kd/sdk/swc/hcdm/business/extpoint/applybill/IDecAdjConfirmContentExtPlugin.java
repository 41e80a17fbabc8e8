/*
 * Extension point of the salary decision/adjustment confirmation content: hooks after the variable
 * values are fetched, and before and after the variables in the templates are replaced.
 */
package kd.sdk.swc.hcdm.business.extpoint.applybill;

import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterGetVariableValueEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterReplaceVariableEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.BeforeReplaceVariableEventArgs;

public interface IDecAdjConfirmContentExtPlugin {

    void afterGetVariableValue(AfterGetVariableValueEventArgs evt);

    void beforeReplaceVariable(BeforeReplaceVariableEventArgs evt);

    void afterReplaceVariable(AfterReplaceVariableEventArgs evt);
}
