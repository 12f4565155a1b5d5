/*
 * Boots the whole host on a random port with user 9002001 and drives the customer-service routes
 * through MockMvc. These are the mail controller, the related-staff route and the contract ESB
 * action, and each result is checked against the database through JdbcTemplate. The fixture gives
 * customer ACME, two service employees and two contacts, one of them with an address lacking an @.
 * Sending runs in the background, so the tests poll with await until the expected rows appear. The
 * sent mails are checked through the FocusSend report and through one properties file per task
 * found under the configured address.
 */
package com.zalmevel.seconddev.customerservice;

import com.focussend.FocusReport;
import com.focussend.FocusSendWebServiceSoapProxy;
import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.hasToString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The jobs of 002_zalmevel through the host; the current user is employee 9002001. The host listens
 * (on a free port) for the platform RPC calls that RpcHelper makes to it.
 */
@SpringBootTest(classes = HostApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "host.user-id=9002001")
@AutoConfigureMockMvc
class CustomerServiceJobsTest {

    /**
     * Base path of the FocusSendController routes.
     */
    static final String MAIL = "/api/secondev/customer/service/email/FocusSendController/";

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Used both as the endpoint of the FocusSend proxy and, through URI.create and new File, as a
     * directory. So the test needs a file: URI in this property.
     */
    @Value("${customerservice.focussend.address}")
    String focusSendAddress;

    @BeforeEach
    void rows() {
        jdbc.update("delete from employee where id in (9002001, 9002002)");
        jdbc.update("insert into employee (id, username, name, department, email, tenant_key) values "
                + "(9002001, 'Cara', 'Cara', 9002001, 'cara@corp.example', 't002'), (9002002, 'Ben', 'Ben', 9002001, 'ben@corp.example', 't002')");
        jdbc.update("delete from department where id = 9002001");
        jdbc.update("insert into department (id, name, subcompanyid) values (9002001, 'Service', 9081413488803384317)");
        jdbc.update("delete from customer where id = 9002001");
        jdbc.update("insert into customer (id, name, manager, tenant_key) values (9002001, 'ACME', 9002002, 't002')");
        jdbc.update("delete from contact where id in (9002001, 9002002)");
        jdbc.update("insert into contact (id, customer_id, username, email, tenant_key) values "
                + "(9002001, 9002001, 'Ann', 'ann@acme.example', 't002'), (9002002, 9002001, 'Bob', 'bob-at-acme', 't002')");
    }

    @Test
    void sendEmailRecordsTheBatchAndHandsTheMailsToTheMailService() throws Exception {
        // Clears the batch details, send rows and contact records of the three contacts, plus
        // orphaned record contents. Only rows written by this run are then counted. It also sets
        // Cara's signature, which must be appended to the body.
        jdbc.update("delete from uf_cs_record_batch_detail where contact_id in ('9002001', '9002002', '9002999')");
        jdbc.update("delete from uf_cs_email_send where contact_id in ('9002001', '9002002')");
        jdbc.update("delete from uf_khlxjl_10_6 where khlxr in ('9002001', '9002002')");
        jdbc.update("delete from uf_CS_ContactRecordContent where recordId not in (select id from uf_khlxjl_10_6)");
        jdbc.update("delete from uf_cs_email_sign where id = 9002001");
        jdbc.update("insert into uf_cs_email_sign (id, owner, sign) values (9002001, '9002001', '<p>Cara, service</p>')");
        mvc.perform(post(MAIL + "sendEmail").contentType(MediaType.APPLICATION_JSON).content("{\"email\":{"
                        + "\"subject\":\"cs-test-mail\",\"content\":\"<p>news</p>\",\"creater\":\"9002001\","
                        + "\"senderEmail\":\"cara@corp.example\",\"sendName\":\"Cara\"},"
                        + "\"contacterIdList\":[\"9002001\",\"9002002\",\"9002999\"],\"isSendEmail\":true,\"maxThread\":100,"
                        + "\"csCustomerId\":\"9002001\",\"contactModeId\":\"1\",\"contactContentIdList\":[\"3\"]}"))
                .andExpect(jsonPath("$.data").value("success"));

        // 9002999 has no contact row. Ordered by contact_id, rows 0 and 1 are Ann and Bob with
        // status 1, Bob despite his malformed address, and row 2 is 9002999 with status 2 and a
        // "not found contact" error.
        List<Map<String, Object>> sent = await("select * from uf_cs_record_batch_detail where contact_id in "
                + "('9002001', '9002002', '9002999') and send_status in (1, 2) order by contact_id", 3);
        assertEquals(1, ((Number) sent.get(0).get("send_status")).intValue());
        assertEquals("ann@acme.example", sent.get(0).get("contact_email"));
        assertEquals(1, ((Number) sent.get(1).get("send_status")).intValue());
        assertEquals(2, ((Number) sent.get(2).get("send_status")).intValue());
        assertTrue(String.valueOf(sent.get(2).get("error_msg")).contains("not found contact"));

        // The record id is stored as text in the batch detail, so it is parsed to a Long for the
        // lookup. The contact record takes the customer as khmc and the creator as kffzr.
        Map<String, Object> record = jdbc.queryForMap("select * from uf_khlxjl_10_6 where id = ?",
                Long.valueOf((String) sent.get(0).get("record_id")));
        assertEquals("9002001", record.get("khmc"));
        assertEquals("9002001", record.get("kffzr"));

        String task = (String) await("select task_name from uf_cs_email_send where record_id = '"
                + sent.get(0).get("record_id") + "'", 1).get(0).get("task_name");
        // The send row's task_name is the name under which the mail service keeps the report. Its
        // subject carries four characters ahead of the original subject, hence substring(4).
        FocusReport report = new FocusSendWebServiceSoapProxy(focusSendAddress).getReportByName(null, task);
        assertEquals(1, report.getTotalCount());
        assertEquals("cs-test-mail", report.getSubject().substring(4));
        assertEquals(1, await("select id from uf_CS_ContactRecordContent where recordId = '"
                + sent.get(0).get("record_id") + "' and contentId = '3'", 1).size());
        // Only Ann and Bob were handed over. For each, the task file stored under the URL-encoded
        // task name holds a body made of the content, a <br/> and the signature.
        for (Map<String, Object> mail : sent.subList(0, 2)) {
            Properties sentTask = new Properties();
            try (InputStream in = new FileInputStream(new File(new File(URI.create(focusSendAddress)), URLEncoder.encode((String) await(
                    "select task_name from uf_cs_email_send where record_id = '" + mail.get("record_id") + "'", 1).get(0).get("task_name"), "UTF-8") + ".properties"))) {
                sentTask.load(in);
            }
            assertEquals("<p>news</p><br/><p>Cara, service</p>", sentTask.getProperty("body"));
        }
    }

    @Test
    void queryCurrentThreadInfoTellsThePools() throws Exception {
        mvc.perform(post(MAIL + "queryCurrentThreadInfo"))
                .andExpect(jsonPath("$.data", containsString("sendExecutor activeCount = ")));
    }

    @Test
    void querySqlBuildsTheContactAndExcludeSql() throws Exception {
        // customId becomes an id list "ci.id in (7)", grouper "1,2" becomes a quoted leader list,
        // and principalid comes from the current user. "===>" separates the two SQL texts in the
        // answer.
        mvc.perform(post(MAIL + "querySQL").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"customId\":\"7\",\"grouper\":\"1,2\",\"startDate\":\"2024-01-01\"}"))
                .andExpect(jsonPath("$.data", containsString("principalid=9002001")))
                .andExpect(jsonPath("$.data", containsString("and ci.id in (7)")))
                .andExpect(jsonPath("$.data", containsString("rh.leader in ('1','2')")))
                .andExpect(jsonPath("$.data", containsString("===>")))
                .andExpect(jsonPath("$.data", containsString("startdate >= '2024-01-01'")));
    }

    @Test
    void executeSqlAndTestDataSetSqlRunTheirSql() throws Exception {
        // executeSQL runs the text sent as customId as a query, and testDataSetSQL runs the sql
        // field. Their rows come back under data.data and data.records respectively.
        mvc.perform(post(MAIL + "executeSQL").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"customId\":\"select name from customer where id = 9002001\"}"))
                .andExpect(jsonPath("$.data.data[0].name").value("ACME"));
        mvc.perform(post(MAIL + "testDataSetSQL").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"sql\":\"select username from contact where id = 9002001\"}"))
                .andExpect(jsonPath("$.data.records[0].username").value("Ann"));
    }

    @Test
    void testDataSetSqlRunsNoUpdate() throws Exception {
        // An update statement is refused with "illegal sql param", and the unchanged username
        // proves it never ran.
        mvc.perform(post(MAIL + "testDataSetSQL").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"sql\":\"update contact set username = 'Anna' where id = 9002001\"}"))
                .andExpect(jsonPath("$.data", containsString("illegal sql param")));
        assertEquals("Ann", jdbc.queryForObject("select username from contact where id = 9002001", String.class));
    }

    @Test
    void queryExcludeAnswersTheContactRecordsOfTheServiceStaff() throws Exception {
        // Both records belong to service sender 9002777, one in March 2024 and one in March 2023.
        // The 2024 range keeps only Ann's record, and khlxr comes back with the contact's id and
        // name.
        jdbc.update("delete from uf_khlxjl_10_6 where id in (9002001, 9002003)");
        jdbc.update("insert into uf_khlxjl_10_6 (id, khmc, khlxr, kffzr, startdate, enddate) values "
                + "(9002001, '9002001', '9002001', '9002777', '2024-03-01', '2024-03-02'), "
                + "(9002003, '9002001', '9002002', '9002777', '2023-03-01', '2023-03-02')");
        mvc.perform(post(MAIL + "queryExclude").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"hasCsSender\":\"9002777\",\"startDate\":\"2024-01-01\",\"endDate\":\"2024-12-31\"}"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].khlxr.specialVal[0].id").value("9002001"))
                .andExpect(jsonPath("$.data[0].khlxr.specialVal[0].name").value("Ann"));
        // With needDeal the route filters the given resultMap instead. Ann has a 2024 record with
        // this sender, so she is dropped and only Bob remains.
        mvc.perform(post(MAIL + "queryExclude").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"hasCsSender\":\"9002777\",\"startDate\":\"2024-01-01\",\"needDeal\":true,\"resultMap\":{\"data\":["
                                + "{\"cs_contact_id\":9002001,\"cs_contact_name\":\"Ann\"},{\"cs_contact_id\":9002002,\"cs_contact_name\":\"Bob\"}]}}"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].contactName").value("Bob"));
    }

    @Test
    void resolveImgAnswersTheCreatorsSignature() throws Exception {
        jdbc.update("delete from uf_cs_email_sign where id = 9002002");
        // The signature is looked up by creater and read from dxwb_fqrm, returned as stored.
        jdbc.update("insert into uf_cs_email_sign (id, creater, dxwb_fqrm) values (9002002, '9002002', '<img src=\"/sign.png\">')");
        mvc.perform(post(MAIL + "resolveImg").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":{\"creater\":\"9002002\"}}"))
                .andExpect(jsonPath("$.data").value("<img src=\"/sign.png\">"));
    }

    @Test
    void relateHrmAnswersTheCustomersStaff() throws Exception {
        jdbc.update("delete from uf_RelateHrm where customerid = 9002001");
        jdbc.update("insert into uf_RelateHrm (customerid, csmanager) values (9002001, '9002001')");
        // manager comes from the customer row (Ben) and csmanager from uf_RelateHrm. hasToString
        // matches whichever numeric type the JSON reader gives the id. A non-numeric customer id
        // answers code 500.
        mvc.perform(get("/papi/customer/service/relate/hrm/get").param("customerID", "9002001"))
                .andExpect(jsonPath("$.data[0].manager", hasToString("9002002")))
                .andExpect(jsonPath("$.data[0].csmanager").value("9002001"));
        mvc.perform(get("/papi/customer/service/relate/hrm/get").param("customerID", "x"))
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void qysContractActionGivesTheContractToTheNextReviewerInTurn() throws Exception {
        // The list row matches the form on pt = xgcp 9002005 and bm 7. Its reviewers are
        // '9002001,9002002' and the current one is 9002001, so the turn passes to 9002002. The
        // form gets cskf 9002002 and cskfry 9002001 (the list's csr). The customer gets a
        // principal row for 9002002 and two share entries.
        contract();
        // the list row's id is platform-sized, beyond an int
        jdbc.update("delete from uf_htlccslb where pt = '9002005'");
        jdbc.update("insert into uf_htlccslb (id, pt, bm, fpfs, csr, fzkf, dqfzkf) values "
                + "('1765961234567001', '9002005', '7', '0', '9002001', '9002001,9002002', '9002001')");
        mvc.perform(post("/api/esb/qysContractAction").contentType(MediaType.APPLICATION_JSON).content("{\"requestid\":\"9002201\"}"))
                .andExpect(jsonPath("$.status").value("success"));
        assertEquals("9002002", jdbc.queryForObject("select dqfzkf from uf_htlccslb where id = '1765961234567001'", String.class));
        assertEquals("9002002/9002001", jdbc.queryForObject(
                "select concat(cskf, '/', cskfry) from formtable_main_1107 where id = 9002201", String.class));
        assertEquals(1, jdbc.queryForList("select 1 from uf_CS_CustomerPrincipal where customerId = '9002001' and principalId = '9002002'").size());
        assertEquals(2, jdbc.queryForList("select sid from share_entry where module = 'customer' and entity_id = 9002001").size());
    }

    /**
     * When the customer already has 9002002 as its own principal in uf_CS_CustomerPrincipal, that
     * person becomes cskf, and nothing is written to CS_CustomerPrincipal.
     */
    @Test
    void qysContractActionKeepsTheCustomersOwnServiceStaff() throws Exception {
        contract();
        jdbc.update("insert into uf_CS_CustomerPrincipal (customerid, principalid) values (9002001, '9002002')");
        mvc.perform(post("/api/esb/qysContractAction").contentType(MediaType.APPLICATION_JSON).content("{\"requestid\":\"9002201\"}"))
                .andExpect(jsonPath("$.status").value("success"));
        assertEquals("9002002", jdbc.queryForObject("select cskf from formtable_main_1107 where id = 9002201", String.class));
        assertEquals(0, jdbc.queryForList("select 1 from CS_CustomerPrincipal where customerId = '9002001'").size());
    }

    @Test
    void qysContractActionTellsAFailureForARequestWithoutItsForm() throws Exception {
        contract();
        // Request 9002299 has no wfc_form_data or form row, so the action answers "fail".
        mvc.perform(post("/api/esb/qysContractAction").contentType(MediaType.APPLICATION_JSON).content("{\"requestid\":\"9002299\"}"))
                .andExpect(jsonPath("$.status").value("fail"));
    }

    /**
     * Links data 9002201 to request 9002201 and writes the contract form for product 9002005,
     * department 7 and customer 9002001. It clears both principal tables and the customer's share
     * entries, so the counts asserted afterwards start from zero.
     */
    private void contract() {
        jdbc.update("delete from wfc_form_data where dataid = 9002201");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (9002201, 9002201)");
        jdbc.update("delete from formtable_main_1107 where id = 9002201");
        jdbc.update("insert into formtable_main_1107 (id, requestId, xgcp, bm, sqr, crm) values (9002201, '9002201', 9002005, 7, 9002003, '9002001')");
        jdbc.update("delete from uf_CS_CustomerPrincipal where customerid = 9002001");
        jdbc.update("delete from CS_CustomerPrincipal where customerId = '9002001'");
        jdbc.update("delete from share_entry where module = 'customer' and entity_id = 9002001");
    }

    @Test
    void sendEmailWithoutMailsRecordsTheContactsFromTheSendersOwnAddress() throws Exception {
        jdbc.update("delete from uf_cs_record_batch_detail where contact_id = '9002002'");
        jdbc.update("delete from uf_cs_sender where id = 9002001");
        jdbc.update("insert into uf_cs_sender (id, xtzry, xtz_email, fp_email) values (9002001, '9002001', 'x@corp.example', 'fp@corp.example')");
        mvc.perform(post(MAIL + "sendEmail").contentType(MediaType.APPLICATION_JSON).content("{\"email\":{"
                        + "\"subject\":\"cs-test-record\",\"creater\":\"9002001\"},\"contacterIdList\":[\"9002002\"],"
                        + "\"isSendEmail\":false,\"maxThread\":100}"))
                .andExpect(jsonPath("$.data").value("success"));
        Map<String, Object> detail = await("select * from uf_cs_record_batch_detail where contact_id = '9002002'", 1).get(0);
        assertEquals(3, ((Number) detail.get("send_status")).intValue());
        assertEquals("fp@corp.example", detail.get("sender_email"));
        assertEquals("9002001", detail.get("sender"));
        assertEquals(1, await("select 1 from uf_cs_record_batch where id = " + detail.get("batch_id")
                + " and success_count = 1 and fail_count = 0", 1).size());
    }

    @Test
    void sendEmailRefusesWhileThePoolsAreBusy() throws Exception {
        // maxThread 0 makes the route answer that a batch is already sending. No batch row with
        // this subject is written.
        mvc.perform(post(MAIL + "sendEmail").contentType(MediaType.APPLICATION_JSON).content("{\"email\":{"
                        + "\"subject\":\"cs-test-busy\"},\"contacterIdList\":[\"9002002\"],\"maxThread\":0}"))
                .andExpect(jsonPath("$.data", containsString("有邮件或短信正在批量发送中")));
        assertEquals(0, jdbc.queryForList("select 1 from uf_cs_record_batch where subject = 'cs-test-busy'").size());
    }

    @Test
    void queryContactListAnswersTheContactsOfTheUsersCustomersButThoseContactedLately() throws Exception {
        // Both contacts are tied to ACME as contacts needing contact, and the customer has Cara
        // and Ben as principals. Bob has a record created now with Ben as service person, so only
        // Ann is listed. csCustomName joins both principals, and subCompany is the department's
        // large subcompany id, matched by its text.
        jdbc.update("update contact set customer = 9002001, form_data_id = id, create_time = now() where id in (9002001, 9002002)");
        jdbc.update("delete from crm_customercontacter where form_data_id in (9002001, 9002002)");
        jdbc.update("insert into crm_customercontacter (form_data_id, isneedcontact, status) values (9002001, 1, 1), (9002002, 1, 1)");
        jdbc.update("delete from uf_CS_CustomerPrincipal where customerid = 9002001");
        jdbc.update("insert into uf_CS_CustomerPrincipal (customerid, principalid) values (9002001, '9002001'), (9002001, '9002002')");
        jdbc.update("delete from uf_khlxjl_10_6 where id = 9002002");
        jdbc.update("insert into uf_khlxjl_10_6 (id, khmc, khlxr, kffzr, startdate, enddate, create_time) "
                + "values (9002002, '9002001', '9002002', '9002002', '2024-03-01', '2024-03-01', now())");
        mvc.perform(post(MAIL + "queryContactList").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"customId\":\"9002001\",\"hasCsSender\":\"9002002\"}"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].contactName").value("Ann"))
                .andExpect(jsonPath("$.data[0].csCustomName").value("Cara,Ben"))
                .andExpect(jsonPath("$.data[0].subCompany", hasToString("9081413488803384317")));
    }

    @Test
    void queryContactListRefusesIdsThatAreNoIds() throws Exception {
        // A customId that is not a plain id list is refused with "illegal sql param" instead of
        // being run.
        mvc.perform(post(MAIL + "queryContactList").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"customId\":\"1) or (1=1\"}"))
                .andExpect(jsonPath("$.data", containsString("illegal sql param")));
    }

    /**
     * Polls up to 100 times, 200 ms apart (about 20 seconds), until at least rows rows exist. It
     * then asserts the exact count, so extra rows fail the test as well as missing ones.
     */
    private List<Map<String, Object>> await(String sql, int rows) throws InterruptedException {
        List<Map<String, Object>> found = jdbc.queryForList(sql);
        for (int i = 0; i < 100 && found.size() < rows; i++) {
            Thread.sleep(200);
            found = jdbc.queryForList(sql);
        }
        assertEquals(rows, found.size(), sql);
        return found;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
