/*
 * Shows one store's page. It reads a store id from the launching intent, fetches the store's
 * details and then the first page of its comments, fills a header view above a zooming list, and
 * wires up calling, paying, following and opening the comment and image screens. Control runs
 * onCreate, then findView, then initData, then parseStoreData; that request's success callback
 * fills the fields, calls setViewContent and only then calls RequestListData. Pay and follow each
 * disable their button and go through RequestLoginStuts. A scroll listener fades the title bar
 * with how far the header has scrolled, and scrollFraction keeps that value so onResume can
 * restore it.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.StoreHomeCommemtListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PermissionManage;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;
import com.nordevia.quanchenguser.common.SystemBarTintManager;
import com.nordevia.quanchenguser.customview.FlowLayout;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.customview.PullToZoomListView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.BaseStoreModel;
import com.nordevia.quanchenguser.model.CommentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeStoreActivity extends Activity {
    /**
     * Request code handed to PermissionManage for CALL_PHONE and matched again in
     * onRequestPermissionsResult, so both places must use this same value.
     */
    private static final int STORE_TELE = 180;
    /**
     * Filled from the first comment page; each successful reply replaces the whole list rather
     * than appending to it.
     */
    private List<CommentModel> commentModelList;
    private LoadingView loadingView;
    private TextView tv_count, tv_address, tv_grade, tv_time, tv_comment_count, tv_discount,
            tv_notify, tv_more, tv_discount_bottom,
            tv_discount_time, storehome_name;
    private RatingBar ratingBar;
    /**
     * Store id taken from the intent's "id" extra; sent as "did" in every request and passed on to
     * the activities opened from this screen.
     */
    private String did;
    private String[] adapterData;
    private String ows_imge;
    private ImageView storehome_collect, iv_tele, goback;
    private Button storehome_pay;
    private String logo_img;
    private String store_name;
    private String address;
    private String tel;
    private String is_brand;
    /**
     * Each store config item's "deploy_name", shown as tags in flow_layout; created empty in
     * initData before parseStoreData can add to it.
     */
    private List<String> mConfigList;
    private String content;
    /**
     * Must be numeric text, because setViewContent parses it as a float to set the rating bar.
     */
    private String fraction_total;
    private String fraction_num;
    private String order_total;
    /**
     * "1" means the user follows the store; set from the store reply and again from each follow
     * toggle reply.
     */
    private String is_follow;
    /**
     * Discount as text; setViewContent parses it as a float, so it must be numeric. A value of 10
     * is shown as no discount.
     */
    private String discount;
    private String start_time;
    private String end_time;
    private RelativeLayout title;
    private LinearLayout bottom_line, ll_notify;
    /**
     * Height of the list's first child, re-read on every scroll event while position 0 is visible.
     */
    private float headerHeight;
    /**
     * 0 when the header is fully shown, 1 when it has scrolled up by its whole height; used as the
     * title background alpha fraction.
     */
    private float scrollFraction;
    private PullToZoomListView listView;
    private FlowLayout flow_layout;
    /**
     * Raw-typed instance used for the comment arrays; parseStoreData declares its own typed local
     * with the same name, which shadows this field there.
     */
    private JSONResolveUtils jsonResolveUtils = new JSONResolveUtils();
    private StoreHomeCommemtListAdapter storeHomeCommemtListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    //支持沉浸状态栏的版本进入此方法体
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //使用颜色资源
            tintManager.setStatusBarTintResource(R.color.nordevia);
        }
        // Must come before findView, since every view field is looked up in this layout.
        setContentView(R.layout.activity_newstorehome);
        findView();
        // findView has to run first because the callbacks started here write into the view fields.
        initData();
        initListener();
        // Placeholder for the zoom header until setViewContent loads the store logo into the same
        // ImageView.
        listView.getHeaderView().setImageResource(R.mipmap.icon_stub);

    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags untouched.
     * Starting from flags 0, on=true adds the bit and a later on=false removes just that bit. Here
     * it is only called with true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // 全透明实现
        // 4.4 全透明状态栏
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initData() {
        did = this.getIntent().getStringExtra("id");
        System.out.println("----------------------->" + did);
        // Created before the request so the success callback has a list to add config names to.
        mConfigList = new ArrayList<String>();
        parseStoreData(did);
    }

    private void parseStoreData(String did) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("did", did);
        // Sent through RequestNetWorking, unlike the comment request, which goes through
        // RequestNetBeforeLogin.
        NetUtils.RequestNetWorking("store/shop_seller", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                // Success needs both a true "success" and the code string "1"; any other code goes
                // to the branches below.
                if (jsonObject.optBoolean("success") && jsonObject.optString("code").equals("1")) {
                    //解析数据
                    JSONObject data = jsonObject.optJSONObject("data");
                    ows_imge = data.optString("rows_imge");
                    is_follow = data.optString("is_follow");
                    // Only the followed state changes the icon here; for any other value the icon
                    // is left as it is.
                    if (is_follow.equals("1")) {
                        storehome_collect.setImageResource(R.mipmap.storehome_collect_yes);
                    }
                    JSONArray config = data.optJSONArray("config");
                    // A missing "config" array simply leaves mConfigList empty, so setViewContent
                    // shows no tags.
                    if (config != null) {
                        for (int i = 0; i < config.length(); i++) {
                            JSONObject jo = config.optJSONObject(i);
                            String deploy_name = jo.optString("deploy_name");
                            mConfigList.add(deploy_name);
                        }
                    }
                    JSONObject info = data.optJSONObject("info");
                    JSONResolveUtils<BaseStoreModel> jsonResolveUtils = new JSONResolveUtils<>();
                    BaseStoreModel model = jsonResolveUtils.getData(new BaseStoreModel(), info);
                    // The full parsed model is stored through StaticDataUtils; this class itself
                    // keeps only the separate string fields below.
                    StaticDataUtils.setBaseStoreModel(model);
                    logo_img = info.optString("logo_img");
                    store_name = info.optString("store_name");
                    address = info.optString("address");
                    tel = info.optString("tel");
                    discount = info.optString("discount");
                    start_time = info.optString("start_time");
                    end_time = info.optString("end_time");
                    content = info.optString("content");
                    fraction_total = info.optString("fraction_total");
                    order_total = info.optString("order_total");
                    fraction_num = info.optString("fraction_num");
                    is_brand = info.optString("is_brand");
                    // Runs after every field above is assigned, because setViewContent reads all
                    // of them.
                    setViewContent();
                    // Comments are requested only once the store details have succeeded: type "0",
                    // is_page "0", page "1", size "8".
                    RequestListData(did, "0", "0", "1", "8");
                } else if ("301".equals(jsonObject.optString("code"))) {
                    MyRequestQueue.token.edit().remove("uid").commit();
                    MyRequestQueue.token.edit().remove("sign").commit();
                    parseStoreData(did);
                } else {
                    ToastUtil.toastNeeded(jsonObject.getString("output"));
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

    private void RequestListData(String did, String type, String is_page, String page, String size) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("did", did);
        paramsmap.put("type", type);
        paramsmap.put("is_page", is_page);
        paramsmap.put("page", page);
        paramsmap.put("size", size);
        NetUtils.RequestNetBeforeLogin("store/shop_comment", paramsmap, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                if (jsonobj.getBoolean("success")) {
                    int code = jsonobj.getInt("code");
                    // Code 1 builds the comment adapter. Code 0 shows one "no comments" row in a
                    // plain text list item. Other codes leave the list as it was.
                    if (code == 1) {
                        JSONArray storeinfo = jsonobj.getJSONObject("data").getJSONArray("comment");

                        // The "comment" array under "data" is turned into CommentModel objects
                        // through the shared field instance.
                        commentModelList = jsonResolveUtils.getDataList(new CommentModel(), storeinfo);
                        storeHomeCommemtListAdapter = new StoreHomeCommemtListAdapter(HomeStoreActivity.this,commentModelList);
                        listView.setAdapter(storeHomeCommemtListAdapter);
                    } else if (code == 0) {
                        ArrayAdapter arrayAdapter = new ArrayAdapter(HomeStoreActivity.this, android.R.layout.simple_expandable_list_item_1);
                        arrayAdapter.add("暂无评论");
                        listView.setAdapter(arrayAdapter);
                    }
                } else {
                    String output = jsonobj.getString("output");
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

    /**
     * Toggles the follow state. The reply's data.is_follow tells the new state, and the icon and
     * toast follow that value.
     */
    private void RequestshopFollow(String did) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("did", did);
        NetUtils.RequestNetWorking("store/shop_follow", paramsmap, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                int code = jsonobj.getInt("code");
                // Fallback message shown both for code 0 and when "success" is false.
                String output = "操作失败!";
                if (jsonobj.getBoolean("success")) {
                    if (code == 1) {
                        JSONObject jsonObject = jsonobj.getJSONObject("data");
                        is_follow = jsonObject.optString("is_follow");
                        //发送广播通知关注数据已改变
                        sendBroadcast(new Intent("com.nordevia.quanchenguser.updatlogin"));
                        // Values other than "1" and "0" change neither the icon nor show a toast,
                        // but the broadcast above has already been sent.
                        if (is_follow.equals("1")) {
                            storehome_collect.setImageResource(R.mipmap.storehome_collect_yes);
                            Toast.makeText(HomeStoreActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                        } else if (is_follow.equals("0")) {
                            storehome_collect.setImageResource(R.mipmap.storehome_collect);
                            Toast.makeText(HomeStoreActivity.this, "您已成功取消关注", Toast.LENGTH_SHORT).show();
                        }

                    } else if (code == 0) {
                        Toast.makeText(HomeStoreActivity.this, output, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeStoreActivity.this, output, Toast.LENGTH_SHORT).show();
                }
                // The collect button was disabled on tap to stop repeated toggles; it is enabled
                // again once this reply is handled.
                storehome_collect.setEnabled(true);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
                storehome_collect.setEnabled(true);
            }
        });
    }

    private void setViewContent() {
        // The image path is logo_img with a fixed image-processing suffix appended; the result
        // loads into the header ImageView.
        LoadingImage.LoadSingleImage("http://images.example/" + logo_img + "@1e_1c_0o_0l_400h_400w_90q.src", listView.getHeaderView());
        storehome_name.setText(store_name);
        // For example, fraction_total "4.5" gives 4.5 stars and the grade text "4.5".
        ratingBar.setRating(Float.parseFloat(fraction_total));
        tv_grade.setText(fraction_total);
        tv_count.setText("月售：" + order_total);
        tv_comment_count.setText(fraction_num + "人评论");
        tv_address.setText(address);
        // Start "09:00" and end "21:00" give "09:00-21:00" here and "每天09:00-21:00可用" on the next
        // line.
        tv_time.setText(start_time + "-" + end_time);
        tv_discount_time.setText("每天" + start_time + "-" + end_time + "可用");
        listView.setTextCount(ows_imge);
        listView.setVisibility(View.VISIBLE);
        // "10" or "10.0" parse to 10 and show "不打折"; "8.5" shows "8.5折" in both discount labels.
        if (Float.parseFloat(discount) == 10) {
            tv_discount.setText("不打折");
            tv_discount_bottom.setText("不打折");
        } else {
            tv_discount.setText(discount + "折");
            tv_discount_bottom.setText(discount + "折");
        }
        bottom_line.setVisibility(View.VISIBLE);
        // The notice is shown only when content is non-empty and not the literal text "null",
        // which is what Android's optString gives for a JSON null.
        if (!(TextUtils.isEmpty(content) || content.equals("null"))) {
            ll_notify.setVisibility(View.VISIBLE);
            tv_notify.setText(content);
        }

        if (mConfigList.size() > 0) {
            flow_layout.setVisibility(View.VISIBLE);
            LayoutInflater mInflater = LayoutInflater.from(this);
            for (int i = 0; i < mConfigList.size(); i++) {
                // Each tag is inflated with attachToRoot false, so the new view is returned and
                // then added by hand on the next lines.
                TextView tv = (TextView) mInflater.inflate(R.layout.tv, flow_layout, false);
                tv.setText(mConfigList.get(i));
                flow_layout.addView(tv);
            }
        }
    }

    /**
     * Checks login before paying or following. ispay true opens PayPageActivity with the discount
     * and store name. false sends the follow toggle. If not logged in, LoginActivity opens
     * instead. Both buttons are re-enabled on every outcome, including network errors; the follow
     * button only once RequestshopFollow has its reply when the toggle is sent.
     */
    private void RequestLoginStuts(final Boolean ispay) {
        NetUtils.RequestNetWorking("user/login_validation", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                // Only the "success" flag decides whether the user counts as logged in.
                if (jsonObject.getBoolean("success")) {
                    if (ispay) {
                        Intent intent = new Intent(HomeStoreActivity.this, PayPageActivity.class);
                        intent.putExtra("discount", discount);
                        // Uses the displayed name from the TextView, which setViewContent filled
                        // from store_name.
                        intent.putExtra("name", storehome_name.getText().toString());
                        intent.putExtra("did", did);
                        startActivity(intent);
                    } else {
                        RequestshopFollow(did);
                    }
                } else {
                    Intent intent = new Intent(HomeStoreActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_no);
                    // The follow request will not run on this path, so the collect button is
                    // enabled again here.
                    storehome_collect.setEnabled(true);
                }
                storehome_pay.setEnabled(true);
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
                storehome_collect.setEnabled(true);
                storehome_pay.setEnabled(true);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The title background is fully opaque whenever the activity pauses; onResume reapplies
        // the scroll-based alpha.
        title.getBackground().setAlpha(255);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, scrollFraction 0.5 gives alpha 127.
        title.getBackground().setAlpha((int) (scrollFraction * 255));
    }

    @Override
    public void finish() {
        super.finish();
        title.getBackground().setAlpha(255);
    }

    private void initListener() {
        iv_tele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callPhone runs from alreadyPermission. When a request has to be made, its
                // outcome arrives in onRequestPermissionsResult under STORE_TELE.
                PermissionManage.getOnePersimmion(HomeStoreActivity.this, Manifest.permission.CALL_PHONE, new PermissionManage.OnHasPermission() {
                    @Override
                    public void alreadyPermission(int requestCode) {
                        callPhone();
                    }
                }, STORE_TELE);

            }
        });
        // Opens the full comment list with the store id and follow state; tv_more below does the
        // same and also passes the store name.
        tv_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeStoreActivity.this, StoreCommentListActivity.class);
                intent.putExtra("id", did);
                intent.putExtra("is_follow", is_follow);
                startActivity(intent);
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeStoreActivity.this, StoreCommentListActivity.class);
                intent.putExtra("id", did);
                intent.putExtra("is_follow", is_follow);
                intent.putExtra("name", store_name);
                startActivity(intent);
            }
        });
        listView.setOnTextViewListener(new PullToZoomListView.OnTextViewListener() {
            @Override
            public void textViewStoryListener() {

            }

            @Override
            public void textViewImageListener() {
                Intent intentImg = new Intent(HomeStoreActivity.this, HomeStoreImageActivity.class);
                intentImg.putExtra("did", did);
                intentImg.putExtra("name", store_name);
                startActivity(intentImg);
            }
        });
        storehome_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot start more requests;
                // RequestLoginStuts enables it again on every outcome.
                storehome_pay.setEnabled(false);
                RequestLoginStuts(true);
            }
        });
        storehome_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storehome_collect.setEnabled(false);
                RequestLoginStuts(false);
            }
        });
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 根据头部滚出的比例调整标题栏背景透明度
                if (firstVisibleItem == 0) {
                    View view = listView.getChildAt(0);
                    if (view != null) {
                        int top = -view.getTop();
                        headerHeight = view.getHeight();
                        // Offsets outside 0 to headerHeight leave the previous alpha unchanged.
                        if (top > headerHeight || top < 0) {
                            return;
                        }
                        // A zero-height child makes top 0, so this is 0/0f, which is NaN and casts
                        // to alpha 0.
                        scrollFraction = top / headerHeight;
                        title.getBackground().setAlpha((int) (scrollFraction * 255));
                        title.invalidate();
                    }
                } else if (firstVisibleItem > 0) {
                    title.getBackground()
                            .setAlpha(255);
                } else {
                    title.getBackground().setAlpha(0);
                }
            }

        });

    }

    private void callPhone() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. If
        // the store has not loaded yet, tel is null and the URI becomes "tel:null".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        storehome_name = (TextView) findViewById(R.id.storehome_name);
        tv_discount_bottom = (TextView) findViewById(R.id.tv_discount_bottom);
        bottom_line = (LinearLayout) findViewById(R.id.bottom_line);
        storehome_pay = (Button) findViewById(R.id.storehome_pay);
        storehome_collect = (ImageView) findViewById(R.id.storehome_collect);
        listView = (PullToZoomListView) findViewById(R.id.mListView);
        title = (RelativeLayout) findViewById(R.id.title);
        // The header is inflated with no parent and its views are found through headView, not
        // through the activity.
        View headView = View.inflate(this, R.layout.home_store_head, null);
        ratingBar = (RatingBar) headView.findViewById(R.id.rating_bar);
        tv_grade = (TextView) headView.findViewById(R.id.tv_grade);
        tv_count = (TextView) headView.findViewById(R.id.tv_count);
        iv_tele = (ImageView) headView.findViewById(R.id.iv_tele);
        tv_comment_count = (TextView) headView.findViewById(R.id.tv_comment_count);
        tv_address = (TextView) headView.findViewById(R.id.tv_address);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_discount = (TextView) headView.findViewById(R.id.tv_discount);
        tv_discount_time = (TextView) headView.findViewById(R.id.tv_discount_time);
        flow_layout = (FlowLayout) headView.findViewById(R.id.flow_layout);
        ll_notify = (LinearLayout) headView.findViewById(R.id.ll_notify);
        tv_notify = (TextView) headView.findViewById(R.id.tv_notify);
        tv_more = (TextView) headView.findViewById(R.id.tv_more);
        // The header is added here, before RequestListData sets any adapter, which older ListView
        // versions require.
        listView.addHeaderView(headView);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // result stays true only when every entry in grantResults is PERMISSION_GRANTED; the first
        // denial stops the loop.
        boolean result = true;
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        switch (requestCode) {
            case STORE_TELE:
                // If granted, the call screen opens; if denied, a toast is shown and no call is
                // made.
                if (result) {
                    callPhone();
                } else {
                    ToastUtil.toastNeeded("需要获取电话卡权限后才能正常更新！");
                }
                break;
        }
    }
}
