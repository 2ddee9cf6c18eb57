/*
 * Holds the BookUpdate items passed to UpdateCallBack.onSuccess.
 */
package com.dordetra.bean;

import java.util.ArrayList;

public class BookUpdateResult {
    public ArrayList<BookUpdate> items;
}
