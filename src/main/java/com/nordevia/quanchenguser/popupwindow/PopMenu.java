/*
 * Shows a ListView of category names in a white, focusable popup whose width the caller gives in
 * pixels, and passes row clicks on to the caller's listener.
 */
package com.nordevia.quanchenguser.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.nordevia.quanchenguser.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下拉菜单：每行显示 items 中的 "cate_name"。Item clicks go to the listener set by the caller.
 */
public class PopMenu extends PopupWindow {
    private ListView listView;

    /**
     * @param width 弹窗宽度（px）
     */
    public PopMenu(Context context, ArrayList<HashMap<String, String>> items, int width) {
        super(context);
        listView = new ListView(context);
        // SimpleAdapter reads only the "cate_name" key of each map into textView1; a map without
        // that key shows an empty row, and any other keys are ignored.
        listView.setAdapter(new SimpleAdapter(context, items, R.layout.pop_item,
                new String[]{"cate_name"}, new int[]{R.id.textView1}));
        this.setContentView(listView);
        this.setWidth(width);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The opaque white background keeps the list readable and lets a touch outside dismiss the
        // focusable popup.
        this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * The position given to the listener indexes items, so items.get(position).get("cate_name") is
     * the tapped name.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
