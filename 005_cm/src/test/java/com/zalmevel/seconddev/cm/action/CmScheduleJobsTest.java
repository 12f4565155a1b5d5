/*
 * Drives scheduled jobs and workflow actions through the inherited esb helper as employee 1705900,
 * whose row is recreated before every test with security level -20. Each test seeds the rows an
 * action reads and calls the action by name with a parameter map from CmJobsTest.p. It then checks
 * the JSON answer, a column the action wrote, or the requests that CmApplyServer recorded. A job
 * that posts to the apply server from a thread is checked by polling those recorded requests.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** The scheduled jobs, and the remaining actions, run as the employee 1705900. */
class CmScheduleJobsTest extends CmActionTestBase {

    @BeforeEach
    void employee() {
        // Deleting first lets the insert run before every test without a duplicate id. The
        // sec_level of -20 is the low level that the licence test relies on.
        jdbc.update("delete from employee where id = 1705900");
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', -20)");
    }

    @Test
    void expiredSearchResourcesAreReleased() throws Exception {
        reset("uf_esearchresource", "id = 1705501");
        // The planenddate lies in the past and usestatus is '1', so the release job is expected to
        // set usestatus to '0' for this row.
        jdbc.update("insert into uf_esearchresource (id, lastuser, usestatus, planenddate) values (1705501, '1705900', '1', '2000-01-01')");
        esb("cm_AutoReleaseEM7Resource", p()).andExpect(status().isOk());
        assertEquals("0", one("select usestatus from uf_esearchresource where id = 1705501"));
    }

    @Test
    void commonScheduleTaskAnswersNothing() throws Exception {
        esb("cm_commonSheduleTask", p()).andExpect(status().isOk()).andExpect(content().string(""));
    }

    @Test
    void unzipIsHandedToTheApplyServer() throws Exception {
        // Counting before the call lets the loop below tell a new Unzip.jsp request from requests
        // left by earlier tests.
        int before = CmApplyServer.requests("/apply/cs/Unzip.jsp").size();
        esb("cm_UnzipHisFile", p("userid", "1705900")).andExpect(jsonPath("$.api_status").value(true));
        // posted in a thread to the apply server (CEUpdate.properties' localurl follows cm.localpublicurl)
        for (int i = 0; i < 50 && CmApplyServer.requests("/apply/cs/Unzip.jsp").size() == before; i++) {
            // The loop polls at most 50 times at 100 ms, about 5 s in all. If no request arrives,
            // the loop just ends and the assertion below decides.
            Thread.sleep(100);
        }
        JSONArray asked = CmApplyServer.requests("/apply/cs/Unzip.jsp");
        // The newest recorded request must carry the operation unzipHisFile in its params.
        assertEquals("unzipHisFile", asked.getJSONObject(asked.size() - 1).getJSONObject("params").getString("operation"));
    }

    @Test
    void lowSecurityLevelGetsOnlyTemporaryLicences() throws Exception {
        request(1705511, 1705512);
        reset("formtable_main_675", "id = 1705512");
        // An llx of '1' asks for a licence that is not temporary, which this low security level
        // may not get, so the check refuses with a message naming 临时. With llx '0', the answer has
        // no status field.
        jdbc.update("insert into formtable_main_675 (id, llx) values (1705512, '1')");
        esb("esbRpcRemoteImpl_licenseApplyCheck", p("requestid", "1705511", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("临时")));
        jdbc.update("update formtable_main_675 set llx = '0' where id = 1705512");
        esb("esbRpcRemoteImpl_licenseApplyCheck", p("requestid", "1705511", "userid", "1705900")).andExpect(jsonPath("$.status").doesNotExist());
    }

    @Test
    void vmOperationsAreStartedForTheUser() throws Exception {
        // 开机 and 关机 are the start and shut-down operations. The second call names the uf_bzcshjcx
        // row 1705521 through ids.
        esb("esbRpcRemoteImpl_autoPackOperation", p("userid", "1705900", "type", "开机")).andExpect(jsonPath("$.status").value(true));
        reset("uf_bzcshjcx", "id = 1705521");
        jdbc.update("insert into uf_bzcshjcx (id, yymc) values (1705521, 'std')");
        esb("esbRpcRemoteImpl_standardTestEnvOperationAciton", p("userid", "1705900", "type", "关机", "ids", "1705521")).andExpect(jsonPath("$.status").value(true));
    }

    @Test
    void checkIdRangeIsExtendedByTheDatabaseVersion() throws Exception {
        request(1705531, 1705532);
        reset("formtable_main_4289", "id = 1705532");
        reset("uf_allinone_check_record", "id = 1705533");
        reset("uf_CE_DBVersion", "id = 1705535");
        jdbc.update("insert into uf_CE_DBVersion (id, name1) values (1705535, 'mysql')");
        // The form points at check id 1705534, which is the record's jenkisbuildid, and at
        // database version row 1705535, named mysql.
        jdbc.update("insert into formtable_main_4289 (id, allinonecheckid, sjkbb, sfkfb, sfbzcshj) values (1705532, '1705534', '1705535', '1', '1')");
        jdbc.update("insert into uf_allinone_check_record (id, jenkisbuildid, applyrange) values (1705533, '1705534', 'oracle')");
        esb("esbRpcRemoteImpl_upCheckIdApplyRangeAction", p("requestid", "1705531", "userid", "1705900")).andExpect(status().isOk());
        // The version name is appended to the existing range: 'oracle' plus 'mysql' gives
        // 'oracle,mysql'.
        assertEquals("oracle,mysql", one("select applyrange from uf_allinone_check_record where id = 1705533"));
    }

    @Test
    void tempBranchEnvNeedsItsProjectVersion() throws Exception {
        request(1705541, 1705542);
        reset("ft_lsfzhjcjsq", "id = 1705542");
        // The xmbb column names project version 1705599; only the HTTP status is checked.
        jdbc.update("insert into ft_lsfzhjcjsq (id, lx, xmbb) values (1705542, '1', '1705599')");
        esb("esbRpcRemoteImpl_e10TempBranchEnvCreateAction", p("requestid", "1705541")).andExpect(status().isOk());
    }

    @Test
    void jobsAnsweringThroughTheApplyServer() throws Exception {
        // Request 1705551 has no form row seeded here, so only the presence of a message is
        // checked.
        esb("esbRpcRemoteImpl_e10UpPackageAction", p("requestid", "1705551", "userid", "1705900")).andExpect(jsonPath("$.message").exists());
        // a package of the request's form row: the build's uuid that the package service answers is its operation id
        request(1705553, 1705554);
        reset("formtable_main_4289", "id = 1705554");
        jdbc.update("insert into formtable_main_4289 (id, shengaposh) values (1705554, '0')");
        // With a form row whose shengaposh is '0', the action answers with the message "1".
        esb("esbRpcRemoteImpl_e10UpPackageAction", p("requestid", "1705553", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        JSONArray built = CmApplyServer.requests("/cm/e10UpPackage");
        // The operationId must equal the uuid of the latest /cm/e10UpPackage request, and
        // packageStauts must read running.
        assertEquals(built.getJSONObject(built.size() - 1).getString("uuid") + "|running",
                one("select concat(operationId, '|', packageStauts) from formtable_main_4289 where id = 1705554"));
        esb("esbRpcRemoteImpl_e10PrjPackageAuthorityAction", p("requestid", "1705551", "userid", "1705900")).andExpect(jsonPath("$.status").doesNotExist());
        esb("esbRpcRemoteImpl_assignJenkisBuilderAciton", p("requestid", "1705551", "userid", "1705900")).andExpect(status().isOk());
        // This action takes requestId and userId in camel case, unlike the others here, and
        // answers with status false.
        esb("esbRpcRemoteImpl_autoEnvBuild2CMP_314", p("requestId", "1705551", "userId", "1705900"))
                .andExpect(jsonPath("$.status").value(false));
    }
}
