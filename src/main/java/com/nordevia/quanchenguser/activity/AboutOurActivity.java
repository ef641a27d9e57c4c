/*
 * Shows a web page whose address and title code come from the launching Intent, and lets back
 * navigation walk the page history before the screen closes. onCreate binds the views and reads
 * the extras, starts the page load, then attaches the back listener. Both the toolbar arrow and
 * the hardware back key step back inside the WebView while it has history, and only otherwise
 * leave the screen.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;

public class AboutOurActivity extends BaseActivity{

    private ImageView goback;
    private TextView titlename;
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutour);
        findView();
        loadData();
        initListener();
    }

    private void findView(){
        goback = (ImageView)findViewById(R.id.goback);
        titlename = (TextView)findViewById(R.id.titlename);
        webView = (WebView)findViewById(R.id.webView);

        // Either extra may be absent; a missing or unknown "type" matches none of the branches
        // below, so no title text is set here.
        url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");

        if ("1".equals(type)){
            titlename.setText("关于我们");
        }else if ("2".equals(type)){
            titlename.setText("人才招聘");
        }else if ("3".equals(type)){
            titlename.setText("注册协议");
        }else if ("4".equals(type)){
            titlename.setText("一瞧全城");
        }
    }

    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    private void loadData(){
        // Cached content is used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
               return true;
             }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while there is page history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
