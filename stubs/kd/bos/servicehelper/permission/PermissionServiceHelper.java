/*
 * Stand-in for the host platform's permission service, not the host itself: grants are kept as
 * perm_userperm records (user, entitynum, permitem, org, allorg) in the in-memory store.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.HostStore;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        boolean allOrgs = false;
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("entitynum", "=", entityNum))
                .and(new QFilter("permitem", "=", permItemId));
        for (DynamicObject grant : HostStore.find("perm_userperm", new QFilter[]{filter})) {
            allOrgs |= grant.getBoolean("allorg");
            if (grant.getLong("org") != 0L) {
                orgs.add(grant.getLong("org"));
            }
        }
        return new HasPermOrgResult(orgs, allOrgs);
    }
}
