/*
 * Shows a three-tab feed (purchases, supplies, shared experience) with a pull-to-refresh, paged
 * list below it and a floating button that opens a menu of publishing screens. sType decides which
 * endpoint is called, which collection MyAdapterLb reads and which row layout it inflates. iPage
 * decides which page is asked for and whether a reply replaces the list or is appended to it.
 * onCreate must run before any request, because it builds the Volley queue, and onViewCreated must
 * run before the listeners fire, because it looks up every view they touch. Replies and errors
 * come back on the main thread, so all this state is changed only there.
 */
package com.example.administrator.zgscsc.ercigaiban.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.example.administrator.zgscsc.data.Fb_FxjyData;
import com.example.administrator.zgscsc.dialog.HintDialog;
import com.example.administrator.zgscsc.dialog.LoadingDialog;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FacaigouActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FafenxiangActivity;
import com.example.administrator.zgscsc.ercigaiban.activity.fabu.FagongjiActivity;
import com.example.administrator.zgscsc.sc.CircleImageView;
import com.example.administrator.zgscsc.utils.NullTranslator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabugongyingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = FabugongyingFragment.class.getSimpleName();
    /**
     * The highlighted tab. Each new instance starts at index 0, the purchase tab, as sType starts
     * at "2".
     */
    public int iPosition = 0;
    private String mParam1;
    private String mParam2;
    private GridView gv_fbgy_item;
    private ListView lv_fbgy_item;
    /**
     * Pull-to-refresh and load-more control. Each reply or error closes its spinner with
     * finishRefresh when iPage is 1 and with finishLoadmore otherwise.
     */
    SmartRefreshLayout srlControl;
    private TextView tv_fabugongying_fcg,tv_fabugongying_fxjy,tv_fabugongying_fgy;
    private ImageView iv_fabugongying_fabu;
    /**
     * Tab labels in display order, so their indexes 0, 1 and 2 become the grid cells' ItemId. The
     * grid click handler compares these exact strings to choose sType, so a label changed here
     * must also be changed there.
     */
    private String[] tab;
    /**
     * Read from the default shared preferences under "user_id" in onViewCreated, with "" when
     * nothing is stored. Only the supply and purchase request sends it.
     */
    private String sUser_id;
    private MyAdapter myAdapter;
    /**
     * List adapter. A page-1 reply replaces it with a new instance, and later pages append to the
     * one in place.
     */
    private MyAdapterLb myAdapterLb;
    private SharedPreferences pref;
    /**
     * Feed kind: "1" supply, "2" purchase, "3" shared experience. A tab click sets it, and it
     * picks the endpoint, the row count and the row layout.
     */
    private String sType;
    /**
     * One-based page number sent as "page". It is reset to 1 on refresh and on a tab click, raised
     * by load more, and stepped back when a later page comes back empty or fails.
     */
    private int iPage;
    /**
     * Set only by dialogin. hideDialogin dismisses whatever instance it holds.
     */
    LoadingDialog loadingDialog;
    //请求队列，碎片销毁时停止
    private RequestQueue requestQueue;

    /**
     * Android recreates fragments through this no-argument constructor, so defaults set here hold
     * for both new and restored instances.
     */
    public FabugongyingFragment() {
        // Required empty public constructor
        tab = new String[]{"发采购","发供应","分享经验"};
        sUser_id = "";
        sType = "2";//1发供应  2发采购 3分享经验
        iPage = 1;//加载页码

    }

    /**
     * Arguments go in a Bundle so that the framework keeps them when it recreates the fragment,
     * which constructor parameters would not survive.
     */
    public static FabugongyingFragment newInstance(String param1, String param2)
    {
        FabugongyingFragment fragment = new FabugongyingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the fragment once it has left
        // its activity, and the queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fabugongying, container, false);
    }

    /**
     * Finds the views, hides the publish menu, wires its button, builds the tab grid, loads page 1
     * of purchases and installs the refresh listeners, in that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Built before any request, so a tab click that calls notifyDataSetChanged has an adapter
        // even before the first reply arrives.
        myAdapterLb = new MyAdapterLb(getActivity());
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sUser_id = pref.getString("user_id", "");
        gv_fbgy_item = view.findViewById(R.id.gv_fbgy_item);
        lv_fbgy_item = view.findViewById(R.id.lv_fbgy_item);
        srlControl = view.findViewById(R.id.srl_control);//刷新加载
        iv_fabugongying_fabu = view.findViewById(R.id.iv_fabugongying_fabu);
        tv_fabugongying_fcg = view.findViewById(R.id.tv_fabugongying_fcg);//发采购
        tv_fabugongying_fxjy = view.findViewById(R.id.tv_fabugongying_fxjy);//分享经验
        tv_fabugongying_fgy = view.findViewById(R.id.tv_fabugongying_fgy);//发供应
        // The three menu entries start hidden. Each click handler below acts only when the view it
        // tests is VISIBLE, so taps made while the menu is closed do nothing.
        tv_fabugongying_fcg.setVisibility(View.INVISIBLE);
        tv_fabugongying_fxjy.setVisibility(View.INVISIBLE);
        tv_fabugongying_fgy.setVisibility(View.INVISIBLE);
        tv_fabugongying_fcg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This handler tests the supply entry's visibility rather than its own. The open
                // animation shows the supply entry 50 ms before this one.
                if (tv_fabugongying_fgy.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(getActivity(), FacaigouActivity.class);
                    startActivity(intent);
                    guanbi();
                }
            }
        });
        tv_fabugongying_fgy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tv_fabugongying_fgy.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(getActivity(), FagongjiActivity.class);
                    startActivity(intent);
                    guanbi();
                }
            }
        });
        tv_fabugongying_fxjy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tv_fabugongying_fxjy.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(getActivity(), FafenxiangActivity.class);
                    // The shared-experience editor is started with the extra "type" set to "1".
                    intent.putExtra("type","1");
                    startActivity(intent);
                    guanbi();
                }
            }
        });
        // The button's background doubles as the menu-state flag: the plus drawable means closed.
        // The click handler compares against it, and guanbi sets it back.
        Drawable myIcon = getResources().getDrawable(R.drawable.fb_jia);
        iv_fabugongying_fabu.setBackground(myIcon);
        iv_fabugongying_fabu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Drawables loaded from the same resource share a constant state. On the first tap
                // the background is fb_jia, so the menu opens; on the next tap it is fabu_jian,
                // the states differ, and guanbi closes the menu.
                if (iv_fabugongying_fabu.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.fb_jia).getConstantState()))
                {
                    Drawable myIcon = getResources().getDrawable(R.drawable.fabu_jian);
                    iv_fabugongying_fabu.setBackground(myIcon);
                    iv_fabugongying_fabu.setImageResource(R.drawable.fabu_jian);
                    // Staggered reveal through nested delayed posts: shared experience appears at
                    // about 50 ms, supply at about 100 ms and purchase at about 150 ms after the
                    // tap.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            tv_fabugongying_fxjy.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    tv_fabugongying_fgy.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            tv_fabugongying_fcg.setVisibility(View.VISIBLE);
                                        }
                                    }, 50);
                                }
                            }, 50);
                        }
                    }, 50);
                }
                else
                {
                    guanbi();
                }
            }
        });
        // The grid is built first, and sType is set to "2" to match the highlighted purchase tab
        // at index 0. Page 1 is requested next, and smartRefresh is called last so its listeners
        // find srlControl already set.
        setGridView();
        sType = "2";
        sPublishSupplyList();
        smartRefresh();

    }
    // 收起发布菜单
    private void guanbi()
    {
        Drawable myIcon = getResources().getDrawable(R.drawable.fb_jia);
        iv_fabugongying_fabu.setBackground(myIcon);
        iv_fabugongying_fabu.setImageResource(R.drawable.fb_jia);
        new Handler().postDelayed(new Runnable()
        {
            public void run(){
                tv_fabugongying_fcg.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        tv_fabugongying_fgy.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run() {
                                tv_fabugongying_fxjy.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }
        }, 50);
    }
    // 刷新 加载更多
    public void smartRefresh(){
        srlControl.setOnRefreshListener((refreshlayout) ->{
            srlControl.setEnableRefresh(true);

            guanbi();//关闭

            // With iPage at 1, the reply handler rebuilds the adapter instead of appending, and it
            // closes the refresh spinner instead of the load-more one.
            iPage = 1;
            if (sType.equals("3")){
                sShareList();
            }else {
                sPublishSupplyList();
            }

        });
        // Load more collapses the menu and asks for the next page. An empty reply steps iPage back
        // in the response handler, and a failed request in the error handler.
        srlControl.setOnLoadmoreListener((refreshlayout) ->{
            srlControl.setEnableLoadmore(true);

            guanbi();//关闭

            iPage = iPage + 1;
            if (sType.equals("3")){
                sShareList();
            }else {
                sPublishSupplyList();
            }

        });
    }
    /**
     * POSTs appId and page, but no type or user id. The reply's data array is turned into
     * Fb_FxjyData items, each with its list of image addresses, and these either start a new
     * adapter or are appended to the current one.
     */
    private void sShareList() { //获取分享经验列表
        String url= Api.sUrl+Api.sShareList;
        Map<String,String> map=new HashMap<String,String>();
        map.put("appId", Api.sApp_Id);
        map.put("page",String.valueOf(iPage));
        JSONObject param=new JSONObject(map);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply handler reads iPage as it is when the answer arrives, so a refresh or
                // tab click made meanwhile changes which branch runs.
                if (iPage == 1){
                    //刷新 加载成功
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                }
                ArrayList<Fb_FxjyData> mList_data = new ArrayList<Fb_FxjyData>();
                hideDialogin();
                String data=response.toString();
                System.out.println(data);
                try
                {
                    JSONObject json = new JSONObject(data);
                    String sMsg = json.getString("msg");
                    int iCode=json.getInt("code");
                    // A code greater than zero counts as success. Any other code leaves the list
                    // and iPage as they were.
                    if (iCode > 0)
                    {
                        JSONArray mJsonArray = json.getJSONArray("data");
                        for (int i = 0;i < mJsonArray.length();i++){
                            // getString and getJSONArray throw JSONException when a key is
                            // missing. The catch below then drops the whole page, because nothing
                            // reaches the adapter until the loop ends. For example, if the third
                            // item has no "title", the first two are dropped too.
                            JSONObject mJsonObject = (JSONObject) mJsonArray.opt(i);
                            Fb_FxjyData mFb_FxjyData = new Fb_FxjyData();
                            // Every item must carry an "img" array. Each entry is stored as a
                            // string in the item's LisImg list, in order.
                            JSONArray mJsonArrayImg = mJsonObject.getJSONArray("img");
                            for (int m = 0;m < mJsonArrayImg.length();m++){
                                String sImg = mJsonArrayImg.get(m).toString();
                                mFb_FxjyData.LisImg.add(sImg);
                            }
                            mFb_FxjyData.id = mJsonObject.getString("id");
                            mFb_FxjyData.title = mJsonObject.getString("title");
                            mFb_FxjyData.create_time = mJsonObject.getString("create_time");
                            mFb_FxjyData.user_id = mJsonObject.getString("user_id");
                            mFb_FxjyData.nickname = mJsonObject.getString("nickname");
                            mFb_FxjyData.headimgurl = mJsonObject.getString("headimgurl");
                            mList_data.add(mFb_FxjyData);
                        }
                        // Page 1 gets a fresh adapter, so rows from an earlier kind or an earlier
                        // refresh are gone. Later pages are appended to the existing mylist_data.
                        if (iPage == 1){
                            myAdapterLb = new MyAdapterLb(getActivity());
                            myAdapterLb.mylist_data = mList_data;
                            lv_fbgy_item.setAdapter(myAdapterLb);
                        }else {
                            // For example, when load more asks for page 3 and gets nothing back,
                            // iPage drops to 2, so the next load more asks for page 3 again.
                            if (mList_data.size() == 0){
                                iPage = iPage - 1;//保持加载更多
                            }
                            myAdapterLb.mylist_data.addAll(mList_data);
                            // Setting the same adapter again makes the list redraw with the
                            // appended rows.
                            lv_fbgy_item.setAdapter(myAdapterLb);
                        }
                        //重新设置lv_fbgy_item高度
                        setListViewHeightBasedOnChildren(lv_fbgy_item);
                    }
                }
                catch (JSONException e)
                {
                    hideDialogin();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is closed by the same page rule, and iPage is stepped
                // back, so the next load more asks for the failed page again.
                if (iPage == 1){
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                    iPage = iPage - 1;
                }
                hideDialogin();
                error(error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * POSTs appId, type (sType), user_id and page. Each item in the reply becomes a map of
     * fourteen string fields that MyAdapterLb reads by key. Paging, spinner handling and error
     * handling follow the same rules as sShareList.
     */
    private void sPublishSupplyList()
    {
        String url = Api.sUrl+Api.sPublishSupplyList;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("type", sType);//1发供应  2发采购
        map.put("user_id", sUser_id);
        map.put("page", String.valueOf(iPage));
        JSONObject param = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // As in sShareList, the branch depends on iPage at the time the reply arrives.
                if (iPage == 1){
                    //刷新 加载成功
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                }
                hideDialogin();
                String data=response.toString();
                System.out.println(data);
                try
                {
                    JSONObject json = new JSONObject(data);
                    String sMsg = json.getString("msg");
                    int iCode=json.getInt("code");
                    // Built before the code check, but it only reaches the adapter when the code
                    // is above zero.
                    ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
                    if (iCode > 0)
                    {
                        JSONArray mJsonArray = json.getJSONArray("data");
                        for (int i = 0;i < mJsonArray.length();i++){
                            JSONObject mJsonObject = (JSONObject) mJsonArray.opt(i);
                            // Any missing field throws JSONException, and the catch below then
                            // skips the whole page, just as for shared items.
                            String id = mJsonObject.getString("id");
                            String user_id = mJsonObject.getString("user_id");
                            String purchasing_id = mJsonObject.getString("purchasing_id");
                            String title = mJsonObject.getString("title");
                            String logo = mJsonObject.getString("logo");
                            String shop_num = mJsonObject.getString("shop_num");
                            String purchase = mJsonObject.getString("purchase");
                            String address = mJsonObject.getString("address");
                            String expect_address = mJsonObject.getString("expect_address");
                            String supplier_time = mJsonObject.getString("supplier_time");
                            String content = mJsonObject.getString("content");
                            String create_time = mJsonObject.getString("create_time");
                            String nickname = mJsonObject.getString("nickname");
                            String headimgurl = mJsonObject.getString("headimgurl");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("user_id", user_id);
                            map.put("purchasing_id", purchasing_id);
                            map.put("title", title);
                            map.put("logo", logo);
                            map.put("shop_num", shop_num);
                            map.put("purchase", purchase);
                            map.put("address", address);
                            map.put("expect_address", expect_address);
                            map.put("supplier_time", supplier_time);
                            map.put("content", content);
                            map.put("create_time", create_time);
                            map.put("nickname", nickname);
                            map.put("headimgurl", headimgurl);
                            arrlist.add(map);
                        }
                        // Page 1 replaces the adapter, and its arrlist holds only this reply's
                        // rows. A later page appends, and an empty later page steps iPage back by
                        // one.
                        if (iPage == 1){
                            myAdapterLb = new MyAdapterLb(getActivity());
                            myAdapterLb.arrlist = arrlist;
                            lv_fbgy_item.setAdapter(myAdapterLb);
                        }else {
                            if (arrlist.size() == 0){
                                iPage = iPage - 1;//保持加载更多
                            }
                            myAdapterLb.arrlist.addAll(arrlist);
                            lv_fbgy_item.setAdapter(myAdapterLb);
                        }
                        //重新设置lv_fbgy_item高度
                        setListViewHeightBasedOnChildren(lv_fbgy_item);

                    }
                }catch (JSONException e){
                    hideDialogin();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with shared items, a failed later page lowers iPage, so the next load more
                // retries the same page number.
                if (iPage == 1){
                    srlControl.finishRefresh();
                }else {
                    srlControl.finishLoadmore();
                    iPage = iPage - 1;
                }
                hideDialogin();
                error(error);
            }
        });
        requestQueue.add(jsonObjectRequest);

    }
    //重新设置lv_fbgy_item高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Both adapters in this class extend BaseAdapter. When no adapter is set, the height is
        // left unchanged.
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        int screenWight = getActivity().getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
        int w = View.MeasureSpec.makeMeasureSpec(screenWight, View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each call builds a new row view just for measuring, so the cost grows with the
            // number of rows, and it is paid after every page.
            View listItem = listAdapter.getView(i, null, listView);
            // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row takes its
            // natural height.
            listItem.measure(w, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() + 1);
        listView.setLayoutParams(params);

    }

    /**
     * Builds one cell per tab label. ItemName is the label, and ItemId is its index as a string,
     * which MyAdapter compares with iPosition.
     */
    private void setGridView()
    {
        myAdapter = new MyAdapter(getActivity());
        ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
        for (int i = 0;i < tab.length;i++)
        {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("ItemName", tab[i]);
            map.put("ItemId", String.valueOf(i));
            arrlist.add(map);
        }
        myAdapter.arrlist = arrlist;
        gv_fbgy_item.setAdapter(myAdapter);
    }

    /**
     * Grid adapter for the three tabs. arrlist must be set before the grid asks for getCount,
     * which setGridView does before attaching it.
     */
    private class MyAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<HashMap<String, String>> arrlist;
        public MyAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A recycled cell is reused, since every cell has the same layout and all of its
            // content is reset below.
            View view = null;
            if (convertView == null)
            {
                view = inflater.inflate(R.layout.zx_fl_item, null);
            } else
            {
                view = convertView;
            }
            LinearLayout ll_fl_item = view.findViewById(R.id.ll_fl_item);
            TextView tv_fl_item_name = view.findViewById(R.id.zx_fl_item_name);
            TextView tv_fl_item = view.findViewById(R.id.zx_fl_item);

            tv_fl_item_name.setText(arrlist.get(position).get("ItemName"));
            // A cell is highlighted when its ItemId equals the fragment's iPosition.
            if (iPosition == Integer.valueOf(arrlist.get(position).get("ItemId")))
            {
                tv_fl_item_name.setTextColor(tv_fl_item_name.getResources().getColor(R.color.theme));
                tv_fl_item.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme));
            } else
            {
                tv_fl_item_name.setTextColor(tv_fl_item_name.getResources().getColor(R.color.hui999999));
                tv_fl_item.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.touming));
            }

            // A tap highlights the chosen tab, redraws the grid, resets to page 1, maps the label
            // to sType and reloads the list.
            ll_fl_item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    iPosition = position;
                    notifyDataSetChanged();
                    iPage = 1;
                    // A label outside the three known ones leaves sType unchanged, so the list
                    // keeps the previous kind.
                    if (arrlist.get(position).get("ItemName").equals("发采购")){
                        sType = "2";
                    }else if (arrlist.get(position).get("ItemName").equals("发供应")){
                        sType = "1";
                    }else if (arrlist.get(position).get("ItemName").equals("分享经验")){
                        sType = "3";
                    }
                    // The list's row count follows sType, so the list is told at once.
                    myAdapterLb.notifyDataSetChanged();
                    // Until the reply comes, the list shows what the current adapter holds for the
                    // new kind. That is empty when the adapter was last rebuilt by the other
                    // request, since each page-1 reply fills only one of its two collections.
                    if (sType.equals("3")){
                        sShareList();
                    }else {
                        sPublishSupplyList();
                    }
                    guanbi();
                }
            });
            return view;
        }

    }
    /**
     * Adapter for the feed list. It holds both collections, and sType decides which one getCount
     * and getView read and which row layout is inflated.
     */
    private class MyAdapterLb extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<HashMap<String, String>> arrlist;
        ArrayList<Fb_FxjyData> mylist_data;
        public MyAdapterLb(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            arrlist = new ArrayList<HashMap<String, String>>();
            mylist_data = new ArrayList<Fb_FxjyData>();
        }

        @Override
        public int getCount()
        {
            // For example, with sType "3", 5 shared items and 10 map rows, the list shows 5 rows.
            return sType.equals("3")?mylist_data.size():arrlist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is not used, so a row built with
            // the other sType's layout is never handed back for reuse.
            View view = null;
            if (sType.equals("3")){//3分享经验
                view = inflater.inflate(R.layout.fb_fx_item, null);
                CardView cv_fb_fx_item = view.findViewById(R.id.cv_fb_fx_item);
                CircleImageView civ_fb_fx_item = view.findViewById(R.id.civ_fb_fx_item);
                TextView tv_fb_fx_item_nickname = view.findViewById(R.id.tv_fb_fx_item_nickname);
                TextView tv_fb_fx_item_create_time = view.findViewById(R.id.tv_fb_fx_item_create_time);
                TextView tv_fb_fx_item_title = view.findViewById(R.id.tv_fb_fx_item_title);
                ImageView iv_fb_gc_item_img1 = view.findViewById(R.id.iv_fb_gc_item_img1);
                ImageView iv_fb_gc_item_img2 = view.findViewById(R.id.iv_fb_gc_item_img2);
                ImageView iv_fb_gc_item_img3 = view.findViewById(R.id.iv_fb_gc_item_img3);
                LinearLayout ll_fb_fx_item_gy_tp = view.findViewById(R.id.ll_fb_fx_item_gy_tp);

                Glide.with(getActivity()).load(mylist_data.get(position).headimgurl).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(civ_fb_fx_item);
                tv_fb_fx_item_nickname.setText(mylist_data.get(position).nickname);
                tv_fb_fx_item_create_time.setText("发布日期："+mylist_data.get(position).create_time);
                tv_fb_fx_item_title.setText(mylist_data.get(position).title);
                // The image strip is hidden when an item has no images. Otherwise up to the first
                // three images are loaded into the three slots, and any further images are not
                // shown.
                if(mylist_data.get(position).LisImg.size() == 0){
                    ll_fb_fx_item_gy_tp.setVisibility(View.GONE);
                }else {
                    ll_fb_fx_item_gy_tp.setVisibility(View.VISIBLE);
                }
                // With only one image, slots two and three keep whatever the layout gives them.
                if (mylist_data.get(position).LisImg.size() >= 1){
                    Glide.with(getActivity()).load(mylist_data.get(position).LisImg.get(0)).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(iv_fb_gc_item_img1);
                }
                if (mylist_data.get(position).LisImg.size() >= 2){
                    Glide.with(getActivity()).load(mylist_data.get(position).LisImg.get(1)).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(iv_fb_gc_item_img2);
                }
                if (mylist_data.get(position).LisImg.size() >= 3){
                    Glide.with(getActivity()).load(mylist_data.get(position).LisImg.get(2)).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(iv_fb_gc_item_img3);
                }

            }else {
                view = inflater.inflate(R.layout.fb_gc_item, null);
                CardView cv_fb_gc_item = view.findViewById(R.id.cv_fb_gc_item);
                CircleImageView civ_fb_gc_item = view.findViewById(R.id.civ_fb_gc_item);
                TextView tv_fb_gc_item_nickname = view.findViewById(R.id.tv_fb_gc_item_nickname);
                TextView tv_fb_gc_item_create_time = view.findViewById(R.id.tv_fb_gc_item_create_time);
                TextView tv_fb_gc_item_gz = view.findViewById(R.id.tv_fb_gc_item_gz);
                TextView tv_fb_gc_item_title = view.findViewById(R.id.tv_fb_gc_item_title);
                TextView tv_fb_gc_item_address = view.findViewById(R.id.tv_fb_gc_item_address);
                TextView tv_fb_gc_item_content = view.findViewById(R.id.tv_fb_gc_item_content);
                TextView tv_fb_gc_item_shop_num = view.findViewById(R.id.tv_fb_gc_item_shop_num);
                TextView tv_fb_gc_item_purchase = view.findViewById(R.id.tv_fb_gc_item_purchase);
                LinearLayout ll_fb_gc_item_cg = view.findViewById(R.id.ll_fb_gc_item_cg);
                ImageView iv_fb_gc_item_gy_sp = view.findViewById(R.id.iv_fb_gc_item_gy_sp);
                CardView cv_fb_gc_item_gy_sp = view.findViewById(R.id.cv_fb_gc_item_gy_sp);
                LinearLayout ll_fb_gc_item_gy_tp = view.findViewById(R.id.ll_fb_gc_item_gy_tp);

                // The follow view in the row is always hidden here.
                tv_fb_gc_item_gz.setVisibility(View.GONE);
                // logo is read with getString, so it is never null here. An empty logo hides the
                // product card and leaves the other blocks as the layout sets them.
                if (arrlist.get(position).get("logo").equals("")){
                    cv_fb_gc_item_gy_sp.setVisibility(View.GONE);
                }else {
                    // With a logo, supply rows show the product card and hide the purchase block,
                    // and purchase rows do the reverse. Both hide the image strip.
                    if (sType.equals("1")){//1发供应
                        ll_fb_gc_item_cg.setVisibility(View.GONE);
                        cv_fb_gc_item_gy_sp.setVisibility(View.VISIBLE);
                        ll_fb_gc_item_gy_tp.setVisibility(View.GONE);
                    }else if (sType.equals("2")){//2发采购
                        ll_fb_gc_item_cg.setVisibility(View.VISIBLE);
                        cv_fb_gc_item_gy_sp.setVisibility(View.GONE);
                        ll_fb_gc_item_gy_tp.setVisibility(View.GONE);
                    }
                }

                // The card gets a click listener whose body is empty.
                cv_fb_gc_item.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                Glide.with(getActivity()).load(arrlist.get(position).get("logo")).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(iv_fb_gc_item_gy_sp);
                Glide.with(getActivity()).load(arrlist.get(position).get("headimgurl")).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(civ_fb_gc_item);
                tv_fb_gc_item_nickname.setText(arrlist.get(position).get("nickname"));
                tv_fb_gc_item_create_time.setText("发布日期："+arrlist.get(position).get("create_time"));
                tv_fb_gc_item_title.setText(arrlist.get(position).get("title"));
                tv_fb_gc_item_address.setText(arrlist.get(position).get("address"));
                tv_fb_gc_item_content.setText(arrlist.get(position).get("content"));
                // shop_num and purchase are shown as the server sent them.
                tv_fb_gc_item_shop_num.setText(arrlist.get(position).get("shop_num"));
                tv_fb_gc_item_purchase.setText(arrlist.get(position).get("purchase"));
            }
            return view;
        }

    }
    // 提示加载
    private void dialogin(String sHint) {
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialog,sHint, 3);
        loadingDialog.show();
    }
    //关闭提示加载
    private void hideDialogin() {
        if (!NullTranslator.isNullEmpty(loadingDialog)) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Shows a HintDialog with the given text and hint kind. The error handler always passes 2.
     */
    protected void Hint(String sHint,int iHint)
    {
        new HintDialog(this.getActivity(), R.style.dialog, sHint,iHint, true).show();
    }


    /**
     * Logs the error and chooses a message from its Volley type: timeout, server fault, network
     * problem or parse failure. Any other type shows its own toString text.
     */
    private void error(VolleyError error)
    {
        Log.e(TAG, error.getMessage(), error);
        if (error != null)
        {
            if (error instanceof TimeoutError)
            {
                Hint("网络请求超时，请重试！",2);
            }
            else if (error instanceof ServerError)
            {
                Hint("服务器异常",2);
            }
            else if (error instanceof NetworkError)
            {
                Hint("请检查网络",2);
            }
            else if (error instanceof ParseError)
            {
                Hint("数据格式错误",2);
            }else {
                Hint(error.toString(),2);
            }
        }
    }
}
