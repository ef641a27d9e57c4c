/*
 * Collects a payment password by asking for it twice through a SecurityPasswordEditText. The first
 * completed entry is stored, and the second is compared with it. A match opens BindBankActivity
 * with both values and closes this screen. A mismatch clears everything and starts again from the
 * first entry. confirmingPassword switches between the two stages, and the Timer created in
 * onStart pops up the keyboard shortly after the screen becomes visible.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.SecurityPasswordEditText;

import java.util.Timer;
import java.util.TimerTask;

public class SetPaymentPasswordActivity extends BaseActivity {
    private TextView paypass_textview;
    private ImageView goback;
    private SecurityPasswordEditText securityPasswordEditText;
    private String password;
    private String password_ack;
    /**
     * false means the next completed entry is the first one, and true means it is the
     * confirmation.
     */
    private Boolean confirmingPassword = false;//是否输入密码过
    private Timer timer;//弹出键盘
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpaymentpassword);
        initview();
        setOnClickListener();
    }
    @Override
    protected void onStart() {
        super.onStart();
        securityPasswordEditText.setFocusable(true);
        // A new Timer shows the keyboard 400 ms after each start, running on the timer's own
        // thread. onStop cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)  securityPasswordEditText.getSecurityEdit().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(securityPasswordEditText.getSecurityEdit(), 0);
            }
        }, 400);
    }

    @Override
    protected void onStop() {
        // Cancelling here drops the keyboard task if the screen stops within 400 ms. onStart makes
        // a fresh Timer each time the screen comes back.
        timer.cancel();
        super.onStop();
    }

    private void initview() {
        paypass_textview = (TextView)findViewById(R.id.titlename);
        goback = (ImageView)findViewById(R.id.goback);
        securityPasswordEditText= (SecurityPasswordEditText) findViewById(R.id.securityPasswordEditText1);
        paypass_textview.setText("请先设定支付密码");
    }

    private void setOnClickListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        securityPasswordEditText.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The first entry is stored and the field is cleared so the same widget can take
                // the confirmation.
                if(!confirmingPassword){
                    password = num;
                    // The back button is hidden while confirming. It comes back only on a
                    // mismatch, because a match finishes the screen.
                    goback.setVisibility(View.INVISIBLE);
                    paypass_textview.setText("再一次输入密码");
                    securityPasswordEditText.clearSecurityEdit();
                }else{
                    password_ack = num;
                    if(password_ack.equals(password)){
                        Intent intent=new Intent(SetPaymentPasswordActivity.this,BindBankActivity.class);
                        intent.putExtra("password",password);
                        intent.putExtra("password_ack",password_ack);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(SetPaymentPasswordActivity.this,"两次密码不一致，请重新设置！",Toast.LENGTH_SHORT).show();
                        password="";
                        password_ack="";
                        paypass_textview.setText("请重新输入支付密码");
                        securityPasswordEditText.clearSecurityEdit();
                        goback.setVisibility(View.VISIBLE);
                    }
                }
                // The flag flips after every completion. A first entry goes false→true, and a
                // confirmation goes true→false whether it matched or not. After a mismatch the
                // next entry is therefore treated as a new first entry.
                confirmingPassword=!confirmingPassword;
            }
        });

    }

}
