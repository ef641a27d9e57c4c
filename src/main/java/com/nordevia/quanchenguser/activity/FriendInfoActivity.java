package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.FriendInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one friend's details and lets the user delete the friend. The friend is picked by the "id"
 * extra, which FriendsActivity fills with the invite_uid.
 */
public class FriendInfoActivity extends BaseActivity {
	private ImageView goback;
	private TextView titalname;

	private LoadingView loadingView;
	private CircleImageView friend_logo;
	private TextView friend_name,friend_phone,friend_redpackets_create,friend_total_create,friend_redpackets_get,friend_total_get,friend_total;
	private TextView friend_detele;

	private JSONResolveUtils<FriendInfoModel> jsonResolveUtils=new JSONResolveUtils<>();

	private String id;
    private FriendInfoModel friendInfoModel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendinfo);

		findView();
		loadData();
		initListener();
	}

	private void findView() {
		loadingView=(LoadingView)findViewById(R.id.loadingView);

		goback=(ImageView)findViewById(R.id.goback);
		friend_logo=(CircleImageView)findViewById(R.id.friend_logo);
		titalname=(TextView)findViewById(R.id.titlename);
		friend_name=(TextView)findViewById(R.id.friend_name);
		friend_phone=(TextView)findViewById(R.id.friend_phone);
		friend_redpackets_create=(TextView)findViewById(R.id.friend_redpackets_create);
		friend_total_create=(TextView)findViewById(R.id.friend_total_create);
		friend_redpackets_get=(TextView)findViewById(R.id.friend_redpackets_get);
		friend_total_get=(TextView)findViewById(R.id.friend_total_get);
		friend_total=(TextView)findViewById(R.id.friend_total);
		friend_detele=(TextView)findViewById(R.id.friend_detele);
	}
	
	private void loadData() {

		loadingView.StartLoading();
		titalname.setText("好友详情");
		// This value is used as invite_uid for both the detail request and the delete request.
		// Without the extra it is null.
		id=getIntent().getStringExtra("id");
		GetFriendInfoData(id);
	}

	private void initListener(){
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
		friend_detele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeleteFriend(id);
			}
		});
	}

	/**
	 * Called only after a successful response with code 1. Every view is filled from this one
	 * model in a single pass.
	 */
	private void assignmentUI(FriendInfoModel friendInfoModel){
		LoadingImage.LoadSingleImage(friendInfoModel.getAvatar(),friend_logo);
		friend_name.setText(friendInfoModel.getNickname());
		friend_phone.setText(friendInfoModel.getPhone());
		friend_redpackets_create.setText(friendInfoModel.getOrder_total());
		friend_total_create.setText(friendInfoModel.getCreate_packets());
        friend_redpackets_get.setText(friendInfoModel.getPackets());
		friend_total_get.setText(friendInfoModel.getPackets_total());
		friend_total.setText(friendInfoModel.getOrder_amount());
	}

	private void GetFriendInfoData(String invite_uid){
		Map<String, String> request = new HashMap<String, String>();
		request.put("invite_uid",invite_uid);
		NetUtils.RequestNetWorking("user_friend/friend_details",request, new NetUtils.OnResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) throws Exception {
				int code = jsonObject.getInt("code");
				if(jsonObject.getBoolean("success"))
				{
					switch (code)
					{
						case 1:
							JSONObject data=jsonObject.getJSONObject("data");
							JSONObject myFriend=data.getJSONObject("my_friend");
							friendInfoModel=new FriendInfoModel();
							friendInfoModel=jsonResolveUtils.getData(friendInfoModel,myFriend);
							assignmentUI(friendInfoModel);
							// FinishLoading gets 1 here and after an unsuccessful response, 2 with
							// "暂无数据" for a successful response with any other code, and 0 on a
							// request error.
							loadingView.FinishLoading(1,"");
							break;
						default:
							loadingView.FinishLoading(2,"暂无数据");
							break;
					}

				}else {
					// On code 301 the login dialog opens. Either way the loading view is finished
					// with state 1, so the loading indicator does not stay up.
					if(code==301)
					{
						CommonUtil.showLoginDialog(FriendInfoActivity.this);
					}
					loadingView.FinishLoading(1,"");
				}
			}
		}, new NetUtils.OnErrorListener() {
			@Override
			public void onErrorResponse(Exception e) {
				loadingView.FinishLoading(0,"");
			}
		});

	}

	/**
	 * Nothing is sent without a network. On success the refresh broadcast goes out and this screen
	 * closes. On failure a toast is shown and the screen stays open. Request errors are ignored.
	 */
	private void DeleteFriend(final String invite_uid){
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		}
		else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("invite_uid", invite_uid);
			NetUtils.RequestNetWorking("user_friend/friend_del", paramsMap, new NetUtils.OnResponseListener() {
				@Override
				public void onResponse(JSONObject response) throws Exception {
					if(response.getBoolean("success"))
					{
						Toast.makeText(FriendInfoActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.nordevia.quanchenguser.updatlogin");
						sendBroadcast(intent);
						finish();
					}else {
						Toast.makeText(FriendInfoActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}, new NetUtils.OnErrorListener() {
				@Override
				public void onErrorResponse(Exception volleyError) {

				}
			});
		}
	}

}
