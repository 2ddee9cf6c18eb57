/*
 * Hosts a book-store fragment in a plain content container. onCreate places a new
 * FragmentBookStore into ll_content and gives it a listener whose close callback finishes this
 * activity. The back key also finishes the activity before the event is passed on.
 */
package com.dordetra.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dordetra.R;
import com.dordetra.ui.fragment.FragmentBookStore;
import com.dordetra.util.QGLog;

/**
 * 书城页Activity2
 */
public class BookStoreActivity2 extends FrameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_content);
        FragmentBookStore fragmentBookStore = new FragmentBookStore();
        // The fragment's close request reaches closeThis through this callback.
        fragmentBookStore.setOnFragmentBookStoreListener(new FragmentBookStore.OnFragmentBookStoreListener() {
            @Override
            public void close() {
                closeThis();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, so whatever fragment already sits in ll_content is swapped out.
        fragmentTransaction.replace(R.id.ll_content, fragmentBookStore);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QGLog.d("xiao","返回按钮");
            closeThis();
        }
        // The event still goes to the superclass after finish, so default back handling runs as
        // well.
        return super.onKeyDown(keyCode, event);
    }

    private void closeThis() {
        finish();
    }

}
