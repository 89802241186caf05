/*
 * Lists requests for the current user, each with goods, buy and delivery addresses, a time, a tip
 * and a status, fetched from the server with type "1" and shown in a grid. sAgencyList posts
 * appId, user_id and type as JSON through the activity's own Volley queue and turns the reply's
 * data array into one string map per entry. iPage decides what a reply does: on page 1 it replaces
 * the adapter and ends the pull-down refresh; on a higher page it appends to the adapter and ends
 * a load-more. The list is fetched in onCreate, in every onResume and on each pull-down, each time
 * under a loading dialog and with hints for Volley failures. Two buttons open YddbFbActivity and
 * YddbWdActivity.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.yididaiban;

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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YddbActivity extends AppCompatActivity {
    private static final String TAG = YddbActivity.class.getSimpleName();
    private LinearLayout ll_yddb_back;  //返回
    private TextView tv_yddb_wd;  //我的

    private MyGridView mgv_yddb;                   //列表
    private MyAdapter myAdapter;

    private ImageView iv_yddb_fbdb;  //发布代办

    SmartRefreshLayout srlControl;     //刷新layout
    /**
     * Decides in sAgencyList whether a reply replaces the list (1) or is appended (above 1);
     * onResume and the refresh listener set it back to 1.
     */
    int iPage = 1; //刷新页数


    private SharedPreferences pref;
    /**
     * onCreate replaces this with the saved user_id, or "" when none is stored.
     */
    private String sUser_id = "";
    LoadingDialog loadingDialog; //加载框
    private RequestQueue queue; //请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //更改状态栏底色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_yddb);
        // Created before any request is sent; onDestroy cancels and stops it.
        queue = Volley.newRequestQueue(this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        sUser_id = pref.getString("user_id", "");

        ll_yddb_back = findViewById(R.id.ll_yddb_back);
        //返回
        ll_yddb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        srlControl = findViewById(R.id.srl_control);//刷新
        mgv_yddb = findViewById(R.id.mgv_yddb); //列表
        iv_yddb_fbdb = findViewById(R.id.iv_yddb_fbdb); //发布代办
        iv_yddb_fbdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts that screen anew, and when it closes, onResume here reloads page
                // 1.
                Intent intent = new Intent(YddbActivity.this, YddbFbActivity.class);
                startActivity(intent);
            }
        });

        tv_yddb_wd = findViewById(R.id.tv_yddb_wd); //我的
        tv_yddb_wd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YddbActivity.this, YddbWdActivity.class);
                startActivity(intent);
            }
        });

        // Registers the pull-down listener before the first load, so a pull works at once.
        smartRefresh();   //刷新
        sAgencyList(); //列表
    }

    //返回页面时刷新数据
    @Override
    protected void onResume() {
        super.onResume();
        // Back to page 1 so the reply replaces the whole list instead of being appended, e.g.
        // after a return from YddbFbActivity.
        iPage = 1;
        sAgencyList(); //列表
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    //刷新方法
    public void smartRefresh() {
        srlControl.setOnRefreshListener(refreshLayout -> {
            // Refresh stays enabled. With iPage at 1, the reply or error handler in sAgencyList
            // ends the spinner through finishRefresh.
            srlControl.setEnableRefresh(true); //启用刷新
            iPage = 1;
            sAgencyList();//列表
        });
    }

    //列表
    private void sAgencyList() {
        // Hides any dialog still open from an earlier request, since loadingDialog only keeps the
        // newest one.
        hideDialogin();
        dialogin("");
        //volley实现
        String url = Api.sUrl + Api.sAgencyList;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("user_id", sUser_id);
        // Always asks for type "1".
        map.put("type", "1");

        JSONObject jsonParams = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The indicator is closed before parsing, so it stops even when parsing throws;
                // page 1 means a refresh was running, any other page a load-more.
                if (iPage == 1) {
                    srlControl.finishRefresh();
                } else {
                    srlControl.finishLoadmore();
                }
                hideDialogin();
                String s = jsonObject.toString();
                System.out.println(s);
                try {
                    JSONObject jb = new JSONObject(s);
                    // Throws JSONException when msg is missing, which sends the reply to the catch
                    // before the list changes.
                    jb.getString("msg");
                    int code = jb.getInt("code");
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // A code of zero or below changes nothing and shows no hint, so the list on
                    // screen stays.
                    if (code > 0) {
                        JSONArray ja = jb.getJSONArray("data");
                        //循环返回对象jb；
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb_up = (JSONObject) ja.opt(i);
                            // Each of these getString calls throws on a missing key, which drops
                            // the whole reply, not just this entry.
                            String id = jb_up.getString("id");
                            String buy_goods = jb_up.getString("buy_goods");  //购买物
                            String buy_address = jb_up.getString("buy_address");  //购买地址
                            String shou_address = jb_up.getString("shou_address");  //收货地址
                            String conduct_time = jb_up.getString("conduct_time");  //完成时间
                            String tip_price = jb_up.getString("tip_price");  //小费
                            String name = jb_up.getString("name");  //名字
                            String phone = jb_up.getString("phone");  //电话
                            String order_id = jb_up.getString("order_id");  //单号
                            String status = jb_up.getString("status"); //状态

                            //map中存入，

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("buy_goods", buy_goods);  //购买物
                            map.put("buy_address", buy_address);  //购买地址
                            map.put("shou_address", shou_address);  //收货地址
                            map.put("conduct_time", conduct_time);  //完成时间
                            map.put("tip_price", tip_price);  //小费
                            map.put("name", name);  //name
                            map.put("phone", phone);  //phone
                            map.put("order_id", order_id);  //order_id
                            map.put("status", status);  //status
                            list.add(map);

                        }
                        // Example: with iPage 1 and 8 entries, a new adapter shows exactly those
                        // 8; with iPage 2 and 0 entries, iPage drops back to 1 and the list keeps
                        // its rows.
                        if (iPage == 1) {  //当页为第1页时加载gridview
                            myAdapter = new MyAdapter(YddbActivity.this);
                            myAdapter.arrlist = list;
                            mgv_yddb.setAdapter(myAdapter);
                        } else { //当页大于1页时。追加adapter
                            if (list.size() == 0) {//追加数据为0时页数回退
                                iPage--;
                            }
                            // Appending relies on myAdapter from an earlier page-1 reply;
                            // setAdapter is called again so the grid redraws with the longer list.
                            myAdapter.arrlist.addAll(list);
                            mgv_yddb.setAdapter(myAdapter);
                        }
                    }
                } catch (JSONException e) {
                    hideDialogin();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures end the same indicator as a reply would, chosen by iPage in the same
                // way.
                if (iPage == 1) {
                    srlControl.finishRefresh();
                } else {
                    srlControl.finishLoadmore();
                }
                hideDialogin();
                error(volleyError);
            }
        });
        queue.add(jsonObjectRequest);
    }


    //dialog
    private void dialogin(String string) {
        // Each call makes a new dialog and overwrites loadingDialog, so sAgencyList hides the old
        // one first.
        loadingDialog = new LoadingDialog(this, R.style.dialog, string, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // loadingDialog is still null on the first sAgencyList call, which this check has to allow
        // for.
        if (!NullTranslator.isNullEmpty(loadingDialog)) {
            loadingDialog.dismiss();
        }
    }

    //提升框
    protected void Hint(String hint, int type) {
        // Every caller in this class passes type 2; hint, type and the final true go straight to
        // HintDialog.
        HintDialog hintDialog = new HintDialog(this, R.style.dialog, hint, type, true);
        hintDialog.show();
    }

    //错误回调
    private void error(VolleyError volleyError) {
        Log.e(TAG, volleyError.getMessage(), volleyError);
        if (null != volleyError) {
            // Each known Volley failure type gets a fixed message; any other type, such as an auth
            // failure, shows its own toString text.
            if (volleyError instanceof TimeoutError) {
                Hint("网络请求超时，请重试！", 2);
            } else if (volleyError instanceof ServerError) {
                Hint("服务器异常", 2);
            } else if (volleyError instanceof NetworkError) {
                Hint("请检查网络", 2);
            } else if (volleyError instanceof com.android.volley.ParseError) {
                Hint("数据格式错误", 2);
            } else {
                Hint(volleyError.toString(), 2);
            }
        }
    }


    //grid中的adapter
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;// 视图容器
        ArrayList<HashMap<String, String>> arrlist;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Starts empty, so getCount returns 0 until a page-1 reply replaces the list.
            arrlist = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }


        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position itself, not the row's map.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Rows are recycled, so every field below is set again on each call.
            if (view == null) {
                view = inflater.inflate(R.layout.yddb_item, null);
            }
            LinearLayout ll_yddb_item = view.findViewById(R.id.ll_yddb_item);  //父布局
            TextView tv_buy_goods = view.findViewById(R.id.tv_yddb_item_buy_goods);  //购买物
            TextView tv_status = view.findViewById(R.id.tv_yddb_item_status);  //状态
            TextView tv_buy_address = view.findViewById(R.id.tv_yddb_item_buy_address);    //购买地址
            TextView tv_shou_address = view.findViewById(R.id.tv_yddb_item_shou_address);    //收货地址
            TextView tv_conduct_time = view.findViewById(R.id.tv_yddb_item_conduct_time);    //完成时间
            TextView tv_tip_price = view.findViewById(R.id.tv_yddb_item_tip_price);    //小费

            tv_buy_goods.setText(arrlist.get(i).get("buy_goods"));//购买物
            // Status "1" to "4" each map to a fixed label; status is never null here, because
            // parsing requires the key.
            if (arrlist.get(i).get("status").equals("1")) {
                tv_status.setText("接单");
            } else if (arrlist.get(i).get("status").equals("2")) {
                tv_status.setText("已接单");
            } else if (arrlist.get(i).get("status").equals("3")) {
                tv_status.setText("完成");
            } else if (arrlist.get(i).get("status").equals("4")) {
                tv_status.setText("关闭订单");
            }
            tv_buy_address.setText(arrlist.get(i).get("buy_address"));//购买地址
            tv_shou_address.setText(arrlist.get(i).get("shou_address"));//收货地址
            tv_conduct_time.setText(arrlist.get(i).get("conduct_time"));//完成时间
            // The tip follows a fixed prefix, e.g. tip_price "5" reads as 小费5.
            tv_tip_price.setText("小费" + arrlist.get(i).get("tip_price"));//小费
            return view;
        }
    }
}
