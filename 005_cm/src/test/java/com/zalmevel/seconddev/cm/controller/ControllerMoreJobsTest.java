package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.host.HostApplication;
import com.zalmevel.teams.security.context.UserContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** More of 005_cm's controller jobs through the host (ids 1811xx-1819xx). */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class ControllerMoreJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        jdbc.update("insert ignore into employee (id, username, name, tenant_key, delete_type) values (?, 'cmctl', 'Cmctl', 'cmctl_t', 0)",
                UserContext.getCurrentEmployeeId());
    }

    @Test
    void updateOperationsOfACustomerAreListedAndTheChosenOnesDeleted() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id in (181101, 181102)");
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, customerid1, packageNumber, updateContent, status, is_delete) values "
                + "(181101, '181100', 'KH-1', 'fix a', '1', '0'), (181102, '181100', 'KH-2', 'fix b', '0', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        mvc.perform(get(base + "getFileInfo").param("customerId", "181100").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(2)))
                .andExpect(jsonPath("$.data.displayData[1].status").value("已覆盖"))
                .andExpect(jsonPath("$.data.displayData[1].docName").value("安装光盘"));
        mvc.perform(get(base + "fileOperation").param("operation", "delSelect").param("selectedIds", "181101"))
                .andExpect(jsonPath("$.data").value("修改完成!"));
        mvc.perform(get(base + "getFileInfo").param("customerId", "181100").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].updateContent").value("fix b"));
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id in (181101, 181102)");
    }

    @Test
    void svnRepositoryNeedsACustomerWithAnUpgradePath() throws Exception {
        jdbc.update("delete from uf_ce_customersystemrecord where customerid1 = '181201'");
        mvc.perform(post("/api/secondev/cm/customerSysRecord/createSvn"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("recordid为空")));
        mvc.perform(post("/api/secondev/cm/customerSysRecord/createSvn").param("customerId", "181201"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("upgradePath为空")));
    }

    @Test
    void e9LabelsAreFoundByNumberOrDescriptionWhileNotDeleted() throws Exception {
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id in (181401, 181402)");
        jdbc.update("insert into uf_TODO_RES_HtmlLabelIndex (id, indexdesc, e9_id, is_delete) values (181401, 'cmctl2-e9', '181400', 0), (181402, 'cmctl2-e9 old', '181399', 1)");
        String route = "/api/secondev/cm/todo/resource/getE9LabelListDataKey";
        mvc.perform(post(route).param("q", "cmctl2-e9").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].indexId").value(181400));
        mvc.perform(post(route).param("q", "181400").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.displayData[0].INDEXDESC").value("cmctl2-e9"));
        jdbc.update("delete from uf_TODO_RES_HtmlLabelIndex where id in (181401, 181402)");
    }

    @Test
    void translationAnswersItsErrorWhenTheServerIsAway() throws Exception {
        // the translation server (cm.deeplUrl) has no stand-in: the route answers a failed status
        mvc.perform(post("/api/secondev/cm/todo/resource/trans").param("text", "保存").param("language", "8"))
                .andExpect(jsonPath("$.api_status").value(false));
    }

    @Test
    void fieldOfARequestsFormIsReadByRequestId() throws Exception {
        jdbc.update("delete from wfc_form_data where requestid = 181301");
        jdbc.update("delete from fto_49 where id = '181302'");
        jdbc.update("insert into wfc_form_data (dataid, requestid, delete_type) values (181302, 181301, 0)");
        jdbc.update("insert into fto_49 (id, desc3) values ('181302', 'cmctl2-r')");
        mvc.perform(post("/api/secondev/cm/customerSystemRecordOperation/getResult").param("requestid", "181301")
                .param("tableName", "fto_49").param("queryField", "desc3")).andExpect(jsonPath("$.data").value("cmctl2-r"));
        jdbc.update("delete from wfc_form_data where requestid = 181301");
        jdbc.update("delete from fto_49 where id = '181302'");
    }

    @Test
    void e10SqlRoutesAskForTheAccessCodeAndAnOperation() throws Exception {
        String code = "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4CHECK_CODE_SALT_PLACEHOLDER");
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType("application/json").content("{\"code\":\"bad\",\"operation\":\"createAuthSql\"}"))
                .andExpect(jsonPath("$.data.data").value("you hava no right to connect this url!"));
        mvc.perform(post("/papi/secondev/cm/createE10SQL/execute").contentType("application/json").content("{\"code\":\"" + code + "\"}"))
                .andExpect(jsonPath("$.data.data").value("operation is empty"));
    }

    @Test
    void e10LabelIsEditedShownInItsFormAndExportedAsSql() throws Exception {
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '181801'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '181801'");
        jdbc.update("insert into uf_todo_res_i18n_labelindex (id, indexid, indexdesc, module, create_time, is_delete) values (181802, '181801', 'Old', 'cmctl2', '1765500000000', 0)");
        jdbc.update("insert into uf_todo_res_i18n_label (id, indexid, module, labelname, languageid, create_time, is_delete) values (181803, "
                + "'181801', 'cmctl2', '旧', '7', '1765500000000', 0), (181804, '181801', 'cmctl2', 'Old', '8', '1765500000000', 0), (181805, '181801', 'cmctl2', '舊', '9', '1765500000000', 0)");
        String base = "/api/secondev/cm/todo/resource/";
        mvc.perform(post(base + "saveE10Label").param("mode", "edit").param("indexId", "181801").param("indexdesc", "New")
                .param("module", "cmctl2").param("labelname_7", "新")).andExpect(jsonPath("$.status").value(true));
        assertEquals("New|新", jdbc.queryForObject("select concat(i.indexdesc, '|', l.labelname) from uf_todo_res_i18n_labelindex i "
                + "join uf_todo_res_i18n_label l on l.indexid = i.indexid where i.indexid = '181801' and l.languageid = '7'", String.class));
        mvc.perform(post(base + "getE10LabelFormItems").param("id", "181801"))
                .andExpect(jsonPath("$.data.items.indexdesc.value").value("New")).andExpect(jsonPath("$.data.items.7.value").value("新"));
        mvc.perform(post(base + "exportE10LabelSql").param("ids", "181801"))
                .andExpect(jsonPath("$.data.mysql", containsString("新")));
        jdbc.update("delete from uf_todo_res_i18n_labelindex where indexid = '181801'");
        jdbc.update("delete from uf_todo_res_i18n_label where indexid = '181801'");
    }

    private static String code() {
        return "a1b2c3d4" + new com.zalmevel.seconddev.cm.util.MD5().getMD5ofStr("a1b2c3d4weaver@");
    }

    @Test
    void storagePathsOfCustomersAreListedByCustomerId() throws Exception {
        jdbc.update("delete from customer where id = 181902");
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181901");
        jdbc.update("insert into customer (id, name, delete_type) values (181902, 'Cmctl2 Cust', 0)");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, svnpath1, is_delete) values (181901, '181902', 'KH-cmctl2', 'svn://h/c2', '0')");
        mvc.perform(post("/papi/secondev/cm/customerInfoOperation").param("code", code()).param("operation", "getStoragePath").param("customerIds", "181902"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].svnpath").value("svn://h/c2"))
                .andExpect(jsonPath("$.data[0].customerName").value("Cmctl2 Cust"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181901");
        jdbc.update("delete from customer where id = 181902");
    }

    @Test
    void e10DatabaseNameIsReadById() throws Exception {
        jdbc.update("delete from uf_yysjkmc where id = 181911");
        jdbc.update("insert into uf_yysjkmc (id, yysjkmc) values (181911, 'cmctl2db')");
        mvc.perform(post("/papi/secondev/cm/e10ProjectInfo").param("code", code()).param("operation", "getE10DbName").param("dbId", "181911"))
                .andExpect(jsonPath("$.data.dbName").value("cmctl2db"));
        jdbc.update("delete from uf_yysjkmc where id = 181911");
    }

    @Test
    void customerEnvironmentIsShownInTheTableTheFormAndTheOperation() throws Exception {
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181921");
        jdbc.update("delete from customer where id = 181922");
        jdbc.update("insert into customer (id, name, delete_type) values (181922, 'Cmctl2 Env', 0)");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, upgradepackag1, is_delete) values (181921, '181922', 'Kcmctl2', 'KH-ecology-012', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        mvc.perform(post(base + "customerEnvironmentTable").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.data[0].customerName").value("Cmctl2 Env"));
        mvc.perform(post(base + "customerEnvironmentFrom").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.items.packend.value").value("KH-ecology-012"));
        mvc.perform(post(base + "customerEnvironmentOperation").param("operation", "getCusInfo").param("customerId", "181922"))
                .andExpect(jsonPath("$.data.packend").value("012"));
        mvc.perform(post(base + "customerEnvironmentOperation").param("operation", "getCusInfo"))
                .andExpect(jsonPath("$.data.api_errormsg").value("客户id为空！"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 181921");
        jdbc.update("delete from customer where id = 181922");
    }

    @Test
    void demoRecordFormShowsTheStoredValuesAndAMissingCustomerRecordIsReported() throws Exception {
        jdbc.update("delete from uf_ce_customerdemorecord where id = 181931");
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, dbname, username, installupgrade, is_delete) values (181931, '181932', 'cmctl2db', 'sa', 'E9pack-ecology-003', '0')");
        String base = "/api/secondev/cm/customerSysRecord/";
        mvc.perform(get(base + "customerDemoRecordEdit").param("id", "181931").param("customerId", "181932"))
                .andExpect(jsonPath("$.data.items.dbname.value").value("cmctl2db"))
                .andExpect(jsonPath("$.data.items.installUpgrade.value").value("E9pack-ecology-003"));
        mvc.perform(get(base + "getBaseInfoFormItem").param("customerId", "181933"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg", containsString("不存在的客户记录customerId=181933")));
        jdbc.update("delete from uf_ce_customerdemorecord where id = 181931");
    }

    @Test
    void e10LicenceFormTicksTheModulesOfBaseServicesForGood() throws Exception {
        jdbc.update("delete from uf_wfwlb where id = 181941");
        jdbc.update("delete from uf_mkfzr where id = 181942");
        jdbc.update("insert into uf_wfwlb (id, wfwmc, xmxz, szmk, is_delete) values (181941, 'cmctl2-svc', '0', '181942', 0)");
        jdbc.update("insert into uf_mkfzr (id, mkmc) values (181942, 'cmctl2-mod')");
        mvc.perform(get("/api/secondev/cm/page/checkBoxForE10License"))
                .andExpect(jsonPath("$.data.items.m_181942.readOnly").value(true)).andExpect(jsonPath("$.data.data.m_181942").value(true));
        jdbc.update("delete from uf_wfwlb where id = 181941");
        jdbc.update("delete from uf_mkfzr where id = 181942");
    }
}
