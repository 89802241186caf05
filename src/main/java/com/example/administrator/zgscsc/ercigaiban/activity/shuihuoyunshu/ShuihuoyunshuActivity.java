/*
 * Shows two lists from the server and lets the user call a contact from either one. The first is a
 * driver list for the stored user; the second is a list of cargo postings with places, price and
 * the owner's phone. Both are loaded by POSTing a JSON body through one Volley queue owned by the
 * activity, with a loading dialog while the request runs. Each successful load parses the "data"
 * array into string maps and gives them to a new adapter on that tab's grid. Tapping a row's
 * contact control stores the phone (and a driver id) in activity fields and opens a dialog showing
 * the number. Tapping the number checks the call permission, sends a link request with those
 * fields and then dials the stored phone.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.shuihuoyunshu;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StatusBarUtil;
import com.example.administrator.zgscsc.dialog.HintDialog;
import com.example.administrator.zgscsc.dialog.LoadingDialog;
import com.example.administrator.zgscsc.sc_gridview.MyGridView;
import com.example.administrator.zgscsc.utils.NullTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuihuoyunshuActivity extends AppCompatActivity {
private static final String TAG = ShuihuoyunshuActivity.class.getSimpleName();
    /**
     * Default shared preferences; onCreate reads the "user_id" entry from them once.
     */
    private SharedPreferences pref;

    private LinearLayout ll_shuihuoyunshu_back;

    private TextView tv_shuihuoyunshu_zhd;
    private TextView tv_shuihuoyunshu_xhd;
    private TextView tv_shuihuoyunshu_jc;
    private LinearLayout ll_shuihuoyunshu_jc;
    private MyGridView mgv_shuihuoyunshu_sjxx;
    private LinearLayout ll_shys_wdfb;
    private LinearLayout ll_shys_lxgdsj;
    private TextView tv_shuihuoyunshu_zsj;
    private TextView tv_shuihuoyunshu_zhz;
    private LinearLayout ll_shuihuoyunshu_zsj;
    private LinearLayout ll_shuihuoyunshu_zhz;
    private MyGridView mgv_shuihuoyunshu_hzxx;


    /**
     * A new instance replaces this on each successful driver load; it is never refilled in place.
     */
    private MyAdapter myAdapter;
    /**
     * Replaced with a new instance on each successful owner-list load, like myAdapter.
     */
    private MyAdapterHzxx myAdapterHzxx;

    /**
     * The number that sLinkDriver's callbacks dial. A row tap in either adapter sets it, so the
     * last row tapped decides who is called.
     */
    private String sPhone = "";
    /**
     * Sent as "driver_id" by sLinkDriver. A driver row sets it to that row's "id"; an owner row
     * clears it to "".
     */
    private String sDriver_id = "";
    /**
     * Holds "" when no user_id is stored, and the requests are still sent with that empty value.
     * sTransport and sLinkDriver send it; sFindDriver does not.
     */
    private String sUser_id = "";
    /**
     * Only the most recently created dialog is tracked, so an older one must be dismissed before
     * dialogin replaces this reference.
     */
    LoadingDialog loadingDialog;//加载框
    private RequestQueue requestQueue;//请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏的文字颜色为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, which is why the check is
            // needed. Older versions keep the default status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_shuihuoyunshu);
        // Created before any request is sent; the sTransport call at the end of onCreate already
        // depends on it.
        requestQueue = Volley.newRequestQueue(ShuihuoyunshuActivity.this);

        pref= PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored id the default "" is used, and it goes into the request bodies unchanged.
        sUser_id=pref.getString("user_id","");

        ll_shuihuoyunshu_back = findViewById(R.id.ll_shuihuoyunshu_back);
        ll_shuihuoyunshu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuihuoyunshuActivity.this.finish();
            }
        });
        tv_shuihuoyunshu_zhd = findViewById(R.id.tv_shuihuoyunshu_zhd);
        tv_shuihuoyunshu_xhd = findViewById(R.id.tv_shuihuoyunshu_xhd);

        tv_shuihuoyunshu_jc = findViewById(R.id.tv_shuihuoyunshu_jc);

        // Both the text and its container open the same screen, so a tap on either target works.
        tv_shuihuoyunshu_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShuihuoyunshuActivity.this,WoyaozhaocheActivity.class);
                startActivity(intent);
            }
        });
        ll_shuihuoyunshu_jc = findViewById(R.id.ll_shuihuoyunshu_jc);

        ll_shuihuoyunshu_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShuihuoyunshuActivity.this,WoyaozhaocheActivity.class);
                startActivity(intent);
            }
        });
        mgv_shuihuoyunshu_sjxx = findViewById(R.id.mgv_shuihuoyunshu_sjxx);

        ll_shys_wdfb = findViewById(R.id.ll_shys_wdfb);
        ll_shys_wdfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShuihuoyunshuActivity.this,ShysWdfbActivity.class);
                startActivity(intent);
            }
        });
        ll_shys_lxgdsj = findViewById(R.id.ll_shys_lxgdsj);
        ll_shys_lxgdsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShuihuoyunshuActivity.this,ShysLxgdsjActivity.class);
                startActivity(intent);
            }
        });

        tv_shuihuoyunshu_zsj = findViewById(R.id.tv_shuihuoyunshu_zsj);
        tv_shuihuoyunshu_zhz = findViewById(R.id.tv_shuihuoyunshu_zhz);
        ll_shuihuoyunshu_zsj = findViewById(R.id.ll_shuihuoyunshu_zsj);
        ll_shuihuoyunshu_zhz = findViewById(R.id.ll_shuihuoyunshu_zhz);
        mgv_shuihuoyunshu_hzxx = findViewById(R.id.mgv_shuihuoyunshu_hzxx);

        // Selecting this tab gives it the bj_theme_16 background and white text, and greys out the
        // other tab (resource 0 clears its background). It shows only this panel and reloads the
        // driver list on every tap.
        tv_shuihuoyunshu_zsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_shuihuoyunshu_zsj.setBackgroundResource(R.drawable.bj_theme_16);
                tv_shuihuoyunshu_zsj.setTextColor(tv_shuihuoyunshu_zsj.getResources().getColor(R.color.white));
                tv_shuihuoyunshu_zhz.setBackgroundResource(0);
                tv_shuihuoyunshu_zhz.setTextColor(tv_shuihuoyunshu_zhz.getResources().getColor(R.color.cccccc));
                ll_shuihuoyunshu_zsj.setVisibility(View.VISIBLE);
                ll_shuihuoyunshu_zhz.setVisibility(View.GONE);
                sTransport();
            }
        });
        // Mirror of the other tab: swaps the highlight and panels, then reloads the owner list on
        // every tap.
        tv_shuihuoyunshu_zhz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_shuihuoyunshu_zsj.setBackgroundResource(0);
                tv_shuihuoyunshu_zsj.setTextColor(tv_shuihuoyunshu_zsj.getResources().getColor(R.color.cccccc));
                tv_shuihuoyunshu_zhz.setBackgroundResource(R.drawable.bj_theme_16);
                tv_shuihuoyunshu_zhz.setTextColor(tv_shuihuoyunshu_zsj.getResources().getColor(R.color.white));
                ll_shuihuoyunshu_zsj.setVisibility(View.GONE);
                ll_shuihuoyunshu_zhz.setVisibility(View.VISIBLE);
                sFindDriver();
            }
        });

        // The driver list loads when the screen opens; the owner list loads only when its tab is
        // tapped.
        sTransport();

    }
    public final static int REQUEST_CALL_PERMISSION = 10111;

    /**
     * 获取司机信息
     */
    private void sTransport() {
        // Dismissing first matters because dialogin overwrites loadingDialog. Without it, a second
        // tap would leave the first dialog on screen with no reference left to close it.
        hideDialogin();
        dialogin("");
        String sTransport_URL = Api.sUrl + Api.sTransport;
        Map<String, String> paramsnewxinxi = new HashMap<String, String>();
        paramsnewxinxi.put("appId", Api.sApp_Id);
        paramsnewxinxi.put("user_id", sUser_id);
        // The body is a flat JSON object with the keys "appId" and "user_id".
        JSONObject jsonObjectnewxinxi = new JSONObject(paramsnewxinxi);
        JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, sTransport_URL, jsonObjectnewxinxi,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before parsing, so it goes away even when parsing
                        // fails.
                        hideDialogin();
                        String str_json = response.toString();
                        System.out.println(str_json);
                        try {
                            // The response is re-parsed from its string form. getString("msg")
                            // throws if "msg" is absent, which skips the update. For
                            // {"code":0,"msg":"..."}, code is not above 0, so the grid keeps
                            // whatever adapter it already had. For
                            // {"code":1,"msg":"ok","data":[...]}, the list is rebuilt.
                            JSONObject JsonObject= new JSONObject(str_json);
                            JsonObject.getString("msg");
                            int code=JsonObject.getInt("code");
                            ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
                            if (code >0){
                                JSONArray jsonArray = JsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObjectData=(JSONObject)jsonArray.opt(i);
                                    // Every element needs all seven keys. One missing key throws a
                                    // JSONException, which drops the whole list rather than just
                                    // that row.
                                    String id = jsonObjectData.getString("id");
                                    String name = jsonObjectData.getString("name");
                                    String linkphone = jsonObjectData.getString("linkphone");
                                    String car_license = jsonObjectData.getString("car_license");
                                    String car_type = jsonObjectData.getString("car_type");
                                    String car_long = jsonObjectData.getString("car_long");
                                    String address = jsonObjectData.getString("address");

                                    HashMap<String, String> map= new HashMap<String, String>();
                                    map.put("id",id);
                                    map.put("name",name);
                                    map.put("linkphone",linkphone);
                                    map.put("car_license",car_license);
                                    map.put("car_type",car_type);
                                    map.put("car_long",car_long);
                                    map.put("address",address);
                                    arrlist.add(map);
                                }
                                // A new adapter is set on each success, so an empty "data" array
                                // leaves an empty grid.
                                myAdapter=new MyAdapter(ShuihuoyunshuActivity.this);
                                myAdapter.arrlist=arrlist;
                                mgv_shuihuoyunshu_sjxx.setAdapter(myAdapter);
                            }
                        } catch (JSONException e) {
                            hideDialogin();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialogin();
                        // error() turns the failure type into a hint dialog after the loading
                        // dialog is closed.
                        error(error);
                    }
                }

        );
        requestQueue.add(request);
    }

    /**
     * 获取货主信息
     */

    private void sFindDriver() {
        hideDialogin();
        dialogin("");
        String sFindDriver_URL = Api.sUrl + Api.sFindDriver;
        Map<String, String> paramsnewxinxi = new HashMap<String, String>();
        paramsnewxinxi.put("appId", Api.sApp_Id);
        // Only appId is sent here, so the list does not depend on the stored user id.
        JSONObject jsonObjectnewxinxi = new JSONObject(paramsnewxinxi);
        JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, sFindDriver_URL, jsonObjectnewxinxi,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed before parsing for the same reason as in sTransport.
                        hideDialogin();
                        String str_json = response.toString();
                        System.out.println(str_json);
                        try {
                            JSONObject JsonObject= new JSONObject(str_json);
                            JsonObject.getString("msg");
                            int code=JsonObject.getInt("code");
                            ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
                            // The same code rule as sTransport applies. Each element must carry
                            // all twelve keys, or the whole list is dropped by the JSONException.
                            if (code >0){
                                JSONArray jsonArray = JsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObjectData=(JSONObject)jsonArray.opt(i);
                                    String id = jsonObjectData.getString("id");
                                    String loading = jsonObjectData.getString("loading");
                                    String unload = jsonObjectData.getString("unload");
                                    String pinlei = jsonObjectData.getString("pinlei");
                                    String loadage = jsonObjectData.getString("loadage");
                                    String car_require = jsonObjectData.getString("car_require");
                                    String add_time = jsonObjectData.getString("add_time");
                                    String price = jsonObjectData.getString("price");
                                    String user_id = jsonObjectData.getString("user_id");
                                    String name = jsonObjectData.getString("name");
                                    String phone = jsonObjectData.getString("phone");
                                    String time = jsonObjectData.getString("time");


                                    HashMap<String, String> map= new HashMap<String, String>();
                                    map.put("id",id);
                                    map.put("loading",loading);
                                    map.put("unload",unload);
                                    map.put("pinlei",pinlei);
                                    map.put("loadage",loadage);
                                    map.put("car_require",car_require);
                                    map.put("add_time",add_time);
                                    map.put("price",price);
                                    map.put("user_id",user_id);
                                    map.put("name",name);
                                    map.put("phone",phone);
                                    map.put("time",time);
                                    arrlist.add(map);
                                }
                                // Replaces any earlier owner adapter; an empty array gives an
                                // empty grid.
                                myAdapterHzxx=new MyAdapterHzxx(ShuihuoyunshuActivity.this);
                                myAdapterHzxx.arrlist=arrlist;
                                mgv_shuihuoyunshu_hzxx.setAdapter(myAdapterHzxx);
                            }
                        } catch (JSONException e) {
                            hideDialogin();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialogin();
                        error(error);
                    }
                }

        );
        requestQueue.add(request);
    }

    //司机信息的适配器
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Starts empty, so getCount is 0 until the activity assigns the parsed list directly after
         * construction.
         */
        ArrayList<HashMap<String, String>> arrlist;

        public MyAdapter(Context c){
            this.context = c;
            this.inflater=LayoutInflater.from(c);
            arrlist=new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused. Its child views are looked up again and its listener is
            // set again, so the reused row acts for its new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sijixinxi_item,
                        null);
            }
            TextView tv_sijixinxi_name = convertView
                    .findViewById(R.id.tv_sijixinxi_name);
            TextView tv_sijixinxi_car_license = convertView
                    .findViewById(R.id.tv_sijixinxi_car_license);
            TextView tv_sijixinxi_car_type = convertView
                    .findViewById(R.id.tv_sijixinxi_car_type);
            TextView tv_sijixinxi_address = convertView
                    .findViewById(R.id.tv_sijixinxi_address);

            LinearLayout ll_sijixinxi_lxsj = convertView.findViewById(R.id.ll_sijixinxi_lxsj);


            tv_sijixinxi_name.setText(arrlist.get(position).get("name"));
            tv_sijixinxi_car_license.setText(arrlist.get(position).get("car_license"));
            // Shows length and type joined by a slash; for example car_long "4.2" and car_type
            // "van" give "4.2/van".
            tv_sijixinxi_car_type.setText(arrlist.get(position).get("car_long")+"/"+arrlist.get(position).get("car_type"));
            tv_sijixinxi_address.setText(arrlist.get(position).get("address"));
            // position is final so the listener reads the row it was bound for. The phone and id
            // go into activity fields because sLinkDriver reads them later, after the permission
            // step.
            ll_sijixinxi_lxsj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sPhone=arrlist.get(position).get("linkphone");
                    sDriver_id=arrlist.get(position).get("id");
                    dialog(sPhone);
                }
            });

            return convertView;
        }



    }

    /**
     * Builds a dialog in the ActionSheetDialogStyle that shows the phone number, centred and
     * offset 20 pixels vertically through the window's layout params. The phone argument is only
     * displayed; the later dial reads the sPhone field, which every row tap sets to this same
     * value.
     */
    public void dialog(final String phone){
        final Dialog bottomDialog = new Dialog(ShuihuoyunshuActivity.this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(ShuihuoyunshuActivity.this).inflate(R.layout.lxmj_dialog, null);
        final TextView tv_lxmj_dialog=contentView.findViewById(R.id.tv_lxmj_dialog);
        tv_lxmj_dialog.setText(phone);
        bottomDialog.setContentView(contentView);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        bottomDialog.show();
        // If CALL_PHONE is not granted, it is requested with request code 1, and
        // onRequestPermissionsResult continues into sLinkDriver once granted. If it is already
        // granted, the link request goes out at once.
        tv_lxmj_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ShuihuoyunshuActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShuihuoyunshuActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                } else {
                    sLinkDriver();
                }
            }
        });
    }

    /**
     * ACTION_CALL starts the call directly rather than opening the dialer, which is why CALL_PHONE
     * is checked before sLinkDriver's callbacks get here.
     */
    public void diallPhone(String url){
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + url);
        intent.setData(data);
        startActivity(intent);
    }
    /**
     * Records the contact on the server with appId, user_id, driver_id and type "1". driver_id is
     * "" when the tap came from an owner row.
     */
    private void sLinkDriver() {
        String sLinkDriver_URL = Api.sUrl + Api.sLinkDriver;
        Map<String, String> paramsnewxinxi = new HashMap<String, String>();
        paramsnewxinxi.put("appId", Api.sApp_Id);
        paramsnewxinxi.put("user_id", sUser_id);
        paramsnewxinxi.put("driver_id", sDriver_id);
        paramsnewxinxi.put("type", "1");
        JSONObject jsonObjectnewxinxi = new JSONObject(paramsnewxinxi);
        JsonObjectRequest request= new JsonObjectRequest(Request.Method.POST, sLinkDriver_URL, jsonObjectnewxinxi,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dial comes first in both listeners, so the call starts whether the
                        // server answers with data or with an error. The response is only logged
                        // and read for "msg" and "code".
                        diallPhone(sPhone);
                        hideDialogin();
                        String str_json = response.toString();
                        System.out.println(str_json);
                        try {
                            JSONObject JsonObject= new JSONObject(str_json);
                            JsonObject.getString("msg");
                            JsonObject.getInt("code");
                        } catch (JSONException e) {
                            hideDialogin();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dials even on failure, then shows the error hint.
                        diallPhone(sPhone);
                        hideDialogin();
                        error(error);
                    }
                }

        );
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in dialog(). grantResults can be empty when the request
        // is interrupted, hence the length check. On denial nothing happens, and the next tap on
        // the number asks again.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sLinkDriver();
        }
    }

    //货主信息适配器
    private class MyAdapterHzxx extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Assigned by sFindDriver right after construction; empty until then, so the grid shows no
         * cells.
         */
        ArrayList<HashMap<String, String>> arrlist;

        public MyAdapterHzxx(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);
            arrlist = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views get every field, the button text, visibility and listener set again,
            // so nothing from the previous row remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scys_wdfb_item,
                        null);
            }
            final TextView tv_scys_wdfb_loading = convertView
                    .findViewById(R.id.tv_scys_wdfb_loading);
            TextView tv_scys_wdfb_pinlei = convertView
                    .findViewById(R.id.tv_scys_wdfb_pinlei);
            TextView tv_scys_wdfb_loadage = convertView
                    .findViewById(R.id.tv_scys_wdfb_loadage);

            TextView tv_scys_wdfb_car_require = convertView
                    .findViewById(R.id.tv_scys_wdfb_car_require);

            TextView tv_scys_wdfb_add_time = convertView
                    .findViewById(R.id.tv_scys_wdfb_add_time);

            TextView tv_scys_wdfb_price = convertView
                    .findViewById(R.id.tv_scys_wdfb_price);

            TextView tv_scys_wdfb_zdcl = convertView
                    .findViewById(R.id.tv_scys_wdfb_zdcl);

            LinearLayout ll_scys_wdfb_sj=convertView.findViewById(R.id.ll_scys_wdfb_sj);
            // The button text and the visible ll_scys_wdfb_sj block are set on every bind, so
            // every row shows them.
            tv_scys_wdfb_zdcl.setText("联系货主");
            ll_scys_wdfb_sj.setVisibility(View.VISIBLE);

            TextView tv_scys_wdfb_name=convertView.findViewById(R.id.tv_scys_wdfb_name);
            TextView tv_scys_wdfb_time=convertView.findViewById(R.id.tv_scys_wdfb_time);

            tv_scys_wdfb_name.setText(arrlist.get(position).get("name"));
            tv_scys_wdfb_time.setText(arrlist.get(position).get("time"));

            tv_scys_wdfb_loading.setText(arrlist.get(position).get("loading"));
            tv_scys_wdfb_pinlei.setText(arrlist.get(position).get("pinlei"));
            tv_scys_wdfb_loadage.setText(arrlist.get(position).get("loadage"));
            tv_scys_wdfb_car_require.setText(arrlist.get(position).get("car_require"));
            tv_scys_wdfb_add_time.setText(arrlist.get(position).get("add_time"));
            // The price gets a label prefix; for example price "500" is shown as "运费价格：500".
            tv_scys_wdfb_price.setText("运费价格："+arrlist.get(position).get("price"));

            // Tapping the contact text leads into the same dialog, permission check and
            // sLinkDriver path as a driver row.
            tv_scys_wdfb_zdcl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // sPhone is what the dial uses, so it takes the owner's phone. An owner
                        // is no driver, so no driver id goes with the link request.
                        sPhone = arrlist.get(position).get("phone");
                        sDriver_id = "";
                        dialog(sPhone);
                }
            });


            return convertView;
        }
    }

    //加载框
    private void dialogin(String msg) {
        // Each call creates a new dialog and overwrites the field, which is why callers run
        // hideDialogin first.
        loadingDialog = new LoadingDialog(this, R.style.dialog, msg,3);
        loadingDialog.show();
    }

    /**
     * Closes the dialog last made by dialogin; called before each new one and on each response
     * path.
     */
    private void hideDialogin() {
        if (!NullTranslator.isNullEmpty(loadingDialog))
            loadingDialog.dismiss();
    }
    //提示框
    protected void Hint(String msg,int i) {
        // Shows a HintDialog with the message and a type value; error() always passes 2.
        new HintDialog(this, R.style.dialog, msg,i,true).show();
    }


    //请求失败
    private void error(VolleyError error) {
        Log.e(TAG, error.getMessage(), error);
        if (error != null) {
            // In Volley, NoConnectionError is a subclass of NetworkError, so it lands in the
            // network branch. Types with no branch of their own, such as AuthFailureError, show
            // their toString text.
            if (error instanceof TimeoutError) {
                Hint("网络请求超时，请重试！",2);
            } else if (error instanceof ServerError) {
                Hint("服务器异常",2);
            } else if (error instanceof NetworkError) {
                Hint("请检查网络",2);
            } else if (error instanceof ParseError) {
                Hint("数据格式错误",2);
            } else {
                Hint(error.toString(),2);
            }
        }
    }
}
