/*
 * Shows the user's orders in a list with swipe-to-refresh and load-more at the bottom, in pages of
 * 10. The first load, a swipe refresh and any broadcast with the update action all reset paging
 * and call GetOrderData for page 1. That call replaces orderdatas and the adapter. Each scroll to
 * the bottom increments pageindex and calls GetMoreOrderData, which appends to orderdatas. The two
 * callbacks share pageindex, isend and orderdatas, and GetMoreOrderData compares its page with
 * pageindex to drop pages from before a restart. The receiver is registered in initview and
 * unregistered in onDestroy, and tapping a row opens OrderDetailActivity with that order's id.
 */
package com.nordevia.quanchenguser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.OrderListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.model.OrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrdersListActivity extends BaseActivity{

    private PullableListView pullableListView;
    private ImageView goback;
    private TextView titlename,orders_count;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * GetOrderData replaces this list and builds the adapter from it; GetMoreOrderData appends to
     * it and then notifies that adapter.
     */
    private List<OrderModel> orderdatas;//所有数据
    private JSONResolveUtils<OrderModel> jsonResolveUtils = new JSONResolveUtils<>();
    private OrderListAdapter orderListAdapter;
    /**
     * Set once the server's total is reached; while true, a load-more event only closes the
     * footer. Every restart of paging clears it.
     */
    private boolean isend;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Any broadcast with this action reloads the list from page 1.
     */
    private final String action = "com.nordevia.quanchenguser.updateorder";
    //当前页码
    private int pageindex = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initview();
    }

    /**
     * The views must be found before the receiver and listeners are attached, because their
     * callbacks use pullableListView and swipeRefreshLayout. The first page is requested last,
     * after the listeners are in place.
     */
    private void initview() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        orders_count = (TextView) findViewById(R.id.orders_count);
        titlename.setText("我的订单");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright);
        pullableListView = (PullableListView) findViewById(R.id.pullableListView);
        // 实例化广播监听
        IntentFilter filter = new IntentFilter(action);
        // Resets paging exactly as a swipe refresh does: back to page 1, end flag cleared, and
        // footer and auto-load turned back on, since reaching the end earlier switched them off.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //更新订单列表
                pageindex = 1;
                isend = false;
                pullableListView.enableAutoLoad(true);
                pullableListView.setLoadmoreVisible(true);
                GetOrderData("10","1");
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver,filter);
        pullableListView.enableAutoLoad(true);
        pullableListView.setLoadmoreVisible(true);
        initListener();
        GetOrderData("10","1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver!=null){
            //解除绑定广播监听
            unregisterReceiver(broadcastReceiver);
        }

    }

    private void initListener() {
        // 关闭列表的越界滚动效果
        pullableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network no request is sent; after a 1800 ms delay a toast is shown and
                // the spinner stopped.
                if (!NetUtils.isNetworkAvailable(getApplicationContext())) {//当网络未打开时
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrdersListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1800);
                } else {
                    //正常行为
                    pageindex = 1;
                    isend = false;
                    // Re-enabling auto-load and the footer undoes what reaching the end did, so
                    // the reloaded first page can be paged again.
                    pullableListView.enableAutoLoad(true);
                    pullableListView.setLoadmoreVisible(true);
                    GetOrderData("10","1");
                }
            }
        });
        pullableListView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableView) {

                // For example, after the first load pageindex is 1, so the first scroll to the
                // bottom asks for page 2.
                if (!isend){
                    // pageindex is advanced before the request; the failure paths roll it back.
                    pageindex++;
                    GetMoreOrderData(pullableView, "10", "" + pageindex);
                }else {
                    // Already at the end: the footer is closed and hidden and auto-load turned
                    // off, so no request is made.
                    pullableView.finishLoading();
                    pullableView.enableAutoLoad(false);
                    pullableView.setLoadmoreVisible(false);
                }
            }
        });
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into orderdatas, so this relies on orderdatas
                // being the list the adapter shows and on the list having no header rows.
                OrderModel orderModel = orderdatas.get(position);//获取当前的
                Intent intent = new Intent(OrdersListActivity.this,OrderDetailActivity.class);
                intent.putExtra("id",orderModel.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 解析订单列表
     */
    private List<Map<String, String>> getOrderList(JSONArray jsa){
        // Null input gives an empty list. A missing field in an entry jumps to the outer catch, so
        // the entries parsed before it are kept and the rest are dropped.
        List<Map<String, String>> list = new ArrayList<>();
        if (jsa!=null){
            int length = jsa.length();
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                for (int i=0;i<length;i++){
                    Map<String, String> map = new HashMap<>();
                    map.put("id",jsa.getJSONObject(i).getString("id"));
                    map.put("Paid_money",jsa.getJSONObject(i).getString("Paid_money"));
                    map.put("logo_img","http://img.orders.example/"+jsa.getJSONObject(i).getString("logo_img"));
                    map.put("store_name",jsa.getJSONObject(i).getString("store_name"));
                    try {
                        // pay_time is read as seconds, and appending "000" turns it into
                        // milliseconds for the formatter; for example, "12" becomes 12000. A bad
                        // or missing value only leaves pay_time out of that entry's map.
                        String date = jsa.getJSONObject(i).getString("pay_time")+"000";
                        long lt = Long.parseLong(date);
                        String dateTime = df.format(lt);
                        map.put("pay_time",dateTime);
                    }catch (Exception e){

                    }
                    // Unlike pay_time, a missing grade ends the whole loop through the outer
                    // catch.
                    map.put("grade",jsa.getJSONObject(i).getString("grade"));
                    list.add(map);
                }
            }catch (Exception e){

            }
        }
        return list;
    }
    /**
     * 获取订单列表
     */
    private void GetOrderData(final String size,final String page) {
        // Without a network only a toast is shown, and no paging state changes.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {//当网络未打开时
            Toast.makeText(OrdersListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("size",size);
            map.put("page",page);
            NetUtils.RequestNetWorking("user_order/order_lists", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    // code is read on every response but used only when success is false.
                    int code = response.getInt("code");
                    boolean success=response.getBoolean("success");//判断成功与否

                    if (success){
                        JSONObject datajs = response.getJSONObject("data");
                        JSONArray jsonArray = datajs.getJSONArray("order_lists");
                        // row is the server's total order count, not the size of this page; it
                        // drives both the count label and the end check.
                        int row = datajs.getInt("row");
                        if (row==0){
                            orders_count.setText("暂无订单数据");
                        }else {
                            orders_count.setText("共有"+row+"条订单");
                        }
                        // With pages of 10, a total of 10 or fewer fits on page 1, so paging ends
                        // at once; for example, row 7 sets isend and hides the footer.
                        if (row<=10){
                            isend = true;//当数据取完的时候
                            pullableListView.setLoadmoreVisible(false);
                            pullableListView.enableAutoLoad(false);
                        }
                        // A fresh list and adapter replace the old ones, so a refresh throws away
                        // any pages appended earlier.
                        orderdatas = jsonResolveUtils.getDataList(new OrderModel(), jsonArray);
                        //设置适配器
                        orderListAdapter = new OrderListAdapter(OrdersListActivity.this, orderdatas);
                        pullableListView.setAdapter(orderListAdapter);
                    }else {
                        //未得到数据

                        if (code==301){
                            // Code 301 gets the re-login message through ToastUtil; any other
                            // failure shows the server's output text.
                            ToastUtil.toastNeeded("您的账号在其他设备上登录了，请重新登录！");
                        }else {
                            Toast.makeText(OrdersListActivity.this, response.getString("output"), Toast.LENGTH_LONG).show();
                        }
                    }

                    // The spinner is stopped on both success and failure, whether or not a swipe
                    // started this load.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception error) {
                    // On a request error only the toast and spinner are handled; pageindex and
                    // isend keep their values.
                    Toast.makeText(OrdersListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * 获取更多订单列表
     */
    private void GetMoreOrderData(final PullableListView pullableListView ,final String size, final String page) {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {//当网络未打开时
            Toast.makeText(OrdersListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            // No request is sent, so the increment is undone and the footer freed here.
            pageindex--;
            pullableListView.finishLoading();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("size",size);
            map.put("page",page);
            // This is the same endpoint as GetOrderData; page carries the number pageindex was
            // already incremented to.
            NetUtils.RequestNetWorking("user_order/order_lists", map, new NetUtils.OnResponseListener() {
                @Override
                public void onResponse(JSONObject response) throws Exception {
                    // A refresh or reload since this request restarted paging, so its page is dropped.
                    if (!page.equals("" + pageindex)) {
                        pullableListView.finishLoading();
                        return;
                    }
                    boolean success=response.getBoolean("success");//判断成功与否

                    if (success){
                        JSONObject datajs = response.getJSONObject("data");
                        JSONArray jsonArray = datajs.getJSONArray("order_lists");
                        int row = datajs.getInt("row");
                        // New entries are appended to the shared list that the adapter was built
                        // from.
                        List<OrderModel> listdata = jsonResolveUtils.getDataList(new OrderModel(), jsonArray);
                        orderdatas.addAll(listdata);
                        // Paging ends when the loaded count reaches the server total. For example,
                        // with row 23 the loads give 10, 20 and then 23 items, and only the third
                        // stops paging.
                        if (orderdatas.size()>=row){
                            isend = true;//当数据取完的时候
                            pullableListView.setLoadmoreVisible(false);
                            pullableListView.enableAutoLoad(false);
                        }
                        // The adapter is redrawn in place; no new adapter is built.
                        orderListAdapter.notifyDataSetChanged();
                    }else {
                        //未得到数据
                        pageindex--;
                        // The stale check above makes sure page still equals pageindex here, so
                        // this rollback needs no test of its own.
                        Toast.makeText(OrdersListActivity.this,response.getString("output"), Toast.LENGTH_LONG).show();
                    }
                    // Called on both branches, so the footer leaves its loading state whether the
                    // page arrived or not.
                    pullableListView.finishLoading();
                }
            }, new NetUtils.OnErrorListener() {
                @Override
                public void onErrorResponse(Exception error) {
                    // Undoing the increment means the next scroll to the bottom asks for the same
                    // page again (unless paging has restarted since).
                    if (page.equals("" + pageindex)) {
                        pageindex--;
                    }
                    // The footer is released even when the failed request was stale.
                    pullableListView.finishLoading();
                }
            });
        }
    }
}
