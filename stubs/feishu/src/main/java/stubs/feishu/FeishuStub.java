/*
 * Runs as a Spring Boot web app with no data source and answers a chat service's REST calls from
 * memory alone, so nothing is kept across a restart. A token from /auth/tenant_access_token must
 * come back in the Authorization header, with or without "Bearer ", before any other chat call is
 * served. Users stored through /_data/users back the id lookups and the receiver, attendee and
 * time-off checks. Sent objects go through keep() into one map per kind under random UUID ids,
 * which later update, delete and avatar calls look up.
 */
package stubs.feishu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the chat service that 004_chapanda calls (not the real service).
 * Users (open_id, user_id, union_id, mobile, email) are stored through POST /_data/users; a
 * tenant token is given for the app id and secret of the settings feishu.app-id /
 * feishu.app-secret (default chapanda-app / chapanda-secret) and every other call needs it. It
 * keeps messages, bot messages, approval to-dos, calendars, events, attendees, time-off, images
 * and avatars in memory; GET /_data/{kind} lists what it keeps.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@RestController
public class FeishuStub {

    private final List<JSONObject> users = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, JSONObject>> kept = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    @Value("${feishu.app-id:chapanda-app}")
    private String appId;

    @Value("${feishu.app-secret:chapanda-secret}")
    private String appSecret;

    public static void main(String[] args) {
        SpringApplication.run(FeishuStub.class, args);
    }

    static JSONObject answer(int code, String msg, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    static JSONObject of(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private Map<String, JSONObject> kind(String kind) {
        return kept.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    /** Keeps the object under a new id and answers the id. */
    private String keep(String kind, JSONObject object) {
        String id = UUID.randomUUID().toString();
        object.put("id", id);
        kind(kind).put(id, object);
        return id;
    }

    private boolean known(String authorization) {
        // A token stays accepted until the stub stops, even though the token answer reports an
        // expiry of 7200 seconds and the issue time is recorded; the real service refuses a tenant
        // token once that time has run out.
        return authorization != null && tokens.containsKey(authorization.replaceFirst("^Bearer ", ""));
    }

    private static final JSONObject UNAUTHORIZED = answer(99991663, "invalid tenant access token", null);

    @PostMapping("/_data/users")
    public JSONObject storeUser(@RequestBody JSONObject user) {
        users.removeIf(u -> u.getString("open_id").equals(user.getString("open_id")));
        users.add(user);
        return user;
    }

    @org.springframework.web.bind.annotation.GetMapping("/_data/{kind}")
    public JSONArray listKept(@PathVariable String kind) {
        return new JSONArray(new java.util.ArrayList<Object>(kind(kind).values()));
    }

    @PostMapping("/auth/tenant_access_token")
    public JSONObject token(@RequestBody JSONObject body) {
        if (!appId.equals(body.getString("app_id")) || !appSecret.equals(body.getString("app_secret"))) {
            return answer(10014, "app secret invalid", null);
        }
        String token = "t-" + UUID.randomUUID();
        tokens.put(token, System.currentTimeMillis());
        JSONObject answer = answer(0, "ok", null);
        answer.put("tenant_access_token", token);
        answer.put("expire", 7200);
        return answer;
    }

    /** The users whose mobile or email the body lists, with the id of the type that the path names. */
    @PostMapping({"/contact/open_ids", "/contact/user_ids", "/contact/union_ids"})
    public JSONObject ids(@RequestHeader(value = "Authorization", required = false) String authorization,
                          @RequestBody JSONObject body, javax.servlet.http.HttpServletRequest request) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        String idKey = request.getRequestURI().endsWith("open_ids") ? "open_id" : request.getRequestURI().endsWith("union_ids") ? "union_id" : "user_id";
        JSONArray list = new JSONArray();
        for (String searchType : new String[]{"mobiles", "emails"}) {
            JSONArray wanted = body.getJSONArray(searchType);
            String field = "mobiles".equals(searchType) ? "mobile" : "email";
            for (int i = 0; wanted != null && i < wanted.size(); i++) {
                JSONObject entry = of(field, wanted.getString(i));
                for (JSONObject user : users) {
                    if (wanted.getString(i).equals(user.getString(field))) {
                        entry.put("user_id", user.getString(idKey));
                    }
                }
                list.add(entry);
            }
        }
        return answer(0, "ok", of("user_list", list));
    }

    private boolean userExists(String id) {
        return users.stream().anyMatch(u -> id != null && (id.equals(u.getString("open_id")) || id.equals(u.getString("user_id"))
                || id.equals(u.getString("union_id")) || id.equals(u.getString("email"))));
    }

    /** A message to a known receiver. */
    @PostMapping("/im/messages")
    public JSONObject message(@RequestHeader(value = "Authorization", required = false) String authorization,
                              @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        if (!userExists(body.getString("receive_id"))) {
            return answer(230001, "unknown receiver " + body.getString("receive_id"), null);
        }
        body.put("create_time", String.valueOf(System.currentTimeMillis()));
        String id = keep("messages", body);
        JSONObject data = of("message_id", id);
        data.put("chat_id", "oc_" + body.getString("receive_id"));
        data.put("create_time", body.getString("create_time"));
        data.put("msg_type", body.getString("msg_type"));
        return answer(0, "ok", data);
    }

    /** A bot card message to a known user, or the update of a kept one. */
    @PostMapping({"/bot/messages", "/bot/messages/update"})
    public JSONObject botMessage(@RequestHeader(value = "Authorization", required = false) String authorization,
                                 @RequestBody JSONObject body, javax.servlet.http.HttpServletRequest request) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        String messageId = body.getString("message_id");
        if (request.getRequestURI().endsWith("update")) {
            JSONObject message = kind("bot").get(messageId);
            if (message == null) {
                return answer(230011, "no message " + messageId, null);
            }
            message.putAll(body);
            return answer(0, "ok", of("message_id", messageId));
        }
        return answer(0, "ok", of("message_id", keep("bot", body)));
    }

    /** An approval instance with its tasks: a new one, or the update of the one with the same instance_id. */
    @PostMapping("/approval/instances")
    public JSONObject approval(@RequestHeader(value = "Authorization", required = false) String authorization,
                               @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        kind("approval").put(String.valueOf(body.getString("instance_id")), body);
        return answer(0, "ok", of("instance_id", body.getString("instance_id")));
    }

    /** The primary calendar of each user that the body names, or else the app's own. */
    @PostMapping("/calendar/primary")
    public JSONObject primary(@RequestHeader(value = "Authorization", required = false) String authorization,
                              @RequestBody(required = false) JSONObject body, @RequestParam(required = false) String user_id_type) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONArray calendars = new JSONArray();
        JSONArray ids = body == null || body.getJSONArray("user_ids") == null ? JSONArray.parseArray("[\"" + appId + "\"]") : body.getJSONArray("user_ids");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject calendar = of("calendar_id", "cal_" + ids.getString(i));
            calendar.put("type", "primary");
            calendars.add(of("calendar", calendar));
        }
        return answer(0, "ok", of("calendars", calendars));
    }

    @PostMapping("/calendar/{calendarId}/events")
    public JSONObject createEvent(@RequestHeader(value = "Authorization", required = false) String authorization,
                                  @PathVariable String calendarId, @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        body.put("calendar_id", calendarId);
        return answer(0, "ok", of("event", of("event_id", keep("events", body))));
    }

    @PatchMapping("/calendar/{calendarId}/events/{eventId}")
    public JSONObject updateEvent(@RequestHeader(value = "Authorization", required = false) String authorization,
                                  @PathVariable String calendarId, @PathVariable String eventId, @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject event = kind("events").get(eventId);
        if (event == null || !calendarId.equals(event.getString("calendar_id"))) {
            return answer(193002, "no event " + eventId, null);
        }
        event.putAll(body);
        return answer(0, "ok", of("event", of("event_id", eventId)));
    }

    @DeleteMapping("/calendar/{calendarId}/events/{eventId}")
    public JSONObject cancelEvent(@RequestHeader(value = "Authorization", required = false) String authorization,
                                  @PathVariable String calendarId, @PathVariable String eventId) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject event = kind("events").remove(eventId);
        return event == null ? answer(193002, "no event " + eventId, null) : answer(0, "ok", null);
    }

    @PostMapping("/calendar/{calendarId}/events/{eventId}/attendees")
    public JSONObject attendees(@RequestHeader(value = "Authorization", required = false) String authorization,
                                @PathVariable String calendarId, @PathVariable String eventId, @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        JSONObject event = kind("events").get(eventId);
        if (event == null) {
            return answer(193002, "no event " + eventId, null);
        }
        JSONArray added = body.getJSONArray("attendees");
        JSONArray answered = new JSONArray();
        for (int i = 0; added != null && i < added.size(); i++) {
            JSONObject attendee = added.getJSONObject(i);
            if (!userExists(attendee.getString("user_id"))) {
                return answer(193003, "unknown attendee " + attendee.getString("user_id"), null);
            }
            attendee.put("attendee_id", "att_" + eventId + "_" + i);
            answered.add(attendee);
        }
        event.put("attendees", answered);
        return answer(0, "ok", of("attendees", answered));
    }

    @PostMapping("/calendar/timeoff")
    public JSONObject createTimeoff(@RequestHeader(value = "Authorization", required = false) String authorization,
                                    @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        if (!userExists(body.getString("user_id"))) {
            return answer(190002, "unknown user " + body.getString("user_id"), null);
        }
        return answer(0, "ok", of("timeoff_event_id", keep("timeoff", body)));
    }

    @DeleteMapping("/calendar/timeoff/{timeoffId}")
    public JSONObject deleteTimeoff(@RequestHeader(value = "Authorization", required = false) String authorization,
                                    @PathVariable String timeoffId) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        return kind("timeoff").remove(timeoffId) == null ? answer(190003, "no time-off " + timeoffId, null) : answer(0, "ok", null);
    }

    @PostMapping("/im/images")
    public JSONObject image(@RequestHeader(value = "Authorization", required = false) String authorization,
                            @RequestParam("image") MultipartFile image) throws IOException {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        if (image.isEmpty()) {
            return answer(234001, "empty image", null);
        }
        // Only the byte count of the upload is kept, not the picture, so an image_key here proves
        // just that a non-empty upload happened; the real service stores the image itself.
        return answer(0, "ok", of("image_key", keep("images", of("size", image.getBytes().length))));
    }

    /** Sets the avatar of a known user to a kept image. */
    @PatchMapping("/contact/users/{openId}")
    public JSONObject avatar(@RequestHeader(value = "Authorization", required = false) String authorization,
                             @PathVariable String openId, @RequestBody JSONObject body) {
        if (!known(authorization)) {
            return UNAUTHORIZED;
        }
        if (!userExists(openId) || !kind("images").containsKey(body.getString("avatar_key"))) {
            return answer(41050, "no user " + openId + " or image " + body.getString("avatar_key"), null);
        }
        JSONObject user = users.stream().filter(u -> openId.equals(u.getString("open_id"))).findFirst().orElse(new JSONObject());
        user.put("avatar", of("avatar_origin", "/images/" + body.getString("avatar_key")));
        return answer(0, "ok", of("user", user));
    }
}
