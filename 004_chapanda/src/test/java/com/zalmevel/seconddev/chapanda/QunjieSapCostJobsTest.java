/*
 * Runs the qunjie seal jobs, the SAP cost-center job and the cbd cost routes end to end through
 * the inherited host helpers. Each test seeds rows with jdbc or stub records with store, then
 * triggers a job by name through esb or a route through MockMvc, and checks the JSON reply and the
 * database rows. The seal QJ-S1 is seeded once for the whole class and reused by the seal-sync,
 * seal-apply and compensation tests. The cron tests run their job twice and expect a single row,
 * so a rerun must update rather than insert again.
 */
package com.zalmevel.seconddev.chapanda;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** The qunjie jobs against the seal stub, the sap job against the SAP stub, and the cost routes. */
class QunjieSapCostJobsTest extends ChapandaHostTest {

    @Autowired
    private FileUploadService fileUploadService;

    @BeforeAll
    static void seals() {
        store(QUNJIE, "/_data/seals", "{\"id\":\"QJ-S1\",\"sealName\":\"Contract seal\",\"sealStatus\":\"1\",\"sealType\":\"2\",\"sealNo\":\"N1\",\"orgNo\":\"ORG-Q\"}");
    }

    /**
     * Sends the body with a JSON content type and parses the reply as UTF-8, which the Chinese
     * messages need; the HTTP status is not checked, so callers assert on the reply's fields
     * instead.
     */
    private JSONObject route(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request, String json) throws Exception {
        return JSONObject.parseObject(mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void querySealBaseCronWritesTheServicesSealsAsPhysicalSeals() throws Exception {
        jdbc.update("delete from uf_seal_manage where sealid = 'QJ-S1'");
        esb("Esb2QunjieQuerySealBaseCron", "{}");
        // The second run, together with containsExactly on a single value, shows that a rerun
        // updates the existing row instead of adding a duplicate.
        esb("Esb2QunjieQuerySealBaseCron", "{}");
        // Joins the six columns with a bar so that one string compares them all; yzzl is expected
        // to be 2.
        assertThat(jdbc.queryForList("select concat_ws('|', yzzl, sealname, sealstatus, sealtype, sealno, orgno) from uf_seal_manage where sealid = 'QJ-S1'", String.class))
                .containsExactly("2|Contract seal|1|2|N1|ORG-Q");
    }

    @Test
    void querySealBaseCronStillWritesTheSealsWhenOneLacksAField() throws Exception {
        // QJ-S2 has no sealNo, yet both names must appear, so one record missing a field must not
        // stop the others from being written.
        store(QUNJIE, "/_data/seals", "{\"id\":\"QJ-S2\",\"sealName\":\"Finance seal\",\"sealStatus\":\"1\",\"sealType\":\"2\",\"orgNo\":\"ORG-Q\"}");
        jdbc.update("delete from uf_seal_manage where sealid in ('QJ-S1', 'QJ-S2')");
        esb("Esb2QunjieQuerySealBaseCron", "{}");
        assertThat(jdbc.queryForList("select sealname from uf_seal_manage where sealid in ('QJ-S1', 'QJ-S2') order by sealid", String.class))
                .containsExactly("Contract seal", "Finance seal");
    }

    @Test
    void createSealApplyGetsTheCodesAndFinishWorksOnce() throws Exception {
        JSONObject apply = esb("Esb2QunjieCreateSealApplyAction", "{\"requestName\":\"Seal for contract\",\"sealId\":\"QJ-S1\",\"applyCount\":\"2\",\"jobNum\":\"A100\"}")
                .getJSONObject("data");
        // A successful apply returns safecode, vrcode and applyid under data; applyid is used
        // below to finish the apply.
        assertThat(apply.getString("safecode")).isNotBlank();
        assertThat(apply.getString("vrcode")).isNotBlank();
        // An unknown seal id makes the action answer with its creation-failed message rather than
        // throw.
        assertThat(esb("Esb2QunjieCreateSealApplyAction", "{\"requestName\":\"x\",\"sealId\":\"NO-SEAL\",\"applyCount\":\"1\"}")
                .getString("msg")).isEqualTo("用印申请流程创建失败");
        // With neither count given the action answers with the both-empty message; an applyCount
        // of 0 instead gets the not-above-zero message.
        assertThat(esb("Esb2QunjieCreateSealApplyAction", "{\"sealId\":\"QJ-S1\"}").getString("msg")).isEqualTo("用印次数和骑缝章次数不能同时为空");
        assertThat(esb("Esb2QunjieCreateSealApplyAction", "{\"sealId\":\"QJ-S1\",\"applyCount\":\"0\"}").getString("msg")).isEqualTo("用印次数和骑缝章次数不能同时小等于0");

        String finish = "{\"applyId\":\"" + apply.getString("applyid") + "\"}";
        assertThat(esb("Esb2QunjieFinshSealApplyAction", finish).getJSONObject("data").getString("data")).isNotBlank();
        // A second finish of the same apply is refused with the close-authorization failure
        // message, so an apply can be finished only once.
        assertThat(esb("Esb2QunjieFinshSealApplyAction", finish).getString("msg")).isEqualTo("关闭授权失败");
    }

    @Test
    void economicCompensationAppliesTheSealsOfTheRequestsDetails() throws Exception {
        // Uploads a small PDF through the file service so the action gets a real file id to
        // attach.
        long fileId = fileUploadService.uploadLocalFile("agreement".getBytes(StandardCharsets.UTF_8), 45001L, "application/pdf",
                new RemoteUploadParam("agreement.pdf", "1", "document")).getId();
        jdbc.update("delete from wfc_form_data where dataid = 45201");
        jdbc.update("delete from uf_yysq_dt1 where form_data_id = 45201");
        jdbc.update("insert into wfc_form_data (dataid, requestid, tenant_key) values (45201, 45200, ?)", TENANT);
        // Links request 45200 to one detail row that names seal QJ-S1 with yysl 1 and qfzcs 2; the
        // action takes the seals to apply from these rows.
        jdbc.update("insert into uf_yysq_dt1 (form_data_id, ykyyzid, yysl, qfzcs, tenant_key) values (45201, 'QJ-S1', '1', '2', ?)", TENANT);
        JSONObject applied = esb("Esb2QunjieEconomicCompensationAction", "{\"requestname\":\"Compensation\",\"requestid\":\"45200\",\"jobNum\":\"A100\",\"fileid\":\"" + fileId + "\"}");
        assertThat(applied.getJSONObject("data").getString("safecode")).isNotBlank();
        assertThat(applied.getJSONObject("data").getString("requestid")).isEqualTo("45200");
        // Request 45299 has no form data and so no detail rows, and the action then answers with
        // status false.
        JSONObject noSeal = esb("Esb2QunjieEconomicCompensationAction", "{\"requestname\":\"x\",\"requestid\":\"45299\",\"jobNum\":\"A100\",\"fileid\":\"" + fileId + "\"}");
        assertThat(noSeal.getBoolean("status")).isFalse();
    }

    @Test
    void testAttachmentCronAnswers() throws Exception {
        assertThat(esb("Esb2QunjieTestAttachmentCron", "{}").getJSONObject("data").getIntValue("code")).isEqualTo(200);
    }

    @Test
    void sapCronWritesCostCentersAndTheLegalEntitysCode() throws Exception {
        jdbc.update("delete from uf_cos_center where bh = 'K45'");
        jdbc.update("delete from uf_legal_entity where mc = 'Tea Chengdu Ltd'");
        // The legal entity is matched by name: its mc equals the BUKRS_T of the SAP record, which
        // lets the cron set its sapbm.
        jdbc.update("insert into uf_legal_entity (bh, mc, tenant_key) values ('LE45', 'Tea Chengdu Ltd', ?)", TENANT);
        // KOSTL and KOSTL_T become the cost center's bh and mc, and BUKRS becomes the entity's
        // sapbm.
        store(SAP, "/_data/if311", "{\"P_ID\":\"45\",\"BUMEN\":\"D45\",\"KOSTL\":\"K45\",\"KOSTL_T\":\"Shop 45\",\"BUKRS\":\"B45\",\"BUKRS_T\":\"Tea Chengdu Ltd\"}");
        assertThat(esb("Esb2SapIncorporatedCompanyCron", "{}").getJSONObject("data").getIntValue("code")).isEqualTo(200);
        assertThat(esb("Esb2SapIncorporatedCompanyCron", "{}").getJSONObject("data").getIntValue("code")).isEqualTo(200);
        assertThat(jdbc.queryForList("select mc from uf_cos_center where bh = 'K45'", String.class)).containsExactly("Shop 45");
        assertThat(jdbc.queryForObject("select sapbm from uf_legal_entity where mc = 'Tea Chengdu Ltd'", String.class)).isEqualTo("B45");
    }

    @Test
    void costRoutesAnswerTheFinishedRequestsOfTheStaffMember() throws Exception {
        jdbc.update("delete from employee where id = 45001");
        // The routes take the job number C45001, not the id; this row is what resolves it to
        // employee 45001 and username chen.
        jdbc.update("insert into employee (id, username, name, job_num, email, tenant_key, delete_type) values (45001, 'chen', 'Chen', 'C45001', 'chen@tea.example', ?, 0)", TENANT);
        jdbc.update("delete from wfc_requestbase where requestid in (45101, 45102)");
        jdbc.update("delete from wfc_operate where requestid in (45101, 45102)");
        // Both requests belong to workflow 45900 and were created by 45001, but only 45101 has
        // currentnodetype 3.
        jdbc.update("insert into wfc_requestbase (requestid, workflowid, requestname, requestmark, creater, createdatetime, currentnodetype, tenant_key) values "
                + "(45101, 45900, 'Cost A', 'M1', 45001, now(), 3, ?), (45102, 45900, 'Cost B', 'M2', 45001, now(), 1, ?)", TENANT, TENANT);
        jdbc.update("insert into wfc_operate (requestid, nodeid, userid, isremark, tenant_key) values (45101, 1, 45001, 2, ?), (45102, 1, 45001, 2, ?)", TENANT, TENANT);

        assertThat(route(post("/sapi/secondev/cbd/hrm/convStaffCode"), "{\"staffcode\":\"C45001\"}").getJSONObject("data").getString("username")).isEqualTo("chen");
        JSONObject found = route(post("/sapi/secondev/cbd/workflow/queryRequestByWorkflowType"), "{\"staffCode\":\"C45001\",\"workflowId\":\"45900\"}");
        // Only 45101 is counted, so the request with currentnodetype 1 is left out even though the
        // user also has an operate row for it.
        assertThat(found.getJSONObject("data").getIntValue("total")).isEqualTo(1);
        assertThat(found.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("requestName")).isEqualTo("Cost A");
        // The GET route on the workflownew path reads the same JSON body; the single match lies on
        // page 1, so page 2 is empty.
        JSONObject byGet = route(get("/api/secondev/cbd/workflownew/queryRequestByWorkflowType"), "{\"staffCode\":\"C45001\",\"workflowId\":\"45900\",\"page\":\"2\"}");
        assertThat(byGet.getJSONObject("data").getJSONArray("data")).isEmpty();
        assertThat(route(post("/sapi/secondev/cbd/workflow/queryRequestByWorkflowType"), "{\"staffCode\":\"NOBODY\",\"workflowId\":\"45900\"}")
                .getString("msg")).isEqualTo("工号转换,未获取到员工id");
        // Without a workflowId the route answers with the empty-workflow-id message.
        assertThat(route(post("/sapi/secondev/cbd/workflow/queryRequestByWorkflowType"), "{\"staffCode\":\"C45001\"}").getString("msg")).isEqualTo("流程ID获取为空");
    }
}
