/*
 * Draws a badge over a RadioButton's top-right corner after the normal drawing. It draws a red
 * bubble with a white count when tipNumber is above zero, otherwise a plain 4dp red dot when
 * showTip is on. The count takes precedence over the dot, and both use the four offsets set by
 * setTipNumberText. Every setter calls invalidate, so a change shows on the next draw.
 */
package com.selvora.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * 带红点提示的RadioButton：开启提示时右上角画红点；设置了大于0的数字时改为画红底白字的数字角标。
 */
public class TipRadioButton extends RadioButton {

    private boolean showTip = false;
    private int tipNumber = 0;
    /**
     * Pixel offsets from the top-right corner: left and top move the badge inward, right and
     * bottom move it outward. They are applied as differences, so left 5 with right 5 cancel out.
     */
    private int offsetLeft, offsetTop, offsetRight, offsetBottom;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        dotPaint.setColor(Color.RED);
        dotPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sized in sp, so the number follows the device's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public boolean isShowTip() {
        return showTip;
    }

    public int getTipNumber() {
        return tipNumber;
    }

    /**
     * 开关红点提示
     */
    public void changeTipStatus(boolean status) {
        this.showTip = status;
        invalidate();
    }

    /**
     * 设置角标数字及角标相对右上角的偏移（px）：left/top分别向左/向下移动，right/bottom分别向右/向上移动
     */
    public void setTipNumberText(int number, int left, int top, int right, int bottom) {
        this.tipNumber = number;
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipNumber > 0) {
            // Counts of 100 and above are shown as 99+.
            String text = tipNumber > 99 ? "99+" : String.valueOf(tipNumber);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            // The radius is half the larger of text width and line height, plus 2dp, so a single
            // digit gets a circle about one line high and 99+ gets a wider one.
            float radius = Math.max(textPaint.measureText(text), textHeight) / 2 + dp(2);
            // With zero offsets the centre sits one radius in from the right edge and the top, so
            // the whole circle stays inside the view.
            float cx = getWidth() - radius - offsetLeft + offsetRight;
            float cy = radius + offsetTop - offsetBottom;
            canvas.drawCircle(cx, cy, radius, dotPaint);
            // Subtracting half of ascent plus descent moves the baseline so the glyphs are centred
            // vertically on cy.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        } else if (showTip) {
            float radius = dp(4);
            canvas.drawCircle(getWidth() - radius - offsetLeft + offsetRight, radius + offsetTop - offsetBottom, radius, dotPaint);
        }
    }
}
