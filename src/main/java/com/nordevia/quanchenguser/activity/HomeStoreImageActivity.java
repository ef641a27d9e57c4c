/*
 * Shows a store's photos in two grids and opens a full-size viewer when one is tapped. onCreate
 * binds the views first, then initData reads the store id and name from the launching intent,
 * creates the two URL lists and sends the photo request, and only then are the listeners attached.
 * The request answers asynchronously, so both grids stay empty until its callback fills the lists
 * and sets the adapters. The two lists are shared between that callback and the click listeners,
 * which hand one whole list plus the tapped position to HomeStoreBigImageActivity.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.imageloder.LoadingImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeStoreImageActivity extends BaseActivity {
    private TextView titleView;
    private ImageView goback;
    /**
     * URLs of photos whose server type is "1"; filled only in the response callback, shown in the
     * outer grid and passed to the viewer from it.
     */
    private List<String> exteralUrls;
    /**
     * URLs of every photo with any other type, shown in the inner grid.
     */
    private List<String> innerUrls;
    private GridView store_grid_view,store_inner_grid_view;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_store_image);
        initView();
        // initData must run after initView because it writes the title into titleView and its
        // callback sets adapters on both grids.
        initData();
        initListener();
    }

    private void initListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        store_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentExterall=new Intent(HomeStoreImageActivity.this,HomeStoreBigImageActivity.class);
                intentExterall.putExtra("id",position);
                // The cast holds because initData always assigns an ArrayList; the position sent
                // as "id" indexes this same list, so the grid and the list must keep the same
                // order.
                intentExterall.putStringArrayListExtra("list", (ArrayList<String>) exteralUrls);
                startActivity(intentExterall);
            }
        });
        store_inner_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentInner=new Intent(HomeStoreImageActivity.this,HomeStoreBigImageActivity.class);
                intentInner.putExtra("id",position);
                intentInner.putStringArrayListExtra("list", (ArrayList<String>) innerUrls);
                startActivity(intentInner);
            }
        });
    }

    private void initData() {
        // Both extras come from the caller unchecked; did goes straight into the request map.
        String did = getIntent().getStringExtra("did");
        String name = getIntent().getStringExtra("name");
        titleView.setText(name);
        // The lists exist before the request is sent, so the callback and the click listeners have
        // a list to use even when the request fails.
        exteralUrls=new ArrayList<>();
        innerUrls=new ArrayList<>();
        parseData(did);
    }

    private void parseData(String did) {
        Map<String,String> map=new HashMap<>();
        map.put("did",did);
        NetUtils.RequestNetWorking("store/seller_photo", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                int code = jsonObject.optInt("code");
                // Images are shown only when success is true and code equals 1; any other
                // combination ends here with no toast and empty grids.
                if (jsonObject.optBoolean("success") ){
                    if (code==1){
                        // data.url is an array of objects, each read for its type and pic_url.
                        JSONArray url = jsonObject.optJSONObject("data").getJSONArray("url");
                        if (url.length()>0){
                            for (int i = 0; i < url.length(); i++) {
                                String type = url.optJSONObject(i).optString("type");
                                String pic_url = url.optJSONObject(i).optString("pic_url");
                                // Type "1" goes to the external list and every other value,
                                // including a missing type, to the inner list; for example types
                                // 1, 2, 1 give two external URLs and one inner URL.
                                if ("1".equals(type)){
                                    // pic_url is appended to a fixed image host prefix to form the
                                    // full URL.
                                    exteralUrls.add("http://images.example/"+pic_url);
                                }else {
                                    innerUrls.add("http://images.example/"+pic_url);
                                }
                            }
                            // Adapters are built after the loop, so each grid is filled once with
                            // its complete list; a list that ended up empty leaves its grid blank.
                            GridAdapter gridAdapter=new GridAdapter(exteralUrls);
                            store_grid_view.setAdapter(gridAdapter);
                            GridAdapter gridInnerAdapter = new GridAdapter(innerUrls);
                            store_inner_grid_view.setAdapter(gridInnerAdapter);
                        }else {
                            // Reached only when the url array is empty: the toast says the store
                            // has no images yet.
                            ToastUtil.toastNeeded("暂无商家店铺图片");
                        }
                    }
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // On a network or server failure the toast says the network or server is abnormal,
                // and both grids stay empty.
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });


    }

    private void initView() {
        store_grid_view = (GridView) findViewById(R.id.store_grid_view);
        store_inner_grid_view = (GridView) findViewById(R.id.store_inner_grid_view);
        goback = (ImageView) findViewById(R.id.goback);
        titleView = (TextView) findViewById(R.id.titlename);
    }
    class GridInnerAdapter extends BaseAdapter {
        private List<String> datas;

        public GridInnerAdapter(List<String> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(HomeStoreImageActivity.this, R.layout.home_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
            LoadingImage.LoadSingleImage(datas.get(position), imageView);
            return view;
        }
    }
    /**
     * Adapter used for both grids: one item per URL, with the item id equal to its position.
     */
    class GridAdapter extends BaseAdapter{
        private List<String> datas;

        public GridAdapter(List<String> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call rather than reusing convertView, and
            // LoadingImage loads the URL at this position into it.
            View view = View.inflate(HomeStoreImageActivity.this, R.layout.home_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
            LoadingImage.LoadSingleImage(datas.get(position), imageView);
            return view;
        }
    }


}
