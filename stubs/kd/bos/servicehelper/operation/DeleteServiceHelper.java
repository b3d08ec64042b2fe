/* Stand-in for the host platform's delete service, not the host itself: returns how many records went. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.HostStore;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : HostStore.find(entityName, filters)) {
            count += HostStore.remove(entityName, record.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
