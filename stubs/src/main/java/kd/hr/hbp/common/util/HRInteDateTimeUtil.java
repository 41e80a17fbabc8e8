/* Stand-in for the HR platform: formats a date the way the entity's field shows it (date or date and time). */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;

public class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        if (date == null) {
            return "";
        }
        String pattern = "yyyy-MM-dd";
        if (EntityMetadataCache.exists(entityNumber)) {
            IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getProperty(fieldKey);
            if (property instanceof DateTimeProp && !(property instanceof DateProp)) {
                pattern = "yyyy-MM-dd HH:mm:ss";
            }
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
