/*
 * Builds the login dialog, shows it, then wires its two buttons. Both buttons close the dialog,
 * and only the login button goes on to start LoginActivity from the given context.
 */
package com.nordevia.quanchenguser.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.dialog.DialogForLogin;

/**
 * 公共方法
 */
public class CommonUtil {

    /**
     * 未登录或登录失效（code 301）时提示登录：登录按钮打开登录页，取消按钮关闭提示
     */
    public static void showLoginDialog(final Context context) {
        final DialogForLogin dialog = new DialogForLogin(context, R.layout.dialog_login);
        // 按钮在onCreate里才赋值，所以先show再设置监听
        dialog.show();
        dialog.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the login page starts, so it does not stay open
                // behind the new screen.
                dialog.dismiss();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
