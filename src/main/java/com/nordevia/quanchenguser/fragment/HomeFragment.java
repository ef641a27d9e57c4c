/*
 * Builds the home screen: a fixed category grid, an auto-cycling ad banner with three fixed ad
 * slots, a one-row recommendation grid, and two store lists requested with order_by "0" and "1".
 * Loading runs as a chain. RequestStoreData("0") fills the first list and then requests "1"; that
 * response fills the second list and calls RequestData, which loads the ads and recommendations.
 * The district comes from StaticDataUtils, the aCache fallback, the district popup (through a
 * broadcast to the receiver made in findView) or a one-shot location fix. While scrolling, the
 * header holding the two list tabs moves between a container inside the content and a fixed
 * container at the top.
 */
package com.nordevia.quanchenguser.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordevia.quanchenguser.Adapter.HomeCategoryGridAdapter;
import com.nordevia.quanchenguser.Adapter.HomeRecommendationGridAdapter;
import com.nordevia.quanchenguser.Adapter.HomeStoreListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CityUtils;
import com.nordevia.quanchenguser.Utils.IntentUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PermissionManage;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.activity.AboutOurActivity;
import com.nordevia.quanchenguser.activity.CityActivity;
import com.nordevia.quanchenguser.activity.HomeStoreActivity;
import com.nordevia.quanchenguser.activity.MipcaActivityCapture;
import com.nordevia.quanchenguser.activity.SearchActivity;
import com.nordevia.quanchenguser.activity.StoreListActivity;
import com.nordevia.quanchenguser.common.BaiduLocationService;
import com.nordevia.quanchenguser.common.MyApplication;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.HomeListHeader;
import com.nordevia.quanchenguser.customview.ImageCycleView;
import com.nordevia.quanchenguser.customview.LoadingDialog;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.NoScrollListView;
import com.nordevia.quanchenguser.customview.NodataView;
import com.nordevia.quanchenguser.customview.PullableScrollView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.AdInfoModel;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;
import com.nordevia.quanchenguser.model.HomeStoreModel;
import com.nordevia.quanchenguser.model.RecommendationStoreModel;
import com.nordevia.quanchenguser.model.StoreModel;
import com.nordevia.quanchenguser.popupwindow.DistrictPopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PullableScrollView.OnScrollListener so onScroll can pin or unpin the list header.
 * Most view fields are null until findView runs from onCreateView.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements PullableScrollView.OnScrollListener{
    private LinearLayout listheader,headerparent;
    private HomeRecommendationGridAdapter gridAdapter;
    private GridView gridView,categoryGridView;
    private HomeStoreListAdapter storeListAdapter,storeListAdapter2;
    private NoScrollListView listview,listview2;
    /**
     * Empty until initData reads districtModel or a district is chosen. The broadcast receiver
     * treats an empty value as "nothing loaded yet" and reloads without comparing ids.
     */
    private String districtid="";
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    /**
     * Set only by a successful home_basic response in RequestData. The recommendation grid's click
     * positions index into it, so it must be the same list given to gridAdapter.
     */
    private List<RecommendationStoreModel> recommendationlist;
    /**
     * A raw-typed resolver, so the results of getData and getDataList are cast or assigned
     * unchecked at each use.
     */
    private JSONResolveUtils jsonResolveUtils=new JSONResolveUtils<>();
    private List<AdInfoModel> adInfoModelList;
    private ImageCycleView adcycleView;
    private ImageView home_ad1,home_ad2,home_ad3,bar_scan;
    private TextView bar_search,tv_locationsetting,home_morestore;
    /**
     * Back the three fixed ad slots for is_position "1", "2" and "3". insertAD assigns them only
     * when a matching entry arrives, so a slot keeps its old ad if a later response leaves it out.
     */
    private AdInfoModel adInfoModel1,adInfoModel2,adInfoModel3;
    private BaiduLocationService locationService;
    /**
     * Store list for order_by "1". It stays null until the first such response, and secendClick
     * uses that null to decide whether to request it.
     */
    private List<HomeStoreModel> storelist2;
    private Context context;
    private PullableScrollView scrollView;
    /**
     * Holds the most recently started LocationThread. Each location start replaces it.
     */
    private Thread thread;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. mScrollToBottom reposts itself through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Measured height of listheader, refreshed on every pre-draw. onScroll and the tab clicks
     * compare the scroll offset with it to decide whether the header is pinned.
     */
    private int searchLayoutTop;
    private HomeListHeader visiableheader;
    /**
     * Last scroll offset reported to onScroll. The tab clicks read it to decide whether to
     * auto-scroll.
     */
    private int scrollviewY;
    private LinearLayout storelist_visiable_parent;
    private View home_rmtj;
    private NodataView nodataView;
    private LoadingView loadingView;
    private List<CityModel> cityList;
    private CityModel cityModel;
    private DistrictModel districtModel;
    /**
     * Store list for order_by "0", shown in listview. It starts from the cached copy when one
     * exists.
     */
    private List<HomeStoreModel> storelist;
    private BroadcastReceiver broadcastReceiver;
    /**
     * showpupwindow broadcasts this action after a district is picked, and the receiver registered
     * in findView reloads on it.
     */
    private final String action="com.nordevia.quanchenguser.updatehomedata";
    /**
     * Request code for the scanner activity. onActivityResult matches on it.
     */
    private final static int SCANNIN_GREQUEST_CODE = 1;
    private LinearLayout line_ad,scroll_linearlayout;
    /**
     * The two permission request codes differ so onRequestPermissionsResult can tell a camera
     * result from a location result.
     */
    private final static int SCAN_PERMISSION=0x007f;
    private final static int LOCATION_PERMISSION=0x0080;
    /**
     * One map per category: "id" is sent as the "cid" extra on click, and "uri" is a drawable
     * resource id for the adapter.
     */
    private List<ArrayMap<String,Integer>> categoryList;
    private HomeCategoryGridAdapter categoryGridAdapter;
    /**
     * One listener serves the three ad slots, the "more stores" link, search, the location label
     * and scan, and it dispatches on the view id.
     */
    private  View.OnClickListener onClickListener
            =new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.home_ad1:
                    if (adInfoModel1!=null) {
                        // The ad's type field does double duty. "1" means open its web_url in
                        // AboutOurActivity with type "4"; any other value is passed on as the
                        // store id. The next two cases repeat the same rule for slots 2 and 3.
                        String storeid = adInfoModel1.getType();
                        if ("1".equals(storeid)){//表示为H5
                            String weburl=adInfoModel1.getWeb_url();
                            IntentUtil.startActivityForPutTwoString(getActivity(),AboutOurActivity.class,"url",weburl,"type","4");
                        }else {
                            Intent intent = new Intent(context, HomeStoreActivity.class);
                            intent.putExtra("id", storeid);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.home_ad2:
                    if (adInfoModel2!=null) {
                        String storeid = adInfoModel2.getType();
                        if ("1".equals(storeid)){//表示为H5
                            String weburl=adInfoModel2.getWeb_url();
                            IntentUtil.startActivityForPutTwoString(getActivity(),AboutOurActivity.class,"url",weburl,"type","4");
                        }else {
                            Intent intent = new Intent(context, HomeStoreActivity.class);
                            intent.putExtra("id", storeid);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.home_ad3:
                    if (adInfoModel3!=null) {
                        String storeid = adInfoModel3.getType();
                        if ("1".equals(storeid)){//表示为H5
                            String weburl=adInfoModel3.getWeb_url();
                            IntentUtil.startActivityForPutTwoString(getActivity(),AboutOurActivity.class,"url",weburl,"type","4");
                        }else {
                            Intent intent = new Intent(context, HomeStoreActivity.class);
                            intent.putExtra("id", storeid);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.home_morestore:
                    Intent intent=new Intent(context, StoreListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bar_search:
                    Intent searchIntent=new Intent(context, SearchActivity.class);
                    startActivity(searchIntent);
                    break;
                case R.id.tv_locationsetting:
                    // Opens the district popup anchored under this label.
                    showpupwindow();
                    break;
                case R.id.bar_scan://二维码扫描
                    // Disabled so repeated taps cannot start several permission requests or
                    // scanners. It is re-enabled once the scanner starts, on camera refusal, on a
                    // successful scan result, and in onResume.
                    bar_scan.setEnabled(false);
                    getPersimmions();
                    break;

            }
        }
    };
    /**
     * Handles one location fix. It saves the fix to preferences, selects the matching district,
     * reloads, and then unregisters itself, which makes each location start a one-shot request.
     */
    private BDLocationListener mListener=new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a TypeServerError fix skips the update. The dialog is still dismissed
            // below and the service stopped.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                String districtname=location.getDistrict();
                // Values are saved to the token preferences only when a non-empty city is present.
                // Coordinates are stored as strings under "latitude" and "lontitude", the key
                // spellings every reader in this class uses.
                if(location.getCity()!=null&&(!"".equals(location.getCity()))){
                    MyRequestQueue.token.edit().putString("city",location.getCity()).commit();
                    if(location.getDistrict()!=null&&(!"".equals(location.getDistrict()))) {
                        MyRequestQueue.token.edit().putString("district",districtname).commit();//屯溪区
                    }
                    // A coordinate of exactly 0.0 is treated as missing, so the previously saved
                    // value is kept.
                    if(location.getLatitude()!=0.0){
                        MyRequestQueue.token.edit().putString("latitude",location.getLatitude()+"").commit();//29.714476
                    }
                    if(location.getLongitude()!=0.0) {
                        MyRequestQueue.token.edit().putString("lontitude", location.getLongitude()+"").commit();//118.321325
                    }
                }
                // CityUtils.MateDistrict returns a map where key 1 holds the city and key 2 the
                // district matched by name. Those become the global selection, and refreshData
                // reloads using that district's area id.
                if(!TextUtils.isEmpty(districtname)){
                    tv_locationsetting.setText(districtname);
                    Map<Integer,Object> map=CityUtils.MateDistrict(StaticDataUtils.getCityModelList(),districtname);
                    StaticDataUtils.setCityModel((CityModel) map.get(1));
                    StaticDataUtils.setDistrictModel( (DistrictModel) map.get(2));
                    refreshData();
                }else {
                    ToastUtil.toastNeeded("请开启定位权限");
                }
            }
            // The dialog is dismissed one second later, without blocking the thread that delivers
            // the fix (the main thread).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            }, 1000);
            // Stopping right after the first callback keeps the service from delivering further
            // fixes. onDestroy also stops it in case no fix ever arrived.
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }

    };
    /**
     * Each call creates a new dialog and overwrites the field, so callbacks dismiss only the
     * latest one. It cannot be closed by back or an outside touch, only by the network callbacks
     * or the delayed dismissal after a location fix.
     */
    private void ShowLoadingDialog() {
        LoadingDialog.Builder builder=new  LoadingDialog.Builder(context);
        dialog=builder.create(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Starts from the models held in StaticDataUtils. Only when the city list is missing there
     * does it read all four from aCache under "cityList", "cityModel", "districtModel" and
     * "storeList", writing them back so later StaticDataUtils reads see the same objects.
     */
    @SuppressLint("ValidFragment")
    public HomeFragment(Context context){
        this.context=context;
        this.cityList=StaticDataUtils.getCityModelList();
        this.cityModel=StaticDataUtils.getCityModel();
        this.districtModel=StaticDataUtils.getDistrictModel();
        this.storelist=StaticDataUtils.getHomeStoreModelList();
        if(cityList==null){
            this.cityList=(List<CityModel>) MyRequestQueue.aCache.getAsObject("cityList");
            this.cityModel=(CityModel) MyRequestQueue.aCache.getAsObject("cityModel");
            this.districtModel=(DistrictModel) MyRequestQueue.aCache.getAsObject("districtModel");
            this.storelist=(List<HomeStoreModel>)MyRequestQueue.aCache.getAsObject("storeList");
            StaticDataUtils.setCityModel(cityModel);//保存地级区域
            StaticDataUtils.setDistrictModel(districtModel);//保存县级区域
            StaticDataUtils.setCityModelList(cityList);
            StaticDataUtils.setHomeStoreModelList(storelist);
        }
    }
    /**
     * The framework re-creates fragments through a public no-argument constructor. getActivity()
     * is null until the fragment is attached, so context is set again in onCreateView.
     */
    public HomeFragment(){//必须有
        this.context=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor gets its activity here.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Order matters: initData and initListener both use the view fields that findView assigns.
        findView(view);
        initData();
        initListener();
        return view;
    }


    private void findView(View view) {
        loadingView= (LoadingView) view.findViewById(R.id.loadingView);
        home_rmtj = view.findViewById(R.id.home_rmtj);
        // Runs when a district is chosen in the popup. It shows the new name and reloads only when
        // the area id differs from districtid or none was set. For example, with districtid "12",
        // a broadcast for "12" only updates the label, while one for "13" shows the dialog and
        // restarts the load chain.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DistrictModel dm=StaticDataUtils.getDistrictModel();
                // Assumes StaticDataUtils already holds a district. showpupwindow sets it just
                // before sending the broadcast.
                tv_locationsetting.setText(dm.getArea_name());
                String distid=dm.getArea_id();
                if("".equals(districtid)||(!districtid.equals(distid))){
                    districtid=distid;
                    ShowLoadingDialog();
                    RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"0");
                }
            }
        };
        //注册广播接收器
        IntentFilter filter=new IntentFilter(action);
        // Registered with the hosting context on every findView and unregistered in onDestroyView.
        context.registerReceiver(broadcastReceiver,filter);
        nodataView=(NodataView)view.findViewById(R.id.nodataView);
        home_ad1=(ImageView) view.findViewById(R.id.home_ad1);
        home_ad2=(ImageView)view.findViewById(R.id.home_ad2);
        home_ad3=(ImageView) view.findViewById(R.id.home_ad3);
        bar_scan=(ImageView) view.findViewById(R.id.bar_scan);
        tv_locationsetting=(TextView)view.findViewById(R.id.tv_locationsetting);
        bar_search=(TextView)view.findViewById(R.id.bar_search);
        home_morestore=(TextView)view.findViewById(R.id.home_morestore);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // All four refresh colours use the same resource, so the spinner shows a single colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia, R.color.nordevia,R.color.nordevia, R.color.nordevia);//设置刷新的颜色
        scrollView=(PullableScrollView)view.findViewById(R.id.scrollView);
        // The measured height of this view becomes searchLayoutTop, the scroll offset at which the
        // tab header gets pinned.
        listheader=(LinearLayout)view.findViewById(R.id.storelist_header);//搜索栏的容器
        headerparent=(LinearLayout)view.findViewById(R.id.headerparent);
        storelist_visiable_parent=(LinearLayout)view.findViewById(R.id.storelist_visiable_parent);
        scroll_linearlayout=(LinearLayout)view.findViewById(R.id.scroll_linearlayout);
        line_ad=(LinearLayout)view.findViewById(R.id.line_ad);//广告的容器
        // This tab header is moved at runtime between storelist_visiable_parent (inside the
        // scrolled content) and headerparent (fixed at the top).
        visiableheader=(HomeListHeader)view.findViewById(R.id.storelist_visiable);//嵌入可拉动的header到头部的容器
        listview=(NoScrollListView) view.findViewById(R.id.noscrolllistview);
        listview2=(NoScrollListView) view.findViewById(R.id.noscrolllistview2);
        adcycleView=(ImageCycleView) view.findViewById(R.id.viewpager_ad);
        gridView=(GridView) view.findViewById(R.id.line_gridview);

        categoryGridView = (GridView) view.findViewById(R.id.gridview_category);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initData() {
        // Eight fixed categories. Their order is their grid position, and the grid's click handler
        // reads the "id" at the clicked position.
        categoryList = new ArrayList<ArrayMap<String,Integer>>();
        ArrayMap<String,Integer> map = new ArrayMap<String,Integer>();
        map.put("id",15);
        map.put("uri", R.mipmap.home_cyms);
        categoryList.add(map);
        ArrayMap<String,Integer> map1 = new ArrayMap<String,Integer>();
        map1.put("id",64);
        map1.put("uri", R.mipmap.home_xxyl);
        categoryList.add(map1);
        ArrayMap<String,Integer> map2 = new ArrayMap<String,Integer>();
        map2.put("id",94);
        map2.put("uri", R.mipmap.home_mrmf);
        categoryList.add(map2);
        ArrayMap<String,Integer> map3 = new ArrayMap<String,Integer>();
        map3.put("id",76);
        map3.put("uri", R.mipmap.home_shfw);
        categoryList.add(map3);
        ArrayMap<String,Integer> map4 = new ArrayMap<String,Integer>();
        map4.put("id",20);
        map4.put("uri", R.mipmap.home_zjfw);
        categoryList.add(map4);
        ArrayMap<String,Integer> map5 = new ArrayMap<String,Integer>();
        map5.put("id",55);
        map5.put("uri", R.mipmap.home_hqsy);
        categoryList.add(map5);
        ArrayMap<String,Integer> map6 = new ArrayMap<String,Integer>();
        map6.put("id",19);
        map6.put("uri", R.mipmap.home_jdjd);
        categoryList.add(map6);
        ArrayMap<String,Integer> map7 = new ArrayMap<String,Integer>();
        map7.put("id",106);
        map7.put("uri", R.mipmap.home_dfts);
        categoryList.add(map7);
        categoryGridAdapter = new HomeCategoryGridAdapter(context,categoryList);
        categoryGridView.setAdapter(categoryGridAdapter);

        // With no saved district, districtid stays empty and the requests send an empty district.
        if(districtModel!=null){
            districtid=districtModel.getArea_id();
        }
        // With a cached store list it is shown at once without a request. Otherwise the order_by
        // "0" request starts the chain.
        if(storelist!=null){
            storeListAdapter=new HomeStoreListAdapter (context,storelist);
            listview.setAdapter(storeListAdapter);
            listview2.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            scrollView.fullScroll(View.FOCUS_UP);//滚动条跳转到指定的位置
            // The label comes from the district saved by the last location fix, or a built-in
            // default name.
            tv_locationsetting.setText(MyRequestQueue.token.getString("district","屯溪区"));
        }else{
            RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"0");
        }
        // The order_by "1" request is sent in both branches. Its success handler calls
        // RequestData, so the ads and recommendations load even when the store list came from the
        // cache.
        RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"1");
    }

    private void initListener() {
        // Re-reading the height before every draw keeps searchLayoutTop current after layout
        // changes. Returning true lets the draw go ahead.
        ViewTreeObserver observer=listheader.getViewTreeObserver();
        observer.addOnPreDrawListener (new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                searchLayoutTop=listheader.getMeasuredHeight();
                return true;
            }
        });
        // Pull-to-refresh restarts the chain from order_by "0". The spinner stays until
        // RequestData's response, an error, or a failure or no-data branch turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"0");
            }
        });
        scrollView.setOnScrollListener(this);
        // The two tabs switch between listview (order_by "0") and listview2 (order_by "1"). A tab
        // whose list is still null requests it instead of switching. A successful "0" response
        // shows listview itself, but a "1" response only sets listview2's adapter.
        visiableheader.setMyOnClickListener(new HomeListHeader.MyOnClickListener() {
            @Override
            public void firstClick(View v) {
                if(storelist==null){
                    RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"0");
                }else {
                    listview.setVisibility(View.VISIBLE);
                    listview2.setVisibility(View.GONE);
                }
                // While the header is not yet pinned, the view is scrolled down step by step so
                // the chosen list starts at the top of the screen.
                if(scrollviewY<searchLayoutTop){
                    scrollView.post(mScrollToBottom);
                }
            }

            @Override
            public void secendClick(View v) {
                if(storelist2==null){
                    RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"1");
                }else {
                    listview2.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
                if(scrollviewY<searchLayoutTop){
                    scrollView.post(mScrollToBottom);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,HomeStoreActivity.class);
                // Positions match because recommendationlist is the exact list handed to
                // gridAdapter in RequestData.
                intent.putExtra("id",recommendationlist.get(position).getDid());
                startActivity(intent);
            }
        });
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,StoreListActivity.class);
                // The Integer id becomes a String through concatenation, so StoreListActivity
                // receives "cid" as text, for example "15".
                intent.putExtra("cid",categoryList.get(position).get("id")+"");
                startActivity(intent);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,HomeStoreActivity.class);
                // storelist and storeListAdapter are replaced together in RequestStoreData, so a
                // position in listview indexes the current storelist.
                intent.putExtra("id",storelist.get(position).getDid());
                startActivity(intent);
            }
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context,HomeStoreActivity.class);
                intent.putExtra("id",storelist2.get(position).getDid());
                startActivity(intent);
            }
        });
        tv_locationsetting.setOnClickListener(onClickListener);
        home_morestore.setOnClickListener(onClickListener);
        home_ad1.setOnClickListener(onClickListener);
        home_ad2.setOnClickListener(onClickListener);
        home_ad3.setOnClickListener(onClickListener);
        bar_search.setOnClickListener(onClickListener);
        bar_scan.setOnClickListener(onClickListener);
    }
    /**
     * Banner callbacks. A click uses the page position to index adInfoModelList, which holds the
     * same is_position "0" ads passed to setAdResources, and applies the type "1" web-page rule.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(Object info, int position, View imageView) {
            if(adInfoModelList!=null&&adInfoModelList.size()!=0){
                String storeid=adInfoModelList.get(position).getType();
                if ("1".equals(storeid)){//表示为广告里的H5
                    String weburl=adInfoModelList.get(position).getWeb_url();
                    IntentUtil.startActivityForPutTwoString(getActivity(),AboutOurActivity.class,"url",weburl,"type","4");
                }else {
                    Intent intent = new Intent(context, HomeStoreActivity.class);
                    intent.putExtra("id",storeid);
                    startActivity(intent);
                }
            }
        }
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };
    /**
     * Reloads for the district that the location handler just stored globally. It assumes
     * StaticDataUtils holds a non-null district.
     */
    private void refreshData() {
        ShowLoadingDialog();
        DistrictModel dm=StaticDataUtils.getDistrictModel();
        districtid=dm.getArea_id();
        RequestStoreData(districtid,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results are handled. Other request codes fall through untouched.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if(resultCode == Activity.RESULT_OK){
                    bar_scan.setEnabled(true);
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    String str=bundle.getString("result");
                    // The text after the last "/" is taken as the store id. "a/b/123" gives "123",
                    // and text with no "/" gives lastIndexOf -1, so substring(0) keeps the whole
                    // string.
                    int num=str.lastIndexOf("/");
                    String id=str.substring(num+1);
                    Intent intent = new Intent(context, HomeStoreActivity.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPersimmions() {
        // Runtime camera permission is checked only on Android 6.0 (M) and later. Below that,
        // permissions are granted at install, so the scanner starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if(context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.CAMERA);
            }
            // An empty list means the camera is already granted, so the scanner opens without
            // asking. Otherwise the result arrives in onRequestPermissionsResult with
            // SCAN_PERMISSION.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SCAN_PERMISSION);
            }else{
                Intent intent = new Intent();
                intent.setClass(context, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
                bar_scan.setEnabled(true);
            }
        }else {
            Intent intent = new Intent();
            intent.setClass(context, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
            bar_scan.setEnabled(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManage.PersimmionResult reads grantResults and calls PermissionAgreed or
        // PermissionRefused. requestCode, captured as final, selects between starting location and
        // opening the scanner.
        PermissionManage.PersimmionResult(grantResults, new PermissionManage.OnPermissionResult() {
            @Override
            public void PermissionAgreed() {
                switch (requestCode) {
                    case LOCATION_PERMISSION://定位权限的申请返回结果
                        // Location is started through LocationThread on a new thread. The fix
                        // itself arrives in mListener.
                        thread = new Thread(new HomeFragment.LocationThread());
                        thread.start();
                        break;
                    case SCAN_PERMISSION:
                        Intent intent = new Intent();
                        intent.setClass(context, MipcaActivityCapture.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
                        bar_scan.setEnabled(true);
                        break;
                }
            }

            @Override
            public void PermissionRefused() {
                switch (requestCode) {
                    case SCAN_PERMISSION:
                        Toast.makeText(context, "摄像头权限未授权，授权后才能正常使用！", Toast.LENGTH_SHORT).show();
                        bar_scan.setEnabled(true);
                        break;
                    case LOCATION_PERMISSION:
                        Toast.makeText(context, "定位权限未授权，授权后才能正常使用！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
    /**
     * Dims the window to alpha 0.7, then shows the district popup for the current city under the
     * location label. Picking a district stores it and broadcasts the reload, the city button
     * opens CityActivity, and the location button asks for permissions before starting a location
     * fix.
     */
    private void showpupwindow() {
        cityModel=StaticDataUtils.getCityModel();
        WindowManager.LayoutParams params=getActivity().getWindow().getAttributes();
        params.alpha=0.7f;//值，更深
        getActivity().getWindow().setAttributes(params);//此时添加的视图背景已经变灰
        final DistrictPopMenu popMenu=new DistrictPopMenu(getActivity(),tv_locationsetting.getText().toString(),cityModel);
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cityModel.getChild(), the child list of the same city
                // passed to the popup.
                tv_locationsetting.setText(cityModel.getChild().get(position).getArea_name());
                StaticDataUtils.setCityModel(cityModel);//保存地级区域
                StaticDataUtils.setDistrictModel(cityModel.getChild().get(position));//保存县级区域
                // The receiver registered in findView handles this action. It reads the district
                // just stored and compares area ids before reloading.
                Intent intent=new Intent("com.nordevia.quanchenguser.updatehomedata");
                context.sendBroadcast(intent);
                popMenu.dismiss();
            }
        });
        popMenu.setOnCityClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,CityActivity.class);
                startActivity(intent);
                popMenu.dismiss();
            }
        });
        popMenu.setOnLocationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.dismiss();
                // Asks for fine and coarse location plus external storage under
                // LOCATION_PERMISSION. The alreadyPermission callback starts the location thread.
                List<String> reqPermissions = new ArrayList<String>();
                reqPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                reqPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionManage.getPersimmions(getActivity(), reqPermissions, new PermissionManage.OnHasPermission() {
                    @Override
                    public void alreadyPermission(int requestCode) {
                        thread = new Thread(new HomeFragment.LocationThread());
                        thread.start();
                    }
                },LOCATION_PERMISSION);
            }
        });
        popMenu.showAsDropDown(tv_locationsetting);
    }


    /**
     * Registers mListener, applies the service's default options and starts the location service.
     * This runs on its own thread, and getActivity() must still be non-null when it does.
     */
    private class LocationThread implements Runnable{

        @Override
        public void run() {
            locationService=((MyApplication) getActivity().getApplication()).locationService;
            locationService.registerListener(mListener); //注册监听
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start(); //开启定位服务
        }

    }

    /**
     * Scrolls 10 px per step, reposting itself after 1 ms until the offset reaches searchLayoutTop
     * or the content's bottom edge. For example, with searchLayoutTop 300 and scrollY 0 it takes
     * about 30 steps. Nothing scrolls when the content is no taller than the scroll view.
     */
    private Runnable mScrollToBottom = new Runnable() {
        public void run() {
            int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
            int off = scroll_linearlayout.getMeasuredHeight() - scrollView.getHeight();
            if (off > 0) {
                scrollView.scrollBy(0, 10);
                if(scrollView.getScrollY()<searchLayoutTop&&scrollView.getScrollY() + scrollView.getHeight() < scrollViewMeasuredHeight) {
                    mHandler.postDelayed(this, 1);
                }else{
                    Thread.currentThread().interrupt();

                }
            }
        }
    };
    /**
     * Lays the recommendations out in a single row of size columns, each a third of the screen
     * wide. On a 1080 px screen with 5 items, each column is 360 px and the grid is 5*360+3 = 1803
     * px wide. With no items the whole recommendation section home_rmtj is hidden.
     */
    private void setGridView(GridView gv, int size) {
        if (size==0){
            home_rmtj.setVisibility(View.GONE);
        }else {
            home_rmtj.setVisibility(View.VISIBLE);
            final DisplayMetrics dm = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int itemWidth = dm.widthPixels / 3;
            int gridviewWidth = size*itemWidth+3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            gv.setLayoutParams(params);
            gv.setColumnWidth(itemWidth);
            gv.setHorizontalSpacing(5);
            gv.setStretchMode(GridView.NO_STRETCH);
            gv.setNumColumns(size);
        }
    }
    /**
     * Sorts ads by is_position: "0" goes to the banner list, and "1" to "3" go to the fixed slots.
     * The tab header is first returned to its in-content container, matching the scroll position
     * the reload resets to.
     */
    private void insertAD(JSONArray jsonArray) {
        try {
            if(visiableheader.getParent()!=storelist_visiable_parent){
                headerparent.removeView(visiableheader);
                storelist_visiable_parent.addView(visiableheader);
            }
            adInfoModelList=new ArrayList<AdInfoModel>();
            for (int i=0;i<jsonArray.length();i++){
                JSONObject obj=jsonArray.getJSONObject(i);
                String position=obj.getString("is_position");
                if ("0".equals(position)){
                    AdInfoModel model=(AdInfoModel) jsonResolveUtils.getData(AdInfoModel.class,obj);
                    adInfoModelList.add(model);
                }else if("1".equals(position)){
                    adInfoModel1=(AdInfoModel) jsonResolveUtils.getData(AdInfoModel.class,obj);
                }else if("2".equals(position)){
                    adInfoModel2=(AdInfoModel) jsonResolveUtils.getData(AdInfoModel.class,obj);
                }else if("3".equals(position)){
                    adInfoModel3=(AdInfoModel) jsonResolveUtils.getData(AdInfoModel.class,obj);
                }
            }
            // The banner is reset only when at least one position-"0" ad arrived. Otherwise it
            // keeps its previous pages.
            if(adInfoModelList!=null&&adInfoModelList.size()>0){
                adcycleView.setAdResources(adInfoModelList,mAdCycleViewListener,true);
            }
            if(adInfoModel1!=null){
                // The fixed-ad row line_ad is made visible only when slot 1 has an ad.
                line_ad.setVisibility(View.VISIBLE);
                LoadingImage.LoadAdImage(adInfoModel1.getPicture(),home_ad1);
            }
            if(adInfoModel2!=null){
                LoadingImage.LoadAdImage(adInfoModel2.getPicture(),home_ad2);
            }
            if(adInfoModel3!=null){
                LoadingImage.LoadAdImage(adInfoModel3.getPicture(),home_ad3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each JSON entry into a StoreModel. An unparsable fraction_total becomes 0.0, distance
     * gets a "< " prefix, and logo_img gets a fixed URL prefix. Any missing key stops the loop,
     * keeping only the entries built before it, and a null array gives an empty list.
     */
    private List<StoreModel> getStoreList(JSONArray jsa) {
        List<StoreModel> list=new ArrayList<StoreModel>();
        if(jsa!=null){
            for(int i=0,len=jsa.length();i<len;i++){
                try {
                    StoreModel model=new StoreModel();
                    model.setDid(jsa.getJSONObject(i).getString("did"));
                    Float f=0.0f;
                    try {
                        f=Float.parseFloat(jsa.getJSONObject(i).getString("fraction_total"));
                    }catch (Exception e){
                    }
                    model.setFraction_total(f);
                    model.setLogo_img("http://img.storefront.example/"+jsa.getJSONObject(i).getString("logo_img"));//logo_img
                    model.setStatus(jsa.getJSONObject(i).getString("status"));
                    model.setStore_name(jsa.getJSONObject(i).getString("store_name"));
                    model.setAddress(jsa.getJSONObject(i).getString("address"));
                    model.setCategory_cid(jsa.getJSONObject(i).getString("category_cid"));
                    model.setDistance("< "+jsa.getJSONObject(i).getString("distance"));
                    model.setFraction_num(jsa.getJSONObject(i).getString("fraction_num"));
                    model.setMap_x(jsa.getJSONObject(i).getString("map_x"));
                    model.setMap_y(jsa.getJSONObject(i).getString("map_y"));
                    model.setFollow_total(jsa.getJSONObject(i).getString("follow_total"));
                    list.add(model);
                } catch (Exception e) {
                    break;
                }
            }
        }
        return list;
    }
    /**
     * Like getStoreList, but fraction_total stays a string and contact_district and special are
     * read. A missing key likewise ends the list early.
     */
    private List<RecommendationStoreModel> getRecommendationList(JSONArray jsa) {
        List<RecommendationStoreModel> list=new ArrayList<RecommendationStoreModel>();
        if(jsa!=null){
            for(int i=0,len=jsa.length();i<len;i++){
                try {
                    RecommendationStoreModel model=new RecommendationStoreModel();
                    model.setContact_district(jsa.getJSONObject(i).getString("contact_district"));
                    model.setDid(jsa.getJSONObject(i).getString("did"));
                    model.setFraction_total(jsa.getJSONObject(i).getString("fraction_total"));
                    model.setLogo_img("http://img.storefront.example/"+jsa.getJSONObject(i).getString("logo_img"));//logo_img
                    model.setSpecial(jsa.getJSONObject(i).getString("special"));
                    model.setStatus(jsa.getJSONObject(i).getString("status"));
                    model.setStore_name(jsa.getJSONObject(i).getString("store_name"));
                    list.add(model);
                } catch (Exception e) {
                    break;
                }
            }
        }
        return list;
    }
    /**
     * Final link of the load chain: the home_basic request for the district. Code 1 fills the ads,
     * caches the raw store array under "recommenddata" and rebuilds the recommendation grid. Code
     * 0 shows the no-data view. Every response and error closes the dialog and the refresh
     * spinner.
     */
    private void RequestData(String district) {
        System.out.println("=====================+++"+district);
        Map<String,String> map=new HashMap<String,String>();
        map.put("district",district);
        NetUtils.RequestNetBeforeLogin("store/home_basic",map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                if(jsonobj.getBoolean("success")) {
                    int code=jsonobj.getInt("code");
                    if(code==1){
                    JSONObject data = jsonobj.getJSONObject("data");
                    JSONArray store = data.getJSONArray("store");
                        JSONArray adinfo=data.getJSONArray("ad");//广告
                        insertAD(adinfo);
                    MyRequestQueue.aCache.put("recommenddata",store);
                    // The result is assigned to recommendationlist through the raw resolver, so it
                    // is used as RecommendationStoreModel items without a checked cast.
                    recommendationlist=jsonResolveUtils.getDataList(new RecommendationStoreModel(),store);
                    setGridView(gridView,recommendationlist.size());
                    gridAdapter = new HomeRecommendationGridAdapter(context, recommendationlist);
                    gridView.setAdapter(gridAdapter);
                    nodataView.setVisibility(View.GONE);
                    }else if(code==0){
                        nodataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    String output= jsonobj.getString("output");
                    Toast.makeText(context,output,Toast.LENGTH_SHORT).show();
                }
                nodataView.Visible(false);
                if(dialog!=null){
                    dialog.dismiss();
                }
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Sends one home_list request. order_by "0" fills storelist, shows listview, scrolls to the
     * top and requests "1". "1" fills storelist2 and calls RequestData. Coordinates are passed as
     * map_x (longitude) and map_y (latitude).
     */
    private void RequestStoreData(String district,String map_x,String map_y,String order_by) {
        Map<String,String> map=new HashMap<>();
        map.put("district",district);
        map.put("map_x",map_x);
        map.put("map_y",map_y);
        map.put("order_by",order_by);
        NetUtils.RequestNetBeforeLogin("store/home_list",map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                if(jsonobj.getBoolean("success")) {
                    JSONObject data=jsonobj.getJSONObject("data");
                    int code=jsonobj.getInt("code");
                    if(code==1){
                        HomeStoreModel storeModel=new HomeStoreModel();
                    JSONArray store = data.getJSONArray("store");
                        if("0".equals(order_by)){
                            storelist=jsonResolveUtils.getDataList(storeModel,store);
                            storeListAdapter= new HomeStoreListAdapter(context, storelist);
                            listview.setAdapter(storeListAdapter);
                            listview2.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            scrollView.fullScroll(View.FOCUS_UP);//滚动条跳转到指定的位置
                            // The follow-up request re-reads the coordinates from preferences
                            // rather than reusing map_x and map_y.
                            RequestStoreData(district,MyRequestQueue.token.getString("lontitude","118.321325"), MyRequestQueue.token.getString("latitude","29.714476"),"1");
                        }else if("1".equals(order_by)){
                            storelist2=jsonResolveUtils.getDataList(storeModel,store);
                            storeListAdapter2= new HomeStoreListAdapter(context, storelist2);
                            listview2.setAdapter(storeListAdapter2);
                            // The dialog is closed here and again in RequestData's callback. The
                            // refresh spinner is left running until RequestData ends.
                            RequestData(district);
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    }else if(code==0){
                        nodataView.setVisibility(View.VISIBLE);
                        if(swipeRefreshLayout!=null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                } else {
                    String output= jsonobj.getString("output");
                    Toast.makeText(context,output,Toast.LENGTH_SHORT).show();
                    if(swipeRefreshLayout!=null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onResume() {
        // Restarts banner cycling stopped in onPause and re-enables the scan button, in case the
        // scanner returned without RESULT_OK.
        super.onResume();//开启自动轮播
        if (adcycleView != null) {
            adcycleView.startImageCycle();
        }
        if (bar_scan != null) {
            bar_scan.setEnabled(true);
        }
    }
    @Override
    public void onDestroyView() {
        // Pairs with the registration in findView. context is set in onCreateView before findView,
        // so the same context unregisters it.
        super.onDestroyView();
        if(broadcastReceiver!=null){
            context.unregisterReceiver(broadcastReceiver);
        }
    }
    @Override
    public void onDestroy() {
        // Stops banner cycling and the location service, removing mListener in case a location fix
        // never arrived.
        super.onDestroy();//停止自动轮播
        if (adcycleView != null) {
            adcycleView.pushImageCycle();
        }
        if(locationService!=null){
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
    }
    @Override
    public void onPause() {
        // Stops banner cycling while the fragment is not in the foreground.
        super.onPause();//停止自动轮播
        if (adcycleView != null) {
            adcycleView.pushImageCycle();
        }
    }
    /**
     * Pins the tab header once the scroll offset reaches the header height. With searchLayoutTop
     * 400, scrollY 350 keeps it in the content container, while 450 moves it into headerparent at
     * the top. The parent checks avoid removing and re-adding it on every scroll event.
     */
    @Override
    public void onScroll(int scrollY) {
        scrollviewY=scrollY;
        if(scrollY<searchLayoutTop) {
            if(visiableheader.getParent()!=storelist_visiable_parent){
                headerparent.removeView(visiableheader);
                storelist_visiable_parent.addView(visiableheader);
            }
        }else{
            if(visiableheader.getParent()!=headerparent){
                storelist_visiable_parent.removeView(visiableheader);
                headerparent.addView(visiableheader);
            }
        }
    }
}
