/*
 * Supplies the reader with chapters and moves the reading position through them.
 * getChapterByLoading fetches the chapter list and one chapter's text on a new thread and posts
 * the result to onLoaded on the main thread, which installs it according to the message code.
 * next() and previous() turn pages within the current chapter and cross into a neighbour chapter
 * from memory or the cache, falling back to that async load. Each turn first snapshots the
 * position so that restore() can take it back when the turn is cancelled. The position lives in
 * the shared ReadStatus (sequence, offset, currentPage, pageCount), and NovelHelper lays a chapter
 * out into pages.
 */
package com.dordetra.read;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.Chapter;
import com.dordetra.http.DataService;
import com.dordetra.read.page.PageInterface;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.QGLog;

import java.util.ArrayList;

/**
 * Chapter list from the book's chapter DB or the server (fetched again while the book carries
 * chapters_need_update = 1 from the update check), chapter text from the cache or the
 * chapter-batch path (DataService, which caches it), loaded off the main thread and shown on it.
 * Sequence -1 is the book's opening page, built from the book itself.
 */
public class ReadDataFactory extends IReadDataFactory {

    private static final String TAG = "ReadDataFactory";

    private Context context;
    private Activity activity;
    private ReadStatus readStatus;
    private NovelHelper novelHelper;
    private PageInterface pageView;
    private ReadDataListener listener;
    /**
     * Bound to the main looper, so load results are installed and drawn on the UI thread, never on
     * the loader thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The chapter before the current one, kept when moving forward; previous() reuses it only
     * while its sequence matches the target, and a jump clears it.
     */
    private Chapter preChapter;

    // The position before the last previous()/next(), for restore().
    private boolean saved;
    private Chapter savedChapter;
    private Chapter savedPre;
    private Chapter savedNext;
    private int savedSequence;
    private int savedOffset;
    private int savedPage;

    public ReadDataFactory(Context context, Activity activity, ReadStatus readStatus, NovelHelper novelHelper) {
        this.context = context;
        this.activity = activity;
        this.readStatus = readStatus;
        this.novelHelper = novelHelper;
    }

    @Override
    public void setPageView(PageInterface pageView) {
        this.pageView = pageView;
    }

    @Override
    public void setReadDataListener(ReadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void getChapterByLoading(final int what, final int sequence) {
        // A new load replaces the position that a pending restore() would bring back, so the
        // snapshot is dropped.
        saved = false;
        // The list is read here on the calling thread; the loader works on this reference, and the
        // field is only replaced later, in onLoaded.
        final ArrayList<Chapter> list = chapterList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Chapter> chapters = list;
                Chapter chapter = null;
                int seq = sequence;
                try {
                    // A pending update check forces a full refetch even when a list is held;
                    // setting the flag to 2 keeps later loads from fetching it again.
                    if (readStatus.book != null && readStatus.book.chapters_need_update == 1) {
                        chapters = DataService.UpdateChapterList(context, readStatus.book_id, 1, Integer.MAX_VALUE);
                        readStatus.book.chapters_need_update = 2;
                    } else if (chapters == null || chapters.isEmpty()) {
                        chapters = DataService.getChapterList(context, readStatus.book_id, 1, Integer.MAX_VALUE);
                    }
                    if (chapters != null && !chapters.isEmpty()) {
                        // A sequence past the end is clamped to the last chapter: asking for 12
                        // with 10 chapters loads index 9. A negative sequence skips the text
                        // fetch.
                        seq = Math.min(sequence, chapters.size() - 1);
                        if (seq >= 0) {
                            chapter = DataService.getChapter(context, chapters.get(seq), 1);
                        }
                    }
                } catch (Exception e) {
                    // Any exception leaves chapter null, which onLoaded turns into the network
                    // error toast while keeping the shown chapter.
                    QGLog.e(TAG, "getChapterByLoading: " + e);
                }
                final ArrayList<Chapter> loadedList = chapters;
                // Sequence -1 gets the opening page built from the book, so it never depends on
                // the network.
                final Chapter loaded = seq < 0 ? openingChapter() : chapter;
                final int loadedSeq = seq;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(what, loadedSeq, loadedList, loaded);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(int what, int seq, ArrayList<Chapter> list, Chapter chapter) {
        // A result arriving after the screen started closing is dropped and nothing is touched.
        if (activity.isFinishing()) {
            return;
        }
        // A failed or empty list fetch keeps the previous list, so chapterCount is only updated
        // from a real list.
        if (list != null && !list.isEmpty()) {
            chapterList = list;
            readStatus.chapterCount = list.size();
        }
        // Null, empty or literal "null" content counts as a failure; toChapterStart is cleared so
        // it does not carry over to a later turn back.
        if (!hasText(chapter)) {
            toChapterStart = false;
            // The shown chapter stays, on the page that holds the offset.
            if (currentChapter != null) {
                novelHelper.getChapterContent(context, activity, currentChapter, readStatus.book, true);
                pageView.drawCurrentPage();
                pageView.drawNextPage();
            }
            listener.showToast(R.string.network_error_reload);
            return;
        }
        // Stamped here so the chapter's sequence matches the position it is shown at; previous()
        // compares preChapter.sequence against it.
        chapter.sequence = seq;
        switch (what) {
            // Source change and jump return early: they skip the page drawing at the end of this
            // method and only call the activity's callback and changeChapter.
            case ReadingActivity.MSG_CHANGE_SOURCE:
                currentChapter = chapter;
                readStatus.sequence = seq;
                ((ReadingActivity) activity).changeSourceCallBack();
                listener.changeChapter();
                return;
            // A jump drops preChapter, since the chapter before the new one is a different
            // chapter.
            case ReadingActivity.MSG_JUMP_CHAPTER:
                preChapter = null;
                currentChapter = chapter;
                ((ReadingActivity) activity).jumpChapterCallBack();
                listener.changeChapter();
                return;
            case ReadingActivity.MSG_LOAD_PRE_CHAPTER:
                showPrevious(chapter, seq);
                listener.freshPage();
                break;
            // downLoadNovelMore follows only forward moves, here and in next().
            case ReadingActivity.MSG_LOAD_NEXT_CHAPTER:
                showNext(chapter, seq);
                listener.freshPage();
                listener.downLoadNovelMore();
                break;
            // Any other code installs the chapter as current without touching preChapter or
            // nextChapter, lays it out and runs initBookStateDeal.
            default:
                currentChapter = chapter;
                readStatus.sequence = seq;
                novelHelper.getChapterContent(context, activity, chapter, readStatus.book, true);
                listener.initBookStateDeal();
                break;
        }
        // Both pages are redrawn after the state change so the page view shows the new position.
        pageView.drawCurrentPage();
        pageView.drawNextPage();
        listener.changeChapter();
    }

    @Override
    public boolean next() {
        // Before anything is shown, a turn becomes a reload and reports that no turn happened.
        if (reloadFailedFirst()) {
            return false;
        }
        // The snapshot comes before any change, so restore() can undo a page step as well as a
        // chapter change.
        save();
        // Example: page 3 of 7 becomes page 4, and the offset becomes the start of page 4 as
        // NovelHelper reports it.
        if (readStatus.currentPage < readStatus.pageCount) {
            readStatus.currentPage++;
            readStatus.offset = novelHelper.getPageStart(readStatus.currentPage);
            return true;
        }
        int seq = readStatus.sequence + 1;
        // Past the last chapter the reader goes to the end-of-book handling and the turn fails;
        // with no list this check is skipped and the load below decides.
        if (chapterList != null && seq >= chapterList.size()) {
            listener.gotoOver();
            return false;
        }
        Chapter chapter;
        // The held nextChapter is used only if it has text and its serial_number equals the list
        // entry's, so a neighbour from an older list is not shown.
        if (chapterList != null && hasText(nextChapter)
                && nextChapter.serial_number == chapterList.get(seq).serial_number) {
            chapter = nextChapter;
        } else {
            chapter = fromCache(seq);
        }
        // Neither held nor cached: the turn returns false now, and onLoaded finishes it with
        // MSG_LOAD_NEXT_CHAPTER when the text arrives.
        if (chapter == null) {
            getChapterByLoading(ReadingActivity.MSG_LOAD_NEXT_CHAPTER, seq);
            return false;
        }
        showNext(chapter, seq);
        listener.freshPage();
        listener.changeChapter();
        listener.downLoadNovelMore();
        return true;
    }

    @Override
    public boolean nextByAutoRead() {
        // Auto-read turns exactly like a manual turn, including the snapshot and the chapter
        // crossing.
        return next();
    }

    @Override
    public boolean previous() {
        if (reloadFailedFirst()) {
            return false;
        }
        save();
        // Example: on page 1 of sequence 5 the turn crosses to sequence 4.
        if (readStatus.currentPage > 1) {
            readStatus.currentPage--;
            readStatus.offset = novelHelper.getPageStart(readStatus.currentPage);
            return true;
        }
        int seq = readStatus.sequence - 1;
        // The opening page (sequence -1) has nothing before it, so -2 is refused.
        if (seq < -1) {
            return false;
        }
        Chapter chapter;
        // The opening page is built from the book each time and is never cached or loaded.
        if (seq == -1) {
            chapter = openingChapter();
        } else if (hasText(preChapter) && preChapter.sequence == seq) {
            chapter = preChapter;
        } else {
            chapter = fromCache(seq);
        }
        if (chapter == null) {
            getChapterByLoading(ReadingActivity.MSG_LOAD_PRE_CHAPTER, seq);
            return false;
        }
        showPrevious(chapter, seq);
        listener.freshPage();
        listener.changeChapter();
        return true;
    }

    @Override
    public void restore() {
        if (!saved) {
            return;
        }
        saved = false;
        // Compared by identity: only a turn that crossed chapters needs a fresh layout of the
        // restored chapter.
        boolean chapterChanged = currentChapter != savedChapter;
        currentChapter = savedChapter;
        preChapter = savedPre;
        nextChapter = savedNext;
        readStatus.sequence = savedSequence;
        readStatus.offset = savedOffset;
        if (chapterChanged) {
            novelHelper.getChapterContent(context, activity, currentChapter, readStatus.book, true);
            listener.changeChapter();
        }
        // Set after the relayout, so the saved page is what remains whatever getChapterContent
        // leaves in currentPage.
        readStatus.currentPage = savedPage;
    }

    /**
     * When the first load failed, nothing is shown yet: a turn loads the chapter that was asked for.
     */
    private boolean reloadFailedFirst() {
        if (currentChapter != null) {
            return false;
        }
        // currentChapter stays null until the first successful onLoaded, so every turn until then
        // asks again for readStatus.sequence.
        getChapterByLoading(ReadingActivity.MSG_LOAD_CUR_CHAPTER, readStatus.sequence);
        return true;
    }

    private void save() {
        saved = true;
        savedChapter = currentChapter;
        savedPre = preChapter;
        savedNext = nextChapter;
        savedSequence = readStatus.sequence;
        savedOffset = readStatus.offset;
        savedPage = readStatus.currentPage;
    }

    private void showNext(Chapter chapter, int seq) {
        chapter.sequence = seq;
        // The old current chapter becomes preChapter so a turn back needs no load; nextChapter is
        // cleared because it was the chapter now shown.
        preChapter = currentChapter;
        currentChapter = chapter;
        nextChapter = null;
        readStatus.sequence = seq;
        // A forward crossing always starts at offset 0 on page 1.
        readStatus.offset = 0;
        readStatus.currentPage = 1;
        novelHelper.getChapterContent(context, activity, chapter, readStatus.book, false);
    }

    private void showPrevious(Chapter chapter, int seq) {
        chapter.sequence = seq;
        // The old current chapter becomes nextChapter; preChapter is cleared because it was the
        // chapter now shown.
        nextChapter = currentChapter;
        currentChapter = chapter;
        preChapter = null;
        readStatus.sequence = seq;
        // The page is chosen after getChapterContent, so it reads pageCount as that call leaves
        // it.
        novelHelper.getChapterContent(context, activity, chapter, readStatus.book, false);
        // A turn back normally lands on the chapter's last page, e.g. page 6 of 6; toChapterStart
        // makes it page 1 once and is then cleared.
        readStatus.currentPage = toChapterStart ? 1 : readStatus.pageCount;
        readStatus.offset = novelHelper.getPageStart(readStatus.currentPage);
        toChapterStart = false;
    }

    /**
     * The chapter with its cached text, or null when it is not cached.
     */
    private Chapter fromCache(int seq) {
        if (chapterList == null || seq < 0 || seq >= chapterList.size()) {
            return null;
        }
        Chapter chapter = chapterList.get(seq);
        // The cache is keyed by the book id and serial_number - 1; an empty or "null" string
        // counts as a miss.
        String text = DataCache.getChapterFromCache(chapter.serial_number - 1, chapter.id_book);
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            return null;
        }
        // The text is stored on the list entry itself, so later turns that reach this entry find
        // it filled.
        chapter.content = text;
        return chapter;
    }

    private static boolean hasText(Chapter chapter) {
        // The literal string "null" counts as no text, matching the cache check in fromCache.
        return chapter != null && !TextUtils.isEmpty(chapter.content) && !"null".equals(chapter.content);
    }

    /**
     * The book's opening page (sequence -1): its name, author, category and description.
     */
    private Chapter openingChapter() {
        // Needs readStatus.book set; fields go one per line with empty ones skipped, so a book
        // with only a name and a description gives two lines.
        Book book = readStatus.book;
        Chapter chapter = new Chapter();
        chapter.id_book = readStatus.book_id;
        chapter.name = book.name;
        chapter.sequence = -1;
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{book.name, book.penname, book.category, book.description}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(part).append('\n');
            }
        }
        chapter.content = text.toString();
        return chapter;
    }
}
