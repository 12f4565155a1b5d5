/*
 * Drives the portal routes of the host through MockMvc against rows that rows() deletes and
 * reinserts before every test, and checks fields of the JSON answer under $.data. Every expected
 * count is worked out from those rows, whose dates are set relative to TODAY and month M, so the
 * expectations hold on any day the suite runs. The current user's managed departments come from
 * the bmfzr column of the form data that each department row links to. One test also starts the
 * attendance stub as a second Spring context and hands its address to the employee info route.
 */
package com.zalmevel.seconddev.portal;

import com.zalmevel.host.HostApplication;
import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;
import stubs.attendance.AttendanceStub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The portals' routes on the host. The current user is employee 22001 (tenant portal_t), who
 * manages department 22101 (总部) and so its sub-department 22102 (研发部); 22103 (销售部) is the
 * other top department. Employees 22011 (alice), 22012 (bob), 22014 (dave) are on the job, 22013
 * (carol) left in month M, 22015 (eve) was hired today. Hires and leaves lie in month M, about two
 * and a half years back, so that no anniversary of theirs falls near today.
 */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=22001")
@AutoConfigureMockMvc
class PortalJobsTest {

    /**
     * SQL string literal of the fixture's tenant, concatenated into every insert and delete so
     * these rows stay apart from other tenants' data.
     */
    private static final String T = "'portal_t'";
    /**
     * Tables whose tenant rows rows() wipes wholesale; employee, department, form_table and
     * form_field are left out and cleaned by id instead, which leaves their other rows alone.
     */
    private static final String[] OWN_TABLES = {"uf_portal_url_detail", "uf_ygda", "uf_rzsq", "uf_lzsq", "uf_zzsq",
            "uf_htqd", "uf_dlsq", "uf_jxsjtz", "uf_portal_pie_config", "ft_1154218872715993098",
            "formdata_template", "formdata_template_details"};

    /**
     * Taken once when the class loads, so the fixture and all tests share one day and every
     * relative date below is counted from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** The first day of month M. */
    private static final LocalDate M = TODAY.minusYears(2).minusMonths(6).withDayOfMonth(1);

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    private static String d(LocalDate date) {
        // SQL date literal: LocalDate prints as ISO yyyy-MM-dd, so the result is that text in
        // single quotes.
        return "'" + date + "'";
    }

    private static String month(LocalDate date) {
        // The yyyy-MM prefix of the ISO date, the form the month search takes and the form
        // dataSource dates are expected in.
        return date.toString().substring(0, 7);
    }

    /**
     * Runs before every test and deletes before it inserts, so each test starts from the same rows
     * even after a test has updated them, as the bmfzr test does.
     */
    @BeforeEach
    void rows() {
        for (String table : OWN_TABLES) {
            jdbc.update("delete from " + table + " where tenant_key = " + T);
        }
        // Cleared by fixed id so a rerun does not insert the same ids twice.
        jdbc.update("delete from employee where id in (22001, 22002)");
        jdbc.update("delete from department where id in (22101, 22102, 22103)");
        jdbc.update("delete from form_table where form_id = 22601");
        jdbc.update("delete from form_field where id = 22602");
        // The current user, hired 100 days ago, which is the duration test's number; boss 22002 is
        // there only as the superior whose username is expected as directSuperior.
        jdbc.update("insert into employee (id, username, job_num, department, hiredate, personnel_status, superior, tenant_key) values "
                + "(22001, 'manager', 'P001', 22102, " + d(TODAY.minusDays(100)) + ", '3', 22002, " + T + "), "
                + "(22002, 'boss', 'P002', 22101, null, '3', null, " + T + ")");
        // 总部 and 销售部 have no parent, so they are the two top departments; 研发部 hangs under 总部. The
        // formdata column links each department to its row in ft_1154218872715993098.
        jdbc.update("insert into department (id, name, parent, formdata, tenant_key) values (22101, '总部', null, 22111, " + T + "), "
                + "(22102, '研发部', 22101, 22112, " + T + "), (22103, '销售部', null, 22113, " + T + ")");
        // bmfzr names the department's head: 22001 heads 总部 through form data 22111, 销售部's row
        // names nobody and 研发部 has no row, so the managed set is 总部 plus its sub-department 研发部.
        jdbc.update("insert into ft_1154218872715993098 (form_data_id, bmfzr, tenant_key) values ('22111', 22001, " + T + "), ('22113', null, " + T + ")");
        // alice's birthday is two days ahead, thirty years back, so she is 29 today and counts
        // both in the coming-week birthdays and under 30. dave's hire date is three days ahead,
        // five years back, which gives the one anniversary. bob's yjsyjsrq 20 days ahead is the
        // one probation end. carol's zhgzr falls in M, and she is in 销售部, which 22001 does not
        // manage.
        jdbc.update("insert into uf_ygda (id, username, job_num, department, personnel_status, yglx, xl, sfgg, hiredate, birthday, zhgzr, yjsyjsrq, rzzt, htjsrq, sfzyxq, jkzyxq, tenant_key) values "
                + "(22011, 'alice', 'P011', 22101, '3', 'formal', '1', 1, " + d(M.plusDays(4)) + ", " + d(TODAY.plusDays(2).minusYears(30)) + ", null, null, 1, "
                + d(TODAY.plusDays(10)) + ", " + d(TODAY.plusDays(40)) + ", " + d(TODAY.plusDays(5)) + ", " + T + "), "
                + "(22012, 'bob', 'P012', 22102, '1', 'outsourcing', '2', 0, " + d(M.plusDays(9)) + ", " + d(TODAY.plusDays(100).minusYears(34)) + ", '', "
                + d(TODAY.plusDays(20)) + ", 1, null, " + d(TODAY.plusDays(25)) + ", null, " + T + "), "
                + "(22013, 'carol', 'P013', 22103, '6', 'formal', '1', 1, " + d(M.minusMonths(1).plusDays(9)) + ", null, '" + M.plusDays(19) + "', null, 1, null, null, null, " + T + "), "
                + "(22014, 'dave', 'P014', 22102, '5', 'formal', '3', 0, " + d(TODAY.plusDays(3).minusYears(5)) + ", " + d(TODAY.plusDays(150).minusYears(40)) + ", null, null, 1, null, null, null, " + T + "), "
                + "(22015, 'eve', 'P015', 22103, '1', 'formal', null, 0, " + d(TODAY) + ", null, null, null, 0, null, null, null, " + T + ")");
        // carol's request has lzzt 1 and flow_status 3 and is left out of the running counts.
        // bob's, with lzzt 0 and flow_status 1, is the one running leave in the HRBP to-do and in
        // resigningNumber.
        jdbc.update("insert into uf_lzsq (id, ygxm, lzqbm, sqrq, zhgzr, lzzt, flow_status, tenant_key) values "
                + "(22201, 22013, 22103, " + d(M) + ", '" + M.plusDays(19) + "', 1, 3, " + T + "), "
                + "(22202, 22012, 22102, " + d(M.plusDays(4)) + ", null, 0, 1, " + T + ")");
        // One entry request in 研发部 dated inside M, the source of entryingNumber for M and of the
        // HRBP entry count.
        jdbc.update("insert into uf_rzsq (id, ssbm, sqsj, flow_status, tenant_key) values (22301, 22102, " + d(M.plusDays(7)) + ", 0, " + T + ")");
        jdbc.update("insert into uf_zzsq (id, ygxm, flow_status, tenant_key) values (22401, 22012, 1, " + T + ")");
        // Only alice's request (flow_status 2) is expected in the sign count; bob's has
        // flow_status 3.
        jdbc.update("insert into uf_htqd (id, ygxm, flow_status, tenant_key) values (22501, 22011, 2, " + T + "), (22502, 22012, 3, " + T + ")");
        // Link targets keyed by portal, component and detail key, expected back as the *Url
        // fields. getTeamMemorialDay has no row, which is why its link is expected to begin with
        // null.
        jdbc.update("insert into uf_portal_url_detail (id, portal_key, component_key, detail_key, url_address, tenant_key) values "
                + "(22701, 'managerPortal', 'getBasicPersonnel', 'onJobNumber', '/sp/onjob', " + T + "), "
                + "(22702, 'hrbpPortal', 'getToDo', 'entry', '/sp/entry', " + T + "), "
                + "(22703, 'sscPortal', 'getExpirationReminder', 'contractExpiration', '/sp/contract', " + T + "), "
                + "(22704, 'managerPortal', 'getEducationInfo', 'education', '/sp/education', " + T + "), "
                + "(22705, 'employeePortal', 'getEmployeeInfo', 'leave', '/sp/leave', " + T + ")");
        // Education segments group comma-separated xl values, and age segments are bounded by
        // start_index and end_index with one bound left null.
        jdbc.update("insert into uf_portal_pie_config (id, pie_type, name, education_ids, start_index, end_index, show_order, tenant_key) values "
                + "(22801, 'education', '本科及以上', '1,2', null, null, 1, " + T + "), (22802, 'education', '其他', '3', null, null, 2, " + T + "), "
                + "(22803, 'age', '30岁以下', null, null, 30, 1, " + T + "), (22804, 'age', '30岁及以上', null, 30, null, 2, " + T + ")");
        // alice has A and bob has B for this year, dave has A for last year; the expected A count
        // of 1 shows that only this year's grades are counted.
        jdbc.update("insert into uf_jxsjtz (bkhr, khnf, khzq, ppdj, tenant_key) values ('22011', '" + TODAY.getYear() + "', '1', 'A', " + T + "), "
                + "('22012', '" + TODAY.getYear() + "', '1', 'B', " + T + "), ('22014', '" + (TODAY.getYear() - 1) + "', '1', 'A', " + T + ")");
        // Form metadata: the form of uf_jxsjtz has field khzq, whose template details 年度 (value
        // key 1) and 季度 (value key 2) are the options getEbFieldOptions is expected to return.
        jdbc.update("insert into form_table (form_id, table_name, tenant_key) values (22601, 'uf_jxsjtz', " + T + ")");
        jdbc.update("insert into form_field (id, form_id, data_key, title, tenant_key) values (22602, 22601, 'khzq', '考核周期', " + T + ")");
        jdbc.update("insert into formdata_template (id, field_id, tenant_key) values (22603, 22602, " + T + ")");
        jdbc.update("insert into formdata_template_details (id, template_id, name, value_key, show_order, tenant_key) values "
                + "(22604, 22603, '年度', '1', 1, " + T + "), (22605, 22603, '季度', '2', 2, " + T + ")");
    }

    // ---------------- employee portal ----------------

    @Test
    void durationOfEmploymentCountsTheDaysSinceTheHire() throws Exception {
        // hiredate is TODAY.minusDays(100), so the expected count is exactly 100.
        mvc.perform(get("/api/secondev/portal/employee/getDurationOfEmployment"))
                .andExpect(jsonPath("$.data.days").value(100));
    }

    /**
     * Feeds the stub one LEAVE record and one 年假 balance for 22001, then lets the portal fetch the
     * statistics from it through the URL passed in the request body.
     */
    @Test
    void employeeInfoJoinsTheRowAndTheAttendanceService() throws Exception {
        // server.port=0 binds a free port, and spring.config.name makes the stub look for
        // AttendanceStub property files instead of the host's application ones.
        ConfigurableApplicationContext stub = new SpringApplicationBuilder(AttendanceStub.class)
                .properties("server.port=0", "spring.config.name=AttendanceStub", "spring.main.banner-mode=off").run();
        try {
            // local.server.port holds the port that was actually bound once the context is
            // running.
            String url = "http://127.0.0.1:" + stub.getEnvironment().getProperty("local.server.port");
            RestTemplate rest = new RestTemplate();
            // The stub sums record values as doubles, so the 8 comes back as the text 8.0 that the
            // leave field is expected to carry.
            rest.postForObject(url + "/_data/records", JSON.parseObject("{\"userId\":\"22001\",\"date\":\"" + TODAY + "\",\"key\":\"LEAVE\",\"value\":8}"), String.class);
            rest.postForObject(url + "/_data/balances", JSON.parseObject("{\"userId\":\"22001\",\"title\":\"年假\",\"value\":\"7.5\"}"), String.class);
            LocalDate first = TODAY.withDayOfMonth(1);
            long weekdays = 0;
            // Counts Monday to Friday (getValue 1 to 5) of the current month, the stub's rule for
            // planned days, so the expectation assumes the portal asks for the whole current
            // month.
            for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
                weekdays += day.getDayOfWeek().getValue() <= 5 ? 1 : 0;
            }
            // otherApiUrl points the route at the stub's statistics endpoint.
            String body = "{\"otherApiUrl\":\"" + url + "/api/attend/statistics\",\"header\":{\"Accept\":\"application/json\"}}";
            // 正式 is what personnel_status '3' is expected to read as. Only the 年假 balance was
            // stored, so leaveBalance must be absent rather than zero.
            mvc.perform(post("/api/secondev/portal/employee/getEmployeeInfo").contentType(MediaType.APPLICATION_JSON).content(body))
                    .andExpect(jsonPath("$.data.userName").value("manager"))
                    .andExpect(jsonPath("$.data.departmentName").value("研发部"))
                    .andExpect(jsonPath("$.data.employeeStatus").value("正式"))
                    .andExpect(jsonPath("$.data.directSuperior").value("boss"))
                    .andExpect(jsonPath("$.data.hireDate").value(TODAY.minusDays(100).toString()))
                    .andExpect(jsonPath("$.data.expectedAttendance").value(String.valueOf(weekdays)))
                    .andExpect(jsonPath("$.data.leave").value("8.0"))
                    .andExpect(jsonPath("$.data.annualLeaveBalance").value("7.5"))
                    .andExpect(jsonPath("$.data.leaveBalance").doesNotExist())
                    .andExpect(jsonPath("$.data.leaveUrl").value("/sp/leave"));
        } finally {
            // Closing in finally stops the stub's server even when an expectation fails.
            stub.close();
        }
    }

    // ---------------- HRBP portal ----------------

    @Test
    void hrbpToDoCountsTheRunningRequests() throws Exception {
        // One running entry, regularization, leave and contract request each; uf_dlsq has no rows,
        // so proxy is 0.
        mvc.perform(get("/api/secondev/portal/hrbp/getToDo"))
                .andExpect(jsonPath("$.data.entry").value(1))
                .andExpect(jsonPath("$.data.entryUrl").value("/sp/entry"))
                .andExpect(jsonPath("$.data.regular").value(1))
                .andExpect(jsonPath("$.data.leave").value(1))
                .andExpect(jsonPath("$.data.sign").value(1))
                .andExpect(jsonPath("$.data.proxy").value(0));
    }

    @Test
    void hrbpEmployeeDataCountsTheEmployeesOnTheJob() throws Exception {
        // outsourcing 1 is bob, the only row with yglx outsourcing; no row has a labor type, so
        // labor is 0.
        mvc.perform(get("/api/secondev/portal/hrbp/getEmployeeData"))
                .andExpect(jsonPath("$.data.allEmployee").value(4))
                .andExpect(jsonPath("$.data.formalEmployee").value(1))
                .andExpect(jsonPath("$.data.internEmployee").value(1))
                .andExpect(jsonPath("$.data.outsourcing").value(1))
                .andExpect(jsonPath("$.data.labor").value(0))
                .andExpect(jsonPath("$.data.probation").value(1))
                .andExpect(jsonPath("$.data.leave").value(0));
    }

    // ---------------- SSC portal ----------------

    @Test
    void sscExpirationReminderCountsWhatFallsDue() throws Exception {
        // alice's contract ends in 10 days and her health certificate in 5. Of the ID-card dates
        // 25 days (bob) and 40 days (alice) ahead, one is expected to count. dave's fifth
        // anniversary is 3 days ahead. alice's birthday two days ahead is expected not to count
        // here, unlike in the manager's team memorial day.
        mvc.perform(get("/api/secondev/portal/ssc/getExpirationReminder"))
                .andExpect(jsonPath("$.data.contractExpiration").value(1))
                .andExpect(jsonPath("$.data.contractExpirationUrl").value("/sp/contract"))
                .andExpect(jsonPath("$.data.idCardExpiration").value(1))
                .andExpect(jsonPath("$.data.healthCertificateExpiration").value(1))
                .andExpect(jsonPath("$.data.employmentAnniversary").value(1))
                .andExpect(jsonPath("$.data.birthdayNum").value(0));
    }

    // ---------------- leader cockpit ----------------

    @Test
    void onJobNumberListsTheSelectedDepartmentsFromTheYearStart() throws Exception {
        // searchDate is the last day of M. 总部 holds alice (1) and 研发部 holds bob and dave (2): the
        // selected department and its sub-department are listed separately, and total adds them up
        // to 3.
        mvc.perform(get("/api/secondev/portal/leaderCockpit/getOnJobNumber")
                        .param("searchDate", M.plusMonths(1).minusDays(1).toString()).param("departmentId", "22101"))
                .andExpect(jsonPath("$.data.data", hasSize(2)))
                .andExpect(jsonPath("$.data.data[0].name").value("总部"))
                .andExpect(jsonPath("$.data.data[0].value").value("1"))
                .andExpect(jsonPath("$.data.data[1].value").value("2"))
                .andExpect(jsonPath("$.data.total").value(3));
    }

    @Test
    void turnoverRateDividesTheLeaversByThoseOnTheJob() throws Exception {
        // 25.00% is carol over the four on the job, 1 / 4 = 0.25, printed with two decimals and a
        // percent sign.
        String end = M.plusMonths(1).minusDays(1).toString();
        // From January 1 to the end of M: alice, bob, carol (left in M) and dave on the job; carol,
        // a key employee, left.
        mvc.perform(get("/api/secondev/portal/leaderCockpit/getTurnoverRate").param("searchDate", end))
                .andExpect(jsonPath("$.data.turnoverRate").value("25.00%"))
                .andExpect(jsonPath("$.data.keyTurnoverRate").value("100.00%"));
        // No one left in a month with no one on the job: 0.00%, not a division by zero.
        mvc.perform(get("/api/secondev/portal/leaderCockpit/getTurnoverRate").param("searchDate", "2001-01-31"))
                .andExpect(jsonPath("$.data.turnoverRate").value("0.00%"))
                .andExpect(jsonPath("$.data.keyTurnoverRate").value("0.00%"));
    }

    @Test
    void employmentStatusGivesTheMonthTheMonthsBeforeAndTheTopDepartments() throws Exception {
        // Month keys are the year, 年, the two-digit month and 月.
        String zh = M.getYear() + "年" + String.format("%02d", M.getMonthValue()) + "月";
        // carol was hired nine days into the month before M and is that month's one hire.
        LocalDate before = M.minusMonths(1);
        String zhBefore = before.getYear() + "年" + String.format("%02d", before.getMonthValue()) + "月";
        // searchDate M+20 selects month M. alice and bob were hired in it (all 2), and alice is
        // the one key employee (key 1). In dataSource, 总部's 2 includes bob from its sub-department
        // 研发部, and 销售部 had no hire in M.
        mvc.perform(get("/api/secondev/portal/leaderCockpit/getEmploymentStatus").param("searchDate", M.plusDays(20).toString()))
                .andExpect(jsonPath("$.data.all['" + zh + "']").value(2))
                .andExpect(jsonPath("$.data.key['" + zh + "']").value(1))
                .andExpect(jsonPath("$.data.all['" + zhBefore + "']").value(1))
                .andExpect(jsonPath("$.data.all.length()").value(7))
                .andExpect(jsonPath("$.data.dataSource", hasSize(2)))
                .andExpect(jsonPath("$.data.dataSource[0].depart").value("总部"))
                .andExpect(jsonPath("$.data.dataSource[0].all").value(2))
                .andExpect(jsonPath("$.data.dataSource[0].key").value(1))
                .andExpect(jsonPath("$.data.dataSource[0].date").value(month(M)))
                .andExpect(jsonPath("$.data.dataSource[1].all").value(0));
    }

    @Test
    void resignationSituationCountsTheLeaversOfTheMonth() throws Exception {
        String zh = M.getYear() + "年" + String.format("%02d", M.getMonthValue()) + "月";
        // carol's last day, M+19, lies in M and she is a key employee, so the month expects 1 and
        // 1. 销售部 is expected first in dataSource with her, and 总部 with 0.
        mvc.perform(get("/api/secondev/portal/leaderCockpit/getResignationSituation")
                        .param("searchDate", M.plusDays(25).toString()).param("departmentId", "22101,22103"))
                .andExpect(jsonPath("$.data.all['" + zh + "']").value(1))
                .andExpect(jsonPath("$.data.key['" + zh + "']").value(1))
                .andExpect(jsonPath("$.data.all.length()").value(7))
                .andExpect(jsonPath("$.data.dataSource[0].depart").value("销售部"))
                .andExpect(jsonPath("$.data.dataSource[0].all").value(1))
                .andExpect(jsonPath("$.data.dataSource[1].all").value(0));
    }

    /**
     * Each of these routes is expected to answer 200 with an empty body rather than an error.
     */
    @Test
    void unfinishedRoutesAnswerNothing() throws Exception {
        for (String route : new String[]{"leaderCockpit/getLaborCost", "leaderCockpit/getAttendanceRate",
                "leaderCockpit/getFullStaffingRate", "hrbp/getTodayOverview", "manager/getTodayOverview"}) {
            mvc.perform(get("/api/secondev/portal/" + route).header("origin", "http://127.0.0.1:1"))
                    .andExpect(status().isOk()).andExpect(content().string(""));
        }
    }

    // ---------------- manager portal ----------------

    @Test
    void managerInfoNamesTheTopManagedDepartments() throws Exception {
        // Only the top managed department is named: 研发部 sits under 总部 and is expected to stay out
        // of deptNames.
        mvc.perform(get("/api/secondev/portal/manager/getMangerInfo"))
                .andExpect(jsonPath("$.data.deptNames").value("总部"))
                .andExpect(jsonPath("$.data.userName").value("manager"));
    }

    @Test
    void basicPersonnelCountsTheManagedDepartmentsOfTheMonth() throws Exception {
        // The expected link's startDate and endDate are the first and last day of M.
        String start = M.toString();
        String end = M.plusMonths(1).minusDays(1).toString();
        // For month M within 总部 and 研发部: alice, bob and dave are on the job (3). carol left from
        // 销售部, so resignNumber is 0. bob's running leave request gives resigningNumber 1, the
        // hires of alice and bob give entryNumber 2, and the open entry request gives
        // entryingNumber 1.
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnel").param("searchType", "month").param("searchDate", month(M)))
                .andExpect(jsonPath("$.data.onJobNumber").value(3))
                .andExpect(jsonPath("$.data.onJobNumberUrl").value("/sp/onjob?dataKey=onJobNumber&startDate=" + start + "&endDate=" + end))
                .andExpect(jsonPath("$.data.resignNumber").value(0))
                .andExpect(jsonPath("$.data.resigningNumber").value(1))
                .andExpect(jsonPath("$.data.entryNumber").value(2))
                .andExpect(jsonPath("$.data.entryingNumber").value(1));
        // The year search takes the whole year: carol's department is not managed, so still no leaver.
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnel").param("searchType", "year").param("searchDate", String.valueOf(M.getYear())))
                .andExpect(jsonPath("$.data.entryNumber").value(2))
                .andExpect(jsonPath("$.data.onJobNumberUrl", containsString("startDate=" + M.getYear() + "-01-01&endDate=" + M.getYear() + "-12-31")));
    }

    /**
     * endDate carries single quotes. The expected SQL keeps it a single string literal by doubling
     * each quote, so the text after x never becomes a condition of its own.
     */
    @Test
    void basicPersonnelSqlQuotesTheDates() throws Exception {
        // For resignNumber the expected condition is lzzt 1, the managed department 22102 in the
        // lzqbm list, and zhgzr bounded by the two dates.
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnelSql").param("dataKey", "resignNumber")
                        .param("startDate", "2024-03-01").param("endDate", "x' or '1'='1"))
                .andExpect(jsonPath("$.data", containsString("t1.lzzt = 1")))
                .andExpect(jsonPath("$.data", containsString("t1.lzqbm in (")))
                .andExpect(jsonPath("$.data", containsString("22102")))
                .andExpect(jsonPath("$.data", containsString("t1.zhgzr >= '2024-03-01' and t1.zhgzr <= 'x'' or ''1''=''1' ")));
        // An unknown key gives no condition.
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnelSql").param("dataKey", "other"))
                .andExpect(jsonPath("$.data").value(""));
    }

    @Test
    void anEmployeeWhoManagesNoDepartmentSeesNoDepartment() throws Exception {
        // Clearing every bmfzr of the tenant leaves 22001 heading no department.
        jdbc.update("update ft_1154218872715993098 set bmfzr = null where tenant_key = " + T);
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnel").param("searchType", "month").param("searchDate", month(M)))
                .andExpect(jsonPath("$.data.onJobNumber").value(0));
        // An empty managed set is expected to render as in (-1), which keeps the SQL valid; no
        // department has id -1, so it matches no one.
        mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnelSql").param("dataKey", "onJobNumber"))
                .andExpect(jsonPath("$.data", containsString("t1.department in (-1)")));
    }

    @Test
    void teamMemorialDayCountsTheComingWeekAndProbationEnds() throws Exception {
        // alice's birthday in 2 days, bob's probation end in 20 days and dave's anniversary in 3
        // days give one each. With no URL row for this component, the link is expected to start
        // with the text null.
        mvc.perform(get("/api/secondev/portal/manager/getTeamMemorialDay"))
                .andExpect(jsonPath("$.data.birthdayNum").value(1))
                .andExpect(jsonPath("$.data.regularEmployeeNum").value(1))
                .andExpect(jsonPath("$.data.employmentAnniversary").value(1))
                .andExpect(jsonPath("$.data.birthdayNumUrl").value("null?dataKey=birthdayNum"));
    }

    @Test
    void teamMemorialDaySqlIsPlainSql() throws Exception {
        // The condition must hold a real > and not the XML entity, the unescaping that
        // StringUtil.buildSqlCondition performs.
        mvc.perform(get("/api/secondev/portal/manager/getTeamMemorialDaySql").param("dataKey", "birthdayNum"))
                .andExpect(jsonPath("$.data", containsString("DATE_FORMAT(CURDATE(), '%m-%d') > DATE_FORMAT")))
                .andExpect(jsonPath("$.data", not(containsString("&gt;"))));
        // The condition runs as it is on the employees' table: alice's birthday is in two days.
        String condition = JSON.parseObject(mvc.perform(get("/api/secondev/portal/manager/getTeamMemorialDaySql")
                .param("dataKey", "birthdayNum")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getString("data");
        // The condition is appended after the tenant filter on uf_ygda aliased t1. Only alice
        // matches: bob's birthday is 100 days away, dave's 150, and carol and eve have none.
        Integer count = jdbc.queryForObject("select count(1) from uf_ygda t1 where t1.tenant_key = " + T + " and " + condition, Integer.class);
        assertEquals(1, count);
    }

    @Test
    void educationInfoSumsTheConfiguredSegments() throws Exception {
        // By default the segments count the managed team alice, bob and dave: xl 1 and 2 give 2 in
        // 本科及以上, and dave's xl 3 gives 1 in 其他.
        mvc.perform(get("/api/secondev/portal/manager/getEducationInfo"))
                .andExpect(jsonPath("$.data.url").value("/sp/education"))
                .andExpect(jsonPath("$.data.list[0].name").value("本科及以上"))
                .andExpect(jsonPath("$.data.list[0].value").value("2"))
                .andExpect(jsonPath("$.data.list[1].value").value("1"));
        // alice at 29 falls under 30 (1), while bob at 33 and dave at 39 are 30 or over (2).
        mvc.perform(get("/api/secondev/portal/manager/getEducationInfo").param("type", "age"))
                .andExpect(jsonPath("$.data.list[0].value").value("1"))
                .andExpect(jsonPath("$.data.list[1].value").value("2"));
        // This year's grades only: A (alice) and B (bob), with A counting 1 because dave's A is
        // last year's.
        mvc.perform(get("/api/secondev/portal/manager/getEducationInfo").param("type", "performance"))
                .andExpect(jsonPath("$.data.list", hasSize(2)))
                .andExpect(jsonPath("$.data.list[0].name").value("A"))
                .andExpect(jsonPath("$.data.list[0].value").value("1"));
        // No pie config row has the type grade, so the list is empty.
        mvc.perform(get("/api/secondev/portal/manager/getEducationInfo").param("type", "grade"))
                .andExpect(jsonPath("$.data.list", hasSize(0)));
    }

    @Test
    void teamEmployeePagesTheManagedTeam() throws Exception {
        // Three managed employees paged two at a time: alice first, then bob of 研发部; page 2 holds
        // dave.
        mvc.perform(get("/api/secondev/portal/manager/getTeamEmployee").param("pageSize", "2"))
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.list", hasSize(2)))
                .andExpect(jsonPath("$.data.list[0].userName").value("alice"))
                .andExpect(jsonPath("$.data.list[1].departmentName").value("研发部"));
        mvc.perform(get("/api/secondev/portal/manager/getTeamEmployee").param("pageSize", "2").param("current", "2"))
                .andExpect(jsonPath("$.data.list[0].userName").value("dave"));
        // Within 研发部 the job numbers P012 and P014 match P01, giving bob and dave.
        mvc.perform(get("/api/secondev/portal/manager/getTeamEmployee").param("departmentId", "22102").param("searchKey", "P01"))
                .andExpect(jsonPath("$.data.total").value(2));
        // A department outside the managed ones narrows to none rather than to all.
        mvc.perform(get("/api/secondev/portal/manager/getTeamEmployee").param("departmentId", "22103"))
                .andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void ebFieldOptionsAreTheFieldsTemplateEntries() throws Exception {
        // With no tableName the options are expected from the khzq field's template, each id being
        // the value_key and each content the name.
        mvc.perform(get("/api/secondev/portal/manager/getEbFieldOptions"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].id").value("1"))
                .andExpect(jsonPath("$.data[0].content").value("年度"));
    }

    /**
     * MockMvc rethrows an exception that the handler does not turn into a response, so
     * assertThrows catches it from perform.
     */
    @Test
    void malformedInputFailsTheRequest() {
        // A table without a form, a department id that is no number, no data key: no answer is guessed.
        assertThrows(Exception.class, () -> mvc.perform(get("/api/secondev/portal/manager/getEbFieldOptions").param("tableName", "uf_none")));
        assertThrows(Exception.class, () -> mvc.perform(get("/api/secondev/portal/manager/getTeamEmployee").param("departmentId", "x")));
        // A single id that is not a number in the comma-separated list is enough to fail the
        // request.
        assertThrows(Exception.class, () -> mvc.perform(get("/api/secondev/portal/leaderCockpit/getOnJobNumber").param("departmentId", "22101,x")));
        assertThrows(Exception.class, () -> mvc.perform(get("/api/secondev/portal/manager/getBasicPersonnelSql")));
    }
}
