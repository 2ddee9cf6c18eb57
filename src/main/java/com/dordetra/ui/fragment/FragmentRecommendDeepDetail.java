/*
 * Shows one recommended book. newInstance stores the RecommendVO in the arguments and onCreate
 * reads it back; once onCreateView has inflated and bound the layout, initView loads the cover
 * with Glide and fills the description, book name and author using typefaces from TypefaceUtils.
 * Clicks on ll_recommend reach onClick through the generated binder, and the lifecycle overrides
 * only add log entries through QGLog.
 */
package com.dordetra.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetra.R;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.util.QGLog;
import com.dordetra.util.TypefaceUtils;

public class FragmentRecommendDeepDetail extends Fragment {
    private final static String TAG = FragmentRecommendDeepDetail.class.getSimpleName();
    
    private static final String ARG_POSITION = "position";
    
    @Bind(R.id.tv_detail)
    TextView tv_detail;
    
    @Bind(R.id.tv_book_name)
    TextView tv_book_name;
    
    @Bind(R.id.tv_author_name)
    TextView tv_author_name;
    
    @Bind(R.id.iv_book_image)
    ImageView iv_book_image;
    
    private RecommendVOModel.RecommendVO recommendVO;
    
    private int position;
    
    /**
     * Stores position and the serialized recommendVO in the arguments so that both survive
     * re-creation of the fragment.
     */
    public static FragmentRecommendDeepDetail newInstance(int position, RecommendVOModel.RecommendVO recommendVO) {
        FragmentRecommendDeepDetail f = new FragmentRecommendDeepDetail();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putSerializable("recommendVO", recommendVO);
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does; if the key is missing this yields null, and
        // initView then skips every view.
        recommendVO = (RecommendVOModel.RecommendVO) getArguments().getSerializable("recommendVO");
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recommend_deepdetail, container, false);
        // Binding must come before initView, which writes to the bound views.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }
    
    @OnClick(R.id.ll_recommend)
    public void onClick(View view) {
        int viewId = view.getId();
    }
    
    private void initView() {
        // With a null recommendVO the views keep their layout defaults.
        if (recommendVO != null) {
            if (!TextUtils.isEmpty(recommendVO.image_recommend)) {
                // A null or empty image URL skips Glide and leaves the layout's own image.
                // Otherwise the cover bypasses the memory cache, appears without animation, has
                // its transformed result cached on disk, and shows ic_cover_default_big while
                // loading and on failure.
                Glide.with(this).load(recommendVO.image_recommend).skipMemoryCache(true).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.ic_cover_default_big)
                        .error(R.drawable.ic_cover_default_big).into(iv_book_image);
            }
            StringBuilder builder = new StringBuilder();
            // The description is prefixed with the text_margin string, so a missing description
            // leaves only that prefix.
            builder.append(getString(R.string.text_margin)).append(TextUtils.isEmpty(recommendVO.description) ? "" : recommendVO.description);
            tv_detail.setTypeface(TypefaceUtils.getTypeface(getActivity(), 3));
            tv_detail.setText(builder.toString());
            tv_book_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            // A null or empty name becomes empty text, so the layout's placeholder text is
            // replaced in every case.
            tv_book_name.setText(TextUtils.isEmpty(recommendVO.name_book) ? "" : recommendVO.name_book);
            tv_author_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            tv_author_name.setText(TextUtils.isEmpty(recommendVO.name_user) ? "" : recommendVO.name_user);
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
    
    @Override
    public void onResume() {
        super.onResume();
        QGLog.e(TAG,"onResume");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        QGLog.e(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QGLog.e(TAG,"onDestroy");
    }
}
