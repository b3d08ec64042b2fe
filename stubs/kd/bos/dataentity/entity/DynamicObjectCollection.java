/*
 * Stand-in for the host platform's row list, not the host itself: the entry rows of a record, or the
 * rows of a query.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String entryKey;

    public DynamicObjectCollection(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entryKey));
        add(row);
        return row;
    }
}
