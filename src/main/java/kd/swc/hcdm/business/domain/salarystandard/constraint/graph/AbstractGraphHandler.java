/*
 * Base class that only carries a GraphCacheManager; the getter returns null until
 * setGraphCacheManager has been called.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

public abstract class AbstractGraphHandler {

    private GraphCacheManager graphCacheManager;

    public GraphCacheManager getGraphCacheManager() {
        return graphCacheManager;
    }

    public void setGraphCacheManager(GraphCacheManager graphCacheManager) {
        this.graphCacheManager = graphCacheManager;
    }
}
