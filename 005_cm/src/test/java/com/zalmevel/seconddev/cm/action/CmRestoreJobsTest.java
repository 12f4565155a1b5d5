/*
 * Drives the CM module's voiding of an upgrade package and several other jobs through ESB actions
 * and MVC routes, then checks the rows they write and the calls CmApplyServer recorded. The
 * @BeforeEach step rebuilds one customer's fixture under fixed ids: an employee, a system and a
 * patch version, a system record on package Kcmrst-002, the operation to void and the one before
 * it, a non-standard lock and a demo record. Jobs whose work lands after the answer are checked
 * with await, which polls a query until it returns the expected value. Other checks read the last
 * params sent to an apply server page.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.CmApplyServer;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Voiding an upgrade package (the apply server restores the customer's history environment, then the
 * operation, system record and non-standard locks follow) and the other jobs that wait for an apply
 * server page's answer. Rows use ids from 1_709_000 on; the customer is 1709004.
 */
class CmRestoreJobsTest extends CmActionTestBase {

    @BeforeEach
    void rows() {
        // Deleting the employee first lets the same fixed id be inserted on every run; a row left
        // from an earlier test could otherwise make the insert fail on a duplicate id.
        jdbc.update("delete from employee where id = 1705900");
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', 10)");
        reset("uf_ce_sysversion", "id = 1709010000001");
        reset("uf_ce_patchversion", "id = 1709020000001");
        // The version is named '9.00' and the patch 'KB900'; the restore test expects them to
        // reach the restore page as ecologyV 9 and kbV KB900, so the version name is not sent
        // exactly as stored.
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (1709010000001, '9.00')");
        jdbc.update("insert into uf_ce_patchversion (id, name1) values (1709020000001, 'KB900')");
        reset("uf_ce_customersystemrecord", "customerid1 = '1709004'");
        // The system record starts on package Kcmrst-002 under upgrade path Kcmrst and refers to
        // both version rows by id; voiding the package is expected to set upgradepackag1 back to
        // Kcmrst-001.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, startsysversion1, startpatchversion1, upgradepath1, upgradepackag1, "
                + "hispathrule1, deleted1, is_delete) values (1709003, '1709004', '1709010000001', '1709020000001', 'Kcmrst', 'Kcmrst-002', '0', '0', '0')");
        reset("uf_CE_CustomerUpdateOperate", "customerid1 = '1709004'");
        // the package to void (no related task, no patch update) and the one before it
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, docid, status, customerid1, packageNumber, currentSV, currentPV, updateSV, updatePV, "
                + "nonstandard, qc) values (1709005, '1709006', '1', '1709004', 'Kcmrst-002', '1709010000001', '1709020000001', '1709010000001', '0', '1709007', '')");
        // The earlier package Kcmrst-001 carries only status 1 and the customer; it is the package
        // the record and the demo environment fall back to when Kcmrst-002 is voided.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, status, customerid1, packageNumber) values (1709008, '1', '1709004', 'Kcmrst-001')");
        reset("uf_CE_NonstandardCustomer", "customerId = '1709004'");
        // The lock's functionId 1709007 equals the nonstandard field of operation 1709005; the
        // restore test expects this row gone and a log row naming the operator.
        jdbc.update("insert into uf_CE_NonstandardCustomer (id, customerId, functionId) values (1709009, '1709004', '1709007')");
        reset("uf_CE_NonstandardCustomerLog", "customerId = '1709004'");
        reset("uf_ce_customerdemorecord", "id = 1709030");
        // The demo record points at system record 1709003 through baseid and has Kcmrst-002
        // installed, the same as the customer, so a void must move both back to Kcmrst-001.
        jdbc.update("insert into uf_ce_customerdemorecord (id, baseid, customerid, installupgrade, deleted) values (1709030, '1709003', '1709004', 'Kcmrst-002', '0')");
    }

    /** Waits (at most 20 s) until the query answers the value, then asserts it. */
    private void await(String expected, String sql) throws InterruptedException {
        // The value is checked before each sleep, so a value already in place returns at once;
        // queryForObject throws when the query finds no row, so the polled row must already exist.
        for (int i = 0; i < 100 && !expected.equals(jdbc.queryForObject(sql, String.class)); i++) {
            Thread.sleep(200);
        }
        // Querying once more after the loop makes a timeout fail with the last value read.
        assertEquals(expected, jdbc.queryForObject(sql, String.class));
    }

    @Test
    void restoreActionVoidsThePackageOfTheRequestsDocument() throws Exception {
        request(1709001, 1709002);
        reset("fto_49", "id = 1709002");
        // The form row's document '1709006' is the docid of operation 1709005, the link from the
        // request to the package to void.
        jdbc.update("insert into fto_49 (id, document) values (1709002, '1709006')");
        // Message 1 only reports that the action took the request; whether the package was voided
        // is checked by polling the subject written back to the form row.
        esb("esbRpcRemoteImpl_restoreAction", p("requestid", "1709001", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        await("已成功作废该升级包", "select subject from fto_49 where id = 1709002");
        // Status and status1 are read as one concatenated value, so '2|4' means both fields
        // changed on the voided operation.
        assertEquals("2|4", one("select concat(status, '|', status1) from uf_CE_CustomerUpdateOperate where id = 1709005"));
        // the customer and its demo environment are back on the package before, its non-standard function unlocked (and logged)
        assertEquals("Kcmrst-001", one("select upgradepackag1 from uf_ce_customersystemrecord where id = 1709003"));
        // The demo record gets the earlier package and, as its last user, the employee passed as
        // userid, 1705900.
        assertEquals("Kcmrst-001|1705900", one("select concat(installupgrade, '|', lastusepersonid) from uf_ce_customerdemorecord where id = 1709030"));
        assertEquals("0", one("select count(*) from uf_CE_NonstandardCustomer where id = 1709009"));
        assertEquals("1705900", one("select operatorId from uf_CE_NonstandardCustomerLog where customerId = '1709004'"));
        // The last recorded call to the restore page is read as the one this test's restore made.
        JSONArray asked = CmApplyServer.requests("/restore/Restore.jsp");
        JSONObject sent = asked.getJSONObject(asked.size() - 1).getJSONObject("params");
        // Each part traces to the fixture: packnum Kcmrst-002 from the operation's packageNumber,
        // upgradePath Kcmrst from the record's upgradepath1, ecologyV 9 from version name '9.00',
        // and kbV KB900 from the patch name.
        assertEquals("Kcmrst-002|Kcmrst|9|KB900", sent.getString("packnum") + "|" + sent.getString("upgradePath") + "|"
                + sent.getString("ecologyV") + "|" + sent.getString("kbV"));
    }

    @Test
    void restoreThatTheServiceKeepsRefusingIsReportedAsFailed() throws Exception {
        request(1709091, 1709092);
        reset("fto_49", "id = 1709092");
        jdbc.update("insert into fto_49 (id, document) values (1709092, '1709093')");
        // an operation without a package number: the restore service answers "no packnum" each time
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, docid, status, customerid1, packageNumber, currentSV, currentPV, updatePV, qc) "
                + "values (1709094, '1709093', '1', '1709004', '', '1709010000001', '1709020000001', '0', '')");
        esb("esbRpcRemoteImpl_restoreAction", p("requestid", "1709091", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        String sql = "select ifnull(subject, '') from fto_49 where id = 1709092";
        // Polls up to 300 times at 200 ms, 60 seconds in all, three times the await limit, since
        // the service keeps refusing before the job gives up; ifnull turns a missing subject into
        // an empty string so the loop keeps waiting.
        for (int i = 0; i < 300 && one(sql).isEmpty(); i++) {
            Thread.sleep(200);
        }
        // The wait ends on any non-empty subject, so a success text would fail here instead of
        // timing out.
        assertEquals("自动作废升级包失败！", one(sql));
        // The operation's status stays 1, so a failed restore leaves the package as it was.
        assertEquals("1", one("select status from uf_CE_CustomerUpdateOperate where id = 1709094"));
    }

    @Test
    void packageOfADocumentIsVoidedOnTheRecordRoute() throws Exception {
        // The route acts for UserContext's current employee, so that employee's row is made here;
        // insert ignore leaves an existing row untouched.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
        // Operation restore with status 2 on docid 1709006 targets operation 1709005; the route
        // answers at once and the rollback is awaited below.
        mvc.perform(get("/api/secondev/cm/customerSysRecord/fileOperation").param("operation", "restore").param("docid", "1709006").param("status", "2"))
                .andExpect(jsonPath("$.data").value("修改完成!"));
        // marked as being voided (4) until the apply server has restored the environment
        await("Kcmrst-001", "select upgradepackag1 from uf_ce_customersystemrecord where id = 1709003");
        // The status is awaited on its own because it may reach 2 after the package record has
        // already changed.
        await("2", "select status from uf_CE_CustomerUpdateOperate where id = 1709005");
    }
    @Test
    void demoEnvironmentIsUpdatedToTheCustomersPackage() throws Throwable {
        // The demo record is moved back to Kcmrst-001 so it differs from the customer's Kcmrst-002
        // and the update has something to change.
        jdbc.update("update uf_ce_customerdemorecord set installupgrade = 'Kcmrst-001' where id = 1709030");
        // The doUpdate route is called with the current employee in the CM department, moved there
        // for this call only.
        long cm = com.zalmevel.seconddev.cm.constants.CmConstants.departmentId_cm;
        Long me = UserContext.getCurrentEmployeeId();
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)", me);
        Long old = jdbc.queryForObject("select department from employee where id = ?", Long.class, me);
        // insert ignore returns 1 only when the department row is new; added keeps that count so
        // the finally block deletes only a row this test created.
        int added = jdbc.update("insert ignore into department (id, name) values (?, 'cm')", cm);
        jdbc.update("update employee set department = ? where id = ?", cm, me);
        try {
            // Status true comes back before the environment is updated; the demo record's fields
            // are awaited afterwards.
            mvc.perform(post("/api/secondev/cm/customerSysRecord/customerDemoRecordOperation").param("operation", "doUpdate")
                    .param("id", "1709030").param("customerId", "1709004").param("sysPathId", "D:/demo/Kcmrst").param("uuid", "cmrst-1709030"))
                    .andExpect(jsonPath("$.status").value(true));
        } finally {
            // Restoring the old department in finally keeps the current user's department for
            // later tests even when the call or its expectation fails.
            jdbc.update("update employee set department = ? where id = ?", old, me);
            if (added > 0) {
                jdbc.update("delete from department where id = ?", cm);
            }
        }
        // the apply server updated the environment from its package to the customer's: recorded on the demo record
        await("0", "select doUpdate from uf_ce_customerdemorecord where id = 1709030");
        // Once doUpdate reads 0, installupgrade has moved from Kcmrst-001 to the customer's
        // package Kcmrst-002.
        assertEquals("Kcmrst-002", one("select installupgrade from uf_ce_customerdemorecord where id = 1709030"));
    }

    @Test
    void projectVersionDependenciesAreConfirmedWithThePacker() throws Exception {
        reset("uf_wfwlb", "id = 1709041");
        // The project version rows refer to this service by id through xmmc, and its name
        // cmrst-svc is what the packer receives as projectName.
        jdbc.update("insert into uf_wfwlb (id, wfwmc, sfwzxm) values (1709041, 'cmrst-svc', '0')");
        // from the form of a data row (EB) ...
        reset("uf_xmbbfbu", "id = 1709040");
        jdbc.update("insert into uf_xmbbfbu (id, xmmc, bbh) values (1709040, '1709041', '1.0.1')");
        // Without an operateId on the data row the confirmation answers status false.
        esb("cm_EBCommonAction", p("operation", "confirmPrjDep", "dataid", "1709040", "userid", "1705900")).andExpect(jsonPath("$.status").value(false));
        // Setting operateId is the only change between the two calls, so it is what turns the
        // answer to true.
        jdbc.update("update uf_xmbbfbu set operateId = '1709042' where id = 1709040");
        esb("cm_EBCommonAction", p("operation", "confirmPrjDep", "dataid", "1709040", "userid", "1705900")).andExpect(jsonPath("$.status").value(true));
        // ... and from a package workflow's request, with the dependencies of its detail rows
        request(1709043, 1709044);
        reset("formtable_main_4884", "id = 1709044");
        reset("formtable_main_4884_dt1", "form_data_id = 1709044");
        reset("uf_e10_project_package", "id = 1709045");
        // The request's form row names the service, version 1.0.2 and operateId 1709046, which the
        // packer receives as id.
        jdbc.update("insert into formtable_main_4884 (id, xmmc, bbh, operateId) values (1709044, '1709041', '1.0.2', '1709046')");
        // The detail row's yldqtfwbb points at project package row 1709045, the dependency sent to
        // the packer.
        jdbc.update("insert into formtable_main_4884_dt1 (form_data_id, yldqtfwbb) values (1709044, '1709045')");
        jdbc.update("insert into uf_e10_project_package (id, projectName, packageNum) values (1709045, 'cmrst-base', '7')");
        esb("cm_WorkFlowCommonAction", p("operation", "confirmPrjDep", "requestid", "1709043", "userid", "1705900")).andExpect(jsonPath("$.status").value(true));
        JSONArray asked = CmApplyServer.requests("/E10PrjPackage.jsp");
        JSONObject sent = asked.getJSONObject(asked.size() - 1).getJSONObject("params").getJSONObject("data");
        // dependOtherService joins the dependency's projectName and packageNum with an underscore:
        // cmrst-base and 7 give cmrst-base_7.
        assertEquals("cmrst-svc|1709046|cmrst-base_7", sent.getString("projectName") + "|" + sent.getString("id") + "|" + sent.getString("dependOtherService"));
    }
    @Test
    void gitProjectIsCreatedInItsGroup() throws Exception {
        request(1709051, 1709052);
        reset("formtable_main_2807", "id = 1709052");
        reset("uf_qzm", "id = 1709053");
        reset("uf_wfwlb", "wfwmc = 'weaver-cmrst'");
        reset("uf_yysjkmc", "yysjkmc = 'cmrstdb'");
        // xxm names the new project and qz points at group row 1709053, whose qzm cmrstgrp becomes
        // the group in the expected Git URL.
        jdbc.update("insert into formtable_main_2807 (id, xxm, qz, ms, xmlx, xkmc, sybm) values (1709052, 'weaver-cmrst', '1709053', 'd', '1', 'cmrstdb', '')");
        jdbc.update("insert into uf_qzm (id, qzm) values (1709053, 'cmrstgrp')");
        // The answer has to carry both message 1 and status true.
        esb("esbRpcRemoteImpl_gitProjectCreateAction", p("requestid", "1709051", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"))
                .andExpect(jsonPath("$.status").value(true));
        // the Git server's addresses of the new project are written back to the request
        assertEquals("http://127.0.0.1/cmrstgrp/weaver-cmrst.git", one("select giturl from formtable_main_2807 where id = 1709052"));
        // The library name cmrstdb from xkmc is expected in uf_yysjkmc exactly once after the job.
        assertEquals("1", one("select count(*) from uf_yysjkmc where yysjkmc = 'cmrstdb'"));
    }
    @Test
    void gitProjectFieldsWithAQuoteAreWrittenBack() throws Exception {
        reset("uf_qzm", "id = 1709056");
        jdbc.update("insert into uf_qzm (id, qzm) values (1709056, 'cmrstgrp2')");
        // a new project whose port field holds a quote
        request(1709054, 1709055);
        reset("formtable_main_2807", "id = 1709055");
        reset("uf_wfwlb", "wfwmc = 'weaver-cmrst2'");
        // The doubled quote is SQL escaping, so d holds s1:8'1; the assertion checks the value
        // written back still has its single quote.
        jdbc.update("insert into formtable_main_2807 (id, xxm, qz, ms, xmlx, d, xkmc, sybm) values (1709055, 'weaver-cmrst2', '1709056', 'd', '0', 's1:8''1', '', '')");
        esb("esbRpcRemoteImpl_gitProjectCreateAction", p("requestid", "1709054", "userid", "1705900")).andExpect(jsonPath("$.status").value(true));
        assertEquals("http://127.0.0.1/cmrstgrp2/weaver-cmrst2.git|s1:8'1", one("select concat(giturl, '|', d) from formtable_main_2807 where id = 1709055"));
        // a project already in the service list, whose name holds a quote
        request(1709057, 1709058);
        reset("formtable_main_2807", "id = 1709058");
        reset("uf_wfwlb", "id = 1709059");
        // This project already has a uf_wfwlb row with the same quoted name.
        jdbc.update("insert into formtable_main_2807 (id, xxm, qz, ms, xmlx, xkmc, sybm) values (1709058, 'weaver-o''cmrst', '1709056', 'd', '1', '', '')");
        jdbc.update("insert into uf_wfwlb (id, wfwmc) values (1709059, 'weaver-o''cmrst')");
        esb("esbRpcRemoteImpl_gitProjectCreateAction", p("requestid", "1709057", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        // xmsfycz is set to 1 for a project found in the service list.
        assertEquals("1", one("select xmsfycz from formtable_main_2807 where id = 1709058"));
    }
    @Test
    void temporaryBranchOfAProjectVersionIsWrittenBack() throws Exception {
        request(1709061, 1709062);
        reset("ft_lsfzhjcjsq", "id = 1709062");
        reset("uf_e10_project_package", "id = 1709063");
        // xmbb points at package row 1709063, version 1.0.3 at commit abc123.
        jdbc.update("insert into ft_lsfzhjcjsq (id, lx, xmbb) values (1709062, '1', '1709063')");
        jdbc.update("insert into uf_e10_project_package (id, projectName, packageNum, commitSha) values (1709063, 'cmrst-svc', '1.0.3', 'abc123')");
        // No answer is checked, since the branch is made after the action returns.
        esb("esbRpcRemoteImpl_e10TempBranchEnvCreateAction", p("requestid", "1709061", "userid", "1705900"));
        // the branch is made at the version's commit (in a thread): its name is written to the request
        await("hotfix/1.0.3", "select xmlsfzm from ft_lsfzhjcjsq where id = 1709062");
        // The commit sha is copied from the package row to the request's commit_sha.
        assertEquals("abc123", one("select commit_sha from ft_lsfzhjcjsq where id = 1709062"));
    }
    @Test
    void newEmployeeGetsAGitAccount() throws Exception {
        request(1709071, 1709072);
        reset("formtable_main_94", "id = 1709072");
        reset("uf_gitaccount_1", "loginid = 'cmact'");
        // sqr is the applicant, employee 1705900 with loginid cmact, the login the account row is
        // looked up by.
        jdbc.update("insert into formtable_main_94 (id, sqr) values (1709072, '1705900')");
        jdbc.update("insert ignore into department (id, name) values (1709073, 'cmrst')");
        jdbc.update("update employee set department = 1709073 where id = 1705900");
        esb("esbRpcRemoteImpl_gitAccountAction", p("requestId", "1709071", "workflowId", "100003460000000381", "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("SUCCESS"));
        // kept, and marked valid once the Git server has made it
        assertEquals("1", one("select status1 from uf_gitaccount_1 where loginid = 'cmact'"));
    }

    @Test
    void aDeletedGitAccountMadeAgainKeepsTheNewPassword() throws Exception {
        request(1709081, 1709082);
        reset("formtable_main_94", "id = 1709082");
        reset("uf_gitaccount_1", "loginid = 'cmact'");
        jdbc.update("insert into formtable_main_94 (id, sqr) values (1709082, '1705900')");
        // An older account row for the same login, with password oldpass and status1 0, stands for
        // an account made and deleted before.
        jdbc.update("insert into uf_gitaccount_1 (loginid, password1, status1) values ('cmact', 'oldpass', '0')");
        jdbc.update("insert ignore into department (id, name) values (1709073, 'cmrst')");
        jdbc.update("update employee set department = 1709073 where id = 1705900");
        esb("esbRpcRemoteImpl_gitAccountAction", p("requestId", "1709081", "workflowId", "100003460000000381", "userid", "1705900"))
                .andExpect(jsonPath("$.message").value("SUCCESS"));
        // the password given to the Git server is the one kept
        String sent = null;
        // Every recorded call to the Git page is scanned and the password of the last addUser call
        // is kept; if none was made, sent stays null.
        for (Object r : CmApplyServer.requests("/GitOperation.jsp")) {
            JSONObject params = ((JSONObject) r).getJSONObject("params");
            if ("addUser".equals(params.getString("operation"))) {
                sent = params.getString("password");
            }
        }
        // The stored password must equal the one sent, so oldpass must have been replaced.
        assertEquals(sent, one("select password1 from uf_gitaccount_1 where loginid = 'cmact'"));
    }
}
