/*
 * Shows one recommended book as a page. newInstance packs the recommendation into the fragment
 * arguments, and onCreate reads it back. onCreateView then inflates the layout, binds the views
 * through the generated binder and fills them in. A click on the container records a statistic and
 * opens the cover page with the book id and the recommendation. The bound view fields are valid
 * only after ButterKnife.bind in onCreateView.
 */
package com.dordetra.ui.fragment;

import android.content.Intent;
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
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.ui.activity.CoverPageActivity2;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.TypefaceUtils;

public class FragmentRecommendDetail extends Fragment {

    private static final String TAG = "FragmentRecommendDetail";

    private static final String ARG_POSITION = "position";

    @Bind(R.id.tv_detail)
    TextView tv_detail;

    @Bind(R.id.tv_book_name)
    TextView tv_book_name;

    @Bind(R.id.tv_author_name)
    TextView tv_author_name;

    @Bind(R.id.ll_recommend)
    View ll_recommend;

    @Bind(R.id.iv_book_image)
    ImageView iv_book_image;

    /**
     * Stays null when the arguments hold no "RecommendVO" entry; initView then leaves the layout's
     * defaults in place, and a click does nothing.
     */
    private RecommendVOModel.RecommendVO recommendVO;

    /**
     * frament所属的position
     */
    private String position;

    /**
     * The recommendation is stored as a Serializable under "RecommendVO", the same key onCreate
     * reads it from.
     */
    public static FragmentRecommendDetail newInstance(int position, RecommendVOModel.RecommendVO recommendVO) {
        FragmentRecommendDetail f = new FragmentRecommendDetail();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putSerializable("RecommendVO", recommendVO);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was built through newInstance; the cast
        // needs the stored object to be a RecommendVO.
        recommendVO = (RecommendVOModel.RecommendVO) getArguments().getSerializable("RecommendVO");
        position = getArguments().getString("positionKey");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recommend, container, false);
        // Binding must come before initView, because initView writes straight into the bound
        // fields.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        if (recommendVO != null) {
            // The default cover is shown while the image loads and again if loading fails. The
            // memory cache is skipped, and only the transformed result is kept on disk.
            Glide.with(getActivity()).load(recommendVO.image_book).placeholder(R.drawable.ic_cover_default).
                    error(R.drawable.ic_cover_default).skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_book_image);
            // All three text views get the same typeface, index 2 from TypefaceUtils.
            tv_detail.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            // A null or empty summary both become "", so the view never shows the text "null".
            tv_detail.setText(TextUtils.isEmpty(recommendVO.summary) ? "" : recommendVO.summary);

            tv_book_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            tv_book_name.setText(TextUtils.isEmpty(recommendVO.name_book) ? "" : recommendVO.name_book);

            tv_author_name.setTypeface(TypefaceUtils.getTypeface(getActivity(), 2));
            tv_author_name.setText(TextUtils.isEmpty(recommendVO.name_user) ? "" : recommendVO.name_user);
        }
    }

    /**
     * Only the container id is handled. The statistic is recorded with this fragment's position
     * and the book id before the cover page is started. from_type is 0 here, while
     * BookHelper.goToCoverOrRead passes 1.
     */
    @OnClick(R.id.ll_recommend)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_recommend:
                if (recommendVO != null) {
                    StatServiceUtils.statBookStoreRecommendClick(QuApplication.applicationContext, position, recommendVO.id_book);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CoverPageActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", recommendVO.id_book);
                    bundle.putSerializable("recommendVO", recommendVO);
                    bundle.putInt("from_type", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a full-size FrameLayout that holds one centered card TextView. The same LayoutParams
     * object is given to both views, so the 8dp margins set later also land on the frame's params.
     */
    @NonNull
    private FrameLayout getFrameLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(params);

        // Converts 8dp to pixels with the screen density, and the cast truncates: at density 2.0
        // this gives 16 px, at 1.5 it gives 12 px.
        int marginPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f,
                getResources().getDisplayMetrics());

        TextView textView = new TextView(getActivity());
        params.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);
        textView.setLayoutParams(params);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.background_card);
        // The label joins position with a literal "1": a position of "3" gives "CARD 31", and null
        // gives "CARD null1".
        textView.setText("CARD " + position + "1");

        frameLayout.addView(textView);
        return frameLayout;
    }
}
