/*
 * Tests screens against failures. It covers no network, a failed next-page load, and answers that
 * arrive after the screen has closed. It also checks that each screen keeps a single Volley queue
 * whose network threads end when the screen closes. Threads are counted across the whole JVM, so
 * each check compares against the count taken before the screen opened. The rule's holding server
 * and its held counter let a test close a screen while that screen's request is still waiting for
 * an answer.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitHint;
import static com.example.administrator.zgscsc.StubServerRule.hint;
import static com.example.administrator.zgscsc.StubServerRule.open;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.runFor;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.NetworkDispatcher;
import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.FjmmActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.FjmmXqActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi.ShuichanjidiActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShuihuoyunshuActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.woyaochiyu.CaidanActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbWdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The Volley network threads running now. */
    private static long dispatchers() {
        // Counts every live NetworkDispatcher in the JVM, including threads of earlier queues that
        // are still ending. That is why callers compare against a baseline rather than a fixed
        // number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void aScreenWithNoServerShowsTheNetworkHint() throws Exception {
        // Switched to the closed port before the screen is built, so the request sent during setup
        // already fails with a network error.
        rule.offline();
        Robolectric.buildActivity(YddbActivity.class).setup();
        assertEquals("请检查网络", awaitHint());
    }

    /** Loads the screen three times: one queue's four threads carry every request, and they end when it closes. */
    private static void oneQueue(Intent intent, Consumer<Activity> reload) throws ClassNotFoundException {
        // Taken before the screen opens, so threads of other queues cancel out of the comparison
        // below.
        long before = dispatchers();
        ActivityController<Activity> screen = open(intent);
        reload.accept(screen.get());
        reload.accept(screen.get());
        // Volley's default queue starts four network dispatchers. Exactly four more threads after
        // one load and two reloads therefore means a single queue; a queue per request would give
        // twelve. The class name is the assert message, so a failure names the screen.
        assertEquals(intent.getComponent().getClassName(), before + 4, dispatchers());
        screen.pause().stop().destroy();
        // Dispatcher threads end asynchronously after the queue stops. waitFor gives them up to
        // ten seconds instead of checking at once.
        waitFor(() -> dispatchers() == before);
    }

    @Test
    public void eachScreenKeepsOneRequestQueueUntilItCloses() throws Exception {
        Intent[] refreshed = {new Intent(app, FjmmActivity.class), new Intent(app, FjmmXqActivity.class).putExtra("type", "1").putExtra("sell_id", "1"),
                new Intent(app, JsttActivity.class), new Intent(app, ShuichanjidiActivity.class).putExtra("id", "1"), new Intent(app, YddbActivity.class),
                new Intent(app, YddbWdActivity.class), new Intent(app, MainActivity_Zgscsc.class)};
        for (Intent intent : refreshed) {
            // For each of these screens, pulling the srl_control refresh layout down triggers a
            // reload.
            oneQueue(intent, screen -> pull(screen.findViewById(R.id.srl_control), true));
        }
        // Two screens reload another way: the menu by clicking a category row, and
        // ShuihuoyunshuActivity by clicking tv_shuihuoyunshu_zhz.
        oneQueue(new Intent(app, CaidanActivity.class).putExtra("shangjia_id", "1"),
                screen -> row((GridView) screen.findViewById(R.id.gv_caidan), 1).findViewById(R.id.ll_fl_item).performClick());
        oneQueue(new Intent(app, ShuihuoyunshuActivity.class), screen -> screen.findViewById(R.id.tv_shuihuoyunshu_zhz).performClick());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        FjmmXqTest.commentTenTimes(rule);
        Intent[] paged = {new Intent(app, FjmmActivity.class), new Intent(app, FjmmXqActivity.class).putExtra("type", "1").putExtra("sell_id", "1"),
                new Intent(app, JsttActivity.class), new Intent(app, ShuichanjidiActivity.class).putExtra("id", "1"),
                new Intent(app, YddbWdActivity.class), new Intent(app, MainActivity_Zgscsc.class)};
        // paged, apis and lists are paired by index: screen i loads its list from apis[i] into the
        // view lists[i].
        String[] apis = {Api.sNearby, Api.sFishingPolePing, Api.sProbeList, Api.sAquaculture, Api.sAgencyList, Api.sPublishSupplyList};
        int[] lists = {R.id.mgv_fjmm, R.id.mgv_fjmm_xq_pl, R.id.lv_jstt_item, R.id.mgv_scjd_wnyx, R.id.mgv_yddb, R.id.lv_fbgy_item};
        for (int i = 0; i < paged.length; i++) {
            Api.sUrl = rule.server.url();
            // Clears the dialogs recorded by the previous round, so awaitHint below can only find
            // a hint from this screen.
            ShadowDialog.reset();
            Activity screen = open(paged[i]).get();
            AdapterView<?> list = screen.findViewById(lists[i]);
            // Ten rows means the first page has arrived.
            waitFor(() -> list.getCount() == 10);
            // Lets every request sent at start be answered before the server is taken away, so
            // only the load-more request fails.
            runFor(500);//the answers to all start requests
            rule.offline();
            pull(screen.findViewById(R.id.srl_control), false);
            assertEquals("请检查网络", awaitHint());
            Api.sUrl = rule.server.url();
            pull(screen.findViewById(R.id.srl_control), false);
            runFor(500);
            // The retry after the failed load still asks for page "2". A screen that had advanced
            // its page counter on the failure would ask for "3" and skip a page.
            assertEquals(apis[i], "2", rule.sent(apis[i]).optString("page"));
        }
    }

    /** Closes the screen while its request waits at the server, then lets the answer come. */
    private void closeBeforeTheAnswer(ActivityController<?> screen, CountDownLatch release) {
        // held reaches 1 only once the request is waiting at the holding server. The screen is
        // therefore closed with its request still open.
        waitFor(() -> rule.held.get() == 1);
        screen.pause().stop().destroy();
        // The server is released only after destroy, so the answer arrives at a closed screen. The
        // waits that follow let it come back and give any callback time to run on the looper.
        release.countDown();
        waitFor(() -> rule.held.get() == 0);
        runFor(300);
    }

    @Test
    public void aFailureThatComesAfterTheScreenClosedShowsNothing() throws Exception {
        // A 500 status makes Volley report a failure. If the error listener still ran after
        // onDestroy, it would show a hint.
        CountDownLatch release = rule.holding(500, "");
        closeBeforeTheAnswer(Robolectric.buildActivity(JsttActivity.class).setup(), release);
        // No hint was recorded, so the cancelled request's error listener never ran.
        assertNull(hint());
    }

    @Test
    public void aListThatComesAfterTheBoardClosedIsDropped() throws Exception {
        CountDownLatch release = rule.holding(200, "{\"code\": 1, \"msg\": \"成功\", \"data\": []}");
        // There is no assertion: the test passes if an empty list arriving after the main screen's
        // destroy throws nothing while the looper runs.
        closeBeforeTheAnswer(Robolectric.buildActivity(MainActivity_Zgscsc.class).setup(), release);
    }
}
