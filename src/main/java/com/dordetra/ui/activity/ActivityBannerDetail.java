/*
 * Shows one banner's detail page. initData reads a BannerVO from the launching intent and loads
 * its image into the header. For each of three entries it appends an icon, a one-line title and a
 * description to ll_content. The title and description pairs are copied into parallel arrays that
 * share their index with the icon array. The back arrow closes the page and the bookshelf icon
 * opens the main screen.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dordetra.R;
import com.dordetra.bean.BannerVO;
import com.dordetra.util.TypefaceUtils;

public class ActivityBannerDetail extends FrameActivity {

    @Bind(R.id.iv_left)
    ImageView iv_left;

    @Bind(R.id.ll_content)
    LinearLayout ll_content;



    @Bind(R.id.iv_banner)
    ImageView iv_banner;

    @Bind(R.id.iv_bookshelf)
    ImageView iv_bookshelf;

    private BannerVO bannerVO;
    private String[] title = new String[3];
    private String[] des = new String[3];
    /**
     * Holds one icon per entry; its length of three, matching title and des, bounds the index
     * passed to setTextItemData.
     */
    private int[] icon = new int[]{R.drawable.ic_title_1, R.drawable.ic_title_2, R.drawable.ic_title_3};
    /**
     * Hold pixel values of 16 dp and 24 dp, set in initData before any item is built, because
     * setTextItemData reads them for its margins.
     */
    private static int margin;
    private static int margin_24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_banner_detail);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key must match the sender's. A missing extra leaves bannerVO null, so nothing is
            // loaded or appended and only the inflated layout shows.
            bannerVO = (BannerVO) intent.getSerializableExtra("BannerVO");
        }
        // applyDimension scales by screen density and the cast drops the fraction: at density 1.5,
        // 16 dp gives margin 24; at density 2.0, margin_24 becomes 48.
        margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        margin_24 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        if (bannerVO != null) {
            // Glide shows the default cover while the image loads and again if the load fails.
            Glide.with(this)
                    .load(bannerVO.image_banner)
                    .placeholder(R.drawable.ic_cover_default)
                    .error(R.drawable.ic_cover_default)
                    .into(iv_banner);
            title[0] = bannerVO.title1;
            title[1] = bannerVO.title2;
            title[2] = bannerVO.title3;
            des[0] = bannerVO.description1;
            des[1] = bannerVO.description2;
            des[2] = bannerVO.description3;
            // Each call appends three children, so ll_content gains nine views in the order icon,
            // title, description for entries 0, 1 and 2.
            setTextItemData(0);
            setTextItemData(1);
            setTextItemData(2);
        }
    }

    private void setTextItemData(int index) {
        ImageView icon_title = new ImageView(this);
        icon_title.setImageResource(icon[index]);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.bottomMargin = margin;
        params.topMargin = margin;
        ll_content.addView(icon_title, params);

        TextView title = new TextView(this);
        title.setText(this.title[index]);
        title.setSingleLine(true);
        title.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(getResources().getColor(R.color.color_gray_3a3a3a));
        // Added without layout params, so ll_content supplies its default params.
        ll_content.addView(title);

        TextView detail = new TextView(this);
        detail.setText(this.des[index]);
        // Adds 14 dp between lines on top of the normal spacing, with the multiplier left at 1.
        detail.setLineSpacing(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()), 1f);
        detail.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail.setTextColor(getResources().getColor(R.color.color_gray_3a3a3a));
        // separate params so the icon keeps its own margins
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = margin_24;
        ll_content.addView(detail, params);
    }

    @OnClick({R.id.iv_left, R.id.iv_bookshelf})
    public void OnClick(View view){
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_bookshelf:
                // Opens the main screen without finishing this one, so back returns to the banner
                // page.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    private class DetailItem {

    }
}
