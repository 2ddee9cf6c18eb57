/*
 * Serializable banner record holding a large image, small icon and book cover address, a location
 * number, three titles, three descriptions and a book id.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class BannerVO implements Serializable {

    public String image_banner;//大图地址

    public String image_icon_banner;//小图地址

    public String image_book;//书封地址

    public int location;

    public String title1;

    public String title2;

    public String title3;

    public String description1;

    public String description2;

    public String description3;

    public String id_book;


}
