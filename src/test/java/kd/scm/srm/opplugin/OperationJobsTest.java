/*
 * Runs each srm operation, save and conversion once on its expected path and checks what it leaves
 * in the store. Every test saves its inputs with the HostTestSupport helpers, runs the job by
 * operation key and entity, then reloads or queries to assert on statuses, written values and
 * deletions. Where a test sets the current user in RequestContext, it does so before the operation
 * because the job reads that user.
 */
package kd.scm.srm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** One short run of each job through the stand-in host. */
class OperationJobsTest extends HostTestSupport {

    @Test
    void retryPushesPlanAndMarksLogDone() {
        // The template id is stored on the log as a String. Retry must create one plan with the
        // log's execdate and mark the log's execstatus D.
        DynamicObject tpl = save("srm_autoevatpl", "exectype", "1");
        Date execDate = new Date();
        DynamicObject log = save("srm_autoevalog", "tplid", tpl.getPkValue().toString(), "execdate", execDate);
        assertTrue(run("retry", "srm_autoevalog", log).isSuccess());
        DynamicObject plan = QueryServiceHelper.queryOne("srm_evaplan", "id,execdate,bizstatus", new QFilter[]{new QFilter("autoevatpl", "=", tpl.getPkValue())});
        assertEquals(execDate, plan.getDate("execdate"));
        assertEquals("D", load("srm_autoevalog", log).getString("execstatus"));
    }

    @Test
    void enableLeavesOnlyTheSelectedConfigEnabled() {
        // old starts enabled. Enabling chosen must switch old to 0 and chosen to 1, leaving a
        // single enabled config.
        DynamicObject old = save("srm_compconfig", "enable", "1");
        DynamicObject chosen = save("srm_compconfig", "enable", "0");
        assertTrue(run("enable", "srm_compconfig", chosen).isSuccess());
        assertEquals("0", load("srm_compconfig", old).getString("enable"));
        assertEquals("1", load("srm_compconfig", chosen).getString("enable"));
    }

    @Test
    void compconfigSaveStoresForUserWithGrantedOrg() {
        RequestContext.get().setCurrUserId(7L);
        // This permission row for user 7 on srm_compconfig with org 1 is what lets the save
        // through. OperationRulesTest shows the refusal without it.
        save("perm_userperm", "user", 7L, "entitynum", "srm_compconfig", "permitem", "4715a0df000000ac", "org", 1L);
        DynamicObject config = record("srm_compconfig", "name", "scheme");
        // The object-array overload takes an unsaved record, so the save operation itself must
        // store it. The option passed is null.
        assertTrue(OperationServiceHelper.executeOperate("save", "srm_compconfig", new DynamicObject[]{config}, null).isSuccess());
        assertEquals("scheme", load("srm_compconfig", config).getString("name"));
    }

    @Test
    void unpushDeletesThePlansScores() {
        // Billstatus C with bizstatus B passes every unpush check. Unpush must then delete the
        // srm_score row whose taskbillid is this plan.
        DynamicObject plan = save("srm_evaplan", "billstatus", "C", "bizstatus", "B");
        DynamicObject score = save("srm_score", "taskbillid", plan.getPkValue());
        assertTrue(run("unpush", "srm_evaplan", plan).isSuccess());
        assertNull(load("srm_score", score));
    }

    @Test
    void disableDeletesSubscriptionAndEventOfExectype2() {
        // For exectype 2, the subscription and event are both named tbm_sourcebill.submit.eva,
        // which is the billobject number and op followed by eva. Disabling must delete both and
        // set enable to 0.
        DynamicObject tpl = save("srm_autoevatpl", "exectype", "2", "op", "submit", "enable", "1",
                "billobject", record("bos_objecttype", "id", "tbm_sourcebill", "number", "tbm_sourcebill"));
        DynamicObject subscription = save("evt_subscription", "number", "tbm_sourcebill.submit.eva");
        DynamicObject event = save("evt_event", "numberview", "tbm_sourcebill.submit.eva");
        assertTrue(run("disable", "srm_autoevatpl", tpl).isSuccess());
        assertNull(load("evt_subscription", subscription));
        assertNull(load("evt_event", event));
        assertEquals("0", load("srm_autoevatpl", tpl).getString("enable"));
    }

    @Test
    void mobileInspectPushesOnceAndMarksExamE() {
        DynamicObject exam = save("srm_sceneexam", "auditstatus", "A");
        // The first run creates one srm_mobileinspect linked through sceneno and marks the exam E.
        assertTrue(run("mobileinspect", "srm_sceneexam", exam).isSuccess());
        assertEquals("E", load("srm_sceneexam", exam).getString("auditstatus"));
        QFilter[] byExam = {new QFilter("sceneno.id", "=", exam.getPkValue())};
        assertEquals(1, QueryServiceHelper.query("srm_mobileinspect", "id", byExam).size());
        // At E, SrmSceneMobileInspectValidator refuses the second run, so the inspect count stays
        // at 1.
        assertFalse(run("mobileinspect", "srm_sceneexam", exam).isSuccess());
        assertEquals(1, QueryServiceHelper.query("srm_mobileinspect", "id", byExam).size());
    }

    @Test
    void unMobileInspectDeletesInspectAndResetsExam() {
        // This is the reverse job: an exam at E with one audited inspect must go back to A, and
        // the inspect must be deleted.
        DynamicObject exam = save("srm_sceneexam", "auditstatus", "E");
        DynamicObject inspect = save("srm_mobileinspect", "sceneno", exam.getPkValue(), "billstatus", "C");
        assertTrue(run("unmobileinspect", "srm_sceneexam", exam).isSuccess());
        assertEquals("A", load("srm_sceneexam", exam).getString("auditstatus"));
        assertNull(load("srm_mobileinspect", inspect));
    }

    @Test
    void directApproveAgreeWritesBackAndMarksGroupPlan() {
        // The group's only plan is at bizstatus C, which lets approval of its report set
        // cansumcalculate from 0 to 1.
        DynamicObject group = save("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = save("srm_evaplan", "groupevaplanno", group.getPkValue(), "bizstatus", "C");
        DynamicObject score = save("srm_score", "taskbillid", plan.getPkValue());
        DynamicObject report = save("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        OperateOption option = OperateOption.create();
        // directapprove_exec reads the opinion from the cfmOption variable of the operate option.
        option.setVariableValue("cfmOption", "well done");
        assertTrue(run("directapprove_exec", "srm_scorerpt", option, report).isSuccess());
        DynamicObject approved = load("srm_scorerpt", report);
        assertEquals("agree", approved.getString("result"));
        assertEquals("well done", approved.getString("opinion"));
        assertEquals("G", approved.getString("bizstatus"));
        // Agreement also reaches the plan's srm_score through the shared taskbillid.
        assertEquals("agree", load("srm_score", score).getString("result"));
        assertEquals("1", load("srm_groupevaplan", group).getString("cansumcalculate"));
    }

    @Test
    void supplierDeleteRemovesUserByPhone() {
        // The user is matched by a number equal to the supplier's phone. Deleting the supplier
        // must delete both records.
        DynamicObject user = save("srm_user", "number", "13800000000");
        DynamicObject supplier = save("srm_supplier", "phone", "13800000000");
        assertTrue(run("delete", "srm_supplier", supplier).isSuccess());
        assertNull(load("srm_user", user));
        assertNull(load("srm_supplier", supplier));
    }

    @Test
    void supplierRegDeleteRemovesUserAndAdmRecord() {
        // The registration is not audited, so the delete goes ahead. It also removes the srm_user
        // whose creditno equals the societycreditcode, and the adm_supplierreg with the same id.
        DynamicObject reg = save("srm_supplierreg", "status", "B", "auditstatus", "A", "societycreditcode", "91310000X");
        DynamicObject user = save("srm_user", "creditno", "91310000X");
        DynamicObject adm = save("adm_supplierreg", "id", reg.getPkValue());
        assertTrue(run("delete", "srm_supplierreg", reg).isSuccess());
        assertNull(load("srm_supplierreg", reg));
        assertNull(load("srm_user", user));
        assertNull(load("adm_supplierreg", adm));
    }

    @Test
    void certificatePushTakesConfiguredRfiContent() {
        // The configuration matches the certificate's org 1 and biztype 5. The push must therefore
        // copy this single entry, with its required flag and description.
        DynamicObject config = record("srm_rficonfig", "biztype", 5L, "org", 1L);
        DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
        row.set("rficontent", 11L);
        row.set("required", true);
        row.set("rfidesc", "licence scan");
        SaveServiceHelper.save(new DynamicObject[]{config});
        // This enabled default content must not appear, because a configuration matched.
        save("pbd_rficontent", "enable", "1", "status", "C", "seqnumber", "1");
        DynamicObject certificate = save("srm_certificate", "org", 1L, "biztype", 5L);
        DynamicObjectCollection rows = push("srm_certificate", "srm_issuerfi", certificate).get(0).getDynamicObjectCollection("entryentity");
        assertEquals(1, rows.size());
        assertEquals(11L, rows.get(0).getLong("rficontent_id"));
        assertTrue(rows.get(0).getBoolean("required"));
        assertEquals("licence scan", rows.get(0).getString("rfidesc"));
    }

    @Test
    void supplierRegPushFillsAptitudeExam() {
        // The new access flow is on and category config is enabled for org 1. OperationRulesTest
        // covers both being off.
        save("srm_param", "newaccessflow", "1");
        save("srm_categoryconfig", "org", 1L, "enable", "1");
        DynamicObject typeNode = save("srm_accessnode", "bizobject", "srm_sampletest", "ismust", "0");
        DynamicObject mustNode = save("srm_accessnode", "bizobject", "srm_sceneexam", "ismust", "1");
        // This required node for srm_aptitudeexam is not among the business type's entries, and
        // the exam's node rows must not include it.
        save("srm_accessnode", "bizobject", "srm_aptitudeexam", "ismust", "1");
        DynamicObject bizType = record("srm_biztype", "ischgflow", "1", "isscene", "1", "issample", "0", "ismaterial", "0", "isapprove", "1");
        bizType.getDynamicObjectCollection("entryentity").addNew().set("accessnode", mustNode);
        bizType.getDynamicObjectCollection("entryentity").addNew().set("accessnode", typeNode);
        SaveServiceHelper.save(new DynamicObject[]{bizType});
        DynamicObject apply = record("srm_certificationapply", "biztype", bizType.getPkValue());
        apply.getDynamicObjectCollection("categoryentity").addNew().set("category", 31L);
        apply.getDynamicObjectCollection("categoryentity").addNew().set("category", 32L);
        SaveServiceHelper.save(new DynamicObject[]{apply});
        DynamicObject reg = save("srm_supplierreg", "org", 1L, "certifiapply", apply);

        DynamicObject exam = push("srm_supplierreg", "srm_aptitudeexam", reg).get(0);
        // Type 0, entertype from the apply's business type, and isscene and issample copied from
        // that business type.
        assertEquals("0", exam.getString("type"));
        assertEquals(bizType.getPkValue(), exam.getLong("entertype_id"));
        assertEquals("1", exam.getString("isscene"));
        assertEquals("0", exam.getString("issample"));
        List<DynamicObject> nodes = exam.getDynamicObjectCollection("entry_node");
        // Node rows list typeNode before mustNode, which is the reverse of the order they were
        // added to the business type.
        assertEquals(List.of(typeNode.getPkValue(), mustNode.getPkValue()), nodes.stream().map(node -> node.getLong("accessnode_id")).toList());
        List<DynamicObject> suppliers = exam.getDynamicObjectCollection("entryentity");
        // There is one supplier row per category of the certification apply, in order. The first
        // row carries isenter 1.
        assertEquals(List.of(31L, 32L), suppliers.stream().map(supplier -> supplier.getLong("category_id")).toList());
        assertEquals("1", suppliers.get(0).getString("isenter"));
    }

    @Test
    void complaintSubmitSetsStatuses() {
        // The managed complaint shares the complaint's id and has status B, and dealback is
        // non-empty. Both conditions are needed for submit to pass.
        DynamicObject complaint = save("srm_complaint", "dealback", "handled");
        save("srm_complaintmanage", "id", complaint.getPkValue(), "status", "B");
        assertTrue(run("submit", "srm_complaint", complaint).isSuccess());
        DynamicObject submitted = load("srm_complaint", complaint);
        assertEquals("B", submitted.getString("complaintstatus"));
        assertEquals("D", submitted.getString("managecomplaintstatus"));
    }

    @Test
    void handleComplaintSubmitSetsStatusesAndDealUser() {
        // User 42 is both the current user and a stored bos_user, so submit can fill dealuser with
        // 42 alongside the four statuses.
        RequestContext.get().setCurrUserId(42L);
        save("bos_user", "id", 42L, "name", "handler");
        DynamicObject handle = save("srm_handlecomplaint", "handlecomplaintstatus", "A");
        assertTrue(run("submit", "srm_handlecomplaint", handle).isSuccess());
        DynamicObject submitted = load("srm_handlecomplaint", handle);
        assertEquals("B", submitted.getString("handlecomplaintstatus"));
        assertEquals("B", submitted.getString("managebillstatus"));
        assertEquals("D", submitted.getString("managecomplaintstatus"));
        assertEquals("B", submitted.getString("complaintstatus"));
        assertEquals(42L, submitted.getLong("dealuser.id"));
    }
}
