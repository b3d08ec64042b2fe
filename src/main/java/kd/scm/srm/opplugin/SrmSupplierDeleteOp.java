/*
 * Before a supplier delete runs, removes srm_user records whose number equals the phone of a
 * supplier being deleted, and cancels the delete when no user record was removed.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 删除时同步删除对应手机号的用户
 **/
public class SrmSupplierDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        List<String> fieldKeys = e.getFieldKeys();
        // phone is loaded so that beforeExecuteOperationTransaction can read it.
        fieldKeys.add("phone");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        String operationKey = e.getOperationKey();
        // The match ignores case, and other operation keys pass through untouched.
        if ("delete".equalsIgnoreCase(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            List<String> phones = new ArrayList<>(dataEntities.length);

            for (DynamicObject bill : dataEntities) {
                phones.add(bill.getString("phone"));
            }

            // All phones go into a single delete, and the returned count covers every removed
            // user. Deleting two suppliers where only one matching user exists still gives 1, so
            // the delete proceeds.
            int number = DeleteServiceHelper.delete("srm_user", new QFilter[]{
                    new QFilter("number", "in", phones)
            });

            // A count of zero cancels the whole supplier delete with a localized message.
            if (number <= 0) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("用户删除失败，请稍后再试", "SrmSupplierDeleteOp_0",
                        "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}
