/* Stand-in for the host platform's entity type, not the host itself. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
