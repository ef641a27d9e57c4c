/*
 * Shows a filterable, paged list of stores fetched from the server, with dropdowns for category,
 * sort order and district, plus a two-tab discount selector. Construction picks the city and
 * district. onCreateView then runs initview, which calls initdata and its category request, and
 * that request's success path starts the first store request. Every filter change writes a field
 * and calls RequestStoreData, which resets paging and reloads page 1 with 10 items. Load-more
 * raises pageindex and appends through RequestMoreStoreData until the list reaches the server's
 * row count. A broadcast on the update action re-reads the selected district and city and reloads.
 */
package com.nordevia.quanchenguser.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.StoreListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.activity.HomeStoreActivity;
import com.nordevia.quanchenguser.activity.SearchActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.DropDownList;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.customview.SectionView;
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
 * Holds the filter state (districtid, category_cid, order_by, discount) and paging state
 * (pageindex, hasMoreData, rows) that every store request reads; the annotation silences the lint
 * check against the argument constructor.
 */
@SuppressLint("ValidFragment")
public class BusinessFragment extends Fragment {
    /**
     * Set by the Activity constructor and set again from getActivity() in onCreateView; used for
     * intents, toasts, the adapter and registering the broadcast receiver.
     */
    private Activity context;
    private ImageView business_xiaoxi, business_search;
    private SectionView business_sectionView;
    private StoreListToolBar storeListToolBar;
    private DropDownList dropDownList;
    private PullableListView listView;
    private StoreListAdapter storeListAdapter;
    /**
     * Sort options built in initdata: "id" is the order_by value sent to the server and "name" is
     * the label shown in toolbar slot 2.
     */
    private List<Map<String, String>> mapList;
    /**
     * Children of the selected city, shown in the district dropdown; stays null when no city model
     * is known.
     */
    private List<DistrictModel> districtModelList;
    /**
     * Parsed by getCategoryData or read back from the cache; its first entry is the all-categories
     * item with an empty id.
     */
    private List<CategoryModel> categoryModelList;
    private LoadingView loadingView;
    /**
     * Replaced by each page-1 response and appended to by load-more; item clicks index into it by
     * list position.
     */
    private List<StoreModel> storelist;
    private DistrictModel districtModel;//选中的商圈
    private CityModel cityModel;//选中的城市
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays empty until a district model is known, and is then sent as the "district" parameter.
     */
    private String districtid = "";
    /**
     * The empty string means all categories, matching the id of the first item getCategoryData
     * adds and the reset in onParentListItemClick.
     */
    private String category_cid = "";
    /**
     * "1" matches the first sort option in mapList, so the initial order is the first entry.
     */
    private String order_by = "1";
    /**
     * Sent with every store request; the section view sets it to "1" or "4", and no code here sets
     * it back to "0".
     */
    private String discount = "0";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Total row count from the last page-1 response; load-more compares the size of the growing
     * list against it.
     */
    private int rows;
    /**
     * Committed category label, written back to toolbar slot 1 whenever a dropdown closes or
     * switches, which drops any previewed parent name.
     */
    private String category_name = "全部分类";
    JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();

    /**
     * One-based page number: raised before each load-more request and lowered again when that
     * request fails, so the same page is asked for next time.
     */
    private int pageindex = 1;
    /**
     * Cleared when a response shows all rows are present or the server answers code 0; load-more
     * only requests while it is true.
     */
    private boolean hasMoreData = true;

    /**
     * Broadcast action that makes the receiver in initview reload with the district and city held
     * in StaticDataUtils.
     */
    private final String action = "com.nordevia.quanchenguser.updatehomedata";

    /**
     * getActivity() returns null before the fragment is attached, so context is really set in
     * onCreateView; city and district stay null here, so districtid stays empty and the toolbar
     * shows its default district text.
     */
    public BusinessFragment() {
        context = getActivity();
    }

    /**
     * Takes the city and district from StaticDataUtils; only when the city is missing are both
     * read from the cache entries "cityModel" and "districtModel".
     */
    public BusinessFragment(Activity context) {
        this.context = context;

        cityModel = StaticDataUtils.getCityModel();
        districtModel = StaticDataUtils.getDistrictModel();
        if (cityModel == null) {
            cityModel = (CityModel) MyRequestQueue.aCache.getAsObject("cityModel");
            districtModel = (DistrictModel) MyRequestQueue.aCache.getAsObject("districtModel");
        }
        // Without a district the request parameter stays the empty string.
        if (districtModel != null) {
            districtid = districtModel.getArea_id();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor gets its activity here.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_business, null);
        // Must run after context is assigned, because initview registers the broadcast receiver on
        // it.
        initview(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of initview; each onCreateView registers a new
        // receiver, and this removes it when that view goes away.
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds the three sort options and the district list, then starts the category request, which
     * also triggers the first store load.
     */
    private void initdata() {
        mapList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("id", "1");
        map.put("name", "智能排序");
        mapList.add(map);
        Map<String, String> map1 = new HashMap<>();
        map1.put("id", "2");
        map1.put("name", "离我最近");
        mapList.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("id", "3");
        map2.put("name", "关注最多");
        mapList.add(map2);

        // Without a city, districtModelList stays null and the district dropdown is handed null.
        if (cityModel != null) {
            districtModelList = cityModel.getChild();
        }
        // On failure this request only shows the error state, so no store list loads until the
        // loading view's retry button calls it again.
        RequestCategoryData();
    }

    /**
     * Swaps in the districts of the given city; a null city keeps the previous list.
     */
    private void updatacity(CityModel citym) {
        if (citym != null) {
            districtModelList = citym.getChild();
        }
    }

    /**
     * Binds the views and configures the list, shows the loading state, loads data, labels the
     * district slot, wires listeners and registers the receiver, in that order.
     */
    private void initview(View view) {
        business_xiaoxi = (ImageView) view.findViewById(R.id.business_xiaoxi);
        business_search = (ImageView) view.findViewById(R.id.business_search);
        business_sectionView = (SectionView) view.findViewById(R.id.business_sectionView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        listView = (PullableListView) view.findViewById(R.id.listView3);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia, android.R.color.holo_blue_light, android.R.color.holo_blue_dark, android.R.color.holo_blue_bright);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Auto-load and the load-more footer stay off until a page-1 response shows that more rows
        // exist.
        listView.enableAutoLoad(false);
        listView.setLoadmoreVisible(false);
        storeListToolBar = (StoreListToolBar) view.findViewById(R.id.business_storelist_select);
        dropDownList = (DropDownList) view.findViewById(R.id.dropdownlist);

        // The loading overlay stays until a request callback calls FinishLoading.
        loadingView.StartLoading();

        initdata();
        // Slot 3 of the toolbar holds the district label; a fixed name is used when no district is
        // known.
        if (districtModel != null) {
            storeListToolBar.setText(3, districtModel.getArea_name());
        } else {
            storeListToolBar.setText(3, "屯溪区");
        }

        initListener();


        IntentFilter filter = new IntentFilter(action);
        // Unlike the dropdown and tab paths, this reload does not call StartLoading; it keeps the
        // current category and order and refreshes the district list before requesting.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DistrictModel dm = StaticDataUtils.getDistrictModel();
                storeListToolBar.setText(3, dm.getArea_name());
                districtid = dm.getArea_id();
                cityModel = StaticDataUtils.getCityModel();
                updatacity(cityModel);
                dropDownList.setData(districtModelList);
                // map_x carries the stored "lontitude" value and map_y the "latitude" value, each
                // with a fixed default when the key is absent; the same lookup repeats at every
                // request call.
                RequestStoreData(districtid,
                        MyRequestQueue.token.getString("lontitude", "118.321325"),
                        MyRequestQueue.token.getString("latitude", "29.714476"),
                        category_cid,
                        order_by,
                        "1",
                        "10"
                );
            }
        };
        // Registered on the Activity here and unregistered from the same Activity in onDestroyView.
        context.registerReceiver(broadcastReceiver, filter);
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HomeStoreActivity.class);
                // The position indexes storelist, the list the adapter was built from, and the
                // store's did is passed as the "id" extra.
                intent.putExtra("id", storelist.get(position).getDid());
                startActivity(intent);
            }
        });
        business_sectionView.setOnSelectListener(new SectionView.OnSelectListener() {
            @Override
            public void OnSelect(int index) {
                loadingView.StartLoading();
                // Only indexes 1 and 2 set a discount ("1" and "4") and reload; the reload keeps
                // district, category and order and starts again from page 1.
                switch (index) {
                    case 1:
                        discount = "1";
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                        break;
                    case 2:
                        discount = "4";
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                        break;
                }
            }
        });

        // Retry restarts the whole chain from the category request, which then loads the stores.
        loadingView.setOnButtonClick(new LoadingView.OnButtonClick() {
            @Override
            public void OnClick(View view) {
                loadingView.StartLoading();
                RequestCategoryData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the 1800 ms delay keeps the refresh spinner showing before the
                // toast and before it is stopped.
                if (!NetUtils.isNetworkAvailable(context.getApplicationContext())) {//网络不可用
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1800);//停留时间，毫秒为单位
                } else {
                    // Reloads page 1; RequestStoreData resets paging itself and stops the spinner
                    // in its callbacks.
                    RequestStoreData(districtid,
                            MyRequestQueue.token.getString("lontitude", "118.321325"),
                            MyRequestQueue.token.getString("latitude", "29.714476"),
                            category_cid,
                            order_by,
                            "1",
                            "10"
                    );
                }
            }
        });

        listView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                if (hasMoreData) {
                    // Raised before the request, so after page 1 the first load asks for page 2;
                    // the failure paths in RequestMoreStoreData lower it again.
                    pageindex++;
                    RequestMoreStoreData(districtid,
                            MyRequestQueue.token.getString("lontitude", "118.321325"),
                            MyRequestQueue.token.getString("latitude", "29.714476"),
                            category_cid,
                            order_by,
                            pageindex + "",
                            "10"
                    );
                } else {
                    // Nothing more to fetch: stop the loading indicator and hide the footer.
                    pullableListView.finishLoading();
                    listView.enableAutoLoad(false);
                    listView.setLoadmoreVisible(false);
                }
            }
        });

        dropDownList.setOutsideTouchableMy(true);
        dropDownList.setDropDownListItemClickListener(new DropDownList.DropDownListItemClickListener() {
            @Override
            public void itemClick(List<?> list, AdapterView<?> parent, View view, int position, long id) {
                // One listener serves all three dropdowns, and the item's type chooses the filter:
                // CategoryChildModel for category, Map for sort order, DistrictModel for district.
                Object obj = list.get(position);
                if (obj instanceof CategoryChildModel) {
                    CategoryChildModel model = (CategoryChildModel) obj;
                    storeListToolBar.setText(1, model.getCate_name());
                    category_name = model.getCate_name();
                    String cateid = model.getId();

                    // Reloads only when the choice differs from the current filter; picking the
                    // same item just closes the dropdown below.
                    if (!category_cid.equals(cateid)) {
                        loadingView.StartLoading();
                        category_cid = cateid;
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                    }
                } else if (obj instanceof Map) {
                    // The cast matches the maps built in initdata, whose "id" is the order_by
                    // value.
                    Map<String, String> map = (Map<String, String>) obj;
                    storeListToolBar.setText(2, map.get("name").toString());
                    String orderby = map.get("id").toString();
                    if (!order_by.equals(orderby)) {
                        loadingView.StartLoading();
                        order_by = orderby;
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                    }

                } else if (obj instanceof DistrictModel) {
                    DistrictModel model = (DistrictModel) obj;
                    storeListToolBar.setText(3, model.getArea_name());
                    String distid = model.getArea_id();

                    if (!districtid.equals(distid)) {
                        loadingView.StartLoading();
                        districtid = distid;
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                    }
                }
                // Every item click closes the dropdown and clears the toolbar selection, whether
                // or not a reload started.
                dropDownList.setVisibility(View.GONE);
                storeListToolBar.UnSelect();
            }

            @Override
            public void onParentListItemClick(List<?> list, AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the all-categories item added by getCategoryData and clears the
                // category filter; any other parent only previews its name in slot 1 and leaves
                // the dropdown open for a child pick.
                if (position == 0) {
                    category_name = "全部分类";
                    if (!"".equals(category_cid)) {
                        loadingView.StartLoading();
                        category_cid = "";
                        RequestStoreData(districtid,
                                MyRequestQueue.token.getString("lontitude", "118.321325"),
                                MyRequestQueue.token.getString("latitude", "29.714476"),
                                category_cid,
                                order_by,
                                "1",
                                "10"
                        );
                        storeListToolBar.setText(1, "全部分类");
                    }
                    dropDownList.setVisibility(View.GONE);
                    // Set again outside the check so the label resets even when the filter was
                    // already empty but a parent name was previewed.
                    storeListToolBar.setText(1, "全部分类");
                    storeListToolBar.UnSelect();
                } else {
                    CategoryModel model = (CategoryModel) list.get(position);
                    storeListToolBar.setText(1, model.getCate_name());
                }
            }

            @Override
            public void onClickShadowView(View view) {
                // Tapping the shade dismisses without a choice and restores the committed category
                // name over any previewed parent name.
                storeListToolBar.UnSelect();
                storeListToolBar.setText(1, category_name);
            }
        });

        storeListToolBar.setMyOnClickListener(new StoreListToolBar.MyOnClickListener() {
            @Override
            public void CategoryClick(View view) {
                // getSelected1 is true when this tap opened the category tab; otherwise the
                // dropdown closes and the committed label is restored.
                if (storeListToolBar.getSelected1()) {
                    dropDownList.setData(categoryModelList, true);
                    dropDownList.setVisibility(View.VISIBLE);
                } else {
                    dropDownList.setVisibility(View.GONE);
                    storeListToolBar.setText(1, category_name);
                }
                // Reading the label back after either branch keeps category_name equal to what
                // slot 1 shows.
                category_name = storeListToolBar.getText(1);
            }

            @Override
            public void OrderClick(View view) {
                // Restores slot 1 before another dropdown opens, so a previewed parent name is not
                // left on the toolbar.
                storeListToolBar.setText(1, category_name);
                if (storeListToolBar.getSelected2()) {
                    // The sort maps are shown by their "name" value.
                    dropDownList.setData(mapList, "name");
                    dropDownList.setVisibility(View.VISIBLE);
                } else {
                    dropDownList.setVisibility(View.GONE);
                }
            }

            @Override
            public void DistrictClick(View view) {
                // Same restore as in OrderClick before the district list opens.
                storeListToolBar.setText(1, category_name);
                if (storeListToolBar.getSelected3()) {
                    dropDownList.setData(districtModelList);
                    dropDownList.setVisibility(View.VISIBLE);
                } else {
                    dropDownList.setVisibility(View.GONE);
                }
            }
        });

        business_search.setOnClickListener(onClickListener);
    }

    /**
     * Prepares a fresh page-1 load: page 1, more data assumed, footer and auto-load off until the
     * response shows more rows.
     */
    private void initRefreshStuats() {
        pageindex = 1;
        hasMoreData = true;
        listView.enableAutoLoad(false);
        listView.setLoadmoreVisible(false);
    }

    /**
     * Only the search icon is attached to this listener; it opens the search screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.business_search:
                    intent = new Intent(context, SearchActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    //获取分类数据
    private List<CategoryModel> getCategoryData(JSONArray jsonArray) {
        // Returns null for an empty array; otherwise the list begins with an all-categories item
        // whose id is empty.
        List<CategoryModel> categoryList = null;
        try {
            int mlength = jsonArray.length();
            if (mlength > 0) {
                categoryList = new ArrayList<>();
                CategoryModel cmodel = new CategoryModel();
                cmodel.setId("");
                cmodel.setCate_name("全部分类");
                categoryList.add(cmodel);
                for (int i = 0; i < mlength; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CategoryModel model = new CategoryModel();
                    model.setId(jsonObject.getString("id"));
                    model.setPid(jsonObject.getString("pid"));
                    model.setCate_name(jsonObject.getString("cate_name"));
                    model.setSort_order(jsonObject.getString("sort_order"));
                    // org.json throws when "child" is missing, which ends parsing and returns the
                    // items built so far; an empty child array leaves the parent's child list
                    // null.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("child");

                    List<CategoryChildModel> categoryChildModelList = null;
                    if (jsonArray1 != null) {
                        int slength = jsonArray1.length();
                        if (slength > 0) {
                            categoryChildModelList = new ArrayList<>();
                            // The child list begins with a copy of the parent's id and name, so
                            // picking it filters by the whole parent; a parent with id "5" and two
                            // children gets three entries, ("5", parent name) and then the two
                            // children.
                            CategoryChildModel childModel = new CategoryChildModel();
                            childModel.setId(model.getId());
                            childModel.setCate_name(model.getCate_name());
                            categoryChildModelList.add(childModel);
                            for (int j = 0; j < slength; j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                CategoryChildModel childModel1 = new CategoryChildModel();
                                childModel1.setId(jsonObject1.getString("id"));
                                childModel1.setPid(jsonObject1.getString("pid"));
                                childModel1.setCate_name(jsonObject1.getString("cate_name"));
                                childModel1.setSort_order(jsonObject1.getString("sort_order"));
                                categoryChildModelList.add(childModel1);
                            }
                        }
                    }
                    model.setChildModelList(categoryChildModelList);
                    categoryList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryList;
    }


    //********************网络请求*********************************************

    //商家分类
    private void RequestCategoryData() {
        // Posts to store/seller_category with no parameters; the store request is started before
        // the categories are parsed, so it runs even if parsing fails later.
        NetUtils.RequestNetBeforeLogin("store/seller_category", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                boolean isSuccess = jsonobj.getBoolean("success");
                if (isSuccess) {
                    RequestStoreData(districtid,
                            MyRequestQueue.token.getString("lontitude", "118.321325"),
                            MyRequestQueue.token.getString("latitude", "29.714476"),
                            category_cid,
                            order_by,
                            "1",
                            "10"
                    );
                    JSONArray data = jsonobj.getJSONArray("data");
                    categoryModelList = getCategoryData(data);
                    // Caches the parsed list with 2592000, which is 30 × 24 × 3600, as the
                    // lifetime argument; the failure paths below read this entry back.
                    MyRequestQueue.aCache.put("categoryModelList", (Serializable) categoryModelList, 2592000);
                    storeListToolBar.setCategoryModelList(categoryModelList);
                } else {
                    String output = jsonobj.getString("output");
                    loadingView.FinishLoading(0, "");
                    // On a failed response or a network error, the cached list is used, which may
                    // be null if nothing was cached before.
                    categoryModelList = (List<CategoryModel>) MyRequestQueue.aCache.getAsObject("categoryModelList");
                    storeListToolBar.setCategoryModelList(categoryModelList);
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                loadingView.FinishLoading(0, "");
                categoryModelList = (List<CategoryModel>) MyRequestQueue.aCache.getAsObject("categoryModelList");
                storeListToolBar.setCategoryModelList(categoryModelList);
            }
        });
    }

    //商家lists
    private void RequestStoreData(String district, String map_x, String map_y, String category_cid, String order_by, String page, String size) {
        // Every page-1 load resets paging first; district, category and order come from the
        // arguments, while discount is read from the field.
        initRefreshStuats();
        Map<String, String> map = new HashMap<>();
        map.put("district", district);
        map.put("map_x", map_x);
        map.put("map_y", map_y);
        map.put("category_cid", category_cid);
        map.put("discount", discount);
        map.put("order_by", order_by);
        map.put("page", page);
        map.put("size", size);

        NetUtils.RequestNetBeforeLogin("store/shop_lists", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                boolean isSuccess = jsonobj.getBoolean("success");
                if (isSuccess) {
                    int code = jsonobj.getInt("code");
                    if (code == 1) {
                        JSONObject jsonObject = jsonobj.getJSONObject("data");
                        JSONArray list = jsonObject.getJSONArray("list");
                        rows = jsonObject.getInt("rows");
                        storelist = jsonResolveUtils.getDataList(new StoreModel(), list);

                        // More pages are assumed only when the response holds fewer than rows
                        // items and at least a full page of 10; for example rows 25 with 10
                        // returned enables load-more, while rows 8 with 8 returned clears
                        // hasMoreData.
                        if (storelist.size() < rows && storelist.size() >= 10) {
                            listView.enableAutoLoad(true);
                            listView.setLoadmoreVisible(true);
                        } else {
                            hasMoreData = false;
                        }

                        // A new adapter is built over the new list; load-more later appends to
                        // this same list and notifies this adapter.
                        storeListAdapter = new StoreListAdapter(context, storelist);
                        listView.setAdapter(storeListAdapter);
                        loadingView.FinishLoading(1, "");
                    } else if (code == 0) {
                        // Code 0 clears the list and shows the empty state with its message.
                        listView.setAdapter(null);
                        loadingView.FinishLoading(2, "暂无数据");
                    }
                } else {
                    String output = jsonobj.getString("output");
                    loadingView.FinishLoading(0, "");
                }
                // The refresh spinner stops in every branch of a parsed response; the error
                // listener stops it too.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                loadingView.FinishLoading(0, "");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //商家lists
    private void RequestMoreStoreData(String district, String map_x, String map_y, String category_cid, String order_by, String page, String size) {
        // Unlike RequestStoreData it keeps paging state and appends to storelist, so it needs the
        // list and adapter from an earlier successful page-1 load.
        Map<String, String> map = new HashMap<>();
        map.put("district", district);
        map.put("map_x", map_x);
        map.put("map_y", map_y);
        map.put("category_cid", category_cid);
        map.put("order_by", order_by);
        map.put("discount", discount);
        map.put("page", page);
        map.put("size", size);

        NetUtils.RequestNetBeforeLogin("store/shop_lists", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                boolean isSuccess = jsonobj.getBoolean("success");
                if (isSuccess) {
                    int code = jsonobj.getInt("code");
                    if (code == 1) {
                        JSONArray list = jsonobj.getJSONObject("data").getJSONArray("list");
                        List<StoreModel> modelList = jsonResolveUtils.getDataList(new StoreModel(), list);
                        storelist.addAll(modelList);
                        // Stops once the combined list reaches rows; with rows 25, page 2 brings
                        // the list to 20 and loading continues, then page 3 adds 5 and reaches 25,
                        // so loading stops.
                        if (storelist.size() >= rows) {
                            hasMoreData = false;
                            listView.enableAutoLoad(false);
                            listView.setLoadmoreVisible(false);
                        }
                        storeListAdapter.notifyDataSetChanged();
                    } else if (code == 0) {
                        // Code 0 means the page is empty, so no further pages are requested.
                        hasMoreData = false;
                        listView.enableAutoLoad(false);
                        listView.setLoadmoreVisible(false);
                    }
                } else {
                    // Lowered back so the next load-more asks for the same page; the server's
                    // "output" text is shown as a toast.
                    pageindex--;
                    String output = jsonobj.getString("output");
                    Toast.makeText(context, output, Toast.LENGTH_SHORT).show();
                }
                // Ends the loading indicator after every parsed response, matching the error
                // listener below.
                listView.finishLoading();
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // A network error also rolls the page back so the same page is requested again.
                pageindex--;
                listView.finishLoading();
            }
        });
    }
}
