/*
 * Drives the freight-transport screen under Robolectric against the stubbed server that
 * StubServerRule provides. The first test fills the driver grid and calls the second driver
 * through the phone dialog. It checks that CALL_PHONE is requested before any dial, that the link
 * request names driver 2, and that each entry view starts its own screen. The second test grants
 * the permission up front, switches to the owners tab and calls an owner, expecting the link
 * request to carry no driver_id. Both tests poll for the call intent through awaitDial instead of
 * expecting it at once.
 */
package com.example.administrator.zgscsc.ercigaiban;

import static com.example.administrator.zgscsc.StubServerRule.column;
import static com.example.administrator.zgscsc.StubServerRule.row;
import static com.example.administrator.zgscsc.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StubServerRule;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShuihuoyunshuActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShysLxgdsjActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShysWdfbActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.WoyaozhaocheActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShuihuoyunshuTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Taps the number in the phone dialog and returns the number it showed. */
    private static String tapNumber() {
        // getLatestDialog gives whichever dialog opened last, so this has to run right after the
        // tap that shows the phone dialog.
        TextView number = ShadowDialog.getLatestDialog().findViewById(R.id.tv_lxmj_dialog);
        number.performClick();
        return number.getText().toString();
    }

    /**
     * Polls until the activity has queued a started intent, takes it off the queue and checks it
     * places the call directly (ACTION_CALL), so the caller can read its tel: data.
     */
    private static Intent awaitDial(ShuihuoyunshuActivity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        return dial;
    }

    @Test
    public void driversCallAfterThePermissionAndEntriesOpen() {
        ShuihuoyunshuActivity activity = Robolectric.buildActivity(ShuihuoyunshuActivity.class).setup().get();
        GridView drivers = activity.findViewById(R.id.mgv_shuihuoyunshu_sjxx);
        // The grid fills only after the list request is answered, so the test waits for the three
        // expected drivers instead of reading the grid right after setup.
        waitFor(() -> drivers.getCount() == 3);
        assertEquals(Arrays.asList("9.6/冷藏车", "6.8/厢式车", "4.2/活鱼车"), column(drivers, R.id.tv_sijixinxi_car_type));

        // Row index 1 is the second driver, whose number 13900000002 and id "2" are checked below.
        row(drivers, 1).findViewById(R.id.ll_sijixinxi_lxsj).performClick();
        assertEquals("13900000002", tapNumber());
        // Only the permission request is expected at this point; the dial is checked after the
        // result is delivered.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not deliver the permission result itself, so the grant is recorded in
        // the shadow application and the callback is then invoked by hand with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13900000002", awaitDial(activity).getDataString());
        assertEquals("2", rule.sent(Api.sLinkDriver).optString("driver_id"));

        // entries[i] must start screens[i]; the two jc views both lead to WoyaozhaocheActivity.
        int[] entries = {R.id.tv_shuihuoyunshu_jc, R.id.ll_shuihuoyunshu_jc, R.id.ll_shys_wdfb, R.id.ll_shys_lxgdsj};
        Class<?>[] screens = {WoyaozhaocheActivity.class, WoyaozhaocheActivity.class, ShysWdfbActivity.class, ShysLxgdsjActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each loop step sees
            // only the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ownersTabCallsTheOwner() {
        // Granting before the activity is built means the call should go through without a
        // permission request in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShuihuoyunshuActivity activity = Robolectric.buildActivity(ShuihuoyunshuActivity.class).setup().get();
        GridView drivers = activity.findViewById(R.id.mgv_shuihuoyunshu_sjxx);
        waitFor(() -> drivers.getCount() == 3);
        row(drivers, 0).findViewById(R.id.ll_sijixinxi_lxsj).performClick();
        GridView owners = activity.findViewById(R.id.mgv_shuihuoyunshu_hzxx);
        // The zhz tab shows the owners panel and hides the drivers panel, as the visibility checks
        // below expect.
        activity.findViewById(R.id.tv_shuihuoyunshu_zhz).performClick();
        waitFor(() -> owners.getCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_shuihuoyunshu_zhz).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shuihuoyunshu_zsj).getVisibility());
        assertEquals(Arrays.asList("运费价格：900", "运费价格：1500"), column(owners, R.id.tv_scys_wdfb_price));

        row(owners, 0).findViewById(R.id.tv_scys_wdfb_zdcl).performClick();
        assertEquals("13700000003", tapNumber());
        assertEquals("tel:13700000003", awaitDial(activity).getDataString());
        // optString gives "" for an absent or empty value, so this passes when the owner call
        // names no driver.
        assertEquals("", rule.sent(Api.sLinkDriver).optString("driver_id"));
    }
}
