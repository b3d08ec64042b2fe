/*
 * Directly approves or rejects score summary reports. Selected reports are grouped by task bill
 * id, and each group is handled under a distributed lock keyed by that id. For each group, an
 * approval message is sent and review and summary opinions are written through the list service.
 * On agreement, synsupgrade runs, a failed synsupgrade stops the operation, and the linked group
 * evaluation plan may be marked ready for summary calculation. That mark is set only when no plan
 * under the group has status A or B and every score report of those plans has status G or Z.
 */
package kd.scm.srm.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.srm.service.list.SrmScoreRptListService;

/**
 * 评分汇总直接审核的op插件
 */
public final class SrmScoreRptDirectApproveOp extends AbstractOperationServicePlugIn {

    /**
     * Created lazily by getServiceRpt and reused for every task-bill group in the same operation.
     */
    private SrmScoreRptListService srmScoreRptListService;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // taskbillid is needed to group the reports in beginOperationTransaction.
        e.getFieldKeys().add("taskbillid");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        // 按任务单分组单据
        Map<Long, List<Object>> reportMap = new HashMap<>(16);
        // Groups primary keys by task bill: records with taskbillid 7, 7 and 9 give {7:[pk1,pk2],
        // 9:[pk3]}, so two locked rounds follow.
        for (DynamicObject data : dataEntities) {
            long taskbillid = data.getLong("taskbillid");
            List<Object> pkList = reportMap.get(taskbillid);
            if (pkList == null) {
                pkList = new ArrayList<>(10);
            }
            pkList.add(data.getPkValue());
            reportMap.put(taskbillid, pkList);
        }

        // 遍历调用审批的方法
        for (Map.Entry<Long, List<Object>> entry : reportMap.entrySet()) {
            Long taskbillid = entry.getKey();
            List<Object> pkList = entry.getValue();
            // 添加分布式锁
            final String lockKey = "/scm/srm/opplugin/directapprove/" + taskbillid;
            DLock lock = DLock.create(lockKey);
            lock.lock();
            try {
                String operationKey = e.getOperationKey();
                // 调用审批的方法
                handleScoreRptDirectApprove(pkList, operationKey);
            } finally {
                lock.unlock();
            }
        }
    }

    private void handleScoreRptDirectApprove(List<Object> pkList, String operationKey) {

        // 获取操作参数中的cfmOption
        Map<String, String> variables = operateOption.getVariables();
        // cfmOption defaults to an empty string when the operation option does not carry it.
        String cfmOption = "";
        if (variables.containsKey("cfmOption")) {
            cfmOption = operateOption.getVariableValue("cfmOption");
        }
        // 记录审批结果
        HashMap<String, Object> returnData = new HashMap<>(16);
        returnData.put("cfmOption", cfmOption);
        // Only the key directapprove_exec counts as agreement, and any other operation key is
        // treated as a rejection.
        if (operationKey.equals("directapprove_exec")) {
            returnData.put("result", "agree");
        } else {
            returnData.put("result", "reject");
        }

        SrmScoreRptListService serviceRpt = getServiceRpt();
        // One option with ishasright set is shared, by copy, by the sendapprovemsg and synsupgrade
        // calls.
        OperateOption option = OperateOption.create();
        //跳过权限校验
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        Object[] primaryKeyValues = pkList.toArray(new Object[pkList.size()]);
        // 发送审批消息
        OperationServiceHelper.executeOperate("sendapprovemsg", "srm_scorerpt", primaryKeyValues, option.copy());
        // 处理评审单的处理意见
        serviceRpt.dealReviewReurnData(returnData, primaryKeyValues, true);
        // 处理汇总单的处理意见
        serviceRpt.dealApproveReurnData(returnData, primaryKeyValues, true);

        // 如果直接审核同意就执行synsupgrade操作并回写综合评审计划的状态
        Object result = returnData.get("result");
        if (Objects.nonNull(result) && "agree".equals(result.toString())) {
            CommonUtil.check(OperationServiceHelper.executeOperate("synsupgrade", "srm_scorerpt", primaryKeyValues, option.copy()));
            writeBackGroupEvaPlanCalStatus(pkList);
        }
    }

    /**
     * Returns the cached service, creating it on first use.
     */
    protected SrmScoreRptListService getServiceRpt() {
        if (Objects.isNull(srmScoreRptListService)) {
            srmScoreRptListService = new SrmScoreRptListService();
            return srmScoreRptListService;
        }
        return srmScoreRptListService;
    }

    /**
     * 修改综合评审计划的是否可统计字段为是
     */
    private void writeBackGroupEvaPlanCalStatus(List<Object> pkList) {

        // 获取评分汇总单的任务单
        if (pkList == null || pkList.isEmpty()) {
            return;
        }
        // All keys in pkList share one task bill because the caller grouped them by it, so the
        // first report is enough to find that bill.
        DynamicObject curBill = QueryServiceHelper.queryOne("srm_scorerpt", "id,taskbillid", new QFilter[]{new QFilter("id", "=", pkList.get(0))});
        long taskbillid = curBill.getLong("taskbillid");
        // 评审计划中获取外部综合评审计划的id
        DynamicObject srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan", "id,groupevaplanno", new QFilter[]{new QFilter("id", "=", taskbillid)});
        // 如果未查到，再去批量评审计划中查
        if (srm_evaplan == null) {
            // A task bill id not found among ordinary evaluation plans is looked up among batch
            // evaluation plans.
            srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan_batch", "id,groupevaplanno", new QFilter[]{new QFilter("id", "=", taskbillid)});
        }
        if (srm_evaplan != null) {
            Long groupevaplanno = srm_evaplan.getLong("groupevaplanno");
            // A zero groupevaplanno leaves no group evaluation plan to write back to.
            if (groupevaplanno != null && groupevaplanno != 0) {
                writeBackGroupEvaPlanCalStatus(groupevaplanno);
            }
        }
    }

    /**
     * 查询综合评审计划及其评审计划下的评分汇总单状态
     *
     * @param groupevaplanno
     */
    private void writeBackGroupEvaPlanCalStatus(Long groupevaplanno) {
        // 先查组评计划下的评审计划的id
        DynamicObjectCollection srm_evaplan = QueryServiceHelper.query("srm_evaplan", "id,bizstatus,groupevaplanno", new QFilter[]{new QFilter("groupevaplanno", "=", groupevaplanno)});
        if (srm_evaplan == null || srm_evaplan.isEmpty()) {
            // Falls back to batch plans only when no ordinary plan references the group.
            srm_evaplan = QueryServiceHelper.query("srm_evaplan_batch", "id,bizstatus,groupevaplanno", new QFilter[]{new QFilter("groupevaplanno", "=", groupevaplanno)});
        }
        // 先判断评审计划的状态
        Set<Long> evaplanIds = new HashSet<>(16);
        boolean wb = true;
        // There is no break here because every plan id must still be collected for the
        // score-report query below.
        for (DynamicObject evaplan : srm_evaplan) {
            String bizstatus = evaplan.getString("bizstatus");
            // 有一个状态为A或B则不回写
            if ("A".equals(bizstatus) || "B".equals(bizstatus)) {
                wb = false;
            }
            long evaplanId = evaplan.getLong("id");
            evaplanIds.add(evaplanId);
        }
        // 再去评分汇总单中判断状态
        DynamicObjectCollection srm_scorerpt = QueryServiceHelper.query("srm_scorerpt", "id,bizstatus", new QFilter[]{new QFilter("taskbillid", "in", evaplanIds)});
        // Stops at the first report outside G and Z, since one such report is enough to block the
        // write-back. If neither plan query found anything, the plan check leaves wb true and only
        // this query can clear it.
        for (DynamicObject scorerpt : srm_scorerpt) {
            String bizstatus = scorerpt.getString("bizstatus");
            // 有一个状态既不是G也不是Z则不回写
            if (!"G".equals(bizstatus) && !"Z".equals(bizstatus)) {
                wb = false;
                break;
            }
        }
        if (wb) {
            // 所有评分汇总单都是G或Z时修改可汇总字段为是
            DynamicObject groupevaplan = BusinessDataServiceHelper.loadSingle("srm_groupevaplan", "id,billno,billstatus,cansumcalculate", new QFilter[]{new QFilter("id", "=", groupevaplanno)});
            // cansumcalculate is stored as the text 1 and saved directly, without running an
            // operation on the group plan.
            groupevaplan.set("cansumcalculate", "1");
            SaveServiceHelper.save(new DynamicObject[]{groupevaplan});
        }
    }
}
