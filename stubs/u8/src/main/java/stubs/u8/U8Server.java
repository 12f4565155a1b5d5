package stubs.u8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Small working replacement of the ERP voucher SOAP service that 001_zalmevel's U8Soap calls: the
 * RPC operation {@code createVoucher(dataxml, requestid, db, key)}, answered with a string. With
 * the right key, a voucher whose entries balance (the sum of primary_debit_amount equals the sum
 * of primary_credit_amount) is stored under "db/requestid" and answered "1"; otherwise the answer
 * says what is wrong.
 */
public class U8Server {

    private final HttpServer server;

    private final String key;

    private final Map<String, String> vouchers = new LinkedHashMap<>();

    private U8Server(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free port) with the key that callers must send. */
    public static U8Server start(int port, String key) throws IOException {
        return new U8Server(port, key);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        U8Server server = start(port, args.length > 1 ? args[1] : "YOUR_U8_SERVICE_KEY");
        System.out.println("ERP voucher stand-in on http://127.0.0.1:" + server.getPort() + "/services/U8Service");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored vouchers, "db/requestid" to voucher XML. */
    public synchronized Map<String, String> getVouchers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(vouchers));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element call = first(envelope.getDocumentElement(), "createVoucher");
            if (call == null) {
                throw new IllegalArgumentException("no createVoucher call");
            }
            String answer = createVoucher(text(call, "dataxml"), text(call, "requestid"), text(call, "db"), text(call, "key"));
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<soapenv:Body><ns1:createVoucherResponse xmlns:ns1=\"" + escape(call.getNamespaceURI() == null ? "" : call.getNamespaceURI()) + "\">"
                    + "<createVoucherReturn xsi:type=\"xsd:string\">" + escape(answer) + "</createVoucherReturn>"
                    + "</ns1:createVoucherResponse></soapenv:Body></soapenv:Envelope>";
        } catch (Exception e) {
            status = 500;
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String createVoucher(String dataXml, String requestId, String db, String callerKey) throws Exception {
        if (!key.equals(callerKey)) {
            return "密钥错误";
        }
        if (db == null || db.trim().isEmpty() || requestId == null || requestId.trim().isEmpty()) {
            return "缺少账套或单据号";
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document voucher = factory.newDocumentBuilder().parse(new InputSource(new StringReader(dataXml)));
        NodeList entries = voucher.getElementsByTagName("entry");
        if (entries.getLength() == 0) {
            return "凭证没有分录";
        }
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            debit = debit.add(amount(entry, "primary_debit_amount"));
            credit = credit.add(amount(entry, "primary_credit_amount"));
        }
        if (debit.compareTo(credit) != 0) {
            return "借贷不平衡：借方" + debit.toPlainString() + "，贷方" + credit.toPlainString();
        }
        vouchers.put(db + "/" + requestId, dataXml);
        return "1";
    }

    private static BigDecimal amount(Element entry, String name) {
        NodeList nodes = entry.getElementsByTagName(name);
        String value = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static Element first(Element root, String localName) {
        NodeList nodes = root.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element call, String localName) {
        for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
