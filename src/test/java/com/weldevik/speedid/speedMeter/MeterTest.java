/*
 * Walks SpeedMeter from the home tile with Session.step, which runs a command and then waits for a
 * text. Each test sets a device location, opens the must-report row, picks Gas and scans a meter
 * code. The first test submits without a photo and expects a toast, with the row still due. The
 * second test attaches a cropped photo and submits, then checks the list row and its detail. It
 * then deletes the record, after which the row is due again.
 */
package com.weldevik.speedid.speedMeter;

import static com.weldevik.speedid.speedParking.Session.home;
import static com.weldevik.speedid.speedParking.Session.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldevik.speedid.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SpeedMeter from the home screen's tile: the must-report row and the reading form. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    @Test
    public void theMustReportRowOpensTheFormWhichTakesAScanAndRefusesAReadingWithoutPhoto() throws Exception {
        Device d = home("Dewi Meter");
        // The location is set first so it is in place before any meter screen opens.
        d.run("location -6.9175 107.6191");
        step(d, "tap SpeedMeter", "Report this month");
        step(d, "tap Report this month", "[lay_input_category]");
        // The category list counts as open once "Waste weighing", another entry, shows; only then
        // is Gas tapped.
        step(d, "tap lay_input_category", "Waste weighing");
        step(d, "tap Gas", "Gas meter reading (m3)");
        step(d, "tap scanner_btn", "Scan QR / Barcode");
        // The scan command hands the code to the scanner screen. The form counts as back once it
        // shows that code.
        step(d, "scan GAS-778812", "GAS-778812");
        assertEquals(InputMeterForm.class, d.current().getClass());
        // A usage value and a rating are given, so the only field left empty is the photo.
        d.run("type et_current_usage 1523", "tap rating_meter", "tap btn_submit");
        assertEquals("Please fill data!", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: back on the list, this month's report is still due.
        String list = step(d, "back", "Meter Reports");
        assertTrue(list, list.contains("Report this month"));
    }

    @Test
    public void aReadingWithACroppedPhotoIsSentAndShowsInTheListAndItsDetailUntilDeleted() throws Exception {
        Device d = home("Rudi Pembaca");
        d.run("location -6.9175 107.6191");
        step(d, "tap SpeedMeter", "Report this month");
        step(d, "tap Report this month", "[lay_input_category]");
        step(d, "tap lay_input_category", "Waste weighing");
        step(d, "tap Gas", "Gas meter reading (m3)");
        step(d, "tap scanner_btn", "Scan QR / Barcode");
        step(d, "scan GAS-410233", "GAS-410233");
        // The image command answers the picker opened by iv_curmeter with a fixture file, and Crop
        // then returns to the form.
        d.run("type et_current_usage 2741", "tap iv_curmeter", "image src/test/resources/photo/meter.jpg");
        step(d, "tap Crop", "[lay_input_category]");
        // The suggestion contains quotes, and the detail must show them unchanged after sending
        // and reloading.
        d.run("tap rating_meter", "type et_saran Fast \"service\"");
        step(d, "tap btn_submit", "Ok");
        String list = step(d, "tap Ok", "GAS-410233");
        assertEquals(MainActivity.class, d.current().getClass());
        // "[cat_item] MaterialTextView: Gas" is the dump of the row's category view. With "Report
        // this month" gone, the sent reading has cleared the due row.
        assertTrue(list, list.contains("[cat_item] MaterialTextView: Gas") && list.contains(": Diterima") && !list.contains("Report this month"));
        String detail = step(d, "tap GAS-410233", "2741");
        assertEquals(ItemRecordDetail.class, d.current().getClass());
        assertTrue(detail, detail.contains(": Gas") && detail.contains("Fast \"service\""));
        step(d, "tap iv_delete", "Hapus Laporan?");
        // After OK on the "Hapus Laporan?" dialog, the list reloads with the due row back and the
        // scanned code gone.
        list = step(d, "tap OK", "Report this month");
        assertTrue(list, !list.contains("GAS-410233"));
        d.close();
    }
}
