/*
 * Builds its children in code: a weighted label that takes the free width, then a switch that
 * cannot take clicks or focus, so the owner changes the state through setChecked or
 * setTextAndCheck. Divider drawing is on only while a divider is wanted.
 */
package com.dordetra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dordetra.R;

/**
 * A settings row: a label and a switch. The whole row takes the click; the switch only shows the
 * state. An optional divider is drawn along the bottom.
 */
public class TextCheckCell extends LinearLayout {

    private TextView textView;
    private Switch checkView;
    private boolean needDivider;
    private Paint dividerPaint = new Paint();

    public TextCheckCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels, e.g. 48 at density 3; three times this value is also the row's minimum
        // height.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(padding * 3);
        setPadding(padding, 0, padding, 0);
        setClickable(true);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.color_gray_3a3a3a));
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkView = new Switch(context);
        checkView.setClickable(false);
        checkView.setFocusable(false);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dividerPaint.setColor(getResources().getColor(R.color.color_gray_e6e6e6));
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkView.setChecked(checked);
        needDivider = divider;
        // A LinearLayout skips onDraw unless this is false, so this flag follows the divider flag.
        setWillNotDraw(!divider);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // One pixel up from the bottom so the line stays inside the view; it starts at the
            // left padding.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}
