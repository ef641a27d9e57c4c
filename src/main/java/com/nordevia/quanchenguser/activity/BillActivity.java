/*
 * Shows the user's bill list from the "cash/bills" endpoint, ten rows per page, with pull-down
 * refresh and scroll-to-end paging. getBill always starts again from page 1: it resets the paging
 * state, replaces the list and adapter, and stores the server's total in rows. getMoreBill appends
 * the next page to that same list and adapter, so it needs a successful getBill first. pageindex
 * and hasMoreData are shared by both paths and the load listener; pageindex is advanced before a
 * page request and stepped back when that request fails.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.BillListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.model.BillsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillActivity extends BaseActivity {

    private ImageView goback;
    private TextView titlename;
    private PullableListView pullableListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingView loadingView;
    private JSONResolveUtils<BillsModel> jsonResolveUtils = new JSONResolveUtils<>();
    private List<BillsModel> billsModelList;
    private BillListAdapter billListAdapter;
    /**
     * Last page requested, 1-based to match the "page" parameter sent to the server.
     */
    private int pageindex = 1;
    /**
     * Total bill count reported with the first page; the list size is compared against it to
     * decide when paging stops.
     */
    private int rows;
    /**
     * Cleared once the list holds every bill or a page reply has code 0; the load listener then
     * turns auto-load off instead of asking for another page.
     */
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billdetails);
        findView();
        loadData();
        initListener();
    }

    private void findView(){
        goback = (ImageView)findViewById(R.id.goback);
        titlename = (TextView)findViewById(R.id.titlename);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        pullableListView = (PullableListView)findViewById(R.id.pullableListView);
        loadingView = (LoadingView)findViewById(R.id.loadingView);
        titlename.setText("账单");
        //下拉动画颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia,
                android.R.color.holo_green_light, android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light);
    }

    private void loadData(){
        loadingView.StartLoading();
        // Page 1 with size "10"; the threshold of 10 in getBill's paging test assumes this same
        // size.
        getBill(1,"10");
    }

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
                // Without a network the spinner keeps running for 2000 ms and is then stopped with
                // the offline toast, so a pull gives visible feedback instead of ending at once.
                if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (swipeRefreshLayout!= null){
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(BillActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 2000);
                } else {
                    getBill(1,"10");
                }
            }
        });

        pullableListView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                if (hasMoreData){
                    // Advanced before the request; getMoreBill steps it back on an offline check,
                    // an unsuccessful reply or a request error, so the same page is asked for on
                    // the next scroll.
                    pageindex = pageindex+1;
                    getMoreBill(pageindex,"10");
                }else {
                    // Ends the pending load and switches off auto-load and the footer, since every
                    // bill is already listed.
                    pullableListView.finishLoading();
                    pullableListView.enableAutoLoad(false);
                    pullableListView.setLoadmoreVisible(false);
                }
            }
        });
    }


    /**
     * Puts paging back to its start with the load-more footer hidden; getBill turns the footer
     * back on only when its reply shows more pages exist.
     */
    private void initRefreshStuats(){
        pageindex = 1;
        hasMoreData = true;
        pullableListView.enableAutoLoad(false);
        pullableListView.setLoadmoreVisible(false);
    }


    private void getBill(int index, String rows){

        // The reset runs before the network check, so even an offline refresh leaves auto-load off
        // until a later successful load.
        initRefreshStuats();

        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            loadingView.FinishLoading(0,"");
            swipeRefreshLayout.setRefreshing(false);
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("page", "" + index);
            params.put("size", rows);

            NetUtils.RequestNetWorking("cash/bills", params, new NetUtils.OnResponseListener() {

                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {
                    try {
                        int code = jsonObject.getInt("code");

                        if (jsonObject.getBoolean("success")) {

                            if (code == 1) {

                                JSONObject object = jsonObject.getJSONObject("data");
                                JSONArray array = object.getJSONArray("list");
                                // Qualified with BillActivity.this because the String parameter
                                // named rows shadows this int field.
                                BillActivity.this.rows = object.getInt("rows");
                                billsModelList = jsonResolveUtils.getDataList(new BillsModel(), array);

                                // More pages exist only when the first page came back full (at
                                // least 10) and still short of the total. Example: rows = 25 and
                                // 10 items arrive, so paging is enabled; rows = 8 and 8 items
                                // arrive, so hasMoreData becomes false and the footer stays
                                // hidden.
                                if (billsModelList.size() < BillActivity.this.rows && billsModelList.size() >= 10){
                                    pullableListView.enableAutoLoad(true);
                                    pullableListView.setLoadmoreVisible(true);
                                }else {
                                    hasMoreData = false;
                                }

                                // A new adapter over the new list; getMoreBill later appends into
                                // this same list and only notifies this adapter.
                                billListAdapter = new BillListAdapter(BillActivity.this,billsModelList,R.layout.listitem_billdetails);
                                pullableListView.setAdapter(billListAdapter);

                            } else if (code == 0) {
                                ToastUtil.toastNeeded(jsonObject.getString("output"));
                            }

                        } else {
                            // Code 301 on an unsuccessful reply opens the login dialog; other
                            // failure codes show nothing here.
                            if (code == 301) {
                                CommonUtil.showLoginDialog(BillActivity.this);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the spinner and loading view are stopped even
                    // when parsing throws.
                    swipeRefreshLayout.setRefreshing(false);
                    loadingView.FinishLoading(1,"");
                }
            }, new NetUtils.OnErrorListener() {

                @Override
                public void onErrorResponse(Exception e) {
                   loadingView.FinishLoading(0,"");
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void getMoreBill(int index, String rows){

        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            loadingView.FinishLoading(0,"");
            // Same rollback as on a failed request, so the next scroll asks for this page again.
            pageindex = pageindex - 1;
            pullableListView.finishLoading();
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("page", "" + index);
            params.put("size", rows);

            NetUtils.RequestNetWorking("cash/bills", params, new NetUtils.OnResponseListener() {

                @Override
                public void onResponse(JSONObject jsonObject) throws Exception {

                    int code = jsonObject.getInt("code");

                    if (jsonObject.getBoolean("success")) {

                        if (code == 1) {

                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray array = object.getJSONArray("list");

                            List<BillsModel> bills = jsonResolveUtils.getDataList(new BillsModel(), array);
                            // Appends to the list held by the adapter built in getBill, which is
                            // why notifyDataSetChanged below is enough to show the new rows.
                            billsModelList.addAll(bills);

                            // Paging stops once the accumulated count reaches the total. Example:
                            // rows = 25 with pages of 10, 10 and 5 gives 20 after page 2, so
                            // paging continues, and 25 after page 3, which turns it off.
                            if (billsModelList.size() >=  BillActivity.this.rows){
                                hasMoreData = false;
                                pullableListView.enableAutoLoad(false);
                                pullableListView.setLoadmoreVisible(false);
                            }
                            billListAdapter.notifyDataSetChanged();

                        } else if (code == 0) {
                            // Code 0 on a successful reply is treated as no further pages, so
                            // paging stops without stepping pageindex back.
                            hasMoreData = false;
                            pullableListView.enableAutoLoad(false);
                            pullableListView.setLoadmoreVisible(false);
                        }

                    } else {
                        // Steps back so the failed page is requested again on the next scroll.
                        pageindex = pageindex - 1;
                        ToastUtil.toastNeeded(jsonObject.getString("output"));
                    }
                    pullableListView.finishLoading();
                    loadingView.FinishLoading(1,"");
                }
            }, new NetUtils.OnErrorListener() {

                @Override
                public void onErrorResponse(Exception e) {
                    loadingView.FinishLoading(0,"");
                    pageindex = pageindex - 1;
                    pullableListView.finishLoading();
                }
            });
        }
    }
}
