/*
 * Handles a tap on a book-update notification: it calls CheckNovelUpdHelper.delLocalNotify, then
 * opens MainActivity for the book-update push type.
 */
package com.dordetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordetra.bean.PushType;
import com.dordetra.ui.activity.MainActivity;
import com.dordetra.util.CheckNovelUpdHelper;

public class PushClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CheckNovelUpdHelper.delLocalNotify(context);
        if (intent != null) {
            // A missing push_type counts as a book update, so an intent with no extras still opens
            // MainActivity.
            int type = intent.getIntExtra("push_type", PushType.TYPE_BOOK_UPDATE);
            if (type == PushType.TYPE_BOOK_UPDATE) {
                Intent intent_push = new Intent();
                intent_push.setClass(context, MainActivity.class);
                intent_push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String book_id = intent.getStringExtra("book_id");
                // The notification for several books passes an empty id, so neither extra is added
                // and MainActivity opens with no target book.
                if (!TextUtils.isEmpty(book_id)) {
                    intent_push.putExtra("book_id", book_id);
                    intent_push.putExtra("click_push", true);
                }
                context.startActivity(intent_push);
            }
        }
    }
}
