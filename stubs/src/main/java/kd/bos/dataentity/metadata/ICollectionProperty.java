/* Stand-in for the host platform: a property whose value is a collection of rows. */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
