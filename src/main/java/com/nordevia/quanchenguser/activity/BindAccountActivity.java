/*
 * Manages the user's payout accounts: it loads the current bank and Alipay details, then puts each
 * change behind a payment-password check. Tapping a row disables both rows and opens the password
 * popup tagged with an action id, and MyHandler routes the entered password to CheckPass with that
 * same id. When the password is accepted, the reply's string is passed, together with the
 * AccountModel built from GetAccount's reply, to the bind screen for that action, and this screen
 * closes. Rejected passwords go to PassError, which can reopen the popup for the same action.
 */
package com.nordevia.quanchenguser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.CustomPassDialog;
import com.nordevia.quanchenguser.model.AccountModel;
import com.nordevia.quanchenguser.popupwindow.InputPasswordPopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 绑定账号
 ****/
public class BindAccountActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;

    private TextView tv_alipay, tv_alipayaccount, tv_bank, tv_bankaccount;
    /**
     * Chooses between the bind and edit actions for the Alipay row; updata sets it from whether
     * the server returned an Alipay account.
     */
    private boolean isbind_alipay;
    private LinearLayout firstview;
    private View neterror_view;

    private RelativeLayout bindaccount_alipay, bindaccount_bank;
    /**
     * Filled by updata from the bank_info reply and forwarded to the next screens; it stays null
     * until that reply arrives.
     */
    private AccountModel accountInfo;

    /**
     * The popup currently shown; replaced on each ShowPassInputPopupWindow call and dismissed by
     * MyHandler.
     */
    private InputPasswordPopupWindow passpWondow;
    /**
     * Action ids carried as the popup message's what value and passed through CheckPass to pick
     * the next screen.
     */
    private final int ALIPAYBIND = 1, ALIPAYEDIT = 2, BANKEDIT = 3;
    /**
     * Expects a message whose what is one of the action ids and whose data bundle holds a
     * "password" string. The popup is dismissed first, so any other what value only dismisses it.
     * Returning false leaves the message to Handler's own handleMessage as well.
     */
    private Handler MyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            passpWondow.dismiss();
            switch (msg.what) {
                case ALIPAYBIND:
                    CheckPass(msg.getData().getString("password"), ALIPAYBIND);
                    break;
                case ALIPAYEDIT:
                    CheckPass(msg.getData().getString("password"), ALIPAYEDIT);
                    break;
                case BANKEDIT:
                    CheckPass(msg.getData().getString("password"), BANKEDIT);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindaccount);
        initview();
    }


    private void initview() {
        titlename = (TextView) findViewById(R.id.titlename);
        titlename.setText("账户管理");
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_alipayaccount = (TextView) findViewById(R.id.tv_alipayaccount);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_bankaccount = (TextView) findViewById(R.id.tv_bankaccount);
        firstview = (LinearLayout) findViewById(R.id.firstview);
        neterror_view = findViewById(R.id.neterror_view);
        bindaccount_alipay = (RelativeLayout) findViewById(R.id.bindaccount_alipay);
        bindaccount_bank = (RelativeLayout) findViewById(R.id.bindaccount_bank);
        goback = (ImageView) findViewById(R.id.goback);
        goback.setOnClickListener(clickListener);
        bindaccount_alipay.setOnClickListener(clickListener);
        bindaccount_bank.setOnClickListener(clickListener);
        GetAccount();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bindaccount_bank:
                    // Both rows are disabled before the popup opens and re-enabled 500 ms later,
                    // so a quick second tap cannot open a second popup.
                    setAllEnabled(false);
                    ShowPassInputPopupWindow(BANKEDIT);
                    break;
                case R.id.bindaccount_alipay:
                    setAllEnabled(false);
                    // An account not yet linked goes through the bind action and a linked one
                    // through edit; both lead to the same screen with the same extras.
                    if (!isbind_alipay) {
                        ShowPassInputPopupWindow(ALIPAYBIND);
                    } else {
                        ShowPassInputPopupWindow(ALIPAYEDIT);
                    }
                    break;
                case R.id.goback:
                    finish();
                    break;
            }
        }
    };

    private void setAllEnabled(boolean enb) {
        bindaccount_alipay.setEnabled(enb);
        bindaccount_bank.setEnabled(enb);
    }


    private void ShowPassInputPopupWindow(int actionId) {
        passpWondow = new InputPasswordPopupWindow(BindAccountActivity.this, MyHandler, actionId);
        passpWondow.showAtLocation((View) findViewById(R.id.bindaccount_bank), Gravity.FILL, 0, 0);
        passpWondow.setPassFocusable(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setAllEnabled(true);
            }
        }, 500);
    }

    private void PassError(final String output, int code, final int actionId) {
        CustomPassDialog.Builder builder = new CustomPassDialog.Builder(BindAccountActivity.this);
        builder.setMessage(output);
        // Code 112 offers a forgot-password path and a retry that reopens the popup with the same
        // action id. Code 119 offers only a dismiss button, and any other code shows the message
        // with no buttons set here.
        if (code == 112) {
            builder.setPositiveButton("忘记密码",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent FPYPASS = new Intent(BindAccountActivity.this, FindPaymentPassAccountActivity.class);
                            // Passes the name loaded by GetAccount, so the bank_info reply must
                            // already have arrived.
                            FPYPASS.putExtra("true_name", accountInfo.getTrue_name());
                            startActivity(FPYPASS);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("重新输入",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ShowPassInputPopupWindow(actionId);
                            dialog.dismiss();
                        }
                    });
        } else if (code == 119) {
            builder.setPositiveButton("确 定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create(false).show();
    }

    /**
     * Copies six string fields from the bank_info data into a new AccountModel; getString throws
     * JSONException for a missing key before any view is updated.
     */
    private void updata(JSONObject data) throws JSONException {
        accountInfo = new AccountModel();
        accountInfo.setTrue_name(data.getString("true_name"));
        accountInfo.setBank_name(data.getString("bank_name"));
        accountInfo.setAccount(data.getString("account"));
        accountInfo.setMomney(data.getString("momney"));
        accountInfo.setAlipay(data.getString("alipay"));
        accountInfo.setUid(data.getString("uid"));
        tv_bank.setText(accountInfo.getBank_name());
        // Shows the bank account value after a fixed prefix label.
        tv_bankaccount.setText("尾号" + accountInfo.getAccount());
        // A null or empty alipay value counts as unbound, and the Alipay text views are then not
        // written here.
        if (accountInfo.getAlipay() == null || "".equals(accountInfo.getAlipay())) {
            isbind_alipay = false;
        } else {
            isbind_alipay = true;
            tv_alipay.setText("支付宝");
            tv_alipayaccount.setText(accountInfo.getAlipay());
        }
        // The error view is hidden and the content shown only after every field has been read.
        neterror_view.setVisibility(View.GONE);
        firstview.setVisibility(View.VISIBLE);
    }

    private void GetAccount() {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {
            // Sends no parameters; the reply's data object must carry every field read in updata.
            NetUtils.RequestNetWorking("pay_info/bank_info", null, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    int code = jsonObject.getInt("code");

                    if (jsonObject.getBoolean("success")) {

                        if (code == 1) {
                            updata(jsonObject.getJSONObject("data"));
                        } else {
                            ToastUtil.toastNeeded(jsonObject.getString("output"));
                        }
                    } else {
                        // Code 301 on an unsuccessful reply opens the login dialog; any other
                        // failure shows the server's output text.
                        if (code == 301) {
                            CommonUtil.showLoginDialog(BindAccountActivity.this);
                        } else {
                            ToastUtil.toastNeeded(jsonObject.getString("output"));
                        }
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
     * Sends the entered payment password to the server; id is the action id from MyHandler and
     * decides which screen follows.
     */
    private void CheckPass(String pay_password, final int id) {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("pay_password", pay_password);

            NetUtils.RequestNetWorking("pay_info/pay_password", params, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {

                    int code = jsonObject.getInt("code");

                    if (jsonObject.getBoolean("success")) {

                        if (code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The string under data.code is forwarded as the "token" extra to the
                            // chosen screen.
                            String randomstr = data.getString("code");
                            switch (id) {
                                case ALIPAYBIND:
                                    Intent ALIPAY = new Intent(BindAccountActivity.this, BindAlipayActivity.class);
                                    ALIPAY.putExtra("accountinfo", accountInfo);
                                    ALIPAY.putExtra("token", randomstr);
                                    startActivity(ALIPAY);
                                    break;
                                case ALIPAYEDIT:
                                    Intent ALIPAY2 = new Intent(BindAccountActivity.this, BindAlipayActivity.class);
                                    ALIPAY2.putExtra("accountinfo", accountInfo);
                                    ALIPAY2.putExtra("token", randomstr);
                                    startActivity(ALIPAY2);
                                    break;
                                case BANKEDIT:
                                    Intent BANK = new Intent(BindAccountActivity.this, BindBankActivity.class);
                                    BANK.putExtra("accountinfo", accountInfo);
                                    BANK.putExtra("token", randomstr);
                                    startActivity(BANK);
                                    break;
                                default:
                                    break;
                            }

                            // Closes this screen after the next one is launched; only a successful
                            // reply with code 1 reaches here, and a successful reply with any
                            // other code does nothing.
                            finish();

                        }
                    } else {
                        if (code == 301) {
                            CommonUtil.showLoginDialog(BindAccountActivity.this);
                        } else {
                            // Other unsuccessful codes go to PassError with the same action id, so
                            // a retry repeats the same action.
                            PassError(jsonObject.getString("output"), code, id);
                        }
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
