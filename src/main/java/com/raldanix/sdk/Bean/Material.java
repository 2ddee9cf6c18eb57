/*
 * NativeAdapter sets createTime to the load moment in epoch milliseconds.
 */
package com.raldanix.sdk.Bean;

/**
 * The creative of a native ad.
 */
public class Material {
    public long createTime;
    public String materialId_title;
    public String materialId_imgurl;
}
