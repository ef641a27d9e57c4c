/*
 * Collects a phone number, a password typed twice, an SMS code and an optional inviter phone,
 * checks them on the device, and registers the account with the server. One click listener handles
 * both buttons, the back icon and the agreement link, dispatching on view id. The send-code button
 * is disabled while a code request is pending. After a successful send it stays disabled through a
 * 60-second MyCount countdown, which re-enables it when it finishes, and onDestroy cancels any
 * running countdown. Registration sends a form map through NetUtils and, on a true success flag in
 * the JSON reply, closes the screen one second later.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity {
    private EditText register_phone, register_password, register_password2,
            register_smscode, register_popularize;// 手机号，密码，确认密码，验证码，邀请号码
    private Button register_sendcode, register_regist;// 获取验证码，注册按钮
    private TextView  titlename,textview_registerNotice;//头部，用户协议
    private CheckBox checkBox1;//用户协议的勾选
    private ImageView goback;
    /**
     * Holds the latest countdown started by changestate, or null until a code has been sent
     * successfully; it is kept so onDestroy can cancel it.
     */
    private MyCount count;// 验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initview();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls, which would otherwise keep writing
        // to the send-code button after the screen is gone.
        if (count != null) {
            count.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds the views, ticks the agreement box, sets the title and wires the listeners; it relies
     * on setContentView having already inflated the layout that holds these ids.
     */
    private void initview(){
        goback= (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        textview_registerNotice = (TextView) findViewById(R.id.textview_registerNotice);// 用户协议
        register_popularize = (EditText) findViewById(R.id.register_popularize);// 推广用户手机号
        register_phone = (EditText) findViewById(R.id.register_phone);// 手机号
        register_password = (EditText) findViewById(R.id.register_password);// 密码
        register_password2 = (EditText) findViewById(R.id.register_password2);// 重复密码
        register_smscode = (EditText) findViewById(R.id.register_smscode);// 验证码
        register_sendcode = (Button) findViewById(R.id.register_sendcode);// 发送验证码
        register_regist = (Button) findViewById(R.id.register_regist);// 注册
        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);// checkBox
        // The agreement starts accepted, so the agreement check in the register path fails only if
        // the user unticks the box.
        checkBox1.setChecked(true);
        titlename.setText("注册");

        initListener();

        // 用户协议
        textview_registerNotice.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG); // 下划线
        textview_registerNotice.getPaint().setAntiAlias(true);

        // 密码框在输入文字时，禁用弹出复制、粘贴的框 ;设置EditText输入框上下文菜单的回调Callback
        register_password
                .setCustomSelectionActionModeCallback(callback);
        register_password2
                .setCustomSelectionActionModeCallback(callback);
    }

    private void initListener() {
        goback.setOnClickListener(onClickListener);
        register_regist.setOnClickListener(onClickListener);
        register_sendcode.setOnClickListener(onClickListener);
        textview_registerNotice.setOnClickListener(onClickListener);
    }

    // 按钮点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The register branch fills these locals one by one as each check passes; a failing
            // check shows a toast and breaks out of the switch, so later fields are not read.
            String phoneno, pass, repass, yzm, intive_phone;

            switch (v.getId()) {
                case R.id.goback:
                    finish();
                    break;
                // Checks run in a fixed order and stop at the first failure: phone present and
                // exactly 11 characters, password at least 6 characters, confirmation present and
                // equal, code present, agreement ticked. For example, a 10-character phone shows
                // the wrong-number toast even when every other field is empty.
                case R.id.register_regist:
                    phoneno = register_phone.getText().toString();
                    if ("".equals(phoneno)) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (phoneno.length() != 11) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    pass = register_password.getText().toString();
                    if ("".equals(pass)) {
                        Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (pass.length() < 6) {
                        Toast.makeText(RegisterActivity.this, "请输入6位或6位以上密码",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    repass = register_password2.getText().toString();
                    if ("".equals(repass)) {
                        Toast.makeText(RegisterActivity.this, "请输入确认密码",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!repass.equals(pass)) {
                        Toast.makeText(RegisterActivity.this, "密码不一致",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    yzm = register_smscode.getText().toString();
                    if ("".equals(yzm)) {
                        Toast.makeText(RegisterActivity.this, "请输入验证码",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The inviter phone is optional: it is read without any check and sent as
                    // typed, even when empty.
                    intive_phone = register_popularize.getText().toString();
                    if (!checkBox1.isChecked()) {
                        Toast.makeText(
                                RegisterActivity.this,
                                "请仔细阅读示例用户协议并同意",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Register(phoneno, pass, repass, yzm, intive_phone);
                    break;
                // Applies the same two phone checks as registration, without looking at the
                // password, code or agreement fields.
                case R.id.register_sendcode:
                    String sendcodeno = register_phone.getText().toString();
                    if ("".equals(sendcodeno)) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (sendcodeno.length() != 11) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The button is disabled before the request so repeated taps don't send
                    // duplicates. It is re-enabled on a server refusal, an error or no network, and
                    // on success it stays disabled through the countdown.
                    register_sendcode.setEnabled(false);
                    SendVerificationCode(sendcodeno);
                    break;
                // Opens the agreement page in AboutOurActivity, passing the "type" value "3" and
                // the page address as extras.
                case R.id.textview_registerNotice: // 用户协议
                    Intent intent = new Intent(RegisterActivity.this, AboutOurActivity.class);
                    intent.putExtra("type", "3");
                    intent.putExtra("url", "http://agreement.example/about/user_agr");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 验证码倒计时
     */
    class MyCount extends CountDownTimer {
        /**
         * Both values are in milliseconds; changestate passes 60000 and 1000, giving a one-minute
         * countdown with one label update per second.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label and enables the button so another code can be requested once the
         * countdown ends.
         */
        @Override
        public void onFinish() {
            register_sendcode.setEnabled(true);
            register_sendcode.setText("发送验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left is shown as 59 seconds.
            register_sendcode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 控制文字选中的回调函数，这个函数主要是复写来控制文字选中的时候出现的东西。 如果不进行设置的话，就会出现弹出选择复制、粘贴的框。
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {
        // Returning false here aborts the selection action mode, so no copy or paste bar appears
        // in the two password fields that use this callback.
        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode,
                                          Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode,
                                           Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode,
                                           MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {

        }

    };

    /**
     * 点击倒计时
     */
    private void changestate() {
        // The send path has already disabled the button; the new timer replaces any earlier one
        // held in count.
        register_sendcode.setEnabled(false);
        count = new MyCount(60000, 1000);
        count.start();
    }

    /**
     * 获取验证码
     *
     */
    private void SendVerificationCode(String phone_no) {
        // With no network, only a toast is shown, the button is re-enabled and no request is made.
        if (! NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            register_sendcode.setEnabled(true);
        } else {
            // On a true success flag the countdown starts and keeps the button disabled; otherwise
            // the server's output text is shown and the button is enabled for another try.
            NetUtils.SendVerificationCode("user/code_reg", phone_no, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    if (jsonObject.getBoolean("success")) {
                        changestate();
                        Toast.makeText(RegisterActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                        register_sendcode.setEnabled(true);
                    }

                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    // Transport errors re-enable the button and show the network message.
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                    register_sendcode.setEnabled(true);
                }
            });
        }
    }

    /**
     * 注册
     *
     */
    private void Register(String phone, String pass, String repass, String yzm, String intive_phone) {
        // Registration has no button to re-enable, so the offline case only shows the network
        // toast and sends nothing.
        if (! NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {
            // Both typed passwords, the code and the raw invite value go into the form under these
            // keys.
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("password", pass);
            map.put("confirm_password", repass);
            map.put("message_code", yzm);
            map.put("intive_phone", intive_phone);
            NetUtils.RequestNetBeforeLogin("user/reg_save", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // The screen closes one second after the success toast; new Handler()
                        // binds to the Looper of the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(RegisterActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    // Transport errors show a fixed failure message and leave the form filled, so
                    // registration can be retried.
                    Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试或联系客服（400-000-0000）", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
