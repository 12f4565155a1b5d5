package stubs.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small working replacement of the HR open API that 003_seconddev calls (not the real service),
 * on port 18301 unless --server.port says otherwise:
 * <ul>
 * <li>POST /papi/openapi/oauth2/authorize: for the corpid of the setting openapi.corpid (default
 * cpic-corp) and response_type "code", a new one-time code;</li>
 * <li>POST /papi/openapi/oauth2/access_token (form): for app_key and app_secret of the settings
 * openapi.app-key / openapi.app-secret (default cpic-app / cpic-secret), grant_type
 * authorization_code and an issued code, an access token;</li>
 * <li>POST /papi/openapi/api/hrm/restful/syncEmployee: with an issued token, each employee of data
 * without an id is added under a new id (it needs username and department), one with a stored id
 * has the sent fields changed, any other fails; one answer a row (keyValue, operate, status,
 * errcode, needRepush).</li>
 * </ul>
 * Employees are kept in memory; GET /_data/employee lists them and POST /_data/employee stores
 * one as it is (by its id).
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class OpenApiStub {

    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> employees = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(900000);

    @Value("${openapi.corpid:cpic-corp}")
    private String corpid;

    @Value("${openapi.app-key:cpic-app}")
    private String appKey;

    @Value("${openapi.app-secret:cpic-secret}")
    private String appSecret;

    public static void main(String[] args) {
        new SpringApplicationBuilder(OpenApiStub.class).properties("server.port=18301").run(args);
    }

    @PostMapping("/papi/openapi/oauth2/authorize")
    public JSONObject authorize(@RequestBody JSONObject body) {
        if (!corpid.equals(body.getString("corpid")) || !"code".equals(body.getString("response_type"))) {
            return error("10001", "unknown corpid or response_type");
        }
        String code = UUID.randomUUID().toString();
        codes.add(code);
        JSONObject answer = error("0", "ok");
        answer.put("code", code);
        return answer;
    }

    @PostMapping("/papi/openapi/oauth2/access_token")
    public JSONObject accessToken(@RequestParam Map<String, String> form) {
        if (!appKey.equals(form.get("app_key")) || !appSecret.equals(form.get("app_secret"))) {
            return error("10002", "wrong app_key or app_secret");
        }
        if (!"authorization_code".equals(form.get("grant_type")) || !codes.remove(String.valueOf(form.get("code")))) {
            return error("10003", "unknown code");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject answer = error("0", "ok");
        answer.put("accessToken", token);
        return answer;
    }

    @PostMapping("/papi/openapi/api/hrm/restful/syncEmployee")
    public ResponseEntity<JSONObject> syncEmployee(@RequestBody JSONObject body) {
        if (!tokens.contains(String.valueOf(body.getString("access_token")))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(error("10004", "unknown access_token"));
        }
        JSONArray rows = new JSONArray();
        JSONArray data = body.getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            rows.add(sync(data.getJSONObject(i)));
        }
        JSONObject answer = error("0", "ok");
        answer.put("data", rows);
        return ResponseEntity.ok(answer);
    }

    private JSONObject sync(JSONObject employee) {
        JSONObject row = new JSONObject();
        String id = employee.getString("id");
        if (StringUtils.isBlank(id)) {
            if (StringUtils.isAnyBlank(employee.getString("username"), employee.getString("department"))) {
                return result(row, "", "INSERT", "FAIL", "20001");
            }
            id = String.valueOf(ids.incrementAndGet());
            JSONObject added = new JSONObject(employee);
            added.put("id", id);
            employees.put(id, added);
            return result(row, id, "INSERT", "SUCCESS", "0");
        }
        JSONObject stored = employees.get(id);
        if (stored == null) {
            return result(row, id, "UPDATE", "FAIL", "20002");
        }
        stored.putAll(employee);
        return result(row, id, "UPDATE", "SUCCESS", "0");
    }

    @GetMapping("/_data/employee")
    public JSONArray list() {
        return new JSONArray(new ArrayList<Object>(employees.values()));
    }

    @PostMapping("/_data/employee")
    public JSONObject store(@RequestBody JSONObject employee) {
        employees.put(employee.getString("id"), employee);
        return employee;
    }

    private static JSONObject result(JSONObject row, String keyValue, String operate, String status, String errcode) {
        row.put("keyValue", keyValue);
        row.put("operate", operate);
        row.put("status", status);
        row.put("errcode", errcode);
        row.put("needRepush", false);
        return row;
    }

    private static JSONObject error(String errcode, String errmsg) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }
}
