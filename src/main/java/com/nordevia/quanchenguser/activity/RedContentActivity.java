/*
 * Shows a red packet and lets the user open it, using a RedModel, an isDraw flag and an index
 * passed in the intent. With isDraw true, the default, the packet is opened at once; otherwise the
 * closed view waits for a tap, which plays a slide-out animation, opens the packet and sets a
 * cancelled result carrying the index. Opening posts red_id and area_id to red/open_red, and
 * updateView fills the opened view from the reply: amount won, claimed count and sum, list of
 * claimers, sponsoring store and avatar. On KitKat and later the status bar is made translucent
 * and tinted.
 */
package com.nordevia.quanchenguser.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.RedDrawListAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.IntentUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.SystemBarTintManager;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.customview.NoScrollListView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RedDrawModel;
import com.nordevia.quanchenguser.model.RedModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 领取红包
 */
public class RedContentActivity extends Activity {

    /**
     * Read from the intent and returned unchanged in the result intent when the packet is tapped.
     */
    private int index;
    private boolean isDraw;
    private TextView titlename;
    private ImageView goback;
    private ImageView imageView23;
    private CircleImageView user_logo;//头像
    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout_parent;
    private TextView draw_red;
    private TextView user_name;
    private TextView store_name;
    private TextView open_user_name;//昵称
    private TextView open_money;//总金额
    private TextView open_size;
    private TextView open_store_name;
    private NoScrollListView listView;
    private TextView tv_more;

    private RedModel redModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            // The tint manager colours the area behind the translucent status bar set just above.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            //设置颜色
            tintManager.setStatusBarTintResource(R.color.color_ff3f40);
        }

        setContentView(R.layout.activity_redcontent);

        findView();
        initData();
        initListener();
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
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

    private void findView() {
        //返回
        goback = (ImageView) findViewById(R.id.goback);
        // Back stays hidden until the packet is opened, or until initData finds isDraw true.
        goback.setVisibility(View.GONE);
        //红包
        imageView23 = (ImageView) findViewById(R.id.imageView23);
        //标题
        titlename = (TextView) findViewById(R.id.titlename);

        //领取红包
        draw_red = (TextView) findViewById(R.id.draw_red);
        //昵称
        user_name = (TextView) findViewById(R.id.user_name);
        //领取红包标题
        store_name = (TextView) findViewById(R.id.store_name);
        //红包人昵称
        open_user_name = (TextView) findViewById(R.id.open_user_name);
        //标题金额
        open_money = (TextView) findViewById(R.id.open_money);
        //标题大小
        open_size = (TextView) findViewById(R.id.open_size);
        //店铺标题
        open_store_name = (TextView) findViewById(R.id.open_store_name);
        //更多
        tv_more = (TextView) findViewById(R.id.tv_more);
        // listview
        listView = (NoScrollListView) findViewById(R.id.listView);
        //头像
        user_logo = (CircleImageView) findViewById(R.id.user_logo);

        //未打开
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        //已打开
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

        relativeLayout_parent = (RelativeLayout) findViewById(R.id.relativeLayout_parent);


    }

    private void initData() {
        redModel = (RedModel) getIntent().getSerializableExtra("model");
        // Missing extras default to opening at once and to index 0.
        isDraw = getIntent().getBooleanExtra("isDraw", true);
        index = getIntent().getIntExtra("index", 0);

        if (isDraw) {// 直接拆红包
            // Both panels stay hidden while the open request runs; only updateView shows the
            // opened panel, and only when the packet was won.
            relativeLayout1.setVisibility(View.GONE);
            relativeLayout2.setVisibility(View.GONE);

            if (redModel != null) {
                // An empty GPS district id is sent as "0", and isNoOpened sends "0" whatever the
                // district.
                String areaid=TextUtils.isEmpty(StaticDataUtils.getGPSdistrictID())?"0":StaticDataUtils.getGPSdistrictID();
                DrawRed(redModel.getRed_id(),StaticDataUtils.isNoOpened()?"0":areaid);
            }

            goback.setVisibility(View.VISIBLE);
            imageView23.setImageResource(R.mipmap.hongbao_db);

        } else {// 先显示未打开的红包
            // The closed panel shows the sender's nickname and sponsoring store until it is
            // tapped.
            relativeLayout1.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.GONE);

            if (redModel != null) {
                user_name.setText(redModel.getNickname());
                store_name.setText("本红包有“" + redModel.getStore_name() + "”赞助");
            }
        }

    }

    private void initListener() {
        //拆开红包事件
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭按键有效性
                relativeLayout1.setEnabled(false);
                startAnimation();

                String areaid=TextUtils.isEmpty(StaticDataUtils.getGPSdistrictID())?"0":StaticDataUtils.getGPSdistrictID();
                DrawRed(redModel.getRed_id(),StaticDataUtils.isNoOpened()?"0":areaid);

                Intent intent = new Intent();
                intent.putExtra("index", index);
                // The result is set at tap time, so the caller gets RESULT_CANCELED with the index
                // whenever this activity later finishes.
                setResult(RESULT_CANCELED, intent);
            }
        });

        //返回事件
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedContentActivity.this.finish();
            }
        });
    }

    //更新界面
    private void updateView(JSONObject data) throws Exception {
        // 0 and 3 are refusals with their own notices; any other value is treated as a won packet
        // and fills the opened view.
        int user_red = data.getInt("user_red");
        if (user_red == 0) {// 没抢到
            Toast.makeText(this, "出手太慢了，红包已被抢完！", Toast.LENGTH_SHORT).show();
        } else if (user_red == 3) {
            Toast.makeText(this, "只能抢好友创造的红包哦！", Toast.LENGTH_SHORT).show();
        } else {//抢到了
            JSONArray redlist = data.getJSONArray("red");//红包领取列表
            JSONObject detail = data.getJSONObject("detail");//红包的显示数量以及剩余数量
            JSONObject user = data.getJSONObject("user");//当前用户
            JSONObject store = data.getJSONObject("store");//商家
            String my_red = data.getString("my_red");//得到的红包金额
            goback.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.VISIBLE);
            open_money.setText(my_red);
            // The nickname shown is the sender's from the passed model, not the user object in the
            // reply.
            open_user_name.setText(redModel.getNickname());
            String  rednum= detail.getString("red_num");//红包总个数
            float surrmumey = 0;
            try {
                 float moneysum = Float.parseFloat(detail.getString("money"));//总钱数
                 float redmum = Float.parseFloat(detail.getString("red_money"));//红包剩余金额
                 // Claimed sum is total minus remaining, rounded to two decimals: money "10" and
                 // red_money "3.3" give 6.7. If either value fails to parse, the empty catch
                 // leaves 0.
                 surrmumey = moneysum - redmum;//已经领取红包的钱
                surrmumey = Math.round(surrmumey * 100) / (float) 100;

            } catch (Exception e) {
            }

            // A count that fails to parse leaves 0, which keeps the "more" link hidden.
            float redcount = 0;
            try {
                redcount = Float.parseFloat(rednum);
            } catch (Exception e) {
            }
            // More than 20 packets shows a link that opens the full list, passing the packet's red
            // id.
            if (redcount > 20) {//红包总个数大于20个
                tv_more.setVisibility(View.VISIBLE);
                tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//显示所有红包
                        IntentUtil.startActivityForPutString(RedContentActivity.this, RedContentListActivity.class, "redid", redModel.getRed_id());
                    }
                });
            }
            // With num "5", red_num "10", a claimed sum of 6.7 and money "10", this reads
            // 已领取5/10个，共6.7/10元.
            open_size.setText("已领取" + detail.getString("num") + "/" + rednum + "个，共" + surrmumey + "/" + detail.getString("money") + "元");


            //显示红包领取列表
            JSONResolveUtils<RedDrawModel> jsonResolveUtils = new JSONResolveUtils<>();
            // Each element of the "red" array becomes one RedDrawModel row in the list.
            List<RedDrawModel> redDrawModelList = jsonResolveUtils.getDataList(new RedDrawModel(), redlist);
            RedDrawListAdapter redDrawListAdapter = new RedDrawListAdapter(this, redDrawModelList, R.layout.listitem_reddraw);
            listView.setAdapter(redDrawListAdapter);

            //显示商家
            String storename = store.getString("store_name");
            final String storeid = store.getString("did");
            String logo_img = store.getString("logo_img");//头像
            open_store_name.setText("本红包有“" + storename + "”赞助");
            open_store_name.setOnClickListener(new View.OnClickListener() {//店铺点击以后进入店铺详情
                @Override
                public void onClick(View v) {
                    // A store id of "1" leaves the sponsor text inert; any other id opens that
                    // store's page.
                    if (!storeid.equals("1")) {
                        IntentUtil.startActivityForPutString(RedContentActivity.this, HomeStoreActivity.class, "id", storeid);
                    }
                }
            });

            //显示用户头像
            String id = user.getString("uid");
            String name = user.getString("nickname");
            final String head_logo = user.getString("avatar");
            // The avatar path is placed between a fixed host and a fixed suffix to form the image
            // address.
            LoadingImage.LoadSingleImage("http://img.example/" + head_logo + "@1e_1c_0o_0l_200h_200w_90q.src", user_logo);
        }
    }

    //开始动画
    private void startAnimation() {
        //补间动画点开红包
        goback.setVisibility(View.VISIBLE);
        // The closed panel is hidden and given a 500 ms slide-down, and the packet image is
        // swapped to the opened one.
        relativeLayout1.setVisibility(View.GONE);
        relativeLayout1.setAnimation(AnimationUtil.moveToViewBottom());
        imageView23.setImageResource(R.mipmap.hongbao_db);
    }

    /**
     * 点击拆红包
     *
     * @param red_id
     * @param area_id
     */
    private void DrawRed(String red_id, String area_id) {
        Map<String, String> map = new HashMap<>();
        map.put("red_id", red_id);
        map.put("area_id", area_id);
        NetUtils.RequestNetWorking("red/open_red", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                int code = jsonObject.getInt("code");
                // Only success true together with code 1 updates the view; otherwise code 301
                // opens the login dialog and other codes show the server's output text.
                if (jsonObject.getBoolean("success") && code == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    updateView(data);
                } else {
                    if (code == 301) {
                        CommonUtil.showLoginDialog(RedContentActivity.this);
                    } else {
                        ToastUtil.toastNeeded(jsonObject.getString("output"));
                    }
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                // On a network error only a notice is shown; the panels stay as they were when the
                // request began.
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });
    }

    static class AnimationUtil {
        private static final String TAG = AnimationUtil.class.getSimpleName();

        /**
         * 从当前位置向下移出到自身底部
         */
        public static TranslateAnimation moveToViewBottom() {
            // RELATIVE_TO_SELF with Y going from 0.0 to 1.0 slides the view down by exactly its
            // own height, whatever its size, over 500 ms.
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
            mHiddenAction.setDuration(500);
            return mHiddenAction;
        }

        /**
         * 从自身底部向上移回原位置
         */
        public static TranslateAnimation moveToViewLocation() {
            // The reverse move: it starts one view height below and ends back at the view's own
            // position.
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mHiddenAction.setDuration(500);
            return mHiddenAction;
        }
    }


}
