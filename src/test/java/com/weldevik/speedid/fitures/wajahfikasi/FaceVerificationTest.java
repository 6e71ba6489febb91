/*
 * Drives the face check on a simulated phone and asserts which screen or message follows each pair
 * of photos. newUser signs a fresh account in and picks a home district, and photos feeds two
 * camera captures to the scan screen. The check is reached either from the MyID screen or straight
 * after login. At login, the district picked decides whether a skip is offered.
 */
package com.weldevik.speedid.fitures.wajahfikasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.MyID;
import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Face verification through the served Rekognition client, answered by the backend stand-in from the pictures taken. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerificationTest {

    /**
     * Relative folder of the face pictures. Each test appends a file name to it for the image
     * command that answers a capture.
     */
    static final String FACES = "src/test/resources/face/";

    /** A new user signs in and lives in the district given (province, district). */
    static Device newUser(String province, String district) throws Exception {
        // nanoTime makes the e-mail unique per call and also feeds the phone number. n % 10000000
        // is padded to seven digits, so n = 123456789012 gives 6789012 and the number 08136789012.
        long n = System.nanoTime();
        Device d = Device.start();
        // One ordered login: Google sign-in, phone number, SMS code, then country of origin and
        // living, province and district. The last wait lets the screen after btnOk load.
        d.run("wait 3", "tap btn_google", "type text1 face" + n + "@example.com", "type text2 Rina Wati", "tap Sign in",
                "type ed_phone 0813" + String.format("%07d", n % 10000000), "tap btn_next", "tap bt_ok", "type edtCode $code", "tap btnVerify", "wait 3",
                "tap tv_country_origin", "tap Indonesia", "tap tv_country_living", "tap Indonesia",
                "tap tvProv", "tap " + province, "tap tvDistrict", "tap " + district, "tap btnOk", "wait 3");
        return d;
    }

    /** Takes the straight photo and the turned one, as the camera app answers them. */
    static String photos(Device d, String straight, String turned) throws Exception {
        // Two captures, straight then turned, each answered by one image file. The longer final
        // wait covers the comparison, and the returned text is the screen after it.
        return d.run("tap btn_capture", "image " + FACES + straight, "wait 3", "tap btn_capture", "image " + FACES + turned, "wait 8");
    }

    @Test
    public void fromMyIdAMismatchIsRefusedAndAMatchIsStoredAsVerified() throws Exception {
        Device d = newUser("Jawa Barat", "Bandung");
        // Opens the face check from MyID and agrees to the terms. This must land on WajahScan3
        // before any photo is taken.
        d.run("tap btn_myid", "wait 2", "tap iv_face_detection", "wait 2", "tap lay_agree", "wait 2");
        assertEquals(WajahScan3.class, d.current().getClass());

        String screen = photos(d, "a_front.png", "b_side.png");
        // A turned photo of a different face must be refused with the mismatch text.
        assertTrue(screen, screen.contains("The face does not match"));

        // Retrying with a matching pair must return to MyID. The screen text is the assertion
        // message, so a failure shows what was on screen instead.
        screen = photos(d, "a_front.png", "a_side.png");
        assertEquals(screen, MyID.class, d.current().getClass());
        // Tapping the face entry again now only shows a toast, which shows the verified state was
        // kept.
        d.run("wait 2", "tap iv_face_detection");
        assertEquals("Face detection is verified!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoWithoutAFaceOrInTheDarkIsRefusedWithItsReason() throws Exception {
        Device d = newUser("Jawa Barat", "Bandung");
        d.run("tap btn_myid", "wait 2", "tap iv_face_detection", "wait 2", "tap lay_agree", "wait 2");
        // Each refusal needs only the single straight capture, and the screen must name its
        // reason.
        assertTrue(d.run("tap btn_capture", "image " + FACES + "no_face.png", "wait 3").contains("No face detected"));
        assertTrue(d.run("tap btn_capture", "image " + FACES + "dark.png", "wait 3").contains("The surroundings are too dark"));
    }

    @Test
    public void aDistrictThatAllowsSkippingOpensTheIntroAtLoginAndSkipLeadsHome() throws Exception {
        // In this district the intro opens right after login and offers a skip that leads to the
        // home screen.
        Device d = newUser("Bali", "Badung");
        assertEquals(WajahMain.class, d.current().getClass());
        d.run("tap lay_skip", "wait 3");
        assertEquals(HomeLander.class, d.current().getClass());
    }

    @Test
    public void aDistrictThatRequiresTheCheckHasNoSkipAndAVerifiedFaceContinuesHome() throws Exception {
        Device d = newUser("DI Yogyakarta", "Kota Yogyakarta");
        assertEquals(WajahMain.class, d.current().getClass());
        // Here the check is required, so the skip view's id must be absent from the screen text.
        assertFalse(d.screenText().contains("lay_skip"));
        d.run("tap lay_agree", "wait 2");
        photos(d, "a_front.png", "a_side.png");
        // After a matching pair, the extra wait lets the app move on to the home screen.
        d.run("wait 3");
        assertEquals(HomeLander.class, d.current().getClass());
    }
}
