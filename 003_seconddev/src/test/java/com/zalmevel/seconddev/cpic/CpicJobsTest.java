/*
 * Integration tests for the cpic employee TXT routes, the import ESB action and the TXT export.
 * They run on the host from EmployeeTxtHostTest with its seeded department, positions and
 * dictionaries and the stubbed HR open API. Import tests upload files built by line(), then read
 * results from the JSON answer, from the stub's stored employees or from the counts written to
 * uf_employee_exp. Export tests seed update_time values before and after an export record to tell
 * the full export (type 0) from the changed-only export (type 1).
 */
package com.zalmevel.seconddev.cpic;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cpic.constant.Constants;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CpicJobsTest extends EmployeeTxtHostTest {

    private static final String ROUTES = "/api/secondev/cpic/employeeimp/";

    @Test
    void fileRoutesAnswerTheUploadedFile() throws Exception {
        // The second line leaves columns 1 and 2 empty, which must come back as empty strings and
        // not be dropped.
        long file = upload(3003601, "G1|2024-01-01|1990-05-06|Li", "G2|||Wang");
        // These routes answer the file text, with every line ended by "\n".
        for (String route : new String[] {"imptxt", "imptxt3"}) {
            mvc.perform(get(ROUTES + route).param("fileid", String.valueOf(file)))
                    .andExpect(content().string("G1|2024-01-01|1990-05-06|Li\nG2|||Wang\n"));
        }
        // These routes parse each line into employeeList by column, with column 3 as LAST_NAME.
        for (String route : new String[] {"imptxt2", "imptxt4"}) {
            mvc.perform(get(ROUTES + route).param("fileid", String.valueOf(file)))
                    .andExpect(jsonPath("$.data.employeeList[0].LAST_NAME").value("Li"))
                    .andExpect(jsonPath("$.data.employeeList[1].LAST_NAME").value("Wang"))
                    .andExpect(jsonPath("$.data.employeeList[1].DATE1").value(""));
        }
        // imptxt5 answers the raw lines without their line ends.
        mvc.perform(get(ROUTES + "imptxt5").param("fileid", String.valueOf(file)))
                .andExpect(jsonPath("$.data.lineList", contains("G1|2024-01-01|1990-05-06|Li", "G2|||Wang")));
    }

    @Test
    void imptxt6AddsChangesAndSkipsByThePositionAndTheHost() throws Exception {
        // Registers host employee 3003102 (national id X3003002) with the stub, so the XFR line
        // for X3003002 finds an employee to change.
        knownToOpenApi("3003102");
        // G61 is a HIR for position PN-3003-1 and is added. G62 is an XFR of the known employee
        // and is updated. G63 names a position description that matches no seeded position and is
        // skipped.
        long file = upload(3003602, line("G61", "Zhao", "Yi", "X3003061", "HIR", "PN-3003-1"),
                line("G62", "Qian", "Er", "X3003002", "XFR", "PN-3003-2"),
                line("G63", "Sun", "San", "X3003063", "HIR", "PN-unknown"));
        mvc.perform(get(ROUTES + "imptxt6").param("fileid", String.valueOf(file)))
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.inCount").value(1))
                .andExpect(jsonPath("$.data.upCount").value(1));

        // The added employee's username is last name plus first name. Its position is the one
        // whose description is PN-3003-1, and its department is that position's department.
        JSONObject added = openApiEmployee("X3003061");
        assertThat(added.getString("username")).isEqualTo("ZhaoYi");
        assertThat(added.getString("department")).isEqualTo("3003011");
        assertThat(added.getString("position")).isEqualTo("3003031");
        // File code "M" is expected to arrive as male, and code "2" as married.
        assertThat(added.getString("sex")).isEqualTo("male");
        assertThat(added.getString("marital_status")).isEqualTo("married");
        // Nation code "01" and education code "20" become the ids of the matching
        // hr_dictionary_setting rows. Place code "310000" becomes the uf_prop pvalue 'Shanghai'.
        assertThat(added.getString("nation")).isEqualTo("3003201");
        assertThat(added.getString("education")).isEqualTo("3003202");
        assertThat(added.getString("native_place")).isEqualTo("Shanghai");
        assertThat(added.getString("degree")).isEmpty();
        // Date-times in the file arrive as dates, e.g. "2012-06-30 00:00:00" as "2012-06-30".
        assertThat(added.getJSONObject("userInfoExtend")).isEqualTo(JSONObject.parseObject(
                "{\"1003000000000000301\":\"Math\",\"1003000000000000303\":\"2012-06-30\",\"1003000000000000304\":\"身份证\","
                + "\"1003000000000000305\":\"良好\",\"1003000000000000306\":\"2015-10-01\"}"));
        // The line's guid G61 is carried in employeeExtend.
        assertThat(added.getJSONObject("employeeExtend")).isEqualTo(JSONObject.parseObject("{\"1003000000000000401\":\"G61\"}"));
        // The XFR replaced the stored username 'known'.
        assertThat(openApiEmployee("X3003002").getString("username")).isEqualTo("QianEr");
        // The line whose position is unknown must reach the stub neither as an addition nor as a
        // change.
        assertThat(openApiEmployee("X3003063")).isNull();
    }

    @Test
    void imptxt6AddsAnEmployeeWhoseNationalIdIsKnownOnlyInAnotherTenant() throws Exception {
        // This national id exists only in other_tenant. The HIR must still be added, so the host's
        // lookup by national id covers just its own tenant.
        jdbc.update("insert into employee (id, name, personnel_status, tenant_key) values (3003104, 'elsewhere', '1', 'other_tenant')");
        jdbc.update("insert into hr_userinfo (id, `user`, id_no, tenant_key) values (3003404, 3003104, 'X3003064', 'other_tenant')");
        long file = upload(3003605, line("G64", "Li", "Si", "X3003064", "HIR", "PN-3003-1"));
        mvc.perform(get(ROUTES + "imptxt6").param("fileid", String.valueOf(file)))
                .andExpect(jsonPath("$.data.inCount").value(1));
        assertThat(openApiEmployee("X3003064").getString("username")).isEqualTo("LiSi");
    }

    @Test
    void importActionWritesTheCountsOfItsFile() throws Exception {
        // Employee 3003103 with X3003003 is known to the host but was never registered with the
        // stub.
        jdbc.update("insert into employee (id, name, personnel_status, tenant_key) values (3003103, 'unknown there', '1', ?)", TENANT);
        jdbc.update("insert into hr_userinfo (id, `user`, id_no, tenant_key) values (3003403, 3003103, 'X3003003', ?)", TENANT);
        // Fourth line: an empty national id.
        importEntry(3003701, upload(3003603, line("G71", "Zhou", "Wu", "X3003071", "HIR", "PN-3003-1"),
                line("G72", "Wu", "Liu", "X3003003", "XFR", "PN-3003-1"),
                line("G73", "Zheng", "Qi", "X3003002", "HIR", "PN-3003-1"),
                line("G74", "Feng", "Ba", "", "HIR", "PN-3003-1")));
        // The action reads the file named by the uf_employee_exp entry whose form_data_id is
        // 3003701.
        JSONObject result = esb("Cpic_EmployeeImportTxtAction", "{\"form_data_id\":\"3003701\"}");
        // A successful run reports its code inside data.
        assertThat(result.getJSONObject("data").getIntValue("code")).isEqualTo(200);
        // read 4; added 1; failed: the XFR that the open API doesn't know, the HIR of an employee
        // that the host has; the line without national id is skipped.
        assertThat(counts(3003701)).isEqualTo("4,1,0,2");
        assertThat(openApiEmployee("X3003071").getString("username")).isEqualTo("ZhouWu");
    }

    @Test
    void importActionFailsWithoutItsEntryAndCountsRefusedTokensAsFailed() throws Exception {
        // No uf_employee_exp entry exists for form_data_id 3003799.
        JSONObject missing = esb("Cpic_EmployeeImportTxtAction", "{\"form_data_id\":\"3003799\"}");
        // The failure code and message sit at the top level of the answer, not inside data.
        assertThat(missing.getIntValue("code")).isEqualTo(500);
        assertThat(missing.getString("msg")).isEqualTo("创建子流程异常");

        importEntry(3003702, upload(3003604, line("G81", "Chu", "Jiu", "X3003081", "HIR", "PN-3003-1")));
        String corpid = Constants.corpid;
        // A wrong corpid makes the stub refuse the token. Constants fields are static, so the
        // value is restored in finally to keep later tests in the same JVM working.
        Constants.corpid = "not-the-corp";
        try {
            esb("Cpic_EmployeeImportTxtAction", "{\"form_data_id\":\"3003702\"}");
        } finally {
            Constants.corpid = corpid;
        }
        // One line was read and the refused call counts it as failed.
        assertThat(counts(3003702)).isEqualTo("1,0,0,1");
        assertThat(openApiEmployee("X3003081")).isNull();
    }

    @Test
    void exportWritesTheTxtFileAndItsRecordThenOnlyTheChangedEmployees() throws Exception {
        // The subcompany's code C01 and name CPIC appear in every exported line.
        jdbc.update("insert into department (id, name, code, type, status, tenant_key) values (3003001, 'CPIC', 'C01', 'subcompany', 1, ?)", TENANT);
        jdbc.update("insert into grade (id, name) values (3003021, 'G7')");
        // 3003111 has grade G7 and update_time 2000. 3003112 has no grade and update_time 2099, so
        // only 3003112 is newer than an export made today.
        jdbc.update("insert into employee (id, job_num, personnel_status, department, grade, hiredate, active_date, update_time, tenant_key) values "
                + "(3003111, 'J111', '3', 3003011, 3003021, '2020-01-02', '2020-01-03', '2000-01-01 00:00:00', ?), "
                + "(3003112, 'J112', '3', 3003011, null, '2021-01-02', '2021-01-03', '2099-01-01 00:00:00', ?)", TENANT, TENANT);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The expected file number is this count plus one, padded to two digits: with no export
        // yet today it is "01".
        int before = jdbc.queryForObject("select count(*) from uf_employee_imp where dcrq = ?", Integer.class, today);

        MockHttpServletResponse all = mvc.perform(get("/api/secondev/cpic/employeeexp/exptxt").param("type", "0")).andReturn().getResponse();
        assertThat(all.getHeader("Content-Disposition")).isEqualTo("attachment; filename="
                + today.replace("-", "") + String.format("%02d", before + 1) + ".txt");
        // Each line is pipe-separated, and null values appear as the literal text "null". The
        // grade is G7 for 3003111 and null for 3003112.
        assertThat(all.getContentAsString()).isEqualTo(
                "3003111|1|J111|3|1|null|null|C01|CPIC|D11|Dept11|2020-01-02||Y|null|null|null|G7|null|null|null|2020-01-03\n"
                + "3003112|1|J112|3|1|null|null|C01|CPIC|D11|Dept11|2021-01-02||Y|null|null|null|null|null|null|null|2021-01-03\n");
        // queryForMap needs a single row, which holds because the base class deleted this tenant's
        // uf_employee_imp rows.
        Map<String, Object> record = jdbc.queryForMap("select dcsl, sfdccg, dcr, dcrq, dclx from uf_employee_imp where tenant_key = ?", TENANT);
        // dcr is 3003100, the host.user-id set by the base class. dclx is the requested type.
        assertThat(record).containsEntry("dcsl", "2").containsEntry("sfdccg", "1").containsEntry("dcr", "3003100")
                .containsEntry("dcrq", today).containsEntry("dclx", "0");

        // Type 1 compares update_time with the export just recorded: 2099 is later and is listed,
        // while 2000 is earlier and is not.
        String changed = mvc.perform(get("/api/secondev/cpic/employeeexp/exptxt").param("type", "1")).andReturn().getResponse().getContentAsString();
        assertThat(changed).startsWith("3003112|").doesNotContain("3003111");
        // The records come back in id order, type 0 first and then type 1.
        assertThat(jdbc.queryForList("select dclx from uf_employee_imp where tenant_key = ? order by id", String.class, TENANT)).containsExactly("0", "1");
    }

    @Test
    void incrementalExportTakesTheLastExportOfItsOwnTenant() throws Exception {
        // Deleting first keeps leftovers from an aborted run from colliding with the fixed ids.
        jdbc.update("delete from uf_employee_imp where id in (3003901, 3003902)");
        // The own tenant's last export is dated 2000 and the other tenant's is dated 2099. An
        // update in 2050 is listed only if the own tenant's record is used.
        jdbc.update("insert into uf_employee_imp (id, dcrq, dcsj, tenant_key) values (3003901, '2000-01-01', '00:00:00', ?), "
                + "(3003902, '2099-01-01', '00:00:00', 'other_tenant')", TENANT);
        jdbc.update("insert into employee (id, job_num, personnel_status, department, update_time, tenant_key) values "
                + "(3003113, 'J113', '3', 3003011, '2050-01-01 00:00:00', ?)", TENANT);
        try {
            assertThat(mvc.perform(get("/api/secondev/cpic/employeeexp/exptxt").param("type", "1")).andReturn().getResponse()
                    .getContentAsString()).startsWith("3003113|");
        } finally {
            // The base class clears uf_employee_imp only for TENANT, so this test removes the
            // other_tenant row itself.
            jdbc.update("delete from uf_employee_imp where id = 3003902");
        }
    }
}
