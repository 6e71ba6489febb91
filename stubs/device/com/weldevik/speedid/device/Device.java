// Device stand-in: does the host's part for the app under Robolectric and no more. It starts the launcher activity,
// follows activity starts/results/finish and back, runs started services, binds text-to-speech engines, idles the main looper while network and
// background work finish, and reads one command a line (script file or standard input), printing the screen after each.
package com.weldevik.speedid.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;

public class Device {
    static final String HELP = "commands: tap ID|ID#N|TEXT, hold ID|TEXT, type ID TEXT ($code: the code in the newest SMS; a time picker takes HH:mm or $time+N, a rating bar its stars), enter ID, select ID INDEX|TEXT, back, menu ID|TITLE,"
            + " pull ID, scroll ID, location LAT LNG, push KEY=VALUE..., token TOKEN, notifs, notif N, image FILE, scan TEXT, submit ID NAME=VALUE&... (a web page's form), start CLASS [URI], clock MINUTES (alarms due by then fire at their time),"
            + " wait SECONDS, shot NAME, screen, help";

    /** An activity on the back stack, with how it was started. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent startIntent;      // the intent object the parent registered for a result (null: no result wanted)
        Activity parent;
        Entry(ActivityController<? extends Activity> c, Intent forResult, Activity parent) {
            controller = c; startIntent = forResult; this.parent = parent;
        }
        Activity get() { return controller.get(); }
    }

    /** A request to another app (camera, gallery, browser...), kept until answered. */
    static class External {
        Intent intent; Activity parent; boolean forResult;
        External(Intent i, Activity p, boolean r) { intent = i; parent = p; forResult = r; }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final String pkg = app.getPackageName();
    final List<Entry> stack = new ArrayList<>();
    final List<External> externals = new ArrayList<>();
    final List<Object> services = new ArrayList<>();
    final Map<TextToSpeech, Integer> speechEngines = new IdentityHashMap<>();
    final List<String> spoken = new ArrayList<>();
    int spokenPrinted;
    Toast lastToast;

    /** Starts the app from its launcher activity, as the phone does; the session's commands follow. */
    public static Device start() throws Exception {
        Device d = new Device();
        installProviders(d.app);
        d.installApp("com.google.android.apps.maps", "NavigationActivity", Intent.ACTION_VIEW, "google.navigation");
        d.installApp("com.android.camera", "CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE, null);
        d.grantPermissions();
        ShadowAlarmManager.setAutoSchedule(true);
        // The app runs in its default process, named after its package (WorkManager runs work only there).
        d.app.getApplicationInfo().processName = d.pkg;
        org.robolectric.shadows.ShadowApplication.setProcessName(d.pkg);
        for (Locale l : new Locale[]{new Locale("en", "US"), new Locale("in", "ID")}) {
            ShadowTextToSpeech.addLanguageAvailability(l);
            ShadowTextToSpeech.addVoice(new Voice(l.toLanguageTag(), l, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<String>()));
        }
        Intent launch = d.app.getPackageManager().getLaunchIntentForPackage(d.pkg);
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        d.launch(launch, null, null);
        String launcher = launch.getComponent().getClassName();
        long end = System.currentTimeMillis() + 20000;
        while (d.current() != null && d.current().getClass().getName().equals(launcher) && System.currentTimeMillis() < end) {
            d.settle(500);
        }
        d.settle(3000);
        return d;
    }

    /** Runs commands (one a line, as in a script) and returns the screen after the last. */
    public String run(String... lines) throws Exception {
        for (String line : lines) command(line);
        return screenText();
    }

    /** Closes every open activity, as when the app's process is swiped away. */
    public void close() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
    }

    /** Everything the app's text-to-speech engines have spoken, in order. */
    public List<String> spoken() {
        return spoken;
    }

    /** The requests to other apps (camera, gallery, browser, navigation...) not answered yet, oldest first. */
    public List<Intent> requests() {
        List<Intent> list = new ArrayList<>();
        for (External x : externals) list.add(x.intent);
        return list;
    }

    /** The activity on top, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    void session() throws Exception {
        printScreen();
        String script = System.getProperty("device.script", "");
        InputStream in = script.isEmpty() || script.equals("-") ? System.in : new FileInputStream(script);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!command(line)) continue;
            } catch (Throwable t) {
                System.out.println("! " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("!   at " + st[i]);
                settle(1000);
            }
            printScreen();
            if (stack.isEmpty()) { System.out.println("(the app has closed)"); break; }
        }
    }

    /** Creates the manifest's content providers at start, as the system does for an app's process. */
    @SuppressWarnings("unchecked")
    public static void installProviders(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        // A new process: FileProvider's cached roots of an earlier start (other directories) are gone.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (android.content.pm.ProviderInfo p : info.providers) {
            try {
                Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(p.name)).create(p);
            } catch (Throwable t) {
                // A provider that fails to create is printed and skipped, where on Android the
                // failure would end the app's process.
                System.out.println("  (provider " + p.name + " failed: " + t + ")");
            }
        }
    }

    void grantPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests, plus location, camera and notifications, is
        // granted up front. The app never sees a runtime prompt or a denial, as it could on a
        // phone.
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Runs one command; false when it printed its own answer and needs no screen print. */
    public boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String cmd = w[0].toLowerCase();
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (cmd) {
            case "tap": click(find(arg), false); break;
            case "hold": click(find(arg), true); break;
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View v = find(p[0]);
                if (v instanceof android.widget.TimePicker && p.length > 1) {
                    String[] hm = time(p[1]).split(":");
                    ((android.widget.TimePicker) v).setHour(Integer.parseInt(hm[0]));
                    ((android.widget.TimePicker) v).setMinute(Integer.parseInt(hm[1]));
                    break;
                }
                if (v instanceof android.widget.RatingBar && p.length > 1) {
                    // A finger on the N-th star.
                    android.widget.RatingBar rb = (android.widget.RatingBar) v;
                    float x = rb.getPaddingLeft() + (rb.getWidth() - rb.getPaddingLeft() - rb.getPaddingRight())
                            * (Float.parseFloat(p[1]) - 0.5f) / rb.getNumStars();
                    long t0 = SystemClock.uptimeMillis();
                    for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                        android.view.MotionEvent e = android.view.MotionEvent.obtain(t0, t0, action, x, rb.getHeight() / 2f, 0);
                        rb.dispatchTouchEvent(e);
                        e.recycle();
                    }
                    break;
                }
                if (!(v instanceof TextView)) throw new IllegalArgumentException(p[0] + " is no text field");
                ((TextView) v).setText(p.length > 1 ? p[1].replace("$code", codeFromNotification()) : "");
                break;
            }
            case "enter": {
                View v = find(arg);
                if (!(v instanceof TextView)) throw new IllegalArgumentException(arg + " is no text field");
                ((TextView) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                break;
            }
            case "select": {
                String[] p = arg.split("\\s+", 2);
                View v = find(p[0]);
                if (!(v instanceof AdapterView)) throw new IllegalArgumentException(p[0] + " is no list or spinner");
                AdapterView<?> av = (AdapterView<?>) v;
                int pos = -1;
                for (int i = 0; i < av.getCount() && pos < 0; i++) {
                    if (String.valueOf(av.getItemAtPosition(i)).equalsIgnoreCase(p[1])) pos = i;
                }
                if (pos < 0) pos = Integer.parseInt(p[1]);
                if (av instanceof Spinner) av.setSelection(pos);
                else av.performItemClick(av.getChildAt(pos - av.getFirstVisiblePosition()), pos, av.getItemIdAtPosition(pos));
                break;
            }
            case "back": back(); break;
            case "pull": pull(find(arg)); break;
            case "scroll": find(arg).scrollBy(0, 100000); break;
            case "menu": menu(arg); break;
            case "location": {
                String[] p = arg.split("[\\s,]+");
                location(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
                break;
            }
            case "push": push(arg); break;
            case "token": token(arg); break;
            case "notifs": listNotifications(); return false;
            case "notif": {
                List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
                Notification n = all.get(Integer.parseInt(arg) - 1);
                if (n.contentIntent == null) throw new IllegalStateException("that notification opens nothing");
                n.contentIntent.send();
                break;
            }
            case "image": image(new File(arg)); break;
            case "scan": scan(arg); break;
            case "submit": {
                String[] p = arg.split("\\s+", 2);
                submit((android.webkit.WebView) find(p[0]), p.length > 1 ? p[1] : "");
                break;
            }
            case "start": {
                String[] p = arg.split("\\s+", 2);
                String cls = p[0].startsWith(".") ? pkg + p[0] : p[0].contains(".") ? p[0] : pkg + "." + p[0];
                Intent i = new Intent().setClassName(pkg, cls);
                if (p.length > 1) i.setAction(Intent.ACTION_VIEW).setData(Uri.parse(p[1]));
                launch(i, null, null);
                break;
            }
            case "clock": {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(arg)));
                deliverAlarms(System.currentTimeMillis() + Long.parseLong(arg) * 60000);
                break;
            }
            case "wait": settle((long) (Double.parseDouble(arg) * 1000), true); return true;
            case "shot": shot(arg); return false;
            case "screen": break;
            default: System.out.println(HELP); return false;
        }
        settle(6000);
        return true;
    }

    // ---------------------------------------------------------------- the host's part

    Entry top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity is open");
        return stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, Intent forResult, Activity parent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(pkg)) {
                cn = new ComponentName(pkg, ri.activityInfo.name);
            }
        }
        Class<?> cls = null;
        if (cn != null) {
            try {
                cls = Class.forName(cn.getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        // Only activities of this app are opened. Another app's activity, or an intent nothing
        // resolves, is kept as a pending request, where Android would start that app or throw
        // ActivityNotFoundException.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            externals.add(new External(intent, parent, forResult != null));
            System.out.println("  (asks another app: " + describe(intent) + ")");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Launch modes from the manifest are not applied, so each start builds a new instance.
            // A matching CLEAR_TOP entry is always destroyed and rebuilt, even with
            // FLAG_ACTIVITY_SINGLE_TOP, where Android would pass the intent to the existing
            // instance through onNewIntent.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) destroy(stack.remove(stack.size() - 1));
                    break;
                }
            }
        }
        Entry below = stack.isEmpty() ? null : top();
        if (below != null) quietly(() -> below.controller.pause());
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        stack.add(new Entry(c, forResult, parent));
        c.setup();
        if (below != null) quietly(() -> below.controller.stop());
    }

    void destroy(Entry e) {
        quietly(() -> e.controller.pause());
        quietly(() -> e.controller.stop());
        quietly(() -> e.controller.destroy());
    }

    /** Follows what the app did: activities started or finished, services started. True if anything changed. */
    boolean transitions() {
        boolean changed = false;
        Map<Intent, ShadowActivity.IntentForResult> forResult = new HashMap<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            for (Entry e : new ArrayList<>(stack)) { // also what an activity just launched asked for in onCreate
                ShadowActivity.IntentForResult fr;
                while ((fr = shadowOf(e.get()).getNextStartedActivityForResult()) != null) forResult.put(fr.intent, fr);
            }
            ShadowActivity.IntentForResult r = null;
            for (Map.Entry<Intent, ShadowActivity.IntentForResult> m : forResult.entrySet()) {
                if (m.getKey().filterEquals(next)) { r = m.getValue(); forResult.remove(m.getKey()); break; }
            }
            Activity parent = stack.isEmpty() ? null : top().get();
            launch(next, r == null ? null : r.intent, parent);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(service);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.get().isFinishing() && !e.get().isDestroyed()) continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int code = shadowOf(e.get()).getResultCode();
            Intent data = shadowOf(e.get()).getResultIntent();
            destroy(e);
            if (e.startIntent != null && e.parent != null && !e.parent.isDestroyed()) {
                shadowOf(e.parent).receiveResult(e.startIntent, code, data);
            }
            if (wasTop && !stack.isEmpty()) {
                Entry t = top();
                quietly(() -> t.controller.restart());
                quietly(() -> t.controller.resume());
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (!Service.class.isAssignableFrom(cls)) return;
            // A started service is created and given one start command, then kept: stopSelf does
            // not destroy it here. A service that throws is printed and skipped instead of
            // crashing the app.
            services.add(Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, services.size() + 1).get());
        } catch (Throwable t) {
            System.out.println("  (service " + intent.getComponent() + " failed: " + t + ")");
        }
    }

    /** Idles the main looper in small steps, following transitions, until the screen is quiet or maxMs pass. */
    void settle(long maxMs) throws InterruptedException {
        settle(maxMs, false);
    }

    /** full: keeps idling for the whole time (a slow reply may still be on its way while the screen is quiet). */
    void settle(long maxMs, boolean full) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs, quietSince = System.currentTimeMillis();
        String last = "";
        int n = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            if (transitions() | speech()) quietSince = System.currentTimeMillis();
            if (++n % 10 == 0) {
                String now = screenText();
                if (!now.equals(last)) { last = now; quietSince = System.currentTimeMillis(); }
                else if (networkBusy()) quietSince = System.currentTimeMillis();
                else if (!full && System.currentTimeMillis() - quietSince > 600 && shadowOf(Looper.getMainLooper()).isIdle()
                        && !now.contains("[txWait]")) break; // the app's loader shows while a request is out
            }
        }
    }

    /** True while a thread is fetching over the network (Volley, OkHttp, Picasso, HttpURLConnection). */
    static boolean networkBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("com.android.volley.toolbox.BasicNetwork") || c.startsWith("com.squareup.picasso.BitmapHunter")
                        || c.startsWith("okhttp3.internal.connection") || c.startsWith("sun.net.www.protocol.http")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text-to-speech engine's part: binds each new TextToSpeech (onInit) and notes what they speak. */
    boolean speech() {
        boolean changed = false;
        // Only the newest TextToSpeech instance is looked at on each step. An engine that is
        // created and replaced within one 10 ms step is never bound.
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last != null && !speechEngines.containsKey(last)) {
            speechEngines.put(last, 0);
            TextToSpeech.OnInitListener l = shadowOf(last).getOnInitListener();
            // Initialisation is reported as successful at once, whatever engine or locale the app
            // asked for.
            if (l != null) l.onInit(TextToSpeech.SUCCESS);
            changed = true;
        }
        for (Map.Entry<TextToSpeech, Integer> e : speechEngines.entrySet()) {
            List<String> said = shadowOf(e.getKey()).getSpokenTextList();
            if (said.size() > e.getValue()) {
                spoken.addAll(said.subList(e.getValue(), said.size()));
                e.setValue(said.size());
                changed = true;
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- finding and acting on views

    /** The top activity's window and the windows above it (dialogs, popups); activities below are hidden. */
    List<View> windows() {
        List<View> all = new ArrayList<>();
        List<View> below = new ArrayList<>();
        for (int i = 0; i < stack.size() - 1; i++) below.add(stack.get(i).get().getWindow().getDecorView());
        Activity top = current();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (below.contains(v)) continue;
            Activity owner = owner(v.getContext());
            if (owner != null && owner != top) continue; // a dialog of an activity below, or one left by a closed one
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && v.getWindowVisibility() == View.VISIBLE) all.add(v);
        }
        return all;
    }

    static Activity owner(Context c) {
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    View find(String token) {
        List<View> ws = windows();
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(\\w+)#(\\d+)").matcher(token);
        if (nth.matches()) {
            // ID#N: the N-th shown view with that id (rows of a list), topmost window first.
            List<View> found = new ArrayList<>();
            int id = app.getResources().getIdentifier(nth.group(1), "id", pkg);
            for (int i = ws.size() - 1; i >= 0; i--) collect(ws.get(i), id, found);
            int n = Integer.parseInt(nth.group(2));
            if (id != 0 && n >= 1 && n <= found.size()) return found.get(n - 1);
        }
        int[] ids = {app.getResources().getIdentifier(token, "id", pkg), app.getResources().getIdentifier(token, "id", "android")};
        for (int i = ws.size() - 1; i >= 0; i--) {
            View root = ws.get(i);
            for (int id : ids) {
                View v = id == 0 ? null : root.findViewById(id);
                if (v != null && v.isShown()) return v;
            }
            View v = findText(root, token, true);
            if (v == null) v = findText(root, token, false);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing on screen is called " + token + "\n" + screenText());
    }

    void collect(View v, int id, List<View> into) {
        if (!v.isShown()) return;
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
    }

    View findText(View v, String text, boolean exact) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (exact ? t.equalsIgnoreCase(text) : t.toLowerCase().contains(text.toLowerCase())) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text, exact);
                if (r != null) return r;
            }
        }
        return null;
    }

    void click(View v, boolean longPress) {
        if (v instanceof android.widget.AbsSeekBar && !longPress) {
            touch(v);
            return;
        }
        View target = v;
        while (target != null) {
            if (target.getParent() instanceof AdapterView && !(target.getParent() instanceof Spinner)) {
                AdapterView<?> av = (AdapterView<?>) target.getParent();
                int pos = av.getPositionForView(target);
                if (longPress) {
                    if (target.isLongClickable() && target.performLongClick()) return;
                    AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
                    if (l != null) l.onItemLongClick(av, target, pos, av.getItemIdAtPosition(pos));
                } else if (!target.hasOnClickListeners()) {
                    av.performItemClick(target, pos, av.getItemIdAtPosition(pos));
                } else {
                    target.performClick();
                }
                return;
            }
            if (longPress ? target.isLongClickable() : (target.isClickable() || target.hasOnClickListeners())) break;
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null && !longPress && inRecyclerView(v)) {
            touch(v);
            return;
        }
        if (target == null) target = v;
        if (longPress) target.performLongClick();
        else target.performClick();
    }

    /** The back key goes to the window in front: a dialog or popup over the screen, else the activity. */
    void back() {
        List<View> ws = windows();
        View front = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        if (front == null || front == top().get().getWindow().getDecorView()) {
            // The activity gets onBackPressed directly, not a key event, so its own onKeyDown or
            // dispatchKeyEvent does not see this back.
            top().get().onBackPressed();
            return;
        }
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static boolean inRecyclerView(View v) {
        for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p instanceof androidx.recyclerview.widget.RecyclerView) return true;
        }
        return false;
    }

    /** A finger's tap (down, up) at the view's centre: rows that only a list's touch listeners answer. */
    static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        v.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Pulls a list down until it refreshes, as a finger drag on the swipe-to-refresh layout does. */
    void pull(View v) throws Exception {
        while (v != null && !(v instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new IllegalArgumentException("that is no pull-to-refresh list");
        Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        Object l = f.get(v);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) v).setRefreshing(true);
        if (l != null) ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) l).onRefresh();
    }

    /** An app of the phone (Maps, the camera) with an activity that takes the action (and the data scheme). */
    void installApp(String pkgName, String activity, String action, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName c = new ComponentName(pkgName, pkgName + "." + activity);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    void menu(String token) {
        Activity a = top().get();
        int id = app.getResources().getIdentifier(token, "id", pkg);
        if (id == 0 && shadowOf(a).getOptionsMenu() != null) {
            android.view.Menu m = shadowOf(a).getOptionsMenu();
            for (int i = 0; i < m.size(); i++) {
                if (String.valueOf(m.getItem(i).getTitle()).equalsIgnoreCase(token)) id = m.getItem(i).getItemId();
            }
        }
        if (id == 0) throw new IllegalArgumentException("no menu item " + token);
        shadowOf(a).clickMenuItem(id);
    }

    /** "HH:mm" as given, or "$time+N": the wall-clock time N minutes from now. */
    static String time(String text) {
        if (!text.startsWith("$time")) return text;
        long at = System.currentTimeMillis() + 60000L * Integer.parseInt(text.substring(5).replace("+", "").trim());
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(at));
    }

    /**
     * Wall-clock alarms (RTC, alarm clock) due by the given time fire at their time, in order, as the system fires
     * them. The app reads the real wall clock, so the device waits until each one is due before it fires it.
     */
    void deliverAlarms(long until) throws Exception {
        ShadowAlarmManager am = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        while (true) {
            ShadowAlarmManager.ScheduledAlarm next = null;
            for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
                // Only wall-clock alarms fire here. Elapsed-realtime alarms stay scheduled, while
                // a phone would fire them too.
                boolean wall = a.getType() == android.app.AlarmManager.RTC || a.getType() == android.app.AlarmManager.RTC_WAKEUP;
                if (wall && a.getTriggerAtMs() <= until && (next == null || a.getTriggerAtMs() < next.getTriggerAtMs())) next = a;
            }
            if (next == null) return;
            long wait = next.getTriggerAtMs() - System.currentTimeMillis();
            if (wait > 0) System.out.println("  (waiting " + (wait / 1000 + 1) + " s for the alarm at "
                    + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(next.getTriggerAtMs())) + ")");
            while (System.currentTimeMillis() < next.getTriggerAtMs()) settle(Math.min(1000, next.getTriggerAtMs() - System.currentTimeMillis() + 1));
            am.fireAlarm(next);
            settle(2500);
        }
    }

    // ---------------------------------------------------------------- what the phone brings in

    void location(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            // Each simulated fix reports 5 m accuracy and is posted to the GPS and network
            // providers at the same moment.
            l.setAccuracy(5f);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** push key=value key="two words" ...: a data message to the app's messaging service. */
    @SuppressWarnings("unchecked")
    void push(String arg) throws Exception {
        RemoteMessage.Builder b = new RemoteMessage.Builder("device@fcm.stand-in");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(\"([^\"]*)\"|(\\S*))").matcher(arg);
        while (m.find()) b.addData(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        Class<?> cls = Class.forName(pkg + ".firebase.MyFirebaseMessagingService");
        // A fresh service instance is built for each message and is never destroyed afterwards.
        Service s = Robolectric.buildService((Class<? extends Service>) cls).create().get();
        cls.getMethod("onMessageReceived", RemoteMessage.class).invoke(s, b.build());
    }

    /** token TEXT: the messaging service is handed a new registration token, as Firebase does on a refresh. */
    @SuppressWarnings("unchecked")
    void token(String token) throws Exception {
        Class<?> cls = Class.forName(pkg + ".firebase.MyFirebaseMessagingService");
        Service s = Robolectric.buildService((Class<? extends Service>) cls).create().get();
        cls.getMethod("onNewToken", String.class).invoke(s, token);
    }

    NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The code in the newest SMS: notifications are kept unordered, the SMS stand-in numbers them upwards. */
    String codeFromNotification() {
        String code = "";
        int newest = Integer.MIN_VALUE;
        for (android.service.notification.StatusBarNotification s : notificationManager().getActiveNotifications()) {
            Notification n = s.getNotification();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4,8}")
                    .matcher(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if ("SMS".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && s.getId() > newest && m.find()) {
                newest = s.getId();
                code = m.group();
            }
        }
        return code;
    }

    void listNotifications() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        if (all.isEmpty()) System.out.println("  (no notifications)");
        for (int i = 0; i < all.size(); i++) {
            Notification n = all.get(i);
            System.out.println("  " + (i + 1) + ". " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Answers the newest camera or gallery request with an image file, as the camera or gallery app would. */
    void image(File file) throws Exception {
        for (int i = externals.size() - 1; i >= 0; i--) {
            External x = externals.get(i);
            Intent req = x.intent;
            if (Intent.ACTION_CHOOSER.equals(req.getAction()) && req.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
                req = req.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            String action = req.getAction();
            boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
            boolean gallery = Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)
                    || Intent.ACTION_OPEN_DOCUMENT.equals(action);
            if (!camera && !gallery) continue;
            externals.remove(i);
            Intent data = new Intent();
            if (camera) {
                Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (out != null && "content".equals(out.getScheme())) {
                    Files.write(providerFile(out).toPath(), Files.readAllBytes(file.toPath()));
                } else if (out != null) {
                    try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                        os.write(Files.readAllBytes(file.toPath()));
                    }
                } else {
                    // With no output URI, the full decoded image goes into "data", where a camera
                    // app returns only a small thumbnail there.
                    data.putExtra("data", BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } else {
                // The gallery answer is a file URI to a copy in the app's cache, where gallery
                // apps hand back content URIs.
                File copy = new File(app.getCacheDir(), "picked_" + SystemClock.uptimeMillis() + "_" + file.getName());
                Files.copy(file.toPath(), copy.toPath());
                data.setData(Uri.fromFile(copy));
            }
            if (x.forResult && x.parent != null) shadowOf(x.parent).receiveResult(x.intent, Activity.RESULT_OK, data);
            return;
        }
        throw new IllegalStateException("no camera or gallery request is pending");
    }

    /** The file behind a FileProvider URI of the app, which the camera app writes (a stream through the
     *  content resolver needs java.io opened to Robolectric on Java 17). */
    File providerFile(Uri uri) throws Exception {
        java.lang.reflect.Method paths = androidx.core.content.FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
        paths.setAccessible(true);
        Object strategy = paths.invoke(null, app, uri.getAuthority());
        java.lang.reflect.Method file = strategy.getClass().getDeclaredMethod("getFileForUri", Uri.class);
        file.setAccessible(true);
        return (File) file.invoke(strategy, uri);
    }

    /** Hands a text to the screen's barcode view as what its camera read. */
    void scan(String text) throws Exception {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            BarcodeView bv = findBarcodeView(ws.get(i));
            if (bv == null) continue;
            Field f = BarcodeView.class.getDeclaredField("callback");
            f.setAccessible(true);
            BarcodeCallback cb = (BarcodeCallback) f.get(bv);
            if (cb == null) throw new IllegalStateException("the barcode view is not decoding");
            // Every scan is reported as a QR code with no raw bytes and no result points.
            cb.barcodeResult(new BarcodeResult(new com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE), null));
            return;
        }
        throw new IllegalStateException("no barcode view on screen");
    }

    BarcodeView findBarcodeView(View v) {
        if (!v.isShown()) return null;
        if (v instanceof BarcodeView) return (BarcodeView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BarcodeView r = findBarcodeView(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- output

    void shot(String name) throws Exception {
        List<View> ws = windows();
        if (ws.isEmpty()) throw new IllegalStateException("nothing on screen");
        View root = ws.get(0).getRootView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View w : ws) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("device.screens", "target/screens"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("  (saved " + out.getPath() + ")");
    }

    void printScreen() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (External x : externals) System.out.println("pending request to another app: " + describe(x.intent));
        for (; spokenPrinted < spoken.size(); spokenPrinted++) System.out.println("speaks: " + spoken.get(spokenPrinted));
        System.out.print(screenText());
        System.out.flush();
    }

    public String screenText() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(stack.isEmpty() ? "(no activity)" : top().get().getClass().getName()).append('\n');
        for (View w : windows()) {
            if (!stack.isEmpty() && w == top().get().getWindow().getDecorView()) sb.append("-- screen\n");
            else sb.append("-- window ").append(w.getClass().getSimpleName()).append('\n');
            describe(w, sb, 0);
        }
        return sb.toString();
    }

    void describe(View v, StringBuilder sb, int lines) {
        if (!v.isShown() || sb.length() > 20000) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
            } catch (Exception e) {
                id = "";
            }
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            String s = text == null ? "" : text.toString().replace('\n', ' ').trim();
            if (s.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) s = "(" + ((EditText) v).getHint() + ")";
            if (v instanceof CompoundButton) s += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
            if (!s.isEmpty() || !id.isEmpty()) sb.append("  ").append(id).append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
        } else if (v instanceof android.webkit.WebView) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
            sb.append("  ").append(id).append("WebView: ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl())
                    .append(page == null ? "" : " | " + page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        } else if (!id.isEmpty() && (v.isClickable() || v instanceof ImageView || v instanceof Spinner)) {
            sb.append("  ").append(id).append(v.getClass().getSimpleName());
            if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) sb.append(": ").append(((Spinner) v).getSelectedItem());
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, lines);
        }
    }

    /** The page's form sent as its submit button does (fields NAME=VALUE joined by &, POSTed to the page's URL); the reply page is shown. */
    void submit(android.webkit.WebView web, String fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String f : fields.split("&")) {
            String[] kv = f.split("=", 2);
            body.append(body.length() == 0 ? "" : "&").append(Uri.encode(kv[0])).append('=').append(Uri.encode(kv.length > 1 ? kv[1] : ""));
        }
        String url = shadowOf(web).getLastLoadedUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The form fields are posted straight over HTTP, so the page's own form handling and
            // scripts never run. The reply is shown through loadDataWithBaseURL, so
            // getLastLoadedUrl still gives the form's page.
            web.loadDataWithBaseURL(url, new String(in.readAllBytes(), "UTF-8"), "text/html", "utf-8", null);
        }
    }

    static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        if (i.getComponent() != null) sb.append(' ').append(i.getComponent().getClassName());
        return sb.toString();
    }

    interface Step { void run() throws Exception; }

    static void quietly(Step s) {
        try {
            // Exceptions from lifecycle steps are swallowed here, where on Android they would
            // crash the app.
            s.run();
        } catch (Throwable ignored) {
            // a lifecycle step the activity is already past
        }
    }
}
