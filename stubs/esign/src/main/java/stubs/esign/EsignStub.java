package stubs.esign;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Small working replacement of the e-signature service that 004_chapanda calls (not the real
 * service): users, templates, seals, files made from templates, signing flows, their signed files
 * and reminders, kept in memory. Every call must carry the hex HMAC-SHA256 of its body (of "" for a
 * GET) with the setting esign.secret-key (default chapanda-esign-secret) in x-timevale-signature.
 * Templates and seals are stored through POST /_data/templates and
 * /_data/seals; a signer signs a flow by opening its sign address. Run:
 * java -cp stubs/esign/target/classes:... stubs.esign.EsignStub --server.port=18102
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class EsignStub {

    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final List<JSONObject> templates = new CopyOnWriteArrayList<>();
    private final List<JSONObject> seals = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> flows = new ConcurrentHashMap<>();

    @Value("${esign.secret-key:chapanda-esign-secret}")
    private String secretKey;

    public static void main(String[] args) {
        SpringApplication.run(EsignStub.class, args);
    }

    static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("errCode", 0);
        answer.put("msg", "success");
        answer.put("data", data);
        return answer;
    }

    static JSONObject fail(int errCode, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("errCode", errCode);
        answer.put("msg", msg);
        return answer;
    }

    /** Whether the signature is the hex HMAC-SHA256 of the body (of "" for a GET) with the secret key. */
    private boolean signed(String signature, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Hex.encodeHexString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8))).equals(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static final JSONObject UNSIGNED = fail(401, "signature does not match");

    /** A template: templateId, templateName, organizeNo, templateFlows, templateForms. */
    @PostMapping("/_data/templates")
    public JSONObject storeTemplate(@RequestBody JSONObject template) {
        templates.removeIf(t -> t.getString("templateId").equals(template.getString("templateId")));
        templates.add(template);
        return ok(template.getString("templateId"));
    }

    /** A seal: sealId, alias, sealType, status, organizeNo. */
    @PostMapping("/_data/seals")
    public JSONObject storeSeal(@RequestBody JSONObject seal) {
        seals.removeIf(s -> s.getString("sealId").equals(seal.getString("sealId")));
        seals.add(seal);
        return ok(seal.getString("sealId"));
    }

    /** The same mobile is the same user. */
    @PostMapping("/users/create")
    public JSONObject createUser(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        String mobile = body.getString("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(1001, "invalid mobile: " + mobile);
        }
        JSONObject user = users.computeIfAbsent(mobile, m -> {
            JSONObject u = new JSONObject();
            u.put("esignAccountId", UUID.nameUUIDFromBytes(m.getBytes(StandardCharsets.UTF_8)).toString());
            u.put("uniqueId", m);
            return u;
        });
        user.put("name", body.getString("name"));
        return ok(user);
    }

    private JSONObject template(String templateId) {
        return templates.stream().filter(t -> t.getString("templateId").equals(templateId)).findFirst().orElse(null);
    }

    @PostMapping("/templates/info")
    public JSONObject templateInfo(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        JSONObject template = template(body.getString("templateId"));
        if (template == null) {
            return fail(2001, "no template " + body.getString("templateId"));
        }
        JSONObject data = new JSONObject();
        data.put("template", template);
        return ok(data);
    }

    /** Templates page by page, or the one template whose id the body names. */
    @PostMapping("/templates/list")
    public JSONObject templateList(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        List<JSONObject> found = templates.stream()
                .filter(t -> body.getString("templateId") == null || t.getString("templateId").equals(body.getString("templateId")))
                .collect(Collectors.toList());
        JSONObject data = new JSONObject();
        data.put("totalCount", found.size());
        data.put("templateInfos", page(found, body.getIntValue("pageIndex"), body.getIntValue("pageSize")));
        return ok(data);
    }

    @GetMapping("/seals")
    public JSONObject sealList(@RequestHeader(value = "x-timevale-signature", required = false) String signature,
                               @RequestParam(defaultValue = "1") int pageIndex, @RequestParam(defaultValue = "20") int pageSize,
                               @RequestParam(required = false) String organizeNo) {
        if (!signed(signature, "")) {
            return UNSIGNED;
        }
        List<JSONObject> found = seals.stream()
                .filter(s -> organizeNo == null || organizeNo.isEmpty() || organizeNo.equals(s.getString("organizeNo")))
                .collect(Collectors.toList());
        JSONObject data = new JSONObject();
        data.put("total", found.size());
        data.put("seals", page(found, pageIndex, pageSize));
        return ok(data);
    }

    private static JSONArray page(List<JSONObject> all, int pageIndex, int pageSize) {
        int size = pageSize <= 0 ? all.size() : pageSize;
        int from = Math.min(Math.max(pageIndex - 1, 0) * size, all.size());
        return new JSONArray(all.subList(from, Math.min(from + size, all.size())).stream().map(o -> (Object) o).collect(Collectors.toList()));
    }

    /** Fills the template's form fields with the values sent into a new file. */
    @PostMapping("/templates/doc")
    public JSONObject templateDoc(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        JSONObject template = template(body.getString("templateId"));
        if (template == null) {
            return fail(2001, "no template " + body.getString("templateId"));
        }
        JSONObject values = body.getJSONObject("simpleFormFields");
        StringBuilder doc = new StringBuilder(template.getString("templateName")).append('\n');
        JSONArray forms = template.getJSONArray("templateForms");
        for (int i = 0; forms != null && i < forms.size(); i++) {
            String formName = forms.getJSONObject(i).getString("formName");
            doc.append(formName).append(": ").append(values == null ? "" : values.getString(formName)).append('\n');
        }
        String fileKey = UUID.randomUUID().toString();
        files.put(fileKey, doc.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        data.put("fileKey", fileKey);
        return ok(data);
    }

    @GetMapping("/files/preview")
    public JSONObject preview(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestParam String fileKey) {
        if (!signed(signature, "")) {
            return UNSIGNED;
        }
        if (!files.containsKey(fileKey)) {
            return fail(3001, "no file " + fileKey);
        }
        JSONObject data = new JSONObject();
        data.put("url", ServletUriComponentsBuilder.fromCurrentContextPath().path("/files/" + fileKey).toUriString());
        return ok(data);
    }

    @GetMapping("/files/{fileKey}")
    public byte[] download(@PathVariable String fileKey) {
        return files.get(fileKey);
    }

    /** A flow over a stored file; its signed file is made when the signer signs. */
    @PostMapping("/flows/create")
    public JSONObject createFlow(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        String docFilekey = body.getString("docFilekey");
        if (!files.containsKey(docFilekey)) {
            return fail(4001, "no file " + docFilekey);
        }
        String signFlowId = UUID.randomUUID().toString();
        JSONObject flow = new JSONObject();
        flow.put("body", body);
        flow.put("status", "1");
        flow.put("signedFileKey", UUID.randomUUID().toString());
        flows.put(signFlowId, flow);
        JSONObject data = new JSONObject();
        data.put("signFlowId", signFlowId);
        data.put("signUrls", ServletUriComponentsBuilder.fromCurrentContextPath().path("/sign/" + signFlowId).toUriString());
        data.put("accountIds", UUID.nameUUIDFromBytes(String.valueOf(body.getString("signerJobNum")).getBytes(StandardCharsets.UTF_8)).toString());
        data.put("uniqueIds", body.getString("signerJobNum"));
        data.put("fileKeys", flow.getString("signedFileKey"));
        files.put(flow.getString("signedFileKey"), files.get(docFilekey));
        return ok(data);
    }

    /** The signer signs: the flow ends (status 2) and its signed file carries the signature. */
    @GetMapping("/sign/{signFlowId}")
    public JSONObject sign(@PathVariable String signFlowId) {
        JSONObject flow = flows.get(signFlowId);
        if (flow == null) {
            return fail(4002, "no flow " + signFlowId);
        }
        JSONObject body = flow.getJSONObject("body");
        String signature = "\nsigned by " + body.getString("signerJobNum") + " for " + body.getString("creditCode") + "\n";
        byte[] doc = files.get(body.getString("docFilekey"));
        byte[] signed = new byte[doc.length + signature.getBytes(StandardCharsets.UTF_8).length];
        System.arraycopy(doc, 0, signed, 0, doc.length);
        System.arraycopy(signature.getBytes(StandardCharsets.UTF_8), 0, signed, doc.length, signed.length - doc.length);
        files.put(flow.getString("signedFileKey"), signed);
        flow.put("status", "2");
        return ok(signFlowId);
    }

    @GetMapping("/flows/docs")
    public JSONObject flowDocs(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestParam String signFlowId) {
        if (!signed(signature, "")) {
            return UNSIGNED;
        }
        JSONObject flow = flows.get(signFlowId);
        if (flow == null) {
            return fail(4002, "no flow " + signFlowId);
        }
        JSONObject data = new JSONObject();
        data.put("status", flow.getString("status"));
        JSONArray docs = new JSONArray();
        if ("2".equals(flow.getString("status"))) {
            JSONObject doc = new JSONObject();
            doc.put("docFileKey", flow.getString("signedFileKey"));
            doc.put("docId", flow.getString("signedFileKey"));
            doc.put("docName", flow.getJSONObject("body").getString("docName"));
            doc.put("downloadDocUrl", ServletUriComponentsBuilder.fromCurrentContextPath().path("/files/" + flow.getString("signedFileKey")).toUriString());
            docs.add(doc);
        }
        data.put("signDocUrlList", docs);
        return ok(data);
    }

    /** Only a flow still being signed can be reminded. */
    @PostMapping("/flows/remind")
    public JSONObject remind(@RequestHeader(value = "x-timevale-signature", required = false) String signature, @RequestBody String text) {
        if (!signed(signature, text)) {
            return UNSIGNED;
        }
        JSONObject body = JSONObject.parseObject(text);
        JSONObject flow = flows.get(body.getString("flowId"));
        if (flow == null) {
            return fail(4002, "no flow " + body.getString("flowId"));
        }
        if (!"1".equals(flow.getString("status"))) {
            return fail(4003, "flow finished");
        }
        flow.put("reminded", flow.getIntValue("reminded") + 1);
        return ok(flow.getIntValue("reminded"));
    }
}
