/*
 * Lets the user top up a balance by typing an amount, picking Alipay or WeChat and submitting.
 * Recharge posts the amount and a method code to cash/recharge, and the reply supplies a pay_sn
 * plus either an Alipay order string or a WeChat order object. The Alipay string is paid on a
 * worker thread, and its result returns through mHandler, which calls CheckResult to query
 * cash/pay_status with the saved pay_sn and broadcasts refresh intents on success. The WeChat
 * object is sent as a PayReq, and the activity then closes. The submit button is disabled while a
 * recharge request is pending and enabled again when it fails, when the status check answers, and
 * in onResume.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PayResult;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//充值
public class RechargeActivity extends BaseActivity {

    private ImageView goback;
    private TextView titlename;

    private EditText recharge_money;//充值金额
    private RelativeLayout recharge_alipayclick;//支付宝选项
    private RelativeLayout recharge_weixpayclick;//微信支付选项
    private CheckBox alicheck, wxcheck;//是否选中
    private Button recharge_btn;//提交金额

    /**
     * Tapping a method row sets one of these flags true and the other false, so at most one is
     * true; both stay false until a row is tapped, and submit rejects that case.
     */
    private Boolean alib = false;//是否选支付宝
    private Boolean wxb = false;//是否选微信

    /**
     * Written from the recharge reply before either payment starts; the Alipay result handler
     * reads it to ask the server for the outcome.
     */
    private String pay_sn;//充值订单号 微信支付或支付宝支付返回
    /**
     * Built in a field initializer, so it exists before onCreate; the app id is given here as null
     * and registered only in PayWX, right before a request is sent.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the button is enabled on first display even with no
        // amount typed; the watcher disables it again once text is typed and then cleared. On
        // return from a payment app it undoes the disable done on submit.
        recharge_btn.setEnabled(true);
    }

    private void initview() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        titlename.setText("充值");

        recharge_money = (EditText) findViewById(R.id.recharge_money);//充值金额
        recharge_alipayclick = (RelativeLayout) findViewById(R.id.recharge_alipayclick);//支付宝
        recharge_weixpayclick = (RelativeLayout) findViewById(R.id.recharge_weixpayclick);//微信
        alicheck = (CheckBox) findViewById(R.id.checkbox01);//支付宝选中
        wxcheck = (CheckBox) findViewById(R.id.checkbox02);//微信选中
        recharge_btn= (Button) findViewById(R.id.recharge_btn);//提交
        recharge_btn.setEnabled(false);

        initListener();
    }

    private void initListener() {
        goback.setOnClickListener(onClickListener);
        recharge_alipayclick.setOnClickListener(onClickListener);
        recharge_weixpayclick.setOnClickListener(onClickListener);
        recharge_btn.setOnClickListener(onClickListener);
        recharge_money.addTextChangedListener(mTextWatcher);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {


            // Selection bounds are read before any change, so the span just typed (usually one
            // character) can be removed.
            editStart = recharge_money.getSelectionStart();
            editEnd = recharge_money.getSelectionEnd();
            // 最多两位小数，不符合时删掉刚输入的字符
            Pattern pt = Pattern.compile("^[0-9]+\\.{0,1}[0-9]{0,2}$");
            Matcher mt = pt.matcher(s);
            // Only text longer than one character is checked, so a lone "." stays and is caught by
            // parseFloat on submit. Example: typing "5" after "12.34" gives "12.345", which fails,
            // and the character before the cursor is removed, giving "12.34". With the cursor at
            // the start (the leading digit deleted) there is none, and the text stays.
            if (!mt.matches() && s.length() > 1 && editStart > 0) {

                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                // setText runs this watcher again on the shortened text, so the check repeats, and
                // the cursor is then put back where the removed character stood.
                recharge_money.setText(s);
                recharge_money.setSelection(tempSelection);
            }

            // The button follows whether the trimmed text is empty, so spaces alone keep it
            // disabled.
            if (s.toString().trim().length() > 0) {
                recharge_btn.setEnabled(true);
            } else {
                recharge_btn.setEnabled(false);
            }

        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goback://返回
                    RechargeActivity.this.finish();
                    break;
                case R.id.recharge_alipayclick:// 选中支付宝
                    alib = true;
                    wxb = false;
                    alicheck.setChecked(true);
                    wxcheck.setChecked(false);
                    break;
                case R.id.recharge_weixpayclick://微信支付
                    alib = false;
                    wxb = true;
                    alicheck.setChecked(false);
                    wxcheck.setChecked(true);
                    break;
                case R.id.recharge_btn://提交支付
                    String munney = recharge_money.getText().toString().trim();
                    // An empty amount reaches here only if the button was enabled by onResume
                    // while the field was empty.
                    if (("").equals(munney)) {
                        Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    float money = 0;
                    try {
                        // "0" and "0.00" parse to zero and get the same notice as an empty field;
                        // a break inside the try or catch leaves the whole switch case, so no
                        // request is sent.
                        money = Float.parseFloat(munney);
                        if (money == 0) {
                            Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (Exception e) {
                        Toast.makeText(RechargeActivity.this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (alib || wxb) {
                        // Disabled before the request so a second tap cannot send another recharge
                        // while this one is pending; each failure path in Recharge enables it
                        // again.
                        recharge_btn.setEnabled(false);

                        if (alib == true && wxb == false) {//支付宝支付
                            // The float is turned back into text, so "12" is sent as "12.0" and
                            // "12.30" as "12.3".
                            Recharge("1", money + "");
                        } else if (alib == false && wxb == true) {//微信支付
                            Recharge("2", money + "");
                        }

                    } else {
                        Toast.makeText(RechargeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 微信支付
     *
     * @param josn
     */
    private void PayWX(JSONObject josn) {
        //检测是否安装微信
        if (msgApi.isWXAppInstalled()) {
            // Nothing here runs without the WeChat app installed, so in that case no request is
            // sent and the activity stays open.
            msgApi.registerApp("YOUR_WECHAT_APP_ID");

            // Every field comes from a fixed key of the order object; if any key is missing,
            // getString throws JSONException, the trace is printed and sendReq is skipped.
            PayReq req = new PayReq();
            try {
                req.appId = josn.getString("appid");
                req.partnerId = josn.getString("partnerid");
                req.prepayId = josn.getString("prepayid");
                req.nonceStr = josn.getString("noncestr");
                req.timeStamp = josn.getString("timestamp");
                req.packageValue = josn.getString("package");
                req.sign = josn.getString("sign");

                // 发送微信请求。
                msgApi.sendReq(req);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The activity closes once the request is handed over, so the WeChat outcome is not
            // checked in this activity; Recharge has already written pay_sn to preferences.
            RechargeActivity.this.finish();
        }
    }

    /**
     * Message code that marks an Alipay result string in msg.obj.
     */
    private static final int ALIPAY = 1;
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may show
     * toasts and start network calls.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY:
                    // PayResult parses the raw string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                    if (TextUtils.equals(resultStatus, "9000")) {

                        // pay_sn was set in the recharge reply before Pay_ALI started, so it
                        // matches this payment; all three status branches end in the same server
                        // check, and only "8000" also shows a notice.
                        CheckResult(pay_sn);//授权支付成功 校验支付成功与否

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            CheckResult(pay_sn);//校验支付成功与否
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            CheckResult(pay_sn);//校验支付成功与否
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 阿里支付
     *
     * @param orderInfo
     */
    private void Pay_ALI(final String orderInfo) {
        // PayTask.pay blocks until the payment screen is done, so it must not run on the main
        // thread.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(orderInfo, true);
                // The result is passed back through mHandler so the status check and any toasts
                // run on the main thread.
                Message msg = new Message();
                msg.what = ALIPAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 充值网络请求
     *
     * @param pay_mode //1是支付宝充值 2是微信充值
     * @param momney
     */
    private void Recharge(final String pay_mode, final String momney) {
        // Keys pay_mode and momney are the request fields as sent; the amount is the float text
        // built in onClick.
        Map<String, String> map = new HashMap<>();
        map.put("pay_mode", pay_mode);
        map.put("momney", momney);
        NetUtils.RequestNetWorking("cash/recharge", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                int code = jsonObject.getInt("code");
                String output = jsonObject.getString("output");
                if (jsonObject.getBoolean("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // pay_mode comes from onClick, so only "2" or "1" arrives here; any value
                    // other than "2" takes the Alipay branch.
                    if ("2".equals(pay_mode)) {//使用微信充值
                        JSONObject order = data.getJSONObject("order");
                        pay_sn = data.getString("pay_sn");
                        // Each commit writes the preferences separately and synchronously;
                        // orderOrRech "1" marks the stored order as a recharge.
                        MyRequestQueue.token.edit().putString("pay_sn", pay_sn).commit();
                        MyRequestQueue.token.edit().putString("ordermomney", momney).commit();
                        MyRequestQueue.token.edit().putString("orderOrRech", "1").commit();//1为充值

                        PayWX(order);
                    } else {//使用支付宝充值
                        String payInfo = data.getString("alipay");
                        pay_sn = data.getString("pay_sn");

                        Pay_ALI(payInfo);
                    }

                } else {
                    // Code 301 opens the login dialog instead of showing the server's output text.
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RechargeActivity.this);
                    } else {
                        ToastUtil.toastNeeded(output);
                    }
                    // Enabled again so the user can retry after a refused request.
                    recharge_btn.setEnabled(true);
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                recharge_btn.setEnabled(true);
            }
        });
    }

    /**
     * 查询是否支付成功
     *
     * @param order_id
     */
    private void CheckResult(String order_id) {
        // The same pay_sn returned by cash/recharge identifies the payment being checked.
        Map<String, String> map = new HashMap<>();
        map.put("pay_sn", order_id);
        NetUtils.RequestNetWorking("cash/pay_status", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                int code = jsonObject.getInt("code");
                // Success needs all three: success true, code 1 and data.status "1"; any other
                // combination shows the failure notice.
                if (jsonObject.getBoolean("success")) {
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");//状态1为支付成功
                        if ("1".equals(status)) {//充值成功
                            Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                            // Two broadcasts go out on success, one with the updatlogin action and
                            // one with the updatemoney action.
                            Intent intent = new Intent("com.nordevia.quanchenguser.updatlogin");
                            sendBroadcast(intent);

                            Intent intentmon = new Intent("com.nordevia.quanchenguser.updatemoney");//更改我的页面的钱
                            sendBroadcast(intentmon);
                        } else {
                            Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                }
                // Enabled for every server answer, success or not, before the delayed finish.
                recharge_btn.setEnabled(true);

                // The activity finishes 1000 ms after any server answer, whatever the outcome. A
                // network error shows a notice, enables the button again and leaves the activity open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RechargeActivity.this.finish();
                    }
                }, 1000);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
                recharge_btn.setEnabled(true);
            }
        });
    }

}
