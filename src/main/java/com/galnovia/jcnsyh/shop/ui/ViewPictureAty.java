/*
 * Shows full-size images in a swipeable pager, with a title of the form position/total. It reads
 * the URL list from the list extra, inflates one page per URL up front and starts each image load
 * at once. The PagerAdapter then only adds and removes those prebuilt views, and the page listener
 * keeps the title in step.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 商品详情查看大图片activity
 * 
 */
public class ViewPictureAty extends BaseActivity {

	private ArrayList<String> imageUrls;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_picture);
		readIntentData();
		initViews();
		initPlaceholder();
	}

	private void readIntentData() {
		imageUrls = getIntent().getStringArrayListExtra("list");
	}

	private void initPlaceholder() {

	}

	private void initViews() {
		((LinearLayout) findViewById(R.id.surrounding_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.vpPhoto);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("1/" + imageUrls.size());
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Pages are built eagerly, one per URL, so each image load starts here rather than when
		// its page is first shown.
		for (int i = 0; i < imageUrls.size(); i++) {
			View view = inflater.inflate(R.layout.pop_photo2, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.photo);
			String url = imageUrls.get(i);
			imageView.setTag("URL_" + url);
			ImageUtils.displayImage(url, imageView);
			pageViews.add(view);
		}
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so an identity check
				// matches a view to its key.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third of five pages gives 3/5.
				titleText.setText((arg0 + 1) + "/" + imageUrls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

}
