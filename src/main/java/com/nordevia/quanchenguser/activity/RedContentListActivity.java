/*
 * Shows the draw records of one red packet, named by the "redid" intent extra, in a list with
 * swipe-to-refresh and paged load-more. onCreate binds the views, requests page 1 and then wires
 * the listeners. RequestData replaces the list and its adapter, while RequestMoreData appends a
 * page to that same list, so a load-more only works after a successful first load. The listeners
 * and both request methods share pageindex and hasData: a refresh resets both, load-more raises
 * pageindex before its request, and RequestMoreData lowers it again on any failure. The shown code
 * turns load-more on only when the first page returns at least 20 rows.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.RedDrawListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.model.RedDrawModel;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description:红包详情列表
 *
 */

public class RedContentListActivity extends BaseActivity {

    private ImageView goback;
    private TextView titlename;
    private LinearLayoutManager mLayoutManager;
    private PullableListView pullableListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list held by the adapter. RequestData swaps in a new list and adapter, and
     * RequestMoreData appends to it in place.
     */
    private List<RedDrawModel> redDrawModelList;
    private RedDrawListAdapter redDrawListAdapter;

    /**
     * Becomes false when a load-more reply succeeds with a code other than 1, after which onLoad
     * only closes the footer. A refresh sets it back to true.
     */
    private boolean hasData = true;
    private int pageindex = 1; // 用来加载更多的参数
    /**
     * Read once from the intent and sent as "red_id" on every page request.
     */
    private String redid;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redcontentlist);

        // Views must be bound first, because initData and initListener both use titlename,
        // pullableListView and the refresh layout.
        findView();
        initData();
        initListener();
    }


    /**
     * 控件初始化
     */
    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        pullableListView = (PullableListView) findViewById(R.id.pullableListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        redid = getIntent().getStringExtra("redid");
        titlename.setText("红包详情");

        // Load-more starts off, and RequestData turns it on only for a full first page.
        pullableListView.enableAutoLoad(false);
        pullableListView.setLoadmoreVisible(false);

        RequestData(pageindex, redid);
    }


    /**
     * 监听事件
     */
    private void initListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 1500 ms, then turns off load-more and resets the paging state,
                // so the page-1 reload rebuilds the list from scratch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullableListView.enableAutoLoad(false);
                        pullableListView.setLoadmoreVisible(false);
                        hasData = true;
                        pageindex = 1;
                        RequestData(pageindex, redid);
                    }
                }, 1500);
            }
        });

        pullableListView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(final PullableListView pullableListView) {
                // 加载更多数据
                if (hasData) {
                    // The page is raised before the request, and RequestMoreData undoes it on
                    // failure. For example, if page 2 fails, pageindex returns to 1 and the next
                    // load asks for page 2 again.
                    pageindex++;
                    // The spinner stays on during the delayed load-more and is cleared in every
                    // RequestMoreData callback.
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //请求更多数据
                            RequestMoreData(pageindex, redid);
                        }
                    }, 1500);
                } else {
                    // With no data left, the pending load is closed and the load-more footer is
                    // hidden, so it stops firing.
                    pullableListView.finishLoading();
                    pullableListView.enableAutoLoad(false);
                    pullableListView.setLoadmoreVisible(false);
                }
            }
        });
    }


    /**
     * 网络请求数据
     *
     * @param page
     */
    private void RequestData(int page, String redid) {
        // Without a network, only the spinner is stopped. The current list and adapter stay as
        // they are.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        map.put("red_id", redid);
        // RequestMoreData calls the same endpoint with the same parameters, and only the page
        // differs.
        NetUtils.RequestNetWorking("red/get_red_detail", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                int code = json.getInt("code");
                boolean success = json.getBoolean("success");
                // A success with a code other than 1 changes nothing in the list, but the spinner
                // and loading state are still cleared below.
                if (success) {
                    if (code == 1) {
                        JSONArray dataArray = json.getJSONObject("data").getJSONArray("red");
                        JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
                        redDrawModelList = jsonResolveUtils.getDataList(new RedDrawModel(), dataArray);

                        // A first page of 20 or more rows enables load-more. With 12 rows it stays
                        // off, as initData or the refresh left it.
                        if (redDrawModelList.size() >= 20) {
                            pullableListView.enableAutoLoad(true);
                            pullableListView.setLoadmoreVisible(true);
                        }
                        // A fresh adapter is bound to the new list, and RequestMoreData later
                        // appends through this same adapter field.
                        redDrawListAdapter = new RedDrawListAdapter(RedContentListActivity.this, redDrawModelList, R.layout.listitem_reddraw);
                        pullableListView.setAdapter(redDrawListAdapter);
                    }
                } else {
                    // Code 301 also opens the login dialog. Every unsuccessful reply empties the
                    // list by removing the adapter.
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RedContentListActivity.this);
                    }
                    pullableListView.setAdapter(null);
                }
                swipeRefreshLayout.setRefreshing(false);
                pullableListView.finishLoading();
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // A request error also empties the list, just like an unsuccessful reply.
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
                pullableListView.setAdapter(null);
                swipeRefreshLayout.setRefreshing(false);
                pullableListView.finishLoading();
            }
        });
    }


    /**
     * 网络请求数据(加载更多)
     *
     * @param page 当前页码
     */
    private void RequestMoreData(int page, String redid) {
        // Without a network, the load-more rolls back the page raised in onLoad and closes the
        // footer, so a later load retries the same page.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            pageindex--;
            pullableListView.finishLoading();
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        map.put("red_id", redid);
        NetUtils.RequestNetWorking("red/get_red_detail", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                int code = json.getInt("code");
                boolean success = json.getBoolean("success");
                if (success) {
                    if (code == 1) {
                        JSONArray dataArray = json.getJSONObject("data").getJSONArray("red");
                        JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
                        List<RedDrawModel> pageList = jsonResolveUtils.getDataList(new RedDrawModel(), dataArray);
                        // Rows are appended to the list the adapter already holds, so
                        // notifyDataSetChanged is enough to show them.
                        redDrawModelList.addAll(pageList);
                        redDrawListAdapter.notifyDataSetChanged();
                    } else {
                        // A success with a code other than 1 is read as the end of the data.
                        // pageindex keeps its raised value here.
                        hasData = false;
                    }
                } else {
                    // An unsuccessful reply rolls the page back one step. For code 301 it also
                    // prompts for login.
                    pageindex--;
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RedContentListActivity.this);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
                pullableListView.finishLoading();
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // A request error rolls the page back the same way, without showing a toast.
                pageindex--;
                swipeRefreshLayout.setRefreshing(false);
                pullableListView.finishLoading();
            }
        });
    }

}
