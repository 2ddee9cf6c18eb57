/*
 * Response wrapper whose JSON "model" array Gson reads into chapterList, alongside a success flag.
 */
package com.dordetra.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterListModel implements Serializable {

    public boolean success;

    @SerializedName("model")
    public ArrayList<Chapter> chapterList;
}
