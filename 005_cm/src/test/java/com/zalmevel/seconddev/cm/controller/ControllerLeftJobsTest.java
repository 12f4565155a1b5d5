/*
 * Posts to the cm controllers of the host application through MockMvc, and checks their JSON
 * answers and the rows they write with a JdbcTemplate on the same database. A DataSystemServer is
 * started once for the class, and its deal.jsp URL is published as the cm.datasystemUrl property.
 * The rows it records show what the controllers sent. Before each test, the employee of the
 * current UserContext is made sure to exist. Most tests insert their own task, form and record
 * rows and delete them at the end. clearTask removes a task together with its comments and form
 * links.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import stubs.datasystem.DataSystemServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The last of 005_cm's controller jobs through the host (ids 1852xx-1856xx); the data system is stubs/datasystem. */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class ControllerLeftJobsTest {

    /**
     * This server is shared by all tests; it is started in startDataSystem and stopped in
     * stopDataSystem.
     */
    private static DataSystemServer dataSystem;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeAll
    static void startDataSystem() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reads back for the URL.
        dataSystem = DataSystemServer.start(0, "YOUR_TOKEN");
        System.setProperty("cm.datasystemUrl", "http://127.0.0.1:" + dataSystem.getPort() + "/apply/datasystem/deal.jsp");
    }

    @AfterAll
    static void stopDataSystem() {
        // Clearing the property before stopping means no later code in the same JVM reads a URL
        // for a closed server.
        System.clearProperty("cm.datasystemUrl");
        dataSystem.stop();
    }

    @BeforeEach
    void currentUser() {
        // The insert ignore keeps a row that an earlier test or run already created, instead of
        // failing on the id.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    @Test
    void customerFolderIsMadeOnceInTheDataSystem() throws Exception {
        String route = "/api/secondev/cm/customerSystemRecordOperation/execute";
        // Here the upgradePath is sent percent-encoded, and in the second call it is sent plain.
        String body = mvc.perform(post(route).param("operation", "createKh").param("upgradePath", "K%E5%AE%A2h2"))
                .andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
        Map<String, String> row = dataSystem.rows("kh").get(0);
        // The row stores the decoded name K客h2 with pool ecologytd, and the answer's data is that
        // row's id.
        assertEquals("K客h2|ecologytd", row.get("kh") + "|" + row.get("poolname"));
        assertEquals(row.get("id"), com.jayway.jsonpath.JsonPath.read(body, "$.data"));
        // Creating the same customer again returns the existing id and adds no row, so the count
        // stays at 1.
        mvc.perform(post(route).param("operation", "createKh").param("upgradePath", "K客h2")).andExpect(jsonPath("$.data").value(row.get("id")));
        assertEquals(1, dataSystem.rows("kh").size());
    }

    @Test
    void qcFileReportIsMadeOfTheTasksNotesAndAddedAsComments(@TempDir Path qcRoot) throws Exception {
        // Clearing first keeps leftovers from an earlier run out of the comment count checked
        // below.
        clearTask(185201);
        jdbc.update("delete from formtable_main_178 where id = 185204");
        jdbc.update("insert into task (id, tailnum, name, status, task_type, delete_type) values (185201, 52, 'h2 fix', 'finish', 4527902727916272235, 0)");
        jdbc.update("insert into task_form_data (task_id, form_id, form_data_id) values (185201, '841071879487258624', 185202)");
        jdbc.update("insert into ft_841071879487258624 (form_data_id, id, ssmk) values (185202, 185203, '185204')");
        jdbc.update("insert into formtable_main_178 (id, mudu) values (185204, 'h2 module')");
        // The note lists three paths. B.java is created under qcRoot below, c.jsp is not, and the
        // $/ecology_8.000 path to d.jsp must be left out of the report.
        jdbc.update("insert into comment (module, target_id, content, delete_type) values ('task', 185201, "
                + "'<p>/ecology/src/a/B.java, /ecology/web/c.jsp, $/ecology_8.000/web/d.jsp</p>', 0)");
        Files.createDirectories(qcRoot.resolve("ecology/src/a"));
        Files.write(qcRoot.resolve("ecology/src/a/B.java"), new byte[0]);
        // Backslashes in the temp path are doubled so that a Windows path stays a valid JSON
        // string.
        String json = "{\"taskid\":\"185201\",\"taskids\":\"185201\",\"isEtodo\":\"true\",\"customername\":\"Kh2\",\"commentor\":\"1\",\"qcRootPath\":\""
                + qcRoot.toString().replace("\\", "\\\\") + "\"}";
        // The report starts with the QC tailnum and task name, QC52 h2 fix. It then has one
        // paragraph per path and marks c.jsp with （QC目录中不存在）.
        mvc.perform(post("/api/secondev/cm/EtodoFileOrganizationOperation/htmlExport").contentType("application/json").content(json))
                .andExpect(jsonPath("$.data.status").value("1"))
                .andExpect(jsonPath("$.data.htmlresult", allOf(containsString("charset=utf-8"), containsString("<p>QC52 h2 fix</p><p>/ecology/src/a/B.java</p>"),
                        containsString("<p>/ecology/web/c.jsp（QC目录中不存在）</p>"), not(containsString("d.jsp")))));
        // The export must also add exactly one comment to the task containing a div that names
        // c.jsp. Each underscore in the LIKE pattern matches any single character.
        assertEquals(1, jdbc.queryForObject("select count(*) from comment where target_id = 185201 and content like '_weaverMte_<div>%c.jsp%'", Integer.class));
        clearTask(185201);
        jdbc.update("delete from formtable_main_178 where id = 185204");
    }

    @Test
    void sourceCodeRequestIsSentAndItsResultRead() throws Exception {
        jdbc.update("delete from wfc_form_data where requestid = 185301");
        jdbc.update("delete from formtable_main_367 where id = 185303");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 185304");
        jdbc.update("insert into wfc_form_data (dataid, requestid, delete_type) values (185302, 185301, 0)");
        // The form row links to form data 185302 of request 185301, and customer 185300 has an SVN
        // path in its system record.
        jdbc.update("insert into formtable_main_367 (id, form_data_id) values (185303, '185302')");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, svnpath1, is_delete) values (185304, '185300', 'http://svn.test/svn/kh2/', 0)");
        String route = "/api/secondev/cm/EtodoFileOrganizationOperation/svnCommit";
        // An applycode request is sent for customer 185300 and one path. The form's sqymzt column
        // then holds the in-progress text checked below.
        mvc.perform(post(route).contentType("application/json").content("{\"type\":\"applycode\",\"xgkh\":\"185300\",\"xgqc\":\"53\","
                + "\"requestId\":\"185301\",\"acpath\":\"/ecology/src/a/B.java\",\"dealnodetypes\":\"0\"}")).andExpect(jsonPath("$.data.status").value("successful"));
        assertEquals("申请源码成功，正在获取申请源码结果...", jdbc.queryForObject("select sqymzt from formtable_main_367 where id = 185303", String.class));
        // the customer has no history folder: the file is not found
        mvc.perform(post(route).contentType("application/json").content("{\"type\":\"applyCodeState\",\"requestId\":\"185301\",\"nodeid\":\"100004140000006827\"}"))
                .andExpect(jsonPath("$.data.result").value("successful"))
                .andExpect(jsonPath("$.data.applyCodeData", containsString("/ecology/src/a/B.java<span style='color:red;'>  文件不存在，申请失败</span>")));
        // The failure is also written to sqymzt, with each failed path followed by a CRLF line
        // end.
        assertEquals("/ecology/src/a/B.java文件不存在，申请失败\r\n", jdbc.queryForObject("select sqymzt from formtable_main_367 where id = 185303", String.class));
        jdbc.update("delete from wfc_form_data where requestid = 185301");
        jdbc.update("delete from formtable_main_367 where id = 185303");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 185304");
    }

    @Test
    void upgradeStandardIsSwitchedForATaskAndSetForSeveral() throws Exception {
        clearTask(185401);
        clearTask(185411);
        // Each task id t gets form link data id t+1 and form row id t+2, so rows 185403 and 185413
        // hold the two standards.
        for (int task : new int[]{185401, 185411}) {
            jdbc.update("insert into task (id, tailnum, task_type) values (?, 54, 4527902727916272235)", task);
            jdbc.update("insert into task_form_data (task_id, form_id, form_data_id) values (?, '841071879487258624', ?)", task, task + 1);
            jdbc.update("insert into ft_841071879487258624 (form_data_id, id, upgrade_standard) values (?, ?, 842222728819531777)", task + 1, task + 2);
        }
        String route = "/api/secondev/cm/EtodoFileOrganizationOperation/modifyUpgradeStandard";
        // A single id toggles that task's standard: 842222728819531777 becomes ...776, and a
        // second call turns it back to ...777.
        mvc.perform(post(route).contentType("application/json").content("{\"id\":\"185401\"}")).andExpect(jsonPath("$.data.status").value("success"));
        assertEquals("842222728819531776|842222728819531777", standards());
        mvc.perform(post(route).contentType("application/json").content("{\"id\":\"185401\"}"));
        assertEquals("842222728819531777|842222728819531777", standards());
        // The batch type sets every listed task to ...776, whatever it held before. 185401 was
        // back at ...777, and 185411 had never been switched.
        mvc.perform(post(route).contentType("application/json").content("{\"id\":\"185401,185411\",\"type\":\"batch\"}"));
        assertEquals("842222728819531776|842222728819531776", standards());
        clearTask(185401);
        clearTask(185411);
    }

    private String standards() {
        // Ordering group_concat by id puts task 185401's standard first and 185411's second.
        return jdbc.queryForObject("select group_concat(upgrade_standard order by id separator '|') from ft_841071879487258624 where id in (185403, 185413)", String.class);
    }

    private void clearTask(long id) {
        // Order matters here: the form rows are found through task_form_data, so they must go
        // before those links, and the task goes last.
        jdbc.update("delete from comment where target_id = ?", id);
        jdbc.update("delete from ft_841071879487258624 where form_data_id in (select form_data_id from task_form_data where task_id = ?)", id);
        jdbc.update("delete from task_form_data where task_id = ?", id);
        jdbc.update("delete from task where id = ?", id);
    }

    @Test
    void e9LabelIsAddedUnderTheNextNumberAndEdited() throws Exception {
        // The insert ignore creates the SN_LABEL counter only if it is absent; the test then works
        // from whatever nextsn already holds.
        jdbc.update("insert ignore into uf_todo_sn (id, name1, nextsn) values (1850001, 'SN_LABEL', 1)");
        int number = jdbc.queryForObject("select nextsn from uf_todo_sn where name1 = 'SN_LABEL'", Integer.class);
        String base = "/api/secondev/cm/todo/resource/saveE9Label";
        mvc.perform(post(base).param("mode", "add").param("indexdesc", "h2 label").param("labelname_7", "保存h2").param("labelname_8", "Save h2"))
                .andExpect(jsonPath("$.status").value(true));
        assertEquals(number + 1, jdbc.queryForObject("select nextsn from uf_todo_sn where name1 = 'SN_LABEL'", Integer.class));
        // The added label is stored under an e9_id equal to the counter value read before the add,
        // and the counter moves on by one.
        assertEquals("h2 label", jdbc.queryForObject("select indexdesc from uf_TODO_RES_HtmlLabelIndex where e9_id = ?", String.class, number));
        // The edit changes the description and only the language 8 name.
        mvc.perform(post(base).param("mode", "edit").param("indexId", "" + number).param("indexdesc", "h2 label2").param("labelname_8", "Saved h2"))
                .andExpect(jsonPath("$.status").value(true));
        // The language 7 name sent at add time survives the edit, so the names ordered by
        // languageid read 保存h2 then Saved h2.
        assertEquals("h2 label2|保存h2|Saved h2", jdbc.queryForObject("select concat(x.indexdesc, '|', group_concat(i.labelname order by i.languageid separator '|')) "
                + "from uf_TODO_RES_HtmlLabelIndex x join uf_TODO_RES_HtmlLabelInfo i on i.indexid = x.e9_id where x.e9_id = ? group by x.indexdesc", String.class, number));
        // The label rows are removed, while the counter keeps its advanced value.
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where e9_id = ?", number);
        jdbc.update("delete from uf_TODO_RES_HtmlLabelInfo where indexid = ?", number);
    }
}
