package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.LinkPageView;

import java.util.ArrayList;
import java.util.List;

public class LinkPageActivity extends BaseActivity {

    private LinkPageView linkPageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
