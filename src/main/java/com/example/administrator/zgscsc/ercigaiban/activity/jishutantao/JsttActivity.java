/*
 * Shows a paged list of posts fetched from a server, with a two-tab strip above it that switches
 * the list type. onCreate finds the views, builds the tab grid and the pull-to-refresh listeners,
 * and loads page 1. Every load goes through sProbeList, which posts the current sType and iPage as
 * JSON. Its response either replaces MyAdapterLb's rows on page 1 or appends them on later pages,
 * then stretches the ListView to fit every row. Callers must set iPage and sType before calling
 * sProbeList, because the request and its response handler both read those shared fields.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.jishutantao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.StatusBarUtil;
import com.example.administrator.zgscsc.dialog.HintDialog;
import com.example.administrator.zgscsc.dialog.LoadingDialog;
import com.example.administrator.zgscsc.utils.NullTranslator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsttActivity extends AppCompatActivity {


    /**
     * Used as the log tag when error() reports a failed request.
     */
    private static final String TAG = JsttActivity.class.getSimpleName();
    private LinearLayout ll_jstt_back;
    private TextView tv_jstt_wdwd,tv_jstt_tw;
    private ListView lv_jstt_item;
    /**
     * Holds the most recent loading dialog, so hideDialogin can dismiss it before sProbeList shows
     * a new one.
     */
    LoadingDialog loadingDialog;
    SmartRefreshLayout srlControl;
    private GridView gv_jstt_hint;
    MyAdapter myAdapter;
    MyAdapterLb myAdapterLb;
    /**
     * Order matters: a tab's index plus one becomes the type sent to the server, so index 0 sends
     * "1" and index 1 sends "2".
     */
    private String[] tab = {"关注", "推荐"};
    /**
     * This is the index of the selected tab, and it maps to sType as index + 1. The default 1 (推荐)
     * matches sType "2". Each instance starts with it, as it starts with that sType.
     */
    public int iPosition = 1;
    private SharedPreferences pref;
    /**
     * 1-based page number sent to the server. onCreate, pull-down and a tab click reset it to 1,
     * and pull-up raises it. It is rolled back when a later page comes back empty or fails.
     */
    private int iPage = 1;
    /**
     * sType is set only from tab clicks after creation. sUser_id is read once from the default
     * preferences in onCreate and is empty when nothing is stored there.
     */
    private String sType = "2", sUser_id = "";
    //请求队列，页面关闭时停止
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag needs API 23, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(JsttActivity.this, R.color.white);
        }

        setContentView(R.layout.activity_jstt);
        // The queue must exist before the first sProbeList call at the end of onCreate, and
        // onDestroy cancels and stops it.
        queue = Volley.newRequestQueue(JsttActivity.this);
        myAdapterLb = new MyAdapterLb(JsttActivity.this);
        pref =  PreferenceManager.getDefaultSharedPreferences(this);
        // The id is read only here, so a value saved later reaches requests only after the screen
        // is created again.
        sUser_id = pref.getString("user_id","");
        ll_jstt_back = findViewById(R.id.ll_jstt_back);
        ll_jstt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_jstt_wdwd = findViewById(R.id.tv_jstt_wdwd);
        tv_jstt_wdwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(JsttActivity.this,JsttTwHdActivity.class);
                startActivity(intent);
            }
        });
        gv_jstt_hint = findViewById(R.id.gv_jstt_hint);
        lv_jstt_item = findViewById(R.id.lv_jstt_item);
        srlControl = findViewById(R.id.srl_control);

        tv_jstt_tw = findViewById(R.id.tv_jstt_tw);
        tv_jstt_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JsttActivity.this,JsttTwActivity.class);
                startActivity(intent);
            }
        });

        // These two calls depend on gv_jstt_hint and srlControl having been found above.
        setGridView();

        smartRefresh();

        iPage = 1;
        sProbeList();

    }

    /**
     * 监听刷新
     */
    public void smartRefresh() {
        // Pull-down reloads from page 1, and the response then replaces the whole list.
        srlControl.setOnRefreshListener(refreshLayout -> {
            srlControl.setEnableRefresh(true);
            iPage = 1;
            sProbeList();
        });

        // Pull-up asks for the next page, and the response appends it. With pages 1 and 2 on
        // screen iPage is 2, so this requests page 3.
        srlControl.setOnLoadmoreListener(refreshLayout -> {
            srlControl.setEnableLoadmore(true);

            iPage = iPage + 1;
            sProbeList();
        });
    }

    /**
     * Sends one POST for the type and page held in the fields at call time. The response handler
     * reads iPage again when the answer arrives.
     */
    private void sProbeList()
    {

        // Dismisses a dialog left from an earlier request first, so starting a new load never
        // leaves two dialogs on screen.
        hideDialogin();
        dialogin("");

        String suRL = Api.sUrl + Api.sProbeList;
        Map<String, String> params = new HashMap<>();
        params.put("appId",Api.sApp_Id);
        params.put("user_id",sUser_id);
        params.put("type",sType);
        params.put("page",String.valueOf(iPage));
        // All values in the map are strings, so the page goes out as text such as "2" rather than
        // a number.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, suRL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // iPage chooses which refresh-layout indicator to stop, the pull-down one for page
                // 1 and the pull-up one otherwise.
                if(iPage == 1)
                {
                    srlControl.finishRefresh();
                }else{

                    srlControl.finishLoadmore();
                }
                hideDialogin();
                String jsonString = jsonObject.toString();

                System.out.println(jsonString);
                String id , user_id,content, add_time,url,nickname,answer_num;

                ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();

                try {
                    JSONObject mjsonobject = new JSONObject(jsonString);
                    // The value is discarded, but a missing "msg" key throws here, which skips the
                    // list update for this response.
                    mjsonobject.getString("msg");
                    int code = mjsonobject.getInt("code");

                    // Only a positive code fills rows. Otherwise arrlist stays empty, so page 1
                    // shows an empty list and a later page is treated as having no more data.
                    if(code > 0)
                    {
                        JSONArray resultArray = mjsonobject.getJSONArray("data");
                        for(int i=0;i<resultArray.length();i++)
                        {
                            // getString throws if any item lacks one of these seven keys. The
                            // catch below is then reached before the adapter is touched, so the
                            // list keeps its old rows.
                            JSONObject itemObject = (JSONObject)resultArray.opt(i);

                            id  = itemObject.getString("id");
                            user_id  = itemObject.getString("user_id");
                            content = itemObject.getString("content");
                            add_time = itemObject.getString("add_time");
                            url = itemObject.getString("url");
                            nickname = itemObject.getString("nickname");
                            answer_num = itemObject.getString("answer_num");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("user_id", user_id);
                            map.put("content", content);
                            map.put("add_time", add_time);
                            map.put("url", url);
                            map.put("nickname", nickname);
                            map.put("answer_num", answer_num);
                            arrlist.add(map);
                        }
                    }

                    if(iPage == 1)
                    {
                        // A fresh adapter for page 1 drops the rows of the previous tab or
                        // refresh.
                        myAdapterLb = new MyAdapterLb(JsttActivity.this);
                        myAdapterLb.arrlist = arrlist;
                        lv_jstt_item.setAdapter(myAdapterLb);
                    }else{

                        if(arrlist.size() == 0)
                        {
                            // Steps back so the next pull-up asks for the same page again. For
                            // example, an empty page 3 sets iPage to 2, and the next pull-up
                            // requests 3 once more.
                            iPage = iPage - 1;
                        }

                        // The rows are added to the existing adapter, which is set on the list
                        // again so it redraws with the longer data.
                        myAdapterLb.arrlist.addAll(arrlist);
                        lv_jstt_item.setAdapter(myAdapterLb);
                    }

                    // Runs after every replace or append, so the fixed list height always matches
                    // the current row count.
                    setListViewHeightBasedOnChildren(lv_jstt_item);

                } catch (JSONException e) {
                    // The refresh indicator was already stopped above, so only the dialog needs
                    // handling here.
                    hideDialogin();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(iPage == 1)
                {
                    srlControl.finishRefresh();
                }else{

                    srlControl.finishLoadmore();
                    // The failed page is asked for again by the next pull-up.
                    iPage = iPage - 1;
                }
                hideDialogin();
                // Shows a hint dialog whose text depends on the kind of Volley error.
                error(volleyError);

            }
        });
        queue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /**
     * Sets the list's height to the sum of its rows plus dividers, so every row shows without the
     * list scrolling itself. Each row is built through the adapter's getView with no recycled
     * view, so the cost grows with the row count. For example, 3 rows of 100px with a 2px divider
     * give 300 + 2 × 4 = 308.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        BaseAdapter listAdapter = (BaseAdapter)listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定列表高度
        int totalHeight = 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Width is capped at the screen width so text rows wrap as on screen. The height spec of 0
        // is UNSPECIFIED, so each row reports its full content height.
        int width = View.MeasureSpec.makeMeasureSpec(getWindowManager().getDefaultDisplay().getWidth(), View.MeasureSpec.AT_MOST);


        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(width, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
        listView.setLayoutParams(params);
    }

    /**
     * Builds one map per tab, holding its label and index, and attaches the tab adapter to the
     * grid.
     */
    private void setGridView() {

        myAdapter =new MyAdapter(this);

        ArrayList<HashMap<String, String>> arrlist=new ArrayList< HashMap<String, String>>();

        for(int i=0;i<tab.length;i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemName",tab[i]);
            map.put("ItemId",String.valueOf(i));
            arrlist.add(map);
        }
        myAdapter.arrlist = arrlist;

        gv_jstt_hint.setAdapter(myAdapter);

    }

    /**
     * Adapter for the post rows. sProbeList replaces or extends arrlist directly, and every row's
     * data comes from the map at its position.
     */
    private class MyAdapterLb extends BaseAdapter {

        ArrayList < HashMap<String, String> > arrlist;
        private Context context;
        private LayoutInflater inflater;

        public MyAdapterLb(Context context1)
        {
            context = context1;
            inflater = LayoutInflater.from(context1);
            arrlist  = new ArrayList < HashMap<String, String>>();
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
            // A recycled row is reused, but every field and listener below is set again, so no
            // data from its earlier row remains.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.jstt_gz_tj_item,
                        null);
            }


            LinearLayout ll_jstt_gz_tj_item = convertView.findViewById(R.id.ll_jstt_gz_tj_item);

            TextView tv_jstt_gz_tj_item_content = convertView.findViewById(R.id.tv_jstt_gz_tj_item_content);

            tv_jstt_gz_tj_item_content.setText(arrlist.get(position).get("content"));


            CardView cv_jstt_gz_tj_item_img = convertView.findViewById(R.id.cv_jstt_gz_tj_item_img);
            ImageView iv_jstt_gz_tj_item_content = convertView.findViewById(R.id.iv_jstt_gz_tj_item_img);



            TextView tv_jstt_gz_tj_item_nickname = convertView.findViewById(R.id.tv_jstt_gz_tj_item_nickname);

            tv_jstt_gz_tj_item_nickname.setText( arrlist.get(position).get("nickname"));

            TextView tv_jstt_gz_tj_item_answer_num = convertView.findViewById(R.id.tv_jstt_gz_tj_item_answer_num);

            tv_jstt_gz_tj_item_answer_num.setText( arrlist.get(position).get("answer_num") + "评论");

            TextView tv_jstt_gz_tj_item_add_time = convertView.findViewById(R.id.tv_jstt_gz_tj_item_add_time);

            tv_jstt_gz_tj_item_add_time.setText(arrlist.get(position).get("add_time"));


            // An empty url hides the image card. The image load below still runs for every row,
            // with the error image as placeholder.
            if(arrlist.get(position).get("url").equals(""))
            {
                cv_jstt_gz_tj_item_img.setVisibility(View.GONE);

            }else{

                cv_jstt_gz_tj_item_img.setVisibility(View.VISIBLE);
            }

            Glide.with(JsttActivity.this).
                    load(arrlist.get(position).get("url"))
                    .asBitmap().
                    placeholder(R.mipmap.error).
                    error(R.mipmap.error).
                    dontAnimate().
                    into(iv_jstt_gz_tj_item_content);

            // Each binding sets a new listener for this position. It opens the detail screen with
            // the row's id, content and url.
            ll_jstt_gz_tj_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(JsttActivity.this,JsttXqActivity.class);
                    intent.putExtra("id",arrlist.get(position).get("id"));
                    intent.putExtra("content",arrlist.get(position).get("content"));
                    intent.putExtra("url",arrlist.get(position).get("url"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for the tab strip. The tab whose position equals iPosition is drawn as selected.
     */
    private class MyAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> arrlist;
        private Context context;
        private LayoutInflater inflater;

        public MyAdapter(Context context1) {
            context = context1;
            inflater = LayoutInflater.from(context1);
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
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.zx_fl_item,
                        null);
            }

            LinearLayout ll_fl_item = convertView.findViewById(R.id.ll_fl_item);
            TextView zx_fl_item_name = convertView.findViewById(R.id.zx_fl_item_name);
            TextView zx_fl_item = convertView.findViewById(R.id.zx_fl_item);

            zx_fl_item_name.setText(arrlist.get(position).get("ItemName"));
            if(iPosition == position)
            {
                // The selected tab gets theme-colored text and a theme-colored strip, while the
                // others get grey text and a touming background.
                zx_fl_item_name.setTextColor(zx_fl_item_name.getResources().getColor(R.color.theme));
                zx_fl_item.setBackgroundColor(ContextCompat.getColor(JsttActivity.this,R.color.theme));
            }else{

                zx_fl_item_name.setTextColor(zx_fl_item_name.getResources().getColor(R.color.hui999999));
                zx_fl_item.setBackgroundColor(ContextCompat.getColor(JsttActivity.this,R.color.touming));
            }

            ll_fl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the tapped tab and redraws the strip, then reloads from page 1 with
                    // type position + 1 (tab 0 sends "1", tab 1 sends "2").
                    iPosition = position;
                    notifyDataSetChanged();

                    iPage = 1;
                    sType = String.valueOf(position + 1);
                    sProbeList();

                }
            });

            return convertView;
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in loadingDialog so hideDialogin can close
     * it. The text and the 3 are passed through as given.
     */
    private void dialogin(String loading_mind) {
        loadingDialog = new LoadingDialog(JsttActivity.this, R.style.dialog,
                loading_mind, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {

        // loadingDialog is null until the first dialogin call, so this check lets hideDialogin run
        // safely at the start of sProbeList.
        if (!NullTranslator.isNullEmpty(loadingDialog)) {

            loadingDialog.dismiss();
        }
    }

    /**
     * Shows a HintDialog with the given text and type. error() always passes type 2.
     */
    protected void Hint(String sHint, int iType) {
        HintDialog alertDialog = new HintDialog(JsttActivity.this, R.style.dialog, sHint, iType, true);
        alertDialog.show();

    }
    /**
     * Logs the failure, then maps Volley error classes to short user messages. Any error not
     * matched above falls back to showing its toString text.
     */
    private void error(VolleyError volleyError) {
        Log.e(TAG, volleyError.getMessage(), volleyError);

        if (volleyError != null) {
            if (volleyError instanceof TimeoutError) {

                Hint("网络请求超时，请重试！",2);

            } else if (volleyError instanceof ServerError) {

                Hint("服务器异常",2);

            } else if (volleyError instanceof NetworkError) {

                Hint("请检查网络",2);

            } else if (volleyError instanceof ParseError) {

                Hint("数据格式错误",2);
            } else {

                Hint(volleyError.toString(),2);
            }
        }
    }

}
