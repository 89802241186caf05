/*
 * Drives the main screen's list, which sits under a three-tab grid, against the rule's stub
 * server. On the first tab the list shows ten rows, a pull with false adds an eleventh and a pull
 * with true brings it back to ten. Switching tabs replaces the rows, and the third tab uses a
 * different row layout. The plus button shows or hides three menu entries. Because the menu
 * changes visibility on the main looper, settle() must run before visibility is read or an entry
 * is clicked. NewScreensTest reuses settle().
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitHint;
import static com.example.administrator.zgscsc.StubServerRule.awaitLoaded;
import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FacaigouActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FafenxiangActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FagongjiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FabuTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own
     * StubServerRule instance.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Lets the publish menu finish showing or hiding its entries. */
    static void settle() {
        // Moves Robolectric's main-looper clock forward 200 ms and runs every task due in that
        // time. If the menu took longer than that to show or hide, the visibility checks would
        // still see the old state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void purchaseSupplyAndShareListsPageByTab() {
        MainActivity_Zgscsc main = Robolectric.buildActivity(MainActivity_Zgscsc.class).setup().get();
        ListView list = main.findViewById(R.id.lv_fbgy_item);
        GridView tabs = main.findViewById(R.id.gv_fbgy_item);
        // waitFor polls until the condition holds. The first page of this tab fills ten rows.
        waitFor(() -> list.getCount() == 10);
        assertEquals("求购甲鱼苗", column(list, R.id.tv_fb_gc_item_title).get(0));
        assertEquals("5500元", column(list, R.id.tv_fb_gc_item_purchase).get(0));
        // A pull with false asks for the next page, which for this tab adds only one row (10 + 1 =
        // 11).
        pull(main.findViewById(R.id.srl_control), false);
        waitFor(() -> list.getCount() == 11);
        // A pull with true drops the loaded pages and reloads the first page, so the count falls
        // back to ten.
        pull(main.findViewById(R.id.srl_control), true);
        waitFor(() -> list.getCount() == 10);
        // Checks that a second load-more after the refresh again yields the eleventh row, so
        // paging restarted from the first page.
        pull(main.findViewById(R.id.srl_control), false);
        waitFor(() -> list.getCount() == 11);

        row(tabs, 1).findViewById(R.id.ll_fl_item).performClick();
        awaitLoaded();
        // The second tab lists two items. Waiting on the titles rather than the count avoids
        // reading rows left from the first tab.
        waitFor(() -> column(list, R.id.tv_fb_gc_item_title).equals(Arrays.asList("出售大闸蟹", "出售鲜活草鱼")));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cv_fb_gc_item_gy_sp).getVisibility());

        row(tabs, 2).findViewById(R.id.ll_fl_item).performClick();
        // The null check matters because the count alone could match while rows still use the
        // purchase layout. In that layout findViewById returns null for the share title.
        waitFor(() -> list.getCount() == 3 && row(list, 0).findViewById(R.id.tv_fb_fx_item_title) != null);
        assertEquals(Arrays.asList("草鱼病防治心得", "冬季增氧经验分享", "自制鱼竿转让"), column(list, R.id.tv_fb_fx_item_title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_fb_fx_item_gy_tp).getVisibility());
    }

    @Test
    public void aTabTappedWithNoNetworkShowsNoRowsOfTheLastTab() throws Exception {
        MainActivity_Zgscsc main = Robolectric.buildActivity(MainActivity_Zgscsc.class).setup().get();
        ListView list = main.findViewById(R.id.lv_fbgy_item);
        // getChildCount counts rows actually laid out in the list, not adapter items. That is why
        // the empty check below compares the same measure.
        waitFor(() -> list.getChildCount() == 10);
        // Every request after this call fails, so the tab tap below gets no data.
        rule.offline();
        row(main.findViewById(R.id.gv_fbgy_item), 2).findViewById(R.id.ll_fl_item).performClick();
        assertEquals("请检查网络", awaitHint());
        // The failed tab switch still clears the rows of the previous tab instead of leaving them
        // on screen.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void plusButtonOpensAndClosesTheMenuWhoseEntriesOpenTheirForms() {
        MainActivity_Zgscsc main = Robolectric.buildActivity(MainActivity_Zgscsc.class).setup().get();
        // Drains the permission request intent so that later getNextStartedActivity calls return
        // only the form intents.
        shadowOf(main).getNextStartedActivity();//the location permission request
        View plus = main.findViewById(R.id.iv_fabugongying_fabu);
        int[] entries = {R.id.tv_fabugongying_fcg, R.id.tv_fabugongying_fgy, R.id.tv_fabugongying_fxjy};
        Class<?>[] forms = {FacaigouActivity.class, FagongjiActivity.class, FafenxiangActivity.class};
        plus.performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fabugongying_fxjy).getVisibility());
        plus.performClick();
        settle();
        // A second tap on plus hides the entries with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_fabugongying_fxjy).getVisibility());
        // entries and forms are parallel arrays: entry i must start forms[i].
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // A hidden entry starts nothing when clicked.
            assertNull(shadowOf(main).getNextStartedActivity());
            plus.performClick();
            settle();
            main.findViewById(entries[i]).performClick();
            settle();
            assertEquals(forms[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Opening a form also hides the entry again, so the next pass has to open the menu
            // first.
            assertEquals(View.INVISIBLE, main.findViewById(entries[i]).getVisibility());
        }
    }
}
