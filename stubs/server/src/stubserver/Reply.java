// Stands in for the app's backend: one reply.
package stubserver;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of a reply. */
public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** 200 with a JSON object or array. */
    public static Reply json(Object json) {
        return status(200, json);
    }

    public static Reply status(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] data) {
        return new Reply(200, type, data);
    }
}
