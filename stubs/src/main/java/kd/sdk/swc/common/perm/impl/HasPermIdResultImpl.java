/* Stand-in for the maker's payroll common module: a permission result that collects the permitted ids. */
package kd.sdk.swc.common.perm.impl;

import java.util.HashSet;
import java.util.Set;

import kd.sdk.swc.common.perm.HasPermIdResult;

public class HasPermIdResultImpl implements HasPermIdResult {
    private final Set<Long> hasPermIds = new HashSet<>(16);

    @Override
    public Set<Long> getHasPermIds() {
        return hasPermIds;
    }
}
