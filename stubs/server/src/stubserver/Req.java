// Stands in for the app's backend: one parsed request (JSON, form or multipart body).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as handlers see it: method, params (path segments after the route, decoded), query,
 * header, and the body's fields in one JSONObject whatever the app sent (JSON text, form fields,
 * or multipart fields), plus uploaded files by part name. A bare image body is file "image".
 */
public final class Req {
    public final String method;
    public final List<String> params;
    public final Map<String, String> query = new HashMap<>();
    public final JSONObject fields = new JSONObject();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final byte[] body;
    private final HttpExchange ex;

    /** One uploaded file. */
    public static final class Upload {
        public final String fileName;
        public final String type;
        public final byte[] data;

        Upload(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    Req(HttpExchange ex, List<String> params) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.params = new ArrayList<>(params);
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) parsePairs(rawQuery, query);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
            body = out.toByteArray();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (String k : json.keySet()) fields.put(k, json.get(k));
        } else if (type.startsWith("application/x-www-form-urlencoded") && !text.isEmpty()) {
            Map<String, String> form = new HashMap<>();
            parsePairs(text, form);
            for (Map.Entry<String, String> e : form.entrySet()) fields.put(e.getKey(), e.getValue());
        } else if (body.length > 0 && (type.startsWith("image/") || type.startsWith("application/octet-stream"))) {
            files.put("image", new Upload(System.currentTimeMillis() + ".jpg", type, body));
        }
    }

    /** A body field as text ("" when absent); numbers come back as their text. */
    public String str(String key) {
        return fields.has(key) && !fields.isNull(key) ? String.valueOf(fields.get(key)) : "";
    }

    /** A body field as a whole number (0 when absent or not a number). */
    public int num(String key) {
        try {
            return (int) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String param(int i) {
        return i < params.size() ? params.get(i) : "";
    }

    public String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** First uploaded file, whatever its part name; null when none. */
    public Upload file() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    /** https://<host the app used> — resolves back to this server through the hosts file. */
    public String baseUrl() {
        String host = header("Host");
        return "https://" + (host.isEmpty() ? "id2.appserver.example" : host);
    }

    private static void parsePairs(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = null, fileName = null, partType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.put(name, new Upload(fileName, partType, content));
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
