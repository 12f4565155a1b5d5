/*
 * Runs the expense import jobs end to end against a seeded database. Setup describes the import
 * form and its detail table, plus the target workflow's form, start node and layout, then stores
 * one import request whose three detail lines carry two distinct titles. Each test calls a job
 * through esb and checks the code in the JSON reply, then reads the import log or the new
 * bill_hrmfinance rows. Seeded rows are deleted before they are inserted, so a rerun starts from
 * the same state.
 */
package com.zalmevel.seconddev.fna.expense;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Expense imports: import request 84000 (workflow 84090, form formtable_main_dr with lines in
 * formtable_main_dr_dt1) becomes one expense request of workflow 84190 (bill_hrmfinance) per
 * title, bearing company and subject.
 */
class ImportJobsTest extends FnaHostTest {

    /**
     * Runs before every test, and the deletes also remove whatever an earlier import created under
     * workflow 84190, so counts of requests and log rows start from zero.
     */
    @BeforeEach
    void fixture() {
        currentUser();
        workflowForm(84090, 84091, "formtable_main_dr");
        workflowForm(84190, 84191, "bill_hrmfinance");
        // The form_field delete spans 84101 to 84199, which covers every id inserted next; fields
        // with a sub_form_id sit in detail table 84092 or 84192. lclx is typed select, and bxry,
        // cdgs and cdzt are typed browser. Workflow 84190 is then tied to start node 84193
        // (nodetype 0), that node to layout 84194, and the layout to version 84195 of form 84191.
        // Form data of 84190's requests is deleted before wfc_requestbase, because that delete
        // finds its rows through wfc_requestbase.
        sql("delete from form_table where form_id in (84092, 84192)", "delete from form_field where id between 84101 and 84199",
                "insert into form_table (form_id, table_name, tenant_key) values (84092, 'formtable_main_dr_dt1', 't8fna'), (84192, 'bill_expenseDetail', 't8fna')",
                "insert into form_field (id, form_id, sub_form_id, data_key, tenant_key) values "
                        + "(84101, 84091, null, 'lclx', 't8fna'), (84102, 84091, null, 'bxry', 't8fna'), (84103, 84091, null, 'bxbm', 't8fna'), "
                        + "(84111, 84091, 84092, 'bxlcbt', 't8fna'), (84112, 84091, 84092, 'bxsy', 't8fna'), (84113, 84091, 84092, 'sqje', 't8fna'), "
                        + "(84114, 84091, 84092, 'sbje', 't8fna'), (84115, 84091, 84092, 'cdgs', 't8fna'), (84116, 84091, 84092, 'cdzt', 't8fna'), "
                        + "(84117, 84091, 84092, 'fyrq', 't8fna'), (84118, 84091, 84092, 'fykm', 't8fna'), "
                        + "(84151, 84191, null, 'resourceid', 't8fna'), (84152, 84191, null, 'departmentid', 't8fna'), (84153, 84191, null, 'description', 't8fna'), "
                        + "(84154, 84191, null, 'amount', 't8fna'), (84155, 84191, null, 'field_1630749550', 't8fna'), (84156, 84191, null, 'field_1385508322', 't8fna'), "
                        + "(84161, 84191, 84192, 'relatedate', 't8fna'), (84162, 84191, 84192, 'feetypeid', 't8fna'), (84163, 84191, 84192, 'shenqingje', 't8fna'), "
                        + "(84164, 84191, 84192, 'feesum', 't8fna')",
                "update form_field set field_type = if(id = 84101, 'select', 'browser') where id in (84101, 84102, 84115, 84116)",
                "delete from fexs_defaultwf where id = 84190", "insert into fexs_defaultwf (id, workflow_formid, tenant_key) values (84190, 84191, 't8fna')",
                "delete from wfp_node where id = 84193", "insert into wfp_node (id, workflowid, nodetype, tenant_key) values (84193, 84190, 0, 't8fna')",
                "delete from wfp_node_form_relate where nodeid = 84193", "insert into wfp_node_form_relate (nodeid, layoutid) values (84193, 84194)",
                "delete from form_layout_multiple where id = 84194", "insert into form_layout_multiple (id, version_id) values (84194, 84195)",
                "delete from form_layout_version where id = 84195",
                "insert into form_layout_version (id, form_id, name, layout_type, tenant_key) values (84195, 84191, 'expense pc', 'pc', 't8fna')",
                "delete from wfc_form_data where requestid in (select requestid from wfc_requestbase where workflowid = 84190)",
                "delete from wfc_requestbase where workflowid = 84190", "delete from uf_fexs_import_log where drlcrequestid = '84000'");
        request(84000, 84090);
        // The import form's data row id is the request id plus 5000, here 89000; the main row and
        // its detail lines are keyed by it.
        long data = 84000 + 5000;
        // The three detail lines differ only in title and amounts: two 'import A' lines (sqje 100
        // and 50, sbje 90 and 50) and one 'import C' line (30 and 30), all with the same company,
        // subject and fykm.
        sql("update wfc_form_data set form_id = 84091 where requestid = 84000",
                "delete from formtable_main_dr where id = " + data, "delete from formtable_main_dr_dt1 where form_data_id = " + data,
                "insert into formtable_main_dr (id, form_data_id, tenant_key, lclx, bxry, bxbm) values (" + data + ", " + data + ", 't8fna', '0', '80001', '80010')",
                "insert into formtable_main_dr_dt1 (id, form_data_id, tenant_key, bxlcbt, bxsy, sqje, sbje, cdgs, cdzt, fyrq, fykm) values "
                        + "(84011, " + data + ", 't8fna', 'import A', 'trip', 100, 90, '7', '9', '2024-05-02', '80901'), "
                        + "(84012, " + data + ", 't8fna', 'import A', 'trip', 50, 50, '7', '9', '2024-05-03', '80901'), "
                        + "(84013, " + data + ", 't8fna', 'import C', 'meal', 30, 30, '7', '9', '2024-05-04', '80901')");
    }

    private Map<String, Object> importParams() {
        Map<String, Object> params = params(84000);
        // zbWorkflowId names the target workflow 84190; the failure test sends the parameters
        // without it.
        params.put("zbWorkflowId", 84190);
        return params;
    }

    /**
     * Reads one column of the bill_hrmfinance row behind the workflow 84190 request with the given
     * name. queryForObject needs exactly one matching row, so a missing or duplicated request for
     * a title fails the test with an exception.
     */
    private BigDecimal newBillColumn(String requestName, String column) {
        return jdbc.queryForObject("select b." + column + " from bill_hrmfinance b join wfc_form_data d on d.dataid = b.id "
                + "join wfc_requestbase r on r.requestid = d.requestid where r.workflowid = 84190 and r.requestname = '" + requestName + "'", BigDecimal.class);
    }

    @Test
    void billHrmFinanceImportMakesOneRequestPerGroupAndLogsEachLine() throws Exception {
        esb("EsbRpc_billHrmFinanceImport", importParams()).andExpect(jsonPath("$.code").value(0));
        // Three log rows marked '成功' are expected, one per detail line; await is given the query
        // and the expected count 3.
        assertThat(await("select count(*) from uf_fexs_import_log where drlcrequestid = '84000' and sfcg = '成功'", 3)).hasToString("3");
        // 150 is sqje 100 + 50 of the two 'import A' lines and 140 is their sbje 90 + 50, so
        // amount and field_1630749550 hold sums over a title's lines.
        assertThat(newBillColumn("import A", "amount")).isEqualByComparingTo("150");
        assertThat(newBillColumn("import A", "field_1630749550")).isEqualByComparingTo("140");
        assertThat(newBillColumn("import C", "amount")).isEqualByComparingTo("30");
    }

    @Test
    void billHrmFinanceImportSecondMakesOneRequestPerGroup() throws Exception {
        esb("EsbRpc_billHrmFinanceImportSecond", importParams()).andExpect(jsonPath("$.code").value(0));
        // Two requests, because the three lines fold into the titles 'import A' and 'import C'.
        assertThat(await("select count(*) from wfc_requestbase where workflowid = 84190", 2)).hasToString("2");
        assertThat(newBillColumn("import A", "amount")).isEqualByComparingTo("150");
    }

    @Test
    void billHrmFinanceImportFailsWithoutATargetWorkflowForTheType() throws Exception {
        // Without zbWorkflowId the job answers code -1.
        esb("EsbRpc_billHrmFinanceImport", params(84000)).andExpect(jsonPath("$.code").value(-1));
    }
}
