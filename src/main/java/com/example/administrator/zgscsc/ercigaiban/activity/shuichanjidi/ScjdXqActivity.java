/*
 * Shows one aquaculture base, identified by the "id" extra, and links to its menu screen. onCreate
 * binds the logo, name, score and address views and the back and menu buttons, then calls
 * sAquacultureInfo. That method posts appId and the id with Volley and fills the four views from
 * the "data" object when the code is positive. A loading dialog covers the request, failures end
 * in a hint chosen by error type, and onDestroy cancels and stops this activity's own queue. The
 * menu button passes the same id to CaidanActivity as "shangjia_id".
 */
package com.example.administrator.zgscsc.ercigaiban.activity.shuichanjidi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.example.administrator.zgscsc.ercigaiban.activity.woyaochiyu.CaidanActivity;
import com.example.administrator.zgscsc.utils.NullTranslator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One aquaculture base, given by the "id" extra, with an entry to its menu.
 */
public class ScjdXqActivity extends AppCompatActivity {
    private static final String TAG = ScjdXqActivity.class.getSimpleName();
    /**
     * These views are kept as fields because the response listener fills them long after onCreate
     * returns.
     */
    private ImageView iv_scjd_xq_logo;
    private TextView tv_scjd_xq_shangjianame;
    private TextView tv_scjd_xq_shangjia_fen;
    private TextView tv_scjd_xq_address;
    private String sId = "";//基地id
    LoadingDialog loadingDialog;//加载框
    private RequestQueue queue;//请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag needs API 23 (M); below that the bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_scjd_xq);
        // Created before sAquacultureInfo is called at the end of onCreate, because that call
        // enqueues its request here.
        queue = Volley.newRequestQueue(this);
        findViewById(R.id.ll_scjd_xq_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before either use of sId: the request below, and the menu click, which reads the
        // field at the moment it is tapped.
        sId = getIntent().getStringExtra("id");
        iv_scjd_xq_logo = findViewById(R.id.iv_scjd_xq_logo);
        tv_scjd_xq_shangjianame = findViewById(R.id.tv_scjd_xq_shangjianame);
        tv_scjd_xq_shangjia_fen = findViewById(R.id.tv_scjd_xq_shangjia_fen);
        tv_scjd_xq_address = findViewById(R.id.tv_scjd_xq_address);
        //菜单
        findViewById(R.id.tv_scjd_xq_cd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base id travels under the key "shangjia_id", which is the name
                // CaidanActivity is given here for it.
                Intent intent = new Intent(ScjdXqActivity.this, CaidanActivity.class);
                intent.putExtra("shangjia_id", sId);
                startActivity(intent);
            }
        });
        // The details are loaded only once, when the screen is created.
        sAquacultureInfo();
    }

    //基地详情
    private void sAquacultureInfo() {
        // Any dialog still showing is closed before a new one is made, because dialogin replaces
        // the only reference to it.
        hideDialogin();
        dialogin("");
        String url = Api.sUrl + Api.sAquacultureInfo;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("id", sId);
        // The map is sent as a JSON POST body; the listeners run on the main thread, so setting
        // views in them is allowed.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideDialogin();
                try {
                    String msg = response.getString("msg");
                    // Any code above zero means success; zero or below shows the server's msg. A
                    // missing "msg" or "code" throws into the catch first.
                    if (response.getInt("code") > 0) {
                        // getJSONObject throws when "data" is absent or not an object. The logo
                        // load starts before the texts are read, so a missing "shangjianame"
                        // leaves the logo loading while every text keeps its layout default.
                        JSONObject data = response.getJSONObject("data");
                        Glide.with(ScjdXqActivity.this)
                                .load(data.getString("logo"))
                                .asBitmap()
                                .placeholder(R.mipmap.error)
                                .error(R.mipmap.error)
                                .dontAnimate()
                                .into(iv_scjd_xq_logo);
                        tv_scjd_xq_shangjianame.setText(data.getString("shangjianame"));
                        // The score is shown as sent, followed by 分: "4.5" becomes "4.5分".
                        tv_scjd_xq_shangjia_fen.setText(data.getString("shangjia_fen") + "分");
                        tv_scjd_xq_address.setText(data.getString("address"));
                    } else {
                        Hint(msg, 2);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the dialog is already gone, so the screen
                    // stays as the layout left it.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before the hint opens, so the hint is not covered by it.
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
        // Each call makes a new dialog; the field keeps only the latest.
        loadingDialog = new LoadingDialog(this, R.style.dialog, msg, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // Makes this harmless before the first dialog exists, as on the first request.
        if (!NullTranslator.isNullEmpty(loadingDialog)) {
            loadingDialog.dismiss();
        }
    }

    //提示框
    protected void Hint(String msg, int type) {
        new HintDialog(this, R.style.dialog, msg, type, true).show();
    }

    //请求失败
    private void error(VolleyError error) {
        // Logging the throwable keeps its stack trace alongside the message.
        Log.e(TAG, error.getMessage(), error);
        // NoConnectionError extends NetworkError in Volley and is reported by that branch; any
        // type not matched falls to the last branch.
        if (error instanceof TimeoutError) {
            Hint("网络请求超时，请重试！", 2);
        } else if (error instanceof ServerError) {
            Hint("服务器异常", 2);
        } else if (error instanceof NetworkError) {
            Hint("请检查网络", 2);
        } else if (error instanceof ParseError) {
            Hint("数据格式错误", 2);
        } else {
            // The fallback shows toString, which gives the error's class name and message.
            Hint(error.toString(), 2);
        }
    }
}
