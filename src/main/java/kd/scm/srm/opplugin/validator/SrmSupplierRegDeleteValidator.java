/*
 * Adds one refusal message for each supplier registration whose auditstatus is C. Registrations in
 * any other audit state get no message from this validator.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 注册信息删除校验：已审核的注册信息不能删除
 */
public class SrmSupplierRegDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if ("C".equals(dataEntity.getDataEntity().getString("auditstatus"))) {
                addMessage(dataEntity, ResManager.loadKDString("已审核的注册信息不能删除。", "SrmSupplierRegDeleteValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}
