/*
 * A two-tab switch built in code, with two equal-width text tabs and the left one selected at
 * start. A tap on a tab calls Select with 1 or 2. Select swaps the background drawables and text
 * colors, notifies the listener and records the index, so tapping the tab that is already selected
 * does nothing.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

public class SectionView extends LinearLayout {
	
	private TextView tv1;
	private TextView tv2;
	private OnSelectListener onSelectListener;

	public void setOnSelectListener(
			OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * Starts at 1 to match the selected look that init gives the left tab; Select ignores a call
	 * equal to this value.
	 */
	private int last_selectindex=1;
	
	public SectionView(Context context) {
		super(context);
		init(context);
	}

	public SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SectionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SectionView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);

	}
	
	private void init(Context context){
		tv1=new TextView(context);
		tv2=new TextView(context);
		
		// Width 0 with weight 1 splits the row evenly between the tabs.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		lp.weight=1;
		lp.gravity=Gravity.CENTER;
		
		
		tv1.setText("全城商家");
		tv2.setText("优惠商家");
		tv1.setTextColor(getResources().getColor(R.color.nordevia));
		tv2.setTextColor(Color.WHITE);
		// Padding is in pixels: 50 on the left and right, 12 on the top and bottom.
		tv1.setPadding(50, 12, 50, 12);
		tv2.setPadding(50, 12, 50, 12);
		tv1.setBackgroundResource(R.drawable.shape_section_leftframe_yes);
		tv2.setBackgroundResource(R.drawable.shape_section_rightframe_no);
		tv1.setGravity(Gravity.CENTER);
		tv2.setGravity(Gravity.CENTER);
		
		addView(tv1, lp);
		// The right tab gets its own copy, so the -1 margin does not reach the left tab.
		lp=new LinearLayout.LayoutParams(lp);
		// Pulls the right tab one pixel to the left, so the two tabs overlap by one pixel.
		lp.setMargins(-1, 0, 0,0);
		addView(tv2, lp);
		
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Select(1);
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Select(2);
			}
		});
	}

	public void Select(int selectindex){
		// Only a change of index repaints and notifies. An index other than 1 or 2 skips the
		// repaint but still reaches the listener and becomes the stored index, so a later
		// Select(1) repaints and notifies again even though the left tab already looks selected.
		if (last_selectindex!=selectindex) {
			switch (selectindex) {
			case 1:
				tv1.setBackgroundResource(R.drawable.shape_section_leftframe_yes);
				tv2.setTextColor(Color.WHITE);
				tv2.setBackgroundResource(R.drawable.shape_section_rightframe_no);
				tv1.setTextColor(getResources().getColor(R.color.nordevia));
				break;
			case 2:
				tv1.setBackgroundResource(R.drawable.shape_section_leftframe_no);
				tv2.setTextColor(getResources().getColor(R.color.nordevia));
				tv2.setBackgroundResource(R.drawable.shape_section_rightframe_yes);
				tv1.setTextColor(Color.WHITE);
				break;

			default:
				break;
			}
			if (onSelectListener!=null) {
				onSelectListener.OnSelect(selectindex);
			}
			last_selectindex=selectindex;
		}
	}
	
	
	

	public interface OnSelectListener {
		void OnSelect(int selectindex);
	}

}
