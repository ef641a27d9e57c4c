/*
 * Shows the user's friend list, plus shortcuts to add a friend, to a red-list screen and to two
 * variants of a customer list. onCreateView inflates the layout and, in findView, wires the views
 * and registers a broadcast receiver; it then starts the first fetch and attaches click listeners.
 * onDestroyView unregisters the receiver. Each fetch shows the loading view, checks connectivity
 * and posts to user_friend/my_friend. The response both fills the list and updates the shared
 * login flag in MyRequestQueue, which the click listener reads before opening any screen.
 */
package com.nordevia.quanchenguser.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.activity.CustomerListActivity;
import com.nordevia.quanchenguser.activity.FriendAddActivity;
import com.nordevia.quanchenguser.activity.FriendInfoActivity;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.activity.RedListActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.GroupListView;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.model.FriendModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced for the two-argument constructor. When the framework
 * recreates the fragment it uses the no-argument one, so openRedList is false and context is set
 * in onCreateView.
 */
@SuppressLint("ValidFragment")
public class FriendFragment extends Fragment {
    private ImageView friends_add;
    private LinearLayout line_customer,line_red,line_income;
    private GroupListView groupListView;
    private LoadingView loadingView;
    /**
     * Holds the last parsed list; each successful fetch replaces it.
     */
    private List<FriendModel> friendModelList;
    /**
     * This value is overwritten by the two-argument constructor and again in onCreateView, and the
     * onCreateView value is the one used from then on.
     */
    private Context context = this.getActivity();
    private JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
    private BroadcastReceiver broadcastReceiver;
    /**
     * Any broadcast with this action reloads the friend list, so other parts of the app can
     * trigger a refresh by sending it.
     */
    private final String action="com.nordevia.quanchenguser.updatlogin";
    private boolean openRedList;

    public FriendFragment(){}

    /**
     * openRedList makes findView open RedListActivity once, when the view is built.
     */
    public FriendFragment(Context context,boolean openRedList){
        this.context=context;
        this.openRedList =openRedList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor gets its activity here.
        context = getActivity();
        // Inflated without a parent, so the root view's layout params from XML are not applied.
        View view = inflater.inflate(R.layout.fragment_friend,null);
        // findView must run before loadData, which uses loadingView and groupListView.
        findView(view);
        loadData();
        initListener();
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in findView, which runs once per onCreateView, so each
        // created view has exactly one registered receiver to remove.
        context.unregisterReceiver(broadcastReceiver);
    }

    private void findView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        groupListView = (GroupListView) view.findViewById(R.id.groupListView);
        friends_add = (ImageView) view.findViewById(R.id.friends_add);
        line_red = (LinearLayout) view.findViewById(R.id.line_red);
        line_customer = (LinearLayout) view.findViewById(R.id.line_customer);
        line_income = (LinearLayout) view.findViewById(R.id.line_income);

        //广播更新数据
        IntentFilter filter = new IntentFilter(action);
        broadcastReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // registerReceiver was called without a handler, so this runs on the main thread
                // and can touch the views directly.
                loadData();
            }
        };
        context.registerReceiver(broadcastReceiver,filter);

        if(openRedList){
            Intent intent = new Intent(context, RedListActivity.class);
            startActivity(intent);
            // The flag is cleared so that a later onCreateView on the same instance does not open
            // RedListActivity again.
            openRedList=false;
        }

    }

    private void loadData() {
        loadingView.StartLoading();
        GetFriendsData();
    }

    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录需要跳转到登陆页面
                if (MyRequestQueue.getIsLogin() == null || !MyRequestQueue.getIsLogin()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    // The login screen slides in from the bottom.
                    getActivity().overridePendingTransition(R.anim.activity_bottom_in,R.anim.activity_bottom_no);
                } else {
                    switch (v.getId()) {
                        case R.id.friends_add:
                            Intent intent = new Intent(context, FriendAddActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.line_red:
                            Intent intent1 = new Intent(context, RedListActivity.class);
                            startActivity(intent1);
                            break;
                        case R.id.line_customer:
                            Intent intent2 = new Intent(context, CustomerListActivity.class);
                            // type is passed as an extra; 1 and 2 select the two variants of the
                            // customer list screen.
                            intent2.putExtra("type",1);
                            startActivity(intent2);
                            break;
                        case R.id.line_income:
                            Intent intent3 = new Intent(context, CustomerListActivity.class);
                            intent3.putExtra("type",2);
                            startActivity(intent3);
                            break;
                    }
                }
            }
        };

        friends_add.setOnClickListener(listener);
        line_red.setOnClickListener(listener);
        line_customer.setOnClickListener(listener);
        line_income.setOnClickListener(listener);

        groupListView.setOnClickItemListener(new GroupListView.OnClickItemListener() {
            @Override
            public void OnItemClick(List t, AdapterView<?> parent, View view, int position, long id) {
                // t is the list the GroupListView was given, so position indexes its FriendModel
                // entries; the clicked friend's invite_uid is passed on as the id extra.
                FriendModel friendModel = (FriendModel) t.get(position);
                String invite_uid = friendModel.getInvite_uid();

                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("id",invite_uid);
                startActivity(intent);
            }
        });

    }

    private void GetFriendsData() {
        // 判断网络
        if (!NetUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            loadingView.FinishLoading(1,"");
        } else {

            NetUtils.RequestNetWorking("user_friend/my_friend", null, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject jsonobj) throws Exception {
                    // getInt and getBoolean throw if a key is missing, and the exception leaves
                    // onResponse, which declares throws Exception.
                    int code = jsonobj.getInt("code");
                    boolean success = jsonobj.getBoolean("success");
                    // If success is false, the user is treated as logged out: the flag is cleared
                    // and the list is hidden. If success is true, the user is marked logged in
                    // whatever the code is, but only code 1 refreshes the list.
                    if (success) {
                        if (code == 1) {
                            JSONObject jsonObject = jsonobj.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("my_friend");
                            groupListView.setVisibility(View.VISIBLE);
                            friendModelList = jsonResolveUtils.getDataList(new FriendModel(), jsonArray);
                            groupListView.setContentData(friendModelList, "nickname");
                            loadingView.FinishLoading(1,"");
                        } else {
                            loadingView.FinishLoading(1,"");
                        }
                        MyRequestQueue.setIsLogin(true);
                    } else {
                        MyRequestQueue.setIsLogin(false);
                        loadingView.FinishLoading(1,"");
                        groupListView.setVisibility(View.GONE);
                        ToastUtil.toastNeeded("请先登录");
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception error) {
                    // A failed request also clears the login flag, so the next tap on a shortcut
                    // opens the login screen.
                    MyRequestQueue.setIsLogin(false);
                    loadingView.FinishLoading(1,"");
                    ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                }
            });
        }
    }
}
