/*
 * Hosts the bookshelf fragment in fl_main and wires it to the settings screen and to a
 * FrameBookHelper that the activity creates lazily. The fragment calls frameHelper() through
 * FragmentCallback before it reads the public frameBookHelper field. onNewIntent forwards later
 * notification intents to that same helper.
 */
package com.dordetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dordetra.R;
import com.dordetra.ui.fragment.FragmentBookShelf;
import com.dordetra.ui.fragment.FragmentCallback;
import com.dordetra.util.FrameBookHelper;

/**
 * The main window: hosts the bookshelf. A notification tap (PushClickReceiver: book_id,
 * click_push) reaches it as its starting intent, which the shelf hands to frameBookHelper, or as a
 * new intent (launchMode singleTask).
 */
public class MainActivity extends FrameActivity implements FragmentCallback {

    public FrameBookHelper frameBookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the shelf itself, so a new one is added
        // only when none exists, which avoids two stacked shelves.
        FragmentBookShelf bookShelf = (FragmentBookShelf) fm.findFragmentById(R.id.fl_main);
        if (bookShelf == null) {
            bookShelf = new FragmentBookShelf();
            fm.beginTransaction().add(R.id.fl_main, bookShelf).commit();
        }
        // The listener is set on every create, because a restored fragment is a new instance and
        // holds no listener.
        bookShelf.setOnBookShelfListener(new FragmentBookShelf.OnBookShelfListener() {
            @Override
            public void startSettingActivity() {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this intent, so code that reads the starting intent
        // later sees the new tap.
        setIntent(intent);
        // The helper exists only once the shelf has called frameHelper(), so an earlier tap is not
        // forwarded here.
        if (frameBookHelper != null) {
            frameBookHelper.clickNotification(intent);
        }
    }

    @Override
    public void frameHelper() {
        if (frameBookHelper == null) {
            frameBookHelper = new FrameBookHelper(this);
        }
    }
}
