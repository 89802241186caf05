package com.example.administrator.zgscsc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.administrator.zgscsc.dialog.LoadingDialog;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Starts the stand-in server on a free port for each test, points the app at it and logs in
 * user 1, as the larger app's login would; with helpers to wait for answers and read screens.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;
    private HttpServer holder;
    private final CountDownLatch release = new CountDownLatch(1);
    /** How many requests the server of holding() keeps waiting now. */
    public final AtomicInteger held = new AtomicInteger();

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0);
        Api.sUrl = server.url();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_id", "1").commit();
    }

    @Override
    protected void after() {
        server.stop();
        release.countDown();
        if (holder != null) {
            holder.stop(0);
        }
    }

    /** Points the app at a closed port, so its requests fail as with no network. */
    public void offline() throws Exception {
        StubServer closed = new StubServer(0);
        closed.stop();
        Api.sUrl = closed.url();
    }

    /**
     * Points the app at a server that keeps each request waiting until the returned latch is
     * released, and then answers it with this status and body.
     */
    public CountDownLatch holding(int status, String body) throws IOException {
        holder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        holder.createContext("/", exchange -> {
            held.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            held.decrementAndGet();
        });
        holder.start();
        Api.sUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + holder.getAddress().getPort() + "/";
        return release;
    }

    /** Posts a request to the stand-in as the app would, and returns its answer. */
    public JSONObject post(String api, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + api).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject(json).put("appId", Api.sApp_Id).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The newest request the app sent to this path. */
    public JSONObject sent(String api) {
        return server.lastRequest.get("/" + api);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this many milliseconds, as answers come in. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The text of the newest hint dialog shown, or null when none was. */
    public static String hint() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView text = dialogs.get(i).findViewById(R.id.tv_hint_dialog);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** Waits until every loading dialog is closed, that is every request of the screen answered. */
    public static void awaitLoaded() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** Waits for a hint dialog and returns its text. */
    public static String awaitHint() {
        waitFor(() -> hint() != null);
        return hint();
    }

    /** Pulls a refresh layout down (refresh) or, with its scroll view at the bottom, up (load more). */
    public static void pull(View layout, boolean down) {
        ((ViewGroup) layout).getChildAt(0).scrollTo(0, down ? 0 : 1 << 20);
        float dy = down ? 200 : -200;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The text of the view with this id in each row the list's adapter makes. */
    public static List<String> column(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    /** Opens the screen that the caller started last, with the caller's intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity caller) throws ClassNotFoundException {
        return StubServerRule.<T>open(shadowOf(caller).getNextStartedActivity()).get();
    }

    /** Opens the screen that the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Types the texts into the fields with these ids, in order. */
    public static void fill(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** The row the list's adapter makes at this position. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
