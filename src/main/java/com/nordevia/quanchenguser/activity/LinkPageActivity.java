/*
 * Decides at launch whether to show the three-page guide or go straight to MainActivity. When the
 * stored isFirst flag is false it forwards the incoming extras to MainActivity and finishes before
 * any layout is set. Otherwise it shows the guide pages and moves to MainActivity when the guide's
 * finish control is tapped.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.LinkPageView;

import java.util.ArrayList;
import java.util.List;

public class LinkPageActivity extends BaseActivity {

    private LinkPageView linkPageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing isFirst key defaults to true, so a launch with no stored flag shows the guide.
        if (!MyRequestQueue.token.getBoolean("isFirst", true)) {
            // 不是第一次启动：直接进首页，带上启动参数（如通知的 mengmeng）
            startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        // The translucent status flag is set before the layout so the guide images can draw behind
        // the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_linkpage);
        findView();
        initListener();
        setData();
    }

    private void findView() {
        linkPageView=(LinkPageView)findViewById(R.id.linkPageView);
    }

    private void initListener() {
        linkPageView.setOnFinishClickListener(new LinkPageView.FinishClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转首页
                Intent intent=new Intent(LinkPageActivity.this,MainActivity.class);
                startActivity(intent);
                // finish removes the guide, so going back from MainActivity does not return here;
                // unlike the early path above, no launch extras are forwarded.
                finish();
            }
        });
    }

    private void setData() {
        List<Integer> imgList=new ArrayList<>();
        imgList.add(R.mipmap.linkpage1);
        imgList.add(R.mipmap.linkpage2);
        imgList.add(R.mipmap.linkpage3);
        linkPageView.setImageData(imgList,true);
    }
}
