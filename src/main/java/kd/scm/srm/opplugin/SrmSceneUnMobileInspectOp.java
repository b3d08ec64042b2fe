/*
 * Reverses the mobile-review push for each scene-review record: resets its audit status to A,
 * deletes the srm_mobileinspect bills whose sceneno points at it, then saves the record. All of
 * this runs before the operation transaction starts. Delete and save failures are only logged and
 * never cancel the operation.
 */
package kd.scm.srm.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 现场评审撤销移动评审：删除下游移动评审单
 */
public class SrmSceneUnMobileInspectOp extends AbstractOperationServicePlugIn {

    private Log log = LogFactory.getLog(this.getClass().getName());

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Records are handled one at a time, and a record with no linked bills still goes through
        // the delete call and the save.
        for (DynamicObject data : dataEntities) {
            //撤销后把状态还原为创建
            data.set("auditstatus", "A");
            //删除时跳过校验和权限检查
            OperateOption option = OperateOption.create();
            option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
            option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
            option.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
            //下游移动现场评审单删除
            DynamicObject[] mobileinspect = BusinessDataServiceHelper.load("srm_mobileinspect",
                    "id,billstatus,billno,auditentryentity.inspectscore,auditentryentity.inspectattach,auditentryentity.inspectresult,auditentryentity.inspectnote", new QFilter[] {
                    new QFilter("sceneno.id", "=", data.getPkValue())
            });
            // 撤销后将移动评审单状态置为创建
            for (DynamicObject mobileinspectData : mobileinspect) {
                // Only the loaded objects are changed here, and they reach the delete call with
                // billstatus A.
                mobileinspectData.set("billstatus", "A");
            }
            // The delete receives a copy of the option, so the option built for this record is not
            // shared with that call.
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "srm_mobileinspect",
                    mobileinspect, option.copy());
            if (!operationResult.isSuccess()) {
                log.info("删除下游移动现场评审单失败" + operationResult.getAllErrorOrValidateInfo() + operationResult.getMessage());
            }
            //保存现场评审
            OperationResult saveoperationResult = SaveServiceHelper.saveOperate("srm_sceneexam", new DynamicObject[]{data}, null);
            // The save persists the audit status A set at the top of the loop, and a failure is
            // only logged.
            if (!saveoperationResult.isSuccess()) {
                log.info("点击撤销移动评审后现场评审自动保存失败" + saveoperationResult.getAllErrorOrValidateInfo() + saveoperationResult.getMessage());
            }
        }
    }
}
