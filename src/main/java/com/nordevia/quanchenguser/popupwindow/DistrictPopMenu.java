/*
 * Inflates pop_district, writes the given name into the top label, and fills a ListView with the
 * city's district names. It then sets itself up as a full-width, wrap-height, focusable popup. The
 * list and the two action rows get their click handlers from the three setters, which may be
 * called before or after the popup is shown.
 */
package com.nordevia.quanchenguser.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择弹窗：列出 city.getChild() 的区县（列表位置即 getChild() 的下标），另有“切换城市”和
 * “重新定位”两项。The caller dims the activity window before showing it; closing the popup, by
 * any way, sets the window alpha back to 1.
 */
public class DistrictPopMenu extends PopupWindow {
    /**
     * Root of the inflated layout; it is protected so that subclasses can reach its rows, and the
     * setters look up the two action views from it on each call.
     */
    protected View menuView;
    private ListView listView;

    /**
     * @param name 顶部显示的当前区域名称
     * @param city 当前城市，列出它的区县
     */
    @SuppressLint("InflateParams")
    public DistrictPopMenu(final Activity context, String name, CityModel city) {
        super(context);
        menuView = context.getLayoutInflater().inflate(R.layout.pop_district, null);
        ((TextView) menuView.findViewById(R.id.district_current)).setText(name);
        // Names are copied in getChild() order; a city with no districts gives an empty list, and
        // a null child list throws a NullPointerException in this loop.
        List<String> names = new ArrayList<String>();
        for (DistrictModel district : city.getChild()) {
            names.add(district.getArea_name());
        }
        listView = (ListView) menuView.findViewById(R.id.district_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dropdownlist_item,
                R.id.textView1, names));
        this.setContentView(menuView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background, even a fully transparent one, lets a touch outside or Back close
        // a focusable PopupWindow on older Android versions.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1f;
                context.getWindow().setAttributes(params);
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** “切换城市” */
    public void setOnCityClickListener(View.OnClickListener listener) {
        // The view is looked up on each call; if a subclass has set the row to GONE, the listener
        // is still attached but cannot be reached by a tap.
        menuView.findViewById(R.id.district_city).setOnClickListener(listener);
    }

    /** “重新定位” */
    public void setOnLocationListener(View.OnClickListener listener) {
        menuView.findViewById(R.id.district_locate).setOnClickListener(listener);
    }
}
