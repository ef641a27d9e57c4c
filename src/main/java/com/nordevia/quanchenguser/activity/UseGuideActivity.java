/*
 * Shows the user manual web page in a WebView with JavaScript on. Both the toolbar back button and
 * the hardware back key step back through the page history before closing the screen.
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

public class UseGuideActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The about-page layout is reused; only the title text differs.
        setContentView(R.layout.activity_aboutour);

        findView();
        loadData();
        initListener();
    }

    private void findView(){
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        webView = (WebView) findViewById(R.id.webView);

        titlename.setText("使用手册");
    }

    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the web history and only closes the screen once there is
                // nothing left to go back to.
                if(webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    private void loadData(){
        // A cached copy is used whenever one exists, even if stale; otherwise the page is fetched
        // from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("http://www.guide.example/more/manual_list");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key acts like the toolbar back button; other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

}
