/*
 * Calls workflow actions that read a request's form rows and write values back, then checks both
 * the JSON answer and the rows afterwards. Parameters come from a local p helper rather than the
 * one in CmJobsTest. Several tests call an action twice and change one column in between, to show
 * the value that switches the result.
 */
package com.zalmevel.seconddev.cm.action;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Workflow actions that read a request's form rows and write values back. */
class WorkflowFormActionsTest extends CmActionTestBase {

    /**
     * Arguments alternate between key and value, so p("requestid", "1705001") gives
     * {requestid=1705001}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String
     * key throws ClassCastException. A repeated key keeps its last value.
     */
    private static Map<String, Object> p(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void securityBeforeThenAfterMarksTheUuidUsed() throws Exception {
        request(1705001, 1705002);
        reset("formtable_main_969", "id = 1705003");
        reset("formtable_main_969_dt1", "form_data_id = 1705003");
        // Main row 1705003 links to form data 1705002 of request 1705001.
        jdbc.update("insert into formtable_main_969 (id, form_data_id) values (1705003, 1705002)");
        esb("esbRpcRemoteImpl_securityBeforeAction", p("requestid", "1705001")).andExpect(jsonPath("$.message").value(true));
        // The before action writes a uuid_code to the main row and adds a dt1 row with that uuid
        // and status '0'. The after action then sets that status to '1'.
        String uuid = one("select uuid_code from formtable_main_969 where id = 1705003");
        assertEquals("0", one("select uuid_status from formtable_main_969_dt1 where form_data_id = 1705003 and uuid_code = ?", uuid));
        esb("esbRpcRemoteImpl_securityAfterAction", p("requestid", "1705001")).andExpect(jsonPath("$.message").value(true));
        assertEquals("1", one("select uuid_status from formtable_main_969_dt1 where form_data_id = 1705003 and uuid_code = ?", uuid));
        // no form row: nothing written
        esb("esbRpcRemoteImpl_securityBeforeAction", p("requestid", "1705999")).andExpect(jsonPath("$.message").value(false));
    }

    @Test
    void jdkVersionFollowsTheSystemAndPatchVersion() throws Exception {
        request(1705011, 1705012);
        reset("fto_60", "id = 1705012");
        // System version 57 with patch 280 gives a ce_jdk of '2'. The same system version with
        // patch 279 gives '0'.
        jdbc.update("insert into fto_60 (id, ce_sysversion, bdbbb) values (1705012, '57', '280')");
        esb("esbRpcRemoteImpl_jDKVersionSettingAction", p("requestid", "1705011")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("2", one("select ce_jdk from fto_60 where id = 1705012"));
        jdbc.update("update fto_60 set bdbbb = '279' where id = 1705012");
        esb("esbRpcRemoteImpl_jDKVersionSettingAction", p("requestid", "1705011")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("0", one("select ce_jdk from fto_60 where id = 1705012"));
    }

    @Test
    void e10CheckRefusesHotfixMixedWithVersions() throws Exception {
        request(1705021, 1705022);
        reset("formtable_main_4289_dt2", "form_data_id = '1705022'");
        // There are two detail versions, one of them ending in hotfix. The mix is refused, and
        // replacing the hotfix with 2.0 lets the check pass.
        jdbc.update("insert into formtable_main_4289_dt2 (form_data_id, bbh) values ('1705022', '1.2.3'), ('1705022', '1.0-hotfix')");
        esb("cm_e10CheckAction", p("requestid", "1705021")).andExpect(jsonPath("$.status").value(false));
        jdbc.update("update formtable_main_4289_dt2 set bbh = '2.0' where form_data_id = '1705022' and bbh like '%hotfix'");
        esb("cm_e10CheckAction", p("requestid", "1705021")).andExpect(jsonPath("$.status").value(true));
    }

    @Test
    void beiAnAssignTakesTheTurnAndPassesIt() throws Exception {
        // The whole table is emptied so the inserted row is the only one, which the unqualified
        // select of type below needs.
        jdbc.update("delete from uf_Product_BeiAnRen");
        jdbc.update("insert into uf_Product_BeiAnRen (type, hrm0, hrm1) values ('0', '1705031', '1705032')");
        reset("fto_60", "requestid = '1705033'");
        jdbc.update("insert into fto_60 (id, requestid) values (1705034, '1705033')");
        esb("esbRpcRemoteImpl_BeiAnAssignAction", p("requestId", "1705033")).andExpect(jsonPath("$.message").value("SUCCESS"));
        // While type is '0', hrm0 (1705031) is assigned to resource5, and type then moves on to
        // '1'.
        assertEquals("1705031", one("select resource5 from fto_60 where id = 1705034"));
        assertEquals("1", one("select type from uf_Product_BeiAnRen"));
    }

    @Test
    void wfAction218FlagsTheConcurrentLicence() throws Exception {
        reset("mxtb_90_dt_0", "requestid = '1705041'");
        reset("formtable_main_bill_90", "requestid = '1705041'");
        jdbc.update("insert into mxtb_90_dt_0 (requestid, dsfryjmc) values ('1705041', '50')");
        jdbc.update("insert into formtable_main_bill_90 (requestid) values ('1705041')");
        // The dsfryjmc value is 50 both in the detail row and in the parameters, and the action
        // sets concurrentflag to '1'.
        esb("esbRpcRemoteImpl_WFAction218", p("requestId", "1705041", "dsfryjmc", "50")).andExpect(jsonPath("$.message").value("SUCCESS"));
        assertEquals("1", one("select concurrentflag from formtable_main_bill_90 where requestid = '1705041'"));
    }

    @Test
    void assignE10PackgerAnswersSuccess() throws Exception {
        // A map with no request id at all still answers SUCCESS.
        esb("esbRpcRemoteImpl_assignE10PackgerAciton", p("a", "1")).andExpect(jsonPath("$.message").value("SUCCESS"));
    }
}
