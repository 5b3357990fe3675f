/*
 * Stand-in for the app's backends, all in this JVM: starts the small servers that answer for
 * api.example and menu.example (HTTP, port 80) and for service.example and support-one..four.example
 * (HTTPS, port 443) on 127.0.0.1, and keeps the little state tests read or switch.
 * The host names reach 127.0.0.1 through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 * The HTTPS key is the PKCS12 keystore named by the system property "stubs.keystore" (password
 * "changeit"); the data files are read from stubs/device/data/ (or the folder in "stubs.data").
 *
 * Robolectric must not load this package in its sandboxes (the runner keeps "device.servers." out),
 * so one copy of the static state serves every test of the JVM.
 */
package device.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {

    /** A device as /subscribe recorded it and /register.php updated it. */
    public static final class Device {
        public final String token;
        public final int appnifierId;
        public String os, bundle, androidUuid;
        public int version;
        public boolean dev, location;
        public double lat, lng;
        public int radius;
        /** How many /register.php updates reached this device. */
        public int registerCount;

        Device(String token, int appnifierId) {
            this.token = token;
            this.appnifierId = appnifierId;
        }

        Device copy() {
            Device d = new Device(token, appnifierId);
            d.os = os; d.bundle = bundle; d.androidUuid = androidUuid; d.version = version;
            d.dev = dev; d.location = location; d.lat = lat; d.lng = lng; d.radius = radius;
            d.registerCount = registerCount;
            return d;
        }

        @Override
        public String toString() {
            return "Device{token=" + token + ", id=" + appnifierId + ", location=" + location
                    + ", lat=" + lat + ", lng=" + lng + ", radius=" + radius + "}";
        }
    }

    /** One RateContent call. */
    public static final class Rate {
        public final String dbHost;
        public final int contentId;
        public final int rate;
        public final int scale;

        Rate(String dbHost, int contentId, int rate, int scale) {
            this.dbHost = dbHost;
            this.contentId = contentId;
            this.rate = rate;
            this.scale = scale;
        }

        @Override
        public String toString() {
            return dbHost + ":" + contentId + "=" + rate;
        }
    }

    private static boolean started;
    private static HttpServer http;
    private static HttpsServer https;

    private static ApiService api;
    private static MenuService menu;
    private static OutageService outages;
    private static KnowledgeService knowledge;

    private static final Set<String> down = ConcurrentHashMap.newKeySet();
    private static final List<String> soapCalls = Collections.synchronizedList(new ArrayList<String>());

    private Servers() {
    }

    /** Binds the servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        try {
            Data data = new Data();
            api = new ApiService(data);
            menu = new MenuService(data);
            outages = new OutageService(data);
            knowledge = new KnowledgeService(data, soapCalls);

            SSLContext ssl = sslContext();
            // the address the hosts file gives the app's hosts (127.0.0.1 in stubs/hosts)
            InetAddress local = InetAddress.getByName("api.example");
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });

            http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", guarded(exchange -> {
                String host = Http.host(exchange);
                if ("menu.example".equals(host)
                        || (!host.endsWith(".example") && exchange.getRequestURI().getPath().equals("/menu.json"))) {
                    menu.handle(exchange);
                } else {
                    api.handle(exchange);
                }
            }));
            http.setExecutor(pool);

            https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", guarded(exchange -> {
                String host = Http.host(exchange);
                if ("service.example".equals(host)) {
                    outages.handle(exchange);
                } else if (knowledge.serves(host)) {
                    knowledge.handle(exchange);
                } else {
                    Http.sendText(exchange, 404, "Unknown host " + host);
                }
            }));
            https.setExecutor(pool);

            // Started from a daemon thread, so the servers' own threads are daemons too and never
            // keep the JVM alive.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            }, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (IOException | InterruptedException | RuntimeException e) {
            // free whatever was bound, so a later start() can try again
            stopQuietly(http);
            stopQuietly(https);
            http = null;
            https = null;
            throw new IllegalStateException("Can not start the stand-in servers: " + e, e);
        }
    }

    /** Sets the phase-out flag that http://api.example/phaseout.json answers. */
    public static void setPhaseout(boolean phaseout) {
        start();
        api.setPhaseout(phaseout);
    }

    /** Forgets every SOAP session token, so the next call of each session gets "Session expired". */
    public static void expireSessions() {
        start();
        knowledge.expireSessions();
    }

    /** Makes StartInteraction answer a fault on every knowledge host (until reset). */
    public static void refuseSessions() {
        start();
        knowledge.sessionsRefused = true;
    }

    /** Takes a host off the air (HTTP 503 for every request to it) or brings it back. */
    public static void setDown(String host, boolean isDown) {
        if (isDown) down.add(host);
        else down.remove(host);
    }

    /** Devices recorded by /subscribe, by push token (copies). */
    public static Map<String, Device> devices() {
        start();
        return api.devices();
    }

    /** The device recorded for this push token, or null (a copy). */
    public static Device device(String token) {
        return devices().get(token);
    }

    /** The body of the last /register.php request, or null. */
    public static String lastRegisterBody() {
        start();
        return api.lastRegisterBody();
    }

    /** Every RateContent call, oldest first. */
    public static List<Rate> rates() {
        start();
        return knowledge.rates();
    }

    /** Every SOAP call as "dbHost:Operation" (e.g. "cm:StartInteraction"), oldest first. */
    public static List<String> soapCalls() {
        synchronized (soapCalls) {
            return new ArrayList<String>(soapCalls);
        }
    }

    /**
     * Back to the data files' state: no devices, rates, sessions or recorded calls, phase-out flag
     * and view counts from the data, every host up.
     */
    public static void reset() {
        start();
        api.reset();
        knowledge.reset();
        soapCalls.clear();
        down.clear();
    }

    private static void stopQuietly(HttpServer server) {
        if (server == null) return;
        // a server that never ran keeps its port until its dispatcher has run once
        try {
            server.start();
        } catch (RuntimeException alreadyStarted) {
            // fine
        }
        try {
            server.stop(0);
        } catch (RuntimeException ignored) {
            // nothing more to free
        }
    }

    private static HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                if (down.contains(Http.host(exchange))) {
                    Http.sendText(exchange, 503, "Service Unavailable");
                } else {
                    handler.handle(exchange);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    Http.sendText(exchange, 500, "Internal error: " + t);
                } catch (Throwable ignored) {
                    // the answer was already started
                }
            } finally {
                exchange.close();
            }
        };
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stubs.keystore");
        if (path == null || path.isEmpty()) {
            throw new IOException("system property stubs.keystore (PKCS12 key for the https hosts) is not set");
        }
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can not load " + path + ": " + e, e);
        }
    }

    static Map<String, Device> copyOf(Map<String, Device> devices) {
        Map<String, Device> copy = new LinkedHashMap<String, Device>();
        for (Map.Entry<String, Device> e : devices.entrySet()) copy.put(e.getKey(), e.getValue().copy());
        return copy;
    }
}
