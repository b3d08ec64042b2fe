/* Stand-in for the host platform's selected list row, not the host itself. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private Object primaryKeyValue;

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
}
