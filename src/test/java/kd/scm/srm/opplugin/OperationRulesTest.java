/*
 * Covers the refusals and branch conditions that the jobs in OperationJobsTest rest on: validator
 * messages, cancelled operations and their messages, conditional marking of the group plan, and
 * failures forced by removing a registration entry. Each test checks the reported result and also
 * that stored records kept their prior state.
 */
package kd.scm.srm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.HostStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The rules, branches and refusals that the jobs rest on. */
class OperationRulesTest extends HostTestSupport {

    @Test
    void unpushValidatorRefusesUnauditedRunningAndGroupPlans() {
        DynamicObject unaudited = save("srm_evaplan", "billstatus", "A", "bizstatus", "A");
        DynamicObject finished = save("srm_evaplan", "billstatus", "C", "bizstatus", "C");
        // Each plan fails a different unpush check: unaudited on billstatus A, finished on
        // bizstatus C, and grouped on groupevaplanno 9.
        DynamicObject grouped = save("srm_evaplan", "billstatus", "C", "bizstatus", "A", "groupevaplanno", 9L);
        for (DynamicObject plan : new DynamicObject[]{unaudited, finished, grouped}) {
            save("srm_score", "taskbillid", plan.getPkValue());
        }
        OperationResult result = run("unpush", "srm_evaplan", unaudited, finished, grouped);
        assertFalse(result.isSuccess());
        // There is one message per plan, so 3, and none of the three score rows is deleted.
        assertEquals(3, result.getAllErrorOrValidateInfo().size());
        assertEquals(3, QueryServiceHelper.query("srm_score", "id", null).size());
    }

    @Test
    void complaintSubmitRefusesEmptyReplyAndChangedManagedComplaint() {
        // noReply fails on its empty dealback.
        DynamicObject noReply = save("srm_complaint", "dealback", "");
        save("srm_complaintmanage", "id", noReply.getPkValue(), "status", "B");
        DynamicObject withdrawn = save("srm_complaint", "dealback", "handled");
        // withdrawn fails because its managed complaint is at status A instead of B. Neither
        // complaint gets a complaintstatus.
        save("srm_complaintmanage", "id", withdrawn.getPkValue(), "status", "A");
        OperationResult result = run("submit", "srm_complaint", noReply, withdrawn);
        assertFalse(result.isSuccess());
        assertEquals(2, result.getAllErrorOrValidateInfo().size());
        assertEquals(null, load("srm_complaint", noReply).getString("complaintstatus"));
        assertEquals(null, load("srm_complaint", withdrawn).getString("complaintstatus"));
    }

    @Test
    void retryOpPushesForExectype2AndOnlyLogsMissingTemplate() {
        DynamicObject tpl = save("srm_autoevatpl", "exectype", "2");
        // opLog's template has exectype 2, so retry pushes one plan for source bill 5001.
        DynamicObject opLog = save("srm_autoevalog", "tplid", tpl.getPkValue().toString(), "sourcebillid", "5001", "execdate", new Date());
        // Template 424242 does not exist. This log creates no plan, yet it is still marked D, and
        // the whole retry succeeds.
        DynamicObject missing = save("srm_autoevalog", "tplid", "424242", "execdate", new Date());
        assertTrue(run("retry", "srm_autoevalog", opLog, missing).isSuccess());
        DynamicObjectCollection plans = QueryServiceHelper.query("srm_evaplan", "autoevatpl,sourcebillid", null);
        assertEquals(1, plans.size());
        assertEquals("5001", plans.get(0).getString("sourcebillid"));
        assertEquals("D", load("srm_autoevalog", missing).getString("execstatus"));
    }

    @Test
    void directRejectWritesRejectAndLeavesGroupPlan() {
        DynamicObject group = save("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = save("srm_evaplan", "groupevaplanno", group.getPkValue(), "bizstatus", "C");
        DynamicObject report = save("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        // Rejecting writes reject but leaves the report at B and the group flag at 0.
        assertTrue(run("directapprove_reject", "srm_scorerpt", report).isSuccess());
        assertEquals("reject", load("srm_scorerpt", report).getString("result"));
        assertEquals("B", load("srm_scorerpt", report).getString("bizstatus"));
        assertEquals("0", load("srm_groupevaplan", group).getString("cansumcalculate"));
    }

    @Test
    void directAgreeMarksGroupPlanOnlyWhenAllPlansAndReportsAreDone() {
        DynamicObject group = save("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = save("srm_evaplan", "groupevaplanno", group.getPkValue(), "bizstatus", "C");
        // While pending is at B, the group is not marked even though the approved plan is at C.
        DynamicObject pending = save("srm_evaplan", "groupevaplanno", group.getPkValue(), "bizstatus", "B");
        DynamicObject report = save("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        run("directapprove_exec", "srm_scorerpt", report);
        assertEquals("0", load("srm_groupevaplan", group).getString("cansumcalculate"));

        pending.set("bizstatus", "C");
        SaveServiceHelper.save(new DynamicObject[]{pending});
        // pending reaches C but now has openReport at C, which still blocks marking.
        DynamicObject openReport = save("srm_scorerpt", "taskbillid", pending.getPkValue(), "bizstatus", "C");
        run("directapprove_exec", "srm_scorerpt", report);
        assertEquals("0", load("srm_groupevaplan", group).getString("cansumcalculate"));

        // Once openReport moves to Z, the third approval sets cansumcalculate to 1. The results of
        // these repeated runs are not checked.
        openReport.set("bizstatus", "Z");
        SaveServiceHelper.save(new DynamicObject[]{openReport});
        run("directapprove_exec", "srm_scorerpt", report);
        assertEquals("1", load("srm_groupevaplan", group).getString("cansumcalculate"));
    }

    @Test
    void failedSynsupgradeStopsDirectAgreeAndLeavesGroupPlan() {
        DynamicObject group = save("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = save("srm_evaplan", "groupevaplanno", group.getPkValue(), "bizstatus", "C");
        DynamicObject report = save("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        // With the synsupgrade registration for srm_scorerpt removed, direct agree throws. The
        // report keeps B and the group keeps 0, so neither write is stored.
        failsWithout("operations.properties", "srm_scorerpt.synsupgrade",
                () -> run("directapprove_exec", "srm_scorerpt", report));
        assertEquals("0", load("srm_groupevaplan", group).getString("cansumcalculate"));
        assertEquals("B", load("srm_scorerpt", report).getString("bizstatus"));
    }

    @Test
    void failedPushStopsMobileInspectAndLeavesExam() {
        DynamicObject exam = save("srm_sceneexam", "auditstatus", "A");
        // Without the conversion rule from scene exam to mobile inspect, the push fails with this
        // exact message.
        KDBizException failure = failsWithout("convertrules.properties", "srm_sceneexam.srm_mobileinspect",
                () -> run("mobileinspect", "srm_sceneexam", exam));
        assertEquals("no conversion rule to srm_mobileinspect", failure.getMessage());
        // The exam stays at A and no inspect exists, so auditstatus E is stored only after a
        // successful push.
        assertEquals("A", load("srm_sceneexam", exam).getString("auditstatus"));
        assertTrue(QueryServiceHelper.query("srm_mobileinspect", "id", null).isEmpty());
    }

    @Test
    void defaultRfiContentSortsNumericallyAndFallsBackToQueryOrder() {
        // No srm_rficonfig matches, so enabled pbd_rficontent rows with status C become the
        // default contents. The enable 0 row is left out.
        DynamicObject ten = save("pbd_rficontent", "enable", "1", "status", "C", "seqnumber", "10");
        DynamicObject nine = save("pbd_rficontent", "enable", "1", "status", "C", "seqnumber", "9");
        save("pbd_rficontent", "enable", "0", "status", "C", "seqnumber", "1");
        DynamicObject certificate = save("srm_certificate", "org", 1L, "biztype", 5L);
        // Numeric seqnumbers sort as numbers, so 9 comes before 10.
        assertEquals(List.of(nine.getPkValue(), ten.getPkValue()), contentIds(certificate));

        // A, which is not a number, makes ordering fall back to query order: ten, nine, then
        // letter.
        DynamicObject letter = save("pbd_rficontent", "enable", "1", "status", "C", "seqnumber", "A");
        assertEquals(List.of(ten.getPkValue(), nine.getPkValue(), letter.getPkValue()), contentIds(certificate));
    }

    /**
     * Each call pushes a fresh srm_issuerfi and checks that no default row is required.
     */
    private static List<Long> contentIds(DynamicObject certificate) {
        List<DynamicObject> rows = push("srm_certificate", "srm_issuerfi", certificate).get(0).getDynamicObjectCollection("entryentity");
        rows.forEach(row -> assertFalse(row.getBoolean("required")));
        return rows.stream().map(row -> row.getLong("rficontent_id")).toList();
    }

    @Test
    void aptitudePushWithoutAccessFlowOrCategoryConfigAddsNoRows() {
        // With no srm_param or srm_categoryconfig saved, the new flow and category config count as
        // off.
        save("srm_accessnode", "bizobject", "srm_sceneexam", "ismust", "1");
        DynamicObject bizType = save("srm_biztype", "isscene", "1");
        DynamicObject apply = record("srm_certificationapply", "biztype", bizType.getPkValue());
        apply.getDynamicObjectCollection("categoryentity").addNew().set("category", 31L);
        SaveServiceHelper.save(new DynamicObject[]{apply});
        DynamicObject reg = save("srm_supplierreg", "org", 1L, "certifiapply", apply);
        // The exam still copies isscene but gets no node rows and no category rows.
        DynamicObject exam = push("srm_supplierreg", "srm_aptitudeexam", reg).get(0);
        assertEquals("1", exam.getString("isscene"));
        assertTrue(exam.getDynamicObjectCollection("entry_node").isEmpty());
        assertTrue(exam.getDynamicObjectCollection("entryentity").isEmpty());
    }

    @Test
    void compconfigSaveNeedsAGrantedOrgOrAllOrgPermission() {
        RequestContext.get().setCurrUserId(8L);
        DynamicObject[] config = {record("srm_compconfig", "name", "scheme")};
        // User 8 has no permission row, so save throws KDBizException.
        assertThrows(KDBizException.class, () -> OperationServiceHelper.executeOperate("save", "srm_compconfig", config, null));
        // An allorg 1 row for the same permission item and no org is enough for the same config to
        // save.
        save("perm_userperm", "user", 8L, "entitynum", "srm_compconfig", "permitem", "4715a0df000000ac", "allorg", "1");
        assertTrue(OperationServiceHelper.executeOperate("save", "srm_compconfig", config, null).isSuccess());
    }

    @Test
    void enablingTwoConfigsIsCancelled() {
        DynamicObject first = save("srm_compconfig", "enable", "0");
        DynamicObject second = save("srm_compconfig", "enable", "0");
        // Enabling two configs in one call is cancelled with the one-scheme message, and first
        // stays 0.
        OperationResult result = run("enable", "srm_compconfig", first, second);
        assertFalse(result.isSuccess());
        assertEquals("只允许启用一个配置方案", result.getMessage());
        assertEquals("0", load("srm_compconfig", first).getString("enable"));
    }

    @Test
    void supplierRegDeleteRefusesSeveralInWorkflowAndAudited() {
        DynamicObject first = save("srm_supplierreg", "status", "A", "auditstatus", "A");
        DynamicObject second = save("srm_supplierreg", "status", "A", "auditstatus", "A");
        // A delete of two registrations at once is refused.
        assertEquals("有且只能删除一条数据", run("delete", "srm_supplierreg", first, second).getMessage());
        // A wf_execution whose businesskey is the registration id marks it as in workflow, which
        // blocks deletion.
        save("wf_execution", "businesskey", first.getPkValue().toString());
        assertEquals("不允许删除处于流程中的数据", run("delete", "srm_supplierreg", first).getMessage());
        DynamicObject audited = save("srm_supplierreg", "status", "A", "auditstatus", "C");
        // The audited registration is refused by SrmSupplierRegDeleteValidator. All three
        // registrations remain afterwards.
        assertFalse(run("delete", "srm_supplierreg", audited).isSuccess());
        for (DynamicObject reg : new DynamicObject[]{first, second, audited}) {
            assertNotNull(load("srm_supplierreg", reg));
        }
    }

    @Test
    void supplierDeleteWithoutMatchingUserIsCancelled() {
        // No user's number equals the supplier's phone, so the delete is cancelled with the
        // user-deletion message. The supplier and the unrelated user both remain.
        save("srm_user", "number", "13900000000");
        DynamicObject supplier = save("srm_supplier", "phone", "13800000000");
        OperationResult result = run("delete", "srm_supplier", supplier);
        assertEquals("用户删除失败，请稍后再试", result.getMessage());
        assertNotNull(load("srm_supplier", supplier));
        assertEquals(1, HostStore.find("srm_user", new QFilter[0]).size());
    }
}
