/*
 * Under Robolectric, checks three things about the main screen. It starts with
 * FabugongyingFragment in fl_main. It copies the device's last known GPS position into static
 * fields read by other screens. And each of five entry buttons starts its own screen. The rule
 * supplies the test server and the logged-in user.
 */
package com.example.administrator.zgscsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.example.administrator.zgscsc.ercigaiban.activity.FjmmActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi.ShuichanjidiActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShuihuoyunshuActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbActivity;
import com.example.administrator.zgscsc.ercigaiban.fragment.FabugongyingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void showsTheBoardAndOpensEachScreenWithTheDevicePosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted and the GPS provider enabled before the main activity is
        // built. The asserts run right after setup and expect the position to have been read
        // already.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(120.15);
        location.setLatitude(30.28);
        location.setTime(1000);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity_Zgscsc main = Robolectric.buildActivity(MainActivity_Zgscsc.class).setup().get();

        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_main));
        assertEquals(FabugongyingFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fl_main).getClass());
        // The position comes back as strings: 120.15 becomes "120.15". The latitude is checked on
        // ShuichanjidiActivity's static field, so the value written by the main screen is shared
        // there.
        assertEquals("120.15", MainActivity_Zgscsc.sLongitude);
        assertEquals("30.28", ShuichanjidiActivity.sLatitude);
        // entries and screens are paired by index. getNextStartedActivity takes each started
        // intent off the queue, so every round sees only the screen its own click started.
        int[] entries = {R.id.tv_main_fjmm, R.id.tv_main_jstt, R.id.tv_main_scjd, R.id.tv_main_shys, R.id.tv_main_yddb};
        Class<?>[] screens = {FjmmActivity.class, JsttActivity.class, ShuichanjidiActivity.class, ShuihuoyunshuActivity.class, YddbActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
