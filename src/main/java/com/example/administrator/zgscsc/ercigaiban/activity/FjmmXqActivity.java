/*
 * Shows the detail of one posted item together with its paged comment list, and lets the user post
 * a comment. onCreate reads the user id from preferences and the item id and type from the intent.
 * Type "1" loads the header through sNearbyInfo and any other type through sFishingPoleInfo, and
 * both fill the same header views and a column of images. The comment list is fetched page by page
 * through sFishingPolePing, with iPage driven by pull-to-refresh, load-more and a successful post
 * from sPinglun. All requests share one Volley queue, which is cancelled in onDestroy, and one
 * loadingDialog field, which each list or post request hides before showing a new one.
 */
package com.example.administrator.zgscsc.ercigaiban.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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

/**
 * Holds the view references and request state for the detail screen. Network answers write
 * straight into these views from Volley's main-thread callbacks.
 */
public class FjmmXqActivity extends AppCompatActivity {
    private static final String TAG = FjmmXqActivity.class.getSimpleName();
    private LinearLayout ll_fjmm_xq_back;//返回
    private CircleImageView mgv_fjmm_xq_user_url;//头像
    private TextView tv_fjmm_xq_nickname;//昵称
    private TextView tv_fjmm_xq_add_time;//发布时间
    private TextView tv_fjmm_xq_distance;//距离
    private TextView tv_fjmm_xq_name;//名字
    private TextView tv_fjmm_xq_price;//价格
    private LinearLayout ll_fjmm_xq_price;
    private TextView tv_fjmm_xq_look_num;//浏览量
    private MyGridView mgv_fjmm_xq_pl;//评论
    private TextView tv_fjmm_xq_pl_number;//评论数量
    private TextView tv_fjmm_xq_xly;//写留言
    private TextView tv_fjmm_xq_htll;//和他聊聊
    private TextView tv_fjmm_xq_gz;//关注

    private SharedPreferences pref;
    private PopupWindow mPopWindow;
    /**
     * Read once in onCreate from the default SharedPreferences key "user_id", or an empty string
     * when that key is absent. It is sent as user_id with both detail requests and with each
     * comment post.
     */
    private String sUser_id = "";//用户Id
    /**
     * Taken from the intent extra "sell_id". The nearby detail request and the comment post send
     * it as sell_id, while the rod detail and the comment list send it as share_id.
     */
    private String sSell_id = "";//要传入的ID
    private MyAdapter myAdapter;
    /**
     * One queue carries all four kinds of request, so cancelling it in onDestroy drops every
     * pending one at once.
     */
    private RequestQueue mQueue;//请求队列，页面关闭时停止
    public static String sLongitude = "";//经度
    public static String sLatitude = "";//纬度

    SmartRefreshLayout srlControl;
    /**
     * One-based page of the comment list. Refresh and a successful comment post set it back to 1,
     * and load-more raises it. It steps back when a later page comes back empty or fails.
     */
    int iPage = 1;
    /**
     * Only the most recent loading dialog is referenced here. dialogin overwrites it, which is why
     * callers run hideDialogin first, so an earlier dialog is not left on screen with no reference
     * to close it.
     */
    LoadingDialog loadingDialog;
    /**
     * Taken from the intent extra "type". The value "1" selects the nearby detail and hides the
     * follow button, and any other value selects the rod detail. It is also sent as type with
     * every comment post.
     */
    private String sType = "";//进页
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white_c);
        }
        setContentView(R.layout.activity_fjmm_xq);
        // The queue must exist before the detail and list requests below are queued in this same
        // method.
        mQueue = Volley.newRequestQueue(FjmmXqActivity.this);
        // An adapter exists before the first page arrives, so a load-more has a list to append to
        // even when that page failed.
        myAdapter = new MyAdapter(FjmmXqActivity.this);
        pref = PreferenceManager.getDefaultSharedPreferences(FjmmXqActivity.this);
        // An empty default means requests still go out when no user is stored, carrying an empty
        // user_id.
        sUser_id = pref.getString("user_id", "");
        srlControl = findViewById(R.id.srl_control);
        sSell_id = getIntent().getStringExtra("sell_id");
        sType = getIntent().getStringExtra("type");
        ll_fjmm_xq_back = findViewById(R.id.ll_fjmm_xq_back);
        ll_fjmm_xq_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mgv_fjmm_xq_user_url = findViewById(R.id.mgv_fjmm_xq_user_url);//头像
        tv_fjmm_xq_nickname = findViewById(R.id.tv_fjmm_xq_nickname);//昵称
        tv_fjmm_xq_add_time = findViewById(R.id.tv_fjmm_xq_add_time);//发布时间
        tv_fjmm_xq_distance = findViewById(R.id.tv_fjmm_xq_distance);//距离
        tv_fjmm_xq_name = findViewById(R.id.tv_fjmm_xq_name);//名字
        tv_fjmm_xq_price = findViewById(R.id.tv_fjmm_xq_price);//价格
        ll_fjmm_xq_price = findViewById(R.id.ll_fjmm_xq_price);
        tv_fjmm_xq_look_num = findViewById(R.id.tv_fjmm_xq_look_num);//浏览量
        mgv_fjmm_xq_pl = findViewById(R.id.mgv_fjmm_xq_pl);//评论
        tv_fjmm_xq_xly = findViewById(R.id.tv_fjmm_xq_xly);//写留言
        tv_fjmm_xq_htll = findViewById(R.id.tv_fjmm_xq_htll);//和他聊聊
        tv_fjmm_xq_gz = findViewById(R.id.tv_fjmm_xq_gz);//关注
        tv_fjmm_xq_pl_number = findViewById(R.id.tv_fjmm_xq_pl_number);//评论数量

        tv_fjmm_xq_xly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        // Only the header request depends on the type. The comment list below is requested the
        // same way for both.
        if (sType.equals("1")) {
            sNearbyInfo();
            tv_fjmm_xq_gz.setVisibility(View.GONE);
        }else{
            sFishingPoleInfo();
            tv_fjmm_xq_gz.setVisibility(View.VISIBLE);
        }
        //调用上拉加载，下拉刷新
        smartRefresh();
        // The first list request runs with iPage at its initial 1. Its answer therefore takes the
        // refresh branch and builds a fresh adapter.
        sFishingPolePing();
    }

    /*******************************************************************/
    //弹出窗口
    private void showPopupWindow() {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup, null);
        // A new popup is built on every tap of the write-comment label. Passing true as focusable
        // lets the EditText inside receive keyboard input.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        //输入框点击后，变长
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        final EditText editText = contentView.findViewById(R.id.pop_editText);
        // Focus is requested before showing the keyboard so that it opens on this EditText.
        showInput(editText);

        final Button btn = contentView.findViewById(R.id.pop_btn);
        // The send button starts hidden and afterTextChanged shows it only while the text length
        // is above zero, so an empty comment cannot be sent from it.
        btn.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {//发送评论
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, with no trimming, so a comment made only of
                // spaces still has a length above zero and gets posted.
                String contnet = editText.getText().toString();//评论内容
                sPinglun(contnet);
                // The popup closes as soon as the request is queued, without waiting for the
                // server's answer. Success or failure is reported later through a HintDialog.
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setFocusable(true);
        //在页面底部显示pop窗口
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        // The popup is placed at the bottom of the screen with zero x and y offset.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * requestFocus comes first because showSoftInput acts on the view that currently has focus.
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    public void showInput(EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
    //下拉刷新，上拉加载
    public void smartRefresh() {
        //下拉刷新
        srlControl.setOnRefreshListener(refreshlayout -> {
            srlControl.setEnableRefresh(true);
            iPage = 1;
            sFishingPolePing();
        });
        //上拉加载
        srlControl.setOnLoadmoreListener(refreshlayout -> {
            srlControl.setEnableLoadmore(true);
            iPage++;
            sFishingPolePing();
        });
    }
    /*******************************************************************/
    //根据钓鱼竿信息
    private void sFishingPoleInfo() {
        // Posts appId, share_id and user_id as a JSON body. Only the header views and the image
        // column depend on the answer.
        String sURL = Api.sUrl + Api.sFishingPoleInfo;
        Map<String, String> items = new HashMap<>();
        items.put("appId", Api.sApp_Id);
        items.put("share_id", sSell_id);
        items.put("user_id", sUser_id);// 用户id(token)
        JSONObject js = new JSONObject(items);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sURL, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This request shows no loading dialog of its own, so here it closes
                        // whichever one is current. At start that is the dialog shown by the
                        // comment-list request.
                        hideDialogin();
                        String re = response.toString();
                        System.out.println(re);
                        try {
                            JSONObject j = new JSONObject(re);
                            String msg = j.getString("msg");//返回信息
                            int Code = j.getInt("code");//返回状态
                            // Only a code above zero updates the screen. A zero or negative code
                            // leaves every view as it was.
                            if (Code > 0) {
                                // getString returns the nested data object as its JSON text, which
                                // is parsed again into jo.
                                String datastr = j.getString("data");//展示的数据
                                JSONObject jo = new JSONObject(datastr);

                                ArrayList<String> imgList = new ArrayList<String>();
                                // A missing "img" key or any missing field below throws
                                // JSONException. That is caught below, leaving the views filled
                                // only up to the failing key.
                                JSONArray array = jo.getJSONArray("img");
                                for (int i = 0; i < array.length(); i++) {
                                    imgList.add(array.get(i).toString());
                                }
                                LinearLayout rl = findViewById(R.id.ll_group);
                                // Clearing the container first keeps images from a previous call
                                // from stacking above the new ones.
                                rl.removeAllViews();
                                int cout = imgList.size();
                                for (int i = 0; i < cout; i++) {
                                    final ImageView imageView = new ImageView(FjmmXqActivity.this);
                                    // The image fills the width and its height follows the
                                    // bitmap's proportions through setAdjustViewBounds.
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);//配合setAdjustViewBounds一起使用，让控件的大小可以发生变化
                                    imageView.setAdjustViewBounds(true);
                                    //加载图片
                                    Glide.with(FjmmXqActivity.this).load(imgList.get(i)).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            imageView.setImageBitmap(resource);
                                        }
                                    });
                                    rl.addView(imageView);
                                }
                                String headimgurl = jo.getString("headimgurl");//头像信息
                                String nickname = jo.getString("nickname");//昵称
                                String create_time = jo.getString("create_time");//时间
                                String title = jo.getString("title");//发布时的商品信息
                                String price = jo.getString("price");//价格

                                tv_fjmm_xq_nickname.setText(nickname);//昵称
                                tv_fjmm_xq_add_time.setText(create_time);//发布时间
                                // The rod detail has no distance or view count, so both views are
                                // hidden rather than left with layout text.
                                tv_fjmm_xq_distance.setVisibility(View.GONE);//距离
                                tv_fjmm_xq_name.setText(title);//发布信息
                                // An empty price hides both the price row and the chat button. For
                                // example, "" makes both GONE, while "120" shows both and puts
                                // "120" in the price view.
                                if (price.equals("")) {
                                    ll_fjmm_xq_price.setVisibility(View.GONE);
                                    tv_fjmm_xq_htll.setVisibility(View.GONE);
                                } else {
                                    ll_fjmm_xq_price.setVisibility(View.VISIBLE);
                                    tv_fjmm_xq_price.setText(price);
                                    tv_fjmm_xq_htll.setVisibility(View.VISIBLE);
                                }
                                tv_fjmm_xq_look_num.setVisibility(View.GONE);
                                // dontAnimate sets the avatar without a fade. The error image is
                                // shown while loading and also when loading fails.
                                Glide.with(FjmmXqActivity.this)
                                        .load(headimgurl)
                                        .asBitmap()
                                        .placeholder(R.mipmap.error)
                                        .error(R.mipmap.error)
                                        .dontAnimate()
                                        .into(mgv_fjmm_xq_user_url);//头像
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialogin();
                // Failures of any kind end in a HintDialog chosen by the type of Volley error.
                error(error);
            }
        });
        mQueue.add(jsObjRequest);
    }
    /*******************************************************************/
    //根据附近信息
    private void sNearbyInfo() {
        // Unlike the rod detail, this request sends sell_id plus the longitude and latitude held
        // in MainActivity_Zgscsc's static fields, which the server uses for the distance it
        // returns.
        String sURL = Api.sUrl + Api.sNearbyInfo;
        Map<String, String> items = new HashMap<>();
        items.put("appId", Api.sApp_Id);
        items.put("sell_id", sSell_id);
        items.put("user_id", sUser_id);// 用户id(token)
        items.put("longitude", MainActivity_Zgscsc.sLongitude);//经度
        items.put("latitude", MainActivity_Zgscsc.sLatitude);//纬度
        JSONObject js = new JSONObject(items);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sURL, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideDialogin();
                        String re = response.toString();
                        System.out.println(re);
                        try {
                            JSONObject j = new JSONObject(re);
                            String msg = j.getString("msg");//返回信息
                            int Code = j.getInt("code");//返回状态
                            // As in the rod detail, only a positive code updates the views, and
                            // nothing is shown for other codes.
                            if (Code > 0) {
                                String datastr = j.getString("data");//展示的数据
                                JSONObject jo = new JSONObject(datastr);

                                ArrayList<String> imgList = new ArrayList<String>();
                                JSONArray array = jo.getJSONArray("img");
                                for (int i = 0; i < array.length(); i++) {
                                    imgList.add(array.get(i).toString());
                                }

                                LinearLayout rl = findViewById(R.id.ll_group);
                                // The image column is rebuilt from scratch, the same way as in
                                // sFishingPoleInfo.
                                rl.removeAllViews();
                                int cout = imgList.size();
                                for (int i = 0; i < cout; i++) {
                                    final ImageView imageView = new ImageView(FjmmXqActivity.this);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);//配合setAdjustViewBounds一起使用，让控件的大小可以发生变化
                                    imageView.setAdjustViewBounds(true);
                                    //加载图片
                                    Glide.with(FjmmXqActivity.this).load(imgList.get(i)).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            imageView.setImageBitmap(resource);
                                        }
                                    });
                                    rl.addView(imageView);
                                }

                                // The nearby answer uses different keys from the rod one
                                // (user_url, add_time, name, distance, look_num). A missing key
                                // ends the update through the JSONException handler.
                                String user_url = jo.getString("user_url");//头像信息
                                String nickname = jo.getString("nickname");//昵称
                                String add_time = jo.getString("add_time");//时间
                                String distance = jo.getString("distance");//距离
                                String name = jo.getString("name");//发布信息
                                String price = jo.getString("price");//价格
                                String look_num = jo.getString("look_num");//浏览
                                tv_fjmm_xq_nickname.setText(nickname);//昵称
                                tv_fjmm_xq_add_time.setText(add_time);//发布时间
                                tv_fjmm_xq_distance.setText(distance);//距离
                                tv_fjmm_xq_name.setText(name);//发布信息
                                // Here the price is always written and the price row and chat
                                // button keep their current visibility, even when the price is
                                // empty.
                                tv_fjmm_xq_price.setText(price);//价格
                                tv_fjmm_xq_look_num.setText(look_num);//浏览
                                Glide.with(FjmmXqActivity.this)
                                        .load(user_url)
                                        .asBitmap()
                                        .placeholder(R.mipmap.error)
                                        .error(R.mipmap.error)
                                        .dontAnimate()
                                        .into(mgv_fjmm_xq_user_url);//头像
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialogin();
                error(error);
            }
        });
        mQueue.add(jsObjRequest);
    }
    /*******************************************************************/
    //评论
    private void sPinglun(String contnet) {
        // Any current loading dialog is closed before a new one is shown, because dialogin
        // replaces the only reference to it.
        hideDialogin();
        dialogin("");
        String sURL = Api.sUrl + Api.sPinglun;
        Map<String, String> items = new HashMap<>();
        items.put("appId", Api.sApp_Id);
        items.put("user_id", sUser_id);// 用户id(token)
        items.put("content", contnet);//评论内容
        items.put("sell_id", sSell_id);//评论主体id
        // The type from the intent tells the server which kind of item the comment belongs to.
        items.put("type", sType);//类型
        JSONObject js = new JSONObject(items);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sURL, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideDialogin();
                        String re = response.toString();
                        System.out.println(re);
                        try {
                            JSONObject j = new JSONObject(re);
                            String msg = j.getString("msg");//返回信息
                            int Code = j.getInt("code");//返回状态
                            // On success the list restarts at page 1, which rebuilds the adapter
                            // so the new comment and the new count appear. The hint uses type 3.
                            if (Code > 0) {
                                Hint(msg, 3);
                                iPage = 1;
                                sFishingPolePing();

                            } else {
                                // A zero or negative code shows the server's own message as a type
                                // 2 hint.
                                Hint(msg, 2);
                            }
                        } catch (JSONException e) {
                            // The dialog has already been hidden at the start of onResponse, so
                            // this second call only repeats that.
                            hideDialogin();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialogin();
                error(error);

            }
        });
        mQueue.add(jsObjRequest);
    }
    /*******************************************************************/
    //评论列表
    private void sFishingPolePing() {
        // Each list request closes the previous loading dialog before opening its own, so repeated
        // pulls leave just one showing.
        hideDialogin();
        dialogin("");
        String sURL = Api.sUrl + Api.sFishingPolePing;
        Map<String, String> items = new HashMap<>();
        items.put("appId", Api.sApp_Id);
        // The item id goes out as share_id for both item types.
        items.put("share_id", sSell_id);//钓鱼竿id
        // The page number is read here, when the request is built. Changes to iPage made
        // afterwards do not alter this request.
        items.put("page", String.valueOf(iPage));//页数
        JSONObject js = new JSONObject(items);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sURL, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // iPage is read again when the answer arrives to decide which indicator to
                        // stop: the refresh spinner for page 1 or the load-more footer otherwise.
                        if (iPage == 1) {
                            // 刷新
                            srlControl.finishRefresh();
                        } else {
                            // 加载
                            srlControl.finishLoadmore();
                        }
                        hideDialogin();
                        String re = response.toString();
                        System.out.println(re);
                        try {
                            JSONObject j = new JSONObject(re);
                            String msg = j.getString("msg");//返回信息
                            int Code = j.getInt("code");//返回状态
                            // When the code is not positive this list stays empty and nothing
                            // after it runs, so the adapter and the count keep their old values.
                            ArrayList<HashMap<String, String>> list = new ArrayList<>();
                            if (Code > 0) {
                                JSONArray array = j.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is cast to JSONObject and must carry all six
                                    // keys. One bad element throws and drops the whole page,
                                    // including the elements already read. The key "contnet" is
                                    // read as the server spells it.
                                    JSONObject a = (JSONObject) array.opt(i);
                                    String id = a.getString("id");//id
                                    String user_id = a.getString("user_id");//用户
                                    String contnet = a.getString("contnet");//内容
                                    String add_time = a.getString("add_time");//时间
                                    String name = a.getString("name");//昵称
                                    String url = a.getString("url");//头像
                                    //数据添加到页面
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", id);//id
                                    map.put("user_id", user_id);//用户
                                    map.put("contnet", contnet);//内容
                                    map.put("add_time", add_time);//时间
                                    map.put("name", name);//昵称
                                    map.put("url", url);//头像
                                    list.add(map);
                                }
                                // Page 1 builds a fresh adapter. Later pages append to the
                                // existing one.
                                if (iPage == 1) {
                                    myAdapter = new MyAdapter(FjmmXqActivity.this);
                                    myAdapter.arrlist = list;
                                    mgv_fjmm_xq_pl.setAdapter(myAdapter);
                                } else {
                                    // An empty later page means there is nothing more, so iPage
                                    // steps back. The following pull-up then asks for the same
                                    // page rather than skipping past it. addAll with an empty list
                                    // changes nothing.
                                    if (list.size() == 0) {
                                        iPage--;
                                    }
                                    myAdapter.arrlist.addAll(list);

                                    // Setting the same adapter again makes the grid rebuild its
                                    // rows, which then include the appended items.
                                    mgv_fjmm_xq_pl.setAdapter(myAdapter);
                                }
                                // Counts every comment in the list, all pages loaded so far.
                                tv_fjmm_xq_pl_number.setText("(共" + myAdapter.arrlist.size() + "条)");//评论条数
                            }

                        } catch (JSONException e) {
                            hideDialogin();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page 1 leaves iPage and the adapter unchanged, so the earlier list
                // stays on screen.
                if (iPage == 1) {
                    // 刷新
                    srlControl.finishRefresh();
                } else {
                    // 加载
                    srlControl.finishLoadmore();
                    // The failed page is asked for again by the next pull-up.
                    iPage--;
                }
                hideDialogin();
                error(error);
            }
        });
        mQueue.add(jsObjRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        mQueue.cancelAll(request -> true);
        mQueue.stop();
    }
    /*******************************************************************/
    //评论列表
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Package-visible so the outer class can replace it on page 1 and append to it on later
         * pages. getCount reads its size on every call.
         */
        ArrayList<HashMap<String, String>> arrlist;
        private Context context;

        public MyAdapter(Context c) {
            this.context = c;
            inflater = LayoutInflater.from(c);
            arrlist = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the map. Row data is read from arrlist directly in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // A row is inflated only when there is none to reuse. The child views are looked
                // up again on every call.
                itemView = inflater.inflate(R.layout.jstt_hd_item, null);
            }
            CircleImageView civ_jstt_item = itemView.findViewById(R.id.civ_jstt_hd_item);//头像
            TextView tv_jstt_item_nickname = itemView.findViewById(R.id.tv_jstt_hd_item_nickname);//昵称
            TextView tv_jstt_item_create_time = itemView.findViewById(R.id.tv_jstt_hd_item_create_time);//时间
            TextView tv_jstt_item_title = itemView.findViewById(R.id.tv_jstt_hd_item_title);//内容

            // A reused row first shows the error image until the new avatar loads, so the previous
            // row's picture does not linger.
            Glide.with(FjmmXqActivity.this)
                    .load(arrlist.get(position).get("url"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into(civ_jstt_item);
            tv_jstt_item_nickname.setText(arrlist.get(position).get("name"));//昵称
            tv_jstt_item_create_time.setText(arrlist.get(position).get("add_time"));//时间
            tv_jstt_item_title.setText(arrlist.get(position).get("contnet"));//内容
            return itemView;
        }
    }
    /**
     * Builds a new LoadingDialog on every call and stores it in the single field, replacing any
     * earlier reference.
     */
    private void dialogin(String content) {
        loadingDialog = new LoadingDialog(this,
                R.style.dialog, content, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // The current dialog is dismissed only when NullTranslator.isNullEmpty does not report the
        // field as null or empty.
        if (!NullTranslator.isNullEmpty(loadingDialog)) {
            loadingDialog.dismiss();
        }
    }
    /**
     * 提示
     *
     * @param content 提示语
     * @param type    类型
     */
    protected void Hint(String content, int type) {
        // A new HintDialog is built for each message. In this class type 2 is used for failures
        // and type 3 for a successful post.
        final HintDialog hintDialog = new HintDialog(
                FjmmXqActivity.this, R.style.dialog, content, type, true);
        hintDialog.show();
    }
    //加载失败
    private void error(VolleyError volleyError) {
        Log.e(TAG, volleyError.getMessage(), volleyError);
        if (volleyError != null) {
            // The checks run in this order and the first match wins. In Volley, NoConnectionError
            // is a subclass of NetworkError, so it also gets the network hint. Error types not
            // listed, such as AuthFailureError, show their toString text.
            if (volleyError instanceof TimeoutError) {
                Hint("网络请求超时，请重试！", 2);
            } else if (volleyError instanceof ServerError) {
                Hint("服务器异常", 2);
            } else if (volleyError instanceof NetworkError) {
                Hint("请检查网络", 2);
            } else if (volleyError instanceof ParseError) {
                Hint("数据格式错误", 2);
            } else {
                Hint(volleyError.toString(), 2);
            }
        }
    }
}
