/*
 * Handles submission of a complaint bill by loading its status and reply fields, checking each
 * bill, and marking it submitted. One validator rejects bills without a processing reply. The
 * other reads the stored status of the srm_complaintmanage records with the same ids and rejects
 * any bill whose record is not in status B. Bills that pass get complaintstatus B and
 * managecomplaintstatus D in beforeExecuteOperationTransaction.
 */
package kd.scm.srm.opplugin.submit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 
 * 投诉提交操作插件
 *
 */
public class SrmComplaintSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// 加载字段
		List<String> fieldKeys = e.getFieldKeys();
		// Only the listed fields are loaded onto the data entities, so the validators and the
		// status writes below depend on these keys.
		fieldKeys.add("complaintstatus");
		fieldKeys.add("managecomplaintstatus");
		fieldKeys.add("dealback"); 
		fieldKeys.add("status");
		
	}


	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		
		DynamicObject[] dataEntities = e.getDataEntities();
		// The statuses are written before the transaction, so they are saved together with the
		// bill.
		for (DynamicObject dataEntity : dataEntities) {
			
			// 投诉单状态设为已提交
			dataEntity.set("complaintstatus", "B");
			// 管理投诉状态设为已提交
			dataEntity.set("managecomplaintstatus", "D");
		}
	}
	
	/**
	 * Nothing happens after the transaction; all changes are made before it.
	 */
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {


	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 验证是否填写处理回复
		e.addValidator(new AbstractValidator() {

			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				for (ExtendedDataEntity dataEntity : dataEntities) {

					String dealback = dataEntity.getDataEntity().getString("dealback");
					
					// A null or empty reply adds an error message for that bill.
					if (StringUtils.isEmpty(dealback)) {
						this.addMessage(dataEntity, ResManager.loadKDString("请填写“处理回复”。", "SrmComplaintSubmitOp_0", "scm-srm-opplugin", new Object[0]));
					}
				}
			}
		});
		
		// 验证关联的投诉状态是否变更  若管理投诉状态不是已提交打回
		e.addValidator(new AbstractValidator() {

			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				Map<Long, String> pkMap = new HashMap<>(16);
				Set<Long> pkSet = new HashSet<>(16);
				
				// The ids of all submitted bills are collected first, so that a single query
				// fetches every matching management record.
				for (ExtendedDataEntity dataEntity : dataEntities) {
					long id = dataEntity.getDataEntity().getLong("id");
					
					pkSet.add(id);
				}
				
				// srm_complaintmanage
				DynamicObjectCollection srm_complaintmanages = QueryServiceHelper.query("srm_complaintmanage", "id,status", new QFilter[] {new QFilter("id", "in", pkSet)});
				for (DynamicObject srm_complaintmanage : srm_complaintmanages) {
					long id = srm_complaintmanage.getLong("id");
					String status = srm_complaintmanage.getString("status");
					pkMap.put(id, status);
				}
				
				// 遍历提交的数据 若关联的投诉单状态已变更,则打回
				for (ExtendedDataEntity dataEntity : dataEntities) {
					long id = dataEntity.getDataEntity().getLong("id");
					
					String billstatus = pkMap.get(id);
					// An id with no management record maps to null and fails this check, as does
					// any status other than B.
					if (!"B".equals(billstatus)) {
						this.addMessage(dataEntity, ResManager.loadKDString("投诉可能已被撤回，请在列表中刷新数据后重试。", "SrmComplaintSubmitOp_1", "scm-srm-formplugin", new Object[0]));
					}
					
				}
			}
		});
	}

}
