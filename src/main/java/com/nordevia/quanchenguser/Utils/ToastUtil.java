/*
 * Each call builds a new short Toast with makeText and shows it immediately.
 */
package com.nordevia.quanchenguser.Utils;

import android.widget.Toast;

import com.nordevia.quanchenguser.common.MyApplication;

/**
 * 全局的Toast，用应用的Context，不用传Context
 */
public class ToastUtil {

    public static void toastNeeded(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
