package stubs.qunjie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the seal service that 004_chapanda calls (not the real service):
 * tokens for the app key and secret of the settings qunjie.app-key / qunjie.app-secret (default
 * chapanda-app / chapanda-secret), the seals stored through POST /_data/seals, seal applications
 * (multipart: files and workflowApplyParam) on known seals, and their finishing. Kept in memory.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class QunjieStub {

    private final List<JSONObject> seals = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> applies = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    @Value("${qunjie.app-key:chapanda-app}")
    private String appKey;

    @Value("${qunjie.app-secret:chapanda-secret}")
    private String appSecret;

    public static void main(String[] args) {
        SpringApplication.run(QunjieStub.class, args);
    }

    static JSONObject answer(String status, Object data, String message) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("data", data);
        answer.put("message", message);
        return answer;
    }

    /** A seal: id, sealName, sealStatus, sealType, sealNo, orgNo. */
    @PostMapping("/_data/seals")
    public JSONObject storeSeal(@RequestBody JSONObject seal) {
        seals.removeIf(s -> s.getString("id").equals(seal.getString("id")));
        seals.add(seal);
        return seal;
    }

    @PostMapping("/token")
    public JSONObject token(@RequestBody JSONObject body) {
        if (!appKey.equals(body.getString("appKey")) || !appSecret.equals(body.getString("appSecret"))) {
            return answer("1", null, "wrong app key or secret");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("accessToken", token);
        return answer("0", data, "success");
    }

    private boolean known(String authorization) {
        return authorization != null && tokens.containsKey(authorization.replaceFirst("^Bearer ", ""));
    }

    @PostMapping("/seals")
    public JSONObject seals(@RequestHeader(value = "Authorization", required = false) String authorization) {
        if (!known(authorization)) {
            return answer("401", null, "unknown token");
        }
        return answer("0", new JSONArray(new ArrayList<Object>(seals)), "success");
    }

    /** Every seal used must be known; each seal gets its take code. */
    @PostMapping("/apply")
    public JSONObject apply(@RequestHeader(value = "Authorization", required = false) String authorization,
                            @RequestParam("workflowApplyParam") String workflowApplyParam,
                            @RequestParam(value = "file", required = false) List<MultipartFile> files) {
        if (!known(authorization)) {
            return answer("401", null, "unknown token");
        }
        JSONObject param = JSONObject.parseObject(workflowApplyParam);
        JSONArray used = param.getJSONArray("usedSealParamList");
        if (used == null || used.isEmpty()) {
            return answer("2", null, "no seal to use");
        }
        for (int i = 0; i < used.size(); i++) {
            JSONObject seal = used.getJSONObject(i);
            if (seals.stream().noneMatch(s -> s.getString("id").equals(seal.getString("sealId")))) {
                return answer("3", seal.getString("sealId"), "unknown seal " + seal.getString("sealId"));
            }
            JSONObject takeCode = new JSONObject();
            takeCode.put("vrCode", Integer.toHexString((seal.getString("sealId") + param.getString("title")).hashCode()));
            JSONObject codes = new JSONObject();
            codes.put("takeCode", takeCode);
            seal.put("takeOrPutQrCode", codes);
        }
        String applyId = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        data.put("applyId", applyId);
        data.put("workflowBaseId", param.getString("applyerUserName"));
        data.put("formId", "seal-apply");
        data.put("applyNo", "SA" + (applies.size() + 1));
        data.put("safeCode", Integer.toHexString(applyId.hashCode()));
        data.put("status", "1");
        data.put("files", files == null ? 0 : files.size());
        data.put("usedSealParamList", used);
        applies.put(applyId, data);
        return answer("0", data, "success");
    }

    /** Finishes a running application and answers the time it finished. */
    @PostMapping("/apply/finish")
    public JSONObject finish(@RequestHeader(value = "Authorization", required = false) String authorization,
                             @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return answer("401", null, "unknown token");
        }
        JSONObject apply = applies.get(body.getString("applyId"));
        if (apply == null || "2".equals(apply.getString("status"))) {
            return answer("4", null, "no running application " + body.getString("applyId"));
        }
        apply.put("status", "2");
        JSONObject answer = answer("0", null, "success");
        answer.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return answer;
    }
}
