package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.FriendSearchListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.model.FriendSearchModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches users by phone and sends friend requests to the results.
 */
public class FriendSearchActivity extends BaseActivity {
	private ImageView goback;
	private TextView titlename;
	private EditText friend_search;
	private ListView listView;
	private FriendSearchListAdapter friendSearchListAdapter;
	private List<FriendSearchModel> friendSearchModelList;

	private JSONResolveUtils<FriendSearchModel> jsonResolveUtils=new JSONResolveUtils<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendnew_search);
		findView();
		loadData();
		initListener();
	}

	private void findView() {
		goback=(ImageView)findViewById(R.id.goback);
		titlename=(TextView)findViewById(R.id.titlename);
		friend_search=(EditText)findViewById(R.id.friend_search);
		listView=(ListView) findViewById(R.id.listView);
	}
	
	private void loadData() {
		titlename.setText("添加好友");
	}

	private void initListener(){
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// This runs for every editor action, even when the query is empty. Returning false leaves
		// the event unconsumed.
		friend_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				String phone=friend_search.getText().toString().trim();
				// Old results are cleared first, so a failed search leaves the list blank instead
				// of showing stale rows.
				listView.setAdapter(null);
				RequestData(phone);

				return false;
			}
		});
	}

	private void RequestData(String phone) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("phone",phone);
		NetUtils.RequestNetWorking("user_friend/search_friends",request, new NetUtils.OnResponseListener() {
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
							friendSearchModelList=jsonResolveUtils.getDataList(new FriendSearchModel(),list);
							friendSearchListAdapter=new FriendSearchListAdapter(FriendSearchActivity.this,friendSearchModelList,R.layout.listitem_friendadd,"添 加");
							listView.setAdapter(friendSearchListAdapter);
							friendSearchListAdapter.setOnItemButtonClickListener(new FriendSearchListAdapter.OnItemButtonClickListener() {
								@Override
								public void itemButtonClick(View v, FriendSearchModel friendSearchModel) {
									SendAddFriend(friendSearchModel);
								}
							});
							break;
						// A successful response with any code other than 1 shows the server's
						// "output" text and builds no list.
						default:
							ToastUtil.toastNeeded(jsonObject.getString("output"));
							break;
					}

				}else {
					if(code==301)
					{
						CommonUtil.showLoginDialog(FriendSearchActivity.this);
					}else {
						Toast.makeText(FriendSearchActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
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
	 * The row's phone is sent as invite_code_or_phone. The row is removed on success and on a
	 * server rejection. On a network error it stays, so the request can be sent again.
	 */
	private void SendAddFriend(final FriendSearchModel model){

		Map<String, String> request = new HashMap<String, String>();
		request.put("invite_code_or_phone",model.getPhone());
		NetUtils.RequestNetWorking("user_friend/add_friend",request, new NetUtils.OnResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) throws Exception {
				if(jsonObject.getBoolean("success"))
				{
					   Toast.makeText(FriendSearchActivity.this,"请求已发送", Toast.LENGTH_SHORT).show();
						friendSearchModelList.remove(model);
						friendSearchListAdapter.notifyDataSetChanged();

				}else {
						Toast.makeText(FriendSearchActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
						friendSearchModelList.remove(model);
						friendSearchListAdapter.notifyDataSetChanged();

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
