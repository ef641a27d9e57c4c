/*
 * Shows a login prompt dialog whose layout is supplied by the caller. onCreate inflates that
 * layout and looks up two message views and two buttons. When a message was passed, it fills the
 * first text view with the message and the second with a fixed question.
 */
package com.nordevia.quanchenguser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

public class DialogForLogin extends AlertDialog {
    /**
     * Public so callers can attach click listeners, but they stay null until onCreate runs, so
     * listeners must be set after the dialog is shown.
     */
    public Button btnLogin;
    public Button btnCancel;
    private TextView tv_message;
    private TextView tv_message2;
    private int layoutResId;
    private String message = null;

    public DialogForLogin(Context context, int layoutResId) {

        super(context);
        this.layoutResId = layoutResId;
    }
    public DialogForLogin(Context context, int layoutResId,String message) {

        super(context);
        this.layoutResId = layoutResId;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        tv_message    = (TextView)findViewById(R.id.tv_message);
        tv_message2   = (TextView)findViewById(R.id.tv_message2);
        btnLogin = (Button) findViewById(R.id.btn_login);//确定按钮
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        // With the two-argument constructor the layout's own texts are left unchanged.
        if(message!=null){
            tv_message.setText(message);
            tv_message2.setText("是否现在登录");
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // An alpha of 1.0 keeps the dialog window fully opaque.
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }
}
