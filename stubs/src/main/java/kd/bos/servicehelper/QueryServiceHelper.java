/* Stand-in for the host platform: flat rows of an entity keyed by the select fields as written ("a.b"). */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Queries.flat(entityName, selectFields, filters, null);
    }
}
