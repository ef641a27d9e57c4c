/*
 * Completes a password reset. The phone number and SMS code arrive as intent extras, the user
 * types a new password twice, and after local checks the four values are posted to user/get_pwd.
 * One click listener handles the back icon and the save button. On a true success flag in the JSON
 * reply the screen closes half a second later; otherwise the server's output text or a network
 * message is shown.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ResetPasswordActivity extends BaseActivity {
    private TextView titlename;
    private ImageView goback;
    private EditText resetpass_newpassword, resetpass_newpassword2, resetpass_code;
    private Button resetpass_savebtn;
    /**
     * Both are set once in initview from the "yzm" and "phone" extras. Either is null if the
     * starting intent did not supply it, and both are passed on unchanged.
     */
    private String yzm, phoneno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_resetpassword);
        initview();
    }

    private void initview() {
        yzm = getIntent().getStringExtra("yzm");
        phoneno = getIntent().getStringExtra("phone");

        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        resetpass_newpassword = (EditText) findViewById(R.id.resetpass_newpassword);
        resetpass_newpassword2 = (EditText) findViewById(R.id.resetpass_newpassword2);
        resetpass_code = (EditText) findViewById(R.id.resetpass_code);
        resetpass_savebtn = (Button) findViewById(R.id.resetpass_savebtn);

        titlename.setText("重置密码");
        initListener();
    }

    private void initListener() {
        goback.setOnClickListener(onClickListener);
        resetpass_savebtn.setOnClickListener(onClickListener);
    }

    /**
     * 监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goback:
                    finish();
                    break;
                case R.id.resetpass_savebtn://保存
                    // Checks stop at the first failure: at least 6 characters, confirmation
                    // present, confirmation equal. An empty new password already fails the length
                    // check, so it needs no separate empty test.
                    String pass = resetpass_newpassword.getText().toString();
                    if (pass.length() < 6) {
                        Toast.makeText(ResetPasswordActivity.this, "请输入6位或6位以上密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
      
                    String repass = resetpass_newpassword2.getText().toString();
                    if ("".equals(repass)) {
                        Toast.makeText(ResetPasswordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!repass.equals(pass)) {
                        Toast.makeText(ResetPasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ReSetPassword(phoneno, pass, repass, yzm);
                    break;
            }
        }
    };



    /**
     * 重置密码
     */
    private void ReSetPassword(String phoneno, String pass, String repass, String yzm) {
        // When offline, only a toast is shown and nothing is sent.
        if (! NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {
            // The code sent is the one carried in from the previous screen, not the text of
            // resetpass_code.
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneno);
            map.put("password", pass);
            map.put("confirm_password", repass);
            map.put("message_code", yzm);
            NetUtils.RequestNetBeforeLogin("user/get_pwd", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(ResetPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                        // The callback-based Handler runs finish 500 ms after the success toast.
                        // Returning false lets the message fall through to the Handler's default
                        // handleMessage, which does nothing further.
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                finish();
                                return false;
                            }
                        }).sendEmptyMessageDelayed(0, 500);
                    }
                    else{
                        Toast.makeText(ResetPasswordActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    // Transport errors leave the form as typed, so the save can be retried.
                    Toast.makeText(ResetPasswordActivity.this, "当前网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
