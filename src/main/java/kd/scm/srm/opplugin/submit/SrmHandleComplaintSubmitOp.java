/*
 * Marks handled complaints as submitted before the operation's transaction. It sets the handling
 * status, the management bill status, the management complaint status and the complaint status,
 * and fills an empty handler with the current user.
 */
package kd.scm.srm.opplugin.submit;

import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 反馈中心处理投诉单提交操作插件
 */
public class SrmHandleComplaintSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// 加载字段
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("handlecomplaintstatus");
		fieldKeys.add("managebillstatus");
		fieldKeys.add("complaintstatus");
		fieldKeys.add("managecomplaintstatus");
		fieldKeys.add("dealuser");
		// Loading dealuser and its id makes the handler readable in the null check below.
		fieldKeys.add("dealuser.id");
	}


	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			
	            
			// 处理投诉单状态设为已提交
			dataEntity.set("handlecomplaintstatus", "B");
			// 原始单据状态设为已提交
			dataEntity.set("managebillstatus", "B");
			// 管理投诉状态设为已提交
			dataEntity.set("managecomplaintstatus", "D");
			// 投诉状态设为已提交
			dataEntity.set("complaintstatus", "B");
			// 若处理人为空默认为当前用户
			DynamicObject dealuser = dataEntity.getDynamicObject("dealuser");
			// Only an empty handler is replaced; a handler already chosen is kept. The current
			// user is loaded as a full bos_user object, so the reference field receives an object
			// rather than a bare id.
			if (Objects.isNull(dealuser)) {
				DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
						RequestContext.get().getCurrUserId(), "bos_user");
				dataEntity.set("dealuser", dynamicObject);
			}
		}
	}
	
	/**
	 * No work is done after the transaction.
	 */
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {


	}
}
