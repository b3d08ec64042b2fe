/*
 * Keeps a single enabled portal configuration. The enable operation is cancelled when more than
 * one record is selected. Otherwise, at transaction start, the enable flag is cleared on every
 * srm_compconfig record that currently has it set.
 */
package kd.scm.srm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 供应商门户配置方案启用
 * */
public class SrmCompConfigEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("enable");
    }
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        if(e.getOperationKey().equals("enable")){
            DynamicObject[] selectDyns = e.getDataEntities();
            // Two or more selected records cancel the whole operation with a message; exactly one
            // passes.
            if(selectDyns.length>1){
                e.setCancelMessage(ResManager.loadKDString("只允许启用一个配置方案","SrmCompConfigEnableOp_0", "scm-srm-opplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        if(e.getOperationKey().equals("enable")){
            // Runs inside the transaction, so clearing the other configurations commits or rolls
            // back together with the enable operation.
            DynamicObject[] dyns = BusinessDataServiceHelper.load("srm_compconfig", "enable", new QFilter[]{new QFilter("enable","=","1")});
            for(int i = 0;i<dyns.length;i++){
                DynamicObject dyn = dyns[i];
                dyn.set("enable","0");
            }
            SaveServiceHelper.save(dyns);
        }
    }
}
