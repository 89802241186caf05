/*
 * This is the start screen. It puts the publish board fragment in R.id.fl_main and connects five
 * text views, each opening one of the other screens. Once fine location permission is granted,
 * either on an earlier run or in the dialog, it takes the newest last known position from any
 * enabled provider. It stores that position as strings in its own static fields and copies it to
 * ShuichanjidiActivity, together with a place name when the Geocoder finds one. No live location
 * updates are requested, so the position is only as fresh as the system's last fix.
 */
package com.example.administrator.zgscsc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.administrator.zgscsc.ercigaiban.activity.FjmmActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.jishutantao.JsttActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi.ShuichanjidiActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu.ShuihuoyunshuActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.yididaiban.YddbActivity;
import com.example.administrator.zgscsc.ercigaiban.fragment.FabugongyingFragment;

import java.io.IOException;
import java.util.List;

/**
 * The launcher: the publish board and one entry for each of the other screens. It takes the
 * device's last known position, which the screens send with their requests.
 */
public class MainActivity_Zgscsc extends AppCompatActivity {
    /**
     * Empty until location() finds a position, and it stays empty when permission is refused or no
     * enabled provider has a last position.
     */
    public static String sLongitude = "";//经度
    public static String sLatitude = "";//纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on Android 6.0 and up is the layout drawn under the status bar, with the bar white
        // and its icons dark; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_main);
        // After the screen is recreated, the fragment manager restores the fragment it already
        // had, so adding it again would stack a second copy in fl_main.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, new FabugongyingFragment()).commit();
        }
        entry(R.id.tv_main_fjmm, new Intent(this, FjmmActivity.class));
        entry(R.id.tv_main_jstt, new Intent(this, JsttActivity.class));
        // This entry is the only one that carries an extra, "id" set to "1".
        entry(R.id.tv_main_scjd, new Intent(this, ShuichanjidiActivity.class).putExtra("id", "1"));
        entry(R.id.tv_main_shys, new Intent(this, ShuihuoyunshuActivity.class));
        entry(R.id.tv_main_yddb, new Intent(this, YddbActivity.class));

        // location() runs now only if permission was granted earlier; otherwise it waits for the
        // answer in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location();
        } else {
            // The request code 1 has to match the check in onRequestPermissionsResult, or a
            // granted permission would never start location().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Each intent is built once in onCreate and reused for every tap on its view.
     */
    private void entry(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            location();
        }
    }

    /** Takes the newest last known position of any provider, and its place name when there is one. */
    @SuppressWarnings("MissingPermission")
    private void location() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. Of their positions the one with the largest getTime()
        // wins; for example, a network fix at time 2000 beats a GPS fix at time 1000.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // With no position, every stored coordinate and place name keeps its earlier value, which
        // is empty on a first run.
        if (best == null) {
            return;
        }
        sLongitude = String.valueOf(best.getLongitude());
        sLatitude = String.valueOf(best.getLatitude());
        // ShuichanjidiActivity keeps its own static copies, so it only sees the position once this
        // method has run.
        ShuichanjidiActivity.sLongitude = sLongitude;
        ShuichanjidiActivity.sLatitude = sLatitude;
        try {
            // At most one address is asked for. An IOException, for example when no geocoding
            // service is reachable, is only logged, and the coordinates stored above stay in
            // place.
            List<Address> addresses = new Geocoder(this).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            // A result without a locality leaves sDw as it was.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                ShuichanjidiActivity.sDw = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
