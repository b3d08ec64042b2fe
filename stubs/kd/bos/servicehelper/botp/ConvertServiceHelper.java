/*
 * Stand-in for the host platform's conversion service, not the host itself. It reads the rule
 * (convertrules.properties: "source.target = targetfield:sourcefield,... [plug-in class]"), maps
 * each selected source record into a new target record and runs the plug-in's afterFieldMapping.
 */
package kd.bos.servicehelper.botp;

import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.HostStore;

public class ConvertServiceHelper {

    private static final Properties RULES = HostStore.registration("convertrules.properties");

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String target = args.getTargetEntityNumber();
        String rule = RULES.getProperty(args.getSourceEntityNumber() + "." + target);
        if (rule == null) {
            result.getBillReports().add(new SourceBillReport("no conversion rule to " + target));
            return result;
        }
        String[] parts = rule.trim().split("\\s+");
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = HostStore.get(args.getSourceEntityNumber(), row.getPrimaryKeyValue());
            if (source == null) {
                result.getBillReports().add(new SourceBillReport("source bill " + row.getPrimaryKeyValue() + " not found"));
                continue;
            }
            DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(target));
            for (String mapping : parts[0].split(",")) {
                String[] fields = mapping.split(":");
                bill.set(fields[0], source.get(fields[1]));
            }
            result.getTargets().add(bill);
            targets.add(target, new ExtendedDataEntity(bill));
        }
        // Only afterFieldMapping runs, once for all mapped bills, while the host also raises the
        // plug-in's other conversion events around the mapping.
        if (parts.length > 1) {
            AbstractConvertPlugIn plugIn = HostStore.newPlugIn(parts[1]);
            plugIn.afterFieldMapping(new AfterFieldMappingEventArgs(targets));
        }
        return result;
    }
}
