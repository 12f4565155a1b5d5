/*
 * Integration tests for the cm jobs that write records through the /api/esb, /papi and
 * /api/secondev routes, checked afterwards with SQL through the one() helper. The host.user-id
 * property fixes the current user at 1608000, and @BeforeEach recreates that employee before every
 * test. Most tests delete their fixed ids first, seed rows, send one request and delete again. The
 * /papi routes need an access code of a fixed prefix followed by an MD5 digest, plus the service
 * employee row. The upgrade test starts asynchronous packing, polls the list table for up to sixty
 * seconds, then checks the rows written and the calls that CmApplyServer received.
 */
package com.zalmevel.seconddev.cm.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 005_cm's jobs that write through the form service into the forms of data.sql ids 16080xx, on
 * rows put in first. Rows use ids from 1_608_000 on.
 */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=1608000")
@AutoConfigureMockMvc
class CmServicesFormJobsTest {

    /**
     * Sends requests through the application's dispatcher without a real server.
     */
    @Autowired
    private MockMvc mvc;

    /**
     * Seeds fixtures and reads back what the jobs wrote.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        // Delete then insert, unlike insert ignore, resets the employee's columns to exactly these
        // values before each test.
        jdbc.update("delete from employee where id = 1608000");
        jdbc.update("insert into employee (id, username, name, tenant_key, delete_type) values (1608000, 'cmform', 'Cmform', 'cmform_t', 0)");
    }

    /** The upgrade requests packed below: each id with its form row (id + 1), customer (id + 2) and system record (id + 3). */
    private static final long[] REQUESTS = {1608101, 1608121, 1608131};

    /**
     * Removes every row the upgrade test can write, using the REQUESTS id layout. For 1608101 that
     * is form row 1608102, customer 1608103 and system record 1608104, which are the ids the
     * assertions query.
     */
    private void clearUpdate() {
        for (long id : REQUESTS) {
            // requestid is stored as a string in this table, hence String.valueOf.
            jdbc.update("delete from uf_CE_AutoUpdateList where requestid = ?", String.valueOf(id));
            // Form data is matched either by its request or by the form row id, so rows linked
            // either way are removed.
            jdbc.update("delete from wfc_form_data where requestid = ? or dataid = ?", id, id + 1);
            jdbc.update("delete from wfc_requestbase where requestid = ?", id);
            jdbc.update("delete from fto_94 where id = ?", id + 1);
            jdbc.update("delete from customer where id = ?", id + 2);
            jdbc.update("delete from uf_ce_customersystemrecord where id = ?", id + 3);
            // The per-customer tables hold the customer id as a string.
            // uf_CE_CustomerUpdateOperate keys it in customerId1, the rest in customerId.
            for (String table : new String[]{"uf_ce_customercanupdate", "uf_CE_CustomerUpdateOperate", "uf_CE_NonstandardCustomer",
                    "uf_CE_CustomerSystemRecordLog", "uf_emegency_pack_log", "uf_csckbsjbjl"}) {
                jdbc.update("delete from " + table + " where " + (table.equals("uf_CE_CustomerUpdateOperate") ? "customerId1" : "customerId") + " = ?",
                        String.valueOf(id + 2));
            }
        }
        // Shared fixtures of the upgrade test under fixed ids, not per request: versions, patches,
        // app server, function, workflow nodes, emergency package and role membership.
        jdbc.update("delete from uf_ce_sysversion where id = 16081050001");
        jdbc.update("delete from uf_ce_patchversion where id in (16081060001, 16081060002, 16081060003)");
        jdbc.update("delete from uf_ce_asversion where id = 1608107");
        jdbc.update("delete from uf_ce_nonstandardfunction where id = 1608108");
        jdbc.update("delete from wfp_node where id in (1608109, 1608112)");
        jdbc.update("delete from uf_wjglym where id = 1608136");
        jdbc.update("delete from auth_role_member where role_id = 1608137");
    }

    /** An upgrade request of ecology 9.0 KB900190100 (fto_94 with the given columns), its customer and system record. */
    private void upgradeRequest(long id, String customer, String columns, String values) {
        // Workflow 1608111 is created by employee 1608000, the user fixed in the test properties.
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater) values (?, 1608111, ?, 1608000)", id, "Request for " + customer);
        // Links the request to its form row at id + 1.
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (?, ?)", id + 1, id);
        jdbc.update("insert into fto_94 (id, customer, sysversion, patchversion, shouqianhou, resource_n, is_delete, " + columns + ")"
                + " values (?, ?, '16081050001', '16081060001', '1', '1608000', 0, " + values + ")", id + 1, String.valueOf(id + 2));
        // Status '3' is the starting state; the upgrade test then waits for '2'.
        jdbc.update("insert into uf_CE_AutoUpdateList (requestid, status) values (?, '3')", String.valueOf(id));
        jdbc.update("insert into customer (id, name, tenant_key) values (?, ?, 'cmform_t')", id + 2, customer);
        // upgradepath1 is set to the customer name, which is why the log assertion later expects
        // "Acme" as the upgradePath.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, sysversionid1, patchversioni1, asversionid1, upgradepath1, deleted1, is_delete)"
                + " values (?, ?, '16081050001', '16081060001', '1608107', ?, 0, 0)", id + 3, String.valueOf(id + 2), customer);
    }

    /**
     * Upgrade requests (fto_94) packed by cm_DoUpdateAction's AutoUpdate threads in one call: a non-standard function, a
     * patch of the test customer (cm.e9test.customerId 1608123, set by CmApplyServer) and a patch with an emergency package.
     */
    @Test
    void upgradePackagesOfRequestsAreMadeAndRecorded() throws Exception {
        // Clears leftovers from a failed run before the fixed ids are inserted again.
        clearUpdate();
        // The whole settings table is emptied so the single row below, naming 1608000 as
        // packhrmid, is the only one.
        jdbc.update("delete from uf_CE_BaseSetting");
        jdbc.update("insert into uf_CE_BaseSetting (id, packhrmid) values (1608110, '1608000')");
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (16081050001, '9.0')");
        // Three patch levels of the same system version, ordered by their id.
        jdbc.update("insert into uf_ce_patchversion (id, name1) values (16081060001, 'KB900190100'), (16081060002, 'KB900190200'), (16081060003, 'KB900190300')");
        jdbc.update("insert into uf_ce_asversion (id, name1) values (1608107, 'resin4')");
        jdbc.update("insert into uf_ce_nonstandardfunction (id, number, name1) values (1608108, 'FB001', 'Fancy')");
        // Acme's request, updatetype '1', lists function 1608108 in textvalue3 between commas;
        // textvalue1 holds its number and name.
        upgradeRequest(1608101, "Acme", "updatetype, textvalue1, textvalue3", "'1', 'FB001 Fancy', ',1608108,'");
        // Test customer 1608123 (1608121 + 2), updatetype '2', targets patch 16081060003.
        upgradeRequest(1608121, "Tester", "updatetype, sysversion2, patchversion2", "'2', '16081050001', '16081060003'");
        // Customer 1608133 targets 16081060002, the top patch named in the emergency package row.
        upgradeRequest(1608131, "Urgent", "updatetype, sysversion2, patchversion2", "'2', '16081050001', '16081060002'");
        // an emergency package from KB900190100 to KB900190200, for the holders of its right at level 10
        jdbc.update("insert into uf_wjglym (id, sfqy, xtbb, zdkbbb, zgkbbb, qxjsid, wjlj) values (1608136, 1, '16081050001', '16081060001', '16081060002', '1608137', 'p1.zip')");
        // Puts employee 1608000 in that role at member level 10.
        jdbc.update("insert into auth_role_member (role_id, employee_id, member_level, tenant_key) values (1608137, 1608000, 10, 'cmform_t')");
        // the upgrade record workflow that AutoUpdate starts
        jdbc.update("insert into wfp_node (id, workflowid, nodetype, nodeorder, operatorids, delete_type) values "
                + "(1608109, 100003460000001366, 0, 1, '1608000', 0), (1608112, 100003460000001366, 3, 2, '1608000', 0)");
        // All three request ids go in one comma-separated value. The reply message "1" comes back
        // while the packing is still running in threads.
        mvc.perform(post("/api/esb/cm_DoUpdateAction").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"requestid\":\"1608101,1608121,1608131\",\"operation\":\"doUpdate\"}"))
                .andExpect(jsonPath("$.message").value("1"));
        // Starts empty so the loop runs at least once.
        String status = "";
        // Polls once a second for up to sixty rounds. group_concat orders by requestid, so "2,2,2"
        // means all three requests reached status '2'.
        for (int i = 0; i < 60 && !status.equals("2,2,2"); i++) {
            Thread.sleep(1000);
            status = one("select group_concat(status order by requestid) from uf_CE_AutoUpdateList where requestid in ('1608101', '1608121', '1608131')");
        }
        // On a timeout, the failure message lists each request's errormsg.
        assertEquals("2,2,2", status, one("select group_concat(concat(requestid, ':', errormsg)) from uf_CE_AutoUpdateList where requestid in ('1608101', '1608121', '1608131')"));
        // the operation, with the package's document; its pick-up code; the function bought; the record and its log
        List<String> op = jdbc.queryForList("select concat(packageNumber, '|', nonstandard, '|', docId) from uf_CE_CustomerUpdateOperate where customerId1 = '1608103'", String.class);
        assertEquals(1, op.size());
        // split takes a regular expression, so the '|' separator has to be escaped.
        String packageNumber = op.get(0).split("\\|")[0];
        String docId = op.get(0).split("\\|")[2];
        assertTrue(packageNumber.contains("ecology"), packageNumber);
        assertEquals("1608108", op.get(0).split("\\|")[1]);
        // The pick-up code row found by the operation's document id must name the same package.
        assertEquals(packageNumber, jdbc.queryForObject("select sjbmc from uf_uppackage_pass where docid = ?", String.class, docId));
        assertEquals(1, jdbc.queryForObject("select count(*) from uf_CE_NonstandardCustomer where customerId = '1608103' and functionId = '1608108'", Integer.class));
        // Acme's system record 1608104 is updated with the package number.
        assertEquals(packageNumber, jdbc.queryForObject("select upgradepackag1 from uf_ce_customersystemrecord where id = 1608104", String.class));
        assertEquals("Acme", jdbc.queryForObject("select upgradePath from uf_CE_CustomerSystemRecordLog where customerId = '1608103'", String.class));
        // the customer's package lock is released
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_ce_customercanupdate where customerid = '1608103'", Integer.class));
        // the emergency package went with the packages within its patch range (not the test customer's, to KB900190300); logged
        JSONArray packs = CmApplyServer.requests("/UpdateDataOperation.jsp");
        // Keeps only the calls made for customer 1608133. The last one must list emergency package
        // 1608136 among its emergencyPackageJarr entries.
        packs.removeIf(r -> !"1608133".equals(((JSONObject) r).getJSONObject("params").getString("customerId")));
        assertTrue(packs.getJSONObject(packs.size() - 1).getJSONObject("params").getString("emergencyPackageJarr").contains("\"1608136\""));
        // Ordering by customerId keeps the expected string stable; 1608123 is absent from it.
        assertEquals("1608103,1608133", one("select group_concat(customerId order by customerId) from uf_emegency_pack_log where emergencyProblemId = '1608136'"));
        // the test customer's package is recorded
        assertEquals("16081060003|" + one("select upgradepackag1 from uf_ce_customersystemrecord where id = 1608124"),
                one("select concat(updatepv, '|', packagenumber) from uf_csckbsjbjl where customerid = '1608123'"));
        clearUpdate();
    }

    /**
     * The access code for the /papi routes: the prefix "a1b2c3d4" followed by the MD5 digest
     * string of that prefix plus a fixed suffix.
     */
    private static String code() {
        return "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4weaver@");
    }

    /**
     * queryForObject expects exactly one row and throws on none or several. Numbers come back as
     * strings, which is why counts are compared with "1" and "0".
     */
    private String one(String sql) {
        return jdbc.queryForObject(sql, String.class);
    }

    /** The /papi routes write as the service user that the code names. */
    private void serviceUser() {
        // insert ignore leaves an existing service employee untouched, so several tests can call
        // this.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (6491435405281069364, 'svc', 'Svc', 'cmform_t', 0)");
    }

    @Test
    void e10ProjectPackageIsSavedWithItsPackerAndShownName() throws Exception {
        serviceUser();
        // operateId identifies the row this test writes and reads back.
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmform-op'");
        // The request's own response is not checked; only the saved row is.
        mvc.perform(post("/papi/secondev/cm/e10PrjPackageOperation").param("code", code()).param("operation", "savePrjPackageInfo")
                .param("projectName", "cmform-prj").param("packageNum", "7").param("operateId", "cmform-op")
                .param("creator", "1608000").param("packageStatus", "1"));
        // creator is stored as packer and packageStatus as status. showName is projectName, a dash
        // and packageNum: "cmform-prj" + "-" + "7" gives "cmform-prj-7".
        assertEquals("cmform-prj|7|1608000|1|cmform-prj-7", one("select concat(projectName, '|', packageNum, '|', packer, '|', status, '|', showName)"
                + " from uf_e10_project_package where operateId = 'cmform-op'"));
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmform-op'");
    }

    @Test
    void allInOneCheckIdIsRegisteredWhenPassedAndDeletedOtherwise() throws Exception {
        serviceUser();
        jdbc.update("delete from uf_db_allinone_checkid where check_id = 'cmform-chk'");
        String route = "/papi/secondev/cm/e10PrjPackageOperation";
        // isPass 1 registers the check id together with its database type.
        mvc.perform(post(route).param("code", code()).param("operation", "saveDbAllinoneCheckId")
                .param("allInOneCheckId", "cmform-chk").param("dbType", "mysql").param("isPass", "1"));
        assertEquals("1", one("select count(*) from uf_db_allinone_checkid where check_id = 'cmform-chk' and db_type = 'mysql'"));
        // The same check id sent with isPass 0 keeps the row but sets is_delete. concat(is_delete,
        // '') turns the number into a string for one().
        mvc.perform(post(route).param("code", code()).param("operation", "saveDbAllinoneCheckId")
                .param("allInOneCheckId", "cmform-chk").param("dbType", "mysql").param("isPass", "0"));
        assertEquals("1", one("select concat(is_delete, '') from uf_db_allinone_checkid where check_id = 'cmform-chk'"));
        jdbc.update("delete from uf_db_allinone_checkid where check_id = 'cmform-chk'");
    }

    @Test
    void productPackageAddsOnlyTheMergedServicesNotYetKnown() throws Exception {
        serviceUser();
        jdbc.update("delete from uf_khhtfw where e10khhj = '1608201'");
        // svc-a is already known for environment 1608201 before the call.
        jdbc.update("insert into uf_khhtfw (id, htfwmc, e10khhj) values (1608202, 'svc-a', '1608201')");
        // Both names are sent but only svc-b is new. A second svc-a row would show up below as
        // "svc-a,svc-a,svc-b".
        mvc.perform(post("/papi/secondev/cm/e10PrdPackageOperation").param("code", code()).param("operation", "updatePrdPackagePath")
                .param("operationId", "cmform-pp").param("envDataId", "1608201").param("mergeServiceNames", "svc-a,svc-b"))
                .andExpect(jsonPath("$.data.status").value("200"));
        assertEquals("svc-a,svc-b", one("select group_concat(htfwmc order by htfwmc) from uf_khhtfw where e10khhj = '1608201'"));
        jdbc.update("delete from uf_khhtfw where e10khhj = '1608201'");
    }

    @Test
    void newSearchResourceIsSaved() throws Exception {
        jdbc.update("delete from uf_esearchresource where ip = '10.16.8.1'");
        // An empty id asks for a new record; api_status true reports success.
        mvc.perform(post("/api/esb/cm_saveESearchResourceAction").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"\",\"ip\":\"10.16.8.1\",\"serverName\":\"es-1\",\"useStatus\":\"1\",\"lastUser\":\"1608000\"}"))
                .andExpect(jsonPath("$.api_status").value(true));
        assertEquals("es-1|1|1608000", one("select concat(serverName, '|', useStatus, '|', lastUser) from uf_esearchresource where ip = '10.16.8.1'"));
        jdbc.update("delete from uf_esearchresource where ip = '10.16.8.1'");
    }

    @Test
    void deletingAnE10LabelDeletesItsModuleLinks() throws Exception {
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '1608301'");
        jdbc.update("delete from uf_todo_res_i18n_modulelabel where indexid = 1608301");
        // The index keeps indexid as a string, while the module link table keeps it as a number.
        jdbc.update("insert into uf_todo_res_i18n_labelindex (id, indexid, indexdesc, module) values (1608302, '1608301', 'Save', 'cmform')");
        jdbc.update("insert into uf_todo_res_i18n_modulelabel (id, indexid, module, frontsecmodule) values (1608303, 1608301, 'cmform', 'x')");
        mvc.perform(post("/api/secondev/cm/todo/resource/deleteE10Label").param("ids", "1608301")).andExpect(jsonPath("$.status").value(true));
        // Only the module link is checked here; the trailing delete removes the index row either
        // way.
        assertEquals("0", one("select count(*) from uf_todo_res_i18n_modulelabel where indexid = 1608301"));
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '1608301'");
    }

    @Test
    void newE10SqlScriptLeavesTheSerialNumberLockOfAnotherCaller() throws Exception {
        jdbc.update("delete from uf_todo_lock where lock_name = 'TODO_E10_SQL_SERIAL_NUMBER'");
        // A lock row stamped with the current time, standing for a lock that another caller holds.
        jdbc.update("insert into uf_todo_lock (id, lock_name, lock_time) values (1608404, 'TODO_E10_SQL_SERIAL_NUMBER', date_format(now(), '%Y-%m-%d %H:%i:%s'))");
        // The createE10SQL route checks a code built from the same prefix but a different suffix
        // from code().
        String code = "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4CHECK_CODE_SALT_PLACEHOLDER");
        // The SQL is sent as Base64 of its UTF-8 bytes.
        String mysql = java.util.Base64.getEncoder().encodeToString("select 1".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType(MediaType.APPLICATION_JSON)
                .content("{\"code\":\"" + code + "\",\"operation\":\"createAuthSql\",\"mysql\":\"" + mysql + "\",\"aboutqc\":\"1608405\",\"note\":\"n\"}"));
        // The request's result is not asserted; the test only checks that lock row 1608404 is
        // still there.
        assertEquals("1", one("select count(*) from uf_todo_lock where id = 1608404"));
        jdbc.update("delete from uf_todo_lock where id = 1608404");
    }

    @Test
    void accessCodeMadeWithTheSaltSettingIsAccepted() throws Exception {
        serviceUser();
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmform-salt'");
        // Set before the request so the salt is read while the code is checked; the finally block
        // clears it even on failure.
        System.setProperty("cm.checkCode.salt", "cmform-salt");
        try {
            // The digest covers the prefix plus the salt value set above, not the suffix that
            // code() uses.
            mvc.perform(post("/papi/secondev/cm/e10PrjPackageOperation").param("code", "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4cmform-salt"))
                    .param("operation", "savePrjPackageInfo").param("projectName", "cmform-prj").param("packageNum", "8").param("operateId", "cmform-salt")
                    .param("creator", "1608000").param("packageStatus", "1"));
        } finally {
            System.clearProperty("cm.checkCode.salt");
        }
        // The saved row shows that the code made with the salt was accepted.
        assertEquals("1", one("select count(*) from uf_e10_project_package where operateId = 'cmform-salt'"));
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmform-salt'");
    }

    @Test
    void glossaryTermsAreAddedOrUpdatedByTheirId() throws Exception {
        jdbc.update("delete from uf_cm_i18n_glossary_cloud where glossary_id in ('1608401', '1608402')");
        // Glossary 1608401 exists beforehand with term_cn 'old'; 1608402 does not.
        jdbc.update("insert into uf_cm_i18n_glossary_cloud (id, glossary_id, term_cn) values (1608403, '1608401', 'old')");
        String code = "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4CHECK_CODE_SALT_PLACEHOLDER");
        // Parallel lists: glossary_ids, labelids and modules are split on commas, while term_cns,
        // entrans and remarks are split on "~`#`~". Entry i of each list belongs to glossary id i,
        // and project_version applies to both.
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType(MediaType.APPLICATION_JSON).content("{\"code\":\"" + code + "\","
                        + "\"operation\":\"updateI18nGlossaryCloud\",\"glossary_ids\":\"1608401,1608402\",\"term_cns\":\"保存~`#`~删除\","
                        + "\"entrans\":\"Save~`#`~Delete\",\"remarks\":\"r1~`#`~r2\",\"labelids\":\"11,12\",\"modules\":\"m1,m2\",\"project_version\":\"v1\"}"))
                .andExpect(jsonPath("$.data.code").value(200));
        // 1608401 now carries 保存 in place of 'old', and 1608402 appears with its own terms; both
        // carry v1.
        assertEquals("1608401|保存|Save|v1,1608402|删除|Delete|v1", one("select group_concat(concat(glossary_id, '|', term_cn, '|', entrans, '|', project_version)"
                + " order by glossary_id) from uf_cm_i18n_glossary_cloud where glossary_id in ('1608401', '1608402')"));
        jdbc.update("delete from uf_cm_i18n_glossary_cloud where glossary_id in ('1608401', '1608402')");
    }
}
