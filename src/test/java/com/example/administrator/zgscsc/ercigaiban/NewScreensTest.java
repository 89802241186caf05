/*
 * Walks flows that cross several activities against the stub server. follow() gives the activity
 * that the previous click started. fill() types the given values into the listed fields in the
 * same order. send() clicks a form's send button and waits until the form finishes. Data written
 * through one screen is checked through another screen or a freshly built activity, so each check
 * depends on the server round trip rather than on local state. The publish loop reuses
 * FabuTest.settle().
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitHint;
import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.fill;
import static com.example.administrator.zgscsc.StubServerRule.follow;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Callers go on to read lists that should contain the post. Waiting for the form to finish
     * makes those reads start only after the send has completed.
     */
    private static void send(Activity form, int sendId) {
        form.findViewById(sendId).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void baseBannerOpensItsPageAndBaseRowItsDetailWithItsMenu() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShuichanjidiActivity.class).putExtra("id", "1");
        ShuichanjidiActivity bases = Robolectric.buildActivity(ShuichanjidiActivity.class, intent).setup().get();
        AdapterView<?> recommended = bases.findViewById(R.id.mgv_scjd_jdtj);
        waitFor(() -> recommended.getCount() == 3);
        ((android.view.ViewGroup) bases.findViewById(R.id.rv_banner)).getChildAt(0).performClick();
        Activity ad = follow(bases);
        // The banner opens an ad page whose WebView loads the stub server's url plus img/ad1.png.
        // ShuichanjidiTest sees the same value as the link extra.
        assertEquals(rule.server.url() + "img/ad1.png", shadowOf((WebView) ad.findViewById(R.id.wv_guanggao)).getLastLoadedUrl());

        row(recommended, 1).findViewById(R.id.ll_scjd_jdtj_item).performClick();
        Activity detail = follow(bases);
        waitFor(() -> text(detail, R.id.tv_scjd_xq_shangjianame).equals("太湖蟹庄"));
        // This is the second recommended base, whose score ShuichanjidiTest also reads as 3.2分.
        assertEquals("3.2分", text(detail, R.id.tv_scjd_xq_shangjia_fen));
        assertEquals("浙江省2号", text(detail, R.id.tv_scjd_xq_address));
        detail.findViewById(R.id.tv_scjd_xq_cd).performClick();
        Intent menu = shadowOf(detail).getNextStartedActivity();
        assertEquals(CaidanActivity.class.getName(), menu.getComponent().getClassName());
        // The menu button passes this base's shangjia_id, which is 2 for the second recommended
        // row.
        assertEquals("2", menu.getStringExtra("shangjia_id"));
    }

    @Test
    public void askedQuestionShowsInRecommendedAndMyQuestionsOpenTheirAnswers() throws Exception {
        JsttActivity questions = Robolectric.buildActivity(JsttActivity.class).setup().get();
        questions.findViewById(R.id.tv_jstt_tw).performClick();
        Activity ask = follow(questions);
        fill(ask, new int[]{R.id.et_jstt_tw_content}, "鱼苗怎么运输");
        send(ask, R.id.tv_jstt_tw_send);
        assertEquals("提问成功", awaitHint());
        // A new JsttActivity is built so that its own first load fetches the list. The question
        // just asked comes first in the first page of ten.
        AdapterView<?> list = Robolectric.buildActivity(JsttActivity.class).setup().get().findViewById(R.id.lv_jstt_item);
        waitFor(() -> list.getCount() == 10);
        assertEquals("鱼苗怎么运输", column(list, R.id.tv_jstt_gz_tj_item_content).get(0));

        questions.findViewById(R.id.tv_jstt_wdwd).performClick();
        Activity mine = follow(questions);
        AdapterView<?> own = mine.findViewById(R.id.mgv_jstt_tw_hd);
        waitFor(() -> own.getCount() == 5);
        assertEquals("螃蟹蜕壳期注意什么", column(own, R.id.tv_jstt_gz_tj_item_content).get(1));
        row(own, 4).findViewById(R.id.ll_jstt_gz_tj_item).performClick();
        Activity answers = follow(mine);
        // The question text is checked without waiting, since it arrives in the content extra that
        // the tapped row passes, as JsttTest shows. Only the replies need the server.
        assertEquals("鱼塘水发绿怎么办", text(answers, R.id.tv_jstt_xq_content));
        AdapterView<?> replies = answers.findViewById(R.id.mgv_jstt_xq);
        waitFor(() -> replies.getCount() == 2);
        assertEquals(Arrays.asList("换水并减少投喂", "泼洒生石灰"), column(replies, R.id.tv_jstt_hd_item_title));
        assertEquals("塘主李四", column(replies, R.id.tv_jstt_hd_item_nickname).get(0));
    }

    @Test
    public void cargoRequestShowsToOwnersAndInMyPostsAndContactedDriversList() throws Exception {
        // Links driver 3 to user 1 beforehand, so the contacted-drivers list below has exactly one
        // row.
        rule.post(Api.sLinkDriver, "{\"user_id\": \"1\", \"driver_id\": \"3\", \"type\": \"1\"}");
        ShuihuoyunshuActivity freight = Robolectric.buildActivity(ShuihuoyunshuActivity.class).setup().get();
        freight.findViewById(R.id.tv_shuihuoyunshu_jc).performClick();
        Activity form = follow(freight);
        // fill pairs the nine field ids with the nine values by position.
        fill(form, new int[]{R.id.et_wyzc_loading, R.id.et_wyzc_unload, R.id.et_wyzc_pinlei, R.id.et_wyzc_loadage, R.id.et_wyzc_car_require,
                R.id.et_wyzc_price, R.id.et_wyzc_time, R.id.et_wyzc_name, R.id.et_wyzc_phone},
                "湖州", "杭州", "鲈鱼", "3吨", "活鱼车", "800", "12月30日", "张三", "13700000001");
        send(form, R.id.tv_wyzc_send);

        freight.findViewById(R.id.tv_shuihuoyunshu_zhz).performClick();
        AdapterView<?> owners = freight.findViewById(R.id.mgv_shuihuoyunshu_hzxx);
        waitFor(() -> owners.getCount() == 3);
        // The owners list has three entries, and the request just sent is listed first.
        assertEquals("湖州", column(owners, R.id.tv_scys_wdfb_loading).get(0));

        freight.findViewById(R.id.ll_shys_wdfb).performClick();
        AdapterView<?> mine = follow(freight).findViewById(R.id.mgv_shys_wdfb);
        waitFor(() -> mine.getCount() == 1);
        assertEquals("运费价格：800", column(mine, R.id.tv_scys_wdfb_price).get(0));
        // The price label gets the 运费价格： prefix. ll_scys_wdfb_sj is hidden for this post, so
        // nothing is shown in that block.
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.ll_scys_wdfb_sj).getVisibility());

        freight.findViewById(R.id.ll_shys_lxgdsj).performClick();
        AdapterView<?> contacted = follow(freight).findViewById(R.id.mgv_shys_lxgdsj);
        waitFor(() -> contacted.getCount() == 1);
        assertEquals("孙师傅", column(contacted, R.id.tv_sijixinxi_name).get(0));
    }

    @Test
    public void publishedErrandShowsWhenTheListIsResumedAndUnderMyPosts() throws Exception {
        // The controller is kept so that the list activity can be paused and resumed later.
        ActivityController<YddbActivity> controller = Robolectric.buildActivity(YddbActivity.class).setup();
        controller.get().findViewById(R.id.iv_yddb_fbdb).performClick();
        Activity form = follow(controller.get());
        fill(form, new int[]{R.id.et_yddb_fb_buy_goods, R.id.et_yddb_fb_buy_address, R.id.et_yddb_fb_shou_address,
                R.id.et_yddb_fb_conduct_time, R.id.et_yddb_fb_tip_price}, "增氧泵", "湖州市场", "德清塘口", "12月31日", "10");
        send(form, R.id.tv_yddb_fb_send);
        // Resuming the list reloads it, and only then does the new errand appear first, with
        // status 接单.
        controller.pause().resume();
        AdapterView<?> errands = controller.get().findViewById(R.id.mgv_yddb);
        waitFor(() -> errands.getCount() > 0 && column(errands, R.id.tv_yddb_item_buy_goods).get(0).equals("增氧泵"));
        assertEquals("接单", column(errands, R.id.tv_yddb_item_status).get(0));

        YddbWdActivity mine = Robolectric.buildActivity(YddbWdActivity.class).setup().get();
        mine.findViewById(R.id.tv_yddb_wdfb).performClick();
        AdapterView<?> posts = mine.findViewById(R.id.mgv_yddb);
        // The my-posts tab lists three errands, with the one just published first.
        waitFor(() -> posts.getCount() == 3);
        assertEquals("增氧泵", column(posts, R.id.tv_yddb_item_buy_goods).get(0));
    }

    @Test
    public void eachPublishFormPostsToItsList() throws Exception {
        MainActivity_Zgscsc main = Robolectric.buildActivity(MainActivity_Zgscsc.class).setup().get();
        shadowOf(main).getNextStartedActivity();//the location permission request
        int[] entries = {R.id.tv_fabugongying_fcg, R.id.tv_fabugongying_fgy, R.id.tv_fabugongying_fxjy};
        // The tab index equals the entry index: purchase, supply and share posts land on tabs 0, 1
        // and 2.
        int[] tabs = {0, 1, 2};
        int[] titles = {R.id.tv_fb_gc_item_title, R.id.tv_fb_gc_item_title, R.id.tv_fb_fx_item_title};
        for (int i = 0; i < entries.length; i++) {
            // An entry click hides the menu, as FabuTest shows. Settling first lets that hide
            // finish before plus is tapped again.
            FabuTest.settle();
            main.findViewById(R.id.iv_fabugongying_fabu).performClick();
            FabuTest.settle();
            main.findViewById(entries[i]).performClick();
            Activity form = follow(main);
            // The purchase and supply forms share the fcg field ids, and the share form needs only
            // a title.
            if (i < 2) {
                fill(form, new int[]{R.id.et_fcg_title, R.id.et_fcg_shop_num, R.id.et_fcg_purchase, R.id.et_fcg_address, R.id.et_fcg_content},
                        "帖子" + i, "100斤", "900元", "湖州", "急");
                send(form, R.id.tv_fcg_send);
            } else {
                fill(form, new int[]{R.id.et_ffx_title}, "帖子" + i);
                send(form, R.id.tv_ffx_send);
            }
            AdapterView<?> list = main.findViewById(R.id.lv_fbgy_item);
            row(main.findViewById(R.id.gv_fbgy_item), tabs[i]).findViewById(R.id.ll_fl_item).performClick();
            int title = titles[i];
            String expected = "帖子" + i;
            // On the share tab the title id differs, so the null check keeps column from reading
            // rows that still use the other layout.
            waitFor(() -> list.getCount() > 0 && row(list, 0).findViewById(title) != null && column(list, title).get(0).equals(expected));
        }
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedAndTheFormStays() throws Exception {
        // Opens the supply form directly and leaves the title empty while filling the other four
        // fields.
        Activity form = Robolectric.buildActivity(com.example.administrator.zgscsc.ercigaiban.activity.fabu.FagongjiActivity.class).setup().get();
        fill(form, new int[]{R.id.et_fcg_shop_num, R.id.et_fcg_purchase, R.id.et_fcg_address, R.id.et_fcg_content}, "1", "2", "3", "4");
        form.findViewById(R.id.tv_fcg_send).performClick();
        assertEquals("title 不能为空", awaitHint());
        assertFalse(form.isFinishing());
        // The request was still sent, with type 1, so the empty title was not blocked before
        // sending.
        assertEquals("1", rule.sent(Api.sAddPublishSupply).optString("type"));
    }
}
