// Stands in for the app's backend: routes every request by its path, whatever the host.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Path routing. The app names the backend under many hosts and folder variants, so a path is
 * first normalised: leading folder segments (see FOLDERS, "version_*") are dropped,
 * e.g. /speedresto/version_1_3_5/getKategori.php -> getKategori.php, while "_android_*" stays as the
 * prefix that tells the shop paths from the resto ones (/speedsale/_android_1.3.0/saveCart.php ->
 * _android_1.3.0/saveCart.php),
 * /api/v1/crm/unread_count -> crm/unread_count, /q/photoAntre.php -> photoAntre.php.
 * A route is the longest registered prefix of the remaining segments; the segments after it are
 * the request's params. The route "" is the root path alone. Handlers run one at a time (they share the Store).
 */
public final class Router implements HttpHandler {
    /** A handler for one path. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final Set<String> FOLDERS = new HashSet<>(Arrays.asList(
            "speedresto", "speedsale", "resto", "id", "q", "report", "parking", "api", "v1"));

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    Router(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** Registers a handler for a route such as "login_new" or "crm/unread_count". */
    public void on(String route, Handler handler) {
        String key = String.join("/", normalise(route));
        if (routes.put(key, handler) != null) throw new IllegalStateException("route registered twice: " + key);
    }

    static List<String> normalise(String path) {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        while (!segs.isEmpty() && isFolder(segs.get(0))) segs.remove(0);
        return segs;
    }

    private static boolean isFolder(String seg) {
        return FOLDERS.contains(seg) || seg.startsWith("version_");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String label = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
        try {
            List<String> segs = normalise(ex.getRequestURI().getPath());
            Handler handler = null;
            int n = segs.size();
            for (; n >= (segs.isEmpty() ? 0 : 1) && handler == null; n--) handler = routes.get(String.join("/", segs.subList(0, n)));
            if (handler == null) {
                System.out.println("NO ROUTE " + label);
                reply = Reply.status(404, new JSONObject().put("error", true).put("success", false).put("message", "no route for " + ex.getRequestURI().getPath()));
            } else {
                Req req = new Req(ex, segs.subList(n + 1, segs.size()));
                synchronized (store) {
                    reply = handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, new JSONObject().put("error", true).put("success", false).put("message", String.valueOf(e)));
        }
        System.out.println(label + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        ex.close();
    }

    /** Calls register(Router) of every class named *Routes in this package. */
    void registerAll() throws Exception {
        URL where = Router.class.getProtectionDomain().getCodeSource().getLocation();
        File base = new File(where.toURI());
        List<String> names = new ArrayList<>();
        if (base.isDirectory()) {
            String[] files = new File(base, "stubserver").list();
            if (files != null) for (String f : files) names.add(f);
        } else {
            try (JarFile jar = new JarFile(base)) {
                for (JarEntry e : java.util.Collections.list(jar.entries()))
                    if (e.getName().startsWith("stubserver/")) names.add(e.getName().substring("stubserver/".length()));
            }
        }
        java.util.Collections.sort(names);
        for (String f : names) {
            if (f.endsWith("Routes.class") && !f.contains("$")) {
                Class<?> c = Class.forName("stubserver." + f.substring(0, f.length() - ".class".length()));
                c.getDeclaredMethod("register", Router.class).invoke(null, this);
                System.out.println("routes: " + c.getSimpleName());
            }
        }
    }
}
