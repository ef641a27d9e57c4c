/*
 * Keeps app-wide singletons created on first use (the Volley request queue, a SharedPreferences
 * file named "token", an ACache) plus a login flag, and sends form POST requests through that
 * queue. The first POST variant parses the reply as JSON and routes it by its "success" and "code"
 * fields to one of three callbacks. The second hands the raw text to the caller and uses a long
 * timeout. getInstance must run before either POST method, since both add to mQueue directly.
 */
package com.nordevia.quanchenguser.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nordevia.quanchenguser.Utils.ACache;

import java.util.Map;

import org.json.JSONObject;

/**
 * 联网请求的对队列
 *
 * */
public class MyRequestQueue {
    public static RequestQueue mQueue = null;
    public static SharedPreferences token;
    public static ACache aCache;
    /**
     * Boxed Boolean, so it is null until setIsLogin runs; unboxing getIsLogin's result before then
     * throws NullPointerException.
     */
    public static Boolean  isLogin;//判断是否登录？；


    public static Boolean getIsLogin() {
        return isLogin;
    }

    public static void setIsLogin(Boolean isLogin) {
        MyRequestQueue.isLogin = isLogin;
    }

    /**
     * 获取缓存模式
     * @return
     */
    public static ACache getACache(Context context) {
        // Only the first call's context builds the cache; later calls return that same instance.
        if (aCache == null) {
            aCache = ACache.get(context);
        }
        return aCache;
    }

    /**
     * 获取缓存模式,并指定缓存大小
     * @param max_size
     * @param max_count
     * @return
     */
    public static ACache getACache(Context context,long max_size, int max_count) {
        // If a cache already exists from either overload, max_size and max_count are ignored.
        if (aCache == null) {
            aCache = ACache.get(context, max_size, max_count);
        }
        return aCache;
    }

    /**
     * 获取现在的对列
     *
     * @param context
     * @return:
     */
    public static RequestQueue getInstance(Context context) {
        // Created once; the context from the first call is the one Volley is built with.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        return mQueue;
    }

    public static SharedPreferences getSharedPreferences (Context context) {
        if (token == null) {
            token = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        }
        return token;
    }

    /**
     *
     * post提交数据
     *
     * @param url
     * @param params
     * @param onSuccessForData
     */

    public static void RequestNetWorkingByPost(String url
            , final Map<String, String> params,
                                               final OnSuccessForData onSuccessForData,
                                               final OnSuccessNoData onSuccessNoData,
                                               final OnFail onFail,
                                               final Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // code is read before success, so a body without code goes to the catch and
                    // reports 112 even when success is true.
                    int code = jsonobj.getInt("code");
                    if (jsonobj.getBoolean("success")) {
                        // Routing: success with code 1 or 2 goes to successForData, code 0 goes to
                        // successNoData, and any other code calls nothing. When success is false,
                        // the server's code is passed to onFail.
                        if (code == 1) {
                            //有返回数据
                            onSuccessForData.successForData(jsonobj);
                        }else if (code==0){
                            onSuccessNoData.successNoData(jsonobj);
                        }else if (code==2){
                            onSuccessForData.successForData(jsonobj);
                        }
                    }else{
                        onFail.onFail(code);
                    }

                } catch (Exception e) {
                    // Both malformed JSON and exceptions thrown inside the success callbacks land
                    // here as the local code 112.
                    onFail.onFail(112);//自己返回的
                }

            }

        }, new Response.ErrorListener() {

            @Override   //联网的错误提示
            public void onErrorResponse(VolleyError volleyError) {

                // HTTP and network failures skip the JSON routing and reach the caller's Volley
                // listener as is.
                errorListener.onErrorResponse(volleyError);
            }

        })

        {   //了重写getParams()方法，方法返回一个Map，是POST方法的参数
            @Override
            protected Map<String, String> getParams() {
                return params;

            }

        };

        // Throws NullPointerException if getInstance has not created the queue yet.
        mQueue.add(request);
    }
public interface OnResponseListener{
    void onResponse(String response);
}

    public interface OnErrorListener{
        void onErrorResponse(VolleyError volleyError);

    }

    public static void RequestNetWorkingByPost(String url
            , final Map<String, String> params,
                                               final OnResponseListener onResponseListener,
                                               final OnErrorListener onErrorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                    onResponseListener.onResponse(response);
                }
        }, new Response.ErrorListener() {

            @Override   //联网的错误提示
            public void onErrorResponse(VolleyError volleyError) {
                onErrorListener.onErrorResponse(volleyError);
            }

        })

        {   //了重写getParams()方法，方法返回一个Map，是POST方法的参数
            @Override
            protected Map<String, String> getParams() {
                return params;

            }

        };
        //这个是设置联网超时为500秒
        request.setRetryPolicy(new DefaultRetryPolicy(5*100000, 1, 1.0f));
        // The retry policy above gives each attempt 5*100000 = 500000 ms and allows one retry with
        // backoff multiplier 1.0.
        mQueue.add(request);

    }






    public interface OnSuccessForData {
        void successForData(JSONObject jsonobj);
    }

    public interface OnSuccessNoData {
        void successNoData(JSONObject jsonobj);
    }

    /**
     * code is either the server's value or the local 112.
     */
    public interface OnFail {
        void onFail(int code);
    }




}
