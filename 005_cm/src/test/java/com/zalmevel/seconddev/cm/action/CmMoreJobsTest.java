/*
 * Runs cm jobs for environment cards, customer upgrade records, problem requests, VM and resource
 * operations, and scheduled maintenance. Each job is called through the esb and one helpers of
 * CmActionTestBase, and the test checks the answer and the rows written. Before each test,
 * employee 1705900 is recreated with a mobile, security level and department, together with
 * employee 1, which the jobs resolve as users. The scheduled-job test also reads what the stub
 * CmApplyServer recorded, to see the outside calls the jobs made.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Environment cards, upgrade records, QC and SVN jobs; the current user (host.user-id 1) must exist. */
class CmMoreJobsTest extends CmActionTestBase {

    @BeforeEach
    void employees() {
        jdbc.update("delete from employee where id = 1705900");
        // The mobile, sec_level and department values are filled in because several jobs read them
        // from the acting employee.
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level, department) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', 10, 1705901)");
        jdbc.update("delete from department where id = 1705901");
        jdbc.update("insert into department (id, name) values (1705901, 'cm')");
        // insert ignore keeps an existing employee 1 instead of failing on the duplicate key.
        jdbc.update("insert ignore into employee (id, username, name, loginid, status) values (1, 'sysadmin', 'sysadmin', 'sysadmin', 'normal')");
    }

    @Test
    void customerUpdateRecordIsWrittenFromTheRequest() throws Exception {
        request(1705601, 1705602);
        reset("fto_49", "id = 1705602");
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where requestid = '1705601'");
        // The form row gives customer 1705603 and uptype 0; the customer needs a live system
        // record, seeded next.
        jdbc.update("insert into fto_49 (id, customer, document, uptype, duorenliziyuan2) values (1705602, '1705603', '1705604', '0', '1705900')");
        reset("uf_CE_CustomerSystemRecord", "id = 1705605");
        jdbc.update("insert into uf_CE_CustomerSystemRecord (id, customerid1, is_delete) values (1705605, '1705603', '0')");
        esb("esbRpcRemoteImpl_createUpdateRecord", p("requestid", "1705601", "userid", "1705900")).andExpect(status().isOk());
        // uptype 0 on the form becomes updatetype 2 on the record.
        assertEquals("2", one("select updatetype from uf_CE_CustomerUpdateRecord where requestid = '1705601'"));
        assertEquals("1705603", one("select customerid from uf_CE_CustomerUpdateRecord where requestid = '1705601'"));
        // its log row names the operator, marks the insert (operateType 1) and points at the record
        assertEquals("1705900|1|" + one("select id from uf_CE_CustomerUpdateRecord where requestid = '1705601'"),
                one("select concat(operatorid + 0, '|', operatetype + 0, '|', recordid + 0) from uf_CE_CustomerUpdateRecordLog order by id desc limit 1"));
    }

    @Test
    void updateRecordOfAnUnknownUserAnswersTheFailure() throws Exception {
        request(1705621, 1705622);
        reset("fto_49", "id = 1705622");
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where requestid = '1705621'");
        // Employee 1705629 is removed, so the userid passed to the job names nobody.
        jdbc.update("delete from employee where id = 1705629");
        jdbc.update("insert into fto_49 (id, customer, document, uptype, duorenliziyuan2) values (1705622, '1705623', '1705624', '0', '1705900')");
        reset("uf_CE_CustomerSystemRecord", "id = 1705625");
        jdbc.update("insert into uf_CE_CustomerSystemRecord (id, customerid1, is_delete) values (1705625, '1705623', '0')");
        // The job answers status false, and no record is written for the request.
        esb("esbRpcRemoteImpl_createUpdateRecord", p("requestid", "1705621", "userid", "1705629")).andExpect(jsonPath("$.status").value(false));
        assertEquals("0", one("select count(*) from uf_CE_CustomerUpdateRecord where requestid = '1705621'"));
    }

    /** A label sync that sends nothing keeps its cursor. */
    @Test
    void labelSyncKeepsItsCursorWhenNothingIsSent() throws Exception {
        jdbc.update("delete from uf_cm_constants where name1 = 'lastLabelIndexId'");
        try {
            // The finally block removes this cursor row even when the assertion fails, so later
            // tests do not start from it.
            jdbc.update("insert into uf_cm_constants (id, name1, value) values (1705691, 'lastLabelIndexId', '5')");
            esb("esbRpcRemoteImpl_AutoSynchE10Label", p("userid", "1705900")).andExpect(status().isOk());
            assertEquals("5", one("select value from uf_cm_constants where id = 1705691"));
        } finally {
            jdbc.update("delete from uf_cm_constants where id = 1705691");
        }
    }

    @Test
    void em5ProblemIsCreatedOnlyForTheEm5Package() throws Exception {
        request(1705611, 1705612);
        reset("fto_94", "id = 1705612");
        // textvalue3 is a comma list of package ids. 1,2 does not contain 174, and the call only
        // has to answer 1.
        jdbc.update("insert into fto_94 (id, customer, textvalue3, updatetype) values (1705612, '1', '1,2', '1')");
        esb("esbRpcRemoteImpl_wTCLCreate", p("requestid", "1705611")).andExpect(jsonPath("$.message").value("1"));
        // with the EM5 package (174) the problem request is made on workflow 232 and submitted to its handling node
        jdbc.update("update fto_94 set textvalue3 = '12,174' where id = 1705612");
        // Counting before and after shows that the second call adds exactly one request on
        // workflow 232.
        String count = "select count(*) from wfc_requestbase where workflowid = 232";
        int before = Integer.parseInt(one(count));
        esb("esbRpcRemoteImpl_wTCLCreate", p("requestid", "1705611"))
                .andExpect(jsonPath("$.message").value("1")).andExpect(jsonPath("$.status").doesNotExist());
        assertEquals(before + 1, Integer.parseInt(one(count)));
        assertEquals("1705232002|EMobile5升级问题", one("select concat(currentnodeid, '|', requestname) from wfc_requestbase"
                + " where workflowid = 232 order by requestid desc limit 1"));
    }

    @Test
    void environmentCard1228AddsALiveDemoRecordPerProductOfTheCustomerSystem() throws Exception {
        reset("formtable_main_1228", "id = 1705298");
        reset("uf_CE_CustomerSystemRecord", "id = 1705297");
        reset("uf_ce_customerdemorecord", "customerid = '1705296'");
        // The card's khmc names customer 1705296, and its ecology and emobile flags are both 1, so
        // two demo records are expected.
        jdbc.update("insert into formtable_main_1228 (id, requestid, khmc, syspathid, res1, gai, serveripid, sjkmc, yhm, key1, ecology, emobile)"
                + " values (1705298, '1705295', '1705296', '10.0.0.8', '1705900', 'card', '5', 'c1228db', 'c1228', 'pw', '1', '1')");
        // The system record's upgradepackag1 value is what both cards must carry as
        // installupgrade.
        jdbc.update("insert into uf_CE_CustomerSystemRecord (id, customerid1, upgradepackag1, is_delete) values (1705297, '1705296', 'Kc1228-001', '0')");
        esb("esbRpcRemoteImpl_AutoEnvironmentCard1228", p("requestId", "1705295")).andExpect(jsonPath("$.message").value("SUCCESS"));
        // one card for ecology (1) and one for emobile (2), on the customer system record, live (is_delete 0)
        assertEquals("1705297|10.0.0.8|5|c1228db|Kc1228-001|1705900|1,1705297|10.0.0.8|5|c1228db|Kc1228-001|1705900|2",
                one("select group_concat(concat_ws('|', baseid, systempath, serveripid, dbname, installupgrade, lastusepersonid, ptype) order by ptype)"
                        + " from uf_ce_customerdemorecord where customerid = '1705296' and is_delete = 0"));
    }

    @Test
    void customerUpgradePathTakesTheNameWithItsInitial() throws Exception {
        request(1705621, 1705622);
        reset("fto_60", "id = 1705622");
        jdbc.update("delete from customer where id = 1705623");
        reset("crm_customerinfo", "form_data_id = '1705624'");
        jdbc.update("insert into fto_60 (id, customer) values (1705622, '1705623')");
        jdbc.update("insert into customer (id, name, form_data_id) values (1705623, 'c', 1705624)");
        // The expected khsjblj is customer.name c followed by the crm_customerinfo username with
        // its parentheses dropped; the row is found through the customer's form_data_id.
        jdbc.update("insert into crm_customerinfo (form_data_id, username) values ('1705624', '测试(一)')");
        esb("esbRpcRemoteImpl_setKhhjbhAction", p("requestid", "1705621")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("c测试一", one("select khsjblj from fto_60 where id = 1705622"));
    }

    @Test
    void em7AndVmOperationsAnswer() throws Exception {
        // These two calls only check that an answer with a status field arrives; VM 1705631 is not
        // seeded.
        esb("cm_eMobile7OperationAction", p("type", "开机", "id", "1705631")).andExpect(jsonPath("$.status").exists());
        esb("esbRpcRemoteImpl_eMobile7OperationAciton", p("operation", "startVM", "id", "1705631")).andExpect(jsonPath("$.api_status").exists());
        reset("formtable_main_2465", "id = 1705632");
        jdbc.update("insert into formtable_main_2465 (id, xnjmc) values (1705632, 'kb-env')");
        reset("uf_EM7Resource", "id = 1705633");
        jdbc.update("insert into uf_EM7Resource (id, ip, lastuser) values (1705633, '10.0.0.1', '')");
        // hjid points at the VM row whose xnjmc must be copied into hjmc, and useStatus 1 with
        // lastUser 1705900 marks the resource as taken.
        esb("esbRpcRemoteImpl_saveEM7ResourceAciton", p("id", "1705633", "ip", "10.0.0.1", "hjid", "1705632", "relCustomer", "0", "useStatus", "1", "lastUser", "1705900"))
                .andExpect(status().isOk());
        assertEquals("kb-env", one("select hjmc from uf_EM7Resource where id = 1705633"));
        assertEquals("1705900", one("select lastuser from uf_EM7Resource where id = 1705633"));
        // now in use: a second application is refused
        esb("esbRpcRemoteImpl_saveEM7ResourceAciton", p("id", "1705633", "ip", "10.0.0.1", "hjid", "1705632", "relCustomer", "0", "lastUser", "1"))
                .andExpect(jsonPath("$.msg", org.hamcrest.Matchers.containsString("已被")));
    }

    @Test
    void qcAndWorkflowCreationNeedTheirForms() throws Exception {
        // These calls assert only the shape of the answer, for requests with no prepared form
        // rows.
        esb("esbRpcRemoteImpl_createFAQ", p("userid", "1705900", "workflowid", "1")).andExpect(jsonPath("$.message").value("1"));
        esb("esbRpcRemoteImpl_wFCreateAction", p("requestId", "1705641", "workflowId", "1", "nodeId", 100004140000002282L, "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("1"));
        // past the creation node of workflow 225 the request's end date is written as the date columns hold it
        request(1705643, 1705644);
        reset("fto_94", "id = 1705644");
        // Form row of request 1705643 on workflow 225; the job must fill its enddate.
        jdbc.update("insert into fto_94 (id, cllx) values (1705644, '3')");
        esb("esbRpcRemoteImpl_wFCreateAction", p("requestId", "1705643", "workflowId", "100003460000000225", "nodeId", 100004140000000985L, "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("1"));
        // Only the format is checked, so the test does not depend on which time was written.
        assertTrue(one("select enddate from fto_94 where id = 1705644").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The remaining jobs run on request 1705641, which has no form row, and must still answer.
        esb("esbRpcRemoteImpl_autoEnvironmentCard", p("requestId", "1705641", "userid", "1705900")).andExpect(status().isOk());
        esb("esbRpcRemoteImpl_AutoEnvironmentCard1228", p("requestId", "1705641")).andExpect(status().isOk());
        esb("esbRpcRemoteImpl_grayTestEnvCheckAction", p("requestid", "1705641")).andExpect(jsonPath("$.message").exists());
        esb("cm_UpgradeSvnOperateAction", p("hrmId", "1705900", "customerId", "1705642", "operateType", "getPassword")).andExpect(status().isOk());
    }

    @Test
    void scheduledJobsRunOnTheirQueues() throws Exception {
        // the employee that the jobs act as
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (6491435405281069364, 'svc', 'Svc', 'cmact_t', 0)");
        // a knowledge-base VM not yet recycled (the only one: the others count as recycled)
        jdbc.update("update formtable_main_2465 set xnjhszt = 1");
        reset("formtable_main_2465", "id = 1705661");
        jdbc.update("insert into formtable_main_2465 (id, xnjmc) values (1705661, 'kb-recycle')");
        // The recycle takes effect after the call returns, so the loop below waits for it.
        esb("cm_AutoRecycleVM", p()).andExpect(status().isOk());
        // Polls at most 50 times, 100 ms apart (about five seconds), until the row reads 1.
        for (int i = 0; i < 50 && !"1".equals(one("select xnjhszt from formtable_main_2465 where id = 1705661")); i++) {
            Thread.sleep(100);
        }
        assertEquals("1", one("select xnjhszt from formtable_main_2465 where id = 1705661"));
        // The stub server records the requests it received; one to the VM endpoint must name
        // kb-recycle in its khhjbh parameter.
        assertTrue(CmApplyServer.requests("/apply/vm/CMPUtil.jsp").stream()
                .anyMatch(r -> "kb-recycle".equals(((JSONObject) r).getJSONObject("params").getString("khhjbh"))));
        // With nothing to submit, the job's HTTP answer must be an empty body.
        esb("esbRpcRemoteImpl_AutoSubmitEnvBuild", p()).andExpect(status().isOk()).andExpect(content().string(""));
        esb("esbRpcRemoteImpl_AutoSynchE10Label", p("userid", "1705900")).andExpect(status().isOk());
        // of the logins that the server keeps, only those of no employee are deleted
        CmApplyServer.post("/apply/cs/git/GitOperation.jsp", "operation=addUser&loginid=cmact");
        CmApplyServer.post("/apply/cs/git/GitOperation.jsp", "operation=addUser&loginid=cmgone1705");
        esb("cm_UpdateSVNAccount", p()).andExpect(status().isOk()).andExpect(content().string(""));
        // cmact belongs to employee 1705900 and stays; cmgone1705 matches no employee and is
        // removed.
        JSONArray logins = CmApplyServer.state().getJSONArray("gitUsers");
        assertTrue(logins.contains("cmact") && !logins.contains("cmgone1705"), logins.toString());
        // The restore job is only required to answer with HTTP 200.
        esb("cm_autoRestore", p()).andExpect(status().isOk());
    }
}
