/*
 * Lists the stores the user follows, loaded from user_info/get_follow. It loads once from onCreate
 * and again on every onResume, so the first start sends two requests. Each successful load
 * replaces both the list and the adapter, and a tap on a row opens HomeStoreActivity with that
 * row's did as "id". Reply codes decide the outcome: 1 fills the list, 0 empties it, 301 asks the
 * user to log in, and anything else marks the loading view as failed.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.Adapter.CollectionStoreListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullToRefreshLayout;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.model.CollectionStoreModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionListActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;
    private LoadingView loadingView;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullRefreshLayout;
    /**
     * Turns the JSON array in each reply into CollectionStoreModel objects, using a fresh model
     * instance as the template.
     */
    private JSONResolveUtils jsonResolveUtils=new JSONResolveUtils<>();
    // 收藏店铺引列表
    private List<CollectionStoreModel> collectionList;
    private CollectionStoreListAdapter collectionStoreListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        findView();
        initListener();
        initDataAndsetValue();
    }


    private void findView(){
        goback= (ImageView) findViewById(R.id.goback);
        titlename= (TextView) findViewById(R.id.titlename);
        loadingView= (LoadingView) findViewById(R.id.loadingView);
        pullableListView= (PullableListView) findViewById(R.id.pullableListView);
        pullRefreshLayout= (PullToRefreshLayout) findViewById(R.id.pullRefreshLayout);
    }
    private void initDataAndsetValue(){
        // Auto-load, the load-more footer and pull-down are all turned off, so the list changes
        // only through the loads from onCreate and onResume.
        pullableListView.enableAutoLoad(false);
        pullableListView.setLoadmoreVisible(false);
        pullableListView.setCanpulldown(false);
        // The loading view is finished by every reply path except code 301: with 1 when the load
        // succeeds and 0 when it fails.
        loadingView.StartLoading();
        titlename.setText("商家收藏");

        RequestCollectionData();
    }
    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionListActivity.this.finish();
            }
        });

        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CollectionListActivity.this,HomeStoreActivity.class);
                // The store page receives the followed store's did under the key "id".
                intent.putExtra("id",collectionList.get(position).getDid());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list reloads each time the screen comes
        // back to the foreground, for example after returning from a store page.
        RequestCollectionData();
    }

    /**
     * 请求收藏数据
     */
    private void RequestCollectionData(){
        NetUtils.RequestNetWorking("user_info/get_follow", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                // "code" is read before "success", so a reply without it throws before any branch
                // runs.
                int code=jsonobj.getInt("code");
                if (jsonobj.getBoolean("success")) {
                    if (code==1) {
                        JSONObject data=jsonobj.getJSONObject("data");
                        JSONArray list=data.getJSONArray("order");
                        // Rows come from data.order, and a new adapter is built for each load
                        // rather than updating the old one.
                        collectionList= jsonResolveUtils.getDataList(new CollectionStoreModel(),list);
                        collectionStoreListAdapter=new CollectionStoreListAdapter(CollectionListActivity.this,collectionList,R.layout.listitem_collectionstore);
                        pullableListView.setAdapter(collectionStoreListAdapter);
                    }else if (code==0){
                        // A successful reply with code 0 clears the list but still finishes the
                        // loading view as a success; any other code leaves the old rows in place.
                        pullableListView.setAdapter(null);
                    }
                    loadingView.FinishLoading(1,"");
                }else{
                    if (code==301) {
                        // For code 301 only the login dialog is shown, and the loading view is not
                        // finished on this path.
                        CommonUtil.showLoginDialog(CollectionListActivity.this);
                    }else{
                        loadingView.FinishLoading(0,"");
                    }
                }

            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                loadingView.FinishLoading(0,"");
                // The error path also ends the pull-to-refresh state when that layout was found,
                // and marks the loading view as failed.
                if (pullRefreshLayout!=null) {
                    pullRefreshLayout.refreshFinish(0);
                }

            }
        });
    }
}
