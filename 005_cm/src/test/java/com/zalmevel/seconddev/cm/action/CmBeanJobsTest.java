/*
 * Drives cm workflow actions and REST endpoints through helpers inherited from CmActionTestBase,
 * with every row in a reserved id range, then checks the rows and messages each job leaves. Before
 * each test, employees are reseeded: the acting employee 1705900, a submitter 1705841 whose
 * superior is 1705842, and employee 1. This lets every job resolve its users. The last test first
 * obtains a deployId from the injected CusEnvBuildUtil, then runs the scheduled job that consumes
 * it.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Jobs whose helpers are the context's beans (their injected fields filled); rows use ids 1705810-1705889. */
class CmBeanJobsTest extends CmActionTestBase {

    @Autowired
    private CusEnvBuildUtil cusEnvBuildUtil;

    @BeforeEach
    void employees() {
        // Deleted and reinserted before each test, so the superior link from 1705841 to 1705842
        // starts in its known state.
        jdbc.update("delete from employee where id in (1705900, 1705841, 1705842)");
        jdbc.update("insert into employee (id, username, name, loginid, status) values (1705900, 'cmact', 'cmact', 'cmact', 'normal')");
        jdbc.update("insert into employee (id, username, name, loginid, status, superior) values "
                + "(1705841, 'cmbean', 'Bean', 'cmbean', 'normal', 1705842), (1705842, 'cmboss', 'Boss', 'cmboss', 'normal', null)");
        // insert ignore leaves an existing employee 1 untouched instead of failing on the
        // duplicate key.
        jdbc.update("insert ignore into employee (id, username, name, loginid, status) values (1, 'sysadmin', 'sysadmin', 'sysadmin', 'normal')");
    }

    /** An emobile-only new build for a customer whose ecology VM is on the card: the emobile card is added at once. */
    @Test
    void emobileOnlyBuildAddsTheEmobileCard() throws Exception {
        request(1705811, 1705812);
        reset("formtable_main_61", "id = 1705812");
        reset("uf_ce_customerdemorecord", "customerid = '1705813'");
        reset("uf_ce_customersystemrecord", "id = 1705815");
        // The request's form asks for emobile only (ecology 0, emobile 1), while the customer
        // already has a ptype 1 card on 10.0.0.9.
        jdbc.update("insert into formtable_main_61 (id, ecology, emobile, khmc, djlx, hjdjry) values (1705812, '0', '1', '1705813', '1', '1705900')");
        jdbc.update("insert into uf_ce_customerdemorecord (id, customerid, ptype, systempath, deleted, is_delete) values (1705814, '1705813', '1', '10.0.0.9', 0, 0)");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, deleted1, is_delete) values (1705815, '1705813', 0, 0)");
        // The action answers status false, yet with the success text in its message, so the test
        // matches on the message, not on the status.
        esb("esbRpcRemoteImpl_cusEnvBuildApplyCheck", p("requestid", "1705811", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("客户emobile环境创建成功")));
        // The new ptype 2 card must carry the same system path as the existing ptype 1 card.
        assertEquals("10.0.0.9", one("select systempath from uf_ce_customerdemorecord where customerid = '1705813' and ptype = '2'"));
    }

    /** The gray test environment check reads the request's form: a new project branch passes, the same one again is refused. */
    @Test
    void grayEnvironmentIsAppliedOncePerBranch() throws Exception {
        jdbc.update("delete from wfc_requestbase where requestid = 1705821");
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname) values (1705821, 1, 'gray')");
        request(1705821, 1705822);
        // The request's form data is pointed at form 1705823, which form_table maps to
        // formtable_main_3437, so the check reads that table.
        jdbc.update("update wfc_form_data set form_id = 1705823 where dataid = 1705822");
        reset("form_table", "form_id = 1705823");
        jdbc.update("insert into form_table (form_id, table_name) values (1705823, 'formtable_main_3437')");
        reset("formtable_main_3437", "xmmc = '1705824'");
        jdbc.update("insert into formtable_main_3437 (id, xmmc, xkmc) values (1705822, '1705824', 'cmbean-gray')");
        // Only the request's own row exists for project 1705824 and branch cmbean-gray, so the
        // check answers 1.
        esb("esbRpcRemoteImpl_grayTestEnvCheckAction", p("requestid", "1705821")).andExpect(jsonPath("$.message").value("1"));
        // A second row for the same project and branch, with hjzt 0 and another request id, makes
        // the same check answer 0 with a refusal message.
        jdbc.update("insert into formtable_main_3437 (id, xmmc, xkmc, hjzt, requestid) values (1705825, '1705824', 'cmbean-gray', '0', '1705826')");
        esb("esbRpcRemoteImpl_grayTestEnvCheckAction", p("requestid", "1705821")).andExpect(jsonPath("$.message").value("0"))
                .andExpect(jsonPath("$.msg", containsString("不允许再次申请")));
    }

    /** Editing an E9 SQL script logs the change with the names of its systems. */
    @Test
    void editedSqlScriptIsLoggedWithItsSystemNames() throws Exception {
        reset("uf_TODO_TOOL_SqlManage_System", "id in (1705831, 1705832)");
        jdbc.update("insert into uf_TODO_TOOL_SqlManage_System (id, systemname) values (1705831, 'CmBeanSysA'), (1705832, 'CmBeanSysB')");
        reset("uf_TODO_TOOL_SqlManage_Record", "id = 1705833");
        // The record starts with one system; the save below lists two.
        jdbc.update("insert into uf_TODO_TOOL_SqlManage_Record (id, filename, filetype, systemid) values (1705833, 'sqlcmbean1705833.sql', '05', '1705831')");
        reset("uf_TODO_TOOL_SqlManage_Log", "filename = 'sqlcmbean1705833.sql'");
        // Script bodies are sent Base64-encoded from UTF-8 bytes; the empty parameters stand for
        // databases with no script.
        String sql = Base64.getEncoder().encodeToString("update t set a = 1".getBytes(StandardCharsets.UTF_8));
        // Passing id makes this an edit of record 1705833, not a new script.
        mvc.perform(post("/api/secondev/cm/todo/resource/saveE9Sql").param("id", "1705833").param("filetype", "05")
                        .param("systemid", "1705831,1705832").param("aboutqc", "").param("note", "n").param("sqlserver", sql)
                        .param("oracle", "").param("mysql", "").param("dm", "").param("st", "").param("jc", "").param("gs", "").param("pg", ""))
                .andExpect(jsonPath("$.status").value(true));
        assertEquals("1705831,1705832", one("select systemid from uf_TODO_TOOL_SqlManage_Record where id = 1705833"));
        // The log stores the system names looked up from the ids, comma-joined in the same order
        // as the ids.
        assertEquals("CmBeanSysA,CmBeanSysB", one("select systemname from uf_TODO_TOOL_SqlManage_Log where filename = 'sqlcmbean1705833.sql'"));
    }

    /** A new E9 SQL script is not saved while another caller holds the serial-number lock, and that lock stays. */
    @Test
    void newSqlScriptLeavesTheSerialNumberLockOfAnotherCaller() throws Exception {
        reset("uf_todo_lock", "lock_name = 'TODO_SQL_MANAGE_SERIAL_NUMBER'");
        // Stamped with the current time, so the lock reads as held by someone else.
        jdbc.update("insert into uf_todo_lock (id, lock_name, lock_time) values (1705835, 'TODO_SQL_MANAGE_SERIAL_NUMBER', date_format(now(), '%Y-%m-%d %H:%i:%s'))");
        String sql = Base64.getEncoder().encodeToString("update t set a = 1".getBytes(StandardCharsets.UTF_8));
        // With no id this is a new script, which needs the serial-number lock, so the save fails
        // while that lock is held.
        mvc.perform(post("/api/secondev/cm/todo/resource/saveE9Sql").param("filetype", "05").param("systemid", "1705831").param("aboutqc", "")
                        .param("note", "n").param("sqlserver", sql).param("oracle", "").param("mysql", "").param("dm", "").param("st", "")
                        .param("jc", "").param("gs", "").param("pg", ""))
                .andExpect(jsonPath("$.status").value(false));
        // After the failure the other caller's lock row must still be there.
        assertEquals("1", one("select count(*) from uf_todo_lock where id = 1705835"));
        reset("uf_todo_lock", "id = 1705835");
    }

    /** A multi-language script (type 10) with a script for another database than SQL Server is refused and not saved. */
    @Test
    void multiLanguageScriptForAnotherDatabaseIsNotSaved() throws Exception {
        reset("uf_TODO_TOOL_SqlManage_System", "id in (1705831, 1705832)");
        jdbc.update("insert into uf_TODO_TOOL_SqlManage_System (id, systemname) values (1705831, 'CmBeanSysA'), (1705832, 'CmBeanSysB')");
        reset("uf_TODO_TOOL_SqlManage_Record", "id = 1705834");
        jdbc.update("insert into uf_TODO_TOOL_SqlManage_Record (id, filename, filetype, systemid) values (1705834, 'sqlcmbean1705834.sql', '10', '1705831')");
        String sql = Base64.getEncoder().encodeToString("update t set a = 1".getBytes(StandardCharsets.UTF_8));
        // Type 10 is sent with a non-empty oracle script as well as the SQL Server one, which is
        // the case that must be refused.
        mvc.perform(post("/api/secondev/cm/todo/resource/saveE9Sql").param("id", "1705834").param("filetype", "10")
                        .param("systemid", "1705832").param("aboutqc", "").param("note", "n").param("sqlserver", sql)
                        .param("oracle", sql).param("mysql", "").param("dm", "").param("st", "").param("jc", "").param("gs", "").param("pg", ""))
                .andExpect(jsonPath("$.status").value(false));
        // systemid is still the original 1705831 although the call asked for 1705832, so the
        // refused save changed nothing.
        assertEquals("1705831", one("select systemid from uf_TODO_TOOL_SqlManage_Record where id = 1705834"));
    }

    /** Both upgrade reminders send the submitter and the superior a message naming the customer. */
    @Test
    void upgradeRemindersNameTheCustomer() throws Exception {
        request(1705843, 1705844);
        reset("fto_94", "id = 1705844");
        // resource_n is the submitter 1705841 and kffzr the superior 1705842. desc3 and kfcsrq
        // supply the workload of 3 and the delivery date quoted in the messages.
        jdbc.update("insert into fto_94 (id, resource_n, customer, desc3, kffzr, kfcsrq) values (1705844, '1705841', '1705845', '3', '1705842', '2030-01-02')");
        reset("customer", "id = 1705845");
        jdbc.update("insert into customer (id, name) values (1705845, 'CmBeanCustomer')");
        // Clearing the receiver rows lets sent() find only the message that the next call
        // produces.
        jdbc.update("delete from mc_message_receiver where employee_id in (1705841, 1705842)");
        esb("esbRpcRemoteImpl_upgradeRemindAction1", p("requestid", "1705843")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("Bean，您好！您提交的【CmBeanCustomer】客户的版本升级工作量为：3人天，请尽快确认并及时提交流程！", sent(1705841));
        jdbc.update("delete from mc_message_receiver where employee_id in (1705841, 1705842)");
        esb("esbRpcRemoteImpl_upgradeRemindAction2", p("requestid", "1705843", "name", "Dev")).andExpect(jsonPath("$.message").value("1"));
        // Only the start of the superior's message is fixed; the failure text shows the whole
        // message.
        assertTrue(sent(1705842).startsWith("Boss，您好！Bean提交的【CmBeanCustomer】客户的版本升级的交付日期为：【2030-01-02】"), sent(1705842));
    }

    /**
     * Joins messages to their receivers, takes the newest message for the employee, and returns
     * the content field of its dynamic_params JSON.
     */
    private String sent(long employeeId) {
        String params = one("select m.dynamic_params from mc_message m join mc_message_receiver r on r.message_id = m.id"
                + " where r.employee_id = ? order by m.id desc limit 1", employeeId);
        return com.alibaba.fastjson.JSON.parseObject(params).getString("content");
    }

    /** The scheduled job finds the machine of a deployed build, writes its IP to the request and moves the ecology card there. */
    @Test
    void autoSubmitMovesTheEcologyCardToTheDeployedMachine() throws Exception {
        // Called before anything is seeded, with only a customer id, to get the deployId that the
        // form row will carry.
        String deployId = cusEnvBuildUtil.applyEnvBuild(p("customerId", "1705853"));
        // Every AutoSubmitEnvBuildNodeIds setting and every request of that workflow is removed,
        // so the job sees only the request seeded below.
        jdbc.update("delete from uf_cm_constants where name1 = 'AutoSubmitEnvBuildNodeIds'");
        jdbc.update("delete from wfc_requestbase where workflowid = 832152610896396525");
        try {
            jdbc.update("insert into uf_cm_constants (id, name1, value) values (1705851, 'AutoSubmitEnvBuildNodeIds', '832152911535719522')");
            // The request sits on the node id that the setting lists.
            jdbc.update("insert into wfc_requestbase (requestid, workflowid, currentnodeid, requestname) values (1705852, 832152610896396525, 832152911535719522, 'auto')");
            request(1705852, 1705854);
            reset("formtable_main_61", "id = 1705854");
            jdbc.update("insert into formtable_main_61 (id, ecology, khmc, djlx, deployId) values (1705854, '1', '1705853', '0', ?)", deployId);
            reset("uf_ce_customersystemrecord", "id = 1705855");
            jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, deleted1, is_delete) values (1705855, '1705853', 0, 0)");
            reset("uf_ce_customerdemorecord", "id = 1705856");
            jdbc.update("insert into uf_ce_customerdemorecord (id, baseid, customerid, ptype, systempath, deleted, is_delete) values (1705856, '1705855', '1705853', '1', '10.0.0.5', 0, 0)");
            esb("esbRpcRemoteImpl_AutoSubmitEnvBuild", p()).andExpect(status().isOk());
            // The job writes the deployed machine's IP into sysPathId. The ptype 1 card of the
            // customer's system record must then hold that same value.
            String ip = one("select sysPathId from formtable_main_61 where id = 1705854");
            assertFalse(ip == null || ip.isEmpty());
            assertEquals(ip, one("select systempath from uf_ce_customerdemorecord where id = 1705856"));
        } finally {
            jdbc.update("delete from uf_cm_constants where id = 1705851");
            jdbc.update("delete from wfc_requestbase where requestid = 1705852");
        }
    }
}
