/*
 * Implements the bank-card check that starts payment-password recovery. initview fills the
 * real-name field from the "true_name" extra. When that extra is null or empty, it fetches the
 * name from "pay_info/bank_info" through GetAccountData instead. Tapping next sends the trimmed
 * card number to AccountMatching. A successful match returns a server code and a phone number,
 * which go to FindPaymentPassActivity as the "token" and "phone" extras before this screen closes.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 验证银行卡号
 */

public class FindPaymentPassAccountActivity extends BaseActivity {
    /**
     * Comes from the launching intent, or from GetAccountData's response when the intent supplies
     * none.
     */
    private String true_name;//真实姓名

    private ImageView goback;//返回
    private TextView titlename;//title
    private Button btn_save;//下一步
    private EditText edit_account;//账户
    private EditText edit_realname;//真实姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpaymentpassword_account);
        initview();
    }

    private void initview(){
        true_name=getIntent().getStringExtra("true_name");
        titlename=(TextView) findViewById(R.id.titlename);
        titlename.setText("验证银行卡号");
        goback=(ImageView)findViewById(R.id.goback);
        btn_save=(Button)findViewById(R.id.btn_next);
        edit_account=(EditText)findViewById(R.id.edit_account);
        edit_realname=(EditText)findViewById(R.id.edit_realname);
        // Both null and "" trigger the network lookup, so a caller may leave out the extra
        // entirely.
        if(true_name==null||"".equals(true_name)){
            GetAccountData();
        }else{
            edit_realname.setText(true_name);
        }
        // Both buttons share one listener that branches on the view id.
        goback.setOnClickListener(clickListener);
        btn_save.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goback:
                    finish();
                    break;
                case R.id.btn_next:
                    // Trimming means an entry of only spaces counts as empty, so the prompt is
                    // shown and no request is sent.
                    String account=edit_account.getText().toString().trim();
                    if("".equals(account)){
                        Toast.makeText(FindPaymentPassAccountActivity.this,"请输入您绑定的银行卡号",Toast.LENGTH_SHORT).show();
                    }else{
                        AccountMatching(account);
                    }
                    break;
            }
        }
    };

    /*
    * 获取数据
    * */
    private void GetAccountData(){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else{
            // Passing null sends no parameters to "pay_info/bank_info".
            NetUtils.RequestNetWorking("pay_info/bank_info", null, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    JSONObject data=response.getJSONObject("data");
                    int code=response.getInt("code");
                    // The name is applied only when "success" is true and "code" equals 1; any
                    // other combination leaves the field unchanged and shows no message.
                    if(response.getBoolean("success")){
                        if(code==1){//成功
                            true_name=data.getString("true_name");
                            edit_realname.setText(true_name);
                        }
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                }
            });
        }
    }

    /*
    * 银行卡号匹配
    * */
    private void AccountMatching(String account){
        if(!NetUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map=new HashMap<>();
            map.put("account",account);
            // The card number is the only parameter sent.
            NetUtils.RequestNetWorking("pay_info/forget_pwd", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    if(response.getBoolean("success")){
                        JSONObject result=response.getJSONObject("data");
                        // The server's "code" value is carried forward as "token";
                        // FindPaymentPassActivity stores it and passes it on to the reset screen.
                        String randomstr = result.getString("code");
                        String phone=result.getString("phone");
                        Intent intent = new Intent(FindPaymentPassAccountActivity.this, FindPaymentPassActivity.class);
                        intent.putExtra("token",randomstr);//随机验证码
                        intent.putExtra("phone",phone);//用户手机号
                        startActivity(intent);
                        // Finishing here means pressing back on the next screen skips this card
                        // check.
                        finish();
                    }else{
                        Toast.makeText(FindPaymentPassAccountActivity.this, response.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception exception) {
                    // Only a toast is shown, and the typed card number stays for another attempt.
                    ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                }
            });
        }
    }

}
