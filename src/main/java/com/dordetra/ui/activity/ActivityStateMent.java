/*
 * Shows a statement screen. After inflating its layout and binding views, it gives the two text
 * views different Song typefaces and fills the detail text from a string resource; the back arrow
 * closes the activity. A static helper decodes a raw image resource into a low-memory bitmap.
 */
package com.dordetra.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordetra.R;
import com.dordetra.util.TypefaceUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 声明
 */
public class ActivityStateMent extends FrameActivity {

    @Bind(R.id.iv_back_state)
    ImageView iv_back_state;
    @Bind(R.id.tv_statement)
    TextView tv_statement;
    @Bind(R.id.tv_state_ment)
    TextView tv_state_ment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_statement);
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout and initView then dereferences them.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    private void initView() {
        tv_statement.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_state_ment.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_state_ment.setText(R.string.text_statement_detail_new);
    }

    private void initData() {

    }

    @OnClick(R.id.iv_back_state)
    public void OnClick(View view) {
        // Only the back arrow is routed here, so any other id falls through to the empty default.
        switch (view.getId()) {
            case R.id.iv_back_state:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving memory but
        // dropping alpha. The purgeable flags let platforms that still honour them drop and
        // re-decode pixel data.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);

        // decodeStream returns null if the data cannot be decoded; the stream is closed either
        // way, and a failed close is only logged.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
