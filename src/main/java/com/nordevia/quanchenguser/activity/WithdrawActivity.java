/*
 * Lets the user withdraw balance to a bank card or an Alipay account after confirming with the
 * payment password. On start GetAccount loads the bank name, card tail, balance and optional
 * Alipay account and reveals the form; the submit button is enabled only while the typed amount
 * parses to at least 10. Submitting opens InputPasswordPopupWindow, which hands the password back
 * through MyHandler; CheckPass verifies it and, on success, DrawsCash submits the withdrawal with
 * the same password. A successful withdrawal broadcasts the login and money-update actions, opens
 * WithdrawSuccessActivity and closes this screen.
 */
package com.nordevia.quanchenguser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.NORDEVIA;
import com.nordevia.quanchenguser.customview.CustomPassDialog;
import com.nordevia.quanchenguser.popupwindow.InputPasswordPopupWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {

	private TextView titlename,withdraw_momney,
	 tv_bankname,tv_bankaccount, tv_alipayaccount;
	private EditText withdraw_edit_money;
	private ImageView goback;
	private String money;
	private String true_name;
	private Button withdraw_btn;
	
	private LinearLayout firstview;
	
	private RelativeLayout alipay_click;
	private  RelativeLayout bankpay_click;
	
	private CheckBox alicheck;
	private CheckBox bankcheck;
	
	/**
	 * Pay-mode values sent to the server; alib and bankb below are always set as an opposite pair,
	 * starting on the bank, and choose between these two in MyHandler.
	 */
	private final String ALIPAY = "1";
	private final String BANK = "2";
	private boolean alib = false;
	private boolean bankb = true;
	
	/**
	 * Recreated on each ShowPassInputPopupWindow call; MyHandler dismisses the latest one before
	 * checking the password.
	 */
	private InputPasswordPopupWindow passpWondow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initview();
	}

	private void initview() {
		money = getIntent().getStringExtra("money");
		
		goback = (ImageView) this.findViewById(R.id.goback);
		titlename = (TextView) this.findViewById(R.id.titlename);
		withdraw_momney = (TextView) this.findViewById(R.id.withdraw_momney);
		tv_bankname = (TextView) this.findViewById(R.id.tv_bankname);
		tv_bankaccount = (TextView) this.findViewById(R.id.tv_bankaccount);
		tv_alipayaccount = (TextView) this.findViewById(R.id.tv_alipayaccount);
		withdraw_edit_money = (EditText) this
				.findViewById(R.id.withdraw_edit_money);
		firstview = (LinearLayout) this.findViewById(R.id.firstview);
		alipay_click= (RelativeLayout) this.findViewById(R.id.withdraw_alipay_click);
		bankpay_click = (RelativeLayout) this.findViewById(R.id.withdraw_bankpay_click);
		alicheck = (CheckBox) this.findViewById(R.id.checkbox01);
		bankcheck = (CheckBox) this.findViewById(R.id.checkbox02);
		
		withdraw_btn = (Button) this.findViewById(R.id.withdraw_btn);

		titlename.setText("提现");
		// Shows the Intent amount until updata replaces it with the server balance.
		withdraw_momney.setText(money);
		// Stays disabled until afterTextChanged sees an amount of at least 10.
		withdraw_btn.setEnabled(false);
		
		GetAccount();
		initListener();
	}

	private void initListener() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		withdraw_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPassInputPopupWindow();
			}
		});
		
		alipay_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alib = true;
				bankb = false;
				alicheck.setChecked(true);
				bankcheck.setChecked(false);
			}
		});
		bankpay_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alib = false;
				bankb = true;
				alicheck.setChecked(false);
				bankcheck.setChecked(true);
			}
		});

		withdraw_edit_money.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = withdraw_edit_money
						.getSelectionStart();
				editEnd = withdraw_edit_money
						.getSelectionEnd();

				// Allows one to five integer digits and an optional point with up to two decimals:
				// "12345.67" and "12." match, while "123456", "1.234" and ".5" do not.
				Pattern pt = Pattern
						.compile("^[0-9]{1,5}(\\.[0-9]{0,2})?$");
				Matcher mt = pt.matcher(s);
				// A rejected edit drops the character just before the cursor. A single character
				// is never trimmed, so a lone "." stays; nor is text with the cursor at the start.
				if (!mt.matches() && (s.length() > 1) && editStart > 0) {
					// Deleting the range before the cursor undoes the last typed character, e.g.
					// typing a sixth digit at the end of "12345" leaves "12345". setText makes the
					// watcher run again on the trimmed text.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					withdraw_edit_money.setText(s);
					withdraw_edit_money
							.setSelection(tempSelection);
				}

				// Text that does not parse, such as "" or ".", leaves amount at 0 and keeps the button
				// disabled.
				float amount = 0.00f;
				try {
					amount = Float.parseFloat(s.toString()
							.trim());
				} catch (Exception e) {
				}
				// Examples: "9.99" keeps the button off, while "10" or "10.5" turns it on.
				if (amount >= 10.00F) {
					withdraw_btn.setEnabled(true);
				} else {
					withdraw_btn.setEnabled(false);
				}
			}
		});

	}

	/**
	 *显示输入密码的窗口
	 */
	private void ShowPassInputPopupWindow() {
		// MyHandler is passed so the popup can post the entered password back as message 0.
		passpWondow = new InputPasswordPopupWindow(
				WithdrawActivity.this, MyHandler);
		// 设置Popupwindow显示位置（从底部弹出）
		passpWondow.showAtLocation(
				(View) this.findViewById(R.id.lastlinear),
				Gravity.FILL | Gravity.BOTTOM, 0, 0);
		// 设置可以获取集点
		passpWondow.setPassFocusable(true);
	}
	/**
	 * 
	 *功能描述:输入错误的弹窗 
	 */
	private void PassError(String output,int code){
		CustomPassDialog.Builder builder = new CustomPassDialog.Builder(WithdrawActivity.this);
		builder.setMessage(output);
		// Code 112 offers two ways on: open FindPaymentPassAccountActivity with the true_name
		// loaded by updata, or reopen the password popup to try again.
		if(code == 112){
			builder.setPositiveButton("忘记密码",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(
									WithdrawActivity.this,
									FindPaymentPassAccountActivity.class);
							intent.putExtra("true_name", true_name);
							startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("重新输入",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							ShowPassInputPopupWindow();
							dialog.dismiss();
						}
					});
		}else{
			// For any other code a confirm button is added unless the message equals this exact
			// literal, in which case the dialog is built with no buttons.
			if(!"密码错误".equals(output)){
				builder.setPositiveButton("确 定",
						new android.content.DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		}
		builder.create(false).show();
	}
	
	/**
	 * 
	 *功能描述:用这个handler是从popupwindow里面进来的
	 */
	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override	
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				passpWondow.dismiss();
				// The amount is read from the field at submit time, after the watcher has held it
				// to the pattern and enabled the button only for amounts of at least 10.
				String pass = msg.getData().getString("password");
				String momney = withdraw_edit_money.getText().toString().trim();
				// Because alib and bankb are always opposite, exactly one branch runs: Alipay when
				// the Alipay row was tapped last, otherwise the bank card.
				if(alib&&(!bankb)){
					CheckPass(ALIPAY,pass,momney);
				}else if(bankb&&(!alib)){
					CheckPass(BANK,pass,momney);
				}
				break;
			}
		}};
	
	/**
	 * 
	 *功能描述:显示账户信息
	 */
	private void updata(JSONObject obj) throws JSONException{
		
		// true_name is kept for the forgot-password path in PassError. Each getString throws
		// JSONException when its key is absent, so the fields after it are not set and the form is
		// not revealed.
		true_name = obj.getString("true_name");
		String bank_name = obj.getString("bank_name");
		String account = obj.getString("account");
		String momney = obj.getString("momney");
		String alipay = obj.getString("alipay");
		
		tv_bankname.setText(bank_name);
		tv_bankaccount.setText("尾号"+account);
		withdraw_momney.setText(momney);
		
		
		
		// The Alipay row is made visible only for a non-empty alipay value.
		if(!(alipay==null||"".equals(alipay))){
			tv_alipayaccount.setText(alipay);
			alipay_click.setVisibility(View.VISIBLE);
		}
		
		
		// Reached only after every field above has been read and set.
		firstview.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Fills the form from pay_info/bank_info; a success with a code other than 1 changes nothing,
	 * and a failure toasts the server output.
	 */
	private void GetAccount(){
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(WithdrawActivity.this,
					getResources().getString(R.string.networktital), Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			NetUtils.RequestNetWorking("pay_info/bank_info", null,
					new NetUtils.OnResponseListener() {

						@Override
						public void onResponse(JSONObject jsonobj) throws Exception {
							int code = jsonobj.getInt("code");

							if (jsonobj.getBoolean("success")) {
								if (code == 1) {
									updata(jsonobj.getJSONObject("data"));
								}
								
							} else {
								Toast.makeText(WithdrawActivity.this,
										jsonobj.getString("output"), Toast.LENGTH_LONG).show();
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

	/**
	 *校验支付密码，成功后才会提现
	 */
	private void CheckPass(String paymode,String pay_password,String money){
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(WithdrawActivity.this,
					getResources().getString(R.string.networktital), Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			// Only the password is sent here; paymode and money are carried through the callback
			// to DrawsCash. On failure the code and output go to PassError, which picks the
			// dialog's buttons.
			Map<String, String> map = new HashMap<String, String>();
			map.put("pay_password", pay_password);
			NetUtils.RequestNetWorking("pay_info/pay_password", map,
					new NetUtils.OnResponseListener() {
						@Override
						public void onResponse(JSONObject jsonobj) throws Exception {
							String output = "";
							int code = jsonobj.getInt("code");
							if (jsonobj.getBoolean("success")) {
								DrawsCash(paymode,money,pay_password);
							} else {
								output = jsonobj.getString("output");
								PassError(output,code);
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
	
	/**
	 *提交提现请求
	 */
	private void DrawsCash(String pay_mode,String momney,String password){
		// Connectivity is checked again because this runs after the password round trip; with no
		// network nothing is submitted.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(WithdrawActivity.this,
					getResources().getString(R.string.networktital), Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("pay_mode", pay_mode);
			map.put("momney", momney);
			map.put("password", password);
			NetUtils.RequestNetWorking("cash/deposit", map,
					new NetUtils.OnResponseListener() {
						@Override
						public void onResponse(JSONObject jsonobj) throws Exception {
							// The money-update action is the one WalletActivity listens for, so an
							// open wallet screen refetches its balance; finish() removes this form
							// from the back stack, so Back from the success screen skips it.
							if (jsonobj.getBoolean("success")) {
								//发送登陆的广播
								Intent loginIntent = new Intent("com.nordevia.quanchenguser.updatlogin");
								WithdrawActivity.this.sendBroadcast(loginIntent);
							
								//发送更新金钱的广播
								Intent moneyIntent = new Intent("com.nordevia.quanchenguser.updatemoney");
								WithdrawActivity.this.sendBroadcast(moneyIntent);
								
								Intent intent = new Intent(WithdrawActivity.this,WithdrawSuccessActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(WithdrawActivity.this, jsonobj.getString("output"), Toast.LENGTH_SHORT).show();
							}
						}
					}, new NetUtils.OnErrorListener() {
						
						@Override
						public void onErrorResponse(Exception arg0) {
							ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
						}
					});
		}
	}
}
