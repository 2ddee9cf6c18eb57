/*
 * Serializable bookmark for one book, holding a chapter name, excerpt text, a sequence and offset
 * that start at -1, and an insert time.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class Bookmark implements Serializable {

    public int id;//主键

    public String chapter_name;//章节名

    public String book_id;

    public String chapter_content;//章节含摘要的内容

    public int sequence = -1;//底层文件中记录位置[相当于标题]

    public int offset = -1;//底层文件中记录位置[偏移量]

    public long insert_time;//插入的时间

}
