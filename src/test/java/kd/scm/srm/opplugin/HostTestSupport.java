/*
 * Provides helpers shared by the operation tests. Records are built from alternating field and
 * value pairs and stored through SaveServiceHelper. Their primary keys then identify them when
 * operations, reloads and pushes run. HostStore is cleared before every test, so counts and
 * lookups see only what that test saved.
 */
package kd.scm.srm.opplugin;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.HostStore;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Saves records and runs operations and pushes as the host does, on an empty store per test. */
abstract class HostTestSupport {

    @BeforeEach
    void emptyStore() {
        HostStore.clear();
    }

    static DynamicObject record(String entity, Object... keyValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Pairs are read two at a time, so keyValues needs an even length with a String in every
        // key position. An odd length throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return record;
    }

    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject record = record(entity, keyValues);
        // Callers later use getPkValue on the returned record to run, reload or push it.
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    static DynamicObject load(String entity, DynamicObject record) {
        // Tests treat a null result as proof that the record was deleted.
        return BusinessDataServiceHelper.loadSingle(record.getPkValue(), entity);
    }

    static OperationResult run(String operationKey, String entity, DynamicObject... records) {
        return run(operationKey, entity, OperateOption.create(), records);
    }

    static OperationResult run(String operationKey, String entity, OperateOption option, DynamicObject... records) {
        // Only primary keys reach executeOperate, so the records must already be saved.
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = records[i].getPkValue();
        }
        return OperationServiceHelper.executeOperate(operationKey, entity, ids, option);
    }

    /** Runs the operation with one registration entry taken out and expects it to fail; the entry is put back. */
    static KDBizException failsWithout(String resource, String key, Executable operation) {
        Properties registration = HostStore.registration(resource);
        // remove returns the old value, which is kept so the finally block can put the entry back
        // even when the operation does not throw and assertThrows fails.
        Object value = registration.remove(key);
        try {
            return assertThrows(KDBizException.class, operation);
        } finally {
            registration.put(key, value);
        }
    }

    static List<DynamicObject> push(String source, String target, DynamicObject record) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(source);
        args.setTargetEntityNumber(target);
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(record.getPkValue());
        List<ListSelectedRow> rows = new ArrayList<>();
        rows.add(row);
        args.setSelectedRows(rows);
        // Exactly one selected row is pushed. Tests read the first created target.
        return ConvertServiceHelper.push(args).getTargets();
    }
}
