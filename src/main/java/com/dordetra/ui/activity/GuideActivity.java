/*
 * Shows the first-run guide layout. Its start button opens MainActivity only when the launch
 * intent's fromA extra equals "Loading", and always finishes the guide.
 */
package com.dordetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordetra.R;

/**
 * First-run guide. Opened by the splash (extra fromA = "Loading"), its button opens the main
 * window; then it closes.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        findViewById(R.id.tv_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing from the constant side means a missing extra (null) cannot throw. Any
                // other origin just closes the guide and returns to whatever opened it.
                if ("Loading".equals(getIntent().getStringExtra("fromA"))) {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }
}
