/*
 * Tests the employee text-file import of the second development module through its HTTP routes,
 * its ESB action and its DAO, using the uploading, entry-creating and lookup helpers of the shared
 * host test. A test first uploads a file of employee lines, then creates an import entry pointing
 * at that file, and then runs the import. It then checks the counts written back to the entry and
 * the employee records that the open API holds.
 */
package com.zalmevel.seconddev.prod;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cpic.EmployeeTxtHostTest;
import com.zalmevel.seconddev.prod.dao.EmployeeExportTxtDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class ProdJobsTest extends EmployeeTxtHostTest {

    private static final String ROUTES = "/api/secondev/cpicprod/employeeimp/";

    @Autowired
    private EmployeeExportTxtDao exportTxtDao;

    @Test
    void imptxt6SyncsTheFileAndWritesTheCountsOfItsEntry() throws Exception {
        // Employee 3003102 already exists, and its id number X3003002 resolves to it (see the
        // imptxt2 check below), so the second line of the upload counts as an update rather than
        // an insert.
        knownToOpenApi("3003102");
        long file = upload(3003611, line("G91", "Han", "Shi", "X3003091", "HIR", "PN-3003-1"),
                line("G92", "Yang", "Yi", "X3003002", "XFR", "PN-3003-2"),
                line("G93", "Xu", "Er", "X3003093", "", "PN-3003-1"));
        // The entry id passed as form_data_id must name an entry that links to the uploaded file,
        // or the sync has no file to read.
        importEntry(3003711, file);
        mvc.perform(get(ROUTES + "imptxt6").param("fileid", String.valueOf(file)).param("form_data_id", "3003711"))
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.inCount").value(1))
                .andExpect(jsonPath("$.data.upCount").value(1));
        // Only the first line adds an employee and only the second updates one. The third line has
        // an empty action code and is counted in the total alone.
        assertThat(counts(3003711)).isEqualTo("3,1,1,0");
        JSONObject added = openApiEmployee("X3003091");
        // The username is the two name fields joined with no separator.
        assertThat(added.getString("username")).isEqualTo("HanShi");
        assertThat(added.getJSONObject("employeeExtend")).isEmpty();
    }

    @Test
    void importActionOnlyMapsPositionsOfItsTenant() throws Exception {
        // This department and position belong to another tenant, so the second line's position
        // code must not match anything for this tenant's import.
        jdbc.update("insert into department (id, name, code, type, tenant_key) values (3003012, 'Other', 'D12', 'department', 'other_tenant')");
        jdbc.update("insert into `position` (id, code, name, description, department, tenant_key) values "
                + "(3003033, 'P3', 'Else', 'PN-3003-3', 3003012, 'other_tenant')");
        importEntry(3003712, upload(3003612, line("GA1", "He", "San", "X3003101", "HIR", "PN-3003-1"),
                line("GA2", "Lü", "Si", "X3003102", "HIR", "PN-3003-3")));
        JSONObject result = esb("Cpic_Prod_EmployeeImportTxtAction", "{\"form_data_id\":\"3003712\"}");
        assertThat(result.getJSONObject("data").getString("msg")).isEqualTo("创建流程成功");
        assertThat(counts(3003712)).isEqualTo("2,1,0,0");
        assertThat(openApiEmployee("X3003102")).isNull();
    }

    @Test
    void queryUserDataAnswersTheActiveEmployeesOfItsTenant() {
        // Both rows carry personnel status 3, so only the tenant key separates the row that must
        // be returned from the one that must not.
        jdbc.update("insert into employee (id, username, personnel_status, tenant_key) values (3003121, 'Wang', '3', ?),"
                + " (3003122, '陈 Elsewhere', '3', 'other_tenant')", TENANT);
        assertThat(exportTxtDao.queryUserData(TENANT)).extracting(row -> String.valueOf(row.get("emplid")))
                .contains("3003121").doesNotContain("3003122");
    }

    @Test
    void testAndIdNumberRoutesAnswer() throws Exception {
        mvc.perform(get(ROUTES + "imptxt1")).andExpect(jsonPath("$.data.test").value("test"));
        mvc.perform(get(ROUTES + "imptxt2").param("idno", "X3003002")).andExpect(jsonPath("$.data.employeeid").value("3003102"));
        // An unknown id number answers an empty employee id instead of an error.
        mvc.perform(get(ROUTES + "imptxt2").param("idno", "X3003999")).andExpect(jsonPath("$.data.employeeid").value(""));
    }
}
