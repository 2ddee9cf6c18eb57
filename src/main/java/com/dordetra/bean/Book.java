/*
 * Serializable book record used as the element of the single-book and book-list response models,
 * carrying catalogue data, latest-chapter details and ordering fields. Equality and hashing use
 * only id_book, while natural ordering uses sequence_time, newest first.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class Book implements Serializable, Comparable<Book> {
    /**
     * Values for book_type; isOnlineType tests a type against TYPE_ONLINE.
     */
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_LOCAL_TXT = 1;
    public static final int TYPE_LOCAL_EPUB = 2;

    public String id_book;

    public String image_book;

    public String name;

    public String penname;

    public String category;//分类

    public String description;//简介

    public String style;

    public String attribute_book;//书籍属性

    public int id_last_chapter_serial_number;//最新章节序号

    public String id_last_chapter;//最新章节id

    public String id_last_chapter_name;//最新章节名称

    public long id_last_chapter_create_time;

    public long word_count;//总字数

    /**
     * ("是否已完结:0-连载 1-已完结")
     */
    public String ending;

    public int read;//是否有存在可阅读的文件

    /**
     * 是书的类型，书在线/本地/Epub
     */
    public int book_type;

    public String image_user;//图片地址

    public String id_user;//用户id

    public int item_type;

    /**
     * 书架+离线下载对排序字段
     */
    public long sequence_time;

    /**
     * 书架显示顺序
     */
    public int sequence = -2;

    /**
     * 收藏表显示顺序
     */
    public int book_ku_item;

    public int offset = -1;

    public int update_status = -1;

    /**
     * 用来记录各个书签的插入时间,便于在书架上实现排序显示
     */
    public long insert_time;

    /**
     * 用来记录这个文件有多少未缓存的章节
     */
    public int chapters_need_update;

    /**
     * Two books are equal when their id_book strings match, whatever their other fields hold, so
     * sets and lists treat copies of one book as the same entry.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Book) {
            Book book = (Book) o;
            return book.id_book.equals(this.id_book);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing id_book alone; a null id contributes 0, giving 31.
        return (this.id_book == null ? 0 : this.id_book.hashCode()) + 31;
    }

    @Override
    public int compareTo(Book another) {
        // Orders by descending sequence_time: a book with 200 sorts before one with 100 (compare
        // gives -1), so sorting puts the most recent first.
        return sequence_time == another.sequence_time ? 0 : (sequence_time < another.sequence_time ? 1 : -1);
    }

    public static boolean isOnlineType(int type) {
        return type == TYPE_ONLINE;
    }

    @Override
    public String toString() {
        return "bookname:" + name + " id_book:" + id_book + " id_last_chapter_serial_number:" + id_last_chapter_serial_number;
    }
}
