/*
 * Applies a batch of view strategies by calling setViewProperty on each in list order. A later
 * strategy can therefore override settings made by an earlier one.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.content;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy.AbstractViewStrategy;

public class VisibilityContent {

    protected List<AbstractViewStrategy> strategyList;

    public VisibilityContent(List<AbstractViewStrategy> strategys){
        // The given list is copied, so later changes to it do not affect the batch; a null list
        // throws NullPointerException.
        strategyList = new ArrayList<>(strategys);
    }

    public void batchSetVisibility(){
        for(AbstractViewStrategy strategy: strategyList){
            strategy.setViewProperty();
        }
    }
}
