/*
 * Shows up to six recommended stores as tappable labels and turns typed search text into a
 * store-list search. The stores come from the "recommenddata" cache entry when it exists.
 * Otherwise they are requested for the cached "districtid", and a successful reply is written back
 * to that cache. The recommendationlist field is shared by the loaders, setVisibility and the
 * click listener: it must be assigned before any label is shown, because a tap reads the entry at
 * that label's position to pick the store to open.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.JSONResolveUtils;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.model.RecommendationStoreModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Labels are kept in textViewList in the order textView20..textView25, and position i in that list
 * stands for recommendationlist entry i.
 */
public class SearchActivity extends BaseActivity {
    private EditText bar_search;
    private ImageView goback;
    private List<TextView> textViewList;
    private TextView tv1,tv2,tv3,tv4,tv5,tv6;
    private List<RecommendationStoreModel> recommendationlist;
    private JSONResolveUtils jsonResolveUtils= new JSONResolveUtils<RecommendationStoreModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initview();
    }

    private void initview() {
        bar_search = (EditText)findViewById(R.id.bar_search);
        goback = (ImageView)findViewById(R.id.goback);
        textViewList=new ArrayList<>();
        tv1= (TextView)findViewById(R.id.textView20);
        tv2= (TextView)findViewById(R.id.textView21);
        tv3= (TextView)findViewById(R.id.textView22);
        tv4= (TextView)findViewById(R.id.textView23);
        tv5= (TextView)findViewById(R.id.textView24);
        tv6= (TextView)findViewById(R.id.textView25);
        textViewList.add(tv1);
        textViewList.add(tv2);
        textViewList.add(tv3);
        textViewList.add(tv4);
        textViewList.add(tv5);
        textViewList.add(tv6);

        // All labels start hidden. The false branch never reads recommendationlist, which is still
        // null at this point.
        setVisibility(false);

        //加载推荐店家
        JSONArray cachedata = MyRequestQueue.aCache.getAsJSONArray("recommenddata");
        // A cache hit skips the network request entirely, so stores stay as cached until that
        // entry is replaced.
        if(cachedata != null){
            recommendationlist = jsonResolveUtils.getDataList(new RecommendationStoreModel(),cachedata);
            if (recommendationlist.size() == 0){
                setVisibility(false);
            }else{
                setData(recommendationlist);
                setVisibility(true);
            }
        }else{
            String districtid= MyRequestQueue.aCache.getAsString("districtid");
            // With no cached district, an empty string is sent as the "district" parameter rather
            // than leaving it out.
            if(districtid ==null){
                districtid="";
            }
            RequestData(districtid);
        }

        // Listeners are attached after loading starts. The request is asynchronous, so labels can
        // get their listeners before any store data arrives.
        initListener();
    }

    private void setVisibility(boolean visable){
        // With four stores, labels 0 to 3 become VISIBLE and labels 4 and 5 GONE. This branch
        // reads recommendationlist.size(), so it needs an assigned list.
        if(visable){
            for(int i =0;i<textViewList.size();i++){
                textViewList.get(i).setVisibility(i < recommendationlist.size() ? View.VISIBLE : View.GONE);
            }
        }else{
            for(int i =0;i<textViewList.size();i++){
                textViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    //设置监听器
    private void initListener() {

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All six labels share one listener, which tells them apart by view id.
        for(int i=0; i<textViewList.size();i++){
            textViewList.get(i).setOnClickListener(onClickListener);
        }

        // Every editor action opens StoreListActivity with the current text as "store_name",
        // including empty text.
        bar_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intent intent=new Intent(SearchActivity.this, StoreListActivity.class);
                intent.putExtra("store_name",bar_search.getText().toString());
                startActivity(intent);
                return false;
            }
        });
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(SearchActivity.this, HomeStoreActivity.class);
            // Each case maps a label id to its list position, so a tap on textView22 sends the did
            // of recommendationlist entry 2 as "id". Labels beyond the list size are GONE, so they
            // receive no taps.
            switch (v.getId()){
                case  R.id.textView20:
                    intent.putExtra("id",recommendationlist.get(0).getDid());
                    break;
                case  R.id.textView21:
                    intent.putExtra("id",recommendationlist.get(1).getDid());
                    break;
                case  R.id.textView22:
                    intent.putExtra("id",recommendationlist.get(2).getDid());
                    break;
                case  R.id.textView23:
                    intent.putExtra("id",recommendationlist.get(3).getDid());
                    break;
                case  R.id.textView24:
                    intent.putExtra("id",recommendationlist.get(4).getDid());
                    break;
                case  R.id.textView25:
                    intent.putExtra("id",recommendationlist.get(5).getDid());
                    break;
            }
            startActivity(intent);
        }
    };

    //inflate店家
    private void setData(List<RecommendationStoreModel> list){
        // only as many stores as there are text views
        int size = Math.min(list.size(), textViewList.size());

        // With eight stores, size is min(8, 6) = 6, so stores 6 and 7 are never shown. Labels past
        // the list size keep their old text but are hidden by setVisibility.
        for (int i = 0; i < size; i++) {
            textViewList.get(i).setText(list.get(i).getStore_name());
        }
    }

    /**
     * Loads recommended stores for a district. Only success with code 1 updates the list and the
     * cache. Success with any other code does nothing, and failure shows the server's "output"
     * text, and a network error the network notice.
     */
    private void RequestData(String district) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("district", district);
        NetUtils.RequestNetBeforeLogin("store/home_basic", mapParam, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                // "code" is read before "success" is checked, so a reply missing "code" throws
                // before either branch runs.
                int code = jsonObject.getInt("code");
                if (jsonObject.getBoolean("success")) {
                    if(code==1){
                        JSONArray rec_response =jsonObject.getJSONObject("data").getJSONArray("store");
                        // The raw store array is cached before it is parsed, so the next visit
                        // takes the cache branch in initview.
                        MyRequestQueue.aCache.put("recommenddata", rec_response);
                        recommendationlist = jsonResolveUtils.getDataList(new RecommendationStoreModel(),rec_response);
                        if (recommendationlist.size() == 0){
                            setVisibility(false);
                        }else{
                            setData(recommendationlist);
                            setVisibility(true);
                        }
                    }
                } else {
                    Toast.makeText(SearchActivity.this, jsonObject.getString("output"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception err) {
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.networktital), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
