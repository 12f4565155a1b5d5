/*
 * Tests the esign actions and crons through the host's ESB route against the e-signature stub. The
 * stub is seeded once with a template that has three signing flows and one form field, and with
 * one seal of organisation ORG-T. templateFile makes a file from the template through the preview
 * action and returns its key. createFlow starts a signing flow over that key with a fixed
 * requester, seal and template. The cron tests clear their own table rows first, so their counts
 * do not depend on earlier runs.
 */
package com.zalmevel.seconddev.chapanda;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/** The esign jobs against the e-signature stub. */
class EsignJobsTest extends ChapandaHostTest {

    /**
     * Runs once per class; the stub keeps these records across tests, so every test can use
     * CT-TEST and SEAL-T1.
     */
    @BeforeAll
    static void templatesAndSeals() {
        // The same signing position is reused for all three flows, and only the first flow adds a
        // sign time.
        String position = "{\"posX\":\"100\",\"posY\":\"200\",\"pageNo\":\"1\",\"templateSignTimeInfos\":[]}";
        store(ESIGN, "/_data/templates", "{\"templateId\":\"CT-TEST\",\"templateName\":\"Contract\",\"organizeNo\":\"ORG-T\","
                + "\"templateForms\":[{\"formId\":\"f1\",\"formName\":\"partyName\"}],\"templateFlows\":["
                + "{\"flowName\":\"甲方\",\"predefine\":{\"addSignTime\":true,\"positions\":[" + position + "]}},"
                + "{\"flowName\":\"乙方\",\"predefine\":{\"addSignTime\":false,\"positions\":[" + position + "]}},"
                + "{\"flowName\":\"公司盖章处\",\"predefine\":{\"addSignTime\":false,\"positions\":[" + position + "]}}]}");
        // The sync test later expects this seal, with sealType "1", to be written with yzzl 0.
        store(ESIGN, "/_data/seals", "{\"sealId\":\"SEAL-T1\",\"alias\":\"Company seal\",\"sealType\":\"1\",\"status\":\"1\",\"organizeNo\":\"ORG-T\"}");
    }

    /** A file made from the template with the given party name; answers its file key. */
    private String templateFile(String partyName) throws Exception {
        // Each call makes a new file, so each flow test signs its own document; the party name
        // only tells the files apart.
        JSONObject result = esb("Esb2EsignQueryPreviewUrlAction", "{\"templateId\":\"CT-TEST\",\"partyName\":\"" + partyName + "\",\"form_data_id\":\"9\"}");
        assertThat(result.getBoolean("status")).isTrue();
        return result.getJSONObject("data").getString("filekey");
    }

    private JSONObject createFlow(String bean, String docFilekey, String creditCode) throws Exception {
        // Only the bean, file key and credit code vary, so one helper drives the three create
        // actions and their failure cases.
        return esb(bean, "{\"requestid\":\"41001\",\"requestname\":\"Contract of Li\",\"sealId\":\"SEAL-T1\",\"docFilekey\":\"" + docFilekey
                + "\",\"docName\":\"contract\",\"creditCode\":\"" + creditCode + "\",\"employeeMobile\":\"13800000001\",\"qsrJobNum\":\"A100\",\"templateId\":\"CT-TEST\"}");
    }

    @Test
    void createUserAnswersOneAccountPerMobileAndRejectsABadMobile() throws Exception {
        // Two calls with the same mobile must answer the same account id, so repeated creation
        // reuses the account.
        JSONObject first = esb("Esb2EsignCreateUserAction", "{\"mobile\":\"13800000001\",\"name\":\"Li\"}");
        JSONObject again = esb("Esb2EsignCreateUserAction", "{\"mobile\":\"13800000001\",\"name\":\"Li\"}");
        assertThat(first.getJSONObject("data").getString("esignAccountId")).isNotBlank()
                .isEqualTo(again.getJSONObject("data").getString("esignAccountId"));
        // A two-digit mobile must be refused with a false status.
        JSONObject bad = esb("Esb2EsignCreateUserAction", "{\"mobile\":\"12\",\"name\":\"Li\"}");
        assertThat(bad.getBoolean("status")).isFalse();
        assertThat(bad.getString("msg")).startsWith("E签宝用户创建异常");
    }

    @Test
    void queryPreviewUrlFillsTheTemplateAndAnswersItsAddress() throws Exception {
        JSONObject result = esb("Esb2EsignQueryPreviewUrlAction", "{\"templateId\":\"CT-TEST\",\"partyName\":\"Tea Co\",\"form_data_id\":\"7\"}");
        String url = result.getJSONObject("data").getString("previewurl");
        // Fetching the preview address must return text with the filled form field, which shows
        // that partyName reached the template.
        assertThat(new RestTemplate().getForObject(url, String.class)).contains("partyName: Tea Co");
        assertThat(result.getJSONObject("data").getString("form_data_id")).isEqualTo("7");
        // An unknown template id must fail with the template-file error message.
        JSONObject unknown = esb("Esb2EsignQueryPreviewUrlAction", "{\"templateId\":\"NO-SUCH\"}");
        assertThat(unknown.getString("msg")).startsWith("模板生成文件异常");
    }

    @Test
    void createRequestStartsAFlowOverAKnownFile() throws Exception {
        JSONObject result = createFlow("Esb2EsignCreateRequestAction", templateFile("A"), "91510000");
        assertThat(result.getJSONObject("data").getString("signFlowId")).isNotBlank();
        assertThat(result.getJSONObject("data").getString("uniqueIds")).isEqualTo("A100");
        // A file key that the stub does not know must fail flow creation.
        assertThat(createFlow("Esb2EsignCreateRequestAction", "no-such-file", "91510000").getString("msg")).startsWith("创建签署流程异常");
    }

    @Test
    void createRequestForPartiesAlsoAnswersThePreviewAndChecksItsInputs() throws Exception {
        JSONObject result = createFlow("Esb2EsignCreateRequest4PartiesAction", templateFile("B"), "91510000");
        assertThat(result.getJSONObject("data").getString("preViewUrl")).contains("/files/");
        // A credit code of one space counts as empty, and the action rejects it with that message;
        // the file key "k" is never checked.
        assertThat(createFlow("Esb2EsignCreateRequest4PartiesAction", "k", " ").getString("msg")).isEqualTo("参数统一社会信用代码为空");
    }

    @Test
    void createRequestForOrganizeStartsAFlow() throws Exception {
        JSONObject result = createFlow("Esb2EsignCreateRequest4OrganizeAction", templateFile("C"), "91510000");
        assertThat(result.getJSONObject("data").getString("fileKeys")).isNotBlank();
    }

    @Test
    void reminderWorksOnlyWhileTheFlowIsBeingSignedAndFileUploadOnlyAfter() throws Exception {
        // Flow D drives the whole sequence. It is open at first, then is completed by visiting its
        // sign address, and then is checked again.
        JSONObject flow = createFlow("Esb2EsignCreateRequestAction", templateFile("D"), "91510000").getJSONObject("data");
        String flowId = flow.getString("signFlowId");
        // errCode 0 means the reminder was accepted while the flow was still open.
        assertThat(esb("Esb2EsignReminderRequestAction", "{\"flowId\":\"" + flowId + "\"}").getJSONObject("data").getIntValue("errCode")).isZero();
        // Uploading the signed file before signing must fail.
        JSONObject early = esb("Esb2EsignFileUploadAction", "{\"signFlowId\":\"" + flowId + "\",\"fileName\":\"contract\",\"folderid\":\"5\"}");
        assertThat(early.getString("msg")).isEqualTo("签署文件获取异常,未签署完成");

        // The test relies on fetching the sign address completing the flow on the stub. Both later
        // expectations turn on this: the reminder now fails and the upload succeeds.
        new RestTemplate().getForObject(flow.getString("signUrls"), String.class);

        assertThat(esb("Esb2EsignReminderRequestAction", "{\"flowId\":\"" + flowId + "\"}").getString("msg")).startsWith("流程催办失败");
        JSONObject uploaded = esb("Esb2EsignFileUploadAction", "{\"signFlowId\":\"" + flowId + "\",\"fileName\":\"contract\",\"folderid\":\"5\"}");
        assertThat(uploaded.getJSONObject("data").getLongValue("fileid")).isPositive();
        // The preview of the uploaded file must show the signer's job number, A100.
        assertThat(new RestTemplate().getForObject(uploaded.getJSONObject("data").getString("preViewUrl"), String.class)).contains("signed by A100");
        JSONObject organize = esb("Esb2EsignFileUploadForOrganizeAction", "{\"signFlowId\":\"" + flowId + "\",\"fileName\":\"contract\",\"folderid\":\"5\"}");
        // The organize variant answers the flow's own file key.
        assertThat(organize.getJSONObject("data").getString("docFileKey")).isEqualTo(flow.getString("fileKeys"));
    }

    @Test
    void querySealsAndSealsTemplateAnswerTheServicesLists() throws Exception {
        assertThat(esb("Esb2EsignQuerySealsAction", "{\"pageIndex\":\"1\",\"pageSize\":\"10\",\"organizeNo\":\"ORG-T\"}")
                .getJSONObject("data").getString("msg")).contains("SEAL-T1");
        // The template answer must name the template but not the seal, so the two actions read
        // different lists.
        assertThat(esb("Esb2EsignSealsTemplateAction", "{\"templateId\":\"CT-TEST\"}").getJSONObject("data").getString("msg"))
                .contains("Contract").doesNotContain("SEAL-T1");
    }

    @Test
    void syncSealsCronWritesTheElectronicSealsOfEachLegalEntityOnce() throws Exception {
        // A second seal of the same organisation, with sealType "2", which the sync must leave
        // out.
        store(ESIGN, "/_data/seals", "{\"sealId\":\"SEAL-T2\",\"alias\":\"Personal\",\"sealType\":\"2\",\"status\":\"1\",\"organizeNo\":\"ORG-T\"}");
        // The legal-entity row is reset so that ORG-T exists exactly once for this tenant.
        jdbc.update("delete from uf_legal_entity where bh = 'ORG-T'");
        jdbc.update("insert into uf_legal_entity (bh, mc, tenant_key) values ('ORG-T', 'Tea Org T', ?)", TENANT);
        jdbc.update("delete from uf_seal_manage where sealid in ('SEAL-T1', 'SEAL-T2')");
        // The cron runs twice. The single expected row shows that the second run adds no duplicate
        // and that SEAL-T2 is skipped.
        esb("Esb2EsignSyncSealsCron", "{}");
        esb("Esb2EsignSyncSealsCron", "{}");
        assertThat(jdbc.queryForList("select concat(sealid, '/', orgno, '/', sealname, '/', yzzl) from uf_seal_manage where sealid in ('SEAL-T1', 'SEAL-T2')", String.class))
                .containsExactly("SEAL-T1/ORG-T/Company seal/0");
    }

    @Test
    void syncTemplateCronAddsNewTemplatesWithTheirFormFields() throws Exception {
        // Field rows are deleted first, because they are found through the template row's id.
        jdbc.update("delete from uf_dzqmbgl_zdb where form_data_id in (select id from uf_dzqmbgl where mbid = 'CT-TEST')");
        jdbc.update("delete from uf_dzqmbgl where mbid = 'CT-TEST'");
        JSONObject first = esb("Esb2EsignSyncTemplateCron", "{}").getJSONObject("data");
        // The first run must add CT-TEST and the second run must add nothing, so a known template
        // is not added again.
        assertThat(first.getIntValue("ebTotal")).isPositive();
        assertThat(esb("Esb2EsignSyncTemplateCron", "{}").getJSONObject("data").getIntValue("ebTotal")).isZero();
        // Exactly one joined row is expected: template name, enabled flag 1, field id f1 and field
        // name partyName.
        assertThat(jdbc.queryForList("select concat(t.mbmc, '/', t.sfqy, '/', k.zdm, '/', k.zdmc) from uf_dzqmbgl t join uf_dzqmbgl_zdb k on k.form_data_id = t.id "
                + "where t.mbid = 'CT-TEST'", String.class)).containsExactly("Contract/1/f1/partyName");
    }
}
