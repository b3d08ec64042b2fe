/*
 * Deletes the evaluation task documents (srm_score) linked to each evaluation plan in the
 * operation, after the registered validator has checked the plans. Each plan's id is matched
 * against taskbillid. The matches are removed through the deletedata operation with validation,
 * rights and data-permission checks bypassed. A failed delete is logged and stops the plan
 * operation.
 */
package kd.scm.srm.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.srm.opplugin.validator.SrmEvaPlanUnPushValidator;

/**
 * 评估计划撤销下推，删除下游评估任务单
 *
 */
public final class SrmEvaPlanUnPushOp extends AbstractOperationServicePlugIn {

    private Log log = LogFactory.getLog(this.getClass().getName());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The transaction step itself reads only id from each plan.
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("bizstatus");
        e.getFieldKeys().add("groupevaplanno");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject rowData : dataEntities) {
            long id = rowData.getLong("id");
            // Task documents whose taskbillid equals the plan id; a plan with none yields an empty
            // array for the delete.
            DynamicObject[] srm_score = BusinessDataServiceHelper.load("srm_score", "id,billno,taskbillid,billstatus,bizstatus", new QFilter[]{new QFilter("taskbillid", "=", id)});
            OperateOption option = OperateOption.create();
            // The flags are passed as the string "true", and the operation receives a copy of the
            // option.
            option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
            option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
            option.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
            OperationResult operationResult = OperationServiceHelper.executeOperate("deletedata", "srm_score", srm_score, option.copy());
            // Failure is logged at info level and stops the plan operation.
            if (!operationResult.isSuccess()) {
                log.info("删除下游评估任务单失败" + operationResult.getAllErrorOrValidateInfo() + operationResult.getMessage());
                CommonUtil.check(operationResult);
            }
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Adds the validator that checks the plans for this operation.
        e.addValidator(new SrmEvaPlanUnPushValidator());
    }
}
