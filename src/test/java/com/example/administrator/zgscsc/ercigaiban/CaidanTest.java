/*
 * Checks the menu screen for shop "1". At first it shows two recommended dishes with prices and a
 * count of "(共2条)", and the request asks with type "1". After the second category is tapped, it
 * shows three dishes in two columns and hides the count row.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.woyaochiyu.CaidanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaidanTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void recommendedDishesInOneColumnAndTheMenuInTwo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaidanActivity.class).putExtra("shangjia_id", "1");
        CaidanActivity activity = Robolectric.buildActivity(CaidanActivity.class, intent).setup().get();
        GridView dishes = activity.findViewById(R.id.mgv_caidan_lb);
        // Waits because the grid only gets its adapter once the server's answer has run on the
        // main looper.
        waitFor(() -> dishes.getAdapter() != null && dishes.getCount() == 2);
        assertEquals("(共2条)", ((TextView) activity.findViewById(R.id.tv_caidan_number)).getText().toString());
        assertEquals(Arrays.asList("￥48", "￥68"), column(dishes, R.id.tv_dptjcd_item_price));
        // rule.sent returns the newest request to that path. Checking here, before the click,
        // shows the type of the first load.
        assertEquals("1", rule.sent(Api.sMenuList).optString("type"));

        // Row 1 is the second category. The row is built fresh from the adapter, and the click
        // goes straight to its ll_fl_item listener.
        row(activity.findViewById(R.id.gv_caidan), 1).findViewById(R.id.ll_fl_item).performClick();
        waitFor(() -> dishes.getCount() == 3);
        assertEquals(2, dishes.getNumColumns());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_caidan_number).getVisibility());
        // Three names in server order confirm the category's list replaced the two recommended
        // dishes rather than being added to them.
        assertEquals(Arrays.asList("红烧鱼块", "清蒸鲈鱼", "酸菜鱼"), column(dishes, R.id.tv_dpcd_item_name));
    }
}
