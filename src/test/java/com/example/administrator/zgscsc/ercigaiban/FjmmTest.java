/*
 * Checks FjmmActivity's grid of nearby items against the stub server. It covers a first page of
 * ten cells, load-more and refresh, the name, price, nickname and distance each cell shows, and
 * the extras a tapped cell passes to FjmmXqActivity. The location statics on MainActivity_Zgscsc
 * are set before the activity is built, because setup() already starts the first load.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.FjmmActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.FjmmXqActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FjmmTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void listsNearbyItemsPagesAndOpensOne() {
        MainActivity_Zgscsc.sLongitude = "120.16";
        MainActivity_Zgscsc.sLatitude = "30.28";
        FjmmActivity activity = Robolectric.buildActivity(FjmmActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.mgv_fjmm);
        waitFor(() -> grid.getCount() == 10);
        assertEquals(Arrays.asList("鲈鱼", "草鱼", "鲫鱼"), column(grid, R.id.tv_fjmm_item_name).subList(0, 3));
        assertEquals("9", column(grid, R.id.tv_fjmm_item_peice).get(0));
        assertEquals("塘主李四", column(grid, R.id.tv_fjmm_item_nickname).get(0));
        // The distances are shown with one decimal and a km suffix. The first item is at 0.0km,
        // the next two at 1.0km.
        assertEquals(Arrays.asList("0.0km", "1.0km", "1.0km"), column(grid, R.id.tv_fjmm_item_distance).subList(0, 3));
        // rule.sent returns the JSON last posted to the given endpoint. Here it shows that the
        // nearby request carried user_id 1.
        assertEquals("1", rule.sent(Api.sNearby).optString("user_id"));

        pull(activity.findViewById(R.id.srl_control), false);
        // The nearby list has eleven items, so page two adds one cell. The refresh below returns
        // to ten.
        waitFor(() -> grid.getCount() == 11);
        pull(activity.findViewById(R.id.srl_control), true);
        waitFor(() -> grid.getCount() == 10);

        row(grid, 0).findViewById(R.id.ll_fjmm_item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FjmmXqActivity.class.getName(), started.getComponent().getClassName());
        // The first cell (鲈鱼) carries sell_id 2, which is why FjmmXqTest opens type 1, id 2 to see
        // that same item.
        assertEquals("1", started.getStringExtra("type"));
        assertEquals("2", started.getStringExtra("sell_id"));
    }
}
