/*
 * Drives 005_cm's HTTP routes through MockMvc against the host application and its database. Each
 * test seeds rows with JdbcTemplate, calls a route, and then checks one of three things: the JSON
 * answer, the rows the route wrote, or the requests it sent on to the data-system or apply server.
 * The data-system server is started once for the class on a free port, and its URL is published as
 * the cm.datasystemUrl system property. The apply server's received requests are read back through
 * CmApplyServer.requests. Each test deletes its fixed ids before seeding and again at the end, so
 * a run that stopped halfway does not collide with the next one.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.CmApplyServer;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import stubs.datasystem.DataSystemServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Routes of 005_cm's controllers that no other test went through (ids 1804xxx); the data system is stubs/datasystem. */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class ControllerRouteJobsTest {

    private static DataSystemServer dataSystem;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeAll
    static void startDataSystem() throws Exception {
        // Port 0 lets the operating system pick a free port. getPort then gives the real one, and
        // it is built into the URL, which must be set before any route reads the property.
        dataSystem = DataSystemServer.start(0, "YOUR_TOKEN");
        System.setProperty("cm.datasystemUrl", "http://127.0.0.1:" + dataSystem.getPort() + "/apply/datasystem/deal.jsp");
    }

    @AfterAll
    static void stopDataSystem() {
        // Clearing the property keeps this server's URL from reaching other test classes in the
        // same JVM once the server is stopped.
        System.clearProperty("cm.datasystemUrl");
        dataSystem.stop();
    }

    @BeforeEach
    void currentUser() {
        // insert ignore makes this idempotent: when the current employee already exists the
        // statement changes nothing, and routes that look up the current user always find a row.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    /**
     * Builds the code parameter the open /papi routes take: eight characters followed by the MD5
     * of those same eight characters with a fixed suffix appended.
     */
    private static String code() {
        return "a1b2c3d4" + new MD5().getMD5ofStr("a1b2c3d4weaver@");
    }

    /**
     * Returns the raw response body decoded as UTF-8, so Chinese text in answers survives and the
     * JSON can be read with JsonPath.
     */
    private String body(org.springframework.test.web.servlet.RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void imMessageOfTheOpenRoutesGoesToTheReceiverByIdOrByUserName() throws Exception {
        // added is 1 only when this test created the company row and 0 when insert ignore found it
        // already present. The cleanup at the end uses it so that a row that existed before the
        // test is left in place.
        int added = jdbc.update("insert ignore into im_company (tenant_key, cid) values ('t7akvdnf84', 1804001)");
        // Removes messages from earlier runs so the group_concat below sees only the two messages
        // sent here.
        clearMessages();
        jdbc.update("delete from employee where id in (1804011, 1804012)");
        jdbc.update("insert into employee (id, username, name, tenant_key, type, delete_type) values "
                + "(1804011, 'h8send', 'H8 Send', 't7akvdnf84', 'inside', 0), (1804012, 'h8recv', 'H8 Recv', 't7akvdnf84', 'inside', 0)");
        // This route names the receiver by employee id.
        mvc.perform(post("/papi/secondev/cm/createEmMsg").param("code", code()).param("creator", "1804011").param("receivers", "1804012")
                .param("remark", "h8 by id")).andExpect(jsonPath("$.data").value("ok"));
        // This route names the receiver by username 'h8recv'; both messages must still reach
        // employee 1804012.
        mvc.perform(post("/papi/secondev/cm/createEmMsgByUserName").param("code", code()).param("creator", "1804011").param("atLastName", "h8recv")
                .param("remark", "h8 by name")).andExpect(jsonPath("$.data").value("ok"));
        // Rows are ordered by message id and joined as content>receiver with '|'. The single
        // expected string therefore checks the creation order and that each message has exactly
        // one receiver row, since a second receiver would add another pair.
        assertEquals("h8 by id>1804012|h8 by name>1804012", jdbc.queryForObject("select group_concat(concat(m.content, '>', r.receiver_id) "
                + "order by m.id separator '|') from im_message m join im_message_receiver r on r.message_id = m.id where m.sender_id = 1804011", String.class));
        clearMessages();
        jdbc.update("delete from employee where id in (1804011, 1804012)");
        if (added > 0) {
            jdbc.update("delete from im_company where tenant_key = 't7akvdnf84'");
        }
    }

    private void clearMessages() {
        // Receivers are deleted first because they are found through the messages' ids; deleting
        // the messages first would leave this subquery nothing to match.
        jdbc.update("delete from im_message_receiver where message_id in (select id from im_message where sender_id = 1804011)");
        jdbc.update("delete from im_message where sender_id = 1804011");
    }

    @Test
    void fileMovedFromVssToSvnIsRecorded() throws Exception {
        // the route writes as the service user that the code names
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (6491435405281069364, 'svc', 'Svc', 'cmctl_t', 0)");
        // queryForObject below fails on more than one row, so earlier rows for this customer must
        // go first.
        jdbc.update("delete from uf_vss_svn_filelist where customer = 'h8cust'");
        mvc.perform(post("/papi/secondev/cm/vSS2SVNFileSaveData").param("VSS_file_fullname", "$/ecology/h8/A.java").param("SVN_file_fullname", "/trunk/h8/A.java")
                .param("customer", "h8cust").param("developer", "h8dev").param("vss_version", "3")).andExpect(jsonPath("$.data").value("成功"));
        // One concatenation checks all four stored columns in a single query.
        assertEquals("$/ecology/h8/A.java|/trunk/h8/A.java|h8dev|3", jdbc.queryForObject("select concat(VSS_file_fullname, '|', SVN_file_fullname, '|', "
                + "developer, '|', vss_version) from uf_vss_svn_filelist where customer = 'h8cust'", String.class));
        jdbc.update("delete from uf_vss_svn_filelist where customer = 'h8cust'");
    }

    @Test
    void e10LicenceOptionsAreSavedReplacedAndTheirParametersRead() throws Exception {
        String route = "/api/secondev/cm/customerServiceOperation/e10LicenseOperation";
        // The first save carries no optionUuid, so the route creates a new option and returns its
        // generated uuid; every later call reuses it.
        String uuid = com.jayway.jsonpath.JsonPath.read(body(post(route).param("operation", "saveOptions").param("moduleIds", "h8m1").param("pcUserTotal", "50")),
                "$.data.optionUuid");
        // saved again under its uuid: the options are replaced
        mvc.perform(post(route).param("operation", "saveOptions").param("optionUuid", uuid).param("moduleIds", "h8m2").param("pcUserTotal", "80"))
                .andExpect(jsonPath("$.data.optionUuid").value(uuid));
        // group_concat runs over every row with this uuid, so a lone 'h8m2|80' shows the second
        // save replaced the first row rather than adding another.
        assertEquals("h8m2|80", jdbc.queryForObject("select group_concat(concat(moduleIds, '|', pcUserTotal)) from uf_e10_license_option where uuid = ?", String.class, uuid));
        jdbc.update("delete from uf_e10_license_param where id = 1804021");
        // The parameter row is tied to the option only through its uuid; getE10LicenseParam
        // returns its params column as licenceParam.
        jdbc.update("insert into uf_e10_license_param (id, uuid, params) values (1804021, ?, 'h8-params')", uuid);
        mvc.perform(post(route).param("operation", "getE10LicenseParam").param("optionUuid", uuid)).andExpect(jsonPath("$.data.licenceParam").value("h8-params"));
        jdbc.update("delete from uf_e10_license_param where id = 1804021");
        jdbc.update("delete from uf_e10_license_option where uuid = ?", uuid);
    }

    @Test
    void restoreCheckAsksTheApplyServerAboutTheCustomersHistoryFolder() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1804031");
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 = '1804032'");
        jdbc.update("delete from uf_his_disk_info where id = 1804033");
        // The update operation in status '2' names package 'Hh8rst-003' for customer 1804032,
        // whose system record below gives the upgrade path 'Hh8rst' and path rule '2'.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, packageNumber, customerid1, status) values (1804031, 'Hh8rst-003', '1804032', '2')");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, hispathrule1, deleted1, is_delete) values (1804034, '1804032', 'Hh8rst', '2', '0', '0')");
        // Disk info with ruleId '2' matches the record's hispathrule1. withFirstLetter is '1' and
        // letters is ',H,', which covers the H that begins 'Hh8rst'.
        jdbc.update("insert into uf_his_disk_info (id, diskCharacter, storageDir, ftpHost, withFirstLetter, letters, ruleId) values (1804033, 'E', '/his/env', 'h8host', '1', ',H,', '2')");
        String cache = "/papi/secondev/cm/cusHisPathOperation";
        // initCache makes the cusHisPathOperation route reload its cached data, so the rows just
        // inserted are used; it runs again after cleanup so they are not left cached.
        mvc.perform(post(cache).param("code", code()).param("operation", "initCache"));
        // status 2 (being restored): not at its end yet
        mvc.perform(get("/api/secondev/cm/customerSysRecord/restoreResult").param("id", "1804031").param("line", "2"))
                .andExpect(jsonPath("$.data.isEnd").value("0")).andExpect(jsonPath("$.data.msg", containsString("\"status\":true")));
        // Earlier tests may have sent to the same JSP, so only the last recorded request is
        // checked.
        JSONArray asked = CmApplyServer.requests("/restore/RestoreCheck.jsp");
        JSONObject sent = asked.getJSONObject(asked.size() - 1).getJSONObject("params");
        // Worked trace: storageDir '/his/env' splits into shareDir1 'his' and the remainder
        // '/env'. The first letter 'H' and the upgrade path are then appended, giving shareDir2
        // '/env/H/Hh8rst'. line '2' is passed through from the request.
        assertEquals("Hh8rst-003|Hh8rst|h8host|his|/env/H/Hh8rst|2", sent.getString("packnum") + "|" + sent.getString("upgradePath") + "|"
                + sent.getString("ftpHost") + "|" + sent.getString("shareDir1") + "|" + sent.getString("shareDir2") + "|" + sent.getString("line"));
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1804031");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1804034");
        jdbc.update("delete from uf_his_disk_info where id = 1804033");
        // Reloads the cache without the deleted rows.
        mvc.perform(post(cache).param("code", code()).param("operation", "initCache"));
    }

    @Test
    void vmOperationIsPostedToTheApplyServerAsTheUser() throws Exception {
        // The answer comes back at once, before the apply server has been called.
        mvc.perform(post("/api/secondev/cm/customerVmController/cusVMOperation").param("operation", "stopVM").param("vmid", "h8vm"))
                .andExpect(jsonPath("$.data").value("关机中,请30秒钟后查看状态！"));
        // posted in a thread
        JSONObject sent = null;
        // Polls up to 50 times with 100 ms pauses, about five seconds in all, scanning every
        // recorded request for vmid 'h8vm'. Once a match is found the pause is 0 and the loop
        // condition ends the loop.
        for (int i = 0; i < 50 && sent == null; i++) {
            for (Object r : CmApplyServer.requests("/apply/vm/CMPUtil.jsp")) {
                JSONObject params = ((JSONObject) r).getJSONObject("params");
                sent = "h8vm".equals(params.getString("vmid")) ? params : sent;
            }
            Thread.sleep(sent == null ? 100 : 0);
        }
        assertEquals("stopVM|ZS", sent.getString("operation") + "|" + sent.getString("from"));
        // encryptText must equal the MD5 of the encryptKey sent in the same request followed by
        // the value CmConstants.setting gives for cm.encrypt.secret.
        assertEquals(new MD5().getMD5ofStr(sent.getString("encryptKey") + com.zalmevel.seconddev.cm.constants.CmConstants.setting("cm.encrypt.secret", "cm-apply")),
                sent.getString("encryptText"));
    }

    @Test
    void qcRecordsAreMadeForTheRequestsRowsAndTheMainOneNamesTheOthers() throws Exception {
        // Clears every fixed id this test seeds, across the form, detail, module, employee and
        // customer tables.
        jdbc.update("delete from wfc_form_data where requestid = 1804041");
        jdbc.update("delete from fto_94 where id = 1804047");
        jdbc.update("delete from mxtb_94_dt_0 where id in (1804044, 1804045)");
        jdbc.update("delete from formtable_main_178 where id = 1804046");
        jdbc.update("delete from employee where id = 1804042");
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 = '1804043'");
        // Request 1804041 points to form data 1804047, which is the id of the main form row in
        // fto_94 and the parent of both detail rows.
        jdbc.update("insert into wfc_form_data (dataid, requestid, delete_type) values (1804047, 1804041, 0)");
        jdbc.update("insert into fto_94 (id) values (1804047)");
        jdbc.update("insert into mxtb_94_dt_0 (id, form_data_id) values (1804044, 1804047), (1804045, 1804047)");
        // Module name row that field435_1 assigns to the second detail row (index 1).
        jdbc.update("insert into formtable_main_178 (id, mudu) values (1804046, 'h8 module')");
        jdbc.update("insert into employee (id, username, name, delete_type) values (1804042, 'h8dev', 'H8 Dev', 0)");
        // The customer's system record supplies upgrade path 'Hh8task', which is expected in
        // bg_user_05.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, deleted1, is_delete) values (1804048, '1804043', 'Hh8task', '0', '0')");
        // a customer requirement (291 = 1) of change type 3: a main QC, and a QC for the row with a module
        mvc.perform(post("/api/secondev/cm/task/createTask").param("workflowId", "832152610896396443").param("requestid", "1804041")
                .param("field286", "3").param("field291", "1").param("field4", "1804042").param("field2", "1804043").param("requestname", "h8 task")
                .param("field47", "h8 desc").param("field70", "010-8").param("csfzr", "1804042").param("kffzr", "1804042").param("indexnum0", "2")
                .param("dtl_id_0_0", "1804044").param("dtl_id_0_1", "1804045").param("field435_1", "1804046"));
        // The data-system server keeps bug rows in the order received; the last two are the main
        // QC and then the QC for the detail row.
        List<Map<String, String>> bugs = dataSystem.rows("bug");
        Map<String, String> main = bugs.get(bugs.size() - 2);
        Map<String, String> sub = bugs.get(bugs.size() - 1);
        // The main QC's summary is the request name with '-升级'. Its developer name comes from
        // field4 (employee 1804042), and bg_user_75 carries the request id.
        assertEquals("h8 task-升级|Hh8task|H8 Dev|客户需求开发|1804041", main.get("bg_summary") + "|" + main.get("bg_user_05") + "|"
                + main.get("bg_user_32") + "|" + main.get("bg_user_03") + "|" + main.get("bg_user_75"));
        // The row QC's summary uses the module name, and bg_user_59 links it to the main QC's id.
        assertEquals("h8 task-h8 module|" + main.get("bg_bug_id"), sub.get("bg_summary") + "|" + sub.get("bg_user_59"));
        // The main description wraps field47 in HTML and names the row QC's number.
        assertEquals("<html><body>h8 desc<br>次QC号：" + sub.get("bg_bug_id") + " </body></html>", main.get("bg_description"));
        // The main form row records the main QC number and the change type 3 sent as field286.
        assertEquals(main.get("bg_bug_id") + "|3", jdbc.queryForObject("select concat(qcnum, '|', cllx) from fto_94 where id = 1804047", String.class));
        // The detail row without a module records the main QC, and the row with a module records
        // its own.
        assertEquals(main.get("bg_bug_id") + "|" + sub.get("bg_bug_id"),
                jdbc.queryForObject("select group_concat(kfqc order by id separator '|') from mxtb_94_dt_0 where id in (1804044, 1804045)", String.class));
        jdbc.update("delete from wfc_form_data where requestid = 1804041");
        jdbc.update("delete from fto_94 where id = 1804047");
        jdbc.update("delete from mxtb_94_dt_0 where id in (1804044, 1804045)");
        jdbc.update("delete from formtable_main_178 where id = 1804046");
        jdbc.update("delete from employee where id = 1804042");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1804048");
    }

    @Test
    void customerRecordFormShowsTheRecordAndItsDemoEnvironments() throws Exception {
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1804061");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 1804062");
        // Record 1804061 for customer 1804063; the demo record's baseid '1804061' attaches it to
        // this record.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, upgradepackag1, deleted1, is_delete) values (1804061, '1804063', 'Hh8form', 'Hh8form-004', '0', '0')");
        jdbc.update("insert into uf_ce_customerdemorecord (id, baseid, customerid, dbname, installupgrade, deleted, is_delete) values (1804062, '1804061', '1804063', 'h8db', 'Hh8form-004', '0', '0')");
        // the record's fields, then a group per demo environment of the record
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getBaseInfoFormItem").param("customerId", "1804063"))
                .andExpect(jsonPath("$.data.items.upgradePath.value").value("Hh8form")).andExpect(jsonPath("$.data.items.upgradePackage.value").value("Hh8form-004"))
                .andExpect(jsonPath("$.data.groups[1].title").value("客户环境1")).andExpect(jsonPath("$.data.items.dbname_2.value").value("h8db"));
        // Both seeded rows are removed so the next run's form shows no extra demo group.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1804061");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 1804062");
    }

    @Test
    void routesThatComputeNothingFromTheDataAnswerWhatTheirCodeGives() throws Exception {
        // the mobile licence boxes are given back as sent
        mvc.perform(get("/api/secondev/cm/page/checkBoxForMobileLicense").param("m_h8", "true")).andExpect(jsonPath("$.data.m_h8").value("true"));
        // the page size and number of the front-end publish list come back as data and message
        mvc.perform(post("/papi/secondev/cm/getFrontEndPubLogListDataKey").param("pageNum", "2").param("pageSize", "20"))
                .andExpect(jsonPath("$.data").value("20")).andExpect(jsonPath("$.msg").value("2"));
        // the open E10 SQL route's component accepts anything
        mvc.perform(post("/papi/secondev/cm/createE10SQL").param("operation", "h8")).andExpect(jsonPath("$.status").value(true)).andExpect(jsonPath("$.data").value(""));
        // page data sources that hold no data yet: an empty object
        mvc.perform(get("/api/secondev/cm/page/listRelated865").param("customerId", "1804051")).andExpect(jsonPath("$.data").isEmpty());
        // Unlike listRelated865, which takes customerId, these pages are queried by id; each must
        // still answer status true with empty data.
        for (String page : new String[]{"listWf729", "listRelateZXKF", "listRelateKFRW", "listRelateBBSJ", "customerSystemRecordAdd"}) {
            mvc.perform(get("/api/secondev/cm/page/" + page).param("id", "1804052")).andExpect(jsonPath("$.status").value(true)).andExpect(jsonPath("$.data").isEmpty());
        }
    }
}
