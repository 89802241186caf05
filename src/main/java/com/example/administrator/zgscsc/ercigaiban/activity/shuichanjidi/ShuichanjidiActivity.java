/*
 * Shows a screen of aquaculture bases. On creation and on each pull-down refresh it posts two JSON
 * requests: one for the banner carousel plus a recommended-bases grid, and one for a paged,
 * location-based list shown in a second grid. Both requests send the app id, the static
 * coordinates and the type id from the launching intent. The list's page number iPage is shared
 * state: pull-down resets it to 1 and replaces the grid, pull-up raises it and appends, and an
 * empty or failed later page steps it back. Tapping a banner opens its link in GuanggaoActivity,
 * and tapping a grid cell opens ScjdXqActivity with that base's id.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.administrator.zgscsc.Api;
import com.example.administrator.zgscsc.Jjcc;
import com.example.administrator.zgscsc.R;
import com.example.administrator.zgscsc.RatingBar;
import com.example.administrator.zgscsc.StatusBarUtil;
import com.example.administrator.zgscsc.dialog.HintDialog;
import com.example.administrator.zgscsc.dialog.LoadingDialog;
import com.example.administrator.zgscsc.sc_activity.GuanggaoActivity;
import com.example.administrator.zgscsc.sc_gridview.MyGridView;
import com.example.administrator.zgscsc.utils.NullTranslator;
import com.loonggg.rvbanner.lib.RecyclerViewBanner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.utilities.RongUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水产基地
 */
public class ShuichanjidiActivity extends AppCompatActivity {
    /**
     * Used as the log tag when error() logs a failed request.
     */
    private static final String TAG = ShuichanjidiActivity.class.getSimpleName();
    //返回按钮
    private LinearLayout ll_scjd_back;
    //界面刷新控件
    SmartRefreshLayout srlControl;
    //轮播图控件
    private RecyclerViewBanner rv_banner;
    //基地推荐gridview
    private MyGridView mgv_scjd_jdtj;
    //为你优选gridview
    private MyGridView mgv_scjd_wnyx;
    //基地类型
    private LinearLayout ll_scjd_jdlx;
    private LinearLayout ll_scjd_lwzj;
    //海品优选
    private LinearLayout ll_scjd_hpyx;
    //定位地点text
    private TextView tv_scjd_dw;
    /**
     * Static, so every instance shares it; onCreate reads it to fill the location label, and
     * nothing in this class assigns it.
     */
    public static String sDw = "";

    /**
     * Sent as longitude in both requests; like sDw it is static and not assigned here, so whatever
     * value it holds when a request is built is used.
     */
    public static String sLongitude = "";
    public static String sLatitude = "";
    //加载对话框
    LoadingDialog loadingDialog;
    /**
     * Filled from the "id" intent extra in onCreate and sent as type_id by both requests;
     * getStringExtra returns null when the extra is absent.
     */
    private String sType_id = "";
    /**
     * Page of the list request. When the answer arrives, the response handler reads it as it
     * stands then, not as it was when the request was sent: 1 means replace the grid, higher
     * values mean append.
     */
    int iPage = 1;
    //请求队列，页面关闭时停止
    private RequestQueue mRequestQueue;

    /**
     * Holds one carousel image address; the list of these goes to rv_banner and is read back by
     * position in the switch listener.
     */
    private class Banner {
        String url;

        public Banner(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before any request is queued because both response handlers write to
        // srlControl, rv_banner and the grids; the banner request goes first, then the refresh
        // listeners are set, then page 1 of the list is requested.
        super.onCreate(savedInstanceState);
        // From API 23 the layout extends under the status bar and dark status-bar icons are asked
        // for, so the white bar colour set next stays readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(ShuichanjidiActivity.this, R.color.white);
        }
        setContentView(R.layout.activity_shuichanjidi);
        // One queue per screen; all requests of this activity go through it, and onDestroy cancels
        // and stops it.
        mRequestQueue = Volley.newRequestQueue(ShuichanjidiActivity.this);
        sType_id = getIntent().getStringExtra("id");
        srlControl = findViewById(R.id.srl_control);
        ll_scjd_back = findViewById(R.id.ll_scjd_back);
        ll_scjd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv_banner = findViewById(R.id.rv_banner);
        mgv_scjd_jdtj = findViewById(R.id.mgv_scjd_jdtj);
        mgv_scjd_wnyx = findViewById(R.id.mgv_scjd_wnyx);
        ll_scjd_jdlx = findViewById(R.id.ll_scjd_jdlx);
        ll_scjd_lwzj = findViewById(R.id.ll_scjd_lwzj);
        ll_scjd_hpyx = findViewById(R.id.ll_scjd_hpyx);
        tv_scjd_dw = findViewById(R.id.tv_scjd_dw);
        tv_scjd_dw.setText(sDw);
        sAquaculturelist();
        smartRefresh();
        iPage = 1;
        sAquaculture();
    }

    /**
     * 刷新
     */
    public void smartRefresh() {
        // Pull-down reloads the banner and recommend data and restarts the list at page 1; the
        // list answer then ends the refresh indicator because iPage is 1.
        srlControl.setOnRefreshListener(refreshLayout -> {
            srlControl.setEnableRefresh(true);
            //刷新界面
            sAquaculturelist();
            // Reset before sAquaculture so the request sends page 1 and its answer replaces rather
            // than appends.
            iPage = 1;
            sAquaculturelist();
            sAquaculture();
        });
        // Pull-up asks for the next page, e.g. 1 becomes 2; the answer appends, and an empty
        // answer or an error puts iPage back to 1, so the next pull-up asks page 2 again.
        srlControl.setOnLoadmoreListener(refreshLayout -> {
            srlControl.setEnableLoadmore(true);
            //上拉加载
            ++iPage;
            sAquaculture();
        });
    }

    /**
     * Filled in the same order as the banner list, so a carousel position indexes both; the ids
     * only decide whether the carousel is shown.
     */
    List<String> catList1_ad_id = new ArrayList<>();
    List<String> catList1_ad_link = new ArrayList<>();

    //基地推荐，轮播图
    private void sAquaculturelist() {
        // Posts location and type to the banner/recommend endpoint. A positive code means success:
        // data.type feeds the carousel and data.recommend the upper grid, while any other code
        // shows the server's msg in a hint dialog. JSON parse failures are only printed.
        String url = Api.sUrl + Api.sAquaculturelist;
        //实例化接口对象
        Map<String, String> param = new HashMap<String, String>();
        //将值添加进去
        param.put("appId", Api.sApp_Id);
        param.put("longitude", sLongitude);
        param.put("latitude", sLatitude);
        param.put("type_id", sType_id);
        // The map becomes the JSON body of the POST.
        JSONObject jsonObject = new JSONObject(param);
        // Volley delivers both listeners on the main thread, so they may touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                //刷新结束
                srlControl.finishRefresh();
                //加载关闭
                hideDialogin();
                String str = s.toString();
                System.out.println(str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    ArrayList<HashMap<String, String>> arrlist = new ArrayList<>();
                    if (code > 0) {
                        //解析，获得查询值
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each type entry must have link, id and banner; getString throws
                        // JSONException otherwise, which ends parsing before the recommend grid is
                        // set.
                        JSONArray typeList = data.getJSONArray("type");
                        List<Banner> banners = new ArrayList<>();
                        // The links and ids are those of this response's banners only.
                        catList1_ad_link.clear();
                        catList1_ad_id.clear();
                        for (int a = 0; a < typeList.length(); a++) {
                            JSONObject object1 = (JSONObject) typeList.opt(a);
                            catList1_ad_link.add(object1.getString("link"));
                            catList1_ad_id.add(object1.getString("id"));
                            Banner banner = new Banner(object1.getString("banner"));
                            banners.add(banner);
                        }
                        // With no entries the carousel takes no space, though it is still handed
                        // the empty list.
                        if (catList1_ad_id.size() == 0) {
                            rv_banner.setVisibility(View.GONE);
                        } else {
                            rv_banner.setVisibility(View.VISIBLE);
                        }
                        rv_banner.setRvBannerData(banners);
                        // The banner calls this with each image view it shows; the image is loaded
                        // by position from the banners list of this same response.
                        rv_banner.setOnSwitchRvBannerListener(new RecyclerViewBanner.OnSwitchRvBannerListener() {
                            @Override
                            public void switchBanner(int position, AppCompatImageView imageView) {
                                // Each loaded image resizes the whole carousel's height to suit
                                // that image at full screen width.
                                int screenwidth = RongUtils.getScreenWidth();
                                ViewGroup.LayoutParams params = rv_banner.getLayoutParams();
                                Glide.with(imageView.getContext())
                                        .load(banners.get(position).getUrl())
                                        .asBitmap()
                                        .placeholder(R.mipmap.error)
                                        .error(R.mipmap.error)
                                        .skipMemoryCache(true)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                imageView.setImageBitmap(resource);
                                                // The bitmap's height and width go to Jjcc.div, and
                                                // that result goes with the screen width to
                                                // Jjcc.mul; the product becomes the banner height.
                                                double div = Jjcc.div(resource.getHeight(), resource.getWidth());//用乘法的结果来算出高度
                                                double mul = Jjcc.mul(screenwidth, div);
                                                // The cast truncates toward zero, so 432.9 becomes
                                                // 432.
                                                params.height = (int) mul;
                                                // Layout params are set again so the new height
                                                // takes effect.
                                                rv_banner.setLayoutParams(params);
                                            }
                                        });
                            }
                        });
                        rv_banner.setOnRvBannerClickListener(new RecyclerViewBanner.OnRvBannerClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Only a non-empty link opens the ad screen, which receives it as
                                // the "link" extra.
                                if (!catList1_ad_link.get(position).equals("")) {
                                    Intent intent = new Intent(ShuichanjidiActivity.this, GuanggaoActivity.class);
                                    intent.putExtra("link", catList1_ad_link.get(position));
                                    startActivity(intent);
                                }
                            }
                        });
                        // A new adapter replaces the old one on each successful answer, so the
                        // grid shows only this answer's recommendations.
                        MyAdapterJdtj jdtj = new MyAdapterJdtj(ShuichanjidiActivity.this);
                        // Each recommend entry needs id, logo, shangjianame and shangjia_fen; a
                        // missing key throws and leaves the grid as it was.
                        JSONArray jsonArrayjdtj = data.getJSONArray("recommend");
                        for (int a = 0; a < jsonArrayjdtj.length(); a++) {
                            JSONObject object1 = (JSONObject) jsonArrayjdtj.opt(a);
                            String id = object1.getString("id");
                            String logo = object1.getString("logo");
                            String shangjianame = object1.getString("shangjianame");
                            String shangjia_fen = object1.getString("shangjia_fen");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", id);
                            map.put("logo", logo);
                            map.put("shangjianame", shangjianame);
                            map.put("shangjia_fen", shangjia_fen);
                            arrlist.add(map);
                        }
                        jdtj.arrlist = arrlist;
                        mgv_scjd_jdtj.setAdapter(jdtj);
                    } else {
                        Hint(msg, 2);
                    }
                } catch (JSONException e) {
                    // The loading dialog is closed on parse failure too, as it already was above.
                    hideDialogin();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // error() picks a hint message by the VolleyError subtype.
                hideDialogin();
                error(volleyError);
            }
        });
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * The keyword is sent only when non-empty, and the order type defaults to "1"; nothing in this
     * class changes either.
     */
    private String sKeyword = "";
    private String sOrdertype = "1";

    private void sAquaculture() {
        // Posts the list query for page iPage and fills the lower grid from the data array: page 1
        // replaces the grid, later pages append.
        String url = Api.sUrl + Api.sAquaculture;
        //实例化接口对象
        Map<String, String> param = new HashMap<String, String>();
        //将值添加进去
        param.put("appId", Api.sApp_Id);
        param.put("longitude", sLongitude);
        param.put("latitude", sLatitude);
        param.put("type_id", sType_id);
        if (!sKeyword.equals("")) {
            param.put("keyword", sKeyword);
        }
        param.put("ordertype", sOrdertype);
        // Sent as a string, e.g. "2" on the first pull-up.
        param.put("page", String.valueOf(iPage));
        JSONObject jsonObject = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                //刷新结束
                if (iPage == 1) {
                    srlControl.finishRefresh();
                } else {
                    srlControl.finishLoadmore();
                }
                //加载关闭
                hideDialogin();
                String str = s.toString();
                System.out.println(str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    ArrayList<HashMap<String, String>> arrlist = new ArrayList<>();
                    // A non-positive code leaves the grid unchanged and shows no message.
                    if (code > 0) {
                        MyAdapterWnyx wnyx = new MyAdapterWnyx(ShuichanjidiActivity.this);
                        JSONArray jsonArraywnyx = jsonObject.getJSONArray("data");
                        // Each entry needs id, logo, shangjianame, shangjia_fen, address and
                        // distance.
                        for (int a = 0; a < jsonArraywnyx.length(); a++) {
                            JSONObject object1 = (JSONObject) jsonArraywnyx.opt(a);
                            String id = object1.getString("id");
                            String logo = object1.getString("logo");
                            String shangjianame = object1.getString("shangjianame");
                            String shangjia_fen = object1.getString("shangjia_fen");
                            String address = object1.getString("address");
                            String distance = object1.getString("distance");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", id);
                            map.put("logo", logo);
                            map.put("shangjianame", shangjianame);
                            map.put("shangjia_fen", shangjia_fen);
                            map.put("address", address);
                            map.put("distance", distance);
                            arrlist.add(map);
                        }
                        // First page: a fresh adapter holds only these rows, dropping any pages
                        // appended before.
                        if (iPage == 1) {
                            MyAdapterWnyx wnyx1 = new MyAdapterWnyx(ShuichanjidiActivity.this);
                            wnyx1.arrlist = arrlist;
                            mgv_scjd_wnyx.setAdapter(wnyx1);
                        } else {
                            // An empty later page undoes the increment, e.g. iPage 3 back to 2, so
                            // the next pull-up asks page 3 again.
                            if (arrlist.size() == 0) {
                                --iPage;
                            }
                            //在已加载的数据后追加
                            if (mgv_scjd_wnyx.getAdapter() instanceof MyAdapterWnyx) {
                                wnyx = (MyAdapterWnyx) mgv_scjd_wnyx.getAdapter();
                            }
                            wnyx.arrlist.addAll(arrlist);
                            mgv_scjd_wnyx.setAdapter(wnyx);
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
                // Same indicator choice as the success path.
                if (iPage == 1) {
                    srlControl.finishRefresh();
                } else {
                    srlControl.finishLoadmore();
                    // The failed page is asked for again by the next pull-up.
                    --iPage;
                }
                hideDialogin();
                error(volleyError);
            }
        });
        mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }

    //基地推荐适配器
    private class MyAdapterJdtj extends BaseAdapter {
        /**
         * Set whole by the banner/recommend response; each map holds id, logo, shangjianame and
         * shangjia_fen.
         */
        ArrayList<HashMap<String, String>> arrlist;
        private LayoutInflater inflater;
        private Context context;

        public MyAdapterJdtj(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            arrlist = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row; the click handlers read arrlist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated, without a parent, only when the grid offers none to reuse;
            // children are looked up again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scjd_jdtj_item, null);
            }
            final LinearLayout ll_scjd_jdtj_item = convertView.findViewById(R.id.ll_scjd_jdtj_item);
            ImageView iv_scjd_jdtj_item = convertView.findViewById(R.id.iv_scjd_jdtj_item);
            TextView tv_scjd_jdtj_item_shangjia_fen = convertView.findViewById(R.id.tv_scjd_jdtj_item_shangjia_fen);
            TextView tv_scjd_jdtj_item_shangjianame = convertView.findViewById(R.id.tv_scjd_jdtj_item_shangjianame);
            //加载图片
            Glide.with(ShuichanjidiActivity.this)
                    .load(arrlist.get(position).get("logo"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into(iv_scjd_jdtj_item);
            // The score is shown with 分 appended, e.g. "4.5" becomes "4.5分".
            tv_scjd_jdtj_item_shangjia_fen.setText(arrlist.get(position).get("shangjia_fen") + "分");
            tv_scjd_jdtj_item_shangjianame.setText(arrlist.get(position).get("shangjianame"));
            // A new listener replaces the old one on each bind, so a reused view opens the base at
            // its current position.
            ll_scjd_jdtj_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShuichanjidiActivity.this, ScjdXqActivity.class);
                    intent.putExtra("id", arrlist.get(position).get("id"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    //为你优选适配器
    private class MyAdapterWnyx extends BaseAdapter {
        /**
         * Its maps also hold address and distance; sAquaculture appends later pages to this list
         * in place.
         */
        ArrayList<HashMap<String, String>> arrlist;
        private LayoutInflater inflater;
        private Context context;

        public MyAdapterWnyx(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            arrlist = new ArrayList<>();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scjd_wnyx_item, null);
            }
            final LinearLayout ll_scjd_wnyx_item = convertView.findViewById(R.id.ll_scjd_wnyx_item);
            final ImageView iv_scjd_wnyx_item = convertView.findViewById(R.id.iv_scjd_wnyx_item);
            final TextView tv_scjd_wnyx_item_shangjianame = convertView.findViewById(R.id.tv_scjd_wnyx_item_shangjianame);
            final RatingBar rb_scjd_wnyx_item_pj = convertView.findViewById(R.id.rb_scjd_wnyx_item_pj);
            // The rating bar only displays the score.
            rb_scjd_wnyx_item_pj.setClickable(false);
            final TextView tv_scjd_wnyx_item_shangjia_fen = convertView.findViewById(R.id.tv_scjd_wnyx_item_shangjia_fen);
            final TextView tv_scjd_wnyx_item_address = convertView.findViewById(R.id.tv_scjd_wnyx_item_address);
            final TextView tv_scjd_wnyx_item_distance = convertView.findViewById(R.id.tv_scjd_wnyx_item_distance);
            //加载图片
            Glide.with(ShuichanjidiActivity.this)
                    .load(arrlist.get(position).get("logo"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into(iv_scjd_wnyx_item);
            // The score is rounded up to whole stars: 0 or less gives 0, 3.4 gives 4, 4.0 gives 4;
            // a score above 5 matches no branch, so no star is set. A non-numeric score makes
            // parseDouble throw NumberFormatException.
            if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 0) {
                rb_scjd_wnyx_item_pj.setStar(0f);
            } else if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 1) {
                rb_scjd_wnyx_item_pj.setStar(1f);
            } else if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 2) {
                rb_scjd_wnyx_item_pj.setStar(2f);
            } else if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 3) {
                rb_scjd_wnyx_item_pj.setStar(3f);
            } else if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 4) {
                rb_scjd_wnyx_item_pj.setStar(4f);
            } else if (Double.parseDouble(arrlist.get(position).get("shangjia_fen")) <= 5) {
                rb_scjd_wnyx_item_pj.setStar(5f);
            }
            tv_scjd_wnyx_item_shangjia_fen.setText(arrlist.get(position).get("shangjia_fen") + "分");
            tv_scjd_wnyx_item_shangjianame.setText(arrlist.get(position).get("shangjianame"));
            tv_scjd_wnyx_item_address.setText(arrlist.get(position).get("address"));
            // Address and distance are shown as the server sent them.
            tv_scjd_wnyx_item_distance.setText(arrlist.get(position).get("distance"));
            ll_scjd_wnyx_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShuichanjidiActivity.this, ScjdXqActivity.class);
                    intent.putExtra("id", arrlist.get(position).get("id"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    //等待圈
    private void dialogin(String str) {
        // Each call creates a new dialog, and only the latest is kept in loadingDialog for
        // hideDialogin.
        loadingDialog = new LoadingDialog(ShuichanjidiActivity.this, R.style.dialog, str, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // Returns early when NullTranslator.isNullEmpty reports no dialog, so hiding before any
        // dialog exists does nothing.
        if (NullTranslator.isNullEmpty(loadingDialog)) {
            return;
        }
        loadingDialog.dismiss();
    }

    //提示对话框
    protected void Hint(String str, int i) {
        // i is passed to HintDialog unchanged; every caller here passes 2.
        new HintDialog(ShuichanjidiActivity.this, R.style.dialog, str, i, true).show();
    }

    /**
     * Maps the error subtype to a hint, checking timeout, server, network and parse in that order;
     * any other error is shown through its toString.
     */
    private void error(VolleyError volleyError) {
        Log.e(TAG, volleyError.getMessage(), volleyError);
        if (volleyError != null) {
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
