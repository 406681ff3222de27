/*
 * Stands in for the service desk's servers, which cannot be had here: the WebSocket chat server
 * (/httpif), the upload and download server (/upload, /download/<name>) and the sign-in token
 * service (/tkaccount/qry.action), with an agent side over HTTP (/agent/...). One MockWebServer
 * carries them all on one 127.0.0.1 port. Written from what the library sends and reads.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The chat server. Customers (key: cust-im-number) talk XML over the WebSocket; the agent sends
 * and reads through HTTP or the Java API. All state is guarded by this object's lock.
 */
public class ChatStubServer {

    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.+?)\\s*$");

    /** One line of a conversation, in the order it happened. */
    public static class Entry {
        /** "customer" or "agent" */
        public final String from;
        public final String msgID;
        public final String content;
        public final String dateTime;
        /** the agent's numbering; 0 for the customer's lines */
        public final int sequence;
        /** the init packet's properties; null for other lines */
        public Map<String, String> properties;
        /** agent lines: whether a receipt covers it; null for the customer's lines */
        public Boolean delivered;

        Entry(String from, String msgID, String content, String dateTime, int sequence) {
            this.from = from;
            this.msgID = msgID;
            this.content = content;
            this.dateTime = dateTime;
            this.sequence = sequence;
        }
    }

    private static class Customer {
        final List<Entry> conversation = new ArrayList<>();
        final String ticket = UUID.randomUUID().toString();
        String host = "";
        int lastSequence;
        WebSocket socket;
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> tokens;
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Gson gson = new Gson();

    /** @param tokens token -> custid pairs the token service accepts */
    public ChatStubServer(Map<String, String> tokens) {
        this.tokens = new HashMap<>(tokens);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return route(request);
            }
        });
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** http://127.0.0.1:port/ - the prefix for Constant.UploadImageFileUrl and the token URL */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Constant.DownloadFileUrl / the webchat downUrl preference */
    public String downloadUrl() {
        return baseUrl() + "download/";
    }

    /** Constant.WebScoketUrl / the webchat baseUrl preference */
    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/httpif";
    }

    /** Every WebSocket text that arrived, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<Entry> conversation(String cust) {
        Customer c = customers.get(cust);
        return c == null ? new ArrayList<Entry>() : new ArrayList<>(c.conversation);
    }

    /**
     * Numbers the text with the customer's next sequence, keeps it until a receipt covers it and
     * pushes it at once when the customer is connected.
     */
    public synchronized Entry sendToCustomer(String cust, String text) {
        Customer c = customer(cust);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Entry e = new Entry("agent", UUID.randomUUID().toString(), text, now, ++c.lastSequence);
        e.delivered = false;
        c.conversation.add(e);
        push(c, cust, e);
        return e;
    }

    /** Pushes the agent line with this sequence again, as a redelivery; false when not connected. */
    public synchronized boolean resend(String cust, int sequence) {
        Customer c = customer(cust);
        for (Entry e : c.conversation) {
            if (e.sequence == sequence && c.socket != null) {
                push(c, cust, e);
                return true;
            }
        }
        return false;
    }

    private void push(Customer c, String cust, Entry e) {
        if (c.socket != null) {
            // shape of MessBean; its message reads the flag as "msg-flag"
            c.socket.send("<imcc><command><code>sendmessage2</code></command><request>"
                    + requestBody(e)
                    + tag("host-im-number", c.host) + tag("cust-im-number", cust)
                    + tag("session-ticket", c.ticket) + "</request></imcc>");
        }
    }

    /** Whether the customer's socket is open; it closes when either side closes it. */
    public synchronized boolean connected(String cust) {
        Customer c = customers.get(cust);
        return c != null && c.socket != null;
    }

    /** Closes the customer's socket from the server side; false when it is not connected. */
    public synchronized boolean closeCustomer(String cust) {
        Customer c = customers.get(cust);
        if (c == null || c.socket == null) {
            return false;
        }
        c.socket.close(1000, "closed by the service desk");
        c.socket = null;
        return true;
    }

    private MockResponse route(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String cust = url.queryParameter("cust");
        boolean post = "POST".equals(request.getMethod());
        if (path.equals("/httpif")) {
            return new MockResponse().withWebSocketUpgrade(new CustomerSocket());
        } else if (path.equals("/upload") && post) {
            return upload(request);
        } else if (path.startsWith("/download/")) {
            return download(path.substring("/download/".length()));
        } else if (path.equals("/tkaccount/qry.action")) {
            String custid = tokens.get(url.queryParameter("tk"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("rtn", custid != null ? "0" : "1");
            answer.put("body", custid != null
                    ? Collections.singletonList(Collections.singletonMap("custid", custid))
                    : new ArrayList<>());
            return json(answer);
        } else if (path.equals("/agent/send") && post && cust != null) {
            return json(sendToCustomer(cust, request.getBody().readUtf8()));
        } else if (path.equals("/agent/conversation") && cust != null) {
            return json(conversation(cust));
        } else if (path.equals("/agent/close") && post && cust != null) {
            return json(Collections.singletonMap("closed", closeCustomer(cust)));
        }
        return new MockResponse().setResponseCode(404).setBody("no route: " + request.getRequestLine() + "\n");
    }

    /** One customer connection on /httpif. */
    private class CustomerSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onPacket(webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            detach(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            detach(webSocket);
        }
    }

    private synchronized void detach(WebSocket webSocket) {
        for (Customer c : customers.values()) {
            if (c.socket == webSocket) {
                c.socket = null;
            }
        }
    }

    private synchronized void onPacket(WebSocket socket, String text) {
        received.add(text);
        Element request;
        String command;
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = reader.read(new StringReader(text)).getRootElement();
            command = root.element("command").elementTextTrim("code");
            request = root.element("request");
        } catch (DocumentException | SAXException | NullPointerException e) {
            System.err.println("ChatStubServer: unreadable packet: " + e + "\n" + text);
            return;
        }
        String cust = request.elementTextTrim("cust-im-number");
        Customer c = customer(cust);
        c.socket = socket;
        if (request.elementTextTrim("host-im-number") != null) {
            c.host = request.elementTextTrim("host-im-number");
        }
        String head = tag("cust-im-number", cust) + tag("host-im-number", c.host) + tag("session-ticket", c.ticket);
        if ("sendmessage2".equals(command)) {
            Element message = request.element("message");
            String msgID = request.elementTextTrim("msgID");
            Entry e = new Entry("customer", msgID, message == null ? "" : message.getText(),
                    message == null ? null : message.attributeValue("date-time"), 0);
            Element properties = request.element("properties");
            if (properties != null) {
                e.properties = new LinkedHashMap<>();
                for (Element p : properties.elements("property")) {
                    e.properties.put(p.attributeValue("key"), p.attributeValue("value"));
                }
            }
            c.conversation.add(e);
            // the answer to a sent message: no sequence and no cache-type, code 0, the same msgID
            socket.send("<imcc><response>" + head + tag("msgID", msgID) + "</response>"
                    + "<result><code>0</code><command>sendmessage2</command><reason>ok</reason></result></imcc>");
        } else if ("getcache2".equals(command)) {
            String type = request.elementTextTrim("cache-type");
            int sequence = number(request.elementTextTrim("cache-sequence"));
            StringBuilder cached = new StringBuilder();
            for (Entry e : c.conversation) {
                if (e.sequence > 0 && e.sequence <= sequence && "1".equals(type)) {
                    e.delivered = true;
                } else if (e.sequence > sequence && Boolean.FALSE.equals(e.delivered) && "2".equals(type)) {
                    // shape of CacheSendMessInfo's RequestBean
                    cached.append("<request><command>sendmessage2</command>")
                            .append(requestBody(e)).append("</request>");
                }
            }
            // the result goes first, so that the library finds command getcache2 before any
            // sendmessage2 of a cached request and reads the answer only as a cache answer
            if ("0".equals(type) || "2".equals(type)) {
                socket.send("<imcc><result><code>0</code><command>getcache2</command></result><response>"
                        + tag("cache-type", type) + head + cached + "</response></imcc>");
            }
        }
    }

    private static String requestBody(Entry e) {
        return tag("sequence", String.valueOf(e.sequence)) + tag("msgID", e.msgID)
                + "<message message-type=\"0\" date-time=\"" + escape(e.dateTime) + "\" msg-flag=\"0\">"
                + escape(e.content) + "</message>";
    }

    /** The multipart body's first part is stored under a new name, which the answer's url gives. */
    private MockResponse upload(RecordedRequest request) {
        Matcher boundary = BOUNDARY.matcher(String.valueOf(request.getHeader("Content-Type")));
        ByteString body = request.getBody().readByteString();
        int start = boundary.find() ? body.indexOf(ByteString.encodeUtf8("--" + boundary.group(1))) : -1;
        int headersEnd = start < 0 ? -1 : body.indexOf(ByteString.encodeUtf8("\r\n\r\n"), start);
        int end = headersEnd < 0 ? -1 : body.indexOf(ByteString.encodeUtf8("\r\n--" + boundary.group(1)), headersEnd);
        if (end < 0) {
            return new MockResponse().setResponseCode(400).setBody("<upload><code>1</code><reason>not multipart</reason></upload>");
        }
        String headers = body.substring(start, headersEnd).utf8();
        Matcher filename = FILENAME.matcher(headers);
        Matcher type = CONTENT_TYPE.matcher(headers);
        synchronized (this) {
            String name = (files.size() + 1) + "-"
                    + (filename.find() ? filename.group(1).replaceAll(".*[/\\\\]", "") : "file").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, body.substring(headersEnd + 4, end).toByteArray());
            fileTypes.put(name, type.find() ? type.group(1) : URLConnection.guessContentTypeFromName(name));
            return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8")
                    .setBody("<upload><code>0</code>" + tag("url", name) + "</upload>");
        }
    }

    private synchronized MockResponse download(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            return new MockResponse().setResponseCode(404).setBody("no file " + name + "\n");
        }
        String type = fileTypes.get(name);
        return new MockResponse().setHeader("Content-Type", type != null ? type : "application/octet-stream")
                .setBody(new Buffer().write(data));
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private Customer customer(String cust) {
        String key = cust == null ? "" : cust;
        Customer c = customers.get(key);
        if (c == null) {
            c = new Customer();
            customers.put(key, c);
        }
        return c;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Arguments: [port] [token=custid ...]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        MOCK_LOG.setLevel(Level.WARNING);
        Map<String, String> tokens = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            tokens.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        ChatStubServer s = new ChatStubServer(tokens);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String base = s.baseUrl();
        System.out.println("chat stub server: " + base);
        System.out.println("  WebSocket (Constant.WebScoketUrl, webchat/baseUrl): " + s.wsUrl());
        System.out.println("  upload (Constant.UploadImageFileUrl): " + base + "   -> POST " + base + "upload");
        System.out.println("  download (Constant.DownloadFileUrl, webchat/downUrl): " + s.downloadUrl());
        System.out.println("  token service (initToken's tokenUrl): " + base + "   -> GET " + base
                + "tkaccount/qry.action?custid=&tk=   tokens: " + tokens);
        System.out.println("agent calls:");
        System.out.println("  curl -X POST --data-binary 'hello' '" + base + "agent/send?cust=<custId>'");
        System.out.println("  curl '" + base + "agent/conversation?cust=<custId>'");
        System.out.println("  curl -X POST '" + base + "agent/close?cust=<custId>'");
        Thread.currentThread().join();
    }
}
