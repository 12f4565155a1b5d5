/*
 * Integration tests for the archive endpoints, the mini-program archiving ESB action and the
 * report queries, all run on the shared host. Archive calls are signed with an MD5 over requestId,
 * employeeId, the millisecond time and a constant key, joined by "&". The fixture builds the
 * current user, binds workflow 82590 to the bill_hrmfinance form, and inserts invoice 82595. It
 * also creates expense request 82500 with one detail line of 100 that cites that invoice, and the
 * report tests add dated lines on top of it.
 */
package com.zalmevel.seconddev.fna.expense;

import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.emptyOrNullString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The archive interface, the mini-program archiving and the Xiaoe report queries. */
class ArchiveAndReportJobsTest extends FnaHostTest {

    @BeforeEach
    void fixture() {
        // User 80001 in department 80010 (subcompany 80011) is the one every request below is
        // created by.
        currentUser();
        workflowForm(82590, 82591, "bill_hrmfinance");
        // Deleting before inserting lets the test rerun against a database that still holds an
        // earlier run's rows.
        sql("delete from inc_invoice where id = 82595",
                "insert into inc_invoice (id, tenant_key, number, type, iele, total, orf, attr) values (82595, 't8fna', 'N82595', 1, 1, 100.00, 1, 1)");
        expenseRequest(82500, 82590, "resourceid, departmentid, amount, description, field_1630749550", "80001, 80010, 100, 'trip', 100");
        expenseDetail(82500, 82510, "data_index, feetypeid, feesum, field_1477022998", "1, '80901', 100, '82595'");
    }

    /**
     * The request must send the same requestId, employeeId and time that went into the hash, or
     * the endpoint answers without permission.
     */
    private String md5(long requestId, long employeeId, long time) {
        return FexsUtil.MD5(requestId + "&" + employeeId + "&" + time + "&" + Constants.FNA_ARCHIVERS_SECRET_KEY);
    }

    @Test
    void getFormDataAnswersTheSignedRequestsForm() throws Exception {
        // The current time keeps the request inside the accepted time window.
        long time = System.currentTimeMillis();
        mvc.perform(get("/sapi/secondev/fna/arc/getFormData").header("tenantKey", TENANT).param("requestId", "82500")
                        .param("employeeId", "80001").param("time", String.valueOf(time)).param("md5", md5(82500, 80001, time)))
                .andExpect(jsonPath("$.data.requestname").value("expense 82500"))
                .andExpect(jsonPath("$.data.description").value("trip"))
                .andExpect(jsonPath("$.data.field_1477022998").value("82595"));
    }

    @Test
    void getFormDataRefusesAWrongOrOldSignature() throws Exception {
        long time = System.currentTimeMillis();
        // The signature is computed for request 82501 while request 82500 is asked for, so the
        // hash does not match.
        mvc.perform(get("/sapi/secondev/fna/arc/getFormData").header("tenantKey", TENANT).param("requestId", "82500")
                        .param("employeeId", "80001").param("time", String.valueOf(time)).param("md5", md5(82501, 80001, time)))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg").value("无权限"));
        // A correct signature over a time 61 s in the past is still refused, so the endpoint
        // checks the time as well as the hash.
        long old = time - 61000;
        mvc.perform(get("/sapi/secondev/fna/arc/getFormData").header("tenantKey", TENANT).param("requestId", "82500")
                        .param("employeeId", "80001").param("time", String.valueOf(old)).param("md5", md5(82500, 80001, old)))
                .andExpect(jsonPath("$.msg").value("无权限"));
    }

    @Test
    void getPdfFieldIdTurnsTheRequestIntoAPdf() throws Exception {
        long time = System.currentTimeMillis();
        mvc.perform(get("/sapi/secondev/fna/arc/getPdfFieldId").header("tenantKey", TENANT).param("requestId", "82500")
                        .param("employeeId", "80001").param("time", String.valueOf(time)).param("md5", md5(82500, 80001, time)))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data.pdfFieldId").value(not(emptyOrNullString())));
    }

    @Test
    void wechatProcessArchivingArchivesTheRequestsInvoices() throws Exception {
        // Resetting archived to 0 first lets the assertion below prove that the action itself set
        // it to 1.
        sql("update inc_invoice set archived = 0 where id = 82595");
        esb("EsbRpc_wechatProcessArchiving", params(82500)).andExpect(jsonPath("$.data.code").value(0));
        assertThat(jdbc.queryForObject("select archived from inc_invoice where id = 82595", Integer.class)).isEqualTo(1);
    }

    /** Expense lines of department 80010 / employee 80001: subject 82402 and the settlement subject 82401. */
    private void reportLines() {
        // April 2019 gets 150 on subject 82402 and 50 on the settlement subject 82401. March 2019
        // gets 100 and April 2018 gets 100, both on 82402. Node type 3 is set for request 82500.
        sql("delete from fexs_subject where id in (82401, 82402)",
                "insert into fexs_subject (id, subject_name, tenant_key) values (82401, '机构结算款', 't8fna'), (82402, '6601差旅费', 't8fna')",
                "delete from wfc_currentnode where requestid = 82500",
                "insert into wfc_currentnode (requestid, nodeid, nodetype, tenant_key) values (82500, 1, 3, 't8fna')");
        expenseDetail(82500, 82511, "data_index, feetypeid, feesum, relatedate", "2, '82402', 150, '2019-04-10'");
        expenseDetail(82500, 82512, "data_index, feetypeid, feesum, relatedate", "3, '82401', 50, '2019-04-11'");
        expenseDetail(82500, 82513, "data_index, feetypeid, feesum, relatedate", "4, '82402', 100, '2019-03-10'");
        expenseDetail(82500, 82514, "data_index, feetypeid, feesum, relatedate", "5, '82402', 100, '2018-04-10'");
    }

    @Test
    void qryFnaExpenseInfoSumsTheDepartmentsLinesOfThePeriodButTheSettlement() throws Exception {
        reportLines();
        // For March to May 2019 the sum is 150 + 100 = 250. The 50 on the settlement subject is
        // left out, and the 2018 line falls outside the period.
        mvc.perform(get("/api/secondev/fna/qryFnaExpenseInfoInterfaces").param("resourceId", "80001").param("departmentId", "80010")
                        .param("year", "2019").param("month1", "3").param("month2", "5").param("yyyyMMCallName", ""))
                .andExpect(jsonPath("$.flag").value(true))
                .andExpect(jsonPath("$.amount1").value("250.00"))
                .andExpect(jsonPath("$.budgetAmount2").value("3,000.00"))
                .andExpect(jsonPath("$.yyyyMM").value("2019年3月至5月"))
                .andExpect(jsonPath("$.depName").value("fna dept"));
    }

    @Test
    void qryFnaExpenseInfoRefusesADepartmentOutsideTheUsersOwn() throws Exception {
        reportLines();
        // Department 82530 sits under subcompany 80011 but is not the user's department, which
        // gives errorType 3. Year 0 gives errorType 5.
        sql("delete from department where id = 82530",
                "insert into department (id, name, code, parent, subcompanyid, tenant_key) values (82530, 'other', 'D82530', 80011, 80011, 't8fna')");
        mvc.perform(get("/api/secondev/fna/qryFnaExpenseInfoInterfaces").param("resourceId", "80001").param("departmentId", "82530").param("year", "2019"))
                .andExpect(jsonPath("$.flag").value(false)).andExpect(jsonPath("$.errorType").value(3));
        mvc.perform(get("/api/secondev/fna/qryFnaExpenseInfoInterfaces").param("resourceId", "80001").param("departmentId", "80010").param("year", "0"))
                .andExpect(jsonPath("$.errorType").value(5));
    }

    @Test
    void fnaDataProvide1ComparesTheMonthWithLastMonthAndLastYear() throws Exception {
        reportLines();
        // April 2019 totals 150 with the settlement excluded. Against March's 100 and against
        // April 2018's 100 that is 50% growth each.
        mvc.perform(get("/api/secondev/fna/fnaDataProvide").param("type", "1").param("year", "2019").param("month", "4"))
                .andExpect(jsonPath("$.status").value("0"))
                .andExpect(jsonPath("$.bxData[0].feetypeName").value("6601差旅费"))
                .andExpect(jsonPath("$.bxZje").value("150.00"))
                .andExpect(jsonPath("$.tb").value("同比增长：50.00%"))
                .andExpect(jsonPath("$.hb").value("环比增长：50.00%"));
    }

    @Test
    void fnaDataProvide2CapsTheRecentLoansAt10000() throws Exception {
        // A single loan of 12000 dated today is reported as 10000.00. After it drops to 2500.5 it
        // passes through as 2500.50, so only amounts above the cap are cut.
        sql("delete from fto_23 where tenant_key = 't8fna'",
                "insert into fto_23 (form_data_id, resource_n, date1, amount, is_delete, tenant_key) values (1, '80001', '" + LocalDate.now() + "', 12000, 0, 't8fna')");
        mvc.perform(get("/api/secondev/fna/fnaDataProvide").param("type", "2"))
                .andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.whje").value("10000.00"));
        sql("update fto_23 set amount = 2500.5 where tenant_key = 't8fna'");
        mvc.perform(get("/api/secondev/fna/fnaDataProvide").param("type", "2")).andExpect(jsonPath("$.whje").value("2500.50"));
    }
}
