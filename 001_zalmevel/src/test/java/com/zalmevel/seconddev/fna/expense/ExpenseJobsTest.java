/*
 * Integration tests for the expense bill's ESB actions and API routes: amount totals, contract
 * number and cost accumulation checks, invoice checks, print rows in uf_pldy, and PDF generation
 * with its form fingerprint. Each test builds its rows with the host helpers, runs the action
 * through esb or mvc, and then reads the tables back with jdbc. A request's main row has id
 * requestId + 1, and invoicedExpense puts its detail row at requestId + 10. The routes that work
 * in the background are checked with await.
 */
package com.zalmevel.seconddev.fna.expense;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The expense bill's own jobs: amounts, checks, print data, PDF fingerprints. */
class ExpenseJobsTest extends FnaHostTest {

    /**
     * Object id passed as objId to the print-row jobs.
     */
    private static final long PRINT_OBJ = 887154421688918025L;

    @BeforeEach
    void fixture() {
        currentUser();
        // Invoice 80951 has iele 1 and total 100.00; invoice 80952 has iele 0 and total 50.00.
        // Which invoices a line cites decides the electronic-invoice marks below.
        sql("delete from fexs_subject where id = 80901", "delete from inc_invoice where id in (80951, 80952)",
                "insert into fexs_subject (id, subject_name, tenant_key) values (80901, '6602办公费', 't8fna')",
                "insert into inc_invoice (id, tenant_key, number, type, iele, total, orf, attr) values "
                        + "(80951, 't8fna', 'N80951', 1, 1, 100.00, 1, 1), (80952, 't8fna', 'N80952', 1, 0, 50.00, 0, 1)");
    }

    /** An expense request with all required main fields and one detail row claiming the amount on the invoices. */
    private void invoicedExpense(long requestId, String amount, String invoices) {
        // Filling every required main field lets the invoice check reach its detail rules. The
        // amount is used both as the main total and as the line's claim.
        expenseRequest(requestId, 1, "resourceid, departmentid, debitledgeid, field_1772107054, field_1385508322, field_1400945499, amount",
                "80001, 80010, '1', '5', '7', '9', " + amount);
        // The invoices argument is a comma-separated id list stored as text in the detail row.
        expenseDetail(requestId, requestId + 10, "data_index, feetypeid, shenqingje, feesum, field_1477022998",
                "1, '80901', " + amount + ", " + amount + ", '" + invoices + "'");
    }

    private Map<String, Object> bill(long requestId) {
        // expenseRequest puts the main row at requestId + 1.
        return jdbc.queryForMap("select * from bill_hrmfinance where id = " + (requestId + 1));
    }

    @Test
    void amountUpdateWritesTheDetailTotalIntoTheFiveAmountFields() throws Exception {
        // Empty column lists leave the main row with only id, form data id and tenant, so every
        // amount field starts empty.
        expenseRequest(81000, 1, "", "");
        expenseDetail(81000, 81010, "data_index, feesum", "1, 100.50");
        expenseDetail(81000, 81011, "data_index, feesum", "2, 20");
        esb("EsbRpc_FexsAmountUpdate", params(81000)).andExpect(jsonPath("$.code").value(0));
        Map<String, Object> row = jdbc.queryForMap("select * from bill_hrmfinance where id = 81001");
        // The detail lines sum to 100.50 + 20 = 120.50, and that total must land in all five
        // columns.
        for (String column : new String[]{"amount", "field_1630749550", "field_1519959310", "field_1557094856", "field_1789097348"}) {
            assertThat((BigDecimal) row.get(column)).isEqualByComparingTo("120.50");
        }
    }

    @Test
    void contractNumCheckWantsThisYearsNumberOnTheContractWorkflow() throws Exception {
        String year = String.valueOf(LocalDate.now().getYear());
        // The contract number starts with 2020 on workflow 100003460000000060. The message asks
        // for the current year followed by the same last four digits.
        expenseRequest(81100, 100003460000000060L, "field_1539128019, debitledgeid", "'20200999', '6'");
        esb("EsbRpc_fnaContractNumCheck", params(81100))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("【合同编号】填写错误，请填写【" + year + "0999】"));
        sql("update bill_hrmfinance set field_1539128019 = '" + year + "0999' where id = 81101");
        esb("EsbRpc_fnaContractNumCheck", params(81100)).andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void costAccumulationCheckWantsTheFieldBelowSubcompany9000() throws Exception {
        // Employee 80004 works in department 80020, which sits under subcompany
        // 4969965897436818597.
        sql("delete from employee where id = 80004", "delete from department where id = 80020",
                "insert into department (id, name, code, parent, subcompanyid, tenant_key) values (80020, 'fna 9000', 'D80020', 4969965897436818597, 4969965897436818597, 't8fna')",
                "insert into employee (id, username, job_num, department, status, type, sec_level, tenant_key) values (80004, 'fna nine', 'J80004', 80020, 'normal', 'inside', 10, 't8fna')");
        expenseRequest(81200, 1, "resourceid", "80004");
        esb("EsbRpc_cstAccumulationCheck", params(81200))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("请选择【成本归集】后再提交【费用报销（分支）】流程！"));
        // Filling field_1957813167 makes the check pass for that employee.
        sql("update bill_hrmfinance set field_1957813167 = '3' where id = 81201");
        esb("EsbRpc_cstAccumulationCheck", params(81200)).andExpect(jsonPath("$.code").value(0));
        // With the field empty again but creator 80001 in department 80010, the check also passes,
        // so the rule applies only to that subcompany's staff.
        sql("update bill_hrmfinance set field_1957813167 = null, resourceid = 80001 where id = 81201");
        esb("EsbRpc_cstAccumulationCheck", params(81200)).andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void invoiceCheckPassesCoveredLinesAndMarksAllElectronicInvoices() throws Exception {
        // A claim of 100 against invoice 80951 of 100 passes. The only cited invoice has iele 1,
        // so field_1700397263 becomes "1".
        invoicedExpense(81300, "100", "80951");
        esb("EsbRpc_fnaInvoiceCheck", params(81300)).andExpect(jsonPath("$.code").value(0));
        assertThat(bill(81300).get("field_1700397263")).isEqualTo("1");
        assertThat((BigDecimal) bill(81300).get("amount")).isEqualByComparingTo("100");
    }

    @Test
    void invoiceCheckRejectsMissingFieldsInvoicesAndTooLargeClaims() throws Exception {
        // A claim of 120 exceeds the invoice total of 100, and the message names row 1.
        invoicedExpense(81300, "120", "80951");
        esb("EsbRpc_fnaInvoiceCheck", params(81300))
                .andExpect(jsonPath("$.msg").value("报销金额合计超过发票总金额合计！申请金额大于发票总金额：第1行"));
        sql("update bill_expenseDetail set field_1477022998 = null where id = 81310");
        esb("EsbRpc_fnaInvoiceCheck", params(81300)).andExpect(jsonPath("$.msg").value("相关发票必填：第1行"));
        sql("update bill_hrmfinance set field_1772107054 = null where id = 81301");
        // The detail row still has no invoice, yet the missing main field is reported, so main
        // fields are checked before detail rows.
        esb("EsbRpc_fnaInvoiceCheck", params(81300)).andExpect(jsonPath("$.msg").value("相关客户必填"));
    }

    @Test
    void updateSfqdpMarksWhetherEveryInvoiceIsElectronic() throws Exception {
        // 80951 has iele 1 and 80952 has iele 0, so a mixed line gives "0". Once the line cites
        // only 80951, the mark turns to "1".
        invoicedExpense(81400, "150", "80951,80952");
        esb("EsbRpc_fnaUpdateSfqdp", params(81400)).andExpect(jsonPath("$.code").value(0));
        assertThat(bill(81400).get("field_1700397263")).isEqualTo("0");
        sql("update bill_expenseDetail set field_1477022998 = '80951' where id = 81410");
        esb("EsbRpc_fnaUpdateSfqdp", params(81400)).andExpect(jsonPath("$.code").value(0));
        assertThat(bill(81400).get("field_1700397263")).isEqualTo("1");
    }

    @Test
    void updateEbPldySfxsHidesTheRequestsPrintRow() throws Exception {
        // The print row for lcid 81500 starts visible (sfxs 1), so the asserted 0 comes from the
        // action.
        sql("delete from uf_pldy where id = 81501", "insert into uf_pldy (id, lcid, sfxs, is_delete, tenant_key) values (81501, '81500', '1', 0, 't8fna')");
        esb("EsbRpc_fnaUpdateEbPldySfxs", params(81500)).andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForObject("select sfxs from uf_pldy where id = 81501", String.class)).isEqualTo("0");
    }

    @Test
    void updateSfxsRouteShowsTheTenantsHiddenPrintRows() throws Exception {
        sql("delete from uf_pldy where id = 81502", "insert into uf_pldy (id, lcid, sfxs, is_delete, tenant_key) values (81502, '81500', '0', 0, 't8fna')");
        // The route sets sfxs back to 1 on the tenant's hidden rows and answers data true.
        mvc.perform(get("/api/secondev/fna/updateSfxs")).andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("select sfxs from uf_pldy where id = 81502", String.class)).isEqualTo("1");
    }

    @Test
    void deletePldyDeletesAndRestoresPrintRows() throws Exception {
        sql("delete from uf_pldy where id = 81503", "insert into uf_pldy (id, lcid, sfxs, is_delete, tenant_key) values (81503, '81500', '1', 0, 't8fna')");
        // A plain call sets is_delete to 1; the same call with reset true sets it back to 0.
        mvc.perform(post("/api/secondev/fna/deletePldy").contentType(MediaType.APPLICATION_JSON).content("{\"idList\":[\"81503\"]}"))
                .andExpect(jsonPath("$.status").value(true));
        assertThat(jdbc.queryForObject("select is_delete from uf_pldy where id = 81503", Integer.class)).isEqualTo(1);
        mvc.perform(post("/api/secondev/fna/deletePldy").contentType(MediaType.APPLICATION_JSON).content("{\"idList\":[\"81503\"],\"reset\":true}"));
        assertThat(jdbc.queryForObject("select is_delete from uf_pldy where id = 81503", Integer.class)).isEqualTo(0);
    }

    @Test
    void reportToPrintEbAppWritesThenUpdatesTheRequestsPrintRow() throws Exception {
        // Workflow 81690 is also the one passed below as fzWorkflowId.
        expenseRequest(81600, 81690, "resourceid, amount, field_1772107054, field_1385508322, debitledgeid, field_1700397263",
                "80001, 300, '5', '7', '1', '1'");
        sql("delete from uf_pldy where lcid = '81600'");
        Map<String, Object> params = params(81600);
        params.put("objId", PRINT_OBJ);
        params.put("fzWorkflowId", "81690");
        esb("EsbRpc_fnaExpenseReportToPrintEbApp", params).andExpect(jsonPath("$.code").value(0));
        Map<String, Object> row = jdbc.queryForMap("select * from uf_pldy where lcid = '81600'");
        // bxzje is written with two decimals, and cjrbm and cjrfb are the creator's department
        // 80010 and subcompany 80011.
        assertThat(row).containsEntry("lcbt", "expense 81600").containsEntry("lcbh", "FYBX81600").containsEntry("lclx", "1")
                .containsEntry("bxzje", "300.00").containsEntry("cjrbm", "80010").containsEntry("cjrfb", "80011").containsEntry("dyzt", "0");
        // After the row is marked printed and the amount changes, a second run updates the same
        // row. queryForMap would fail on two rows, so exactly one row remains, with 350.00 and
        // dyzt back to 0.
        sql("update uf_pldy set dyzt = '1' where lcid = '81600'", "update bill_hrmfinance set amount = 350 where id = 81601");
        esb("EsbRpc_fnaExpenseReportToPrintEbApp", params).andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForMap("select bxzje, dyzt from uf_pldy where lcid = '81600'")).containsEntry("bxzje", "350.00").containsEntry("dyzt", "0");
    }

    @Test
    void expenseToPldyEbRouteWritesPrintRowsInTheBackground() throws Exception {
        expenseRequest(81700, 81690, "resourceid, amount", "80001, 80");
        sql("delete from uf_pldy where lcid = '81700'");
        // The route answers at once and writes the row in the background, hence the polling with
        // await.
        mvc.perform(post("/api/secondev/fna/expenseToPldyEb").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"requestIdList\":[\"81700\"],\"objId\":" + PRINT_OBJ + "}"))
                .andExpect(jsonPath("$.status").value(true));
        assertThat(await("select bxzje from uf_pldy where lcid = '81700'", "80.00")).isEqualTo("80.00");
    }

    @Test
    void reportToPdfStoresTheFileAndTheFingerprintOnlyWhenTheFormChanged() throws Exception {
        // Binding workflow 81890 to bill_hrmfinance lets the PDF job find the form's table.
        workflowForm(81890, 81891, "bill_hrmfinance");
        invoicedExpense(81800, "100", "80951");
        sql("update wfc_requestbase set workflowid = 81890 where requestid = 81800");
        esb("EsbRpc_fnaExpenseReportToPdf", params(81800)).andExpect(jsonPath("$.code").value(0));
        Map<String, Object> first = bill(81800);
        // formmd5 has the 32-character length of an MD5 hex digest, and field_1188321876 is
        // filled.
        assertThat((String) first.get("formmd5")).hasSize(32);
        assertThat(first.get("field_1188321876")).isNotNull();
        esb("EsbRpc_fnaExpenseReportToPdf", params(81800));
        // A second run on an unchanged form leaves field_1188321876 as it was.
        assertThat(bill(81800).get("field_1188321876")).isEqualTo(first.get("field_1188321876"));
        // Changing a detail amount must change the fingerprint on the next run.
        sql("update bill_expenseDetail set feesum = 90 where id = 81810");
        esb("EsbRpc_fnaExpenseReportToPdf", params(81800));
        assertThat(bill(81800).get("formmd5")).isNotEqualTo(first.get("formmd5"));
    }

    @Test
    void batchGeneratePdfAndBatchEmptyMd5RoutesSetAndClearTheFingerprint() throws Exception {
        workflowForm(100003460000000060L, 81891, "bill_hrmfinance");
        invoicedExpense(81900, "100", "80951");
        sql("update wfc_requestbase set workflowid = 100003460000000060 where requestid = 81900");
        // data reports 1 request taken. Generation runs in the background, so await waits for both
        // columns to be set.
        mvc.perform(post("/api/secondev/fna/batchGeneratePdf").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"requestIdList\":[\"81900\"],\"isRegeneration\":true}"))
                .andExpect(jsonPath("$.data").value(1));
        assertThat(await("select count(*) from bill_hrmfinance where id = 81901 and formmd5 is not null and field_1188321876 is not null", 1)).hasToString("1");
        mvc.perform(post("/api/secondev/fna/batchEmptyMd5").contentType(MediaType.APPLICATION_JSON).content("{\"requestIdList\":[\"81900\"]}"))
                .andExpect(jsonPath("$.data").value(1));
        assertThat(bill(81900).get("formmd5")).isNull();
    }

    @Test
    void invoiceCheckRouteSetsTheElectronicInvoiceMarksForTheCreator() throws Exception {
        invoicedExpense(82000, "100", "80951");
        // The mark is set to "0" and sfqdp to '0' first, so the assertions prove the route set
        // both to "1". data[0] echoes the processed request id.
        sql("update bill_hrmfinance set field_1700397263 = '0' where id = 82001", "delete from uf_pldy where id = 82001",
                "insert into uf_pldy (id, lcid, sfqdp, is_delete, tenant_key) values (82001, '82000', '0', 0, 't8fna')");
        mvc.perform(post("/api/secondev/fna/invoiceCheck").contentType(MediaType.APPLICATION_JSON).content("{\"requestIdList\":[\"82000\"]}"))
                .andExpect(jsonPath("$.data[0]").value("82000"));
        assertThat(bill(82000).get("field_1700397263")).isEqualTo("1");
        assertThat(jdbc.queryForObject("select sfqdp from uf_pldy where id = 82001", String.class)).isEqualTo("1");
    }
}
