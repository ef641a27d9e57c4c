/*
 * Implements the SMS step of payment-password recovery, reached from the card check with "token"
 * and "phone" extras. The phone number is shown in a disabled field, so the user only requests a
 * code and types it in. SendVerificationCode calls "pay_info/send_code", and on success
 * changestate starts a MyCount countdown that keeps the send button disabled for sixty seconds.
 * VerificationCode submits the typed code. On success it opens ResetPaymentPasswordActivity with
 * the stored token and the SMS code, then finishes. onDestroy cancels any running countdown.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 找回支付密码
 * */

public class FindPaymentPassActivity extends BaseActivity {
    /**
     * Held from onCreate until verification succeeds, when it is forwarded unchanged as the
     * "token" extra.
     */
    private String randomstr;//随机验证码

    private TextView titlename;//title
    private ImageView goback;//返回
    private EditText phoneedit;//手机号编辑框
    private EditText yzmedit;//验证码编辑框
    private Button btn;//下一步
    private Button sendbtn;//发送验证码
    /**
     * Null until the first successful send; each call to changestate replaces it.
     */
    private MyCount count;//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpaymentpassword);
        initview();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks from updating sendbtn once the activity is gone.
        if(count!=null){
            count.cancel();
        }
        super.onDestroy();
    }


    private void initview(){
        randomstr = getIntent().getStringExtra("token");
        String phoneno = getIntent().getStringExtra("phone");
        titlename=(TextView)findViewById(R.id.titlename);
        titlename.setText("发送验证码");
        sendbtn=(Button)findViewById(R.id.sendyzmbtn);
        btn=(Button)findViewById(R.id.nextbtn);
        goback=(ImageView)findViewById(R.id.goback);
        phoneedit=(EditText)findViewById(R.id.retrievepass_phoneedit);
        yzmedit=(EditText)findViewById(R.id.retrievepass_yzmedit);
        setClickListener();
        // The number comes from the intent and the field is then locked, so the user cannot change
        // it here.
        phoneedit.setText(phoneno);
        phoneedit.setEnabled(false);
    }

    private void setClickListener(){
        btn.setOnClickListener(clickListener);
        goback.setOnClickListener(clickListener);
        sendbtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goback:
                    finish();
                    break;
                case R.id.nextbtn://下一步
                    String phoneno=phoneedit.getText().toString();
                    String yzm=yzmedit.getText().toString();
                    // The phone field is checked even though it is locked; it is empty only when
                    // the "phone" extra was missing or empty.
                    if("".equals(phoneno)){
                        Toast.makeText(FindPaymentPassActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    }else if ("".equals(yzm)) {
                        Toast.makeText(FindPaymentPassActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    }else{
                        // Only the typed code is passed on; the phone number is not part of the
                        // verification request.
                        VerificationCode(yzm);
                    }
                    break;
                case R.id.sendyzmbtn://发送验证码
                    // After this call, control falls into default and leaves the switch.
                    SendVerificationCode();
                default:
                    break;
            }
        }
    };

    //改变显示
    private void changestate(){
        // Disabling here pairs with MyCount.onFinish, which enables the button again after 60000
        // ms counted in 1000 ms steps.
        sendbtn.setEnabled(false);
        count = new MyCount(60000, 1000);
        count.start();
    }

    /*
    * 发送验证码
    * */
    private void SendVerificationCode(){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else{
            // The request sends no parameters and carries no phone number.
            NetUtils.RequestNetWorking("pay_info/send_code", null, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    if(response.getBoolean("success")){
                        changestate();//改变状态
                    }else{
                        // On failure the server's "output" text is shown and the button is enabled
                        // for a retry.
                        Toast.makeText(FindPaymentPassActivity.this, response.getString("output"), Toast.LENGTH_SHORT).show();
                        sendbtn.setEnabled(true);
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    Toast.makeText(FindPaymentPassActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                    sendbtn.setEnabled(true);
                }
            });
        }
    }

    /*
  * 验证码校验
  * */
    private void VerificationCode(final String message_code){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map=new HashMap<>();
            map.put("message_code",message_code);
            // The code is sent under the "message_code" key.
            NetUtils.RequestNetWorking("pay_info/verify_code", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    if(response.getBoolean("success")){//验证成功
                        Intent intent=new Intent(FindPaymentPassActivity.this,ResetPaymentPasswordActivity.class);
                        // Both the token from the card check and the verified SMS code are passed
                        // on, so the reset screen gets everything this flow collected.
                        intent.putExtra("token",randomstr);//随机验证码
                        intent.putExtra("message_code",message_code);//短信验证码
                        startActivity(intent);
                        finish();
                    }else{//验证失败
                        Toast.makeText(FindPaymentPassActivity.this, response.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    // A transport error shows the shared network message and leaves the typed code
                    // in place.
                    Toast.makeText(FindPaymentPassActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 内部类CountDownTimer 的使用
     ***/
    class MyCount extends CountDownTimer {
        /**
         * Each tick relabels sendbtn with the whole seconds left, so 12300 ms shows 剩余12秒;
         * onFinish restores the label and enables the button.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            sendbtn.setEnabled(true);
            sendbtn.setText("发送验证码");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            sendbtn.setText("剩余" + millisUntilFinished / 1000+"秒");
        }
    }

}
