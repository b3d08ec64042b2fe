/*
 * Creates evaluation plans from an automatic evaluation template in one of two ways: once per
 * execution date on a schedule, or once per source bill on an operation. Both paths build plans
 * through newPlan and store them with SaveServiceHelper. Only the scheduled path first looks in
 * srm_evaplan for a plan with the same template and date.
 */
package kd.scm.srm.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 评估模板自动推送评估计划服务
 */
public class SrmAutoEvaTplPushService {

    /**
     * 定时推送：按模板和执行日期生成一张评估计划，该日期已生成过则跳过，重试时仍生成
     */
    public void regularPush(Date execDate, Long tplId, Boolean retry) {
        QFilter filter = new QFilter("autoevatpl", "=", tplId).and(new QFilter("execdate", "=", execDate));
        // Boolean.TRUE.equals treats a null retry as false, so null behaves like a first run and
        // the duplicate check still applies.
        if (!Boolean.TRUE.equals(retry) && QueryServiceHelper.queryOne("srm_evaplan", "id", new QFilter[]{filter}) != null) {
            return;
        }
        SaveServiceHelper.save(new DynamicObject[]{newPlan(tplId, execDate, null)});
    }

    /**
     * 操作推送：每张来源单据生成一张评估计划
     */
    public void opPush(List<String> sourceBillIds, Long tplId, Date execDate) {
        // Each source bill id becomes its own plan, and all plans are saved in one call. An empty
        // list gives an empty array.
        DynamicObject[] plans = sourceBillIds.stream().map(sourceBillId -> newPlan(tplId, execDate, sourceBillId)).toArray(DynamicObject[]::new);
        SaveServiceHelper.save(plans);
    }

    /**
     * New plans start with billstatus and bizstatus A. sourceBillId stays null for scheduled
     * pushes.
     */
    private DynamicObject newPlan(Long tplId, Date execDate, String sourceBillId) {
        DynamicObject plan = new DynamicObject(EntityMetadataCache.getDataEntityType("srm_evaplan"));
        plan.set("autoevatpl", tplId);
        plan.set("execdate", execDate);
        plan.set("sourcebillid", sourceBillId);
        plan.set("billstatus", "A");
        plan.set("bizstatus", "A");
        return plan;
    }
}
