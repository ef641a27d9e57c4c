/*
 * An activity that receives the WeChat pay result intent and shows the outcome of a payment.
 * onCreate builds the views and the IWXAPI, which passes the intent to onResp; onNewIntent does
 * the same for later intents. onResp reads pay_sn, the amount and orderOrRech from the shared
 * MyRequestQueue.token preferences, then asks the server for the real status. It uses
 * cash/pay_status when orderOrRech is "1" (recharge) and order/order_state otherwise. updateView
 * shows success or failure; on success it broadcasts updatlogin and updatemoney and, for orders,
 * calls RequestRed. A paid order also opens the DialogPaySuccess dialog, and onDestroy clears the
 * stored payment values.
 */
package com.nordevia.quanchenguser.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.activity.CommentActivity;
import com.nordevia.quanchenguser.activity.RedListActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;
import com.nordevia.quanchenguser.customview.DialogPaySuccess;
import com.nordevia.quanchenguser.model.BaseStoreModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private TextView tv_orderno;
	private TextView tv_ordermomney;
	private TextView tv_payresult;
	private ImageView image_result;
	private ImageView iamge_line;
	private View firstview;
	private Button back_btn;
	/**
	 * Amount and pay number come from preferences in onResp and are shown by updateView and the
	 * dialog.
	 */
	private String order_momney;
	private String orderid;
	private String pay_sn;
	/**
	 * Set from the order_state response before updateView reads it.
	 */
	private String redid;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);
		initview();
    }

	/**
	 * 初始化view
	 */
	private void initview() {
		tv_orderno=(TextView)findViewById(R.id.tv_orderno);
		tv_ordermomney=(TextView)findViewById(R.id.tv_ordermomney);
		tv_payresult=(TextView)findViewById(R.id.tv_payresult);
		image_result=(ImageView)findViewById(R.id.image_result);
		iamge_line=(ImageView)findViewById(R.id.imageView2);
		firstview=(View)findViewById(R.id.firstview);
		back_btn=(Button)findViewById(R.id.back_btn);
		// handleIntent parses the launch intent and calls back onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "params_appid");
		api.handleIntent(getIntent(), this);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 结束页面
	 */
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Reset so a later payment's result does not read this one's values. pay_sn and the amount
		// become empty strings; orderOrRech is removed, so reads fall back to their default.
		MyRequestQueue.token.edit().putString("pay_sn", "").apply();//再清空订单号
		MyRequestQueue.token.edit().putString("ordermomney", "").apply();//再清空订单金额
		MyRequestQueue.token.edit().remove("orderOrRech").apply();
		super.onDestroy();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	//微信支付响应结果回调
	@Override
	public void onResp(BaseResp resp) {
		//-1表示失败      -2点的取消
		if(resp.getType() ==  ConstantsAPI.COMMAND_PAY_BY_WX) {//-2:用户点击取消，-1：可能的原因：签名错误、未注册APPID、项目设置APPID不正确
			pay_sn = MyRequestQueue.token.getString("pay_sn", "");//取出订单号
			order_momney = MyRequestQueue.token.getString("ordermomney", "");//取出订单金额
			if (resp.errCode == 0) {//支付成功
			} else if (resp.errCode == -1) {

			} else {//支付失败

			}
			// The server check runs whatever errCode is, so a cancelled payment (−2) is still
			// queried. An empty or any value other than "1" takes the order path.
			String orderOrRech = MyRequestQueue.token.getString("orderOrRech", "");//判断订单或者充值
			RequestPayResult(pay_sn, orderOrRech);
		}
	}

	private void showPaysuccess(final String orderid, final String redid) {
		DialogPaySuccess.Builder builder = new DialogPaySuccess.Builder(WXPayEntryActivity.this);
		// The store name and category in the dialog come from the store model held by
		// StaticDataUtils.
		final BaseStoreModel model = StaticDataUtils.getBaseStoreModel();
		builder.setTitle("支付成功");
		builder.setStroename(model.getStore_name());
		builder.setStorefx(model.getCate_name());
		builder.setMoney("￥" + order_momney);
		// 设置确定按钮
		builder.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(WXPayEntryActivity.this, CommentActivity.class);
				intent.putExtra("id", orderid);
				intent.putExtra("name", model.getStore_name());
				startActivity(intent);
				// Both buttons dismiss the dialog and close this screen after their action.
				dialog.dismiss();
				finish();//关闭支付界面
			}
		});
		builder.setNegativeButton("去抢红包", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!redid.equals("0")){//等于0说明消费金额未达到红包标准
					Intent intent = new Intent(WXPayEntryActivity.this, RedListActivity.class);
					startActivity(intent);
				}else {
					ToastUtil.toastNeeded("您的消费金额未达到抢红包条件！");
				}
				dialog.dismiss();
				finish();//关闭支付界面
			}
		});
		builder.create(false).show();
	}

	/**
	 * 设置显示布局
	 * @param success
	 */
	private void updateView(Boolean success,String orderOrRech,String resulttext) {
		// pay_sn and the amount were filled in onResp before any server call.
		tv_orderno.setText(pay_sn);
		tv_ordermomney.setText("￥"+order_momney);
		if(success){//订单信息查询无误
			tv_payresult.setText("支付成功");
			firstview.setVisibility(View.GONE);
			image_result.setVisibility(View.VISIBLE);
			//通知用户余额变化
			Intent intent=new Intent("com.nordevia.quanchenguser.updatlogin");
			sendBroadcast(intent);
			intent=new Intent("com.nordevia.quanchenguser.updatemoney");
			sendBroadcast(intent);
			// For orders, redid was assigned just before this call in the order_state handler.
			if(!"1".equals(orderOrRech)){//为订单
				RequestRed(redid);//完成支付后修改红包状态
			}
		}else{
			tv_payresult.setText("支付失败");
			firstview.setVisibility(View.GONE);
			iamge_line.setImageResource(R.mipmap.payfailline);
			image_result.setImageResource(R.mipmap.payfailure);
			image_result.setVisibility(View.VISIBLE);
		}
		// A non-empty text replaces the success or failure label. For example, a network error
		// shows the failure images with "确认结果等待中...".
		if(!TextUtils.isEmpty(resulttext)){
			tv_payresult.setText(resulttext);
        }
	}
	
	/**
	 * 通过订单号查询订单是否支付完整
	 */
	private void RequestPayResult(final String pay_sn, final String orderOrRech) {

		// When offline, only a toast is shown and the result views keep their layout defaults.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		}else {
			if("1".equals(orderOrRech)){//通过订单号还是充值号判断接口逻辑1-充值
				Map<String, String> map = new HashMap<>();
				// Recharges send the number under pay_sn; orders send the same value under
				// order_id.
				map.put("pay_sn", pay_sn);
				NetUtils.RequestNetWorking("cash/pay_status", map, new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject response) throws Exception {
						if (response.getBoolean("success")) {
							updateView(true, orderOrRech,"");
						} else {
							updateView(false, orderOrRech,"");
						}
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						// A failed request shows the failure layout with the waiting text instead
						// of "支付失败".
						updateView(false,orderOrRech,"确认结果等待中...");
					}
				});
			}else {
				Map<String, String> map = new HashMap<>();
				map.put("order_id", pay_sn);
				NetUtils.RequestNetWorking("order/order_state", map, new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject response) throws Exception {
						if (response.getBoolean("success")) {
							JSONObject data = response.getJSONObject("data");
							String status=data.getString("status");
							// Only status "1" counts as paid; any other status, or success false,
							// shows failure.
							if("1".equals(status)){//订单支付成功
								// redid and orderid must be stored before updateView, which passes
								// redid to RequestRed, and before the dialog that uses both.
								redid=data.getString("red_id");
								orderid=data.getString("id");
								updateView(true,orderOrRech,"");
								showPaysuccess(orderid,redid);
							}else{
								updateView(false, orderOrRech,"");
							}
						} else {
							updateView(false,orderOrRech,"");
						}
					}
				}, new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						updateView(false,orderOrRech,"确认结果等待中...");
					}
				});
			}
		}
	}
	/**
	 * 修改红包状态
	 */
	private void RequestRed(final String id) {
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		}else {
			// The server's answer is ignored and the screen does not change either way; a failed
			// request shows the network notice.
			Map<String, String> map = new HashMap<>();
			// Sends the red_id taken from the order_state response.
			map.put("red_id", id);
			NetUtils.RequestNetWorking("user_order/order_state", map, new NetUtils.OnResponseListener() {
				@Override
				public void onResponse(JSONObject response) throws Exception {
					if (response.getBoolean("success")) {

					} else {

					}
				}
			}, new NetUtils.OnErrorListener() {
				@Override
				public void onErrorResponse(Exception e) {
					ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
				}
			});
		}
	}
}
