/*
 * Runs CM jobs through ESB actions against fixture rows and checks what they write: a licence
 * maker's refusal, a status change on the auto-update list, releasing a search resource, common
 * workflow operations, QC creation for upgrade requests and syncing projects to a data system. The
 * @BeforeEach step puts back employee 1705900 and, only if missing, sysadmin with id 1.
 * upgradeRequest builds the request, form row and base setting the QC tests share, and those tests
 * then count task rows by name. CmApplyServer's state and a DataSystemServer started in one test
 * show what left the module.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.CmApplyServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.datasystem.DataSystemServer;

import java.util.List;
import java.util.Map;

import static com.zalmevel.seconddev.cm.action.CmJobsTest.p;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Licence making (always refused here), automatic upgrades, search resources and common workflow operations. */
class CmUpgradeJobsTest extends CmActionTestBase {

    @BeforeEach
    void employee() {
        jdbc.update("delete from employee where id = 1705900");
        jdbc.update("insert into employee (id, username, name, loginid, mobile, status, sec_level) values (1705900, 'cmact', 'cmact', 'cmact', '13800000000', 'normal', 10)");
        // insert ignore keeps an existing row with id 1 as it is, unlike employee 1705900, which
        // is deleted and made again.
        jdbc.update("insert ignore into employee (id, username, name, loginid, status) values (1, 'sysadmin', 'sysadmin', 'sysadmin', 'normal')");
    }

    @Test
    void licenceMakerRefusalIsWrittenToTheDetailRow() throws Exception {
        request(1705701, 1705702);
        reset("formtable_main_675", "id = 1705702");
        reset("formtable_main_675_dt1", "form_data_id = '1705702'");
        jdbc.update("delete from field_option where id = 1705709");
        // The option's value_key '1705709' is the product type cplx named on the detail row.
        jdbc.update("insert into field_option (id, field_id, value_key, name) values (1705709, 100003720000018005, '1705709', 'e-cology4.0-6.0')");
        jdbc.update("delete from customer where id = 1705703");
        // Customer 1705703 links to its crm_customerinfo row through form_data_id 1705705; the
        // form row's khmc names the customer by id.
        jdbc.update("insert into customer (id, name, form_data_id) values (1705703, 'ACME', 1705705)");
        reset("crm_customerinfo", "form_data_id = '1705705'");
        jdbc.update("insert into crm_customerinfo (form_data_id, username) values ('1705705', 'ACME')");
        jdbc.update("insert into formtable_main_675 (id, khmc, llx, sqr) values (1705702, '1705703', '1', '1705900')");
        // The detail row asks for product type 1705709 over one year for 10 users; the maker
        // refuses, and the refusal text is expected in its xzplxz field.
        jdbc.update("insert into formtable_main_675_dt1 (id, form_data_id, cplx, wjbzm, ksrq, jsrq, wjyhs, sfkzfb) values (1705704, '1705702', '1705709', 'S1', '2026-01-01', '2027-01-01', '10', '0')");
        // Only HTTP 200 is checked, since the outcome is read from the detail row.
        esb("esbRpcRemoteImpl_makeMultiLicense", p("requestid", "1705701", "userid", "1705900")).andExpect(status().isOk());
        assertEquals("license生成有误，请检查数据重新申请", one("select xzplxz from formtable_main_675_dt1 where id = 1705704"));
    }

    @Test
    void autoUpdateStatusIsChangedForTheRequests() throws Exception {
        jdbc.update("delete from uf_CE_AutoUpdateList where requestid in ('1705711', '1705712')");
        // Two rows start at status 3 so the checks below can see that only the request passed is
        // changed.
        jdbc.update("insert into uf_CE_AutoUpdateList (requestid, status, errormsg) values ('1705711', '3', 'x'), ('1705712', '3', 'y')");
        esb("cm_DoUpdateAction", p("requestid", "1705711", "operation", "changestatus", "status", "2")).andExpect(jsonPath("$.message").value("1"));
        assertEquals("2", one("select status from uf_CE_AutoUpdateList where requestid = '1705711'"));
        // The other request keeps status 3.
        assertEquals("3", one("select status from uf_CE_AutoUpdateList where requestid = '1705712'"));
        // request ids must be numbers
        esb("cm_DoUpdateAction", p("requestid", "1 or 1=1", "operation", "changestatus")).andExpect(jsonPath("$.message").value("0"));
    }

    @Test
    void releasingASearchResourceClearsItsUse() throws Exception {
        reset("uf_ESearchResource", "id = 1705721");
        // The resource is in use (usestatus 1), tied to customer 1705722 and last used by 1705900.
        jdbc.update("insert into uf_ESearchResource (id, relcustomer, lastuser, usestatus) values (1705721, '1705722', '1705900', '1')");
        esb("cm_releaseESearchResourceAction", p("id", "1705721", "userid", "1705900")).andExpect(jsonPath("$.api_status").value(true));
        // Releasing sets usestatus back to 0.
        assertEquals("0", one("select usestatus from uf_ESearchResource where id = 1705721"));
        // Saving with no parameters still answers api_status true.
        esb("cm_saveESearchResourceAction", p()).andExpect(jsonPath("$.api_status").value(true));
    }

    @Test
    void workflowCommonActionAddsGroupMembersAndRefusesUnknownOperations() throws Exception {
        // An unknown operation answers status false with its name in the message.
        esb("cm_WorkFlowCommonAction", p("operation", "none"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("none")));
        // the applicant joins the Git group read_only as a reporter (20)
        esb("cm_WorkFlowCommonAction", p("operation", "addGroupMember", "sqr", "1705900")).andExpect(jsonPath("$.status").value(true));
        // Members in the apply server's state are keyed by group and then user name, cmact for
        // applicant 1705900.
        assertEquals(20, CmApplyServer.state().getJSONObject("groupMembers").getJSONObject("read_only").getIntValue("cmact"));
    }

    @Test
    void jarOfAProjectOutsideTheServiceListIsNotPublished() throws Exception {
        request(1705741, 1705742);
        reset("ft_895217419768782850", "id = 1705742");
        reset("ft_8952174_mxb1", "form_data_id = '1705742'");
        reset("uf_todo_front_pub_log", "create_userid = '1705900'");
        // czlx '1' with a detail row whose jarbm 1705749 matches no project in the service list.
        jdbc.update("insert into ft_895217419768782850 (id, czlx) values (1705742, '1')");
        jdbc.update("insert into ft_8952174_mxb1 (id, form_data_id, jarbm, xglx, xzfbfz, xgsm, kndyx, is_delete) values (1705743, '1705742', '1705749', '1', '1', 'm', 'e', 0)");
        // The refusal message contains the no-permission text.
        esb("cm_WorkFlowCommonAction", p("operation", "jarOrNpmPub", "requestid", "1705741", "userid", "1705900"))
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.message", containsString("无权限")));
        // No publish log row is written for the user when the publish is refused.
        assertEquals("0", one("select count(*) from uf_todo_front_pub_log where create_userid = '1705900'"));
    }

    /** A function and version upgrade request (fto_94) of customer 1705753 and the QC assignee's setting. */
    private void upgradeRequest(long requestid, long dataid, String name, String updatetype, String cllx, String text) {
        request(requestid, dataid);
        // The request is named with name, which is also the task name the QC tests count.
        reset("wfc_requestbase", "requestid = ?", requestid);
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname) values (?, 1, ?)", requestid, name);
        reset("fto_94", "id = ?", dataid);
        // qcnum starts empty, so the first pass has no QC number to find; updatetype, cllx and the
        // text come from the caller.
        jdbc.update("insert into fto_94 (id, customer, updatetype, cllx, qcnum, textvalue1) values (?, '1705753', ?, ?, '', ?)", dataid, updatetype, cllx, text);
        reset("uf_CE_BaseSetting", "id = 1705754");
        // The base setting's packhrmid points at employee 1705900.
        jdbc.update("insert into uf_CE_BaseSetting (id, packhrmid) values (1705754, '1705900')");
        reset("task", "name = ?", name);
    }

    @Test
    void qcOfTheUpdateNodeIsCreatedOnceAndItsNumberKept() throws Exception {
        upgradeRequest(1705751, 1705752, "cmupg cllx", "1", "1", "cmupg text");
        // Two passes through the update node with the same request.
        for (int i = 0; i < 2; i++) {
            esb("esbRpcRemoteImpl_updateCLLX", p("requestid", "1705751", "userid", "1705900", "currentnodeid", "100004140000000984"))
                    .andExpect(jsonPath("$.message").value("1"));
        }
        // the second pass finds the QC's number on the request and makes none again
        assertEquals("1", one("select count(*) from task where name = 'cmupg cllx'"));
        // The task's tailnum equals the qcnum saved on the request, the number the second pass
        // finds.
        assertEquals(one("select tailnum from task where name = 'cmupg cllx'"), one("select qcnum from fto_94 where id = 1705752"));
    }

    @Test
    void mobilePortalRequestIsCountedBeforeAQcIsMade() throws Exception {
        upgradeRequest(1705761, 1705762, "cmupg 089", "1", "", "mobile portal 089");
        reset("uf_ce_customersystemrecord", "id = 1705764");
        // A system record for customer 1705753 on upgrade path Kcmupg, live (deleted1 and
        // is_delete '0').
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, deleted1, is_delete) values (1705764, '1705753', 'Kcmupg', '0', '0')");
        esb("esbRpcRemoteImpl_updateCLLX", p("requestid", "1705761", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        // text with 089 (and no 025) asks the mobile portal count of its ESB flow, which is not set up here: no QC is made without it
        assertEquals("0", one("select count(*) from task where name = 'cmupg 089'"));
    }

    @Test
    void projectDemandWhoseModuleHasNoOwnerAnswersTheFailure() throws Exception {
        request(1705771, 1705772);
        reset("formtable_main_556", "id = 1705772");
        reset("formtable_main_556_dt1", "form_data_id = '1705772'");
        // The demand's module 1705773 has csfzr set but an empty fzr.
        jdbc.update("insert into formtable_main_556 (id, wt, e9e10symk, rq, sqr) values (1705772, 'cmupg need', '1705773', '2026-12-31', '1705900')");
        reset("formtable_main_178", "id = 1705773");
        jdbc.update("insert into formtable_main_178 (id, mudu, fzr, csfzr) values (1705773, 'cmupg mod', '', '1705900')");
        esb("esbRpcRemoteImpl_createQCNew", p("requestid", "1705771", "workflowid", "100003460000000729", "userid", "1705900", "description", "cmupg prj"))
                .andExpect(jsonPath("$.message").value("0")).andExpect(jsonPath("$.status").value(false));
        // The failure leaves no detail row on the demand form.
        assertEquals("0", one("select count(*) from formtable_main_556_dt1 where form_data_id = '1705772'"));
    }

    @Test
    void upgradeAndQcJobsAnswer() throws Exception {
        request(1705731, 1705732);
        // With no form rows set up for it, updateCLLX still answers status true, and createQCNew
        // message 1.
        esb("esbRpcRemoteImpl_updateCLLX", p("requestid", "1705731")).andExpect(jsonPath("$.status").value(true));
        esb("esbRpcRemoteImpl_createQCNew", p("requestid", "1705731", "userid", "1705900")).andExpect(jsonPath("$.message").value("1"));
        // a presales support request (workflow 1796) gets its task, with the customer's version, and the task number on its form row
        reset("wfc_requestbase", "requestid = 1705733");
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname) values (1705733, 100003460000001796, 'presales')");
        request(1705733, 1705734);
        // The form data row is moved to form 1705735, which form_table maps to
        // formtable_main_2259, so the job reads the presales row below.
        jdbc.update("update wfc_form_data set form_id = 1705735 where dataid = 1705734");
        reset("form_table", "form_id = 1705735");
        jdbc.update("insert into form_table (form_id, table_name) values (1705735, 'formtable_main_2259')");
        reset("formtable_main_2259", "id = 1705734");
        // khmc names customer 1705736, whose system record points at version 17057380001.
        jdbc.update("insert into formtable_main_2259 (id, requestid, sqr, xjr, pggs, khmc) values (1705734, '1705733', '1705900', '1705900', '8', '1705736')");
        reset("uf_ce_customersystemrecord", "id = 1705737");
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, sysversionid1, deleted1, is_delete) values (1705737, '1705736', '17057380001', 0, 0)");
        reset("uf_ce_sysversion", "id = 17057380001");
        jdbc.update("insert into uf_ce_sysversion (id, name1) values (17057380001, '9.0')");
        reset("task", "name = 'cmupg presales'");
        // The version reaches the task as 9 through form row khmc 1705736, system record 1705737,
        // sysversionid1 17057380001 and its name1 '9.0'.
        esb("esbRpcRemoteImpl_createQCNew", p("requestid", "1705733", "workflowid", "100003460000001796", "userid", "1705900", "description", "cmupg presales"))
                .andExpect(jsonPath("$.message").value("1"));
        // The new task's tailnum is written to the form row's qc field.
        assertEquals(one("select tailnum from task where name = 'cmupg presales'"), one("select qc from formtable_main_2259 where id = 1705734"));
        // its version (field rel_version) from the name of the customer's system version 9.0
        assertTrue(one("select form_datas from task where name = 'cmupg presales'").contains("{\"content\":\"9\",\"fieldId\":841433708865003524}"));
        // Submitting automatic packs with no parameters answers message 1.
        esb("cm_AutoPackSubmit", p()).andExpect(jsonPath("$.message").value("1"));
        // the E10 projects arrive whole in the data system
        reset("uf_wfwlb", "id in (1705741, 1705742)");
        // One project is complete with owner and Git URL; the other has empty owner and URL and a
        // name that is not plain ASCII.
        jdbc.update("insert into uf_wfwlb (id, wfwmc, sfwzxm, is_delete, fzrd, giturl) values (1705741, 'weaver-cmupg', 0, 0, '1705900', 'http://127.0.0.1/cmupg.git'), "
                + "(1705742, '项目cmupg', 0, 0, '', '')");
        DataSystemServer dataSystem = DataSystemServer.start(0, "YOUR_TOKEN");
        // The sync's target URL is set through this system property; clearing it and stopping the
        // server in finally keeps both out of later tests.
        System.setProperty("cm.datasystemUrl", "http://127.0.0.1:" + dataSystem.getPort() + "/apply/datasystem/deal.jsp");
        try {
            esb("cm_autoSynchE10PrjListToDataSystem", p()).andExpect(status().isOk());
        } finally {
            System.clearProperty("cm.datasystemUrl");
            dataSystem.stop();
        }
        List<Map<String, String>> projects = dataSystem.rows("e10project");
        // Every undeleted row with sfwzxm 0 is expected, not only these two, so the count is
        // compared with the whole table.
        assertEquals(one("select count(*) from uf_wfwlb where sfwzxm = 0 and is_delete = 0"), String.valueOf(projects.size()));
        // fzrname cmact is the name of owner 1705900 from fzrd, and jarinfo is the empty JSON
        // array [].
        assertTrue(projects.stream().anyMatch(r -> "1705741|weaver-cmupg|http://127.0.0.1/cmupg.git|cmact|[]".equals(
                r.get("id") + "|" + r.get("wfwmc") + "|" + r.get("giturl") + "|" + r.get("fzrname") + "|" + r.get("jarinfo"))));
        // The project with no owner or URL arrives too, matched by its name.
        assertTrue(projects.stream().anyMatch(r -> "项目cmupg".equals(r.get("wfwmc"))));
    }
}
