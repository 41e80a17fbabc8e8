/*
 * Stand-in for the host platform: the value conversions and comparisons that its data layer applies
 * (typed getters, field conversion, filters and sorting).
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private Values() {
    }

    /** A referenced data entity stands for its primary key; a text stands for its value. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    public static long toLong(Object value) {
        value = plain(value);
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    public static BigDecimal toBigDecimal(Object value) {
        value = plain(value);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        value = plain(value);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static Date toDate(Object value) {
        value = plain(value);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        String text = value.toString().trim();
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(text);
            } catch (ParseException e) {
                // the next format may fit
            }
        }
        throw new IllegalArgumentException("Not a date: " + text);
    }

    public static String toStr(Object value) {
        value = plain(value);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** The key under which a primary key is kept: numbers as Long, other values as text. */
    public static Object key(Object pk) {
        pk = plain(pk);
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    /** Whether the value stands for no value: null, an empty text or a zero id. */
    public static boolean isEmpty(Object value) {
        value = plain(value);
        return value == null || (value instanceof String && ((String) value).trim().isEmpty());
    }

    /** Compares two values the way the store does: numbers by value, dates by time, booleans as 1 and 0, others as text. */
    public static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        if (left instanceof Date || right instanceof Date) {
            return toDate(left).compareTo(toDate(right));
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = numberOrNull(left);
            BigDecimal r = numberOrNull(right);
            if (l != null && r != null) {
                return l.compareTo(r);
            }
        }
        return left.toString().compareTo(right.toString());
    }

    public static boolean equal(Object left, Object right) {
        return compare(left, right) == 0;
    }

    private static BigDecimal numberOrNull(Object value) {
        try {
            return toBigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
