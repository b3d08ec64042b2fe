/*
 * For each scene-review record in the operation, sets its audit status to E, pushes that record
 * through the conversion service from srm_sceneexam to srm_mobileinspect, and saves the resulting
 * bills. The work runs inside beginOperationTransaction, one record at a time. A failed push stops
 * the operation with the reports' messages; a failed save does not, and is written to the log.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.srm.opplugin.validator.SrmSceneMobileInspectValidator;

/**
 * 现场评审下推移动评审单后保存
 */
public class SrmSceneMobileInspectOp extends AbstractOperationServicePlugIn {

    /**
     * Used only to record failed saves of the generated bills.
     */
    private Log log = LogFactory.getLog(this.getClass().getName());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Each record gets its own push and its own save.
        for (DynamicObject data : dataEntities) {
            //将审核状态置为E
            data.set("auditstatus","E");

            //下推移动评审单
            PushArgs pushArgs = new PushArgs();
            //源单
            pushArgs.setSourceEntityNumber("srm_sceneexam");
            // 指定目标单
            pushArgs.setTargetEntityNumber("srm_mobileinspect");
            // 生成转换报告
            pushArgs.setBuildConvReport(true);
            // The selection holds exactly one row carrying only this record's primary key, so the
            // push converts this record alone.
            List<ListSelectedRow> selectedRowList = new ArrayList<>();
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(data.getPkValue());
            selectedRowList.add(row);
            //设置源单Id
            pushArgs.setSelectedRows(selectedRowList);
            // The push result carries the per-bill conversion reports read on failure and the
            // generated target objects loaded on success.
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
            if (!result.isSuccess()) {
                StringBuilder message = new StringBuilder();
                // Fail messages of every bill report are appended with no separator, so reports
                // with messages A and B give AB.
                result.getBillReports().forEach(
                        billReport -> message.append(billReport.getFailMessage())
                );
                // When no report supplied a message, a localized generic text is used instead.
                if (message.length() == 0) {
                    message.append(ResManager.loadKDString("botp出现异常。", "SrmSceneMobileInspectOp_0", "scm-srm-opplugin", new Object[0]));
                }
                throw new KDBizException(message.toString());
            } else {
                MainEntityType mainType = EntityMetadataCache.getDataEntityType("srm_mobileinspect");
                // 加载目标单的引用数据
                IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
                    @Override
                    public void fillReferenceData(Object[] objs, IDataEntityType entityType) {
                        BusinessDataServiceHelper.loadRefence(objs, entityType);
                    }
                };
                //获取目标单的动态实体
                List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
                DynamicObject[] tarData = targetData.toArray(new DynamicObject[targetData.size()]);
                // Saves the new bills with a null option; a failure here is only logged, and the
                // loop goes on to the next record.
                OperationResult operationResult = SaveServiceHelper.saveOperate("srm_mobileinspect", tarData, null);
                if (!operationResult.isSuccess()) {
                    log.info("下推移动现场评审单后保存失败" + operationResult.getAllErrorOrValidateInfo() + operationResult.getMessage());
                }
            }
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registers the validator for this operation.
        e.addValidator(new SrmSceneMobileInspectValidator());
    }
}
