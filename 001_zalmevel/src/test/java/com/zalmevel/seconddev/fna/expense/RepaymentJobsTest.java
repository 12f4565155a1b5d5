/*
 * Tests the repayment job against loan request 83100. A repayment's line in formtable_main_394_dt2
 * names the loan through jklc and an amount through bccxje. The job either copies the line into
 * the loan's fto_23_dt1, adds the amount to jehjxx and updates sfchwb, or refuses when the amount
 * exceeds what the loan's other repayments leave open. Each test adjusts amounts, then checks the
 * reply code and the loan rows.
 */
package com.zalmevel.seconddev.fna.expense;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Repayments: repayment 83000 writes off 300 of loan 83100 (1000 lent, 200 repaid, archived),
 * while repayment 83050 (in progress) holds 600 of it.
 */
class RepaymentJobsTest extends FnaHostTest {

    /**
     * Id of the loan's fto_23 row and form_data_id of its fto_23_dt1 lines, equal to loan request
     * 83100 plus 5000.
     */
    private static final long LOAN_DATA = 88100;

    @BeforeEach
    void fixture() {
        currentUser();
        workflowForm(83190, 83191, "fto_23");
        sql("delete from form_table where form_id = 83192", "delete from form_field where id between 83193 and 83198",
                "insert into form_table (form_id, table_name, tenant_key) values (83192, 'fto_23_dt1', 't8fna')",
                "insert into form_field (id, form_id, sub_form_id, data_key, tenant_key) values (83193, 83191, null, 'amount', 't8fna'), "
                        + "(83194, 83191, 83192, 'loanfs', 't8fna'), (83195, 83191, 83192, 'chje', 't8fna'), (83196, 83191, 83192, 'chsj', 't8fna'), "
                        + "(83197, 83191, 83192, 'loansm', 't8fna'), (83198, 83191, 83192, 'loanlc', 't8fna')");
        request(83100, 83190);
        // The loan starts with 1000 lent and jehjxx 200. Loan 83100 gets nodetype 3 and repayment
        // 83050 nodetype 1, and 83000 gets a request log entry of logtype 2. Detail rows 83002,
        // 83061 and 83071, which only some tests add, are deleted up front.
        sql("update wfc_form_data set form_id = 83191 where requestid = 83100",
                "delete from fto_23 where id = " + LOAN_DATA, "delete from fto_23_dt1 where form_data_id = " + LOAN_DATA,
                "insert into fto_23 (id, form_data_id, amount, jehjxx, jhhjdx, sfchwb, is_delete, tenant_key) values ("
                        + LOAN_DATA + ", " + LOAN_DATA + ", 1000, 200, 200, '1', 0, 't8fna')",
                "delete from wfc_currentnode where requestid in (83000, 83050, 83100)",
                "insert into wfc_currentnode (requestid, nodeid, nodetype, tenant_key) values (83100, 1, 3, 't8fna'), (83050, 1, 1, 't8fna')",
                "delete from wfc_requestlog where requestid = 83000", "delete from formtable_main_394_dt2 where id in (83002, 83061, 83071)",
                "insert into wfc_requestlog (requestid, logtype, operatedatetime, tenant_key) values (83000, 2, '2024-05-06 10:00:00', 't8fna')");
        request(83000, 83090);
        request(83050, 83090);
        // Repayment 83000 writes off 300 with note 'back', while 83050 holds 600 of the same loan.
        row("formtable_main_394_dt2", 83000, 83001, "data_index, jklc, bccxje, cxsm", "1, 83100, 300, 'back'");
        row("formtable_main_394_dt2", 83050, 83051, "data_index, jklc, bccxje, cxsm", "1, 83100, 600, 'other'");
    }

    @Test
    void repaymentWritesTheLineOnTheLoanAndRaisesItsTotal() throws Exception {
        esb("EsbRpc_fnaRepayment", params(83000)).andExpect(jsonPath("$.code").value(0));
        // Expected line: chje 300, loansm copied from cxsm, loanlc the repayment id and loanfs
        // '1'. jehjxx rises from 200 to 500, and sfchwb stays '1' because 500 is below 1000.
        Map<String, Object> line = jdbc.queryForMap("select * from fto_23_dt1 where form_data_id = " + LOAN_DATA);
        assertThat((BigDecimal) line.get("chje")).isEqualByComparingTo("300");
        assertThat(line).containsEntry("loansm", "back").containsEntry("loanlc", "83000").containsEntry("loanfs", "1");
        Map<String, Object> loan = jdbc.queryForMap("select * from fto_23 where id = " + LOAN_DATA);
        assertThat((BigDecimal) loan.get("jehjxx")).isEqualByComparingTo("500");
        assertThat(loan.get("sfchwb")).isEqualTo("1");
    }

    @Test
    void repaymentMarksTheLoanSettledWhenTheTotalReachesTheLoan() throws Exception {
        // 700 already repaid plus this 300 reaches the 1000 lent, so sfchwb becomes '0'.
        sql("update fto_23 set jehjxx = 700 where id = " + LOAN_DATA, "update formtable_main_394_dt2 set bccxje = 100 where id = 83051");
        esb("EsbRpc_fnaRepayment", params(83000)).andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForObject("select sfchwb from fto_23 where id = " + LOAN_DATA, String.class)).isEqualTo("0");
    }

    @Test
    void repaymentCountsEveryArchivedRepaymentOfTheLoan() throws Exception {
        sql("delete from wfc_currentnode where requestid in (83060, 83070)",
                "insert into wfc_currentnode (requestid, nodeid, nodetype, tenant_key) values (83060, 1, 3, 't8fna'), (83070, 1, 3, 't8fna')");
        request(83060, 83090);
        request(83070, 83090);
        row("formtable_main_394_dt2", 83060, 83061, "data_index, jklc, bccxje, cxsm", "1, 83100, 100, 'done'");
        row("formtable_main_394_dt2", 83070, 83071, "data_index, jklc, bccxje, cxsm", "1, 83100, 100, 'done'");
        // The expected open amount of 200 equals 1000 minus the 600 held by 83050 minus 100 for
        // each of the archived repayments 83060 and 83070, and the 300 requested exceeds it.
        esb("EsbRpc_fnaRepayment", params(83000)).andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.msg").value("冲销明细中的借款流程：expense 83100；本次冲销金额（300.00）大于 本次批量提交中的未还金额（200.00），请重新填写！"));
    }

    @Test
    void repaymentSkipsALineWithoutALoan() throws Exception {
        // A second line with no jklc and amount 0; jehjxx still ends at 500, so only the loan line
        // counts.
        row("formtable_main_394_dt2", 83000, 83002, "data_index, bccxje, cxsm", "2, 0, 'empty'");
        esb("EsbRpc_fnaRepayment", params(83000)).andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForObject("select jehjxx from fto_23 where id = " + LOAN_DATA, BigDecimal.class)).isEqualByComparingTo("500");
    }

    @Test
    void repaymentRefusesMoreThanTheLoanStillOwesAndWritesNothing() throws Exception {
        sql("update formtable_main_394_dt2 set bccxje = 500 where id = 83001");
        // The requested 500 is refused against an open 400, which matches 1000 less the 600 held
        // by 83050, and fto_23_dt1 must stay empty.
        esb("EsbRpc_fnaRepayment", params(83000)).andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.msg").value("冲销明细中的借款流程：expense 83100；本次冲销金额（500.00）大于 本次批量提交中的未还金额（400.00），请重新填写！"));
        assertThat(jdbc.queryForObject("select count(*) from fto_23_dt1 where form_data_id = " + LOAN_DATA, Integer.class)).isZero();
    }
}
