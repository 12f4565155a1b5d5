/*
 * Integration tests of jobs on resources, accounts and tasks, run through the ESB endpoint of the
 * host. Before each test the employee 1705900, with loginid cmact and tenant cmact_t, is
 * recreated, and the tests refer to that user by id, loginid and tenant. Each test puts in its own
 * rows at fixed 1705xxx ids after deleting old ones, runs one action and checks the reply's status
 * or message. Several tests check only the refusal when required data is absent.
 */
package com.zalmevel.seconddev.cm.action;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Jobs on resources, accounts and tasks, run as the employee 1705900. */
class CmResourceJobsTest extends CmActionTestBase {

    @BeforeEach
    void employee() {
        // Deleting first means a changed or stale employee row from an earlier run cannot carry
        // over.
        jdbc.update("delete from employee where id = 1705900");
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level, tenant_key) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', 10, 'cmact_t')");
    }

    @Test
    void releasingAnEm7ResourceClearsItsUse() throws Exception {
        reset("uf_EM7Resource", "id = 1705301");
        // The resource starts in use (usestatus '1') by employee 1705900.
        jdbc.update("insert into uf_EM7Resource (id, hjlx, hjmc, lastuser, usestatus) values (1705301, '1', 'env', '1705900', '1')");
        esb("cm_releaseEM7ResourceAction", p("id", "1705301")).andExpect(jsonPath("$.status").value(true));
        // Release sets usestatus back to "0".
        assertEquals("0", one("select usestatus from uf_EM7Resource where id = 1705301"));
        // lastuser is cleared to an empty string, not to null.
        assertEquals("", one("select lastuser from uf_EM7Resource where id = 1705301"));
        // An id the test never inserts answers false.
        esb("cm_releaseEM7ResourceAction", p("id", "1705399")).andExpect(jsonPath("$.status").value(false));
    }

    @Test
    void gitAuthorityNeedsAGitAccount() throws Exception {
        // The employee's Git account is removed, so the action answers status false with message
        // "0".
        jdbc.update("delete from uf_GitAccount_1 where loginid = 'cmact'");
        esb("cm_gitProjectAuthorityAction", p("sqr", "1705900", "qxlx", "1", "xgxm", "1705302"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message").value("0"));
    }

    @Test
    void closeTodoTaskOnlyForItsWorkflow() throws Exception {
        request(1705311, 1705312);
        // With workflowId "1" the action still answers "1".
        esb("esbRpcRemoteImpl_closeTodoTaskAction", p("requestid", "1705311", "userid", "1705900", "workflowId", "1"))
                .andExpect(jsonPath("$.message").value("1"));
        // no workflowId: the action fails
        esb("esbRpcRemoteImpl_closeTodoTaskAction", p("requestid", "1705311", "userid", "1705900")).andExpect(jsonPath("$.message").value("0"));
        // the todo workflow closes the task whose number (tailnum) its form names
        reset("task", "id = 1705313");
        // The task's tailnum 1705314 is the value rwid holds below, and its tenant_key matches the
        // employee's.
        jdbc.update("insert into task (id, tailnum, name, status_id, share_beans, form_datas, tenant_key) values (1705313, 1705314, 'cm close', 0, '[]', '[]', 'cmact_t')");
        reset("formtable_main_13", "id = 1705312");
        jdbc.update("insert into formtable_main_13 (id, rwid) values (1705312, '1705314')");
        // With this workflowId the task named by rwid is closed.
        esb("esbRpcRemoteImpl_closeTodoTaskAction", p("requestid", "1705311", "userid", "1705900", "workflowId", "100003460000000258"))
                .andExpect(jsonPath("$.message").value("1"));
        // Closing writes this fixed status_id into the task row.
        assertEquals("841153719843979264", one("select status_id from task where id = 1705313"));
    }

    @Test
    void thirdJarDeployNeedsItsJarFile() throws Exception {
        request(1705321, 1705322);
        reset("formtable_main_3745", "id = 1705322");
        // qscjarb names 1705399, which this test never creates, so the deploy answers false.
        jdbc.update("insert into formtable_main_3745 (id, qscjarb, groupid, artifactid, version) values (1705322, '1705399', 'g', 'a', '1')");
        esb("cm_thirdJarDeployAction", p("requestid", "1705321")).andExpect(jsonPath("$.status").value(false));
    }

    @Test
    void licenceRecordReadsTheApplication() throws Exception {
        request(1705331, 1705332);
        reset("formtable_main_675", "id = 1705332");
        // khmc holds an id that this test never inserts, and the action still answers "1".
        jdbc.update("insert into formtable_main_675 (id, khmc) values (1705332, '1705333')");
        esb("esbRpcRemoteImpl_createLicenseRecord2", p("requestid", "1705331", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void customDevAccountIsOpenedForTheUser() throws Exception {
        // The parameter key is a service name, with the value "g".
        esb("esbRpcRemoteImpl_createCustomDevAccountAction", p("userid", "1705900", "weaver-ebuilder-form-service", "g"))
                .andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void gitProjectNameMustCarryItsPrefix() throws Exception {
        request(1705341, 1705342);
        reset("formtable_main_2807", "id = 1705342");
        // The project name "demo" does not carry the prefix the job requires, so it answers false.
        jdbc.update("insert into formtable_main_2807 (id, xxm, xmlx) values (1705342, 'demo', '0')");
        esb("esbRpcRemoteImpl_gitProjectCreateAction", p("requestid", "1705341", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false));
    }

    @Test
    void kbApplyCheckWantsTheChosenNonStandardFunctions() throws Exception {
        request(1705351, 1705352);
        reset("fto_94", "id = 1705352");
        // updatetype '1' with no functions chosen fails, and the message names the missing
        // application.
        jdbc.update("insert into fto_94 (id, updatetype) values (1705352, '1')");
        esb("esbRpcRemoteImpl_kBApplyCheckAction", p("requestid", "1705351"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.message", org.hamcrest.Matchers.containsString("非标配功能申请")));
    }

    @Test
    void upgradeRemindersAnswer() throws Exception {
        request(1705361, 1705362);
        // The first reminder needs only requestid and createrid; the second also takes a name.
        esb("esbRpcRemoteImpl_upgradeRemindAction1", p("requestid", "1705361", "createrid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        esb("esbRpcRemoteImpl_upgradeRemindAction2", p("requestid", "1705361", "createrid", "1705900", "name", "n")).andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void jarPubApprovalAnswers() throws Exception {
        request(1705371, 1705372);
        reset("formtable_main_4215", "id = 1705372");
        // The row is given a reason text in btgyy, and the action answers "1".
        jdbc.update("insert into formtable_main_4215 (id, jarmc, jarbb, branch_name, btgyy) values (1705372, 'j', '1', 'b', 'no')");
        esb("esbRpcRemoteImpl_JarPubApprovalAction", p("requestid", "1705371", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
    }
}
