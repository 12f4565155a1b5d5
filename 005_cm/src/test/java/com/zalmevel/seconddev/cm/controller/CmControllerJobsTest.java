/*
 * Boots HostApplication with MockMvc and calls the CM controller routes under /api and /papi in
 * process, checking each JSON answer and, where a route writes, the rows it left. Each test works
 * on its own fixed ids: it deletes them first, puts in the rows its route reads, and deletes them
 * again at the end, so rows left by a run that failed midway are cleared on the next one. Routes
 * act for UserContext's current employee, whose row the @BeforeEach step makes sure exists;
 * several tests check that this id, not a request parameter, is what gets recorded.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** 005_cm's routes through the host: each job's answer computed from the rows put in first. */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class CmControllerJobsTest {

    /**
     * Performs requests against the booted application without a network server.
     */
    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    /** The platform's current user id is one per JVM (the last context's setting): make sure its row exists. */
    @BeforeEach
    void currentUser() {
        // insert ignore leaves an existing row for the id as it is; the values given only matter
        // when the row is new.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    @Test
    void updateResultIsFoundByUuidAndAMissingUuidFailsThroughTheHandler() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateResult where id = 180101");
        // updateId is stored as '77.0'.
        jdbc.update("insert into uf_CE_CustomerUpdateResult (id, uuid, updateId) values (180101, 'cmctl-u1', '77.0')");
        // The answer drops the fraction: '77.0' comes back as 77.
        mvc.perform(post("/api/secondev/cm/customerSystemOperation/updateResultCheck").param("uuid", "cmctl-u1"))
                .andExpect(jsonPath("$.data").value("77"));
        // A uuid with no row answers 0, not a failure.
        mvc.perform(post("/api/secondev/cm/customerSystemOperation/updateResultCheck").param("uuid", "cmctl-none"))
                .andExpect(jsonPath("$.data").value("0"));
        // no uuid: the route throws, CmExceptionHandler answers a failed result with the exception's message, not the stack trace
        mvc.perform(post("/api/secondev/cm/customerSystemOperation/updateResultCheck"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg", containsString("\"uuid\" is null")))
                .andExpect(jsonPath("$.msg", org.hamcrest.Matchers.not(containsString("CustomerSystemOperationController"))));
        // The row is deleted only if every expectation passed; the delete at the start covers a
        // run that failed.
        jdbc.update("delete from uf_CE_CustomerUpdateResult where id = 180101");
    }

    @Test
    void restoreStatusOfADocument() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 180111");
        // Status stored as '3.0' is read back as 3.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, docId, status) values (180111, '180112', '3.0')");
        mvc.perform(get("/api/secondev/cm/restoreStatus/get").param("docid", "180112")).andExpect(jsonPath("$.data").value("3"));
        // A docid with no operation answers 2.
        mvc.perform(get("/api/secondev/cm/restoreStatus/get").param("docid", "180113")).andExpect(jsonPath("$.data").value("2"));
        // No docid at all answers 1.
        mvc.perform(get("/api/secondev/cm/restoreStatus/get")).andExpect(jsonPath("$.data").value("1"));
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 180111");
    }

    @Test
    void upgradePackDocumentAndItsPickUpCode() throws Exception {
        jdbc.update("delete from uf_uppackage_pass where id = 180121");
        // The pass row ties uuid cmctl-p1 to document 5, package name pack-a and pick-up code k9.
        jdbc.update("insert into uf_uppackage_pass (id, uuid, docid, sjbmc, doc_pass) values (180121, 'cmctl-p1', '5', 'pack-a', 'k9')");
        // the document id only with the pick-up code
        mvc.perform(get("/api/secondev/cm/upgradePackDoc/getByUUid").param("uuid", "cmctl-p1"))
                .andExpect(jsonPath("$.data.sjbmc").value("pack-a")).andExpect(jsonPath("$.data.docid").doesNotExist());
        // With the right code the document id 5 is included.
        mvc.perform(get("/api/secondev/cm/upgradePackDoc/getByUUid").param("uuid", "cmctl-p1").param("docPwd", "k9"))
                .andExpect(jsonPath("$.data.docid").value("5"));
        // checkCode answers true for the matching code.
        mvc.perform(get("/api/secondev/cm/upgradePackDoc/checkCode").param("uuid", "cmctl-p1").param("docPwd", "k9"))
                .andExpect(jsonPath("$.data").value(true));
        // A wrong code answers status false, not data false.
        mvc.perform(get("/api/secondev/cm/upgradePackDoc/checkCode").param("uuid", "cmctl-p1").param("docPwd", "bad"))
                .andExpect(jsonPath("$.status").value(false));
        // the same through the open (papi) route
        mvc.perform(get("/papi/secondev/cm/upgradePackDoc").param("operation", "getByUUid").param("uuid", "cmctl-p1"))
                .andExpect(jsonPath("$.data.sjbmc").value("pack-a")).andExpect(jsonPath("$.data.docid").doesNotExist());
        // The open route takes the job as an operation parameter and gives the same answers as the
        // /api routes above.
        mvc.perform(get("/papi/secondev/cm/upgradePackDoc").param("operation", "getByUUid").param("uuid", "cmctl-p1").param("docPwd", "k9"))
                .andExpect(jsonPath("$.data.docid").value("5"));
        mvc.perform(get("/papi/secondev/cm/upgradePackDoc").param("operation", "checkCode").param("uuid", "cmctl-p1").param("docPwd", "bad"))
                .andExpect(jsonPath("$.status").value(false));
        jdbc.update("delete from uf_uppackage_pass where id = 180121");
    }

    @Test
    void mobileLicenceOptionIsSavedPerChosenModuleAndReadBack() throws Exception {
        jdbc.update("delete from uf_mobileAuthority where id in (180201, 180202)");
        jdbc.update("delete from uf_cm_mobileLicenseOption where mkbs in ('cmctl_mail', 'cmctl_chat')");
        // Two modules with their mkbs keys; the save route reads parameters named by these keys.
        jdbc.update("insert into uf_mobileAuthority (id, name, mkbs, qy, xssx) values (180201, 'Mail', 'cmctl_mail', 0, 1), (180202, 'Chat', 'cmctl_chat', 0, 2)");
        // The first save sends no optionUuid, so one is made and read from the answer's
        // data.optionUuid; the mail module is chosen by its mkbs key, with user count and expiry
        // date in parameters suffixed with the same key.
        String uuid = com.jayway.jsonpath.JsonPath.read(mvc.perform(post("/api/secondev/cm/customerServiceOperation/mobileLicenseOperation")
                        .param("operation", "saveMobileOption").param("mobileType", "1")
                        .param("cmctl_mail", "group").param("userCount_cmctl_mail", "25").param("expireDate_cmctl_mail", "2027-01-01"))
                .andReturn().getResponse().getContentAsString(), "$.data.optionUuid");
        // Only the chosen module has a user count; chat, not sent, has none.
        mvc.perform(get("/api/secondev/cm/customerServiceOperation/mobileLicenseInfo").param("optionUuid", uuid))
                .andExpect(jsonPath("$.data.data[?(@.mkbs == 'cmctl_mail')].userCount").value("25"))
                .andExpect(jsonPath("$.data.data[?(@.mkbs == 'cmctl_chat')].userCount").isEmpty());
        // saving again under the same uuid replaces the earlier choice
        mvc.perform(post("/api/secondev/cm/customerServiceOperation/mobileLicenseOperation")
                .param("operation", "saveMobileOption").param("optionUuid", uuid).param("cmctl_chat", "group").param("userCount_cmctl_chat", "3"));
        // After the second save chat has 3 and mail has no count, so the save replaced the earlier
        // choice rather than adding to it.
        mvc.perform(get("/api/secondev/cm/customerServiceOperation/mobileLicenseInfo").param("optionUuid", uuid))
                .andExpect(jsonPath("$.data.data[?(@.mkbs == 'cmctl_chat')].userCount").value("3"))
                .andExpect(jsonPath("$.data.data[?(@.mkbs == 'cmctl_mail')].userCount").isEmpty());
        // Option rows are found by the uuid the route returned.
        jdbc.update("delete from uf_cm_mobileLicenseOption where uuid = ?", uuid);
        jdbc.update("delete from uf_mobileAuthority where id in (180201, 180202)");
    }

    @Test
    void codeMergeTokenIsTheDigestOfTheMergeId() throws Exception {
        // The token is the MD5 of the merge id followed by a fixed suffix, here the digest of m-42
        // and that suffix.
        mvc.perform(post("/api/secondev/cm/codeMerge/operation").param("operation", "getToken").param("mergeId", "m-42"))
                .andExpect(jsonPath("$.data.token").value(new MD5().getMD5ofStr("m-42CODE_MERGE_SALT_PLACEHOLDER")));
        // Without a mergeId the route answers status false.
        mvc.perform(post("/api/secondev/cm/codeMerge/operation")).andExpect(jsonPath("$.status").value(false));
    }

    @Test
    void fileInObjectStorageIsRecordedInADocument() throws Exception {
        jdbc.update("delete from file_obj where name = 'cmctl-pack.wes'");
        // With a docId the file is tied to that document: the answer echoes 180131 and the row has
        // module document and size 55.
        mvc.perform(post("/papi/secondev/cm/remoteUploadSaveData").param("employId", String.valueOf(UserContext.getCurrentEmployeeId()))
                        .param("fileName", "cmctl-pack.wes").param("obsKey", "kb/2026/a.wfile").param("size", "55").param("docId", "180131"))
                .andExpect(jsonPath("$.data.docId").value(180131));
        assertEquals(55L, jdbc.queryForObject("select size from file_obj where name = 'cmctl-pack.wes' and doc_id = 180131 and module = 'document'", Long.class));
        jdbc.update("delete from file_obj where name = 'cmctl-pack.wes'");
    }

    @Test
    void fileInObjectStorageKeepsItsObjectKey() throws Exception {
        jdbc.update("delete from file_obj where name = 'cmctl-obs.wes'");
        // With neither an employee nor a document the route still saves the file and answers its
        // object key.
        mvc.perform(post("/papi/secondev/cm/remoteUploadSaveData").param("fileName", "cmctl-obs.wes").param("obsKey", "kb/2026/b.wfile").param("size", "7"))
                .andExpect(jsonPath("$.data.objectKey").value("kb/2026/b.wfile"));
        assertEquals("kb/2026/b.wfile", jdbc.queryForObject("select object_key from file_obj where name = 'cmctl-obs.wes'", String.class));
        jdbc.update("delete from file_obj where name = 'cmctl-obs.wes'");
    }

    @Test
    void demoEnvironmentTakesTheNextUpdatePackageOnly() throws Exception {
        Long user = UserContext.getCurrentEmployeeId();
        jdbc.update("delete from document where id in (180501, 180504)");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 180502");
        jdbc.update("delete from uf_CE_CustomerDemoRecordLog where customerId = '180503'");
        // Two package documents: 002 follows the installed 001, while 005 skips numbers.
        jdbc.update("insert into document (id, name, delete_type) values (180501, 'E9pack-ecology-002', 0), (180504, 'E9pack-ecology-005', 0)");
        // The demo environment has E9pack-ecology-001 installed.
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, installupgrade, is_delete) values (180502, '180503', 'E9pack-ecology-001', '0')");
        // a package that skips numbers is not taken
        mvc.perform(post("/api/secondev/cm/demoOperation/execute").param("userid", String.valueOf(user))
                .param("customerId", "180503").param("docId", "180504").param("type", "1"));
        // Package 005 is not taken after 001, so installupgrade is unchanged.
        assertEquals("E9pack-ecology-001", jdbc.queryForObject("select installupgrade from uf_ce_customerdemorecord where id = 180502", String.class));
        // The next number, 002, is taken; useStatus 1 is sent with it.
        mvc.perform(post("/api/secondev/cm/demoOperation/execute").param("userid", String.valueOf(user))
                .param("customerId", "180503").param("docId", "180501").param("type", "1").param("useStatus", "1"));
        assertEquals("E9pack-ecology-002", jdbc.queryForObject("select installupgrade from uf_ce_customerdemorecord where id = 180502", String.class));
        // The taken package's document name is logged for the customer.
        assertEquals("E9pack-ecology-002", jdbc.queryForObject("select docName from uf_CE_CustomerDemoRecordLog where customerId = '180503'", String.class));
        jdbc.update("delete from uf_CE_CustomerDemoRecordLog where customerId = '180503'");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 180502");
        jdbc.update("delete from document where id in (180501, 180504)");
    }

    @Test
    void demoEnvironmentUpdateIsRecordedForTheCurrentUserNotTheUseridSent() throws Exception {
        jdbc.update("delete from document where id = 180501");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 180502");
        jdbc.update("delete from uf_CE_CustomerDemoRecordLog where customerId = '180503'");
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (180505, 'cmdemo', 'Demo', 'cmctl_t', 0)");
        jdbc.update("insert into document (id, name, delete_type) values (180501, 'E9pack-ecology-002', 0)");
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, installupgrade, is_delete) values (180502, '180503', 'E9pack-ecology-001', '0')");
        // userid names another employee, 180505.
        mvc.perform(post("/api/secondev/cm/demoOperation/execute").param("userid", "180505")
                .param("customerId", "180503").param("docId", "180501").param("type", "1"));
        String user = String.valueOf(UserContext.getCurrentEmployeeId());
        // Both the demo record and its log name the current user, so the userid sent is not what
        // gets recorded.
        assertEquals(user, jdbc.queryForObject("select lastusepersonid from uf_ce_customerdemorecord where id = 180502", String.class));
        assertEquals(user, jdbc.queryForObject("select lastUsePersonId from uf_CE_CustomerDemoRecordLog where customerId = '180503'", String.class));
        jdbc.update("delete from uf_CE_CustomerDemoRecordLog where customerId = '180503'");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 180502");
        jdbc.update("delete from document where id = 180501");
    }

    @Test
    void mailHeadsNameTheDocumentCustomerContactAndIssuer() throws Exception {
        jdbc.update("delete from customer where id = 180601");
        jdbc.update("delete from contact where id = 180602");
        jdbc.update("delete from document where id = 180603");
        jdbc.update("delete from employee where id = 180604");
        // Customer, contact, document and employee rows are linked only by the ids sent to the
        // routes below.
        jdbc.update("insert into customer (id, name, delete_type) values (180601, 'Cust A', 0)");
        jdbc.update("insert into contact (id, customer_id, username, delete_type) values (180602, 180601, 'Zhang', 0)");
        jdbc.update("insert into document (id, name, summary, delete_type) values (180603, 'Doc A', 'Sum A', 0)");
        jdbc.update("insert into employee (id, username, name, telephone, email, delete_type) values (180604, 'mk', 'Maker', '010-1', 'mk@x.example', 0)");
        // Each id is resolved: document 180603 gives Doc A and Sum A, customer Cust A, contact
        // Zhang and employee 180604 the email.
        mvc.perform(get("/api/secondev/cm/cmSendmail/getContent").param("docId", "180603").param("customerId", "180601")
                        .param("crmcontacterId", "180602").param("mutiresource", "180604"))
                .andExpect(jsonPath("$.data.docName").value("Doc A")).andExpect(jsonPath("$.data.summary").value("Sum A"))
                .andExpect(jsonPath("$.data.customer").value("Cust A")).andExpect(jsonPath("$.data.crmcontacter").value("Zhang"))
                .andExpect(jsonPath("$.data.email").value("mk@x.example"));
        // The licence mail head resolves customer, contact and applicant the same way and adds the
        // applicant's telephone.
        mvc.perform(get("/api/secondev/cm/cmSendmail/getLicenseCoent").param("khmcwb", "180601").param("khlxr", "180602").param("sqr", "180604"))
                .andExpect(jsonPath("$.data.khmcwb").value("Cust A")).andExpect(jsonPath("$.data.khlxr").value("Zhang"))
                .andExpect(jsonPath("$.data.phone").value("010-1"));
    }

    @Test
    void customerHoldsOneCanUpdateRecordUntilItIsDeleted() throws Exception {
        jdbc.update("delete from uf_ce_customercanupdate where customerid = '180701'");
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where customerid1 = '180701'");
        String route = "/api/secondev/cm/taskPack/canUpdate";
        // The first package offered for a customer with no hold answers status 0.
        mvc.perform(get(route).param("operation", "canupdate").param("customerid", "180701").param("packageNumber", "KH-ecology-20261212-01"))
                .andExpect(jsonPath("$.data.status").value("0"));
        // A different package while the first is held answers status 1 and names the held package
        // in pack.
        mvc.perform(get(route).param("operation", "canupdate").param("customerid", "180701").param("packageNumber", "KH-ecology-20261213-01"))
                .andExpect(jsonPath("$.data.status").value("1")).andExpect(jsonPath("$.data.pack").value("KH-ecology-20261212-01"));
        // After del no row for the customer has is_delete '0'; the delete below removes any row
        // still there.
        mvc.perform(get(route).param("operation", "del").param("customerid", "180701"));
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_ce_customercanupdate where customerid = '180701' and is_delete = '0'", Integer.class));
        jdbc.update("delete from uf_ce_customercanupdate where customerid = '180701'");
    }

    @Test
    void customerSystemRecordIsReadByCustomer() throws Exception {
        jdbc.update("delete from uf_ce_customersystemrecord where id = 180801");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, svnpath1, is_delete) values (180801, '180802', 'KH/path', 'svn://h/kh', '0')");
        // Base info is found by customerid1 and answers the record's upgradepath1.
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getBaseInfo").param("customerId", "180802"))
                .andExpect(jsonPath("$.data.upgradepath1").value("KH/path"));
        mvc.perform(get("/api/secondev/cm/page/getSPath").param("customerId", "180802")).andExpect(jsonPath("$.svnAddress").value("svn://h/kh"));
        // A customer with no record answers an empty SVN address, not an error.
        mvc.perform(get("/api/secondev/cm/page/getSPath").param("customerId", "180803")).andExpect(jsonPath("$.svnAddress").value(""));
        String route = "/api/secondev/cm/customerSystemRecordOperation/execute";
        // checkisrecord answers the customer id when a record exists and an empty string when it
        // does not.
        mvc.perform(post(route).param("operation", "checkisrecord").param("customerid", "180802")).andExpect(jsonPath("$.data").value("180802"));
        mvc.perform(post(route).param("operation", "checkisrecord").param("customerid", "180803")).andExpect(jsonPath("$.data").value(""));
        // an operation whose uuid was already handled is refused
        jdbc.update("delete from uf_LoopCheck where uuid = 'cmctl-loop'");
        // A uuid already in uf_LoopCheck makes the same call answer status false.
        jdbc.update("insert into uf_LoopCheck (uuid) values ('cmctl-loop')");
        mvc.perform(post(route).param("operation", "checkisrecord").param("customerid", "180802").param("uuid", "cmctl-loop"))
                .andExpect(jsonPath("$.status").value(false));
        jdbc.update("delete from uf_LoopCheck where uuid = 'cmctl-loop'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 180801");
    }

    @Test
    void subTaskOfATaskFlowIsRenamedAndMovedToItsStatus() throws Exception {
        jdbc.update("delete from task where id = 180901");
        // The task starts with name old and one status id.
        jdbc.update("insert into task (id, name, status_id, form_datas, delete_type) values (180901, 'old', 841153719843979265, '[]', 0)");
        // nameValues maps title to the task name and stts to its status id.
        mvc.perform(post("/api/secondev/cm/update/flexUpdateTask").param("snowflakeId", "180901")
                .param("nameValues", "{\"title\":\"new\",\"stts\":\"841154093573242881\"}")).andExpect(jsonPath("$.status").value(true));
        assertEquals("new|841154093573242881", jdbc.queryForObject("select concat(name, '|', status_id) from task where id = 180901", String.class));
        // A snowflakeId with no task answers status false.
        mvc.perform(post("/api/secondev/cm/update/flexUpdateTask").param("snowflakeId", "180902").param("nameValues", "{\"title\":\"x\"}"))
                .andExpect(jsonPath("$.status").value(false));
        jdbc.update("delete from task where id = 180901");
    }

    @Test
    void e10LabelIsAddedListedAndDeleted() throws Exception {
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '180960'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '180960'");
        // The list request below is built once and performed twice, before and after the delete.
        String base = "/api/secondev/cm/todo/resource/";
        // the search form sends every condition, empty when not used
        org.springframework.test.web.servlet.RequestBuilder list = post(base + "getE10LabelListDataKey").param("module", "cmctl")
                .param("q", "").param("indexId", "").param("indexdesc", "").param("creator", "").param("frontSecModule", "")
                .param("page", "1").param("size", "10");
        // labelname_7 becomes the label row for languageid 7, as the query below reads it.
        mvc.perform(post(base + "saveE10Label").param("mode", "add").param("indexId", "180960").param("indexdesc", "Save")
                .param("module", "cmctl").param("labelname_7", "保存").param("labelname_8", "Save")).andExpect(jsonPath("$.status").value(true));
        assertEquals("保存", jdbc.queryForObject("select labelname from uf_todo_res_i18n_label where indexid = '180960' and languageid = '7'", String.class));
        // The list shows the new index with its description and the current user as creator.
        mvc.perform(list)
                .andExpect(jsonPath("$.data.displayData[0].indexId").value(180960))
                .andExpect(jsonPath("$.data.displayData[0].indexdesc").value("Save"))
                .andExpect(jsonPath("$.data.displayData[0].creator").value(String.valueOf(UserContext.getCurrentEmployeeId())));
        // Deleting by id leaves the module's list empty.
        mvc.perform(post(base + "deleteE10Label").param("ids", "180960")).andExpect(jsonPath("$.status").value(true));
        mvc.perform(list)
                .andExpect(jsonPath("$.data.displayData", org.hamcrest.Matchers.hasSize(0)));
    }

    @Test
    void newE10LabelWithoutANumberTakesTheNextOne() throws Exception {
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid in ('0', '180970')");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid in ('0', '180970')");
        jdbc.update("delete from uf_todo_sn where id = 180971 or name1 = 'SN_LABEL_E10'");
        // The sequence row for SN_LABEL_E10 holds 180970 as the next number.
        jdbc.update("insert into uf_todo_sn (id, name1, nextsn) values (180971, 'SN_LABEL_E10', 180970)");
        // No indexId is sent, so the label takes the sequence's next number.
        mvc.perform(post("/api/secondev/cm/todo/resource/saveE10Label").param("mode", "add").param("indexdesc", "Open")
                .param("module", "cmctl").param("labelname_7", "打开")).andExpect(jsonPath("$.status").value(true));
        // Index and label are joined on 180970, the number taken from the sequence.
        assertEquals("Open|打开", jdbc.queryForObject("select concat(i.indexdesc, '|', l.labelname) from uf_todo_res_i18n_labelindex i "
                + "join uf_todo_res_i18n_label l on l.indexid = i.indexid where i.indexid = '180970'", String.class));
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid in ('0', '180970')");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid in ('0', '180970')");
        jdbc.update("delete from uf_todo_sn where id = 180971");
    }

    @Test
    void upgradeRecordsOfACustomerAreListedWithTheirDocumentAndStatus() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '181001'");
        jdbc.update("delete from document where id = 181002");
        jdbc.update("insert into document (id, name, delete_type) values (181002, 'KH-pack-007', 0)");
        // One live record with status 1 and one marked deleted.
        jdbc.update("insert into uf_CE_CustomerUpdateRecord (customerid, docid, status, deleted) values ('181001', '181002', '1', '0'), ('181001', '181003', '3', '1')");
        // Only the undeleted record is listed, with its document's name and the text for status 1.
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getUpInfo").param("customerId", "181001").param("pageNum", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", org.hamcrest.Matchers.hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].docName").value("KH-pack-007"))
                .andExpect(jsonPath("$.data.displayData[0].status").value("正式系统已升级"));
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '181001'");
        jdbc.update("delete from document where id = 181002");
    }

    @Test
    void openRoutesAskForTheAccessCode() throws Exception {
        // The code is an eight-character prefix followed by the MD5 of that prefix with a fixed
        // suffix.
        String code = "a1b2c3d4" + new MD5().getMD5ofStr("a1b2c3d4weaver@");
        // With a matching code the route reaches the operation and refuses other as unsupported.
        mvc.perform(post("/papi/secondev/cm/cusHisPathOperation").param("code", code).param("operation", "other"))
                .andExpect(jsonPath("$.data.msg").value("operation: other not support!"));
        // The same prefix with a wrong digest is refused before the operation is looked at.
        mvc.perform(post("/papi/secondev/cm/cusHisPathOperation").param("code", "a1b2c3d4" + "0").param("operation", "other"))
                .andExpect(jsonPath("$.data.msg").value("code didn't match!"));
        // The JSON route reads its code from the body and refuses a wrong one with status false.
        mvc.perform(post("/papi/secondev/cm/createEmMsgByBody").contentType("application/json").content("{\"code\":\"bad\",\"receivers\":\"1\"}"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg").value("you hava no right to connect this url!"));
    }
}
