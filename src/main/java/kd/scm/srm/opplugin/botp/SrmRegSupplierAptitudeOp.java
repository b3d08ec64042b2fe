/*
 * Completes each converted srm_aptitudeexam bill from its linked certification application after
 * field mapping. When an application is linked, the bill's type is set to 0 and the application's
 * business type and category rows are queried. If rows come back, the supplier entry is cleared
 * and the business type and its five process flags are copied. Access nodes are built when the new
 * access flow is on. One category row per queried row is added when category configuration is on
 * for the bill's organization.
 */
package kd.scm.srm.opplugin.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.srm.common.util.AccessNodeUtil;
import kd.scm.srm.common.util.SrmCategoryConfigUtil;

/**
 * 
 * 供应商注册信息登记表
 */
public class SrmRegSupplierAptitudeOp extends AbstractConvertPlugIn {

	@Override
	public void afterFieldMapping(AfterFieldMappingEventArgs e) {

		ExtendedDataEntity[] extdataentities = e.getTargetExtDataEntitySet().FindByEntityKey("srm_aptitudeexam");
		for (ExtendedDataEntity extdataentity : extdataentities) {
			DynamicObject bill = extdataentity.getDataEntity();
			DynamicObject certificationapply = bill.getDynamicObject("certifiapply");
			// 供应商分录
			DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
			// The organization id later decides whether category rows are added.
			long org = bill.getLong("org_id");
			if (certificationapply != null) {
				bill.set("type", "0");
				// 认证申请单
				DynamicObjectCollection collection = QueryServiceHelper.query("srm_certificationapply",
						"biztype,categoryentity.category category,categoryentity.material material,categoryentity.categorytype categorytype",
						new QFilter[] { new QFilter("id", "=", certificationapply.getPkValue()) });

				// With no matching rows the bill keeps its mapped entries; only the type has
				// changed.
				if (collection != null && !collection.isEmpty()) {
					// 清空供应商
					entryentity.clear();
					// 在master中设置资质业务类型
					Long bizTypeId = collection.get(0).getLong("biztype");
					// Every queried row comes from the same application and so carries the same
					// header biztype, which is why the first row is used.
					bill.set("entertype_id", bizTypeId);
					
					DynamicObject bizType = BusinessDataServiceHelper.loadSingleFromCache(collection.get(0).getLong("biztype"), "srm_biztype");
					
					if(SrmCommonUtil.enableNewAccessFlow()) {
						// 准入节点数据
						DynamicObjectCollection nodeApList = bill.getDynamicObjectCollection("entry_node");
						// 资质类型节点数据
						DynamicObjectCollection nodeTypeList = bizType.getDynamicObjectCollection("entryentity");
						// 必选准入节点
						Map<String, DynamicObject>  mandNumberMap = AccessNodeUtil.getNodeNumberMap(null, "1");
						
						// 准入节点处理
						mandNumberMap.remove("srm_aptitudeexam");
						// 资质类型包含的准入节点
						if (nodeTypeList != null && !nodeTypeList.isEmpty())
						{
							for (DynamicObject nodeType : nodeTypeList) {
								DynamicObject node = nodeType.getDynamicObject("accessnode");
								String  billnumber =  node.getString("bizobject_id");
								// 判断必选准入节点中是否已存在该类型的准入节点
								DynamicObject  temp =  mandNumberMap.get(billnumber);
								// Business-type nodes that are also mandatory are skipped here so
								// the loop below adds them once; for example, with mandatory node
								// A and type nodes A and B, the rows come out as B, then A.
								if(temp == null)
								{
									DynamicObject  newnode = nodeApList.addNew();
									newnode.set("accessnode_id", node.getLong("id"));
								}
							}
						}
						// 加入其它必选准入节点
						for(DynamicObject node : mandNumberMap.values())
						{
							DynamicObject  newnode = nodeApList.addNew();
							newnode.set("accessnode_id", node.getLong("id"));
						}
					}
					
					
					// 准入流程
					bill.set("ischgflow", bizType.getString("ischgflow"));
					// 准入场景
					bill.set("isscene", bizType.getString("isscene"));
					// 寄样检测
					bill.set("issample", bizType.getString("issample"));
					// 物料检测
					bill.set("ismaterial", bizType.getString("ismaterial"));
					// 体系内审批
					bill.set("isapprove", bizType.getString("isapprove"));
					

					// 品牌品类范围控制
					if (SrmCategoryConfigUtil.isCategoryConfig(org)) {
						// One supplier row is added per queried category row, each with fixed
						// isenter, orgstatus and categorystatus values.
						for (DynamicObject cer : collection) {
							DynamicObject addNew = entryentity.addNew();
							addNew.set("category_id", cer.getLong("category"));
							addNew.set("material_id", cer.getLong("material"));
							addNew.set("categorytype", cer.getString("categorytype"));
							addNew.set("isenter", "1");
							addNew.set("orgstatus", "9");
							addNew.set("categorystatus", "9");
						}
					}
				}
			}

		}

	}

}
