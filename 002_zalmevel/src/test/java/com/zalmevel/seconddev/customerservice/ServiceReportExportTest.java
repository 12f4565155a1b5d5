/*
 * Tests the customer service report export endpoint against the host's database. Each test seeds
 * rows through JdbcTemplate, calls the endpoint through MockMvc, then opens the HSSF workbook
 * saved under host.file.dir using the id that the JSON answer returns in $.data. The shared
 * @BeforeEach resets employee 9002001 (also the host.user-id, so the export runs as 'Cara'),
 * customer 9002001 and that customer's report rows. The tests cover three cases: the delFile
 * branch, a full export whose sheets and stored report record are checked, and a licence request
 * that has no detail rows. Where a row's position depends on the data, the row helper finds it by
 * its text.
 */
package com.zalmevel.seconddev.customerservice;

import com.zalmevel.host.HostApplication;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The service report export: a workbook from the template, filled from the customer's records. */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=9002001")
@AutoConfigureMockMvc
class ServiceReportExportTest {

    /**
     * Every test calls this endpoint as a GET with query parameters. The endpoint selects its
     * branch from those parameters, for example delFile.
     */
    static final String EXPORT = "/api/secondev/customer/service/export/doExport";

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * The exported workbook is expected here as a file named by the id in the response's $.data.
     */
    @Value("${host.file.dir}")
    String fileDir;

    @BeforeEach
    void rows() {
        // Each seed deletes its row before inserting it, so a rerun or an earlier test's leftovers
        // never collide on the fixed ids.
        jdbc.update("delete from employee where id = 9002001");
        jdbc.update("insert into employee (id, username, tenant_key) values (9002001, 'Cara', 't002')");
        jdbc.update("delete from customer where id = 9002001");
        jdbc.update("insert into customer (id, name, tenant_key) values (9002001, 'ACME', 't002')");
        // Clearing the customer's reports keeps one report row for the customer after an export,
        // which queryForMap needs later because it fails on zero or several rows.
        jdbc.update("delete from uf_cs_service_report where customerid = '9002001'");
    }

    @Test
    void doExportWithDelFileDeletesTheListedReport() throws Exception {
        // The report row's id is the same value that the request passes as delFile.
        jdbc.update("insert into uf_cs_service_report (id, customerid, fileid) values (9002001, '9002001', '1')");
        mvc.perform(get(EXPORT).param("customerId", "9002001").param("reportId", "9002001").param("delFile", "9002001"))
                .andExpect(jsonPath("$.data").value("删除成功！"));
        // The report listed in delFile must be gone.
        assertEquals(0, jdbc.queryForList("select 1 from uf_cs_service_report where id = 9002001").size());
    }

    @Test
    void doExportWritesTheReportWorkbookAndRecordsIt() throws Exception {
        jdbc.update("delete from uf_khlxjl_10_6 where khmc = '9002001'");
        // Two records fall in the 2024 current range and one falls in the 2023 last range. Every
        // record uses contact mode '2', which is named 'visit' below.
        jdbc.update("insert into uf_khlxjl_10_6 (id, khmc, khlxr, kffzr, contactmodeid, startdate, enddate) values "
                + "(9002101, '9002001', '9002001', '9002001', '2', '2024-03-01', '2024-03-01'), "
                + "(9002102, '9002001', '9002001', '9002001', '2', '2024-04-01', '2024-04-02'), "
                + "(9002103, '9002001', '9002001', '9002001', '2', '2023-04-01', '2023-04-02')");
        jdbc.update("delete from uf_CS_ContactRecordContent where id = 9002101");
        // Links only record 9002101 to content '3'. The content table names it 'training', and the
        // contacts sheet expects that name after its label.
        jdbc.update("insert into uf_CS_ContactRecordContent (id, recordId, contentId) values (9002101, '9002101', '3')");
        jdbc.update("delete from contact where id = 9002001");
        // Contact 'Ann' belongs to customer 9002001. Her form_data_id joins to the
        // crm_customercontacter row whose textfield1 'CTO' is expected on sheet 4.
        jdbc.update("insert into contact (id, customer, username, form_data_id) values (9002001, 9002001, 'Ann', 9002001)");
        jdbc.update("delete from crm_customercontacter where form_data_id = 9002001");
        jdbc.update("insert into crm_customercontacter (form_data_id, textfield1) values (9002001, 'CTO')");
        // Points the employee at the department, position and Hrmemployeedefined rows seeded next,
        // so the staff row can show the fullname, the position name and textfield2.
        jdbc.update("update employee set department = 9002001, position = 9002001, formdata = 9002001, email = 'cara@corp.example' where id = 9002001");
        jdbc.update("delete from department where id = 9002001");
        jdbc.update("insert into department (id, name, fullname) values (9002001, 'Service', 'Customer Service')");
        jdbc.update("delete from `position` where id = 9002001");
        jdbc.update("insert into `position` (id, name) values (9002001, 'Engineer')");
        jdbc.update("delete from Hrmemployeedefined where form_data_id = 9002001");
        jdbc.update("insert into Hrmemployeedefined (form_data_id, textfield2) values (9002001, '10001')");
        jdbc.update("delete from formtable_main_675 where id = '9002001'");
        // The licence form entry for customer '9002001' reaches its request through form_data_id
        // 9002001 and wfc_form_data, which give requestname 'Licence ACME' and creator 9002001
        // ('Cara').
        jdbc.update("insert into formtable_main_675 (id, form_data_id, khmc, sqyuanyin) values ('9002001', 9002001, '9002001', 'new server')");
        jdbc.update("delete from formtable_main_675_dt1 where form_data_id = 9002001");
        // This detail row supplies 'KEY-1', which is expected in cell 5 of the licence row.
        jdbc.update("insert into formtable_main_675_dt1 (id, form_data_id, wjbzm, jsrq, wjyhs, sfkzfb) values ('9002001', 9002001, 'KEY-1', '2025-03-01', '100.00', '0')");
        jdbc.update("delete from wfc_form_data where dataid = 9002001");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (9002001, 9002001)");
        jdbc.update("delete from wfc_requestbase where requestid = 9002001");
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater, createdatetime) "
                + "values (9002001, 100003460000000865, 'Licence ACME', 9002001, '2024-02-01 10:00:00')");
        jdbc.update("delete from uf_CS_CustomerContactMode where modeid = '2'");
        jdbc.update("insert into uf_CS_CustomerContactMode (modeid, modename) values ('2', 'visit')");
        jdbc.update("delete from uf_CS_CustomerContactContent where contentid = '3'");
        jdbc.update("insert into uf_CS_CustomerContactContent (contentid, contentname) values ('3', 'training')");
        jdbc.update("delete from uf_CS_CustomerEinzug where kh = '9002001'");
        // realReceivable 1234.567 is expected as "1234.56", which is truncated and not rounded
        // (rounding would give 1234.57).
        jdbc.update("insert into uf_CS_CustomerEinzug (kh, fundContent, realReceivable, mayPaymentDate, signDate, zt) "
                + "values ('9002001', 'licence fee', '1234.567', '2024-05-01', '', '2')");

        // The answer's $.data holds the id of the written file. The same id must appear in the
        // report record's fileid.
        String fileId = com.jayway.jsonpath.JsonPath.read(mvc.perform(get(EXPORT)
                        .param("customerId", "9002001").param("reportId", "9002001").param("telephone", "555-1")
                        .param("date_curDateFrom", "2024-01-01").param("date_curDateTo", "2024-12-31")
                        .param("date_lastDateFrom", "2023-01-01").param("date_lastDateTo", "2023-12-31"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(), "$.data");

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(fileDir, fileId)))) {
            HSSFSheet cover = workbook.getSheetAt(0);
            // The cover cells sit at fixed template positions: the customer name at row 3, the
            // exporting user at row 12 and the current period at row 14.
            assertEquals("ACME", cover.getRow(3).getCell(1).getStringCellValue());
            assertEquals("Cara", cover.getRow(12).getCell(2).getStringCellValue());
            // The period text is date_curDateFrom and date_curDateTo joined by " - ".
            assertEquals("2024-01-01 - 2024-12-31", cover.getRow(14).getCell(2).getStringCellValue());
            HSSFSheet statistics = workbook.getSheetAt(1);
            // The expected 2 and 1 equal the number of seeded records dated in the current (2024)
            // range and in the last (2023) range.
            assertEquals(2, statistics.getRow(5).getCell(2).getNumericCellValue());
            assertEquals(1, statistics.getRow(5).getCell(4).getNumericCellValue());
            // The expected 1 equals the single contact-content link seeded for record 9002101.
            assertEquals(1, statistics.getRow(6).getCell(8).getNumericCellValue());
            HSSFSheet contacts = workbook.getSheetAt(2);
            assertEquals("Ann", contacts.getRow(4).getCell(1).getStringCellValue());
            assertEquals("Cara", contacts.getRow(4).getCell(2).getStringCellValue());
            assertEquals("方式：visit", contacts.getRow(4).getCell(4).getStringCellValue());
            assertEquals("内容：training", contacts.getRow(5).getCell(4).getStringCellValue());
            // The licence row is found by its requestname in column 3, because the rows before it
            // depend on the data.
            HSSFRow licence = row(workbook.getSheetAt(3), 3, "Licence ACME");
            assertEquals("Cara", licence.getCell(1).getStringCellValue());
            assertEquals("KEY-1", licence.getCell(5).getStringCellValue());
            // Row 4 of sheet 4 holds the contact's textfield1.
            assertEquals("CTO", workbook.getSheetAt(4).getRow(4).getCell(2).getStringCellValue());
            // The staff row is found by the username in column 1. Its cell 2 expects the
            // department's fullname 'Customer Service', not its name 'Service'.
            HSSFRow staff = row(workbook.getSheetAt(4), 1, "Cara");
            assertEquals("Customer Service", staff.getCell(2).getStringCellValue());
            assertEquals("Engineer", staff.getCell(3).getStringCellValue());
            assertEquals("10001", staff.getCell(7).getStringCellValue());
            assertEquals("2", staff.getCell(8).getStringCellValue());
            HSSFSheet payments = workbook.getSheetAt(5);
            // Scans upward from the last row and skips missing rows and cells until column 1 reads
            // 'licence fee'.
            int row = payments.getLastRowNum();
            while (payments.getRow(row) == null || payments.getRow(row).getCell(1) == null
                    || !"licence fee".equals(payments.getRow(row).getCell(1).getStringCellValue())) {
                row--;
            }
            assertEquals("1234.56", payments.getRow(row).getCell(2).getStringCellValue());
            // This is the text expected for a payment row with zt '2'.
            assertEquals("未开发票", payments.getRow(row).getCell(4).getStringCellValue());
        }
        // Exactly one row must exist here, which the @BeforeEach delete ensures.
        Map<String, Object> report = jdbc.queryForMap("select * from uf_cs_service_report where customerid = '9002001'");
        assertEquals(fileId, report.get("fileid"));
        // The last service period is stored as date_lastDateFrom and date_lastDateTo joined by " -
        // ", just like the cover period.
        assertEquals("2023-01-01 - 2023-12-31", report.get("lastserviceperiod"));
    }

    @Test
    void doExportListsALicenceRequestWithoutDetailRows() throws Exception {
        // A second customer is used so that its licence listing holds only this request.
        jdbc.update("delete from customer where id = 9002003");
        jdbc.update("insert into customer (id, name, tenant_key) values (9002003, 'Beta', 't002')");
        jdbc.update("delete from formtable_main_675 where id = '9002002'");
        jdbc.update("insert into formtable_main_675 (id, form_data_id, khmc, sqyuanyin) values ('9002002', 9002002, '9002003', 'trial')");
        // Deleting without inserting leaves the request with no detail rows, which is the case
        // under test.
        jdbc.update("delete from formtable_main_675_dt1 where form_data_id = 9002002");
        jdbc.update("delete from wfc_form_data where dataid = 9002002");
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (9002002, 9002002)");
        jdbc.update("delete from wfc_requestbase where requestid = 9002002");
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater, createdatetime) "
                + "values (9002002, 100003460000000865, 'Licence without details', 9002001, '2024-02-02 10:00:00')");

        // No last-period dates and no telephone are sent. The export must still answer code 200.
        String fileId = com.jayway.jsonpath.JsonPath.read(mvc.perform(get(EXPORT).param("customerId", "9002003")
                        .param("reportId", "9002001").param("date_curDateFrom", "2024-01-01").param("date_curDateTo", "2024-12-31"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(), "$.data");

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(fileDir, fileId)))) {
            // The request is still listed, and the detail cell 7 is an empty string.
            assertEquals("", row(workbook.getSheetAt(3), 3, "Licence without details").getCell(7).getStringCellValue());
        }
    }

    /** The first row of the sheet whose cell in that column holds the text. */
    private static HSSFRow row(HSSFSheet sheet, int col, String text) {
        // getLastRowNum is the zero-based index of the last row, so the loop bound is inclusive.
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            // The cell's toString() is compared, so non-string cells also match by their text
            // form.
            if (row != null && row.getCell(col) != null && text.equals(row.getCell(col).toString())) {
                return row;
            }
        }
        // Failing with the text and the sheet name points at the missing row, which a
        // NullPointerException in the caller would not.
        throw new AssertionError(text + " not in sheet " + sheet.getSheetName());
    }
}
