/*
 * Shows a paged grid of listings fetched from the server by a POST that carries the user id,
 * coordinates, a fixed ordering value and a page number. onCreate wires the views and the
 * pull-down and pull-up listeners, then loads page 1 through sNearby. Each response either
 * replaces the grid's adapter (page 1) or appends to the one kept in fjmmAdapter (later pages).
 * The page counter iPage is shared by the listeners and both response handlers, which roll it back
 * when a later page is empty or fails. Tapping a cell opens FjmmXqActivity for that item's id.
 */
package com.example.administrator.zgscsc.ercigaiban.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.MainActivity_Zgscsc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StatusBarUtil;
import com.example.administrator.zgscsc.dialog.HintDialog;
import com.example.administrator.zgscsc.dialog.LoadingDialog;
import com.example.administrator.zgscsc.sc.CircleImageView;
import com.example.administrator.zgscsc.sc_gridview.MyGridView;
import com.example.administrator.zgscsc.utils.NullTranslator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FjmmActivity extends AppCompatActivity {
    private static final String TAG = FjmmActivity.class.getSimpleName();

    private LinearLayout ll_fjmm_back;
    private SharedPreferences pref;
    /**
     * Empty unless the "user_id" preference is set in onCreate; it is sent as-is in every request.
     */
    private String sUser_id = "";

    public static String sLongitude = "";
    public static String sLatitude = "";

    SmartRefreshLayout srlControl;

    /**
     * One-based page number. The handlers read it when the answer arrives, not when the request
     * was made, to choose which refresh indicator to stop.
     */
    int iPage = 1;

    /**
     * Sent unchanged as "ordertype" with every request.
     */
    private String sOrdertype = "5";

    /**
     * The grid whose adapter is swapped or refilled by each successful response.
     */
    private MyGridView mgv_fjmm;

    //当前列表适配器，加载更多时追加数据
    private MyAdapter fjmmAdapter;

    LoadingDialog loadingDialog;//加载框

    //请求队列，页面关闭时停止
    private RequestQueue requestQueue;

    /**
     * Order matters here: the queue must exist and the refresh control must be found before
     * sNearby runs at the end.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The light status bar flag and the colour helper are applied only from API 23 up; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上版本
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//全屏布局并设置状态栏图标为深色
            StatusBarUtil.setStatusBarColor(this, R.color.white_c);
        }

        setContentView(R.layout.activity_fjmm);
        // Owned by this screen and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        pref = PreferenceManager.getDefaultSharedPreferences(this);//获得本地保持数据
        // Falls back to an empty id when no user id has been saved.
        sUser_id = pref.getString("user_id", "");//获取用户id

        ll_fjmm_back = findViewById(R.id.ll_fjmm_back);
        ll_fjmm_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        srlControl = findViewById(R.id.srl_control);

        mgv_fjmm = findViewById(R.id.mgv_fjmm);

        smartRefresh();

        // Forces the first request to ask for page 1, so the response builds a fresh adapter.
        iPage = 1;

        sNearby();
    }

    //刷新
    public void smartRefresh() {
        //设置智能刷新控件的下拉刷新监听
        srlControl.setOnRefreshListener(refreshlayout -> {
            srlControl.setEnableRefresh(true);
            // A pull-down always restarts from page 1, so the response replaces everything shown
            // so far.
            iPage = 1;
            sNearby();
        });
        //设置智能刷新控件的上拉加载监听
        srlControl.setOnLoadmoreListener(refreshlayout -> {
            srlControl.setEnableLoadmore(true);
            // The page is raised before the request. The response handler undoes this if the page
            // comes back empty, and the error handler if the request fails.
            iPage++;
            sNearby();
        });
    }

    //加载框
    private void dialogin(String msg) {
        //加载框
        loadingDialog = new LoadingDialog(this, R.style.dialog, msg, 3);
        loadingDialog.show();
    }

    //隐藏加载框
    private void hideDialogin() {

        // Dismisses only when a dialog has been created; otherwise nothing happens.
        if (NullTranslator.isNullEmpty(loadingDialog) == false) {
            loadingDialog.dismiss();
        }
    }

    //附近列表
    private void sNearby() {
        // The endpoint is the shared base URL joined with the path for this list.
        String url = Api.sUrl + Api.sNearby;

        // All values go out as strings, for example page 3 is sent as "3". The coordinates come
        // from the static fields on MainActivity_Zgscsc.
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("appId", Api.sApp_Id);
        mparams.put("user_id", sUser_id);
        mparams.put("longitude", MainActivity_Zgscsc.sLongitude);
        mparams.put("latitude", MainActivity_Zgscsc.sLatitude);
        mparams.put("ordertype", sOrdertype);
        mparams.put("page", String.valueOf(iPage));

        JSONObject jsonObject = new JSONObject(mparams);
        // The map becomes the JSON body of the POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Stops whichever indicator matches the page just requested: refresh for
                        // page 1, load-more otherwise.
                        if (iPage == 1) {
                            srlControl.finishRefresh();
                        } else {
                            srlControl.finishLoadmore();
                        }
                        FjmmActivity.this.hideDialogin();
                        String sa = response.toString();
                        System.out.println(sa);
                        JSONObject obj = null;

                        try {
                            // The response is turned back into text and parsed again; a missing
                            // "msg" or "code" key throws and lands in the catch.
                            obj = new JSONObject(sa);
                            String msg = obj.getString("msg");
                            int code = obj.getInt("code");
                            ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
                            // Only a positive code is handled; zero or below leaves the grid as it
                            // was.
                            if (code > 0) {
                                // Reusing the current adapter lets a later page append to the rows
                                // already shown.
                                MyAdapter myadapter = fjmmAdapter != null ? fjmmAdapter : new MyAdapter(FjmmActivity.this);
                                JSONArray jsonArray = obj.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each field is read with getString, which throws if a key is
                                    // missing. In that case the whole page is dropped, because
                                    // arrlist is attached only after the loop.
                                    JSONObject obj_msg = (JSONObject) jsonArray.opt(i);
                                    String id = obj_msg.getString("id");
                                    String distance = obj_msg.getString("distance");
                                    String name = obj_msg.getString("name");
                                    String price = obj_msg.getString("price");
                                    String nickname = obj_msg.getString("nickname");
                                    String user_url = obj_msg.getString("user_url");
                                    String add_time = obj_msg.getString("add_time");
                                    String logo = obj_msg.getString("logo");
                                    String unit = obj_msg.getString("unit");
                                    HashMap<String, String> itemMap = new HashMap<>();
                                    itemMap.put("id", id);
                                    itemMap.put("distance", distance);
                                    itemMap.put("name", name);
                                    itemMap.put("price", price);
                                    itemMap.put("nickname", nickname);
                                    itemMap.put("user_url", user_url);
                                    itemMap.put("add_time", add_time);
                                    itemMap.put("logo", logo);
                                    itemMap.put("unit", unit);

                                    arrlist.add(itemMap); // 将一个itemset添加到ArrayList中去
                                }
                                // Page 1 always gets a new adapter, discarding earlier pages.
                                if (iPage == 1) {
                                    MyAdapter myadapter1 = new MyAdapter(FjmmActivity.this);
                                    myadapter1.arrlist = arrlist;
                                    fjmmAdapter = myadapter1;
                                    mgv_fjmm.setAdapter(myadapter1);
                                } else {
                                    // An empty later page undoes the increment. For example, page
                                    // 4 comes back empty, iPage returns to 3, and the next pull-up
                                    // asks for 4 again.
                                    if (arrlist.size() == 0) {
                                        iPage--;
                                    }
                                    // New rows are appended after the existing ones, and the
                                    // adapter is set on the grid again.
                                    myadapter.arrlist.addAll(arrlist);
                                    fjmmAdapter = myadapter;
                                    mgv_fjmm.setAdapter(myadapter);
                                }
                            }
                        } catch (JSONException e) {
                            // Also hides the dialog on a parse failure; the refresh indicator was
                            // already stopped above.
                            FjmmActivity.this.hideDialogin();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A failed page 1 only stops the refresh and keeps iPage at 1.
                if (iPage == 1) {
                    srlControl.finishRefresh();
                } else {
                    srlControl.finishLoadmore();
                    // The failed page is asked for again by the next pull-up.
                    iPage--;
                }
                FjmmActivity.this.hideDialogin();
                FjmmActivity.this.error(volleyError);
            }
        });

        // Volley runs the request off the main thread and calls the listeners back on the main
        // thread.
        requestQueue.add(jsonObjectRequest);
    }


    @Override
    protected void onDestroy() {
        // Clearing the queue here keeps callbacks from touching views after the screen is gone.
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * Holds one string map per listing, keyed by the JSON field names, and binds each one to a
     * cell.
     */
    private class MyAdapter extends BaseAdapter {

        public ArrayList<HashMap<String, String>> arrlist;
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Starts empty so that appending works on a newly made adapter.
            this.arrlist = new ArrayList<HashMap<String, String>>();
        }

        public int getCount() {
            return arrlist.size();
        }

        /**
         * Returns the position itself, not the map; the bind and click code read arrlist directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as-is, and every field below is set again, so it never
            // shows the old item's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fjmm_item, null);
            }

            LinearLayout ll_fjmm_item = convertView.findViewById(R.id.ll_fjmm_item);
            ImageView iv_fjmm_item_img = convertView.findViewById(R.id.iv_fjmm_item_img);//图片
            TextView tv_fjmm_item_name = convertView.findViewById(R.id.tv_fjmm_item_name);//名称
            TextView tv_fjmm_item_peice = convertView.findViewById(R.id.tv_fjmm_item_peice);
            CircleImageView civ_fjmm_item_user_url = convertView.findViewById(R.id.civ_fjmm_item_user_url);//用户头像
            TextView tv_fjmm_item_nickname = convertView.findViewById(R.id.tv_fjmm_item_nickname);//用户昵称
            TextView tv_fjmm_item_distance = convertView.findViewById(R.id.tv_fjmm_item_distance);//距离

            // A new listener is attached on each bind and captures this position to find the id.
            ll_fjmm_item.setOnClickListener(new View.OnClickListener() {//打开详情
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FjmmActivity.this, FjmmXqActivity.class);
                    // Passes a fixed type of "1" and the listing id as "sell_id" to the detail
                    // screen.
                    intent.putExtra("type", "1");
                    intent.putExtra("sell_id", arrlist.get(position).get("id"));
                    startActivity(intent);
                }
            });
            tv_fjmm_item_name.setText(arrlist.get(position).get("name"));
            tv_fjmm_item_peice.setText(arrlist.get(position).get("price"));
            tv_fjmm_item_nickname.setText(arrlist.get(position).get("nickname"));
            tv_fjmm_item_distance.setText(arrlist.get(position).get("distance"));

            // Loads the avatar as a bitmap without animation; the same image serves as placeholder
            // and error fallback.
            Glide.with(FjmmActivity.this)
                    .load(arrlist.get(position).get("user_url"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into(civ_fjmm_item_user_url);

            // Loads the listing image the same way as the avatar above.
            Glide.with(FjmmActivity.this)
                    .load(arrlist.get(position).get("logo"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into(iv_fjmm_item_img);

            return convertView;
        }
    }

    //错误提示
    protected void Hint(String msg, int type) {
        // Each call makes and shows a new dialog; the type value is passed through unchanged.
        HintDialog hintDialog = new HintDialog(FjmmActivity.this, R.style.dialog, msg, type, true);
        hintDialog.show();
    }

    private void error(VolleyError volleyError) {
        // Logs the message and stack trace before picking the text shown to the user.
        Log.e(TAG, volleyError.getMessage(), volleyError);

        if (volleyError != null) {
            // Timeout, server, network and parse failures each get their own fixed message.
            if (volleyError instanceof TimeoutError) {
                Hint("网络请求超时，请重试！", 2);
            } else if (volleyError instanceof ServerError) {
                Hint("服务器异常", 2);
            } else if (volleyError instanceof NetworkError) {
                Hint("请检查网络", 2);
            } else if (volleyError instanceof ParseError) {
                Hint("数据格式错误", 2);
            } else {
                // Any other kind of error shows its own toString text.
                Hint(volleyError.toString(), 2);
            }
        }
    }
}
