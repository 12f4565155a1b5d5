/*
 * Drives the cm module's HTTP routes end to end inside the full host application, using MockMvc
 * against the real database reached through JdbcTemplate. Most tests delete and then insert rows
 * under ids of their own, call one route, check the JSON answer and often the rows the route
 * wrote, and delete their rows again at the end. The host runs as user 1606000, whose employee row
 * is rebuilt before every test, so names such as Cmsvc in answers come from that row. Requests the
 * module sends to the apply server are recorded by CmApplyServer and read back through
 * lastApplyRequest. Work that a route finishes after it has answered is awaited by polling its
 * table.
 */
package com.zalmevel.seconddev.cm.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;


import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** 005_cm's services through the routes that reach them, on rows put in first. */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=1606000")
@AutoConfigureMockMvc
class CmServicesJobsTest {

    /**
     * Sends requests through the whole web layer of HostApplication without a real HTTP port, so
     * routes, argument binding and the JSON wrapping under $.data or $.status are all exercised.
     */
    @Autowired
    private MockMvc mvc;

    /**
     * Used to set up and clean up rows and to check what the routes wrote. It shares the database
     * with the application, so rows inserted here are visible to the services.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before every test so the current user named by host.user-id always exists with username
     * cmsvc, name Cmsvc and tenant cmsvc_t. Later tests rely on that name being echoed back as an
     * owner, creator or updater name.
     */
    @BeforeEach
    void currentUser() {
        // The delete comes before the insert so a row left by an earlier test, including one with
        // loginid or department changed, is replaced rather than hitting a duplicate key.
        jdbc.update("delete from employee where id = 1606000");
        jdbc.update("insert into employee (id, username, name, tenant_key, delete_type) values (1606000, 'cmsvc', 'Cmsvc', 'cmsvc_t', 0)");
    }

    @Test
    void operateLogOfAnUpdateIsPagedAndJoinedToItsDocument() throws Exception {
        // Clears both tables first so that only the two log rows inserted below exist for baseId
        // 1606001, and the page sizes asserted below are exact.
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1606001");
        jdbc.update("delete from uf_CE_CustomerUpdateOperateLog where baseId = '1606001'");
        // The log rows carry no docId themselves. Expecting 1606009 in the answer shows that the
        // route joins each log row to the operate row whose id equals its baseId.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, docId) values (1606001, '1606009')");
        jdbc.update("insert into uf_CE_CustomerUpdateOperateLog (id, baseId, operateType) values (1606002, '1606001', 'a'), (1606003, '1606001', 'b')");
        String route = "/api/secondev/cm/page/listCustomerOperateRecord";
        // With pageSize 10, both rows fit on page 1, so displayData has 2 entries. With pageSize
        // 1, page 2 holds only the second row, whose operateType is b, which requires ascending id
        // order.
        mvc.perform(get(route).param("baseId", "1606001").param("current", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(2)))
                .andExpect(jsonPath("$.data.displayData[0].docId").value("1606009"));
        // the second page of one row holds the second row
        mvc.perform(get(route).param("baseId", "1606001").param("current", "2").param("pageSize", "1"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].operateType").value("b"));
        // a baseId that is no number matches nothing
        mvc.perform(get(route).param("baseId", "1606001 or 1=1").param("current", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(0)));
        // Cleanup mirrors the setup deletes, so a failed assertion above leaves rows that the next
        // run's setup removes anyway.
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1606001");
        jdbc.update("delete from uf_CE_CustomerUpdateOperateLog where baseId = '1606001'");
    }

    @Test
    void svnAccountIsRefusedWithoutAnEmployee() throws Exception {
        // An empty hrmid is rejected before any account work. The route answers isok 1 with the
        // message for an empty person id, and nothing is sent to the apply server.
        mvc.perform(post("/api/secondev/cm/createAccount/create").param("hrmid", "").param("type", "1"))
                .andExpect(jsonPath("$.data.isok").value("1"))
                .andExpect(jsonPath("$.data.msg").value("人员id为空！"));
    }

    @Test
    void homeDataRunsTheBlocksQueryWithTheUserAndDropsUnfilledConditions() throws Exception {
        // Besides the test's own sign, this also clears rows with the signs datarange and
        // islastyear, so no row from another run with those signs is present while the route runs.
        jdbc.update("delete from uf_homedata where sign in ('cmsvc-h1', 'datarange', 'islastyear') or id = 1606011");
        // The stored query selects the row itself. ${userid} is filled from the request, but the
        // ifexist block refers to ${none}, which no parameter fills, so the whole block must be
        // dropped for the query to match this one row. The doubled quotes are SQL escapes inside
        // the literal.
        jdbc.update("insert into uf_homedata (id, sign, ms, datasql) values (1606011, 'cmsvc-h1', '1606000', "
                + "'SELECT ms FROM uf_homedata WHERE sign = ''cmsvc-h1'' AND ms = ''${userid}'' ifexist AND ms = ''${none}'' endifeixst')");
        String route = "/api/secondev/cm/getData/homedata";
        // Asking as the current user 1606000 returns one row whose ms is 1606000, which proves
        // ${userid} was replaced by that id and the unfilled condition was left out.
        mvc.perform(get(route).param("sign", "cmsvc-h1").param("jsontype", "1").param("userid", "1606000"))
                .andExpect(jsonPath("$.data.totalSize").value(1))
                .andExpect(jsonPath("$.data.datas[0].ms").value("1606000"));
        // another user's id is refused
        mvc.perform(get(route).param("sign", "cmsvc-h1").param("jsontype", "1").param("userid", "1606001"))
                .andExpect(jsonPath("$.data.errMsg").value("no permission"));
        // a sign without a query
        mvc.perform(get(route).param("sign", "cmsvc-none").param("jsontype", "1"))
                .andExpect(jsonPath("$.data.status").value("1"));
        // Only the inserted row is removed. The other signs cleared at the start are not inserted
        // by this test.
        jdbc.update("delete from uf_homedata where id = 1606011");
    }

    @Test
    void e10ProjectsAreExportedWithOwnerModuleAndJars() throws Exception {
        // Clears the detail rows by form_data_id as well, since a leftover jar row for 1606021
        // would change the jarInfo checked below.
        jdbc.update("delete from uf_wfwlb where id in (1606021, 1606022)");
        jdbc.update("delete from uf_wfwlb_dt1 where form_data_id = 1606021");
        jdbc.update("delete from uf_mkfzr where id = 1606023");
        // Both projects share the name cmsvc-prj, owner 1606000 and module 1606023, and differ
        // only in sfwzxm. A result of size 1 therefore comes from that flag alone.
        jdbc.update("insert into uf_wfwlb (id, wfwmc, fzrd, szmk, sfwzxm, is_delete) values "
                + "(1606021, 'cmsvc-prj', '1606000', '1606023', '0', 0), (1606022, 'cmsvc-prj', '1606000', '1606023', '1', 0)");
        // The project row's szmk holds this row's id as text, and the export resolves it to the
        // module name cmsvc-mod.
        jdbc.update("insert into uf_mkfzr (id, mkmc) values (1606023, 'cmsvc-mod')");
        // The jar row is linked by form_data_id to the exported project only. jarInfo is checked
        // as a JSON text containing the jarName, so the other jar fields do not affect the test.
        jdbc.update("insert into uf_wfwlb_dt1 (id, form_data_id, byscjarmc, jarfzr) values (1606024, 1606021, 'a.jar', '7')");
        // the second project is a sub-project (sfwzxm 1): not exported
        mvc.perform(get("/papi/secondev/cm/exportE10Data").param("projectName", "cmsvc-prj"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].fzrName").value("Cmsvc"))
                .andExpect(jsonPath("$.data[0].mkmc").value("cmsvc-mod"))
                .andExpect(jsonPath("$.data[0].jarInfo").value(containsString("\"jarName\":\"a.jar\"")));
        // Removes exactly what was inserted, including the module row, whose name would otherwise
        // be resolved by other exports.
        jdbc.update("delete from uf_wfwlb where id in (1606021, 1606022)");
        jdbc.update("delete from uf_wfwlb_dt1 where form_data_id = 1606021");
        jdbc.update("delete from uf_mkfzr where id = 1606023");
    }

    @Test
    void qcRootPathIsBuiltFromTheCustomersUpgradePath() throws Exception {
        // customerid1 is matched against the customerid sent in the JSON body, and upgradepath1
        // supplies the customer name.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606031");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (1606031, '1606032', 'Acme', 0)");
        String route = "/api/secondev/cm/EtodoFileOrganizationOperation/getQcRootPath";
        // In the expected path, the first letter of the upgrade path is its own folder, followed
        // by the full upgrade path and then QC followed by qcnum. For example, the upgrade path
        // Acme and qcnum 12 give the segments A, Acme and QC12.
        mvc.perform(post(route).contentType("application/json").content("{\"customerid\":\"1606032\",\"qcnum\":\"12\"}"))
                .andExpect(jsonPath("$.data.qcRootPath").value("\\\\192.168.7.215\\ECOLOGY_customer\\A\\Acme\\QC12\\ecology"))
                .andExpect(jsonPath("$.data.customerName").value("Acme"));
        // a deleted customer record has no path
        jdbc.update("update uf_ce_customersystemrecord set is_delete = 1 where id = 1606031");
        // The same request after is_delete is set to 1 yields no qcRootPath, so records with that
        // flag set are ignored when the path is built.
        mvc.perform(post(route).contentType("application/json").content("{\"customerid\":\"1606032\",\"qcnum\":\"12\"}"))
                .andExpect(jsonPath("$.data.qcRootPath").doesNotExist());
        // The row is removed after the flag was set, so cleanup does not depend on which branch
        // ran last.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606031");
    }

    @Test
    void customerKeyFileIsFoundAndAQuoteInTheIdMatchesNothing() throws Exception {
        // Status 1 on the key row is part of the setup the lookup expects. The test then checks
        // that the file id 55 is returned as ecryptfileid.
        jdbc.update("delete from uf_customerkey where id = 1606041");
        jdbc.update("insert into uf_customerkey (id, customerid, imagefileid, status) values (1606041, '1606042', '55', 1)");
        String route = "/api/secondev/cm/CustomerRecordKeyOperation/operatekey";
        // A plain customer id finds its row, and the route answers status 0 with the key row's
        // imagefileid.
        mvc.perform(post(route).param("customerid", "1606042"))
                .andExpect(jsonPath("$.data.status").value("0"))
                .andExpect(jsonPath("$.data.ecryptfileid").value("55"));
        // An id containing quotes and an always-true condition must not match any row. The route
        // answers status 1 with the message that no key was generated, so the id is treated as a
        // value and not as SQL.
        mvc.perform(post(route).param("customerid", "x' or '1'='1"))
                .andExpect(jsonPath("$.data.status").value("1"))
                .andExpect(jsonPath("$.data.msg").value("未生成key"));
        // Removes the key row by its own id, since the lookups above do not write to it.
        jdbc.update("delete from uf_customerkey where id = 1606041");
    }

    @Test
    void updateRecordsOfACustomerCarryNamesAndLabels() throws Exception {
        // Records are cleared by customer and logs by record id, so the page below sees only the
        // rows inserted next.
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '1606051'");
        jdbc.update("delete from uf_CE_CustomerUpdateRecordLog where recordId = '1606053'");
        jdbc.update("delete from document where id = 1606052");
        // The first record is live, with document 1606052 and updater 1606000. The second has
        // deleted 1 and must be left out of the page even though it belongs to the same customer.
        jdbc.update("insert into uf_CE_CustomerUpdateRecord (id, customerid, docid, status, updatetype, updaterid, deleted) "
                + "values (1606053, '1606051', '1606052', '1', '2', '1606000', '0'), (1606054, '1606051', '0', '3', '1', '0', '1')");
        // The log row's operatorId 1606000 is where the expected createrName Cmsvc comes from,
        // while updaterName comes from the record's updaterid.
        jdbc.update("insert into uf_CE_CustomerUpdateRecordLog (recordId, operateType, operatorId) values ('1606053', '1', '1606000')");
        // The document's name pack-1 is what docid 1606052 is expected to resolve to as docName.
        jdbc.update("insert into document (id, name, delete_type) values (1606052, 'pack-1', 0)");
        // the second record is deleted: not listed
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getUpInfo").param("customerId", "1606051").param("pageNum", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].status").value("正式系统已升级"))
                .andExpect(jsonPath("$.data.displayData[0].updateType").value("实施人员自行升级"))
                .andExpect(jsonPath("$.data.displayData[0].docName").value("pack-1"))
                .andExpect(jsonPath("$.data.displayData[0].createrName").value("Cmsvc"))
                .andExpect(jsonPath("$.data.displayData[0].updaterName").value("Cmsvc"));
        // The document row is removed last, after the record that pointed at it.
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '1606051'");
        jdbc.update("delete from uf_CE_CustomerUpdateRecordLog where recordId = '1606053'");
        jdbc.update("delete from document where id = 1606052");
    }

    @Test
    void tasksAreUnlockedOnceThroughTheFormService() throws Exception {
        // the form of uf_rwsjbzzjs2 ships in data.sql
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id in ('1606061', '1606062')");
        // Task 1606061 already has a row with zt 0 before the call, while 1606062 has none.
        jdbc.update("insert into uf_rwsjbzzjs2 (task_id, zt) values ('1606061', '0')");
        // the first task has a row already: only the second is written
        mvc.perform(get("/api/secondev/cm/taskPack/unlockTaskfromPack").param("taskIds", "1606061,1606062").param("status", "1"))
                .andExpect(jsonPath("$.data").value("解锁成功!"));
        // The existing row keeps zt 0 although status 1 was asked for, so a task that already has
        // a row is not overwritten.
        assertEquals("0", jdbc.queryForObject("select zt from uf_rwsjbzzjs2 where task_id = '1606061'", String.class));
        // The new row for 1606062 takes zt from the status parameter and jsr from the current
        // user. The query would throw if the row were missing or had another zt.
        assertEquals("1606000", jdbc.queryForObject("select jsr from uf_rwsjbzzjs2 where task_id = '1606062' and zt = '1'", String.class));
        // Deletes both task ids, covering the row written by the route as well as the one
        // inserted.
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id in ('1606061', '1606062')");
    }

    @Test
    void usersAreFoundByNameOnlyInTheCompanysTenant() throws Exception {
        // Both users are removed first so that a leftover row with the same username cannot add a
        // match.
        jdbc.update("delete from employee where id in (1606081, 1606082)");
        // The two users differ only in mobile and tenant_key, so which one is returned depends on
        // the tenant filter alone.
        jdbc.update("insert into employee (id, username, mobile, status, tenant_key, delete_type) values "
                + "(1606081, 'cmsvc-u1', '139', 'normal', 't7akvdnf84', 0), (1606082, 'cmsvc-u2', '138', 'normal', 'other', 0)");
        mvc.perform(get("/papi/secondev/cm/queryByUserName").param("userNames", "cmsvc-u1,cmsvc-u2"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].mobile").value("139"))
                .andExpect(jsonPath("$.data[1]").doesNotExist());
        // Removes both users. The current user 1606000 is rebuilt by the next setup and is not
        // touched here.
        jdbc.update("delete from employee where id in (1606081, 1606082)");
    }

    /** The last request that the apply server stand-in was sent to a page whose path ends so. */
    private static JSONObject lastApplyRequest(String pathEnd) {
        // Holds every request recorded for pages whose path ends with pathEnd, oldest first, which
        // is why the last element is the one just sent.
        com.alibaba.fastjson.JSONArray requests = CmApplyServer.requests(pathEnd);
        // If nothing was recorded, size minus one is -1 and getJSONObject fails, so a request that
        // was never sent shows up as an exception here.
        return requests.getJSONObject(requests.size() - 1).getJSONObject("params");
    }

    @Test
    void svnAccountIsOpenedOnTheApplyServerAndKept() throws Exception {
        // Clears any account kept from an earlier run, so the concat query below finds only the
        // row written by this call.
        jdbc.update("delete from uf_svnaccount where loginid = 'cmsvc'");
        // The account is opened for the employee's loginid. Setting it here makes the loginId sent
        // to the apply server predictable as cmsvc.
        jdbc.update("update employee set loginid = 'cmsvc' where id = 1606000");
        mvc.perform(post("/api/secondev/cm/createAccount/create").param("hrmid", "1606000").param("type", "1"))
                .andExpect(jsonPath("$.data.isok").value("0"));
        // The apply server receives a data array of accounts, and only the first one is checked,
        // since a single hrmid was sent.
        JSONObject account = lastApplyRequest("/updateSVNAccount.jsp").getJSONArray("data").getJSONObject(0);
        assertEquals("cmsvc", account.getString("loginId"));
        assertEquals("test", account.getString("groups"));
        // the password sent is the one kept for all three servers
        assertEquals(account.getString("pwd") + "|test", jdbc.queryForObject(
                "select concat(pwd_70, '|', groups_207) from uf_svnaccount where loginid = 'cmsvc' and pwd_70 = pwd_207", String.class));
        // Only the account row is removed. The changed loginid disappears when the next setup
        // recreates employee 1606000.
        jdbc.update("delete from uf_svnaccount where loginid = 'cmsvc'");
    }

    @Test
    void autoPackResultIsAskedOfThePackServerOfTheMode() throws Exception {
        // The four constants are replaced as one id range, so values left from other runs cannot
        // change the mode or server addresses.
        jdbc.update("delete from uf_cm_constants where id between 1606101 and 1606104");
        // autoPackMode 1 selects production. The current user is also listed in
        // autoPackDebugUsers, which tests that mode decides before the debug list does.
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (1606101, 'autoPackMode', '1'), "
                + "(1606102, 'autoPackDevIP', '10.0.6.1'), (1606103, 'autoPackProIP', '10.0.6.2'), (1606104, 'autoPackDebugUsers', '1606000')");
        // The route answers with the operation it ran, while the real question is forwarded to the
        // apply server with the chosen server address and the uuid.
        mvc.perform(post("/api/secondev/cm/taskPack/autoPackOperation").contentType("application/json")
                        .content("{\"operation\":\"getPackageResult\",\"uuid\":\"cmrest-u1\",\"lines\":\"5\"}"))
                .andExpect(jsonPath("$.data.operation").value("getPackageResult"));
        JSONObject sent = lastApplyRequest("/AutoPackOperation.jsp");
        // production mode: the debug user is sent to the production server too
        assertEquals("10.0.6.2", sent.getString("autoPackServerIP"));
        assertEquals("cmrest-u1", sent.getString("uuid"));
        // Removes the constants so later tests set their own mode.
        jdbc.update("delete from uf_cm_constants where id between 1606101 and 1606104");
    }

    @Test
    void autoPackOfPcModulesWithoutFilesIsSentToThePackServer() throws Exception {
        // Uses a separate id range from the previous test, and adds the two file size limit
        // constants read on the pack path.
        jdbc.update("delete from uf_cm_constants where id between 1606401 and 1606405");
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (1606401, 'autoPackMode', '1'), (1606402, 'autoPackProIP', '10.0.6.2'), "
                + "(1606403, 'autoPackDevIP', '10.0.6.1'), (1606404, 'autoPack_fileSizeLimitTime', '0-0'), (1606405, 'autoPack_fileSizeLimit', '100')");
        // The task row is addressed by the snowflakeId sent in the request. Its share_beans and
        // form_datas JSON carry the fields the route reads, passed as bind parameters so their
        // quotes need no escaping.
        jdbc.update("delete from task where id = 1606406");
        // the task's developer, its customer and its development property (customer demand)
        jdbc.update("insert into task (id, tailnum, name, status_id, share_beans, form_datas, tenant_key) values (1606406, 1606407, 'cmsvc pack', 0, ?, ?, 'cmsvc_t')",
                "[{\"sourceOriginId\":1636661070728396802,\"targetId\":1606000}]",
                "[{\"formId\":841071879487258624,\"dataDetails\":[{\"fieldId\":841434387595665409,\"content\":\"1606408\"},"
                        + "{\"fieldId\":841074580936884224,\"content\":\"841418487508000775\"}]}]");
        // Both customer records are keyed by the customer id 1606408, which the task's form data
        // contains.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606409");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 1606410");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, deleted1, is_delete) values (1606409, '1606408', 'Kcmsvc', 0, 0)");
        // The demo record is in the state 可以使用 with ptype 1 and is not deleted. Its systempath is
        // what the route is expected to send as environment_VM.
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, systempath, usestatus, ptype, deleted) values (1606410, '1606408', '10.0.6.9', '可以使用', '1', 0)");
        jdbc.update("delete from department where id = 1606411");
        // Gives the current user a department. Without it, the department lookup on the pack path
        // would find nothing.
        jdbc.update("insert into department (id, name) values (1606411, 'cmsvc')");
        jdbc.update("update employee set department = 1606411 where id = 1606000");
        // only PC modules chosen, no file
        mvc.perform(post("/api/secondev/cm/taskPack/autoPackOperation").contentType("application/json")
                        .content("{\"operation\":\"packFileList\",\"taskFileList\":\"[]\",\"filePathSize\":\"0\",\"selectedModPc\":\"12\",\"snowflakeId\":\"1606406\"}"))
                .andExpect(jsonPath("$.status").value(true));
        JSONObject sent = lastApplyRequest("/AutoPackOperation.jsp");
        // Three fields are joined into one string to check the operation, the module selection 12
        // and the demo record's systempath in a single assertion.
        assertEquals("packFileList|12|10.0.6.9", sent.getString("operation") + "|" + sent.getString("selectedModPc") + "|" + sent.getString("environment_VM"));
        // Cleanup removes every row inserted above. The employee's department is reset when the
        // next setup recreates the employee.
        jdbc.update("delete from uf_cm_constants where id between 1606401 and 1606405");
        jdbc.update("delete from task where id = 1606406");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606409");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 1606410");
        jdbc.update("delete from department where id = 1606411");
    }

    @Test
    void e10EnvironmentIsBuiltAndItsAddressWrittenToTheForm() throws Exception {
        // wfc_form_data links request 1606111 to form row 1606112, which is how the route finds
        // the form from the requestid parameter alone.
        jdbc.update("delete from wfc_form_data where requestid = 1606111 or dataid = 1606112");
        jdbc.update("delete from formtable_main_2807 where id = 1606112");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (1606112, 1606111)");
        jdbc.update("delete from uf_qzm where id = 1606113");
        // The form's qz column holds this row's id, which the route resolves to the group path
        // cmrest-group sent to the apply server.
        jdbc.update("insert into uf_qzm (id, qzm) values (1606113, 'cmrest-group')");
        // The d column packs a server name with two ports separated by a slash. The kdz column
        // holds the repository URL after the prefix "git at ", and xkmc holds the database name
        // expected in yysjkxx1.
        jdbc.update("insert into formtable_main_2807 (id, d, xxm, kdz, xkmc, xmlx, qz) values "
                + "(1606112, 'server1:18001/18002', 'cmrest-e10', 'git at http://git.local/g/cmrest-e10.git', 'cmrestdb', '0', '1606113')");
        // The route answers status true before the environment is built, so the results are read
        // from the form afterwards.
        mvc.perform(get("/api/secondev/cm/e10/EnvOperation").param("operation", "buildE10Env").param("requestid", "1606111"))
                .andExpect(jsonPath("$.status").value(true));
        String yylj = null;
        // Polls every 200 ms, up to 50 times or about 10 seconds, until the route's background
        // work writes yylj. If it never does, yylj stays null and endsWith below throws.
        for (int i = 0; i < 50 && yylj == null; i++) {
            Thread.sleep(200);
            // The row always exists, since it was inserted above, so queryForObject returns null
            // rather than throwing while yylj is still unwritten.
            yylj = jdbc.queryForObject("select yylj from formtable_main_2807 where id = 1606112", String.class);
        }
        JSONObject sent = lastApplyRequest("/vm/apply.jsp");
        // The ports 18001 and 18002 taken from server1:18001/18002 are sent comma-separated, and
        // the git URL is sent without its "git at " prefix.
        assertEquals("18001,18002", sent.getString("tomcatPorts"));
        assertEquals("http://git.local/g/cmrest-e10.git", sent.getString("gitUrl"));
        assertEquals("cmrest-group", sent.getString("grouppath"));
        // The address lists one path per server, server1 and server2, each ending in the project
        // name cmrest-e10 and joined by a full-width semicolon. It is checked as a suffix, since
        // the text before it is not fixed by this test.
        assertTrue(yylj.endsWith("/opt/eteams/server1/cmrest-e10；/opt/eteams/server2/cmrest-e10"), yylj);
        // The database information is written in a key and value form with a full-width colon, and
        // the test checks only the DBName part.
        assertTrue(jdbc.queryForObject("select yysjkxx1 from formtable_main_2807 where id = 1606112", String.class).contains("DBName：cmrestdb"));
        jdbc.update("delete from wfc_form_data where requestid = 1606111");
        jdbc.update("delete from formtable_main_2807 where id = 1606112");
        jdbc.update("delete from uf_qzm where id = 1606113");
    }

    @Test
    void customerKeyIsExpiredWhenOlderThanTheLatestPackage() throws Exception {
        // The package record and the key row share customer 1606123, and the route compares the
        // two.
        jdbc.update("delete from uf_customerkey where id = 1606121");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606122");
        // The latest package label is taken from the last part of upgradePackag1, here 015.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, upgradePackag1, is_delete) values (1606122, '1606123', 'Acme', 'KH-2023-015', 0)");
        // keylabel 7 is stored unpadded but answered as 007, which the route pads to three digits
        // to match the package label's form.
        jdbc.update("insert into uf_customerkey (id, customerid, filename, keylabel, status) values (1606121, '1606123', 'acme.key', '7', 1)");
        // the data system does not answer here: the key's state comes from its row alone
        mvc.perform(post("/api/secondev/cm/CustomerRecordKeyOperation/getkeyinfo").param("customerId", "1606123"))
                .andExpect(jsonPath("$.data.keyFileName").value("acme.key"))
                .andExpect(jsonPath("$.data.keylabel").value("007"))
                .andExpect(jsonPath("$.data.latestlabel").value("015"))
                .andExpect(jsonPath("$.data.isExpried").value(true));
        // With the label raised to 15, which pads to 015 and equals the latest label, the key is
        // no longer expired, so only a key label below the latest one counts as expired.
        jdbc.update("update uf_customerkey set keylabel = '15' where id = 1606121");
        mvc.perform(post("/api/secondev/cm/CustomerRecordKeyOperation/getkeyinfo").param("customerId", "1606123"))
                .andExpect(jsonPath("$.data.isExpried").value(false));
        // Removes both rows inserted for this comparison.
        jdbc.update("delete from uf_customerkey where id = 1606121");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606122");
    }

    @Test
    void e9LabelSqlIsMadeFromItsIndexAndActiveLanguages() throws Exception {
        // Clears the index, the label info and the language row, so the generated SQL holds
        // exactly one label in one language.
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id = 1606201");
        jdbc.update("delete from uf_TODO_RES_HtmlLabelInfo where indexid = '1606202'");
        jdbc.update("delete from uf_TODO_RES_syslanguage where id = 1606203");
        jdbc.update("insert into uf_TODO_RES_HtmlLabelIndex (id, e9_id, indexdesc) values (1606201, '1606202', 'Save')");
        // The label text contains a quote, written doubled as a SQL escape. The exported SQL is
        // expected to keep it doubled, so the quote is escaped again in the generated script.
        jdbc.update("insert into uf_TODO_RES_HtmlLabelInfo (indexid, labelname, languageid) values ('1606202', 'it''s saved', '7')");
        // Language 7 is marked activable, and the label info row in language 7 is expected in the
        // output, so labels are exported for active languages.
        jdbc.update("insert into uf_TODO_RES_syslanguage (id, e9_id, activable) values (1606203, 7, 1)");
        // ids takes e9_id values, not row ids, and 1606202 appears as the label id throughout the
        // generated SQL. modulecode CMREST is written into the final values row.
        mvc.perform(post("/api/secondev/cm/todo/resource/exportE9LabelSql").param("ids", "1606202").param("modulecode", "CMREST"))
                .andExpect(jsonPath("$.data.mysql").value(containsString("insert into HtmlLabelIndex(id,indexdesc) select  1606202,'Save'")))
                .andExpect(jsonPath("$.data.mysql").value(containsString(" 1606202 as indexid ,'it''s saved' as labelname,7  as languageid")))
                .andExpect(jsonPath("$.data.mysql").value(containsString("values ('label','CMREST',1606202)")));
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id = 1606201");
        jdbc.update("delete from uf_TODO_RES_HtmlLabelInfo where indexid = '1606202'");
        jdbc.update("delete from uf_TODO_RES_syslanguage where id = 1606203");
    }

    @Test
    void upgradePackageIsMadeByThePackagerOnlyWhenNoOtherIsBeingMade() throws Exception {
        // Clears every table the submit reads or writes for customer 1606301 and uuid cmrest-g1,
        // so both runs below start from a known state.
        jdbc.update("delete from customer where id = 1606301");
        jdbc.update("delete from uf_ce_customercanupdate where customerid = '1606301'");
        jdbc.update("delete from uf_CE_CustomerUpdateResult where uuid = 'cmrest-g1'");
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where customerid1 = '1606301'");
        jdbc.update("insert into customer (id, name, tenant_key) values (1606301, 'Acme', 'cmsvc_t')");
        // A package KH1-000 is still being made for the customer, with status 1 and hrmid 1606000.
        // This is the row that makes the first submit refuse.
        jdbc.update("insert into uf_ce_customercanupdate (id, customerid, status, hrmid, packagenumber, is_delete) values (1606302, '1606301', '1', '1606000', 'KH1-000', '0')");
        // The same request is sent twice, once while KH1-000 is in progress and once after it is
        // finished, so only the blocking row changes between the runs.
        org.springframework.test.web.servlet.RequestBuilder submit = post("/api/secondev/cm/update/submitPack").contentType("application/json")
                .content("{\"uuid\":\"cmrest-g1\",\"customerId\":\"1606301\",\"customerNumber\":\"KH1\",\"personId\":\"1606000\","
                        + "\"packageNumber\":\"KH1-001\",\"encryptKey\":\"5\",\"currentSV\":\"1\",\"currentPV\":\"2\",\"updatePV\":\"3\",\"upgradePath\":\"Acme\"}");
        // another package of the customer is being made: refused, and the refusal is its result
        mvc.perform(submit).andExpect(jsonPath("$.msg").value(containsString("Cmsvc 正在制作该客户升级包:KH1-000,操作停止.")));
        // The refusal names the employee from hrmid, here Cmsvc, and the package KH1-000. It is
        // stored under the request's uuid as well as returned, and distinct collapses repeated
        // result rows into one.
        assertEquals("Cmsvc 正在制作该客户升级包:KH1-000,操作停止.", jdbc.queryForObject(
                "select distinct result from uf_CE_CustomerUpdateResult where uuid = 'cmrest-g1'", String.class));
        // once it is done, the packager is asked for this package
        jdbc.update("update uf_ce_customercanupdate set status = '0' where id = 1606302");
        mvc.perform(submit);
        // The packager receives packageNumber from the request, guid from its uuid, and
        // customerName from the customer table row, not from upgradePath.
        JSONObject sent = lastApplyRequest("/UpdateDataOperation.jsp");
        assertEquals("KH1-001", sent.getString("packageNumber"));
        assertEquals("cmrest-g1", sent.getString("guid"));
        assertEquals("Acme", sent.getString("customerName"));
        // and the update operation of the package made is saved (no upgrade-record workflow: no request id)
        assertEquals("KH1-001|0", jdbc.queryForObject("select concat(packageNumber, '|', requestid) from uf_CE_CustomerUpdateOperate where customerid1 = '1606301'", String.class));
        // Removes the customer and every row written for it, including the result and operate rows
        // written by the route.
        jdbc.update("delete from customer where id = 1606301");
        jdbc.update("delete from uf_ce_customercanupdate where customerid = '1606301'");
        jdbc.update("delete from uf_CE_CustomerUpdateResult where uuid = 'cmrest-g1'");
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where customerid1 = '1606301'");
    }

    @Test
    void customerKeyIsAskedOfTheDataSystemWhichMakesNone() throws Exception {
        // Uses its own id range, 1830011 and 1830012, and clears keys by customer so the polled
        // row below is the one made by this call.
        jdbc.update("delete from uf_customerkey where customerid = '1830011'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1830012");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (1830012, '1830011', 'Acme', 0)");
        String base = "/api/secondev/cm/CustomerRecordKeyOperation/";
        // needUpdate 1 with keyoperation generatekey2 starts generation of a key with label 9. The
        // route answers status 0 at once and continues the work after answering.
        mvc.perform(post(base + "operatekey").param("customerid", "1830011").param("needUpdate", "1")
                .param("keylabel", "9").param("keyoperation", "generatekey2")).andExpect(jsonPath("$.data.status").value("0"));
        // the key thread keeps a row being made (status 0) with the label asked for
        java.util.List<String> row = java.util.Collections.emptyList();
        // Polls every 100 ms, up to 50 times or about 5 seconds, until the key row appears. If it
        // never appears, row stays empty and row.get(0) throws.
        for (int i = 0; i < 50 && row.isEmpty(); i++) {
            Thread.sleep(100);
            row = jdbc.queryForList("select concat(keylabel, '|', status) from uf_customerkey where customerid = '1830011'", String.class);
        }
        // The row keeps the requested label 9 and status 0 while the key is being made.
        assertEquals("9|0", row.get(0));
        // the data system is not reached in tests (its stand-in serves no key operations): no key file comes back
        mvc.perform(post(base + "getkeyinfo").param("customerId", "1830011"))
                .andExpect(jsonPath("$.data.keystatus").value(0))
                .andExpect(jsonPath("$.data.keyFileName").value(""))
                .andExpect(jsonPath("$.data.cuskey_status").value("0"));
        // Deletes by customer, since the id of the row written by the route is not known to the
        // test.
        jdbc.update("delete from uf_customerkey where customerid = '1830011'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1830012");
    }

    @Test
    void e10LicenceParametersAreKeptButTheLicenceServerRefusesTheFile() throws Exception {
        // Clears every table the licence route reads or writes, keyed by the request, form row,
        // option and uuid ids used below.
        jdbc.update("delete from wfc_form_data where requestid = 1830001 or dataid = 1830002");
        jdbc.update("delete from formtable_main_675 where id = 1830002");
        jdbc.update("delete from formtable_main_675_dt1 where form_data_id = '1830002'");
        jdbc.update("delete from field_option where id = 1830003");
        jdbc.update("delete from uf_e10_license_option where id = 1830005");
        jdbc.update("delete from uf_e10_license_param where uuid = 'cmsvc2-opt'");
        jdbc.update("delete from customer where id = 1830006");
        // The form's khmc holds this customer's id, and the route resolves it to the companyname
        // Acme in the parameters.
        jdbc.update("insert into customer (id, name) values (1830006, 'Acme')");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (1830002, 1830001)");
        // The option's value_key 1830003 is what the detail row's cplx column holds, linking the
        // product type to this option.
        jdbc.update("insert into field_option (id, field_id, value_key, name) values (1830003, 100003720000018005, '1830003', 'e-cology10')");
        // The option row is found through the uuid that the detail row's qt column holds. Its
        // tenantCount and pcUserTotal feed the parameters checked below.
        jdbc.update("insert into uf_e10_license_option (id, uuid, tenantType, tenantCount, pcUserTotal) values (1830005, 'cmsvc2-opt', '1', '3', '50')");
        jdbc.update("insert into formtable_main_675 (id, khmc, llx, sqr) values (1830002, '1830006', '1', '1606000')");
        // One detail row describes one licence. wjbzm S2 becomes licensecode, and the route later
        // writes a download link into this row's xzplxz column.
        jdbc.update("insert into formtable_main_675_dt1 (id, form_data_id, cplx, wjbzm, ksrq, jsrq, wjyhs, sfkzfb, qt) "
                + "values (1830004, '1830002', '1830003', 'S2', '2026-01-01', '2027-01-01', '10', '0', 'cmsvc2-opt')");
        // The answer is not checked, because the parameters and the link written to the tables are
        // what this test inspects.
        mvc.perform(post("/api/esb/esbRpcRemoteImpl_makeMultiLicense").contentType("application/json")
                .content("{\"requestid\":\"1830001\",\"userid\":\"1606000\"}"));
        // the licence parameters built from the chosen options are kept under the option's uuid
        JSONObject param = com.alibaba.fastjson.JSON.parseObject(
                jdbc.queryForObject("select params from uf_e10_license_param where uuid = 'cmsvc2-opt'", String.class));
        // pcUserTotal 50 from the option is stored as hrmNum, and tenantCount 3 is kept as a
        // string, so the two fields are read with different getters.
        assertEquals("3", param.getString("tenantCount"));
        assertEquals(50, param.getIntValue("hrmNum"));
        assertEquals("S2", param.getString("licensecode"));
        assertEquals("Acme", param.getString("companyname"));
        String link = jdbc.queryForObject("select xzplxz from formtable_main_675_dt1 where id = 1830004", String.class);
        // Extracts the path from the stored link, ending in a numeric id. If the link has no such
        // path, replaceAll leaves it unchanged and the request below goes to that text.
        String download = link.replaceAll(".*(/api/secondev/cm/license/down/\\d+).*", "$1");
        // the licence itself is asked of the licence server, whose stand-in refuses: no file
        stubs.licenseserver.LicenseServer server = stubs.licenseserver.LicenseServer.start(0);
        // The property points the licence download at the local server. The finally block clears
        // it and stops the server, so later tests do not see the property or the open port.
        System.setProperty("cm.license.serverUrlForE10", "http://127.0.0.1:" + server.port() + "/license/e10");
        try {
            // A refused licence yields no Content-disposition header and an empty body, so no file
            // is offered for download.
            mvc.perform(get(download)).andExpect(header().doesNotExist("Content-disposition"))
                    .andExpect(content().bytes(new byte[0]));
        } finally {
            System.clearProperty("cm.license.serverUrlForE10");
            server.stop();
        }
        // The trailing number of the download path is the id of the uf_cm_ln_param row written by
        // the route, which is removed by that id.
        jdbc.update("delete from uf_cm_ln_param where id = ?", Long.valueOf(download.substring(download.lastIndexOf('/') + 1)));
        // The remaining deletes mirror the setup, including the parameters kept under uuid
        // cmsvc2-opt.
        jdbc.update("delete from customer where id = 1830006");
        jdbc.update("delete from wfc_form_data where requestid = 1830001");
        jdbc.update("delete from formtable_main_675 where id = 1830002");
        jdbc.update("delete from formtable_main_675_dt1 where form_data_id = '1830002'");
        jdbc.update("delete from field_option where id = 1830003");
        jdbc.update("delete from uf_e10_license_option where id = 1830005");
        jdbc.update("delete from uf_e10_license_param where uuid = 'cmsvc2-opt'");
    }
}
