/*
 * Stand-in for the host platform's record type, not the host itself: one record of an entity, kept
 * as named values. A reference field holds a record or an id; "x_id" and "x.id" read the id of
 * reference x, and "a.b" reads b through reference a.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject {

    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (key.endsWith("_id")) {
            return idOf(values.get(key.substring(0, key.length() - 3)));
        }
        int dot = key.indexOf('.');
        if (dot < 0) {
            // An unknown name with no dot gives null in this stub, whereas the host's record
            // throws for a property its type does not define.
            return null;
        }
        Object ref = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        return "id".equals(rest) ? ref : null;
    }

    public void set(String key, Object value) {
        if (key.endsWith("_id") && !values.containsKey(key)) {
            key = key.substring(0, key.length() - 3);
        }
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = idOf(get(key));
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = idOf(get(key));
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object rows = values.get(key);
        if (rows == null) {
            rows = new DynamicObjectCollection(key);
            values.put(key, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    /** A deep copy, as the host's store hands out and keeps. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getEntryKey());
            rows.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        return value;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
