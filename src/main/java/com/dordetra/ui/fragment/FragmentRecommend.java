/*
 * Shows recommended books as pages of the ViewPager inherited from ViewPagerFragmentNoTitle, one
 * FragmentRecommendDetail per RecommendVO. onResume starts a request through DataServiceNew unless
 * isLoadData is already set, and the reply reaches UIHandler as DATA_OK with a RecommendVOModel or
 * as DATA_ERROR. On a valid reply setData copies the items into mList, marks the data as loaded
 * and rebuilds the tabs, while a LoadingPage over book_recommend_layout shows progress, errors and
 * retry. Each page change updates the title text and writes the current and last page index into
 * static fields of Constants.
 */
package com.dordetra.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.http.DataServiceNew;
import com.dordetra.widget.LoadingPage;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FragmentRecommend extends ViewPagerFragmentNoTitle {
    
    private static final String ARG_POSITION = "position";
    
    @Bind(R.id.book_recommend_layout)
    FrameLayout book_recommend_layout;
    
    static final int DATA_OK = 1;
    
    static final int DATA_ERROR = 2;
    
    private LoadingPage loadingPage;
    
    private int position;
    
    private ArrayList<RecommendVOModel.RecommendVO> mList = new ArrayList<>();
    
    UIHandler uiHandler = new UIHandler();
    
    /**
     * position travels in the arguments Bundle, which Android keeps when it re-creates the
     * fragment; onCreate reads it back.
     */
    public static FragmentRecommend newInstance(int position) {
        FragmentRecommend f = new FragmentRecommend();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // setData sets isLoadData after a valid reply, so resumes keep requesting until one has
        // arrived.
        if (!isLoadData) {
            loadData(false);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Uses the padding_26 dimension as the gap between pages, reapplied on every start.
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.padding_26));
    }
    
    @Override
    protected void onViewBuild(View view) {
        ButterKnife.bind(this, view);
    }
    
    @Override
    protected void pageSelect(int position) {
        // Positions at or past the end of mList leave the title text unchanged.
        if (mList != null && position < mList.size()) {
            tv_recommend_bookstore.setText(mList.get(position).title);
        }
    }
    
    private void initView() {
    }
    
    /**
     * Ends any current loading page before covering book_recommend_layout with a new one; the
     * reload action repeats the same recommend request.
     */
    public void loadData(boolean isloading) {
        if (loadingPage != null) {
            loadingPage.onSuccess();
        }
        loadingPage = new LoadingPage(getActivity(), book_recommend_layout);
        DataServiceNew.getBookRecommend(uiHandler, DATA_OK, DATA_ERROR);
        if (loadingPage != null) {
            loadingPage.setReloadAction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DataServiceNew.getBookRecommend(uiHandler,DATA_OK,DATA_ERROR);
                    return null;
                }
            });
        }
    }
    
    private void handleOK(Object objects) {
        setData((RecommendVOModel) objects);
    }
    
    private void setData(RecommendVOModel objects) {
        // A null, failed or model-less reply is handled like DATA_ERROR.
        if (objects != null && objects.success && objects.model != null) {
            mList.clear();
            mList.addAll(objects.model);
            // getActivity is only used while the fragment is added; otherwise a fixed 116 pixels
            // is used as the bottom padding.
            if (isAdded()) {
                book_recommend_layout.setPadding(0, 0, 0, (int) getActivity().getResources().getDimension(R.dimen.padding_58));
            } else {
                book_recommend_layout.setPadding(0, 0, 0, 116);
            }
            isLoadData = true;
            onSetupTabAdapter();
        } else {
            handleError();
        }
    }

    @Override
    protected void onSetupTabAdapter() {
        super.onSetupTabAdapter();
        if (!mList.isEmpty()) {
            // Shows the first item's title before any page exists and resets the shared current
            // index to 0 and the last index to that of the new cards.
            pageSelect(0);
            for (int i = 0; i < mList.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("RecommendVO", mList.get(i));
                // positionKey is the page index as text, so the third item gets "2".
                bundle.putString("positionKey", String.valueOf(i));
                mTabsAdapter.addTab("FragmentRecommendDetail", "FragmentRecommendDetail", FragmentRecommendDetail.class, bundle);
            }
            Constants.BOOK_RECOMMEND_CURRENT = 0;
            // getCount() - 1 is the last page index: with five tabs it is 4.
            Constants.BOOK_RECOMMEND_TOTAL = mTabsAdapter.getCount() - 1;
            mTabsAdapter.notifyDataSetChanged();
            if (loadingPage != null) {
                loadingPage.onSuccess();
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                
                @Override
                public void onPageSelected(int position) {
                    pageSelect(position);
                    // The back-to-first button shows from the third page (index 2) onward and
                    // hides on the first two.
                    if (position >= 2) {
                        iv_back2one_recommend.setVisibility(View.VISIBLE);
                    } else {
                        iv_back2one_recommend.setVisibility(View.GONE);
                    }
                    // Both shared values are rewritten on every selection, so they follow the
                    // adapter's current tab count.
                    Constants.BOOK_RECOMMEND_TOTAL = mTabsAdapter.getCount() - 1;
                    Constants.BOOK_RECOMMEND_CURRENT = position;
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
    
    
    private void handleError() {
        // Drops the bottom padding that setData adds before the loading page shows its error
        // state.
        book_recommend_layout.setPadding(0, 0, 0, 0);
        if (loadingPage != null) {
            loadingPage.onError();
        }
    }
    
    @NonNull
    private FrameLayout getFrameLayout() {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        int margin = (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        TextView v = new TextView(getActivity());
        ((FrameLayout.LayoutParams) params).setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.background_card);
        v.setText("CARD " + (position + 1));
        fl.addView(v);
        return fl;
    }
    
    /**
     * Delivers on the looper of the thread that constructs the fragment; codes other than DATA_OK
     * and DATA_ERROR are ignored.
     */
    class UIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_OK:
                    handleOK(msg.obj);
                    break;
                case DATA_ERROR:
                    handleError();
                    break;
            }
        }
    }
}
