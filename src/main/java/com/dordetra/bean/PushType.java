/*
 * Holds push message type codes; only the book update type is defined.
 */
package com.dordetra.bean;

public class PushType {
    /**
     * 书籍更新
     */
    public static final int TYPE_BOOK_UPDATE = 1;
}
