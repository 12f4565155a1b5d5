/*
 * Drives 005_cm's task jobs through MockMvc in the host application, with host.user-id set to
 * 1909000, the first employee that @BeforeEach inserts. Before each test the two employees and
 * their department are rewritten, and every task of tenant h4task_t plus tasks 1909020 and 1909030
 * are deleted. Each test then inserts the rows it reads, calls one endpoint, and checks the JSON
 * answer and, where the job writes, the stored rows. Each test deletes the other rows it added at
 * its end; its task rows stay until the next @BeforeEach removes them.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.host.HostApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 005_cm's jobs that read a task's number from the host's task center (ESB flows 1669991129476685825
 * and 1679072543459405825, answered from the host's task table), on rows put in first. Rows use ids
 * from 1_909_000 on.
 */
@SpringBootTest(classes = HostApplication.class, properties = "host.user-id=1909000")
@AutoConfigureMockMvc
class TaskFlowJobsTest {

    /**
     * Tenant key shared by the inserted employees and tasks; the task cleanup deletes by it.
     */
    private static final String TENANT = "h4task_t";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void currentUser() {
        // Deleting before inserting lets the insert succeed even when an earlier run left these
        // rows behind.
        jdbc.update("delete from employee where id in (1909000, 1909001)");
        jdbc.update("insert into employee (id, username, name, department, tenant_key, delete_type) values "
                + "(1909000, 'h4task', 'H4task', 1909002, ?, 0), (1909001, 'h4dev', 'H4dev', 1909002, ?, 0)", TENANT, TENANT);
        jdbc.update("delete from department where id = 1909002");
        jdbc.update("insert into department (id, name) values (1909002, 'h4dept')");
        // After this, the only task of the tenant in the first test is the one it inserts with
        // tailnum 41, so its expected 42 does not depend on earlier runs.
        jdbc.update("delete from task where tenant_key = ? or id in (1909020, 1909030)", TENANT);
    }

    @Test
    void createModDetailCreatesTheTaskAndWritesItsNumberIntoTheDetailRow() throws Exception {
        // One existing task with tailnum 41; the answer and both stored values are then expected
        // to be 42.
        jdbc.update("insert into task (tailnum, name, tenant_key) values (41, 'older', ?)", TENANT);
        jdbc.update("delete from wfc_form_data where requestid = 1909010 or dataid = 1909011");
        // This row links request 1909010 to data id 1909011, the id under which the detail row is
        // checked below.
        jdbc.update("insert into wfc_form_data (dataid, requestid) values (1909011, 1909010)");
        jdbc.update("delete from mxtb_94_dt_0 where form_data_id = '1909011'");
        // requestid matches the form data row; kffzr and mutiresource6 name employee 1909001 and
        // resource_n names 1909000, both inserted in @BeforeEach.
        mvc.perform(post("/api/secondev/cm/createModDetail/execute").param("requestid", "1909010").param("cllx", "1")
                        .param("kffzr", "1909001").param("mutiresource6", "1909001").param("resource_n", "1909000")
                        .param("customer", "1909012").param("requestname", "h4 upgrade").param("updatetype", "1")
                        .param("textvalue1", "text"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data.aLong").value(42));
        // The new task is found by the requestname sent, so this shows the number was stored on
        // it.
        assertEquals("42", jdbc.queryForObject("select tailnum from task where name = 'h4 upgrade' and tenant_key = ?", String.class, TENANT));
        // The detail row under data id 1909011 carries the same number in kfqc.
        assertEquals("42", jdbc.queryForObject("select kfqc from mxtb_94_dt_0 where form_data_id = '1909011'", String.class));
        jdbc.update("delete from mxtb_94_dt_0 where form_data_id = '1909011'");
        jdbc.update("delete from wfc_form_data where requestid = 1909010");
    }

    @Test
    void packFormShowsTheMainTasksNumberAndTheCustomersLastPackage() throws Exception {
        // form_datas is a JSON string with one form whose single field holds 1909021, the customer
        // id that the two customer rows below use.
        jdbc.update("insert into task (id, tailnum, name, status_id, share_beans, form_datas, tenant_key) values "
                + "(1909020, 77, 'h4 pack', 0, '[]', ?, ?)",
                "[{\"formId\":841071879487258624,\"dataDetails\":[{\"fieldId\":841434387595665409,\"content\":\"1909021\"}]}]", TENANT);
        jdbc.update("delete from employee where id = 6491435402723968937");
        jdbc.update("insert into employee (id, username, name, telephone, tenant_key, delete_type) values "
                + "(6491435402723968937, 'h4pack', 'H4pack', '010-1', ?, 0)", TENANT);
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1909022");
        // This record ties customer 1909021 to the package number the form must show as
        // oldpackageNumber.
        jdbc.update("insert into uf_CE_CustomerUpdateOperate (id, customerid1, customerNumber, packageNumber, status, lastdate, is_delete) "
                + "values (1909022, '1909021', 'C-h4', '安装光盘', 1, '2024-01-01', 0)");
        jdbc.update("delete from uf_CE_CustomerSystemRecord where id = 1909023");
        jdbc.update("insert into uf_CE_CustomerSystemRecord (id, customerId1, upgradePath1, is_delete) values (1909023, '1909021', 'Xh4', 0)");
        // snowflakeId is the task's id 1909020, while the expected taskId is its tailnum 77.
        mvc.perform(get("/api/secondev/cm/taskPack/getPackFormItems").param("snowflakeId", "1909020").param("mode", "1"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data.items.taskId.value").value("77"))
                .andExpect(jsonPath("$.data.items.title.value").value("h4 pack"))
                .andExpect(jsonPath("$.data.items.oldpackageNumber.value").value("安装光盘"))
                .andExpect(jsonPath("$.data.items.upgradePath.value").value("Xh4"));
        jdbc.update("delete from uf_CE_CustomerUpdateOperate where id = 1909022");
        jdbc.update("delete from uf_CE_CustomerSystemRecord where id = 1909023");
        jdbc.update("delete from employee where id = 6491435402723968937");
    }

    @Test
    void aTaskCountsAsUnlockedOnlyWhenItsNumberHasAnUnlockRecord() throws Exception {
        // Task 1909030 has tailnum 88; the unlock records below are keyed by that number as a
        // string, not by the task id.
        jdbc.update("insert into task (id, tailnum, name, tenant_key) values (1909030, 88, 'h4 lock', ?)", TENANT);
        // Removes any leftover record so the first call sees none.
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id = '88'");
        String route = "/api/secondev/cm/test/getVersionUpgradeTasks";
        // With no record for task number 88 the answer must be "0".
        mvc.perform(get(route).param("customerId", "1909031").param("snowflakeId", "1909030"))
                .andExpect(jsonPath("$.data.taskUnLocked").value("0"));
        // One record for '88' with zt '1' and is_delete 0 must turn the answer to "1".
        jdbc.update("insert into uf_rwsjbzzjs2 (task_id, zt, is_delete) values ('88', '1', 0)");
        mvc.perform(get(route).param("customerId", "1909031").param("snowflakeId", "1909030"))
                .andExpect(jsonPath("$.data.taskUnLocked").value("1"));
        jdbc.update("delete from uf_rwsjbzzjs2 where task_id = '88'");
    }
}
