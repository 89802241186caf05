package com.example.administrator.zgscsc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.administrator.zgscsc.R;

/**
 * A spinner with a text while a request runs. Type 3 is the only one the screens use.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int theme, String text, int type) {
        super(context, theme);
        setContentView(R.layout.loading_dialog);
        ((TextView) findViewById(R.id.tv_loading_dialog)).setText(text);
        setCancelable(false);
    }
}
