/*
 * Reads the collection-content entries configured in srm_rficonfig for one business type and
 * organisation. Both the biztype and org filters must match, and the rows carry each entry's
 * content, required flag and description.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class RfiVisibleUtil {

    private RfiVisibleUtil() {
    }

    /**
     * 按业务类型和组织查询信息收集配置的收集内容分录
     */
    public static DynamicObjectCollection queryRfiContentByBiztype(long bizTypeId, long orgId) {
        QFilter filter = new QFilter("biztype", "=", bizTypeId).and(new QFilter("org", "=", orgId));
        return QueryServiceHelper.query("srm_rficonfig", "entryentity.rficontent,entryentity.required,entryentity.rfidesc", new QFilter[]{filter});
    }
}
