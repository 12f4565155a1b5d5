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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Small working replacement of the outside data system that 001_zalmevel's DataUtil posts to
 * (POST .../deal.jsp, form fields {@code token} and {@code content}). The content is a JSON object
 * whose values are read as text (an array or object as its JSON text); these operations are served,
 * on tables kept in memory:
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
 * <li>{@code createKh} (005_cm): the customer folder {@code kh} of pool {@code poolname}, kept in table
 * {@code kh}; answers its id (the same id when it is asked again).</li>
 * <li>{@code sortupgradefile} (005_cm's QC file report): {@code result} is the QC tasks with their
 * notes, encrypted with the shared key {@code upgradefilecheck}; answers a GBK HTML page with one
 * {@code div} per task: its number and title, then the file paths that its notes name (sorted, without
 * those that contain an entry of {@code svnfilterpath}), each marked when it is not found under
 * {@code qcRootPath}.</li>
 * <li>{@code requestcheck}, {@code applycode}, {@code applycodeResult} (005_cm's source-code requests):
 * the check answers "1" for an SVN path, else a server error; {@code applycode} keeps the request under
 * {@code dirName}, each of its {@code paths} (joined by {@code #@#}) found or not under {@code hisPath},
 * and answers "1"; {@code applycodeResult} answers {@code #@#<URL-encoded text>#@#}: per path "申请成功"
 * or "文件不存在，申请失败" ({@code requestType} applyCodeData), or "successful" when every file was
 * found, else a failure (transferState).</li>
 * <li>{@code synchE10ProjectList} (005_cm's E10 project list): the projects of {@code data} (a JSON array of
 * objects) become the rows of table {@code e10project}, in place of the list sent before; answers their count.</li>
 * </ul>
 * A wrong token is answered with status 403. Form values are read as UTF-8, or as GBK where they
 * are no valid UTF-8 (the first system sends GBK).
 */
public class DataSystemServer {

    private final HttpServer server;

    private final String token;

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    private final AtomicInteger ids = new AtomicInteger();

    /** The source-code requests by dirName: each requested path and whether it was found. */
    private final Map<String, Map<String, Boolean>> codeRequests = new LinkedHashMap<>();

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
        Charset charset = StandardCharsets.UTF_8;
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (!token.equals(form.get("token"))) {
                status = 403;
                answer = "invalid token";
            } else {
                Map<String, String> content = parseJson(form.getOrDefault("content", "{}"));
                answer = execute(content);
                if ("sortupgradefile".equals(content.get("operation"))) {
                    charset = Charset.forName("GBK");
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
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
        if ("createKh".equals(operation)) {
            return createKh(content);
        }
        if ("sortupgradefile".equals(operation)) {
            return sortUpgradeFile(content);
        }
        if ("requestcheck".equals(operation)) {
            return content.getOrDefault("svnpath", "").trim().isEmpty() ? "服务器异常：SVN地址为空" : "1";
        }
        if ("applycode".equals(operation)) {
            return applyCode(content);
        }
        if ("applycodeResult".equals(operation)) {
            return applyCodeResult(content);
        }
        if ("synchE10ProjectList".equals(operation)) {
            return synchE10ProjectList(content);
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

    /** The customer folder {@code kh} of the pool: a row of table {@code kh}, made once; answers its id. */
    private String createKh(Map<String, String> content) {
        String kh = required(content, "kh");
        String pool = content.getOrDefault("poolname", "");
        List<Map<String, String>> rows = tables.computeIfAbsent("kh", t -> new ArrayList<>());
        for (Map<String, String> row : rows) {
            if (kh.equals(row.get("kh")) && pool.equals(row.get("poolname"))) {
                return row.get("id");
            }
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(ids.incrementAndGet()));
        row.put("kh", kh);
        row.put("poolname", pool);
        rows.add(row);
        return row.get("id");
    }

    /** The HTML report of the files that the QC tasks' notes name (see the class comment). */
    @SuppressWarnings("unchecked")
    private String sortUpgradeFile(Map<String, String> content) {
        String encrypted = required(content, "result");
        String plain;
        try {
            byte[] salt = Base64.getDecoder().decode(encrypted.substring(0, 12));
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("upgradefilecheck".toCharArray()));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, 20));
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.substring(12))), "GBK");
        } catch (Exception e) {
            throw new IllegalArgumentException("result cannot be read: " + e);
        }
        String root = urlDecode(content.getOrDefault("qcRootPath", ""));
        List<String> filters = new ArrayList<>();
        for (String f : content.getOrDefault("svnfilterpath", "").split(",")) {
            if (!f.trim().isEmpty()) {
                filters.add(f.trim());
            }
        }
        StringBuilder html = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"></head><body>");
        Object datas = ((Map<String, Object>) parseValue(plain, new int[]{0})).get("datas");
        for (Object data : datas instanceof List ? (List<Object>) datas : new ArrayList<>()) {
            Map<String, Object> wrapper = (Map<String, Object>) ((Map<String, Object>) data).get("taskWrapper");
            Map<String, Object> task = (Map<String, Object>) wrapper.get("task");
            java.util.TreeSet<String> files = new java.util.TreeSet<>();
            for (Object note : (List<Object>) ((Map<String, Object>) data).get("notes")) {
                String info = String.valueOf(((Map<String, Object>) ((Map<String, Object>) note).get("note")).get("info"));
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[\\w$./\\\\-]*[/\\\\][\\w$./\\\\-]*\\.\\w+")
                        .matcher(info.replaceAll("<[^>]*>", " "));
                while (m.find()) {
                    String path = m.group();
                    if (filters.stream().noneMatch(path::contains)) {
                        files.add(path);
                    }
                }
            }
            html.append("<div><p>QC").append(escape(String.valueOf(task.get("id")))).append(' ')
                    .append(escape(String.valueOf(task.get("title")))).append("</p>");
            for (String file : files) {
                boolean found = !root.isEmpty() && new java.io.File(root, file.replace('\\', '/')).isFile();
                html.append("<p>").append(escape(file)).append(found ? "" : "（QC目录中不存在）").append("</p>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    /** The E10 project list: each project of {@code data} a row of table {@code e10project}, replacing the old list. */
    @SuppressWarnings("unchecked")
    private String synchE10ProjectList(Map<String, String> content) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Object project : (List<Object>) parseValue(required(content, "data"), new int[]{0})) {
            Map<String, String> row = new LinkedHashMap<>();
            ((Map<String, Object>) project).forEach((name, value) -> row.put(name.toLowerCase(), value == null ? null : String.valueOf(value)));
            rows.add(row);
        }
        tables.put("e10project", rows);
        return String.valueOf(rows.size());
    }

    /** Keeps the source-code request under its dirName: each path, found or not under hisPath. */
    private String applyCode(Map<String, String> content) {
        String dirName = required(content, "dirName");
        String hisPath = content.getOrDefault("hisPath", "");
        Map<String, Boolean> paths = new LinkedHashMap<>();
        for (String path : urlDecode(required(content, "paths")).split("#@#")) {
            if (!path.trim().isEmpty()) {
                paths.put(path.trim(), !hisPath.isEmpty() && new java.io.File(hisPath, path.trim().replace('\\', '/')).isFile());
            }
        }
        codeRequests.put(dirName, paths);
        return "1";
    }

    private String applyCodeResult(Map<String, String> content) {
        Map<String, Boolean> paths = codeRequests.get(required(content, "dirName"));
        if (paths == null) {
            throw new IllegalArgumentException("no request " + content.get("dirName"));
        }
        StringBuilder text = new StringBuilder();
        if ("transferState".equals(content.get("requestType"))) {
            text.append(paths.containsValue(false) ? "申请源码失败：有文件不存在" : "successful");
        } else {
            for (Map.Entry<String, Boolean> path : paths.entrySet()) {
                text.append(path.getKey()).append(path.getValue() ? "申请成功" : "文件不存在，申请失败").append("\r\n");
            }
        }
        try {
            return "#@#" + java.net.URLEncoder.encode(text.toString(), "UTF-8") + "#@#";
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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

    /** Reads a flat JSON object: string, number, boolean and null values, as text; an array or object value as its JSON text. */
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
            } else if (json.charAt(pos[0]) == '[' || json.charAt(pos[0]) == '{') {
                int start = pos[0];
                parseValue(json, pos);
                value = json.substring(start, pos[0]);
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

    /** Reads any JSON value: objects as maps, arrays as lists, the rest as text (null as null). */
    static Object parseValue(String json, int[] pos) {
        pos[0] = skip(json, pos[0]);
        char c = json.charAt(pos[0]);
        if (c == '"') {
            return readString(json, pos);
        }
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos[0]++;
            pos[0] = skip(json, pos[0]);
            if (json.charAt(pos[0]) == (object ? '}' : ']')) {
                pos[0]++;
                return object ? map : list;
            }
            while (true) {
                if (object) {
                    pos[0] = skip(json, pos[0]);
                    String name = readString(json, pos);
                    pos[0] = skip(json, pos[0]);
                    expect(json, pos, ':');
                    map.put(name, parseValue(json, pos));
                } else {
                    list.add(parseValue(json, pos));
                }
                pos[0] = skip(json, pos[0]);
                if (json.charAt(pos[0]) == ',') {
                    pos[0]++;
                    continue;
                }
                expect(json, pos, object ? '}' : ']');
                return object ? map : list;
            }
        }
        int start = pos[0];
        while (pos[0] < json.length() && ",}] \t\r\n".indexOf(json.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String value = json.substring(start, pos[0]);
        return "null".equals(value) ? null : value;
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
