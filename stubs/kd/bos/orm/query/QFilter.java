/*
 * Stand-in for the host platform's query filter, not the host itself: "=" and "in" on a field
 * path, joined by and. Values compare as text, and a record compares by its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean matches(DynamicObject record) {
        String actual = record.getString(property);
        Collection<?> candidates;
        if ("in".equalsIgnoreCase(cp)) {
            candidates = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        } else if ("=".equals(cp)) {
            candidates = Arrays.asList(value);
        } else {
            // Any operator but = and in throws here, whereas the host's filter also takes
            // comparisons such as > and like.
            throw new UnsupportedOperationException("QFilter stand-in has no operator " + cp);
        }
        boolean match = candidates.stream().anyMatch(candidate -> actual != null && actual.equals(textOf(candidate)));
        return match && ands.stream().allMatch(filter -> filter.matches(record));
    }

    private static String textOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }
}
