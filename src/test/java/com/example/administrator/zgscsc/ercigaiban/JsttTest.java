/*
 * Checks JsttActivity's question list. Tab 1 is selected on open and lists ten questions, and
 * load-more brings the list to eleven. Tab 0 lists four questions by one user, and a refresh there
 * keeps four. Tapping a row starts JsttXqActivity with id, content and url extras. The two header
 * buttons start JsttTwHdActivity and JsttTwActivity. Only the tab's text colour marks the selected
 * tab, so tabColor is what the selection checks read.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.pull;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttTwActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttTwHdActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttXqActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsttTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The text colour of the tab at this position. */
    static int tabColor(GridView tabs, int position) {
        return ((TextView) row(tabs, position).findViewById(R.id.zx_fl_item_name)).getCurrentTextColor();
    }

    @Test
    public void recommendedAndFollowedQuestionsPageAndOpen() {
        JsttActivity activity = Robolectric.buildActivity(JsttActivity.class).setup().get();
        GridView tabs = activity.findViewById(R.id.gv_jstt_hint);
        ListView list = activity.findViewById(R.id.lv_jstt_item);
        int theme = ContextCompat.getColor(activity, R.color.theme);
        waitFor(() -> list.getCount() == 10);
        assertEquals(theme, tabColor(tabs, 1));
        assertEquals("甲鱼怎么越冬", column(list, R.id.tv_jstt_gz_tj_item_content).get(0));
        pull(activity.findViewById(R.id.srl_control), false);
        waitFor(() -> list.getCount() == 11);

        row(tabs, 0).findViewById(R.id.ll_fl_item).performClick();
        waitFor(() -> list.getCount() == 4);
        assertEquals(theme, tabColor(tabs, 0));
        assertEquals(Arrays.asList("塘主李四", "塘主李四", "塘主李四", "塘主李四"), column(list, R.id.tv_jstt_gz_tj_item_nickname));
        // The fourth question has no answers and shows 0评论.
        assertEquals("0评论", column(list, R.id.tv_jstt_gz_tj_item_answer_num).get(3));
        pull(activity.findViewById(R.id.srl_control), true);
        // The refresh replaces the rows rather than appending to them. Otherwise the count would
        // reach eight.
        waitFor(() -> list.getCount() == 4);

        row(list, 3).findViewById(R.id.ll_jstt_gz_tj_item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsttXqActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));
        assertEquals("草鱼烂鳃用什么药", started.getStringExtra("content"));
        // The url extra is an empty string for this row, not a missing extra.
        assertEquals("", started.getStringExtra("url"));
        activity.findViewById(R.id.tv_jstt_wdwd).performClick();
        assertEquals(JsttTwHdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_jstt_tw).performClick();
        assertEquals(JsttTwActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
