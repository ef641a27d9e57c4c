/*
 * Shows one store's comments in a pull-to-refresh list with three tabs: all, good and bad. It also
 * has a follow button for the store. initview reads the store id and follow flag from the intent,
 * clears the three cached comment arrays and requests page 1 of type "0". Each tab click either
 * rebuilds the list from that type's cached array or requests page 1 again. RequestCommentData
 * replaces the list and caches the first page, while RequestMoredata appends later pages to both
 * the list and the cached array. Both share pageindex, hasMoreData, rows and type with the
 * listeners. The follow button first checks login through "user/login_validation", then calls
 * "store/shop_follow" or opens LoginActivity.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.CommemtListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.customview.StoreListToolBar;
import com.nordevia.quanchenguser.model.CommentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCommentListActivity extends BaseActivity{

    /**
     * List the adapter shows. It is replaced by a first-page response or a cached tab, and
     * RequestMoredata appends to it in place, so that method needs it to be non-null.
     */
    private  List<CommentModel> commentModelList;
    private CommemtListAdapter commemtListAdapter;

    private TextView storehome_name;
    private CircleImageView storehome_logo;
    private ImageView storehome_shares;
    private ImageView storehome_collect;
    private RatingBar comment_fractiontotal_ratingbar;
    private TextView storehome_contact_district;
    private TextView storehome_time;
    private TextView storehome_discount;
    private  LoadingView loadingView;
    private StoreListToolBar storeListToolBar;
    private ImageView goback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PullableListView pullableListView;
    private TextView  comment_fraction_num;
    private TextView  comment_fraction_total_tv;
    /**
     * Turns a JSONArray from the server or the cache into a list of CommentModel.
     */
    private JSONResolveUtils jsonResolveUtils=new JSONResolveUtils<CommentModel>();
    private String type="0"; //0 全部评论,1为好评，3为差评
    /**
     * Page number of the last page asked for. A load-more raises it before its request and lowers
     * it again when that request fails, and initRefreshStuats puts it back to 1.
     */
    private int pageindex=1;   //分页Index//
    /**
     * Set false when the first page already covers every row, the first page has fewer than 10
     * items, the appended total reaches rows, or a load-more gets code 0.
     */
    private boolean hasMoreData = true; //是否还有更多数据
    private String id;
    private int is_follow;
    /**
     * Total count the server reports for the current type, taken from the first-page response and
     * compared with the list size in RequestMoredata.
     */
    private int rows;//总行数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        initview();
    }

    private void initview(){
        // Sent as "did" in both the comment and follow requests.
        id=getIntent().getStringExtra("id");
        // Any value but "1", including a missing extra, counts as not followed, and the layout's
        // default icon stays.
        is_follow="1".equals(getIntent().getStringExtra("is_follow"))?1:0;  // 1为已经收藏，0为未收藏//
        goback=(ImageView)findViewById(R.id.goback);
        storehome_name=(TextView)findViewById(R.id.storehome_name);

        storehome_shares = (ImageView) findViewById(R.id.paypage_shares);
        storehome_collect=(ImageView)findViewById(R.id.storehome_collect);
        // 判断是否收藏//
        if (is_follow==1){
            storehome_collect.setImageResource(R.mipmap.storehome_collect_yes);
        }
        storehome_logo=(CircleImageView)findViewById(R.id.paypage_logo);
        storehome_contact_district = (TextView) findViewById(R.id.storehome_contact_district);
        storehome_time = (TextView) findViewById(R.id.paypage_time);
        storehome_discount=(TextView)findViewById(R.id.storehome_discount);
        comment_fraction_num=(TextView)findViewById(R.id.comment_fraction_num);
        comment_fraction_total_tv=(TextView)findViewById(R.id.comment_fraction_total_tv);
        comment_fractiontotal_ratingbar=(RatingBar)findViewById(R.id.comment_fractiontotal_ratingbar);
        loadingView=(LoadingView)findViewById(R.id.loadingView);
        storeListToolBar=(StoreListToolBar)findViewById(R.id.storeListToolBar);
        pullableListView=(PullableListView)findViewById(R.id.pullableListView);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nordevia,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright,android.R.color.holo_blue_bright);
        // Load-more stays off until a first-page response shows there are more rows than were
        // delivered.
        pullableListView.enableAutoLoad(false);
        pullableListView.setLoadmoreVisible(false);

        initListener();
        loadingView.StartLoading();
        // Cache keys do not include the store id, so clearing them here stops a tab click from
        // reusing arrays cached by an earlier visit to this screen.
        MyRequestQueue.aCache.remove("commentlist");
        MyRequestQueue.aCache.remove("commentlist_good");
        MyRequestQueue.aCache.remove("commentlist_no");
        // Page 1 with 15 rows per page; the same arguments are used for refresh and for every
        // uncached tab.
        RequestCommentData(id,type,"1","1","15");
    }

    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreCommentListActivity.this.finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no request is made: after 1800 ms a toast is shown and the spinner is
                // stopped.
                if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(StoreCommentListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1800);
                } else {
                    // A refresh restarts at page 1 for the current tab, because RequestCommentData
                    // resets the paging state.
                    RequestCommentData(id,type,"1","1","15");
                }

            }
        });
        pullableListView.setOnLoadListener(new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                // pageindex is raised before the request so the response can check it is still
                // current. For example, after the first page, the first load-more asks for "2".
                if (hasMoreData == true) {
                    pageindex++;
                    RequestMoredata(id,type,"1",""+pageindex,"15");
                } else {

                    // Stops the footer spinner even though no request was made.
                    pullableListView.finishLoading();
                    pullableListView.enableAutoLoad(false); //去掉自动加载
                    pullableListView.setLoadmoreVisible(false); //去掉底部的加载提示框

                }

            }
        });
        storeListToolBar.setMyOnClickListener(new StoreListToolBar.MyOnClickListener() {
            @Override
            public void CategoryClick(View view) {
                // Does nothing when the toolbar's selected item is already 1; the other two
                // handlers check 2 and 3 the same way.
                if (storeListToolBar.getSelectItem()!=1){
                    loadingView.StartLoading();
                    // The field follows the tab whether or not it is cached, so a refresh or a
                    // load-more and its cache key use the new tab; paging starts over either way.
                    type="0";
                    JSONArray cached=MyRequestQueue.aCache.getAsJSONArray("commentlist");
                    if(cached!=null){
                        // Resets paging and hides load-more, so a list rebuilt from cache cannot
                        // page further until a refresh.
                        initRefreshStuats();
                        commentModelList=jsonResolveUtils.getDataList(new CommentModel(),cached);
                        commemtListAdapter=new CommemtListAdapter(StoreCommentListActivity.this,commentModelList);
                        pullableListView.setAdapter(commemtListAdapter);
                        // Passes 1 on every path that shows a list; the network error path passes
                        // 0.
                        loadingView.FinishLoading(1,"");
                    }else {
                        // No cached array exists on a first visit to the tab or after its
                        // ten-minute lifetime, so page 1 is fetched.
                        RequestCommentData(id,type,"1","1","15");
                    }

                }
            }
            @Override
            public void OrderClick(View view) {
                if (storeListToolBar.getSelectItem()!=2){
                    loadingView.StartLoading();
                    // "1" selects good comments; the bad-comment tab below uses "3".
                    type="1";
                    JSONArray cached=MyRequestQueue.aCache.getAsJSONArray("commentlist_good");
                    if(cached!=null){
                        initRefreshStuats();
                        commentModelList=jsonResolveUtils.getDataList(new CommentModel(),cached);
                        commemtListAdapter=new CommemtListAdapter(StoreCommentListActivity.this,commentModelList);
                        pullableListView.setAdapter(commemtListAdapter);
                        loadingView.FinishLoading(1,"");
                    }else {
                        RequestCommentData(id,type,"1","1","15");

                    }

                }
            }
            @Override
            public void DistrictClick(View view) {
                if (storeListToolBar.getSelectItem()!=3){
                    loadingView.StartLoading();
                    type="3";
                    JSONArray cached=MyRequestQueue.aCache.getAsJSONArray("commentlist_no");
                    if(cached!=null){
                        initRefreshStuats();
                        commentModelList=jsonResolveUtils.getDataList(new CommentModel(),cached);
                        commemtListAdapter=new CommemtListAdapter(StoreCommentListActivity.this,commentModelList);
                        pullableListView.setAdapter(commemtListAdapter);
                        loadingView.FinishLoading(1,"");
                    }else {
                        RequestCommentData(id,type,"1","1","15");
                    }

                }
            }
        });
        storehome_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps do not send overlapping requests; the login and follow
                // callbacks enable it again.
                storehome_collect.setEnabled(false);
                RequestLoginStuts2();
            }
        });
    }

   /**
    * Called before each first-page request and each cached tab, so a pending load-more sees a page
    * number that no longer matches.
    */
   private void initRefreshStuats(){
       pageindex=1;
       hasMoreData=true;
       pullableListView.enableAutoLoad(false);
       pullableListView.setLoadmoreVisible(false);
   }


    /**
     * The string arguments go into the request map unchanged. is_page is always "1" and size is
     * always "15" in this class.
     */
    private void  RequestCommentData(String did,String type,String is_page,String page,String size){
        // Resetting first also guards against stale pages. If a load-more for page "2" is still
        // pending, pageindex is now 1, so that response is dropped.
        initRefreshStuats();
        Map<String,String> map=new HashMap<String, String>();
        map.put("did",did);
        // Falls back to "0" when no uid is stored, so the request is also made before login.
        map.put("uid", MyRequestQueue.token.getString("uid","0"));
        map.put("type",type);
        map.put("is_page",is_page);
        map.put("page",page);
        map.put("size",size);
        // 调用网络请求方法(url,map,Response成功返回监听,Response错误返回监听)//

        NetUtils .RequestNetBeforeLogin("store/shop_comment", map, new NetUtils.OnResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonobj) throws Exception {
                            int code=jsonobj.getInt("code");
                        if (jsonobj.getBoolean("success")==true){
                            if (code==1){
                                JSONArray commentArray=jsonobj.getJSONObject("data").getJSONArray("comment");
                                rows=jsonobj.getJSONObject("data").getInt("rows");
                                commentModelList=jsonResolveUtils.getDataList(new CommentModel(),commentArray);
                                // Paging is turned on only when the first page has at least 10
                                // items and fewer than rows. For example, 15 of 40 turns it on,
                                // while 15 of 15 or 8 of 8 sets hasMoreData false.
                                if (commentModelList.size()<rows&&commentModelList.size()>=10) {
                                    pullableListView.enableAutoLoad(true);
                                    pullableListView.setLoadmoreVisible(true);

                                }  else{
                                    hasMoreData = false;
                                }
                                // 缓存数据//
                                // 10*60*1000 = 600000 is passed as the entry lifetime. A tab
                                // click within that time reuses this array without a request.
                                MyRequestQueue.aCache.put(cacheKey(type),commentArray,10*60*1000);

                }else if (code==0){
                                commentModelList=null;
                            }
                            // A new adapter is built because the list object was replaced, not
                            // changed in place.
                            commemtListAdapter=new CommemtListAdapter(StoreCommentListActivity.this,commentModelList);
                            pullableListView.setAdapter(commemtListAdapter);
                            loadingView.FinishLoading(1,"");

                    }else{
                            jsonobj.getString("output");
                            // When success is false, an empty list is shown instead of the
                            // previous one.
                            commentModelList=new ArrayList<CommentModel>();
                            commemtListAdapter=new CommemtListAdapter(StoreCommentListActivity.this,commentModelList);
                            pullableListView.setAdapter(commemtListAdapter);
                            loadingView.FinishLoading(1,"");
                        }

                            // Runs after every parsed response, whether the request came from a
                            // pull-to-refresh or not.
                            if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                    }
                }
                , new NetUtils.OnErrorListener() {

                    @Override
                    public void onErrorResponse(Exception e) {
                        // On a network error the previous list and adapter are left as they were.
                        loadingView.FinishLoading(0,"");
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });



    }


    /** The cache key of a comment tab's list: "0" all, "1" good, any other type bad. */
    private static String cacheKey(String type) {
        return "0".equals(type)?"commentlist":("1".equals(type)?"commentlist_good":"commentlist_no");
    }

    /*
   * 分页  如果滚动到最后一位没数据了结束加载//
   *
   * */

    private void RequestMoredata(String did,String type,String is_page,final String page,String size) {
        Map<String,String> map=new HashMap<String, String>();
        map.put("did",did);
        map.put("uid", MyRequestQueue.token.getString("uid","0"));
        map.put("type",type);
        map.put("is_page",is_page);
        map.put("page",page);
        map.put("size",size);

        NetUtils.RequestNetBeforeLogin("store/shop_comment", map, new NetUtils.OnResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) throws Exception {
                            // A refresh or tab switch since this request restarted paging, so its
                            // page is dropped.
                            if (!page.equals(""+pageindex)){
                                pullableListView.finishLoading();
                                return;
                            }
                            int code=jsonObject.getInt("code");
                             if (jsonObject.getBoolean("success")==true){
                                 if (code==1){
                                     JSONArray commentArray= jsonObject.getJSONObject("data").getJSONArray("comment");
                                     List<CommentModel> commentList=jsonResolveUtils.getDataList(new CommentModel(), commentArray);
                                     // Adds to the same list object the adapter holds, so
                                     // notifyDataSetChanged below is enough to show the new rows.
                                     commentModelList.addAll(commentList);
                                     // With rows = 40 and pages of 15, the totals are 15, 30 and
                                     // then 40, and the third page stops paging.
                                     if (commentModelList.size()>=rows){
                                         hasMoreData = false;
                                         pullableListView.enableAutoLoad(false); //去掉自动加载
                                         pullableListView.setLoadmoreVisible(false); //去掉底部的加载提示框
                                     }

                                     // The page is added to the pages cached under the key for the
                                     // requested type, so going back to that tab shows them all. Once
                                     // that cache has expired nothing is cached, and the tab asks again.
                                     String key=cacheKey(type);
                                     JSONArray cached=MyRequestQueue.aCache.getAsJSONArray(key);
                                     if (cached!=null){
                                         for (int i=0;i<commentArray.length();i++){
                                             cached.put(commentArray.get(i));
                                         }
                                         MyRequestQueue.aCache.put(key,cached,10*60*1000);
                                     }
                                     // For type "0", toolbar item 1 is set as selected after the
                                     // page is added.
                                     if ("0".equals(type)){
                                         storeListToolBar.Selected(1);
                                     }
                                     commemtListAdapter.notifyDataSetChanged();
                                 }else if (code==0){
                                     // Code 0 ends paging but keeps pageindex as it is.
                                     hasMoreData = false;
                                     pullableListView.enableAutoLoad(false); //去掉自动加载
                                     pullableListView.setLoadmoreVisible(false); //去掉底部的加载提示框
                                 }
                             }else {
                                 // Rolled back so the next load-more asks for the same page again.
                                 // For example, if page 3 fails, pageindex returns to 2 and the
                                 // retry asks for 3.
                                 pageindex--;
                                 Toast.makeText(StoreCommentListActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                             }
                            pullableListView.finishLoading();
                    }
                }
                , new NetUtils.OnErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        // Rolls back only if no reset happened in between. If a refresh set
                        // pageindex to 1 while page "2" was pending, it is not lowered to 0.
                        if (page.equals(""+pageindex)){
                            pageindex--;
                        }
                        // Always stops the footer spinner, even when the page was stale.
                        pullableListView.finishLoading();
                    }
                });
    }

    /**
     *还没有登陆跳转到登陆//
     *
     *
     */
    private void RequestLoginStuts2(){

        // Sends no parameters; the server's success flag alone decides whether the user counts as
        // logged in.
        NetUtils.RequestNetWorking("user/login_validation", null, new NetUtils.OnResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) throws Exception {
                        if (jsonObject.getBoolean("success")==true){
                            RequestshopFollow(id);
                        }else {
                            // Not logged in: opens the login screen with a bottom slide animation,
                            // and no follow request is sent.
                            Intent intent=new Intent(StoreCommentListActivity.this,LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_bottom_in,R.anim.activity_bottom_no);
                            storehome_collect.setEnabled(true);
                        }
                    }
                }
                , new NetUtils.OnErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Toast.makeText(StoreCommentListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                        storehome_collect.setEnabled(true);
                    }
                });
    }

    /*
   * 请求提交收藏//
   *
   *
   * */
    private void RequestshopFollow(String did) {
        Map<String,String> map=new HashMap<String, String>();
        map.put("did",did);
        // Sends only the store id. The server returns the resulting state in data.is_follow, and
        // that value picks the icon and message.
        NetUtils.RequestNetWorking("store/shop_follow", map, new NetUtils.OnResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) throws Exception {
                            int code=jsonObject.getInt("code");
                        if(jsonObject.getBoolean("success")==true) {
                            if (code==1){
                                int is_follow=jsonObject.getJSONObject("data").getInt("is_follow");
                                Intent intent = new Intent("com.nordevia.quanchenguser.updatlogin");
                                // Broadcast after each successful change so that receivers
                                // registered for this action elsewhere can react.
                                sendBroadcast(intent);
                                if (is_follow==1){
                                    storehome_collect.setImageResource(R.mipmap.storehome_collect_yes);
                                    Toast.makeText(StoreCommentListActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                }else if (is_follow==0){
                                    storehome_collect.setImageResource(R.mipmap.storehome_collect);
                                    Toast.makeText(StoreCommentListActivity.this, "您已成功取消关注", Toast.LENGTH_SHORT).show();
                                }

                            }else if (code==0){
                                Toast.makeText(StoreCommentListActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(StoreCommentListActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
                        }
                        // Re-enabled after any parsed response, whatever the outcome.
                        storehome_collect.setEnabled(true);

                    }
                }
                , new NetUtils.OnErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Toast.makeText(StoreCommentListActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
                        storehome_collect.setEnabled(true);
                    }
                });

    }


}
