package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.awaitHint;
import static org.junit.Assert.assertEquals;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void aScreenWithNoServerShowsTheNetworkHint() {
        rule.server.stop();
        Api.sUrl = rule.server.url();
        Robolectric.buildActivity(YddbActivity.class).setup();
        assertEquals("请检查网络", awaitHint());
    }
}
