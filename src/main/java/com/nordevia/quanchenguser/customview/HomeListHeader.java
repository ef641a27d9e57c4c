/*
 * Two-tab header with an indicator bar under the selected tab. A click on the tab that is not
 * selected moves the indicator, swaps the text colors, flips isselect and calls firstClick or
 * secendClick. A click on the tab already selected does nothing. Each move re-anchors the
 * indicator under the target tab through new layout params and plays a 700 ms slide that starts
 * one indicator width toward the other side. The listener has to be set before the first tab
 * switch, because both click handlers call it directly.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

public class HomeListHeader extends RelativeLayout{
	// 上面两个Text点击事件
	private MyOnClickListener MyOnClickListener;
	private Context context;	//上下文对象
	private View moveicon;		//移动的指示条
	public TextView tv1, tv2;	//两个导航
	/**
	 * Starts true, which matches the selected color given to tv1 in initview.
	 */
	public boolean isselect = true;	//是否选中左侧导航
	private int trans = 0;		//位移变量
	/**
	 * ARGB value; unselected tabs use 0xFF888888.
	 */
	private int selectColor = 0xFF22B8E7;	//选中导航文字颜色
	
	public HomeListHeader(Context context) {
		super(context);
		this.context = context;
		this.initview(context);
	}

	public HomeListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initview(context);
	}

	public HomeListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.initview(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HomeListHeader(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		this.initview(context);
	}

	private void initview(Context context) {
		// The layout is attached to this view, so the findViewById calls below find the tabs
		// inside it.
		LayoutInflater.from(context).inflate(R.layout.view_home_storelist_header, this, true);
		tv1 = (TextView) this.findViewById(R.id.store_recommend);
		tv2 = (TextView) this.findViewById(R.id.store_near);
		moveicon = this.findViewById(R.id.moveicom);
		//初始化两个点击事件
		tv1.setTextColor(selectColor);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left tab only acts when the right tab is selected, so repeated clicks do not
				// replay the animation.
				if(!isselect) {
					MoveToLeft();
					isselect = true;
					tv1.setTextColor(selectColor);
					tv2.setTextColor(0xFF888888);
					MyOnClickListener.firstClick(v);
				}
			}
		});
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isselect) {
					MoveToRight();
					isselect = false;
					tv2.setTextColor(selectColor);
					tv1.setTextColor(0xFF888888);
					MyOnClickListener.secendClick(v);
				}
			}
		});
	}
	
	// Text的点击事件绑定
	public void setMyOnClickListener(MyOnClickListener myListener) {
		MyOnClickListener = myListener;
	}
	
	// 移动到右边的方法
	public void MoveToRight() {
		// The indicator is 3 dp tall with 4 dp side margins; for example, density 2 gives 6 px of
		// height and 8 px margins.
		float density = context.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams lm = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,(int) (density * 3));
		lm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lm.addRule(RelativeLayout.ALIGN_LEFT, R.id.store_near);
		lm.addRule(RelativeLayout.ALIGN_RIGHT, R.id.store_near);
		lm.setMargins((int) (density * 4), 0, (int) (density * 4), 0);
		moveicon.setLayoutParams(lm);
		AnimationSet animationSet = new AnimationSet(true);
		// Starts one indicator width to the left of its new position and slides to it; fill-after
		// keeps it at the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(700);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		moveicon.startAnimation(animationSet);
	}

	// 移动到左边的方法
	public void MoveToLeft() {
		// Same slide in the other direction, starting one width to the right. Here it starts
		// before the layout params change, where MoveToRight changes them first.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(700);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		moveicon.startAnimation(animationSet);
		float density = context.getResources().getDisplayMetrics().density;
		LayoutParams lm = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (density * 3));
		lm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lm.addRule(RelativeLayout.ALIGN_LEFT, R.id.store_recommend);
		lm.addRule(RelativeLayout.ALIGN_RIGHT, R.id.store_recommend);
		lm.setMargins((int) (density * 4), 0, (int) (density * 4), 0);
		moveicon.setLayoutParams(lm);
	}

	// 给点击的Text添加事件
	public interface MyOnClickListener {
		void firstClick(View v);

		void secendClick(View v);
	}

}
