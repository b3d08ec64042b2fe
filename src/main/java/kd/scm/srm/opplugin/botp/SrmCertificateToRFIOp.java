/*
 * Fills the RFI content entry of each converted srm_issuerfi bill after field mapping. Content
 * configured for the bill's business type and organization is used whenever any exists. Otherwise
 * every enabled pbd_rficontent record with status C is loaded, re-sorted by numeric seqnumber and
 * added as optional rows.
 */
package kd.scm.srm.opplugin.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.RfiVisibleUtil;

/**
 * 供应商证照生成信息收集表
 *
 */
public class SrmCertificateToRFIOp  extends AbstractConvertPlugIn {

    private Log log=  LogFactory.getLog(this.getClass());
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey("srm_issuerfi");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject bill = extendedDataEntity.getDataEntity();
            long orgId = bill.getLong("org.id");
            long bizTypeId = bill.getLong("biztype.id");
            // Both ids are read from the mapped target bill, so the lookup uses the values the
            // conversion rules have just assigned.
            DynamicObjectCollection rfiConfigContents = RfiVisibleUtil.queryRfiContentByBiztype(bizTypeId, orgId);
            DynamicObjectCollection defaultRfiConfigContents = null;
            List<DynamicObject> sortRfiConfigContents = new ArrayList<>();
            // The default list is loaded only when no configured content exists; otherwise
            // sortRfiConfigContents stays empty and is never read.
            if(rfiConfigContents.isEmpty()){
                defaultRfiConfigContents = QueryServiceHelper.query("pbd_rficontent","id,name,seqnumber",new QFilter[]{new QFilter("enable","=","1").and(new QFilter("status", "=", "C"))},"seqnumber");
                try{
                    // Each seqnumber is parsed as an int, so 9 sorts before 10 whatever order the
                    // query returned.
                    sortRfiConfigContents = defaultRfiConfigContents.stream().sorted((x,y) -> Integer.parseInt(x.getString("seqnumber"))-Integer.parseInt(y.getString("seqnumber"))).collect(Collectors.toList());
                }catch (Exception numberFormatException){
                    // If any seqnumber is missing or not an integer, parsing throws; the error is
                    // logged and the rows keep the query's seqnumber order.
                    log.error("排序失败："+numberFormatException.getMessage());
                    sortRfiConfigContents = defaultRfiConfigContents;
                }
            }
            DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
            if(!rfiConfigContents.isEmpty()){
                for (DynamicObject data : rfiConfigContents) {
                    DynamicObject newRow = entryentity.addNew();
                    // Configured rows expose their entry fields under the entryentity prefix, and
                    // each returned row becomes one new target row with its content, required flag
                    // and description.
                    newRow.set("rficontent_id",data.get("entryentity.rficontent"));
                    newRow.set("required",data.getBoolean("entryentity.required"));
                    newRow.set("rfidesc",data.getString("entryentity.rfidesc"));
                }
            }else if(!sortRfiConfigContents.isEmpty()){
                for (DynamicObject data : sortRfiConfigContents) {
                    DynamicObject newRow = entryentity.addNew();
                    // Default rows set only the content id; they are never required and carry no
                    // description.
                    newRow.set("rficontent_id",data.getLong("id"));
                    newRow.set("required",false);
                }
            }
        }
    }
}
