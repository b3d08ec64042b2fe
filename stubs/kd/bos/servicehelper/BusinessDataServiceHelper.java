/* Stand-in for the host platform's data loader, not the host itself: reads the in-memory store. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return HostStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = HostStore.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return HostStore.get(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        HostStore.find(entityName, filters).forEach(record -> byId.put(record.getPkValue(), record));
        return byId;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return HostStore.get(entityName, pk);
    }

    /** References here already hold their record or id, so there is nothing more to fill. */
    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
    }
}
