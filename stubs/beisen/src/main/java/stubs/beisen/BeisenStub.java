/*
 * An in-memory HTTP imitation of the HR service. Records are posted to /_data/{kind} and listed
 * from there, kept in one list per kind. The query endpoints filter those lists by the body's
 * fields and modifiedTime window, then page them by a scrollId offset or a page number. A client
 * first posts the configured app key and secret to /token. Every endpoint except /token, /_data
 * and /assess/query then needs that token in the Authorization header, with or without a "Bearer "
 * prefix. Blacklist and requirement calls change the stored lists, so later reads see those
 * changes.
 */
package stubs.beisen;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Small working replacement of the HR service that 004_chapanda calls (not the real service).
 * Its records are stored through POST /_data/{kind} (staff: {staffDto, departmentDto, positionDto};
 * departments; positions; offers; assessments; activities; assessmentItems; assessment360, one per
 * person) and listed through GET /_data/{kind}; a record's modifiedTime places it in the time
 * windows of the scroll and page queries. A token is given for the app key and secret of the
 * settings beisen.app-key / beisen.app-secret (default chapanda-app / chapanda-secret), kept as
 * kind tokens, and the other calls need it. Blacklist entries and job requirements are kept as they are sent.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class BeisenStub {

    private static final List<String> PAGING = Arrays.asList("page", "capacity", "scrollId", "startTime", "stopTime",
            "timeWindowQueryType", "modifiedAfter", "modifiedBefore", "columns", "sort");

    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    @Value("${beisen.app-key:chapanda-app}")
    private String appKey;

    @Value("${beisen.app-secret:chapanda-secret}")
    private String appSecret;

    public static void main(String[] args) {
        SpringApplication.run(BeisenStub.class, args);
    }

    private List<JSONObject> kind(String kind) {
        return records.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    static JSONObject answer(String code, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("data", data);
        return answer;
    }

    static JSONObject fail(String code, String message) {
        JSONObject answer = answer(code, null);
        answer.put("message", message);
        return answer;
    }

    private boolean known(String authorization) {
        return authorization != null && tokens.containsKey(authorization.replaceFirst("^Bearer ", ""));
    }

    private static final ResponseEntity<JSONObject> UNAUTHORIZED = ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(fail("401", "invalid token"));

    @PostMapping("/_data/{kind}")
    public JSONObject store(@PathVariable String kind, @RequestBody JSONObject record) {
        kind(kind).add(record);
        return record;
    }

    @GetMapping("/_data/{kind}")
    public List<JSONObject> list(@PathVariable String kind) {
        return kind(kind);
    }

    @PostMapping("/token")
    public ResponseEntity<JSONObject> token(@RequestBody JSONObject body) {
        if (!appKey.equals(body.getString("app_key")) || !appSecret.equals(body.getString("app_secret"))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(fail("401", "invalid app key or secret"));
        }
        String token = UUID.randomUUID().toString();
        // The issue time is stored, but known() never compares it, so a token here never expires.
        // Under OAuth 2, expires_in means the token stops being valid after that many seconds,
        // here 7200.
        tokens.put(token, System.currentTimeMillis());
        JSONObject answer = new JSONObject();
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        kind("tokens").add(answer);
        return ResponseEntity.ok(answer);
    }

    /** The record field that a filter of the body names, where the names differ. */
    private static String field(String key) {
        return "assessmentIds".equals(key) ? "activityManagerId" : key;
    }

    /** The records of the kind whose fields equal (or, for a list, are among) the body's other fields and whose modifiedTime lies in its window. */
    private List<JSONObject> select(String kind, JSONObject body) {
        String after = body.getString(body.containsKey("startTime") ? "startTime" : "modifiedAfter");
        String before = body.getString(body.containsKey("stopTime") ? "stopTime" : "modifiedBefore");
        Predicate<JSONObject> inWindow = r -> (after == null || r.getString("modifiedTime") == null || r.getString("modifiedTime").compareTo(after) >= 0)
                && (before == null || r.getString("modifiedTime") == null || r.getString("modifiedTime").compareTo(before) <= 0);
        return kind(kind).stream().filter(inWindow).filter(r -> body.keySet().stream()
                .filter(key -> !PAGING.contains(key) && r.containsKey(field(key)))
                .allMatch(key -> body.get(key) instanceof JSONArray ? body.getJSONArray(key).contains(r.get(field(key)))
                        : String.valueOf(body.get(key)).equals(String.valueOf(r.get(field(key))))))
                .collect(Collectors.toList());
    }

    /** Positions and offers, capacity at a time; scrollId is the offset of the next part. */
    @PostMapping({"/position/query", "/offer/query"})
    public ResponseEntity<JSONObject> scroll(@RequestHeader(value = "Authorization", required = false) String authorization,
                                             @RequestBody JSONObject body, javax.servlet.http.HttpServletRequest request) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        List<JSONObject> found = select(request.getRequestURI().startsWith("/position") ? "positions" : "offers", body);
        int from = body.getString("scrollId") == null ? 0 : Integer.parseInt(body.getString("scrollId"));
        int to = Math.min(from + (body.getIntValue("capacity") > 0 ? body.getIntValue("capacity") : found.size()), found.size());
        JSONObject answer = answer("200", new ArrayList<>(found.subList(Math.min(from, to), to)));
        answer.put("total", found.size());
        answer.put("scrollId", to < found.size() ? String.valueOf(to) : null);
        return ResponseEntity.ok(answer);
    }

    /** Assessments, performance activities and their items, page by page (a JSON body, whatever its content type). */
    @PostMapping({"/assessment/filter", "/performance/activity", "/performance/item"})
    public ResponseEntity<JSONObject> page(@RequestHeader(value = "Authorization", required = false) String authorization,
                                           @RequestBody String text, javax.servlet.http.HttpServletRequest request) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject body = JSONObject.parseObject(text);
        String uri = request.getRequestURI();
        List<JSONObject> found = select(uri.startsWith("/assessment") ? "assessments" : uri.endsWith("activity") ? "activities" : "assessmentItems", body);
        int capacity = body.getIntValue("capacity") > 0 ? body.getIntValue("capacity") : Math.max(found.size(), 1);
        int from = Math.min(Math.max(body.getIntValue("page") - 1, 0) * capacity, found.size());
        JSONObject data = new JSONObject();
        data.put("items", new ArrayList<>(found.subList(from, Math.min(from + capacity, found.size()))));
        JSONObject paging = new JSONObject();
        paging.put("total", found.size());
        data.put("paging", paging);
        return ResponseEntity.ok(answer("200", data));
    }

    private List<JSONObject> staff(Predicate<JSONObject> staffDto) {
        return kind("staff").stream().filter(s -> s.getJSONObject("staffDto") != null && staffDto.test(s.getJSONObject("staffDto")))
                .collect(Collectors.toList());
    }

    @GetMapping("/staff/info")
    public ResponseEntity<JSONObject> staffInfo(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                @RequestParam String staffCode) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject answer = answer("200", null);
        answer.put("items", staff(s -> staffCode.equals(s.getString("staffCode"))));
        return ResponseEntity.ok(answer);
    }

    @GetMapping("/department/info")
    public ResponseEntity<JSONObject> departmentInfo(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                     @RequestParam String originalId) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject answer = answer("200", null);
        answer.put("items", kind("departments").stream().filter(d -> originalId.equals(d.getString("originalId"))).collect(Collectors.toList()));
        return ResponseEntity.ok(answer);
    }

    @PostMapping("/department/id-by-code")
    public ResponseEntity<JSONObject> departmentIds(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                    @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONArray codes = body.getJSONArray("codes");
        return ResponseEntity.ok(answer("200", kind("departments").stream().filter(d -> codes != null && codes.contains(d.getString("code")))
                .map(d -> { JSONObject o = new JSONObject(); o.put("code", d.getString("code")); o.put("oId", d.getString("oId")); return o; })
                .collect(Collectors.toList())));
    }

    @PostMapping("/staff/id-by-code")
    public ResponseEntity<JSONObject> staffIdsByCode(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                     @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONArray jobNumbers = body.getJSONArray("jobNumbers");
        return ResponseEntity.ok(answer("200", staff(s -> jobNumbers != null && jobNumbers.contains(s.getString("staffCode"))).stream()
                .map(s -> { JSONObject o = new JSONObject(); o.put("jobNumber", s.getJSONObject("staffDto").getString("staffCode"));
                    o.put("userId", s.getJSONObject("staffDto").getString("userId")); return o; })
                .collect(Collectors.toList())));
    }

    @PostMapping("/staff/id-by-email")
    public ResponseEntity<JSONObject> staffIdByEmail(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                     @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        List<JSONObject> found = staff(s -> s.getString("email") != null && s.getString("email").equalsIgnoreCase(body.getString("email")));
        return ResponseEntity.ok(answer("200", found.isEmpty() ? "" : found.get(0).getJSONObject("staffDto").getString("userId")));
    }

    /** A person's 360 assessments, by their mail. */
    @PostMapping("/assessment360/query")
    public ResponseEntity<JSONObject> assessment360(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                    @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        return ResponseEntity.ok(answer("200", kind("assessment360").stream()
                .filter(p -> p.getJSONObject("personInfo") != null && String.valueOf(body.getString("email")).equalsIgnoreCase(p.getJSONObject("personInfo").getString("personnelMail")))
                .findFirst().orElse(new JSONObject())));
    }

    /** A blacklist entry: a former staff member (userID, who must be known) or anyone else (name and mail). */
    @PostMapping("/blacklist/create")
    public ResponseEntity<JSONObject> createBlackList(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                      @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject entry = body.getJSONObject("data");
        if (entry == null || (entry.getString("userID") != null ? staff(s -> entry.getString("userID").equals(s.getString("userId"))).isEmpty()
                : entry.getString("name") == null)) {
            return ResponseEntity.ok(fail("400", "unknown person"));
        }
        entry.put("objectId", UUID.randomUUID().toString());
        kind("blacklist").add(entry);
        JSONObject data = new JSONObject();
        data.put("objectId", entry.getString("objectId"));
        return ResponseEntity.ok(answer("200", data));
    }

    @RequestMapping(value = "/blacklist/delete", method = RequestMethod.DELETE)
    public ResponseEntity<JSONObject> deleteBlackList(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                      @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONArray ids = body.getJSONArray("Ids");
        List<JSONObject> removed = kind("blacklist").stream().filter(e -> ids != null && ids.contains(e.getString("objectId"))).collect(Collectors.toList());
        kind("blacklist").removeAll(removed);
        List<Object> failed = new ArrayList<>(ids == null ? new JSONArray() : ids);
        removed.forEach(e -> failed.remove(e.getString("objectId")));
        JSONObject data = new JSONObject();
        data.put("failCount", failed.size());
        data.put("failDatas", failed.stream().map(String::valueOf).collect(Collectors.joining(",")));
        return ResponseEntity.ok(answer("200", data));
    }

    /**
     * Creates a job requirement (a body with requirementCount), or else updates the requirement
     * of the body's id.
     */
    @PostMapping("/requirement")
    public ResponseEntity<JSONObject> requirement(@RequestHeader(value = "Authorization", required = false) String authorization,
                                                  @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        if (body.getString("name") == null || body.getString("name").isEmpty()) {
            return ResponseEntity.ok(fail("400", "name is required"));
        }
        if (!body.containsKey("requirementCount")) {
            JSONObject stored = kind("requirements").stream().filter(r -> String.valueOf(body.getString("id")).equals(r.getString("id"))).findFirst().orElse(null);
            if (stored == null) {
                return ResponseEntity.ok(fail("404", "no requirement " + body.getString("id")));
            }
            stored.putAll(body);
            return ResponseEntity.ok(answer("200", stored.getString("id")));
        }
        if (body.getIntValue("requirementCount") <= 0) {
            return ResponseEntity.ok(fail("400", "requirementCount must be positive"));
        }
        body.put("id", UUID.randomUUID().toString());
        kind("requirements").add(body);
        return ResponseEntity.ok(answer("200", body.getString("id")));
    }

    /** Unrelates a known requirement (operationType as sent). */
    @PostMapping("/requirement/unrelate")
    public ResponseEntity<JSONObject> unrelate(@RequestHeader(value = "Authorization", required = false) String authorization,
                                               @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject stored = kind("requirements").stream().filter(r -> String.valueOf(body.getString("id")).equals(r.getString("id"))).findFirst().orElse(null);
        if (stored == null) {
            return ResponseEntity.ok(fail("404", "no requirement " + body.getString("id")));
        }
        stored.put("operationType", body.get("operationType"));
        return ResponseEntity.ok(answer("200", body.getString("id")));
    }

    /** The assessments (records of kind assess) of the mails, for a signed request; each request is kept as kind assessRequests. */
    @GetMapping("/assess/query")
    public ResponseEntity<JSONObject> assess(@RequestParam String emails, @RequestParam("oauth_signature") String signature,
                                             @RequestParam("oauth_consumer_key") String consumerKey) {
        // Only an empty oauth_signature is refused; neither the signature nor the consumer key is
        // ever checked. Under OAuth 1.0, the server recomputes the signature from the request and
        // the consumer secret and rejects a mismatch.
        if (signature.isEmpty()) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(fail("401", "unsigned"));
        }
        JSONObject request = new JSONObject();
        request.put("emails", emails);
        request.put("consumerKey", consumerKey);
        kind("assessRequests").add(request);
        List<String> wanted = Arrays.asList(emails.split(","));
        return ResponseEntity.ok(answer("200", kind("assess").stream().filter(a -> wanted.contains(a.getString("email"))).collect(Collectors.toList())));
    }
}
