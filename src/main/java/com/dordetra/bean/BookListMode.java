/*
 * Serializable response whose JSON "model" array Gson reads into bookList, alongside a success
 * flag.
 */
package com.dordetra.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookListMode implements Serializable{

    public boolean success;

    @SerializedName("model")
    public ArrayList<Book> bookList;
}
