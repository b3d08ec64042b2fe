/*
 * Checks evaluation plans before unpush and adds at most one refusal message per plan. The checks
 * run in a fixed order: billstatus must be C, then bizstatus must be A or B, then groupevaplanno
 * must be 0. The first failing check supplies the message and later checks are skipped. For
 * example, a plan with billstatus C and bizstatus C gets only the business-status message.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 评估计划撤销下推校验：仅已审核、未开始或进行中、且不属于综合评估计划的评估计划可撤销下推
 */
public class SrmEvaPlanUnPushValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject plan = dataEntity.getDataEntity();
            String bizstatus = plan.getString("bizstatus");
            if (!"C".equals(plan.getString("billstatus"))) {
                addMessage(dataEntity, ResManager.loadKDString("只有已审核的评估计划才能撤销下推。", "SrmEvaPlanUnPushValidator_0", "scm-srm-opplugin", new Object[0]));
            } else if (!"A".equals(bizstatus) && !"B".equals(bizstatus)) {
                addMessage(dataEntity, ResManager.loadKDString("评估计划的业务状态不允许撤销下推。", "SrmEvaPlanUnPushValidator_1", "scm-srm-opplugin", new Object[0]));
            } else if (plan.getLong("groupevaplanno") != 0L) {
                addMessage(dataEntity, ResManager.loadKDString("属于综合评估计划的评估计划不能撤销下推。", "SrmEvaPlanUnPushValidator_2", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}
