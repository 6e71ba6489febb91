package com.weldevik.speedid.speedSOS;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** SpeedSOS from the home screen's tile: an incident with its photo sent from the device's location, then the history. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sos.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFAA3333);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void anOtherIncidentWithItsPhotoIsSentAndListedWithItsStatus() throws Exception {
        Device d = home("Eko Sos");
        d.run("location -6.9175 107.6191");
        step(d, "tap SpeedSOS", "[lay_11]");
        step(d, "tap lay_11", "[edittext]");
        d.run("type edittext Pohon tumbang menutup jalan");
        d.run("tap OK");
        // The city asks for a photo with every SOS: taken by the camera, cropped, uploaded.
        step(d, "tap btn_sos", "Please add a photo");
        d.run("tap OK", "image " + photo(), "wait 2", "menu menu_crop");
        String confirm = step(d, "wait 1", "SEND");
        assertTrue(confirm, confirm.contains("Pohon tumbang menutup jalan"));
        step(d, "tap SEND", "We has received your report");
        String history = step(d, "tap OK", "Pohon tumbang menutup jalan");
        assertEquals(SOSHistoryMain.class, d.current().getClass());
        assertTrue(history, history.contains("Lainnya: Pohon tumbang menutup jalan") && history.contains("Status: Diterima"));
    }

    @Test
    public void anIncidentIsNeededBeforeSending() throws Exception {
        Device d = home("Tini Sos");
        step(d, "tap SpeedSOS", "[lay_11]");
        d.run("tap btn_sos");
        assertEquals("Please select Incident!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        step(d, "tap iv_history", "SOS History");
    }
}
