/*
 * Drives each 007_jrkcustom job through the whole host application and checks the results in the
 * database. MockMvc posts a JSON body to /api/esb/{bean} or calls a plain route, and JdbcTemplate
 * seeds rows and reads effects back. The host runs as user 7007001, set through host.user-id.
 * Before each test, rows() rebuilds one department and four employees and clears messages, groups
 * and workflow rows. Helpers then add requests, operators, groups and tasks, and read back sent
 * messages and group members. Tests share only the database, so each test deletes and re-inserts
 * the rows it relies on.
 */
package com.zalmevel.seconddev.jrkcustom;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import java.time.LocalDate;
import java.util.List;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** One test per job of 007_jrkcustom through the host, then the rules that the jobs rest on. */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=7007001")
@AutoConfigureMockMvc
class JrkJobsTest {
    /**
     * Tenant key written on the tenant-scoped fixture rows and passed as tenantKey in bodies;
     * sent() and sentToGroup() filter messages by it.
     */
    private static final String T = "t007";

    /**
     * Sends requests through the host's full web layer, so routing and JSON output are checked
     * along with each job.
     */
    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before every test, so results do not depend on test order. The four employees cover the
     * branches the jobs take: 7007001 has a position and superior 0, 7007002 reports to 7007001,
     * 7007003 has no mobile, and 7007004 is 'unavailable' with superior 7007001.
     */
    @BeforeEach
    void rows() {
        jdbc.update("delete from employee where id between 7007001 and 7007009");
        // Removes the employee that only the group-change test adds, so other tests start without
        // it.
        jdbc.update("delete from employee where id = 100001840000000001");
        jdbc.update("delete from department where id = 7007100");
        jdbc.update("insert into department (id, name, subcompanyid, tenant_key) values (7007100, 'Dev', 7007200, ?)", T);
        jdbc.update("insert into employee (id, name, username, department, mobile, job_num, status, position, superior, tenant_key) values "
                + "(7007001, 'Ann', 'ann', 7007100, '13900000001', 'J1', 'normal', 7007300, 0, ?),"
                + "(7007002, 'Bob', 'bob', 7007100, '13900000002', 'J2', 'normal', null, 7007001, ?),"
                + "(7007003, 'Cid', 'cid', 7007100, null, 'J3', 'normal', null, 0, ?),"
                + "(7007004, 'Dan', 'dan', 7007100, '13900000004', 'J4', 'unavailable', null, 7007001, ?)", T, T, T, T);
        // im_company maps tenant t007 to cid 7007; groups and members the jobs create carry that
        // cid, which is how the deletes below and the tests' group lookups find them.
        jdbc.update("delete from im_company where tenant_key = ?", T);
        jdbc.update("insert into im_company (tenant_key, cid) values (?, 7007)", T);
        // Receivers go first because they are selected through the t007 message ids; deleting
        // messages first would leave their receivers unmatched.
        jdbc.update("delete from im_message_receiver where message_id in (select id from im_message where tenant_key = ?)", T);
        jdbc.update("delete from im_message where tenant_key = ?", T);
        jdbc.update("delete from im_group_member where cid = '7007'");
        jdbc.update("delete from im_group where creator_cid = '7007'");
        // Every request fixture uses request ids 7007500–7007599, so one loop clears all workflow
        // tables that key on requestid.
        for (String table : new String[]{"wfc_requestbase", "wfc_form_data", "wfc_currentnode", "wfc_operate", "wfl_request_share", "wfc_requestlog"}) {
            jdbc.update("delete from " + table + " where requestid between 7007500 and 7007599");
        }
        // Workflow nodes use ids 7007600–7007699 and are inserted only by the WtcAction test.
        jdbc.update("delete from wfp_node where id between 7007600 and 7007699");
    }

    /**
     * No HTTP status is asserted, so callers judge the outcome from api_status, err_msg or other
     * JSON fields in the response body.
     */
    private ResultActions esb(String bean, String body) throws Exception {
        return mvc.perform(post("/api/esb/" + bean).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /** A request on a node with its operators still to act. */
    private void request(long requestId, long nodeId, long creator, Long... operators) {
        // The workflow id is fixed and the name is 'Req' plus the id; the overtime test expects
        // that name back in its group title.
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater, currentnodeid, tenant_key) values (?, 7007700, ?, ?, ?, ?)",
                requestId, "Req" + requestId, creator, nodeId, T);
        for (Long operator : operators) {
            // Each operator row has isremark 0 and the current time. The currentUser test expects
            // such a row as the submitting operator, reported with operatesSize 1.
            jdbc.update("insert into wfc_operate (requestid, nodeid, userid, isremark, preisremark, receivedatetime, tenant_key) values (?, ?, ?, 0, 0, now(), ?)",
                    requestId, nodeId, operator, T);
        }
    }

    /**
     * Returns one column of each t007 message that has a receiver row for the user, ordered by
     * message id, so index 0 is the first message sent. The column name is concatenated into the
     * SQL, so only the fixed names used by the tests go there. The receiver id is compared as
     * text.
     */
    private List<String> sent(long receiver, String column) {
        return jdbc.queryForList("select m." + column + " from im_message m join im_message_receiver r on r.message_id = m.id"
                + " where m.tenant_key = ? and r.receiver_id = ? order by m.id", String.class, T, String.valueOf(receiver));
    }

    /**
     * Same as sent(), but only for receiver rows of type 'group', keyed by the group id as text.
     */
    private List<String> sentToGroup(String groupId, String column) {
        return jdbc.queryForList("select m." + column + " from im_message m join im_message_receiver r on r.message_id = m.id"
                + " where m.tenant_key = ? and r.receiver_type = 'group' and r.receiver_id = ? order by m.id", String.class, T, groupId);
    }

    /**
     * uid values come back as strings in string order. This puts 100001840000000001 before
     * 7007001, which the group-change test's expected list relies on.
     */
    private List<String> members(long groupId) {
        return jdbc.queryForList("select uid from im_group_member where group_id = ? order by uid", String.class, groupId);
    }

    /**
     * Creates a company-7007 group whose creator is its only member and returns the group's id.
     * The id is read back as the largest id for that cid, which works only because rows() cleared
     * that cid's groups and the fixture adds one group at a time.
     */
    private long group(String name, long creator) {
        jdbc.update("insert into im_group (name, creator_cid, creator_uid) values (?, '7007', ?)", name, String.valueOf(creator));
        long id = jdbc.queryForObject("select max(id) from im_group where creator_cid = '7007'", Long.class);
        jdbc.update("insert into im_group_member (group_id, cid, uid) values (?, '7007', ?)", id, String.valueOf(creator));
        return id;
    }

    // ---- contract ids ----

    @Test
    void validateContractidGivesTheMainContractOrInvalid() throws Exception {
        // The parts are split on both a full-width and an ASCII comma. They share the root HT100,
        // so the root is expected back; in the second call the roots differ, so the invalid marker
        // is expected.
        esb("jrkCustom_validateContractidAction", "{\"contractid\":\"HT100-1，HT100-2,HT100\"}")
                .andExpect(jsonPath("$.contractid").value("HT100"));
        esb("jrkCustom_validateContractidAction", "{\"contractid\":\"HT100-1,HT200-1\"}")
                .andExpect(jsonPath("$.contractid").value("invalid contractid"));
    }

    // ---- problem tickets ----

    @Test
    void getDocIdByFileIdGivesDocIdsAndRefIdsOfFilesWithoutDoc() throws Exception {
        // File 7007801 has doc_id 71, so 71 is expected. File 7007802 has doc_id 0, so its ref_id
        // 72 is expected instead, and the order follows the input array.
        jdbc.update("delete from file_obj where id in (7007801, 7007802)");
        jdbc.update("insert into file_obj (id, name, size, module, doc_id, ref_id) values (7007801, 'a.txt', 1, 'document', 71, 0), (7007802, 'b.txt', 1, 'form', 0, 72)");
        esb("jrkCustom_GetDocIdByFileIdAction", "{\"xgfj\":\"[7007801,7007802]\"}")
                .andExpect(jsonPath("$.docIds[*]", contains(71, 72)));
    }

    @Test
    void currentUserGivesStatusPositionDataIdAndSubmittingOperator() throws Exception {
        // Request 7007501 has one open operator, 7007002, expected as currentUserId. status and
        // positionId come from employee 7007001, and dataId from the form data row inserted next.
        request(7007501, 7007601, 7007001, 7007002L);
        jdbc.update("insert into wfc_form_data (dataid, requestid, tenant_key) values (7007901, 7007501, ?)", T);
        esb("jrkCustom_currentUserAction", "{\"userId\":7007001,\"requestId\":7007501}")
                .andExpect(jsonPath("$.status").value("normal"))
                .andExpect(jsonPath("$.positionId").value(7007300))
                .andExpect(jsonPath("$.dataId").value(7007901))
                .andExpect(jsonPath("$.operatesSize").value(1))
                .andExpect(jsonPath("$.currentUserId").value(7007002));
        // With no requestId and an 'unavailable' employee, the job is expected to report the
        // status as 'other'.
        esb("jrkCustom_currentUserAction", "{\"userId\":7007004}").andExpect(jsonPath("$.status").value("other"));
    }

    @Test
    void qysWtcSharesTheRequestAndSendsCardSolutionAndClosingToTheCurrentOperator() throws Exception {
        // The request is on node 7007601 with open operator 7007002, which the job is expected to
        // treat as the current operator.
        request(7007502, 7007601, 7007001, 7007002L);
        esb("jrkCustom_QYSWtcAction", "{\"userId\":7007001,\"xglc\":7007502,\"tenantKey\":\"t007\",\"jjfa\":\"restart it\",\"xzfs\":\"0\",\"xswt\":\"\",\"xgfj\":\"\",\"yy\":\"\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        // The three messages are a card (type 8) followed by two texts (type 1). The first text is
        // jjfa unchanged; the second is a fixed closing text.
        assertEquals(java.util.Arrays.asList("8", "1", "1"), sent(7007002, "type"));
        assertEquals("restart it", sent(7007002, "content").get(1));
        assertTrue(sent(7007002, "content").get(2).contains("解决方案"));
        // The job also gives 7007002 access to the request through one wfl_request_share row.
        assertEquals(1, jdbc.queryForObject("select count(*) from wfl_request_share where requestid = 7007502 and share_obj_id = 7007002", Integer.class));
    }

    @Test
    void qysWtcSharesTheAttachedDocumentsWithTheReceiver() throws Exception {
        // File 7007801 belongs to document 71, so listing it in xgfj should share that document
        // with 7007002. Old share entries are deleted first so the one-row list is exact.
        request(7007502, 7007601, 7007001, 7007002L);
        jdbc.update("delete from file_obj where id = 7007801");
        jdbc.update("delete from share_entry where module = 'document' and entity_id = 71");
        jdbc.update("insert into file_obj (id, name, size, module, doc_id, ref_id) values (7007801, 'a.txt', 1, 'document', 71, 0)");
        esb("jrkCustom_QYSWtcAction", "{\"userId\":7007001,\"xglc\":7007502,\"tenantKey\":\"t007\",\"jjfa\":\"\",\"xzfs\":\"0\",\"xswt\":\"\",\"xgfj\":\"[7007801]\",\"yy\":\"\"}");
        assertEquals(java.util.Arrays.asList(7007002L), jdbc.queryForList("select sid from share_entry where module = 'document' and entity_id = 71", Long.class));
    }

    @Test
    void wtcMovesTheRequestToTheProjectNodeAndMessagesItsOperator() throws Exception {
        // Node 7007601 (order 1, operator 7007003) is passed as XMQR_NODEID and node 7007602
        // (order 2, operator 7007002) as JSRY_NODEID.
        jdbc.update("insert into wfp_node (id, workflowid, nodename, nodetype, nodeorder, operatorids, tenant_key) values "
                + "(7007601, 7007700, 'pm', 1, 1, '7007003', ?), (7007602, 7007700, 'tech', 1, 2, '7007002', ?)", T, T);
        request(7007503, 7007602, 7007001, 7007002L);
        esb("jrkCustom_WtcAction", "{\"XMQR_NODEID\":7007601,\"JSRY_NODEID\":7007602,\"userId\":7007002,\"interventionUserId\":7007001,"
                + "\"xglc\":7007503,\"currentNodeId\":7007602,\"tenantKey\":\"t007\",\"jjfa\":\"fix\",\"xzfs\":\"0\",\"xswt\":\"\",\"xgfj\":\"\",\"yy\":\"\"}");
        // The request is expected back on node 7007601, and that node's operator, 7007003,
        // receives three messages.
        assertEquals(7007601L, jdbc.queryForObject("select currentnodeid from wfc_requestbase where requestid = 7007503", Long.class));
        assertEquals(3, sent(7007003, "type").size());
        // at the technician node the creator gets the messages too
        assertEquals(3, sent(7007001, "type").size());
    }

    @Test
    void developerChangeRecordsTheFirstRunAndEndArchivesIt() throws Exception {
        // Both the main and the detail rows for the reqid are cleared, so the single-row
        // queryForObject calls below cannot hit duplicates.
        jdbc.update("delete from uf_MultiDeveloper where reqid = '7007504'");
        jdbc.update("delete from uf_MultiDeveloper_dt1 where reqid = '7007504'");
        request(7007504, 7007601, 7007001, 7007002L);
        esb("jrkCustom_developerChangeAction", "{\"userId\":7007001,\"requestId\":7007504,\"nodeId\":7007601,\"requestName\":\"Crash\","
                + "\"technicianNodeId\":7007601,\"autoReceiveNodeId\":7007602,\"resource4\":7007001,\"ssxmonly\":\"11\",\"helpresouce\":7007002,"
                + "\"mutiresource\":\"7007002\",\"customer\":\"ACME\",\"createDateTime\":\"2026-01-02 03:04:05\",\"tenantKey\":\"t007\",\"mkfzrs\":\"[]\","
                + "\"frnum\":3,\"atzjf\":4}")
                .andExpect(jsonPath("$.api_status").value("1"));
        // The first run is expected to store requestName, the date part of createDateTime, and the
        // department of user 7007001 (7007100). The detail row gets the ssxmonly value.
        assertEquals("Crash", jdbc.queryForObject("select lcmc from uf_MultiDeveloper where reqid = '7007504'", String.class));
        assertEquals("2026-01-02", jdbc.queryForObject("select lccjrq from uf_MultiDeveloper where reqid = '7007504'", String.class));
        assertEquals("7007100", jdbc.queryForObject("select tjrbm from uf_MultiDeveloper where reqid = '7007504'", String.class));
        assertEquals("11", jdbc.queryForObject("select d.btmk from uf_MultiDeveloper_dt1 d join uf_MultiDeveloper m on m.id = d.form_data_id where m.reqid = '7007504'", String.class));

        // The end job then marks the record archived, with sfygd 1 and today's date in lcgdrq.
        esb("jrkCustom_developerEndAction", "{\"userId\":7007001,\"requestId\":7007504,\"technicianNodeId\":7007601,\"autoReceiveNodeId\":7007602}")
                .andExpect(jsonPath("$.api_status").value("1"));
        assertEquals(1, jdbc.queryForObject("select sfygd from uf_MultiDeveloper where reqid = '7007504'", Integer.class));
        assertEquals(LocalDate.now().toString(), jdbc.queryForObject("select lcgdrq from uf_MultiDeveloper where reqid = '7007504'", String.class));
    }

    @Test
    void developerChangeSkipsTestCustomers() throws Exception {
        jdbc.update("delete from uf_MultiDeveloper where reqid = '7007505'");
        // The customer name marks a test customer, so the job returns success but writes no
        // uf_MultiDeveloper row.
        esb("jrkCustom_developerChangeAction", "{\"userId\":7007001,\"requestId\":7007505,\"technicianNodeId\":7007601,\"customer\":\"Test Corp\",\"tenantKey\":\"t007\"}")
                .andExpect(jsonPath("$.api_status").value("1"));
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_MultiDeveloper where reqid = '7007505'", Integer.class));
    }

    @Test
    void developerChangeRemindsInAGroupOnceTheModuleMovesToAnotherTeam() throws Exception {
        // The employee with this long id is expected to join the reminder group, so it has to
        // exist; insert ignore keeps an existing row.
        jdbc.update("insert ignore into employee (id, name, username, superior, tenant_key) values (100001840000000001, 'System', 'system', 0, ?)", T);
        jdbc.update("delete from uf_MultiDeveloper where reqid = '7007514'");
        jdbc.update("delete from uf_MultiDeveloper_dt1 where reqid = '7007514'");
        jdbc.update("delete from uf_multidevlog where requestid = '7007514'");
        // A main record already exists for reqid 7007514. Its cnum is checked at the end, and the
        // detail rows of all runs are read by reqid.
        jdbc.update("insert into uf_MultiDeveloper (id, xtj, reqid, lcid, create_time, update_time) values (7007514, '1', '7007514', '7007514', '2026-01-01 10:00:00', '2026-01-01 10:00:00')");
        request(7007514, 7007601, 7007001, 7007002L);
        // This is a format string. The first %s is the ssxmonly module, the second %s is the
        // helpresouce developer, and %2$s repeats that developer in mutiresource. groupname and
        // frmsg are templates the job fills.
        String change = "{\"userId\":7007001,\"requestId\":7007514,\"nodeId\":7007601,\"requestName\":\"Crash2\","
                + "\"technicianNodeId\":7007601,\"autoReceiveNodeId\":7007602,\"resource4\":7007001,\"ssxmonly\":\"%s\",\"helpresouce\":%s,"
                + "\"mutiresource\":\"%2$s\",\"customer\":\"ACME\",\"createDateTime\":\"2026-01-02 03:04:05\",\"tenantKey\":\"t007\",\"mkfzrs\":\"[]\","
                + "\"frnum\":3,\"atzjf\":4,\"qzcjr\":7007001,\"groupname\":\"{requestname} changes\",\"frmsg\":\"changed {multiDeveloperChanges} times {mkfzr}\"}";
        // two changes to cid (modules 11, then 33), then the move to module 22 (bob); each run a round later
        String[][] runs = {{"11", "7007003"}, {"33", "7007003"}, {"22", "7007002"}};
        // Before each run, an operate row for 7007003 with isremark 2 is added, received i+1 hours
        // from now. Each run therefore falls one round later than the one before.
        for (int i = 0; i < runs.length; i++) {
            jdbc.update("insert into wfc_operate (requestid, nodeid, userid, isremark, preisremark, receivedatetime, tenant_key) values "
                    + "(7007514, 7007601, 7007003, 2, 0, now() + interval ? hour, ?)", i + 1, T);
            esb("jrkCustom_developerChangeAction", String.format(change, runs[i][0], runs[i][1])).andExpect(jsonPath("$.api_status").value("1"));
            // After two runs for the same developer, both detail rows are expected to carry cflx 1
            // and sfcfxtkf 1.
            if (i == 1) {
                // the second record repeats the developer of the first: both carry the repeat flag
                assertEquals(java.util.Arrays.asList("11:1:1", "33:1:1"), jdbc.queryForList(
                        "select concat(btmk, ':', cflx, ':', sfcfxtkf) from uf_MultiDeveloper_dt1 where reqid = '7007514' order by id", String.class));
            }
        }
        // After the third run moves the module to 7007002, uf_multidevlog holds the group id. The
        // group name is filled from the template. The members are the long-id employee, the
        // runner, and both developers.
        String groupId = jdbc.queryForObject("select groupid from uf_multidevlog where requestid = '7007514'", String.class);
        assertEquals("Crash2 changes", jdbc.queryForObject("select name from im_group where id = ?", String.class, Long.valueOf(groupId)));
        assertEquals(java.util.Arrays.asList("100001840000000001", "7007001", "7007002", "7007003"), members(Long.parseLong(groupId)));
        // The second group message fills {multiDeveloperChanges} with 2 and {mkfzr} with mentions
        // of both developers; cnum on the main row carries the same count.
        assertEquals("changed 2 times @bob@cid", sentToGroup(groupId, "content").get(1));
        assertEquals(2, jdbc.queryForObject("select cnum from uf_MultiDeveloper where id = 7007514", Integer.class));
    }

    /**
     * Sets today's attendance day type for 7007001 to dayType and yesterday to WORK. It then
     * builds a body in which timeoutDataListJson is itself a JSON string, which is why the quotes
     * are escaped twice.
     */
    private String delayBody(String dayType, String date6, String customer) {
        jdbc.update("delete from attend_day where employee_id = 7007001");
        jdbc.update("insert into attend_day (employee_id, day, day_type, tenant_key) values (7007001, ?, ?, ?)", LocalDate.now().toString(), dayType, T);
        jdbc.update("insert into attend_day (employee_id, day, day_type, tenant_key) values (7007001, ?, 'WORK', ?)", LocalDate.now().minusDays(1).toString(), T);
        // Only customer and date6 vary between calls; the request id is 7007506 and helpresouce is
        // 7007002.
        return "{\"ZJF\":7007001,\"TENANTKEY\":\"t007\",\"sctxfz\":1,\"remindType\":1,\"sender\":7007001,\"timeoutDataListJson\":"
                + "\"{\\\"requestid\\\":7007506,\\\"requestname\\\":\\\"Late\\\",\\\"mutiresource\\\":\\\"7007003\\\",\\\"helpresouce\\\":\\\"7007002\\\","
                + "\\\"customer\\\":\\\"" + customer + "\\\",\\\"date6\\\":\\\"" + date6 + "\\\"}\"}";
    }

    @Test
    void delayRemindSendsTheCardToTheModuleOwnerOnceTheDateIsPast() throws Exception {
        // With a working day, a past date6 and a regular customer, one message with entity 7007506
        // goes to the helpresouce user 7007002.
        esb("jrkCustom_newDelayTaskRemind", delayBody("WORK", "2020-01-01", "ACME")).andExpect(jsonPath("$.api_status").value(1));
        assertEquals(java.util.Collections.singletonList("7007506"), sent(7007002, "entity_id"));
    }

    @Test
    void delayRemindSendsNothingOnRestDaysLaterDatesOrTestCustomers() throws Exception {
        // Each call changes one condition from the passing case, giving a rest day, then date6 set
        // to today, then a customer name containing 'test'. Each call must return api_status 0.
        esb("jrkCustom_newDelayTaskRemind", delayBody("REST", "2020-01-01", "ACME")).andExpect(jsonPath("$.api_status").value(0));
        esb("jrkCustom_newDelayTaskRemind", delayBody("WORK", LocalDate.now().toString(), "ACME")).andExpect(jsonPath("$.api_status").value(0));
        esb("jrkCustom_newDelayTaskRemind", delayBody("WORK", "2020-01-01", "test shop")).andExpect(jsonPath("$.api_status").value(0));
        assertTrue(sent(7007002, "entity_id").isEmpty());
    }

    @Test
    void delayRemindSkipsARequestWithoutOriginalCompletionDate() throws Exception {
        // An empty date6 is expected to return api_status 0 and send nothing.
        esb("jrkCustom_newDelayTaskRemind", delayBody("WORK", "", "ACME")).andExpect(jsonPath("$.api_status").value(0));
        assertTrue(sent(7007002, "entity_id").isEmpty());
    }

    @Test
    void addGroupRouteJoinsTheCurrentUser() throws Exception {
        // Group g1 starts with only 7007002. The route is expected to add the host user 7007001
        // and reply with a fixed success text.
        long groupId = group("g1", 7007002);
        mvc.perform(post("/api/secondev/problem/addGroup/addGroup").param("groupId", String.valueOf(groupId))
                        .param("creator", "7007002").param("tenantKey", T))
                .andExpect(jsonPath("$.data.msg").value("添加群聊成功"));
        assertEquals(java.util.Arrays.asList("7007001", "7007002"), members(groupId));
    }

    @Test
    void conversationRouteJoinsTheCurrentUserToAnExistingGroupOnly() throws Exception {
        // The existing group gains the host user. Group id -5 matches no group and gives
        // api_status 0 with a fixed error text.
        long groupId = group("g2", 7007002);
        mvc.perform(get("/api/ecodesdk/jrkcustom/getConversation").param("groupId", String.valueOf(groupId)))
                .andExpect(jsonPath("$.data.api_status").value(1));
        assertEquals(java.util.Arrays.asList("7007001", "7007002"), members(groupId));
        mvc.perform(get("/api/ecodesdk/jrkcustom/getConversation").param("groupId", "-5"))
                .andExpect(jsonPath("$.data.api_status").value(0))
                .andExpect(jsonPath("$.data.err_msg").value("未查询到当前聊天群"));
    }

    @Test
    void conversationRouteKeepsTheUserOutOfAnotherCompanysGroup() throws Exception {
        // A company-7008 group with one member is built by hand. The route must refuse the host
        // user and leave that single member in place.
        jdbc.update("delete from im_group_member where cid = '7008'");
        jdbc.update("delete from im_group where creator_cid = '7008'");
        jdbc.update("insert into im_group (name, creator_cid, creator_uid) values ('other', '7008', '7008001')");
        long groupId = jdbc.queryForObject("select max(id) from im_group where creator_cid = '7008'", Long.class);
        jdbc.update("insert into im_group_member (group_id, cid, uid) values (?, '7008', '7008001')", groupId);
        mvc.perform(get("/api/ecodesdk/jrkcustom/getConversation").param("groupId", String.valueOf(groupId)))
                .andExpect(jsonPath("$.data.api_status").value(0));
        assertEquals(java.util.Collections.singletonList("7008001"), members(groupId));
    }

    // ---- overtime reminders ----

    private void task(long requestId, String id) {
        // The task row uses the id as a string in fto_62 and as a number elsewhere. It sets kffzr
        // 7007001, multiresource5 7007002 and csfzr 7007003, and puts the request on node 7007601,
        // which tests pass as kfnode. Old detail rows for the id are deleted so only a test's own
        // rows remain.
        jdbc.update("delete from fto_62 where id = ?", id);
        jdbc.update("delete from mxtb_62_dt_1 where form_data_id = ?", Long.valueOf(id));
        jdbc.update("insert into fto_62 (id, form_data_id, kffzr, multiresource5, csfzr, mutiresource7, date2, date4, is_delete, tenant_key) "
                + "values (?, ?, '7007001', '7007002', '7007003', '', '2020-01-01', '2020-01-05', 0, ?)", id, Long.valueOf(id), T);
        jdbc.update("insert into wfc_form_data (dataid, requestid, tenant_key) values (?, ?, ?)", Long.valueOf(id), requestId, T);
        jdbc.update("insert into wfc_currentnode (requestid, nodeid, tenant_key) values (?, 7007601, ?)", requestId, T);
    }

    @Test
    void overtimeRemindMakesAGroupStoresItAndPostsCardAndAtText() throws Exception {
        request(7007507, 7007601, 7007001, 7007002L);
        task(7007507, "7007951");
        esb("jrkCustom_overTimeKfRemindAction", "{\"userId\":7007001,\"xglc\":[7007507],\"qzyj\":\"@开发 please hurry\",\"isdevmanager\":\"1\","
                + "\"tenantKey\":\"t007\",\"dataSetGroupId\":\"g\",\"kfnode\":\"7007601\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        // The job stores its new group's id in the task's tempgroupid. The group is named by the
        // request name plus a fixed suffix, and 7007001 and 7007002 are members, while csfzr
        // 7007003 is not.
        String groupId = jdbc.queryForObject("select tempgroupid from fto_62 where id = '7007951'", String.class);
        assertEquals("Req7007507流程延期提醒", jdbc.queryForObject("select name from im_group where id = ?", String.class, Long.valueOf(groupId)));
        assertEquals(java.util.Arrays.asList("7007001", "7007002"), members(Long.parseLong(groupId)));
        List<String> texts = sentToGroup(groupId, "content");
        // The second group message is expected to mention both members and keep the rest of qzyj.
        assertTrue(texts.get(1).contains("@Ann") && texts.get(1).contains("@Bob") && texts.get(1).contains("please hurry"), texts.toString());
    }

    @Test
    void overtimeRemindNeedsADataSource() throws Exception {
        // Without dataSetGroupId, the job's err_msg names that field.
        esb("jrkCustom_overTimeKfRemindAction", "{\"userId\":7007001,\"xglc\":[7007507]}")
                .andExpect(jsonPath("$.err_msg", containsString("dataSetGroupId")));
    }

    @Test
    void overtimeRemindAddsTheExecutorsOfADevelopmentNodeToTheGroup() throws Exception {
        // Here the open operator on node 7007601 is 7007003. Because kfnode is that node, 7007003
        // is expected to join as well.
        request(7007515, 7007601, 7007001, 7007003L);
        task(7007515, "7007953");
        esb("jrkCustom_overTimeKfRemindAction", "{\"userId\":7007001,\"xglc\":[7007515],\"tenantKey\":\"t007\",\"dataSetGroupId\":\"g\",\"kfnode\":\"7007601\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        String groupId = jdbc.queryForObject("select tempgroupid from fto_62 where id = '7007953'", String.class);
        assertEquals(java.util.Arrays.asList("7007001", "7007002", "7007003"), members(Long.parseLong(groupId)));
    }

    @Test
    void groupRemindMakesOneGroupPerSupervisorTitledByModule() throws Exception {
        request(7007508, 7007601, 7007001, 7007002L);
        task(7007508, "7007952");
        // The detail row links task 7007952 to module row 7007960, whose mudu fills {mkmc} in
        // tlzbt; the group is then looked up by the resulting name.
        jdbc.update("delete from formtable_main_178 where id = 7007960");
        jdbc.update("insert into formtable_main_178 (id, mudu) values (7007960, 'Payroll')");
        jdbc.update("insert into mxtb_62_dt_1 (form_data_id, e9e10ssmk, kfr, xmfzr, csfzr, is_delete, tenant_key) values (7007952, '7007960', '7007001', '7007002', '7007003', 0, ?)", T);
        esb("jrkCustom_overTimeKfGroupRemindAction", "{\"userId\":7007001,\"xglc\":[7007508],\"qzyj\":\"late\",\"isdevmanager\":\"1\",\"tjkfry\":\"1\","
                + "\"tenantKey\":\"t007\",\"dataSetGroupId\":\"g\",\"modeDataGroupId\":\"g\",\"tlzbt\":\"{mkmc} overdue\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        long groupId = jdbc.queryForObject("select id from im_group where creator_cid = '7007' and name = 'Payroll overdue'", Long.class);
        assertEquals(java.util.Arrays.asList("7007001", "7007002"), members(groupId));
        // The group receives a card followed by a text.
        assertEquals(java.util.Arrays.asList("8", "1"), sentToGroup(String.valueOf(groupId), "type"));
        // A body with only userId and xglc finds nobody to remind and returns a fixed error text.
        esb("jrkCustom_overTimeKfGroupRemindAction", "{\"userId\":7007001,\"xglc\":[7007508]}")
                .andExpect(jsonPath("$.err_msg", containsString("没有需要提醒的人员")));
    }

    @Test
    void groupRemindPutsTheSuperiorOfAnExecutorWhoLeftInTheGroup() throws Exception {
        // No open operator is added. The detail row's xmfzr is 7007004, whose status is
        // 'unavailable'.
        request(7007516, 7007601, 7007001);
        task(7007516, "7007954");
        jdbc.update("delete from formtable_main_178 where id = 7007961");
        jdbc.update("insert into formtable_main_178 (id, mudu) values (7007961, 'Ledger')");
        jdbc.update("insert into mxtb_62_dt_1 (form_data_id, e9e10ssmk, kfr, xmfzr, csfzr, is_delete, tenant_key) values (7007954, '7007961', '7007001', '7007004', '7007003', 0, ?)", T);
        // The job is run by 7007002. Its group is expected to hold 7007001 in place of 7007004 and
        // to mention 7007001.
        esb("jrkCustom_overTimeKfGroupRemindAction", "{\"userId\":7007002,\"xglc\":[7007516],\"qzyj\":\"@开发 late\",\"tjkfry\":\"1\","
                + "\"tenantKey\":\"t007\",\"dataSetGroupId\":\"g\",\"modeDataGroupId\":\"g\",\"tlzbt\":\"{mkmc} overdue\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        long groupId = jdbc.queryForObject("select id from im_group where creator_cid = '7007' and name = 'Ledger overdue'", Long.class);
        // Dan has left: his superior Ann joins in his place and is mentioned
        assertEquals(java.util.Arrays.asList("7007001", "7007002"), members(groupId));
        assertTrue(sentToGroup(String.valueOf(groupId), "content").get(1).contains("@Ann"));
    }

    // ---- labour contracts ----

    @Test
    void targetLaborContractSendsCardAndFilledTextToTheCreator() throws Exception {
        // defSenderCode J1 is the job number of 7007001, who is expected as sender. {rzxm} becomes
        // the creator's name and {ldhtjsrq} that field's value. The card's entity_name is the
        // request name and the text has none.
        esb("jrkCustom_targetLaborContractWfAction", "{\"tenantKey\":\"t007\",\"requestId\":7007509,\"creator\":7007002,\"requestName\":\"Contract\","
                + "\"defSenderCode\":\"J1\",\"en_content\":\"{rzxm}: ends {ldhtjsrq}\",\"ldhtjsrq\":\"2027-01-31\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        assertEquals(java.util.Arrays.asList("Contract", null), sent(7007002, "entity_name"));
        assertEquals("Bob: ends 2027-01-31", sent(7007002, "content").get(1));
        assertEquals("7007001", jdbc.queryForObject("select max(sender_id) from im_message where tenant_key = ?", String.class, T));
        // Without defSenderCode, the job's err_msg mentions the sender.
        esb("jrkCustom_targetLaborContractWfAction", "{\"tenantKey\":\"t007\",\"requestId\":7007509,\"creator\":7007002,\"requestName\":\"Contract\"}")
                .andExpect(jsonPath("$.err_msg", containsString("sender")));
    }

    @Test
    void laborContractUpdateWritesOnlyChangedFields() throws Exception {
        // The table is created only if absent. form_table and form_field then map form 7007971 to
        // it, with one field id per column.
        jdbc.update("create table if not exists uf_jrk_ldht (id bigint primary key, sfycfxqlc varchar(10), cfrq varchar(20), xqlc varchar(50))");
        jdbc.update("delete from uf_jrk_ldht where id = 7007970");
        jdbc.update("insert into uf_jrk_ldht (id, sfycfxqlc, cfrq) values (7007970, '0', '2026-01-01')");
        jdbc.update("delete from form_table where form_id = 7007971");
        jdbc.update("delete from form_field where form_id = 7007971");
        jdbc.update("insert into form_table (form_id, table_name, tenant_key) values (7007971, 'uf_jrk_ldht', ?)", T);
        jdbc.update("insert into form_field (id, form_id, data_key) values (7007972, 7007971, 'sfycfxqlc'), (7007973, 7007971, 'cfrq'), (7007974, 7007971, 'xqlc')");
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater, tenant_key) values (7007510, 7007700, 'L', 7007001, ?)", T);
        jdbc.update("insert into wfc_form_data (dataid, requestid, form_id, tenant_key) values (7007970, 7007510, 7007971, ?)", T);
        // Each column is sent as a _f field id and a _v value. All three are expected to hold the
        // new values; xqlc takes 7007511, not the _n name.
        esb("jrkCustom_laborContractUpdateWfAction", "{\"userId\":7007001,\"requestId\":7007510,\"sfycfxqlc_f\":7007972,\"sfycfxqlc_v\":\"1\","
                + "\"cfrq_f\":7007973,\"cfrq_v\":\"2027-02-02\",\"xqlc_f\":7007974,\"xqlc_v\":\"7007511\",\"xqlc_n\":\"Renewal\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        assertEquals("1|2027-02-02|7007511", jdbc.queryForObject(
                "select concat_ws('|', sfycfxqlc, cfrq, xqlc) from uf_jrk_ldht where id = 7007970", String.class));
        // Request 7007599 has no form data row, so a fixed error about the form data id is
        // expected.
        esb("jrkCustom_laborContractUpdateWfAction", "{\"userId\":7007001,\"requestId\":7007599}")
                .andExpect(jsonPath("$.err_msg", containsString("表单数据Id")));
    }

    // ---- secrecy ----

    @Test
    void signSecrecyNotifySendsCardAndTextToTheSigner() throws Exception {
        // The signer, qsr 7007003, is not an operator of request 7007512 and has no share row
        // before the call.
        request(7007512, 7007601, 7007001, 7007001L);
        esb("jrkCustom_SignSecrecyNotifyAction", "{\"userId\":7007001,\"requestId\":7007512,\"creator\":7007001,\"requestName\":\"NDA\","
                + "\"mrfsr\":\"J1\",\"qsr\":7007003,\"emxxnr\":\"please&nbsp;sign<br>today\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        // The HTML in emxxnr is expected as plain text: &nbsp; becomes a space and <br> becomes a
        // newline.
        assertEquals("please sign\ntoday", sent(7007003, "content").get(1));
        // the signer, who could not see the request, is given the right to
        assertEquals(1, jdbc.queryForObject("select count(*) from wfl_request_share where requestid = 7007512 and share_obj_id = 7007003", Integer.class));
        // Without qsr, the job's err_msg mentions the receiver.
        esb("jrkCustom_SignSecrecyNotifyAction", "{\"userId\":7007001,\"requestId\":7007512,\"creator\":7007001,\"requestName\":\"NDA\",\"mrfsr\":\"J1\"}")
                .andExpect(jsonPath("$.err_msg", containsString("receiver")));
    }

    // ---- supplier work orders ----

    @Test
    void externalWorkOrderCountsDelayAndTextsOwnersWithAMobile() throws Exception {
        // Earlier SMS receiver rows of the fixture employees are cleared so the phone list below
        // is exact.
        jdbc.update("delete from mc_message_receiver where employee_id between 7007001 and 7007009");
        String cjrq = LocalDate.now().minusDays(5).toString();
        // cjrq is five days ago, with yqts 2. The test expects tjts 5, yqts 4 and sfyq 0.
        esb("jrkCustom_externalWorkOrderRemindAction", "{\"userId\":7007001,\"tenantKey\":\"t007\",\"id\":\"w1\",\"bt\":\"Printer\",\"cjrq\":\"" + cjrq
                + " 10:00:00\",\"wtfzr\":\"7007002,7007003\",\"yqts\":2,\"moduleId\":5,\"eventId\":6}")
                .andExpect(jsonPath("$.api_status").value(1))
                .andExpect(jsonPath("$.tjts").value(5))
                .andExpect(jsonPath("$.yqts").value(4))
                .andExpect(jsonPath("$.sfyq").value(0));
        // Of the two owners, only 7007002 has a mobile, so exactly one phone row is expected.
        assertEquals(java.util.Collections.singletonList("13900000002"),
                jdbc.queryForList("select phone from mc_message_receiver where employee_id between 7007001 and 7007009", String.class));
        // A body with an unpadded date-only cjrq and no id must return api_status 0.
        esb("jrkCustom_externalWorkOrderRemindAction", "{\"userId\":7007001,\"tenantKey\":\"t007\",\"cjrq\":\"2026-1-1\",\"wtfzr\":\"7007002\"}")
                .andExpect(jsonPath("$.api_status").value(0));
    }

    @Test
    void initiateGroupChatMakesAGroupNamedByTheFeatureAndPostsTheBill() throws Exception {
        // gnms loses its tags and its newline before the feature name follows a fixed prefix in
        // the group name. Members are the runner, mkfzr and csfzr, and billId is posted as the
        // message's entity.
        esb("jrkCustom_initiateGroupChatAction", "{\"userId\":7007001,\"tenantKey\":\"t007\",\"billId\":7007980,\"objId\":7007981,"
                + "\"gnms\":\"<p>Export to\\nPDF</p>\",\"mkfzr\":7007002,\"csfzr\":7007003}")
                .andExpect(jsonPath("$.api_status").value(1));
        // Looking the group up by creator alone works because rows() cleared company 7007's
        // groups.
        long groupId = jdbc.queryForObject("select id from im_group where creator_cid = '7007' and creator_uid = '7007001'", Long.class);
        assertEquals("二开成果交流：Export toPDF", jdbc.queryForObject("select name from im_group where id = ?", String.class, groupId));
        assertEquals(java.util.Arrays.asList("7007001", "7007002", "7007003"), members(groupId));
        assertEquals(java.util.Collections.singletonList("7007980"), sentToGroup(String.valueOf(groupId), "entity_id"));
    }

    @Test
    void licenseExpireRemindsDocumentReadersButNotExcludedOnesAndWaitsTheInterval() throws Exception {
        // Document 7007990 was read by 7007002 and 7007003 and edited by 7007004. Only 7007002 is
        // expected to be reminded, since 7007003 is listed in txpcry.
        jdbc.update("delete from doc_documentlogs where targetid = 7007990");
        jdbc.update("insert into doc_documentlogs (targetid, log_operator, operatetype, tenant_key) values "
                + "(7007990, 7007002, 'read', ?), (7007990, 7007003, 'read', ?), (7007990, 7007004, 'edit', ?)", T, T, T);
        String body = "{\"userId\":7007001,\"tenantKey\":\"t007\",\"nbtxwdid\":7007990,\"nbtxwdbt\":\"Licence\",\"dataSetGroupId\":\"g\","
                + "\"txpcry\":[7007003],\"nbtxmb\":\"{CPMC} ends {DQRQ}\",\"cpmc\":\"Mail\",\"dqrq\":\"2027-03-01\"";
        // zhtxrq in the response is today, the date of this reminder.
        esb("jrkCustom_jgLicenseExpireRemindAction", body + "}")
                .andExpect(jsonPath("$.api_status").value(1))
                .andExpect(jsonPath("$.zhtxrq").value(LocalDate.now().toString()));
        // The card carries the document id and the text carries none. The nbtxmb template is
        // filled from cpmc and dqrq.
        assertEquals(java.util.Arrays.asList("7007990", null), sent(7007002, "entity_id"));
        assertEquals("Mail ends 2027-03-01", sent(7007002, "content").get(1));
        assertTrue(sent(7007003, "type").isEmpty());
        // An automatic run with zhtxrq today and tqtxts 3 sends nothing, so 7007002 still has the
        // two earlier messages.
        esb("jrkCustom_jgLicenseExpireRemindAction", body + ",\"isAuto\":\"1\",\"zhtxrq\":\"" + LocalDate.now() + "\",\"tqtxts\":3}")
                .andExpect(jsonPath("$.api_status").value(0));
        assertEquals(2, sent(7007002, "type").size());
    }

    @Test
    void wpsWorkOrderPostsTheBillToANewGroupOfOwnersAndCreator() throws Exception {
        // Request 7007513 has creator 7007004 and no operators. The group is expected to hold the
        // runner, wtfzr, cjr and that creator, and to be named by bt.
        request(7007513, 7007601, 7007004);
        esb("jrkCustom_wpsWorkOrderRemindAction", "{\"userId\":7007001,\"tenantKey\":\"t007\",\"billId\":7007985,\"objId\":7007986,\"requestId\":7007513,"
                + "\"bt\":\"WPS down\",\"wtfzr\":\"7007002\",\"cjr\":\"7007003\",\"msg\":\"see bill\"}")
                .andExpect(jsonPath("$.api_status").value(1));
        long groupId = jdbc.queryForObject("select id from im_group where creator_cid = '7007' and name = 'WPS down'", Long.class);
        assertEquals(java.util.Arrays.asList("7007001", "7007002", "7007003", "7007004"), members(groupId));
        assertEquals(java.util.Arrays.asList("8", "1"), sentToGroup(String.valueOf(groupId), "type"));
        // billId 0 is expected to give a fixed error about the model parameters.
        esb("jrkCustom_wpsWorkOrderRemindAction", "{\"userId\":7007001,\"billId\":0,\"objId\":1}")
                .andExpect(jsonPath("$.err_msg", containsString("建模参数异常")));
    }
}
