/*
 * Re-runs the automatic evaluation push for each selected log record, then marks every one of
 * those records with execution status D. onPreparePropertys loads the template id, source bill id
 * and execution date. beforeExecuteOperationTransaction reads them per record and passes them to
 * retry, which calls the push service chosen by the template's exectype. endOperationTransaction
 * then sets and saves the status on the same records.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 自动推送日志重试
 *
 */
public final class SrmAutoEvaLogRetryOp extends AbstractOperationServicePlugIn {

    private Log log = LogFactory.getLog(this.getClass());

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields read later from each record; tplid must hold a numeric string, since retry parses
        // it with Long.parseLong.
        e.getFieldKeys().add("tplid");
        e.getFieldKeys().add("exectplversion");
        e.getFieldKeys().add("execdate");
        e.getFieldKeys().add("sourcebillid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            String tplId = data.getString("tplid");
            String sourceBillid = data.getString("sourcebillid");
            Date execDate = data.getDate("execdate");
            // One retry, and at most one service call, per record, made before the transaction.
            retry(tplId, sourceBillid, execDate);
        }
    }

    /**
     * 根据执行日志要求重试
     *
     */
    private void retry(String tplId, String sourceBillid, Date execDate) {
        // A missing template returns null and falls to the log branch instead of pushing.
        DynamicObject srm_autoevatpl = QueryServiceHelper.queryOne("srm_autoevatpl", "id,exectype", new QFilter[]{new QFilter("id", "=", Long.parseLong(tplId))});
        if (srm_autoevatpl != null) {
            String exectype = srm_autoevatpl.getString("exectype");
            // exectype 1 calls regularPush with the date, template id and a true flag; exectype 2
            // calls opPush with a one-element list holding the source bill id; any other value
            // does nothing.
            if ("1".equals(exectype)) {
                DispatchServiceHelper.invokeBizService("scm", "srm", "SrmAutoEvaTplPushService", "regularPush", new Object[]{execDate, Long.parseLong(tplId), true});
            } else if ("2".equals(exectype)) {
                List<String> sourceBillids = new ArrayList<>(10);
                sourceBillids.add(sourceBillid);
                DispatchServiceHelper.invokeBizService("scm", "srm", "SrmAutoEvaTplPushService", "opPush", new Object[]{sourceBillids, Long.parseLong(tplId), execDate});
            }
        } else {
            log.info("该评估模板不存在，重试失败。@tplId:" + tplId + "@sourceBillid" + sourceBillid + "@execDate" + execDate);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            // Set regardless of whether retry found a template or pushed anything; all records are
            // saved in one call.
            data.set("execstatus", "D");
        }
        SaveServiceHelper.save(dataEntities);
    }
}
