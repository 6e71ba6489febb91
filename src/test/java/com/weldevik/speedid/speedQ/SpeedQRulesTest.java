/*
 * Checks two SpeedQ view rules directly on the app's classes, without driving the whole device.
 * The first test builds a TicketAdapter over one TicketObject and reads its view type for two
 * design values. The second feeds a raw check-in reply to the ticket screen, then opens a
 * SchoolScan result, and checks that text containing double quotes reaches both dialogs unchanged.
 * The helper untilNewAdapter keeps the main looper running until the ticket list swaps its
 * adapter, so that list reloads finish before or between the dialog checks.
 */
package com.weldevik.speedid.speedQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.adapter.TicketAdapter;
import com.weldevik.speedid.speedQ.adapter.TicketObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Rules the SpeedQ screens rest on: ticket designs, and names with quotes in the result dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SpeedQRulesTest {

    /** Lets the ticket list's request come back within this test (the list sets a new adapter on each reply). */
    private static void untilNewAdapter(RecyclerView list, Object old) throws InterruptedException {
        // Stops as soon as the list holds an adapter other than `old` (passing null waits for the
        // first one). After 3000 rounds it returns silently, and the caller's assertions run on
        // whatever state exists.
        for (int i = 0; i < 3000 && (list.getAdapter() == null || list.getAdapter() == old); i++) {
            // idleFor advances the paused main-looper clock by 10 ms and runs what falls due. The
            // real sleep gives work off the main thread time to post its result back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void ticketDesignsAboveThreeFallBackToTheDefaultCard() {
        // The other fields stay the same across both assertions, so only TICKET_TYPE_DESIGN
        // differs between them.
        TicketObject styled = new TicketObject();
        styled.TICKET_TYPE_DESIGN = 4;
        styled.PAID = 1;
        styled.REVIEWED = 1;
        // The adapter needs an activity as its context. get() on a built but not set-up controller
        // returns the instance without running its lifecycle.
        TicketAdapter adapter = new TicketAdapter(new ArrayList<>(Collections.singletonList(styled)),
                Robolectric.buildActivity(SpeedQHistoryMain.class).get());
        // A design value of 4 yields view type 0, the default card.
        assertEquals(0, adapter.getItemViewType(0));
        // The same object is changed after the adapter was built. The next assertion therefore
        // shows that getItemViewType reads the field at call time: design 2 gives type 2.
        styled.TICKET_TYPE_DESIGN = 2;
        assertEquals(2, adapter.getItemViewType(0));
    }

    @Test
    public void checkInAndAttendanceDialogsShowNamesWithQuotes() throws Exception {
        // setup() runs create, start and resume, which starts the ticket list's request.
        SpeedQTicketMain tickets = Robolectric.buildActivity(SpeedQTicketMain.class).setup().get();
        RecyclerView list = tickets.findViewById(R.id.rvAntre);
        untilNewAdapter(list, null);
        // Kept so the second wait can tell the reload that follows the check-in from the first
        // load.
        RecyclerView.Adapter<?> first = list.getAdapter();
        // In the Java literal, \\\" becomes \" in the JSON text, which the JSON parser turns back
        // into a plain double quote inside "site".
        tickets.nextCheckInOut("{\"error\":false,\"message\":\"Success Check-in\",\"data\":{\"nama\":\"A\"},"
                + "\"site\":\"Kantor \\\"Pusat\\\" Bandung\"}", 1);
        Dialog checkIn = ShadowDialog.getLatestDialog();
        assertNotNull(checkIn);
        // tv_officename must show the decoded site, quotes included.
        assertEquals("Kantor \"Pusat\" Bandung", ((TextView) checkIn.findViewById(R.id.tv_officename)).getText().toString());
        // Waits for the list's next adapter, so the reload finishes before the attendance dialog
        // is opened.
        untilNewAdapter(list, first);

        SchoolScan school = new SchoolScan(tickets, "{\"nama\":\"SMP 2\",\"nama_counter\":\"8A\",\"scan_school_sts\":1}");
        // A one-element array lets the anonymous listener record the mode it receives. -1 means
        // onOk was never called.
        final int[] done = {-1};
        school.setSuccess(0, "Recorded as \"In\"", new SchoolScan.OnSchoolScan() {
            @Override
            public void onOk(int mode) {
                done[0] = mode;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }
        });
        Dialog absent = ShadowDialog.getLatestDialog();
        // A new dialog must have appeared; reusing the check-in dialog would fail this.
        assertTrue(absent != checkIn);
        assertEquals("Recorded as \"In\"", ((TextView) absent.findViewById(R.id.tv_title)).getText().toString());
        View ok = absent.findViewById(R.id.btn_ok);
        ok.performClick();
        // Clicking OK must pass back the mode given to setSuccess, which is 0 here.
        assertEquals(0, done[0]);
    }
}
