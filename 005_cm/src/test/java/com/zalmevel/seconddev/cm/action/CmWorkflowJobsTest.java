/*
 * Runs workflow actions of the upgrade, packaging, QC, SVN, Git, task and environment-build
 * processes as employee 1705900, recreated before each test with security level 10. A test seeds
 * the request and form rows an action reads and invokes the action by name through esb. It then
 * asserts on the JSON message or status, on columns the action writes, or on what CmApplyServer
 * recorded or holds in its state. Several tests call an action twice and change one column in
 * between, to show which value turns a refusal into a pass. The tests take their ids from the
 * 17052xx to 17054xx range.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Workflow actions of the upgrade, packaging and QC processes, run as the employee 1705900. */
class CmWorkflowJobsTest extends CmActionTestBase {

    @BeforeEach
    void employee() {
        jdbc.update("delete from employee where id = 1705900");
        // The sec_level here is 10, unlike the -20 of the schedule tests.
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', 10)");
    }

    @Test
    void packageTitleMustSayWhatItSolves() throws Exception {
        request(1705401, 1705402);
        reset("formtable_main_4884", "id = 1705402");
        // The title 优化了导出 does not follow the required form, so the check refuses with 标题格式不规范.
        // The update to 解决了导出的问题 makes the check pass with no message.
        jdbc.update("insert into formtable_main_4884 (id, xmmc, sjbbt, sjblx, fbyt) values (1705402, '0', '优化了导出', '0', '1')");
        esb("esbRpcRemoteImpl_e10PrjPackageCheckAction", p("requestid", "1705401", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("标题格式不规范")));
        jdbc.update("update formtable_main_4884 set sjbbt = '解决了导出的问题' where id = 1705402");
        esb("esbRpcRemoteImpl_e10PrjPackageCheckAction", p("requestid", "1705401", "userid", "1705900"))
                .andExpect(jsonPath("$.message").doesNotExist());
    }

    @Test
    void upgradeQcNumbersAreBoundToTheRequest() throws Exception {
        request(1705411, 1705412);
        reset("fto_49", "id = 1705412");
        reset("uf_CusUpgrade_RelativeQC", "qcnumber in ('1705413', '1705414')");
        // The desc3 column holds a comma list of two QC numbers. 1705413 already has a row with
        // status '0', and 1705414 has none.
        jdbc.update("insert into fto_49 (id, desc3) values (1705412, '1705413,1705414')");
        jdbc.update("insert into uf_CusUpgrade_RelativeQC (qcnumber, status) values ('1705413', '0')");
        esb("esbRpcRemoteImpl_wFAction109", p("requestid", "1705411", "userid", "1705900")).andExpect(jsonPath("$.status").value(true));
        // The existing row is marked with status '1' and bound to requestid 1705411.
        assertEquals("1", one("select status from uf_CusUpgrade_RelativeQC where qcnumber = '1705413'"));
        assertEquals("1705411", one("select requestid from uf_CusUpgrade_RelativeQC where qcnumber = '1705413'"));
        // a new QC number gets its own row through the form service
        assertEquals("1", one("select status from uf_CusUpgrade_RelativeQC where qcnumber = '1705414'"));
    }

    @Test
    void svnAuthAnswersEvenWithoutBranch() throws Exception {
        request(1705421, 1705422);
        reset("formtable_main_1513", "id = 1705422");
        // With no form row for the request, the action still answers with the message "1".
        esb("esbRpcRemoteImpl_modifySVNAuthAction", p("requestid", "1705421", "currentNodeid", "19446", "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("1"));
        // with a branch, the file committer may write to it
        jdbc.update("insert into formtable_main_1513 (id, svnfzm, wjtjr) values (1705422, '/ecology/branches/cmwf', '1705900')");
        esb("esbRpcRemoteImpl_modifySVNAuthAction", p("requestid", "1705421", "currentNodeid", "19446", "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("1"));
        // The apply server's state maps a branch path to usernames. cmact, the username of
        // committer 1705900, gets rw on /ecology/branches/cmwf.
        assertEquals("rw", CmApplyServer.state().getJSONObject("branchAuth").getJSONObject("/ecology/branches/cmwf").getString("cmact"));
    }

    @Test
    void gitJobsFailWithoutTheirData() throws Exception {
        request(1705431, 1705432);
        // Without form data seeded for request 1705431, the protect and SQL-delete actions answer
        // "0". gitAccountAction only has to answer with some message.
        esb("esbRpcRemoteImpl_protectGitBranchAction", p("requestid", "1705431", "userid", "1705900")).andExpect(jsonPath("$.message").value("0"));
        esb("esbRpcRemoteImpl_GitLabSQLFileDelAction", p("requestid", "1705431", "userid", "1705900")).andExpect(jsonPath("$.message").value("0"));
        esb("esbRpcRemoteImpl_gitAccountAction", p("requestId", "1705431", "userid", "1705900")).andExpect(jsonPath("$.message").exists());
    }

    @Test
    void updateInfoAndRestoreAnswer() throws Exception {
        request(1705441, 1705442);
        reset("fto_49", "id = 1705442");
        // The desc3 column is empty and document names 1705443. Both actions are expected to
        // answer "1".
        jdbc.update("insert into fto_49 (id, desc3, document) values (1705442, '', '1705443')");
        esb("esbRpcRemoteImpl_setUpdateInfo", p("requestid", "1705441", "userid", "1705900", "crrentnodeid", "1")).andExpect(jsonPath("$.message").value("1"));
        esb("esbRpcRemoteImpl_restoreAction", p("requestid", "1705441", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void technicalSendBackOnOtherNodesDoesNothing() throws Exception {
        // Node 1 of workflow 1 is not a node this action works on, so it only answers "1".
        esb("esbRpcRemoteImpl_TechnicalSendBackToApplyAction", p("requestid", "1705451", "workflowid", "1", "currentnodeid", "1", "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void taskStatusJobsAnswer() throws Exception {
        request(1705461, 1705462);
        reset("fto_83", "id = 1705462");
        // The integer2 column is left empty and tzrq is '1' for the task-status actions below.
        jdbc.update("insert into fto_83 (id, integer2, tzrq) values (1705462, '', '1')");
        esb("esbRpcRemoteImpl_UpdateWTLCTaskSttsAction", p("requestid", "1705461", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        esb("esbRpcRemoteImpl_updateJJRQ", p("requestid", "1705461")).andExpect(jsonPath("$.message").value("1"));
        // currentnodeid is required
        esb("esbRpcRemoteImpl_wFAction87UpdateTask", p("requestid", "1705461")).andExpect(jsonPath("$.message").value("0"));
        // An empty taskIds list still answers with status true.
        esb("cm_batchReleaseVersionAction", p("taskIds", "", "kb_version", "1")).andExpect(jsonPath("$.status").value(true));
    }

    @Test
    void releasedVersionIsCommentedOnTheTaskOfItsNumber() throws Exception {
        // A second employee is recreated under a fixed id in tenant cmwf_t, the same tenant as the
        // task below.
        jdbc.update("delete from employee where id = 6491435402723968937");
        jdbc.update("insert into employee (id, username, name, tenant_key) values (6491435402723968937, 'cmrel', 'cmrel', 'cmwf_t')");
        reset("task", "id = 1705465");
        reset("comment", "target_id = 1705465");
        // The release call's taskIds names the task's tailnum 1705466, not its id. The comment is
        // then expected on target id 1705465.
        jdbc.update("insert into task (id, tailnum, name, status_id, share_beans, form_datas, tenant_key) values (1705465, 1705466, 'cm rel', 0, '[]', '[]', 'cmwf_t')");
        esb("cm_batchReleaseVersionAction", p("taskIds", "1705466", "kb_version", "1", "kb_versionName", "V9")).andExpect(jsonPath("$.status").value(true));
        // The comment is written asynchronously. The loop waits up to 50 times 100 ms for one, and
        // the assertion below decides if none came.
        for (int i = 0; i < 50 && jdbc.queryForObject("select count(*) from comment where target_id = 1705465", Integer.class) == 0; i++) {
            Thread.sleep(100);
        }
        // The comment text must contain V9, the version name passed as kb_versionName.
        assertThat(one("select content from comment where target_id = 1705465"), containsString("V9"));
    }

    @Test
    void customerOnAnInternalControlDatabaseIsMarked() throws Exception {
        request(1705471, 1705472);
        reset("fto_60", "id = 1705472");
        reset("uf_ce_dbversion", "id = 1705474");
        jdbc.update("delete from customer where id = 1705473");
        jdbc.update("insert into fto_60 (id, customer, ce_dbversion) values (1705472, '1705473', '1705474')");
        // An isic of '1' marks the database version as an internal control database. The customer
        // starts with xckh 0, and the action must set it to 1.
        jdbc.update("insert into uf_ce_dbversion (id, isic) values (1705474, '1')");
        jdbc.update("insert into customer (id, name, xckh) values (1705473, 'c', 0)");
        esb("esbRpcRemoteImpl_wFAction1419", p("requestid", "1705471", "workflowid", "100003460000001419")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("1", one("select xckh from customer where id = 1705473"));
    }

    @Test
    void tripAndFunctionDescriptionWithoutTasks() throws Exception {
        request(1705481, 1705482);
        esb("esbRpcRemoteImpl_bussinessTripToEtodoTaskAction", p("requestId", "1705481")).andExpect(jsonPath("$.message").value("SUCCESS"));
        esb("esbRpcRemoteImpl_newFunctionDescriptionAction", p("requestId", "1705481", "userid", "1705900")).andExpect(jsonPath("$.message").value("SUCCESS"));
    }

    @Test
    void functionDescriptionDocumentGoesToTheTaskOfTheTitlesNumber() throws Exception {
        // The user gets tenant cmwf_t, the tenant of the task inserted below.
        jdbc.update("update employee set tenant_key = 'cmwf_t' where id = 1705900");
        request(1705485, 1705486);
        reset("wfc_requestbase", "requestid = 1705485");
        // The number inside 【】 in the request name, 1705488, is the tailnum of task 1705487. That
        // task's form_datas must come to contain the jsdoc document 1705489.
        jdbc.update("insert into wfc_requestbase (requestid, requestname) values (1705485, '说明【1705488】')");
        reset("formtable_main_29", "id = 1705486");
        jdbc.update("insert into formtable_main_29 (id, jsdoc) values (1705486, '1705489')");
        reset("task", "id = 1705487");
        jdbc.update("insert into task (id, tailnum, name, status_id, share_beans, form_datas, tenant_key) values (1705487, 1705488, 'cm doc', 0, '[]', '[]', 'cmwf_t')");
        esb("esbRpcRemoteImpl_newFunctionDescriptionAction", p("requestId", "1705485", "userid", "1705900")).andExpect(jsonPath("$.message").value("SUCCESS"));
        assertThat(one("select form_datas from task where id = 1705487"), containsString("1705489"));
    }

    @Test
    void customerThatCannotBeBuiltAutomaticallyIsRefused() throws Exception {
        request(1705495, 1705496);
        reset("formtable_main_61", "id = 1705496");
        reset("uf_unAutoBuildEnv", "khmc = '1705497'");
        jdbc.update("insert into formtable_main_61 (id, ecology, khmc, djlx) values (1705496, '1', '1705497', '1')");
        // Listing khmc 1705497 in uf_unAutoBuildEnv makes the build check refuse with 不能通过流程自动搭建.
        jdbc.update("insert into uf_unAutoBuildEnv (khmc) values ('1705497')");
        esb("esbRpcRemoteImpl_cusEnvBuildApplyCheck", p("requestid", "1705495", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("不能通过流程自动搭建")));
    }

    @Test
    void envBuildChecksNeedTheRequestForm() throws Exception {
        // Request 1705491 has no form seeded, so all three actions answer with status false. The
        // KB build also names 找不到搭建模板 in its message.
        esb("esbRpcRemoteImpl_cusEnvBuildApplyCheck", p("requestid", "1705491", "userid", "1705900")).andExpect(jsonPath("$.status").value(false));
        esb("esbRpcRemoteImpl_customerEnvBuildAction", p("requestid", "1705491")).andExpect(jsonPath("$.status").value(false));
        esb("esbRpcRemoteImpl_kBEnvBuildAction", p("requestid", "1705491", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("找不到搭建模板")));
        // a KB request form with its versions: the build template of E9 on that database is asked for and the deployId kept
        request(1705286, 1705287);
        reset("formtable_main_2465", "id = 1705287");
        reset("uf_ce_sysversion", "id = 1705281000001");
        reset("uf_ce_patchversion", "id = 1705282000001");
        reset("uf_ce_dbversion", "id = 1705283000001");
        reset("uf_hjdjlxb", "id = 1705285");
        // The version rows give the names 9.00, KB1705282 and Kbdb 1. Template row 1705285 pairs
        // sysversion E9 with dbVersion kbdb, and the action is expected to match it to these
        // names.
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (1705281000001, '9.00')");
        jdbc.update("insert into uf_ce_patchversion (id, name1) values (1705282000001, 'KB1705282')");
        jdbc.update("insert into uf_ce_dbversion (id, name1) values (1705283000001, 'Kbdb 1')");
        jdbc.update("insert into uf_hjdjlxb (id, hjdjId, sysversion, dbVersion) values (1705285, 'tpl1705285', 'E9', 'kbdb')");
        // The KB form's sysversion2, patchversion2 and sjklx hold the ids of those version rows,
        // and sqr is kbu.
        jdbc.update("insert into formtable_main_2465 (id, sqr, sysversion2, patchversion2, sjklx) values (1705287, 'kbu', '1705281000001', '1705282000001', '1705283000001')");
        esb("esbRpcRemoteImpl_kBEnvBuildAction", p("requestid", "1705286", "userid", "1705900")).andExpect(jsonPath("$.status").doesNotExist());
        // The deployId is kept in the form's deployid column and must start with deploy-.
        assertEquals(true, one("select deployid from formtable_main_2465 where id = 1705287").startsWith("deploy-"));
        com.alibaba.fastjson.JSONArray asked = com.zalmevel.seconddev.cm.CmApplyServer.requests("/CusEnvBuild.jsp");
        // The hjdjId is the template's tpl1705285. The khhjbh joins the patch name, sqr and the
        // database version id with underscores, giving KB1705282_kbu_1705283000001.
        assertEquals("tpl1705285|KB1705282_kbu_1705283000001", asked.getJSONObject(asked.size() - 1).getJSONObject("params").getString("hjdjId")
                + "|" + asked.getJSONObject(asked.size() - 1).getJSONObject("params").getString("khhjbh"));
    }

    @Test
    void rebuildKeepsTheVmIpAndNeedsEveryProductOnTheCard() throws Exception {
        request(1705485, 1705486);
        reset("formtable_main_61", "id = 1705486");
        reset("uf_ce_customerdemorecord", "customerid = '1705487'");
        // Both ecology and emobile are on the card. djlx is '0', and customer 1705487 has an
        // undeleted demo record at systempath 10.0.0.7.
        jdbc.update("insert into formtable_main_61 (id, ecology, emobile, khmc, djlx) values (1705486, '1', '1', '1705487', '0')");
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, ptype, systempath, deleted, is_delete) values (1705488, '1705487', '1', '10.0.0.7', 0, 0)");
        // Having EMobile on the card gets the rebuild refused with EMobile虚拟环境，不允许申请重搭.
        esb("esbRpcRemoteImpl_cusEnvBuildApplyCheck", p("requestid", "1705485", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("EMobile虚拟环境，不允许申请重搭")));
        // ecology alone is on the card: the rebuild passes (no version-upgrade task flow answers) and keeps the VM's IP
        jdbc.update("update formtable_main_61 set emobile = '0' where id = 1705486");
        esb("esbRpcRemoteImpl_cusEnvBuildApplyCheck", p("requestid", "1705485", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(true)).andExpect(jsonPath("$.message").doesNotExist());
        // The demo record's systempath is copied into the form's sysPathId.
        assertEquals("10.0.0.7", one("select sysPathId from formtable_main_61 where id = 1705486"));
    }
}
