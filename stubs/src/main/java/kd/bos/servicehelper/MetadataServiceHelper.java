/* Stand-in for the host platform: entity metadata by number, from EntityMetadataCache. */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
