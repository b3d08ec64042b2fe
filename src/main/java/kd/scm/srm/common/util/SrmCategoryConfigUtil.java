/*
 * Reports whether the organisation has at least one srm_categoryconfig record with enable set to
 * "1". Only the existence of an id is checked.
 */
package kd.scm.srm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class SrmCategoryConfigUtil {

    private SrmCategoryConfigUtil() {
    }

    /**
     * 组织是否启用了品类范围控制配置
     */
    public static boolean isCategoryConfig(long orgId) {
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("enable", "=", "1"));
        return QueryServiceHelper.queryOne("srm_categoryconfig", "id", new QFilter[]{filter}) != null;
    }
}
