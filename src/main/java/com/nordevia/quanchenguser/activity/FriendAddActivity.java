package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.FriendAddListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.Utils.PermissionManage;
import com.nordevia.quanchenguser.customview.LoadingDialog;
import com.nordevia.quanchenguser.dialog.LoadingConstactsDialog;
import com.nordevia.quanchenguser.model.FriendAddModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists pending friend requests with accept and decline buttons, and links to phone search and
 * contacts import.
 */
public class FriendAddActivity extends BaseActivity  {
	private ImageView goback;
	private TextView titlename;
	private View friend_new_search,friend_new_add;
	private ListView listView;

	private FriendAddListAdapter friendAddListAdapter;
	private List<FriendAddModel> friendAddModelList;

	private JSONResolveUtils<FriendAddModel> jsonResolveUtils=new JSONResolveUtils<>();

	/**
	 * The same code goes to PermissionManage and is matched again in onRequestPermissionsResult,
	 * so both places must use this constant.
	 */
	private static final int CONTACT_POEPLE = 607;

	private LoadingConstactsDialog dialog;
	private LoadingDialog.Builder builder;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendnew);

		findView();
		loadData();
		initListener();
	}

	private void findView() {
		goback=(ImageView)findViewById(R.id.goback);
		titlename=(TextView)findViewById(R.id.titlename);

		friend_new_search=findViewById(R.id.friend_new_search);
		friend_new_add=findViewById(R.id.friend_new_add);

		listView=(ListView) findViewById(R.id.listView);
	}

	private void loadData() {
		titlename.setText("新的好友");
		GetFriendInfoData();
	}

	private void initListener() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		friend_new_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(FriendAddActivity.this,FriendSearchActivity.class);
				startActivity(intent);
			}
		});

		friend_new_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.READ_CONTACTS);
				// When the permission is already held, the callback calls requestContacts at once.
				// Otherwise the answer arrives later in onRequestPermissionsResult.
				PermissionManage.getPersimmions(FriendAddActivity.this, permissions, new PermissionManage.OnHasPermission() {
					@Override
					public void alreadyPermission(int requestCode) {
						requestContacts();
					}
				}, CONTACT_POEPLE);
			}
		});

	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays up until onStop dismisses it once
	 * this screen is hidden.
	 */
	private void showDialog() {
		dialog = new LoadingConstactsDialog(this, R.layout.alert_constacts_loading, "加载中");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// The dialog exists only after contacts were requested, so it may still be null.
		if (dialog != null)
			dialog.dismiss();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This stays true only if no entry was denied. An empty grantResults array also leaves it
		// true.
		boolean cancelFlag = true;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				cancelFlag = false;
				break;
			}
		}
		switch (requestCode) {
			case CONTACT_POEPLE:
				if (cancelFlag) {
					requestContacts();
				} else {
					Toast.makeText(this, "读取联系人权限未授权，授权后才能正常使用！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void requestContacts() {
		// The dialog is shown before the contacts screen starts. Leaving this screen runs onStop,
		// which closes it.
		showDialog();
		Intent intent=new Intent(this,FriendContactsActivity.class);
		startActivity(intent);
	}

	/**
	 * Only a successful response with code 1 builds the list and adapter, and 301 opens the login
	 * dialog. Other codes, failures and errors leave the list empty and friendAddModelList null; an
	 * error also shows the network message.
	 */
	private void GetFriendInfoData(){
		NetUtils.RequestNetWorking("user_friend/get_agree_friend",null, new NetUtils.OnResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) throws Exception {
				int code = jsonObject.getInt("code");
				if(jsonObject.getBoolean("success"))
				{
					switch (code)
					{
						case 1:
							JSONObject data=jsonObject.getJSONObject("data");
							JSONArray list=data.getJSONArray("list");
							friendAddModelList=jsonResolveUtils.getDataList(new FriendAddModel(),list);
							// The adapter gets the same list object that AgreeAddFriend later
							// removes rows from before calling notifyDataSetChanged.
							friendAddListAdapter=new FriendAddListAdapter(FriendAddActivity.this,friendAddModelList,R.layout.listitem_friendadd,"同意","取消");
							listView.setAdapter(friendAddListAdapter);

							friendAddListAdapter.setOnYesClickListener(new FriendAddListAdapter.OnYesClickListener() {
								@Override
								public void Click_Yes(View v, FriendAddModel friendAddModel) {
									// "1" accepts the request and "2" declines it. AgreeAddFriend
									// shows the success toast and sends the broadcast only for
									// "1".
									AgreeAddFriend(friendAddModel,"1");
								}
							});
							friendAddListAdapter.setOnCancelClickListener(new FriendAddListAdapter.OnCancelClickListener() {
								@Override
								public void Click_Cancel(View v, FriendAddModel friendAddModel) {
									AgreeAddFriend(friendAddModel,"2");
								}
							});
							break;
						case 301:
							CommonUtil.showLoginDialog(FriendAddActivity.this);
							break;
					}
				}

			}
		}, new NetUtils.OnErrorListener() {
			@Override
			public void onErrorResponse(Exception e) {
				Toast.makeText(FriendAddActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Nothing is sent without a network, and the row stays in place.
	 */
	private void AgreeAddFriend(final FriendAddModel model,final String state){
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		}
		else {

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("state",state);
			paramsMap.put("pass_uid", model.getInvite_uid());
			NetUtils.RequestNetWorking("user_friend/agree_friend", paramsMap, new NetUtils.OnResponseListener() {
				@Override
				public void onResponse(JSONObject response) throws Exception {
					if(response.getBoolean("success"))
					{
						if("1".equals(state))
						{
							Toast.makeText(FriendAddActivity.this,"添加成功", Toast.LENGTH_SHORT).show();
							// A successful accept sends this broadcast. FriendInfoActivity sends
							// it too after a delete.
							Intent intent = new Intent("com.nordevia.quanchenguser.updatlogin");
							sendBroadcast(intent);
						}
						// Only a handled request leaves the list; a failed one stays to be tried again.
						friendAddModelList.remove(model);
						friendAddListAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(FriendAddActivity.this,response.getString("output"), Toast.LENGTH_SHORT).show();
					}
				}
			}, new NetUtils.OnErrorListener() {
				@Override
				public void onErrorResponse(Exception volleyError) {
					Toast.makeText(FriendAddActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();

				}
			});
		}
	}

}
