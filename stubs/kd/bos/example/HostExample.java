/*
 * Stand-in for the host's part in a user's click, not the host itself: saves three portal
 * configurations (the first enabled), runs the registered srm_compconfig enable operation on the
 * third and prints the result and each configuration's enable flag afterwards.
 */
package kd.bos.example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class HostExample {

    public static void main(String[] args) {
        DynamicObject[] configs = new DynamicObject[3];
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new DynamicObject(EntityMetadataCache.getDataEntityType("srm_compconfig"));
            configs[i].set("name", "portal scheme " + (i + 1));
            configs[i].set("enable", i == 0 ? "1" : "0");
        }
        SaveServiceHelper.save(configs);
        OperationResult result = OperationServiceHelper.executeOperate("enable", "srm_compconfig",
                new Object[]{configs[2].getPkValue()}, OperateOption.create());
        System.out.println("enable srm_compconfig: success=" + result.isSuccess() + " ids=" + result.getSuccessPkIds() + " " + result.getMessage());
        for (DynamicObject config : BusinessDataServiceHelper.load("srm_compconfig", "name,enable", null)) {
            System.out.println("  " + config.getString("name") + " enable=" + config.getString("enable"));
        }
    }
}
