/*
 * Sets up the red-packet income screen: a back button, a title, a swipe-to-refresh layout and a
 * PullableListView with a load-more listener. onCreate creates the JSON helper, then runs
 * initView, the empty initData and initListener, in that order. A refresh with a network resets
 * pageindex and isend and re-enables load-more. Without a network, it shows a toast after 1800 ms
 * and stops the spinner. The class itself makes no network request.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.PullableListView;

/*
*
* 类描述：收益列表
*
*/
public class RedIncomeListActivity extends BaseActivity {
    //公共控件
    private ImageView goback;
    private TextView titlename;
    private PullableListView pullableListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list_view_income;
    private JSONResolveUtils jsonResolveUtils ;
    //页码索引
    private int pageindex = 1 ;
    //已经是最后一页！isend=true
    private boolean isend=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_red_income_list );

        // The parser helper is created before the views are bound.
        jsonResolveUtils = new JSONResolveUtils() ;
        // initView must run before initListener, which uses goback and pullableListView.
        initView() ;
        initData();
        initListener() ;
    }




    /*
    *
    * 描述：监听事件
    *
    * */
    private void initListener() {
        //返回按钮监听
         goback.setOnClickListener( new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         } );
        // Turns off the overscroll edge effect on the list.
        pullableListView. setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /*
    *
    * 描述：初始化数据
    *
    * */
    private void initData() {
    }

    /*
    *
    * 描述：初始化控件
    *
    * */
    private void initView() {
        goback = (ImageView) findViewById( R.id.goback );
        titlename = (TextView) findViewById( R.id.titlename );
        titlename.setText( "红包收益" );
        // The PullableListView is found under the id list_view_income.
        pullableListView = (PullableListView) findViewById( R.id.list_view_income );
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById( R.id.swipeRefreshLayout );

        swipeRefreshLayout.setColorSchemeResources( R.color.nordevia,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright );

        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //判断是否有可用网络
                if(!NetUtils.isNetworkAvailable( getApplicationContext() )){
                    // Without a network, the toast and the spinner stop are delayed by 1800 ms.
                    // The null check protects the delayed runnable.
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText( RedIncomeListActivity.this,
                                    getResources().getString( R.string.networktital),
                                    Toast.LENGTH_SHORT ).show();
                            if(swipeRefreshLayout != null){
                                swipeRefreshLayout.setRefreshing( false );
                            }
                        }
                    },1800 );
                }else{
                    // With a network, the refresh returns to page 1, clears the end flag and shows
                    // load-more again.
                    pageindex = 1 ;
                    isend=false;
                    pullableListView. enableAutoLoad( true );
                    pullableListView. setLoadmoreVisible( true );
                }
            }
        } );
        //加载更多
        pullableListView.setOnLoadListener( new PullableListView.OnLoadListener() {
            @Override
            public void onLoad(PullableListView pullableListView) {
                // While isend is false, onLoad only raises pageindex. Once isend is true, it
                // finishes loading and hides the footer.
                if(!isend){//还有新数据
                    pageindex++;
                }else{
                    pullableListView.finishLoading();
                    pullableListView.enableAutoLoad( false );
                    pullableListView.setLoadmoreVisible( false );
                }
            }
        } );

    }
}
