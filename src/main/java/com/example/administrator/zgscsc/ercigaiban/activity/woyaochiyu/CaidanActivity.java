/*
 * Shows a two-tab menu screen for the merchant whose id arrives as the intent extra shangjia_id.
 * The upper grid holds the tabs; tapping one sets iPosition and sType, reshapes the lower grid and
 * calls sMenuList again. sMenuList posts appId, type, user_id and shangjia_id as JSON through the
 * activity's own Volley queue, turns each entry of the reply's data array into a string map and
 * attaches a fresh MyAdapterLb to the lower grid. MyAdapterLb reads sType each time it draws a
 * row, so the row layout follows the tab tapped last. A loading dialog covers each request, and
 * error turns Volley failures into hint dialogs.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.woyaochiyu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.bumptech.glide.Glide;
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

public class CaidanActivity extends AppCompatActivity {
    private static final String TAG = CaidanActivity.class.getSimpleName();
    private GridView gv_caidan;  //父grid
    private MyGridView mgv_caidan_lb;  //子grid
    private LinearLayout ll_wycy_cd_back;  //返回
    /**
     * Each instance starts at tab 0, as sType starts at "1". MyAdapter.getView compares it with
     * each tab's ItemId to pick the highlight.
     */
    public int iPosition = 0;  //gird当前点中  position
    private MyAdapter myAdapter;
    /**
     * Tab labels in display order; setGridView gives each its index as ItemId, and the tab at
     * index i requests type i + 1.
     */
    private String[] tab = {"推荐菜", "菜单"};
    private TextView tv_caidan_number;  //总数量
    private LinearLayout ll_caidan_number;

    private SharedPreferences pref;
    private String sUser_id;
    /**
     * Server list type, "1" or "2", kept equal to the selected tab index plus one. sMenuList sends
     * it, and MyAdapterLb.getView uses it to pick a row layout.
     */
    private String sType = "1";
    /**
     * onCreate replaces this default with the shangjia_id intent extra, which is null when the
     * extra is missing.
     */
    private String sShangjiaId = ""; //商家id
    /**
     * Holds only the newest dialog made by dialogin; hideDialogin dismisses whatever this points
     * at.
     */
    LoadingDialog loadingDialog; //加载框
    private RequestQueue queue; //请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //更改状态栏底色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white_c);
        }
        setContentView(R.layout.activity_caidan);
        // The queue must exist before sMenuList runs at the end of onCreate; onDestroy cancels and
        // stops it.
        queue = Volley.newRequestQueue(this);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty string when no user id has been saved; it is still sent as user_id.
        sUser_id = pref.getString("user_id", "");
        sShangjiaId = getIntent().getStringExtra("shangjia_id");

        ll_wycy_cd_back = findViewById(R.id.ll_wycy_cd_back);  //返回
        //返回
        ll_wycy_cd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gv_caidan = findViewById(R.id.gv_caidan);
        mgv_caidan_lb = findViewById(R.id.mgv_caidan_lb);
        ll_caidan_number = findViewById(R.id.ll_caidan_number);
        tv_caidan_number = findViewById(R.id.tv_caidan_number);
        //设置grid
        setGridView();

        sMenuList(); //菜单列表
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    //设置grid
    private void setGridView() {
        // Builds one map per tab holding its label and its index as a string. MyAdapter.getView
        // parses ItemId back to an int to compare with iPosition, e.g. tab 1 gets ItemId "1" and
        // is highlighted once iPosition is 1.
        myAdapter = new MyAdapter(this);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < tab.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemName", tab[i]);   //name
            map.put("ItemId", String.valueOf(i));  //id
            list.add(map);
        }
        myAdapter.arrlist = list;
        gv_caidan.setAdapter(myAdapter);
    }


    private void sMenuList() {
        // Dismisses any dialog left from an earlier request before making a new one. loadingDialog
        // keeps only the newest, so an older dialog that is not hidden here could no longer be
        // reached.
        hideDialogin();
        dialogin("");
        //volley实现
        String url = Api.sUrl + Api.sMenuList;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("type", sType);  //1推荐菜  2菜单
        map.put("user_id", sUser_id);
        map.put("shangjia_id", sShangjiaId);

        // The map becomes the JSON body of the POST, with all four values sent as strings.
        JSONObject jsonParams = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideDialogin();
                String s = jsonObject.toString();
                System.out.println(s);
                try {
                    JSONObject jb = new JSONObject(s);
                    // msg is read before code so it is ready for the hint when code is not
                    // positive; a missing msg or code key throws JSONException, and then nothing
                    // is shown.
                    String msg = jb.getString("msg");
                    int code = jb.getInt("code");
                    // Any positive code counts as success.
                    if (code > 0) {
                        JSONArray ja = jb.getJSONArray("data");
                        // A new adapter is built for each reply, so the lower grid shows only the
                        // latest answer.
                        MyAdapterLb myAdapterLb = new MyAdapterLb(CaidanActivity.this); //gridview
                        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        //循环返回对象jb；
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb_up = ja.getJSONObject(i);
                            // getString throws on a missing key, which sends the whole reply to
                            // the catch, not just this entry.
                            String id = jb_up.getString("id");
                            String name = jb_up.getString("name");  //名字
                            String url = jb_up.getString("url");  //图片地址
                            String price = jb_up.getString("price");  //价格
                            String count = jb_up.getString("count");  //数量
                            String is_zan = jb_up.getString("is_zan");  //is_zan 是否赞过
                            //map中存入，
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("ItemId", id);  //id
                            map.put("name", name);  //名字
                            map.put("url", url);  //图片
                            map.put("price", price);  //价格
                            map.put("count", count);  //数量
                            map.put("is_zan", is_zan);  //is_zan 是否赞过
                            list.add(map);

                        }
                        // Shows the number of parsed entries, e.g. 5 entries give "(共5条)"; the tab
                        // click handler shows its container for tab 0 and hides it for tab 1.
                        tv_caidan_number.setText("(共" + list.size() + "条)");
                        myAdapterLb.arrlist = list;
                        mgv_caidan_lb.setAdapter(myAdapterLb);

                    } else {
                        // With a code of zero or below, the list already on screen stays and only
                        // a hint appears.
                        Hint(msg, 2);
                    }
                } catch (JSONException e) {
                    hideDialogin();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideDialogin();
                error(volleyError);
            }
        });
        queue.add(jsonObjectRequest);
    }


    //dialog
    private void dialogin(String string) {
        // Each call creates a new dialog and overwrites loadingDialog, so callers hide the
        // previous dialog first, as sMenuList does.
        loadingDialog = new LoadingDialog(this, R.style.dialog, string, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // loadingDialog is still null on the first sMenuList call, which this check has to allow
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
        /**
         * setGridView assigns this before the adapter is attached; getCount reads it directly.
         */
        ArrayList<HashMap<String, String>> arrlist;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Views are recycled, so both branches below set both colours again instead of relying
            // on what was inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.zx_fl_item, null);
            }
            LinearLayout ll_fl_item = view.findViewById(R.id.ll_fl_item);  //父布局
            TextView tv_name = view.findViewById(R.id.zx_fl_item_name);    //名字
            TextView tv_fgx = view.findViewById(R.id.zx_fl_item);           //分割线

            tv_name.setText(arrlist.get(position).get("ItemName"));//名字
            // Example: after a tap on tab 1, iPosition is 1, so the row with ItemId "1" gets
            // theme-coloured text and divider, and tab 0 gets grey text and a transparent divider.
            if (iPosition == Integer.valueOf(arrlist.get(position).get("ItemId"))) { //  文字选中的颜色状态
                tv_name.setTextColor(tv_name.getResources().getColor(R.color.theme));
                tv_fgx.setBackgroundColor(ContextCompat.getColor(CaidanActivity.this, R.color.theme));
            } else {
                tv_name.setTextColor(tv_name.getResources().getColor(R.color.hui999999));
                tv_fgx.setBackgroundColor(ContextCompat.getColor(CaidanActivity.this, R.color.touming));
            }

            //根据父布局点击事件

            ll_fl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached again on every getView and captures this row's
                    // position.
                    iPosition = position;
                    // Maps the tab index to the request type: index 0 gives "1", index 1 gives
                    // "2".
                    sType = String.valueOf(position + 1);
                    // Redraws both tabs so the highlight moves at once, before the reply arrives.
                    notifyDataSetChanged();    //刷新页面
                    // Tab 0 gets one column with no spacing and the count label; tab 1 gets two
                    // columns 15 pixels apart and hides the label.
                    if (position == 0) {
                        mgv_caidan_lb.setNumColumns(1);  //子类  列数
                        mgv_caidan_lb.setHorizontalSpacing(0);   //筛选页边距
                        mgv_caidan_lb.setVerticalSpacing(0);     //筛选页边距
                        ll_caidan_number.setVisibility(View.VISIBLE);
                    } else {
                        mgv_caidan_lb.setNumColumns(2);  //子类  列数
                        mgv_caidan_lb.setHorizontalSpacing(15);   //筛选页边距
                        mgv_caidan_lb.setVerticalSpacing(15);     //筛选页边距
                        ll_caidan_number.setVisibility(View.GONE);
                    }
                    // Reloads for the new sType. The old list stays until the reply replaces the
                    // adapter, and any row drawn before then already uses the new tab's layout.
                    sMenuList();
                }
            });
            return view;
        }
    }


    //grid中的adapterLB
    private class MyAdapterLb extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;// 视图容器
        /**
         * sMenuList fills this from the reply before it attaches the adapter.
         */
        ArrayList<HashMap<String, String>> arrlist;

        public MyAdapterLb(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call and ignores the recycled view, because the layout
            // depends on sType, which a tab tap can change.
            if (sType.equals("1")) {
                view = inflater.inflate(R.layout.dptjcd_item, null);
                //dptjcd_item
                ImageView iv_dptjcd_item = view.findViewById(R.id.iv_dptjcd_item);
                TextView tv_name = view.findViewById(R.id.tv_dptjcd_item_name);    //名字
                TextView tv_price = view.findViewById(R.id.tv_dptjcd_item_price);           //价格
                Glide.with(CaidanActivity.this).load(arrlist.get(position).get("url")) //自动匹配图片是图片或动图，进行加载
                        .asBitmap()  // 强制不加载动态图，只加载第一帧静态图
                        .dontAnimate()  // 强制不加载动画效果
                        .into(iv_dptjcd_item); //显示到控件中
                tv_name.setText(arrlist.get(position).get("name"));//菜名
                // The price is set with a currency sign in front.
                tv_price.setText("￥" + arrlist.get(position).get("price"));//价格

            } else {
                // In tab 1 rows the image and the name are filled.
                view = inflater.inflate(R.layout.dpcd_item, null);
                //dpcd_item
                ImageView iv_dpcd_item_img = view.findViewById(R.id.iv_dpcd_item_img);
                TextView tv_name = view.findViewById(R.id.tv_dpcd_item_name);    //名字
                TextView tv_price = view.findViewById(R.id.tv_dptjcd_item_price);           //价格
                Glide.with(CaidanActivity.this).load(arrlist.get(position).get("url")) //自动匹配图片是图片或动图，进行加载
                        .asBitmap()  // 强制不加载动态图，只加载第一帧静态图
                        .dontAnimate()  // 强制不加载动画效果
                        .into(iv_dpcd_item_img); //显示到控件中
                tv_name.setText(arrlist.get(position).get("name"));//菜名

            }


            return view;
        }
    }
}
