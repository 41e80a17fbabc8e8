/* Stand-in for the host platform: the event where a form plugin supplies the new data entity of a form. */
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
    private Object dataEntity;

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
