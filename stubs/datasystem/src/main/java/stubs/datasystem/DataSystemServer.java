package stubs.datasystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small working replacement of the outside data system that 001_zalmevel's DataUtil posts to
 * (POST .../deal.jsp, form fields {@code token} and {@code content}). The content is a flat JSON
 * object; two operations are served, on tables kept in memory:
 * <ul>
 * <li>{@code createData}: writes the other fields into the row of {@code tablename} whose
 * {@code keyfieldname} holds {@code keyfieldvalue} (a new row when none does) and answers the
 * row's id;</li>
 * <li>{@code getDetailList}: answers {@code {"datalist":[...]}}, the {@code backfields} of the rows
 * of {@code fromsql} that match {@code sqlwhere} (conditions {@code field=value} joined by
 * {@code and}).</li>
 * <li>{@code createqc} / {@code updateqc} (005_cm's TaskController): a defect (QC) record in table
 * {@code bug}, answered by its new {@code BG_BUG_ID}; the fields of the records that the {@code condition}
 * {@code FIELD='value'} names are rewritten, answered by their count.</li>
 * </ul>
 * A wrong token is answered with status 403. Form values are read as UTF-8, or as GBK where they
 * are no valid UTF-8 (the first system sends GBK).
 */
public class DataSystemServer {

    private final HttpServer server;

    private final String token;

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    private final AtomicInteger ids = new AtomicInteger();

    private DataSystemServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free port) with the token that callers must send. */
    public static DataSystemServer start(int port, String token) throws IOException {
        return new DataSystemServer(port, token);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        DataSystemServer server = start(port, args.length > 1 ? args[1] : "YOUR_TOKEN");
        System.out.println("data system stand-in on http://127.0.0.1:" + server.getPort() + "/apply/datasystem/deal.jsp");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Copies of the stored rows of a table. */
    public synchronized List<Map<String, String>> rows(String tableName) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : tables.getOrDefault(tableName.toLowerCase(), new ArrayList<>())) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (!token.equals(form.get("token"))) {
                status = 403;
                answer = "invalid token";
            } else {
                answer = execute(parseJson(form.getOrDefault("content", "{}")));
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String execute(Map<String, String> content) {
        String operation = content.get("operation");
        if ("createData".equals(operation)) {
            return createData(content);
        }
        if ("getDetailList".equals(operation)) {
            return getDetailList(content);
        }
        if ("createqc".equals(operation)) {
            return createQc(content);
        }
        if ("updateqc".equals(operation)) {
            return updateQc(content);
        }
        throw new IllegalArgumentException("unknown operation: " + operation);
    }

    private String createData(Map<String, String> content) {
        String tableName = required(content, "tablename");
        String keyField = required(content, "keyfieldname");
        String keyValue = required(content, "keyfieldvalue");
        List<Map<String, String>> rows = tables.computeIfAbsent(tableName.toLowerCase(), t -> new ArrayList<>());
        Map<String, String> row = null;
        for (Map<String, String> r : rows) {
            if (keyValue.equals(r.get(keyField.toLowerCase()))) {
                row = r;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("id", String.valueOf(ids.incrementAndGet()));
            row.put(keyField.toLowerCase(), keyValue);
            rows.add(row);
        }
        for (Map.Entry<String, String> field : content.entrySet()) {
            String name = field.getKey();
            if (!"operation".equals(name) && !"tablename".equals(name) && !"keyfieldname".equals(name)
                    && !"keyfieldvalue".equals(name) && !"id".equals(name)) {
                row.put(name.toLowerCase(), field.getValue());
            }
        }
        return row.get("id");
    }

    /** A new defect (QC) record of the other fields in table {@code bug}; answers its BG_BUG_ID. */
    private String createQc(Map<String, String> content) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : content.entrySet()) {
            if (!"operation".equals(field.getKey())) {
                row.put(field.getKey().toLowerCase(), field.getValue());
            }
        }
        String id = String.valueOf(ids.incrementAndGet());
        row.put("bg_bug_id", id);
        tables.computeIfAbsent("bug", t -> new ArrayList<>()).add(row);
        return id;
    }

    /** Writes the other fields into the defects whose {@code condition} ({@code FIELD='value'}) holds; answers their count. */
    private String updateQc(Map<String, String> content) {
        String condition = required(content, "condition").trim();
        int eq = condition.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("unsupported condition: " + condition);
        }
        String field = condition.substring(0, eq).trim().toLowerCase();
        String value = condition.substring(eq + 1).trim().replaceAll("^'|'$", "");
        int count = 0;
        for (Map<String, String> row : tables.getOrDefault("bug", new ArrayList<>())) {
            if (value.equals(row.get(field))) {
                for (Map.Entry<String, String> f : content.entrySet()) {
                    if (!"operation".equals(f.getKey()) && !"condition".equals(f.getKey())) {
                        row.put(f.getKey().toLowerCase(), f.getValue());
                    }
                }
                count++;
            }
        }
        return String.valueOf(count);
    }

    private String getDetailList(Map<String, String> content) {
        String tableName = required(content, "fromsql");
        List<String[]> conditions = new ArrayList<>();
        String where = content.getOrDefault("sqlwhere", "").trim();
        if (!where.isEmpty()) {
            for (String condition : where.split("(?i)\\s+and\\s+")) {
                int eq = condition.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException("unsupported condition: " + condition);
                }
                String value = condition.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                conditions.add(new String[]{condition.substring(0, eq).trim().toLowerCase(), value});
            }
        }
        String backFields = content.getOrDefault("backfields", "*").trim();
        StringBuilder json = new StringBuilder("{\"datalist\":[");
        boolean first = true;
        for (Map<String, String> row : tables.getOrDefault(tableName.toLowerCase(), new ArrayList<>())) {
            boolean match = true;
            for (String[] condition : conditions) {
                match &= condition[1].equals(row.get(condition[0]));
            }
            if (!match) {
                continue;
            }
            json.append(first ? "" : ",").append('{');
            first = false;
            boolean firstField = true;
            for (Map.Entry<String, String> field : row.entrySet()) {
                if ("*".equals(backFields) || ("," + backFields.toLowerCase().replace(" ", "") + ",").contains("," + field.getKey() + ",")) {
                    json.append(firstField ? "" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                    firstField = false;
                }
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String required(Map<String, String> content, String name) {
        String value = content.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " is missing");
        }
        return value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            form.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    /** Percent-decodes to bytes, then reads them as UTF-8, or as GBK when they are no valid UTF-8. */
    private static String decode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        byte[] raw = bytes.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            return new String(raw, Charset.forName("GBK"));
        }
    }

    /** Reads a flat JSON object: string, number, boolean and null values, as text. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        int[] pos = {skip(json, 0)};
        expect(json, pos, '{');
        if (json.charAt(skip(json, pos[0])) == '}') {
            return result;
        }
        while (true) {
            pos[0] = skip(json, pos[0]);
            String name = readString(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            String value;
            if (json.charAt(pos[0]) == '"') {
                value = readString(json, pos);
            } else {
                int start = pos[0];
                while (pos[0] < json.length() && ",} \t\r\n".indexOf(json.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
                value = json.substring(start, pos[0]);
                value = "null".equals(value) ? null : value;
            }
            result.put(name, value);
            pos[0] = skip(json, pos[0]);
            if (json.charAt(pos[0]) == ',') {
                pos[0]++;
                continue;
            }
            expect(json, pos, '}');
            return result;
        }
    }

    private static int skip(String json, int pos) {
        while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private static void expect(String json, int[] pos, char c) {
        if (pos[0] >= json.length() || json.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("content is no flat JSON object");
        }
        pos[0]++;
    }

    private static String readString(String json, int[] pos) {
        expect(json, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (json.charAt(pos[0]) != '"') {
            char c = json.charAt(pos[0]++);
            if (c == '\\') {
                char e = json.charAt(pos[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        pos[0]++;
        return sb.toString();
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }
}
