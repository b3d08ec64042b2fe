/*
 * Stand-in for the host platform's operation runner, not the host itself. It reads the operation's
 * registration (operations.properties: "entity.opkey = type [plug-in class]") and runs the plug-in
 * in the host's order: onPreparePropertys, onAddValidators, the validators (unless ignoreValidation
 * is set), beforeExecuteOperationTransaction, beginOperationTransaction, the type's own effect
 * (save, delete, enable, disable or donothing), endOperationTransaction, afterExecuteOperation.
 * A KDBizException from the transaction steps puts the store back as it was before them and
 * reaches the caller, as a rolled-back transaction does.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.HostStore;

public class OperationServiceHelper {

    private static final Properties OPERATIONS = HostStore.registration("operations.properties");

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject record = HostStore.get(entityNumber, id);
            if (record != null) {
                records.add(record);
            }
        }
        return executeOperate(operationKey, entityNumber, records.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        String registration = OPERATIONS.getProperty(entityNumber + "." + operationKey);
        if (registration == null) {
            result.setSuccess(false);
            result.setMessage("operation " + operationKey + " is not registered on " + entityNumber);
            return result;
        }
        String[] parts = registration.trim().split("\\s+");
        AbstractOperationServicePlugIn plugIn = parts.length > 1 ? HostStore.newPlugIn(parts[1]) : new AbstractOperationServicePlugIn() { };
        plugIn.setOption(option == null ? OperateOption.create() : option);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorArgs);

        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject record : dataEntities) {
            valid.add(new ExtendedDataEntity(record));
        }
        if (!"true".equals(plugIn.getOption().getVariableValue("ignoreValidation"))) {
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.setDataEntities(valid.toArray(new ExtendedDataEntity[0]));
                validator.validate();
                valid.removeAll(validator.getErrors().keySet());
                result.getAllErrorOrValidateInfo().addAll(validator.getErrors().values());
            }
        }
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        if (valid.isEmpty() && dataEntities.length > 0) {
            return result;
        }
        DynamicObject[] data = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, data, valid);
        plugIn.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        Map<String, Map<String, DynamicObject>> snapshot = HostStore.snapshot();
        try {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, data));
            for (DynamicObject record : data) {
                if ("enable".equals(parts[0]) || "disable".equals(parts[0])) {
                    record.set("enable", "enable".equals(parts[0]) ? "1" : "0");
                }
                if ("delete".equals(parts[0])) {
                    HostStore.remove(entityNumber, record.getPkValue());
                } else if (!"donothing".equals(parts[0])) {
                    HostStore.save(record);
                }
                result.getSuccessPkIds().add(record.getPkValue());
            }
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, data));
        } catch (KDBizException e) {
            HostStore.restore(snapshot);
            throw e;
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, data));
        return result;
    }
}
