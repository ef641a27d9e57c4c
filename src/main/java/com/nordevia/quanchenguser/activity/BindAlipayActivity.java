/*
 * Collects a real name and an Alipay account, checks that both are filled in, and posts them with
 * the "token" extra to pay_info/post_bank. When the launching intent carries an AccountModel under
 * "accountinfo", the stored name is shown and locked, and the stored Alipay account appears as a
 * hint. A click on the bind button reads the fields into the activity's fields, and
 * BindAlipayAccount then builds the request from them. A successful reply closes the screen; a
 * failed one shows the server's "output" text.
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
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.model.AccountModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定支付宝 activity
 */
public class BindAlipayActivity extends BaseActivity {
    private TextView titlename;
    private EditText bindaccount_name;
    private EditText bindaccount_phone;
    private EditText bindaccount_account;
    private Button bindaccount_bind;
    private ImageView goback;

    private String account,phone;
    private String true_name,randomstr;
    private AccountModel accountInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindaccount_alipay);
        initview();

    }

    private void initview(){
        // Both extras come from the launching intent; the token is passed through unchanged as the
        // request's "token" value, and a missing "accountinfo" leaves the name field empty and
        // editable.
        accountInfo= (AccountModel) getIntent().getSerializableExtra("accountinfo");
        randomstr=getIntent().getStringExtra("token");

        titlename= (TextView) findViewById(R.id.titlename);
        // Only the title view is checked for null; the other views are used directly, so the
        // layout must contain every id looked up here.
        if (titlename!=null) {
            titlename.setText("绑定支付宝");
        }

        bindaccount_name=(EditText) findViewById(R.id.bindaccount_name);
        bindaccount_account=(EditText) findViewById(R.id.bindaccount_account);
        bindaccount_phone=(EditText) findViewById(R.id.bindaccount_phone);

        bindaccount_bind=(Button) findViewById(R.id.bindaccount_bind);

        goback=(ImageView) findViewById(R.id.goback);

        setClickListener();
        if (accountInfo!=null) {
            // The name field is filled and disabled, so the submitted name is the stored one. The
            // stored Alipay account is only a hint, and getText never returns hint text, so the
            // user must type the account again to pass the empty check.
            bindaccount_name.setText(accountInfo.getTrue_name());
            bindaccount_name.setEnabled(false);
            bindaccount_account.setHint(accountInfo.getAlipay());
        }

    }

    private void setClickListener(){
        goback.setOnClickListener(clickListener);
        bindaccount_bind.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goback:
                    BindAlipayActivity.this.finish();
                    break;

                case R.id.bindaccount_bind:
                    // Inputs are trimmed, so a field holding only spaces counts as empty. The
                    // values are kept in fields because BindAlipayAccount reads true_name from the
                    // field rather than from a parameter.
                    true_name=bindaccount_name.getText().toString().trim();
                    phone=bindaccount_phone.getText().toString().trim();
                    account=bindaccount_account.getText().toString().trim();

                    // Each failed check shows its toast and leaves the switch through break, so
                    // nothing is sent. The name is checked before the account, so an empty name is
                    // reported first.
                    if ("".equals(true_name)) {
                        Toast.makeText(BindAlipayActivity.this,"请输入真实姓名",Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if ("".equals(account)) {
                        Toast.makeText(BindAlipayActivity.this,"请输入要绑定的支付宝账号",Toast.LENGTH_SHORT).show();
                        break;
                    }

                    BindAlipayAccount(account,randomstr);
                    break;

            }
        }
    };

    /**
     * 绑定支付宝
     */
    private void  BindAlipayAccount(String account, String token){
        // Without a network the method only shows a toast; nothing is queued or retried.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(BindAlipayActivity.this,
                    getResources().getString(R.string.networktital),
                    Toast.LENGTH_SHORT).show();
        } else{
            Map<String, String> map = new HashMap<>();
            map.put("alipay", account);
            // true_name is the field set by the click handler, so this method relies on being
            // called only after that handler has filled it.
            map.put("true_name", true_name);
            map.put("type","2");
            map.put("token", token);
            // 绑定支付宝账号
            NetUtils.RequestNetWorking("pay_info/post_bank", map,
                    new NetUtils.OnResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) throws Exception {
                            // On "success" the activity finishes at once. Otherwise the server's
                            // "output" string is shown, and the screen stays open for another try.
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(BindAlipayActivity.this,"支付宝绑定成功",Toast.LENGTH_SHORT).show();
                                BindAlipayActivity.this.finish();
                            }else{
                                Toast.makeText(BindAlipayActivity.this,jsonObject.getString("output"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new NetUtils.OnErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            // The same fixed message is shown for every error, whatever exception
                            // is passed in.
                            ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                        }
                    });
        }
    }

}
