/*
 * Stand-in for the host platform's query service, not the host itself: flat rows from the
 * in-memory store, one per entry row when an entry field is selected. "field alias" names a
 * column, a reference column gives the referenced id, and orderBy sorts by a column's text.
 */
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        String[] columns = selectFields.split(",");
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        for (DynamicObject record : HostStore.find(entityName, filters)) {
            String entry = null;
            for (String column : columns) {
                String path = column.trim().split("\\s+")[0];
                int dot = path.indexOf('.');
                if (dot > 0 && record.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = path.substring(0, dot);
                }
            }
            List<DynamicObject> sources = entry == null ? Collections.singletonList(record) : record.getDynamicObjectCollection(entry);
            for (DynamicObject source : sources) {
                DynamicObject row = new DynamicObject(record.getDataEntityType());
                for (String column : columns) {
                    String[] parts = column.trim().split("\\s+");
                    Object value = entry != null && parts[0].startsWith(entry + ".")
                            ? source.get(parts[0].substring(entry.length() + 1)) : record.get(parts[0]);
                    row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        if (orderBys != null && !orderBys.isBlank()) {
            String[] order = orderBys.trim().split("\\s+");
            // Only the first column is sorted on, and a number compares as text, so 10 comes
            // before 9, while the host orders in the database by the column's value and accepts
            // several columns.
            Comparator<DynamicObject> byColumn = Comparator.comparing(row -> row.getString(order[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byColumn.reversed() : byColumn);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
