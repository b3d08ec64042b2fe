/*
 * Stand-in for the host platform's database, not the host itself: records of each entity kept in
 * memory by id, plus the plug-in registration read from the classpath and the plug-ins it names. Loads hand out copies, and
 * nothing changes here until a record is saved.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HostStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static final Map<String, Properties> REGISTRATIONS = new ConcurrentHashMap<>();

    /** Stores a copy of the record, giving it a new id when it has none. */
    public static void save(DynamicObject record) {
        Object pk = record.getPkValue();
        if (pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty()) {
            pk = IDS.incrementAndGet();
            record.set("id", pk);
        }
        table(record.getDataEntityType().getName()).put(pk.toString(), record.copy());
    }

    public static DynamicObject get(String entity, Object pk) {
        DynamicObject record = pk == null ? null : table(entity).get(pk.toString());
        return record == null ? null : record.copy();
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.matches(record))) {
                found.add(record.copy());
            }
        }
        return found;
    }

    public static boolean remove(String entity, Object pk) {
        return pk != null && table(entity).remove(pk.toString()) != null;
    }

    /** Empties the store, as a new database would be. */
    public static void clear() {
        TABLES.clear();
    }

    /**
     * Copies every table, so that a failed operation can put them back. A stored record is never
     * changed in place (saves replace it with a copy), so the tables share the records.
     */
    public static Map<String, Map<String, DynamicObject>> snapshot() {
        Map<String, Map<String, DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((entity, records) -> copy.put(entity, new LinkedHashMap<>(records)));
        return copy;
    }

    /** Puts back the tables of a snapshot, as a rolled-back transaction does. */
    public static void restore(Map<String, Map<String, DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    /** Reads a registration file from the classpath once; the same entries are handed out afterwards. */
    public static Properties registration(String resource) {
        return REGISTRATIONS.computeIfAbsent(resource, name -> {
            Properties properties = new Properties();
            try (InputStream in = HostStore.class.getResourceAsStream("/" + name)) {
                properties.load(in);
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("cannot read " + name, e);
            }
            return properties;
        });
    }

    /** Creates the plug-in class that a registration names. */
    public static <T> T newPlugIn(String className) {
        try {
            @SuppressWarnings("unchecked")
            T plugIn = (T) Class.forName(className).getDeclaredConstructor().newInstance();
            return plugIn;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }
}
