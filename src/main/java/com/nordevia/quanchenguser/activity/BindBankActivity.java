/*
 * Binds a new bank card or changes a bound one, and picks the mode by whether the intent carries
 * an AccountModel under "accountinfo". The user never types the bank name: a text watcher on the
 * card-number field sends pay_info/bank_is lookups at certain lengths and puts the returned name
 * into a label. The submit button starts disabled and is enabled once the number is 14 characters
 * long and a bank name is known. A new binding sends the name, bank, number and the two password
 * extras to pay_info/bank_bind; a change sends the bank, number and token to pay_info/post_bank.
 * Both close the screen 1300 ms after a successful reply.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 绑定银行卡 activity
 */
public class BindBankActivity extends BaseActivity {
    /**
     * Set to true only when "accountinfo" is present. It selects the endpoint on submit and
     * whether the password extras are required.
     */
    private Boolean editaccount;
    private AccountModel accountInfo;
    private TextView tv_bindtype;
    private EditText edit_name;
    private EditText edit_account;
    private TextView tv_bankname;
    private Button bindaccount_bind;
    private ImageView goback;

    /**
     * Read from the intent extras. They are checked and sent only in new-binding mode.
     */
    private String password,password_ack;
    private String true_name;
    private String account;
    private String bank_name;
    private String randomstr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindaccount_bank);
        initview();
    }

    private void initview(){
        accountInfo= (AccountModel) getIntent().getSerializableExtra("accountinfo");
        randomstr=getIntent().getStringExtra("token");

        tv_bindtype= (TextView) findViewById(R.id.titlename);
        edit_name=(EditText) findViewById(R.id.bindaccount_name);
        edit_account=(EditText) findViewById(R.id.bindaccount_account);
        tv_bankname=(TextView) findViewById(R.id.bindaccount_bankname);

        // The title starts as the bind text and is replaced with the change text below when an
        // existing account was passed in.
        tv_bindtype.setText("绑定银行卡");
        bindaccount_bind=(Button) findViewById(R.id.bindaccount_bind);
        // Submit stays disabled until the text watcher or a lookup reply enables it.
        bindaccount_bind.setEnabled(false);
        goback=(ImageView) findViewById(R.id.goback);

        password=getIntent().getStringExtra("password");
        password_ack=getIntent().getStringExtra("password_ack");

        editaccount=false;
        setClickListener();

        if (accountInfo!=null) {
            edit_name.setText(accountInfo.getTrue_name());
            edit_name.setEnabled(false);
            // The stored number is shown only as a hint after a prefix. The field itself starts
            // empty, so the user must type the full new number, and the watcher's rules start from
            // length 0.
            edit_account.setHint("尾号 "+accountInfo.getAccount());
            // The stored bank name fills the label at first, but typing the first character clears
            // it, so a change always needs a fresh lookup.
            tv_bankname.setText(accountInfo.getBank_name());
            tv_bindtype.setText("修改银行卡");

            editaccount=true;
        }
    }

    private void setClickListener(){
        goback.setOnClickListener(clickListener);
        bindaccount_bind.setOnClickListener(clickListener);
        edit_account.addTextChangedListener(textWatcher);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goback:
                    BindBankActivity.this.finish();
                    break;

                case R.id.bindaccount_bind:
                    true_name=edit_name.getText().toString().trim();
                    bank_name=tv_bankname.getText().toString().trim();
                    account=edit_account.getText().toString().trim();

                    // In new-binding mode, null or empty password extras stop the submit before
                    // any field is checked.
                    if (!editaccount) {
                        if(password==null||password_ack==null
                                ||"".equals(password)||"".equals(password_ack)) {
                            Toast.makeText(BindBankActivity.this,"支付密码设置存在异常，请返回重新设定！",Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    if ("".equals(true_name)) {
                        Toast.makeText(BindBankActivity.this,"请输入真实姓名",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ("".equals(account)) {
                        Toast.makeText(BindBankActivity.this,"请输入要绑定的银行卡号",Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // An empty label means no lookup has returned a bank for the current number,
                    // or the label was cleared, so the card is reported as unsupported.
                    if ("".equals(bank_name)) {
                        Toast.makeText(BindBankActivity.this,"不支持的银行卡！",Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Change mode passes the fixed type "1" and the token, and sends no name or
                    // passwords.
                    if (!editaccount) {
                        BindBankAccount(true_name,bank_name,account,password,password_ack);
                    }else{
                        EditBankAccount("1",bank_name,account,randomstr);
                    }
                    break;

            }
        }
    };


    /**
     * 绑定银行卡
     */
    private void  BindBankAccount(String true_name,String bank_name,String account,String password,String password_code){
        // 判断网络
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(BindBankActivity.this,
                    getResources().getString(R.string.networktital),
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("true_name", true_name);
            map.put("bank_name", bank_name);
            map.put("account", account);
            map.put("password", password);
            // The method's password_code parameter receives password_ack from the click handler
            // and is sent under the key "password_code".
            map.put("password_code", password_code);
            // 绑定账号
            NetUtils.RequestNetWorking("pay_info/bank_bind", map,
                    new NetUtils.OnResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) throws Exception {
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(BindBankActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                                // The finish is posted with a 1300 ms delay, so the success toast
                                // appears while the screen is still open. The Handler is created
                                // inside the callback, so the Runnable runs on the looper of
                                // whichever thread delivers the reply.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BindBankActivity.this.finish();
                                    }
                                },1300);
                            } else {
                                // Failure keeps the screen open and prefixes the server's "output"
                                // text with a failure label.
                                Toast.makeText(BindBankActivity.this,"绑定失败："+jsonObject.getString("output"),Toast.LENGTH_SHORT).show();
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

    /**
     *    修改银行卡绑定
     */
    private void  EditBankAccount(String type,String bank_name,String account,String token){
        // 判断网络
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(BindBankActivity.this,
                    getResources().getString(R.string.networktital),
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("bank_name", bank_name);
            map.put("account", account);
            map.put("token", token);
            // 绑定账号
            NetUtils.RequestNetWorking("pay_info/post_bank", map,
                    new NetUtils.OnResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) throws Exception {
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(BindBankActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                                // The change path ends the same way as a new binding: a toast,
                                // then finish after 1300 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BindBankActivity.this.finish();
                                    }
                                },1300);
                            } else {
                                Toast.makeText(BindBankActivity.this,"绑定失败："+jsonObject.getString("output"),Toast.LENGTH_SHORT).show();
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

    /**
     * temp is the current text and laststr the text after the previous change. The rules below
     * react to exact lengths; a paste that jumps past 12 in one change sends the lookup instead,
     * and its answer enables submit.
     */
    TextWatcher textWatcher=new TextWatcher() {
        // Both strings live in the watcher instance across calls; laststr starts empty, so the
        // first change is compared against length 0.
        String temp="";
        String laststr="";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            temp=s.toString();
            // Starting a new number clears any earlier bank name, including the one prefilled in
            // change mode.
            if (temp.length()==1) {
                tv_bankname.setText("");
            }

            // Typing digit by digit sends lookups at lengths 8 and 12. Pasting 16 digits into an
            // empty field sends one lookup (laststr length 0 < 12, new length 16 > 12). Typing a
            // 13th digit sends none, because laststr is already 12. Deleting from 13 back to 12
            // sends another.
            if (temp.length()==8||temp.length()==12||(laststr.length()<12&&temp.length()>12)) {
                SearchBank(temp);
            }

            // This enables submit when the text is exactly 14 long and a bank name is already set.
            // If the lookup has not returned by then, its answer enables submit. A 15th character
            // keeps it enabled, because only a drop below 14 disables it.
            if(temp.length()==14&&!"".equals(tv_bankname.getText().toString())){
                bindaccount_bind.setEnabled(true);
            }

            // Going from exactly 8 characters to fewer clears the label, e.g. deleting the 8th
            // digit drops the name that the lookup at 8 set.
            if(laststr.length()==8&&temp.length()<8){
                tv_bankname.setText("");
            }
            // Only a change that starts at exactly 14 disables submit. Deleting 16→15→14 keeps it
            // enabled and 14→13 disables it, while clearing a 16-digit paste in one step leaves it
            // as it was.
            if(laststr.length()==14&&temp.length()<14){
                bindaccount_bind.setEnabled(false);
            }

            // laststr is updated last, so every rule above compares the new text with the text
            // before this change.
            laststr=temp;
        }
    };

    /**
     *   查询银行卡所属的银行
     */
    private void  SearchBank(String account){
        // 判断网络
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            // Each length that triggers a lookup shows this toast again while offline.
            Toast.makeText(BindBankActivity.this,
                    getResources().getString(R.string.networktital),
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("account", account);
            NetUtils.RequestNetWorking("pay_info/bank_is", map,
                    new NetUtils.OnResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonObject) throws Exception {
                            // "code" is read before "success" is checked, so a reply without
                            // "code" throws before either branch runs.
                            int code=jsonObject.getInt("code");
                            if (jsonObject.getBoolean("success")) {
                                // Only success with code 1 updates the label. Any other reply
                                // leaves it unchanged: e.g. if the lookup at 8 found a bank and
                                // the one at 12 returns another code, the name from 8 stays.
                                if (code==1) {
                                    JSONObject data=jsonObject.getJSONObject("data");
                                    tv_bankname.setText(data.getString("bank_name"));
                                    // The number may already be 14 long (pasted, or typed on
                                    // before this answer); no later change would enable submit.
                                    if (edit_account.getText().length()>=14) {
                                        bindaccount_bind.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }, new NetUtils.OnErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            // A failed lookup only shows a toast; the label and the button are
                            // left as they were.
                            ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                        }
                    });
        }
    }

}
