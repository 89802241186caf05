/*
 * Shows one question taken from the launching intent and loads that question's answers into a
 * grid. onCreate fills the header from the "id", "content" and "url" extras, then calls
 * sProbeAnswer. sProbeAnswer posts appId and the id with Volley. On a positive code it turns the
 * "data" array into maps holding the KEYS fields and hands them to a new MyAdapter. A loading
 * dialog covers the request and is dismissed in both callbacks, a failure ends in a hint chosen by
 * error type, and onDestroy cancels and stops the queue this activity created.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.jishutantao;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.example.administrator.zgscsc.sc.CircleImageView;
import com.example.administrator.zgscsc.sc_gridview.MyGridView;
import com.example.administrator.zgscsc.utils.NullTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question, from the "id", "content" and "url" extras, and its answers.
 */
public class JsttXqActivity extends AppCompatActivity {
    private static final String TAG = JsttXqActivity.class.getSimpleName();
    /** The fields each answer keeps. */
    private static final String[] KEYS = {"id", "content", "create_time", "nickname", "url"};
    /**
     * The grid that receives a new MyAdapter after each successful load.
     */
    private MyGridView mgv_jstt_xq;
    /**
     * Replaced, not updated, whenever a response arrives with a positive code.
     */
    private MyAdapter myAdapter;
    /**
     * Overwritten in onCreate with the "id" extra; getStringExtra returns null when the extra is
     * absent, and that value is what the request then sends.
     */
    private String sId = "";//问题id
    /**
     * Holds only the most recent dialog created by dialogin, which is the one hideDialogin
     * dismisses.
     */
    LoadingDialog loadingDialog;//加载框
    private RequestQueue queue;//请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists from API 23 (M), so older devices keep the default bar
        // and layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_jstt_xq);
        // The queue must exist before sProbeAnswer runs at the end of onCreate, because that call
        // adds its request to it.
        queue = Volley.newRequestQueue(this);
        findViewById(R.id.ll_jstt_xq_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sId = getIntent().getStringExtra("id");
        String sUrl = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_jstt_xq_content)).setText(getIntent().getStringExtra("content"));
        ImageView iv_jstt_xq_img = findViewById(R.id.iv_jstt_xq_img);
        // 没有图片时隐藏图片
        if (NullTranslator.isNullEmpty(sUrl)) {
            iv_jstt_xq_img.setVisibility(View.GONE);
        } else {
            // The same image serves as placeholder while loading and as fallback on failure;
            // asBitmap loads a still image and dontAnimate drops the fade-in.
            Glide.with(this).load(sUrl).asBitmap().placeholder(R.mipmap.error).error(R.mipmap.error).dontAnimate().into(iv_jstt_xq_img);
        }
        mgv_jstt_xq = findViewById(R.id.mgv_jstt_xq);
        // Runs once per creation; there is no other path that reloads the answers.
        sProbeAnswer();
    }

    private void sProbeAnswer() {
        // Dismissing before creating means a repeated call never leaves an older dialog on screen
        // that nothing refers to any longer.
        hideDialogin();
        dialogin("");
        String url = Api.sUrl + Api.sProbeAnswer;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("id", sId);
        // The map becomes the JSON body of a POST; Volley runs the request on its own threads and
        // calls these listeners on the main thread, so they may touch views.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideDialogin();
                try {
                    // getString throws when "msg" is missing, so such a response goes to the catch
                    // below and shows neither a list nor a hint, even when its code is positive.
                    String msg = response.getString("msg");
                    // Any code above zero counts as success: code 1 fills the grid, while 0 or -1
                    // shows the server's msg.
                    if (response.getInt("code") > 0) {
                        JSONArray ja = response.getJSONArray("data");
                        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < ja.length(); i++) {
                            // Each key in KEYS is required: getString throws on the first one
                            // missing, which abandons the whole list, so no adapter is set.
                            // Numbers come back as text, so an id of 7 is stored as "7".
                            JSONObject jb = ja.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            for (String key : KEYS) {
                                map.put(key, jb.getString(key));
                            }
                            list.add(map);
                        }
                        // The built list replaces the empty one made by the constructor before the
                        // adapter is attached, so the grid's first count is already the full size.
                        myAdapter = new MyAdapter(JsttXqActivity.this);
                        myAdapter.arrlist = list;
                        mgv_jstt_xq.setAdapter(myAdapter);
                    } else {
                        Hint(msg, 2);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the dialog was already dismissed above, so
                    // the screen is simply left without answers.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog goes first so the error hint is not shown beneath a loading dialog.
                hideDialogin();
                error(error);
            }
        });
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    //加载框
    private void dialogin(String msg) {
        // Each call builds a new dialog and overwrites the reference to the previous one, which is
        // why sProbeAnswer hides before it shows.
        loadingDialog = new LoadingDialog(this, R.style.dialog, msg, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // The check lets this run before any dialog has been created, as happens at the start of
        // the first request.
        if (!NullTranslator.isNullEmpty(loadingDialog)) {
            loadingDialog.dismiss();
        }
    }

    //提示框
    protected void Hint(String msg, int type) {
        // Every call opens a new dialog; nothing closes an earlier one.
        new HintDialog(this, R.style.dialog, msg, type, true).show();
    }

    //请求失败
    private void error(VolleyError error) {
        // The whole throwable is logged, so the stack trace is kept even when the message is
        // empty.
        Log.e(TAG, error.getMessage(), error);
        // Volley's NoConnectionError is a subclass of NetworkError and so lands in the network
        // branch; error types not matched here fall through to the last branch.
        if (error instanceof TimeoutError) {
            Hint("网络请求超时，请重试！", 2);
        } else if (error instanceof ServerError) {
            Hint("服务器异常", 2);
        } else if (error instanceof NetworkError) {
            Hint("请检查网络", 2);
        } else if (error instanceof ParseError) {
            Hint("数据格式错误", 2);
        } else {
            // The fallback shows toString, which gives the error's class name along with its
            // message.
            Hint(error.toString(), 2);
        }
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Left package-visible so the response listener can swap in the parsed list directly.
         */
        ArrayList<HashMap<String, String>> arrlist;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            arrlist = new ArrayList<HashMap<String, String>>();
        }

        @Override
        public int getCount() {
            return arrlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; code that needs the data must index
            // arrlist itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated; inflating with no
            // parent means the item root's layout parameters are not applied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.jstt_hd_item, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_jstt_hd_item_nickname)).setText(arrlist.get(position).get("nickname"));
            ((TextView) convertView.findViewById(R.id.tv_jstt_hd_item_create_time)).setText(arrlist.get(position).get("create_time"));
            ((TextView) convertView.findViewById(R.id.tv_jstt_hd_item_title)).setText(arrlist.get(position).get("content"));
            // Every field, the avatar included, is set on each call, so a recycled row never keeps
            // the previous answer's data; the request is tied to the activity's lifecycle.
            Glide.with(JsttXqActivity.this)
                    .load(arrlist.get(position).get("url"))
                    .asBitmap()
                    .placeholder(R.mipmap.error)
                    .error(R.mipmap.error)
                    .dontAnimate()
                    .into((CircleImageView) convertView.findViewById(R.id.civ_jstt_hd_item));
            return convertView;
        }
    }
}
