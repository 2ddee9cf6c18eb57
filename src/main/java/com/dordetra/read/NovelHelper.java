/*
 * Turns a chapter's text into screen pages and serves them to the reader. Pagination wraps the
 * text into lines by measured glyph width, stacks the lines into pages using DrawTextHelper's
 * heights, and records the starting character offset of each page. Because of these offsets, the
 * position saved as ReadStatus.offset can be found again after the font or screen changes.
 * addOptionMark toggles a bookmark at that offset, and saveBookmark writes the position onto the
 * book's shelf row.
 */
package com.dordetra.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.widget.ImageView;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.Bookmark;
import com.dordetra.bean.Chapter;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.read.page.PageInterface;
import com.dordetra.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the current chapter's text into pages for the screen, font and spacing, hands out the
 * lines of the page at ReadStatus.currentPage, and keeps bookmarks and the reading position.
 * Lines keep every character of the text: a line that ends a paragraph keeps its "\n".
 */
public class NovelHelper {

    /**
     * Whether the page holding ReadStatus.offset has been looked up for the chapter on show; while
     * false, getChapterContent always places the reader at that offset.
     */
    public boolean isShown;

    private Context context;
    private Activity activity;
    private ReadStatus readStatus;
    private PageInterface pageView;
    private OnHelperCallBack callBack;
    /**
     * The two lists run in parallel: pageStarts.get(i) is the chapter offset of the first
     * character of pages.get(i). Both are replaced on each pagination.
     */
    private List<List<String>> pages = new ArrayList<>();
    private List<Integer> pageStarts = new ArrayList<>();
    private int widthTemp;

    public NovelHelper(Context context, Activity activity, ReadStatus readStatus) {
        this.context = context;
        this.activity = activity;
        this.readStatus = readStatus;
    }

    public interface OnHelperCallBack {
        void addBookShelf(boolean isAddShelf);
    }

    public void setOnHelperCallBack(OnHelperCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPageView(PageInterface pageView) {
        this.pageView = pageView;
    }

    /**
     * The line width the last pagination used; 0 until the next one.
     */
    public void setWidthTemp(int widthTemp) {
        this.widthTemp = widthTemp;
    }

    /**
     * Paginates the chapter. With keepPlace (or while !isShown) the current page becomes the one
     * holding ReadStatus.offset; otherwise the caller sets the page.
     */
    public void getChapterContent(Context context, Activity activity, Chapter chapter, Book book, boolean keepPlace) {
        readStatus.chapterName = chapter.name;
        // Carriage returns are removed first, so CRLF text breaks only at "\n", and offsets count
        // characters of the text without "\r".
        paginate(chapter.content == null ? "" : chapter.content.replace("\r", ""));
        readStatus.pageCount = pages.size();
        // Setting isShown means later calls with keepPlace false leave currentPage to the caller.
        if (keepPlace || !isShown) {
            readStatus.currentPage = pageOf(readStatus.offset);
            isShown = true;
        }
        // Clamps into the range 1 to pageCount; pageCount is at least 1 because paginate always
        // adds a page, even for empty text.
        readStatus.currentPage = Math.max(1, Math.min(readStatus.currentPage, readStatus.pageCount));
    }

    /**
     * A fresh copy of the current page's lines (PageView empties the lists it is given).
     */
    public List<String> getPageContent() {
        int index = readStatus.currentPage - 1;
        // A page outside the range gives an empty list instead of an exception.
        if (index < 0 || index >= pages.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(pages.get(index));
    }

    /**
     * Character offset in the chapter where the 1-based page starts.
     */
    int getPageStart(int page) {
        // The page is clamped into 1 to size before the 0-based lookup, so page 0 or lower gives
        // the first start and a page past the end gives the last.
        return pageStarts.isEmpty() ? 0 : pageStarts.get(Math.max(0, Math.min(page, pageStarts.size()) - 1));
    }

    private int pageOf(int offset) {
        // Keeps the last page whose start is at or before offset: with starts 0, 400 and 820,
        // offset 500 gives page 2, and a negative offset gives page 1.
        int page = 1;
        for (int i = 0; i < pageStarts.size(); i++) {
            if (pageStarts.get(i) <= offset) {
                page = i + 1;
            }
        }
        return page;
    }

    private void paginate(String text) {
        Paint paint = new Paint();
        paint.setTextSize(DrawTextHelper.textSize(readStatus));
        // Measures with the same text size DrawTextHelper draws with and with the chosen reader
        // typeface, so line breaks match the drawn text.
        paint.setTypeface(TypefaceUtils.getTypeface(context, Constants.READ_TYPEFACE_TYPE));
        // The usable width is the screen minus the left margin on both sides: 1080 − 2 × 48 = 984
        // pixels at density 3.
        float maxWidth = readStatus.screenWidth - 2 * DrawTextHelper.leftSpace(readStatus);
        widthTemp = (int) maxWidth;

        List<String> lines = new ArrayList<>();
        int lineStart = 0;
        float width = 0;
        // Greedy wrapping, one character at a time: a newline closes the line and stays in it, and
        // a character that would pass maxWidth starts a new line.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.add(text.substring(lineStart, i + 1));
                lineStart = i + 1;
                width = 0;
                continue;
            }
            float w = paint.measureText(text, i, i + 1);
            // i > lineStart keeps at least one character on each line, so a glyph wider than the
            // whole line still moves on instead of looping.
            if (width + w > maxWidth && i > lineStart) {
                lines.add(text.substring(lineStart, i));
                lineStart = i;
                width = 0;
            }
            width += w;
        }
        // Text that does not end in "\n" leaves a last line without one, and that line gets no
        // paragraph gap.
        if (lineStart < text.length()) {
            lines.add(text.substring(lineStart));
        }

        float pageHeight = readStatus.screenHeight - DrawTextHelper.topSpace(readStatus)
                - DrawTextHelper.footHeight(readStatus);
        float lineHeight = DrawTextHelper.lineHeight(readStatus);
        float gap = DrawTextHelper.paragraphGap(readStatus);
        pages = new ArrayList<>();
        pageStarts = new ArrayList<>();
        List<String> page = new ArrayList<>();
        float used = 0;
        int offset = 0;
        for (String line : lines) {
            // Every page takes at least one line. A further line joins only if its line height
            // fits after the heights and gaps already used; the new line's own gap is not counted
            // in the check.
            if (!page.isEmpty() && used + lineHeight > pageHeight) {
                pages.add(page);
                page = new ArrayList<>();
                used = 0;
            }
            if (page.isEmpty()) {
                pageStarts.add(offset);
            }
            page.add(line);
            used += lineHeight + (line.endsWith("\n") ? gap : 0);
            // Offsets advance by each line's full length, "\n" included, so they index into the
            // text paginate was given.
            offset += line.length();
        }
        // Empty text gives one empty page that starts at offset 0, so pageCount is never 0.
        if (!page.isEmpty() || pages.isEmpty()) {
            if (page.isEmpty()) {
                pageStarts.add(0);
            }
            pages.add(page);
        }
    }

    /**
     * Marks the current page, or removes its mark when it has one.
     *
     * @return 0 failed, 1 mark added, 2 mark removed
     */
    public int addOptionMark(BookDaoHelper bookDaoHelper, IReadDataFactory dataFactory, ImageView markView,
                             int fontCount, Resources resources, int type) {
        Chapter chapter = dataFactory.currentChapter;
        if (chapter == null) {
            return 0;
        }
        String bookId = readStatus.book_id;
        // Marks are matched by chapter sequence and exact offset, not by page, so a toggle finds
        // only a mark saved at this same offset.
        if (bookDaoHelper.isBookMarkExist(bookId, readStatus.sequence, readStatus.offset, type)) {
            bookDaoHelper.deleteBookMark(bookId, readStatus.sequence, readStatus.offset, type);
            markView.setImageResource(R.drawable.read_bookmark_normal);
            return 2;
        }
        StringBuilder text = new StringBuilder();
        // The preview is the page's text with paragraph breaks removed, cut to fontCount
        // characters.
        for (String line : getPageContent()) {
            text.append(line.replace("\n", ""));
        }
        Bookmark bookmark = new Bookmark();
        bookmark.book_id = bookId;
        bookmark.chapter_name = chapter.name;
        bookmark.chapter_content = text.length() > fontCount ? text.substring(0, fontCount) : text.toString();
        bookmark.sequence = readStatus.sequence;
        bookmark.offset = readStatus.offset;
        bookmark.insert_time = System.currentTimeMillis();
        if (!bookDaoHelper.insertBookMark(bookmark)) {
            return 0;
        }
        markView.setImageResource(R.drawable.read_bookmark_selected);
        return 1;
    }

    /**
     * Saves the reading position (chapter sequence and offset) on the book's shelf row.
     */
    public void saveBookmark(ArrayList<Chapter> chapterList, String book_id, int sequence, int offset,
                             BookDaoHelper bookDaoHelper) {
        // The other fields of a new Book stay at their defaults, which updateBook skips, so only
        // id_book, sequence, offset and sequence_time reach the row. A sequence of -2 or an offset
        // of -1 would not be written.
        Book book = new Book();
        book.id_book = book_id;
        book.sequence = sequence;
        book.offset = offset;
        book.sequence_time = System.currentTimeMillis();
        bookDaoHelper.updateBook(book);
    }

    /**
     * Asks whether the book goes on the shelf; the answer goes to addBookShelf.
     */
    public void showAndBookShelfDialog() {
        // Both buttons report through callBack; with no callBack set, or when the dialog is
        // dismissed without a button, nothing is called.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reader_shelf_dialog_title)
                .setMessage(R.string.reader_shelf_dialog_message)
                .setPositiveButton(R.string.reader_shelf_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.addBookShelf(true);
                        }
                    }
                })
                .setNegativeButton(R.string.reader_shelf_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.addBookShelf(false);
                        }
                    }
                })
                .show();
    }

    public void clear() {
        // Resetting to empty lists rather than null means getPageContent still returns an empty
        // page and getPageStart returns 0.
        pages = new ArrayList<>();
        pageStarts = new ArrayList<>();
        pageView = null;
        activity = null;
    }
}
