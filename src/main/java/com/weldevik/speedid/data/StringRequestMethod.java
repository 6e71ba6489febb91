/*
 * Builds one Volley request from the fields a constructor and the optional setters fill, then
 * queues it in call(). Without image bytes it builds a plain String request; with them it builds a
 * VolleyMultipartRequest. The anonymous requests read the headers, bodyContentType and listener
 * fields only when Volley asks for them, so setters should run before call(). Both kinds turn the
 * reply into text with decode() and pass it, or the VolleyError, to the single listener. Requests
 * go to GlobalClass's queue when that instance exists; otherwise they go to a shared fallback
 * queue made on first use.
 */
package com.weldevik.speedid.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.VolleyMultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP call to the backend through Volley. The body is JSON text by default; image bytes are
 * sent as multipart/form-data (file part "image", with the JSON params as form fields). The reply
 * body arrives as a String on the main thread. Holds only the application context, so it works
 * from an Activity, a Service or the Application, with or without a listener.
 */
public class StringRequestMethod {
    /**
     * getBody() compares by exact string equality, so a caller must pass this same text to get
     * form encoding.
     */
    public static final String CONTENT_TYPE_XFORM_URL_ENCODED = "application/x-www-form-urlencoded; charset=utf-8";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    /**
     * Created once by queue() and then shared by every instance; call() reaches it only when
     * GlobalClass.getInstance() is null.
     */
    private static RequestQueue fallbackQueue;

    private final Context context;
    private final String url;
    private final int method;
    private final String body;
    private final byte[] image;
    private final boolean shouldCache;
    /**
     * JSON unless setBodyContentType changes it; only the string request reads it, and the
     * multipart request shown here does not use it.
     */
    private String bodyContentType = CONTENT_TYPE_JSON;
    /**
     * Filled by setHeader; this same map object is returned as the headers of whichever request
     * call() builds.
     */
    private final Map<String, String> headers = new HashMap<>();
    private CustomStrReqListener listener;

    public StringRequestMethod(Context context, String url, String method) {
        this(context, url, method, false, null, null);
    }

    public StringRequestMethod(Context context, String url, String method, String body) {
        this(context, url, method, false, body, null);
    }

    public StringRequestMethod(Context context, String url, String method, JSONObject body) {
        // body must not be null, since toString() is called on it; the text is taken now, so later
        // changes to the JSONObject are not sent.
        this(context, url, method, false, body.toString(), null);
    }

    public StringRequestMethod(Context context, String url, String method, byte[] image) {
        this(context, url, method, false, null, image);
    }

    /** jsonParams: a JSON object whose keys go out as form fields next to the image. */
    public StringRequestMethod(Context context, String url, String method, byte[] image, String jsonParams) {
        this(context, url, method, false, jsonParams, image);
    }

    /** shouldCache: keep the reply in Volley's cache (off in the other forms). */
    public StringRequestMethod(Context context, String url, String method, boolean shouldCache, String body) {
        this(context, url, method, shouldCache, body, null);
    }

    /**
     * Every public constructor ends here; only the image argument later decides whether call()
     * builds a multipart request.
     */
    private StringRequestMethod(Context context, String url, String method, boolean shouldCache, String body, byte[] image) {
        // The application context is kept instead of the caller's Activity, so a pending request
        // does not hold on to a closed screen.
        this.context = context.getApplicationContext();
        this.url = url;
        // Converted once here; any verb toVolleyMethod does not list, e.g. "OPTIONS", is sent as
        // GET.
        this.method = toVolleyMethod(method);
        this.shouldCache = shouldCache;
        this.body = body;
        this.image = image;
    }

    public void setCustomListener(CustomStrReqListener listener) {
        this.listener = listener;
    }

    /** jsonText: a JSON object, each key becomes a request header, e.g. {"User-Id":"12"}. */
    public void setHeader(String jsonText) {
        try {
            JSONObject obj = new JSONObject(jsonText);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            Log.e("StringRequestMethod", "header is not a JSON object: " + jsonText);
        }
    }

    /** Content type of the text body; with CONTENT_TYPE_XFORM_URL_ENCODED a JSON body is sent as form fields. */
    public void setBodyContentType(String contentType) {
        this.bodyContentType = contentType;
    }

    public void call() {
        // The request shape depends only on whether image bytes were given, not on the HTTP verb.
        Request<?> request = image != null ? multipartRequest() : stringRequest();
        request.setShouldCache(shouldCache);
        GlobalClass app = GlobalClass.getInstance();
        if (app != null) {
            app.addToRequestQueue(request);
        } else {
            // Fallback path only: a 10000 ms timeout, zero retries and the default backoff
            // multiplier, set before the request joins the shared queue.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue(context).add(request);
        }
    }

    private Request<String> stringRequest() {
        return new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onResponseErrorCall(error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // decode() takes the charset from the Content-Type header; the cache entry built
                // from the headers is stored by Volley only when shouldCache is true.
                return Response.success(decode(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // Volley delivers on the main thread; with no listener set, the reply is dropped.
                if (listener != null) listener.onResponseCall(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return bodyContentType;
            }

            @Override
            public byte[] getBody() {
                // A null body sends no body at all, as with the constructors that take no body.
                if (body == null) return null;
                String text = body;
                // For example, body {"a":"1"} goes out as a=1 with the form constant, but as the
                // unchanged JSON text with the default JSON type.
                if (CONTENT_TYPE_XFORM_URL_ENCODED.equals(bodyContentType)) text = formEncode(body);
                return text.getBytes(Charset.forName("UTF-8"));
            }
        };
    }

    private Request<NetworkResponse> multipartRequest() {
        return new VolleyMultipartRequest(method, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The multipart request delivers the raw NetworkResponse, so the text is decoded
                // here, on the listener side.
                if (listener != null) listener.onResponseCall(decode(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onResponseErrorCall(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A null or empty body gives no form fields, and only the image part is sent.
                if (body == null || body.isEmpty()) return params;
                try {
                    JSONObject obj = new JSONObject(body);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each value is turned to its string form, so a nested object goes out as
                        // its JSON text.
                        params.put(key, obj.optString(key));
                    }
                } catch (JSONException e) {
                    Log.e("StringRequestMethod", "params are not a JSON object: " + body);
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> data = new HashMap<>();
                // The part is named image, and its file name is the current time in milliseconds
                // followed by .jpg.
                data.put("image", new DataPart(System.currentTimeMillis() + ".jpg", image));
                return data;
            }
        };
    }

    /**
     * Uses the charset named in the Content-Type header, or UTF-8 when none is named; an
     * unsupported charset also falls back to UTF-8 instead of failing.
     */
    private static String decode(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, Charset.forName("UTF-8"));
        }
    }

    /** {"a":"1","b":"x y"} becomes a=1&b=x+y; text that is not a JSON object is sent as it is. */
    private static String formEncode(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            StringBuilder sb = new StringBuilder();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(obj.optString(key), "UTF-8"));
            }
            return sb.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            // Text that is not a JSON object is returned unchanged, so a caller may pass ready
            // form text such as a=1&b=2.
            return json;
        }
    }

    /**
     * Case-insensitive, so "post" and "Post" both map to POST; a null method throws
     * NullPointerException before any request is built.
     */
    private static int toVolleyMethod(String method) {
        switch (method.toUpperCase()) {
            case "POST": return Request.Method.POST;
            case "PUT": return Request.Method.PUT;
            case "DELETE": return Request.Method.DELETE;
            case "PATCH": return Request.Method.PATCH;
            case "HEAD": return Request.Method.HEAD;
            default: return Request.Method.GET;
        }
    }

    /** Used only when the Application is not GlobalClass (GlobalClass.getInstance() is null). */
    private static synchronized RequestQueue queue(Context appContext) {
        // Synchronized, so two threads calling at once still create only one queue.
        if (fallbackQueue == null) fallbackQueue = Volley.newRequestQueue(appContext);
        return fallbackQueue;
    }

    public interface CustomStrReqListener {
        void onResponseCall(String response);

        void onResponseErrorCall(VolleyError error);
    }
}
