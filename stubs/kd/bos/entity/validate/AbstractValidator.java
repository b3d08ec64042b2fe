/* Stand-in for the host platform's validator base, not the host itself: collects an error per record. */
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, String> errors = new LinkedHashMap<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        // Messages for one record are joined with a space into one entry, whereas the host keeps
        // each as its own error.
        errors.merge(dataEntity, message, (first, next) -> first + " " + next);
    }

    public Map<ExtendedDataEntity, String> getErrors() {
        return errors;
    }
}
