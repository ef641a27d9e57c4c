/*
 * A drop-down panel built as a LinearLayout: two lists over a shadow backdrop, filled in one of
 * three modes by the setData overloads. Category mode shows parents on the left and the chosen
 * parent's children on the right. The map and district modes hide the left list and use only the
 * right one. Each mode sizes its lists from the item count, installs an adapter and sends clicks
 * to the one DropDownListItemClickListener, which may be left null. Tapping the shadow hides the
 * whole view unless this is turned off with setOutsideTouchableMy. The type parameter T is used by
 * no member.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CategoryChildModel;
import com.nordevia.quanchenguser.model.CategoryModel;
import com.nordevia.quanchenguser.model.DistrictModel;

import java.util.HashMap;
import java.util.List;

public class DropDownList<T> extends LinearLayout {
    /**
     * Read on every shadow tap; true by default, so the panel closes when the backdrop is tapped.
     */
    private boolean touchoutsid = true;
    private ListView listView;
    private ListView listView2;
    private View shadowView;
    private LinearLayout linearLayout;
/**
 * The children list now on the right in category mode. The right list's click handler reads this
 * field at click time, so it always reports the list currently shown.
 */
private List<CategoryChildModel> childCategoryList;
    private PopAdapterChild popAdapterChild;
    /**
     * Kept for inflating rows in the adapters and for the screen density in setData.
     */
    private Context context;
    /**
     * Every constructor stores context before initview, because later row inflation and sizing
     * rely on it.
     */
    public DropDownList(Context context) {
        super(context);
        this.context = context;
        initview(context);
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initview(context);
    }

    public DropDownList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initview(context);
    }
    /**
     * This four-argument LinearLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DropDownList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initview(context);
    }
    private void initview(Context context){
        // attachToRoot is true, so the layout's views become children of this view and view is
        // this itself; that is why findViewById on this finds the shadow too.
        View view= LayoutInflater.from(context).inflate(R.layout.view_dropdownlist,this, true);
        listView = (ListView) view.findViewById(R.id.business_popuwindow_listView1);//左侧数据
        listView2 = (ListView) view.findViewById(R.id.business_popuwindow_listView2);//右侧数据
        linearLayout = (LinearLayout) view.findViewById(R.id.busuness_popuwindow);//整个列表里面的内容
        shadowView=findViewById(R.id.business_shadow);
        shadowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With outside touch off, the shadow still takes the tap, but nothing happens and
                // no callback fires.
                if (touchoutsid) {
                    setVisibility(GONE);
                    if(dropDownListItemClickListener!=null){
                        dropDownListItemClickListener.onClickShadowView(v);
                    }
                }
            }
        });
    }
    /**
     * The Boolean is unboxed into the primitive field, so null throws NullPointerException.
     */
    public void setOutsideTouchableMy(Boolean b){
        touchoutsid=b;

    }
    public void setData(final List<CategoryModel> list,boolean secendListVisiable ){
        // The left list is shown again, since the other two modes hide it.
        listView.setVisibility(VISIBLE);
        if (secendListVisiable) {
            listView2.setVisibility(VISIBLE);
        }else{
            listView2.setVisibility(GONE);
        }

        ViewGroup.LayoutParams params1 =  listView.getLayoutParams();
        ViewGroup.LayoutParams params2 =  listView2.getLayoutParams();
        float density = context.getResources().getDisplayMetrics().density;
        // Both lists get the same height from the parent count: over 10 items caps it at 350 dp,
        // otherwise it is 40 dp plus 35 dp per item. At density 2.0, 4 parents give 80 + 280 = 360
        // px and 11 give 700 px; the child count is not used.
        if(list.size()>10){
            params1.height = (int) (350 * density);
            listView.setLayoutParams(params1);

            params2.height = (int) (350 * density);
            listView2.setLayoutParams(params2);
        }else{
//          px = 40 + size35 * n
            params1.height = (int) (40*density + 35*list.size()*density);
            listView.setLayoutParams(params1);

            params2.height = (int) (40*density + 35*list.size()*density);
            listView2.setLayoutParams(params2);
        }

        final PopAdapter adapter;
       adapter= new PopAdapter(list);
        listView.setAdapter(adapter);
        // Selection starts at index 1, matching the children loaded just below; with a one-item
        // list no row is highlighted.
        adapter.setSelectedPosition(1);
        adapter.notifyDataSetChanged();
        //一开始就将右侧的添加到右侧的listview（只有“全部分类”一项时右侧为空）
        childCategoryList = list.size() > 1 ? list.get(1).getChildModelList() : null;
        // When no children are found, listView2 keeps whatever adapter and click handler an
        // earlier setData call left there.
        if(childCategoryList!=null) {
            popAdapterChild = new PopAdapterChild(childCategoryList);
            listView2.setAdapter(popAdapterChild);
            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(dropDownListItemClickListener!=null){
                        dropDownListItemClickListener.itemClick(childCategoryList,parent, view, position, id);

                    }
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The highlight moves and redraws before the callback, so the listener runs with
                // the new row already marked.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Index 0 empties the right list without reading its children, but the parent
                // callback still fires.
                if (position == 0) {
                    listView2.setAdapter(null);
                    if(dropDownListItemClickListener!=null){
                        dropDownListItemClickListener.onParentListItemClick(list,parent, view, position, id);
                    }
                } else if (position > 0) {
                    if(dropDownListItemClickListener!=null){
                        dropDownListItemClickListener.onParentListItemClick(list,parent, view, position, id);
                    }
                    // Any other index swaps in that parent's children, or empties the right list
                    // when it has none.
                    childCategoryList = list.get(position).getChildModelList();
                    if(childCategoryList!=null){
                        popAdapterChild = new PopAdapterChild(childCategoryList);
                        listView2.setAdapter(popAdapterChild);
                        // Inside this handler, position is the child row's and hides the parent
                        // position of the outer handler.
                        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(dropDownListItemClickListener!=null){
                                    dropDownListItemClickListener.itemClick(childCategoryList,parent, view, position, id);
                                }
                            }
                        });
                    }else{
                        listView2.setAdapter(null);
                    }

                }

            }
        });
    }
    /**
     * Map mode: the left list is hidden and each row on the right shows the value stored under
     * displayfield. Height follows the same rule: a 350 dp cap, or 40 dp plus 35 dp per item.
     */
    public void setData(final List<HashMap<String,String>> list,String displayfield ){
        listView.setVisibility(View.GONE);
       listView2.setVisibility(VISIBLE);
        ViewGroup.LayoutParams params =  listView2.getLayoutParams();
        float density = context.getResources().getDisplayMetrics().density;
        if(list.size()>10){
            params.height = (int) (350 * density);
            listView2.setLayoutParams(params) ;
        }else{
//          px = 40 + size35 * n
             params.height = (int) (40*density + 35*list.size()*density);
            listView2.setLayoutParams(params);
        }
        MapAdapter mapAdapter= new MapAdapter(list,displayfield);
        listView2.setAdapter(mapAdapter);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(dropDownListItemClickListener!=null){
                    // The listener receives the map list itself, so position indexes it directly.
                    dropDownListItemClickListener.itemClick(list, parent,  view,  position,  id);
                }

            }
        });
    }
    /**
     * 重载一个加载数据的方法
     * @param list
     */
    public void setData(final List<DistrictModel> list ){
        // District mode: same layout and height rule as map mode, with rows showing area names.
        listView.setVisibility(View.GONE);
        listView2.setVisibility(VISIBLE);
        ViewGroup.LayoutParams params =  listView2.getLayoutParams();
        float density = context.getResources().getDisplayMetrics().density;
        if(list.size()>10){
            params.height = (int) (350 * density);
            listView2.setLayoutParams(params) ;
        }else{
//          px = 40 + size35 * n
            params.height = (int) (40*density + 35*list.size()*density);
            listView2.setLayoutParams(params);
        }
        DistrictAdapter districtAdapter= new DistrictAdapter(list);
        listView2.setAdapter(districtAdapter);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(dropDownListItemClickListener!=null){
                    // mList here is the DistrictModel list.
                    dropDownListItemClickListener.itemClick(list, parent,  view,  position,  id);
                }

            }
        });
    }

/**
 * One listener serves all modes and the shadow; every call site checks for null, so when it is
 * unset, clicks are simply dropped.
 */
private DropDownListItemClickListener dropDownListItemClickListener ;
    public void setDropDownListItemClickListener(DropDownListItemClickListener dropDownListItemClickListener){
     this.dropDownListItemClickListener=dropDownListItemClickListener;
    }
    public interface DropDownListItemClickListener{
        /**
         * mList is whatever the right list shows: CategoryChildModel, HashMap<String,String> or
         * DistrictModel items depending on mode, so the receiver casts by mode.
         */
        void itemClick(List<?> mList,AdapterView<?> parent, View view, int position, long id);
        /**
         * Called only after a shadow tap, with outside touch on, has hidden the view.
         */
        void onClickShadowView(View view);
        /**
         * Fires for each left-list tap in category mode, index 0 included, with the parent list.
         */
        void onParentListItemClick(List<?> mList,AdapterView<?> parent, View view, int position, long id);
    }


    /**
     * Right-list rows in category mode, each showing a child category name.
     */
    private final class PopAdapterChild extends BaseAdapter {
        private  List<CategoryChildModel> adapterList;
        public PopAdapterChild(List<CategoryChildModel> list ) {
            this.adapterList =list;

        }

        @Override
        public int getCount() {

            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {

            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                // The row layout is inflated without a parent, so its root's layout attributes
                // from the XML are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.dropdownlist_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag, avoiding another
                // findViewById.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(adapterList.get(position).getCate_name());

            return convertView;
        }

        private final class ViewHolder {
            TextView textView;
        }
    }
    /**
     * Rows whose text is one key of each map, with an icon for the first three rows.
     */
    private final class MapAdapter extends BaseAdapter {
        private List<HashMap<String,String>> adapterList;
        private String dispalyfield ;
        public MapAdapter(List<HashMap<String,String>> list,String dispalyfield) {
            this.adapterList=list;
            this.dispalyfield=dispalyfield;
        }

        @Override
        public int getCount() {

            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {

            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.dropdownlist_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                holder.imageView19 = (ImageView) convertView.findViewById(R.id.imageView19);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only positions 0, 1 and 2 set an image; later rows keep whatever image the reused
            // view or the layout already holds.
            holder.imageView19.setVisibility(VISIBLE);
            switch (position){
                case 0:
                    holder.imageView19.setImageResource(R.mipmap.intelligent_ordering);
                    break;
                case 1:
                    holder.imageView19.setImageResource(R.mipmap.storehome_address);
                    break;
                case 2:
                    holder.imageView19.setImageResource(R.mipmap.collect);
                    break;
            }
            // The displayed text is the value under dispalyfield in this row's map.
            holder.textView.setText(adapterList.get(position).get(dispalyfield));

            return convertView;
        }

        private final class ViewHolder {
            TextView textView;
            ImageView imageView19;
        }
    }

    /**
     * 区县
     */
    private final class DistrictAdapter extends BaseAdapter {
        private List<DistrictModel>    adapterList;

        public DistrictAdapter(List<DistrictModel> list) {
            this.adapterList=list;
        }

        @Override
        public int getCount() {

            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {

            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.dropdownlist_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows show each district's area name.
            holder.textView.setText(adapterList.get(position).getArea_name());

            return convertView;
        }

        private final class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Left-list parent rows with one highlighted selection.
     */
    private final class PopAdapter extends BaseAdapter {
        /**
         * -1 marks no row until setData sets 1; clicks then set the tapped index.
         */
        private int selectedPosition = -1;
        private  List<CategoryModel> adapterList;

        public PopAdapter(List<CategoryModel> list) {
            this.adapterList=list;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {

            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {

            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches set selected, pressed, background and text color, because a recycled
            // row may still carry the other state. Selected rows get a white background and
            // paypage_moneny text; others get a transparent background and color_333 text.
            if (selectedPosition == position) {
                holder.textView.setSelected(true);

                holder.textView.setPressed(true);
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setTextColor(getResources().getColor(R.color.paypage_moneny));
            } else {
                holder.textView.setSelected(false);

                holder.textView.setPressed(false);
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
                holder.textView.setTextColor(getResources().getColor(R.color.color_333));
            }
            holder.textView.setText(adapterList.get(position).getCate_name());

            return convertView;
        }

        private final class ViewHolder {
            TextView textView;
        }
    }
}
