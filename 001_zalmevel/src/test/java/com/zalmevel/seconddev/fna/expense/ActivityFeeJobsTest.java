/*
 * Tests the activity-fee routes end to end against the database of tenant t8fna. Each call goes
 * through esb or a MockMvc route, and the test then reads uf_hdfzxqkb, uf_yghdxfjl and
 * formtable_main_106 back to check the result. The fixture resets two fee rows and one activity
 * before every test, so each test starts from the same balances. The activity applies 300 for
 * department 80010, which with its child department 80012 covers employees 80001 and 80002. Most
 * numbers below come from splitting that 300, or what is left of it, evenly between the two.
 */
package com.zalmevel.seconddev.fna.expense;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Activity fees: the yearly per-person amounts (uf_hdfzxqkb), freezing and releasing them for an
 * activity application (formtable_main_106), spending them through expense and cafe requests,
 * and the clean-up routes. Employees 80001 (department 80010) and 80002 (80012, below 80010).
 */
class ActivityFeeJobsTest extends FnaHostTest {

    /**
     * Current calendar year as text. It fills the nd column, the July active_date of 80002 and the
     * expected error message, so the fee rows and the routes that look up "this year" agree on the
     * year.
     */
    private static final String YEAR = String.valueOf(LocalDate.now().getYear());

    /**
     * objId added by withObj to the parameters of the routes that move balances. It is passed as
     * given and never checked in these tests.
     */
    private static final long LOG_OBJ = 100002760000002256L;

    /**
     * Runs before every test. It recreates department 80012 under 80010 and employee 80002 in it,
     * wipes all t8fna fee rows and fee records, and then builds the fixed starting state from the
     * lines below.
     */
    @BeforeEach
    void fixture() {
        currentUser();
        sql("delete from employee where id in (80002, 80003)", "delete from department where id = 80012",
                "insert into department (id, name, code, parent, subcompanyid, tenant_key) values (80012, 'fna child', 'D80012', 80010, 80011, 't8fna')",
                "insert into employee (id, username, name, job_num, department, status, type, sec_level, tenant_key, active_date) "
                        + "values (80002, 'fna two', 'fna two', 'J80002', 80012, 'normal', 'inside', 10, 't8fna', '" + YEAR + "-07-15')",
                "delete from uf_hdfzxqkb where tenant_key = 't8fna'", "delete from uf_yghdxfjl where tenant_key = 't8fna'");
        // 80301 starts with ndkyje and kyys at 1000, and 80302 with ndkyje 500 but kyys 1000. Both
        // start with djzys 0, which is the baseline every later balance assertion starts from.
        fee(80301, "80001", "80010", "1000", "1000", "0");
        fee(80302, "80002", "80012", "500", "1000", "0");
        // Activity request 80400 has form row 80401 in formtable_main_106. It applies 300 (sqje)
        // for department 80010, dated today (jhsj), with hdnr '1' and sfysy '0' (unused). Tests
        // change hdnr, sfysy, sqje or jhsj to choose a case.
        workflowForm(80200, 80201, "formtable_main_106");
        request(80400, 80200);
        row("formtable_main_106", 80400, 80401, "fycdbm, sqje, jhsj, hdnr, sfysy, create_time",
                "'80010', 300, '" + LocalDate.now() + "', '1', '0', now()");
    }

    /**
     * Inserts one fee row for YEAR with hdlx '0'. The ndkyje argument is written to both ndkyje
     * and syys. The amounts are pasted into the SQL unquoted, so they must be numeric text.
     */
    private void fee(long id, String ry, String bm, String ndkyje, String kyys, String djzys) {
        sql("insert into uf_hdfzxqkb (id, ry, bm, nd, hdlx, ndkyje, syys, kyys, djzys, is_delete, tenant_key) values ("
                + id + ", '" + ry + "', '" + bm + "', '" + YEAR + "', '0', " + ndkyje + ", " + ndkyje + ", " + kyys + ", " + djzys + ", 0, 't8fna')");
    }

    /**
     * Inserts a czdz '0' record with sfysf '0' for YEAR, always linked to activity row 80401
     * through lcsjid. These are the same kind of records the freeze writes, so release and
     * settlement tests can start from an already frozen amount.
     */
    private void frozenRecord(String ry, String jebd) {
        sql("insert into uf_yghdxfjl (ry, jebd, lcsjid, czdz, sfysf, nd, is_delete, tenant_key) values ('"
                + ry + "', " + jebd + ", '80401', '0', '0', '" + YEAR + "', 0, 't8fna')");
    }

    /**
     * The column name is concatenated into the SQL, so callers pass only literal column names.
     */
    private BigDecimal feeColumn(long id, String column) {
        return jdbc.queryForObject("select " + column + " from uf_hdfzxqkb where id = " + id, BigDecimal.class);
    }

    private String activityUsed() {
        return jdbc.queryForObject("select sfysy from formtable_main_106 where id = 80401", String.class);
    }

    /**
     * Same parameters as params(requestId) plus objId. It is used for the routes that change fee
     * balances; the status-only routes get plain params.
     */
    private Map<String, Object> withObj(long requestId) {
        Map<String, Object> params = params(requestId);
        params.put("objId", LOG_OBJ);
        return params;
    }

    /**
     * Replaces the fee rows with two yearly standards, 1000 for hdlx '0' and 600 for hdlx '1'. Ten
     * extra employees 80020 to 80029 in 80010 are active since 2020, so with 80001 and 80002 there
     * are 12 employees and 12 × 2 = 24 rows to expect.
     */
    @Test
    void initPersonActivityFeeGivesEachEmployeeTheYearsShareOfEachStandard() throws Exception {
        sql("delete from uf_hdfzxqkb where tenant_key = 't8fna'", "delete from uf_hdfqjsz where tenant_key = 't8fna'",
                "insert into uf_hdfqjsz (nd, hdlx, jebz, is_delete, tenant_key) values ('" + YEAR + "', '0', 1000, 0, 't8fna'), ('"
                        + YEAR + "', '1', 600, 0, 't8fna')", "delete from employee where id between 80020 and 80029");
        for (int id = 80020; id < 80030; id++) {
            sql("insert into employee (id, username, department, status, type, sec_level, tenant_key, active_date) values ("
                    + id + ", 'fna " + id + "', 80010, 'normal', 'inside', 10, 't8fna', '2020-01-01')");
        }
        // The route takes a jobNum as well as the tenant; J80001 is the job number given to
        // employee 80001's fixture.
        Map<String, Object> params = params(0);
        params.put("jobNum", "J80001");
        esb("EsbRpc_initPersonActivityFee", params).andExpect(jsonPath("$.code").value(0));
        // one background batch per standard, at the same time: every row of the 12 employees is written
        assertThat(await("select count(*) from uf_hdfzxqkb where (ry in ('80001', '80002') or ry between '80020' and '80029') "
                + "and tenant_key = 't8fna'", 24)).hasToString("24");
        // The extra employees are removed as soon as the rows exist, so they do not linger for
        // other tests; the per-row checks below only look at 80001 and 80002.
        sql("delete from employee where id between 80020 and 80029");
        // 80001 is active all year (12 months of 1000); 80002 from July (6/12 = 0.50 of 1000, of 600).
        assertThat(await("select ndkyje from uf_hdfzxqkb where ry = '80002' and hdlx = '0' and tenant_key = 't8fna'", "500.00")).hasToString("500.00");
        assertThat(await("select kyys from uf_hdfzxqkb where ry = '80001' and hdlx = '0' and tenant_key = 't8fna'", "1000.00")).hasToString("1000.00");
        assertThat(await("select ndkyje from uf_hdfzxqkb where ry = '80002' and hdlx = '1' and tenant_key = 't8fna'", "300.00")).hasToString("300.00");
    }

    @Test
    void initPersonActivityFeeRouteFailsWithoutAStandardForTheYear() throws Exception {
        // With no uf_hdfqjsz row for the year, the HTTP route still answers, but with code -1 and
        // the expected message inside data.
        sql("delete from uf_hdfqjsz where tenant_key = 't8fna'");
        mvc.perform(post("/api/secondev/fna/initPersonActivityFee").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"tenantKey\":\"t8fna\",\"jobNum\":\"J80001\"}"))
                .andExpect(jsonPath("$.data.code").value(-1))
                .andExpect(jsonPath("$.data.msg").value(YEAR + "年度启用金额标准不存在"));
    }

    /**
     * The three form_field ids become the keys field80211, field80212 and field80213 of the
     * answer. With kyys set to 400 and 500, the department total is ndkyje 1000 + 500 = 1500, the
     * remaining amount is kyys 400 + 500 = 900, and the used amount is 1500 − 900 = 600. The sums
     * include child department 80012.
     */
    @Test
    void getTotalByDeptIdSumsTheDepartmentAndItsChildren() throws Exception {
        sql("delete from form_field where id in (80211, 80212, 80213)",
                "insert into form_field (id, form_id, data_key, tenant_key, is_delete) values (80211, 80201, 'bmys', 't8fna', 0), "
                        + "(80212, 80201, 'bmyyje', 't8fna', 0), (80213, 80201, 'bmsyje', 't8fna', 0)",
                "update uf_hdfzxqkb set kyys = 400 where id = 80301", "update uf_hdfzxqkb set kyys = 500 where id = 80302");
        mvc.perform(get("/api/secondev/fna/getTotalByDeptIdCmd").param("workflowId", "80200").param("hdlx", "1").param("departmentId", "80010"))
                .andExpect(jsonPath("$.data.datas.field80211.value").value("1500.00"))
                .andExpect(jsonPath("$.data.datas.field80212.value").value("600.00"))
                .andExpect(jsonPath("$.data.datas.field80213.value").value("900.00"));
    }

    /**
     * The 300 of activity 80400 is split between the two employees of 80010 and its child, 150
     * each. So 80301 kyys goes from 1000 to 850, 80302 djzys goes from 0 to 150, and two czdz '0'
     * records of 150 are written.
     */
    @Test
    void activityFeeFreezeMovesAnEvenShareFromAvailableToFrozen() throws Exception {
        esb("EsbRpc_activityFeeFreeze", withObj(80400)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("850");
        assertThat(feeColumn(80302, "djzys")).isEqualByComparingTo("150");
        assertThat(jdbc.queryForList("select jebd from uf_yghdxfjl where lcsjid = '80401' and czdz = '0' and tenant_key = 't8fna'", BigDecimal.class))
                .hasSize(2).allSatisfy(jebd -> assertThat(jebd).isEqualByComparingTo("150"));
    }

    @Test
    void activityFeeFreezeFailsWhenTheDepartmentHasNoFeeRows() throws Exception {
        // With no fee rows at all, the freeze has nobody to charge, so it fails with code -1 and
        // the expected message.
        sql("delete from uf_hdfzxqkb where tenant_key = 't8fna'");
        esb("EsbRpc_activityFeeFreeze", withObj(80400))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("未查询到员工活动费执行情况数据"));
    }

    /**
     * Starts from the state a freeze would leave: 150 moved from kyys to djzys, plus the matching
     * record. The release moves 150 back (kyys 1000, djzys 0). It marks the freeze record deleted
     * (is_delete 1) and adds a czdz '1' record with sfysf '1'.
     */
    @Test
    void employeeReleaseGivesTheFrozenAmountBack() throws Exception {
        sql("update uf_hdfzxqkb set kyys = 850, djzys = 150 where id = 80301");
        frozenRecord("80001", "150");
        esb("EsbRpc_employeeRelease", withObj(80400)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
        assertThat(feeColumn(80301, "djzys")).isEqualByComparingTo("0");
        assertThat(jdbc.queryForObject("select count(*) from uf_yghdxfjl where lcsjid = '80401' and czdz = '0' and is_delete = 1", Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select sfysf from uf_yghdxfjl where lcsjid = '80401' and czdz = '1'", String.class)).isEqualTo("1");
    }

    /**
     * The frozen record carries last year in nd, so the release targets last year's fee row 80305.
     * Its djzys drops from 150 to 0, while this year's row 80301 keeps djzys 0.
     */
    @Test
    void employeeReleaseGivesLastYearsFrozenAmountBackToLastYearsRow() throws Exception {
        String lastYear = String.valueOf(Integer.parseInt(YEAR) - 1);
        sql("insert into uf_hdfzxqkb (id, ry, bm, nd, hdlx, ndkyje, syys, kyys, djzys, is_delete, tenant_key) values (80305, '80001', '80010', '"
                        + lastYear + "', '0', 1000, 1000, 850, 150, 0, 't8fna')",
                "insert into uf_yghdxfjl (ry, jebd, lcsjid, czdz, sfysf, nd, is_delete, tenant_key) values ('80001', 150, '80401', '0', '0', '"
                        + lastYear + "', 0, 't8fna')");
        esb("EsbRpc_employeeRelease", withObj(80400)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80305, "djzys")).isEqualByComparingTo("0");
        assertThat(feeColumn(80301, "djzys")).isEqualByComparingTo("0");
    }

    /**
     * The second frozen record names 89999, who has no fee row, so the call fails with -1. 80301
     * must still show 850/150 and both records stay undeleted, meaning the release of 80001's 150
     * made before the failure is not kept.
     */
    @Test
    void employeeReleaseKeepsNoBalanceUpdateWhenALaterRecordFails() throws Exception {
        sql("update uf_hdfzxqkb set kyys = 850, djzys = 150 where id = 80301");
        frozenRecord("80001", "150");
        frozenRecord("89999", "150");
        esb("EsbRpc_employeeRelease", withObj(80400)).andExpect(jsonPath("$.code").value(-1));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("850");
        assertThat(feeColumn(80301, "djzys")).isEqualByComparingTo("150");
        assertThat(jdbc.queryForObject("select count(*) from uf_yghdxfjl where lcsjid = '80401' and is_delete = 0", Integer.class)).isEqualTo(2);
    }

    @Test
    void leaveAboutClearsTheLeaversAvailableAmount() throws Exception {
        // A form row in formtable_main_lz with resource_n '80001' marks 80001 as leaving. Only
        // 80301's kyys drops to 0; 80302 keeps its 1000.
        workflowForm(80500, 80501, "formtable_main_lz");
        request(80510, 80500);
        row("formtable_main_lz", 80510, 80511, "resource_n", "'80001'");
        esb("EsbRpc_leaveAbout", params(80510)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("0");
        assertThat(feeColumn(80302, "kyys")).isEqualByComparingTo("1000");
    }

    /** An expense request 80600 of department 80010 whose detail row claims 200 against activity 80400. */
    private void expenseOnActivity() {
        // The claim of 200 is below the activity's 300, which is what the passing checks rely on.
        expenseRequest(80600, 1, "departmentid, amount", "80010, 200");
        expenseDetail(80600, 80610, "data_index, relaterequest, shenqingje, feesum", "1, '80400', 200, 200");
    }

    @Test
    void activityCheckStatusPassesAnUnusedActivityThatCoversTheClaim() throws Exception {
        expenseOnActivity();
        esb("EsbRpc_activityCheckStatus", params(80600)).andExpect(jsonPath("$.code").value(0));
    }

    /**
     * Three rejections in turn, each on the same claim of 200: an activity already used (sfysy
     * '1'), one with hdnr '3', and finally one of content '1' whose sqje of 100 is below the
     * claim. Each step resets the field the previous step changed, so only one condition fails at
     * a time.
     */
    @Test
    void activityCheckStatusRejectsUsedCafeOrTooSmallActivities() throws Exception {
        expenseOnActivity();
        sql("update formtable_main_106 set sfysy = '1' where id = 80401");
        esb("EsbRpc_activityCheckStatus", params(80600)).andExpect(jsonPath("$.msg").value("这一笔员工活动费已经使用，请确认"));
        sql("update formtable_main_106 set sfysy = '0', hdnr = '3' where id = 80401");
        esb("EsbRpc_activityCheckStatus", params(80600)).andExpect(jsonPath("$.msg").value("关联流程存在小餐厅相关活动，请确认"));
        sql("update formtable_main_106 set hdnr = '1', sqje = 100 where id = 80401");
        esb("EsbRpc_activityCheckStatus", params(80600))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("报销相关活动金额不足，请检查活动ID"));
    }

    /**
     * relaterequest may list several activity ids separated by commas. Here the two activities of
     * 300 each together cover the claim of 200.
     */
    @Test
    void activityCheckStatusPassesAClaimLinkingTwoActivities() throws Exception {
        expenseOnActivity();
        request(80420, 80200);
        row("formtable_main_106", 80420, 80421, "fycdbm, sqje, jhsj, hdnr, sfysy", "'80010', 300, '" + LocalDate.now() + "', '1', '0'");
        sql("update bill_expenseDetail set relaterequest = '80400,80420' where id = 80610");
        esb("EsbRpc_activityCheckStatus", params(80600)).andExpect(jsonPath("$.code").value(0));
    }

    /**
     * The update route sets sfysy of the linked activity to '1', and the back route sets it to
     * '0'. Both find the activity through the expense detail's relaterequest.
     */
    @Test
    void activityUpdateStatusMarksTheLinkedActivityUsed() throws Exception {
        expenseOnActivity();
        esb("EsbRpc_activityUpdateStatus", params(80600)).andExpect(jsonPath("$.code").value(0));
        assertThat(activityUsed()).isEqualTo("1");
    }

    @Test
    void activityBackStatusMarksTheLinkedActivityUnused() throws Exception {
        expenseOnActivity();
        sql("update formtable_main_106 set sfysy = '1' where id = 80401");
        esb("EsbRpc_activityBackStatus", params(80600)).andExpect(jsonPath("$.code").value(0));
        assertThat(activityUsed()).isEqualTo("0");
    }

    /**
     * hdnr '4' is the content this settlement path is tested with. 80002 holds a frozen 300 with
     * its record. Besides sharing the unclaimed 100, the settlement clears that 300 from 80302's
     * djzys and marks the activity used.
     */
    @Test
    void employeeExpenseAmountSharesTheUnclaimedRestAndSettlesTheFrozenAmount() throws Exception {
        expenseOnActivity();
        sql("update formtable_main_106 set hdnr = '4' where id = 80401", "update uf_hdfzxqkb set djzys = 300 where id = 80302");
        frozenRecord("80002", "300");
        esb("EsbRpc_employeeExpenseAmount", withObj(80600)).andExpect(jsonPath("$.code").value(0));
        // 300 applied, 200 claimed: 100 goes back, 50 to each of the two employees.
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1050");
        assertThat(feeColumn(80302, "kyys")).isEqualByComparingTo("1050");
        assertThat(feeColumn(80302, "djzys")).isEqualByComparingTo("0");
        assertThat(activityUsed()).isEqualTo("1");
    }

    /**
     * Raising the request's amount to 400 makes the claim exceed the 300 applied, so the
     * settlement is refused with the expected message.
     */
    @Test
    void employeeExpenseAmountRejectsAClaimAboveTheActivity() throws Exception {
        expenseOnActivity();
        sql("update bill_hrmfinance set amount = 400 where id = 80601");
        esb("EsbRpc_employeeExpenseAmount", withObj(80600)).andExpect(jsonPath("$.msg").value("报销相关活动金额不足，请检查"));
    }

    /**
     * A second detail row claims 400 against a second activity 80420 of only 300. The assertions
     * show nothing of the first activity's settlement is kept: 80301 stays at 1000 rather than
     * 1050, 80302 keeps djzys 300, and no czdz '2' record exists for 80401.
     */
    @Test
    void employeeExpenseAmountKeepsNoBudgetUpdateWhenALaterActivityFails() throws Exception {
        expenseOnActivity();
        sql("update formtable_main_106 set hdnr = '4' where id = 80401", "update uf_hdfzxqkb set djzys = 300 where id = 80302");
        frozenRecord("80002", "300");
        request(80420, 80200);
        row("formtable_main_106", 80420, 80421, "fycdbm, sqje, jhsj, hdnr, sfysy", "'80010', 300, '" + LocalDate.now() + "', '4', '0'");
        expenseDetail(80600, 80611, "data_index, relaterequest, shenqingje, feesum", "2, '80420', 400, 400");
        // 80400 settles first (300 applied, 200 claimed); 80420 then fails with 400 claimed on 300.
        esb("EsbRpc_employeeExpenseAmount", withObj(80600)).andExpect(jsonPath("$.msg").value("报销相关活动金额不足，请检查活动ID"));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
        assertThat(feeColumn(80302, "djzys")).isEqualByComparingTo("300");
        assertThat(jdbc.queryForObject("select count(*) from uf_yghdxfjl where lcsjid = '80401' and czdz = '2'", Integer.class)).isEqualTo(0);
    }

    /**
     * Activity 80420 is dated last December while 80400 is dated today. Linking both to one
     * expense is refused before any amount is settled.
     */
    @Test
    void employeeExpenseAmountRejectsActivitiesOfDifferentYears() throws Exception {
        expenseOnActivity();
        request(80420, 80200);
        row("formtable_main_106", 80420, 80421, "fycdbm, sqje, jhsj, hdnr, sfysy", "'80010', 300, '" + (Integer.parseInt(YEAR) - 1) + "-12-01', '4', '0'");
        expenseDetail(80600, 80611, "data_index, relaterequest, shenqingje, feesum", "2, '80420', 10, 10");
        esb("EsbRpc_employeeExpenseAmount", withObj(80600)).andExpect(jsonPath("$.msg").value("存在不在统一年度的活动申请"));
    }

    /** A cafe request 80710 that spent 200 on activity 80400 (a cafe activity, hdnr 3). */
    private void cafeRequest() {
        // Cafe request 80710 spent 200 (yczje) on activity 80400 through xglc, with yclx '1'. The
        // activity's hdnr is set to '3' to match.
        workflowForm(80700, 80701, "formtable_main_xct");
        request(80710, 80700);
        row("formtable_main_xct", 80710, 80711, "yczje, xglc, yclx", "200, '80400', '1'");
        sql("update formtable_main_106 set hdnr = '3' where id = 80401");
    }

    /**
     * The check passes for hdnr '3' and fails for '1'. Once the activity's create_time is moved
     * back to 2023, the same hdnr '1' passes again, so the content check only applies to
     * activities created after some date.
     */
    @Test
    void activityCafeCheckStatusAcceptsOnlyCafeActivities() throws Exception {
        cafeRequest();
        esb("EsbRpc_activityCafeCheckStatus", params(80710)).andExpect(jsonPath("$.code").value(0));
        sql("update formtable_main_106 set hdnr = '1' where id = 80401");
        esb("EsbRpc_activityCafeCheckStatus", params(80710)).andExpect(jsonPath("$.msg").value("活动申请流程，活动内容不是小餐厅用餐，请重新申请"));
        sql("update formtable_main_106 set create_time = '2023-01-01 00:00:00' where id = 80401");
        esb("EsbRpc_activityCafeCheckStatus", params(80710)).andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void activityCafeUpdateStatusMarksTheActivityUsed() throws Exception {
        cafeRequest();
        esb("EsbRpc_activityCafeUpdateStatus", params(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(activityUsed()).isEqualTo("1");
    }

    @Test
    void activityCafeBackStatusMarksTheActivityUnused() throws Exception {
        cafeRequest();
        sql("update formtable_main_106 set sfysy = '1' where id = 80401");
        esb("EsbRpc_activityCafeBackStatus", params(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(activityUsed()).isEqualTo("0");
    }

    /**
     * 200 of 300 spent, so 100 goes back at 50 each and both kyys become 1050. 80301's frozen 300
     * is cleared from djzys, the activity is marked used, and one czdz '2' record is written for
     * 80401.
     */
    @Test
    void cafeExpenseAmountSharesWhatWasNotSpentAndSettlesTheFrozenAmount() throws Exception {
        cafeRequest();
        sql("update uf_hdfzxqkb set djzys = 300 where id = 80301");
        frozenRecord("80001", "300");
        esb("EsbRpc_cafeExpenseAmount", withObj(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1050");
        assertThat(feeColumn(80302, "kyys")).isEqualByComparingTo("1050");
        assertThat(feeColumn(80301, "djzys")).isEqualByComparingTo("0");
        assertThat(activityUsed()).isEqualTo("1");
        assertThat(jdbc.queryForObject("select count(*) from uf_yghdxfjl where lcsjid = '80401' and czdz = '2'", Integer.class)).isEqualTo(1);
    }

    /**
     * With yclx '0' and no spent amount the route still answers 0, but changes neither balances
     * nor the activity's sfysy.
     */
    @Test
    void cafeExpenseAmountPassesARequestOfAnotherTypeWithoutASpentAmount() throws Exception {
        cafeRequest();
        sql("update formtable_main_xct set yczje = null, yclx = '0' where id = 80711");
        esb("EsbRpc_cafeExpenseAmount", withObj(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
        assertThat(activityUsed()).isEqualTo("0");
    }

    /**
     * An overspend is charged across the same two employees, the mirror of sharing back what was
     * not spent.
     */
    @Test
    void cafeExpenseAmountChargesAnOverspendToTheDepartmentsEmployees() throws Exception {
        cafeRequest();
        sql("update formtable_main_xct set yczje = 400 where id = 80711");
        esb("EsbRpc_cafeExpenseAmount", withObj(80710)).andExpect(jsonPath("$.code").value(0));
        // 400 spent on a 300 application: the 100 over is taken from both employees, 50 each.
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("950");
        assertThat(feeColumn(80302, "kyys")).isEqualByComparingTo("950");
        assertThat(activityUsed()).isEqualTo("1");
    }

    /**
     * The activity's jhsj in last year decides which rows are charged: last year's rows 80305 and
     * 80306 get the changes, this year's stay untouched.
     */
    @Test
    void cafeExpenseAmountChargesAndSharesLastYearsActivityOnLastYearsRows() throws Exception {
        cafeRequest();
        String lastYear = String.valueOf(Integer.parseInt(YEAR) - 1);
        sql("update formtable_main_106 set jhsj = '" + lastYear + "-12-20' where id = 80401",
                "update formtable_main_xct set yczje = 400 where id = 80711",
                "insert into uf_hdfzxqkb (id, ry, bm, nd, hdlx, ndkyje, syys, kyys, djzys, is_delete, tenant_key) values (80305, '80001', '80010', '"
                        + lastYear + "', '0', 1000, 1000, 1000, 0, 0, 't8fna'), (80306, '80002', '80012', '" + lastYear + "', '0', 1000, 1000, 1000, 0, 0, 't8fna')");
        // 400 spent on last year's 300 application: the 100 over is taken from last year's rows.
        esb("EsbRpc_cafeExpenseAmount", withObj(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80305, "kyys")).isEqualByComparingTo("950");
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
        // 200 spent on the 300 application: the 100 not spent goes back to last year's rows.
        sql("update formtable_main_xct set yczje = 200 where id = 80711");
        // The same request is settled a second time. 80306 was 950 after the first run; sharing
        // back 50 brings it to 1000. 80302 staying 1000 shows this year's row is still untouched.
        esb("EsbRpc_cafeExpenseAmount", withObj(80710)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80306, "kyys")).isEqualByComparingTo("1000");
        assertThat(feeColumn(80302, "kyys")).isEqualByComparingTo("1000");
    }

    /**
     * The activity is moved to last December, so the 100 not claimed goes back to last year's
     * rows: 80305 goes from 1000 to 1050, while 80301 stays 1000.
     */
    @Test
    void employeeExpenseAmountSharesLastYearsUnclaimedRestOnLastYearsRows() throws Exception {
        expenseOnActivity();
        String lastYear = String.valueOf(Integer.parseInt(YEAR) - 1);
        sql("update formtable_main_106 set hdnr = '4', jhsj = '" + lastYear + "-12-20' where id = 80401",
                "insert into uf_hdfzxqkb (id, ry, bm, nd, hdlx, ndkyje, syys, kyys, djzys, is_delete, tenant_key) values (80305, '80001', '80010', '"
                        + lastYear + "', '0', 1000, 1000, 1000, 0, 0, 't8fna'), (80306, '80002', '80012', '" + lastYear + "', '0', 1000, 1000, 1000, 0, 0, 't8fna')");
        // 300 applied last year, 200 claimed: the 100 not claimed goes back to last year's rows.
        esb("EsbRpc_employeeExpenseAmount", withObj(80600)).andExpect(jsonPath("$.code").value(0));
        assertThat(feeColumn(80305, "kyys")).isEqualByComparingTo("1050");
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
    }

    /**
     * Employee 80003 has sec_level -1, unlike the 10 of the fixture employees. Cleaning takes that
     * row's yearly 300 out of its kyys (1000 → 700) and sets ndkyje to 0. 80301 of an ordinary
     * employee is left alone.
     */
    @Test
    void cleanFeeDataTakesTheYearlyAmountOfDisabledEmployees() throws Exception {
        sql("insert into employee (id, username, job_num, department, status, type, sec_level, tenant_key) "
                + "values (80003, 'fna off', 'J80003', 80010, 'normal', 'inside', -1, 't8fna')");
        fee(80303, "80003", "80010", "300", "1000", "0");
        mvc.perform(get("/api/secondev/fna/cleanFeeData").param("isCleanUp", "true")).andExpect(jsonPath("$.data").value(true));
        assertThat(feeColumn(80303, "kyys")).isEqualByComparingTo("700");
        assertThat(feeColumn(80303, "ndkyje")).isEqualByComparingTo("0");
        assertThat(feeColumn(80301, "kyys")).isEqualByComparingTo("1000");
    }

    /**
     * A fee row for 89999, who has no employee row, gets is_delete 3; 80301 of an existing
     * employee stays 0.
     */
    @Test
    void cleanNotExistEmpFeeDeletesRowsOfUnknownEmployees() throws Exception {
        fee(80304, "89999", "80010", "300", "300", "0");
        mvc.perform(get("/api/secondev/fna/cleanNotExistEmpFee").param("isCleanUp", "true")).andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("select is_delete from uf_hdfzxqkb where id = 80304", Integer.class)).isEqualTo(3);
        assertThat(jdbc.queryForObject("select is_delete from uf_hdfzxqkb where id = 80301", Integer.class)).isEqualTo(0);
    }

    @Test
    void bakDataCopiesTheFeeRowsIntoTheBackup() throws Exception {
        // The backup rows are removed first, so the kyys of 1000 read afterwards can only have
        // come from this bakData call.
        sql("delete from uf_uf_hdfzxqkb_bak where id in (80301, 80302)");
        mvc.perform(get("/api/secondev/fna/bakData")).andExpect(jsonPath("$.data.status").value("OK"));
        assertThat(jdbc.queryForObject("select kyys from uf_uf_hdfzxqkb_bak where id = 80302", BigDecimal.class)).isEqualByComparingTo("1000");
    }

    @Test
    void updateSfysyRouteMarksTheRequestsActivityUnused() throws Exception {
        // The backup rows are cleared here too. The count of 0 afterwards shows updateSfysy only
        // resets the activity's sfysy and writes no backup.
        sql("update formtable_main_106 set sfysy = '1' where id = 80401", "delete from uf_uf_hdfzxqkb_bak where id in (80301, 80302)");
        mvc.perform(get("/api/secondev/fna/updateSfysy").param("requestId", "80400")).andExpect(jsonPath("$.status").value(true));
        assertThat(activityUsed()).isEqualTo("0");
        assertThat(jdbc.queryForObject("select count(*) from uf_uf_hdfzxqkb_bak where id = 80301", Integer.class)).isEqualTo(0);
    }
}
