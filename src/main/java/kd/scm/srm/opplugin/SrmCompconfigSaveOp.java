/*
 * Stops the save with a business exception when the current user holds the checked srm_compconfig
 * permission in no organization and also lacks permission on all organizations.
 */
package kd.scm.srm.opplugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 门户配置保存失败提示用户没有权限
 */
public class SrmCompconfigSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, null, "srm_compconfig", "4715a0df000000ac");
        // Both conditions must hold to fail: a single permitted organization, or all-organization
        // permission, lets the save continue.
        if (CollectionUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) && !hasPermOrgResult.hasAllOrgPerm()){
            throw new KDBizException(ResManager.loadResFormat(
                    ResManager.loadKDString("用户没有 \"供应商门户配置\" 修改权限，请确认。","SrmCompconfigSaveOp_1","scm-srm-opplugin",new Object[0])
                    ,"SrmCompconfigSaveOp_0","scm-srm-opplugin",new Object[0]));
        }
    }
}
