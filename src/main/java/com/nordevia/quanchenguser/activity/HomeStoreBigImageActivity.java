/*
 * Shows the image URLs from the launching intent as full-screen pages in a ViewPager, opening on
 * the page given by the int extra "id". The adapter builds a fresh FIT_CENTER ImageView for each
 * page the pager asks for. It hands that page's URL to LoadingImage and removes the view again
 * when the pager destroys the page.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.imageloder.LoadingImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家图片大图: the store photos of HomeStoreImageActivity full screen, one per page, starting at
 * the tapped one (extras "id" = position, "list" = photo URLs).
 */
public class HomeStoreBigImageActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimage);
		List<String> urls = getIntent().getStringArrayListExtra("list");
		// Without the "list" extra, the pager gets an empty list and shows no pages instead of
		// failing in getCount.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.bigimage_pager);
		pager.setAdapter(new ImagePagerAdapter(urls));
		// Defaults to the first page when "id" is absent, and runs after setAdapter so the pager
		// already knows the page count.
		pager.setCurrentItem(getIntent().getIntExtra("id", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {
		private List<String> urls;

		ImagePagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(HomeStoreBigImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			LoadingImage.LoadSingleImage(urls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
