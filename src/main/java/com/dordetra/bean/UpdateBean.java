/*
 * Serializable app-update response with name, info, address and version strings, success and force
 * flags, and a forceUpdate code defaulting to "0".
 */
package com.dordetra.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

    private static final long serialVersionUID = 5327232370785224574L;

    public int code;//code为0代表更新，code为1代表不更新

    public String name;

    public String updateInfo;

    public String url;

    public String desc;

    public String extra;

    public String publicTime;

    public String appName;

    public String newVersionCode;

    public String attachInfo;

    public boolean force;

    public boolean success;

    public boolean update;

    /**
     * forceUpdate : 1 :代表的意思是弹窗提示的类型不同 0 普通提示 1弹窗并且退出
     */
    public String forceUpdate = "0";

    public String newVersionName = "";
    public String appUrl;

    @Override
    public String toString() {
        // Parses forceUpdate with Integer.valueOf, so it must hold an integer string; a
        // non-numeric or null value makes this throw NumberFormatException.
        return "UpdateBean [ newVersionName=" + newVersionName + ", appUrl=" + appUrl + ",forceUpdate=" + Integer.valueOf(forceUpdate) + "]";
    }
}
