/*
 * Tests StringRequestMethod against the backend. send attaches a Result listener, fires the
 * request and pumps the main looper until one of the listener's callbacks runs. It then fails on
 * an error, or on a reply that did not arrive on the main thread. The tests cover GET, JSON POST,
 * form POST and multipart upload, and the upload is checked by fetching the stored image back.
 */
package com.weldevik.speedid.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.weldevik.speedid.utils.encryption.CryptoHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** StringRequestMethod against the backend stand-in (stubs/server), which the build starts. */
@RunWith(RobolectricTestRunner.class)
public class StringRequestMethodTest {

    /** Result of one call: the reply text or the error, and the thread it arrived on. */
    static class Result implements StringRequestMethod.CustomStrReqListener {
        String response;
        VolleyError error;
        /**
         * Set by whichever callback runs. It stays null until a reply or an error arrives, so send
         * also uses it as the done flag.
         */
        Thread thread;

        @Override
        public void onResponseCall(String response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onResponseErrorCall(VolleyError error) {
            this.error = error;
            thread = Thread.currentThread();
        }
    }

    /**
     * The listener must be set before call. The loop waits at most 10 seconds of real time, idling
     * the main looper 10 ms per round so posted callbacks can run. An error is rethrown with the
     * VolleyError as its cause.
     */
    private static Result send(StringRequestMethod request) throws Exception {
        Result result = new Result();
        request.setCustomListener(result);
        request.call();
        long end = System.currentTimeMillis() + 10_000;
        while (result.thread == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (result.error != null) throw new AssertionError("request failed", result.error);
        assertNotNull("no reply", result.response);
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        return result;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in a new user through login_new (JSON body) and returns its data[0]. */
    private static JSONObject login(String email, String name) throws Exception {
        // The email is sent encrypted with CryptoHelper, while the name, photo and phone fields
        // are sent in plain text.
        String body = new JSONObject().put("email", CryptoHelper.encrypt("YOUR_EMAIL_ENCRYPTION_KEY", email))
                .put("nama", name).put("foto", "").put("hp", "+6281234567").toString();
        JSONObject reply = new JSONObject(send(new StringRequestMethod(app(), "https://api.backend.example/login_new/", "POST", body)).response);
        assertFalse(reply.getBoolean("error"));
        return reply.getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void getReachesStandInAndReplyArrivesOnMainThread() throws Exception {
        JSONObject reply = new JSONObject(send(new StringRequestMethod(app(), Server.URL_OTP_CHECK, "GET")).response);
        assertTrue(reply.getBoolean("success"));
        assertTrue(reply.has("otp"));
        // A request with no listener must not throw when its reply comes in. Idling 100 ms gives
        // the reply time to be delivered.
        new StringRequestMethod(app(), Server.URL_OTP_CHECK, "GET").call(); // no listener set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void postJsonBodyIsStored() throws Exception {
        JSONObject user = login("sari@mail.example", "Sari");
        assertEquals("Sari", user.getString("_nama"));
        assertEquals("+6281234567", user.getString("_telepon"));
        // Signing in twice with the same email must return the same _userID, so login_new does not
        // create a second user.
        JSONObject again = login("sari@mail.example", "Sari");
        assertEquals(user.getString("_userID"), again.getString("_userID"));
    }

    @Test
    public void postFormBodyIsReadAsFields() throws Exception {
        // The body is written as JSON, but the content type set below sends it as form fields. The
        // keyword "cob" must narrow the districts of 3273 to exactly one.
        StringRequestMethod request = new StringRequestMethod(app(), "https://api.region-lookup.example/Get_Data_Kecamatan", "POST",
                "{\"id_kab\":\"3273\", \"keyword\":\"cob\"}");
        request.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        JSONArray data = new JSONObject(send(request).response).getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("Coblong", data.getJSONObject(0).getString("kecamatan"));
    }

    @Test
    public void multipartImageIsStoredAndServedBack() throws Exception {
        String userId = login("dewi@mail.example", "Dewi").getString("_userID");
        // An 8x8 plain blue bitmap gives small JPEG bytes, which are compared byte for byte with
        // what the server returns later.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Status "2" with the all-zero expiry date is expected back as status_expired "lifetime".
        String fields = new JSONObject().put("id_user", userId).put("label", "KTP").put("status", "2").put("expired", "0000-00-00").toString();

        // The constructor that takes bytes and a field JSON sends a multipart upload of the image
        // with those fields.
        JSONObject added = new JSONObject(send(new StringRequestMethod(app(), "https://api.docs-host.example/Add_My_Document", "POST",
                jpeg.toByteArray(), fields)).response);
        assertTrue(added.getBoolean("success"));

        JSONObject list = new JSONObject(send(new StringRequestMethod(app(), "https://api.docs-service.example/Get_My_Document/" + userId, "GET")).response);
        JSONObject doc = list.getJSONArray("data").getJSONObject(0);
        assertEquals("KTP", doc.getString("label"));
        assertEquals("lifetime", doc.getString("status_expired"));
        try (InputStream in = new URL(doc.getString("url")).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the served stream in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) served.write(buf, 0, n);
            assertArrayEquals(jpeg.toByteArray(), served.toByteArray());
        }
    }
}
