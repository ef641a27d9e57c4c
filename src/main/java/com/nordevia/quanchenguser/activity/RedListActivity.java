/*
 * Lists the available red packets in a RecyclerView with swipe-to-refresh, and reloads the list
 * whenever the updatered broadcast arrives. Tapping an item disables the list and asks
 * red/status_red about that packet, sending the district and coordinates. The reply state either
 * opens RedContentActivity for a result, opens it just to view, or shows an error dialog. When a
 * RESULT_CANCELED result comes back, onActivityResult marks the item at the returned index as
 * taken. The receiver is registered in initData and unregistered in onDestroy.
 */
package com.nordevia.quanchenguser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.RecyclerAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.dialog.RedErrorDialog;
import com.nordevia.quanchenguser.model.RedModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description:红包列表
 *
 */

public class RedListActivity extends BaseActivity {

    private ImageView goback;
    private TextView titlename;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Registered in initData and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Replaced on each successful RequestData. Item clicks and returned results index into it by
     * position.
     */
    private List<RedModel> redModelList;
    private RecyclerAdapter recyclerAdapter;

    /**
     * Each broadcast with this action reloads the page held in pageindex.
     */
    private final String action = "com.nordevia.quanchenguser.updatered";
    /**
     * Only RequestMoreData changes this, setting it false on a success with a code other than 1. A
     * refresh sets it back to true.
     */
    private boolean hasData = true;
    private int pageindex = 1; // 用来加载更多的参数


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redlist);

        findView();
        initData();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData. Without it the receiver would outlive
        // the activity.
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * 控件初始化
     */
    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        IntentFilter intentFilter = new IntentFilter(action);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast reloads the current pageindex, which is 1 unless RequestMoreData has
                // changed it.
                RequestData(pageindex);
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);

        titlename.setText("红包专场");
        // A vertical linear layout must be set before an adapter can show rows.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        RequestData(pageindex);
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh waits 1500 ms, then restarts from page 1 and marks more data
                        // as available again.
                        hasData = true;
                        pageindex = 1;
                        RequestData(pageindex);
                    }
                }, 1500);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CANCELED:// 将对应红包标记为已领取
                try {
                    // RESULT_CANCELED marks the item at "index" as taken with state "1". The index falls
                    // back to 0 when absent. Any exception, such as null data or an index outside
                    // the current list, is swallowed and leaves the list unchanged.
                    int index = data.getIntExtra("index", 0);
                    redModelList.get(index).setState("1");
                    recyclerAdapter.notifyItemChanged(index);
                } catch (Exception e) {
                }
                break;
        }
        // The base class still sees every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 红包失败显示弹框
     */
    private void RedFailError(String output) {
        RedErrorDialog.Builder builder = new RedErrorDialog.Builder(RedListActivity.this);
        builder.setMessage(output);
        builder.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(false).show();
    }


    /**
     * 网络请求
     *
     * @param page
     */
    private void RequestData(int page) {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        NetUtils.RequestNetWorking("red/red_lists", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                int code = json.getInt("code");
                boolean success = json.getBoolean("success");
                if (success) {
                    if (code == 1) {
                        // Here "data" is the array itself, with no nested object.
                        JSONArray dataArray = json.getJSONArray("data");
                        JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
                        redModelList = jsonResolveUtils.getDataList(new RedModel(), dataArray);
                        // Each successful load builds a new adapter and binds a new click listener
                        // to it.
                        recyclerAdapter = new RecyclerAdapter(redModelList);
                        recyclerAdapter.setmOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Item views take taps while the list is disabled, so the flag
                                // itself turns a second tap away until the status reply.
                                if (!recyclerView.isEnabled()) {
                                    return;
                                }
                                // The list is disabled until CheckRedStatus gets a reply or an
                                // error, because both callbacks enable it again.
                                recyclerView.setEnabled(false); // 防止多次点击
                                // 检查红包状态
                                String districtID;
                                // An empty GPS district id is sent as "0".
                                if (TextUtils.isEmpty(StaticDataUtils.getGPSdistrictID())) {
                                    districtID = "0";
                                } else {
                                    districtID = StaticDataUtils.getGPSdistrictID();
                                }
                                // area_id becomes "0" when StaticDataUtils.isNoOpened() is true.
                                // The coordinates come from MyRequestQueue.token under the keys
                                // "lontitude" and "latitude", and default to "0".
                                CheckRedStatus(position, redModelList.get(position).getRed_id(), StaticDataUtils.isNoOpened() ? "0" : districtID,
                                        MyRequestQueue.token.getString("lontitude", "0"), MyRequestQueue.token.getString("latitude", "0"));
                            }
                        });
                        recyclerView.setAdapter(recyclerAdapter);
                    }
                } else {
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RedListActivity.this);
                    }
                    // Code 301 opens the login dialog. Every unsuccessful reply clears the list.
                    recyclerView.setAdapter(null);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // A request error shows the network toast and clears the list.
                Toast.makeText(RedListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * 网络请求(加载更多)
     *
     * @param page 当前页数
     */
    private void RequestMoreData(int page) {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
            // Without a network, pageindex is lowered by one before returning.
            pageindex--;
            return;
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        NetUtils.RequestNetWorking("red/red_lists", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                int code = json.getInt("code");
                boolean success = json.getBoolean("success");
                if (success) {
                    if (code == 1) {
                        JSONArray dataArray = json.getJSONArray("data");
                        JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
                        List<RedModel> pageList = jsonResolveUtils.getDataList(new RedModel(), dataArray);
                        // New rows go into the list the adapter already holds, so
                        // notifyDataSetChanged refreshes the view.
                        redModelList.addAll(pageList);
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        // A success with a code other than 1 is read as no more pages.
                        hasData = false;
                    }
                } else {
                    // An unsuccessful reply lowers pageindex by one.
                    pageindex--;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // A request error also lowers pageindex by one.
                pageindex--;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * 检查红包状态
     *
     * @param position currentIndex
     * @param red_id   red_id
     * @param area_id  area_id
     * @param map_x    经度
     * @param map_y    纬度
     */
    private void CheckRedStatus(final int position, final String red_id, final String area_id, final String map_x, final String map_y) {
        // All four values are sent as strings, and the coordinates are passed through as read from
        // storage.
        Map<String, String> map = new HashMap<>();
        map.put("red_id", red_id);
        map.put("area_id", area_id);
        map.put("map_x", map_x);
        map.put("map_y", map_y);
        NetUtils.RequestNetWorking("red/status_red", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject json) throws Exception {
                int code = json.getInt("code");
                boolean success = json.getBoolean("success");
                if (success) {
                    // red_status decides the outcome. State 1 opens the packet with request code
                    // 1, so a cancel result marks it taken. States 5 and 7 open it with isDraw
                    // true and expect no result. States 2, 3 and 6 show fixed messages, and any
                    // other state shows the server's "output" text.
                    int state = json.getJSONObject("data").getInt("red_status");
                    if (state == 1) {
                        Intent intent = new Intent(RedListActivity.this, RedContentActivity.class);
                        intent.putExtra("isDraw", false);
                        intent.putExtra("index", position);
                        intent.putExtra("model", redModelList.get(position));
                        startActivityForResult(intent, 1);
                    } else if (state == 2) {
                        RedFailError("您定位所在位置，无法抢该红包哦！");
                    } else if (state == 5) {
                        Intent intent = new Intent(RedListActivity.this, RedContentActivity.class);
                        intent.putExtra("isDraw", true);
                        intent.putExtra("index", position);
                        intent.putExtra("model", redModelList.get(position));
                        startActivity(intent);
                    } else if (state == 3) {
                        RedFailError("失效红包！");
                    } else if (state == 6) {
                        RedFailError("红包已过期!");
                    } else if (state == 7) {
                        Intent intent = new Intent(RedListActivity.this, RedContentActivity.class);
                        intent.putExtra("isDraw", true);
                        intent.putExtra("index", position);
                        intent.putExtra("model", redModelList.get(position));
                        startActivity(intent);
                    } else {
                        RedFailError(json.getString("output"));
                    }
                } else {
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RedListActivity.this);
                    }
                }
                // The list is enabled again after every reply that parsed, whether or not the
                // check succeeded.
                recyclerView.setEnabled(true);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                Toast.makeText(RedListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                // After a request error, the toast is shown and the list is enabled again so the
                // user can tap once more.
                recyclerView.setEnabled(true);
            }
        });
    }

}
