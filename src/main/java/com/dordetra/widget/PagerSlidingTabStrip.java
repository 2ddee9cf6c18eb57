/*
 * Acts as a page-change listener on the pager given to setViewPager. onPageScrolled records the
 * left page and the fraction and redraws. onPageSelected colours the current title white and the
 * rest dark grey. The block and dividers are painted in onDraw, beneath the title views, so
 * setWillNotDraw(false) is needed on a LinearLayout. setViewPager needs the pager to have an
 * adapter already. notifyDataSetChanged must run again whenever the page count or titles change.
 */
package com.dordetra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles taken from the pager's adapter. A tap selects that page; the sliding block is
 * drawn behind the current tab and follows swipes; dividers separate the tabs.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private Drawable mSlidingBlock;
    private final Paint mDividerPaint = new Paint();
    /**
     * The left one of the two pages being scrolled between, as ViewPager reports it.
     */
    private int mPosition;
    /**
     * The fraction in [0, 1) of the way from mPosition toward the next page.
     */
    private float mOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Dividers are 1 dp wide, e.g. 3 px at density 3.
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setSlidingBlockDrawable(Drawable drawable) {
        mSlidingBlock = drawable;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds one title per page of the adapter.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mPosition = mPager.getCurrentItem();
        // Colours the titles right away; the block takes its position from mPosition until the
        // next scroll callback.
        onPageSelected(mPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before tabs exist, and a position past a shrunken tab list is skipped.
        if (getChildCount() == 0 || mPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mPosition);
        if (mSlidingBlock != null) {
            // Moves by the current tab's width, so tabs are taken as equal; e.g. tab 1 at left 200
            // px, 200 px wide, with offset 0.5 puts the block at 300 px, halfway to tab 2.
            int left = tab.getLeft() + (int) (mOffset * tab.getWidth());
            mSlidingBlock.setBounds(left, 0, left + tab.getWidth(), getHeight());
            mSlidingBlock.draw(canvas);
        }
        // Each divider spans the middle half of the height and sits on a tab's right edge; the
        // last tab gets none.
        int inset = getHeight() / 4;
        for (int i = 0; i < getChildCount() - 1; i++) {
            float x = getChildAt(i).getRight();
            canvas.drawLine(x, inset, x, getHeight() - inset, mDividerPaint);
        }
    }
}
