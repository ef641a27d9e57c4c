/*
 * Shows one order's details, fetched with the id from the launching intent, and lets the user dial
 * the store. onCreate binds the views, sends the detail request and then wires the back and call
 * buttons. A successful reply is stored in orderDetailModel, rendered by updataView, and read
 * again by callPhone for the number. The call button goes through PermissionManage with request
 * code ORDER_TELE; both the already-granted callback and onRequestPermissionsResult end in
 * callPhone.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PermissionManage;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.OrderDetailModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity{

    private ImageView goback;
    private TextView titlename;
    private ImageView img_callphone;
    private CircleImageView store_icon;
    private TextView tv_nickname;
    private TextView tv_phone;
    private TextView tv_order_sn;
    private TextView tv_add_time;
    private TextView tv_ordermoney;
    private TextView tv_youhui;
    private TextView tv_nodis_momeny;
    private TextView tv_shifu;
    private TextView tv_payresult;
    private TextView tv_discount;
    /**
     * Stays null until a successful detail reply arrives, so callPhone does nothing while offline
     * or before the reply.
     */
    private OrderDetailModel orderDetailModel;
    /**
     * Request code for the call permission, matched in onRequestPermissionsResult.
     */
    private static final int ORDER_TELE = 666;
    private TextView tv_pay_mode;
    /**
     * Order id from the "id" intent extra; it is null if the extra is absent and is then sent as a
     * null value in the request map.
     */
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        findView();
        // The request is asynchronous, so the listeners are wired before any reply can arrive.
        loadData();
        initListener();
    }

    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        img_callphone = (ImageView) findViewById(R.id.img_callphone);
        titlename = (TextView) findViewById(R.id.titlename);
        store_icon = (CircleImageView) findViewById(R.id.store_icon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
        tv_add_time = (TextView) findViewById(R.id.tv_add_time);
        tv_ordermoney = (TextView) findViewById(R.id.tv_ordermoney);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        tv_nodis_momeny = (TextView) findViewById(R.id.tv_nodis_momeny);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);
        tv_payresult = (TextView) findViewById(R.id.tv_payresult);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_pay_mode = (TextView) findViewById(R.id.tv_pay_mode);

        titlename.setText("订单详情");
    }

    private void loadData() {
        id = getIntent().getStringExtra("id");
        RequestData(id);
    }

    private void initListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDetailActivity.this.finish();
            }
        });
        img_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alreadyPermission dials when PermissionManage reports the permission as held; a
                // prompt the user answers is handled in onRequestPermissionsResult under
                // ORDER_TELE.
                PermissionManage.getOnePersimmion(OrderDetailActivity.this,
                        Manifest.permission.CALL_PHONE,
                        new PermissionManage.OnHasPermission() {
                    @Override
                    public void alreadyPermission(int requestCode) {
                        callPhone();
                    }
                }, ORDER_TELE);
            }
        });
    }

    private void updataView(OrderDetailModel orderDetailModel) {
        LoadingImage.LoadSingleImage(orderDetailModel.getLogo_img(),store_icon);
        tv_nickname.setText(orderDetailModel.getStore_name());
        tv_phone.setText(orderDetailModel.getPhone());
        tv_order_sn.setText(orderDetailModel.getOrder_sn());
        tv_add_time.setText(orderDetailModel.getOrder_time());
        // Amounts are shown as the server's strings with a yuan sign in front, with no formatting
        // or rounding.
        tv_ordermoney.setText("￥"+orderDetailModel.getFee_total());
        tv_nodis_momeny.setText("￥"+orderDetailModel.getNo_dis_momney());
        tv_youhui.setText("￥"+orderDetailModel.getYouhui());
        tv_shifu.setText("￥"+orderDetailModel.getShifu());
        // Status "0" shows a failed payment, and any other value shows success.
        if(orderDetailModel.getStatus().equals("0")){
            tv_payresult.setText("支付失败");
        }else{
            tv_payresult.setText("支付成功");
        }
        // The discount is compared as an exact string. "10.0" shows no discount, while "8.5" shows
        // "8.5折"; a value such as "10" would show "10折".
        if("10.0".equals(orderDetailModel.getZhekou())){
            tv_discount.setText("无折扣");
        }else{
            tv_discount.setText(orderDetailModel.getZhekou()+"折");
        }


        String payMode = orderDetailModel.getPay_mode();
        // Pay mode codes: 0 balance, 1 Alipay, 2 WeChat, 4 balance plus Alipay, 5 balance plus
        // WeChat. Any other value leaves the layout's default text.
        if("1".equals(payMode)){
            tv_pay_mode.setText("支付宝支付");
        }
        if("2".equals(payMode)){
            tv_pay_mode.setText("微信支付");
        }
        if ("0".equals(payMode)){
            tv_pay_mode.setText("余额支付");
        }
        if ("5".equals(payMode)){
            tv_pay_mode.setText("余额支付+微信支付");
        }
        if ("4".equals(payMode)){
            tv_pay_mode.setText("余额支付+支付宝支付");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断结果
        boolean granted = true;
        // granted is false if any entry was denied. An empty array skips the loop and leaves
        // granted true.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Only ORDER_TELE is handled; results for other request codes are ignored.
        switch (requestCode) {
            case ORDER_TELE:

                if (granted) {
                    callPhone();
                } else {
                    ToastUtil.toastNeeded("需要获取电话卡权限后才能正常更新！");
                }
                break;
        }
    }

    private void callPhone() {
        // Before the detail has arrived there is no number to dial.
        if (orderDetailModel == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetailModel.getPhone()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void RequestData(String order_id) {
        // Offline, a toast is shown and no request is sent, so orderDetailModel stays null.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String,String> map = new HashMap<String, String>();
        map.put("order_id",order_id);
        NetUtils.RequestNetWorking("user_order/order_detail", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                // 出现了code为301的情况处理
                int code = jsonObject.getInt("code");
                // A success reply with a code other than 1 changes nothing. A failed reply with
                // code 301 opens the login screen, and any other failure is silent.
                if (jsonObject.getBoolean("success")){
                    if (code == 1){
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
                        // The raw JSONResolveUtils returns an untyped result, so the cast to
                        // OrderDetailModel is needed.
                        orderDetailModel = (OrderDetailModel) jsonResolveUtils.getData(new OrderDetailModel(), data);
                        updataView(orderDetailModel);
                    }
                } else if (code == 301){
                    Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // Covers network and server errors from the request; the view keeps its layout
                // defaults.
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

}
