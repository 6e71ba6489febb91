// Stands in for the app's backend (all its host names, one server): HTTPS on 127.0.0.1:443 and :3000.
package stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in: loads the seed (-Dstub.data), registers every *Routes class of this
 * package (each has {@code static void register(Router)}), and serves HTTPS with the keystore
 * -Dstub.keystore (PKCS12, -Dstub.storepass) on the ports of -Dstub.ports (default 443,3000).
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Store store = new Store(new File(System.getProperty("stub.data", "stubs/server/seed.json")));
        Router router = new Router(store);
        router.registerAll();

        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/test-tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        for (String port : System.getProperty("stub.ports", "443,3000").split(",")) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", router);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            System.out.println("backend stand-in listening on https://127.0.0.1:" + port.trim());
        }
    }
}
