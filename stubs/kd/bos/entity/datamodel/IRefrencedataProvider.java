/* Stand-in for the host platform's reference data provider, not the host itself. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] objs, IDataEntityType entityType);
}
