/*
 * Writes approval outcomes from a returnData map onto score summary reports and, for review, onto
 * the srm_score bills of the same task. Both public methods load srm_scorerpt by the given keys
 * and then pass bills to writeResult. writeResult copies result and cfmOption into result and
 * opinion, and stores them only when save is true.
 */
package kd.scm.srm.service.list;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 评分汇总单列表服务：回写审批结果和处理意见
 */
public class SrmScoreRptListService {

    /**
     * 处理评审单（汇总单所属评估计划下的评分单）的审批结果和意见
     */
    public void dealReviewReurnData(Map<String, Object> returnData, Object[] pks, boolean save) {
        // Each report's taskbillid selects the srm_score rows with the same taskbillid. The
        // reports themselves are only read here.
        Object[] taskBillIds = Arrays.stream(loadReports(pks)).map(report -> report.getLong("taskbillid")).toArray();
        DynamicObject[] scores = BusinessDataServiceHelper.load("srm_score", "id,taskbillid,result,opinion", new QFilter[]{new QFilter("taskbillid", "in", taskBillIds)});
        writeResult(scores, returnData, save);
    }

    /**
     * 处理汇总单的审批结果和意见，审批同意的汇总单业务状态置为G
     */
    public void dealApproveReurnData(Map<String, Object> returnData, Object[] pks, boolean save) {
        DynamicObject[] reports = loadReports(pks);
        // Only the exact string agree moves reports to bizstatus G. Any other result, such as
        // reject, leaves bizstatus as loaded.
        if ("agree".equals(returnData.get("result"))) {
            for (DynamicObject report : reports) {
                report.set("bizstatus", "G");
            }
        }
        writeResult(reports, returnData, save);
    }

    private DynamicObject[] loadReports(Object[] pks) {
        return BusinessDataServiceHelper.load("srm_scorerpt", "id,taskbillid,bizstatus,result,opinion", new QFilter[]{new QFilter("id", "in", pks)});
    }

    private void writeResult(DynamicObject[] bills, Map<String, Object> returnData, boolean save) {
        for (DynamicObject bill : bills) {
            bill.set("result", returnData.get("result"));
            // The opinion is taken from the cfmOption key, not from a key named opinion.
            bill.set("opinion", returnData.get("cfmOption"));
        }
        // When save is false, the values are set only on the loaded objects and nothing is stored.
        if (save) {
            SaveServiceHelper.save(bills);
        }
    }
}
