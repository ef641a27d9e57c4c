/*
 * Logs a user in with phone and password and records the session. A click on the login button
 * rejects blank fields, then RequestLoging checks connectivity and posts to user/login. On success
 * savaLoginStuts starts the chat login, stores uid and sign in MyRequestQueue.token, sets the
 * logged-in flag, broadcasts the change and closes the screen 1.3 seconds later. A server refusal
 * or a network error clears the flag and shows a toast. The register and forgot-password links
 * open their own screens.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private ImageView goback;
	private TextView titlename;
	private TextView login_register;
	private TextView login_lostpassword;
	private EditText login_phone;
	private EditText login_password;
	private Button login_loging;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initview();
	}
	
	private void initview() {
		goback=(ImageView)findViewById(R.id.goback);
		titlename=(TextView)findViewById(R.id.titlename);
		login_register=(TextView)findViewById(R.id.login_register);
		login_lostpassword=(TextView)findViewById(R.id.login_lostpassword);
		
		login_phone=(EditText)findViewById(R.id.login_phone);
		login_password=(EditText)findViewById(R.id.login_password);
		login_loging=(Button)findViewById(R.id.login_loging);
		titlename.setText("登录");
		initListener();
	}

	private void initListener() {
		goback.setOnClickListener(onClickListener);
		login_loging.setOnClickListener(onClickListener);
		login_register.setOnClickListener(onClickListener);
		login_lostpassword.setOnClickListener(onClickListener);
		// Returning false from onCreateActionMode cancels the selection action mode, so no copy or
		// cut menu appears for the password field.
		login_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}
			@Override
			public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
				return false;
			}
			@Override
			public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}
		});
	}
	
	/**
	 * One listener shared by all four controls, dispatching on the clicked view's id.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {							
						
		@Override
		public void onClick(View view) {
			Intent intent =null;
			switch (view.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.login_loging:
				String strUser = login_phone.getText().toString();
				String strPassword = login_password.getText().toString();
				// trim makes whitespace-only input count as empty, but the untrimmed strings are
				// what get sent.
				if ("".equals(strUser.trim())) {
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if ("".equals(strPassword.trim())) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					RequestLoging(strUser, strPassword);
				}
				break;

			case R.id.login_register:
				intent=new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_lostpassword:
				intent=new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * getString throws JSONException when a key is absent: with no uid nothing is stored and the
	 * screen stays open, while a missing sign leaves uid saved but the logged-in flag unset.
	 */
	private void savaLoginStuts(JSONObject data) {
		try {
			String uid = data.getString("uid");
			// The chat account name is a fixed prefix plus the uid, for example uid 42 becomes
			// nordevia_42; the chat login reports through its callback, so the steps below run
			// without waiting for it.
			loginhx("nordevia_"+uid,"CHAT_PASSWORD_PLACEHOLDER");
			MyRequestQueue.token.edit().putString("uid",uid ).commit();;
			MyRequestQueue.token.edit().putString("sign",data.getString("sign") ).commit();;
			MyRequestQueue.setIsLogin(true);
			//改变状态广播
			Intent intent=new Intent("com.nordevia.quanchenguser.updatlogin");
			sendBroadcast(intent);
			Handler handler=new Handler();
			// The screen closes 1300 ms after the broadcast.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			},1300);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void RequestLoging(String phone, String password) {
		// When offline, the network toast is shown and no request is sent.
		boolean connected = NetUtils.isNetworkAvailable(getApplicationContext());
		if (!connected) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("phone", phone);
			map.put("password", password);
			NetUtils.RequestNetBeforeLogin("user/login", map, new NetUtils.OnResponseListener() {
				@Override
				public void onResponse(JSONObject jsonObject) throws Exception {
					// getBoolean, getJSONObject and getString throw when success, data or output
					// is missing, and the exception leaves onResponse.
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONObject data = jsonObject.getJSONObject("data");
						savaLoginStuts(data);
					} else {
						String output = jsonObject.getString("output");
						// A refused login clears the logged-in flag and shows the server's output
						// text.
						MyRequestQueue.setIsLogin(false);
						Toast.makeText(LoginActivity.this, output, Toast.LENGTH_SHORT).show();
					}
				}
			}, new NetUtils.OnErrorListener() {
				@Override
				public void onErrorResponse(Exception e) {
					MyRequestQueue.setIsLogin(false);
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Logs into the Hyphenate chat service. On success the groups and conversations are loaded on
	 * the UI thread. On error nothing is shown, and the app login already stored stays in place.
	 */
	private void loginhx(final String userName, String password){
		EMClient.getInstance().login(userName,password, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {


					}
				});
			}
		});
	}
}
