/*
 * Shows a list of banners in an auto-scrolling, looping pager with a row of dot indicators.
 * initView inflates the pager layout once. setBannersData hands the list to an ImagePagerAdapter,
 * starts scrolling and rebuilds the dots, and a page listener checks the dot for the current page.
 * The no-argument overload reads the list kept by the application. A null or empty list changes
 * nothing, so any earlier banners keep showing.
 */
package com.dordetra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.BannerVO;
import com.dordetra.util.DeviceUtils;
import com.dordetra.widget.AutoScrollViewPager.AutoScrollViewPager;
import com.dordetra.widget.AutoScrollViewPager.ImagePagerAdapter;

import java.util.List;

public class PicturePager extends RelativeLayout {
	
	private Context mContext;
	/**
	 * Dot count and modulus for page positions; stays 8 until a non-empty list replaces it with
	 * its size.
	 */
	private int PAGE_COUNT = 8;
	private AutoScrollViewPager autoscrollviewpager;
	private RadioGroup points_group;
	/**
	 * Gap after each dot, 8 dp converted to pixels.
	 */
	private int left;
	/**
	 * Side of each square dot, also 8 dp in pixels.
	 */
	private int width;

	public PicturePager(Context context) {
		super(context);
		initView(context);
		initListener();
	}

	public PicturePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initListener();
	}
	
	private void initListener() {
		
	}
	
	private void initView(Context context) {
		mContext = context;
		left = DeviceUtils.dip2px(context, 8);
		width = DeviceUtils.dip2px(context, 8);
		// Inflating with a null root drops the layout attributes of the XML root, so addView gives
		// the view default parameters.
		FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_viewpager, null, false);
		autoscrollviewpager = view.findViewById(R.id.viewpager_auto);
		autoscrollviewpager.setInterval(Constants.CAROUSEL_DURATION);
		points_group = view.findViewById(R.id.points_group);
		addView(view);
	}
	
	public void setBannersData(){
		List<BannerVO> bannerList = QuApplication.getQuApplication().getBannerList();
		setBannersData(bannerList);
	}
	
	/**
	 * set banners to viewpager(auto scroll)
	 * @param list banners
	 */
	public void setBannersData(List<BannerVO> list) {
		if (list != null && list.size() > 0) {
			PAGE_COUNT = list.size();
			autoscrollviewpager.setAdapter(new ImagePagerAdapter(mContext, list).setInfiniteLoop(true));
			autoscrollviewpager.startAutoScroll();
			autoscrollviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						// Folds looping positions back into the list: with 3 banners, position 7
						// checks dot 1.
						position = position % PAGE_COUNT;
						if (position < PAGE_COUNT) {
							((RadioButton) points_group.getChildAt(position)).setChecked(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			initDots(PAGE_COUNT);
		}
	}
	
	/**
	 * Clears the group and adds count dots that share one size and margin. It checks the first dot
	 * so the indicator starts on page 0 before any page is selected.
	 */
	private void initDots(int count) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, width);
		layoutParams.rightMargin = left;
		points_group.removeAllViews();
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.point, null);  
			points_group.addView(radioButton, layoutParams);
			if (i == 0) {
				radioButton.setChecked(true);
			}
		}
	}
}
