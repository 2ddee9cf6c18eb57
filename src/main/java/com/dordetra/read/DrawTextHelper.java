/*
 * Renders one reader page onto a Canvas from the application's ReadStatus and the reading settings
 * in Constants. drawText paints the theme colour, puts the chapter title in the top margin, lays
 * the lines downward from the margin, and then calls drawFoot. The background colour is cached in
 * backColor, so resetBackBitmap must be called again after Constants.MODE changes. A change to any
 * static size helper changes both drawing and pagination.
 */
package com.dordetra.read;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.read.page.PageView;

import java.util.List;
import java.util.Locale;

/**
 * Draws one page into a canvas: the background of the reading theme (Constants.MODE), the chapter
 * name at the top, the page's lines, and the foot (page number, clock, progress in the book). The
 * page layout (margins, line and paragraph spacing) is shared with NovelHelper's pagination through
 * the static methods below.
 */
public class DrawTextHelper {

    private Resources resources;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backColor;
    private String timeText = "";
    private float percent;

    public DrawTextHelper(Resources resources, PageView pageView, Activity activity) {
        this.resources = resources;
        textPaint.setColor(Color.BLACK);
        smallPaint.setColor(Color.GRAY);
        resetBackBitmap();
    }

    static float textSize(ReadStatus readStatus) {
        // Scaled density includes the user's font scale, so size 18 at scaled density 3 gives
        // 54-pixel text.
        return Constants.FONT_SIZE * readStatus.screenScaledDensity;
    }

    static float lineHeight(ReadStatus readStatus) {
        // With the default spacing of 0.5, 54-pixel text gives 54 × 1.5 = 81 pixels per line.
        return textSize(readStatus) * (1 + Constants.READ_INTERLINEAR_SPACE);
    }

    static float paragraphGap(ReadStatus readStatus) {
        // With the default paragraph space of 1.0 and 54-pixel text, 54 × 1.0 × 0.5 = 27 extra
        // pixels follow each paragraph.
        return textSize(readStatus) * Constants.READ_PARAGRAPH_SPACE * 0.5f;
    }

    static float leftSpace(ReadStatus readStatus) {
        return Constants.READ_CONTENT_PAGE_LEFT_SPACE * readStatus.screenDensity;
    }

    static float topSpace(ReadStatus readStatus) {
        return Constants.READ_CONTENT_PAGE_TOP_SPACE * readStatus.screenDensity;
    }

    static float footHeight(ReadStatus readStatus) {
        return 30 * readStatus.screenDensity;
    }

    public void drawText(Canvas canvas, List<String> lines) {
        ReadStatus readStatus = QuApplication.getQuApplication().getReadStatus();
        canvas.drawColor(backColor);
        // The background is painted before the checks, so even an empty page, or one drawn before
        // ReadStatus is ready, clears what was there before.
        if (lines == null || readStatus == null) {
            return;
        }
        smallPaint.setTextSize(12 * readStatus.screenScaledDensity);
        float left = leftSpace(readStatus);
        float top = topSpace(readStatus);
        if (readStatus.sequence != -1 && readStatus.chapterName != null) {
            // No title is drawn when sequence is -1; the title baseline sits at 60% of the top
            // margin, above the first text line.
            canvas.drawText(readStatus.chapterName, left, top * 0.6f, smallPaint);
        }
        textPaint.setTextSize(textSize(readStatus));
        float used = 0;
        for (String line : lines) {
            // A paragraph's last line keeps its trailing "\n"; the character is stripped before
            // drawing and becomes the paragraph gap below.
            boolean paragraphEnd = line.endsWith("\n");
            String text = paragraphEnd ? line.substring(0, line.length() - 1) : line;
            // drawText places text by its baseline, so adding textSize puts the glyphs below the
            // running top edge.
            canvas.drawText(text, left, top + used + textSize(readStatus), textPaint);
            used += lineHeight(readStatus) + (paragraphEnd ? paragraphGap(readStatus) : 0);
        }
        drawFoot(canvas);
    }

    public void drawFoot(Canvas canvas) {
        ReadStatus readStatus = QuApplication.getQuApplication().getReadStatus();
        if (readStatus == null || !readStatus.isCanDrawFootView) {
            return;
        }
        int width = readStatus.screenWidth;
        int height = readStatus.screenHeight;
        float foot = footHeight(readStatus);
        float left = leftSpace(readStatus);
        // The foot strip is repainted in the theme colour, so drawFoot can redraw the foot on its
        // own over an existing page.
        Paint back = new Paint();
        back.setColor(backColor);
        canvas.drawRect(0, height - foot, width, height, back);
        smallPaint.setTextSize(12 * readStatus.screenScaledDensity);
        // The baseline sits one third of the strip above the bottom edge: with a 90-pixel foot,
        // that is 30 pixels up.
        float y = height - foot / 3;
        canvas.drawText(readStatus.currentPage + "/" + readStatus.pageCount, left, y, smallPaint);
        canvas.drawText(timeText, (width - smallPaint.measureText(timeText)) / 2, y, smallPaint);
        if (readStatus.chapterCount > 0 && readStatus.pageCount > 0) {
            // Chapters already read plus the read share of this chapter: sequence 4, page 3 of 10
            // and 20 chapters give (4 + 0.3) / 20 = 21.5%. The guard prevents division by zero,
            // and min keeps the value at or below 100%.
            float read = (readStatus.sequence + (float) readStatus.currentPage / readStatus.pageCount)
                    / readStatus.chapterCount;
            // Locale.US keeps the decimal mark a dot whatever the device language.
            String progress = String.format(Locale.US, "%.1f%%", Math.min(read, 1f) * 100);
            canvas.drawText(progress, width - left - smallPaint.measureText(progress), y, smallPaint);
        }
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTypeFace(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Takes the page background from the reading theme.
     */
    public void resetBackBitmap() {
        // color holds a resource id until getColor resolves it; MODE 1 and any value outside 2 to
        // 6 use the day background.
        int color;
        switch (Constants.MODE) {
            case 2:
                color = R.color.reading_bg_5;
                break;
            case 3:
                color = R.color.reading_bg_eye;
                break;
            case 4:
                color = R.color.reading_bg_4;
                break;
            case 5:
                color = R.color.reading_bg_night3;
                break;
            case 6:
                color = R.color.reader_bg_night;
                break;
            default:
                color = R.color.reading_bg_day;
                break;
        }
        backColor = resources.getColor(color);
    }

    public void clear() {
        // After clear, resetBackBitmap would fail because resources is null, so the helper is not
        // used after this.
        resources = null;
    }
}
