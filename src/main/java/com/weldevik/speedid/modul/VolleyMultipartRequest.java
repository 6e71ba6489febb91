/*
 * getBody builds the whole body in memory on each call, in three steps: a text part for each entry
 * of getParams, a file part for each DataPart from getByteData, then the closing boundary.
 * Subclasses supply data by overriding those two methods. The response is not parsed:
 * parseNetworkResponse passes it on with cache headers derived from it.
 */
package com.weldevik.speedid.modul;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley request sending multipart/form-data: the text fields of getParams() and the files of
 * getByteData() (map key = part name). The listener gets the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends com.android.volley.Request<NetworkResponse> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Made once per request from the creation time, so getBodyContentType and getBody always use
     * the same boundary.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** Files to send, by part name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null by default, so unless a subclass overrides this, no file parts are written.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // A null params map adds no text parts, and a null value is sent as an empty part.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=utf-8\r\n\r\n"
                            + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> e : files.entrySet()) {
                    DataPart part = e.getValue();
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n"
                            + "Content-Type: " + part.getType() + "\r\n\r\n");
                    // The file bytes are written as they are after the part headers. The CRLF that
                    // follows ends the part before the next boundary.
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            // The closing boundary ends with "--". It is written even when both maps are null, in
            // which case the body is only this line.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // IOException is rethrown as AuthFailureError because getBody's signature only allows
            // that exception.
            throw new AuthFailureError("multipart body", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (listener != null) listener.onResponse(response);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF8));
    }

    /** One file part: its file name and bytes; the content type follows the file name. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            // The type is guessed from the file name's extension, for example "photo.png" gives
            // "image/png". An unknown extension gets application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type != null ? type : "application/octet-stream";
        }
    }
}
