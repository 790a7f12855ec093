/*
 * Stand-in for the app's backend servers (not the real service): a small JDK HttpServer on 127.0.0.1
 * ports 80 and 443 that the code's host names reach through the hosts file stubs/server/hosts.
 * It dispatches on Host and path to one handler class per API family; each keeps real state.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One API family: answers the requests it claims, from its own state. */
    public interface Family {
        /** True when this family serves the request (host without port, path without query). */
        boolean claims(String host, String path);

        void handle(Request request) throws IOException;
    }

    private static final List<Family> FAMILIES = new ArrayList<>();
    private static boolean started;

    static {
        // One registration line per API family.
        register(new MemberCardFamily());
        register(new NoticeFamily());
        register(new MemberFamily());
        register(new RegistrationFamily());
        register(new ProductFamily());
        register(new SettingsFamily());
        register(new AppInitFamily());
        register(new SupportFamily());
        register(new RepairFamily());
        register(new ServiceCenterFamily());
        register(new StoreFamily());
        register(new StoreChatFamily());
        register(new FaqFamily());
        register(new NewsFamily());
        register(new VoteFamily());
        register(new MessageFamily());
        register(new MarketEventFamily());
        register(new IvrFamily());
        register(new WarrantyFamily());
        register(new ChatFamily());
        register(new SubscriptionFamily());

        register(new SignInPageFamily());
        register(new CouponFamily());

    }

    public static void register(Family family) {
        synchronized (FAMILIES) {
            FAMILIES.add(family);
        }
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void ensureStarted() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServer::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", StandInServer::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Family found = null;
            synchronized (FAMILIES) {
                for (Family family : FAMILIES) {
                    if (family.claims(request.host, request.path)) {
                        found = family;
                        break;
                    }
                }
            }
            if (found == null) {
                request.reply(404, "text/plain", "no stand-in for " + request.host + request.path);
            } else {
                found.handle(request);
            }
        } catch (RuntimeException | IOException e) {
            byte[] body = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
