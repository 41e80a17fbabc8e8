/*
 * Stand-in for the host platform: a filter, a tree of conditions (field, operator, value) joined by and
 * and or, evaluated against rows. A field may be a dotted path through references and entries; a path
 * through an entry holds when any of its rows holds. "and" binds closer than "or", as in SQL. Joining
 * a null filter leaves the filter as it is.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.host.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern SIMPLE = Pattern.compile("^\\s*([\\w.]+)\\s*(!=|<>|<=|>=|=|<|>)\\s*(\\S+)\\s*$");
    private static final String AND = "AND";

    private final String property;
    private final String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {AND, filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"OR", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    /** A filter from a simple expression: "field op ?" (the parameters fill the marks in order) or "1 = 1". */
    public static QFilter of(String expression, Object... params) {
        Matcher matcher = SIMPLE.matcher(expression);
        // This stub understands only one comparison, a field or a whole number against a literal
        // or a single "?", and uses only the first parameter. The platform's QFilter.of accepts
        // fuller expressions, which throw here.
        if (!matcher.matches()) {
            throw new KDBizException("Unsupported filter expression: " + expression);
        }
        String right = matcher.group(3);
        Object rightValue = "?".equals(right) ? params[0] : literal(right);
        if (matcher.group(1).matches("-?\\d+")) {
            return new QFilter(null, matcher.group(2), new Object[] {literal(matcher.group(1)), rightValue});
        }
        return new QFilter(matcher.group(1), matcher.group(2), rightValue);
    }

    private static Object literal(String text) {
        if (text.startsWith("'") && text.endsWith("'") && text.length() > 1) {
            return text.substring(1, text.length() - 1);
        }
        return text.matches("-?\\d+") ? Long.valueOf(text) : text;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[] {nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    /** Whether the row meets every filter. */
    public static boolean test(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the row meets this filter with its and/or chain. */
    public boolean test(DynamicObject row) {
        boolean any = false;
        boolean group = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            if (AND.equals(nest[0])) {
                group = group && next;
            } else {
                any = any || group;
                group = next;
            }
        }
        return any || group;
    }

    private boolean testOwn(DynamicObject row) {
        if (property == null) {
            Object[] sides = (Object[]) value;
            return compare(sides[0], sides[1]);
        }
        if (property.matches("-?\\d+")) {
            // a constant condition such as new QFilter("1", "=", 1)
            return compare(Long.valueOf(property), value);
        }
        for (Object candidate : resolve(row, property)) {
            if (compare(candidate, value)) {
                return true;
            }
        }
        return false;
    }

    private boolean compare(Object candidate, Object expected) {
        switch (cp) {
            case "=":
                return candidate != null && Values.equal(candidate, expected);
            case "!=":
            case "<>":
                // A null field counts as unequal here, so a row without a value meets "!=". The
                // platform runs filters as SQL, where a comparison with NULL is never true, so
                // such a row is left out there.
                return !Values.equal(candidate, expected);
            case "<":
                return candidate != null && Values.compare(candidate, expected) < 0;
            case "<=":
                return candidate != null && Values.compare(candidate, expected) <= 0;
            case ">":
                return candidate != null && Values.compare(candidate, expected) > 0;
            case ">=":
                return candidate != null && Values.compare(candidate, expected) >= 0;
            case "in":
                return contains(expected, candidate);
            // As with "!=", a null field meets "not in" in this stub, while in SQL such a row does
            // not match.
            case "not in":
                return !contains(expected, candidate);
            case "like":
                return candidate != null && like(candidate, expected);
            case "not like":
                // A null field meets "not like" here too, unlike SQL, where it does not.
                return candidate == null || !like(candidate, expected);
            case "is null":
                return candidate == null;
            case "is not null":
                return candidate != null;
            default:
                throw new KDBizException("Unsupported filter operator: " + cp);
        }
    }

    private static boolean contains(Object values, Object candidate) {
        for (Object value : items(values)) {
            if (candidate != null && Values.equal(candidate, value)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> items(Object values) {
        if (values instanceof Collection) {
            return (Collection<?>) values;
        }
        if (values != null && values.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
            return list;
        }
        return Collections.singletonList(values);
    }

    private static boolean like(Object candidate, Object pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(pattern).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(Values.toStr(candidate)).matches();
    }

    /** The values a path reaches from the row: several through an entry, null where nothing is there. */
    public static List<Object> resolve(Object current, String path) {
        List<Object> found = new ArrayList<>();
        if (!(current instanceof DynamicObject)) {
            found.add(current != null && "id".equals(path) ? current : null);
            return found;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (row.containsProperty(path) || dot < 0 && (path.endsWith("_id") || !row.containsProperty("fbasedataid"))) {
            Object value = row.get(path);
            if (value instanceof MulBasedataDynamicObjectCollection) {
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    found.add(Values.plain(item.get("fbasedataid")));
                }
            } else if (!(value instanceof DynamicObjectCollection)) {
                found.add(value);
            }
            if (found.isEmpty()) {
                found.add(null);
            }
            return found;
        }
        String head = dot < 0 ? path : path.substring(0, dot);
        if (!row.containsProperty(head) && row.containsProperty("fbasedataid")) {
            return resolve(row.get("fbasedataid"), path);
        }
        Object value = row.get(head);
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject item : (DynamicObjectCollection) value) {
                found.addAll(resolve(item, rest));
            }
            if (found.isEmpty()) {
                found.add(null);
            }
            return found;
        }
        return resolve(value, rest);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(property == null ? String.valueOf(((Object[]) value)[0]) : property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            Object shown = property == null ? ((Object[]) value)[1] : value;
            text.append(' ').append(shown != null && shown.getClass().isArray() ? items(shown) : shown);
        }
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
