/*
 * Converts server JSON strings into model objects. The app update reply is read field by field
 * with org.json, while the book list, book, store, recommendation and update-list replies are
 * mapped by Gson. Each Gson method builds a fresh Gson per call, and the class keeps no shared
 * state.
 */
package com.dordetra.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordetra.bean.BookListMode;
import com.dordetra.bean.BookMode;
import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.BookUpdateMode;
import com.dordetra.bean.BookstoreVOModel;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.bean.UpdateBean;
import com.dordetra.util.QGLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
    private static String TAG = DataParser.class.getSimpleName();

    /**
     * Always returns a non-null UpdateBean; fields stay at their defaults when success is absent
     * or false, when model is absent, or when a single key is missing or JSON null. Text that is
     * not a JSON object throws JSONException from the constructor.
     */
    public static UpdateBean getAppUpdateInfo(String response)
            throws JSONException {
        UpdateBean model = new UpdateBean();
        JSONObject jObject = new JSONObject(response);
        if (!jObject.isNull("success")) {
            model.success = jObject.getBoolean("success");
            if (model.success) {
                if (!jObject.isNull("model")) {
                    JSONObject object = jObject.getJSONObject("model");
                    if (!object.isNull("code"))
                        model.code = Integer.valueOf(object.getString("code"));
                    if (!object.isNull("name"))
                        model.name = object.getString("name");
                    if (!object.isNull("url"))
                        model.url = object.getString("url");
                    if (!object.isNull("desc"))
                        model.desc = object.getString("desc");
                    if (!object.isNull("force"))
                        model.force = object.getBoolean("force");
                    if (!object.isNull("update"))
                        model.update = object.getBoolean("update");
                }
            }
        }
        return model;
    }

    /**
     * Returns Gson's mapping with no success check, so callers must inspect the model themselves;
     * the next three methods behave the same way.
     */
    public static BookListMode getBookListModeAll(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BookListMode.class);
    }

    public static BookMode getBookMode(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BookMode.class);
    }

    public static BookstoreVOModel getBookStore(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BookstoreVOModel.class);
    }

    public static RecommendVOModel getBookRecommend(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RecommendVOModel.class);
    }

    /**
     * Returns null for null or empty input, a failed reply or an empty update list, so a non-null
     * result always holds at least one entry.
     */
    public static ArrayList<BookUpdate> getNovelUpdateNew(String json)
            throws JSONException {
        ArrayList<BookUpdate> retList = null;
        if (!TextUtils.isEmpty(json)) {
            // Logs the whole payload at error level on every non-empty call.
            QGLog.e(TAG, "GetNovelUpdateNew: "+json);
            Gson gson = new Gson();
            BookUpdateMode model = gson.fromJson(json, BookUpdateMode.class);
            if (model != null  && model.success && model.model!=null && !model.model.isEmpty()) {
                retList = model.model;
            }
        }
        return retList;
    }
}
