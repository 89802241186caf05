/*
 * Opens FjmmXqActivity directly with the same type and sell_id extras a tapped nearby cell sends,
 * then checks the detail header, the comment grid, its count label, the comment popup and comment
 * paging. Type 1 loads a nearby item. Type 2 loads a shared post, the same one FabuTest finds
 * under its third tab. Comments load ten per page, and the count label reflects every page loaded
 * so far.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitHint;
import static com.example.administrator.zgscsc.StubServerRule.awaitLoaded;
import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.runFor;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.FjmmXqActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FjmmXqTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * setup() runs create, start and resume, so the first detail and comment requests are already
     * sent when this returns.
     */
    private FjmmXqActivity open(String type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FjmmXqActivity.class).putExtra("type", type).putExtra("sell_id", id);
        return Robolectric.buildActivity(FjmmXqActivity.class, intent).setup().get();
    }

    /** User 2 leaves ten comments on nearby item 1, which has two, so its comments fill two pages. */
    static void commentTenTimes(StubServerRule rule) throws Exception {
        for (int i = 0; i < 10; i++) {
            rule.post(Api.sPinglun, "{\"user_id\": \"2\", \"sell_id\": \"1\", \"type\": \"1\", \"content\": \"留言" + i + "\"}");
        }
    }

    private static String text(FjmmXqActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyItemShowsViewsAndDistanceWithoutFollow() {
        MainActivity_Zgscsc.sLongitude = "120.15";
        MainActivity_Zgscsc.sLatitude = "30.28";
        FjmmXqActivity activity = open("1", "2");
        waitFor(() -> text(activity, R.id.tv_fjmm_xq_name).equals("鲈鱼"));
        assertEquals("4", text(activity, R.id.tv_fjmm_xq_look_num));
        assertEquals("1.0km", text(activity, R.id.tv_fjmm_xq_distance));
        // A nearby item hides the follow button, and ll_group holds a single child.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_fjmm_xq_gz).getVisibility());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_group)).getChildCount());
    }

    @Test
    public void sharedPostWithoutPriceHidesPriceAndChat() {
        FjmmXqActivity activity = open("2", "2");
        waitFor(() -> text(activity, R.id.tv_fjmm_xq_name).equals("冬季增氧经验分享"));
        assertEquals("王五水产", text(activity, R.id.tv_fjmm_xq_nickname));
        // With no price, the price row and tv_fjmm_xq_htll are hidden, while the follow button
        // that a nearby item hides is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fjmm_xq_price).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_fjmm_xq_htll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fjmm_xq_gz).getVisibility());
    }

    @Test
    public void commentIsSentFromThePopupAndListed() {
        FjmmXqActivity activity = open("1", "1");
        GridView comments = activity.findViewById(R.id.mgv_fjmm_xq_pl);
        waitFor(() -> comments.getCount() == 2);
        activity.findViewById(R.id.tv_fjmm_xq_xly).performClick();
        // The comment popup is not part of the activity's layout, so it is fetched from the shadow
        // application as the latest popup window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View send = popup.getContentView().findViewById(R.id.pop_btn);
        // The send button stays GONE while the input is empty. Typing text makes it visible.
        assertEquals(View.GONE, send.getVisibility());
        ((EditText) popup.getContentView().findViewById(R.id.pop_editText)).setText("还新鲜吗");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals("评论成功", awaitHint());
        waitFor(() -> comments.getCount() == 3);
        assertEquals("还新鲜吗", column(comments, R.id.tv_jstt_hd_item_title).get(0));
        assertEquals("渔家张三", column(comments, R.id.tv_jstt_hd_item_nickname).get(0));
        // Item 1 had two comments, and the new one makes three. The new comment is listed first,
        // with the current user's nickname.
        assertEquals("(共3条)", text(activity, R.id.tv_fjmm_xq_pl_number));
    }

    @Test
    public void loadMoreAfterAFailedFirstPageAsksForPageTwo() throws Exception {
        // Goes offline before the activity opens, so its first comment page fails and shows the
        // network hint.
        rule.offline();
        FjmmXqActivity activity = open("1", "1");
        assertEquals("请检查网络", awaitHint());
        // runFor lets the failure handling finish before the stub server comes back.
        runFor(300);
        // Pointing Api.sUrl back at the stub server undoes offline() for the requests that follow.
        Api.sUrl = rule.server.url();
        pull(activity.findViewById(R.id.srl_control), false);
        waitFor(() -> text(activity, R.id.tv_fjmm_xq_pl_number).equals("(共0条)"));
        // The failed first page still moved the page counter, so load-more asks for page 2. Item 1
        // has only two comments, so page 2 is empty and the label reads (共0条).
        assertEquals("2", rule.sent(Api.sFishingPolePing).optString("page"));
    }

    @Test
    public void commentCountCoversEveryLoadedPage() throws Exception {
        commentTenTimes(rule);
        FjmmXqActivity activity = open("1", "1");
        GridView comments = activity.findViewById(R.id.mgv_fjmm_xq_pl);
        waitFor(() -> comments.getCount() == 10);
        assertEquals("(共10条)", text(activity, R.id.tv_fjmm_xq_pl_number));
        pull(activity.findViewById(R.id.srl_control), false);
        waitFor(() -> comments.getCount() == 12);
        assertEquals("(共12条)", text(activity, R.id.tv_fjmm_xq_pl_number));
        pull(activity.findViewById(R.id.srl_control), false);
        // Page 3 is empty, so no count change can be waited on. awaitLoaded waits for the request
        // to finish instead.
        awaitLoaded();
        assertEquals("3", rule.sent(Api.sFishingPolePing).optString("page"));
        assertEquals(12, comments.getCount());
        // The empty third page leaves both the grid and the label at twelve.
        assertEquals("(共12条)", text(activity, R.id.tv_fjmm_xq_pl_number));
    }
}
