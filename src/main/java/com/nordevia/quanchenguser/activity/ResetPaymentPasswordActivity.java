/*
 * Sets a new payment password using a token and an SMS code carried in the "token" and
 * "message_code" intent extras. The user enters the password twice, and after local checks the
 * token, both entries and the code are sent through NetUtils.RequestNetWorking to
 * pay_info/reset_passwd. A true success flag in the JSON reply closes the screen at once;
 * otherwise the server's output text or a network message is shown.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPaymentPasswordActivity extends BaseActivity {
    private TextView titlename; //头部
    private ImageView goback; // 返回
    private Button savebtn;// 保存按钮
    private EditText  passedit1, passedit2;
    /**
     * Both are read once in initview. A missing extra leaves the field null, and it is put into
     * the request map as null.
     */
    private String randomstr, message_code; // 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpaymentpassword_resetpaypass);
        initview();
    }

    private void initview() {
        randomstr = getIntent().getStringExtra("token");// 随机号
        message_code = getIntent().getStringExtra("message_code");// 验证码
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);// 头部
        titlename.setText("重置支付密码");
        savebtn = (Button) findViewById(R.id.savebtn);// 保存
        passedit1 = (EditText) findViewById(R.id.retrievepass_resetpass_passedit);
        passedit2 = (EditText) findViewById(R.id.retrievepass_resetpass_passedit2);
        setClickListener();
    }

    private void setClickListener() {
        goback.setOnClickListener(clickListener);
        savebtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.goback:
                    finish();
                    break;
                case R.id.savebtn:
                    // Only the length is tested: "abc123" passes, while "12345" shows the
                    // six-digit message.
                    String pass=passedit1.getText().toString();
                    if (pass.length()<6){
                        Toast.makeText(ResetPaymentPasswordActivity.this, "请输入6位或6位以上数字密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String repass=passedit2.getText().toString();
                    if ("".equals(repass)){
                        Toast.makeText(ResetPaymentPasswordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!repass.equals(pass)){
                        Toast.makeText(ResetPaymentPasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Only the token is passed in; ReSetPassword reads the SMS code from the
                    // message_code field itself.
                    ReSetPassword(randomstr,pass,repass);
                    break;
            }
        }
    };



    /**
     * 重置支付密码
     *
     */
    private void ReSetPassword(String randomstr, String pass, String repass) {
        if (! NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {
            // The confirmation entry goes under the "password_code" key, next to the first entry
            // under "password".
            Map<String, String> map = new HashMap<>();
            map.put("token", randomstr);
            map.put("password", pass);
            map.put("password_code", repass);
            map.put("message_code", message_code);
            // Uses RequestNetWorking, while the registration and login-password reset screens use
            // RequestNetBeforeLogin.
            NetUtils.RequestNetWorking("pay_info/reset_passwd", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(ResetPaymentPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                        // Closes as soon as the reply arrives; a toast is not tied to the
                        // activity, so it stays visible after finish.
                        finish();
                    }
                    else {
                        Toast.makeText(ResetPaymentPasswordActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    // Transport errors keep the entered values, so the save can be retried.
                    Toast.makeText(ResetPaymentPasswordActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
