/*
 * Shows a paged list of stores filtered by category, sort order, district and an optional store
 * name passed in by the caller. On create it reads the saved city and district, then asks for the
 * categories. Only a successful category reply starts the first store request. A failed one shows
 * the loading view's error state and falls back to cached categories. Filter picks from the
 * drop-down and pull-to-refresh go through RequestStoreData, which resets paging and replaces the
 * adapter. Pull-up goes through RequestMoreStoreData, which appends to storelist. The two paths
 * share pageindex, hasMoreData, rows and storelist, and a page reply is dropped if pageindex moved
 * after it was sent.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.StoreListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.DropDownList;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.customview.StoreListToolBar;
import com.nordevia.quanchenguser.model.CategoryChildModel;
import com.nordevia.quanchenguser.model.CategoryModel;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;
import com.nordevia.quanchenguser.model.StoreModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表
 * */

public class StoreListActivity extends BaseActivity {
    private ImageView goback;
    private TextView bar_search;
    private LoadingView loadingView;
    private StoreListToolBar storeListToolBar;
    private DropDownList dropDownList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PullableListView pullableListView;
    /**
     * Stays empty unless a saved district is found in initDataAndsetValue or one is picked from
     * the drop-down; it is sent as the "district" request parameter.
     */
    private String district="";
    /**
     * Starts from the "cid" intent extra. The empty string means no category filter, and it
     * matches the id of the "全部分类" entry that getCategoryData puts first.
     */
    private String category_cid="";
    /**
     * Starts at "1", the id of the first sort option in mapList, so the first request uses that
     * option.
     */
    private String order_by ="1";

    private CityModel cityModel;
    private DistrictModel districtModel;
    private String store_name;
    /**
     * Set from the category reply, or from the cache when the request fails. It can be null, and
     * CategoryClick checks for that.
     */
    private List<CategoryModel> categoryModelList;
    private List<Map<String,String>> mapList;
    private List<DistrictModel> districtModelList;
    private JSONResolveUtils<StoreModel> jsonResolveUtils=new JSONResolveUtils<>();
    /**
     * Holds the stores shown; item clicks index it by list position. RequestStoreData replaces it
     * and RequestMoreStoreData appends to it.
     */
    private List<StoreModel> storelist;
    private StoreListAdapter storeListAdapter;
    /**
     * True when the activity was opened with a store name, so tapping the search bar goes back
     * instead of opening a new search.
     */
    private boolean issearch=false;
    /**
     * The page number of the last page loaded or being loaded. RequestStoreData resets it to 1,
     * pull-up adds one before sending, and a failed load-more takes it back.
     */
    private int pageindex = 1;
    private boolean hasMoreData = true;
    /**
     * The total store count the server reports with the first page; the load-more path stops once
     * storelist reaches it.
     */
    private int rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storelist);
        findView();
        initDataAndsetValue();
        initListener();
    }

    private void findView(){
        goback = (ImageView) findViewById(R.id.goback);
        bar_search = (TextView) findViewById(R.id.bar_search);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        pullableListView = (PullableListView) findViewById(R.id.pullableListView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia
                , android.R.color.holo_blue_bright, android.R.color.holo_blue_bright
                , android.R.color.holo_blue_bright);
        storeListToolBar= (StoreListToolBar) findViewById(R.id.business_storelist_select);
        dropDownList= (DropDownList) findViewById(R.id.dropdownlist);

        // A missing extra becomes "" so that later equals() comparisons on category_cid never hit
        // null.
        category_cid = getIntent().getStringExtra("cid");
        if(category_cid == null){
            category_cid= "";
        }

    }

    private void initDataAndsetValue(){
        loadingView.StartLoading();
        cityModel = StaticDataUtils.getCityModel();
        districtModel = StaticDataUtils.getDistrictModel();

        store_name = getIntent().getStringExtra("store_name");
        // Without a saved district only the toolbar label is set, and district stays empty in the
        // requests.
        if(districtModel != null){
            district = districtModel.getArea_id();
            storeListToolBar.setText(3, districtModel.getArea_name());
        }else{
            storeListToolBar.setText(3, "屯溪区");
        }

        // With a store name the search bar shows it and every store request filters by it;
        // otherwise "" is sent.
        if(store_name != null) {
            issearch=true;
            bar_search.setText(store_name);
            bar_search.setVisibility(View.VISIBLE);
        }else
        {
            store_name= "";
        }

        // Three sort options for the order drop-down; the "id" of the chosen map becomes order_by
        // and "name" becomes the toolbar label.
        mapList=new ArrayList<>();
        Map<String,String> map1 =new HashMap<>();
        map1.put("id","1");
        map1.put("name","智能排序");
        mapList.add(map1);
        Map<String,String> map2 =new HashMap<>();
        map2.put("id","2");
        map2.put("name","离我最近");
        mapList.add(map2);
        Map<String,String> map3 =new HashMap<>();
        map3.put("id","3");
        map3.put("name","关注最多");
        mapList.add(map3);

        if(cityModel != null) {
            // This list feeds the district drop-down; it stays null when no city is saved.
            districtModelList = cityModel.getChild();
        }
        pullableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉滑动到边缘的蓝色
        pullableListView.enableAutoLoad(false);//禁用自动上拉加载
        // Load-more starts hidden; RequestStoreData turns it on only when the first page shows
        // more rows remain.
        pullableListView.setLoadmoreVisible(false);

        // Categories are asked for first, and the store list is only requested from this call's
        // success handler.
        RequestCategoryData();
    }


    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode the previous screen is the search, so finishing returns there
                // rather than stacking another SearchActivity.
                if(issearch)
                {
                    finish();
                }else
                {
                    Intent intent = new Intent(StoreListActivity.this,SearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(StoreListActivity.this,HomeStoreActivity.class);
                // The clicked position is used directly as the index into storelist, so the
                // adapter must show storelist in the same order.
                intent.putExtra("id",storelist.get(position).getDid());
                startActivity(intent);
            }
        });

        loadingView.setOnButtonClick(new LoadingView.OnButtonClick() {
            @Override
            public void OnClick(View view) {
                loadingView.StartLoading();
                // Retrying repeats the whole start-up chain, categories first and then stores.
                RequestCategoryData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, a toast is shown after 1800 ms and the refresh spinner is stopped;
                // no request is sent.
                if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Toast.makeText(StoreListActivity.this, getResources().getString(R.string.networktital),
                                    Toast.LENGTH_SHORT).show();
                            if(swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                    }, 1800);
                }else{
                    // A refresh always asks for page "1" with the current filters; the "lontitude"
                    // and "latitude" values come from saved token data, with fixed defaults when
                    // missing.
                    RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                            MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,"1","10");
                }
            }
        });

        pullableListView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                if (hasMoreData) {
                    // The counter moves forward before sending, so from pageindex 1 the request
                    // carries "2". The reply handler compares against this value to spot stale
                    // replies.
                    pageindex++;
                    RequestMoreStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                            MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,  pageindex+"","10");
                } else {
                    // With no more data the pull-up only ends its loading state and hides the
                    // footer.
                    pullableListView.finishLoading();
                    pullableListView.enableAutoLoad(false);//禁用自动上拉加载
                    pullableListView.setLoadmoreVisible(false);
                }
            }
        });

        dropDownList.setOutsideTouchableMy(true);
        dropDownList.setDropDownListItemClickListener(new DropDownList.DropDownListItemClickListener() {


            @Override
            public void itemClick(List<?> list, AdapterView<?> parent, View view, int position, long id) {
                Object item=list.get(position);
                // The clicked item's type tells which drop-down is open: CategoryChildModel for
                // category, Map for sort order and DistrictModel for district.
                if(item instanceof CategoryChildModel)
                {
                    CategoryChildModel categoryChildModel =(CategoryChildModel)item;
                    // The label is updated even when the same entry is picked again. A new request
                    // is only made when the id differs from the current filter.
                    storeListToolBar.setText(1,categoryChildModel.getCate_name());

                    String cateid=categoryChildModel.getId();
                    if(!category_cid.equals(cateid))
                    {
                        loadingView.StartLoading();
                        category_cid = cateid;
                        RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                                MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,"1","10");
                    }
                }else if(item instanceof Map<?,?>)
                {
                    // Items here are the maps from mapList, so "name" and "id" are always present.
                    storeListToolBar.setText(2,((Map) item).get("name").toString());

                    String orderby=((Map) item).get("id").toString();
                    if(!order_by.equals(orderby))
                    {
                        loadingView.StartLoading();
                        order_by=orderby;

                        RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                                MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,"1","10");

                    }
                }else if(item instanceof DistrictModel)
                {
                    DistrictModel model =(DistrictModel)item;
                    storeListToolBar.setText(3,model.getArea_name());

                    String districtid=model.getArea_id();
                    if(!district.equals(districtid))
                    {
                        loadingView.StartLoading();
                        district=districtid;

                        RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                                MyRequestQueue.token.getString("latitude","29.714476"),category_cid, store_name, order_by,"1","10");

                    }
                }
                // Any child pick closes the drop-down and clears the toolbar selection, whether or
                // not a request was made.
                dropDownList.setVisibility(View.GONE);
                storeListToolBar.UnSelect();
            }

            @Override
            public void onParentListItemClick(List<?> list,AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "全部分类" entry that getCategoryData adds at the front. Picking
                // it clears the category filter and closes the list; other positions are not
                // handled here.
                if(position==0)
                {
                    if(!"".equals(category_cid))
                    {
                        loadingView.StartLoading();
                        category_cid="";

                        RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                                MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,"1","10");

                        storeListToolBar.setText(1, "全部分类");
                    }
                    dropDownList.setVisibility(View.GONE);
                    storeListToolBar.UnSelect();
                }

            }

            @Override
            public void onClickShadowView(View view) {
                storeListToolBar.UnSelect();
            }
        });


        storeListToolBar.setMyOnClickListener(new StoreListToolBar.MyOnClickListener() {
            @Override
            public void CategoryClick(View view) {
                // Null if the category request failed and nothing was cached: no drop-down then.
                if(storeListToolBar.getSelected1() && categoryModelList != null)
                {
                    dropDownList.setData(categoryModelList, true);
                    dropDownList.setVisibility(View.VISIBLE);
                }else
                {
                    dropDownList.setVisibility(View.GONE);
                }

            }

            @Override
            public void OrderClick(View view) {
                if(storeListToolBar.getSelected2())
                {
                    // The sort options are shown using the "name" key of each map.
                    dropDownList.setData(mapList,"name");
                    dropDownList.setVisibility(View.VISIBLE);
                }else
                {
                    dropDownList.setVisibility(View.GONE);
                }
            }

            @Override
            public void DistrictClick(View view) {
                if(storeListToolBar.getSelected3())
                {
                    // District items come from the saved city's children.
                    dropDownList.setData(districtModelList);
                    dropDownList.setVisibility(View.VISIBLE);
                }else
                {
                    dropDownList.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Resets paging to page 1 and hides load-more. It runs before each fresh request, so a
     * load-more reply still in flight no longer matches pageindex and is dropped.
     */
    private void initRefreshStuats() {
        pageindex = 1;
        hasMoreData = true;
        pullableListView.enableAutoLoad(false);//禁用自动上拉加载
        pullableListView.setLoadmoreVisible(false);
    }

    /**
     * Turns the category JSON into the drop-down list. An empty array gives null, not an empty
     * list. Otherwise an "all" entry with id "" comes first, followed by each category in server
     * order. A category with children also gets a copy of itself, with its own id and name, as its
     * first child, so picking it filters by the parent id. If a JSONException occurs partway, the
     * entries parsed before it are still returned.
     */
    private List<CategoryModel> getCategoryData(JSONArray jsonArray){
        List<CategoryModel> categoryList=null;
        try {
            int mlength= jsonArray.length();
            if(mlength>0)
            {
                categoryList=new ArrayList<>();
                CategoryModel allCategory = new CategoryModel();
                allCategory.setId("");
                allCategory.setCate_name("全部分类");
                categoryList.add(allCategory);

               for (int i=0;i<mlength;i++)
               {
                   JSONObject jsonObject= jsonArray.getJSONObject(i);
                   CategoryModel categoryModel = new CategoryModel();
                   categoryModel.setId(jsonObject.getString("id"));
                   categoryModel.setPid(jsonObject.getString("pid"));
                   categoryModel.setCate_name(jsonObject.getString("cate_name"));
                   categoryModel.setSort_order(jsonObject.getString("sort_order"));

                   // A category without "child" is kept, with no children.
                   JSONArray childArray=jsonObject.optJSONArray("child");
                   List<CategoryChildModel> categoryChildModelList=null;
                   // A missing or empty "child" array leaves the child list null rather than
                   // empty.
                   if(childArray != null) {
                       int slength = childArray.length();
                       if (slength > 0) {
                           categoryChildModelList = new ArrayList<>();
                           CategoryChildModel parentAsChild = new CategoryChildModel();
                           parentAsChild.setId(categoryModel.getId());
                           parentAsChild.setCate_name(categoryModel.getCate_name());
                           categoryChildModelList.add(parentAsChild);

                           for (int j = 0; j < slength; j++) {
                               JSONObject childJson = childArray.getJSONObject(j);
                               CategoryChildModel categoryChildModel = new CategoryChildModel();
                               categoryChildModel.setId(childJson.getString("id"));
                               categoryChildModel.setPid(childJson.getString("pid"));
                               categoryChildModel.setCate_name(childJson.getString("cate_name"));
                               categoryChildModel.setSort_order(childJson.getString("sort_order"));
                               categoryChildModelList.add(categoryChildModel);
                           }
                       }
                   }
                   categoryModel.setChildModelList(categoryChildModelList);
                   categoryList.add(categoryModel);
               }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    private void RequestCategoryData(){
        NetUtils.RequestNetBeforeLogin("store/seller_category", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {

                boolean result=jsonobj.getBoolean("success");
                if(result)
                {
                    // The store request is sent as soon as success is true, before the categories
                    // are parsed.
                    RequestStoreData(district, MyRequestQueue.token.getString("lontitude","118.321325"),
                            MyRequestQueue.token.getString("latitude","29.714476"), category_cid, store_name, order_by,"1","10");
                    JSONArray jsonArray=jsonobj.getJSONArray("data");
                    categoryModelList=getCategoryData(jsonArray);
                    // The parsed list is cached under "categoryModelList", so a later failed
                    // category request can still fill the toolbar.
                    MyRequestQueue.aCache.put("categoryModelList",(Serializable)categoryModelList,2592000);//保存本地
                    storeListToolBar.setCategoryModelList(categoryModelList);
                }else
                {
                    jsonobj.getString("output");
                    // On a failed reply the store list is not requested, and the loading view goes
                    // to its error state, from which its button retries.
                    loadingView.FinishLoading(0,"");
                    // The cached list may be absent, in which case categoryModelList ends up null.
                    categoryModelList= (List<CategoryModel>) MyRequestQueue.aCache.getAsObject("categoryModelList");
                    storeListToolBar.setCategoryModelList(categoryModelList);
                }
            }

        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                loadingView.FinishLoading(0,"");
                categoryModelList= (List<CategoryModel>) MyRequestQueue.aCache.getAsObject("categoryModelList");
                storeListToolBar.setCategoryModelList(categoryModelList);

            }
        });

    }

    /**
     * Loads page one for the given filters and replaces the whole list. A successful code 1 reply
     * builds a new adapter. Any other code clears the adapter and shows "暂无数据". An unsuccessful
     * reply or a network error shows the error state. Every path stops the refresh spinner.
     */
    private void RequestStoreData(String district,String map_x,String map_y,String category_cid,String store_name,
                                  String order_by,String page,String size){
        initRefreshStuats();
        Map<String,String > map =new HashMap<>();
        map.put("district",district);
        map.put("map_x",map_x);
        map.put("map_y",map_y);
        map.put("category_cid",category_cid);
        map.put("store_name",store_name);
        map.put("order_by",order_by);
        map.put("page",page);
        map.put("size",size);
        NetUtils.RequestNetBeforeLogin("store/shop_lists", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                int code=jsonobj.getInt("code");

                boolean result=jsonobj.getBoolean("success");
                if(result)
                {
                    if(code==1)
                    {
                        JSONObject jsonObject=jsonobj.getJSONObject("data");
                        JSONArray mjsonarray=jsonObject.getJSONArray("list");
                        // rows is the server's total across all pages, kept for the load-more
                        // checks.
                        rows = jsonObject.getInt("rows");
                        storelist=jsonResolveUtils.getDataList(new StoreModel(),mjsonarray);
                        // Load-more is enabled only when this page is full and more rows remain.
                        // For example, rows 25 with 10 stores enables it; rows 8 with 8 stores, or
                        // a page with fewer than 10, sets hasMoreData false.
                        if (storelist.size()<rows && storelist.size()>=10) {
                            pullableListView.enableAutoLoad(true);
                            pullableListView.setLoadmoreVisible(true);
                        } else {
                            hasMoreData = false;//没有更多数据
                        }
                        // A fresh adapter over the new storelist replaces the old one instead of
                        // notifying it, so results from earlier filters disappear.
                        storeListAdapter=new StoreListAdapter(StoreListActivity.this,storelist);
                        pullableListView.setAdapter(storeListAdapter);
                        loadingView.FinishLoading(1,"");
                    }else
                    {
                        pullableListView.setAdapter(null);
                        loadingView.FinishLoading(2,"暂无数据");
                    }
                }else
                {
                    loadingView.FinishLoading(0,"");
                }
                // The spinner is stopped after every reply, not only pull-to-refresh ones, since
                // filter changes share this method.
                if(swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                loadingView.FinishLoading(0,"");
                if(swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }


    /**
     * Loads the next page with the same filters and appends it to storelist. page is final so the
     * reply handlers can compare it with pageindex when they run.
     */
    private void RequestMoreStoreData(String district,String map_x,String map_y,String category_cid,String store_name,
                                  String order_by,final String page,String size){
        Map<String,String > map =new HashMap<>();
        map.put("district",district);
        map.put("map_x",map_x);
        map.put("map_y",map_y);
        map.put("category_cid",category_cid);
        map.put("store_name",store_name);
        map.put("order_by",order_by);
        map.put("page",page);
        map.put("size",size);
        NetUtils.RequestNetBeforeLogin("store/shop_lists", map, new NetUtils.OnResponseListener() {
            @Override
                public void onResponse(JSONObject jsonobj) throws Exception {
                // A filter change or refresh since this request restarted paging, so its page is
                // dropped.
                if(!page.equals(pageindex+"")) {
                    pullableListView.finishLoading();
                    return;
                }

                boolean result=jsonobj.getBoolean("success");
                if(result)
                {
                    int code=jsonobj.getInt("code");
                    if(code == 1)
                    {
                        JSONObject jsonObject=jsonobj.getJSONObject("data");
                        JSONArray mjsonarray=jsonObject.getJSONArray("list");
                        List<StoreModel> list= jsonResolveUtils.getDataList(new StoreModel(),mjsonarray);
                        storelist.addAll(list);
                        // Paging stops once the appended total reaches rows. For example, with
                        // rows 25, pages of 10, 10 and 5 make 25, and auto-load is turned off.
                        if (storelist.size() >= rows) {
                            hasMoreData = false;//没有更多数据
                            pullableListView.enableAutoLoad(false);// 禁用自动上拉加载
                            pullableListView.setLoadmoreVisible(false);// 提示没有更多数据

                        }
                        storeListAdapter.notifyDataSetChanged();
                    }else if(code == 0) {
                        hasMoreData = false;
                        pullableListView.enableAutoLoad(false);// 禁用自动上拉加载
                        pullableListView.setLoadmoreVisible(false);// 提示没有更多数据
                    }

                }else
                {
                    // The counter is moved back so the next pull asks for the same page again.
                    pageindex--;
                    Toast.makeText(StoreListActivity.this, jsonobj.getString("output"),Toast.LENGTH_SHORT).show();
                }
                pullableListView.finishLoading();

            }

        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // The counter is only moved back if no reset happened since this request;
                // otherwise it is left alone.
                if(page.equals(pageindex+"")) {
                    pageindex--;
                }
                pullableListView.finishLoading();
            }
        });
    }

}
