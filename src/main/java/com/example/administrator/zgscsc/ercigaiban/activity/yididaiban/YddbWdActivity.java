/*
 * Shows a paged grid of records for the user id kept in default shared preferences, fetched as
 * JSON with Volley POST requests. Two labels switch the request type between "2" and "3",
 * pull-down reloads page 1, pull-up asks for the next page, and returning to the screen reloads
 * page 1. The fields sType, iPage and myAdapter are shared by the click handlers, the refresh
 * listeners and the response callbacks. A page-1 answer builds a fresh adapter, while a later page
 * appends to the current one. Failures are turned into a hint dialog by error type.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.yididaiban;

import android.content.Context;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Volley callbacks run on the main thread, so the fields below are only read and written from
 * that thread.
 */
public class YddbWdActivity extends AppCompatActivity {
    private static final String TAG = YddbWdActivity.class.getSimpleName();
    private LinearLayout ll_yddb_wd_back;
    private MyGridView mgv_yddb;
    private SharedPreferences pref;
    LoadingDialog loadingDialog;
    private MyAdapter myAdapter;
    private String sUser_id="";
    /**
     * One-based page number. Tab switches, pull-down refresh and onResume set it to 1, and pull-up
     * raises it. It is stepped back when a later page fails or comes back empty.
     */
    int iPage=1;
    private TextView tv_yddb_wyjd,tv_yddb_wdfb;
    /**
     * Sent as the "type" field. The two labels set "2" or "3", and "2" is used until one is
     * tapped.
     */
    private String sType="2";
    SmartRefreshLayout srlControl;
    private RequestQueue requestQueue;//请求队列，页面关闭时停止
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists from API 23 (M) on, so older devices keep their default
        // bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置字体颜色
            StatusBarUtil.setStatusBarColor(this, R.color.white);//设置背景颜色
        }
        setContentView(R.layout.activity_yddb_wd);
        // The queue must exist before the first sAgencyList call below, which adds to it at once.
        requestQueue = Volley.newRequestQueue(YddbWdActivity.this);

        //获取用户id
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored id this is an empty string, and requests still go out with an empty
        // user_id.
        sUser_id=pref.getString("user_id","");
        srlControl= findViewById(R.id.srl_control);
        mgv_yddb= findViewById(R.id.mgv_yddb);
        tv_yddb_wyjd= findViewById(R.id.tv_yddb_wyjd);
        tv_yddb_wdfb= findViewById(R.id.tv_yddb_wdfb);

        ll_yddb_wd_back= findViewById(R.id.ll_yddb_wd_back);
        ll_yddb_wd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_yddb_wyjd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The larger text marks the chosen label. Resetting iPage to 1 makes the answer
                // rebuild the adapter instead of appending rows of the other type.
                tv_yddb_wyjd.setTextSize(18);
                tv_yddb_wdfb.setTextSize(14);
                sType="2";
                iPage=1;
                sAgencyList();
            }
        });
        tv_yddb_wdfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_yddb_wyjd.setTextSize(14);
                tv_yddb_wdfb.setTextSize(18);
                sType="3";
                iPage=1;
                sAgencyList();
            }
        });
        smartRefresh();
        sAgencyList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 whenever the activity returns to the foreground. On first launch
        // this runs right after the onCreate request, so two requests go out.
        iPage=1;
        sAgencyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    //上下拉刷新
    public void smartRefresh(){
        // Pull-down always restarts at page 1, so the answer replaces the whole list.
        srlControl.setOnRefreshListener(refreshlayout -> {
            srlControl.setEnableRefresh(true);
            iPage=1;
            sAgencyList();
        });
        // The page is raised before the request is sent. Whether it stays raised depends on the
        // answer.
        srlControl.setOnLoadmoreListener(refreshlayout -> {
            srlControl.setEnableLoadmore(true);
            iPage++;
            sAgencyList();
        });
    }
    private void sAgencyList(){
        // dialogin overwrites loadingDialog, so any dialog already showing is dismissed first.
        // Otherwise it would stay on screen with no reference left to close it.
        hideDialogin();
        dialogin("");
        String url= Api.sUrl+Api.sAgencyList;
        Map<String,String> map=new HashMap<>();
        map.put("appId",Api.sApp_Id);
        map.put("user_id",sUser_id);
        map.put("type",sType);
        map.put("page",String.valueOf(iPage));
        // The body holds four strings, for example {"appId":…, "user_id":"", "type":"2",
        // "page":"1"}. The page number is sent as text.
        JSONObject jsonObject = new JSONObject(map);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // iPage is read when the answer arrives, not when the request left. If a tap or
                // refresh changed it in between, the other indicator is the one that gets
                // finished.
                if(iPage==1){
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                }
                hideDialogin();
                String sResponse=response.toString();
                System.out.println(sResponse);
                try {
                    JSONObject jsonObject=new JSONObject(sResponse);
                    jsonObject.getString("msg");
                    // Only a positive code fills the list. Any other code leaves the grid and
                    // iPage as they are.
                    int code=jsonObject.getInt("code");
                    ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
                    if(code>0){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            // getString throws JSONException when any of these keys is missing.
                            // That jumps to the catch, so none of the rows parsed so far is shown.
                            JSONObject oo= (JSONObject) jsonArray.opt(i);
                            String id=oo.getString("id");
                            String buy_goods=oo.getString("buy_goods");
                            String buy_address=oo.getString("buy_address");
                            String shou_address=oo.getString("shou_address");
                            String conduct_time=oo.getString("conduct_time");
                            String tip_price=oo.getString("tip_price");
                            String name=oo.getString("name");
                            String phone=oo.getString("phone");
                            String order_id=oo.getString("order_id");
                            String status=oo.getString("status");
                            HashMap<String,String> hashMap=new HashMap<>();
                            hashMap.put("id",id);
                            hashMap.put("buy_goods",buy_goods);
                            hashMap.put("buy_address",buy_address);
                            hashMap.put("shou_address",shou_address);
                            hashMap.put("conduct_time",conduct_time);
                            hashMap.put("tip_price",tip_price);
                            hashMap.put("name",name);
                            hashMap.put("phone",phone);
                            hashMap.put("order_id",order_id);
                            hashMap.put("status",status);

                            arrayList.add(hashMap);
                        }
                        // Page 1 gets a new adapter holding just this answer's rows. Later pages
                        // are appended to the existing adapter, and setting it again redraws the
                        // grid.
                        if(iPage==1){
                            myAdapter=new MyAdapter(YddbWdActivity.this);
                            myAdapter.arrlist=arrayList;
                            mgv_yddb.setAdapter(myAdapter);
                        }else {
                            // An empty later page steps the counter back so the next pull-up asks
                            // for the same number again. For example, if page 3 comes back empty,
                            // iPage returns to 2 and the next pull-up requests 3 once more.
                            if(arrayList.size()==0){
                                iPage--;
                            }
                            myAdapter.arrlist.addAll(arrayList);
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
            public void onErrorResponse(VolleyError error) {
                if(iPage==1){
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                    // The failed page is asked for again by the next pull-up.
                    iPage--;
                }
                hideDialogin();
                error(error);
            }
        }

        ));
    }
    /**
     * 加载动画
     */
    private void dialogin(String sMsg){
        // Each call creates a new dialog and stores it in loadingDialog. The message is always
        // empty here.
        loadingDialog=new LoadingDialog(YddbWdActivity.this,R.style.dialog,sMsg,3);
        loadingDialog.show();
    }
    /**
     * 隐藏
     */
    private void hideDialogin(){
        // The check covers the first request, when no dialog has been created yet.
        if(!NullTranslator.isNullEmpty(loadingDialog)){
            loadingDialog.dismiss();
        }
    }
    /**
     * 提示
     */
    protected void Hint(String s,int i){
        HintDialog hintDialog=new HintDialog(YddbWdActivity.this,R.style.dialog,s,i,true);
        hintDialog.show();
    }
    /**
     * 请求异常处理
     */
    private void error(VolleyError error){
        Log.e(TAG, error.getMessage(), error);
        if (error != null) {
            // The Volley error subclasses are mapped to fixed messages. TimeoutError and
            // ServerError are checked before the broader cases, and any other type shows its own
            // toString text.
            if (error instanceof TimeoutError) {// socket time out  : 访问超时
                Hint("网络请求超时，请重试！",2);
            } else if (error instanceof ServerError) {// server status code : 服务器内部错误

                Hint("服务器异常",2);
            } else if (error instanceof NetworkError) {// network request error : 网络不通

                Hint("请检查网络",2);
            } else if (error instanceof ParseError) {// network reply parse error
                Hint("数据格式错误",2);
            } else {
                Hint(error.toString(),2);
            }
        }
    }
    //适配器
    private  class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * The activity writes this list directly, either replacing it for page 1 or appending to
         * it. getCount reads its current size.
         */
        ArrayList<HashMap<String,String>> arrlist;
        private LayoutInflater inflater;
        public MyAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
            arrlist = new ArrayList<HashMap<String,String>>();
        }
        public int getCount() {
            return arrlist.size();
        }

        public Object getItem(int item) {
            return item;
        }
        public long getItemId(int item) {
            return item;
        }
        public View getView(final int i, View view,
                            ViewGroup parent) {
            // A recycled row view is reused, so each field below must be set again for the current
            // position.
            if (view == null) {
                view = inflater.inflate(R.layout.yddb_item, null);

            }
            LinearLayout ll_yddb_item= view.findViewById(R.id.ll_yddb_item);
            TextView tv_yddb_item_buy_goods= view.findViewById(R.id.tv_yddb_item_buy_goods);
            TextView tv_yddb_item_status= view.findViewById(R.id.tv_yddb_item_status);
            TextView tv_yddb_item_status1= view.findViewById(R.id.tv_yddb_item_status1);
            TextView tv_yddb_item_buy_address= view.findViewById(R.id.tv_yddb_item_buy_address);
            TextView tv_yddb_item_shou_address= view.findViewById(R.id.tv_yddb_item_shou_address);
            TextView tv_yddb_item_conduct_time= view.findViewById(R.id.tv_yddb_item_conduct_time);
            TextView tv_yddb_item_tip_price= view.findViewById(R.id.tv_yddb_item_tip_price);

            LinearLayout ll_yddb_item_jdr= view.findViewById(R.id.ll_yddb_item_jdr);
            TextView tv_yddb_item_name= view.findViewById(R.id.tv_yddb_item_name);
            TextView tv_yddb_item_phone= view.findViewById(R.id.tv_yddb_item_phone);

            tv_yddb_item_buy_goods.setText(arrlist.get(i).get("buy_goods"));
            // An empty name hides the block holding name and phone. The else branch sets VISIBLE
            // again, because a recycled view may have been hidden for an earlier row.
            if(arrlist.get(i).get("name").equals("")){
                ll_yddb_item_jdr.setVisibility(View.GONE);
            }else {
                ll_yddb_item_jdr.setVisibility(View.VISIBLE);
                tv_yddb_item_name.setText(arrlist.get(i).get("name"));
                tv_yddb_item_phone.setText(arrlist.get(i).get("phone"));
            }

            // Statuses "1" to "4" set both labels. The first label reads the same for all four,
            // and "3" and "4" show the same second label.
            if(arrlist.get(i).get("status").equals("1")){
                tv_yddb_item_status.setText("关闭订单");
                tv_yddb_item_status1.setText("等待接单");
            }else if (arrlist.get(i).get("status").equals("2")){
                tv_yddb_item_status.setText("关闭订单");
                tv_yddb_item_status1.setText("已接单");
            }else if (arrlist.get(i).get("status").equals("3")){
                tv_yddb_item_status.setText("关闭订单");
                tv_yddb_item_status1.setText("完成");
            }else if (arrlist.get(i).get("status").equals("4")){
                tv_yddb_item_status.setText("关闭订单");
                tv_yddb_item_status1.setText("完成");
            }

            tv_yddb_item_buy_address.setText(arrlist.get(i).get("buy_address"));
            tv_yddb_item_shou_address.setText(arrlist.get(i).get("shou_address"));
            tv_yddb_item_conduct_time.setText(arrlist.get(i).get("conduct_time"));
            // The tip is shown as a fixed prefix followed by the raw tip_price string from the
            // server.
            tv_yddb_item_tip_price.setText("小费"+arrlist.get(i).get("tip_price"));

            return view;
        }
    }
}
