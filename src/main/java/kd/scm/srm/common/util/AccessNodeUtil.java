/*
 * Maps access nodes to their bizobject number, keeping query order. Only nodes whose ismust equals
 * the given flag and that also match the caller's filter are included.
 */
package kd.scm.srm.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class AccessNodeUtil {

    private AccessNodeUtil() {
    }

    /**
     * 按是否必选查询准入节点，以节点的单据编码为键
     */
    public static Map<String, DynamicObject> getNodeNumberMap(QFilter filter, String ismust) {
        QFilter mustFilter = new QFilter("ismust", "=", ismust);
        Map<String, DynamicObject> nodeMap = new LinkedHashMap<>();
        for (DynamicObject node : QueryServiceHelper.query("srm_accessnode", "id,bizobject bizobject_id", new QFilter[]{mustFilter, filter})) {
            // If two nodes share a bizobject, the later row replaces the earlier value but keeps
            // the first key's position, as LinkedHashMap does.
            nodeMap.put(node.getString("bizobject_id"), node);
        }
        return nodeMap;
    }
}
