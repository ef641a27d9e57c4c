/*
 * Implements the first step of login-password recovery: the user enters a phone number, requests
 * an SMS code, then submits the number and the code for server verification. One click listener
 * routes the back, send-code and next buttons. Sending goes through SendVerificationCode, whose
 * success callback calls changestate to start a MyCount countdown that keeps the send button
 * disabled for sixty seconds. Verifying goes through VerificationCode, which on success opens
 * ResetPasswordActivity with the phone and code as extras and closes this screen. The count field
 * is shared by changestate, MyCount and onDestroy, which cancels any running countdown.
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
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.NORDEVIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码
 **/

public class FindPasswordActivity extends BaseActivity{

    private ImageView goback;//返回
    private TextView titlename;//title
    private EditText findpass_phone;//请输入手机号
    private EditText findpass_smscode;//输入验证码
    private Button findpass_sendcode;//发送验证码
    private Button findpass_nextbtn;//下一步
    /**
     * Null until the first successful code send; each call to changestate replaces it with a fresh
     * timer.
     */
    private MyCount count;//验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        initview();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed; the null check covers the case where no code was ever sent.
        if(count!=null){
            count.cancel();
        }
        super.onDestroy();
    }

    private void initview(){
        goback=(ImageView) findViewById(R.id.goback);
        titlename=(TextView) findViewById(R.id.titlename);
        findpass_phone=(EditText) findViewById(R.id.findpass_phone);
        findpass_smscode=(EditText) findViewById(R.id.findpass_smscode);
        findpass_sendcode=(Button) findViewById(R.id.findpass_sendcode);
        findpass_nextbtn=(Button) findViewById(R.id.findpass_nextbtn);
        titlename.setText("找回密码");
        // Listeners are attached only after every view field is assigned, because the shared
        // listener reads these fields when a button is clicked.
        initListener();
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; an id that is not listed does nothing.
            switch (v.getId()){
                case R.id.goback:
                    finish();
                    break;
                case R.id.findpass_sendcode://发送验证码
                    String phoneno2= findpass_phone.getText().toString();
                    if("".equals(phoneno2)){
                        Toast.makeText(FindPasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    }else if(phoneno2.length()!=11){
                        Toast.makeText(FindPasswordActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    }else{
                        SendVerificationCode(phoneno2);
                    }
                    break;
                case R.id.findpass_nextbtn://下一步
                    // Both fields are read at click time, so the values verified are whatever the
                    // user has typed since the code was sent.
                    String phoneno= findpass_phone.getText().toString();
                    String yzm= findpass_smscode.getText().toString();
                    if("".equals(phoneno)){
                        Toast.makeText(FindPasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    }else if(phoneno.length()!=11){
                        Toast.makeText(FindPasswordActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    }else if("".equals(yzm)){
                        Toast.makeText(FindPasswordActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    }else{
                        VerificationCode(phoneno,yzm);
                    }
                    break;
            }
        }
    };

    private void initListener(){
        goback.setOnClickListener(onClickListener);
        findpass_sendcode.setOnClickListener(onClickListener);
        findpass_nextbtn.setOnClickListener(onClickListener);
    }

    //改变显示
    private void changestate(){
        // Disabling the button blocks another send during the 60000 ms window; MyCount.onFinish
        // enables it again.
        findpass_sendcode.setEnabled(false);
        count = new MyCount(60000, 1000);
        count.start();
    }

    /*
    * 发送验证码
    * */
    private void SendVerificationCode(String phone_no){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else{
            // The phone number goes to "user/code_get_pwd", and the response's "success" flag
            // decides between starting the countdown and showing the server's "output" text.
            NetUtils.SendVerificationCode("user/code_get_pwd", phone_no, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    if(response.getBoolean("success")){
                        changestate();//改变状态
                        Toast.makeText(FindPasswordActivity.this,"验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(FindPasswordActivity.this, response.getString("output"), Toast.LENGTH_SHORT).show();
                        // Re-enabling on failure lets the user retry at once, since no countdown
                        // was started.
                        findpass_sendcode.setEnabled(true);
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    // On a transport error the button is re-enabled and the network message shown.
                    ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
                    findpass_sendcode.setEnabled(true);
                }
            });
        }
    }

    /*
    * 验证码校验
    * */
    private void VerificationCode(final String phone, final String message_code){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map=new HashMap<>();
            map.put("code",message_code);
            map.put("phone",phone);
            // Unlike sending, verification uses RequestNetBeforeLogin with a map holding both
            // "code" and "phone".
            NetUtils.RequestNetBeforeLogin("user/pwd_verify_code", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    if(response.getBoolean("success")){//验证成功
                        // The code and the phone are forwarded as "yzm" and "phone" so the reset
                        // screen can submit them; finish() removes this screen from the back
                        // stack.
                        Intent intent=new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);
                        intent.putExtra("yzm",message_code);
                        intent.putExtra("phone",phone);
                        startActivity(intent);
                        finish();
                    }else{//验证失败
                        Toast.makeText(FindPasswordActivity.this, response.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    // A transport failure only shows a toast, and the typed values stay so the
                    // user can resubmit.
                    ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                }
            });
        }
    }



    /**
     * 内部类CountDownTimer 的使用
     ***/
    class MyCount extends CountDownTimer {
        /**
         * Both callbacks rewrite the send button's label, so the button always reflects the
         * countdown state.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            findpass_sendcode.setEnabled(true);
            findpass_sendcode.setText("发送验证码");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 45800 ms left shows 剩余45秒.
            findpass_sendcode.setText("剩余" + millisUntilFinished / 1000+"秒");
        }
    }
}
