package com.sun.cluster.spm;

import com.sun.cluster.agent.standin.ClusterStandIn;

import consolehost.ConsoleHost;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;

/**
 * Test helper: the cluster stand-in and the console in Jetty on loopback
 * ports, as the README starts them, and a browser that follows the links and
 * buttons of the plain pages (one HTTP session).
 */
public class ConsoleFixture {

    /**
     * Each name gets its own port property; localhost is also set as the cluster endpoint.
     */
    private static final String[] ENDPOINTS = { "localhost", "node1", "node2", "node3" };

    private ClusterStandIn cluster;
    private Server server;
    private String base;
    private String current;
    /**
     * The cookie manager keeps the console session across calls. Redirects are followed, and send
     * records the URL where the last one ended.
     */
    private final HttpClient client =
        HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    public ConsoleFixture() throws Exception {
        this(ClusterStandIn.class.getResourceAsStream("cluster.data"));
    }

    /** The stand-in loads its cluster from the given data file (as its main does). */
    public ConsoleFixture(InputStream data) throws Exception {
        for (String ep : ENDPOINTS) {
            // The properties are set before ClusterStandIn is constructed, so any port it reads
            // from them is already in place.
            System.setProperty("cacao.port." + ep, String.valueOf(freePort()));
        }
        System.setProperty("com.sun.cluster.spm.clusterEndpoint", "localhost");
        System.setProperty("spm.user", "root");
        // try-with-resources closes the data stream once the cluster has loaded, also when loading
        // throws.
        try (InputStream in = data) {
            cluster = new ClusterStandIn(in);
        }
        cluster.start();
        int port = freePort();
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(ConsoleHost.webapp("008_spm/src/main/webapp"));
        server.start();
        base = "http://127.0.0.1:" + port + "/SunPlexManager/";
        current = base;
    }

    public void stop() throws Exception {
        // The properties are cleared after both servers stop, so a later fixture picks new ports.
        server.stop();
        cluster.stop();
        for (String ep : ENDPOINTS) {
            System.clearProperty("cacao.port." + ep);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed on return, so the caller
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** Get a page by its path below the console root, e.g. "quorum/QuorumStatus". */
    public String open(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
    }

    /** Follow the link whose text is the label, else the first one that contains it. */
    public String click(String page, String label) throws Exception {
        // DOTALL lets link text span lines; tags inside the link text are removed by text before
        // comparing.
        Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL)
            .matcher(page);
        String href = null;
        while (m.find()) {
            String t = text(m.group(2)).trim();
            // An exact match ends the search at once. Otherwise the first link that contains the
            // label is kept while later links are still checked for an exact match; for example,
            // the label Cables over the links "Cables Status" then "Cables" picks the second.
            if (t.equals(label) || (href == null && t.contains(label))) {
                href = unescape(m.group(1));
                if (t.equals(label)) {
                    break;
                }
            }
        }
        if (href != null) {
            // A relative href is resolved against the URL of the page last received.
            return send(HttpRequest.newBuilder(URI.create(current).resolve(href)).GET());
        }
        throw new AssertionError("no link " + label + " in " + text(page));
    }

    /**
     * Post the page's form with the button (or command link) whose name ends
     * with the given child name; values are pairs of a child name (last part of
     * the field name) and its value ("Name*": a comma list, sent as several values).
     */
    public String press(String page, String button, String... values) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Set<String> names = new HashSet<String>();
        // Every named input is recorded. A submit counts only if its name ends with the button,
        // and a radio or checkbox value is sent only when it is checked, as a browser would.
        Matcher m = Pattern.compile("<input([^>]*)>").matcher(page);
        String pressed = null;
        while (m.find()) {
            String name = attr(m.group(1), "name");
            String type = attr(m.group(1), "type");
            if (name == null) {
                continue;
            }
            names.add(name);
            if ("submit".equals(type)) {
                if (name.endsWith("." + button)) {
                    pressed = name;
                }
            } else if (!("radio".equals(type) || "checkbox".equals(type))
                || m.group(1).contains("checked")) {
                String v = attr(m.group(1), "value");
                fields.put(name, v == null ? "" : v);
            }
        }
        m = Pattern.compile("<select[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>", Pattern.DOTALL)
            .matcher(page);
        while (m.find()) {
            // A select sends the value of its first option marked selected, or an empty value when
            // none is.
            Matcher o = Pattern.compile("<option[^>]*value=\"([^\"]*)\"[^>]*selected")
                .matcher(m.group(2));
            fields.put(m.group(1), o.find() ? unescape(o.group(1)) : "");
            names.add(m.group(1));
        }
        m = Pattern.compile("<textarea[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</textarea>",
            Pattern.DOTALL).matcher(page);
        while (m.find()) {
            fields.put(m.group(1), unescape(m.group(2)));
            names.add(m.group(1));
        }
        if (pressed == null) {
            // With no submit of that name, a command link is used instead: a query parameter in
            // the unescaped page whose name ends with "." and the button. For example,
            // ?Page.Table.Remove= yields Page.Table.Remove.
            Matcher l = Pattern.compile("[?&]([^=&\"]*\\." + button + ")=").matcher(unescape(page));
            pressed = l.find() ? l.group(1) : null;
        }
        if (pressed == null) {
            throw new AssertionError("no button " + button + " in " + text(page));
        }
        // The pressed name is added with an empty value after the scan, so it is sent whether it
        // came from a submit or from a link.
        fields.put(pressed, "");
        Set<String> multiple = new HashSet<String>();
        for (int i = 0; i < values.length; i += 2) {
            String child = values[i].replace("*", "");
            // A child name matches every field that ends with "." and that name, so one pair can
            // set several fields.
            for (String name : names) {
                if (name.endsWith("." + child)) {
                    // A starred name turns commas into newlines, which the body loop splits into
                    // repeated values. For example, "Nodes*", "a,b" sends Nodes=a&Nodes=b.
                    fields.put(name, values[i].endsWith("*")
                        ? values[i + 1].replace(",", "\n") : values[i + 1]);
                    if (values[i].endsWith("*")) {
                        multiple.add(name);
                    }
                }
            }
        }
        Matcher a = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        a.find();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            boolean several = multiple.contains(e.getKey());
            for (String v : several ? e.getValue().split("\n") : new String[] { e.getValue() }) {
                body.append(body.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(v, StandardCharsets.UTF_8));
            }
        }
        // The form is posted to the action of the first form tag in the page, resolved against the
        // current URL.
        return send(HttpRequest.newBuilder(URI.create(current).resolve(unescape(a.group(1))))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    /** Get a page as another user (HTTP Basic, password = name), outside the session. */
    public String openAs(String user, String path) throws Exception {
        // A separate client with no cookie handler leaves the fixture's session and current URL
        // untouched. The Basic credentials use the user name as the password too.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                (user + ":" + user).getBytes(StandardCharsets.UTF_8))).GET().build(),
            HttpResponse.BodyHandlers.ofString()).body();
    }

    private String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> r = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // After redirects this is the final URL, which later relative links resolve against.
        current = r.uri().toString();
        return r.body();
    }

    /** The page as text, tags dropped and spaces squeezed. */
    public static String text(String page) {
        // Tags become spaces before entities are unescaped, so an escaped < in the text is not
        // removed as a tag.
        return unescape(page.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ");
    }

    /** The value of the form field of that name. */
    public static String field(String html, String name) {
        // The field is found only when its name attribute is followed by exactly one space and
        // then its value attribute.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"")
            .matcher(html);
        if (!m.find()) {
            throw new AssertionError(name + " in " + html);
        }
        return m.group(1);
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so &amp;lt; becomes &lt; rather than <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&");
    }
}
