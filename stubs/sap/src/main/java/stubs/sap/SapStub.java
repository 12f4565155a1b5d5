package stubs.sap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the SAP service that 004_chapanda calls (not the real service):
 * the IF311 query answers, in RETURN, the departments with their cost center and company (P_ID,
 * BUMEN, KOSTL, KOSTL_T, BUKRS, BUKRS_T) stored through POST /_data/if311, to a caller whose Basic
 * account matches the settings sap.username / sap.password (default chapanda / chapanda-secret).
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class SapStub {

    private final List<JSONObject> rows = new CopyOnWriteArrayList<>();

    @Value("${sap.username:chapanda}")
    private String username;

    @Value("${sap.password:chapanda-secret}")
    private String password;

    public static void main(String[] args) {
        SpringApplication.run(SapStub.class, args);
    }

    /** Stores one row (a department, by its P_ID). */
    @PostMapping("/_data/if311")
    public JSONObject store(@RequestBody JSONObject row) {
        rows.removeIf(r -> r.getString("P_ID").equals(row.getString("P_ID")));
        rows.add(row);
        return row;
    }

    @PostMapping("/RESTAdapter/OA/IF311")
    public ResponseEntity<JSONObject> if311(@RequestHeader(value = "Authorization", required = false) String authorization) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(authorization)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(new JSONObject());
        }
        JSONObject answer = new JSONObject();
        answer.put("RETURN", new JSONArray(new java.util.ArrayList<Object>(rows)));
        return ResponseEntity.ok(answer);
    }
}
