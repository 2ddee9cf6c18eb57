/*
 * Response wrapper with a success flag and a list of recommendation entries.
 */
package com.dordetra.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendVOModel implements Serializable {

    public boolean success;
    public List<RecommendVO> model;

    /**
     * Non-static inner class, so each entry keeps a reference to an outer RecommendVOModel, which
     * is serialized along with it.
     */
    public class RecommendVO implements Serializable {
        public String image_recommend;

        public String name_book;

        public String id_book;

        public int location;

        public String name_user;

        public String description;

        public String summary;

        public String image_book;

        public String title;

    }
}
