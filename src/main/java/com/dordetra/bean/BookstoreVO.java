/*
 * Bookstore page payload combining one list of BannerVO entries with three separate lists of Book.
 */
package com.dordetra.bean;

import java.io.Serializable;
import java.util.List;

public class BookstoreVO implements Serializable {

    /**
     * 轮播图 大图
     */
    public List<BannerVO> bannerList;

    /**
     * 青青草  小图
     */
    public List<Book> qingqingList;

    /**
     * 国产的好书
     */
    public List<Book> chineseList;

    /**
     * 非国产的好书  （日本，欧美。。。。。。）
     */
    public List<Book> nonchineseList;

}
