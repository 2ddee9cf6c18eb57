/*
 * Every public method funnels into the private event helper, which forwards a fixed event id and a
 * label to StatService.onEvent. The methods differ only in the id and in how the label is built
 * from their arguments. Multi-part labels join the arguments with underscores in parameter order.
 * Methods with nothing to tell apart pass a fixed empty label. The class holds no state, so its
 * methods may be called in any order and from any screen that has a Context.
 */
package com.dordetra.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Analytics events: each call sends one event id with a label made of its arguments.
 */
public class StatServiceUtils {

    /**
     * Every event goes through this one method, so it is the only place in the class where the
     * analytics call is made.
     */
    private static void event(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    public static void statBookDetailsRead(Context context, String from, String bookId) {
        // The label is the source then the book id; e.g. from "shelf" and bookId "42" give
        // "shelf_42". A null argument is concatenated as the text "null".
        event(context, "book_details_read", from + "_" + bookId);
    }

    public static void statBookDetailsAddBook(Context context, String from, String bookId) {
        event(context, "book_details_add_book", from + "_" + bookId);
    }

    public static void statAddBook(Context context, String bookId) {
        event(context, "add_book", bookId);
    }

    public static void statBackShelf(Context context) {
        event(context, "back_shelf", "");
    }

    public static void statReadPageMark(Context context, String bookId, String chapterId) {
        event(context, "read_page_mark", bookId + "_" + chapterId);
    }

    public static void statBookStoreRecommendClick(Context context, String position, String bookId) {
        event(context, "bookstore_recommend_click", position + "_" + bookId);
    }

    public static void statDeleteBook(Context context, String bookId) {
        event(context, "delete_book", bookId);
    }

    public static void statBookListAddBook(Context context, String bookId) {
        event(context, "booklist_add_book", bookId);
    }

    public static void statBookStoreHomepage(Context context, String section, String index, String bookId) {
        // Three-part label. For example, section "hot", index "2" and bookId "b7" give "hot_2_b7".
        event(context, "bookstore_homepage", section + "_" + index + "_" + bookId);
    }

    public static void statBookStoreMoreBook(Context context, String section) {
        event(context, "bookstore_more_book", section);
    }

    public static void statBookStoreBannerClick(Context context, String position) {
        event(context, "bookstore_banner_click", position);
    }

    public static void statReadPageFlipbtn(Context context) {
        event(context, "read_page_flipbtn", "");
    }

    public static void statReadPageCatalog(Context context) {
        event(context, "read_page_catalog", "");
    }

    public static void statReadPageNightMode(Context context) {
        event(context, "read_page_night_mode", "");
    }

    public static void statReadPageFollowSystem(Context context) {
        event(context, "read_page_follow_system", "");
    }

    public static void statReadPageSpacing(Context context, String spacing) {
        event(context, "read_page_spacing", spacing);
    }

    public static void statReadPageFont(Context context, String font) {
        event(context, "read_page_font", font);
    }

    public static void statReadPageBgColor(Context context, String color) {
        event(context, "read_page_bg_color", color);
    }

    public static void statReadPageBrightness(Context context) {
        event(context, "read_page_brightness", "");
    }
}
