/*
 * Chapter update record with a chapter's id, name, serial number, text, word count, status and
 * book id, plus an update count and creation time. BookChapterDao stores one as a chapter row
 * whose sequence is derived from serial_number.
 */
package com.dordetra.bean;

public class BookUpdate {

    /**
     * id_chapter : 66e7d2843f82423a9dcbc7a25ac9f43b
     * name : 重生之都市仙尊06陷害
     * serial_number : 343
     * word_count : 2667
     * id_book : 599d1ce9e4b0d94253f58bad
     * status_chapter : advanced
     */
    public String id_chapter;

    public String name;

    public int serial_number;

    public String content;

    public int word_count;

    public String status_chapter;

    public String id_book;

    public int update_count;

    public long create_time;

    @Override
    public String toString() {
        return "BookUpdate{" +
                "id_chapter='" + id_chapter + '\'' +
                ", name='" + name + '\'' +
                ", serial_number=" + serial_number +
                ", content='" + content + '\'' +
                ", word_count=" + word_count +
                ", status_chapter='" + status_chapter + '\'' +
                ", id_book='" + id_book + '\'' +
                ", update_count=" + update_count +
                '}';
    }
}
