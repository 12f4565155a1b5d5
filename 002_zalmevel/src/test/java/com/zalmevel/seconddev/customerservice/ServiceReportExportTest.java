package com.zalmevel.seconddev.customerservice;

import com.zalmevel.host.HostApplication;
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

    static final String EXPORT = "/api/secondev/customer/service/export/doExport";

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    @Value("${host.file.dir}")
    String fileDir;

    @BeforeEach
    void rows() {
        jdbc.update("delete from employee where id = 9002001");
        jdbc.update("insert into employee (id, username, tenant_key) values (9002001, 'Cara', 't002')");
        jdbc.update("delete from customer where id = 9002001");
        jdbc.update("insert into customer (id, name, tenant_key) values (9002001, 'ACME', 't002')");
        jdbc.update("delete from uf_cs_service_report where customerid = '9002001'");
    }

    @Test
    void doExportWithDelFileDeletesTheListedReport() throws Exception {
        jdbc.update("insert into uf_cs_service_report (id, customerid, fileid) values (9002001, '9002001', '1')");
        mvc.perform(get(EXPORT).param("customerId", "9002001").param("reportId", "9002001").param("delFile", "9002001"))
                .andExpect(jsonPath("$.data").value("删除成功！"));
        assertEquals(0, jdbc.queryForList("select 1 from uf_cs_service_report where id = 9002001").size());
    }

    @Test
    void doExportWritesTheReportWorkbookAndRecordsIt() throws Exception {
        jdbc.update("delete from uf_khlxjl_10_6 where khmc = '9002001'");
        jdbc.update("insert into uf_khlxjl_10_6 (id, khmc, khlxr, kffzr, contactmodeid, startdate, enddate) values "
                + "(9002101, '9002001', '9002001', '9002001', '2', '2024-03-01', '2024-03-01'), "
                + "(9002102, '9002001', '9002001', '9002001', '2', '2024-04-01', '2024-04-02'), "
                + "(9002103, '9002001', '9002001', '9002001', '2', '2023-04-01', '2023-04-02')");
        jdbc.update("delete from uf_CS_ContactRecordContent where id = 9002101");
        jdbc.update("insert into uf_CS_ContactRecordContent (id, recordId, contentId) values (9002101, '9002101', '3')");
        jdbc.update("delete from contact where id = 9002001");
        jdbc.update("insert into contact (id, customer, username) values (9002001, 9002001, 'Ann')");
        jdbc.update("delete from uf_CS_CustomerContactMode where modeid = '2'");
        jdbc.update("insert into uf_CS_CustomerContactMode (modeid, modename) values ('2', 'visit')");
        jdbc.update("delete from uf_CS_CustomerContactContent where contentid = '3'");
        jdbc.update("insert into uf_CS_CustomerContactContent (contentid, contentname) values ('3', 'training')");
        jdbc.update("delete from uf_CS_CustomerEinzug where kh = '9002001'");
        jdbc.update("insert into uf_CS_CustomerEinzug (kh, fundContent, realReceivable, mayPaymentDate, signDate, zt) "
                + "values ('9002001', 'licence fee', '1234.567', '2024-05-01', '', '2')");

        String fileId = com.jayway.jsonpath.JsonPath.read(mvc.perform(get(EXPORT)
                        .param("customerId", "9002001").param("reportId", "9002001").param("telephone", "555-1")
                        .param("date_curDateFrom", "2024-01-01").param("date_curDateTo", "2024-12-31")
                        .param("date_lastDateFrom", "2023-01-01").param("date_lastDateTo", "2023-12-31"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(), "$.data");

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(new File(fileDir, fileId)))) {
            HSSFSheet cover = workbook.getSheetAt(0);
            assertEquals("ACME", cover.getRow(3).getCell(1).getStringCellValue());
            assertEquals("Cara", cover.getRow(12).getCell(2).getStringCellValue());
            assertEquals("2024-01-01 - 2024-12-31", cover.getRow(14).getCell(2).getStringCellValue());
            HSSFSheet statistics = workbook.getSheetAt(1);
            assertEquals(2, statistics.getRow(5).getCell(2).getNumericCellValue());
            assertEquals(1, statistics.getRow(5).getCell(4).getNumericCellValue());
            assertEquals(1, statistics.getRow(6).getCell(8).getNumericCellValue());
            HSSFSheet contacts = workbook.getSheetAt(2);
            assertEquals("Ann", contacts.getRow(4).getCell(1).getStringCellValue());
            assertEquals("Cara", contacts.getRow(4).getCell(2).getStringCellValue());
            assertEquals("方式：visit", contacts.getRow(4).getCell(4).getStringCellValue());
            assertEquals("内容：training", contacts.getRow(5).getCell(4).getStringCellValue());
            HSSFSheet payments = workbook.getSheetAt(5);
            int row = payments.getLastRowNum();
            while (payments.getRow(row) == null || payments.getRow(row).getCell(1) == null
                    || !"licence fee".equals(payments.getRow(row).getCell(1).getStringCellValue())) {
                row--;
            }
            assertEquals("1234.56", payments.getRow(row).getCell(2).getStringCellValue());
            assertEquals("未开发票", payments.getRow(row).getCell(3).getStringCellValue());
        }
        Map<String, Object> report = jdbc.queryForMap("select * from uf_cs_service_report where customerid = '9002001'");
        assertEquals(fileId, report.get("fileid"));
        assertEquals("2023-01-01 - 2023-12-31", report.get("lastserviceperiod"));
    }
}
