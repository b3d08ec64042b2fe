/*
 * Reads the newaccessflow switch from srm_param. A missing parameter record counts as off, so the
 * method returns false instead of failing.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public final class SrmCommonUtil {

    private SrmCommonUtil() {
    }

    /**
     * 是否启用新准入流程（srm 参数 newaccessflow）
     */
    public static boolean enableNewAccessFlow() {
        DynamicObject param = QueryServiceHelper.queryOne("srm_param", "newaccessflow", null);
        return param != null && param.getBoolean("newaccessflow");
    }
}
