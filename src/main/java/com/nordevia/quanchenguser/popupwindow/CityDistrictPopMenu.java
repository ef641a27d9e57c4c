package com.nordevia.quanchenguser.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CityModel;

/**
 * 城市页的区域选择弹窗：同 DistrictPopMenu，顶部显示城市名，没有“切换城市”和“重新定位”，从锚点底边向上弹出。
 */
public class CityDistrictPopMenu extends DistrictPopMenu {

    public CityDistrictPopMenu(Activity context, String cityName, CityModel city) {
        super(context, cityName, city);
        menuView.findViewById(R.id.district_city).setVisibility(View.GONE);
        menuView.findViewById(R.id.district_locate).setVisibility(View.GONE);
        this.setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * Shows the menu with its bottom edge on the anchor's bottom edge, growing upward (for the
     * screen's root layout: a sheet at the bottom of the window).
     */
    public void showAsDropUp(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int below = anchor.getRootView().getHeight() - location[1] - anchor.getHeight();
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, below);
    }
}
