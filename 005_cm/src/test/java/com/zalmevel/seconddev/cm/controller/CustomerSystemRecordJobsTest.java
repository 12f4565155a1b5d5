/*
 * Drives the customer system record operations end to end: each test posts an operation name to
 * one execute route through MockMvc against the whole host application, then reads the database
 * with JdbcTemplate to see what that operation wrote. Tests share state only through the tables,
 * so rows() runs before each one. It deletes everything keyed by the 1855xx ids or by marker
 * values, and reinserts the one system version and patch version that add and edit_base2 point at.
 * The helpers execute and one keep each request and each single-value check short.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.CmApplyServer;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The customer system record routes (customerSystemRecordOperation/execute) through the host (ids 1855xx). */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class CustomerSystemRecordJobsTest {

    /**
     * A ready SQL IN list of the five customer ids, concatenated into cleanup and log queries, so
     * it has to keep its parentheses and quotes.
     */
    private static final String CUSTOMERS = "('185501', '185502', '185503', '185504', '185505')";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void rows() {
        // insert ignore leaves an existing row alone, so reruns don't fail on the current
        // employee's id already being present.
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
        // (also rows that an earlier build's edit_update and edit_other saved on their own: found by their values)
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 in " + CUSTOMERS + " or id = 185512 or updaterid1 = '185577' or dbname1 = 'cmrec-db'");
        // Log rows and update operations are found by customer, since their own ids are generated
        // by the operations.
        jdbc.update("delete from uf_CE_CustomerSystemRecordLog where customerId in " + CUSTOMERS);
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where customerid1 in " + CUSTOMERS);
        // The first test inserts this update record and deletes it at its end; deleting it here
        // too covers a run that stopped before that cleanup.
        jdbc.update("delete from uf_ce_customerupdaterecord where id = 185531");
        jdbc.update("delete from uf_LoopCheck where uuid = 'cmrec-185501'");
        // Delete then insert, so the fixed version ids exist with the names 9.00 and KB900 that
        // the assertions expect.
        jdbc.update("delete from uf_ce_sysversion where id = 185510000001");
        jdbc.update("delete from uf_ce_patchversion where id = 185520000001");
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (185510000001, '9.00')");
        jdbc.update("insert into uf_ce_patchversion (id, name1) values (185520000001, 'KB900')");
    }

    /**
     * Every operation goes through the same POST route and is chosen only by the operation
     * parameter; callers chain their own parameters.
     */
    private static MockHttpServletRequestBuilder execute(String operation) {
        return post("/api/secondev/cm/customerSystemRecordOperation/execute").param("operation", operation);
    }

    /**
     * queryForObject throws unless exactly one row comes back, so each assertion built on one()
     * also checks that one matching row exists.
     */
    private String one(String sql) {
        return jdbc.queryForObject(sql, String.class);
    }

    @Test
    void customerSystemRecordIsAddedEditedAndBatchEdited() throws Exception {
        mvc.perform(execute("add").param("uuid", "cmrec-185501").param("customerId", "185501").param("sysVersionId", "185510000001")
                .param("patchVersionId", "185520000001").param("upgradePath", "Kcmrec").param("dbVersionId", "4"))
                .andExpect(jsonPath("$.status").value(true));
        // the apply server was asked for the environment path and the install disc of ecology 9
        JSONArray asked = CmApplyServer.requests("/createGP/CreateGP.jsp");
        // Takes the last recorded request, so earlier calls to the same page don't affect the
        // check.
        JSONObject sent = asked.getJSONObject(asked.size() - 1).getJSONObject("params");
        // Joining with '|' checks three fields in one assert; the expected ecologyV is 9 while the
        // inserted system version is named 9.00.
        assertEquals("Kcmrec|9|KB900", sent.getString("upgradePath") + "|" + sent.getString("ecologyV") + "|" + sent.getString("kbV"));
        // The generated record id is kept, because every later edit and query targets this record.
        String id = one("select id from uf_ce_customersystemrecord where customerid1 = '185501'");
        assertEquals("Kcmrec|185510000001|185520000001", one("select concat(upgradepath1, '|', startsysversion1, '|', startpatchversion1) "
                + "from uf_ce_customersystemrecord where id = " + id));
        assertEquals(id, one("select recordId from uf_CE_CustomerSystemRecordLog where customerId = '185501'"));
        // The install disc operation's content is the system version name, a space, then the patch
        // name: "9.00" + " " + "KB900".
        assertEquals("9.00 KB900", one("select updateContent from uf_CE_CustomerUpdateOperate where customerid1 = '185501' and packageNumber = '安装光盘'"));
        assertEquals(1, jdbc.queryForObject("select count(*) from uf_LoopCheck where uuid = 'cmrec-185501'", Integer.class));
        // the added record is live; a second record of the customer is refused
        mvc.perform(execute("checkisrecord").param("customerid", "185501")).andExpect(jsonPath("$.data").value("185501"));
        // No uuid is sent this time, so the refusal has to come from the customer already having a
        // live record.
        mvc.perform(execute("add").param("customerId", "185501").param("sysVersionId", "185510000001").param("upgradePath", "Kcmrec"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("客户已备案")));
        // add2 (from a request): the path comes URL-encoded, the customer gets an E9 customer id, the request's form the path
        jdbc.update("delete from wfc_form_data where requestid = 185541 or dataid = 185542");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (185542, 185541)");
        jdbc.update("delete from formtable_main_1317 where id = 185542");
        jdbc.update("insert into formtable_main_1317 (id) values (185542)");
        // The path is sent percent-encoded, and the asserts below expect it stored decoded.
        mvc.perform(execute("add2").param("customerId", "185505").param("sysVersionId", "185510000001").param("upgradePath", "K%E5%AE%A2cmrec")
                        .param("requestid", "185541"))
                .andExpect(jsonPath("$.status").value(true));
        // The e9customerid > 0 filter makes this query also prove that the record was given an E9
        // customer id.
        assertEquals("K客cmrec", one("select upgradepath1 from uf_ce_customersystemrecord where customerid1 = '185505' and e9customerid > 0"));
        // The request id leads through wfc_form_data to form row 185542, which receives the
        // decoded path.
        assertEquals("K客cmrec", one("select KHSJBLJ from formtable_main_1317 where id = 185542"));

        // edit_base: the record's settings are written and its update records follow the new customer
        jdbc.update("insert into uf_ce_customerupdaterecord (id, baseid, customerid) values (185531, ?, '185501')", id);
        mvc.perform(execute("edit_base").param("id", id).param("customerId", "185502").param("upgradePath", "Kcmrec").param("secUrl", "https://cmrec")
                .param("svnpath", "svn://cmrec").param("hisPathRule", "2")).andExpect(jsonPath("$.status").value(true));
        assertEquals("https://cmrec|svn://cmrec|2", one("select concat(securl1, '|', svnpath1, '|', hispathrule1) from uf_ce_customersystemrecord where id = " + id));
        // The update record still pointed at 185501; after edit_base it follows the record to
        // 185502.
        assertEquals("185502", one("select customerid from uf_ce_customerupdaterecord where id = 185531"));
        mvc.perform(execute("edit_update").param("id", id).param("updaterId", "185577").param("contacter", "Li")).andExpect(jsonPath("$.status").value(true));
        mvc.perform(execute("edit_other").param("id", id).param("dbname", "cmrec-db")).andExpect(jsonPath("$.status").value(true));
        // each edit logs the record as it stands
        assertEquals(4, jdbc.queryForObject("select count(*) from uf_CE_CustomerSystemRecordLog where customerId in ('185501', '185502') and upgradePath = 'Kcmrec'", Integer.class));

        // batchedit_all: the records that the query selects get the new updater, each logged from the record
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (185512, '185503', 'Kcmrec3', '0')");
        // records is a SQL select of ids here, so it picks the moved record (185502) and the extra
        // record 185512 (185503).
        mvc.perform(execute("batchedit_all").param("newUpdaterId", "88")
                .param("records", "select id from uf_CE_CustomerSystemRecord where customerid1 in ('185502', '185503')"))
                .andExpect(jsonPath("$.data").value("finished"));
        assertEquals(2, jdbc.queryForObject("select count(*) from uf_ce_customersystemrecord where updaterId = '88' and id in (185512, " + id + ")", Integer.class));
        // Ordering group_concat by customerId gives one stable string, which shows that each log
        // row copies its own record's customer and path.
        assertEquals("185502 Kcmrec,185503 Kcmrec3", one("select group_concat(concat(customerId, ' ', upgradePath) order by customerId) "
                + "from uf_CE_CustomerSystemRecordLog where updaterId = '88' and customerId in " + CUSTOMERS));
        // These two rows aren't covered by the CUSTOMERS deletes at their key, so they are removed
        // here as well.
        jdbc.update("delete from uf_LoopCheck where uuid = 'cmrec-185501'");
        jdbc.update("delete from uf_ce_customerupdaterecord where id = 185531");
    }

    @Test
    void batchEditOfSelectedRecordsTakesTheIdsWithATrailingComma() throws Exception {
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, is_delete) values (185514, '185504', '0'), (185515, '185505', '0')");
        // The id list ends with a comma, and both ids must still be updated.
        mvc.perform(execute("batchedit_select").param("newUpdaterId", "89").param("records", "185514,185515,"))
                .andExpect(jsonPath("$.data").value("finished"));
        assertEquals(2, jdbc.queryForObject("select count(*) from uf_ce_customersystemrecord where updaterId = '89' and id in (185514, 185515)", Integer.class));
    }

    @Test
    void editsChangeTheRecordItselfAndAddNoOther() throws Exception {
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (185512, '185504', 'Kcmrec4', '0')");
        mvc.perform(execute("edit_update").param("id", "185512").param("updaterId", "185577").param("contacter", "Li")).andExpect(jsonPath("$.status").value(true));
        mvc.perform(execute("edit_other").param("id", "185512").param("dbname", "cmrec-db").param("installUpgrade", "Kcmrec4-002")).andExpect(jsonPath("$.status").value(true));
        // edit_update and edit_other write to the given record itself, and each field they set is
        // checked in one concatenated string.
        assertEquals("185577|Li|cmrec-db|Kcmrec4-002", one("select concat(updaterid1, '|', contacter1, '|', dbname1, '|', installupgrad1) from uf_ce_customersystemrecord where id = 185512"));
        // A count of 1 shows that no second row was created carrying the customer, the updater or
        // the database name.
        assertEquals(1, jdbc.queryForObject("select count(*) from uf_ce_customersystemrecord where customerid1 = '185504' or updaterid1 = '185577' or dbname1 = 'cmrec-db'", Integer.class));
    }

    @Test
    void versionChangeNeedsTheInstallDiscAndKeepsThePreviousDatabase() throws Exception {
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, sysversionid1, patchversioni1, dbversionid1, upgradepath1, hispathrule1, is_delete) "
                + "values (185512, '185504', '185510000001', '185520000001', '4', 'Kcmrec4', '0', '0')");
        // no install disc operation of the customer: nothing to change
        mvc.perform(execute("edit_base2").param("customerId", "185504").param("dbVersionId", "5")).andExpect(jsonPath("$.data").value("3"));
        // The first call, with no install disc operation for 185504, answered "3"; this status-1
        // operation lets the next call apply the change.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (customerid1, packageNumber, status, is_delete) values ('185504', '安装光盘', '1', '0')");
        mvc.perform(execute("edit_base2").param("customerId", "185504").param("sysVersionId", "185510000001")
                .param("patchVersionId", "185520000001").param("dbVersionId", "5").param("principalId", "66"))
                .andExpect(jsonPath("$.data.status").value(1));
        // The new db version is 5, the previous value 4 moves to predbversioni, and the principal
        // 66 and the start system version are written as well.
        assertEquals("5|4|66|185510000001", one("select concat(dbversionid1, '|', predbversioni, '|', principalid1, '|', startsysversion1) "
                + "from uf_ce_customersystemrecord where id = 185512"));
    }
}
