/*
 * Wraps MyRequestQueue's POST for the app. The three public request methods differ only in which
 * form fields they send, and each goes through post, which builds the URL and adapts the string
 * callbacks to the JSON listeners. isNetworkAvailable can be called first to check the active
 * connection.
 */
package com.nordevia.quanchenguser.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.VolleyError;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 联网工具：POST表单到 服务器地址+path，返回的JSON在主线程交给onResponse。
 * onResponse抛出的异常和解析不了的返回都交给onErrorResponse，不再抛出。
 * 服务器地址默认NORDEVIA.SERVERURL，系统属性nordevia.serverurl可以替换它。
 */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 登录后的请求：有保存的uid和sign时一起提交
     */
    public static void RequestNetWorking(String path, Map<String, String> params,
                                         OnResponseListener onResponseListener, OnErrorListener onErrorListener) {
        // Copies into a new map, so the caller's map is never changed and null params are allowed.
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            map.putAll(params);
        }
        String uid = MyRequestQueue.token.getString("uid", null);
        String sign = MyRequestQueue.token.getString("sign", null);
        // These are put after the caller's fields, so a stored uid or sign replaces any the caller
        // passed.
        if (uid != null) {
            map.put("uid", uid);
        }
        if (sign != null) {
            map.put("sign", sign);
        }
        post(path, map, onResponseListener, onErrorListener);
    }

    /**
     * 不带登录信息的请求
     */
    public static void RequestNetBeforeLogin(String path, Map<String, String> params,
                                             OnResponseListener onResponseListener, OnErrorListener onErrorListener) {
        post(path, params, onResponseListener, onErrorListener);
    }

    /**
     * 发送短信验证码
     */
    public static void SendVerificationCode(String path, String phone,
                                            OnResponseListener onResponseListener, OnErrorListener onErrorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        post(path, map, onResponseListener, onErrorListener);
    }

    private static void post(String path, Map<String, String> params,
                             final OnResponseListener onResponseListener, final OnErrorListener onErrorListener) {
        // path is appended as is, so it must fit directly after the base URL.
        String url = System.getProperty("nordevia.serverurl", NORDEVIA.SERVERURL) + path;
        MyRequestQueue.RequestNetWorkingByPost(url, params, new MyRequestQueue.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parse failures and anything the listener throws reach the error listener, so
                    // one listener handles both network errors and content errors.
                    onResponseListener.onResponse(new JSONObject(response));
                } catch (Exception e) {
                    onErrorListener.onErrorResponse(e);
                }
            }
        }, new MyRequestQueue.OnErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onErrorListener.onErrorResponse(volleyError);
            }
        });
    }

    public interface OnResponseListener {
        /**
         * Declared to throw Exception so implementations can call getBoolean or getString without
         * a try block of their own.
         */
        void onResponse(JSONObject json) throws Exception;
    }

    public interface OnErrorListener {
        void onErrorResponse(Exception e);
    }
}
