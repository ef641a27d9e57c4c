package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.GroupListView;
import com.nordevia.quanchenguser.model.FriendModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The friend list comes from "my_friend". The add button opens FriendAddActivity, and tapping a
 * friend opens FriendInfoActivity.
 */
public class FriendsActivity extends BaseActivity {
	private ImageView goback;
	private GroupListView groupListView;

	private JSONResolveUtils<FriendModel> jsonResolveUtils=new JSONResolveUtils<>();

	private List<FriendModel> friendModelList;
	private ImageView friends_add;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		findView();
		loadData();
		initListener();
	}

	private void findView() {
		groupListView=(GroupListView)findViewById(R.id.groupListView);
		goback=(ImageView)findViewById(R.id.goback);
		friends_add=(ImageView)findViewById(R.id.friends_add);

	}
	
	/**
	 * In this class the list is fetched only from onCreate.
	 */
	private void loadData() {
	    GetFriendsData();
	}

	private void initListener(){
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		friends_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(FriendsActivity.this,FriendAddActivity.class);
				startActivity(intent);
			}
		});
		groupListView.setOnClickItemListener(new GroupListView.OnClickItemListener() {
			@Override
			public void OnItemClick(List list, AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes the list that GroupListView passes in. The friend's invite_uid is
				// sent as the "id" extra that FriendInfoActivity reads.
				String id=((FriendModel)list.get(position)).getInvite_uid();
				Intent intent=new Intent(FriendsActivity.this,FriendInfoActivity.class);
				intent.putExtra("id",id);
				startActivity(intent);
			}
		});
	}

	private void GetFriendsData(){
		// Without a network only a toast is shown and the list view keeps its layout state.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
		}
		else {
			NetUtils.RequestNetWorking("user_friend/my_friend",null, new NetUtils.OnResponseListener() {
				@Override
				public void onResponse(JSONObject jsonObject) throws Exception {
					int code = jsonObject.getInt("code");
					if(jsonObject.getBoolean("success"))
					{
						// Only code 1 fills and shows the list. A successful response with another
						// code changes nothing, and an unsuccessful response hides the list.
						// Request errors are ignored.
						switch (code)
						{
							case 1:
								JSONObject data=jsonObject.getJSONObject("data");
								JSONArray friends=data.getJSONArray("my_friend");
								groupListView.setVisibility(View.VISIBLE);
								friendModelList=jsonResolveUtils.getDataList(new FriendModel(),friends);
								groupListView.setContentData(friendModelList,"nickname");
								break;
						}

					}else {
						groupListView.setVisibility(View.GONE);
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
