/*
 * Stand-in for the knowledge base's SOAP service on https://support-one..four.example (see
 * Servers): one knowledge base per dbHost (zm, mobile, cm, fiber) from
 * stubs/device/data/knowledge.json. Requests are POSTed SOAP envelopes to
 * /cgi-bin/<interface>.cfg/services/kf_soap (knowledge operations) or .../services/soap
 * (RunAnalyticsReport); the operation is the first element of the Body.
 *   StartInteraction        -> <SessionToken> of a new session on that host
 *   GetPopularContent       -> the answers of that product and category, most viewed first
 *   SearchContent           -> the answers whose title or solution text holds every search term
 *   GetRecommendedContent   -> other answers of the same category (else product), most viewed first
 *   GetContent              -> <Content><ID/><Question/><Solution/></Content>, counts a view
 *   RateContent             -> records the rate (Servers.rates())
 *   RunAnalyticsReport      -> <Row>id,title,database</Row> per omitted answer of the databases the
 *                              report covers (the omit reports the app runs on zm and mobile)
 * Every call but StartInteraction and RunAnalyticsReport needs a session token of that host, else
 * a fault "Session expired"; errors are <soapenv:Fault> answers with a <faultstring>.
 * Answers are compact (no whitespace between tags) and ASCII (character references).
 */
package device.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

final class KnowledgeService {

    private static final String ENVELOPE_START =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
    private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";
    private static final String MESSAGES_NS = "urn:messages.ws.rightnow.com/v1";
    private static final int DEFAULT_LIMIT = 10;

    private static final class Answer {
        final int id;
        final String title;
        final String solution;
        final String text; // title and solution without tags, lower case, for search
        final int product;
        final int category;
        final boolean omit;
        final int dataViews;
        int views;

        Answer(JsonObject json) {
            id = json.get("id").getAsInt();
            title = json.get("title").getAsString();
            solution = json.get("solution").getAsString();
            product = json.has("product") ? json.get("product").getAsInt() : 0;
            category = json.has("category") ? json.get("category").getAsInt() : 0;
            omit = json.has("omit") && json.get("omit").getAsBoolean();
            dataViews = json.has("views") ? json.get("views").getAsInt() : 0;
            views = dataViews;
            text = (title + " " + solution.replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
        }
    }

    private static final class Base {
        final String dbHost;
        final String hostName;
        final String kfPath;
        final String soapPath;
        final String db;
        final Map<String, List<String>> reports = new LinkedHashMap<String, List<String>>();
        final List<Answer> answers = new ArrayList<Answer>();
        final Set<String> sessions = ConcurrentHashMap.newKeySet();

        Base(String dbHost, JsonObject json) {
            this.dbHost = dbHost;
            hostName = json.get("host").getAsString().toLowerCase(Locale.ROOT);
            String iface = json.get("interface").getAsString();
            kfPath = "/cgi-bin/" + iface + ".cfg/services/kf_soap";
            soapPath = "/cgi-bin/" + iface + ".cfg/services/soap";
            db = json.get("db").getAsString();
            if (json.has("reports")) {
                for (Map.Entry<String, JsonElement> report : json.getAsJsonObject("reports").entrySet()) {
                    List<String> covered = new ArrayList<String>();
                    for (JsonElement e : report.getValue().getAsJsonArray()) covered.add(e.getAsString());
                    reports.put(report.getKey(), covered);
                }
            }
            for (JsonElement e : json.getAsJsonArray("answers")) answers.add(new Answer(e.getAsJsonObject()));
        }

        Answer answer(int id) {
            for (Answer a : answers) if (a.id == id) return a;
            return null;
        }
    }

    /** A request the service refuses: answered as a SOAP fault. */
    private static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Base> byDbHost = new LinkedHashMap<String, Base>();
    private final Map<String, Base> byHostName = new LinkedHashMap<String, Base>();
    private final List<Servers.Rate> rates = Collections.synchronizedList(new ArrayList<Servers.Rate>());
    private final List<String> calls;
    private final SecureRandom random = new SecureRandom();
    private final DocumentBuilderFactory factory;

    KnowledgeService(Data data, List<String> calls) throws IOException {
        this.calls = calls;
        JsonObject hosts = data.json("knowledge.json").getAsJsonObject("hosts");
        for (Map.Entry<String, JsonElement> entry : hosts.entrySet()) {
            Base base = new Base(entry.getKey(), entry.getValue().getAsJsonObject());
            byDbHost.put(base.dbHost, base);
            byHostName.put(base.hostName, base);
        }
        for (Base base : byDbHost.values()) {
            for (List<String> covered : base.reports.values()) {
                for (String dbHost : covered) {
                    if (!byDbHost.containsKey(dbHost)) throw new IOException("report of " + base.dbHost + " names unknown dbHost " + dbHost);
                }
            }
        }
        factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // not every parser knows the feature
        }
    }

    boolean serves(String hostName) {
        return byHostName.containsKey(hostName);
    }

    void expireSessions() {
        for (Base base : byDbHost.values()) base.sessions.clear();
    }

    /** While set, StartInteraction answers a fault instead of a new session. */
    volatile boolean sessionsRefused;

    List<Servers.Rate> rates() {
        synchronized (rates) {
            return new ArrayList<Servers.Rate>(rates);
        }
    }

    void reset() {
        expireSessions();
        sessionsRefused = false;
        rates.clear();
        for (Base base : byDbHost.values()) {
            synchronized (base) {
                for (Answer a : base.answers) a.views = a.dataViews;
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Base base = byHostName.get(Http.host(exchange));
        String path = exchange.getRequestURI().getPath();
        if (base == null || !(path.equals(base.kfPath) || path.equals(base.soapPath))) {
            Http.sendText(exchange, 404, "Not found: " + path);
            return;
        }
        if (!Http.isMethod(exchange, "POST")) {
            Http.sendText(exchange, 405, "Method not allowed");
            return;
        }
        String body = Http.body(exchange);
        String answer;
        try {
            Element operation = operation(body);
            String name = operation.getLocalName();
            calls.add(base.dbHost + ":" + name);
            boolean reportPath = path.equals(base.soapPath);
            if (reportPath != name.equals("RunAnalyticsReport")) {
                throw new Fault("soapenv:Client", "Operation " + name + " is not available on " + path);
            }
            answer = run(base, name, operation);
        } catch (Fault fault) {
            Http.sendXml(exchange, 500, ENVELOPE_START + "<soapenv:Fault><faultcode>" + Http.xml(fault.code)
                    + "</faultcode><faultstring>" + Http.xml(fault.getMessage()) + "</faultstring></soapenv:Fault>"
                    + ENVELOPE_END);
            return;
        }
        Http.sendXml(exchange, 200, ENVELOPE_START + answer + ENVELOPE_END);
    }

    private Element operation(String body) throws Fault {
        Document document;
        try {
            DocumentBuilder builder;
            synchronized (factory) {
                builder = factory.newDocumentBuilder();
            }
            document = builder.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Fault("soapenv:Client", "Invalid request: " + e.getMessage());
        }
        Element root = document.getDocumentElement();
        if (root == null || !"Envelope".equals(root.getLocalName())) throw new Fault("soapenv:Client", "No SOAP envelope");
        Element soapBody = child(root, "Body");
        Element operation = soapBody == null ? null : firstChild(soapBody);
        if (operation == null) throw new Fault("soapenv:Client", "No operation in the SOAP body");
        return operation;
    }

    private String run(Base base, String name, Element op) throws Fault {
        switch (name) {
            case "StartInteraction":
                if (sessionsRefused) throw new Fault("soapenv:Server", "No new sessions");
                return startInteraction(base);
            case "RunAnalyticsReport":
                return report(base, op);
            case "GetPopularContent":
            case "SearchContent":
            case "GetRecommendedContent":
            case "GetContent":
            case "RateContent":
                break;
            default:
                throw new Fault("soapenv:Client", "Unknown operation " + name);
        }
        String token = text(child(op, "SessionToken"));
        if (token == null || !base.sessions.contains(token)) {
            throw new Fault("soapenv:Client", "Session expired");
        }
        switch (name) {
            case "GetPopularContent": {
                int product = idOf(descendant(op, "ServiceProduct"));
                int category = idOf(descendant(op, "ServiceCategory"));
                List<Answer> found = new ArrayList<Answer>();
                synchronized (base) {
                    for (Answer a : base.answers) {
                        if ((product == 0 || a.product == product) && (category == 0 || a.category == category)) found.add(a);
                    }
                    return summaries(name, mostViewed(found), limit(op));
                }
            }
            case "SearchContent": {
                String terms = text(child(op, "SearchTerms"));
                List<String> words = new ArrayList<String>();
                if (terms != null) {
                    for (String w : terms.toLowerCase(Locale.ROOT).split("[\\s,;]+")) if (!w.isEmpty()) words.add(w);
                }
                List<Answer> inTitle = new ArrayList<Answer>();
                List<Answer> inText = new ArrayList<Answer>();
                synchronized (base) {
                    for (Answer a : base.answers) {
                        if (words.isEmpty() || !containsAll(a.text, words)) continue;
                        if (containsAll(a.title.toLowerCase(Locale.ROOT), words)) inTitle.add(a);
                        else inText.add(a);
                    }
                    List<Answer> found = mostViewed(inTitle);
                    found.addAll(mostViewed(inText));
                    return summaries(name, found, limit(op));
                }
            }
            case "GetRecommendedContent": {
                int id = idOf(child(op, "Content"));
                synchronized (base) {
                    Answer of = base.answer(id);
                    if (of == null) throw new Fault("soapenv:Client", "Content with ID " + id + " not found");
                    List<Answer> sameCategory = new ArrayList<Answer>();
                    List<Answer> sameProduct = new ArrayList<Answer>();
                    for (Answer a : base.answers) {
                        if (a == of) continue;
                        if (a.product == of.product && a.category == of.category) sameCategory.add(a);
                        else if (a.product == of.product) sameProduct.add(a);
                    }
                    List<Answer> found = mostViewed(sameCategory);
                    found.addAll(mostViewed(sameProduct));
                    return summaries(name, found, limit(op));
                }
            }
            case "GetContent": {
                int id = idOf(child(op, "ContentTemplate"));
                synchronized (base) {
                    Answer a = base.answer(id);
                    if (a == null) throw new Fault("soapenv:Client", "Content with ID " + id + " not found");
                    a.views++;
                    return "<GetContentResponse xmlns=\"" + MESSAGES_NS + "\"><Content><ID id=\"" + a.id + "\"/>"
                            + "<Question>" + Http.xml(a.title) + "</Question>"
                            + "<Solution>" + Http.xml(a.solution) + "</Solution></Content></GetContentResponse>";
                }
            }
            default: { // RateContent
                int id = idOf(child(op, "Content"));
                int rate = idOf(child(op, "Rate"));
                int scale = idOf(child(op, "Scale"));
                synchronized (base) {
                    if (base.answer(id) == null) throw new Fault("soapenv:Client", "Content with ID " + id + " not found");
                }
                if (rate <= 0) throw new Fault("soapenv:Client", "Invalid rate");
                rates.add(new Servers.Rate(base.dbHost, id, rate, scale));
                return "<RateContentResponse xmlns=\"" + MESSAGES_NS + "\"/>";
            }
        }
    }

    private String startInteraction(Base base) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        base.sessions.add(token);
        return "<StartInteractionResponse xmlns=\"" + MESSAGES_NS + "\"><SessionToken>" + token
                + "</SessionToken></StartInteractionResponse>";
    }

    private String report(Base base, Element op) throws Fault {
        Element report = descendant(op, "AnalyticsReport");
        String id = report == null ? null : attribute(child(report, "ID"), "id");
        List<String> covered = id == null ? null : base.reports.get(id);
        if (covered == null) throw new Fault("soapenv:Client", "Invalid analytics report ID " + id + " on " + base.hostName);
        StringBuilder rows = new StringBuilder();
        for (String dbHost : covered) {
            Base of = byDbHost.get(dbHost);
            for (Answer a : of.answers) {
                if (!a.omit) continue;
                // CSV row as the app splits it: id,title,database (no quotes, no commas inside)
                rows.append("<Row>").append(Http.xml(a.id + "," + a.title.replace(',', ' ') + "," + of.db)).append("</Row>");
            }
        }
        return "<RunAnalyticsReportResponse xmlns=\"urn:messages.ws.rightnow.com/v1_2\"><CSVTableSet><CSVTables><CSVTable>"
                + "<Name>" + Http.xml("Report " + id) + "</Name><Rows>" + rows + "</Rows>"
                + "</CSVTable></CSVTables></CSVTableSet></RunAnalyticsReportResponse>";
    }

    private static String summaries(String operation, List<Answer> answers, int limit) {
        StringBuilder out = new StringBuilder();
        out.append('<').append(operation).append("Response xmlns=\"").append(MESSAGES_NS).append("\"><SummaryContents>");
        int n = 0;
        for (Answer a : answers) {
            if (n++ >= limit) break;
            out.append("<SummaryContentList><ID id=\"").append(a.id).append("\"/><Title>").append(Http.xml(a.title))
                    .append("</Title></SummaryContentList>");
        }
        out.append("</SummaryContents></").append(operation).append("Response>");
        return out.toString();
    }

    private static List<Answer> mostViewed(List<Answer> answers) {
        List<Answer> sorted = new ArrayList<Answer>(answers);
        sorted.sort(Comparator.comparingInt((Answer a) -> a.views).reversed());
        return sorted;
    }

    private static boolean containsAll(String text, List<String> words) {
        for (String w : words) if (!text.contains(w)) return false;
        return true;
    }

    private static int limit(Element op) throws Fault {
        String text = text(child(op, "Limit"));
        if (text == null || text.trim().isEmpty()) return DEFAULT_LIMIT;
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            throw new Fault("soapenv:Client", "Invalid Limit " + text);
        }
    }

    /** The number in the id attribute of the element's ID child; 0 when there is none. */
    private static int idOf(Element holder) throws Fault {
        String id = holder == null ? null : attribute(child(holder, "ID"), "id");
        if (id == null || id.trim().isEmpty()) return 0;
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw new Fault("soapenv:Client", "Invalid ID " + id);
        }
    }

    private static String attribute(Element element, String name) {
        if (element == null || !element.hasAttribute(name)) return null;
        return element.getAttribute(name);
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element descendant(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
