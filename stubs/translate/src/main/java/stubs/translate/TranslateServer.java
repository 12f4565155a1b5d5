package stubs.translate;

import com.alibaba.fastjson.JSON;
import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small working replacement of the machine translation services that 005_cm calls (not the real
 * services). It keeps a glossary of term pairs per target language, stored through
 * {@code POST /_data/terms/{language}} (a JSON object {@code {"source term":"translation",...}},
 * answered with the language's whole glossary) and listed through {@code GET /_data/terms/{language}}.
 * A text is translated by replacing, from left to right, the longest known term that starts at each
 * place; the parts between known terms stay as they are, but for traditional Chinese ({@code cht},
 * {@code TW}) and simplified Chinese ({@code zh}) they are converted by the ICU library's
 * Hans-Hant / Hant-Hans transliterators. For a language written with spaces, a space is put between
 * two joined pieces that would otherwise run together (a letter or digit other than a Chinese
 * character on both sides).
 * A target language is served when it is Chinese or has a glossary.
 * <ul>
 * <li>{@code POST /cm/trans} (TransApi, {@code cm.transApiUrl}): form fields {@code q}, {@code from},
 * {@code to}; answers {@code {"from":..,"to":..,"trans_result":[{"src":q,"dst":translation}]}}, or
 * {@code {"error_code":..,"error_msg":..}} when {@code q} or {@code to} is missing or the language
 * is not served.</li>
 * <li>{@code POST /systeminfo/languagecloud/ai/exchange.jsp} (HttpClientUtil.sendPostByForm,
 * {@code cm.deeplUrl}): form fields {@code targetLanguage} and repeated {@code text}; for one
 * language (EN, CHT, ...) answers {@code {"status":"success","data":[one translation per text]}};
 * for {@code ALL}, {@code data} is an object with such a list under each served language (the
 * traditional Chinese one under {@code TW}, the others under their upper-case names, e.g. {@code EN});
 * a language that is not served, or no text, answers {@code {"status":"fail","errorMsg":..}}.</li>
 * </ul>
 * Language names of both services are read as one: TW/CHT = cht, KO = kor, JA = jp, ES = spa,
 * FR = fra, others lower-case.
 */
public class TranslateServer {

    public static final String TRANS_API_PATH = "/cm/trans";
    public static final String EXCHANGE_PATH = "/systeminfo/languagecloud/ai/exchange.jsp";

    private static final Map<String, String> SHORT_NAMES = new LinkedHashMap<>();

    static {
        SHORT_NAMES.put("cht", "TW");
        SHORT_NAMES.put("kor", "KO");
        SHORT_NAMES.put("jp", "JA");
        SHORT_NAMES.put("spa", "ES");
        SHORT_NAMES.put("fra", "FR");
    }

    private final HttpServer server;

    /** Glossaries by language: source term -> translation. */
    private final Map<String, Map<String, String>> glossaries = new TreeMap<>();

    private final Transliterator toTraditional = Transliterator.getInstance("Hans-Hant");
    private final Transliterator toSimplified = Transliterator.getInstance("Hant-Hans");

    private TranslateServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on the port (0: any free port). */
    public static TranslateServer start(int port) throws IOException {
        TranslateServer stub = new TranslateServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        TranslateServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8096);
        System.out.println("translation stand-in on http://127.0.0.1:" + stub.getPort() + TRANS_API_PATH
                + " and " + EXCHANGE_PATH);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/_data/terms/")) {
                String language = language(path.substring("/_data/terms/".length()));
                Map<String, String> glossary = glossaries.computeIfAbsent(language, l -> new LinkedHashMap<>());
                if ("POST".equals(exchange.getRequestMethod())) {
                    for (Map.Entry<String, Object> term : JSON.parseObject(body).entrySet()) {
                        glossary.put(term.getKey(), String.valueOf(term.getValue()));
                    }
                }
                answer = glossary;
            } else {
                Map<String, List<String>> form = parseForm(body);
                if (path.equals(TRANS_API_PATH)) {
                    answer = transApi(form);
                } else if (path.equals(EXCHANGE_PATH)) {
                    answer = exchange(form);
                } else {
                    status = 404;
                    answer = Collections.singletonMap("error_msg", "no such page: " + path);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Collections.singletonMap("error_msg", String.valueOf(e.getMessage()));
        }
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer of the TransApi page: the translation of q into the language to. */
    private Map<String, Object> transApi(Map<String, List<String>> form) {
        String q = first(form, "q");
        String to = language(first(form, "to"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (q.isEmpty() || to.isEmpty()) {
            answer.put("error_code", "54000");
            answer.put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
            return answer;
        }
        if (!served(to)) {
            answer.put("error_code", "58001");
            answer.put("error_msg", "INVALID_TO_PARAM");
            return answer;
        }
        Map<String, String> result = new LinkedHashMap<>();
        result.put("src", q);
        result.put("dst", translate(q, to));
        answer.put("from", first(form, "from"));
        answer.put("to", first(form, "to"));
        answer.put("trans_result", Collections.singletonList(result));
        return answer;
    }

    /** The answer of the language-cloud page: each text in the target language, or in every served one (ALL). */
    private Map<String, Object> exchange(Map<String, List<String>> form) {
        List<String> texts = form.getOrDefault("text", new ArrayList<>());
        String target = first(form, "targetLanguage");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (texts.isEmpty()) {
            return fail("no text");
        }
        if ("ALL".equalsIgnoreCase(target)) {
            Map<String, Object> data = new LinkedHashMap<>();
            List<String> languages = new ArrayList<>(glossaries.keySet());
            if (!languages.contains("cht")) {
                languages.add("cht");
            }
            for (String language : languages) {
                if (!language.equals("zh")) {
                    data.put(SHORT_NAMES.getOrDefault(language, language.toUpperCase()), translateAll(texts, language));
                }
            }
            answer.put("status", "success");
            answer.put("data", data);
            return answer;
        }
        String language = language(target);
        if (language.isEmpty() || !served(language)) {
            return fail("unsupported target language: " + target);
        }
        answer.put("status", "success");
        answer.put("data", translateAll(texts, language));
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "fail");
        answer.put("errorMsg", message);
        return answer;
    }

    private List<String> translateAll(List<String> texts, String language) {
        List<String> out = new ArrayList<>();
        for (String text : texts) {
            out.add(translate(text, language));
        }
        return out;
    }

    private boolean served(String language) {
        return language.equals("zh") || language.equals("cht") || glossaries.containsKey(language);
    }

    /** The text in the language: known terms replaced, longest first; the rest kept (Chinese: converted). */
    String translate(String text, String language) {
        Map<String, String> glossary = glossaries.getOrDefault(language, Collections.emptyMap());
        int longest = 0;
        for (String term : glossary.keySet()) {
            longest = Math.max(longest, term.length());
        }
        boolean spaced = !language.equals("zh") && !language.equals("cht") && !language.equals("jp") && !language.equals("kor");
        StringBuilder out = new StringBuilder();
        StringBuilder rest = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String found = null;
            int length = Math.min(longest, text.length() - i);
            for (; length > 0; length--) {
                found = glossary.get(text.substring(i, i + length));
                if (found != null) {
                    break;
                }
            }
            if (found == null) {
                rest.append(text.charAt(i));
                i++;
            } else {
                join(out, convert(rest.toString(), language), spaced);
                rest.setLength(0);
                join(out, found, spaced);
                i += length;
            }
        }
        join(out, convert(rest.toString(), language), spaced);
        return out.toString();
    }

    private String convert(String text, String language) {
        if (text.isEmpty()) {
            return text;
        }
        if (language.equals("cht")) {
            return toTraditional.transliterate(text);
        }
        return language.equals("zh") ? toSimplified.transliterate(text) : text;
    }

    private static void join(StringBuilder out, String piece, boolean spaced) {
        if (piece.isEmpty()) {
            return;
        }
        if (spaced && out.length() > 0 && wordChar(out.charAt(out.length() - 1)) && wordChar(piece.charAt(0))) {
            out.append(' ');
        }
        out.append(piece);
    }

    /** A letter or digit of a script written with spaces (not a Chinese character). */
    private static boolean wordChar(char c) {
        return Character.isLetterOrDigit(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN;
    }

    /** One name for a language of either service: TW/CHT -> cht, KO -> kor, JA -> jp, ES -> spa, FR -> fra, else lower-case. */
    static String language(String name) {
        String lower = name == null ? "" : name.trim().toLowerCase();
        if (lower.equals("tw")) {
            return "cht";
        }
        for (Map.Entry<String, String> e : SHORT_NAMES.entrySet()) {
            if (e.getValue().equalsIgnoreCase(lower)) {
                return e.getKey();
            }
        }
        return lower;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
