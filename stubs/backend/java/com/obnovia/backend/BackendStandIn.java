// Backend stand-in (replacement for servers that can't be had): the app's REST backends and the web
// APIs it names, served on 127.0.0.1 (HTTPS on 443, HTTP on 80) for every host in stubs/backend/hosts.
//
// stubs/backend/keystore.p12 (key store of the server and trust store of the test JVM) was made,
// from the project dir, with:
//
//   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 7300 -storetype PKCS12 \
//     -keystore stubs/backend/keystore.p12 -storepass obnovia -keypass obnovia \
//     -dname "CN=backend.example, O=Obnovia backend stand-in" \
//     -ext "SAN=dns:backend.example,dns:api.example,dns:api.service.example,dns:backend-service.example,dns:backend.roadpal.example,dns:api.radar-service.example,dns:vehicles-backend.example,dns:trips-api.example,dns:offers-backend.example,dns:service.example,dns:obnovia.ew.r.appspot.com,dns:roadevents.example,dns:sync.example,dns:payments.example,dns:payments-backend.example,dns:gateway.example,dns:maps.googleapis.com,dns:route.api.here.com,dns:api.sunrise-sunset.org,dns:www.google.com,dns:roadpal.example,dns:www.roadpal.example,dns:company-site.example,dns:talleres.example,dns:workshops.example,dns:play.google.com,dns:api.whatsapp.com,dns:smtp.example,dns:firebasestorage.googleapis.com,dns:fcm.googleapis.com"
//
// A new host needs a line in stubs/backend/hosts and the keystore made again with it in the SAN.
package com.obnovia.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server. {@link #start()} binds the ports once per JVM and returns the instance; each endpoint
 * file adds its routes with {@link #route(String, Handler)} from a static register method called in
 * the constructor, and keeps its data in {@link #store}.
 *
 * Robolectric loads test classes in its own class loader, so one JVM may hold this class more than
 * once (plain JUnit and a sandbox, or two sandboxes). The bound servers are published as a platform
 * MBean: a later copy of this class takes them over (its routes and store answer from then on)
 * instead of binding the ports again.
 */
public class BackendStandIn {

    public static final String PASSWORD = "obnovia";
    /** The stand-in's folder, relative to the project dir (Maven's working dir for tests). */
    public static final File DIR = new File(System.getProperty("obnovia.backend.dir", "stubs/backend"));

    private static final String MBEAN = "com.obnovia.backend:type=BackendStandIn";
    private static BackendStandIn instance;

    /** Every table of every endpoint: see {@link Store}. */
    public final Store store = new Store();
    /** Every request received, oldest first, for tests to read. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private BackendStandIn() {
        WebApis.register(this);
        Maps.register(this);
        Sync.register(this);
        Fuel.register(this);
        Car.register(this);
        Users.register(this);
        Roads.register(this);
        Storage.register(this);
        Push.register(this);
        Trips.register(this);
        Recording.register(this);
        Workshops.register(this);
        Payments.register(this);
        Follow.register(this);
        Requests.register(this);
        MailReceiver.start();
    }

    /** Starts the stand-in (once per JVM; later calls return the same instance). */
    public static synchronized BackendStandIn start() {
        if (instance == null)
            instance = new BackendStandIn();
        try {
            instance.serve();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        return instance;
    }

    /** Stops the servers and frees the ports (the next start() binds them again). */
    public static synchronized void stop() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            try {
                ObjectName name = new ObjectName(MBEAN);
                if (mbs.isRegistered(name)) {
                    for (Object s : (Object[]) mbs.getAttribute(name, "Servers"))
                        ((HttpServer) s).stop(0);
                    mbs.unregisterMBean(name);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        instance = null;
    }

    /**
     * Adds an endpoint. The key is host (no port) + path, e.g. "backend.example/find-user"; a key
     * ending in "*" matches every path that starts with what comes before it. HTTP and HTTPS share
     * the routes. A later call for the same key replaces the handler.
     */
    public void route(String hostAndPath, Handler h) {
        routes.put(hostAndPath, h);
    }

    /** Empties the store (seeded tables start again from their seed) and the request log. */
    public void reset() {
        store.reset();
        requests.clear();
    }

    /** A file under stubs/backend/seed/. */
    public static File seedFile(String name) {
        return new File(new File(DIR, "seed"), name);
    }

    private Handler find(String key) {
        Handler h = routes.get(key);
        if (h != null)
            return h;
        String best = null;
        for (String k : routes.keySet())
            if (k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1))
                    && (best == null || k.length() > best.length()))
                best = k;
        return best == null ? null : routes.get(best);
    }

    // Binds the ports if no copy of this class has, then makes this instance the one that answers.
    private void serve() throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(MBEAN);
        synchronized (mbs) {
            if (!mbs.isRegistered(name))
                mbs.registerMBean(new Servers(bind()), name);
            if (mbs.getAttribute(name, "Owner") != this) {
                for (Object o : (Object[]) mbs.getAttribute(name, "Servers")) {
                    HttpServer s = (HttpServer) o;
                    try {
                        s.removeContext("/");
                    } catch (IllegalArgumentException none) {
                        // not created yet
                    }
                    s.createContext("/", this::exchange);
                }
                mbs.setAttribute(name, new Attribute("Owner", this));
            }
        }
    }

    private static Object[] bind() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        AtomicInteger n = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(pool);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.setExecutor(pool);
        https.start();
        http.start();
        return new Object[]{https, http};
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty())
                path = "/";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            Request req = new Request(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(), body);
            requests.add(req);

            Handler h = find(req.key());
            Response res;
            if (h == null) {
                res = Response.notFound(req.key());
            } else {
                try {
                    res = h.handle(req);
                    if (res == null)
                        res = Response.text(500, "no response from " + req.key());
                } catch (Exception e) {
                    e.printStackTrace();
                    res = Response.text(500, e.toString());
                }
            }

            Headers out = ex.getResponseHeaders();
            if (res.contentType != null)
                out.set("Content-Type", res.contentType);
            for (Map.Entry<String, String> e : res.headers.entrySet())
                out.set(e.getKey(), e.getValue());
            boolean noBody = res.body.length == 0 || "HEAD".equals(req.method)
                    || res.status == 204 || res.status == 304;
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(res.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** What the platform MBean shows: the bound servers and the instance that answers. */
    public interface ServersMBean {
        Object[] getServers();

        Object getOwner();

        void setOwner(Object owner);
    }

    public static class Servers implements ServersMBean {
        private final Object[] servers;
        private volatile Object owner;

        Servers(Object[] servers) {
            this.servers = servers;
        }

        @Override
        public Object[] getServers() {
            return servers;
        }

        @Override
        public Object getOwner() {
            return owner;
        }

        @Override
        public void setOwner(Object owner) {
            this.owner = owner;
        }
    }
}
