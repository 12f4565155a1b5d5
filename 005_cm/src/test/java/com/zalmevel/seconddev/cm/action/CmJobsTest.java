/*
 * Integration tests that start the host with MockMvc and run one 005_cm job or action per test
 * through the ESB endpoint. Each test first deletes and then inserts its own rows at fixed ids in
 * the 1705xxx range, so it can run again on the same database, and afterwards checks the JSON
 * reply and the rows the job wrote. Jobs that reach the apply server from a background thread are
 * checked by polling that server's request log through CmApplyServer. One test switches a setting
 * on in uf_cm_constants and removes it again at the end.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** One run of each of further 005_cm jobs through the host, on rows put in first. */
class CmJobsTest extends CmActionTestBase {

    /**
     * Used only to read isSynchE10Table again after each change to uf_cm_constants in the E10
     * table test.
     */
    @org.springframework.beans.factory.annotation.Autowired
    private com.zalmevel.seconddev.cm.component.CMConfigComponent cmConfig;

    /**
     * Builds request parameters from alternating keys and values, and CmResourceJobsTest imports
     * it too. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
     * ClassCastException, and a repeated key keeps the later value.
     */
    static Map<String, Object> p(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void commitDateIsSetOnceWhenEmpty() throws Exception {
        // Links request 1705201 to data row 1705202 in wfc_form_data, which is the row the job
        // then updates.
        request(1705201, 1705202);
        // Clearing before the insert lets the test run repeatedly without a duplicate-key failure.
        reset("formtable_main_1603", "id = 1705202");
        jdbc.update("insert into formtable_main_1603 (id) values (1705202)");
        // A message of "1" is this action's success reply; the first run fills tjrq because it
        // starts empty.
        esb("esbRpcRemoteImpl_dLSFZSHUpdateCommitDateAction", p("requestid", "1705201")).andExpect(jsonPath("$.message").value("1"));
        String tjrq = one("select tjrq from formtable_main_1603 where id = 1705202");
        assertNotNull(tjrq);
        // sqrq is written with the same value as tjrq.
        assertEquals(tjrq, one("select sqrq from formtable_main_1603 where id = 1705202"));
        // a second run reads the date (a Long) and keeps it
        esb("esbRpcRemoteImpl_dLSFZSHUpdateCommitDateAction", p("requestid", "1705201")).andExpect(jsonPath("$.message").value("1"));
        // The second run must leave tjrq as it was.
        assertEquals(tjrq, one("select tjrq from formtable_main_1603 where id = 1705202"));
    }

    @Test
    void estimateDatesAreWritten() throws Exception {
        request(1705211, 1705212);
        reset("fto_83", "id = 1705212");
        jdbc.update("insert into fto_83 (id) values (1705212)");
        esb("esbRpcRemoteImpl_UpdateEstimateDate", p("requestid", "1705211")).andExpect(jsonPath("$.message").value("1"));
        // Only checks that date6 was filled, not its value.
        assertNotNull(one("select date6 from fto_83 where id = 1705212"));
    }

    @Test
    void environmentBuilderTakesTheTurn() throws Exception {
        // Every row is removed so the job can find only the one inserted next.
        jdbc.update("delete from uf_CE_envBuilder");
        // With type '1' the turn goes to hrm1, and type is then set to '0'.
        jdbc.update("insert into uf_CE_envBuilder (type, hrm0, hrm1) values ('1', '1705221', '1705222')");
        reset("formtable_main_61", "id = 1705223");
        // This form is found by its requestid column directly, so no wfc_form_data link is made.
        jdbc.update("insert into formtable_main_61 (id, requestid) values (1705223, '1705224')");
        esb("esbRpcRemoteImpl_environmentBuildAssign", p("requestid", "1705224")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("1705222", one("select res1 from formtable_main_61 where id = 1705223"));
        assertEquals("0", one("select type from uf_CE_envBuilder"));
    }

    @Test
    void configValueIsEncryptedForTheCustomerSystem() throws Exception {
        request(1705231, 1705232);
        reset("ft_e10sjxypz", "id = 1705232");
        jdbc.update("insert into ft_e10sjxypz (id) values (1705232)");
        // The expected value is computed with the same customer C1 and system E9 that the myinfo
        // text below carries.
        String value = com.zalmevel.seconddev.cm.util.UpgradeConfigUtils.getConfigEncryptValue("k", "v", "C1", "E9");
        // The reply's result must contain "k=" followed by that value.
        esb("cm_configManUpConfigAciton", p("requestid", "1705231", "configkey", "k", "configvalue", "v", "myinfo", "系统：E9 客户编号 C1"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.result", containsString("k=" + value)));
        // The stored column holds "k=<value>" encrypted a second time with fastDealKey.
        assertEquals(com.zalmevel.seconddev.cm.util.UpgradeConfigUtils.encrypt(ConfigManUpConfigAciton.fastDealKey, "k=" + value),
                one("select mysqjg from ft_e10sjxypz where id = 1705232"));
        // another customer gets another value
        assertNotEquals(value, com.zalmevel.seconddev.cm.util.UpgradeConfigUtils.getConfigEncryptValue("k", "v", "C2", "E9"));
        // no customer code in the info: the substring fails and the encryption is refused
        esb("cm_configManUpConfigAciton", p("requestid", "1705231", "configkey", "k", "configvalue", "v", "myinfo", "x"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg").value("加密出错！"));
    }

    @Test
    void jarReplacementConditionMustNameRelatedJars() throws Exception {
        request(1705241, 1705242);
        reset("formtable_main_5300_dt1", "form_data_id = '1705242'");
        jdbc.update("delete from formtable_main_5300 where id = 1705242");
        jdbc.update("insert into formtable_main_5300 (id, sqyy) values (1705242, 'r')");
        // The condition zxtj names a.jar and b.jar, but tjgljar lists only a.jar, so the job
        // refuses and names the missing b.jar.
        jdbc.update("insert into formtable_main_5300_dt1 (form_data_id, zxtj, tjgljar, tjscjar, czlx) values ('1705242', 'a.jar && b.jar', 'a.jar', '{}', '0')");
        esb("cm_geneJarReplacePackageAction", p("requestid", "1705241", "dataId", "1705242", "userid", "1"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.message", containsString("b.jar")));
    }

    @Test
    void gpCreationStartsAndAnswersOk() throws Exception {
        // "insert ignore" keeps employee 1 when it already exists instead of failing.
        jdbc.update("insert ignore into employee (id, username, name, loginid, status) values (1, 'sysadmin', 'sysadmin', 'sysadmin', 'normal')");
        // The count is taken first because the request log keeps requests from earlier tests.
        int before = CmApplyServer.requests("/createGP/CreateGP.jsp").size();
        esb("cm_CreateGPinUndoList", p("userid", "1")).andExpect(jsonPath("$.status").value("ok"));
        // the apply server's install-disc page is asked (in a thread) for the user's undone list
        for (int i = 0; i < 50 && CmApplyServer.requests("/createGP/CreateGP.jsp").size() == before; i++) {
            // Waits at most 50 × 100 ms = 5 s for a new request to arrive.
            Thread.sleep(100);
        }
        JSONArray asked = CmApplyServer.requests("/createGP/CreateGP.jsp");
        // The last entry is the newest request; its operation and userid are joined with "|" to
        // check both at once.
        JSONObject sent = asked.getJSONObject(asked.size() - 1).getJSONObject("params");
        assertEquals("createGPinUndoList|1", sent.getString("operation") + "|" + sent.getString("userid"));
    }

    @Test
    void ebCommonActionNeedsTheCheckRecord() throws Exception {
        // Without the check record, savePrjVersion answers false.
        reset("uf_allinone_check_record", "id = 1705251");
        esb("cm_EBCommonAction", p("operation", "savePrjVersion", "dataid", "1705251", "userid", "1"))
                .andExpect(jsonPath("$.status").value(false));
        // an unknown operation does nothing
        esb("cm_EBCommonAction", p("operation", "none", "dataid", "1705251")).andExpect(jsonPath("$.status").value(true));
    }

    @Test
    void mobile7LicenceIsRefused() throws Exception {
        // The reply's message is still "1", so only licensepath shows that no licence was made for
        // Mobile7.
        esb("esbRpcRemoteImpl_cloudstoreAction", p("chp", "Mobile7", "mxb", "m1", "sbm", "S1", "gsmc", "G", "customerid", "1705261"))
                .andExpect(jsonPath("$.message").value("1"))
                .andExpect(jsonPath("$.licensepath").value("license生成有误，请检查数据重新申请"));
    }

    @Test
    void autoTestTriggerIsTakenByThePackageService() throws Exception {
        // Only the reply's message is checked here.
        esb("esbRpcRemoteImpl_triggerAutoTestAction", p("userid", "1", "hjbs", "E1")).andExpect(jsonPath("$.message").value("1"));
    }

    @Test
    void approvedE10TableIsMarkedPassed() throws Exception {
        request(1705271, 1705272);
        reset("formtable_main_4792", "id = 1705272");
        reset("uf_todo_tool_e10_table", "id = 1705273");
        // sftg '1' approves; bid points the form at table row 1705273, which starts with status
        // '0'.
        jdbc.update("insert into formtable_main_4792 (id, bid, sftg) values (1705272, '1705273', '1')");
        jdbc.update("insert into uf_todo_tool_e10_table (id, status, name, cname) values (1705273, '0', 'cm_t1705273', 'T')");
        // table synchronisation is switched on (setting isSynchE10Table = 1)
        jdbc.update("delete from uf_cm_constants where name1 = 'isSynchE10Table'");
        // A fixed id lets the test delete exactly this row at the end.
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (1705274, 'isSynchE10Table', '1')");
        cmConfig.getFieldVal("isSynchE10Table");
        // This action's reply has no status field.
        esb("esbRpcRemoteImpl_e10TableApprovalAction", p("requestid", "1705271", "userid", "1")).andExpect(jsonPath("$.status").doesNotExist());
        // Approval sets the table row's status to "10".
        assertEquals("10", one("select status from uf_todo_tool_e10_table where id = 1705273"));
        // the table's dictionary row is synchronised to the apply server (in a thread)
        String synched = "";
        // Polls up to 5 s until a request to E10LabelOperation.jsp names the table.
        for (int i = 0; i < 50 && !synched.contains("cm_t1705273"); i++) {
            Thread.sleep(100);
            synched = com.zalmevel.seconddev.cm.CmApplyServer.requests("/E10LabelOperation.jsp").toJSONString();
        }
        org.junit.jupiter.api.Assertions.assertTrue(synched.contains("cm_t1705273"));
        // With sftg '0', the next run sets the status back to "0".
        jdbc.update("update formtable_main_4792 set sftg = '0' where id = 1705272");
        esb("esbRpcRemoteImpl_e10TableApprovalAction", p("requestid", "1705271", "userid", "1"));
        assertEquals("0", one("select status from uf_todo_tool_e10_table where id = 1705273"));
        // The setting is removed and read again, as after the insert, so it does not stay as set
        // here.
        jdbc.update("delete from uf_cm_constants where id = 1705274");
        cmConfig.getFieldVal("isSynchE10Table");
    }
}
