/*
 * Abstract base for all 001 tests: it starts the host application as employee 80001, with MockMvc
 * for requests and JdbcTemplate for fixture SQL. Two stub servers start once, in static
 * initialization on this machine, and outsideServers points the application's outside-server URLs
 * at them before the context starts. The helpers build fixtures by deleting and then inserting
 * rows, so tests can rerun on the same database. They share id rules: form data id requestId +
 * 5000 and main row id requestId + 1, which subclasses rely on when they query tables.
 */
package com.zalmevel.seconddev.fna.expense;

import com.alibaba.fastjson.JSON;
import com.zalmevel.host.HostApplication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import stubs.datasystem.DataSystemServer;
import stubs.u8.U8Server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The host with 001_zalmevel, the current user employee 80001 of tenant t8fna, and the outside
 * servers' settings pointed at their replacements on this machine. All 001 tests share it.
 */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=80001")
@AutoConfigureMockMvc
public abstract class FnaHostTest {

    protected static final String TENANT = "t8fna";

    /**
     * Started once when the class loads and shared by every subclass and test.
     */
    protected static final DataSystemServer DATA_SYSTEM;

    protected static final U8Server U8;

    static {
        try {
            // Port 0 is passed and the real port is read back later with getPort.
            DATA_SYSTEM = DataSystemServer.start(0, "YOUR_TOKEN");
            U8 = U8Server.start(0, "YOUR_U8_SERVICE_KEY");
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void outsideServers(DynamicPropertyRegistry registry) {
        // url1 and url2 both point at the same data-system stub.
        String dataSystem = "http://127.0.0.1:" + DATA_SYSTEM.getPort() + "/apply/datasystem/deal.jsp";
        registry.add("fna.datasystem.url1", () -> dataSystem);
        registry.add("fna.datasystem.url2", () -> dataSystem);
        registry.add("fna.u8.url", () -> "http://127.0.0.1:" + U8.getPort() + "/services/U8Service");
        registry.add("fna.u8.qys-url", () -> "http://127.0.0.1:" + U8.getPort() + "/services/U8Service");
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /** Runs an ESB action by its bean name. */
    protected ResultActions esb(String beanName, Map<String, Object> params) throws Exception {
        // The bean name goes into the URL path, and fastjson serializes the params as the JSON
        // body.
        return mvc.perform(post("/api/esb/" + beanName).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(params)));
    }

    protected void sql(String... statements) {
        for (String statement : statements) {
            // Statements run one by one in the given order; a failing one throws and the rest are
            // not run.
            jdbc.update(statement);
        }
    }

    /** The current user 80001 in department 80010 (subcompany 80011), both of tenant t8fna. */
    protected void currentUser() {
        // Subcompany 80011 has no parent and is its own subcompanyid, while department 80010 sits
        // under it.
        sql("delete from employee where id = 80001", "delete from department where id in (80010, 80011)",
                "insert into department (id, name, code, parent, subcompanyid, tenant_key) values (80011, 'fna sub', 'S80011', null, 80011, 't8fna')",
                "insert into department (id, name, code, parent, subcompanyid, tenant_key) values (80010, 'fna dept', 'D80010', 80011, 80011, 't8fna')",
                "insert into employee (id, username, name, job_num, department, status, type, sec_level, tenant_key, active_date) "
                        + "values (80001, 'fna user', 'fna user', 'J80001', 80010, 'normal', 'inside', 10, 't8fna', '2020-01-01')");
    }

    /** A workflow whose form is the table (wfp_relateform, form_table of tenant t8fna). */
    protected void workflowForm(long workflowId, long formId, String table) {
        // wfp_relateform.relatekey links the workflow to form_table.form_id, whose table_name
        // names the form's table.
        sql("delete from wfp_relateform where workflowid = " + workflowId, "delete from form_table where form_id = " + formId,
                "insert into wfp_relateform (workflowid, relatekey, tenant_key) values (" + workflowId + ", " + formId + ", 't8fna')",
                "insert into form_table (form_id, table_name, tenant_key) values (" + formId + ", '" + table + "', 't8fna')");
    }

    /** A request of the workflow (created by 80001) and its form data id, requestId + 5000. */
    protected void request(long requestId, long workflowId) {
        // The requestname "expense <id>" and requestmark "FYBX<id>" written here are the values
        // the tests later assert on.
        sql("delete from wfc_requestbase where requestid = " + requestId,
                "delete from wfc_form_data where requestid = " + requestId,
                "insert into wfc_requestbase (requestid, workflowid, requestname, requestmark, creater, createdatetime, flowstatus, tenant_key) values ("
                        + requestId + ", " + workflowId + ", 'expense " + requestId + "', 'FYBX" + requestId + "', 80001, '2024-05-06 07:08:09', 1, 't8fna')",
                "insert into wfc_form_data (dataid, requestid, tenant_key) values (" + (requestId + 5000) + ", " + requestId + ", 't8fna')");
    }

    /** A row of a form table (tenant t8fna) that belongs to the request's form data. */
    protected void row(String table, long requestId, long id, String columns, String values) {
        // Columns and values are raw SQL fragments, so string values need their own quotes. Empty
        // fragments still give a valid insert of id, form data id and tenant.
        sql("delete from " + table + " where id = " + id,
                "insert into " + table + " (id, form_data_id, tenant_key" + (columns.isEmpty() ? "" : ", " + columns) + ") values ("
                        + id + ", " + (requestId + 5000) + ", 't8fna'" + (values.isEmpty() ? "" : ", " + values) + ")");
    }

    /** An expense request: its bill_hrmfinance main row has id requestId + 1. */
    protected void expenseRequest(long requestId, long workflowId, String mainColumns, String mainValues) {
        request(requestId, workflowId);
        // Old detail rows of this form data are removed, so a rerun does not add stale lines to
        // the totals.
        sql("delete from bill_expenseDetail where form_data_id = " + (requestId + 5000));
        row("bill_hrmfinance", requestId, requestId + 1, mainColumns, mainValues);
    }

    /** A detail row of the expense request made by {@link #expenseRequest}. */
    protected void expenseDetail(long requestId, long id, String columns, String values) {
        row("bill_expenseDetail", requestId, id, columns, values);
    }

    /** Polls until the query (for one number) answers the expected value, or 10 s have passed. */
    protected Object await(String query, Object expected) throws InterruptedException {
        Object value = null;
        // 100 tries with 100 ms sleeps make about 10 s. Values are compared as strings, so
        // BigDecimal 80.00 matches "80.00" and a long count of 1 matches the int 1.
        for (int i = 0; i < 100; i++) {
            java.util.List<Object> rows = jdbc.queryForList(query, Object.class);
            value = rows.isEmpty() ? null : rows.get(0);
            if (value != null && String.valueOf(value).equals(String.valueOf(expected))) {
                return value;
            }
            Thread.sleep(100);
        }
        // On timeout the last value read is returned, possibly null, so the caller's assertion
        // fails showing that value.
        return value;
    }

    protected static Map<String, Object> params(long requestId) {
        // A new mutable map on each call lets a test add keys such as objId without affecting
        // others.
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("requestId", requestId);
        params.put("tenantKey", TENANT);
        params.put("employeeId", 80001);
        return params;
    }
}
