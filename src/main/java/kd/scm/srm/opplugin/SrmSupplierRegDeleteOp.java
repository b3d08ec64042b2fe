/*
 * Deletes supplier registrations. Before the transaction, it refuses to delete more than one valid
 * record or a record that is in workflow. Inside the transaction, it deletes srm_user records by
 * credit code and the adm_supplierreg records that share the registration ids. A cancel in the
 * early checks therefore prevents both deletions. It also registers a validator and sets
 * pds_sup_aptitude as the value of ignorerefentityids on the operation's option.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.srm.opplugin.validator.SrmSupplierRegDeleteValidator;

/**
 * 注册信息删除插件
 **/
public class SrmSupplierRegDeleteOp extends AbstractOperationServicePlugIn {

	private Log log = LogFactory.getLog(this.getClass().getName());

    @Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
    	// status and societycreditcode are read in beginOperationTransaction, and the other keys
    	// are loaded alongside them.
    	List<String> fieldKeys = e.getFieldKeys();
    	fieldKeys.add("name");
    	fieldKeys.add("status");
    	fieldKeys.add("auditstatus");
    	fieldKeys.add("societycreditcode");
        fieldKeys.add("executeresult");
        fieldKeys.add("billno");
        fieldKeys.add("enable");
    }

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

		// 单笔删除
		List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
		// Counts only records that passed validation: three valid rows cancel the whole delete,
		// while zero or one row passes.
		if (validExtDataEntities.size() > 1) {
			e.setCancelMessage(ResManager.loadKDString("有且只能删除一条数据", "SrmSupplierRegDeleteOp_0", "scm-srm-opplugin", new Object[0]));
			e.cancel = true;
			return;
		}

		// 判断不是流程中才可以删除
		for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
			DynamicObject supplierregObj = extendedDataEntity.getDataEntity();
			// The workflow check is made with the id as a string, and a record in process cancels
			// the delete.
			if (WorkflowServiceHelper.inProcess(supplierregObj.getString("id"))) {
				e.setCancelMessage(ResManager.loadKDString("不允许删除处于流程中的数据", "SrmSupplierRegDeleteOp_1", "scm-srm-opplugin", new Object[0]));
				e.cancel = true;
				return;
			}
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		List<Object> pkList = new ArrayList<>(10);
		List<String> creditList = new ArrayList<>(10);
		// pkList takes every record but creditList only those with status A or B. Users are
		// therefore removed only for registrations in those statuses, while the adm_supplierreg
		// record of every registration is deleted.
		for (DynamicObject supplierregObj : e.getDataEntities()) {
			Object status = supplierregObj.get("status");
			if (status.toString().equals("A") || status.toString().equals("B")) {
				String credit = supplierregObj.getString("societycreditcode");
				creditList.add(credit);

			}
			Object pkValue = supplierregObj.getPkValue();
			pkList.add(pkValue);
		}

		// 状态为A或B的单据，直接删除用户信息
		DeleteServiceHelper.delete("srm_user", new QFilter[]{
				new QFilter("creditno", "in", creditList)
		});

		// 删除同步到的 注册资料
		deleteAdmSupplierReg(pkList);
	}

	// 删除同步到的 填写注册资料
	private void deleteAdmSupplierReg(List<Object> pkList) {
		// An empty key list returns early, so no load or delete is issued.
		if (pkList == null || pkList.isEmpty()) {
			return;
		}
		// These flags make the downstream delete run without validation, right or data-permission
		// checks.
		OperateOption option = OperateOption.create();
		option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
		option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
		option.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
		// Loads adm_supplierreg by the registration ids themselves, so only records sharing an id
		// with the deleted registrations are removed.
		DynamicObject[] adm_supplierregs = BusinessDataServiceHelper.load("adm_supplierreg",
				"id,billno,status,enable", new QFilter[] {
						new QFilter("id", "in", pkList)
		});
		OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "adm_supplierreg",
				adm_supplierregs, option.copy());
		// A failed delete is only logged, and the registration delete continues.
		if (!operationResult.isSuccess()) {
			log.info("调用填写注册资料的删除失败" + operationResult.getAllErrorOrValidateInfo() + operationResult.getMessage());
		}
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new SrmSupplierRegDeleteValidator());
		// Sets ignorerefentityids on this operation's own option while validators are being added.
		getOption().setVariableValue("ignorerefentityids", "pds_sup_aptitude");
	}
}
