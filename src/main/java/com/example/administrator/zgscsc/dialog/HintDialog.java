/*
 * A dialog that shows one message and one icon, with the look set by the theme passed in.
 */
package com.example.administrator.zgscsc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.zgscsc.R;

/**
 * Shows a message with an icon for its type: 2 failure, 3 success.
 */
public class HintDialog extends Dialog {
    /**
     * A type of 3 shows the success icon and any other value shows the failure icon. Every shown
     * caller passes true, so a tap outside the dialog closes it.
     */
    public HintDialog(Context context, int theme, String text, int type, boolean cancelOnTouchOutside) {
        super(context, theme);
        setContentView(R.layout.hint_dialog);
        ((ImageView) findViewById(R.id.iv_hint_dialog)).setImageResource(type == 3 ? R.drawable.hint_ok : R.drawable.hint_fail);
        ((TextView) findViewById(R.id.tv_hint_dialog)).setText(text);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
