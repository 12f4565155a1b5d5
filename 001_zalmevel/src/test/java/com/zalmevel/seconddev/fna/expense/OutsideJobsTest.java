/*
 * Exercises jobs that send data outward: invoice applications of workflow 82100 become
 * invoice_head rows in the data system, and expense requests become vouchers for the ERP. Each
 * test seeds a request and calls a job through esb with params built from the request id,
 * sometimes with overrides such as server URLs or a service key. It then inspects what DATA_SYSTEM
 * or U8 received and the local logs uf_qc_exception_statics and uf_fexs_hqer_voucher_log. One test
 * calls the HTTP route through mvc instead.
 */
package com.zalmevel.seconddev.fna.expense;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Jobs that call outside servers: invoice rows to the data system (stubs/datasystem), vouchers to
 * the ERP (stubs/u8).
 */
class OutsideJobsTest extends FnaHostTest {

    /**
     * Recreates node 82120 of workflow 82100 (nodetype 1) and removes the current-node rows of
     * every request id used here, so each test can insert its own.
     */
    @BeforeEach
    void fixture() {
        currentUser();
        workflowForm(82100, 82101, "formtable_main_kp");
        sql("delete from wfp_node where id = 82120", "delete from wfc_currentnode where requestid in (82110, 82130, 82140, 82150, 82160, 82170)",
                "insert into wfp_node (id, workflowid, nodetype, tenant_key) values (82120, 82100, 1, 't8fna')");
    }

    /** An invoice application of workflow 82100 at node 82120 with the given form columns. */
    private void invoiceApplication(long requestId, String columns, String values) {
        // The current node is 82120, which the first invoice test expects back as currentnodeid;
        // the form row's id is requestId + 1.
        request(requestId, 82100);
        sql("insert into wfc_currentnode (requestid, nodeid, nodetype, tenant_key) values (" + requestId + ", 82120, 1, 't8fna')");
        row("formtable_main_kp", requestId, requestId + 1, columns, values);
    }

    /**
     * Returns the one invoice_head row held for the request; asserting size 1 also shows that a
     * repeated push updated that row instead of adding another.
     */
    private Map<String, String> invoiceHead(long requestId) {
        List<Map<String, String>> rows = DATA_SYSTEM.rows("invoice_head");
        rows.removeIf(row -> !String.valueOf(requestId).equals(row.get("requestid")));
        assertThat(rows).hasSize(1);
        return rows.get(0);
    }

    @Test
    void createInvoiceWritesTheInvoiceHeadIntoTheDataSystemAndLogsThePush() throws Exception {
        // bz is expected as 'order 9 J80001': the ddh value, then ' J', then resource_n 80001.
        // sqbh comes from description and khmc from desc1.
        invoiceApplication(82110, "description, begindate, desc1, sh, ddh, resource_n", "'SQ82110', '2024-05-01', '客户甲', 'TAX1', 'order 9', '80001'");
        esb("EsbRpc_createInvoice", params(82110)).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82110)).containsEntry("sqbh", "SQ82110").containsEntry("khmc", "客户甲")
                .containsEntry("bz", "order 9 J80001").containsEntry("workflowid", "82100").containsEntry("currentnodeid", "82120");
        // push_status '1' in uf_qc_exception_statics records the successful push.
        assertThat(jdbc.queryForObject("select count(*) from uf_qc_exception_statics where source_request_id = '82110' and push_status = '1'", Integer.class))
                .isPositive();
    }

    @Test
    void createInvoiceFailsOverToTheOtherSystemAndRecordsTheFailure() throws Exception {
        invoiceApplication(82130, "description, desc1", "'SQ82130', '客户乙'");
        // Earlier statics rows for 82130 are removed so that the '-1' found below comes from this
        // run.
        sql("delete from uf_qc_exception_statics where source_request_id = '82130'");
        Map<String, Object> params = params(82130);
        // systemurl1 points at port 1 on the loopback host, where the first push is expected to
        // fail. The row still arrives through the other system, so the job reports code 0 and logs
        // push_status -1 for the failed attempt.
        params.put("systemurl1", "http://127.0.0.1:1/apply/datasystem/deal.jsp");
        esb("EsbRpc_createInvoice", params).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82130)).containsEntry("khmc", "客户乙");
        assertThat(jdbc.queryForList("select push_status from uf_qc_exception_statics where source_request_id = '82130'", String.class))
                .contains("-1");
    }

    @Test
    void createInvoiceFailsWhenNeitherSystemTakesTheRow() throws Exception {
        invoiceApplication(82170, "description, desc1", "'SQ82170', '客户己'");
        Map<String, Object> params = params(82170);
        // With both URLs on port 1, no system takes the row and the job returns -1.
        params.put("systemurl1", "http://127.0.0.1:1/apply/datasystem/deal.jsp");
        params.put("systemurl2", "http://127.0.0.1:1/apply/datasystem/deal.jsp");
        esb("EsbRpc_createInvoice", params).andExpect(jsonPath("$.code").value(-1));
    }

    @Test
    void createInvoiceInConcurrentModeOnlyMarksTheExistingInvoiceDeleted() throws Exception {
        // Adds a concurrentFlag field with option value '1' to form 82101, so the form row below
        // can carry the flag.
        sql("delete from form_field where id = 82102", "delete from field_option where id = 82103",
                "insert into form_field (id, form_id, data_key, tenant_key, is_delete) values (82102, 82101, 'concurrentFlag', 't8fna', 0)",
                "insert into field_option (id, field_id, value_key, name, tenant_key) values (82103, 82102, '1', '是', 't8fna')");
        invoiceApplication(82160, "description, desc1, concurrentFlag", "'SQ82160', '客户戊', '1'");
        // The first push, without useconcurrentFlag, leaves no deleted key on the head.
        esb("EsbRpc_createInvoice", params(82160)).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82160)).doesNotContainKey("deleted");
        Map<String, Object> params = params(82160);
        // With useconcurrentFlag '1', the second push keeps the same single head (sqbh unchanged)
        // and only sets deleted to '1'.
        params.put("useconcurrentFlag", "1");
        esb("EsbRpc_createInvoice", params).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82160)).containsEntry("deleted", "1").containsEntry("sqbh", "SQ82160");
    }

    @Test
    void createInvoiceQysTakesTheCustomerAndContractFromItsForm() throws Exception {
        // This variant reads khmc from gsmc and hth from fph. With no ddh, bz is just ' J' plus
        // sqr, giving ' J80001'.
        invoiceApplication(82140, "description, gsmc, fph, sqr", "'SQ82140', '公司丙', 'HT-1', '80001'");
        esb("EsbRpc_createInvoiceQYS", params(82140)).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82140)).containsEntry("khmc", "公司丙").containsEntry("hth", "HT-1").containsEntry("bz", " J80001");
    }

    @Test
    void createInvoiceQysInterfaceCopiesTheFormsInvoiceFields() throws Exception {
        // The interface variant copies sqbh, khmc, je and htlx from same-named form columns; the
        // amount text passes through unchanged.
        invoiceApplication(82150, "sqbh, khmc, khsh, je, htlx", "'SQ82150', '公司丁', 'TAX4', '壹佰元', '2'");
        esb("EsbRpc_createInvoiceQysInterface", params(82150)).andExpect(jsonPath("$.code").value(0));
        assertThat(invoiceHead(82150)).containsEntry("sqbh", "SQ82150").containsEntry("khmc", "公司丁")
                .containsEntry("je", "壹佰元").containsEntry("htlx", "2");
    }

    /** An expense request paid in cash: one 113.00 detail line on subject 80901 (660201), booked for voucher subject 82290 (set 001). */
    private void voucherExpense(long requestId, String invoice) {
        // Recreates subject 80901 ('6602 办公费', account 660201, with resource and department
        // accounting on), two decimal places for the tenant, voucher subject row 82290 with set
        // '001', and invoice 82295 with a total of 113.00 whose ext holds a tax of 13.00.
        sql("delete from fexs_subject where id = 80901", "delete from fexs_decimalpalces where tenant_key = 't8fna'",
                "delete from formtable_main_568 where id = 82290", "delete from inc_invoice where id = 82295",
                "insert into fexs_subject (id, subject_name, account_subject_number, resouce_account, department_account, project_account, tenant_key) "
                        + "values (80901, '6602 办公费', '660201', '1', '1', '0', 't8fna')",
                "insert into fexs_decimalpalces (id, decimalpalces, tenant_key) values (82291, 2, 't8fna')",
                "insert into formtable_main_568 (id, mc, nd, zt, tenant_key) values (82290, 'subject 82290', '', '001', 't8fna')",
                "insert into inc_invoice (id, tenant_key, number, type, iele, total, orf, attr, ext) "
                        + "values (82295, 't8fna', 'N82295', 1, 1, 113.00, 1, 1, '{\"ttax\":\"13.00\"}')");
        // field_1385508322 points the request at row 82290, whose set '001' shows up in the
        // voucher key UFDATA_001_/<request id>.
        expenseRequest(requestId, 1, "resourceid, debitledgeid, accountingperiod, field_1385508322", "80001, '1', '2024-05', '82290'");
        // One detail line of 113 on subject 80901; field_1477022998 holds the invoice id, or is
        // empty when no invoice is attached.
        expenseDetail(requestId, requestId + 10, "data_index, feetypeid, feesum, field_1477022998", "1, '80901', 113, '" + invoice + "'");
    }

    @Test
    void pushVoucherSendsABalancedVoucherWithTheTaxOnItsOwnLine() throws Exception {
        voucherExpense(82200, "82295");
        // Customer 82296 is linked to the request's bill row 82201, so its name 'ACME' appears in
        // the abstracts.
        sql("delete from customer where id = 82296", "insert into customer (id, name, tenant_key) values (82296, 'ACME', 't8fna')",
                "update bill_hrmfinance set field_1772107054 = '82296', field_1707022303 = '80001' where id = 82201");
        esb("EsbRpc_fnaPushVoucher", params(82200)).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("1"));
        String voucher = U8.getVouchers().get("UFDATA_001_/82200");
        // The 113.00 invoice splits into a 100.00 debit on 660201 and a 13.00 tax debit on
        // 22210103, balanced by a 113.00 credit on 100101. The abstract joins the user name, '报销',
        // the customer and the subject name without its leading '6602 '; the second abstract adds
        // '发票号' and the invoice number.
        assertThat(voucher).contains("<account_code>660201</account_code>", "<primary_debit_amount>100.00</primary_debit_amount>",
                "<account_code>22210103</account_code>", "<primary_debit_amount>13.00</primary_debit_amount>",
                "<account_code>100101</account_code>", "<primary_credit_amount>113.00</primary_credit_amount>",
                "<abstract>fna user报销ACME办公费</abstract>", "<abstract>fna user报销ACME办公费发票号N82295</abstract>", "<enter>fna user</enter>");
        // The newest voucher log row for the request must show push_status '1'.
        assertThat(jdbc.queryForObject("select push_status from uf_fexs_hqer_voucher_log where request_id = '82200' order by id desc limit 1", String.class))
                .isEqualTo("1");
    }

    @Test
    void pushVoucherKeepsTwoDecimalsWithoutADecimalSetting() throws Exception {
        voucherExpense(82220, "");
        // With no decimal setting, the amount is still written with two decimals as 113.00.
        sql("delete from fexs_decimalpalces where tenant_key = 't8fna'");
        esb("EsbRpc_fnaPushVoucher", params(82220)).andExpect(jsonPath("$.code").value(0));
        assertThat(U8.getVouchers().get("UFDATA_001_/82220")).contains("<primary_credit_amount>113.00</primary_credit_amount>");
    }

    @Test
    void pushVoucherRecordsWhatTheErpRefused() throws Exception {
        voucherExpense(82210, "");
        Map<String, Object> params = params(82210);
        // A wrong u8ServiceKey makes the ERP refuse. The job returns -1 with a fixed message, and
        // the log keeps push_status -1 together with the ERP's message '密钥错误'.
        params.put("u8ServiceKey", "wrong key");
        esb("EsbRpc_fnaPushVoucher", params).andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("凭证推送失败，请联系管理员"));
        assertThat(jdbc.queryForMap("select push_status, message from uf_fexs_hqer_voucher_log where request_id = '82210' order by id desc limit 1"))
                .containsEntry("push_status", "-1").containsEntry("message", "密钥错误");
    }

    @Test
    void pushVoucherRouteSendsTheListedRequests() throws Exception {
        voucherExpense(82300, "");
        // The route gets an empty JSON body, so no request id reaches it that way; after the
        // request mark is set, a voucher for 82300 is expected.
        sql("update wfc_requestbase set requestmark = 'Weaver-FYBX202305002252' where requestid = 82300");
        mvc.perform(post("/api/secondev/fna/pushVoucher").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.status").value(true));
        assertThat(U8.getVouchers().get("UFDATA_001_/82300")).contains("<primary_credit_amount>113.00</primary_credit_amount>");
    }
}
