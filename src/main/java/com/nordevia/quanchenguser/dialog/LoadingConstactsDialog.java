/*
 * A dialog whose layout and message are given to the constructor and applied only in onCreate,
 * when the dialog is first created.
 */
package com.nordevia.quanchenguser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 读取通讯录时的加载框. The layout must contain the TextView tv_message, which shows the message.
 */
public class LoadingConstactsDialog extends AlertDialog {
    private int layoutResId;
    private String message;

    public LoadingConstactsDialog(Context context, int layoutResId, String message) {
        super(context);
        this.layoutResId = layoutResId;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the message TextView can be looked up right after.
        setContentView(layoutResId);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
    }
}
