/*
 * Runs SpeedSOS from a logged-in home screen. A test picks an incident, sends it from a location
 * set on the device, and then reads the history. step, from Session, runs a command together with
 * the text expected on screen afterwards, and returns the screen text for further checks. The
 * SharedPref value SPEEDSOS_ADDPHOTO decides whether a photo is asked for. Two tests set it to "0"
 * after login to skip the photo; the fire test keeps the value stored at login and must add one.
 * The last test leaves the device without a fix to show the location search gives up.
 */
package com.weldevik.speedid.speedSOS;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.modul.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import javax.imageio.ImageIO;

/** SpeedSOS from the home screen's tile: an incident sent from the device's location (with its photo where the city asks for one), then the history. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    @Test
    public void anOtherIncidentIsSentFromTheDevicesLocationAndListedWithItsStatus() throws Exception {
        Device d = home("Eko Sos");
        // This user's city asks for no photo with an SOS (the home screen stores the city's setting).
        new SharedPref(RuntimeEnvironment.getApplication()).setString(SharedPref.SPEEDSOS_ADDPHOTO, "0");
        // The device position is set before sending, so the report has a location to use.
        d.run("location -6.9175 107.6191");
        step(d, "tap SpeedSOS", "[lay_11]");
        step(d, "tap lay_11", "[edittext]");
        d.run("type edittext Pohon tumbang menutup jalan", "tap OK");
        // The confirmation lists the typed description before SEND.
        String confirm = step(d, "tap btn_sos", "SEND");
        assertTrue(confirm, confirm.contains("Pohon tumbang menutup jalan"));
        step(d, "tap SEND", "We has received your report");
        String history = step(d, "tap OK", "Pohon tumbang menutup jalan");
        assertEquals(SOSHistoryMain.class, d.current().getClass());
        // The history shows the incident under its category label together with its status.
        assertTrue(history, history.contains("Lainnya: Pohon tumbang menutup jalan") && history.contains("Status: Diterima"));
    }

    @Test
    public void aFireNeedsAPhotoWhichIsCroppedAndUploadedBeforeTheReport() throws Exception {
        Device d = home("Sari Foto");
        // The stand-in's settings ask for a photo with every SOS (kirim_foto_sos "1", stored by the home screen).
        d.run("location -6.9175 107.6191");
        step(d, "tap SpeedSOS", "[lay_1]");
        d.run("tap lay_1");
        // Sending without a photo brings up the request for one; bt_ok continues to the picker.
        step(d, "tap btn_sos", "Please add a photo");
        d.run("tap bt_ok");
        // The image command feeds the picker a file, after which the cropper appears.
        step(d, "image src/test/resources/photo/meter.jpg", "Crop");
        String confirm = step(d, "tap Crop", "SEND");
        assertTrue(confirm, confirm.contains("Incident: Fire"));
        step(d, "tap SEND", "We has received your report");
        // photoName holds the uploaded file's name. Reading it back from the server's storage as
        // an image shows the upload finished before the report.
        String photo = ((MainActivity2) d.current()).photoName;
        assertTrue(photo, ImageIO.read(new URL("https://id2.citysos.example/storage/sos/" + photo)) != null);
        String history = step(d, "tap OK", "Kebakaran");
        assertTrue(history, history.contains("Status: Diterima"));
        // Closes the device after the upload check.
        d.close();
    }

    @Test
    public void anIncidentIsNeededBeforeSending() throws Exception {
        Device d = home("Tini Sos");
        step(d, "tap SpeedSOS", "[lay_11]");
        d.run("tap btn_sos");
        // With no incident picked, sending only shows this toast.
        assertEquals("Please select Incident!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        step(d, "tap iv_history", "SOS History");
    }

    @Test
    public void withoutALocationFixTheSearchGivesUpAfterItsTimeout() throws Exception {
        Device d = home("Wati Sos");
        new SharedPref(RuntimeEnvironment.getApplication()).setString(SharedPref.SPEEDSOS_ADDPHOTO, "0");
        // Location is switched on, but no fix ever arrives (as indoors).
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is on and GPS is enabled, but no position is ever set, so no fix arrives.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        step(d, "tap SpeedSOS", "[lay_11]");
        step(d, "tap lay_11", "[edittext]");
        d.run("type edittext Jalan berlubang", "tap OK");
        step(d, "tap btn_sos", "SEND");
        step(d, "tap SEND", "Finding location..");
        // Waits past the search's timeout; the search must then stop with a toast and remove its
        // progress text.
        d.run("wait 16");
        assertEquals("location not found!", ShadowToast.getTextOfLatestToast());
        String screen = d.screenText();
        assertFalse(screen, screen.contains("Finding location.."));
    }
}
