/*
 * Tests the errand list screen and the "my errands" screen against the stubbed server. The first
 * test checks a full first page of ten rows with their status and tip text, and that a refresh
 * keeps ten rows. It also checks that an errand posted straight to the server shows first after
 * pause and resume, and that two views open the publish and mine screens. The second test checks
 * that the screen starts on the take tab (type "2") and that load-more adds a row. It also checks
 * that resuming reloads page one, and that the mine tab shows its own two rows, which a refresh
 * leaves at two.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitLoaded;
import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.runFor;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbFbActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbWdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YddbTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void errandsShowStatusAndTipAndReloadOnReturn() throws Exception {
        ActivityController<YddbActivity> controller = Robolectric.buildActivity(YddbActivity.class).setup();
        YddbActivity activity = controller.get();
        GridView errands = activity.findViewById(R.id.mgv_yddb);
        // Ten rows is a full first page, so the wait ends only once that page is shown.
        waitFor(() -> errands.getCount() == 10);
        assertEquals(Arrays.asList("已接单", "接单", "完成"), column(errands, R.id.tv_yddb_item_status).subList(0, 3));
        assertEquals("小费6", column(errands, R.id.tv_yddb_item_tip_price).get(0));
        // From the assertions in both tests, true pulls for a refresh and false for load-more;
        // here a refresh must replace the ten rows, not add to them.
        pull(activity.findViewById(R.id.srl_control), true);
        awaitLoaded();
        assertEquals(10, errands.getCount());

        // The errand is added through the rule rather than the app's own screen, so only a reload
        // can bring it into the grid; pause and resume are expected to cause that reload.
        rule.post(Api.sAddAgency, "{\"user_id\": \"2\", \"buy_goods\": \"鱼食\", \"buy_address\": \"a\", \"shou_address\": \"b\", \"conduct_time\": \"c\", \"tip_price\": \"3\"}");
        controller.pause().resume();
        // The new errand is expected at row 0, ahead of the older ones.
        waitFor(() -> column(errands, R.id.tv_yddb_item_buy_goods).get(0).equals("鱼食"));

        activity.findViewById(R.id.iv_yddb_fbdb).performClick();
        assertEquals(YddbFbActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_yddb_wd).performClick();
        assertEquals(YddbWdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myErrandsTabsPageFromTheirStart() {
        ActivityController<YddbWdActivity> controller = Robolectric.buildActivity(YddbWdActivity.class).setup();
        YddbWdActivity activity = controller.get();
        GridView errands = activity.findViewById(R.id.mgv_yddb);
        TextView take = activity.findViewById(R.id.tv_yddb_wyjd);
        TextView mine = activity.findViewById(R.id.tv_yddb_wdfb);
        waitFor(() -> errands.getCount() == 10);
        runFor(500);//the answers to both start requests
        assertEquals("2", rule.sent(Api.sAgencyList).optString("type"));
        // The selected tab is the one drawn with larger text, so the take tab is selected at
        // start.
        assertTrue(take.getTextSize() > mine.getTextSize());
        pull(activity.findViewById(R.id.srl_control), false);
        awaitLoaded();
        // 11 is the ten rows of page one plus the single row that load-more brings from page two.
        assertEquals(11, errands.getCount());
        // Resuming must start again from page one, dropping the extra row back to ten.
        controller.pause().resume();
        awaitLoaded();
        assertEquals(10, errands.getCount());

        // Switching to the mine tab replaces the rows with that tab's two errands.
        mine.performClick();
        awaitLoaded();
        assertEquals(Arrays.asList("鱼线", "鱼钩"), column(errands, R.id.tv_yddb_item_buy_goods));
        assertEquals(Arrays.asList("已接单", "等待接单"), column(errands, R.id.tv_yddb_item_status1));
        assertTrue(mine.getTextSize() > take.getTextSize());
        pull(activity.findViewById(R.id.srl_control), true);
        awaitLoaded();
        // A refresh of the mine tab fetches its first page again and stays at two rather than
        // appending.
        assertEquals(2, errands.getCount());
    }
}
