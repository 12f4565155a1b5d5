package com.zalmevel.seconddev.cm.service;

import com.zalmevel.host.HostApplication;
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

/** 005_cm's services through the routes that reach them, on rows put in first. */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=1606000")
@AutoConfigureMockMvc
class CmServicesJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        jdbc.update("delete from employee where id = 1606000");
        jdbc.update("insert into employee (id, username, name, tenant_key, delete_type) values (1606000, 'cmsvc', 'Cmsvc', 'cmsvc_t', 0)");
    }

    @Test
    void operateLogOfAnUpdateIsPagedAndJoinedToItsDocument() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1606001");
        jdbc.update("delete from uf_CE_CustomerUpdateOperateLog where baseId = '1606001'");
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, docId) values (1606001, '1606009')");
        jdbc.update("insert into uf_CE_CustomerUpdateOperateLog (id, baseId, operateType) values (1606002, '1606001', 'a'), (1606003, '1606001', 'b')");
        String route = "/api/secondev/cm/page/listCustomerOperateRecord";
        mvc.perform(get(route).param("baseId", "1606001").param("current", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(2)))
                .andExpect(jsonPath("$.data.displayData[0].docId").value("1606009"));
        // the second page of one row holds the second row
        mvc.perform(get(route).param("baseId", "1606001").param("current", "2").param("pageSize", "1"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].operateType").value("b"));
        // a baseId that is no number matches nothing
        mvc.perform(get(route).param("baseId", "1606001 or 1=1").param("current", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(0)));
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1606001");
        jdbc.update("delete from uf_CE_CustomerUpdateOperateLog where baseId = '1606001'");
    }

    @Test
    void svnAccountIsRefusedWithoutAnEmployee() throws Exception {
        mvc.perform(post("/api/secondev/cm/createAccount/create").param("hrmid", "").param("type", "1"))
                .andExpect(jsonPath("$.data.isok").value("1"))
                .andExpect(jsonPath("$.data.msg").value("人员id为空！"));
    }

    @Test
    void homeDataRunsTheBlocksQueryWithTheUserAndDropsUnfilledConditions() throws Exception {
        jdbc.update("delete from uf_homedata where sign in ('cmsvc-h1', 'datarange', 'islastyear') or id = 1606011");
        jdbc.update("insert into uf_homedata (id, sign, ms, datasql) values (1606011, 'cmsvc-h1', '1606000', "
                + "'SELECT ms FROM uf_homedata WHERE sign = ''cmsvc-h1'' AND ms = ''${userid}'' ifexist AND ms = ''${none}'' endifeixst')");
        String route = "/api/secondev/cm/getData/homedata";
        mvc.perform(get(route).param("sign", "cmsvc-h1").param("jsontype", "1").param("userid", "1606000"))
                .andExpect(jsonPath("$.data.totalSize").value(1))
                .andExpect(jsonPath("$.data.datas[0].ms").value("1606000"));
        mvc.perform(get(route).param("sign", "cmsvc-h1").param("jsontype", "1").param("userid", "1606001"))
                .andExpect(jsonPath("$.data.totalSize").value(0));
        // a sign without a query
        mvc.perform(get(route).param("sign", "cmsvc-none").param("jsontype", "1"))
                .andExpect(jsonPath("$.data.status").value("1"));
        jdbc.update("delete from uf_homedata where id = 1606011");
    }

    @Test
    void e10ProjectsAreExportedWithOwnerModuleAndJars() throws Exception {
        jdbc.update("delete from uf_wfwlb where id in (1606021, 1606022)");
        jdbc.update("delete from uf_wfwlb_dt1 where form_data_id = 1606021");
        jdbc.update("delete from uf_mkfzr where id = 1606023");
        jdbc.update("insert into uf_wfwlb (id, wfwmc, fzrd, szmk, sfwzxm, is_delete) values "
                + "(1606021, 'cmsvc-prj', '1606000', '1606023', '0', 0), (1606022, 'cmsvc-prj', '1606000', '1606023', '1', 0)");
        jdbc.update("insert into uf_mkfzr (id, mkmc) values (1606023, 'cmsvc-mod')");
        jdbc.update("insert into uf_wfwlb_dt1 (id, form_data_id, byscjarmc, jarfzr) values (1606024, 1606021, 'a.jar', '7')");
        // the second project is a sub-project (sfwzxm 1): not exported
        mvc.perform(get("/papi/secondev/cm/exportE10Data").param("projectName", "cmsvc-prj"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].fzrName").value("Cmsvc"))
                .andExpect(jsonPath("$.data[0].mkmc").value("cmsvc-mod"))
                .andExpect(jsonPath("$.data[0].jarInfo").value(containsString("\"jarName\":\"a.jar\"")));
        jdbc.update("delete from uf_wfwlb where id in (1606021, 1606022)");
        jdbc.update("delete from uf_wfwlb_dt1 where form_data_id = 1606021");
        jdbc.update("delete from uf_mkfzr where id = 1606023");
    }

    @Test
    void qcRootPathIsBuiltFromTheCustomersUpgradePath() throws Exception {
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606031");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, is_delete) values (1606031, '1606032', 'Acme', 0)");
        String route = "/api/secondev/cm/EtodoFileOrganizationOperation/getQcRootPath";
        mvc.perform(post(route).contentType("application/json").content("{\"customerid\":\"1606032\",\"qcnum\":\"12\"}"))
                .andExpect(jsonPath("$.data.qcRootPath").value("\\\\192.168.7.215\\ECOLOGY_customer\\A\\Acme\\QC12\\ecology"))
                .andExpect(jsonPath("$.data.customerName").value("Acme"));
        // a deleted customer record has no path
        jdbc.update("update uf_ce_customersystemrecord set is_delete = 1 where id = 1606031");
        mvc.perform(post(route).contentType("application/json").content("{\"customerid\":\"1606032\",\"qcnum\":\"12\"}"))
                .andExpect(jsonPath("$.data.qcRootPath").doesNotExist());
        jdbc.update("delete from uf_ce_customersystemrecord where id = 1606031");
    }

    @Test
    void customerKeyFileIsFoundAndAQuoteInTheIdMatchesNothing() throws Exception {
        jdbc.update("delete from uf_customerkey where id = 1606041");
        jdbc.update("insert into uf_customerkey (id, customerid, imagefileid, status) values (1606041, '1606042', '55', 1)");
        String route = "/api/secondev/cm/CustomerRecordKeyOperation/operatekey";
        mvc.perform(post(route).param("customerid", "1606042"))
                .andExpect(jsonPath("$.data.status").value("0"))
                .andExpect(jsonPath("$.data.ecryptfileid").value("55"));
        mvc.perform(post(route).param("customerid", "x' or '1'='1"))
                .andExpect(jsonPath("$.data.status").value("1"))
                .andExpect(jsonPath("$.data.msg").value("未生成key"));
        jdbc.update("delete from uf_customerkey where id = 1606041");
    }

    @Test
    void updateRecordsOfACustomerCarryNamesAndLabels() throws Exception {
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '1606051'");
        jdbc.update("delete from uf_CE_CustomerUpdateRecordLog where recordId = '1606053'");
        jdbc.update("delete from document where id = 1606052");
        jdbc.update("insert into uf_CE_CustomerUpdateRecord (id, customerid, docid, status, updatetype, updaterid, deleted) "
                + "values (1606053, '1606051', '1606052', '1', '2', '1606000', '0'), (1606054, '1606051', '0', '3', '1', '0', '1')");
        jdbc.update("insert into uf_CE_CustomerUpdateRecordLog (recordId, operateType, operatorId) values ('1606053', '1', '1606000')");
        jdbc.update("insert into document (id, name, delete_type) values (1606052, 'pack-1', 0)");
        // the second record is deleted: not listed
        mvc.perform(get("/api/secondev/cm/customerSysRecord/getUpInfo").param("customerId", "1606051").param("pageNum", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.displayData", hasSize(1)))
                .andExpect(jsonPath("$.data.displayData[0].status").value("正式系统已升级"))
                .andExpect(jsonPath("$.data.displayData[0].updateType").value("实施人员自行升级"))
                .andExpect(jsonPath("$.data.displayData[0].docName").value("pack-1"))
                .andExpect(jsonPath("$.data.displayData[0].createrName").value("Cmsvc"))
                .andExpect(jsonPath("$.data.displayData[0].updaterName").value("Cmsvc"));
        jdbc.update("delete from uf_CE_CustomerUpdateRecord where customerid = '1606051'");
        jdbc.update("delete from uf_CE_CustomerUpdateRecordLog where recordId = '1606053'");
        jdbc.update("delete from document where id = 1606052");
    }

    @Test
    void tasksAreUnlockedOnceThroughTheFormService() throws Exception {
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id in ('1606061', '1606062')");
        jdbc.update("delete from form_field where form_id = 1606070");
        jdbc.update("delete from form_table where form_id = 1606070");
        jdbc.update("insert into form_table (form_id, table_name, delete_type) values (1606070, 'uf_rwsjbzzjs2', 0)");
        jdbc.update("insert into form_field (id, form_id, data_key, delete_type) values (1606071, 1606070, 'task_id', 0), "
                + "(1606072, 1606070, 'jsr', 0), (1606073, 1606070, 'jssj', 0), (1606074, 1606070, 'zt', 0)");
        jdbc.update("insert into uf_rwsjbzzjs2 (task_id, zt) values ('1606061', '0')");
        // the first task has a row already: only the second is written
        mvc.perform(get("/api/secondev/cm/taskPack/unlockTaskfromPack").param("taskIds", "1606061,1606062").param("status", "1"))
                .andExpect(jsonPath("$.data").value("解锁成功!"));
        assertEquals("0", jdbc.queryForObject("select zt from uf_rwsjbzzjs2 where task_id = '1606061'", String.class));
        assertEquals("1606000", jdbc.queryForObject("select jsr from uf_rwsjbzzjs2 where task_id = '1606062' and zt = '1'", String.class));
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id in ('1606061', '1606062')");
        jdbc.update("delete from form_field where form_id = 1606070");
        jdbc.update("delete from form_table where form_id = 1606070");
    }

    @Test
    void usersAreFoundByNameOnlyInTheCompanysTenant() throws Exception {
        jdbc.update("delete from employee where id in (1606081, 1606082)");
        jdbc.update("insert into employee (id, username, mobile, status, tenant_key, delete_type) values "
                + "(1606081, 'cmsvc-u1', '139', 'normal', 't7akvdnf84', 0), (1606082, 'cmsvc-u2', '138', 'normal', 'other', 0)");
        mvc.perform(get("/papi/secondev/cm/queryByUserName").param("userNames", "cmsvc-u1,cmsvc-u2"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].mobile").value("139"))
                .andExpect(jsonPath("$.data[1]").doesNotExist());
        jdbc.update("delete from employee where id in (1606081, 1606082)");
    }
}
