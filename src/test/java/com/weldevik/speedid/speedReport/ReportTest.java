/*
 * Runs SpeedReport for a user placed in Jawa Timur / Surabaya, so the list holds that district's
 * reports. The first test pages through the list and checks that opening a detail and liking
 * update its counts. The second writes a small PNG to a temp file, then files a report with a
 * picked location and photos, and rates it from its detail dialog.
 */
package com.weldevik.speedid.speedReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.LocationActivity12;
import com.weldevik.speedid.R;
import com.weldevik.speedid.device.Device;
import com.weldevik.speedid.speedParking.Session;
import com.weldevik.speedid.speedReport.ui.AddReport1;
import com.weldevik.speedid.speedReport.ui.MainReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SpeedReport from its home tile in Surabaya: the district's reports and a new report, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void listOpensADetailLikesAndPages() throws Exception {
        // The province and city given here decide which district's reports the list loads.
        Device d = Session.home("Dimas Saputra", "Jawa Timur", "Surabaya");
        String list = d.run("tap SpeedReport", "wait 2");
        assertEquals(MainReport.class, d.current().getClass());
        // The first page holds the newer reports with their formatted time; the older pothole
        // report is only on a later page.
        assertTrue(list, list.contains("Broken street light near Jl. Tunjungan 5") && list.contains("11 Oct 2024 (20:05)")
                && !list.contains("Pothole near Jl. Darmo 12"));
        String detail = d.run("tap Blocked drain near Jl. Darmo 12", "wait 2");
        assertTrue(detail, detail.contains("The city team will fix it this week."));
        list = d.run("tap btn_close", "wait 1");
        // Closing a detail counts as one read on that row.
        assertTrue(list, list.contains("1 Read"));
        list = d.run("tap llLike", "wait 2");
        assertTrue(list, list.contains("1 Like"));

        // Two scrolls to the end load the next page, which brings in the older report.
        list = d.run("scroll rv_report", "wait 2", "scroll rv_report", "wait 1");
        assertTrue(list, list.contains("Pothole near Jl. Darmo 12"));
    }

    @Test
    public void newReportWithLocationAndPhotosShowsInTheListAndCanBeRated() throws Exception {
        // A solid-colour 64×48 PNG gives the image picker and cropper a real file to load.
        File photo = File.createTempFile("report", ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffff8800);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Device d = Session.home("Sinta Maharani", "Jawa Timur", "Surabaya");
        // The location command sets the device's position before the add screen asks for it.
        d.run("tap SpeedReport", "wait 2", "location -7.2650 112.7400", "tap fab_add_report", "wait 1");
        assertEquals(AddReport1.class, d.current().getClass());
        // The wait lets the map screen get the position; its fab confirms the picked point.
        d.run("tap tv_select_loc", "wait 4");
        assertEquals(LocationActivity12.class, d.current().getClass());
        String add = d.run("tap fab", "wait 2");
        assertEquals(AddReport1.class, d.current().getClass());
        // After returning, the screen shows the resolved city and the map preview is visible.
        assertTrue(add, add.contains("Kota Surabaya"));
        assertEquals(View.VISIBLE, d.current().findViewById(R.id.container_map).getVisibility());

        d.run("type et_title Broken bench in Taman Bungkul", "type et_des The bench near the playground is broken.", "tap high");
        RecyclerView strip = d.current().findViewById(R.id.container);
        // Each round taps the photo slot in the strip's last cell, picks the PNG, and crops it.
        for (int i = 0; i < 2; i++) {
            strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
            d.run("wait 1", "image " + photo.getPath(), "wait 2", "tap Crop", "wait 4");
        }
        // Two photos leave three cells in the strip.
        assertEquals(3, strip.getAdapter().getItemCount());
        // Removes one picked photo before submitting, so the report is sent with the rest.
        d.run("tap iv_photo", "tap DELETE", "wait 1");
        String list = d.run("tap bt_submit", "wait 4");
        assertEquals(MainReport.class, d.current().getClass());
        assertTrue(list, list.contains("Broken bench in Taman Bungkul") && list.contains("Sinta Maharani"));

        String detail = d.run("tap Broken bench in Taman Bungkul", "wait 2");
        assertTrue(detail, detail.contains("The bench near the playground is broken.") && detail.contains("Kota Surabaya"));
        // The detail opens with a rating dialog; its RatingBar is set directly before pressing
        // rate.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4);
        d.run("tap btn_rate", "wait 2");
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
    }
}
