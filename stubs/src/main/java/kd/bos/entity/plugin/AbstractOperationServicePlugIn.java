/*
 * Stand-in for the host platform: an operation plug-in that the entity's metadata registers for an
 * operation ("operations" in metadata/<entity>.json). OperationServiceImpl asks it for the fields it reads,
 * then hands it the rows that passed the checks before they are saved.
 */
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.PreparePropertysEventArgs;

public abstract class AbstractOperationServicePlugIn {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
