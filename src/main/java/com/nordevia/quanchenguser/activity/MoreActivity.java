/*
 * Shows a "more" screen where one shared listener sends each row's click to its own action. Two
 * rows open the same web-page screen with different url and type extras, and two others open the
 * guide and feedback screens. The contact row opens the dialer with a fixed number once the call
 * permission is held or granted. The update row posts the installed version code and, on a success
 * reply with code 1, shows a dialog that can start the download service. The exit button asks the
 * server to sign out and, on success with code 2, clears the stored uid and sign, logs out of
 * chat, broadcasts the login change and closes.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.AppUtil;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;
import com.nordevia.quanchenguser.model.VersionModel;
import com.nordevia.quanchenguser.service.UpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

    private ImageView goback;
    private TextView titlename;
    private Button exitBtn;
    private View selfmore_aboutour;
    private View selfmore_userpage;
    private View selfmore_checkupdate;
    private View selfmore_feedback;
    private View selfmore_recruit;
    private View selfmore_callme;
    /**
     * Request code for the call-permission prompt started in getPersimmions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_more);
        // initview has to run after setContentView, because findViewById only finds views once the
        // layout is inflated; it also attaches the listeners.
        initview();
    }

    private void initview() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        exitBtn = (Button) findViewById(R.id.exitBtn);
        selfmore_aboutour = findViewById(R.id.selfmore_aboutour);
        selfmore_userpage = findViewById(R.id.selfmore_userpage);
        selfmore_checkupdate = findViewById(R.id.selfmore_checkupdate);
        selfmore_feedback = findViewById(R.id.selfmore_feedback);
        selfmore_recruit = findViewById(R.id.selfmore_recruit);
        selfmore_callme = findViewById(R.id.selfmore_callme);
        titlename.setText("更多");
        initListener();
    }

    private void initListener() {
        goback.setOnClickListener(onClickListener);
        exitBtn.setOnClickListener(onClickListener);
        selfmore_aboutour.setOnClickListener(onClickListener);
        selfmore_userpage.setOnClickListener(onClickListener);
        selfmore_checkupdate.setOnClickListener(onClickListener);
        selfmore_feedback.setOnClickListener(onClickListener);
        selfmore_recruit.setOnClickListener(onClickListener);
        selfmore_callme.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves every clickable view and branches on its id, so a view with an id not
     * listed in the switch does nothing when clicked.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goback:
                    MoreActivity.this.finish();
                    break;
                case R.id.selfmore_aboutour:
                    Intent intent = new Intent(MoreActivity.this, AboutOurActivity.class);
                    // The recruit row opens this same screen; only the url and the type extra
                    // differ, "1" here and "2" there.
                    intent.putExtra("url","http://theme.app.example/about/about");
                    intent.putExtra("type","1");
                    startActivity(intent);
                    break;
                case R.id.selfmore_userpage:
                    startActivity(new Intent(MoreActivity.this, UseGuideActivity.class));
                    break;
                case R.id.selfmore_checkupdate:
                    Check();
                    break;
                case R.id.selfmore_feedback:
                    startActivity(new Intent(MoreActivity.this, FeedBackActivity.class));
                    break;
                case R.id.selfmore_recruit:
                    Intent recruitIntent = new Intent(MoreActivity.this, AboutOurActivity.class);
                    recruitIntent.putExtra("url","http://theme.app.example/about/job");
                    recruitIntent.putExtra("type","2");
                    startActivity(recruitIntent);
                    break;
                case R.id.selfmore_callme:

                    // Dials at once if the call permission is already held; otherwise dialing
                    // waits for the permission result callback.
                    getPersimmions();
                    break;
                case R.id.exitBtn:
                    exitParseData();
                    break;
            }
        }
    };
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Below API 23 permissions are granted at install time, so there is nothing to request and
        // the number is dialed directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            // 申请权限
            if (permissions.size() > 0) {
                // At most one permission is in the list; the user's answer arrives in
                // onRequestPermissionsResult, which dials on a grant.
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                callPhone("4001234567");
            }

        }else{
            callPhone("4001234567");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求权限回调
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Only the first grant entry is read, which is the call permission because it is the
            // only one requested. An empty result array, such as from an interrupted prompt, falls
            // through to the toast.
            callPhone("4001234567");
        }else{
            Toast.makeText(this,"拨打电话权限未授权，授权后才能正常使用！",Toast.LENGTH_SHORT).show();
        }
    }


    private void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number already filled in; the user still has to
        // press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK starts the dialer in its own task rather than stacking it on this screen's
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * 更新服务
     */
    private void updataApp(String url) {
        // The download url goes to UpdateService in the "url" extra; the service is started, not
        // bound, so it is not tied to this screen's lifetime.
        Intent intent = new Intent(MoreActivity.this, UpdateService.class);
        intent.putExtra("url", url);
        startService(intent);
    }

    private void updateShow(VersionModel versionBean) {

        CustomCheckDialog.Builder builder = new CustomCheckDialog.Builder(
                MoreActivity.this);
        builder.setMessage("有新的版本！");
        // The positive button is the "update later" choice and only closes the dialog; the
        // download is started from the negative button.
        builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("立即更新",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download link from the parsed version model to the update
                        // service, then closes the dialog.
                        updataApp(versionBean.getDownload());
                        dialog.dismiss();

                    }
                });
        builder.create(false).show();
    }
    //----------------------------------------------------------检查更新
    private void Check() {
        // 网络不对
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            // With no network available, only a toast is shown and no request is sent.
            Toast.makeText(MoreActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("client","1");
            // The installed version code is sent as a string so the server can compare it with the
            // latest release.
            map.put("version_code", AppUtil.getVersionCode(MoreActivity.this) +"");
            NetUtils.RequestNetBeforeLogin("app_update/get_version", map, new NetUtils.OnResponseListener() {
                        @Override
                        public void onResponse(JSONObject jsonobj) throws Exception {
                            // getInt and getString throw if "code" or "output" is missing, and
                            // this happens before "success" is read.
                            int code = jsonobj.getInt("code");
                            String output = jsonobj.getString("output");

                            if (jsonobj.getBoolean("success")) {
                                // Code 1 means a newer version exists. Any other code, or success
                                // false, shows the server's "output" text instead.
                                if (code == 1) {
                                    // 有最新版，提示更新
                                    JSONObject jsonObject = jsonobj.getJSONObject("data");
                                    JSONResolveUtils<VersionModel> jsonUtils = new JSONResolveUtils<VersionModel>();
                                    // JSONResolveUtils fills the new VersionModel from the "data"
                                    // object; the dialog later reads its download link from this
                                    // model.
                                    VersionModel versionModel = jsonUtils.getData(new VersionModel(), jsonObject);
                                    updateShow(versionModel);
                                } else {
                                    Toast.makeText(MoreActivity.this, output, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MoreActivity.this, output, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new NetUtils.OnErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
                        }
                    });
        }

    }
    //---------------------------------------------------------------------------------解析退出
    private void exitParseData(){
        // Sign-out sends no parameters.
        NetUtils.RequestNetWorking("user_info/sign_out", null, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                int code = jsonObject.optInt("code");
                // optInt and optBoolean give 0 and false for missing keys, so a malformed reply or
                // any code other than 2 leaves the user signed in with no message.
                if(jsonObject.optBoolean("success") && code == 2) {

                    ToastUtil.toastNeeded(jsonObject.optString("output"));
                    // Each removal commits synchronously through its own editor, so both keys are
                    // gone from storage before the login flag is cleared.
                    MyRequestQueue.token.edit().remove("uid").commit();
                    MyRequestQueue.token.edit().remove("sign").commit();
                    MyRequestQueue.setIsLogin(false);

                    // 环信退出登录
                    EMClient.getInstance().logout(true);

                    // 发送广播更新首页登陆状态
                    Intent intent = new Intent("com.nordevia.quanchenguser.updatlogin");
                    // Tells the home screen to refresh its login state.
                    sendBroadcast(intent);
                    // The screen closes only after the local session has been cleared.
                    MoreActivity.this.finish();
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });

    }

}
