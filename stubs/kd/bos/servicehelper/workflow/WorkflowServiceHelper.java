/*
 * Stand-in for the host platform's workflow service, not the host itself: a running workflow is a
 * wf_execution record whose businesskey names the bill.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.HostStore;

public class WorkflowServiceHelper {

    public static boolean inProcess(String businessKey) {
        return !HostStore.find("wf_execution", new QFilter[]{new QFilter("businesskey", "=", businessKey)}).isEmpty();
    }
}
