/*
 * When an evaluation template whose exectype is 2 is disabled, removes the event subscription and
 * the event built from its bill object and operation. Both names are the bill object number, a
 * dot, the operation key and the .eva suffix, as in tbm_sourcebill.submit.eva. The subscription is
 * matched on number and the event on numberview. The subscription is deleted first and then the
 * event; a KDBizException from either delete is logged as a warning, so the disable continues.
 */
package kd.scm.srm.opplugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.ExceptionUtil;

/**
 * 评估模板禁用操作
 *
 */
public final class SrmEvaTplDisableOp extends AbstractOperationServicePlugIn {

    private Log log = LogFactory.getLog(this.getClass());
    private static final String SUFFIX_EVA = ".eva";
    private static final String EVT_SUBSCRIPTION = "evt_subscription";
    private static final String SPLIT = "-";
    private static final String EVT_EVENT = "evt_event";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
        // Read later through billobject.number, so the referenced object's number must be
        // loadable.
        e.getFieldKeys().add("billobject");
        e.getFieldKeys().add("op");
        e.getFieldKeys().add("exectype");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            String exectype = data.getString("exectype");
            // Templates with any other exectype are skipped.
            if ("2".equals(exectype)) {
                detachEvents(data);
            }
        }
    }

    /**
     * 评估模板停用时，需将关联事件的数据清除
     */
    private void detachEvents(final DynamicObject trigger) {
        // Order matters: the subscription is removed before the event.
        deleteEventSubscription(trigger);
        deleteEvent(trigger);
    }

    private void deleteEvent(final DynamicObject trigger) {
        // eg: tbm_sourcebill.submit.eva
        String billobject = trigger.getString("billobject.number");
        String op = trigger.getString("op");
        String eventNumberView = billobject + "." + op + SUFFIX_EVA;

        // Only ids are loaded; the map keys become the id array for the delete, and no match gives
        // an empty array.
        Map<Object, DynamicObject> idToEventDynMap = BusinessDataServiceHelper.loadFromCache(EVT_EVENT, "id", new QFilter[]{new QFilter("numberview", "=", eventNumberView)});
        try {
            // CommonUtil.check inspects the delete result; a KDBizException is logged with its
            // stack trace instead of propagating, so the template disable still proceeds.
            CommonUtil.check(OperationServiceHelper.executeOperate("delete", EVT_EVENT, idToEventDynMap.keySet().toArray(new Object[0]), OperateOption.create()));
        } catch (KDBizException e) {
            log.warn("kd.scm.srm.opplugin.SrmEvaTplDisableOp.deleteEvent:" + ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * 删除可能存在的同名EventSubscription数据
     */
    private void deleteEventSubscription(final DynamicObject trigger) {
        String billobject = trigger.getString("billobject.number");
        String op = trigger.getString("op");
        String eventNumber = billobject + "." + op;
        // Same name pattern as the event, but matched on number instead of numberview.
        String eventSubscriptionNumber = eventNumber + SUFFIX_EVA;

        Map<Object, DynamicObject> idToSubscriptionDynMap = BusinessDataServiceHelper.loadFromCache(EVT_SUBSCRIPTION, "id", new QFilter[]{new QFilter("number", "=", eventSubscriptionNumber)});
        try {
            // Errors are handled as in deleteEvent: logged and swallowed, so the event deletion
            // still runs.
            CommonUtil.check(OperationServiceHelper.executeOperate("delete", EVT_SUBSCRIPTION, idToSubscriptionDynMap.keySet().toArray(new Object[0]), OperateOption.create()));
        } catch (KDBizException e) {
            log.warn("kd.scm.srm.opplugin.SrmEvaTplDisableOp.deleteEventSubscription:" + ExceptionUtil.getStackTrace(e));
        }
    }
}
