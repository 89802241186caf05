/*
 * Builds an errand from five text fields and posts it as one JSON object, along with the app id
 * and the stored user id. onCreate sets up the back and send buttons and reads the user id once
 * from the default shared preferences. Each press of send runs sAddAgency, which shows a loading
 * dialog and sends the request through the screen's single Volley queue. When the answer comes, it
 * closes the dialog and either shows a success hint and finishes, or shows a failure hint and
 * keeps the form. onDestroy cancels and stops the queue.
 */
package com.example.administrator.zgscsc.ercigaiban.activity.yididaiban;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.example.administrator.zgscsc.utils.NullTranslator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布代办: posts an errand and closes; it then shows in the errand lists.
 */
public class YddbFbActivity extends AppCompatActivity {
    private static final String TAG = YddbFbActivity.class.getSimpleName();
    /** The request keys of the form's fields, in the order of FIELDS. */
    private static final String[] KEYS = {"buy_goods", "buy_address", "shou_address", "conduct_time", "tip_price"};
    /**
     * Must match KEYS in length and order, because field i is sent under KEYS[i]. For example, the
     * fourth field, R.id.et_yddb_fb_conduct_time, is sent as "conduct_time".
     */
    private static final int[] FIELDS = {R.id.et_yddb_fb_buy_goods, R.id.et_yddb_fb_buy_address, R.id.et_yddb_fb_shou_address, R.id.et_yddb_fb_conduct_time, R.id.et_yddb_fb_tip_price};
    /**
     * Stays empty if no "user_id" was stored, and is then sent as "".
     */
    private String sUser_id = "";
    LoadingDialog loadingDialog;//加载框
    private RequestQueue queue;//请求队列，页面关闭时停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar and white colour are set only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        setContentView(R.layout.activity_yddb_fb);
        // Created before the send button is wired, so every send goes through this one queue until
        // onDestroy stops it.
        queue = Volley.newRequestQueue(this);
        findViewById(R.id.ll_yddb_fb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sUser_id = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "");
        findViewById(R.id.tv_yddb_fb_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sAddAgency();
            }
        });
    }

    //发布
    private void sAddAgency() {
        // Closes any dialog left over from an earlier press. loadingDialog keeps only the newest
        // one, so an older open dialog could never be dismissed otherwise.
        hideDialogin();
        dialogin("");
        String url = Api.sUrl + Api.sAddAgency;
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", Api.sApp_Id);
        map.put("user_id", sUser_id);
        for (int i = 0; i < KEYS.length; i++) {
            // Field texts go unchecked; a blank tip price is sent as "".
            map.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideDialogin();
                try {
                    String msg = response.getString("msg");
                    // A code greater than zero means the errand was posted: a type 3 hint is shown
                    // and the screen closes. Any other code shows the server's msg as type 2 and
                    // leaves the fields filled in.
                    if (response.getInt("code") > 0) {
                        Hint(msg, 3);
                        finish();
                    } else {
                        Hint(msg, 2);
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
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, so none reaches the closed screen, and the
        // queue's threads end.
        queue.cancelAll(request -> true);
        // cancelAll first, so no listener runs against the destroyed screen. Then stop ends the
        // dispatcher threads.
        queue.stop();
    }

    //加载框
    private void dialogin(String msg) {
        loadingDialog = new LoadingDialog(this, R.style.dialog, msg, 3);
        loadingDialog.show();
    }

    private void hideDialogin() {
        // loadingDialog is null before the first send, and this check skips that case.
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
        Log.e(TAG, error.getMessage(), error);
        // Timeout, server, network and parse errors each get a fixed message. Anything else shows
        // the error's toString.
        if (error instanceof TimeoutError) {
            Hint("网络请求超时，请重试！", 2);
        } else if (error instanceof ServerError) {
            Hint("服务器异常", 2);
        } else if (error instanceof NetworkError) {
            Hint("请检查网络", 2);
        } else if (error instanceof ParseError) {
            Hint("数据格式错误", 2);
        } else {
            Hint(error.toString(), 2);
        }
    }
}
