/*
 * Adds one refusal message for each scene exam whose auditstatus is already E, so a second
 * mobile-inspect push is refused. Exams in any other audit state pass without a message.
 */
package kd.scm.srm.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 现场评审下推移动评审校验：已下推移动评审（审核状态为E）的不能再次下推
 */
public class SrmSceneMobileInspectValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if ("E".equals(dataEntity.getDataEntity().getString("auditstatus"))) {
                addMessage(dataEntity, ResManager.loadKDString("该现场评审已下推移动评审。", "SrmSceneMobileInspectValidator_0", "scm-srm-opplugin", new Object[0]));
            }
        }
    }
}
