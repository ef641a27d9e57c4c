/*
 * Builds a three-tab bar: a RelativeLayout that inflates three labels and a thin underline view,
 * then moves the underline to whichever label is tapped. A tap goes from the shared click handler
 * into IconViewMove, which compares the previous tab number with the new one. The handler then
 * calls the matching MyOnClickListener callback and finally records the new number as the previous
 * one. Each label has an open flag: tapping the current tab toggles it, while tapping another tab
 * clears the old tab's flag and toggles the new one, with the arrow icon and text color changing
 * to match. Callers can also force a state through Selected, UnSelect and the setUnSelected
 * methods, and can read or replace label text by tab number.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CategoryModel;

import java.util.List;

public class StoreListToolBar extends RelativeLayout{
    /**
     * 三项文字，底部下划线
     */

    private Context context;
    /**
     * Labels for tabs 1, 2 and 3, in that order; every tab number used by this class maps to one
     * of them.
     */
    private TextView tv1,tv2,tv3;
    /**
     * Underline bar, one third of the display width wide and 2 dp tall, kept at the bottom of this
     * layout; its left margin decides which slot it sits under.
     */
    private View moveicon;
    /**
     * Tab numbers start at 1. lastSelectitem is the tab tapped before the current tap. Both fields
     * start at 1, which matches the underline starting at left margin 0, so the first tap on tab 1
     * toggles instead of moving.
     */
    private int selectitem=1,lastSelectitem=1;
    /**
     * selectedN is true while tab N shows its raised arrow and highlight color. drawvisiable comes
     * from attribute 3 and gates every arrow change; when it is false the arrows are removed once
     * during setup and never set again.
     */
    private Boolean selected1=false,selected2=false,selected3=false,drawvisiable=true,textCenter = false;
    /**
     * color is the starting label color taken from the attributes; later selection changes use
     * fixed color resources instead.
     */
    private int color,selectcolor;
    /**
     * Duration in milliseconds of each underline slide.
     */
    private long durationtimes=330;
    /**
     * Receives the tap callbacks. It must be set before the first tap, because the click handler
     * calls it without a null check.
     */
    private MyOnClickListener myOnClickListener;

    private  List<CategoryModel> categoryModelList;

    /**
     * Keeps the caller's list reference as given, without copying it.
     */
    public void setCategoryModelList(List<CategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList;
    }

    /**
     * The one-argument constructor skips initattrs, so the labels keep the layout's text and
     * color, drawvisiable stays true and color stays 0.
     */
    public StoreListToolBar(Context context) {
        super(context);
        this.context=context;
        initview();
    }

    /**
     * initview must run before initattrs, because initattrs writes to the labels that initview
     * looks up.
     */
    public StoreListToolBar(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initview();
        //attrs是在布局文件中填的值
        initattrs(attrs);
    }

    public StoreListToolBar(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initview();
        initattrs(attrs);

    }

    /**
     * Usable only on Lollipop and later, where the four-argument RelativeLayout constructor
     * exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreListToolBar(Context context,AttributeSet attrs,int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        initview();
        initattrs(attrs);

    }

    /**
     * All three labels share this handler, and the order inside each case matters. IconViewMove
     * needs the old lastSelectitem to choose a transition. The callback runs after the flags are
     * updated, so it can read getSelectedN. lastSelectitem is updated last.
     */
    private OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other id does nothing; only the three label ids are wired to this listener.
            switch (v.getId()){
                case R.id.storelist_category:
                    selectitem=1;
                    IconViewMove(lastSelectitem,selectitem);
                    myOnClickListener.CategoryClick(v);
                    lastSelectitem=1;
                    break;
                case R.id.storelist_orderby:
                    selectitem=2;
                    IconViewMove(lastSelectitem,selectitem);
                    myOnClickListener.OrderClick(v);
                    lastSelectitem=2;
                    break;
                case R.id.storelist_district:
                    selectitem=3;
                    IconViewMove(lastSelectitem,selectitem);
                    myOnClickListener.DistrictClick(v);
                    lastSelectitem=3;
                    break;
            }
        }
    };

    /**
     * Inflates with attachToRoot set to true, so the returned view is this layout itself and the
     * lookups search its new children.
     */
    private void initview(){
        View convertview= LayoutInflater.from(context).inflate(R.layout.view_storelist_toolbar,this,true);
        tv1=(TextView)convertview.findViewById(R.id.storelist_category);
        tv2=(TextView)convertview.findViewById(R.id.storelist_orderby);
        tv3=(TextView)convertview.findViewById(R.id.storelist_district);
        moveicon=convertview.findViewById(R.id.moveicon);
        tv1.setOnClickListener(onClickListener);
        tv2.setOnClickListener(onClickListener);
        tv3.setOnClickListener(onClickListener);

        // The width comes from the default display rather than from this view's measured width,
        // which has not been set yet at this point. For example, a 1080 px display gives itemwidth
        // 360, and density 3 gives a bar 6 px tall.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float density = context.getResources().getDisplayMetrics().density;
        int DisplayWidth = display.getWidth();
        // Integer division drops the remainder: a 1081 px display still gives 360, which leaves
        // one pixel beyond the third slot.
        int itemwidth = DisplayWidth / 3;
        LayoutParams lp = new LayoutParams(itemwidth, (int) (2 * density));
        // No left margin is set, so the bar starts under tab 1, which matches lastSelectitem being
        // 1.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        moveicon.setLayoutParams(lp);

    }

    private void initattrs(AttributeSet attrs){
        // Values are read by index into the SelectToolBar styleable. Indexes 0 to 2 are the three
        // texts, 3 is the arrow switch, 4 is the normal color, 5 is the font size, 6 is the
        // selected color and 7 is the centering switch.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.SelectToolBar);
        // A missing text attribute gives null, which TextView shows as an empty label.
        String tvs1 = a.getString(0);
        String tvs2 = a.getString(1);
        String tvs3 = a.getString(2);
        drawvisiable=a.getBoolean(3,true);
        textCenter=a.getBoolean(7, false);
        color=a.getColor(4, Color.DKGRAY);
        // A default of 0 means no size was given; the check below then leaves the layout's text
        // size alone.
        Float fontsize=a.getDimension(5, 0);
        selectcolor=a.getColor(6, Color.parseColor("#22b8e7"));
        // Clearing all compound drawables also removes any left, top or bottom drawables set in
        // the layout, not only the arrow.
        if(!drawvisiable){
            tv1.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if(textCenter){
            tv1.setGravity(Gravity.CENTER);
            tv2.setGravity(Gravity.CENTER);
            tv3.setGravity(Gravity.CENTER);
        }
        tv1.setText(tvs1);
        tv1.setTextColor(color);
        tv2.setText(tvs2);
        tv2.setTextColor(color);
        tv3.setText(tvs3);
        tv3.setTextColor(color);

        // getDimension already gives pixels, so they are set as pixels, not as sp.
        if(fontsize != 0){
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        }

        // Recycling hands the TypedArray back for reuse, so it must come after the last read.
        a.recycle();
    }

    /**
     * Returns the tab tapped last, not the one forced by Selected, because Selected does not
     * change lastSelectitem.
     */
    public int getSelectItem(){
        return lastSelectitem;
    }

    /**
     * 对里边的项进行监听  参照listview的itemclick
     */
    public interface MyOnClickListener{
        /**
         * Each callback fires after the underline move and flag update for its tab, including
         * repeat taps on the tab already current.
         */
        void CategoryClick(View view);
        void OrderClick(View view);
        void DistrictClick(View view);
    }

    /**
     * Replaces any previous listener; only one is held.
     */
    public void setMyOnClickListener(MyOnClickListener myListener){
        this.myOnClickListener=myListener;
    }


    /**
     * Handles each change from tab last to tab current. When the two are equal, only that tab's
     * flag is toggled, its arrow and color follow the flag, and the underline stays put. Otherwise
     * the old tab goes back to the down arrow and normal color, the new tab's flag is toggled, and
     * the underline slides over. Numbers outside 1 to 3 do nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void IconViewMove(int last,int current){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int DisplayWidth = display.getWidth();
        float density = context.getResources().getDisplayMetrics().density;
        // Recomputed on every call with the same formula as initview, so the bar width and slot
        // positions follow the current display width.
        int itemwidth = DisplayWidth / 3;

        // The interpolator is shared across the set, which only ever holds one translation.
        AnimationSet animationSet=new AnimationSet(true);
        switch (last) {
            case 1:
                switch (current) {
                    case 1:
                            // A repeat tap closes an open tab and opens a closed one.
                            if(selected1){
                                if(drawvisiable)
                                    tv1.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.mipmap.pull_down),null);
                                tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                            }else{
                                tv1.setTextColor(getResources().getColor(R.color.nordevia));
                                if(drawvisiable)
                                    tv1.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.mipmap.pull_upper),null);
                            }
                            selected1=!selected1;
                        break;
                    case 2:
                        // The old tab's flag is cleared before the new one is toggled, so a move
                        // changes only these two flags.
                        selected1=false;
                        if(selected2){
                            if(drawvisiable)
                                tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        }else{
                            tv2.setTextColor(getResources().getColor(R.color.nordevia));
                            if(drawvisiable)
                                tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected2=!selected2;
                        if(drawvisiable)
                            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        //只会左加 所以设置多长就是了
                        LayoutParams lp = new LayoutParams(itemwidth,(int) (2*density));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The layout jumps straight to the final slot, and the animation below
                        // provides the visible slide.
                        lp.setMargins(itemwidth, 0, 0, 0);
                        moveicon.setLayoutParams(lp);
                        // RELATIVE_TO_SELF multiplies by the bar's own width, which is itemwidth,
                        // so -1 starts the drawing one slot to the left, under tab 1. With
                        // itemwidth 360, the final margin is 360 and the bar is drawn moving from
                        // x=0 to x=360.
                        TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation);
                        // fillAfter keeps the final transform, which here is a zero offset, so the
                        // bar comes to rest exactly at its new margin.
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);
                        break;
                    case 3:
                        selected1=false;
                        if(selected3){
                            if(drawvisiable)
                                tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        }else{
                            tv3.setTextColor(getResources().getColor(R.color.nordevia));
                            if(drawvisiable)
                                tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected3=!selected3;
                        if(drawvisiable)
                            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        LayoutParams lp3 = new LayoutParams(itemwidth,(int) (2*density));
                        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // Two slots over: with itemwidth 360 the margin is 720, and the slide
                        // starts at -2 widths, back under tab 1 at x=0.
                        lp3.setMargins(itemwidth*2, 0, 0, 0);
                        moveicon.setLayoutParams(lp3);
                        TranslateAnimation translateAnimation3=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation3.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation3);
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);
                        break;
                }
                break;
            case 2:
                switch (current) {
                    case 1:
                        selected2=false;
                        if(selected1){
                            if(drawvisiable)
                                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        }else{
                            tv1.setTextColor(getResources().getColor(R.color.nordevia));
                            if(drawvisiable)
                                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected1=!selected1;
                        if(drawvisiable)
                            tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        // When moving left the start offset is positive: +1 width from margin 0
                        // starts the drawing at x=360, under tab 2, and slides it to 0.
                        TranslateAnimation translateAnimation1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation1.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation1);
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);
                        // Here the layout change comes after startAnimation. The new margin
                        // applies at the next layout pass, before the animation's first frame is
                        // drawn, so the slide still starts from tab 2.
                        LayoutParams lp1 = new LayoutParams(itemwidth,(int) (2*density));
                        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp1.setMargins(0, 0, 0, 0);
                        moveicon.setLayoutParams(lp1);
                        break;
                    // A repeat tap on tab 2 only toggles its flag and look; the bar does not move.
                    case 2:
                            if(selected2){
                                if(drawvisiable)
                                    tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                                tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                            }else{
                                tv2.setTextColor(getResources().getColor(R.color.nordevia));
                                if(drawvisiable)
                                    tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                            }
                        selected2=!selected2;
                        break;

                    case 3:
                        selected2=false;
                        if(selected3){
                            if(drawvisiable)
                                tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        }else{
                            tv3.setTextColor(getResources().getColor(R.color.nordevia));
                            if(drawvisiable)
                                tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected3=!selected3;
                        if(drawvisiable)
                            tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        LayoutParams lp32 = new LayoutParams(itemwidth,(int) (2*density));
                        lp32.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp32.setMargins(itemwidth*2, 0, 0, 0);
                        moveicon.setLayoutParams(lp32);
                        // Slot 2 to slot 3 is one width, so the offset is -1 even though the
                        // margin is 2 * itemwidth. With itemwidth 360 the bar is drawn moving from
                        // 360 to 720.
                        TranslateAnimation translateAnimation32=new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation32.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation32);
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);
                        break;
                }
                break;
            case 3:
                switch (current) {
                    case 1:
                        selected3 = false;
                        if (selected1) {
                            if (drawvisiable)
                                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        } else {
                            tv1.setTextColor(getResources().getColor(R.color.nordevia));
                            if (drawvisiable)
                                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected1 = !selected1;
                        if (drawvisiable)
                            tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        // +2 widths from margin 0 starts the drawing at x=720, under tab 3, and
                        // slides it to 0.
                        TranslateAnimation translateAnimation2=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation2.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation2);
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);
                        LayoutParams lp2 = new LayoutParams(itemwidth,(int) (2*density));
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp2.setMargins(0, 0, 0, 0);
                        moveicon.setLayoutParams(lp2);
                        break;
                    case 2:
                        selected3=false;
                        if(selected2){
                            if(drawvisiable)
                                tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                            tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        }else{
                            tv2.setTextColor(getResources().getColor(R.color.nordevia));
                            if(drawvisiable)
                                tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                        }
                        selected2=!selected2;
                        if(drawvisiable)
                            tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                        tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                        // +1 width from margin itemwidth: with itemwidth 360 the bar starts at 720
                        // and ends at 360.
                        TranslateAnimation translateAnimation21=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f);
                        translateAnimation21.setDuration(durationtimes);
                        animationSet.addAnimation(translateAnimation21);
                        animationSet.setFillAfter(true);
                        moveicon.startAnimation(animationSet);

                        LayoutParams lp21 = new LayoutParams(itemwidth,(int) (2*density));
                        lp21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp21.setMargins(itemwidth, 0, 0, 0);
                        moveicon.setLayoutParams(lp21);
                        break;
                    // A repeat tap on tab 3 only toggles its flag and look.
                    case 3:
                            if(selected3){
                                if(drawvisiable)
                                    tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
                                tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
                            }else{
                                tv3.setTextColor(getResources().getColor(R.color.nordevia));
                                if(drawvisiable)
                                    tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                            }
                        selected3=!selected3;
                        break;
                }
                break;
        }
    }

    /**
     * These return the boxed flags; true means the tab currently shows the raised arrow and
     * highlight color.
     */
    public Boolean getSelected1(){
        return selected1;
    }
    public Boolean getSelected2(){
        return selected2;
    }
    public Boolean getSelected3(){
        return selected3;
    }
    /**
     * Closes tab 1's arrow and color without moving the underline or changing lastSelectitem, so
     * the next tap still compares against the old tab.
     */
    public void setUnSelected1(){
        selected1=false;
        if(drawvisiable)
            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
    }
    public void setUnSelected2(){
        selected2=false;
        if(drawvisiable)
            tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
    }
    public void setUnSelected3(){
        selected3=false;
        if(drawvisiable)
            tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
    }
    /**
     * Resets all three tabs to the closed look, the same as calling the three setUnSelected
     * methods; the underline stays where it is.
     */
    public void UnSelect(){
        selected1=false;
        if(drawvisiable)
            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv1.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
        selected2=false;
        if(drawvisiable)
            tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv2.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
        selected3=false;
        if(drawvisiable)
            tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_down), null);
        tv3.setTextColor(getResources().getColor(R.color.layout_bigclassify_textcolor));
    }
    /**
     * Tab numbers 1 to 3 set one label; any other number puts the same text on all three.
     */
    public void setText(int fe,String tex){
        switch (fe) {
            case 1:
                tv1.setText(tex);
                break;
            case 2:
                tv2.setText(tex);
                break;
            case 3:
                tv3.setText(tex);
                break;

            default:
                tv1.setText(tex);
                tv2.setText(tex);
                tv3.setText(tex);
                break;
        }
    }

    /**
     * 根据1、2、3 选中对应的项
     * @param state
     */
    public void Selected(int state){
        // Every flag is cleared first, so the move inside each case flips the target's flag from
        // false to true.
        UnSelect();
        switch (state) {
            case 1:
                // The fixed last argument differs from state, so IconViewMove takes its move
                // branch rather than the toggle branch. The underline always slides in from slot 2
                // for states 1 and 3, and from slot 1 for state 2, wherever it was before. The
                // move flips the flag, so it is set after the move, as for state 2.
                IconViewMove(2, 1);
                selected1=true;
                if(drawvisiable)
                    tv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                tv1.setTextColor(getResources().getColor(R.color.nordevia));
                break;
            case 2:
                // The slide starts from slot 1: the bar's margin is set to itemwidth and it is
                // drawn starting one width to the left.
                IconViewMove(1, 2);
                selected2=true;
                if(drawvisiable)
                    tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                tv2.setTextColor(getResources().getColor(R.color.nordevia));
                break;
            case 3:
                // The slide starts from slot 2: the margin becomes 2 * itemwidth with a -1 width
                // start, so the bar appears to come from tab 2.
                IconViewMove(2, 3);
                selected3=true;
                if(drawvisiable)
                    tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.pull_upper), null);
                tv3.setTextColor(getResources().getColor(R.color.nordevia));
                break;

            // Any other state leaves all tabs closed and the underline where it was.
            default:
                break;
        }
    }
    /**
     * Tab numbers outside 1 to 3 return the empty string set below, not null.
     */
    public String getText(int fei) {
        String s = "";
        switch (fei) {
            case 1:
                s = tv1.getText().toString();
                break;
            case 2:
                s = tv2.getText().toString();
                break;
            case 3:
                s = tv3.getText().toString();
                break;

            default:
                break;
        }
        return s;
    }
}
