/*
 * Response wrapper that Gson fills by mapping the JSON "model" array into chapters, alongside a
 * success flag and error log.
 */
package com.dordetra.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BantchChapter {

    public boolean success;

    @SerializedName("model")
    public ArrayList<Chapter> chapters;

    public String errorlog;

}
