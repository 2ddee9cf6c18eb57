/*
 * Serializable pairing of a total count with a list of Book items.
 */
package com.dordetra.bean;

import java.io.Serializable;
import java.util.List;

public class BookList implements Serializable {
     public int total;

     public List<Book> itemList;
}
