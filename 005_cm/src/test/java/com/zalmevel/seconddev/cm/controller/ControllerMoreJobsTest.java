/*
 * Integration tests that start the whole host application and drive the cm controllers through
 * MockMvc, with a JdbcTemplate on the same database used to seed rows, check what the routes wrote
 * and delete the rows again. Each test works on fixed ids from its own range, deletes them before
 * seeding so a leftover from an earlier run cannot clash, calls one or more routes, asserts on the
 * JSON reply with JsonPath and usually removes its rows at the end. The before-each hook makes
 * sure an employee row exists for the id that UserContext reports, because many routes read the
 * caller's tenant, department or login from that row. The tests share one database, including a
 * service-user employee row that one test deletes and puts back before it ends. The /papi routes
 * take an access code made of an eight-character prefix followed by an MD5 hex digest of that
 * prefix plus a salt.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.teams.security.context.UserContext;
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
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** More of 005_cm's controller jobs through the host (ids 1811xx-1819xx). */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class ControllerMoreJobsTest {

    /**
     * MockMvc bound to the running application context, so requests pass through the host's
     * filters and controllers without opening a network port.
     */
    @Autowired
    private MockMvc mvc;

    /**
     * JdbcTemplate on the application's own data source. The class is not transactional, so every
     * row written here stays until a later delete, which is why tests clean up both before and
     * after.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before every test so the caller always has an employee row for the routes that look up
     * the current user.
     */
    @BeforeEach
    void currentUser() {
        // Uses insert ignore, so an existing row for that id is left as it is, and repeated runs
        // do not fail on the duplicate key. A row that already existed keeps its own tenant key.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    @Test
    void updateOperationsOfACustomerAreListedAndTheChosenOnesDeleted() throws Exception {
        // Clears both ids first so that a row left by a failed earlier run does not make the
        // insert below fail on a duplicate key.
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id in (181101, 181102)");
        // Seeds two update operations for customer '181100', with different status codes and the
        // same docId '0'. Ids and flags are stored as strings, as the route expects.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, customerid1, packageNumber, updateContent, status, docId, is_delete) values "
                + "(181101, '181100', 'KH-1', 'fix a', '1', '0', '0'), (181102, '181100', 'KH-2', 'fix b', '0', '0', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        // The listing of the customer's operations must show both rows. The status and docName
        // checks on the second row prove that the route turns the stored codes into display text
        // rather than returning them raw.
        mvc.perform(get(base + "getFileInfo").param("customerId", "181100").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(2)))
                .andExpect(jsonPath("$.data.displayData[1].status").value("已覆盖"))
                .andExpect(jsonPath("$.data.displayData[1].docName").value("安装光盘"));
        // delSelect acts on the ids given in selectedIds, here only 181101. The second listing
        // below shows that the row no longer appears, whether the route removes it or only flags
        // it.
        mvc.perform(get(base + "fileOperation").param("operation", "delSelect").param("selectedIds", "181101"))
                .andExpect(jsonPath("$.data").value("修改完成!"));
        // After the deletion only 181102 is listed, which the updateContent 'fix b' identifies.
        mvc.perform(get(base + "getFileInfo").param("customerId", "181100").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].updateContent").value("fix b"));
        // Removes both rows whatever state the route left them in.
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id in (181101, 181102)");
    }

    @Test
    void svnRepositoryNeedsACustomerWithAnUpgradePath() throws Exception {
        // Ensures customer 181201 has no system record, so the second call reaches the
        // upgrade-path check instead of finding a path.
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 = '181201'");
        // Without any customerId the route stops at its first check and names the missing record
        // id in msg.
        mvc.perform(post("/api/secondev/cm/customerSysRecord/createSvn"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("recordid为空")));
        // With a customerId but no record behind it, the route gets past the first check and fails
        // on the missing upgrade path. This shows the checks run in that order.
        mvc.perform(post("/api/secondev/cm/customerSysRecord/createSvn").param("customerId", "181201"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("upgradePath为空")));
    }

    @Test
    void e9LabelsAreFoundByNumberOrDescriptionWhileNotDeleted() throws Exception {
        // Clears both label rows first so the size assertion below counts only this test's data.
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id in (181401, 181402)");
        // Row 181402 also contains the query text in its description but is flagged is_delete 1. A
        // result of size 1 therefore proves that deleted labels are filtered out.
        jdbc.update("insert into uf_TODO_RES_HtmlLabelIndex (id, indexdesc, e9_id, is_delete) values (181401, 'cmctl2-e9', '181400', 0), (181402, 'cmctl2-e9 old', '181399', 1)");
        String route = "/api/secondev/cm/todo/resource/getE9LabelListDataKey";
        // The query text matches the description, and the reply gives the label's e9_id as
        // indexId, the number 181400.
        mvc.perform(post(route).param("q", "cmctl2-e9").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].indexId").value(181400));
        // The same route also matches the query against the e9 number. The upper-case key
        // INDEXDESC shows that this field keeps the column name's casing in the reply.
        mvc.perform(post(route).param("q", "181400").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.displayData[0].INDEXDESC").value("cmctl2-e9"));
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id in (181401, 181402)");
    }

    @Test
    void fieldOfARequestsFormIsReadByRequestId() throws Exception {
        // Deletes the form-data link and the form row so that the lookup below cannot find stale
        // data.
        jdbc.update("delete from wfc_form_data where requestid = 181301");
        jdbc.update("delete from fto_49 where id = '181302'");
        // Links request 181301 to data id 181302. The route resolves the request id to this data
        // id before it reads the form table.
        jdbc.update("insert into wfc_form_data (dataid, requestid, delete_type) values (181302, 181301, 0)");
        // The form row's id is the data id from wfc_form_data, stored as a string. Its desc3
        // column holds the value the route must return.
        jdbc.update("insert into fto_49 (id, desc3) values ('181302', 'cmctl2-r')");
        // tableName and queryField name the table and column to read. The reply's data is that
        // single value, here 'cmctl2-r'.
        mvc.perform(post("/api/secondev/cm/customerSystemRecordOperation/getResult").param("requestid", "181301")
                .param("tableName", "fto_49").param("queryField", "desc3")).andExpect(jsonPath("$.data").value("cmctl2-r"));
        jdbc.update("delete from wfc_form_data where requestid = 181301");
        jdbc.update("delete from fto_49 where id = '181302'");
    }

    @Test
    void e10SqlRoutesAskForTheAccessCodeAndAnOperation() throws Exception {
        // Builds a valid access code: the prefix "a1b2c3d4" followed by the MD5 hex digest of the
        // prefix joined with the salt. The route checks the same prefix and salt combination.
        String code = "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4CHECK_CODE_SALT_PLACEHOLDER");
        // A wrong code is refused with the fixed text before the operation is even looked at.
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType("application/json").content("{\"code\":\"bad\",\"operation\":\"createAuthSql\"}"))
                .andExpect(jsonPath("$.data.data").value("you hava no right to connect this url!"));
        // A valid code without an operation gets its own message, which shows that the code is
        // checked first and the operation second.
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType("application/json").content("{\"code\":\"" + code + "\"}"))
                .andExpect(jsonPath("$.data.data").value("operation is empty"));
        // the first script saved on a day gets the serial 001
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // Removes today's serial counter row so the next save starts again at serial 001.
        jdbc.update("delete from uf_E10Sql_SerialNumber where createdate = ?", day);
        // Removes any earlier record with the expected file name. That name is "sql" plus today's
        // yyyyMMdd date plus a suffix that begins with serial 001.
        jdbc.update("delete from uf_TODO_TOOL_E10Sql_Record where filename = ?", "sql" + day + "00104");
        // The route takes the SQL text Base64-encoded; "select 1" becomes "c2VsZWN0IDE=".
        String mysql = java.util.Base64.getEncoder().encodeToString("select 1".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Saving the script with an operation, encoded SQL, an aboutqc id and a note returns the
        // generated file name in data.resultMap.
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType("application/json")
                        .content("{\"code\":\"" + code + "\",\"operation\":\"createAuthSql\",\"mysql\":\"" + mysql + "\",\"aboutqc\":\"181961\",\"note\":\"n\"}"))
                .andExpect(jsonPath("$.data.resultMap.fileName").value("sql" + day + "00104"));
    }

    @Test
    void e10LabelIsEditedShownInItsFormAndExportedAsSql() throws Exception {
        // Clears the label's index row and its language rows, which are all keyed by indexid
        // '181801'.
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '181801'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '181801'");
        // Seeds the index row, flagged as not deleted, with the description 'Old' under module
        // 'cmctl2'.
        jdbc.update("insert into uf_todo_res_i18n_labelindex (id, indexid, indexdesc, module, create_time, is_delete) values (181802, '181801', 'Old', 'cmctl2', '1765500000000', 0)");
        // Seeds one label text for each of languages 7, 8 and 9 under the same indexid.
        jdbc.update("insert into uf_todo_res_i18n_label (id, indexid, module, labelname, languageid, create_time, is_delete) values (181803, "
                + "'181801', 'cmctl2', '旧', '7', '1765500000000', 0), (181804, '181801', 'cmctl2', 'Old', '8', '1765500000000', 0), (181805, '181801', 'cmctl2', '舊', '9', '1765500000000', 0)");
        String base = "/api/secondev/cm/todo/resource/";
        // Edit mode changes the description and only the language 7 text. The other languages are
        // not sent.
        mvc.perform(post(base + "saveE10Label").param("mode", "edit").param("indexId", "181801").param("indexdesc", "New")
                .param("module", "cmctl2").param("labelname_7", "新")).andExpect(jsonPath("$.status").value(true));
        // The join reads the index description and the language 7 text in one value, so a single
        // assertion proves both were updated: "New|新".
        assertEquals("New|新", jdbc.queryForObject("select concat(i.indexdesc, '|', l.labelname) from uf_todo_res_i18n_labelindex i "
                + "join uf_todo_res_i18n_label l on l.indexid = i.indexid where i.indexid = '181801' and l.languageid = '7'", String.class));
        // The form items are keyed by field name for the description and by language id for each
        // text, so "7" holds the language 7 value.
        mvc.perform(post(base + "getE10LabelFormItems").param("id", "181801"))
                .andExpect(jsonPath("$.data.items.indexdesc.value").value("New")).andExpect(jsonPath("$.data.items.7.value").value("新"));
        // Exporting the label by its indexid produces MySQL statements that contain the edited
        // text.
        mvc.perform(post(base + "exportE10LabelSql").param("ids", "181801"))
                .andExpect(jsonPath("$.data.mysql", containsString("新")));
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '181801'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '181801'");
    }

    /**
     * Builds the access code for the /papi routes that take it as a request parameter. It has the
     * same fixed prefix followed by the MD5 hex digest of the prefix plus a salt.
     */
    private static String code() {
        return "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4weaver@");
    }

    @Test
    void storagePathsOfCustomersAreListedByCustomerId() throws Exception {
        // Removes both the customer and the system record so that the reply can contain only the
        // rows seeded here.
        jdbc.update("delete from customer where id = 181902");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181901");
        // The customer row supplies the name that the route joins to the record through
        // customerid1 '181902'.
        jdbc.update("insert into customer (id, name, delete_type) values (181902, 'Cmctl2 Cust', 0)");
        // The system record holds the svn path that the route returns as svnpath.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, svnpath1, is_delete) values (181901, '181902', 'KH-cmctl2', 'svn://h/c2', '0')");
        // customerIds selects the records. The reply is a list with one entry per found record,
        // combining the record's svn path and the customer's name.
        mvc.perform(post("/papi/secondev/cm/customerInfoOperation").param("code", code()).param("operation", "getStoragePath").param("customerIds", "181902"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].svnpath").value("svn://h/c2"))
                .andExpect(jsonPath("$.data[0].customerName").value("Cmctl2 Cust"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181901");
        jdbc.update("delete from customer where id = 181902");
    }

    @Test
    void e10DatabaseNameIsReadById() throws Exception {
        // Clears the database-name row so the lookup below sees only the seeded name.
        jdbc.update("delete from uf_yysjkmc where id = 181911");
        jdbc.update("insert into uf_yysjkmc (id, yysjkmc) values (181911, 'cmctl2db')");
        // getE10DbName looks the row up by dbId and returns its yysjkmc column as dbName.
        mvc.perform(post("/papi/secondev/cm/e10ProjectInfo").param("code", code()).param("operation", "getE10DbName").param("dbId", "181911"))
                .andExpect(jsonPath("$.data.dbName").value("cmctl2db"));
        jdbc.update("delete from uf_yysjkmc where id = 181911");
    }

    @Test
    void customerEnvironmentIsShownInTheTableTheFormAndTheOperation() throws Exception {
        // Clears the record and the customer that the three environment views will read.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181921");
        jdbc.update("delete from customer where id = 181922");
        jdbc.update("insert into customer (id, name, delete_type) values (181922, 'Cmctl2 Env', 0)");
        // The package 'KH-ecology-012' is stored in upgradepackag1. The form shows it whole, while
        // the operation route returns only its trailing number.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, upgradepackag1, is_delete) values (181921, '181922', 'Kcmctl2', 'KH-ecology-012', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        // The table view joins the customer's name to the record found by customerId.
        mvc.perform(post(base + "customerEnvironmentTable").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.data[0].customerName").value("Cmctl2 Env"));
        // The form view exposes the stored package unchanged under the item packend.
        mvc.perform(post(base + "customerEnvironmentFrom").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.items.packend.value").value("KH-ecology-012"));
        // The operation view shortens the same package to its last part: 'KH-ecology-012' gives
        // '012'.
        mvc.perform(post(base + "customerEnvironmentOperation").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.packend").value("012"));
        // Without a customerId the operation route still answers, but puts its error text into
        // data.api_errormsg.
        mvc.perform(post(base + "customerEnvironmentOperation").param("operation", "getCusInfo"))
                .andExpect(jsonPath("$.data.api_errormsg").value("客户id为空！"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181921");
        jdbc.update("delete from customer where id = 181922");
    }

    @Test
    void demoRecordFormShowsTheStoredValuesAndAMissingCustomerRecordIsReported() throws Exception {
        // Clears the demo record that the edit form reads by id.
        jdbc.update("delete from uf_ce_customerdemorecord where id = 181931");
        // The demo record stores its column in lower case as installupgrade. The form below
        // exposes it under the camel-case item installUpgrade.
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, dbname, username, installupgrade, is_delete) values (181931, '181932', 'cmctl2db', 'sa', 'E9pack-ecology-003', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        // The edit form takes both the record id and the customerId and fills its items from the
        // stored values.
        mvc.perform(get(base + "customerDemoRecordEdit").param("id", "181931").param("customerId", "181932"))
                .andExpect(jsonPath("$.data.items.dbname.value").value("cmctl2db"))
                .andExpect(jsonPath("$.data.items.installUpgrade.value").value("E9pack-ecology-003"));
        // Customer 181933 has no record. The route answers with status false and names the missing
        // customerId in msg.
        mvc.perform(get(base + "getBaseInfoFormItem").param("customerId", "181933"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("不存在的客户记录customerId=181933")));
        jdbc.update("delete from uf_ce_customerdemorecord where id = 181931");
    }

    @Test
    void e10LicenceFormTicksTheModulesOfBaseServicesForGood() throws Exception {
        // Clears the service row and the module row that the licence form joins.
        jdbc.update("delete from uf_wfwlb where id = 181941");
        jdbc.update("delete from uf_mkfzr where id = 181942");
        // The service has xmxz '0' and lists module 181942 in szmk, so that module is expected
        // among the base-service modules.
        jdbc.update("insert into uf_wfwlb (id, wfwmc, xmxz, szmk, is_delete) values (181941, 'cmctl2-svc', '0', '181942', 0)");
        jdbc.update("insert into uf_mkfzr (id, mkmc) values (181942, 'cmctl2-mod')");
        // The form item key is "m_" followed by the module id. The module is ticked in data and
        // read-only in items, so the user cannot untick it.
        mvc.perform(get("/api/secondev/cm/page/checkBoxForE10License"))
                .andExpect(jsonPath("$.data.items.m_181942.readOnly").value(true)).andExpect(jsonPath("$.data.data.m_181942").value(true));
        jdbc.update("delete from uf_wfwlb where id = 181941");
        jdbc.update("delete from uf_mkfzr where id = 181942");
    }

    @Test
    void nonStandardFunctionsAreOfferedForDeliveryAndMarkedWhenBought() throws Exception {
        // Clears both functions and the customer's purchases so the offer list and the purchase
        // marks come only from this seed.
        jdbc.update("delete from uf_ce_nonstandardfunction where id in (181951, 181953)");
        jdbc.update("delete from uf_CE_NonstandardCustomer where customerId = '181952'");
        // Function 181951 has no versionDesc, while 181953 carries versionDesc '3'. The comment
        // below explains what each case means for the offer.
        jdbc.update("insert into uf_ce_nonstandardfunction (id, number, name1, versionDesc) values (181951, 'CMCTL2-1', 'cmctl2 func', null), (181953, 'CMCTL2-3', 'cmctl2 old', '3')");
        // Customer 181952 has bought function 181951, which the purchase listing must mark.
        jdbc.update("insert into uf_CE_NonstandardCustomer (id, customerId, functionId) values (181954, '181952', '181951')");
        // the customer's system record: its Emobile version is asked of the apply server
        jdbc.update("delete from uf_CE_CustomerSystemRecord where id = 181955");
        // The record gives customer 181952 an upgrade path, which the route needs before it asks
        // about versions.
        jdbc.update("insert into uf_CE_CustomerSystemRecord (id, customerId1, upgradePath1, is_delete) values (181955, '181952', 'Xcmctl2', 0)");
        // functions without version bounds fit every version; those marked 3 are not offered
        mvc.perform(get("/api/secondev/cm/page/getFuncids").param("currentSV", "1").param("currentPV", "1").param("customerId", "181952").param("xmsx", "0"))
                .andExpect(jsonPath("$.data.items.181951.itemType").value("CHECKBOX"))
                .andExpect(jsonPath("$.data.items.181953").doesNotExist());
        // Reads the raw reply so that it can be filtered twice, because a function may appear in
        // either of two column pairs.
        String rows = mvc.perform(get("/api/secondev/cm/customerSysRecord/getFuncInfo").param("customerId", "181952"))
                .andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
        // A function listed in the first pair carries its number and its purchase mark in number
        // and sfgm. A filtered read returns a list of the matching marks.
        java.util.List<String> bought = com.jayway.jsonpath.JsonPath.read(rows, "$.data.displayData[?(@.number == 'CMCTL2-1')].sfgm");
        // The second pair uses number1 and sfgm1. Adding those marks to the same list covers both
        // placements.
        bought.addAll(com.jayway.jsonpath.JsonPath.read(rows, "$.data.displayData[?(@.number1 == 'CMCTL2-1')].sfgm1"));
        // Exactly one mark, and that mark "是", proves the bought function is listed once and
        // marked as bought.
        assertEquals(java.util.List.of("是"), bought);
        jdbc.update("delete from uf_CE_NonstandardCustomer where customerId = '181952'");
        jdbc.update("delete from uf_ce_nonstandardfunction where id in (181951, 181953)");
        jdbc.update("delete from uf_CE_CustomerSystemRecord where id = 181955");
    }

    @Test
    void lastUpgradeRequestNamesTheUpdaterAndTheCustomersContact() throws Exception {
        // Deletes every row in the chain the route follows: update record, form-data link, form
        // row, updater employee and contact.
        jdbc.update("delete from uf_ce_customerupdaterecord where customerid = '181961'");
        jdbc.update("delete from wfc_form_data where requestid = 181962");
        jdbc.update("delete from fto_49 where id = '181963'");
        jdbc.update("delete from employee where id = 181964");
        jdbc.update("delete from contact where id = 181965");
        // The update record ties customer '181961' to request '181962'. The route takes the
        // customer's record as the starting point of its lookup.
        jdbc.update("insert into uf_ce_customerupdaterecord (id, customerid, requestid, supplydate, deleted) values (181966, '181961', '181962', '2026-12-01', '0')");
        // Maps request 181962 to form data id 181963, the id of the form row below.
        jdbc.update("insert into wfc_form_data (dataid, requestid, delete_type) values (181963, 181962, 0)");
        // The form row names the updater through duorenliziyuan2, as an employee id, and the link
        // mode through desc8.
        jdbc.update("insert into fto_49 (id, duorenliziyuan2, desc8) values ('181963', '181964', 'by phone')");
        // Supplies the name 'Updater' that the route shows for the employee id found in the form.
        jdbc.update("insert into employee (id, username, name, delete_type) values (181964, 'upd', 'Updater', 0)");
        // The contact is found within the caller's tenant. A caller without a tenant key is given
        // one first, and a key that is already set is kept.
        jdbc.update("update employee set tenant_key = 'cm_t' where id = ? and tenant_key is null", UserContext.getCurrentEmployeeId());
        // Reads back whichever tenant key the caller now has, so the contact lands in the same
        // tenant.
        String tenant = jdbc.queryForObject("select tenant_key from employee where id = ?", String.class, UserContext.getCurrentEmployeeId());
        // The contact belongs to customer 181961 and holds the name and telephone the route must
        // return.
        jdbc.update("insert into contact (id, customer_id, username, telephone, tenant_key, delete_type) values (181965, 181961, 'Li', '010-2', ?, 0)", tenant);
        // The reply combines the form's link mode, the updater's name and the customer's contact
        // name and phone.
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getUpInfoFrom").param("customerId", "181961"))
                .andExpect(jsonPath("$.data.linkMode").value("by phone")).andExpect(jsonPath("$.data.updaterId").value("Updater"))
                .andExpect(jsonPath("$.data.contacter").value("Li")).andExpect(jsonPath("$.data.contactPhone").value("010-2"));
        jdbc.update("delete from contact where id = 181965");
        jdbc.update("delete from employee where id = 181964");
        jdbc.update("delete from fto_49 where id = '181963'");
        jdbc.update("delete from wfc_form_data where requestid = 181962");
        jdbc.update("delete from uf_ce_customerupdaterecord where customerid = '181961'");
    }

    @Test
    void customerKeyOfTheRecordPageIsCurrentWhenItsLabelMatchesTheLatestPackage() throws Exception {
        // Clears the system record and the key rows for customer '181972'.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181971");
        jdbc.update("delete from uf_customerkey where customerid = '181972'");
        // The latest package of the customer is 'KH-ecology-012', whose trailing number is '012'.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepackag1, is_delete) values (181971, '181972', 'KH-ecology-012', '0')");
        // The stored key label '12' is expected to match that '012'. The key therefore counts as
        // current, and the reply shows the label in the package's form '012' together with the
        // key's file name.
        jdbc.update("insert into uf_customerkey (id, customerid, keylabel, status, filename) values (181973, '181972', '12', 1, 'kh.key')");
        // the key server (the data system) is away in tests: its defaults stand
        mvc.perform(post("/api/secondev/cm/customerSysRecord/customerRecordKeyOperation").param("operation", "getkeyinfo").param("customerId", "181972"))
                .andExpect(jsonPath("$.data.keylabel").value("012")).andExpect(jsonPath("$.data.isExpried").value(false))
                .andExpect(jsonPath("$.data.keyFileName").value("kh.key"));
        jdbc.update("delete from uf_customerkey where customerid = '181972'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181971");
    }

    @Test
    void modifyNoteIsAddedToTheTaskAsACommentOfItsType() throws Exception {
        // Clears earlier comments on the target so the single-row query below cannot return too
        // many rows.
        jdbc.update("delete from comment where target_id = 181981");
        // The body carries the task id as snowflakeId, the text as info and the kind of comment as
        // addType.
        mvc.perform(post("/api/secondev/cm/update/submitModifyNote").contentType("application/json")
                .content("{\"snowflakeId\":\"181981\",\"info\":\"cmctl2 note\",\"addType\":\"10\"}")).andExpect(jsonPath("$.status").value(true));
        // The comment is stored against the task id, and addType "10" is written as comment_type
        // task_code in module task.
        assertEquals("cmctl2 note|task_code|task", jdbc.queryForObject("select concat(content, '|', comment_type, '|', module) from comment where target_id = 181981", String.class));
        jdbc.update("delete from comment where target_id = 181981");
    }

    @Test
    void e9IdOfAGeneratedLabelIsWrittenBackByItsChineseName() throws Exception {
        // Clears the generator row that the route finds by its Chinese name.
        jdbc.update("delete from uf_labelIdGenerator where id = 181991");
        // Seeds a generated label with its Chinese name cn and no e9_id yet.
        jdbc.update("insert into uf_labelIdGenerator (id, cn) values (181991, 'cmctl2标签')");
        // The route finds the row whose cn equals the given name and writes the given e9_id into
        // it. The reply is not checked, only the stored value.
        mvc.perform(post("/papi/secondev/cm/abelIdGeneratorSaveData").param("e9_id", "181992").param("cn", "cmctl2标签"));
        assertEquals("181992", jdbc.queryForObject("select e9_id from uf_labelIdGenerator where id = 181991", String.class));
        // a document password is handed out only for the right token
        mvc.perform(post("/papi/secondev/cm/getDocPwd").param("token", "bad").param("docName", "x"))
                .andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.content().string("{}"));
        // Removes the generator row.
        jdbc.update("delete from uf_labelIdGenerator where id = 181991");
    }

    @Test
    void projectPackageTakesItsPackerAndVersionStatus() throws Exception {
        // Clears the package row so that both updates below act on the seeded values only.
        jdbc.update("delete from uf_e10_project_package where id = 181996");
        // The package is identified by operateId for the packer update, and by projectName with
        // packageNum for the status update.
        jdbc.update("insert into uf_e10_project_package (id, projectName, packageNum, operateId, status) values (181996, 'cmctl2-prj', '3', 'cmctl2-op', '0')");
        String route = "/papi/secondev/cm/e10PrjPackageOperation";
        // updatePrjPacker sets packer on the row whose operateId matches.
        mvc.perform(post(route).param("code", code()).param("operation", "updatePrjPacker").param("operateId", "cmctl2-op").param("packer", "181997"));
        // updatePrjVerStatus takes a JSON array passed as one string parameter. Each entry's
        // projectName and projectVersion select the row, and its status is written.
        mvc.perform(post(route).param("code", code()).param("operation", "updatePrjVerStatus")
                .param("projectVersionArr", "[{\"projectName\":\"cmctl2-prj\",\"projectVersion\":\"3\",\"status\":\"2\"}]"));
        // Both updates landed on the same row, giving packer 181997 and status 2.
        assertEquals("181997|2", jdbc.queryForObject("select concat(packer, '|', status) from uf_e10_project_package where id = 181996", String.class));
        jdbc.update("delete from uf_e10_project_package where id = 181996");
    }

    @Test
    void frontEndPublishLogTakesTheFinishedHashes() throws Exception {
        // Clears the publish log row so that the update below acts on the seeded row.
        jdbc.update("delete from uf_todo_front_pub_log where id = 181998");
        // The log row is found by uuid and starts with status 0.
        jdbc.update("insert into uf_todo_front_pub_log (id, uuid, status) values (181998, 'cmctl2-pub', 0)");
        // A finished publish is reported with status text SUCCESED and two commit hashes. The
        // route acknowledges with data.status "200".
        mvc.perform(post("/papi/secondev/cm/e10PubOperation").param("code", code()).param("operation", "updatePubInfo").param("uuid", "cmctl2-pub")
                .param("status", "SUCCESED").param("commit_hash", "c2").param("ori_commit_hash", "c1")).andExpect(jsonPath("$.data.status").value("200"));
        // The text status is stored as 1, and both hashes are stored in their own columns.
        assertEquals("1|c2|c1", jdbc.queryForObject("select concat(status, '|', commit_hash, '|', ori_commit_hash) from uf_todo_front_pub_log where id = 181998", String.class));
        jdbc.update("delete from uf_todo_front_pub_log where id = 181998");
    }

    @Test
    void productPackageRequestTakesThePackagePathAndName() throws Exception {
        // Clears the request's form row so that the update below finds only the seeded row.
        jdbc.update("delete from formtable_main_4289 where id = 181999");
        // The form row is found through its operationid.
        jdbc.update("insert into formtable_main_4289 (id, operationid) values (181999, 'cmctl2-pp')");
        // The route copies the encrypted file path, the package name and azxtsfbh into the row and
        // acknowledges with "200".
        mvc.perform(post("/papi/secondev/cm/e10PrdPackageOperation").param("code", code()).param("operation", "updatePrdPackagePath")
                .param("operationId", "cmctl2-pp").param("encryFilePath", "/pkg/c2.zip").param("packageName", "c2").param("azxtsfbh", "1"))
                .andExpect(jsonPath("$.data.status").value("200"));
        // The path lands in packagePath, the name in upPackageName and the flag in azxtsfbh.
        assertEquals("/pkg/c2.zip|c2|1", jdbc.queryForObject("select concat(packagePath, '|', upPackageName, '|', azxtsfbh) from formtable_main_4289 where id = 181999", String.class));
        jdbc.update("delete from formtable_main_4289 where id = 181999");
    }

    @Test
    void nextE10LabelNumberIsTakenUnderALockThatIsReleased() throws Exception {
        // the route acts as the service user that the code names
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (6491435405281069364, 'svc', 'Svc', 'cmctl_t', 0)");
        // Removes any counter named SN_LABEL_E10, so the route reads only the seeded counter with
        // its known next value.
        jdbc.update("delete from uf_todo_sn where id = 181993 or name1 = 'SN_LABEL_E10'");
        // The next label number to hand out is 5000.
        jdbc.update("insert into uf_todo_sn (id, name1, nextsn) values (181993, 'SN_LABEL_E10', 5000)");
        // Access code for this route, built in the same way from the fixed prefix and an MD5
        // digest.
        String code = "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4<CODE_SALT>");
        // The route returns the counter's current value as labelIndexId.
        mvc.perform(post("/papi/secondev/cm/getTodoTaskInfo").param("code", code).param("operation", "getNextE10LabelIndexId"))
                .andExpect(jsonPath("$.data.labelIndexId").value(5000));
        // The route then advances the counter by one, to 5001.
        assertEquals(5001, jdbc.queryForObject("select nextsn from uf_todo_sn where id = 181993", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_todo_lock where lock_name = 'TODO_SN_SN_LABEL_E10'", Integer.class));
        // Removes the seeded counter. The service user stays for the other tests.
        jdbc.update("delete from uf_todo_sn where id = 181993");
    }

    // ids 1840xx-1849xx below

    /** Runs the job with the current user in the department that cm.departmentId.cm names, then puts the user back. */
    private void inCmDepartment(org.junit.jupiter.api.function.Executable job) throws Throwable {
        // The department id comes from CmConstants, so the test follows whatever id the code
        // reads.
        long cm = com.zalmevel.seconddev.cm.constants.CmConstants.departmentId_cm;
        Long me = UserContext.getCurrentEmployeeId();
        // Keeps the caller's current department, which may be null, so it can be written back
        // afterwards.
        Long old = jdbc.queryForObject("select department from employee where id = ?", Long.class, me);
        // insert ignore returns 0 when the department already exists. The count tells the cleanup
        // whether this helper created the row.
        int added = jdbc.update("insert ignore into department (id, name) values (?, 'cm')", cm);
        // Moves the caller into the department, which the department-guarded routes check through
        // the employee row.
        jdbc.update("update employee set department = ? where id = ?", cm, me);
        try {
            job.execute();
        } finally {
            // Restores the old department in finally, so a failing job cannot leave the caller in
            // the wrong department for later tests.
            jdbc.update("update employee set department = ? where id = ?", old, me);
            // Deletes the department only if this helper inserted it, so a department that already
            // existed is kept.
            if (added > 0) {
                jdbc.update("delete from department where id = ?", cm);
            }
        }
    }

    @Test
    void demoRecordAddedByPathIsLinkedToTheCustomerSystemRecord() throws Throwable {
        // Clears demo records of customer '184082' and its system record.
        jdbc.update("delete from uf_ce_customerdemorecord where customerid = '184082'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184081");
        // The system record whose id the new demo record must take as baseid.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, is_delete) values (184081, '184082', '0')");
        // add2 creates a demo record from a system path and ptype for the given customer. Only the
        // cm department may do this, hence the helper.
        inCmDepartment(() -> mvc.perform(post("/api/secondev/cm/customerSysRecord/customerDemoRecordOperation").param("operation", "add2")
                .param("customerId", "184082").param("sysPathId", "10.0.0.81").param("ptype", "1")).andExpect(jsonPath("$.data").value("成功")));
        // The route found the customer's system record by customerId and stored its id 184081 as
        // baseid.
        assertEquals("184081", jdbc.queryForObject("select baseid from uf_ce_customerdemorecord where customerid = '184082'", String.class));
        jdbc.update("delete from uf_ce_customerdemorecord where customerid = '184082'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184081");
    }

    @Test
    void vmEnvironmentOfACustomerIsReadFromItsDemoRecord() throws Exception {
        // Clears the system record and the demo record that the route reads.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184091");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 184092");
        // This record stores its package in the column upgradepackage, with the value
        // 'KH-ecology-091'.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepackage, is_delete) values (184091, '184093', 'KH-ecology-091', '0')");
        // The demo record points to the system record through baseid and carries a different
        // package value, 090.
        jdbc.update("insert into uf_ce_customerdemorecord (id, baseid, customerid, systempath, installupgrade, ptype, deleted, is_delete) "
                + "values (184092, '184091', '184093', '10.0.0.91', 'KH-ecology-090', '1', 0, 0)");
        // vmIP comes from the demo record's systempath. upgradePackage comes from the system
        // record, because the reply shows 091 and not 090.
        mvc.perform(get("/api/secondev/cm/customerEnv/execute").param("operation", "getVMEnvInfo").param("customerId", "184093"))
                .andExpect(jsonPath("$.data.api_status").value(true)).andExpect(jsonPath("$.data.vmIP").value("10.0.0.91"))
                .andExpect(jsonPath("$.data.upgradePackage").value("KH-ecology-091"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184091");
        jdbc.update("delete from uf_ce_customerdemorecord where id = 184092");
    }

    @Test
    void svnPasswordIsGivenOnlyForACustomerWithAnSvnPath() throws Exception {
        // Clears the other employee, the svn account and the record that this test seeds.
        jdbc.update("delete from employee where id = 184001");
        jdbc.update("delete from uf_svnaccount where id = 184002");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184003");
        // the password is the current user's own, whatever hrmId the request names
        Long me = UserContext.getCurrentEmployeeId();
        // Saves the caller's login id so that it can be restored in the finally block below.
        String login = jdbc.queryForObject("select loginid from employee where id = ?", String.class, me);
        // Gives the caller the login 'cmctl3', which matches the svn account seeded below.
        jdbc.update("update employee set loginid = 'cmctl3' where id = ?", me);
        // A second employee that the request names as hrmId, with a different login.
        jdbc.update("insert into employee (id, username, name, loginid, delete_type) values (184001, 'c3', 'C3', 'cmctl3b', 0)");
        // The svn account for login 'cmctl3' holds the password p207.
        jdbc.update("insert into uf_svnaccount (id, loginid, tenant_key, pwd_207) values (184002, 'cmctl3', 't7akvdnf84', 'p207')");
        // Customer '184004' has an svn path, and customer '184005' has no record at all.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, svnpath1, is_delete) values (184003, '184004', 'svn://h/c3', '0')");
        String route = "/api/secondev/cm/EtodoFileOrganizationOperation/getSvnPassword";
        try {
            // The customer has an svn path and the caller owns the account, so the reply gives
            // password p207 with status "1".
            mvc.perform(post(route).contentType("application/json").content("{\"hrmId\":\"184001\",\"customerId\":\"184004\",\"operateType\":\"getPassword\"}"))
                    .andExpect(jsonPath("$.data.password").value("p207")).andExpect(jsonPath("$.data.status").value("1"));
            // A customer without an svn path gets status "0" and no password field at all.
            mvc.perform(post(route).contentType("application/json").content("{\"hrmId\":\"184001\",\"customerId\":\"184005\",\"operateType\":\"getPassword\"}"))
                    .andExpect(jsonPath("$.data.status").value("0")).andExpect(jsonPath("$.data.password").doesNotExist());
            // another employee's account is not given by naming that employee
            jdbc.update("update employee set loginid = ? where id = ?", login, me);
            jdbc.update("update employee set loginid = 'cmctl3' where id = 184001");
            // Naming employee 184001 as hrmId does not hand out that employee's password. The
            // reply carries an empty password.
            mvc.perform(post(route).contentType("application/json").content("{\"hrmId\":\"184001\",\"customerId\":\"184004\",\"operateType\":\"getPassword\"}"))
                    .andExpect(jsonPath("$.data.password").value(""));
        } finally {
            // Puts the caller's login back even if an assertion failed, so later tests see the
            // original login.
            jdbc.update("update employee set loginid = ? where id = ?", login, me);
        }
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184003");
        jdbc.update("delete from uf_svnaccount where id = 184002");
        jdbc.update("delete from employee where id = 184001");
    }

    @Test
    void demoRecordIsAddedEditedAndDeletedOnlyByTheCmDepartment() throws Throwable {
        // Clears the demo records of customer '184012' and its system record.
        jdbc.update("delete from uf_ce_customerdemorecord where customerid = '184012'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184011");
        // The system record that the demo record attaches to through baseId.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, is_delete) values (184011, '184012', '0')");
        String route = "/api/secondev/cm/customerSysRecord/customerDemoRecordOperation";
        // Counts the customer's demo rows, used both for the refused add and for the delete.
        String live = "select count(*) from uf_ce_customerdemorecord where customerid = '184012'";
        // Outside the cm department, adding is refused with status false.
        mvc.perform(post(route).param("operation", "add").param("baseId", "184011").param("dbname", "c3db"))
                .andExpect(jsonPath("$.status").value(false));
        // The refused add wrote nothing.
        assertEquals(0, jdbc.queryForObject(live, Integer.class));
        inCmDepartment(() -> {
            // Within the department the same add succeeds.
            mvc.perform(post(route).param("operation", "add").param("baseId", "184011").param("dbname", "c3db")).andExpect(jsonPath("$.data").value("新增成功"));
            // The new row's id is found by the customer and the database name, because the add
            // reply does not return it.
            Long id = jdbc.queryForObject("select id from uf_ce_customerdemorecord where customerid = '184012' and dbname = 'c3db'", Long.class);
            // An edit of the row with a new database name. The reply is not checked, only the
            // stored value.
            mvc.perform(post(route).param("operation", "edit").param("id", "" + id).param("baseId", "184011").param("dbname", "c3db2"));
            assertEquals("c3db2", jdbc.queryForObject("select dbname from uf_ce_customerdemorecord where id = ?", String.class, id));
            // Delete by id. The count afterwards shows that the row is gone.
            mvc.perform(post(route).param("operation", "delete").param("id", "" + id)).andExpect(jsonPath("$.data").value("成功"));
            assertEquals(0, jdbc.queryForObject(live, Integer.class));
        });
        jdbc.update("delete from uf_ce_customerdemorecord where customerid = '184012'");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184011");
    }

    @Test
    void customerSystemRecordIsNotAddedWhenTheApplyServerMakesNoEnvironmentPath() throws Exception {
        // Clears the customer's records so the count below can only see what the add creates.
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 = '184031'");
        // no system version, so no ecology version: the apply server makes no environment path (its answer is not "0")
        mvc.perform(post("/api/secondev/cm/customerSystemRecordOperation/execute").param("operation", "add").param("customerId", "184031").param("upgradePath", "Kc3"))
                .andExpect(jsonPath("$.data").value("创建106客户环境路径和安装光盘失败！"));
        // No record is left behind when the environment path cannot be made.
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_ce_customersystemrecord where customerid1 = '184031'", Integer.class));
    }

    @Test
    void customerEnvironmentIsBuiltFromTheRecordAndItsBuildResultRead() throws Exception {
        // Clears the record and the customer that the build reads.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184041");
        jdbc.update("delete from customer where id = 184042");
        jdbc.update("insert into customer (id, name, delete_type) values (184042, 'Cmctl3 Env', 0)");
        // The system and database version ids are E10 ids above 2^31, stored as strings. Both
        // start and current versions point at the same system version.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, sysversionid1, patchversioni1, startsysversion1, startpatchversion1, dbversionid1, is_delete) "
                + "values (184041, '184042', 'Kc3env', '184044000001', '1', '184044000001', '1', '184045000001', '0')");
        // a build takes the template of the customer's system and database versions (their ids are E10 ids, above 2^31)
        jdbc.update("delete from uf_ce_sysversion where id = 184044000001");
        // Clears the database version row that the build resolves by id.
        jdbc.update("delete from uf_ce_dbversion where id = 184045000001");
        jdbc.update("delete from uf_hjdjlxb where id = 184046");
        // Version id 184044000001 resolves to name '9.00', which the build maps to a system kind.
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (184044000001, '9.00')");
        // Version id 184045000001 resolves to 'MySQL 8'.
        jdbc.update("insert into uf_ce_dbversion (id, name1) values (184045000001, 'MySQL 8')");
        // The template row pairs system kind 'E9' with database 'mysql'. The build picks template
        // 'c3tpl' from it.
        jdbc.update("insert into uf_hjdjlxb (id, hjdjId, sysversion, dbVersion) values (184046, 'c3tpl', 'E9', 'mysql')");
        // getCusInfo returns the raw record fields, among them upgradepath1.
        mvc.perform(get("/api/secondev/cm/customerEnv/execute").param("operation", "getCusInfo").param("customerId", "184042"))
                .andExpect(jsonPath("$.data.upgradepath1").value("Kc3env"));
        // buildEnv starts a build and returns its deployId, which the next call uses.
        String deployId = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/api/secondev/cm/customerEnv/execute").param("operation", "buildEnv").param("customerId", "184042"))
                .andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8), "$.data.deployId");
        // The build result for that deployId reports success and a local address.
        mvc.perform(get("/api/secondev/cm/customerEnv/getCusEnvInfo").param("deployId", deployId))
                .andExpect(jsonPath("$.data.status").value(true)).andExpect(jsonPath("$.data.ip", containsString("127.0.0.")));
        // An unknown deployId gets status false.
        mvc.perform(get("/api/secondev/cm/customerEnv/getCusEnvInfo").param("deployId", "184043"))
                .andExpect(jsonPath("$.data.status").value(false));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184041");
        jdbc.update("delete from customer where id = 184042");
        jdbc.update("delete from uf_ce_sysversion where id = 184044000001");
        jdbc.update("delete from uf_ce_dbversion where id = 184045000001");
        jdbc.update("delete from uf_hjdjlxb where id = 184046");
    }

    @Test
    void debugRouteReadsACustomerSystemRecord() throws Exception {
        // Clears the record that the debug route reads.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184051");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (184051, '184052', 'Kc3t', '0')");
        // The debug route returns the record with camel-case field names: customerid1 becomes
        // customerId and upgradepath1 becomes upgradePath.
        mvc.perform(get("/api/secondev/cm/test/getOneCusSysRecord").param("id", "184051"))
                .andExpect(jsonPath("$.data.customerId").value("184052")).andExpect(jsonPath("$.data.upgradePath").value("Kc3t"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 184051");
    }

    @Test
    void debugRouteRecordsAnE10ProjectPackageAsTheCurrentUser() throws Exception {
        // the record is written as the user who calls, so the service user that the code named is not needed
        jdbc.update("delete from employee where id = 6491435405281069364");
        // Clears any package rows with this operateId so that the lookup below returns one row.
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmctl2-ins'");
        // The debug route inserts a project package row from the three parameters.
        mvc.perform(get("/api/secondev/cm/test/insertRecord").param("projectName", "cmctl2-prj").param("packageNum", "7").param("operateId", "cmctl2-ins"))
                .andExpect(jsonPath("$.status").value(true));
        // The row was written with the given project name.
        assertEquals("cmctl2-prj", jdbc.queryForObject("select projectName from uf_e10_project_package where operateId = 'cmctl2-ins'", String.class));
        jdbc.update("delete from uf_e10_project_package where operateId = 'cmctl2-ins'");
        // Puts the service user back for the tests that need it.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (6491435405281069364, 'svc', 'Svc', 'cmctl_t', 0)");
    }

    @Test
    void e9CustomerIdOfAnE10CustomerIsGivenAndKeptInTheComparison() throws Exception {
        // Clears the record and any earlier comparison row for customer '182902'.
        jdbc.update("delete from uf_ce_customersystemrecord where id = 182901");
        jdbc.update("delete from uf_customerid_comparison where glkh = '182902'");
        // The E10 customer's record, without an e9 customer id yet.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, is_delete) values (182901, '182902', '0')");
        // The route gives the record an e9 customer id and answers "Ok".
        mvc.perform(get("/api/secondev/cm/test/updateE9CustomerIdByE10CusId").param("e10CustomerId", "182902"))
                .andExpect(jsonPath("$.data").value("Ok"));
        // Reads the id the route chose, since the test cannot know it in advance.
        String e9Id = jdbc.queryForObject("select e9customerid from uf_ce_customersystemrecord where id = 182901", String.class);
        // The same id was kept in the comparison table, keyed by glkh with the E10 customer id.
        assertEquals(e9Id, jdbc.queryForObject("select e9khid from uf_customerid_comparison where glkh = '182902'", String.class));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 182901");
    }

    @Test
    void e10ModulesBoughtByDefaultAreListed() throws Exception {
        // Clears both module rows so that the lists below reflect only the seeded flags.
        jdbc.update("delete from uf_mkfzr where id in (182911, 182912)");
        // Module 182911 has sfmrcg 0 and sfykzyhs 1. Module 182912 has the opposite values.
        jdbc.update("insert into uf_mkfzr (id, mkmc, sfmrcg, sfykzyhs) values (182911, 'cm29-a', 0, 1), (182912, 'cm29-b', 1, 0)");
        // The default list holds 182911 and not 182912. The module list returns the sfykzyhs flag
        // as the string "1".
        mvc.perform(get("/api/secondev/cm/test/anayE10Module"))
                .andExpect(jsonPath("$.data.defaultModuleList", org.hamcrest.Matchers.hasItem("182911")))
                .andExpect(jsonPath("$.data.defaultModuleList", org.hamcrest.Matchers.not(org.hamcrest.Matchers.hasItem("182912"))))
                .andExpect(jsonPath("$.data.moduleMapList[?(@.id == '182911')].sfykzyhs", org.hamcrest.Matchers.hasItem("1")));
        jdbc.update("delete from uf_mkfzr where id in (182911, 182912)");
    }

    @Test
    void tablesOfAnAppAreItsFormObjects() throws Exception {
        // Clears both form objects of app 184070.
        jdbc.update("delete from ebdf_obj where id in (184071, 184072)");
        // The second table is flagged delete_type 1.
        jdbc.update("insert into ebdf_obj (id, app_id, table_name, tenant_key, delete_type) values "
                + "(184071, 184070, 'uf_cmctl_a', 'cmctl_t', 0), (184072, 184070, 'uf_cmctl_b', 'cmctl_t', 1)");
        // Only the undeleted table is listed, with its fields in camel case: app_id becomes appId
        // and table_name becomes tableName.
        mvc.perform(get("/api/secondev/cm/test/getTables").param("appId", "184070"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].id").value(184071))
                .andExpect(jsonPath("$.data[0].appId").value(184070)).andExpect(jsonPath("$.data[0].tableName").value("uf_cmctl_a"))
                .andExpect(jsonPath("$.data[0].tenantKey").value("cmctl_t"));
        jdbc.update("delete from ebdf_obj where id in (184071, 184072)");
    }

    /**
     * File service used to store the version file as the current user, so that the route can read
     * it by id.
     */
    @Autowired
    private com.zalmevel.file.ud.api.FileUploadService fileUploadService;

    @Test
    void systemVersionIsReadFromAnEncryptedVersionFile() throws Exception {
        // Clears the patch row that the route matches by its name.
        jdbc.update("delete from uf_ce_patchversion where id = 184061");
        // The patch version whose name the route must find, so that it can return its id.
        jdbc.update("insert into uf_ce_patchversion (id, name1) values (184061, 'KB9c3')");
        // the version file: salt and text enciphered with the key "ecology", each in Base64
        byte[] salt = "cmctl3!!".getBytes();
        // Password-based DES with an MD5-derived key, the scheme the route uses to read the file.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("PBEWithMD5AndDES");
        // Encrypts with the password "ecology", this eight-byte salt and 20 iterations.
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(new javax.crypto.spec.PBEKeySpec("ecology".toCharArray())), new javax.crypto.spec.PBEParameterSpec(salt, 20));
        // The file text is Base64 of the salt followed by Base64 of the ciphertext. Eight salt
        // bytes always give 12 Base64 characters, padding included.
        String content = java.util.Base64.getEncoder().encodeToString(salt)
                + java.util.Base64.getEncoder().encodeToString(cipher.doFinal("Acme c3#&VERSION_SPLITTAG&#9.c3".getBytes()));
        // The upload returns the stored file's id, which the route reads as docid.
        long docid = fileUploadService.uploadLocalFile(content.getBytes(), UserContext.getCurrentEmployeeId(), "text/plain",
                new com.zalmevel.eteams.file.client.param.RemoteUploadParam("version.txt", "184062", "document")).getId();
        // The route reports the company before the tag, the system version '9.00', the KB name and
        // the id of the matching patch row.
        mvc.perform(get("/api/secondev/cm/getData/operate").param("operation", "getSystemVersion").param("docid", "" + docid))
                .andExpect(jsonPath("$.data.company").value("Acme c3")).andExpect(jsonPath("$.data.sysVersion").value("9.00"))
                .andExpect(jsonPath("$.data.kbVersion").value("KB9c3")).andExpect(jsonPath("$.data.kbVersionId").value("184061"));
        jdbc.update("delete from uf_ce_patchversion where id = 184061");
    }

    /**
     * File service used to read back the file that the HTML route stores.
     */
    @Autowired
    private com.zalmevel.file.ud.api.FileDownloadService fileDownloadService;

    @Test
    void htmlIsStoredAsAFileOfTheCustomer() throws Exception {
        // The route stores the HTML as a file under the customer's name and returns the file's id
        // as fileobjid.
        String body = mvc.perform(post("/api/secondev/cm/EtodoFileOrganizationOperation/getFileByHtml").contentType("application/json")
                .content("{\"htmlString\":\"<p>c3 qc</p>\",\"customerName\":\"Kc3\"}")).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
        // fileobjid comes back as a string, so it is parsed to a Long before the download.
        com.zalmevel.eteams.file.client.file.FileData file = fileDownloadService.downloadFile(Long.valueOf((String) com.jayway.jsonpath.JsonPath.read(body, "$.data.fileobjid")));
        // The stored bytes, read as UTF-8, are exactly the HTML that was sent.
        assertEquals("<p>c3 qc</p>", new String(file.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
