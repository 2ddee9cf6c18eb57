/*
 * Five string fields with no logic; each stays null until a caller sets it.
 */
package com.raldanix.sdk.Bean;

/**
 * The book and chapter an ad was shown in.
 */
public class Novel {
    public String novelId;
    public String chapterId;
    public String author;
    public String label;
    public String channelCode;
}
