/*
 * Shows the wallet balance, red-packet and task totals passed in by the starting Intent, and
 * routes taps to the bill, recharge, withdraw and account-binding screens. Withdraw and bind first
 * ask the server for the payment-account status, and open the payment-password setup screen
 * instead when it reports status 2. A receiver registered in initview listens for the update-money
 * action and refetches the balance through RequestWalletData, so other screens can refresh this
 * one by broadcast. The recharge, withdraw and bind buttons are disabled while a status request is
 * in flight and re-enabled when it ends.
 */
package com.nordevia.quanchenguser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {

	private ImageView goback;
	private TextView wallet_bill;
	private TextView wallet_money;
	private TextView wallet_redbonus_count;
	private TextView wallet_taskprofit_count;
	/**
	 * Created and registered in initview and unregistered in onDestroy; since onCreate calls
	 * initview unconditionally, each instance registers it once.
	 */
	private BroadcastReceiver broadcastReceiver;
	private RelativeLayout wallet_redbonus;
	private RelativeLayout wallet_taskprofit;
	
	
	private LinearLayout wallet_recharge;
	private LinearLayout wallet_withdraw;
	private LinearLayout wallet_bind;
	
	/**
	 * The three amounts arrive as Intent string extras; a missing extra is null, and string
	 * concatenation then shows the text "null" after the prefix.
	 */
	private String packetsmoney;
	private String taskmoney;
	private String money;
	/**
	 * Must equal the action WithdrawActivity broadcasts after a successful withdrawal, otherwise
	 * the balance shown here is not refreshed.
	 */
	private final String action = "com.nordevia.quanchenguser.updatemoney";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initview; without it the anonymous receiver, which holds
		// this Activity, would stay registered after the Activity is destroyed.
		unregisterReceiver(this.broadcastReceiver);
	}

	private void initview() {
		
		packetsmoney = getIntent().getStringExtra("packets");
		taskmoney = getIntent().getStringExtra("task");
		money = getIntent().getStringExtra("money");
		
		goback = (ImageView) this.findViewById(R.id.goback);
		wallet_bill = (TextView) this.findViewById(R.id.wallet_bill);
		wallet_money = (TextView) this.findViewById(R.id.wallet_money);
		wallet_redbonus_count = (TextView) this
				.findViewById(R.id.wallet_redbonus_count);
		wallet_taskprofit_count = (TextView) this
				.findViewById(R.id.wallet_taskprofit_count);
		wallet_redbonus = (RelativeLayout) this
				.findViewById(R.id.wallet_redbonus);
		wallet_taskprofit = (RelativeLayout) this
				.findViewById(R.id.wallet_taskprofit);
		wallet_recharge = (LinearLayout) this.findViewById(R.id.wallet_recharge);
		wallet_withdraw = (LinearLayout) this.findViewById(R.id.wallet_withdraw);
		wallet_bind = (LinearLayout) this.findViewById(R.id.wallet_bind);
		
		wallet_money.setText("￥" + money);
		wallet_redbonus_count.setText("+" + packetsmoney);
		wallet_taskprofit_count.setText("￥" + taskmoney);
		
		//动态注册广播接收器
		IntentFilter filter = new IntentFilter(action);
		this.broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				RequestWalletData();
			}
		};
		this.registerReceiver(broadcastReceiver, filter);
		
		initListener();

	}

	private void initListener() {
		goback.setOnClickListener(onClickListener);
		wallet_bill.setOnClickListener(onClickListener);
		wallet_recharge.setOnClickListener(onClickListener);
		wallet_withdraw.setOnClickListener(onClickListener);
		wallet_bind.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.wallet_bill:
				intent = new Intent(WalletActivity.this, BillActivity.class);
				startActivity(intent);
				break;
			case R.id.wallet_recharge:
				// startActivity returns at once, so these buttons are re-enabled immediately; only
				// the withdraw and bind cases keep them disabled until the status request ends.
				setAllEnabled(false);
				intent = new Intent(WalletActivity.this, RechargeActivity.class);
				startActivity(intent);
				setAllEnabled(true);
				break;
			case R.id.wallet_withdraw:
				setAllEnabled(false);
				// "0" selects the withdraw screen in SelectCount, and any other value selects the
				// bind-account screen.
				SelectCount("0");
				break;
			case R.id.wallet_bind:
				setAllEnabled(false);
				SelectCount("1");
				break;

			default:
				break;
			}
		}
	};

	/**
	 *功能描述:设置所有的按钮 
	 * @param enabled
	 */
	private void setAllEnabled(boolean enabled) {
		wallet_recharge.setEnabled(enabled);
		wallet_withdraw.setEnabled(enabled);
		wallet_bind.setEnabled(enabled);
	}

	
	/**
	 * Refetches the balance after an update-money broadcast. Only a success response with code 1
	 * changes money, read from the data key "momney"; other success codes are ignored, code 301 on
	 * failure opens the login dialog, and other failures toast the server output.
	 */
	private void RequestWalletData() {
		NetUtils.RequestNetWorking("cash/my_cash", null,
				new NetUtils.OnResponseListener() {

					@Override
					public void onResponse(JSONObject jsonobj) throws Exception {
						int code = jsonobj.getInt("code");
						String output = jsonobj.getString("output");
						if(jsonobj.getBoolean("success"))
						{
							if(code == 1)
							{
								JSONObject data = jsonobj.getJSONObject("data");
								money = data.getString("momney");
								wallet_money.setText("￥"+money);
							}
						}else{
							if(code == 301)
							{
								CommonUtil.showLoginDialog(WalletActivity.this);
							}else{
								Toast.makeText(WalletActivity.this, output, Toast.LENGTH_SHORT).show();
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
	
	
	/**
	 * Decides where withdraw and bind lead from the account status: 2 opens payment-password
	 * setup, 1 opens WithdrawActivity for type "0" or BindAccountActivity otherwise, and any other
	 * status opens nothing. Callers disable the buttons first; the no-network, response and error
	 * paths here each turn them back on.
	 */
	private void SelectCount(final String type){
		if (!NetUtils
				.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(WalletActivity.this,
					getResources()
							.getString(R.string.networktital), Toast.LENGTH_SHORT).show();
			setAllEnabled(true);
			return;
		} else {
			NetUtils.RequestNetWorking(
					"pay_info/account_status",
					null,
					new NetUtils.OnResponseListener() {

						@Override
						public void onResponse(JSONObject jsonobj) throws Exception {
							int code = jsonobj.getInt("code");

							if (jsonobj.getBoolean("success")) {
								if (code == 1) {
									int status = jsonobj.getJSONObject("data").getInt("status");
									if(status == 2)
									{
										Intent intent = new Intent(WalletActivity.this,SetPaymentPasswordActivity.class);
										startActivity(intent);
									}else if(status ==1 ){
										if("0".equals(type))
										{
											Intent intent = new Intent(WalletActivity.this,WithdrawActivity.class);
											startActivity(intent);
										}else{
											Intent intent = new Intent(WalletActivity.this,BindAccountActivity.class);
											startActivity(intent);
										}
										
									}
								}else{
									Toast.makeText(WalletActivity.this, jsonobj.getString("output"), Toast.LENGTH_SHORT).show();
								}
							} else {
								if (code == 301) {
									CommonUtil.showLoginDialog(WalletActivity.this);
								}else{
									Toast.makeText(WalletActivity.this, jsonobj.getString("output"), Toast.LENGTH_SHORT).show();
								}
							}
							
							// Runs after every parsed response, whatever its code; the 500 ms
							// delay keeps the buttons off briefly while any screen started above
							// opens.
							new Handler().postDelayed(new Runnable() {         
					             @Override
					             public void run() {
					                 setAllEnabled(true);
					             }
					         },500);
						}
					},
					new NetUtils.OnErrorListener() {

						@Override
						public void onErrorResponse(Exception e) {
							ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
							setAllEnabled(true);
						}
					});
		}
	}

}
