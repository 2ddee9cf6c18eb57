/*
 * Shows the about screen. onCreate inflates the layout, binds its views, gives the text views a
 * light Song typeface and writes the version label. The back arrow closes the screen. The order in
 * onCreate matters, because binding needs the inflated layout and both init methods use the bound
 * fields.
 */
package com.dordetra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.util.TypefaceUtils;

public class ActivityAbout extends FrameActivity {

    @Bind(R.id.iv_back)
    ImageView iv_back;

    @Bind(R.id.tv_versionname)
    TextView tv_versionname;
    @Bind(R.id.tv_comp)
    TextView tv_comp;
    @Bind(R.id.tv_comp2)
    TextView tv_comp2;
    @Bind(R.id.tv_email)
    TextView tv_email;
    @Bind(R.id.tv_feedback)
    TextView tv_feedback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        // Must follow setContentView, since the views are looked up in the inflated layout; if
        // binding is skipped, every field stays null and initView throws.
        ButterKnife.bind(this);
        initView();
        initData();
    }


    private void initData() {
        StringBuilder versionName = new StringBuilder();
        // A null or empty QuApplication.versionName leaves only the fixed prefix. Otherwise the
        // version is appended with no separator; for example, 2.1 gives the prefix directly
        // followed by 2.1.
        versionName.append("青果App").append(TextUtils.isEmpty(QuApplication.versionName) ? "" : QuApplication.versionName);
        tv_versionname.setText(versionName.toString());
    }

    private void initView() {
        tv_comp.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_comp2.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_feedback.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_email.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_versionname.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
    }
    @OnClick({R.id.iv_back})
    public void OnClick(View view) {
        // Only iv_back is routed here, so the default branch is reached only if another view is
        // given this handler.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
