package com.weldevik.speedid.speedMeter;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** SpeedMeter from the home screen's tile: the must-report row, a reading sent with its photo, detail and delete. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meter.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF4477AA);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** From the meter list's must-report row: a Gas reading with a scanned customer number, sent. */
    static String report(Device d, String customer) throws Exception {
        d.run("location -6.9175 107.6191");
        step(d, "tap Report this month", "[lay_input_category]");
        step(d, "tap lay_input_category", "Gas");
        step(d, "tap Gas", "Gas meter reading (m3)");
        step(d, "tap scanner_btn", "[zxing_barcode_scanner]");
        step(d, "scan " + customer, customer);
        d.run("type et_current_usage 1523", "tap rating_meter", "type et_saran Petugas ramah", "tap iv_curmeter",
                "image " + photo(), "wait 2", "menu menu_crop", "wait 2");
        step(d, "tap btn_submit", "Gas");
        return step(d, "tap Ok", "Meter Reports");
    }

    @Test
    public void aReadingIsSentWithItsCategoryAndShownInTheListAndDetail() throws Exception {
        Device d = home("Dewi Meter");
        step(d, "tap SpeedMeter", "Report this month");
        String list = report(d, "GAS-778812");
        assertEquals(MainActivity.class, d.current().getClass());
        assertTrue(list, list.contains("GAS-778812") && list.contains("Gas") && list.contains("Diterima"));
        assertFalse(list, list.contains("Report this month"));

        String detail = step(d, "tap GAS-778812", "1523");
        assertEquals(ItemRecordDetail.class, d.current().getClass());
        // The category sent is the chosen row's id (4), not its place in the list (3, the scale).
        assertTrue(detail, detail.contains(": Gas") && !detail.contains("Weight (Kg)"));
    }

    @Test
    public void aReportIsDeletedAndTheMonthIsDueAgain() throws Exception {
        Device d = home("Joko Meter");
        step(d, "tap SpeedMeter", "Report this month");
        report(d, "GAS-100200");
        step(d, "tap iv_delete", "Hapus Laporan?");
        String list = step(d, "tap OK", "Report this month");
        assertFalse(list, list.contains("GAS-100200"));
        d.run("pull rv_recordmeter", "wait 2");
        assertTrue(d.screenText().contains("Report this month"));
    }
}
