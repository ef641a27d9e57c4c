/*
 * Lets the user type feedback and posts it to the server. The submit handler rejects text that is
 * empty after trimming, and sendData checks connectivity so that a request is made only when a
 * network is available. On success it shows a thank-you toast and closes the screen after a delay.
 * Otherwise it shows the server's output text, or a generic message on a request error.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;
    private EditText edit_content;
    private Button btn_submit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findView();
        initListener();
    }

    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        edit_content = (EditText) findViewById(R.id.edit_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // The title is set here, right after the views are bound.
        titlename.setText("意见反馈");
    }

    private void initListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces is treated as empty and never sent.
                String content = edit_content.getText().toString().trim();
                if("".equals(content)){
                    Toast.makeText(FeedBackActivity.this,"请输入您的宝贵意见后再提交！",Toast.LENGTH_SHORT).show();
                }else{
                    sendData(content);
                }
            }
        });
    }

    private void sendData(String content) {
        // When no network is available, only a toast appears and no request is sent.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {
            Map<String,String> map = new HashMap<>();
            map.put("content",content);
            // The request body holds only the trimmed "content" value.
            NetUtils.RequestNetWorking("more/feedback", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    if(jsonObject.getBoolean("success")){
                        Toast.makeText(FeedBackActivity.this,"感谢您提出宝贵意见，我们会及时处理并反馈！",Toast.LENGTH_SHORT).show();
                        // The screen finishes 1300 ms after the thank-you toast appears, so the
                        // toast is visible before it closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1300);
                    }else{
                        // When success is false, the server's "output" field is shown as the
                        // reason.
                        Toast.makeText(FeedBackActivity.this,jsonObject.getString("output"),Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                }
            });

        }
    }
}
