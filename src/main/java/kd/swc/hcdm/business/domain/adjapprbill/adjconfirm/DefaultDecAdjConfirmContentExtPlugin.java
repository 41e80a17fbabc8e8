/*
 * Implements the confirmation content extension point with no logic, so all three variable hooks
 * leave their event arguments exactly as received.
 */
package kd.swc.hcdm.business.domain.adjapprbill.adjconfirm;

import kd.sdk.swc.hcdm.business.extpoint.applybill.IDecAdjConfirmContentExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterGetVariableValueEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterReplaceVariableEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.BeforeReplaceVariableEventArgs;

/**
 * 默认定调薪确认内容扩展点实现类，无逻辑
 */
public class DefaultDecAdjConfirmContentExtPlugin implements IDecAdjConfirmContentExtPlugin {

    /**
     * Called after variable values are obtained; it changes nothing on evt.
     */
    @Override
    public void afterGetVariableValue(AfterGetVariableValueEventArgs evt) {
        // nothing
    }

    @Override
    public void beforeReplaceVariable(BeforeReplaceVariableEventArgs evt) {
        // nothing
    }

    @Override
    public void afterReplaceVariable(AfterReplaceVariableEventArgs evt) {
        // nothing
    }
}
