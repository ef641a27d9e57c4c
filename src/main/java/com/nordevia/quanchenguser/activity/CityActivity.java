/*
 * Shows the cities from StaticDataUtils in a grid. Tapping one dims the window and opens a
 * CityDistrictPopMenu for that city's districts. Picking a district stores the city and district
 * back into StaticDataUtils, sends the "updatehomedata" broadcast, then closes the popup and the
 * activity. The header shows the current city read from MyRequestQueue.token under "city", with 黄山
 * as the default.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.Adapter.CityGridAdapter;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.popupwindow.CityDistrictPopMenu;

import java.util.List;

public class CityActivity extends BaseActivity {
    private TextView localcity;
    private TextView lastview;
    private LinearLayout mainlayout;
    private TextView titlename;
    private ImageView goback;
    private GridView gridView;
    // list数据
    private List<CityModel> cityList;
    // 适配器
    private CityGridAdapter cityGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initview();
    }

    private void initview(){
        // The list comes from the shared static holder. When it is null, neither adapter nor click
        // listener is set, so the grid stays empty and only a toast appears.
        cityList= StaticDataUtils.getCityModelList();
        mainlayout= (LinearLayout) findViewById(R.id.mainlayout);
        titlename= (TextView) findViewById(R.id.titlename);
        titlename.setText("地区选择");
        localcity= (TextView) findViewById(R.id.textView26);
        lastview= (TextView) findViewById(R.id.lastview);
        // When the "city" key is absent, the fallback city name is shown.
        localcity.setText("当前定位城市："+MyRequestQueue.token.getString("city","黄山"));
        goback= (ImageView) findViewById(R.id.goback);
        gridView= (GridView) findViewById(R.id.gridView);

        if (cityList!=null) {
            cityGridAdapter=new CityGridAdapter(this,cityList);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes cityList, the same list given to the adapter, so the tapped
                    // cell and the city passed to the popup match.
                    showpupwindow(mainlayout,cityList.get(position).getArea_name(),cityList.get(position));
                }
            });
            gridView.setAdapter(cityGridAdapter);
        }else{
            Toast.makeText(this,"wushuju",Toast.LENGTH_SHORT).show();
        }
        initListener();
    }

    private void initListener(){
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
            }
        });
    }

    /**
     *  选择区域
     */
    private void showpupwindow(View mview,String cityname,final CityModel cityModel){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha 0.7 is set on this activity's own window attributes, dimming the screen behind the
        // popup while the district list is shown.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        final CityDistrictPopMenu popMenu=new CityDistrictPopMenu(this,cityname,cityModel);
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position from the popup indexes cityModel.getChild(), so the menu must list
                // the children in that order.
                StaticDataUtils.setCityModel(cityModel);
                StaticDataUtils.setDistrictModel(cityModel.getChild().get(position));

                Intent intent=new Intent("com.nordevia.quanchenguser.updatehomedata");
                CityActivity.this.sendBroadcast(intent);
                popMenu.dismiss();
                CityActivity.this.finish();
            }
        });
        // The popup is anchored to the root layout found in initview.
        popMenu.showAsDropUp(mview);

    }
}
