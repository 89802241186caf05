/*
 * Checks ShuichanjidiActivity against the stub server. It covers the location label, three
 * recommended bases with scores, a paged list of preferred bases with distance and a star row, and
 * the banner: its click, a second click after three seconds that starts nothing, and hiding the
 * banner once the server has no banners. The location statics on ShuichanjidiActivity are set
 * before the build, and the intent carries id 1, because setup() already starts the loads.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi.ScjdXqActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi.ShuichanjidiActivity;
import com.example.administrator.zgscsc.sc_activity.GuanggaoActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShuichanjidiTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void bannersRecommendedAndPreferredBasesWithStars() throws Exception {
        ShuichanjidiActivity.sDw = "杭州市";
        ShuichanjidiActivity.sLongitude = "120.1";
        ShuichanjidiActivity.sLatitude = "30.3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShuichanjidiActivity.class).putExtra("id", "1");
        ShuichanjidiActivity activity = Robolectric.buildActivity(ShuichanjidiActivity.class, intent).setup().get();
        GridView recommended = activity.findViewById(R.id.mgv_scjd_jdtj);
        GridView preferred = activity.findViewById(R.id.mgv_scjd_wnyx);
        waitFor(() -> recommended.getCount() == 3 && preferred.getCount() == 10);
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.tv_scjd_dw)).getText().toString());
        // Scores get a 分 suffix. A whole score shows as 5分, not 5.0分.
        assertEquals(Arrays.asList("4.5分", "3.2分", "5分"), column(recommended, R.id.tv_scjd_jdtj_item_shangjia_fen));
        assertEquals("0.0km", column(preferred, R.id.tv_scjd_wnyx_item_distance).get(0));
        // The star row colours each star as a ColorDrawable background. For the second preferred
        // base, the fourth star is in the theme colour and the fifth in cccccc, so the fill stops
        // after four.
        ViewGroup stars = row(preferred, 1).findViewById(R.id.rb_scjd_wnyx_item_pj);
        int theme = ContextCompat.getColor(activity, R.color.theme);
        assertEquals(theme, ((ColorDrawable) stars.getChildAt(3).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.cccccc), ((ColorDrawable) stars.getChildAt(4).getBackground()).getColor());
        pull(activity.findViewById(R.id.srl_control), false);
        // The preferred list pages ten at a time and holds twelve bases, so load-more adds two.
        waitFor(() -> preferred.getCount() == 12);

        ViewGroup banner = activity.findViewById(R.id.rv_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.getChildAt(0).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuanggaoActivity.class.getName(), ad.getComponent().getClassName());
        // The banner passes its link extra as the stub server's url plus img/ad1.png.
        assertEquals(rule.server.url() + "img/ad1.png", ad.getStringExtra("link"));
        // Runs three seconds of main-looper time. After that, a click on the same banner child
        // starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(preferred, 11).findViewById(R.id.ll_scjd_wnyx_item).performClick();
        Intent base = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScjdXqActivity.class.getName(), base.getComponent().getClassName());
        // Row index 11, the twelfth preferred base, carries id 12.
        assertEquals("12", base.getStringExtra("id"));

        // Emptying the server's banners table before a refresh makes the banner view go GONE
        // instead of showing stale pictures.
        rule.server.db.put("banners", new JSONArray());
        pull(activity.findViewById(R.id.srl_control), true);
        waitFor(() -> banner.getVisibility() == View.GONE);
    }
}
