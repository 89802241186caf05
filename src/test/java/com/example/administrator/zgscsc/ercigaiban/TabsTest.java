/*
 * Checks that three screens with a tab grid restore their tab when rebuilt from the same intent.
 * reopenedTab taps a tab and waits for the list to change, then destroys the screen and builds a
 * new one. It returns the tab painted in the theme colour, using JsttTest.tabColor to read each
 * tab. Each call is paired with the type the list request sent, which must match the highlighted
 * tab. The expected indexes are not the tapped ones: JsttActivity taps 0 and expects 1, while the
 * other two screens tap 1 and expect 0.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.woyaochiyu.CaidanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Picks the tab once its list shows, leaves the screen once the tab's list shows, reopens it and returns the tab it highlights. */
    private static int reopenedTab(Intent intent, Class<? extends Activity> screen, int tabsId, int tab, int listId) {
        ActivityController<? extends Activity> first = Robolectric.buildActivity(screen, intent).setup();
        AdapterView<?> list = first.get().findViewById(listId);
        // The first load comes from the screen's starting tab; its row count is kept so a
        // different count can show that the tapped tab's data arrived. This relies on the two tabs
        // holding different numbers of rows.
        waitFor(() -> list.getCount() > 0);
        int before = list.getCount();
        row(first.get().findViewById(tabsId), tab).findViewById(R.id.ll_fl_item).performClick();
        waitFor(() -> list.getCount() != before);
        // The first instance is taken through pause, stop and destroy before the second is built,
        // so the second starts from the intent alone.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(screen, intent).setup().get();
        AdapterView<?> reopened = second.findViewById(listId);
        waitFor(() -> reopened.getCount() > 0);
        GridView tabs = second.findViewById(tabsId);
        int theme = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.theme);
        // Returns the first tab whose colour equals the theme colour; -1 means none is
        // highlighted, which fails the caller's assertion.
        for (int i = 0; i < tabs.getCount(); i++) {
            if (JsttTest.tabColor(tabs, i) == theme) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aReopenedScreenHighlightsTheTabItLoads() {
        Intent jstt = new Intent(RuntimeEnvironment.getApplication(), JsttActivity.class);
        assertEquals(1, reopenedTab(jstt, JsttActivity.class, R.id.gv_jstt_hint, 0, R.id.lv_jstt_item));
        assertEquals("2", rule.sent(Api.sProbeList).optString("type"));
        // CaidanActivity needs a shangjia_id extra to load its menu, so this intent carries one.
        Intent caidan = new Intent(RuntimeEnvironment.getApplication(), CaidanActivity.class).putExtra("shangjia_id", "1");
        assertEquals(0, reopenedTab(caidan, CaidanActivity.class, R.id.gv_caidan, 1, R.id.mgv_caidan_lb));
        assertEquals("1", rule.sent(Api.sMenuList).optString("type"));
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity_Zgscsc.class);
        assertEquals(0, reopenedTab(main, MainActivity_Zgscsc.class, R.id.gv_fbgy_item, 1, R.id.lv_fbgy_item));
        assertEquals("2", rule.sent(Api.sPublishSupplyList).optString("type"));
    }
}
