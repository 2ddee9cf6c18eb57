/*
 * Serializable book summary with name, author, category, status, chapter count, latest chapter,
 * description, cover and time fields; the fixed serialVersionUID keeps serialized objects
 * compatible.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class BookCover implements Serializable {

    private static final long serialVersionUID = -7657022718381241775L;

    public String name;

    public String author;

    public String category;

    public int status;

    public int chapter_count; // 书籍总共的章节

    public String topic_group_name ;//  题材

    public String last_chapter_name;// 最新章节名

    public int lastSort;

    public String desc;

    public String image_book;

    public long last_time;

    public int charge; // 收费类型 0:免费  1:付费 FREE=0; CHARGE=1;
}
