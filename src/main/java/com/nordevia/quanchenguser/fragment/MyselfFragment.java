/*
 * Shows the user's profile page and keeps the app-wide login flag in step with the server.
 * Building the view binds every widget, starts a profile request and registers a receiver for the
 * login-change broadcast. The profile is fetched again on each pull-to-refresh and on each such
 * broadcast. Every response either fills the views and the userselfInfo model through updateView,
 * or resets them to the logged-out layout through initializtion, and then sets the login flag in
 * MyRequestQueue. One shared click listener reads that flag and that model, so taps open the login
 * screen until a response has marked the user as logged in.
 */
package com.nordevia.quanchenguser.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.activity.CollectionListActivity;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.activity.MoreActivity;
import com.nordevia.quanchenguser.activity.OrdersListActivity;
import com.nordevia.quanchenguser.activity.PopularizeCodeActivity;
import com.nordevia.quanchenguser.activity.UserInfoActivity;
import com.nordevia.quanchenguser.activity.WalletActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.customview.LoadingView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.UserSelfModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about the extra constructor that takes a Context; the framework
 * recreates fragments through the no-argument one, which is why onCreateView sets context again.
 */
@SuppressLint("ValidFragment")
public class MyselfFragment extends Fragment {
    private View lastview;
    private SwipeRefreshLayout swipeLayout;
    private LoadingView loadingView;
    /**
     * imageView2 to imageView4 are shown in the logged-out layout and hidden once a profile is
     * displayed.
     */
    private ImageView goback, selfbar_infomation, imageView2, imageView3, imageView4;
    private TextView selfbar_tital;
    private CircleImageView circleImageView;
    private RelativeLayout self_userinfo, self_mypurse, self_businesscollect, self_promocode;
    private LinearLayout self_orders, self_more;
    private TextView self_nickname, self_phone, self_mypurse_count, self_businesscollect_count, self_promocode_count;
    /**
     * Replaced by every successful response: the parsed profile, or null when it could not be
     * read; the wallet and promo-code clicks read their extras from it.
     */
    private UserSelfModel userselfInfo;
    private Context context;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Broadcast action that triggers a profile re-fetch; senders must use exactly this string.
     */
    private final String action = "com.nordevia.quanchenguser.updatlogin";

    public MyselfFragment() {
        // getActivity() gives null before the fragment is attached, so this value only holds until
        // onCreateView runs.
        context = getActivity();
    }

    /**
     * The context given here is used to register the login broadcast receiver, to unregister it in
     * onDestroyView, and as the source of every Intent this page starts.
     */
    public MyselfFragment(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor gets its activity here.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_myself, null);
        // findView also registers the receiver and starts the first request, so both happen once
        // for each view created.
        findView(view);
        return view;
    }

    /**
     * Returning to the page does not re-fetch; only a pull, a broadcast or a rebuilt view does.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the widgets, wires the listeners, shows the loading state, starts the first request
     * and registers the receiver, in that order; the request and the receiver both write to
     * widgets bound above them.
     */
    private void findView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeLayout.setProgressBackgroundColor(android.R.color.white);
        // true lets the spinner scale in as it appears; 180 is its resting offset from the top of
        // the layout, in pixels.
        swipeLayout.setProgressViewEndTarget(true, 180);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request starts from a worker thread after a one-second pause; the spinner
                // keeps turning until a response or an error handler calls setRefreshing(false).
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            RequestSelfData();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        goback = (ImageView) view.findViewById(R.id.goback);
        goback.setVisibility(View.GONE);
        selfbar_infomation = (ImageView) view.findViewById(R.id.selfbar_infomation);
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView3 = (ImageView) view.findViewById(R.id.imageView3);
        imageView4 = (ImageView) view.findViewById(R.id.imageView4);

        selfbar_tital = (TextView) view.findViewById(R.id.selfbar_tital);
        circleImageView = (CircleImageView) view.findViewById(R.id.circleImageView);
        self_userinfo = (RelativeLayout) view.findViewById(R.id.self_userinfo);
        self_mypurse = (RelativeLayout) view.findViewById(R.id.self_mypurse);
        self_businesscollect = (RelativeLayout) view.findViewById(R.id.self_businesscollect);
        self_promocode = (RelativeLayout) view.findViewById(R.id.self_promocode);
        self_orders = (LinearLayout) view.findViewById(R.id.self_orders);
        self_more = (LinearLayout) view.findViewById(R.id.self_more);
        self_nickname = (TextView) view.findViewById(R.id.self_nickname);
        self_phone = (TextView) view.findViewById(R.id.self_phone);
        self_mypurse_count = (TextView) view.findViewById(R.id.self_mypurse_count);
        self_businesscollect_count = (TextView) view.findViewById(R.id.self_businesscollect_count);
        self_promocode_count = (TextView) view.findViewById(R.id.self_promocode_count);
        lastview = (View) view.findViewById(R.id.lastview);
        selfbar_tital.setText("个人主页");

        // Default avatar until a profile response loads the real one.
        circleImageView.setImageResource(R.mipmap.yonghumoren);
        initListeners();
        // The loading state ends only when a response or an error handler calls FinishLoading(1,
        // "").
        loadingView.StartLoading();
        RequestSelfData();


        // Another screen can broadcast this action after the login state changes, and each
        // broadcast re-fetches the profile so the page matches it. The receiver is registered here
        // and unregistered in onDestroyView on the same context, so the two must stay paired.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter(action);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RequestSelfData();
            }
        };
        context.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(broadcastReceiver);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before login, a click on any listened view opens the login screen, whichever view it
            // was. The flag starts false (MyApplication) and is set by the responses in RequestSelfData.
            if (!MyRequestQueue.getIsLogin()) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_no);
            } else {
                // selfbar_infomation is listened to but has no case below, so once logged in its
                // clicks open nothing.
                switch (view.getId()) {
                    case R.id.self_userinfo:
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.self_mypurse:
                        intent = new Intent(context, WalletActivity.class);
                        // Expects userselfInfo to be non-null while the flag is true;
                        // RequestSelfData keeps this within this class by setting both from the
                        // same response.
                        intent.putExtra("money", userselfInfo.getMomney());
                        // The extra names are a contract with the started activity, so renaming
                        // one here means renaming it where it is read.
                        intent.putExtra("packets", userselfInfo.getPackets_total());
                        intent.putExtra("task", userselfInfo.getTask_total());
                        startActivity(intent);
                        break;
                    case R.id.self_businesscollect:
                        intent = new Intent(context, CollectionListActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.self_promocode:
                        intent = new Intent(context, PopularizeCodeActivity.class);
                        // The key spelling "intive_code" is kept as is, both here and in the JSON
                        // read by updateView.
                        intent.putExtra("intive_code", userselfInfo.getIntive_code());
                        intent.putExtra("qr_url", userselfInfo.getQr_url());
                        intent.putExtra("name", userselfInfo.getNickname());
                        intent.putExtra("iconurl", userselfInfo.getAvatar());
                        intent.putExtra("title", userselfInfo.getTitle());
                        intent.putExtra("content", userselfInfo.getContent());
                        startActivity(intent);
                        break;
                    case R.id.self_orders:
                        intent = new Intent(context, OrdersListActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.self_more:
                        intent = new Intent(context, MoreActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        }
    };

    /**
     * All seven views share one listener, which branches on the view id.
     */
    private void initListeners() {
        selfbar_infomation.setOnClickListener(onClickListener);
        self_userinfo.setOnClickListener(onClickListener);
        self_mypurse.setOnClickListener(onClickListener);
        self_businesscollect.setOnClickListener(onClickListener);
        self_promocode.setOnClickListener(onClickListener);
        self_orders.setOnClickListener(onClickListener);
        self_more.setOnClickListener(onClickListener);
    }


    /**
     * Builds the model and writes it to the views. It returns null when user_list is empty, and
     * also when any required key is missing, because getString then throws JSONException. In both
     * cases the views are left as they were. follow_total, intive_code, qr_url, title and content
     * come from data itself; the other fields come from the first user_list entry, and any later
     * entries are ignored.
     */
    private UserSelfModel updateView(JSONObject jsonObject) {
        UserSelfModel user = null;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("user_list");
            if (jsonArray.length() > 0) {
                JSONObject subJsonObject = jsonArray.getJSONObject(0);
                String follow_total = jsonObject.getString("follow_total");
                String intive_code = jsonObject.getString("intive_code");
                String qr_url = jsonObject.getString("qr_url");
                // The server sends only the avatar key; the full URL is this fixed prefix, then
                // the key, then a fixed suffix, and it is both stored and loaded.
                String avatar = "http://img.example/" + subJsonObject.getString("avatar") + "@1e_1c_0o_0l_200h_200w_90q.src";
                String nickname = subJsonObject.getString("nickname");
                String phone = subJsonObject.getString("phone");
                String momney = subJsonObject.getString("momney");
                String task_total = subJsonObject.getString("task_total");
                String packets_total = subJsonObject.getString("packets_total");
                String friends_total = subJsonObject.getString("friends_total");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");

                // The model is created only after every key has been read, so a missing key never
                // leaves a half-filled model or half-updated views.
                user = new UserSelfModel();
                user.setFollow_total(follow_total);
                user.setIntive_code(intive_code);
                user.setAvatar(avatar);
                user.setNickname(nickname);
                user.setPhone(phone);
                user.setMomney(momney);
                user.setTask_total(task_total);
                user.setPackets_total(packets_total);
                user.setFriends_total(friends_total);
                user.setQr_url(qr_url);
                user.setTitle(title);
                user.setContent(content);
                LoadingImage.LoadSingleImage(avatar, circleImageView);
                self_nickname.setText(nickname);
                self_phone.setText(phone);
                self_mypurse_count.setText(momney);
                self_businesscollect_count.setText(follow_total);
                self_promocode_count.setText(intive_code);
                // Hides the three logged-out images that initializtion shows again.
                self_userinfo.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
                loadingView.FinishLoading(1, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns the views to the logged-out layout: default avatar, login prompt texts, the three
     * images visible and the count texts blank. It does not touch userselfInfo; RequestSelfData
     * sets that from the response.
     */
    private void initializtion() {
        circleImageView.setImageResource(R.mipmap.yonghumoren);
        self_nickname.setText("立即登录");
        self_phone.setText("登录后可享更多优惠");
        imageView2.setVisibility(View.VISIBLE);
        imageView3.setVisibility(View.VISIBLE);
        imageView4.setVisibility(View.VISIBLE);
        self_mypurse_count.setText("");
        self_businesscollect_count.setText("");
        self_promocode_count.setText("");
    }

    /**
     * This request also decides the login state. "success" true with a readable profile marks the
     * user as logged in. Anything else marks them as logged out and resets the page.
     */
    private void RequestSelfData() {
        // The request carries no parameters of its own; the reply alone decides which of the three
        // paths below runs.
        NetUtils.RequestNetWorking("user_info/user_shop", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonobj) throws Exception {
                if (jsonobj.getBoolean("success")) {
                    JSONObject jsonObject = jsonobj.getJSONObject("data");
                    userselfInfo = updateView(jsonObject);
                    // The flag is set only after updateView has replaced userselfInfo, so the
                    // click listener reads the flag together with the model from this same
                    // response. A profile that can't be read is handled like a failed request.
                    MyRequestQueue.setIsLogin(userselfInfo != null);
                    if (userselfInfo == null) {
                        loadingView.FinishLoading(1, "");
                        initializtion();
                    }
                } else {
                    // The value is discarded, but getString throws JSONException when "output" is
                    // absent, which ends this handler before the lines below run.
                    jsonobj.getString("output");
                    MyRequestQueue.setIsLogin(false);
                    loadingView.FinishLoading(1, "");
                    initializtion();
                }
                // Stops the pull spinner on both branches; the error handler below does the same.
                swipeLayout.setRefreshing(false);

            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // Any network or server error counts as logged out, even for a user who was logged
                // in before the request.
                MyRequestQueue.setIsLogin(false);
                loadingView.FinishLoading(1, "");
                initializtion();
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
